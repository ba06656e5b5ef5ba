/*
 * Keeps one process-wide map from string keys to string values, reached through a lazily created
 * instance.
 */
package com.priritor.mobile.utils;

import java.util.HashMap;
import java.util.Map;

public class DataHolder {
    public Map<String, String> data = new HashMap<>();
    public static volatile DataHolder instance;

    /**
     * Double-checked locking on the volatile field creates the instance only once, even when
     * several threads make the first call.
     */
    public static DataHolder getInstance()
    {
        if(instance == null)
        {
            synchronized (DataHolder.class)
            {
                if (instance == null)
                {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    public void clearData(String key) {
        data.remove(key);
    }

    public String getData(String key) {
        return data.get(key);
    }

    public void setData(String key, String value) {
        data.put(key, value);
    }
}

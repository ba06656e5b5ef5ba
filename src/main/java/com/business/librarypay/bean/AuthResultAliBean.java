/*
 * Turns a string result map into three fields, and renders them back as JSON or as text.
 */
package com.business.librarypay.bean;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResultAliBean
{
  public String resultStatus;
  public String result;
  public String memo;
  
  public AuthResultAliBean(Map<String, String> resultMap)
  {
    // A null map leaves all three fields null.
    if (resultMap == null) {
      return;
    }
    Iterator<String> iterator = resultMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      // Only the keys resultStatus, result and memo are copied; other keys are ignored.
      if (TextUtils.equals(key, "resultStatus")) {
        this.resultStatus = resultMap.get(key);
      } else if (TextUtils.equals(key, "result")) {
        this.result = resultMap.get(key);
      } else if (TextUtils.equals(key, "memo")) {
        this.memo = resultMap.get(key);
      }
    }
  }
  
  public String getMemo()
  {
    return this.memo;
  }
  
  public String getResult()
  {
    return this.result;
  }
  
  public String getResultStatus()
  {
    return this.resultStatus;
  }
  
  public JSONObject toJSONObject()
  {
    JSONObject json = new JSONObject();
    try
    {
      // JSONObject.put with a null value removes the key, so unset fields are absent from the
      // output rather than stored as null.
      json.put("resultStatus", this.resultStatus);
      json.put("result", this.result);
      json.put("memo", this.memo);
    }
    catch (JSONException e) {}
    return json;
  }
  
  @Override
  public String toString()
  {
    // Example: status "s", an empty memo and a null result print as
    // resultStatus={s};memo={};result={null}.
    return "resultStatus={" + this.resultStatus + "};memo={" + this.memo + "};result={" + this.result + "}";
  }
}

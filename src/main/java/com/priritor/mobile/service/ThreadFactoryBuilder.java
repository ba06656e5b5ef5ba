/*
 * A ThreadFactory that names each thread from a prefix and the threadNumber field.
 */
package com.priritor.mobile.service;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public class ThreadFactoryBuilder implements ThreadFactory {

    public String namePrefix;

    public int threadNumber;

    public ThreadFactoryBuilder(String namePrefix) {
        this.namePrefix = namePrefix;
        threadNumber = 1;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        Thread thread = new Thread(runnable, namePrefix);
        // Replaces the name passed to the Thread constructor. For example, prefix print with
        // threadNumber 1 gives ThreadFactoryBuilder_print_1.
        thread.setName("ThreadFactoryBuilder_" + namePrefix + "_" + threadNumber);
        return thread;
    }
}

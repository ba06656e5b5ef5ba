/*
 * Hands out one shared cached thread pool that creates threads as needed and names them through
 * ThreadFactoryBuilder.
 */
package com.priritor.mobile.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for the printer's blocking work (connect, probes). stopThreadPool shuts it down and
 * the next getInstantiation makes a fresh one.
 */
public class ThreadPool {
    public static ThreadPool threadPool;

    public ExecutorService executor;

    public ThreadPool() {
        executor = Executors.newCachedThreadPool(new ThreadFactoryBuilder("ThreadPool"));
    }

    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    public void addTask(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Clears the shared reference only if it still points to this pool, under the same class lock
     * that getInstantiation holds, so stopping an old pool never drops a newer one. Running tasks
     * still finish, but later addTask calls on this pool are rejected.
     */
    public void stopThreadPool() {
        synchronized (ThreadPool.class) {
            if (threadPool == this) {
                threadPool = null;
            }
        }
        executor.shutdown();
    }
}

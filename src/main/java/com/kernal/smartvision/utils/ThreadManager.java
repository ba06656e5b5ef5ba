/*
 * Hands out one shared, lazily built executor that runs background tasks one at a time.
 * getInstance creates the proxy on first call, checking again inside a lock on the class. The
 * proxy builds its ThreadPoolExecutor on first use and again whenever it finds the old one shut
 * down.
 */
package com.kernal.smartvision.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    public static ThreadPoolProxy proxy;

    public static ThreadPoolProxy getInstance() {
        if (proxy == null) {
            synchronized (ThreadManager.class) {
                if (proxy == null) {
                    // With zero core threads and a maximum of one, at most one task runs at a
                    // time. An idle worker may wait up to Integer.MAX_VALUE milliseconds before
                    // ending.
                    proxy = new ThreadPoolProxy(0, 1, Integer.MAX_VALUE);
                }
            }
        }
        return proxy;
    }

    public static class ThreadPoolProxy {
        public int corePoolSize;
        public int maximumPoolSize;
        public long keepAliveTime;
        public TimeUnit timeUnit;
        public BlockingQueue<Runnable> workQueue;
        public ThreadFactory threadFactory;
        public RejectedExecutionHandler rejectedHandler;
        public ThreadPoolExecutor executor;

        public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            this.timeUnit = TimeUnit.MILLISECONDS;
            // Three tasks can wait behind the running one. A fifth pending task is dropped
            // silently by DiscardPolicy, with no exception.
            this.workQueue = new ArrayBlockingQueue(3);
            this.threadFactory = Executors.defaultThreadFactory();
            this.rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();

            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        public final void ensureExecutor() {
            // A rebuilt executor reuses the same queue, factory and rejection handler objects.
            if (this.executor == null || this.executor.isShutdown()) {
                this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maximumPoolSize, this.keepAliveTime,
                        this.timeUnit, this.workQueue, this.threadFactory, this.rejectedHandler);
            }
        }

        public void execute(Runnable r) {
            this.ensureExecutor();
            this.executor.execute(r);
        }

        public Future<?> submit(Runnable r) {
            this.ensureExecutor();
            return this.executor.submit(r);
        }

        /**
         * Removal only affects a task still waiting in the queue; nothing happens once the task is
         * running or when no live executor exists.
         */
        public void remove(Runnable r) {
            if (this.executor != null && !this.executor.isShutdown()) {
                this.executor.getQueue().remove(r);
            }
        }
    }
}

/*
 * Lazily creates one cached thread pool shared by all background work. The method is synchronized
 * so concurrent first calls still get the same instance.
 */
package com.evtanix.android.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公共线程池：后台任务都在这里执行
 */
public class HexinThreadPool {

    private static ExecutorService threadPool;

    public static synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }
}

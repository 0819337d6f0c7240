/*
 * A single shared queue: tasks run one at a time, in submission order, off the main thread.
 */
package com.alvilia.ubabe.core.media.capture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台单线程执行器，用于在主线程之外查询媒体
 */
public class BackgroundExecutor {

    /**
     * It is static and private, so every caller shares this one thread, and a long task delays all
     * later ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}

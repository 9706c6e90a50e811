/*
 * Builds fixed-size executors whose threads get numbered names.
 */
package com.galvonex.common.util;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * A fixed pool of {@code size} threads, named by {@code nameFormat} with their number.
     */
    public static ExecutorService newThreadPool(int size, final String nameFormat) {
        // Each pool has its own counter, starting at 1. For example, "net-%d" names the threads
        // net-1, net-2 and so on. Locale.US keeps the digits ASCII on every device, and a format
        // without a placeholder gives every thread the same name.
        final AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(size, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, String.format(Locale.US, nameFormat, count.incrementAndGet()));
            }
        });
    }
}

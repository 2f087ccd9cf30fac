/*
 * Sleeps the current thread, printing and swallowing any interruption instead of throwing.
 */
package com.zentalia.bytes;

public class ThreadUtils {
    public static final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Starts the background service by loading a Spring application context from the classpath XML
 * file, retrying every ten seconds until loading succeeds, then parks the main thread indefinitely
 * so the process keeps running. The loaded context is published in a static field for other code
 * to reach.
 */
package org.misatra.systems.core;

import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.LanUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Entry point of the background service.
 */
public class BackgroundServiceStartUp {
    /**
     * Written by main after the context constructor returns without throwing; it is not assigned
     * during failed attempts.
     */
    public static ApplicationContext applicationContext;

    public static void main(String[] args) {
        boolean running = false;
        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, "Starting background service...");
        while (!running) {
            try {
                applicationContext = new ClassPathXmlApplicationContext("application-context.xml");
                running = true;
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, "Service Started successfully.");
            } catch (Exception e) {
                String message = LanUtils.getFormattedMessage(e);
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Failed to start service: " + message);
                try {
                    // Waits ten seconds before the next attempt; an interrupt here is swallowed
                    // and the loop simply tries again.
                    Thread.sleep(10000);
                } catch (Exception ignored) {}
            }
        }
        // Wait forever to keep the daemon alive
        try {
            // A thread joining itself never completes, so this blocks until the thread is
            // interrupted.
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            String message = LanUtils.getFormattedMessage(e);
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Background service interrupted: " + message);
        }
    }
}

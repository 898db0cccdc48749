/*
 * Registers a repeating task once Spring has injected its fields. Each run works out a sync
 * interval and hands it to BackgroundExecutorService.startBackground. A run builds a push log from
 * the local micro-LAN file, and asks SuccessfulPushLogService for the current log only when that
 * log's identifier is non-empty. The resulting log's sync frequency becomes the interval, kept in
 * delayInSeconds between runs, so a failed lookup reuses the previous value.
 */
package org.misatra.systems.core.service.tasks;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.BackgroundExecutorService;
import org.misatra.systems.core.service.SuccessfulPushLogService;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.LanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.support.PeriodicTrigger;
import org.springframework.stereotype.Component;

@Component
public class BackgroundTaskRunner implements InitializingBean {

    @Autowired
    private TaskScheduler taskScheduler;
    @Autowired
    private BackgroundExecutorService backgroundService;
    @Autowired
    private HikUtils hikUtils;
    @Autowired
    private SuccessfulPushLogService successfulPushLogService;

    /**
     * Read once when the trigger is built, so the trigger's period stays 0 seconds; later values
     * only reach startBackground.
     */
    private int delayInSeconds = 0;

    @Override
    public void afterPropertiesSet() {
        System.out.println("Initializing BackgroundTaskRunner");
        PeriodicTrigger trigger = new PeriodicTrigger(delayInSeconds, TimeUnit.SECONDS);
        // Fixed delay times the next run from the end of the previous one, so with a 0-second
        // period a new run begins as soon as the last returns.
        trigger.setFixedRate(false);
        taskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        SuccessfulPushLog log = hikUtils.initializeLog();
                        if (log.getMicroLanIdentifier() != null && !log.getMicroLanIdentifier().isEmpty()) {
                            // May replace the log with null, which the check below guards against.
                            log = successfulPushLogService.getCurrentLogByAPI(log);
                            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO,
                                    "Middleware Successful Push Log: " + new JSONObject(log));
                        }
                        if (log != null) {
                            delayInSeconds = log.getSyncFrequency();
                        }
                    } catch (Exception e) {
                        String message = LanUtils.getFormattedMessage(e);
                        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                                "Failure Running Task Scheduler: " + message);
                    }
                    // Runs even after a lookup failure, because the inner catch swallows it.
                    backgroundService.startBackground(delayInSeconds);
                } catch (Exception e) {
                    String message = LanUtils.getFormattedMessage(e);
                    CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                            "Running Task Scheduler: " + message);
                    try {
                        // Waits 10 seconds after a startBackground failure before returning, since
                        // with a 0-second fixed delay the next run would otherwise start at once.
                        Thread.sleep(10000);
                    } catch (Exception ignored) {
                    }
                }
            }
        }, trigger);
    }
}

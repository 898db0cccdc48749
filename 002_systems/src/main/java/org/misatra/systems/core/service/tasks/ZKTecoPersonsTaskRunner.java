/*
 * Schedules a recurring push of ZKTeco persons to the middleware once Spring has injected this
 * bean's dependencies. afterPropertiesSet registers a Runnable with the injected TaskScheduler
 * under a cron trigger. Each run calls ZKTecoPersonService and logs any exception through
 * CustomLogger.
 */
package org.misatra.systems.core.service.tasks;

import org.misatra.systems.core.service.zktecoapi.ZKTecoPersonService;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.LanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class ZKTecoPersonsTaskRunner implements InitializingBean {

    @Autowired
    private TaskScheduler taskScheduler;
    @Autowired
    private ZKTecoPersonService zkTecoPersonService;

    @Override
    public void afterPropertiesSet() {
        System.out.println("Initializing ZKTeco Persons Task Runner");

        // Run every 12 hours
        CronTrigger trigger = new CronTrigger("0 0 0,12 * * *");

        this.taskScheduler.schedule(new Runnable() {
            public void run() {
                // The try/catch is required here because pushZKTecoPersonsToMiddleware declares
                // checked exceptions that Runnable.run cannot throw.
                try {
                    zkTecoPersonService.pushZKTecoPersonsToMiddleware();
                } catch (Exception e) {
                    String message = LanUtils.getFormattedMessage(e);
                    CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Initializing ZKTeco Persons Task Runner: " + message);
                }
            }
        }, trigger);
    }

}

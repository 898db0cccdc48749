/*
 * Schedules a job, registered after Spring injects its fields, that calls HikPersonService to push
 * persons to the middleware twice daily, logging rather than rethrowing any failure.
 */
package org.misatra.systems.core.service.tasks;

import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.hikapi.HikPersonService;
import org.misatra.systems.utils.LanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class HikPersonsTaskRunner implements InitializingBean {

    @Autowired
    private TaskScheduler taskScheduler;

    @Autowired
    private HikPersonService hikPersonService;

    @Override
    public void afterPropertiesSet() {
        System.out.println("Initializing Hik Persons Task Runner");
        // Six fields starting with seconds: runs at midnight and noon, server default time zone.
        CronTrigger trigger = new CronTrigger("0 0 0,12 * * *");
        taskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    hikPersonService.pushHikPersonsToMiddleware();
                } catch (Exception e) {
                    // Null messages become empty and long ones are cut to 100 characters plus an
                    // ellipsis.
                    String message = LanUtils.getFormattedMessage(e);
                    CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                            "Initializing Hik Persons Task Runner: " + message);
                }
            }
        }, trigger);
    }
}

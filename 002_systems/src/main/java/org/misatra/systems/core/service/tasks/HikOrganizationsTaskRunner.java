/*
 * Schedules a job, registered once Spring has injected its fields, that pushes organizations
 * through HikOrganizationService to the middleware twice a day. Any failure is logged instead of
 * leaving the task.
 */
package org.misatra.systems.core.service.tasks;

import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.hikapi.HikOrganizationService;
import org.misatra.systems.utils.LanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class HikOrganizationsTaskRunner implements InitializingBean {

    @Autowired
    private TaskScheduler taskScheduler;

    @Autowired
    private HikOrganizationService hikOrganizationService;

    @Override
    public void afterPropertiesSet() {
        System.out.println("Initializing HIK Organizations Task Runner");
        // Spring's six-field cron (second, minute, hour, day, month, weekday): fires at 00:00:00
        // and 12:00:00 every day in the scheduler's default time zone.
        CronTrigger trigger = new CronTrigger("0 0 0,12 * * *");
        taskScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    hikOrganizationService.pushHikOrgsToMiddleware();
                } catch (Exception e) {
                    // Keeps at most the first 100 characters of the exception message, plus an
                    // ellipsis when cut.
                    String message = LanUtils.getFormattedMessage(e);
                    CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                            "Initializing HIK Organizations Task Runner: " + message);
                }
            }
        }, trigger);
    }
}

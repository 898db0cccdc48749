/*
 * Schedules a recurring push of ZKTeco organizations to the middleware once Spring has injected
 * this bean's dependencies. afterPropertiesSet registers a Runnable with the injected
 * TaskScheduler under a cron trigger. Each run delegates to ZKTecoOrgService and logs any
 * exception through CustomLogger instead of passing it to the scheduler.
 */
package org.misatra.systems.core.service.tasks;

import org.misatra.systems.core.service.zktecoapi.ZKTecoOrgService;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.LanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class ZKTecoOrgsTaskRunner implements InitializingBean {

    @Autowired
    private TaskScheduler taskScheduler;
    @Autowired
    private ZKTecoOrgService zkTecoOrgService;

    @Override
    public void afterPropertiesSet() {
        System.out.println("Initializing ZKTeco Organizations Task Runner");
        // Run every 12 hours
        CronTrigger trigger = new CronTrigger("0 0 0,12 * * *");

        this.taskScheduler.schedule(new Runnable() {
            public void run() {
                // A failed push is only logged, and the next firing runs the push again from the
                // start.
                try {
                    zkTecoOrgService.pushZKTecoOrgsToMiddleware();
                } catch (Exception e) {
                    String message = LanUtils.getFormattedMessage(e);
                    CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Initializing ZKTeco Organizations Task Runner: " + message);
                }
            }
        }, trigger);
    }

}

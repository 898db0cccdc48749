/*
 * Runs one background cycle: it sets up the device API authentication, registers the micro LAN,
 * waits, pushes organizations and persons when a prompts JSON file asks for it, pushes card
 * swiping events, then waits again. Each wait is a quarter of the given delay, in whole seconds.
 * The organization and person steps each read the prompts file, clear their own flag and write the
 * file back, so the person step sees what the organization step saved. Failures inside the steps
 * are logged and the cycle goes on.
 */
package org.misatra.systems.core.service.impl;

import java.io.IOException;

import org.misatra.systems.core.model.UserPrompts;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.BackgroundExecutorService;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.core.service.hikapi.HikApiAuthService;
import org.misatra.systems.core.service.hikapi.HikOrganizationService;
import org.misatra.systems.core.service.hikapi.HikPersonService;
import org.misatra.systems.core.service.intermediate.CardSwipingService;
import org.misatra.systems.utils.LanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BackgroundExecutorServiceImpl implements BackgroundExecutorService {

    @Autowired
    private MicroLanService microLanService;

    @Autowired
    private HikPersonService hikPersonService;

    @Autowired
    private HikOrganizationService hikOrganizationService;

    @Autowired
    private CardSwipingService cardSwipingService;

    @Autowired
    private HikApiAuthService hikApiAuthService;

    @Override
    public void startBackground(int delayInSeconds) {

        // This call sits outside the try, so an exception from it leaves this method before any
        // other step runs.
        hikApiAuthService.initHikApiAuth();

        try {
            microLanService.initMicroLan();

            try {
                // Integer division sets the pause: a delay of 10 gives 10 / 4 = 2, so 2000 ms, and
                // a delay below 4 gives no pause at all.
                Thread.sleep((delayInSeconds / 4) * 1000L);
            } catch (InterruptedException e) {
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In Background Executor" + e.getMessage());
            }

            updateHikOrgsOnCondition(delayInSeconds);

            updateHikPersonsOnCondition(delayInSeconds);

            cardSwipingService.pushToMiddleWare();

            try {
                Thread.sleep((delayInSeconds / 4) * 1000L);
            } catch (InterruptedException e) {
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In Background Executor" + e.getMessage());
            }
        } catch (Exception e) {
            // Catches what the steps above let through, such as an exception from initMicroLan;
            // the 10 second sleep then ends the cycle.
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Failed to fully start Background Service" + e.getMessage());
            try {
                Thread.sleep(10000L);
            } catch (Exception ignored) {}
        }
    }


    private void updateHikOrgsOnCondition(int delayInSeconds) {
        try {
            UserPrompts userPrompts = getUserPrompts(true);
            if (userPrompts.isUpdateHikOrgs()) {
                hikOrganizationService.pushHikOrgsToMiddleware();
                Thread.sleep((delayInSeconds / 4) * 1000L);
            }
            // The flag is cleared whether or not a push ran; if the push or the sleep throws, the
            // file is not rewritten here and keeps the flag it had.
            userPrompts.setUpdateHikOrgs(false);
            LanUtils.writeToJsonFile(userPrompts, LanUtils.USER_PROMPTS_JSON);
        } catch (Exception e) {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In Background Executor" + e.getMessage());
        }
}

    private void updateHikPersonsOnCondition(int delayInSeconds) {
        try {
            UserPrompts userPrompts = getUserPrompts(false);
            if (userPrompts.isUpdateHikPersons()) {
                hikPersonService.pushHikPersonsToMiddleware();
                Thread.sleep((delayInSeconds / 4) * 1000L);
            }
            userPrompts.setUpdateHikPersons(false);
            LanUtils.writeToJsonFile(userPrompts, LanUtils.USER_PROMPTS_JSON);
        } catch (Exception e) {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In Background Executor" + e.getMessage());
        }
    }

    /**
     * When the file read returns null, a new object is saved with the chosen flag set to false,
     * and the returned copy then has both flags set to true, so the step that called it runs its
     * push.
     */
    public UserPrompts getUserPrompts(boolean orgs) throws OperationFailedException, IOException {
        UserPrompts userPrompts = LanUtils.readFromJsonFile(LanUtils.USER_PROMPTS_JSON, UserPrompts.class);
        if (userPrompts == null) {
            userPrompts = new UserPrompts();
            if (orgs) {
                userPrompts.setUpdateHikOrgs(false);
            } else {
                userPrompts.setUpdateHikPersons(false);
            }
            LanUtils.writeToJsonFile(userPrompts, LanUtils.USER_PROMPTS_JSON);
            userPrompts.setUpdateHikOrgs(true);
            userPrompts.setUpdateHikPersons(true);
        }
        return userPrompts;
    }
}

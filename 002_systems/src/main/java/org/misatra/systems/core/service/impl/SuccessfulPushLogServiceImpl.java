/*
 * Posts a push log to the middleware's update endpoint and returns the log it sends back; the card
 * swiping service uses it both to fetch the current log and to save an advanced one.
 */
package org.misatra.systems.core.service.impl;

import org.json.JSONObject;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.service.SuccessfulPushLogService;
import org.misatra.systems.utils.MiddlewareUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SuccessfulPushLogServiceImpl implements SuccessfulPushLogService {

    @Override
    public SuccessfulPushLog getCurrentLogByAPI(SuccessfulPushLog successfulPushLog) {
        String api = "/api/hik/updateSuccessfulPushLog";
        return MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(successfulPushLog).toString(),
                SuccessfulPushLog.class, "application/json", "application/json");
    }
}

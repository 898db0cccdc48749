/*
 * Declares one lookup that returns the current SuccessfulPushLog matching a given one.
 */
package org.misatra.systems.core.service;

import org.misatra.systems.core.model.SuccessfulPushLog;

public interface SuccessfulPushLogService {
    SuccessfulPushLog getCurrentLogByAPI(SuccessfulPushLog successfulPushLog);

}

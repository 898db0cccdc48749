/*
 * Contract for copying HR users into personnel records, driven by a push log.
 */
package org.misatra.systems.core.service.hr;

import org.misatra.systems.core.model.SuccessfulPushLog;

public interface HrUserService {

    void saveHrUsers(SuccessfulPushLog log) throws Exception;
}

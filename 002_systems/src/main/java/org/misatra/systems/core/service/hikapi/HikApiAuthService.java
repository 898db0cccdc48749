/*
 * Declares setting up the HikApiAuth settings and reading the default HikApiAuth, where only the
 * read can throw checked exceptions.
 */
package org.misatra.systems.core.service.hikapi;

import java.io.IOException;

import org.misatra.systems.core.model.HikApiAuth;
import org.misatra.systems.core.model.exceptions.OperationFailedException;

public interface HikApiAuthService {
    void initHikApiAuth();
    HikApiAuth getDefaultHikApiAuth() throws OperationFailedException, IOException;
}

/*
 * Contract for preparing the service settings and loading them, where loading may throw
 * OperationFailedException or IOException.
 */
package org.misatra.systems.core.service;

import java.io.IOException;

import org.misatra.systems.core.model.ServiceSettings;
import org.misatra.systems.core.model.exceptions.OperationFailedException;

public interface ServiceSettingsService {
    void initServiceSettings();

    ServiceSettings getDefaultServiceSettings()
            throws OperationFailedException, IOException;

}

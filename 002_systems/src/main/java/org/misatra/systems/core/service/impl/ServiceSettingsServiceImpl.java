/*
 * Keeps the service settings in a JSON file through LanUtils: initServiceSettings reads the file
 * and, when that read yields null, writes a default ServiceSettings to it, while
 * getDefaultServiceSettings is the read it relies on.
 */
package org.misatra.systems.core.service.impl;

import java.io.IOException;

import org.misatra.systems.core.model.ServiceSettings;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.service.ServiceSettingsService;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.LanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ServiceSettingsServiceImpl implements ServiceSettingsService {


    @Override
    public void initServiceSettings() {
        try {
            ServiceSettings serviceSettings = getDefaultServiceSettings();

            // A null result is treated as no saved settings, so an existing file is not
            // overwritten here.
            if(serviceSettings == null){
                ServiceSettings defaultSettings = new ServiceSettings();
                defaultSettings.setAppKey("");
                defaultSettings.setAppSecret("");
                // The base path defaults to the loopback address on port 9016.
                defaultSettings.setBasePath("http://127.0.0.1:9016");
                defaultSettings.setMiddlewareUrl("https://middleware.service.example");
                LanUtils.writeToJsonFile(defaultSettings, LanUtils.SERVICE_SETTINGS_JSON);
            }

        }catch (Exception e){
            // Any Exception, from reading or writing, is logged as an error instead of being
            // rethrown, so initServiceSettings does not pass it to its caller.
            String message = LanUtils.getFormattedMessage(e);
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Initializing Settings: "+ message);
        }
    }

    /**
     * Get default settings from the service settings json file
     * @throws OperationFailedException
     * @throws IOException
     */
    @Override
    public ServiceSettings getDefaultServiceSettings()
            throws OperationFailedException, IOException {

        // The LanUtils read result is returned as is, null included.
        return LanUtils.readFromJsonFile(LanUtils.SERVICE_SETTINGS_JSON, ServiceSettings.class);
    }

}

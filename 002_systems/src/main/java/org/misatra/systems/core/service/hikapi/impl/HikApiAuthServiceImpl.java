/*
 * Stores Hik API settings as a HikApiAuth in a JSON settings file through LanUtils. initHikApiAuth
 * reads the file first and writes a default record only when that read gives null, so this method
 * never overwrites existing settings. Any exception from the read or the write is logged and not
 * rethrown. getDefaultHikApiAuth is that same read and returns whatever LanUtils parses.
 */
package org.misatra.systems.core.service.hikapi.impl;

import java.io.IOException;

import org.misatra.systems.core.model.HikApiAuth;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.hikapi.HikApiAuthService;
import org.misatra.systems.utils.LanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HikApiAuthServiceImpl implements HikApiAuthService {
    @Override

    public void initHikApiAuth()
    {
        try {
            if (getDefaultHikApiAuth() == null) {
                HikApiAuth hikApiAuth = new HikApiAuth();
                hikApiAuth.setAppKey("");
                hikApiAuth.setAppSecret("");
                hikApiAuth.setBasePath("http://127.0.0.1:9016");
                hikApiAuth.setMiddlewareUrl("https://middleware.example");
                LanUtils.writeToJsonFile(hikApiAuth, LanUtils.HIK_SETTINGS_JSON);
            }
        } catch (Exception e) {
            // Because the exception is swallowed here, callers of initHikApiAuth never see a
            // failure; only the log records it.
            String message = LanUtils.getFormattedMessage(e);
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Initializing Settings: " + message);
        }
    }

    @Override
    public HikApiAuth getDefaultHikApiAuth() throws OperationFailedException, IOException {
        return LanUtils.readFromJsonFile(LanUtils.HIK_SETTINGS_JSON, HikApiAuth.class);
    }

}

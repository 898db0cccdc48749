/*
 * Builds a micro LAN record from the default API authentication settings, or from fixed fallback
 * values when there are none. It keeps the identifier already saved in the local JSON file, or
 * derives a new one from a network hardware address, then saves the record locally and posts it to
 * the middleware. A static flag makes a call that arrives while another is running return without
 * doing anything. The flag is cleared on success, and also before a failure is rethrown.
 */
package org.misatra.systems.core.service.impl;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;
import org.misatra.systems.core.model.HikApiAuth;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.core.service.hikapi.HikApiAuthService;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MicroLanServiceImpl implements MicroLanService {

    @Autowired
    private HikApiAuthService hikApiAuthService;

    /**
     * Static, so it is shared by every instance; a call that finds it set returns at once.
     */
    static boolean locked = false;


    @Override
    public void initMicroLan() throws OperationFailedException, IOException {
        if (!locked) {
            locked = true;
            try {
                String api = "/api/hik/microLanSave";
                MicroLan microLan = new MicroLan();
                HikApiAuth hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
                if (hikApiAuth == null) {
                    microLan.setServiceName("Hik Background Service");
                    microLan.setDomainName("Hik Background Domain");
                    microLan.setEmail("background@service.example");
                } else {
                    microLan.setServiceName(hikApiAuth.getMicroLanName());
                    microLan.setDomainName(hikApiAuth.getBasePath());
                    microLan.setEmail(hikApiAuth.getEmail());
                }

                // Reusing the saved identifier keeps it stable across runs, since generateDeviceId
                // leaves a non-empty identifier untouched.
                MicroLan existing = getExistingMicroLan();
                if (existing != null) {
                    microLan.setUniqueIdentifier(existing.getUniqueIdentifier());
                }

                generateDeviceId(microLan);

                // The file is written before the post, so a failed post still leaves the new
                // record on disk.
                LanUtils.writeToJsonFile(microLan, LanUtils.MICRO_LAN_JSON);

                JSONObject jsonObject = new JSONObject(microLan);
                MiddlewareUtils.postToMiddleware(api, jsonObject.toString());

            } catch (Exception e) {
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "In init Micro Lan: " + e.getMessage());
                // Cleared before rethrowing so that later calls are not blocked for good.
                locked = false;
                throw e;
            }
            locked = false;
        }
    }

    /**
     * Derives a unique identifier from the hardware address of the first active, non-loopback,
     * non-virtual network interface, unless one is already set.
     */
    private void generateDeviceId(MicroLan microLan) {
        if (microLan.getUniqueIdentifier() == null || microLan.getUniqueIdentifier().isEmpty()) {
            try {
                Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
                while (networks.hasMoreElements()) {
                    NetworkInterface netInt = networks.nextElement();
                    if(!netInt.isLoopback() && !netInt.isVirtual() && netInt.isUp()) {
                        byte[] mac = netInt.getHardwareAddress();
                        if(mac != null) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < mac.length; i++) {
                                // Each byte becomes two uppercase hex digits with hyphens between
                                // them; a negative byte prints as its unsigned value, so bytes
                                // 0x0A and -1 give 0A-FF.
                                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                            }
                            // The address string is the HMAC-SHA256 key over a fixed message, so
                            // the same interface always yields the same identifier; the 32-byte
                            // digest, Base64-encoded without line breaks, is 44 characters.
                            Mac hmacSha256 = Mac.getInstance("HmacSHA256");
                            String uniqueID = sb.toString();
                            byte[] keyBytes = uniqueID.getBytes("UTF-8");
                            hmacSha256.init(new SecretKeySpec(keyBytes, 0, keyBytes.length, "HmacSHA256"));
                            uniqueID = new String(Base64.encodeBase64(hmacSha256.doFinal("SAMPLE ORG".getBytes("UTF-8")), false));
                            microLan.setUniqueIdentifier(uniqueID);
                            // Only the first matching interface with a hardware address is used;
                            // with none, the identifier stays unset.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // The error is only logged, so initMicroLan still saves and posts the record
                // without a new identifier.
                String message = LanUtils.getFormattedMessage(e);
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Generating Unique ID: " + message);
            }
        }
    }

    @Override
    public MicroLan getExistingMicroLan() throws OperationFailedException, IOException {
        // A null result means no saved record; initMicroLan then derives a fresh identifier.
        return LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
    }
}

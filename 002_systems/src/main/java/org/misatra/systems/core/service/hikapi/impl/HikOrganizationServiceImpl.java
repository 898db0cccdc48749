/*
 * Mirrors the Hik organization list into the middleware. pushHikOrgsToMiddleware reads the
 * MicroLan from its JSON file and fetches the organizations the middleware already holds for it.
 * It then pages through the Hik org list 500 at a time; each org is stamped with the MicroLan
 * identifier, looked up on the middleware, and saved when absent or different. Middleware orgs
 * matched by a lookup are crossed off, and those left after paging are permanently deleted. A
 * static flag makes an overlapping call return at once, and an exception ends the run with a log
 * entry, so a failure mid-paging skips the deletions.
 */
package org.misatra.systems.core.service.hikapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.api.HikOrganization;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.hikapi.HikOrganizationService;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.misatra.systems.utils.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HikOrganizationServiceImpl implements HikOrganizationService {
    /**
     * Static, so shared by every instance. It is set while a run is in progress and cleared on the
     * early return for a missing MicroLan, or after the try block completes or its exception is
     * caught.
     */
    static boolean locked = false;
    @Autowired
    private HikUtils hikUtils;

    @Override
    public void pushHikOrgsToMiddleware() {
        if(!locked)
        {
            locked = true;
            try {
                MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);

                // The lock is released before this early return; leaving it set would make every
                // later call do nothing.
                if(microLan == null) {
                    locked = false;
                    return;
                }

                // Get the Hik organizations currently on middleware, to compare them with the ones pulled from the Hik machine below.
                String api = "/api/hik/getHikOrganizations";
                HikOrganization[] existingHikOrgArray = MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(microLan).toString(), HikOrganization[].class, "application/json", "application/json");

                List<HikOrganization> existingHikOrgs = new ArrayList<>();

                // A null response leaves the candidate list empty, so the final delete loop
                // removes nothing.
                if(existingHikOrgArray != null) {
                    existingHikOrgs = new ArrayList<>(Arrays.asList(existingHikOrgArray));
                }

                // Pages start at 1 and the loop ends when a page has no "list" or an empty one, or
                // an exception is thrown.
                for (long pageNo = 1; pageNo <= Integer.MAX_VALUE; pageNo++) {

                    // With 500 per page, 1,200 orgs fill pages 1 to 3, and page 4, if returned
                    // with an empty list, ends the loop.
                    String response = getHikOrgsByPage(pageNo);
                    // A page without a data key throws here; the exception is caught below, ending
                    // the run before any deletion.
                    Validate.isValidJsonObject(response);
                    JSONObject orgJson = new JSONObject(response);
                    if(!orgJson.has("data"))
                    {
                        throw new ValidationFailedException("Hik Orgs response does not contain any data");
                    }
                    Validate.isValidJsonObject(orgJson.get("data").toString());
                    JSONObject orgsData = orgJson.getJSONObject("data");
                    if(!orgsData.has("list") || orgsData.getJSONArray("list").isEmpty())
                    {
                        break; // We have reached the end, so we break out of the pagination loop.
                    }

                    JSONArray orgsList = orgsData.getJSONArray("list");

                    for (int i = 0; i < orgsList.length(); i++) {
                        JSONObject jOrg = orgsList.getJSONObject(i);

                        HikOrganization hikOrganization = new HikOrganization();
                        // getString throws JSONException when a key is absent, so one org missing
                        // any of these three keys aborts the whole run.
                        hikOrganization.setOrgIndexCode(jOrg.getString("orgIndexCode"));
                        hikOrganization.setOrgName(jOrg.getString("orgName"));
                        hikOrganization.setParentOrgIndexCode(jOrg.getString("parentOrgIndexCode"));

                        // The identifier is set before the lookup, so it is part of both the
                        // serialized lookup body and the record that gets saved.
                        hikOrganization.setMicroLanIdentifier(microLan.getUniqueIdentifier());

                        HikOrganization existing = getExistingHikOrganization(hikOrganization);

                        if(existing == null)
                        {
                            api = "/api/hik/hikOrganizationSave";
                            MiddlewareUtils.postToMiddleware(api, new JSONObject(hikOrganization).toString());
                        } else
                        {
                            if(!existing.equals(hikOrganization))
                            {
                                // A changed org keeps the orgIndexCode the middleware already has
                                // before it is saved again.
                                hikOrganization.setOrgIndexCode(existing.getOrgIndexCode());
                                api = "/api/hik/hikOrganizationSave";
                                MiddlewareUtils.postToMiddleware(api, new JSONObject(hikOrganization).toString());
                            } else
                            {
                                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, String.format("Hik Org %s is up to date", hikOrganization.getOrgName()));
                            }
                        }

                        // The middleware's copy, not the freshly built org, is passed, so a
                        // changed org is still crossed off; remove matches by equals, and a null
                        // lookup result only matches a null entry.
                        if(!existingHikOrgs.isEmpty()) {
                            existingHikOrgs.remove(existing);
                        }
                    }
                }

                // Orgs never matched while paging are gone from the Hik side, so each is deleted
                // permanently; the plain-text reply is not used.
                for(HikOrganization org: existingHikOrgs) {
                    api = "/api/hik/hikOrganizationPermanentDelete";
                    MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(org).toString(), String.class, "text/plain", "application/json");
                }

            }
            catch (Exception e)
            {
                String message = LanUtils.getFormattedMessage(e);
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In pushHikOrgsToMiddleware(): %s", message));
            }
            // Reached after a normal finish or a caught exception, so the next call is free to
            // run.
            locked = false;
        }
    }


    /**
     * Requests one 1-based page of up to 500 orgs; the loop above supplies pageNo.
     */
    private String getHikOrgsByPage(long pageNo) throws IOException, JSONException, OperationFailedException {
        String api = "/artemis/api/resource/v1/org/orgList";

        JSONObject body = new JSONObject();
        body.put("pageNo", pageNo);
        body.put("pageSize", 500);

        return hikUtils.getHikApiResponse(api, body.toString());
    }

    /**
     * Sends org serialized through its getters; the caller treats a null result as "not stored on
     * the middleware".
     */
    private HikOrganization getExistingHikOrganization(HikOrganization org) {
        String api = "/api/hik/getHikOrganization";
        return MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(org).toString(), HikOrganization.class, "application/json", "application/json");
    }
}

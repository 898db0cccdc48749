/*
 * Synchronizes ZKTeco departments into the middleware's organization records for the local
 * micro-LAN. It reads the MicroLan config, fetches the middleware's current org list, then pages
 * through the ZKTeco departments API ten at a time, saving each department that is new or differs
 * from its stored record. Records matched during paging are removed from the fetched list, and
 * those left afterward are permanently deleted. A static flag makes a call return at once while
 * another pass has it set, and errors are logged rather than thrown.
 */
package org.misatra.systems.core.service.zktecoapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.api.ZKTecoOrg;
import org.misatra.systems.core.model.constants.RequestMethod;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.service.zktecoapi.ZKTecoOrgService;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.misatra.systems.utils.Validate;
import org.misatra.systems.utils.ZKTecoUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ZKTecoOrgServiceImpl implements ZKTecoOrgService {

    /**
     * The flag is shared by all instances. It is cleared on the early return and after the catch,
     * so an exception does not leave it set.
     */
    static boolean locked = false;
    @Autowired
    private ZKTecoUtils zkTecoUtils;

    @Override
    public void pushZKTecoOrgsToMiddleware() {
        if (!locked) {
            locked = true;
            try {
                MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
                // The return skips the reset after the catch, so the flag has to be cleared here
                // first.
                if (microLan == null) {
                    locked = false;
                    return;
                }

                String api = "/api/hik/getHikOrganizations";
                ZKTecoOrg[] existingZKTecoOrgArray = MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(microLan).toString(), ZKTecoOrg[].class, "application/json", "application/json");
                List<ZKTecoOrg> existingZKTecoOrgs = new ArrayList<>();
                // A null response becomes an empty list, so the final delete loop does nothing.
                if (existingZKTecoOrgArray != null) {
                    existingZKTecoOrgs = new ArrayList<>(Arrays.asList(existingZKTecoOrgArray));
                }

                long pageNo = 1;
                // -1 means the count has not been read yet. Only the first page's count is used,
                // and it is then reduced by each page's size.
                long totalRecords = -1;

                // In practice the loop ends through the break below. For example, a count of 23
                // drops to 13, 3 and then 0 over pages 1 to 3; page 4 is still fetched and
                // validated, and then the zero check breaks.
                while (pageNo <= Integer.MAX_VALUE) {
                    String response = getZKTecoOrgsByPage(pageNo);
                    Validate.isValidJsonObject(response);
                    JSONObject orgJson = new JSONObject(response);
                    if (!orgJson.has("count"))
                        throw new ValidationFailedException("ZKTeco Orgs response does not contain any data!");

                    if (totalRecords == -1)
                        totalRecords = orgJson.optLong("count");

                    if (totalRecords == 0 || totalRecords <= -1)
                        break;

                    if (!orgJson.has("data"))
                        throw new ValidationFailedException("ZKTeco Orgs response does not contain any data");
                    Validate.isValidJsonObject(orgJson.get("data").toString());

                    JSONArray orgsList = orgJson.optJSONArray("data");
                    for (int i = 0; i < orgsList.length(); i++) {
                        JSONObject orgItem = orgsList.getJSONObject(i);

                        ZKTecoOrg zkTecoOrg = new ZKTecoOrg();
                        zkTecoOrg.setOrgIndexCode(orgItem.optString("dept_code"));
                        zkTecoOrg.setOrgName(orgItem.optString("dept_name"));

                        try {
                            zkTecoOrg.setParentOrgIndexCode(orgItem.optString("parent_dept"));
                        } catch (Exception e ){
                            zkTecoOrg.setParentOrgIndexCode("0");
                        }

                        // The site identifier is carried in the JSON of the lookup and save calls
                        // made for this org.
                        zkTecoOrg.setMicroLanIdentifier(microLan.getUniqueIdentifier());

                        // This makes one middleware lookup per department; a null result means no
                        // stored org exists.
                        ZKTecoOrg existing = getExistingZKTecoOrg(zkTecoOrg);
                        if (existing == null) {
                            api = "/api/hik/hikOrganizationSave";

                            MiddlewareUtils.postToMiddleware(api, new JSONObject(zkTecoOrg).toString());
                        } else if (!existing.equals(zkTecoOrg)) {

                            zkTecoOrg.setOrgIndexCode(existing.getOrgIndexCode());
                            api = "/api/hik/hikOrganizationSave";
                            MiddlewareUtils.postToMiddleware(api, new JSONObject(zkTecoOrg).toString());
                        } else {
                            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, String.format("ZKTeco Org %s is up to date", zkTecoOrg.getOrgName()));
                        }
                        // Removal uses ZKTecoOrg.equals, so only middleware orgs that no
                        // department matched stay in the list for deletion.
                        if (!existingZKTecoOrgs.isEmpty()) {
                            existingZKTecoOrgs.remove(existing);
                        }
                    }
                    pageNo++;
                    totalRecords -= orgsList.length();
                }

                // Each leftover org gets a permanent delete call; the plain-text response is not
                // used.
                for (ZKTecoOrg existingOrg : existingZKTecoOrgs) {
                    api = "/api/hik/hikOrganizationPermanentDelete";
                    MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(existingOrg).toString(), String.class, "text/plain", "application/json");
                }

            } catch (Exception e) {
                // Any failure ends the whole pass. Orgs saved before the failure stay saved, and
                // if it happens during paging, no deletes are sent.
                String message = LanUtils.getFormattedMessage(e);
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In pushZKTecoOrgsToMiddleware(): %s", message));
            }
            locked = false;
        }
    }

    /**
     * Requests one page of ten departments with a GET and an empty JSON body. Pages are numbered
     * from 1, matching the caller's starting pageNo.
     */
    private String getZKTecoOrgsByPage(long pageNo) throws IOException, JSONException, OperationFailedException, ValidationFailedException {
        String api = "/personnel/api/departments/?page=" + pageNo + "&limit=10";
        JSONObject body = new JSONObject();
        return zkTecoUtils.getZKTecoApiResponse(api, body.toString(), RequestMethod.GET.toString());
    }

    /**
     * Sends the whole org as the request body and returns the middleware's stored match, or null
     * as the caller expects when there is none.
     */
    private ZKTecoOrg getExistingZKTecoOrg(ZKTecoOrg zkTecoOrg) {
        String api = "/api/hik/getHikOrganization";
        return MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(zkTecoOrg).toString(), ZKTecoOrg.class, "application/json", "application/json");
    }
}

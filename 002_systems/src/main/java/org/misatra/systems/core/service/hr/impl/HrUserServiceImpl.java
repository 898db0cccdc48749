/*
 * Copies HR users fetched from the middleware into ZKTeco personnel records, then marks the push
 * log as synced. saveHrUsers reads the local micro LAN settings, posts them to the middleware to
 * get the user list, and loads the existing ZKTeco persons once up front. Each HR user is matched
 * to an existing person by email; a match is patched, otherwise a new person is posted. Two
 * private helpers ask the ZKTeco server for the department and area given to every record.
 */
package org.misatra.systems.core.service.hr.impl;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.api.ZKTecoPerson;
import org.misatra.systems.core.model.constants.RequestMethod;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.model.person.hr.HrUser;
import org.misatra.systems.core.service.SuccessfulPushLogService;
import org.misatra.systems.core.service.hr.HrUserService;
import org.misatra.systems.core.service.zktecoapi.ZKTecoPersonService;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.misatra.systems.utils.ZKTecoUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HrUserServiceImpl implements HrUserService {

    private final String HR_STAFF_ID_CUSTOM_FIELD = "HR Staff ID";
    private final String ZKTECO_ADD_A_PERSON_API = "/personnel/api/employees/";
    /**
     * Updates use the same base path as adds; saveHrUsers appends the person id and a trailing
     * slash.
     */
    private final String ZKTECO_UPDATE_A_PERSON_API = ZKTECO_ADD_A_PERSON_API;
    private final String ZKTECO_GET_AREAS_API = "/personnel/api/areas/";

    /**
     * Only the first page of up to ten departments is requested, and getDepartmentId uses just the
     * first of them.
     */
    private final String ZKTECO_GET_DEPARTMENTS_API = "/personnel/api/departments/?page=1&limit=10";

    private final String MIDDLEWARE_GET_HR_USERS_API = "/api/hik/hr/users";

    @Autowired
    private ZKTecoUtils zkTecoUtils;

    @Autowired
    private ZKTecoPersonService zkTecoPersonService;

    @Autowired
    private SuccessfulPushLogService successfulPushLogService;


    @Override
    public void saveHrUsers(SuccessfulPushLog log) throws Exception {
        if(log.isSyncHrUsers()) {//only sync when told to
            MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
            // With no micro LAN settings the method returns before clearing the sync flag, so the
            // log is left unchanged.
            if (microLan == null) {
                return;
            }
            // org.json builds this object from the bean's getters, so the request body mirrors the
            // MicroLan fields.
            JSONObject midBody = new JSONObject(microLan);
            HrUser[] hrUsers = MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_GET_HR_USERS_API, midBody.toString(), HrUser[].class, "application/json", "application/json");
            // A null reply skips the loop but still falls through to clearing the flag below.
            if (hrUsers != null) {
                // This list is loaded once before the loop, so each match compares against the
                // persons as they stood before this run.
                List<ZKTecoPerson> zkTecoPersons = zkTecoPersonService.generateAllZKTecoPersons();
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, hrUsers.length + " HR Users to Sync (HR HIK Staff Id <> Staff Status)");
                for (HrUser hrUser : hrUsers) {
                    System.out.println(hrUser.getHrStaffId() + " <> " + hrUser.getStaffStatus());
                    try {
                        boolean update = false;
                        String employeeId = "";
                        String employeeCode = "";
                        //Check if HR User already exists using email
                        for (ZKTecoPerson zkTecoPerson : zkTecoPersons) {
                            // A person is matched by email only if it has a non-empty code and
                            // name; a person with no email matches no HR user.
                            if (zkTecoPerson.getPersonCode() != null && !zkTecoPerson.getPersonCode().isEmpty()
                                    && zkTecoPerson.getPersonName() != null && !zkTecoPerson.getPersonName().isEmpty()
                                    && zkTecoPerson.getEmail() != null && zkTecoPerson.getEmail().equals(hrUser.getEmail())) {
                                // The first matching person wins, and its id selects the record to
                                // patch.
                                update = true;
                                employeeId = zkTecoPerson.getPersonId();
                                employeeCode = zkTecoPerson.getPersonCode();
                                break;
                            }
                        }
                        JSONObject bodyJson = new JSONObject();
                        // The HR staff id becomes the ZKTeco employee code, whether adding or
                        // updating.
                        bodyJson.put("emp_code", hrUser.getHrStaffId());
                        bodyJson.put("last_name", hrUser.getLastName());
                        bodyJson.put("first_name", hrUser.getFirstName());
                        bodyJson.put("email", hrUser.getEmail());
                        bodyJson.put("contact_tel", hrUser.getPhoneNumber());
                        // Both lookups call the ZKTeco API again for every HR user, so each user
                        // costs two extra GET requests.
                        bodyJson.put("department", getDepartmentId());
                        bodyJson.put("area", getAreaIdsJson());
                        // The staff status is carried in the nickname field.
                        bodyJson.put("nickname", hrUser.getStaffStatus());

                        String body = bodyJson.toString();
                        if (update) {
                            // For example, a matched person id of 17 gives a PATCH to
                            // /personnel/api/employees/17/.
                            zkTecoUtils.getZKTecoApiResponse(ZKTECO_UPDATE_A_PERSON_API + employeeId + "/", body, RequestMethod.PATCH.toString());
                        } else {
                            zkTecoUtils.getZKTecoApiResponse(ZKTECO_ADD_A_PERSON_API, body, RequestMethod.POST.toString());
                        }
                    } catch (Exception e) {
                        // Any failure for one user ends the whole run, keeping only the message;
                        // users after it are not sent and the flag stays set.
                        throw new OperationFailedException(e.getMessage());
                    }
                }
            }
            // Clearing the flag before passing the log on keeps the next call from syncing again
            // until the flag is set anew.
            log.setSyncHrUsers(false);
            successfulPushLogService.getCurrentLogByAPI(log);
        }
    }

    /**
     * Fetches the areas list and returns a one-element array holding the first area's id, the form
     * in which the payload's area field is sent.
     */
    private JSONArray getAreaIdsJson() throws ValidationFailedException, OperationFailedException, IOException {
        JSONObject bodyJson = new JSONObject();
        String response = zkTecoUtils.getZKTecoApiResponse(ZKTECO_GET_AREAS_API, bodyJson.toString(), RequestMethod.GET.toString());
        JSONArray areas = new JSONObject(response).optJSONArray("data");
        JSONArray areaIds = new JSONArray();
        areaIds.put(((JSONObject) areas.get(0)).getInt("id"));
        return areaIds;
    }

    /**
     * Fetches the department page and returns the id of the first entry in its data array.
     */
    private int getDepartmentId() throws ValidationFailedException, OperationFailedException, IOException {
        JSONObject body = new JSONObject();
        String response = zkTecoUtils.getZKTecoApiResponse(ZKTECO_GET_DEPARTMENTS_API, body.toString(), RequestMethod.GET.toString());
        JSONArray departments = new JSONObject(response).optJSONArray("data");
        return ((JSONObject) departments.get(0)).getInt("id");
    }
}

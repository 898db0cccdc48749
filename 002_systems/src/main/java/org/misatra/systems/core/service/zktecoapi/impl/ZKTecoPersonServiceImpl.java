/*
 * Synchronises personnel records from a paged employee API into a middleware store for one micro
 * LAN. pushZKTecoPersonsToMiddleware first fetches the persons the middleware already holds for
 * the LAN. It then walks the employee API ten records per page, maps each employee to a
 * ZKTecoPerson and creates or updates it in the middleware, and does the same for each
 * non-standard employee attribute as a custom person field. Each person and field matched is
 * struck off the lists fetched from the middleware, and whatever remains is permanently deleted. A
 * static flag makes a call that arrives while a run is in progress return without work; the
 * private helpers each wrap one middleware call.
 */
package org.misatra.systems.core.service.zktecoapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.api.CustomPersonField;
import org.misatra.systems.core.model.api.ZKTecoPerson;
import org.misatra.systems.core.model.constants.RequestMethod;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.service.zktecoapi.ZKTecoPersonService;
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
public class ZKTecoPersonServiceImpl implements ZKTecoPersonService {
    /**
     * Static, so every instance sees the same flag; pushZKTecoPersonsToMiddleware sets it on entry
     * and clears it on exit, and a call that finds it true does nothing.
     */
    static boolean locked = false; // Share among all the instances of this class
    /**
     * Performs the HTTP calls to the employee API for both fetch methods below.
     */
    @Autowired
    private ZKTecoUtils zkTecoUtils;

    @Override
    public void addPersonsToZKTeco() {

    }

    /**
     * The body must be non-empty text that parses as a JSON object; both checks run before any
     * request is made, and the raw response text is returned unparsed.
     */
    @Override
    public String getZKTecoPersonResponse(String body) throws IOException, ValidationFailedException, OperationFailedException {
        Validate.hasText(body, "Body is required!");
        Validate.isValidJsonObject(body);
        String api = "/personnel/api/employees/";
        return zkTecoUtils.getZKTecoApiResponse(api, body, RequestMethod.GET.toString());
    }

    /**
     * Requests one page of at most 10 employees with an empty JSON object as the body; for pageNo
     * 3 the path is "/personnel/api/employees/?page=3&limit=10". The caller starts at page 1.
     */
    public String getAllZKTecoPersonsOnPage(long pageNo) throws IOException, JSONException, OperationFailedException,  ValidationFailedException {
        String api = "/personnel/api/employees/?page=" + pageNo +"&limit=10";
        JSONObject body = new JSONObject();
        return zkTecoUtils.getZKTecoApiResponse(api, body.toString(), RequestMethod.GET.toString());
    }


    @Override
    public void pushZKTecoPersonsToMiddleware() {
        // Only proceeds when no run holds the flag; otherwise the call returns immediately.
        if (!locked) {
            locked = true;
            try {
                // The micro LAN read from the local JSON file scopes the middleware's person list,
                // and its unique identifier is stamped on every mapped person.
                MicroLan microLan = LanUtils.readFromJsonFile(
                        LanUtils.MICRO_LAN_JSON, MicroLan.class);

                // Get Current Hik Persons from Middleware
                String api =  "/api/hik/getCurrentMiddlewarePersons";
                // Snapshot of the persons the middleware holds for this LAN; entries are removed
                // as employees are matched, and the leftovers are deleted after the page loop.
                ZKTecoPerson[] currentMiddlewarePersonsArray=  MiddlewareUtils.makeMiddlewareApiCall("POST",api
                        , new JSONObject(microLan).toString(), ZKTecoPerson[].class,
                        "application/json", "application/json");
                // A null response counts as an empty list.
                List<ZKTecoPerson> currentMiddlewarePersons = new ArrayList<>();
                if(currentMiddlewarePersonsArray!=null){
                    // Copied into an ArrayList because the list from Arrays.asList does not
                    // support the remove calls made later.
                    currentMiddlewarePersons = new ArrayList<>(Arrays.asList(currentMiddlewarePersonsArray));
                }

                // Push Hik Persons From Hik to Middleware
                JSONObject personJson;
                // -1 means the count has not been read yet; after the first page it holds the
                // number of records still expected and shrinks by each page's length.
                long totalRecords = -1;
                // The bound is only a ceiling; the loop ends through the breaks below. With a
                // count of 23, pages 1–3 leave 13, 3 and 0, and page 4 is fetched only to hit the
                // zero check and stop.
                for (long pageNo = 1; pageNo <= Integer.MAX_VALUE; pageNo++) {
                    // Invoke the API to fetch ZKTecoPersons on that Page.
                    String zkTecoPersonsResponse = getAllZKTecoPersonsOnPage(pageNo);
                    // A response that is not a JSON object stops the run through the outer catch,
                    // so the deletion step is skipped.
                    Validate.isValidJsonObject(zkTecoPersonsResponse);
                    personJson = new JSONObject(zkTecoPersonsResponse);

                    // A page without "count" aborts the whole run, including the deletion step,
                    // since the throw lands in the outer catch.
                    if(personJson.has("count")){
                        // Only the first page's count is used, so later pages cannot reset the
                        // running countdown.
                        if(totalRecords==-1){
                            totalRecords = personJson.optLong("count");
                        }
                    }else{
                        throw new ValidationFailedException("ZKTeco Person Response does not contain person data!");
                    }

                    // Zero remaining, whether from an empty source or after the last full page,
                    // ends the paging without reading "data".
                    if(totalRecords==0){
                        break;
                    }else if(totalRecords>-1){
                        if(personJson.has("data")){
                            Validate.isValidJsonObject(personJson.get("data").toString());
                            JSONArray personList = personJson.optJSONArray("data");
                            // Loop through People on this Page.
                            for (int i = 0; i < personList.length(); i++) {
                                // Get Person on this Location on this Page
                                JSONObject jPerson = personList.getJSONObject(i);
                                ZKTecoPerson person = new ZKTecoPerson();
                                person.setPersonCode(jPerson.optString("emp_code"));
                                // optInt yields 0 when "id" is missing, so such a person gets the
                                // id "0".
                                person.setPersonId(String.valueOf(jPerson.optInt("id")));
                                person.setPersonName(jPerson.optString("full_name"));
                                person.setPersonFamilyName(jPerson.optString("last_name"));
                                person.setPersonGivenName(jPerson.optString("first_name"));
                                person.setPhoneNo(jPerson.optString("contact_tel"));
                                person.setEmail(jPerson.optString("email"));
                                person.setRemark(jPerson.optString("nickname"));

                                // optString returns an empty string when "gender" is absent, which
                                // falls through to 0 along with any value other than "M" or "F".
                                String genderStr = jPerson.optString("gender");
                                if (genderStr.equals("M")) {//Male
                                    person.setGender(1);
                                } else if (genderStr.equals("F")) { //Female
                                    person.setGender(2);
                                } else {
                                    person.setGender(0); // Unknown
                                }

                                JSONObject departmentJson = jPerson.optJSONObject("department");
                                // The department's dept_code becomes the organisation index code.
                                person.setOrgIndexCode(departmentJson.optString("dept_code"));
                                person.setMicroLanIdentifier(microLan.getUniqueIdentifier());

                                // If Person doesn't Exist, Add Person else Update!
                                ZKTecoPerson existing = getExistingPerson(person);
                                String zkTecoPersonSaveApi = "/api/hik/hikPersonSave";
                                if (existing == null) {
                                    postToMiddleware(zkTecoPersonSaveApi, person);
                                    // Refetching after the save makes existing hold the stored
                                    // record, which is later used to query custom fields and to
                                    // strike the person off the snapshot.
                                    existing = getExistingPerson(person);
                                } else {
                                    // Both exist. If they differ, keep the existing ids and update;
                                    // otherwise use the existing record for the custom fields.
                                    if (!person.equals(existing)){
                                        person.setPersonId(existing.getPersonId());
                                        person.setPersonCode(existing.getPersonCode());
                                        // The old stored version is struck off the snapshot before
                                        // it is replaced; the refetched version is removed again
                                        // after this branch.
                                        currentMiddlewarePersons.remove(existing);
                                        postToMiddleware(zkTecoPersonSaveApi, person);
                                        existing = getExistingPerson(person);
                                    }else{
                                        // Identical records need no save; the stored one is used
                                        // for the custom field steps.
                                        person = existing;
                                    }
                                }

                                // Remove existing from the currentMiddlewarePersons
                                currentMiddlewarePersons.remove(existing);

                                /*******************************************************************************
                                 *************************** Manage Zkteco Person Custom fields ****************************
                                 *************************************************************************
                                 */
                                // Custom Person Fields
                                List<String> customAttrExclusionList = composeCustomFieldExclusionList();

                                // Get Current Custom Person Fields
                                api =  "/api/hik/getAllCustomPersonFields";
                                // Custom fields the middleware holds for this person; each one
                                // matched below is removed, and the rest are deleted after the key
                                // loop.
                                CustomPersonField[] currentCustomPersonFieldArray = MiddlewareUtils.makeMiddlewareApiCall("POST",api
                                        , new JSONObject(existing).toString(), CustomPersonField[].class,
                                        "application/json", "application/json");
                                List<CustomPersonField> currentCustomPersonFields = new ArrayList<>();
                                if(currentCustomPersonFieldArray!=null){
                                    currentCustomPersonFields = new ArrayList<>(Arrays.asList(currentCustomPersonFieldArray));
                                }
                                // Every employee key outside the exclusion list becomes a custom
                                // field whose id and name are both the key.
                                Iterator<String> customFields = jPerson.keys();
                                if (customFields != null) {
                                    while (customFields.hasNext()) {
                                        String fieldName = customFields.next();
                                        if (!customAttrExclusionList.contains(fieldName)) {
                                            String fieldValue = null;
                                            // A JSON null is stored as a null field value.
                                            if (jPerson.isNull(fieldName)) {
                                                fieldValue = null;
                                            } else {
                                                fieldValue = (String) jPerson.get(fieldName);
                                            }
                                            CustomPersonField customPersonField = new CustomPersonField();
                                            customPersonField.setCustomId(fieldName);
                                            customPersonField.setCustomFiledName(fieldName);
                                            customPersonField.setCustomFieldType(0);
                                            customPersonField.setCustomFieldValue(fieldValue);
                                            // The field is linked to person's id, which after the
                                            // branches above is the id of the stored record for
                                            // updated or unchanged persons and the employee's id
                                            // for new ones.
                                            customPersonField.setHikPersonId(person.getPersonId());
                                            customPersonField.setPersonMicroLanIdentifier(person.getMicroLanIdentifier());

                                            // If Attr doesn't Exist, Add Person Attr else Update!
                                            CustomPersonField exist = getExistingCustomField(customPersonField);
                                            if (exist == null) {
                                                // If Attribute Doesn't Exist, then Save the Attribute
                                                String fieldSaveApi = "/api/hik/customPersonFieldSave";
                                                postToMiddleware(fieldSaveApi, customPersonField);
                                            } else {
                                                // Attribute exist, but is it the same?
                                                // If Both Attributes are NOT the Same, do the following:
                                                // 1. If Exists, Get Id and Set it to Attribute sent to Middleware
                                                if (!customPersonField.equals(exist)){
                                                    // Keeping the stored custom id makes the save update
                                                    // the existing field.
                                                    customPersonField.setCustomId(exist.getCustomId());
                                                    String fieldSaveApi = "/api/hik/customPersonFieldSave";
                                                    postToMiddleware(fieldSaveApi, customPersonField);
                                                }
                                            }

                                            // Remove Existing Custom Field from the List of Custom Person Fields queried from Middleware
                                            currentCustomPersonFields.remove(exist);
                                        }
                                    }
                                }

                                /* Delete Remaining CustomPersonFields from
                                * Middleware that were not found on this Person on HIK */
                                for (CustomPersonField customPersonField: currentCustomPersonFields){
                                    api =  "/api/hik/customPersonFieldPermanentDelete";
                                    MiddlewareUtils.makeMiddlewareApiCall("POST",api
                                            , new JSONObject(customPersonField).toString(), CustomPersonField.class,
                                            "text/plain", "application/json");
                                }
                            }
                            // Decrements the remaining count by the number of records on this
                            // page; for a count of 23, after page 1 the value is 13.
                            totalRecords = totalRecords - personList.length();
                        }else{
                            // A page with a positive remainder but no "data" aborts the run
                            // through the outer catch.
                            throw new ValidationFailedException("ZKTeco Person Response does not contain person data");
                        }
                    }else{
                        break;
                    }
                }


                /*******************************************************************************
                 *************************** Remove Middleware Persons to be deleted ***********************
                 *************************************************************************
                 */
                /*
                Delete Remaining Persons from Hik Returned by Middleware
                * that were not found on this MicroLan */
                for (ZKTecoPerson person: currentMiddlewarePersons){
                    // Each person has its own try, so one failed deletion is logged and the loop
                    // moves on to the next person.
                    try {
                        /* Get Custom Person Fields For this Person and Removing them one by one*/
                        api =  "/api/hik/getAllCustomPersonFields";
                        CustomPersonField[] customPersonFieldsArray = MiddlewareUtils.makeMiddlewareApiCall("POST",api
                                , new JSONObject(person).toString(), CustomPersonField[].class,
                                "application/json", "application/json");
                        List<CustomPersonField> customPersonFields = new ArrayList<>();
                        if(customPersonFieldsArray!=null){
                            customPersonFields = new ArrayList<>(Arrays.asList(customPersonFieldsArray));
                        }

                        /// Remove them one by one
                        for (CustomPersonField customPersonField: customPersonFields){
                            // A failed field deletion is logged and the rest of the fields, and
                            // then the person itself, are still attempted.
                            try {
                                api =  "/api/hik/customPersonFieldPermanentDelete";
                                MiddlewareUtils.makeMiddlewareApiCall("POST",api
                                        , new JSONObject(customPersonField).toString(), CustomPersonField.class,
                                        "text/plain", "application/json");
                            }catch (Exception e){
                                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                                        "Failed to Delete Custom Person field: " + e.getMessage());
                            }
                        }

                        /* Now remove Hik Person */
                        api =  "/api/hik/hikPersonPermanentDelete";
                        MiddlewareUtils.makeMiddlewareApiCall("POST",api
                                , new JSONObject(person).toString(), ZKTecoPerson.class,
                                "text/plain", "application/json");
                    }catch (Exception e){
                        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                                "Failed to Delete Hik Person: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any failure in reading the LAN file, paging or mapping ends the run here; it is
                // logged with the method name and a stack trace.
                String message = LanUtils.getFormattedMessage(e);
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                        String.format("In pushZKTecoPersonsToMiddleware(): %s", message));
                e.printStackTrace();
            }
            // Cleared after the catch, so a run that failed with an Exception does not block later
            // runs.
            locked = false;
        }
    }

    /**
     * Builds a fresh list of the 28 employee keys that are not turned into custom fields; callers
     * check membership with contains.
     */
    private List<String> composeCustomFieldExclusionList() {
        List<String> customAttrExclusionList = new ArrayList<>();
        customAttrExclusionList.add("id");
        customAttrExclusionList.add("emp_code");
        customAttrExclusionList.add("first_name");
        customAttrExclusionList.add("last_name");
        customAttrExclusionList.add("nickname");
        customAttrExclusionList.add("full_name");
        customAttrExclusionList.add("photo");
        customAttrExclusionList.add("device_password");
        customAttrExclusionList.add("department");
        customAttrExclusionList.add("position");
        customAttrExclusionList.add("gender");
        customAttrExclusionList.add("verify_mode");
        customAttrExclusionList.add("emp_type");
        customAttrExclusionList.add("national");
        customAttrExclusionList.add("address");
        customAttrExclusionList.add("email");
        customAttrExclusionList.add("ssn");
        customAttrExclusionList.add("attemployee");
        customAttrExclusionList.add("dev_privilege");
        customAttrExclusionList.add("area");
        customAttrExclusionList.add("app_status");
        customAttrExclusionList.add("app_role");
        customAttrExclusionList.add("fingerprint");
        customAttrExclusionList.add("face");
        customAttrExclusionList.add("palm");
        customAttrExclusionList.add("vl_face");
        customAttrExclusionList.add("vl_palm");
        customAttrExclusionList.add("vl_face_photo");
        return customAttrExclusionList;
    }

    /**
     * Serialises the object through JSONObject's bean constructor, which reads its getters, and
     * posts the text; no response is returned to the caller.
     */
    private void postToMiddleware(String api, Object o) throws IOException, OperationFailedException {
        JSONObject jsonObject = new JSONObject(o);
        MiddlewareUtils.postToMiddleware(api, jsonObject.toString());
    }

    /**
     * Sends the person's JSON to the fetch endpoint and returns the stored record; callers treat
     * null as no match.
     */
    private ZKTecoPerson getExistingPerson(ZKTecoPerson person) {
        String api =  "/api/hik/fetchHikPerson";
        return MiddlewareUtils.makeMiddlewareApiCall("POST",api
                , new JSONObject(person).toString(), ZKTecoPerson.class,
                "application/json", "application/json");
    }

    /**
     * Same lookup pattern for a custom field; besides returning it, the response is printed to
     * standard output.
     */
    private CustomPersonField getExistingCustomField(CustomPersonField customField) throws IOException, OperationFailedException {
        String api =  "/api/hik/getExistingCustomPersonField";
        JSONObject jsonObject = new JSONObject(customField);
        CustomPersonField personField  = MiddlewareUtils.makeMiddlewareApiCall("POST",api
                , jsonObject.toString(), CustomPersonField.class,
                "application/json", "application/json");
        System.out.println("Response Fetch Custom Person Field: " + personField);
        return personField;
    }

}

/*
 * Syncs Hik persons and their custom fields into the middleware. pushHikPersonsToMiddleware reads
 * the MicroLan and fetches the persons the middleware holds for it. It then pages through the Hik
 * person list 500 at a time, saving each person that is missing or differs, and after that
 * reconciles the same person's custom fields in the same way. Middleware persons not matched
 * during paging are deleted afterwards, together with their custom fields. A static flag turns
 * overlapping calls into no-ops. getHikPersonResponse and generateBody form a separate path, and
 * generateBody's output is a non-empty JSON object of the kind getHikPersonResponse checks for.
 */
package org.misatra.systems.core.service.hikapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.api.CardSwipingEvent;
import org.misatra.systems.core.model.api.CustomPersonField;
import org.misatra.systems.core.model.api.HikPerson;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.core.service.hikapi.HikPersonService;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.misatra.systems.utils.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HikPersonServiceImpl implements HikPersonService {
    /**
     * Static and shared by all instances; it stays true while a sync runs and is cleared after the
     * try block completes or its exception is caught.
     */
    static boolean locked = false;
    @Autowired
    private HikUtils hikUtils;
    @Autowired
    private MicroLanService microLanService;

    @Override
    public void addPersonsToHik() {

    }

    @Override
    public String getHikPersonResponse(String body) throws IOException, ValidationFailedException, OperationFailedException {
        // The body must have text and parse as a JSON object before it is posted to the
        // person-list endpoint.
        Validate.hasText(body, "Body is required!");
        Validate.isValidJsonObject(body);
        String api = "/artemis/api/resource/v1/person/advance/personList";
        return hikUtils.getHikApiResponse(api, body);
    }

    /**
     * Builds the request for one 1-based page of up to 500 persons. It is public but not declared
     * in HikPersonService.
     */
    public String getAllHikPersonsOnPage(long pageNo) throws IOException, JSONException, OperationFailedException {
        String api = "/artemis/api/resource/v1/person/personList";

        JSONObject body = new JSONObject();
        body.put("pageNo", pageNo);
        body.put("pageSize", 500);

        return hikUtils.getHikApiResponse(api, body.toString());
    }


    @Override
    public void pushHikPersonsToMiddleware() {
        if(!locked)
        {
            locked = true;
            try {
                MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);

                //Getting the current list of HikPersons on middleware then we shall compare them with the one we shall be pulling from hikvision machines below
                String api = "/api/hik/getCurrentMiddlewarePersons";
                HikPerson[] currentMiddlewarePersonsArray = MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(microLan).toString(), HikPerson[].class, "application/json", "application/json");

                List<HikPerson> currentMiddlewarePersons = new ArrayList<>();

                // A null response leaves the candidate list empty, so the final delete loop does
                // nothing.
                if(currentMiddlewarePersonsArray != null) {
                    currentMiddlewarePersons = new ArrayList<>(Arrays.asList(currentMiddlewarePersonsArray));
                }

                // Pages start at 1 and the loop ends when a page has no "list" or an empty one; a
                // missing "data" key aborts the run before any deletions.
                for (long pageNo = 1; pageNo <= Integer.MAX_VALUE; pageNo++) {
                    // With 500 per page, 1,200 persons fill pages 1 to 3, and page 4, if returned
                    // with an empty list, ends the loop.
                    String hikPersonsResponse = getAllHikPersonsOnPage(pageNo);
                    Validate.isValidJsonObject(hikPersonsResponse);
                    JSONObject personJson = new JSONObject(hikPersonsResponse);
                    if(!personJson.has("data"))
                    {
                        throw new ValidationFailedException("Hik Person Response does not contain person data");
                    }
                    Validate.isValidJsonObject(personJson.get("data").toString());
                    JSONObject personData = personJson.getJSONObject("data");

                    if(!personData.has("list") || personData.getJSONArray("list").isEmpty())
                    {
                        break; // We have reached the end so we break out of the pagination loop.
                    }

                    JSONArray personList = personData.getJSONArray("list");

                    for (int i = 0; i < personList.length(); i++) {
                        JSONObject jPerson = personList.getJSONObject(i);

                        HikPerson person = new HikPerson();
                        // getString and getInt throw on a missing key, so every listed field must
                        // be present on each Hik person; one gap aborts the sync before any
                        // deletion.
                        person.setPersonCode(jPerson.getString("personCode"));
                        person.setPersonId(jPerson.getString("personId"));
                        person.setOrgIndexCode(jPerson.getString("orgIndexCode"));
                        person.setPersonName(jPerson.getString("personName"));
                        person.setPersonFamilyName(jPerson.getString("personFamilyName"));
                        person.setPersonGivenName(jPerson.getString("personGivenName"));
                        person.setGender(jPerson.getInt("gender"));
                        person.setPhoneNo(jPerson.getString("phoneNo"));
                        person.setEmail(jPerson.getString("email"));
                        person.setRemark(jPerson.getString("remark"));
                        // Set before the lookup, so the identifier is part of the serialized body
                        // sent to the middleware.
                        person.setMicroLanIdentifier(microLan.getUniqueIdentifier());

                        HikPerson existing = getExistingPerson(person);
                        String hikPersonSaveApi = "/api/hik/hikPersonSave";
                        if(existing == null)
                        {
                            // A new person is saved and then fetched back, so existing holds the
                            // middleware's copy for the custom-field calls below.
                            postToMiddleware(hikPersonSaveApi, person);
                            existing = getExistingPerson(person);
                        } else
                        {
                            // A changed person keeps the middleware's personId and personCode, and
                            // is then saved and read back.
                            if(!person.equals(existing))
                            {
                                person.setPersonId(existing.getPersonId());
                                person.setPersonCode(existing.getPersonCode());
                                // The old record is crossed off here because existing is replaced
                                // by the fresh copy before the removal further down.
                                currentMiddlewarePersons.remove(existing);
                                postToMiddleware(hikPersonSaveApi, person);
                                existing = getExistingPerson(person);
                            } else
                            {
                                // For an unchanged person, person becomes the middleware copy, so
                                // the custom fields below take its personId.
                                person = existing;
                            }

                        }

                        // Crosses off the middleware's current copy; remove matches by equals, and
                        // a null existing only matches a null entry.
                        currentMiddlewarePersons.remove(existing);

                        // Custom fields are reconciled only when the Hik record carries a
                        // customFieldList; otherwise this person's middleware fields are left as
                        // they are.
                        if(jPerson.has("customFieldList"))
                        {
                            JSONArray customFieldList = jPerson.getJSONArray("customFieldList");

                            api = "/api/hik/getAllCustomPersonFields";
                            // Existing fields are looked up with the middleware's person record,
                            // not the one built from Hik.
                            CustomPersonField[] currentCustomPersonFieldArray = MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(existing).toString(), CustomPersonField[].class, "application/json", "application/json");

                            List<CustomPersonField> currentCustomPersonFields = new ArrayList<>();

                            if(currentCustomPersonFieldArray != null) {
                                currentCustomPersonFields = new ArrayList<>(Arrays.asList(currentCustomPersonFieldArray));
                            }

                            for(int j = 0; j < customFieldList.length(); j++)
                            {

                                Validate.isValidJsonObject(customFieldList.get(j).toString());
                                JSONObject jCustomField = customFieldList.getJSONObject(j);

                                CustomPersonField customPersonField = new CustomPersonField();
                                customPersonField.setCustomId(jCustomField.getString("id"));
                                customPersonField.setCustomFiledName(jCustomField.getString("customFiledName"));
                                customPersonField.setCustomFieldType(jCustomField.getInt("customFieldType"));
                                customPersonField.setCustomFieldValue(jCustomField.getString("customFieldValue"));
                                // The personId comes from Hik for a new person and from the
                                // middleware copy for a changed or unchanged one.
                                customPersonField.setHikPersonId(person.getPersonId());
                                customPersonField.setPersonMicroLanIdentifier(person.getMicroLanIdentifier());

                                CustomPersonField exist = getExistingCustomField(customPersonField);

                                if(exist == null)
                                {
                                    String fieldSaveApi = "/api/hik/customPersonFieldSave";
                                    postToMiddleware(fieldSaveApi, customPersonField);
                                } else
                                {
                                    // A changed field keeps the middleware's custom id before it
                                    // is saved; an equal field is not sent.
                                    if(!customPersonField.equals(exist))
                                    {
                                        customPersonField.setCustomId(exist.getCustomId());
                                        String fieldSaveApi = "/api/hik/customPersonFieldSave";
                                        postToMiddleware(fieldSaveApi, customPersonField);
                                    }
                                }
                                // Crossing off exist whether or not it was saved leaves only the
                                // fields Hik no longer lists for the delete loop below.
                                currentCustomPersonFields.remove(exist);
                            }

                            for (CustomPersonField customPersonField : currentCustomPersonFields) {
                                api = "/api/hik/customPersonFieldPermanentDelete";
                                MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(customPersonField).toString(), CustomPersonField.class, "text/plain", "application/json");
                            }

                        }

                    }
                }

                // Each unmatched person gets its own try, so one failed delete does not stop the
                // rest. Its custom fields are fetched with the same serialized person after the
                // person itself is deleted.
                for(HikPerson person: currentMiddlewarePersons) {
                    try {
                        api = "/api/hik/hikPersonPermanentDelete";
                        MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(person).toString(), HikPerson.class, "text/plain", "application/json");

                        api = "/api/hik/getAllCustomPersonFields";
                        CustomPersonField[] customPersonFieldsArray = MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(person).toString(), CustomPersonField[].class, "application/json", "application/json");

                        List<CustomPersonField> customPersonFields = new ArrayList<>();

                        if(customPersonFieldsArray != null) {
                            customPersonFields = new ArrayList<>(Arrays.asList(customPersonFieldsArray));
                        }

                        // Each field delete is wrapped separately, so a failure is logged and the
                        // remaining fields are still attempted.
                        for(CustomPersonField customPersonField: customPersonFields)
                        {
                            try {
                                api = "/api/hik/customPersonFieldPermanentDelete";
                                MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(customPersonField).toString(), CustomPersonField.class, "text/plain", "application/json");
                            } catch (Exception e) {
                                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Failed to Delete Custom Person field: " + e.getMessage());
                            }
                        }

                    } catch (Exception e) {
                        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Failed to Delete Hik Person: " + e.getMessage());
                    }
                }

            } catch (Exception e) {
                String message = LanUtils.getFormattedMessage(e);
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In pushHikPersonsToMiddleware(): %s", message));
            }

            locked = false;
        }
    }

    /**
     * Serializes o through its getters with JSONObject and posts the resulting text.
     */
    private void postToMiddleware(String api, Object o) throws IOException, OperationFailedException {
        JSONObject jsonObject = new JSONObject(o);
        MiddlewareUtils.postToMiddleware(api, jsonObject.toString());
    }

    /**
     * Returns the middleware's stored copy of person, or null, which callers treat as not stored.
     */
    private HikPerson getExistingPerson(HikPerson person) {
        String api = "/api/hik/fetchHikPerson";
        return MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(person).toString(), HikPerson.class, "application/json", "application/json");
    }
    private CustomPersonField getExistingCustomField(CustomPersonField customField) throws IOException, OperationFailedException {
        String api = "/api/hik/getExistingCustomPersonField";
        JSONObject jsonObject = new JSONObject(customField);
        // The fetched field is also printed to standard output before it is returned.
        CustomPersonField personField = MiddlewareUtils.makeMiddlewareApiCall("POST", api, jsonObject.toString(), CustomPersonField.class, "application/json", "application/json");
        System.out.println("response Fetch Successful Push Log: " + personField);
        return personField;
    }

    /**
     * Builds a first-page query for up to 10 results, filtered by the event's person id, person
     * name and card number.
     */
    @Override
    public String generateBody(CardSwipingEvent event) throws JSONException {
        LanUtils.getIsoFormatDate(new Date());
        // Create a JSONObject and add key-value pairs
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("pageNo", 1);
        jsonBody.put("pageSize", 10);
        jsonBody.put("personId", event.getPersonId());
        jsonBody.put("personName", event.getPersonName());
        jsonBody.put("cardNo", event.getCardNo());
        return jsonBody.toString();
    }
}

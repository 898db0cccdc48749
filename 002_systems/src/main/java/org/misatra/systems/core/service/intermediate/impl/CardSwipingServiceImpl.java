/*
 * Sends door card swiping events from the device API to the middleware. It reads the saved micro
 * LAN record and fetches the current push log. Then, for each event type listed in that log, it
 * pages through events since the log's success timestamp, posts each event that has a person name,
 * and stores that event's time and page as the new push log. Each page request also fetches the
 * door list to fill in the door codes. Errors are caught per event, per event type and for the
 * whole run, and are logged, so one failure does not stop the rest.
 */
package org.misatra.systems.core.service.intermediate.impl;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.api.CardSwipingEvent;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.core.service.SuccessfulPushLogService;
import org.misatra.systems.core.service.intermediate.CardSwipingService;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.misatra.systems.utils.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CardSwipingServiceImpl implements CardSwipingService {

    private final String BASE_PATH = "http://127.0.0.1:9016";

    @Autowired
    private SuccessfulPushLogService logService;

    @Autowired
    private HikUtils hikUtils;

    @Autowired
    private MicroLanService microLanService;

    @Override
    public void pushToMiddleWare() {
        try {
            MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
            // The log is fetched from the middleware before the micro LAN check; its event types
            // and success timestamp drive everything below, and an exception here ends the run.
            SuccessfulPushLog newLog = hikUtils.initializeLog();
            SuccessfulPushLog currentLog = logService.getCurrentLogByAPI(newLog);

            // With no saved micro LAN record nothing is pushed, since each event needs its
            // identifier.
            if (microLan != null) {

                // The list is comma separated with optional spaces, so "1, 2" gives 1 and 2 after
                // stripping; a null log or list throws here and ends the run through the outer
                // catch.
                String[] eventTypes = currentLog.getEventTypes().split(",");


                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, "Event Types: " + StringUtils.join(eventTypes, ","));

                for (String eventType : eventTypes) {
                    try {
                        // A value that is not a number throws here and skips only this event type.
                        int realEventType = Integer.parseInt(StringUtils.strip(eventType));
                        // Paging starts from page 1 of the window, which begins at the timestamp
                        // read above, and ends when a response has no list or an empty one, or an
                        // exception escapes.
                        for (long pageNo = 1; pageNo <= Integer.MAX_VALUE; pageNo++) {

                            // currentLog is never fetched again in this loop, so every page keeps
                            // the same start time even though updatePushLogs moves the stored
                            // timestamp.
                            String response = getAllCardSwipingEventsOnPage(pageNo, realEventType, currentLog.getSuccessTimeStamp());

                            Validate.isValidJsonObject(response);
                            JSONObject responseObject = new JSONObject(response);

                            if (!responseObject.has("data")) {
                                // Thrown here, this ends paging for the current event type through
                                // the per-type catch.
                                throw new ValidationFailedException("Hik Card Swiping event Response does not contain data!");
                            }

                            Validate.isValidJsonObject(responseObject.get("data").toString());

                            JSONObject dataObject = responseObject.getJSONObject("data");

                            if (!dataObject.has("list") || dataObject.getJSONArray("list").isEmpty()) {
                                // An empty or missing list is the normal end of paging for this
                                // event type.
                                break;
                            }

                            JSONArray eventList = dataObject.getJSONArray("list");

                            // The page is processed from its last entry to its first, so after a
                            // page the stored timestamp and page number come from the
                            // earliest-listed entry that was posted.
                            for (int i = eventList.length() - 1; i >= 0; i--) {
                                try {
                                    JSONObject eventJson = eventList.getJSONObject(i);
                                    String personName = eventJson.getString("personName");
                                    // An event whose time equals the window's start, the success
                                    // timestamp read at the start of the run, is skipped to avoid
                                    // resending the boundary event. A missing required key makes
                                    // getString throw a JSONException, which skips only this event;
                                    // the optional fields below may be missing.
                                    if (!personName.isEmpty() && !eventJson.getString("eventTime").equals(
                                            currentLog.getSuccessTimeStamp())) {
                                        // eventId, eventTime, personId, doorName and
                                        // checkInAndOutType are required; checkInAndOutType is
                                        // read as an int and stored as text.
                                        CardSwipingEvent event = new CardSwipingEvent(
                                                eventJson.getString("eventId"), LanUtils.fromIsoToDate(eventJson.getString("eventTime")),
                                                eventJson.getString("personId"), personName, eventJson.getString("doorName"),
                                                String.valueOf(eventJson.getInt("checkInAndOutType")));
                                        // The optional fields fall back to org.json defaults when
                                        // missing: an empty string for optString and 0 for optInt.
                                        event.setCardNo(eventJson.optString("cardNo"));
                                        event.setEventType(eventJson.optInt("eventType"));
                                        event.setDoorIndexCode(eventJson.optString("doorIndexCode"));
                                        event.setPicUri(eventJson.optString("picUri"));
                                        event.setPersonType(eventJson.optString("personType"));
                                        event.setReaderName(eventJson.optString("readerName"));
                                        event.setReaderIndexCode(eventJson.optString("readerIndexCode"));
                                        event.setTemperatureStatus(eventJson.optInt("temperatureStatus"));
                                        event.setTemperatureData(eventJson.optString("temperatureData"));
                                        event.setDeviceTime(eventJson.optString("deviceTime"));
                                        event.setWearMaskStatus(eventJson.optInt("wearMaskStatus"));

                                        // Each event carries the micro LAN identifier read at the
                                        // start of the run.
                                        event.setMicroLanIdentifier(microLan.getUniqueIdentifier());

                                        String api = "/api/hik/cardSwipingEventSave";

                                        JSONObject jsonObject = new JSONObject(event);
                                        // send eventTime as an ISO-formatted string instead of the serialized Date
                                        String date = LanUtils.getIsoFormatDate(LanUtils.fromIsoToDate(eventJson.getString("eventTime")));
                                        jsonObject.put("eventTime", date);
                                        // The response is only printed, and the push log update
                                        // below is called whatever it says; only an exception from
                                        // the post skips that update.
                                        String middlewareResponse = MiddlewareUtils.postToMiddleware(api, jsonObject.toString());
                                        System.out.println("Middleware response in Push to Middleware: " + middlewareResponse);

                                        // Called after every posted event, so a run stopped
                                        // mid-page leaves the log at the last event sent.
                                        updatePushLogs(eventJson.getString("eventTime"), pageNo);
                                    }
                                } catch (ValidationFailedException | OperationFailedException | JSONException e) {
                                    CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In Push To Middleware: %s",
                                            LanUtils.getFormattedMessage(e)));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catches failures of a whole event type so the loop moves on to the next
                        // type.
                        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In Push To Middleware: %s", LanUtils.getFormattedMessage(e)));
                    }
                }
            }

        } catch (Exception e) {
            String message = LanUtils.getFormattedMessage(e);
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "An Error occurred while pushing a card swiping event to the middleware: " + message);
        }
    }

    /**
     * Fetches one page of events: it builds the request body and passes it to the device API
     * helper, returning the raw response text.
     */
    public String getAllCardSwipingEventsOnPage(long pageNo, int eventType, String startTime)
            throws ValidationFailedException, IOException, OperationFailedException, JSONException {
        String api = "/artemis/api/acs/v1/door/events";
        String body = generateBody(pageNo, eventType, startTime);
        return hikUtils.getHikApiResponse(api, body);
    }

    private String generateBody(long pageNo, int eventType, String startTime) throws ValidationFailedException, IOException, OperationFailedException, JSONException {

        // The window runs from the given start, the same for every page, up to now, so each page
        // request may see a slightly different end time.
        String stopDate = LanUtils.getIsoFormatDate(new Date());

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("startTime", startTime);
        jsonBody.put("endTime", stopDate);
        jsonBody.put("eventType", eventType);

        // The door list is fetched again for every page request, adding one device call per page.
        jsonBody.put("doorIndexCodes", getDoorIndexCodes());
        jsonBody.put("pageNo", pageNo);
        // At 500 events per page, 1200 matching events arrive as pages of 500, 500 and 200, and
        // page 4 comes back empty, which ends the loop.
        jsonBody.put("pageSize", 500);
        jsonBody.put("temperatureStatus", -1);
        jsonBody.put("maskStatus", -1);
        jsonBody.put("sortField", "SwipeTime");
        jsonBody.put("orderType", 1);

        return jsonBody.toString();
    }

    private JSONArray getDoorIndexCodes() throws IOException, ValidationFailedException, OperationFailedException, JSONException {
        // Page 1 either returns its codes or, lacking a list, breaks to the throw below, so later
        // pages are never requested and at most 500 door codes are sent.
        for (long pageNo = 1; pageNo <= Integer.MAX_VALUE; pageNo++) {
            String response = getAllDoorsOnPage(pageNo);
            Validate.isValidJsonObject(response);
            JSONObject jResult = new JSONObject(response);
            if (!jResult.has("data")) {
                throw new ValidationFailedException("Hik Door Response does not contain data!");
            }

            Validate.isValidJsonObject(jResult.get("data").toString());

            JSONObject jData = jResult.getJSONObject("data");

            if (!jData.has("list")) {
                break;
            }

            JSONArray doorIndexCodesArray = new JSONArray();
            JSONArray doorsArray = jData.getJSONArray("list");
            for (int i = 0; i < doorsArray.length(); i++) {
                Validate.isValidJsonObject(doorsArray.get(i).toString());
                JSONObject door = doorsArray.getJSONObject(i);

                // A door without doorIndexCode makes getString throw, failing the whole event page
                // request.
                doorIndexCodesArray.put(door.getString("doorIndexCode"));
            }

            return doorIndexCodesArray;
        }

        throw new OperationFailedException("Failed to retrieve door index codes");
    }

    private String getAllDoorsOnPage(long pageNo) throws IOException, JSONException, OperationFailedException {
        String api = "/artemis/api/resource/v1/acsDoor/acsDoorList";

        JSONObject requestBody = new JSONObject();
        requestBody.put("pageNo", pageNo);
        requestBody.put("pageSize", 500);

        return hikUtils.getHikApiResponse(api, requestBody.toString());
    }

    /**
     * Fetches the latest log again, sets the event time and page, marks it current and posts it
     * back, making two middleware calls per event. Any exception is logged and swallowed, so the
     * event loop continues; the stored timestamp then stays behind, and a later run starting from
     * it may send those events again.
     */
    private void updatePushLogs(String timeStamp, long pageNo) throws ValidationFailedException, OperationFailedException {
        try {

            SuccessfulPushLog log = logService.getCurrentLogByAPI(hikUtils.initializeLog());
            log.setSuccessTimeStamp(timeStamp);
            log.setPageNo(pageNo);

            log.setCurrentLog(true);

            SuccessfulPushLog updatedLog = logService.getCurrentLogByAPI(log);

            JSONObject jsonObject = new JSONObject(updatedLog);
            System.out.println("Middleware response in Update Successful Push Logs: " + jsonObject.toString());


        } catch (Exception e) {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In Update Successful Push log: %s", e.getMessage()));
        }
    }

}

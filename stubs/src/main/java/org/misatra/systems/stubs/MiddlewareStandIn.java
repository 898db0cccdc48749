package org.misatra.systems.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the middleware server: keeps in memory, per micro LAN, what the service saves
 * through /api/hik/... and answers its lookups from that. A lookup with no match answers 200 with
 * an empty body, a list with no match "[]". The first push log of a micro LAN is made from the
 * data file's "middleware" settings: eventTypes, syncFrequency and startTime.
 */
public class MiddlewareStandIn {
    private static final String[] MICRO_LAN_KEY = {"uniqueIdentifier"};
    private static final String[] ORG_KEY = {"orgIndexCode", "microLanIdentifier"};
    private static final String[] PERSON_KEY = {"personId", "microLanIdentifier"};
    private static final String[] FIELD_KEY = {"customId", "hikPersonId", "personMicroLanIdentifier"};
    private static final String[] EVENT_KEY = {"eventId", "microLanIdentifier"};

    private final Supplier<JSONObject> data;
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    private final Map<String, JSONObject> currentLogs = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    MiddlewareStandIn(Supplier<JSONObject> data) {
        this.data = data;
    }

    synchronized StandInServer.Answer handle(StandInServer.Request request) {
        String call = request.path.substring("/api/hik/".length());
        JSONObject body = request.json();
        calls.add(call);
        switch (call) {
            case "microLanSave":
                return save("microLans", MICRO_LAN_KEY, body);
            case "updateSuccessfulPushLog":
                return ok(updateSuccessfulPushLog(body).toString());
            case "getHikOrganizations":
                return ok(list("organizations", "microLanIdentifier", body.optString("uniqueIdentifier"), null, null));
            case "getHikOrganization":
                return ok(find("organizations", ORG_KEY, body));
            case "hikOrganizationSave":
                return save("organizations", ORG_KEY, body);
            case "hikOrganizationPermanentDelete":
                return delete("organizations", ORG_KEY, body);
            case "getCurrentMiddlewarePersons":
                return ok(list("persons", "microLanIdentifier", body.optString("uniqueIdentifier"), null, null));
            case "fetchHikPerson":
                return ok(find("persons", PERSON_KEY, body));
            case "hikPersonSave":
                return save("persons", PERSON_KEY, body);
            case "hikPersonPermanentDelete":
                return delete("persons", PERSON_KEY, body);
            case "getAllCustomPersonFields":
                return ok(list("customPersonFields", "personMicroLanIdentifier", body.optString("microLanIdentifier"),
                        "hikPersonId", body.optString("personId")));
            case "getExistingCustomPersonField":
                return ok(find("customPersonFields", FIELD_KEY, body));
            case "customPersonFieldSave":
                return save("customPersonFields", FIELD_KEY, body);
            case "customPersonFieldPermanentDelete":
                return delete("customPersonFields", FIELD_KEY, body);
            case "cardSwipingEventSave":
                return save("cardSwipingEvents", EVENT_KEY, body);
            default:
                return new StandInServer.Answer(404, "");
        }
    }

    /**
     * The records of one kind: microLans, organizations, persons, customPersonFields or
     * cardSwipingEvents, as the service posted them.
     */
    public synchronized List<JSONObject> getRecords(String kind) {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject record : records.getOrDefault(kind, new ArrayList<>())) {
            copies.add(new JSONObject(record.toString()));
        }
        return copies;
    }

    /**
     * The names of the calls served so far, in order, such as "hikPersonSave".
     */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public synchronized JSONObject getCurrentLog(String microLanIdentifier) {
        JSONObject log = currentLogs.get(microLanIdentifier);
        return log == null ? null : new JSONObject(log.toString());
    }

    private JSONObject updateSuccessfulPushLog(JSONObject log) {
        String microLanIdentifier = log.optString("microLanIdentifier");
        if (log.optBoolean("currentLog")) {
            currentLogs.put(microLanIdentifier, log);
            System.out.println("Middleware stand-in: current push log " + log);
            return log;
        }
        JSONObject current = currentLogs.get(microLanIdentifier);
        if (current == null) {
            JSONObject settings = data.get().optJSONObject("middleware", new JSONObject());
            current = new JSONObject(log.toString());
            current.put("currentLog", true);
            current.put("pageNo", 1);
            current.put("successTimeStamp", settings.optString("startTime", "2026-01-01T00:00:00+00:00"));
            current.put("syncFrequency", settings.optInt("syncFrequency", 30));
            current.put("eventTypes", settings.optString("eventTypes", "196893"));
            currentLogs.put(microLanIdentifier, current);
        }
        return current;
    }

    private StandInServer.Answer save(String kind, String[] key, JSONObject record) {
        List<JSONObject> kindRecords = records.computeIfAbsent(kind, k -> new ArrayList<>());
        kindRecords.removeIf(stored -> sameKey(stored, record, key));
        kindRecords.add(record);
        System.out.println("Middleware stand-in: saved " + kind + " " + record);
        return ok(record.toString());
    }

    private StandInServer.Answer delete(String kind, String[] key, JSONObject record) {
        boolean removed = records.getOrDefault(kind, new ArrayList<>()).removeIf(stored -> sameKey(stored, record, key));
        System.out.println("Middleware stand-in: " + (removed ? "deleted " : "nothing to delete in ") + kind + " " + record);
        return ok("");
    }

    private String find(String kind, String[] key, JSONObject probe) {
        for (JSONObject stored : records.getOrDefault(kind, new ArrayList<>())) {
            if (sameKey(stored, probe, key)) {
                return stored.toString();
            }
        }
        return "";
    }

    private String list(String kind, String field, String value, String otherField, String otherValue) {
        JSONArray found = new JSONArray();
        for (JSONObject stored : records.getOrDefault(kind, new ArrayList<>())) {
            if (value.equals(stored.optString(field))
                    && (otherField == null || otherValue.equals(stored.optString(otherField)))) {
                found.put(stored);
            }
        }
        return found.toString();
    }

    private static boolean sameKey(JSONObject stored, JSONObject probe, String[] key) {
        for (String field : key) {
            if (!stored.optString(field).equals(probe.optString(field))) {
                return false;
            }
        }
        return true;
    }

    private static StandInServer.Answer ok(String body) {
        return new StandInServer.Answer(200, body);
    }
}

/*
 * Runs the service through ServiceTestSupport against device and middleware data loaded from
 * hik-test-data.json, then checks what the middleware received. The tests run in their order and
 * edit one shared data object, serving each change with writeData, so each starts from the records
 * and flags the previous ones left. Waits poll with await or requestSyncUntil. The count of
 * microLanSave calls serves as a loop counter, so waiting for two more of them lets whole loops
 * pass before counts are checked.
 */
package org.misatra.systems.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The service's loop against a Hik Artemis stand-in: micro LAN, departments, persons with their
 * custom fields and door events, and the two ways a device answer stops a sync.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HikJobsTest {
    /**
     * Mutated in place by the tests, so edits pile up from one test to the next.
     */
    private static JSONObject data;
    private static ServiceTestSupport service;

    @BeforeAll
    static void start() throws Exception {
        data = ServiceTestSupport.readResource("/hik-test-data.json");
        service = new ServiceTestSupport(data);
        // These credentials hold until the last test writes a wrong secret.
        service.startService("test-key", "test-secret");
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    private static JSONObject hik() {
        return data.getJSONObject("hik");
    }

    /**
     * Returns the live item, so puts on it change data; optString makes items without the field
     * never match.
     */
    private static JSONObject byKey(JSONArray items, String field, String value) {
        for (int i = 0; i < items.length(); i++) {
            if (value.equals(items.getJSONObject(i).optString(field))) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError("No item " + value);
    }

    /**
     * Removes only the first match and does nothing when there is none.
     */
    private static void remove(JSONArray items, String field, String value) {
        for (int i = 0; i < items.length(); i++) {
            if (value.equals(items.getJSONObject(i).optString(field))) {
                items.remove(i);
                return;
            }
        }
    }

    @Test
    @Order(1)
    void firstLoopRegistersAndPushesEverything() throws Exception {
        // The micro LAN comes first: exactly one is registered, and its id is the one the
        // organization and event records refer to.
        ServiceTestSupport.await("the micro LAN", () -> !service.records("microLans", "uniqueIdentifier").isEmpty());
        String microLanId = service.microLanId();
        assertEquals(List.of(microLanId), service.records("microLans", "uniqueIdentifier"));

        // The three events, two persons and three custom fields must all arrive before their
        // contents are compared.
        ServiceTestSupport.await("the first pushes", () -> service.records("cardSwipingEvents", "eventId").size() == 3
                && service.records("persons", "personId").size() == 2
                && service.records("customPersonFields", "customId").size() == 3);
        // Each record is its fields joined with |, in the order the field names are given.
        assertEquals(Arrays.asList("1|Head Office|" + microLanId, "2|Finance|" + microLanId, "3|Warehouse|" + microLanId),
                service.records("organizations", "orgIndexCode", "orgName", "microLanIdentifier"));
        assertEquals(Arrays.asList("101|P101|2", "102|P102|3"),
                service.records("persons", "personId", "personName", "orgIndexCode"));
        assertEquals(Arrays.asList("101|1|S-17", "101|2|Night", "102|1|S-18"),
                service.records("customPersonFields", "hikPersonId", "customId", "customFieldValue"));
        assertEquals(Arrays.asList("EV1|196893|" + microLanId, "EV2|196893|" + microLanId, "EV3|198914|" + microLanId),
                service.records("cardSwipingEvents", "eventId", "eventType", "microLanIdentifier"));

        ServiceTestSupport.await("the prompts cleared", () -> service.prompts() != null
                && !service.prompts().isUpdateHikOrgs() && !service.prompts().isUpdateHikPersons());
        // The saved push time for the micro LAN must end at the newest event's time.
        ServiceTestSupport.await("the push log at the newest event", () -> "2026-12-10T17:30:00+03:00".equals(
                service.savedTime(microLanId)));

        // After two more loops the events still show three saves, so pushed events are not sent
        // again.
        long loops = service.callCount("microLanSave");
        ServiceTestSupport.await("two more loops", () -> service.callCount("microLanSave") >= loops + 2);
        assertEquals(3, service.callCount("cardSwipingEventSave"));
    }

    @Test
    @Order(2)
    void departmentsAreCreatedUpdatedAndDeleted() throws Exception {
        // Renames 3, drops 2 and adds 4 under 1, and the expected list shows one of each change.
        JSONArray orgs = hik().getJSONArray("orgs");
        byKey(orgs, "orgIndexCode", "3").put("orgName", "Stores");
        remove(orgs, "orgIndexCode", "2");
        orgs.put(new JSONObject().put("orgIndexCode", "4").put("orgName", "Transport").put("parentOrgIndexCode", "1"));
        service.writeData(data);

        List<String> expected = Arrays.asList("1|Head Office", "3|Stores", "4|Transport");
        // The first argument is true for the department syncs in this class and false for the
        // person sync.
        service.requestSyncUntil(true, () -> service.records("organizations", "orgIndexCode", "orgName").equals(expected));
    }

    @Test
    @Order(3)
    void personsAndTheirFieldsAreCreatedUpdatedAndDeleted() throws Exception {
        // Person 101 is renamed, field 1 is changed, field 2 is dropped and field 3 is added.
        JSONArray persons = hik().getJSONArray("persons");
        JSONObject renamed = byKey(persons, "personId", "101");
        renamed.put("personName", "P101 Renamed");
        JSONArray fields = renamed.getJSONArray("customFieldList");
        byKey(fields, "id", "1").put("customFieldValue", "S-99");
        remove(fields, "id", "2");
        fields.put(new JSONObject().put("id", "3").put("customFiledName", "Shift").put("customFieldType", 0)
                .put("customFieldValue", "Day"));
        // Person 103 is a copy of 102 without custom fields, and 102 is removed.
        JSONObject added = new JSONObject(byKey(persons, "personId", "102").toString());
        added.put("personId", "103").put("personCode", "E103").put("personName", "P103").remove("customFieldList");
        remove(persons, "personId", "102");
        persons.put(added);
        // Exactly one permanent person delete, for 102, is expected.
        long deletes = service.callCount("hikPersonPermanentDelete");
        service.writeData(data);

        service.requestSyncUntil(false, () -> service.records("persons", "personId", "personName")
                .equals(Arrays.asList("101|P101 Renamed", "103|P103"))
                && service.records("customPersonFields", "hikPersonId", "customId", "customFieldValue")
                .equals(Arrays.asList("101|1|S-99", "101|3|Day")));
        ServiceTestSupport.await("the persons prompt cleared",
                () -> service.prompts() != null && !service.prompts().isUpdateHikPersons());
        assertEquals(deletes + 1, service.callCount("hikPersonPermanentDelete"));
    }

    @Test
    @Order(4)
    void anAnswerWithoutDataEndsTheSyncAndDeletesNothing() throws Exception {
        List<String> before = service.records("organizations", "orgIndexCode", "orgName");
        long deletes = service.callCount("hikOrganizationPermanentDelete");
        // Replaces the department list with an error object that has no data array.
        hik().put("orgs", new JSONObject().put("code", "128").put("msg", "Platform busy"));
        service.writeData(data);

        // Keys join the path and the status, so a higher count proves that a new departments
        // request was answered.
        long served = service.deviceRequestCount("/artemis/api/resource/v1/org/orgList 200");
        service.requestSyncUntil(true, () -> service.deviceRequestCount("/artemis/api/resource/v1/org/orgList 200") > served);
        ServiceTestSupport.await("the departments prompt cleared",
                () -> service.prompts() != null && !service.prompts().isUpdateHikOrgs());

        // Neither the records nor the delete count may change when the answer has no data.
        assertEquals(before, service.records("organizations", "orgIndexCode", "orgName"));
        assertEquals(deletes, service.callCount("hikOrganizationPermanentDelete"));
    }

    @Test
    @Order(5)
    void laterDoorEventsArePushedOnceEach() throws Exception {
        String microLanId = service.microLanId();
        JSONArray events = hik().getJSONArray("events");
        JSONObject template = byKey(events, "eventId", "EV1");
        // EV7 lacks cardNo and temperatureData, and EV8 comes half an hour later with all its
        // fields.
        JSONObject bare = new JSONObject(template.toString()).put("eventId", "EV7").put("eventTime", "2026-12-11T09:00:00+03:00");
        bare.remove("cardNo");
        bare.remove("temperatureData");
        events.put(bare);
        events.put(new JSONObject(template.toString()).put("eventId", "EV8").put("eventTime", "2026-12-11T09:30:00+03:00"));
        long saves = service.callCount("cardSwipingEventSave");
        service.writeData(data);

        // An event lacking optional fields is pushed with the one after it; the other type's
        // older event at the window's start leaves the push log where the newer type put it.
        ServiceTestSupport.await("the new events and the push log at the newest", () -> service.records("cardSwipingEvents", "eventId").size() == 5
                && "2026-12-11T09:30:00+03:00".equals(service.savedTime(microLanId)));
        long loops = service.callCount("microLanSave");
        ServiceTestSupport.await("two more loops", () -> service.callCount("microLanSave") >= loops + 2);
        // Two more saves means EV7 and EV8 were sent once each, with no repeats over the extra
        // loops.
        assertEquals(saves + 2, service.callCount("cardSwipingEventSave"));
        assertEquals("2026-12-11T09:30:00+03:00", service.savedTime(microLanId));

        // More than a page of events (500 a page) of one type: every page reads the same window.
        JSONObject other = byKey(events, "eventId", "EV3");
        // Times step one second apart from i = 0, so the last, i = 500, reads minute 8, second 20.
        // The 501 events fill one page of 500 plus one on a second page, giving 5 + 501 = 506
        // records.
        for (int i = 0; i < 501; i++) {
            events.put(new JSONObject(other.toString()).put("eventId", "EVP" + i)
                    .put("eventTime", String.format("2026-12-12T08:%02d:%02d+03:00", i / 60, i % 60)));
        }
        service.writeData(data);
        ServiceTestSupport.await("both pages", () -> service.records("cardSwipingEvents", "eventId").size() == 506);

        // A later event is found on page 1 of the next window, whatever page the last run ended on.
        events.put(new JSONObject(other.toString()).put("eventId", "EV9").put("eventTime", "2026-12-12T10:00:00+03:00"));
        service.writeData(data);
        ServiceTestSupport.await("the later event", () -> service.records("cardSwipingEvents", "eventId").contains("EV9"));
    }

    @Test
    @Order(6)
    void aWrongSecretGetsNothingPushed() throws Exception {
        // A new department and a new event are served, so any save of them would show up as a
        // push.
        hik().put("orgs", new JSONArray().put(new JSONObject().put("orgIndexCode", "5").put("orgName", "Security")
                .put("parentOrgIndexCode", "1")));
        hik().getJSONArray("events").put(new JSONObject(byKey(hik().getJSONArray("events"), "eventId", "EV3").toString())
                .put("eventId", "EV6").put("eventTime", "2026-12-11T08:00:00+03:00"));
        service.writeData(data);
        // From here the device requests are refused with 401, which the counts below wait for.
        service.writeSettings("test-key", "wrong-secret");
        // Calls made before this point are left out of the checks.
        int callsBefore = service.standIn.getMiddleware().getCalls().size();

        long refused = service.deviceRequestCount("/artemis/api/resource/v1/org/orgList 401");
        service.requestSyncUntil(true, () -> service.deviceRequestCount("/artemis/api/resource/v1/org/orgList 401") > refused);
        ServiceTestSupport.await("the departments prompt cleared",
                () -> service.prompts() != null && !service.prompts().isUpdateHikOrgs());
        long loops = service.callCount("microLanSave");
        // Waits one more full loop, so the event sync also ran with the wrong secret.
        ServiceTestSupport.await("another loop", () -> service.callCount("microLanSave") > loops);

        List<String> calls = service.standIn.getMiddleware().getCalls();
        // Only microLanSave may follow: nothing new is pushed, and no missing department or person
        // is deleted.
        for (String call : calls.subList(callsBefore, calls.size())) {
            assertTrue(!call.endsWith("Save") || call.equals("microLanSave"), call);
            assertFalse(call.endsWith("PermanentDelete"), call);
        }
        // The door list was also asked for and refused.
        assertTrue(service.deviceRequestCount("/artemis/api/resource/v1/acsDoor/acsDoorList 401") > 0);
    }
}

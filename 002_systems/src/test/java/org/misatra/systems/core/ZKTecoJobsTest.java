package org.misatra.systems.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.misatra.systems.core.service.zktecoapi.ZKTecoOrgService;
import org.misatra.systems.core.service.zktecoapi.ZKTecoPersonService;

/**
 * The ZKTeco syncs, which the service runs at 00:00 and 12:00, run here through the context's own
 * beans against a ZKTeco BioTime stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ZKTecoJobsTest {
    private static JSONObject data;
    private static ServiceTestSupport service;
    private static ZKTecoOrgService orgService;
    private static ZKTecoPersonService personService;

    @BeforeAll
    static void start() throws Exception {
        data = ServiceTestSupport.readResource("/zkteco-test-data.json");
        service = new ServiceTestSupport(data);
        service.startService("admin", "test-pass");
        // Waits, up to the support class's 60-second limit, until the service has saved its micro
        // LAN on the middleware, so the tests begin only after startup has registered it; the
        // first test expects that identifier on each organization.
        ServiceTestSupport.await("the micro LAN", () -> !service.records("microLans", "uniqueIdentifier").isEmpty());
        orgService = service.context.getBean(ZKTecoOrgService.class);
        personService = service.context.getBean(ZKTecoPersonService.class);
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    /**
     * Returns the live array inside data, not a copy, so edits made through it reach the file at
     * the next writeData call.
     */
    private static JSONArray list(String name) {
        return data.getJSONObject("zkteco").getJSONArray(name);
    }

    @Test
    @Order(1)
    void departmentsAreCreatedUpdatedAndDeleted() throws Exception {
        orgService.pushZKTecoOrgsToMiddleware();
        String microLanId = service.microLanId();
        assertEquals(Arrays.asList("1|Head Office|" + microLanId, "2|Finance|" + microLanId),
                service.records("organizations", "orgIndexCode", "orgName", "microLanIdentifier"));

        // Renames index 1 before removing index 0, because the removal shifts the list: [Head
        // Office, Finance] becomes [Head Office, Accounts], then [Accounts], then [Accounts,
        // Transport] once the new department is added.
        list("departments").getJSONObject(1).put("dept_name", "Accounts");
        list("departments").remove(0);
        list("departments").put(new JSONObject().put("id", 3).put("dept_code", "3").put("dept_name", "Transport")
                .put("parent_dept", 1));
        service.writeData(data);
        orgService.pushZKTecoOrgsToMiddleware();

        // Head Office must be deleted, Finance renamed in place under code 2, and Transport
        // created.
        assertEquals(Arrays.asList("2|Accounts", "3|Transport"), service.records("organizations", "orgIndexCode", "orgName"));
    }

    @Test
    @Order(2)
    void personsAndTheirCustomFieldsAreCreatedUpdatedAndDeleted() throws Exception {
        personService.pushZKTecoPersonsToMiddleware();
        assertEquals(Arrays.asList("11|Z11|G A|2|2", "12|Z12|P O|1|1"),
                service.records("persons", "personId", "personCode", "personName", "orgIndexCode", "gender"));
        assertEquals(Arrays.asList("11|city|Kampala", "11|contact_tel|0711", "12|city|Gulu", "12|contact_tel|0712"),
                service.records("customPersonFields", "hikPersonId", "customFiledName", "customFieldValue"));

        JSONObject person = list("employees").getJSONObject(0);
        person.put("full_name", "G Auma").put("city", "Entebbe").remove("contact_tel");
        list("employees").remove(1);
        service.writeData(data);
        personService.pushZKTecoPersonsToMiddleware();

        // Person 12 and its fields must be gone, and dropping contact_tel from person 11 must
        // delete that custom field too.
        assertEquals(Arrays.asList("11|G Auma"), service.records("persons", "personId", "personName"));
        assertEquals(Arrays.asList("11|city|Entebbe"),
                service.records("customPersonFields", "hikPersonId", "customFiledName", "customFieldValue"));
    }

    @Test
    @Order(3)
    void aWrongPasswordGetsNothingPushed() throws Exception {
        // Adds a department and changes a city so that any push that got through would show up in
        // the lists checked below.
        list("departments").put(new JSONObject().put("id", 4).put("dept_code", "4").put("dept_name", "Security"));
        list("employees").getJSONObject(0).put("city", "Jinja");
        service.writeData(data);
        service.writeSettings("admin", "wrong-pass");

        orgService.pushZKTecoOrgsToMiddleware();
        personService.pushZKTecoPersonsToMiddleware();

        // The lists must stay exactly as the first two tests left them.
        assertEquals(Arrays.asList("2|Accounts", "3|Transport"), service.records("organizations", "orgIndexCode", "orgName"));
        assertEquals(Arrays.asList("11|city|Entebbe"),
                service.records("customPersonFields", "hikPersonId", "customFiledName", "customFieldValue"));
        assertEquals(Arrays.asList("11|G Auma"), service.records("persons", "personId", "personName"));
    }
}

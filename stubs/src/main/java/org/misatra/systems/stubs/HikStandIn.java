package org.misatra.systems.stubs;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for a Hik Artemis platform, answering from the data file's "hik" section: appKey,
 * appSecret, and the lists orgs, persons, doors and events. A request whose X-Ca-Key and
 * X-Ca-Signature don't match the key and secret is refused with 401; an API whose list the file
 * lacks answers 404. A list given as an object instead is answered as it stands.
 */
class HikStandIn {
    private final Supplier<JSONObject> data;

    HikStandIn(Supplier<JSONObject> data) {
        this.data = data;
    }

    StandInServer.Answer handle(StandInServer.Request request) throws Exception {
        JSONObject hik = data.get().optJSONObject("hik");
        String list = listFor(request.path);
        if (hik == null || list == null || !hik.has(list)) {
            return new StandInServer.Answer(404, "");
        }
        if (!hik.optString("appKey").equals(request.header("X-Ca-Key"))
                || !signature(request, hik.optString("appSecret")).equals(request.header("X-Ca-Signature"))) {
            return new StandInServer.Answer(401, new JSONObject().put("code", "0x02401007").put("msg", "Signature mismatch").toString());
        }
        if (hik.optJSONObject(list) != null) {
            return new StandInServer.Answer(200, hik.getJSONObject(list).toString());
        }
        JSONObject body = request.json();
        JSONArray items = hik.getJSONArray(list);
        if (list.equals("events")) {
            items = filterEvents(items, body);
        }
        int pageNo = body.optInt("pageNo", 1);
        int pageSize = body.optInt("pageSize", 500);
        // A page past the last one answers an empty list.
        JSONObject page = new JSONObject().put("total", items.length()).put("pageNo", pageNo).put("pageSize", pageSize)
                .put("list", StandInServer.page(items, pageNo, pageSize));
        return new StandInServer.Answer(200, new JSONObject().put("code", "0").put("msg", "Success").put("data", page).toString());
    }

    private static String listFor(String path) {
        switch (path) {
            case "/artemis/api/resource/v1/org/orgList":
                return "orgs";
            case "/artemis/api/resource/v1/person/personList":
                return "persons";
            case "/artemis/api/resource/v1/acsDoor/acsDoorList":
                return "doors";
            case "/artemis/api/acs/v1/door/events":
                return "events";
            default:
                return null;
        }
    }

    /**
     * The events of the body's type at its doors from startTime to endTime inclusive, newest
     * first for orderType 1 and oldest first otherwise.
     */
    private static JSONArray filterEvents(JSONArray events, JSONObject body) {
        OffsetDateTime start = OffsetDateTime.parse(body.getString("startTime"));
        OffsetDateTime end = OffsetDateTime.parse(body.getString("endTime"));
        List<Object> doors = body.optJSONArray("doorIndexCodes", new JSONArray()).toList();
        List<JSONObject> matching = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            OffsetDateTime time = OffsetDateTime.parse(event.getString("eventTime"));
            if (event.optInt("eventType") == body.optInt("eventType")
                    && doors.contains(event.optString("doorIndexCode"))
                    && !time.isBefore(start) && !time.isAfter(end)) {
                matching.add(event);
            }
        }
        Comparator<JSONObject> byTime = Comparator.comparing(e -> OffsetDateTime.parse(e.getString("eventTime")).toInstant());
        matching.sort(body.optInt("orderType") == 1 ? byTime.reversed() : byTime);
        return new JSONArray(matching);
    }

    /**
     * The signature the platform expects: HMAC-SHA256 with the app secret over the method, the
     * Accept and Content-Type headers, the signed headers and the path, in Base64.
     */
    private static String signature(StandInServer.Request request, String appSecret) throws Exception {
        StringBuilder toSign = new StringBuilder(request.method).append('\n')
                .append(request.header("Accept")).append('\n')
                .append(request.header("Content-Type")).append('\n');
        String signedHeaders = request.header("X-Ca-Signature-Headers");
        if (signedHeaders != null) {
            for (String name : signedHeaders.split(",")) {
                toSign.append(name).append(':').append(request.header(name)).append('\n');
            }
        }
        toSign.append(request.path);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
    }
}

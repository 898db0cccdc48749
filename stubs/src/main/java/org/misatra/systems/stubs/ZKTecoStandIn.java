package org.misatra.systems.stubs;

import java.util.UUID;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for a ZKTeco BioTime platform, answering from the data file's "zkteco" section:
 * username, password, and the lists departments and employees. /api-token-auth/ trades the user
 * name and password for a token; the lists then need the header "Authorization: Token ..." and are
 * paged by page and limit as {count, data}. Without the section every call answers 404.
 */
class ZKTecoStandIn {
    private final Supplier<JSONObject> data;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    ZKTecoStandIn(Supplier<JSONObject> data) {
        this.data = data;
    }

    StandInServer.Answer handle(StandInServer.Request request) {
        JSONObject zkTeco = data.get().optJSONObject("zkteco");
        if (zkTeco == null) {
            return new StandInServer.Answer(404, "");
        }
        if (request.path.equals("/api-token-auth/")) {
            JSONObject credentials = request.json();
            if (zkTeco.optString("username").equals(credentials.optString("username"))
                    && zkTeco.optString("password").equals(credentials.optString("password"))) {
                return new StandInServer.Answer(200, new JSONObject().put("token", token).toString());
            }
            return new StandInServer.Answer(400, new JSONObject().put("non_field_errors",
                    new JSONArray().put("Unable to log in with provided credentials.")).toString());
        }
        String list = request.path.equals("/personnel/api/departments/") ? "departments"
                : request.path.equals("/personnel/api/employees/") ? "employees" : null;
        if (list == null || !zkTeco.has(list)) {
            return new StandInServer.Answer(404, "");
        }
        if (!("Token " + token).equals(request.header("Authorization"))) {
            return new StandInServer.Answer(401, new JSONObject().put("detail", "Authentication credentials were not provided.").toString());
        }
        JSONArray items = zkTeco.getJSONArray(list);
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "10"));
        JSONObject answer = new JSONObject().put("count", items.length()).put("data", StandInServer.page(items, page, limit));
        return new StandInServer.Answer(200, answer.toString());
    }
}

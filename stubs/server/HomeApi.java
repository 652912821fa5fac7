/*
 * Replacement server (see ReplacementServer): the app's start - its version gate and token, the
 * notice, and the weather site's forecast.
 */
package server;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeApi {

    /** The newest app version; an app asking with an older version_code is told to update. */
    public int currentVersion;
    public String notice;

    private final JSONObject weather;

    HomeApi(ReplacementServer server) throws Exception {
        currentVersion = server.seed.getInt("app_version");
        notice = server.seed.getString("notice");
        weather = server.seed.getJSONObject("weather");
        server.route("api/v1/api_token/get_token_for_app", this::token);
        server.route("scqcp/api/v2/system/get_notice", request -> new JSONObject().put("status", 1).put("notice", notice));
        server.route("data/*", this::forecast);
    }

    private Object token(ReplacementServer.Request request) throws Exception {
        JSONObject answer = new JSONObject().put("status", 1);
        if (Integer.parseInt(request.get("version_code")) < currentVersion) {
            return answer.put("is_update", "1").put("msg", "发现新版本，请更新到最新版本后使用。");
        }
        return answer.put("is_update", "0").put("token", UUID.randomUUID().toString());
    }

    // Six days from today, a day and a night code each; "99" repeats the code before it. A city
    // code the site does not know is not found.
    private Object forecast(ReplacementServer.Request request) throws Exception {
        String code = request.path.replaceAll("^data/|\\.html$", "");
        JSONArray codes = weather.optJSONArray(code);
        if (codes == null) {
            return null;
        }
        JSONObject info = new JSONObject().put("cityid", code);
        for (int i = 0; i < 12; i++) {
            info.put("img" + (i + 1), codes.getString(i));
        }
        return new JSONObject().put("weatherinfo", info);
    }

    /** Changes the forecast of a city code from now on. */
    public void setForecast(String code, String... codes) throws Exception {
        weather.put(code, new JSONArray(codes));
    }
}

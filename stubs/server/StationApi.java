/*
 * Replacement server (see ReplacementServer): the station data - origin cities, destination stops,
 * ticket outlets and deletions, each row with the data version it was last changed at - for the
 * station pickers and the app's station-data sync. A change re-sends the row at a new version with
 * a del row of its own id at that version; a deletion is a del row alone.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationApi {

    /** The newest data version: the highest version of any row. */
    public int version;
    /** How many sync requests (stations.aspx) were answered. */
    public volatile int asked;

    // "start_cities", "targets", "nets", "deleted" as in the seed.
    private final Map<String, List<JSONObject>> data = new HashMap<String, List<JSONObject>>();

    StationApi(ReplacementServer server) throws Exception {
        for (String table : new String[] {"start_cities", "targets", "nets", "deleted"}) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            JSONArray seed = server.seed.getJSONArray(table);
            for (int i = 0; i < seed.length(); i++) {
                rows.add(seed.getJSONObject(i));
                version = Math.max(version, seed.getJSONObject(i).getInt("version"));
            }
            data.put(table, rows);
        }
        server.route("scqcp/api/v2/ticket/get_start_city", this::startCities);
        server.route("scqcp/api/v2/ticket/query_target_station_by_keyword", this::targets);
        server.route("server/stations.aspx", this::update);
    }

    // Cities whose name holds city_name ("" for all), by pinyin.
    private synchronized Object startCities(ReplacementServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : sorted("start_cities", "full_name")) {
            if (row.getString("city_name").contains(request.get("city_name"))) {
                list.put(row);
            }
        }
        return new JSONObject().put("status", 1).put("start_city", list);
    }

    // Stops from the city city_id (or, without one, the city named city_name) whose name holds
    // stop_name, by pinyin.
    private synchronized Object targets(ReplacementServer.Request request) throws Exception {
        String cityId = request.get("city_id");
        for (JSONObject city : data.get("start_cities")) {
            if (cityId.isEmpty() && city.getString("city_name").equals(request.get("city_name"))) {
                cityId = city.getString("city_id");
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : sorted("targets", "en_name")) {
            if (row.getString("starting_city_id").equals(cityId) && row.getString("stop_name").contains(request.get("stop_name"))) {
                list.put(row);
            }
        }
        if (list.length() == 0) {
            return ReplacementServer.fail("没有找到该城市的目的地");
        }
        return new JSONObject().put("status", 1).put("target_city", list);
    }

    // load=update: the rows changed after version, each section paged by limit (all without
    // page and limit); {} when the page has none.
    private synchronized Object update(ReplacementServer.Request request) throws Exception {
        if (!request.get("load").equals("update")) {
            return null;
        }
        asked++;
        int after = Integer.parseInt(request.get("version"));
        int limit = request.get("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(request.get("limit"));
        int from = request.get("page").isEmpty() ? 0 : Integer.parseInt(request.get("page")) * limit;
        JSONObject update = new JSONObject();
        int count = 0;
        String[] sections = {"start", "start_cities", "target", "targets", "net", "nets", "del", "deleted"};
        for (int s = 0; s < sections.length; s += 2) {
            JSONObject section = new JSONObject();
            int n = 0;
            for (JSONObject row : data.get(sections[s + 1])) {
                if (row.getInt("version") > after && n++ >= from && section.length() < limit) {
                    section.put("row" + section.length(), row);
                }
            }
            update.put(sections[s], section);
            count += section.length();
        }
        return count == 0 ? new JSONObject() : new JSONObject().put("update", update);
    }

    private List<JSONObject> sorted(String table, final String key) {
        List<JSONObject> rows = new ArrayList<JSONObject>(data.get(table));
        rows.sort(Comparator.comparing((JSONObject row) -> row.optString(key)));
        return rows;
    }

    /**
     * Adds a row to "start_cities" or "targets" at a new version, or, when a row of its id (a
     * start city's city_id, a target's id) is there, changes that row: the app then gets it again
     * with a del row of that id.
     */
    public synchronized void put(String table, JSONObject row) throws Exception {
        boolean had = remove(table, row.getString(key(table)));
        row.put("version", String.valueOf(++version));
        data.get(table).add(row);
        if (had) {
            deleted(table, row.getString(key(table)));
        }
    }

    /** Deletes the row of id from "start_cities" or "targets" with a del row at a new version. */
    public synchronized void delete(String table, String id) throws Exception {
        remove(table, id);
        version++;
        deleted(table, id);
    }

    private boolean remove(String table, String id) throws Exception {
        for (JSONObject row : data.get(table)) {
            if (row.getString(key(table)).equals(id)) {
                return data.get(table).remove(row);
            }
        }
        return false;
    }

    private void deleted(String table, String id) throws Exception {
        data.get("deleted").add(new JSONObject().put("dtableid", id).put("version", String.valueOf(version))
                .put("dtable", table.equals("start_cities") ? "d_startcity" : "d_targetstation"));
    }

    private static String key(String table) {
        return table.equals("start_cities") ? "city_id" : "id";
    }

    /** A copy of a row of table, by its id, to change and put back. */
    public synchronized JSONObject row(String table, String id) throws Exception {
        for (JSONObject row : data.get(table)) {
            if (row.getString(key(table)).equals(id)) {
                return new JSONObject(row.toString());
            }
        }
        return null;
    }
}

/*
 * Replacement server (see ReplacementServer): shifts, plan info and station info. A route (start
 * city + stop) is served by the carry station of its target row and by every carry station of that
 * city with a shift template for the stop; a station without a template runs default_shift. The
 * seats sold per shift and date are kept here: the ticket lock takes them with take(...).
 * A shift's sch_id is "<carry_sta_id>-<sign_id>-<HHmm>", sign_id being the stop's target row id.
 */
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShiftApi {

    /** The shift templates (seed "shifts"); a test may add one. */
    public final JSONArray templates;
    /** Values a template does not set (seed "shift_common"). */
    public final JSONObject common;

    private final JSONObject fallback;
    private final JSONArray targets;
    private final JSONArray stations;
    /** "sch_id@yyyy-MM-dd" → {seats sold, carry-child places taken}. */
    private final Map<String, int[]> sold = new HashMap<String, int[]>();

    ShiftApi(ReplacementServer server) throws Exception {
        templates = server.seed.getJSONArray("shifts");
        common = server.seed.getJSONObject("shift_common");
        fallback = server.seed.getJSONObject("default_shift");
        targets = server.seed.getJSONArray("targets");
        stations = server.seed.getJSONArray("stations");
        server.route("scqcp/api/v2/ticket/query", this::query);
        server.route("scqcp/api/v2/ticket/query_plan_info", this::planInfo);
        server.route("scqcp/api/v2/ticket/get_station_introduce", this::stationIntroduce);
    }

    private Object query(ReplacementServer.Request request) throws Exception {
        List<JSONObject> rows = shifts(request.get("city_id"), request.get("stop_name"), request.get("riding_date"));
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Map<String, String> names = new HashMap<String, String>();
        for (JSONObject row : rows) {
            String id = row.getString("carry_sta_id");
            counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
            names.put(id, row.getString("carry_sta_name"));
        }
        JSONArray header = new JSONArray();
        for (String id : counts.keySet()) {
            header.put(new JSONObject().put("row" + header.length(), new JSONObject()
                    .put("carry_sta_name", names.get(id)).put("carry_sta_id", id).put("count", counts.get(id))));
        }
        return new JSONObject().put("status", 1).put("ticket_lines_query", new JSONArray(rows))
                .put("totalCount", rows.size()).put("header", header);
    }

    // drv_date is "yyyy-MM-dd HH:mm" as the list gave it.
    private Object planInfo(ReplacementServer.Request request) throws Exception {
        String[] when = request.get("drv_date").split(" ");
        JSONObject target = target(request.get("sign_id"));
        JSONObject shift = when.length < 2 || target == null ? null : shift(request.get("carry_sta_id") + "-"
                + target.getString("id") + "-" + when[1].replace(":", ""), when[0]);
        if (shift == null) {
            return ReplacementServer.fail("没有该班次的信息");
        }
        JSONObject plan = new JSONObject().put("child_amount", shift.getString("child_amount"))
                .put("tips", pick(template(shift.getString("carry_sta_id"), shift.getString("stop_name")), "tips"));
        return new JSONObject().put("status", 1).put("plan_info", new JSONArray().put(plan));
    }

    private Object stationIntroduce(ReplacementServer.Request request) throws Exception {
        JSONObject station = station(request.get("carry_sta_id"));
        if (station == null) {
            return ReplacementServer.fail("没有该车站的信息");
        }
        JSONObject info = new JSONObject();
        for (String key : new String[] {"name", "bus_line", "tel_phone", "business_time", "address", "coordinate_x", "coordinate_y"}) {
            info.put(key, station.getString(key));
        }
        return new JSONObject().put("status", 1).put("station_info", new JSONArray().put(info));
    }

    // The shifts from city cityId to stop on date (y-M-d), earliest first: none on a past date, and
    // on today only those not yet gone.
    private List<JSONObject> shifts(String cityId, String stop, String date) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        LocalDate day = day(date);
        JSONObject target = null;
        Map<String, JSONObject> served = new LinkedHashMap<String, JSONObject>();
        for (int i = 0; i < targets.length(); i++) {
            JSONObject t = targets.getJSONObject(i);
            if (t.getString("starting_city_id").equals(cityId) && t.getString("stop_name").equals(stop)) {
                target = target == null ? t : target;
                served.put(t.getString("carry_sta_id"), template(t.getString("carry_sta_id"), stop));
            }
        }
        if (target == null || day == null || day.isBefore(LocalDate.now())) {
            return rows;
        }
        for (int i = 0; i < templates.length(); i++) {
            JSONObject s = templates.getJSONObject(i);
            JSONObject station = station(s.getString("carry_sta_id"));
            if (s.getString("stop_name").equals(stop) && station != null && station.getString("city_id").equals(cityId)) {
                served.put(s.getString("carry_sta_id"), s);
            }
        }
        for (Map.Entry<String, JSONObject> e : served.entrySet()) {
            JSONArray times = e.getValue().getJSONArray("times");
            for (int i = 0; i < times.length(); i++) {
                if (LocalDateTime.of(day, LocalTime.parse(times.getString(i))).isAfter(LocalDateTime.now())) {
                    rows.add(row(station(e.getKey()), target, e.getValue(), times.getString(i), day));
                }
            }
        }
        rows.sort(Comparator.comparing(r -> r.optString("drv_date_time")));
        return rows;
    }

    /** The shift schId on date (y-M-d) as ticket/query lists it, or null. */
    public JSONObject shift(String schId, String date) throws Exception {
        String[] parts = schId.split("-");
        JSONObject target = parts.length == 3 ? target(parts[1]) : null;
        if (target == null) {
            return null;
        }
        for (JSONObject row : shifts(target.getString("starting_city_id"), target.getString("stop_name"), date)) {
            if (row.getString("sch_id").equals(schId)) {
                return row;
            }
        }
        return null;
    }

    /** Seats of the shift schId on date (y-M-d) not yet sold. */
    public synchronized int seatsLeft(String schId, String date) throws Exception {
        return places(schId, "seats") - sold(schId, date)[0];
    }

    /** Carry-child places of the shift schId on date (y-M-d) not yet taken. */
    public synchronized int childSeatsLeft(String schId, String date) throws Exception {
        return places(schId, "child_seats") - sold(schId, date)[1];
    }

    /** Sells seats and carry-child places of the shift schId on date (y-M-d); negative numbers give them back. */
    public synchronized void take(String schId, String date, int seats, int children) {
        int[] n = sold(schId, date);
        n[0] += seats;
        n[1] += children;
    }

    private synchronized int[] sold(String schId, String date) {
        String key = schId + "@" + day(date);
        if (!sold.containsKey(key)) {
            sold.put(key, new int[2]);
        }
        return sold.get(key);
    }

    private int places(String schId, String key) throws Exception {
        String[] parts = schId.split("-");
        JSONObject target = parts.length == 3 ? target(parts[1]) : null;
        return target == null ? 0 : template(parts[0], target.getString("stop_name")).getInt(key);
    }

    private JSONObject row(JSONObject station, JSONObject target, JSONObject template, String time, LocalDate day)
            throws Exception {
        String price = template.optString("full_price", "");
        if (price.isEmpty()) {
            price = new BigDecimal(target.getString("mile")).multiply(new BigDecimal(template.getString("price_per_km")))
                    .setScale(0, RoundingMode.HALF_UP).toPlainString();
        }
        String schId = station.getString("carry_sta_id") + "-" + target.getString("id") + "-" + time.replace(":", "");
        String date = day.toString();
        JSONObject row = new JSONObject().put("carry_sta_name", station.getString("name"))
                .put("carry_sta_id", station.getString("carry_sta_id")).put("stop_name", target.getString("stop_name"))
                .put("end_sta_name", template.optString("end_sta_name", "")).put("sch_id", schId)
                .put("full_price", price)
                .put("half_price", new BigDecimal(price).divide(new BigDecimal(2)).stripTrailingZeros().toPlainString())
                .put("sign_id", target.getString("id")).put("pass_id", target.getString("id")).put("extra_flag", "0")
                .put("mile", target.getString("mile")).put("drv_date_time", date + " " + time)
                .put("amount", String.valueOf(template.getInt("seats") - sold(schId, date)[0]))
                .put("child_amount", String.valueOf(template.getInt("child_seats") - sold(schId, date)[1]));
        for (String key : new String[] {"bus_type_name", "sch_type_name", "sch_type_id", "service_price", "mot_name",
                "booking_url", "is_insure"}) {
            row.put(key, pick(template, key));
        }
        return row;
    }

    private String pick(JSONObject template, String key) throws Exception {
        return template.has(key) ? template.getString(key) : common.getString(key);
    }

    /** The template of a carry station for a stop, or default_shift. */
    private JSONObject template(String carryStaId, String stop) throws Exception {
        for (int i = 0; i < templates.length(); i++) {
            JSONObject s = templates.getJSONObject(i);
            if (s.getString("carry_sta_id").equals(carryStaId) && s.getString("stop_name").equals(stop)) {
                return s;
            }
        }
        return fallback;
    }

    private JSONObject target(String id) throws Exception {
        return find(targets, "id", id);
    }

    private JSONObject station(String carryStaId) throws Exception {
        return find(stations, "carry_sta_id", carryStaId);
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** A date as the app sends it ("2026-3-5" or "2026-03-05"); null when it is none. */
    private static LocalDate day(String date) {
        try {
            return LocalDate.parse(date.trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (Exception e) {
            return null;
        }
    }
}

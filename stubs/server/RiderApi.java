/*
 * Replacement server (see ReplacementServer): each user's riders (乘车人) - query, add, update and
 * delete by the user's open_id. id_type is a code: "0" ID card, "1" passport, "2" military card,
 * "3" other (a child without a document).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiderApi {

    public static class Rider {
        public final String riderId;
        public String realName, idType, idNumber, birthday;

        Rider(String riderId) {
            this.riderId = riderId;
        }
    }

    private final ReplacementServer server;
    /** open_id → that user's riders, oldest first. */
    private final Map<String, List<Rider>> riders = new HashMap<String, List<Rider>>();
    private int lastId = 1000;

    RiderApi(ReplacementServer server) {
        this.server = server;
        server.route("scqcp/api/v2/ticket/query_rider", this::query);
        server.route("scqcp/api/v2/ticket/add_rider", this::add);
        server.route("scqcp/api/v2/ticket/update_rider", this::update);
        server.route("scqcp/api/v2/ticket/delete_rider", this::delete);
    }

    /** The riders of the user openId (an empty list for a user without riders). */
    public synchronized List<Rider> of(String openId) {
        if (!riders.containsKey(openId)) {
            riders.put(openId, new ArrayList<Rider>());
        }
        return riders.get(openId);
    }

    /** Keeps a new rider for the user openId; returns it. */
    public synchronized Rider add(String openId, String name, String idType, String idNumber, String birthday) {
        Rider rider = new Rider(String.valueOf(++lastId));
        set(rider, name, idType, idNumber, birthday);
        of(openId).add(rider);
        return rider;
    }

    private static void set(Rider rider, String name, String idType, String idNumber, String birthday) {
        rider.realName = name;
        rider.idType = idType;
        rider.idNumber = idNumber;
        rider.birthday = birthday.trim();
    }

    private static JSONObject answer(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private synchronized Object query(ReplacementServer.Request request) throws Exception {
        if (server.accounts.byOpenId(request.get("open_id")) == null) {
            return answer(0, "用户不存在，请重新登录");
        }
        JSONArray info = new JSONArray();
        for (Rider r : of(request.get("open_id"))) {
            info.put(new JSONObject().put("rider_id", r.riderId).put("real_name", r.realName)
                    .put("id_type", r.idType).put("id_number", r.idNumber).put("birthday", r.birthday));
        }
        return new JSONObject().put("status", 1).put("rider_info", info);
    }

    private synchronized Object add(ReplacementServer.Request request) throws Exception {
        if (server.accounts.byOpenId(request.get("open_id")) == null) {
            return answer(0, "用户不存在，请重新登录");
        }
        add(request.get("open_id"), request.get("rider_name"), request.get("id_type"), request.get("id_number"),
                request.get("birthday"));
        return answer(1, "添加成功");
    }

    private synchronized Object update(ReplacementServer.Request request) throws Exception {
        Rider rider = find(request.get("open_id"), request.get("rider_id"));
        if (rider == null) {
            return answer(0, "乘车人不存在");
        }
        set(rider, request.get("rider_name"), request.get("id_type"), request.get("id_number"), request.get("birthday"));
        return answer(1, "修改成功");
    }

    private synchronized Object delete(ReplacementServer.Request request) throws Exception {
        Rider rider = find(request.get("open_id"), request.get("rider_id"));
        if (rider == null) {
            return answer(0, "乘车人不存在");
        }
        of(request.get("open_id")).remove(rider);
        return answer(1, "删除成功");
    }

    private Rider find(String openId, String riderId) {
        for (Rider r : of(openId)) {
            if (r.riderId.equals(riderId)) {
                return r;
            }
        }
        return null;
    }
}

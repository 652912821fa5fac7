/*
 * Replacement server (see ReplacementServer): the pay platform (commonPay/...) and the ticket
 * platform's pay-side endpoints - ticket query, server time, order-number renewal and pay check.
 *
 * Nothing here pays. getPayInfo opens a trade (outTradeNo) for a pending order within its pay
 * window and answers what the chosen channel's SDK would take; the trades are kept by outTradeNo,
 * each pointing at its order in OrderApi. The pay state the endpoints report is the order's own
 * ("paid" only by test code, AppTestCase.pay); a paid order's tickets are reported as issued
 * ("preprint") with the order's pickup code.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayApi {

    /** Every trade opened by getPayInfo, by outTradeNo. */
    public final Map<String, OrderApi.Order> trades = new LinkedHashMap<String, OrderApi.Order>();

    private final ReplacementServer server;
    private int lastTrade = 0;

    PayApi(ReplacementServer server) {
        this.server = server;
        server.route("commonPay/getPayChannel", this::channels);
        server.route("commonPay/getPayInfo", this::payInfo);
        server.route("commonPay/queryOrderInfo", this::queryOrder);
        server.route("api/v1/tickets/Query", this::queryTickets);
        server.route("api/v1/sync/status", request -> new JSONObject().put("status", 1).put("server_time", now()));
        server.route("server/OrderNum.aspx", this::renewOrderNum);
        server.route("server/paycheck.aspx", this::payCheck);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject refuse(String msg) throws Exception {
        return new JSONObject().put("success", false).put("msg", msg);
    }

    private static JSONObject data(JSONObject row) throws Exception {
        return new JSONObject().put("success", true).put("msg", "").put("data", new JSONArray().put(row));
    }

    // A station's own pay_channels row, else the seed's; a station the platform does not know has none.
    private Object channels(ReplacementServer.Request request) throws Exception {
        JSONArray stations = server.seed.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i);
            if (station.getString("carry_sta_id").equals(request.get("stationCode"))) {
                JSONArray names = station.optJSONArray("pay_channels");
                names = names == null ? server.seed.getJSONArray("pay_channels") : names;
                JSONArray rows = new JSONArray();
                for (int j = 0; j < names.length(); j++) {
                    rows.put(new JSONObject().put("plateform", names.getString(j)));
                }
                return new JSONObject().put("success", true).put("data", rows);
            }
        }
        return refuse("该车站未开通在线支付");
    }

    private synchronized Object payInfo(ReplacementServer.Request request) throws Exception {
        OrderApi.Order order = server.orders.orders.get(request.get("payOrderId"));
        if (order == null || !order.state.equals("pending")) {
            return refuse(order == null ? "订单不存在" : "订单已关闭，请重新预订");
        }
        if (System.currentTimeMillis() > order.expireTime) {
            return refuse("订单已超过支付时间");
        }
        String channel = request.get("payChannel");
        String tradeNo = order.payOrderId + "T" + (++lastTrade);
        JSONObject row = new JSONObject().put("outTradeNo", tradeNo);
        if (channel.equals("proWsAlipay")) {
            row.put("wsAlipay", "out_trade_no=\"" + tradeNo + "\"&subject=\"" + request.get("subjectName")
                    + "\"&total_fee=\"" + order.total + "\"&it_b_pay=\"" + request.get("tradeTimeOut") + "m\"");
        } else if (channel.equals("proWsUnionpay")) {
            row.put("proWsUnionpay", String.format("%021d", 2000000 + lastTrade));
        } else if (channel.equals("proAppWeixin")) {
            row.put("appWeixin", new JSONObject().put("appId", "wx-replacement").put("partnerid", "1900000000")
                    .put("prepayid", "wx" + tradeNo).put("package", "Sign=WXPay").put("nonceStr", Integer.toHexString(tradeNo.hashCode()))
                    .put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", order.total));
        } else if (channel.equals("ccbScanPay")) {
            row.put("payUrl", server.url() + "commonPay/scan?outTradeNo=" + tradeNo + "&amount=" + order.total);
        } else {
            return refuse("不支持的支付方式");
        }
        trades.put(tradeNo, order);
        return data(row);
    }

    private synchronized Object queryOrder(ReplacementServer.Request request) throws Exception {
        String tradeNo = request.get("outTradeNo");
        OrderApi.Order order = trades.get(tradeNo);
        if (order == null) {
            return refuse("交易不存在");
        }
        boolean paid = order.state.equals("paid");
        return data(new JSONObject().put("orderState", paid ? "1" : "0").put("outTradeNo", tradeNo)
                .put("orderStateMsg", paid ? "支付成功" : order.state.equals("pending") ? "订单未支付，请完成支付" : "订单已关闭"));
    }

    private synchronized Object queryTickets(ReplacementServer.Request request) throws Exception {
        OrderApi.Order order = trades.get(request.get("out_trade_no"));
        if (order == null) {
            return ReplacementServer.fail("交易不存在");
        }
        JSONArray list = new JSONArray();
        for (OrderApi.Ticket ticket : order.tickets) {
            boolean paid = ticket.state.equals("paid");
            list.put(new JSONObject().put("ticket_id", ticket.ticketId).put("state", paid ? "preprint" : ticket.state)
                    .put("code", paid ? order.ticketCode : ""));
        }
        return new JSONObject().put("status", 1).put("ticket_list", list);
    }

    // By its order number, or by its pickup code, which ReturnTicket hands on as the order number.
    private OrderApi.Order byOrderNum(String ordernum) {
        for (OrderApi.Order order : server.orders.orders.values()) {
            if (order.ordernum.equals(ordernum)) {
                return order;
            }
        }
        return server.orders.byCode(ordernum);
    }

    // Another pay attempt of a pending order gets a new order number (1); a paid one is to be
    // checked (2); an unknown or closed one has none (0).
    private synchronized Object renewOrderNum(ReplacementServer.Request request) throws Exception {
        OrderApi.Order order = byOrderNum(request.get("ordernum"));
        if (order == null || !order.state.equals("pending")) {
            return new JSONObject().put("status", order != null && order.state.equals("paid") ? 2 : 0);
        }
        order.ordernum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.payOrderId.substring(2)
                + "R" + (++lastTrade);
        order.serialnum = order.ordernum + "s";
        return new JSONObject().put("status", 1).put("ordernum", order.ordernum);
    }

    // A paid order answers 1 with its number; any other 0.
    private synchronized Object payCheck(ReplacementServer.Request request) throws Exception {
        OrderApi.Order order = byOrderNum(request.get("ordernum"));
        if (order == null || !order.state.equals("paid")) {
            return new JSONObject().put("status", 0);
        }
        return new JSONObject().put("status", 1).put("ordernum", order.ordernum);
    }
}

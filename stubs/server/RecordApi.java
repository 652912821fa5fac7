/*
 * Replacement server (see ReplacementServer): a user's orders, refunds and insurance policies, on
 * OrderApi's Order / Ticket model.
 *
 * - api/v1/tickets/orders (open_id): the user's orders, newest first, with the keys that
 *   TicketRecordActivity, RecordAdapter and ReturnTicket read and the tickets under "key". States
 *   as the app names them: "paid" is "sell_succeeded", a returned ticket "give_back_ticket"; the
 *   others ("pending", "closed", "revoked") as they are. code and ticket_no are the pickup code
 *   (ReturnTicket also hands code to the pay screen as ordernum).
 * - api/v1/tickets/back_apply (ticket_ids "a,b", open_id): a refund quote for paid tickets of the
 *   user's orders that leave at least two hours later. Fee rule: 10% of each ticket's price,
 *   rounded to the fen; back_count is the price less the fee, total_pence their sum, insur_pence 0
 *   (no insurance is refunded). The quote is kept under its back_apply_id.
 * - api/v1/tickets/back (apply_id, open_id): carries out a quote of that user once, when its
 *   tickets are still paid and still leave at least two hours later: they become "returned", their
 *   seats and carry-child places go back to the shift, and an order with every ticket returned
 *   becomes "revoked".
 * - api/v1/ins/get_insure_info (insure_no): the policy of the ticket with that insureNo (the lock
 *   sells none; tests give a ticket one): the insured rider, state from the ticket ("有效" paid,
 *   "已退保" returned, else "未生效"), a fixed insurer, premium and cover, and this endpoint's URL.
 */
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordApi {

    private static final String[] ID_TYPES = {"id_card", "passport", "military_card"};

    private final ReplacementServer server;
    /** Quotes by back_apply_id: the user's open_id, then the ticket ids. */
    private final Map<String, List<String>> quotes = new HashMap<String, List<String>>();

    RecordApi(ReplacementServer server) {
        this.server = server;
        server.route("api/v1/tickets/orders", this::orders);
        server.route("api/v1/tickets/back_apply", this::backApply);
        server.route("api/v1/tickets/back", this::back);
        server.route("api/v1/ins/get_insure_info", this::insureInfo);
    }

    private static String status(String state) {
        return state.equals("paid") ? "sell_succeeded" : state.equals("returned") ? "give_back_ticket" : state;
    }

    private Object orders(ReplacementServer.Request request) throws Exception {
        if (server.accounts.byOpenId(request.get("open_id")) == null) {
            return ReplacementServer.fail("用户不存在，请重新登录");
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray list = new JSONArray();
        synchronized (server.orders) {
            List<OrderApi.Order> all = new ArrayList<OrderApi.Order>(server.orders.orders.values());
            Collections.reverse(all);
            for (OrderApi.Order o : all) {
                if (!o.openId.equals(request.get("open_id"))) {
                    continue;
                }
                JSONObject shift = server.shift.shift(o.schId, o.date);
                JSONObject order = new JSONObject().put("web_order_id", o.orderId).put("pay_order_id", o.payOrderId)
                        .put("carry_sta_id", o.carryStaId).put("carry_sta_name", o.carryStaName)
                        .put("stop_name", o.stopName).put("sch_id", o.schId).put("drv_date", o.drvDateTime + ":00")
                        .put("drv_date_string", o.drvDateTime).put("full_price", o.price)
                        .put("half_price", new BigDecimal(o.price).divide(new BigDecimal(2)).stripTrailingZeros().toPlainString())
                        .put("real_price", o.total).put("total_pence", o.total).put("order_status", status(o.state))
                        .put("state", o.state).put("created_at", time.format(new Date(o.created)))
                        .put("expire_time", time.format(new Date(o.expireTime))).put("code", o.ticketCode)
                        .put("ticket_no", o.ticketCode);
                for (String key : new String[] {"sch_type_id", "sch_type_name", "bus_type_name"}) {
                    order.put(key, shift != null ? shift.getString(key) : server.shift.common.getString(key));
                }
                JSONArray tickets = new JSONArray();
                for (OrderApi.Ticket t : o.tickets) {
                    int type = Arrays.asList("0", "1", "2").indexOf(t.idType);
                    tickets.put(new JSONObject().put("ticket_id", t.ticketId).put("order_status", status(t.state))
                            .put("insure_no", t.insureNo).put("passenger_name", t.riderName)
                            .put("passenger_id_no", t.idNumber).put("passenger_id_type", type < 0 ? "other" : ID_TYPES[type])
                            .put("ticket_type", t.ticketType));
                }
                list.put(order.put("key", tickets));
            }
        }
        return new JSONObject().put("status", 1).put("orders", list);
    }

    /** Why the user may not have these tickets refunded now, or null. */
    private String refusal(String openId, List<String> ticketIds) throws Exception {
        for (String id : ticketIds) {
            OrderApi.Order order = server.orders.byTicket(id);
            if (order == null || !order.openId.equals(openId)) {
                return "没有该车票";
            }
            OrderApi.Ticket t = server.orders.ticket(id);
            if (!t.state.equals("paid")) {
                return t.riderName + "的车票不可退";
            }
            LocalDateTime leaves = LocalDateTime.parse(order.drvDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            if (leaves.minusHours(2).isBefore(LocalDateTime.now())) {
                return "距发车已不足2小时，不能在线退票，请到车站办理";
            }
        }
        return null;
    }

    private Object backApply(ReplacementServer.Request request) throws Exception {
        List<String> ids = Arrays.asList(request.get("ticket_ids").replaceAll("[\\[\\] ]", "").split(","));
        synchronized (server.orders) {
            String refusal = refusal(request.get("open_id"), ids);
            if (refusal != null) {
                return ReplacementServer.fail(refusal);
            }
            JSONArray backs = new JSONArray();
            BigDecimal total = BigDecimal.ZERO;
            for (String id : ids) {
                BigDecimal price = new BigDecimal(server.orders.ticket(id).price);
                BigDecimal back = price.subtract(price.divide(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP));
                backs.put(new JSONObject().put("ticket_id", id).put("back_count", back.toPlainString()));
                total = total.add(back);
            }
            String applyId = "BA" + (quotes.size() + 1);
            List<String> quote = new ArrayList<String>(ids);
            quote.add(0, request.get("open_id"));
            quotes.put(applyId, quote);
            return new JSONObject().put("status", 1).put("ticket_back_list", backs).put("total_pence", total.toPlainString())
                    .put("insur_pence", "0.00").put("back_apply_id", applyId);
        }
    }

    private Object back(ReplacementServer.Request request) throws Exception {
        synchronized (server.orders) {
            List<String> quote = quotes.get(request.get("apply_id"));
            if (quote == null || quote.isEmpty() || !quote.get(0).equals(request.get("open_id"))) {
                return ReplacementServer.fail("没有该退票申请");
            }
            List<String> ids = quote.subList(1, quote.size());
            String refusal = refusal(quote.get(0), ids);
            if (refusal != null) {
                return ReplacementServer.fail(refusal);
            }
            for (String id : ids) {
                OrderApi.Order order = server.orders.byTicket(id);
                boolean revoked = true;
                for (OrderApi.Ticket t : order.tickets) {
                    if (t.ticketId.equals(id)) {
                        t.state = "returned";
                        server.shift.take(order.schId, order.date, -1, t.takeChild ? -1 : 0);
                    }
                    revoked &= t.state.equals("returned");
                }
                order.state = revoked ? "revoked" : order.state;
            }
            quote.clear();
            return new JSONObject().put("status", 1);
        }
    }

    private Object insureInfo(ReplacementServer.Request request) throws Exception {
        String no = request.get("insure_no");
        synchronized (server.orders) {
            for (OrderApi.Order order : server.orders.orders.values()) {
                for (OrderApi.Ticket t : order.tickets) {
                    if (!no.isEmpty() && t.insureNo.equals(no)) {
                        JSONObject policy = new JSONObject().put("co_fullname", "客运意外伤害保险承保公司")
                                .put("assured_name", t.riderName).put("ply_no", no)
                                .put("state", t.state.equals("paid") ? "有效" : t.state.equals("returned") ? "已退保" : "未生效")
                                .put("premium_count", "3.00").put("coverage_count", "200000.00")
                                .put("url", server.url() + "api/v1/ins/get_insure_info?insure_no=" + no)
                                .put("telphone", "400-000-0000");
                        return new JSONObject().put("status", 1).put("msg", "").put("insure_info", new JSONArray().put(policy));
                    }
                }
            }
        }
        return ReplacementServer.fail("没有该保单");
    }
}

/*
 * Replacement server (see ReplacementServer): orders and their tickets.
 *
 * The ticket lock (api/v1/tickets/lock, posted by BuyTicketActivity) holds seats of a shift for the
 * chosen riders - it takes them from ShiftApi - and keeps an Order with one Ticket per rider.
 *
 * Model (plain objects, public fields; later endpoints read and change them):
 * - Order: payOrderId (key of `orders`, the pay platform's id), orderId (the web order id the app
 *   shows), ordernum and serialnum (order numbers), openId (the buyer), schId and date (yyyy-MM-dd)
 *   of the shift, carryStaId, carryStaName, stopName, drvDateTime ("yyyy-MM-dd HH:mm"), price (the
 *   full price of a ticket), total (all tickets, "0.00"), expireTime (ms: end of the pay window,
 *   payMinutes after the lock), created (ms: the lock), ticketCode (the pickup code, unique: the order's "code", which the app also
 *   hands back as an order number), state, tickets.
 * - Ticket: ticketId, riderName, idNumber, idType (rider code "0".."3"), ticketType ("0" adult at
 *   the full price, "1" child at the half price), takeChild (a carried child, which takes a
 *   carry-child place), price (fare plus service price, "0.00"), state, insureNo ("" uninsured).
 * - States: an order and its tickets are "pending" from the lock until paid; api/v1/tickets/unlock
 *   (the pay clock running out, or a pending order cancelled) frees the seats of a pending order and
 *   makes it and its tickets "closed"; so does the end of its pay window (expire, run by
 *   ReplacementServer before every request). Nothing here pays: only test code makes an order and its
 *   tickets "paid" (AppTestCase.pay); later endpoints add the states that follow.
 */
package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class OrderApi {

    public static class Ticket {
        public String ticketId, riderName, idNumber, idType, ticketType, price;
        public boolean takeChild;
        public String state = "pending";
        public String insureNo = "";
    }

    public static class Order {
        public String payOrderId, orderId, ordernum, serialnum, openId, schId, date, carryStaId, carryStaName,
                stopName, drvDateTime, price, total, ticketCode;
        public long expireTime;
        public final long created = System.currentTimeMillis();
        public String state = "pending";
        public final List<Ticket> tickets = new ArrayList<Ticket>();
    }

    /** The minutes a lock holds its seats for payment. */
    public int payMinutes = 15;
    /** Every order by payOrderId, in the order they were locked. */
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();

    private final ReplacementServer server;
    private final Random random = new Random();
    private int lastId = 10000;

    OrderApi(ReplacementServer server) {
        this.server = server;
        server.route("api/v1/tickets/lock", this::lock);
        server.route("api/v1/tickets/unlock", this::unlock);
    }

    /** The ticket ticketId, or null. */
    public synchronized Ticket ticket(String ticketId) {
        Order order = byTicket(ticketId);
        if (order != null) {
            for (Ticket ticket : order.tickets) {
                if (ticket.ticketId.equals(ticketId)) {
                    return ticket;
                }
            }
        }
        return null;
    }

    /** The order holding the ticket ticketId, or null. */
    public synchronized Order byTicket(String ticketId) {
        for (Order order : orders.values()) {
            for (Ticket ticket : order.tickets) {
                if (ticket.ticketId.equals(ticketId)) {
                    return order;
                }
            }
        }
        return null;
    }

    /** The order whose pickup code is code, or null. */
    public synchronized Order byCode(String code) {
        for (Order order : orders.values()) {
            if (order.ticketCode.equals(code)) {
                return order;
            }
        }
        return null;
    }

    /** Closes every pending order whose pay window has passed. */
    synchronized void expire() {
        for (Order order : orders.values()) {
            if (order.state.equals("pending") && System.currentTimeMillis() > order.expireTime) {
                close(order);
            }
        }
    }

    // A pending order gives its seats and carry-child places back and closes with its tickets.
    private void close(Order order) {
        int children = 0;
        for (Ticket ticket : order.tickets) {
            children += ticket.takeChild ? 1 : 0;
            ticket.state = "closed";
        }
        server.shift.take(order.schId, order.date, -order.tickets.size(), -children);
        order.state = "closed";
    }

    // The shift's prices are the server's own; rider_count riders come as rider_name_i, id_type_i,
    // id_number_i, ticket_type_i and take_child_i.
    private synchronized Object lock(ReplacementServer.Request request) throws Exception {
        String openId = request.get("open_id");
        if (server.accounts.byOpenId(openId) == null) {
            return ReplacementServer.fail("用户不存在，请重新登录");
        }
        int count = Integer.parseInt(request.get("rider_count"));
        if (count < 1 || count > 5) {
            return ReplacementServer.fail("每次可购1至5张票");
        }
        JSONObject shift = server.shift.shift(request.get("sch_id"), request.get("drv_date"));
        if (shift == null) {
            return ReplacementServer.fail("该班次已停售");
        }
        Order order = new Order();
        order.schId = shift.getString("sch_id");
        order.drvDateTime = shift.getString("drv_date_time");
        order.date = order.drvDateTime.split(" ")[0];
        int children = 0;
        for (int i = 0; i < count; i++) {
            children += request.get("take_child_" + i).equals("1") ? 1 : 0;
        }
        synchronized (server.shift) {
            int left = server.shift.seatsLeft(order.schId, order.date);
            if (left < count) {
                return ReplacementServer.fail("余票不足，当前余票" + left + "张");
            }
            if (server.shift.childSeatsLeft(order.schId, order.date) < children) {
                return ReplacementServer.fail("携童票余票不足");
            }
            server.shift.take(order.schId, order.date, count, children);
        }
        int id = ++lastId;
        order.payOrderId = "PO" + id;
        order.orderId = "WO" + id;
        order.ordernum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
        order.serialnum = "SN" + id;
        order.openId = openId;
        order.carryStaId = shift.getString("carry_sta_id");
        order.carryStaName = shift.getString("carry_sta_name");
        order.stopName = shift.getString("stop_name");
        order.price = shift.getString("full_price");
        do {
            order.ticketCode = String.format("%06d", random.nextInt(1000000));
        } while (byCode(order.ticketCode) != null);
        order.expireTime = System.currentTimeMillis() + payMinutes * 60000L;
        BigDecimal service = new BigDecimal(shift.getString("service_price"));
        BigDecimal total = BigDecimal.ZERO;
        List<String> ticketIds = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            Ticket ticket = new Ticket();
            ticket.ticketId = String.valueOf(++lastId);
            ticket.riderName = request.get("rider_name_" + i);
            ticket.idNumber = request.get("id_number_" + i);
            ticket.idType = request.get("id_type_" + i);
            ticket.ticketType = request.get("ticket_type_" + i).equals("1") ? "1" : "0";
            ticket.takeChild = request.get("take_child_" + i).equals("1");
            BigDecimal fare = new BigDecimal(shift.getString(ticket.ticketType.equals("1") ? "half_price" : "full_price"));
            ticket.price = fare.add(service).setScale(2).toPlainString();
            total = total.add(fare).add(service);
            order.tickets.add(ticket);
            ticketIds.add(ticket.ticketId);
        }
        order.total = total.setScale(2).toPlainString();
        orders.put(order.payOrderId, order);
        return new JSONObject().put("status", 1).put("pay_order_id", order.payOrderId)
                .put("ticket_ids", "[" + String.join(",", ticketIds) + "]").put("order_ids", "[" + order.orderId + "]")
                .put("ticket_code", order.ticketCode)
                .put("expire_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.expireTime)))
                .put("ordernum", order.ordernum).put("serialnum", order.serialnum).put("total_price", order.total);
    }

    // ticket_ids "a,b" (ChoosePayActivity) with open_id when a buyer cancels (ReturnTicket): every
    // pending order holding one of them gives its seats back and closes.
    private synchronized Object unlock(ReplacementServer.Request request) throws Exception {
        int closed = 0;
        for (String ticketId : request.get("ticket_ids").replaceAll("[\\[\\] ]", "").split(",")) {
            Order order = byTicket(ticketId);
            if (order == null || !order.state.equals("pending")
                    || (!request.get("open_id").isEmpty() && !request.get("open_id").equals(order.openId))) {
                continue;
            }
            close(order);
            closed++;
        }
        return closed > 0 ? new JSONObject().put("status", 1) : ReplacementServer.fail("没有可取消的订单");
    }
}

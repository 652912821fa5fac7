/*
 * Robolectric tests of "my orders", the order detail screen and the insurance screen. lock creates
 * orders by posting straight to the server's lock endpoint through NetTool instead of the form.
 * pay marks them paid, and tests then change fields on the server objects to set up each case.
 * openList and openOrder walk from TicketRecordActivity into ReturnTicket. back hands the detail's
 * result to the list so it loads again, which a test needs before it reopens an order it has
 * changed. Continuing payment reuses PayTest's static helpers.
 */
package com.caltevan.probuyticket;

import static com.caltevan.probuyticket.AccountTest.open;
import static com.caltevan.probuyticket.AccountTest.waitForToast;
import static com.caltevan.probuyticket.OrderTest.ID1;
import static com.caltevan.probuyticket.OrderTest.SCH;
import static com.caltevan.probuyticket.ShiftTest.TOMORROW;
import static com.caltevan.probuyticket.ShiftTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.caltevan.probuyticket.zh.carbyticket.ChoosePayActivity;
import com.caltevan.probuyticket.zh.carbyticket.FindActivity;
import com.caltevan.probuyticket.zh.carbyticket.InsaveInform;
import com.caltevan.probuyticket.zh.carbyticket.ReturnTicket;
import com.caltevan.probuyticket.zh.carbyticket.TicketRecordActivity;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.http.NetTool;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountApi;
import server.OrderApi;

/** My orders: the list, an order's detail, continue payment, cancel, refund, SMS share, insurance policy. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends AppTestCase {

    /** Home → 我的订单 → the list, newest first → an issued order's detail → its SMS share. */
    @Test
    public void myOrdersListsOrdersAndSharesIssuedOne() throws Exception {
        // Two orders: a paid two-rider order, then a newer pending one-rider order; the list is
        // newest first, so the pending one is row 0.
        AccountApi.User user = login();
        OrderApi.Order issued = lock(user, 2);
        pay(issued);
        lock(user, 1);
        setPref("secret", "1");
        // setup runs the home screen through create, start and resume.
        FindActivity home = Robolectric.buildActivity(FindActivity.class).setup().get();
        home.findViewById(R.id.find_bt_bottom_ticket).performClick();
        Intent next = waitForStart(home);
        assertEquals(TicketRecordActivity.class.getName(), next.getComponent().getClassName());
        TicketRecordActivity list = open(TicketRecordActivity.class, next);
        waitLoaded();
        // The created date is today's date in the list's format.
        String created = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        String when = TOMORROW + " 07:00:00";
        // The pending row carries a 待支付 status line; the paid row in the next assert has none.
        assertEquals("成都城北客运中心 - 绵阳\n待支付\n" + SCH + "\n固定班\n" + when + "\n51\n" + created + "\n1\n", row(list, 0));
        assertEquals("成都城北客运中心 - 绵阳\n" + SCH + "\n固定班\n" + when + "\n51\n" + created + "\n2\n", row(list, 1));

        ReturnTicket detail = openOrder(list, 1);
        // The parent of the station text holds the whole info block, so screenText collects all
        // its texts in order.
        View info = (View) detail.findViewById(R.id.return_station_textview).getParent();
        // substring(5) drops the four-digit year and its dash from tomorrow's ISO date, leaving
        // month and day.
        assertEquals("成都城北客运中心 - 绵阳\n" + created + "\n" + TOMORROW.toString().substring(5) + " 07:00\n" + SCH
                + "\n固定班\n51\n2\n" + issued.orderId + "\n" + issued.ticketCode + "\n", screenText(info));
        assertEquals("张三\n全票\n身份证\n" + ID1 + "\n退票\n", screenText(ticketRow(detail, 0)));
        // The child travels without a document, so the row has no ID number line.
        assertEquals("小明\n半价票\n儿童无相关证件\n退票\n", screenText(ticketRow(detail, 1)));
        detail.findViewById(R.id.return_ticket_bt_bottom_shar).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        // The SMS is opened with no recipient, so the user picks one.
        assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getData());
        assertEquals("您成功购买2张" + TOMORROW + " 07:00从成都城北客运中心至绵阳的车票，取票验证码为" + issued.ticketCode,
                sms.getStringExtra("sms_body"));
    }

    /** A pending order goes on to the pay screen again, or is cancelled: seats freed, then shown as failed. */
    @Test
    public void pendingOrderContinuesToPayOrIsCancelled() throws Exception {
        OrderApi.Order order = lock(login(), 2);
        TicketRecordActivity list = openList();
        ReturnTicket detail = openOrder(list, 0);
        // On a pending order the two buttons read 继续支付 and 作废订单.
        assertEquals("继续支付 作废订单 待支付", text(detail, R.id.ticket_inform_money) + " "
                + text(detail, R.id.ticket_inform_statu) + " " + text(detail, R.id.return_ticket_get_num));
        // Pending orders hide the rider checkboxes, since nothing can be refunded yet.
        assertEquals(View.INVISIBLE, ticketRow(detail, 0).findViewById(R.id.adapter_pay_ticket_cb_choose).getVisibility());
        // On a pending order this button continues payment.
        detail.findViewById(R.id.return_ticket_bt_money_ticket).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChoosePayActivity.class.getName(), pay.getComponent().getClassName());
        // The "ordernum" extra carries the ticket code, as do "ticket_code" and the expected
        // string; all extras are checked in one assert.
        assertEquals("again_pay " + order.payOrderId + " " + order.ticketCode + " " + order.ticketCode + " " + order.total
                + " " + order.orderId + " 5101001", pay.getStringExtra("oper_type") + " " + pay.getStringExtra("pay_order_id")
                + " " + pay.getStringExtra("ordernum") + " " + pay.getStringExtra("ticket_code") + " "
                + pay.getStringExtra("allPrice") + " " + pay.getStringExtra("web_order_id") + " " + pay.getStringExtra("carry_sta_id"));
        // The detail also sets the global ticket id list the pay screen reads.
        assertEquals("[" + order.tickets.get(0).ticketId + "," + order.tickets.get(1).ticketId + "]", GlobalVariable.ticket_ids);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ChoosePayActivity again = open(ChoosePayActivity.class, pay);
        waitFor("the channels", () -> PayTest.channels(again).getAdapter().getCount() > 0);
        // The order is renumbered by the cancelled UnionPay payment but stays pending for the
        // cancel below.
        PayTest.unionPayCancelRenewsNumber(again, order);

        // On a pending order this button cancels the order rather than sharing it.
        detail.findViewById(R.id.return_ticket_bt_bottom_shar).performClick();
        waitForToast("操作成功");
        assertTrue(detail.isFinishing());
        assertEquals("closed", order.state);
        // Cancelling frees both seats, bringing the count back to 40.
        assertEquals(40, server.shift.seatsLeft(SCH, TOMORROW.toString()));
        // The list must reload through back before the reopened detail shows the closed order.
        ReturnTicket closed = openOrder(back(list, detail), 0);
        assertEquals("购票失败", text(closed, R.id.return_ticket_get_num));
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.return_ticket_rl_bottom).getVisibility());
    }

    /** A pending order whose pay window has passed is closed by the server: its seats are back, and it shows as failed. */
    @Test
    public void pendingOrderPastPayWindowIsClosed() throws Exception {
        OrderApi.Order order = lock(login(), 2);
        // An expiry time before the creation time means the pay window has already passed whenever
        // the server reads the order.
        order.expireTime = order.created - 1;
        ReturnTicket detail = openOrder(openList(), 0);
        assertEquals("购票失败", text(detail, R.id.return_ticket_get_num));
        // Closing the order also closes each of its tickets; the second one is checked here.
        assertEquals("closed", order.tickets.get(1).state);
        assertEquals(40, server.shift.seatsLeft(SCH, TOMORROW.toString()));
        // The child seat count is back at 2 as well.
        assertEquals(2, server.shift.childSeatsLeft(SCH, TOMORROW.toString()));
    }

    /** The ticked rider is refunded after the quote; the list then shows that ticket returned, and the last refund revokes the order. */
    @Test
    public void issuedOrderRefundsTickedRiderAfterQuote() throws Exception {
        OrderApi.Order order = lock(login(), 2);
        pay(order);
        TicketRecordActivity list = openList();
        ReturnTicket detail = openOrder(list, 0);
        View first = ticketRow(detail, 0);
        // Ticks only the first rider.
        first.findViewById(R.id.adapter_pay_ticket_cb_choose).performClick();
        ListView tickets = (ListView) detail.findViewById(R.id.return_tick_lv_main);
        // Rider 2's row is built from the first row's view as its convertView; its box comes out
        // unticked, so a recycled row does not carry the tick over.
        assertFalse(((CheckBox) tickets.getAdapter().getView(1, first, tickets).findViewById(R.id.adapter_pay_ticket_cb_choose)).isChecked());
        detail.findViewById(R.id.return_ticket_bt_money_ticket).performClick();
        AlertDialog quote = waitForDialog();
        assertTrue(shadowOf(quote).getMessage().toString().endsWith("本次退票金额为48.60元"));
        // The positive button accepts the quoted amount and sends the refund.
        quote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("退票成功");
        assertTrue(detail.isFinishing());
        // Only the ticked ticket is returned; the order itself stays paid.
        assertEquals("paid returned paid", order.state + " " + order.tickets.get(0).state + " " + order.tickets.get(1).state);
        // A two-rider lock takes two seats from 40, so one refund leaves 39 and the second brings
        // it to 40.
        assertEquals(39, server.shift.seatsLeft(SCH, TOMORROW.toString()));
        assertEquals(2, server.shift.childSeatsLeft(SCH, TOMORROW.toString()));

        detail = openOrder(back(list, detail), 0);
        assertEquals("张三\n全票\n身份证\n" + ID1 + "\n已退票\n", screenText(ticketRow(detail, 0)));
        tick(detail, 1);
        detail.findViewById(R.id.return_ticket_bt_money_ticket).performClick();
        // Clears the earlier 退票成功 toast so the wait below can only match the second refund's
        // toast.
        ShadowToast.reset();
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("退票成功");
        assertEquals(40, server.shift.seatsLeft(SCH, TOMORROW.toString()));
        ReturnTicket revoked = openOrder(back(list, detail), 0);
        // Once every ticket is returned, the order shows as 交易撤销 and its bottom bar is hidden.
        assertEquals("交易撤销", text(revoked, R.id.return_ticket_get_num));
        assertEquals(View.INVISIBLE, revoked.findViewById(R.id.return_ticket_rl_bottom).getVisibility());
    }

    /** No rider ticked, and a departure under two hours away: refused on the phone, nothing asked of the server. */
    @Test
    public void refundRefusedWithoutTickOrUnderTwoHours() throws Exception {
        AccountApi.User user = login();
        // The older paid order ends up in row 1; `soon` is newer and takes row 0.
        pay(lock(user, 1));
        OrderApi.Order soon = lock(user, 1);
        pay(soon);
        // Departure is set 3,600,000 ms (one hour) ahead, under the two-hour refund limit.
        soon.drvDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3600000));
        TicketRecordActivity list = openList();
        ReturnTicket later = openOrder(list, 1);
        // No rider is ticked, so the press is refused before any request.
        later.findViewById(R.id.return_ticket_bt_money_ticket).performClick();
        waitForToast("请选择退票人！");

        ReturnTicket near = openOrder(list, 0);
        // Ticking a ticket too close to departure is refused at once and the box is cleared again.
        CheckBox box = tick(near, 0);
        assertEquals("车票已经过了规定退票时间，不能在线退票。请到车站办理", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        near.findViewById(R.id.return_ticket_bt_money_ticket).performClick();
        // With no ticket ticked, the refund button shows a dialog instead of a quote.
        assertEquals("没有可退的票！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server's ticket was never touched.
        assertEquals("paid", soon.tickets.get(0).state);
    }

    /** The server refuses the refund (departure now under two hours away): its refusal shows, the screen and tickets stay. */
    @Test
    public void refundRefusedByServer() throws Exception {
        OrderApi.Order order = lock(login(), 1);
        pay(order);
        ReturnTicket detail = openOrder(openList(), 0);
        tick(detail, 0);
        detail.findViewById(R.id.return_ticket_bt_money_ticket).performClick();
        AlertDialog quote = waitForDialog();
        // Departure moves under two hours only after the quote was shown, so the phone's check
        // passes and the server refuses on confirm.
        order.drvDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3600000));
        quote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("退票失败");
        assertFalse(detail.isFinishing());
        // A second press now shows the two-hour message.
        detail.findViewById(R.id.return_ticket_bt_money_ticket).performClick();
        waitForToast("距发车已不足2小时，不能在线退票，请到车站办理");
        assertEquals("paid", order.tickets.get(0).state);
        // The single-rider lock still holds its seat: 40 minus one.
        assertEquals(39, server.shift.seatsLeft(SCH, TOMORROW.toString()));
    }

    /** InsaveInform as ReturnTicket's listener starts it, with a ticket's policy number. */
    @Test
    public void insurancePolicyShowsServerPolicy() throws Exception {
        OrderApi.Order order = lock(login(), 1);
        pay(order);
        // Gives the server ticket a policy number that the insurance screen looks up.
        order.tickets.get(0).insureNo = "PLY" + order.tickets.get(0).ticketId;
        InsaveInform info = open(InsaveInform.class, new Intent().putExtra("insaveNum", order.tickets.get(0).insureNo));
        waitLoaded();
        assertEquals("客运意外伤害保险承保公司 张三 " + order.tickets.get(0).insureNo + " 有效 3.00 200000.00 400-000-0000",
                text(info, R.id.insave_inform_tv_form) + " " + text(info, R.id.insave_inform_tv_people) + " "
                        + text(info, R.id.insave_inform_tv_num) + " " + text(info, R.id.insave_inform_tv_state) + " "
                        + text(info, R.id.insave_inform_tv_money) + " " + text(info, R.id.insave_inform_tv_je) + " "
                        + text(info, R.id.insave_inform_tv_phone));
    }

    /** Locks tomorrow's 07:00 shift for 张三 (carrying a child) and, with two riders, the child 小明. */
    OrderApi.Order lock(AccountApi.User user, int riders) throws Exception {
        // Both rider blocks are always sent and rider_count gives how many count; the child has ID
        // type 3 and an empty ID number.
        String body = "open_id=" + user.openId + "&sch_id=" + SCH + "&drv_date=" + TOMORROW + "&rider_count=" + riders
                + "&rider_name_0=张三&id_type_0=0&id_number_0=" + ID1 + "&ticket_type_0=0&take_child_0=1"
                + "&rider_name_1=小明&id_type_1=3&id_number_1=&ticket_type_1=1&take_child_1=0";
        // Posts the form to the lock endpoint and parses the JSON reply read as UTF-8.
        JSONObject reply = new JSONObject(new String(NetTool.readStream(
                NetTool.getInputStreamByPost(server.url() + "api/v1/tickets/lock", body, "UTF-8")), "UTF-8"));
        // The server keeps orders keyed by pay_order_id, so the reply's id finds the order object.
        return server.orders.orders.get(reply.getString("pay_order_id"));
    }

    /**
     * Opens the order list and waits for its load.
     */
    static TicketRecordActivity openList() throws Exception {
        TicketRecordActivity list = open(TicketRecordActivity.class, new Intent());
        waitLoaded();
        return list;
    }

    /**
     * Builds the row with no convertView, so its text reflects only the adapter data for that
     * position.
     */
    static String row(TicketRecordActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.record_lv_main);
        return screenText(view.getAdapter().getView(position, null, view));
    }

    /**
     * Taps the row, takes the started intent, checks that it opens ReturnTicket, and opens it.
     */
    static ReturnTicket openOrder(TicketRecordActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.record_lv_main);
        view.performItemClick(null, position, position);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ReturnTicket.class.getName(), next.getComponent().getClassName());
        return open(ReturnTicket.class, next);
    }

    /** Hands the detail's end back to the list, which loads again. */
    static TicketRecordActivity back(TicketRecordActivity list, ReturnTicket detail) throws Exception {
        // The detail's own intent, result code and result intent are passed, as if the list had
        // started it for a result.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitLoaded();
        return list;
    }

    /**
     * Each call builds a fresh row view, so a checkbox from an earlier call is not the one shown
     * later.
     */
    static View ticketRow(ReturnTicket detail, int position) {
        ListView view = (ListView) detail.findViewById(R.id.return_tick_lv_main);
        return view.getAdapter().getView(position, null, view);
    }

    /**
     * Clicks the rider's checkbox and returns it so the caller can check whether the tick held.
     */
    static CheckBox tick(ReturnTicket detail, int position) {
        CheckBox box = (CheckBox) ticketRow(detail, position).findViewById(R.id.adapter_pay_ticket_cb_choose);
        box.performClick();
        return box;
    }

    /**
     * Resetting first means only a dialog shown after this call can satisfy the wait.
     */
    static AlertDialog waitForDialog() throws Exception {
        ShadowAlertDialog.reset();
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}

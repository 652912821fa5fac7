/*
 * Robolectric tests that drive the ticket pay screen against the test server held in `server`.
 * Each test first calls payScreen, which logs in, submits tomorrow's order form, opens the
 * ChoosePayActivity that was started and stores the server's new order in `order`. Tests then pick
 * channels through choosePay, which taps a list row and then the confirm button. They check
 * toasts, dialogs, started activities and the server's order, trade and seat records. channels,
 * choosePay and unionPayCancelRenewsNumber are static so RecordTest can reuse them on a pay screen
 * it opened itself.
 */
package com.caltevan.probuyticket;

import static com.caltevan.probuyticket.AccountTest.open;
import static com.caltevan.probuyticket.AccountTest.waitForToast;
import static com.caltevan.probuyticket.ShiftTest.TOMORROW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.probuyticket.wxapi.WXEntryActivity;
import com.caltevan.probuyticket.zh.carbyticket.BuyTicketActivity;
import com.caltevan.probuyticket.zh.carbyticket.ChoosePayActivity;
import com.caltevan.probuyticket.zh.carbyticket.FindActivity;
import com.caltevan.probuyticket.zh.carbyticket.PicActivity;
import com.caltevan.probuyticket.zh.util.QRCodeDialog;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.OrderApi;

/** The pay screen from a locked order: channels, countdown, each pay stand-in's unpaid answer, ticket polling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PayTest extends AppTestCase {

    /**
     * The server-side order behind the current pay screen, set by payScreen; tests change its
     * state or tickets directly to steer what the server answers next.
     */
    OrderApi.Order order;

    /**
     * Checks the trip header, the running clock, the channel list in display order, and that
     * confirming with no channel picked is refused.
     */
    @Test
    public void payScreenShowsTripAmountCountdownAndStationChannels() throws Exception {
        ChoosePayActivity pay = payScreen();
        // The five fields are joined into one string so a single failure shows every field at
        // once; time, stations and amount come from the order form that OrderTest fills.
        assertEquals(TOMORROW + " 07:00 成都城北客运中心 绵阳 ￥ 108.00 " + order.orderId, text(pay, R.id.car_inform_tv_time)
                + " " + text(pay, R.id.car_inform_tv_begin_station) + " " + text(pay, R.id.car_inform_tv_end_station)
                + " " + text(pay, R.id.choose_pay_money) + " " + text(pay, R.id.choose_pay_number));
        // The clock may already have ticked once before it is read, so both "15:00" and "14:5x"
        // (for example "14:59") pass; the actual text is the failure message.
        assertTrue(text(pay, R.id.choose_pay_clock), text(pay, R.id.choose_pay_clock).matches("1(5:00|4:5\\d)"));
        List<Object> rows = new ArrayList<Object>();
        // Adapter items are the channel code strings themselves, so they compare directly with the
        // expected list.
        for (int i = 0; i < channels(pay).getAdapter().getCount(); i++) {
            rows.add(channels(pay).getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("proWsAlipay", "proWsUnionpay", "proAppWeixin", "ccbWxAppPay"), rows);
        // No row has been tapped yet, so confirming only raises the choose-first toast.
        pay.findViewById(R.id.choose_pay_bt_ok).performClick();
        assertEquals("请先选择支付方式！", ShadowToast.getTextOfLatestToast());
    }

    /** Alipay's stand-in cancels, WeChat is not installed; an order closed meanwhile gets no trade. */
    @Test
    public void alipayAndWeChatEndUnpaidAndClosedOrderIsRefused() throws Exception {
        ChoosePayActivity pay = payScreen();
        choosePay(pay, "proWsAlipay");
        waitForToast("支付失败");
        assertEquals("您当前选择了支付宝", text(pay, R.id.choose_pay_tv_title));
        choosePay(pay, "proAppWeixin");
        waitForToast("微信未安装！");
        // One trade per attempt was recorded and neither paid, so the order is still pending.
        assertEquals(2, server.pay.trades.size());
        assertEquals("pending", order.state);
        // Closing the order on the server side makes the next attempt take the closed-order path.
        order.state = "closed";
        choosePay(pay, "proWsAlipay");
        waitForToast("订单已关闭，请重新预订");
        // The count is still two, so no trade was opened for the closed order.
        assertEquals(2, server.pay.trades.size());
    }

    /** UnionPay's stand-in screen answers cancel: the dialog, and the order is submitted again under a new number. */
    @Test
    public void unionPayCancelResubmitsOrderUnderNewNumber() throws Exception {
        ChoosePayActivity pay = payScreen();
        unionPayCancelRenewsNumber(pay, order);
        assertEquals("pending", order.state);
    }

    /** Pays with UnionPay, whose stand-in cancels, and waits until the pay screen shows the order's new number. */
    static void unionPayCancelRenewsNumber(ChoosePayActivity pay, OrderApi.Order order) throws Exception {
        // The old number is kept so the wait below can see that it changed.
        String before = order.ordernum;
        choosePay(pay, "proWsUnionpay");
        // A one-slot array lets the lambda store the intent it finds, since captured locals must
        // be effectively final.
        final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Each call to getNextStartedActivityForResult removes one entry, so the polling drains
        // earlier starts until the PayActivity request shows up.
        waitFor("the UnionPay screen", () -> (asked[0] = shadowOf(pay).getNextStartedActivityForResult()) != null
                && asked[0].intent.getComponent().getClassName().equals(PayActivity.class.getName()));
        // The request code the pay screen used for this start.
        assertEquals(10, asked[0].requestCode);
        PayActivity union = open(PayActivity.class, asked[0].intent);
        // Feeds the opened PayActivity's result code and intent back to the pay screen, as if that
        // screen had returned.
        shadowOf(pay).receiveResult(asked[0].intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Both conditions must hold: the server has renumbered the order, and the pay screen
        // already shows the new number.
        waitFor("the new order number", () -> !order.ordernum.equals(before) && text(pay, R.id.choose_pay_number).equals(order.ordernum));
    }

    /** Scan pay: the QR of the pay URL; 支付成功 asks the pay platform, which says unpaid; 查看帮助 opens the help picture. */
    @Test
    public void scanPayQrCheckAnswersUnpaidAndHelpOpens() throws Exception {
        ChoosePayActivity pay = payScreen();
        QRCodeDialog qr = scanPay(pay);
        // A drawable on the icon shows the QR image was drawn.
        assertNotNull(((ImageView) qr.findViewById(R.id.dialog_qr_icon)).getDrawable());
        // The OK button asks the server whether the order is paid.
        qr.findViewById(R.id.dialog_button_ok).performClick();
        waitForToast("订单未支付，请完成支付");
        // An unpaid answer leaves the dialog open so the user can pay and check again.
        assertTrue(qr.isShowing());
        // The cancel button opens the help picture screen instead of closing.
        qr.findViewById(R.id.dialog_button_cancel).performClick();
        assertEquals(PicActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    /** With the order paid by test code, the QR check polls the tickets: 购票成功 with the pickup code, one order on the home badge. */
    @Test
    public void paidOrderPollsToPickupCodeAndHomeBadge() throws Exception {
        ChoosePayActivity pay = payScreen();
        QRCodeDialog qr = scanPay(pay);
        // Marks the order paid on the server before the check, so the check goes on to poll the
        // tickets.
        pay(order);
        qr.findViewById(R.id.dialog_button_ok).performClick();
        // Waits for a dialog holding the code view; the latest dialog can still be an earlier one
        // until the ticket answer arrives.
        waitFor("the ticket dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_teicket_message_tv_code) != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("购票成功 取票验证码:" + order.ticketCode, ((TextView) done.findViewById(R.id.buyticket_dialog_tv_phone_title)).getText()
                + " " + ((TextView) done.findViewById(R.id.dialog_teicket_message_tv_code)).getText());
        // The paid order's number is kept in preferences under ORDER_ID.
        assertEquals(order.ordernum, pref("ORDER_ID"));
        setPref("secret", "1");
        // A freshly opened home screen counts one order in its ticket badge.
        assertEquals("1", text(open(FindActivity.class, new Intent()), R.id.find_tv_bottom_num_ticket));
    }

    /** A paid order whose ticket is closed: the dialog says 购票失败 and why. */
    @Test
    public void closedTicketShowsFailureMessage() throws Exception {
        ChoosePayActivity pay = payScreen();
        QRCodeDialog qr = scanPay(pay);
        pay(order);
        // The ticket is closed after payment, so polling reports a failed ticket rather than a
        // pickup code.
        order.tickets.get(0).state = "closed";
        qr.findViewById(R.id.dialog_button_ok).performClick();
        // Waits for the view that carries the failure reason, which the success dialog of the
        // previous test is not checked for.
        waitFor("the ticket dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_teicket_message_tv_order) != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("购票失败\n购票失败，请重新购票。\n", screenText(done.findViewById(R.id.buyticket_dialog_tv_phone_title))
                + screenText(done.findViewById(R.id.dialog_teicket_message_tv_order)));
    }

    /** At 00:00 paying is refused, the seats are unlocked and the screen closes. */
    @Test
    public void countdownEndUnlocksTicketsAndCloses() throws Exception {
        // Shortens the pay window to one minute, so the clock starts at "01:00" or "00:5x".
        server.orders.payMinutes = 1;
        ChoosePayActivity pay = payScreen();
        assertTrue(text(pay, R.id.choose_pay_clock), text(pay, R.id.choose_pay_clock).matches("0(1:00|0:5\\d)"));
        // Advancing 61 seconds runs the clock's posted ticks past zero with one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:00", text(pay, R.id.choose_pay_clock));
        choosePay(pay, "proWsAlipay");
        // The refusal is raised synchronously on confirm, so the latest toast is read without
        // waiting.
        assertEquals("超出了支付时间，请重新预订", ShadowToast.getTextOfLatestToast());
        waitFor("the screen to close", pay::isFinishing);
        assertEquals("closed", order.state);
        // With the order closed, its seat goes back and the count returns to 40, the figure
        // RecordTest also sees after a release.
        assertEquals(40, server.shift.seatsLeft(OrderTest.SCH, TOMORROW.toString()));
    }

    /**
     * The phone button opens a dialog with the service number; its negative button dials it, and
     * back leaves without touching the order.
     */
    @Test
    public void callDialogDialsServiceAndBackLeavesOrderPending() throws Exception {
        ChoosePayActivity pay = payScreen();
        pay.findViewById(R.id.choose_pay_bt_phone).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("400-000-0000", ((TextView) call.findViewById(R.id.buyticket_dialog_tv_phone_title)).getText().toString());
        // CALL_PHONE is granted before the button is pressed, so the dial goes straight to an
        // ACTION_CALL start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", dial.getAction() + " " + dial.getData());
        pay.findViewById(R.id.choose_pay_bt_back).performClick();
        assertTrue(pay.isFinishing());
        assertEquals("pending", order.state);
    }

    /** WeChat's answer to a payment (type 5) reaches the pay screen as the broadcast com.ticket.WEIXIN_PAY. */
    @Test
    public void weChatEntryBroadcastsPayAnswer() throws Exception {
        // Opens the WeChat SDK entry screen with a response of type 5, which is a pay response.
        WXEntryActivity entry = open(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_RESP_TYPE, 5));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        // The broadcast is limited to the app's own package and carries the answer code in the
        // "code" extra.
        assertEquals("com.ticket.WEIXIN_PAY -2 " + RuntimeEnvironment.getApplication().getPackageName(),
                sent.get(0).getAction() + " " + sent.get(0).getIntExtra("code", 0) + " " + sent.get(0).getPackage());
        assertTrue(entry.isFinishing());
    }

    /** Logged in, tomorrow's order form with 张三 and 李四 locked: the pay screen BuyTicketActivity opens, loaded. */
    ChoosePayActivity payScreen() throws Exception {
        // login comes from AppTestCase.
        login();
        // READ_PHONE_STATE is granted up front, as RecordTest also does before opening a pay
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BuyTicketActivity buy = OrderTest.orderForm("1");
        buy.findViewById(R.id.buyticket_bt_submit).performClick();
        // waitForStart returns the intent the form started, and open builds the pay screen from
        // it.
        ChoosePayActivity pay = open(ChoosePayActivity.class, waitForStart(buy));
        // payScreen submits only one order, so the first value in the server's map is that order.
        order = server.orders.orders.values().iterator().next();
        // Channels and clock load separately, so the wait needs both: a non-empty adapter and
        // clock text with a colon.
        waitFor("the channels and the clock", () -> channels(pay).getAdapter().getCount() > 0
                && text(pay, R.id.choose_pay_clock).contains(":"));
        return pay;
    }

    /**
     * The list of pay channels on the screen.
     */
    static ListView channels(ChoosePayActivity pay) {
        return (ListView) pay.findViewById(R.id.ticket_pay_channel);
    }

    /** Taps the channel's row, then 确认支付. */
    static void choosePay(ChoosePayActivity pay, String channel) {
        ListView list = channels(pay);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // If the code is missing from the list, no row is tapped and confirm then gets the
            // choose-first toast.
            if (list.getAdapter().getItem(i).equals(channel)) {
                // A null view is enough here; the position is also passed as the row id.
                list.performItemClick(null, i, i);
            }
        }
        pay.findViewById(R.id.choose_pay_bt_ok).performClick();
    }

    /**
     * Chooses the channel that opens a QRCodeDialog and returns that dialog once it is showing.
     */
    static QRCodeDialog scanPay(ChoosePayActivity pay) throws Exception {
        choosePay(pay, "ccbWxAppPay");
        waitFor("the QR dialog", () -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        return (QRCodeDialog) ShadowDialog.getLatestDialog();
    }
}

/*
 * Covers rider management (the list, the add and edit screen with its id-type and ticket-type
 * choice screens), the order form and the seat lock that creates an order. Each step that starts
 * another activity is followed by opening that activity from the captured intent and handing its
 * result back with receiveResult. The checks cover what the screens show and also the server's
 * riders, orders and seat counts. The h800dp qualifier gives a tall screen; orderRow reads
 * laid-out children with getChildAt, which only holds rows that fit on the screen.
 */
package com.caltevan.probuyticket;

import static com.caltevan.probuyticket.AccountTest.PHONE;
import static com.caltevan.probuyticket.AccountTest.SECRET1;
import static com.caltevan.probuyticket.AccountTest.open;
import static com.caltevan.probuyticket.AccountTest.type;
import static com.caltevan.probuyticket.AccountTest.waitForToast;
import static com.caltevan.probuyticket.ShiftTest.TOMORROW;
import static com.caltevan.probuyticket.ShiftTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.amo.demo.wheelview.WheelView;
import com.caltevan.probuyticket.zh.carbyticket.AddPassengerActivity;
import com.caltevan.probuyticket.zh.carbyticket.AutoShiftActivity;
import com.caltevan.probuyticket.zh.carbyticket.BuyTicketActivity;
import com.caltevan.probuyticket.zh.carbyticket.ChoosePayActivity;
import com.caltevan.probuyticket.zh.carbyticket.DetailActivity;
import com.caltevan.probuyticket.zh.carbyticket.LoginActivity;
import com.caltevan.probuyticket.zh.carbyticket.PassengerInformActicity;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.define.IdTypeActivity;
import com.caltevan.probuyticket.zh.define.TicketTypeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountApi;
import server.OrderApi;
import server.RiderApi;

/** Riders (add, edit, delete, choose), the order form and the ticket lock, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class OrderTest extends AppTestCase {

    /**
     * Both are 18-character ID card numbers whose digits 7 to 14 give the birthdays used with
     * them, 1990-03-07 and 1985-06-15. ID2 ends in X, which is used for the lower-case test.
     */
    static final String ID1 = "110101199003071233", ID2 = "51010719850615002X";
    /**
     * The shift id of tomorrow's 07:00 shift; the server keys seats and orders by it and the date.
     */
    static final String SCH = "5101001-208-0700";

    /**
     * An ID card needs its check digit and digits before it (a lower-case x is kept upper-case); back to adult from a
     * child ticket is an ID card again; a child ticket needs a birthday.
     */
    @Test
    public void addRidersWithIdCardAndChildBirthday() throws Exception {
        AccountApi.User user = login();
        PassengerInformActicity list = riders();
        AddPassengerActivity add = addScreen(list);
        // The id-type choice rb3 is followed by child and then adult; back on adult, the type
        // shows 身份证 again.
        choose(add, R.id.addpassenger_bt_idtype, IdTypeActivity.class, R.id.idtype_rb3);
        choose(add, R.id.addpassenger_bt_ticket_type, TicketTypeActivity.class, R.id.tickettype_rb2);
        choose(add, R.id.addpassenger_bt_ticket_type, TicketTypeActivity.class, R.id.tickettype_rb1);
        assertEquals("身份证", text(add, R.id.addpassenger_tv_idtype));
        type(add, R.id.addpassenger_et_name, "李四");
        // This is ID2 with 1 in place of the X check character, so it is refused.
        type(add, R.id.addpassenger_et_number, "510107198506150021");
        add.findViewById(R.id.addpssenger_bt_save).performClick();
        assertEquals("请输入合法的身份证号", ShadowToast.getTextOfLatestToast());
        // Resetting first makes the next check prove that a new toast appeared, not the same text
        // left over.
        ShadowToast.reset();
        type(add, R.id.addpassenger_et_number, "5101071985061500A1");
        add.findViewById(R.id.addpssenger_bt_save).performClick();
        assertEquals("请输入合法的身份证号", ShadowToast.getTextOfLatestToast());
        // A lower-case x is accepted and saved as ID2 in upper case.
        type(add, R.id.addpassenger_et_number, ID2.toLowerCase());
        save(add, list);

        add = addScreen(list);
        type(add, R.id.addpassenger_et_name, "小明");
        choose(add, R.id.addpassenger_bt_ticket_type, TicketTypeActivity.class, R.id.tickettype_rb2);
        add.findViewById(R.id.addpssenger_bt_save).performClick();
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.addpassenger_bt_brithday).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(2020 - 1900);
        ((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(5);
        ((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(0);
        wheel.findViewById(R.id.btn_datetime_sure).performClick();
        save(add, list);
        // 李四's birthday comes from the ID number; the child is saved with id type 3 and no number.
        assertEquals(Arrays.asList("李四 0 " + ID2 + " 1985-06-15", "小明 3  2020-06-01"), saved(user));
        assertEquals(Arrays.asList("李四 " + ID2, "小明 儿童没有相关证件"), rows(list));
    }

    @Test
    public void editingIdCardRiderKeepsItsIdType() throws Exception {
        AccountApi.User user = login();
        server.riders.add(user.openId, "张三", "0", ID1, "1990-03-07");
        PassengerInformActicity list = riders();
        row(list, 0).findViewById(R.id.adapter_passenger_bt_write).performClick();
        AddPassengerActivity edit = open(AddPassengerActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("身份证", text(edit, R.id.addpassenger_tv_idtype));
        type(edit, R.id.addpassenger_et_name, "张三丰");
        // Port 1 on the loopback address refuses the connection, so the save fails with the
        // network toast and the progress dialog is closed.
        BasicString.newUrl = "http://127.0.0.1:1/";
        edit.findViewById(R.id.addpssenger_bt_save).performClick();
        waitForToast("当前网络不可用，请检查您的网络设置");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BasicString.newUrl = server.url();
        save(edit, list);
        // The edit keeps id type 0 and the ID number; only the name changes.
        assertEquals(Arrays.asList("张三丰 0 " + ID1 + " 1990-03-07"), saved(user));
        assertEquals(Arrays.asList("张三丰 " + ID1), rows(list));
    }

    @Test
    public void deleteModeDeletesRiderAfterConfirm() throws Exception {
        AccountApi.User user = login();
        server.riders.add(user.openId, "张三", "0", ID1, "1990-03-07");
        server.riders.add(user.openId, "李四", "0", ID2, "1985-06-15");
        PassengerInformActicity list = riders();
        // Delete mode hides each row's tick button.
        list.findViewById(R.id.passenger_bt_delete).performClick();
        View row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.adapter_passenger_inform_bt_content).getVisibility());
        row.findViewById(R.id.adapter_passenger_bt_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stepping one task at a time stops as soon as the progress dialog shows, so the row count
        // is read before waiting for the server's 删除完成 toast.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, ((ListView) list.findViewById(R.id.passenger_inform_lv_main)).getCount());
        waitForToast("删除完成");
        assertEquals(Arrays.asList("李四 0 " + ID2 + " 1985-06-15"), saved(user));
        assertEquals(Arrays.asList("李四 " + ID2), rows(list));
    }

    /** From a shift's detail, logged out: login, choose two riders, carry a child, lock, pay screen. */
    @Test
    public void loggedOutBuyerLocksChosenRidersAndReachesPay() throws Exception {
        AccountApi.User user = server.accounts.add(PHONE, SECRET1);
        server.riders.add(user.openId, "张三", "0", ID1, "1990-03-07");
        server.riders.add(user.openId, "李四", "0", ID2, "1985-06-15");
        // The child rider has id type 3, no number and a birthday.
        server.riders.add(user.openId, "小明", "3", "", "2020-06-01");
        AutoShiftActivity shifts = ShiftTest.openList("绵阳", "5101001", TOMORROW);
        DetailActivity detail = ShiftTest.openDetail(shifts, 0);
        detail.findViewById(R.id.detail_bt_buy_tick).performClick();
        Intent buyIntent = shadowOf(detail).getNextStartedActivity();
        BuyTicketActivity buy = open(BuyTicketActivity.class, buyIntent);
        buy.findViewById(R.id.buyticket_bt_add_passenger).performClick();
        Intent askLogin = shadowOf(buy).getNextStartedActivity();
        LoginActivity login = open(LoginActivity.class, askLogin);
        AccountTest.submitLogin(login, PHONE, "secret1");
        waitFor("the login", login::isFinishing);
        // Code 5 from login makes the order form open the rider list at once.
        shadowOf(buy).receiveResult(askLogin, 5, shadowOf(login).getResultIntent());

        Intent askRiders = shadowOf(buy).getNextStartedActivity();
        PassengerInformActicity list = open(PassengerInformActicity.class, askRiders);
        waitLoaded();
        tick(list, 0);
        // Rows 0 and 2 are 张三 and the child 小明.
        tick(list, 2);
        list.findViewById(R.id.passager_bt_bottom_sure).performClick();
        shadowOf(buy).receiveResult(askRiders, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("张三 成人票 " + ID1 + "\n小明 儿童票 儿童无相关证件", orderRows(buy));
        // 54.00 for the adult plus 28.50 for the child ticket makes 82.50.
        assertEquals("82.50 共2张", text(buy, R.id.buyticket_tv_all_price) + " " + text(buy, R.id.buyticket_tv_count));
        orderRow(buy, 0).findViewById(R.id.adapter_pay_ticket_cb_trave).performClick();
        // Ticking carry-child for 张三 shows a tip that must be confirmed before the tick stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

        buy.findViewById(R.id.buyticket_bt_submit).performClick();
        Intent pay = waitForStart(buy);
        assertEquals(ChoosePayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen's intent carries the order id under which the server keeps the order.
        OrderApi.Order order = server.orders.orders.get(pay.getStringExtra("pay_order_id"));
        assertEquals(user.openId + " " + SCH + " " + TOMORROW + " pending 82.50",
                order.openId + " " + order.schId + " " + order.date + " " + order.state + " " + order.total);
        List<String> tickets = new ArrayList<String>();
        for (OrderApi.Ticket t : order.tickets) {
            tickets.add(t.riderName + " " + t.ticketType + " " + t.takeChild + " " + t.price);
        }
        // The rider with id type 3 gets ticket type 1, and carrying a child adds nothing to the
        // price: the total stays 82.50.
        assertEquals(Arrays.asList("张三 0 true 54.00", "小明 1 false 28.50"), tickets);
        // Two tickets leave 38 of the shift's 40 seats, and the carried child takes one
        // carry-child place.
        assertEquals(38, server.shift.seatsLeft(SCH, TOMORROW.toString()));
        assertEquals(1, server.shift.childSeatsLeft(SCH, TOMORROW.toString()));
        // The app keeps the locked tickets' ids, in ticket order, in GlobalVariable.ticket_ids.
        assertEquals("[" + order.tickets.get(0).ticketId + "," + order.tickets.get(1).ticketId + "]",
                GlobalVariable.ticket_ids);
        assertEquals(order.ordernum + " " + order.ticketCode + " 82.50 first_pay", pay.getStringExtra("ordernum") + " "
                + pay.getStringExtra("ticket_code") + " " + pay.getStringExtra("allPrice") + " " + pay.getStringExtra("oper_type"));

        ChoosePayActivity payScreen = open(ChoosePayActivity.class, pay);
        assertEquals("￥ 82.50 " + order.orderId, text(payScreen, R.id.choose_pay_money) + " " + text(payScreen, R.id.choose_pay_number));
        // The order form finishes with code 9; handed on, this closes the detail screen and
        // reloads the shift list with the new seat count.
        assertEquals(9, shadowOf(buy).getResultCode());
        shadowOf(detail).receiveResult(buyIntent, 9, shadowOf(buy).getResultIntent());
        assertTrue(detail.isFinishing());
        shadowOf(shifts).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitLoaded();
        assertEquals("07:00 成都城北客运中心 38", ShiftTest.rows(shifts).get(0));
    }

    @Test
    public void sixthRiderIsRefused() throws Exception {
        AccountApi.User user = login();
        String[] ids = {ID1, ID2, "510107200001010013", "510107197804120035", "510107196608080043", "510107199502290054"};
        for (int i = 0; i < 6; i++) {
            // Six riders are added with no birthday.
            server.riders.add(user.openId, "乘客" + "甲乙丙丁戊己".charAt(i), "0", ids[i], "");
        }
        PassengerInformActicity list = riders();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < 6; i++) {
            rows.add(row(list, i));
            rows.get(i).findViewById(R.id.adapter_passenger_inform_bt_content).performClick();
        }
        ListView view = (ListView) list.findViewById(R.id.passenger_inform_lv_main);
        // Row 0's view is bound again as a recycled convertView; the tick must survive this for
        // six riders to be counted.
        view.getAdapter().getView(0, rows.get(0), view);
        list.findViewById(R.id.passager_bt_bottom_sure).performClick();
        assertEquals("您选择的乘客数已超过单次购票的最大值（5张）", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        // Unticking the sixth leaves five, which is accepted and returned as five listStr entries.
        rows.get(5).findViewById(R.id.adapter_passenger_inform_bt_content).performClick();
        list.findViewById(R.id.passager_bt_bottom_sure).performClick();
        assertTrue(list.isFinishing());
        assertEquals(5, shadowOf(list).getResultIntent().getStringArrayListExtra("listStr").size());
    }

    /** The order form's own rules: carry-child places capped, a declined tip clears the tick, delete asks first. */
    @Test
    public void orderFormCapsCarryChildAndDeletesAfterConfirm() throws Exception {
        login();
        // The form is opened with one carry-child place.
        BuyTicketActivity buy = orderForm("1");
        tickCarryChild(buy, 0);
        // Cancelling the tip clears the tick.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        assertFalse(checked(orderRow(buy, 0)));
        tickCarryChild(buy, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // With the single place used, a second tick only toasts and shows no new tip.
        tickCarryChild(buy, 1);
        assertEquals("携童票余票不足", ShadowToast.getTextOfLatestToast());
        assertEquals(tip, ShadowDialog.getLatestDialog());
        ListView form = (ListView) buy.findViewById(R.id.buyticket_lv_passenger);
        // Binding row 1 into row 0's view and then binding row 0 fresh shows that the tick is kept
        // per position in the adapter, not in the view.
        form.getAdapter().getView(1, form.getAdapter().getView(0, null, form), form);
        assertTrue(checked(form.getAdapter().getView(0, null, form)));

        orderRow(buy, 0).findViewById(R.id.adapter_pay_ticket_bt_delet).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the confirmation keeps both riders.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("共2张", text(buy, R.id.buyticket_tv_count));
        orderRow(buy, 0).findViewById(R.id.adapter_pay_ticket_bt_delet).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion update the list and the totals before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李四 成人票 " + ID2, orderRows(buy));
        assertEquals("54.00 共1张", text(buy, R.id.buyticket_tv_all_price) + " " + text(buy, R.id.buyticket_tv_count));
    }

    @Test
    public void lockRefusedWithoutSeatsStaysOnForm() throws Exception {
        login();
        BuyTicketActivity buy = orderForm("2");
        // Taking 39 of 40 seats leaves 1 for two riders, so the lock is refused with the count
        // left.
        server.shift.take(SCH, TOMORROW.toString(), 39, 0);
        buy.findViewById(R.id.buyticket_bt_submit).performClick();
        waitForToast("余票不足，当前余票1张");
        // This gives back the 39 seats and takes 2 carry-child places, so the server refuses the
        // carry-child tick even though the form was opened with 2.
        server.shift.take(SCH, TOMORROW.toString(), -39, 2);
        tickCarryChild(buy, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        buy.findViewById(R.id.buyticket_bt_submit).performClick();
        waitForToast("携童票余票不足");
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertFalse(buy.isFinishing());
        // Refused locks create no order and start no screen, and the seat count returns to 40.
        assertTrue(server.orders.orders.isEmpty());
        assertEquals(40, server.shift.seatsLeft(SCH, TOMORROW.toString()));
    }

    /** The order form of tomorrow's 07:00 shift with childSeats carry-child places, holding 张三 and 李四. */
    static BuyTicketActivity orderForm(String childSeats) throws Exception {
        // The list is read by position; SCH, the 07:00 time, the day and childSeats take the
        // places the app expects.
        Intent intent = new Intent().putStringArrayListExtra("initenList", new ArrayList<String>(Arrays.asList("成都市",
                "成都城北客运中心", "", "绵阳", SCH, "07:00", "40", "51", "大型高一", "5101001", ShiftTest.day(TOMORROW), "208",
                "3", "1", childSeats)));
        BuyTicketActivity buy = open(BuyTicketActivity.class, intent);
        buy.findViewById(R.id.buyticket_bt_add_passenger).performClick();
        // Code 1 with listStr stands for the rider list's answer; each entry joins a rider's
        // fields with @, as the list returns them.
        shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivity(), 1, new Intent().putStringArrayListExtra("listStr",
                new ArrayList<String>(Arrays.asList("张三@0@" + ID1 + "@1@0@1990-03-07@0@0", "李四@0@" + ID2 + "@2@0@1985-06-15@0@0"))));
        return buy;
    }

    /** The rider list as the order form opens it with no riders chosen. */
    static PassengerInformActicity riders() throws Exception {
        // An empty idList means no rider is chosen yet.
        PassengerInformActicity list = open(PassengerInformActicity.class,
                new Intent().putStringArrayListExtra("idList", new ArrayList<String>()));
        waitLoaded();
        return list;
    }

    /** Opens the add screen's choice behind button, ticks box there and hands its answer back. */
    static void choose(AddPassengerActivity add, int button, Class<? extends Activity> screen, int box) {
        add.findViewById(button).performClick();
        Intent ask = shadowOf(add).getNextStartedActivity();
        Activity choice = open(screen, ask);
        choice.findViewById(box).performClick();
        // The choice screen's own result code and intent go back to the add screen.
        shadowOf(add).receiveResult(ask, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    static AddPassengerActivity addScreen(PassengerInformActicity list) {
        list.findViewById(R.id.passenger_bt_inform).performClick();
        return open(AddPassengerActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /** Saves, then hands the result to the rider list, which reloads. */
    static void save(AddPassengerActivity add, PassengerInformActicity list) throws Exception {
        add.findViewById(R.id.addpssenger_bt_save).performClick();
        waitFor("the save", add::isFinishing);
        // add.getIntent() is the intent the list started, since open built the add screen from it,
        // so it serves as the request to answer.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitLoaded();
    }

    List<String> saved(AccountApi.User user) {
        List<String> out = new ArrayList<String>();
        // Rows come in the server's order for this openId.
        for (RiderApi.Rider r : server.riders.of(user.openId)) {
            out.add(r.realName + " " + r.idType + " " + r.idNumber + " " + r.birthday);
        }
        return out;
    }

    static View row(Activity screen, int position) {
        ListView view = (ListView) screen.findViewById(R.id.passenger_inform_lv_main);
        // getView with no convertView builds a fresh row; clicks on it reach the adapter's
        // listeners.
        return view.getAdapter().getView(position, null, view);
    }

    static void tick(PassengerInformActicity list, int position) {
        row(list, position).findViewById(R.id.adapter_passenger_inform_bt_content).performClick();
    }

    static List<String> rows(PassengerInformActicity list) throws Exception {
        List<String> out = new ArrayList<String>();
        ListView view = (ListView) list.findViewById(R.id.passenger_inform_lv_main);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = row(list, i);
            out.add(ShiftTest.text(row, R.id.adapter_passenger_tv_name) + " " + ShiftTest.text(row, R.id.adapter_passenger_tv_phone));
        }
        return out;
    }

    /** Row position of the order form as laid out on screen. */
    static View orderRow(BuyTicketActivity buy, int position) {
        // Idling first lets pending list changes lay out; getChildAt returns null for a row not
        // laid out on screen.
        shadowOf(Looper.getMainLooper()).idle();
        ListView view = (ListView) buy.findViewById(R.id.buyticket_lv_passenger);
        return view.getChildAt(position);
    }

    static String orderRows(BuyTicketActivity buy) {
        StringBuilder out = new StringBuilder();
        ListView view = (ListView) buy.findViewById(R.id.buyticket_lv_passenger);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = orderRow(buy, i);
            // Rows are joined by newlines, each as name, ticket type and number.
            out.append(i > 0 ? "\n" : "").append(ShiftTest.text(row, R.id.adapter_ticket_passenger_tv_name)).append(' ')
                    .append(ShiftTest.text(row, R.id.adapter_ticket_passenger_tv_type)).append(' ')
                    .append(ShiftTest.text(row, R.id.adapter_ticket_passenger_tv_phone));
        }
        return out.toString();
    }

    static void tickCarryChild(BuyTicketActivity buy, int position) {
        orderRow(buy, position).findViewById(R.id.adapter_pay_ticket_cb_trave).performClick();
    }

    static boolean checked(View orderRow) {
        return ((CheckBox) orderRow.findViewById(R.id.adapter_pay_ticket_cb_trave)).isChecked();
    }
}

/*
 * Drives the shift screens end to end. Each test builds a screen through Robolectric, waits for
 * the reply from the configured server, then reads the adapter's list or the visible text. A test
 * changes the server's data first, through take, templates or route, so the expected rows show the
 * effect. openList stands in for the search screen's intent, openDetail taps a row, and waitLoaded
 * blocks until the loading dialog closes. The expected texts fix three different date-title
 * formats, zero-padded with no space, zero-padded with a space, and unpadded, each tied to how the
 * day was chosen.
 */
package com.caltevan.probuyticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import calendar.CalendarActivity;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.caltevan.probuyticket.zh.carbyticket.AutoShiftActivity;
import com.caltevan.probuyticket.zh.carbyticket.BuyTicketActivity;
import com.caltevan.probuyticket.zh.carbyticket.DetailActivity;
import com.caltevan.probuyticket.zh.carbyticket.FindActivity;
import com.caltevan.probuyticket.zh.carbyticket.InsaveDescript;
import com.caltevan.probuyticket.zh.carbyticket.StationMap;
import com.caltevan.probuyticket.zh.carbyticket.StationMessageActivity;
import com.caltevan.probuyticket.zh.db.ShiftInform;
import com.caltevan.probuyticket.zh.define.HorizontalListView;
import com.caltevan.probuyticket.zh.define.TipsDialog;
import com.caltevan.probuyticket.zh.util.AutoShiftAdapter;
import com.umeng.analytics.MobclickAgent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shift search, the shift list, the shift detail and the screens it opens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest extends AppTestCase {

    /**
     * Read once when the class loads. Every date-dependent expectation in a run refers to this
     * same day.
     */
    static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    /**
     * Starts at Sunday, matching the % 7 lookup in week(): Sunday's ISO value 7 maps to index 0
     * and Monday's 1 to index 1.
     */
    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    @Test
    public void searchFromHomeListsShiftsOfEveryStation() throws Exception {
        setPref("secret", "1");
        setPref("BASED_CITY", "成都市");
        setPref("CITY_ID", "5101");
        setPref("ARRIVE_STATION", "绵阳");
        setPref("CARRY_STA_ID", "5101001");
        FindActivity home = Robolectric.buildActivity(FindActivity.class).setup().get();
        home.findViewById(R.id.find_bt_based_time).performClick();
        Intent calendar = shadowOf(home).getNextStartedActivity();
        // The search screen takes result code 3 together with the picked() extras as the chosen
        // day.
        shadowOf(home).receiveResult(calendar, 3, picked(TOMORROW));
        home.findViewById(R.id.find_bt_bottom_find).performClick();
        // The list screen is built from the intent that the search button started, so it gets
        // exactly the extras the search screen produced.
        AutoShiftActivity list = Robolectric.buildActivity(AutoShiftActivity.class, waitForStart(home)).setup().get();
        waitLoaded();
        // After a calendar pick from the search screen, the title is zero-padded month and day
        // followed by the weekday with no space.
        assertEquals(String.format("%02d月%02d日%s", TOMORROW.getMonthValue(), TOMORROW.getDayOfMonth(), week(TOMORROW)),
                text(list, R.id.autoshift_tv_title_time));
        // The initial order is by departure time across all stations, and each row shows its own
        // station and seats left.
        assertEquals(Arrays.asList("07:00 成都城北客运中心 40", "08:00 成都茶店子客运站 30", "09:30 成都城北客运中心 40",
                "12:00 成都城北客运中心 40", "14:00 成都茶店子客运站 30", "15:30 成都城北客运中心 40",
                "18:00 成都城北客运中心 40"), rows(list));
        assertEquals(TOMORROW.toString(), shifts(list).get(0).date);
        // The strip starts with an "all shifts" entry and its count of 7, then each station with
        // its count, 5 + 2.
        assertEquals("所有班次\n7\n成都城北客运中心\n5\n成都茶店子客运站\n2\n", screenText(strip(list)));
    }

    @Test
    public void stationStripFiltersAndBothSortsReorder() throws Exception {
        // After these two sales the expected rows show 09:30 dropping from 40 to 10 seats and
        // 14:00 from 30 to 5.
        server.shift.take("5101001-208-0930", TOMORROW.toString(), 30, 0);
        server.shift.take("5101002-208-1400", TOMORROW.toString(), 25, 0);
        AutoShiftActivity list = openList("绵阳", "5101001", TOMORROW);
        // Position 0 of the strip is "all shifts" and position 1 the first station, so position 2
        // keeps only the second station's two shifts.
        strip(list).performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("08:00 成都茶店子客运站 30", "14:00 成都茶店子客运站 5"), rows(list));
        strip(list).performItemClick(null, 0, 0);
        assertEquals(7, rows(list).size());

        list.findViewById(R.id.autoshift_rb_bottom_ticket).performClick();
        // The ticket sort orders by seats left, highest first. Rows tied at 40 keep their time
        // order, then come 30, 10 and 5.
        assertEquals(Arrays.asList("07:00 成都城北客运中心 40", "12:00 成都城北客运中心 40", "15:30 成都城北客运中心 40",
                "18:00 成都城北客运中心 40", "08:00 成都茶店子客运站 30", "09:30 成都城北客运中心 10",
                "14:00 成都茶店子客运站 5"), rows(list));
        list.findViewById(R.id.autoshift_rb_bottom_time).performClick();
        assertEquals(Arrays.asList("07:00", "08:00", "09:30", "12:00", "14:00", "15:30", "18:00"), times(list));
    }

    @Test
    public void dayButtonsAndCalendarAskForTheirDay() throws Exception {
        AutoShiftActivity list = openList("绵阳", "5101001", TOMORROW);
        list.findViewById(R.id.autoshift_bt_next_day).performClick();
        waitLoaded();
        LocalDate next = TOMORROW.plusDays(1);
        // The next-day button gives a title with a space before the weekday, unlike the
        // calendar-picked forms.
        assertEquals(String.format("%02d月%02d日 %s", next.getMonthValue(), next.getDayOfMonth(), week(next)),
                text(list, R.id.autoshift_tv_title_time));
        // Index 6 is the last of the seven shifts. Its date shows that the whole reply, not only
        // the first row, belongs to the new day.
        assertEquals(next.toString(), shifts(list).get(6).date);

        list.findViewById(R.id.autoshift_top_bt_time).performClick();
        Intent calendar = shadowOf(list).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        LocalDate later = TOMORROW.plusDays(5);
        shadowOf(list).receiveResult(calendar, 3, picked(later));
        waitLoaded();
        // A calendar pick on the list screen gives an unpadded title such as "1月2日" followed
        // directly by the weekday.
        assertEquals(later.getMonthValue() + "月" + later.getDayOfMonth() + "日" + week(later), text(list, R.id.autoshift_tv_title_time));
        assertEquals(later.toString(), shifts(list).get(0).date);

        // The picked day is today + 6, so seven steps back land on yesterday: 6 − 7 = −1.
        for (int i = 0; i < 7; i++) {
            list.findViewById(R.id.autoshift_bt_up_day).performClick();
            waitLoaded();
        }
        // Only the weekday suffix is compared, because yesterday's title format is not fixed here.
        assertTrue(text(list, R.id.autoshift_tv_title_time).endsWith(week(LocalDate.now().minusDays(1))));
        // For a past day the list is emptied and the no-records toast appears.
        assertEquals(0, rows(list).size());
        assertEquals("温馨提示：没有相关记录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedAnswerSaysServerNotReached() throws Exception {
        // A handler that returns null makes the query fail. The screen must show the no-connection
        // toast and an empty list, without crashing.
        server.route("scqcp/api/v2/ticket/query", request -> null);
        AutoShiftActivity list = openList("绵阳", "5101001", TOMORROW);
        assertEquals("温馨提示：未连接上服务器！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list).size());
    }

    @Test
    public void detailShowsShiftAndTipsAndBuyOpensOrderForm() throws Exception {
        // Two adult and one child seat are taken from 08:00, so its seats left go from 30 to 28.
        // In time order it is row 1.
        server.shift.take("5101002-208-0800", TOMORROW.toString(), 2, 1);
        DetailActivity detail = openDetail(openList("绵阳", "5101001", TOMORROW), 1);
        // The tips dialog shows the "tips" value from the server's common plan data as it is.
        assertEquals(server.shift.common.getString("tips"), text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_content)));
        // The detail date label uses an unpadded month and day, with a space before the weekday.
        assertEquals("出发日期：" + String.format("%d月%d日 %s", TOMORROW.getMonthValue(), TOMORROW.getDayOfMonth(), week(TOMORROW)),
                text(detail, R.id.detail_tv_top_date));
        // The price is shown twice: as "48" in the ticket field and as "48.0" in the bottom total.
        assertEquals("成都茶店子客运站 绵阳 08:00 5101002-208-0800 48 28 48.0", text(detail, R.id.detail_tv_based_station) + " "
                + text(detail, R.id.detail_tv_arrive_station) + " " + text(detail, R.id.detail_tv_based_time) + " "
                + text(detail, R.id.detail_tv_based_number) + " " + text(detail, R.id.detail_value_tv_ticket_money) + " "
                + text(detail, R.id.detail_value_tv_amount) + " " + text(detail, R.id.detail_tv_bottom_money_value));

        detail.findViewById(R.id.detail_bt_buy_tick).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(BuyTicketActivity.class.getName(), buy.getComponent().getClassName());
        // BuyTicketActivity receives the shift as one ordered string list, and the order of its 15
        // entries is fixed by this assertion. The date inside it is in the unpadded form built by
        // day().
        assertEquals(Arrays.asList("成都市", "成都茶店子客运站", "", "绵阳", "5101002-208-0800", "08:00", "28", "48", "大型高一",
                "5101002", day(TOMORROW), "208", "3", "1", "0"), buy.getStringArrayListExtra("initenList"));
    }

    @Test
    public void nearDepartureAsksBeforeBuying() throws Exception {
        // Sixty minutes ahead falls inside the two-hour window that the warning text names. Near
        // midnight, the date passed to openList follows this time into the next day.
        LocalDateTime soon = LocalDateTime.now().plusMinutes(60);
        String time = String.format("%02d:%02d", soon.getHour(), soon.getMinute());
        server.shift.templates.put(new JSONObject().put("carry_sta_id", "5101003").put("stop_name", "绵阳")
                .put("times", new JSONArray().put(time)).put("full_price", "50").put("seats", 9).put("child_seats", 0));
        AutoShiftActivity list = openList("绵阳", "5101001", soon.toLocalDate());
        // The row is found by its time, because the added shift's place in the time order changes
        // with the clock.
        DetailActivity detail = openDetail(list, times(list).indexOf(time));
        detail.findViewById(R.id.detail_bt_buy_tick).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前车票，在2个小时内发车，如需退票，请到始发车站综合窗口办理！", shadowOf(warning).getMessage().toString());
        // Nothing may start while the warning is open. Only the positive button continues to the
        // order form.
        assertNull(shadowOf(detail).getNextStartedActivity());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(BuyTicketActivity.class.getName(), waitForStart(detail).getComponent().getClassName());
    }

    @Test
    public void shiftWithBookingUrlIsNotSoldHere() throws Exception {
        // Row 0 of this route must refuse both buying and station information with toasts, and
        // start no other screen.
        DetailActivity detail = openDetail(openList("九寨沟", "5101002", TOMORROW), 0);
        detail.findViewById(R.id.detail_bt_buy_tick).performClick();
        assertEquals("暂不提供购票", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.detail_bt_sation_message).performClick();
        assertEquals("暂不提供该车站信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** Left at once, the detail ends its analytics page and shows no tips that arrive later. */
    @Test
    public void leavingDetailEndsItsAnalyticsPage() throws Exception {
        MobclickAgent.reset();
        CountDownLatch left = new CountDownLatch(1);
        // The plan-info reply is held until the latch opens. If that takes more than ten seconds,
        // the handler returns null, which fails the request instead of hanging the test.
        server.route("scqcp/api/v2/ticket/query_plan_info", request -> left.await(10, TimeUnit.SECONDS) ? new JSONObject().put("status", 1)
                .put("plan_info", "[{\"child_amount\": \"1\", \"tips\": \"请提前30分钟到站\"}]") : null);
        AutoShiftActivity list = openList("绵阳", "5101001", TOMORROW);
        ((ListView) list.findViewById(R.id.autoshift_lv_main)).performItemClick(null, 0, 0);
        // The detail is paused before its reply comes. The open-page list must then hold only the
        // list screen, so the detail's own page has already ended.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().pause().get();
        assertEquals(Arrays.asList("AutoShiftActivity"), MobclickAgent.getOpenPages());
        detail.finish();
        // The loading dialog is captured before the latch opens, so the wait below follows this
        // request and not a later dialog.
        final Dialog loading = ShadowDialog.getLatestDialog();
        left.countDown();
        waitFor("the plan tips", () -> !loading.isShowing());
        // After the late reply, the finished detail must not open its tips dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipsDialog);
    }

    /** Shifts of type 1 have no time of their own: the time sort puts them first, by tickets left. */
    @Test
    public void timeSortPutsTypeOneShiftsFirstByTicketsLeft() throws Exception {
        // Both type-1 shifts leave from 5101003, which the expected rows show as 成都新南门汽车站.
        server.shift.templates.put(new JSONObject("{\"carry_sta_id\": \"5101003\", \"stop_name\": \"绵阳\", \"times\": [\"10:00\", "
                + "\"11:00\"], \"full_price\": \"50\", \"seats\": 40, \"child_seats\": 0, \"sch_type_id\": \"1\"}"));
        // Taking 30 of 11:00's 40 seats leaves 10. That puts 11:00 before 10:00 under the order by
        // seats left, lowest first.
        server.shift.take("5101003-208-1100", TOMORROW.toString(), 30, 0);
        AutoShiftActivity list = openList("绵阳", "5101001", TOMORROW);
        list.findViewById(R.id.autoshift_rb_bottom_time).performClick();
        // Type-1 shifts are followed by the regular shifts in time order. Only the first five rows
        // are checked.
        assertEquals(Arrays.asList("11:00 成都新南门汽车站 10", "10:00 成都新南门汽车站 40", "07:00 成都城北客运中心 40",
                "08:00 成都茶店子客运站 30", "09:30 成都城北客运中心 40"), rows(list).subList(0, 5));
    }

    @Test
    public void smsShareCarriesTheShift() throws Exception {
        DetailActivity detail = openDetail(openList("绵阳", "5101001", TOMORROW), 0);
        detail.findViewById(R.id.detail_rb_share).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        // The share starts an SMS compose with no recipient ("smsto:"). The body names stations,
        // date, time and fare.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The fare in the message is 51, not the 45 full price.
        assertEquals("出发车站-成都城北客运中心；目的车站-绵阳；出发时间：" + TOMORROW + " 07:00，票价：51元", sms.getStringExtra("sms_body"));
    }

    @Test
    public void stationInfoOpensMapWithMarkerAndLocate() throws Exception {
        DetailActivity detail = openDetail(openList("绵阳", "5101001", TOMORROW), 0);
        detail.findViewById(R.id.detail_bt_sation_message).performClick();
        StationMessageActivity info = Robolectric.buildActivity(StationMessageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitLoaded();
        assertEquals("成都城北客运中心 成都市金牛区二环路北二段 川北、川东北方向 06:00-21:00 028-83175991",
                text(info, R.id.message_tv_nickname) + " " + text(info, R.id.message_tv_address) + " "
                + text(info, R.id.message_tv_route) + " " + text(info, R.id.message_tv_stationTime) + " "
                + text(info, R.id.message_tv_phone));

        info.findViewById(R.id.station_bt_map).performClick();
        StationMap map = Robolectric.buildActivity(StationMap.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // The map view is the first child of the bmap_View container, and the test reaches
        // BaiduMap through it.
        BaiduMap baidu = ((MapView) ((ViewGroup) map.findViewById(R.id.bmap_View)).getChildAt(0)).getMap();
        LatLng station = new LatLng(30.6968, 104.0785);
        // The station marker is the first overlay, at the coordinates that the station-info reply
        // gives for 成都城北客运中心.
        assertEquals(station, ((Marker) baidu.getOverlays().get(0)).getPosition());
        // The info window opens without a tap and repeats the station's time, phone and address
        // with their labels.
        View popup = baidu.getShownInfoWindow().getView();
        assertEquals("成都城北客运中心 运营时间：06:00-21:00 车站电话：028-83175991 车站地址：成都市金牛区二环路北二段",
                text(popup, R.id.popup_tv_title) + " " + text(popup, R.id.popup_tv_time) + " "
                + text(popup, R.id.popup_tv_phone) + " " + text(popup, R.id.popup_tv_address));

        map.findViewById(R.id.map_bt_load).performClick();
        // The locate button alone leaves the map centred on the station. Only a delivered fix
        // moves it.
        assertEquals(station, baidu.getMapStatus().target);
        BDLocation fix = new BDLocation();
        fix.setLatitude(30.7);
        fix.setLongitude(104.1);
        // A location fix is handed to the map's client directly. The map target must then move to
        // the fix's coordinates.
        map.mLocationClient.deliverLocation(fix);
        assertEquals(new LatLng(30.7, 104.1), baidu.getMapStatus().target);
    }

    @Test
    public void insuranceTermsOnlyWhereInsured() throws Exception {
        DetailActivity detail = openDetail(openList("绵阳", "5101001", TOMORROW), 0);
        // Shifts from 5101001 are insured, and the label shows the cover amount per policy.
        assertEquals("乘客意外伤害保险：每份保额30000.00元", text(detail, R.id.detail_insave_tv_sm));
        detail.findViewById(R.id.detail_inform_rl_find_insave_sm).performClick();
        InsaveDescript terms = Robolectric.buildActivity(InsaveDescript.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Spanned link = (Spanned) ((TextView) terms.findViewById(R.id.tv_zxsave_click1)).getText();
        // The terms text must contain at least one URLSpan. The first one has to cover exactly the
        // words "点击进入".
        URLSpan span = link.getSpans(0, link.length(), URLSpan.class)[0];
        assertEquals("点击进入", link.subSequence(link.getSpanStart(span), link.getSpanEnd(span)).toString());

        // Row 1 of the route to 乐山 from 5101003 is uninsured. The label and the tap both answer
        // with the same notice, and no screen starts.
        detail = openDetail(openList("乐山", "5101003", TOMORROW), 1);
        assertEquals("该车站暂不提供保险！", text(detail, R.id.detail_insave_tv_sm));
        detail.findViewById(R.id.detail_inform_rl_find_insave_sm).performClick();
        assertEquals("该车站暂不提供保险！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The shift list as FindActivity opens it: from 成都市 to stop on day. */
    static AutoShiftActivity openList(String stop, String carryStaId, LocalDate day) throws Exception {
        // stationList is ordered as departure city, stop, city id, departure station id. timeList
        // is weekday, month, day, year, all unpadded strings.
        Intent intent = new Intent()
                .putStringArrayListExtra("stationList", new ArrayList<String>(Arrays.asList("成都市", stop, "5101", carryStaId)))
                .putStringArrayListExtra("timeList", new ArrayList<String>(Arrays.asList(week(day),
                        "" + day.getMonthValue(), "" + day.getDayOfMonth(), "" + day.getYear())));
        AutoShiftActivity list = Robolectric.buildActivity(AutoShiftActivity.class, intent).setup().get();
        // Waits for the query started by setup(), so callers see a loaded list.
        waitLoaded();
        return list;
    }

    /** Taps row position of the list and opens the detail it starts, once its plan tips show. */
    static DetailActivity openDetail(AutoShiftActivity list, int position) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.autoshift_lv_main);
        // The position is also passed as the row id, which list screens commonly use to pick the
        // shift.
        view.performItemClick(null, position, position);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail is returned only after its plan request has answered and shown the tips
        // dialog. Later assertions can then read a filled screen.
        waitFor("the plan tips", () -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        return detail;
    }

    /** Waits until the screen's loading dialog closes. */
    static void waitLoaded() throws Exception {
        // Takes the latest dialog at once. It must be called right after the action that shows the
        // loading dialog, or it may catch an older dialog that is already closed and return before
        // the reply.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the reply", () -> !loading.isShowing());
    }

    static Intent picked(LocalDate day) {
        // All fields are strings, and the month is 1 to 12, as the calendar screen returns them.
        return new Intent().putExtra("year", "" + day.getYear()).putExtra("month", "" + day.getMonthValue())
                .putExtra("day", "" + day.getDayOfMonth()).putExtra("week", week(day));
    }

    static String week(LocalDate day) {
        // getValue() gives 1 for Monday to 7 for Sunday; % 7 turns Sunday into 0 and leaves the
        // other days as they are.
        return WEEK[day.getDayOfWeek().getValue() % 7];
    }

    static String day(LocalDate day) {
        // Unpadded, so month 1 day 2 ends in "-1-2". This matches the date inside the buy intent's
        // list, not LocalDate.toString().
        return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
    }

    static HorizontalListView strip(Activity list) {
        return (HorizontalListView) list.findViewById(R.id.autoshiift_lv_station_list);
    }

    static List<ShiftInform> shifts(Activity list) {
        // Reads the adapter's own list, so the result follows the current station filter and sort
        // order.
        return ((AutoShiftAdapter) ((ListView) list.findViewById(R.id.autoshift_lv_main)).getAdapter()).sationList;
    }

    static List<String> rows(Activity list) {
        List<String> rows = new ArrayList<String>();
        for (ShiftInform shift : shifts(list)) {
            // Rows are "time station seats-left". A change in any of these fields shows up in the
            // compared lists.
            rows.add(shift.time + " " + shift.basedStation + " " + shift.amount);
        }
        return rows;
    }

    static List<String> times(Activity list) {
        List<String> times = new ArrayList<String>();
        for (ShiftInform shift : shifts(list)) {
            times.add(shift.time);
        }
        return times;
    }

    static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    static String text(View view) {
        // Fails with ClassCastException if the view found is not a TextView.
        return ((TextView) view).getText().toString();
    }
}

/*
 * Tests station and date selection in Robolectric, starting each action from where the user would.
 * The home screen opens the origin and destination pickers and the calendar. The tests drive their
 * letter bars, search boxes and list clicks, then pass each picker's result back to FindActivity
 * with receiveResult. Other tests start the station sync from Splash, from the 更新车站 button and
 * from MoreService, after changing rows on the inherited test server. They check versions and rows
 * by reading the app's SQLite file ticket10.db directly through query. Loads, filters and syncs
 * finish asynchronously, so the tests poll with waitFor.
 */
package com.caltevan.probuyticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import calendar.CalendarActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.caltevan.probuyticket.zh.carbyticket.ArriveStationActivity;
import com.caltevan.probuyticket.zh.carbyticket.AutoShiftActivity;
import com.caltevan.probuyticket.zh.carbyticket.BasedStationActicity;
import com.caltevan.probuyticket.zh.carbyticket.FindActivity;
import com.caltevan.probuyticket.zh.carbyticket.MoreService;
import com.caltevan.probuyticket.zh.carbyticket.StationMap;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.DBM;
import com.caltevan.probuyticket.zh.util.TextAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The station pickers, the date picker and the station-data syncs, from where the user starts them. */
@RunWith(RobolectricTestRunner.class)
public class StationTest extends AppTestCase {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1: Sunday is 1 in Calendar, so 周日 sits at index 0.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    @Test
    public void originPickerJumpsSearchesAndSavesCity() throws Exception {
        // A saved destination lets the test check that picking a new origin clears it.
        setPref("ARRIVE_STATION", "乐山");
        FindActivity home = home();
        Intent open = open(home, R.id.find_bt_based_station, BasedStationActicity.class);
        BasedStationActicity picker = Robolectric.buildActivity(BasedStationActicity.class, open).setup().get();
        // Waits for all 15 origin cities, each letter group headed by its letter.
        ListView list = rows(picker, R.id.basedstation_lv_main, 15);
        touchLetter(picker, R.id.MyLetterListView01, 'G');
        // Touching G scrolls the list so the first G city, at position 3, is on top with its G
        // header.
        assertEquals(3, list.getFirstVisiblePosition());
        assertEquals("G\n广安市\n", screenText(list.getChildAt(0)));
        // The touched letter is also shown in the overlay window.
        assertEquals("G", overlay(picker));

        EditText input = (EditText) picker.findViewById(R.id.basedstation_et_input);
        shadowOf(picker).setCurrentFocus(input);
        input.setText("my");
        // Filtered rows carry no letter header, unlike rows of the full list; pinyin initials my
        // leave 绵阳市 alone.
        assertEquals("绵阳市\n", screenText(rows(picker, R.id.basedstation_lv_main, 1).getChildAt(0)));
        // Full pinyin filters too: guang leaves two rows, with 广安市 first.
        input.setText("guang");
        assertEquals("广安市\n", firstRow(rows(picker, R.id.basedstation_lv_main, 2)));
        // Emptying the box restores the 15 rows with headers and brings the letter bar back.
        clearByHand(input);
        assertEquals("C\n成都市\n", firstRow(rows(picker, R.id.basedstation_lv_main, 15)));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.MyLetterListView01).getVisibility());
        input.setText("my");
        // The quit button clears a search the same way, back to 15 rows.
        picker.findViewById(R.id.basedstation_bt_quit).performClick();
        rows(picker, R.id.basedstation_lv_main, 15);
        // Chinese characters filter as well; 眉 leaves one row.
        input.setText("眉");
        list = rows(picker, R.id.basedstation_lv_main, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric does not pass results between activities by itself, so the picker's result
        // is handed to home by hand.
        shadowOf(home).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("眉山市", text(home, R.id.find_tv_based_city));
        // The pick stores both the city name and its id, 5114.
        assertEquals("5114", pref("CITY_ID"));
        assertEquals("眉山市", pref("BASED_CITY"));
        // A fresh home screen shows the destination prompt: the new origin cleared the saved
        // destination 乐山.
        assertEquals("请选择目的城市", text(home(), R.id.find_tv_arrive_city));

        // Back picks nothing: empty strings, and the home screen keeps its city.
        BasedStationActicity again = Robolectric.buildActivity(BasedStationActicity.class, open).setup().get();
        again.findViewById(R.id.basedstation_bt_back).performClick();
        Intent none = shadowOf(again).getResultIntent();
        assertEquals(Arrays.asList(1, "", ""), Arrays.asList(shadowOf(again).getResultCode(),
                none.getStringExtra("cityName"), none.getStringExtra("cityId")));
        // The back result, code 1 with empty strings, must leave the displayed city as it was.
        shadowOf(home).receiveResult(open, 1, none);
        assertEquals("眉山市", text(home, R.id.find_tv_based_city));
    }

    @Test
    public void destinationPickerNeedsOriginThenSavesStop() throws Exception {
        FindActivity home = home();
        home.findViewById(R.id.find_bt_arrive_station).performClick();
        // Without an origin, the destination button only shows this toast and starts nothing.
        waitFor("the origin prompt", () -> "请选择出发城市".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());

        setPref("BASED_CITY", "成都市");
        setPref("CITY_ID", "5101");
        home = home();
        Intent open = open(home, R.id.find_bt_arrive_station, ArriveStationActivity.class);
        // The saved origin name and id travel to the destination picker as the extras city and
        // cityId.
        assertEquals("成都市/5101", open.getStringExtra("city") + "/" + open.getStringExtra("cityId"));
        ArriveStationActivity picker = Robolectric.buildActivity(ArriveStationActivity.class, open).setup().get();
        ListView list = rows(picker, R.id.arrivestation_lv_main, 12);
        touchLetter(picker, R.id.arrivestation_LetterListView01, 'J');
        // Touching J puts the first J stop, at position 4, on top with its header.
        assertEquals(4, list.getFirstVisiblePosition());
        assertEquals("J\n江油\n", screenText(list.getChildAt(0)));

        EditText input = (EditText) picker.findViewById(R.id.arrivestation_et_input);
        shadowOf(picker).setCurrentFocus(input);
        // The initials jzg leave a single row.
        input.setText("jzg");
        rows(picker, R.id.arrivestation_lv_main, 1);
        clearByHand(input);
        assertEquals("D\n德阳\n", firstRow(rows(picker, R.id.arrivestation_lv_main, 12)));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.arrivestation_LetterListView01).getVisibility());
        input.setText("jzg");
        list = rows(picker, R.id.arrivestation_lv_main, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(home).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("九寨沟", text(home, R.id.find_tv_arrive_city));
        // The pick stores the stop name and its station id, 5101002.
        assertEquals("九寨沟/5101002", pref("ARRIVE_STATION") + "/" + pref("CARRY_STA_ID"));
    }

    /** With the station load failed, both pickers still take the letter bar, typing and 清除. */
    @Test
    public void pickersWithoutStationsTakeLettersTypingAndClear() throws Exception {
        // Port 1 on localhost refuses connections, so the pickers' station load fails.
        BasicString.newUrl = "http://127.0.0.1:1/";
        touchTypeAndClear(Robolectric.buildActivity(BasedStationActicity.class).setup().get(),
                R.id.MyLetterListView01, R.id.basedstation_et_input, R.id.basedstation_bt_quit);
        touchTypeAndClear(Robolectric.buildActivity(ArriveStationActivity.class, new Intent().putExtra("city", "成都市")
                .putExtra("cityId", "5101")).setup().get(), R.id.arrivestation_LetterListView01, R.id.arrivestation_et_input,
                R.id.arrivestation_bt_quit);
    }

    /** The station adapter's letter index: each letter at its first row, in the whole and in a filtered list. */
    @Test
    public void stationAdapterIndexesFirstRowOfEachLetter() throws Exception {
        ArrayList<Map<String, String>> stations = new ArrayList<Map<String, String>>();
        for (String name : new String[] {"德阳", "成都", "达州", "绵阳"}) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("city", "成都市");
            row.put("station", name);
            // Each row's position field is its index in input order: 德阳 0, 成都 1, 达州 2, 绵阳 3.
            row.put("position", String.valueOf(stations.size()));
            stations.add(row);
        }
        TextAdapter adapter = new TextAdapter(RuntimeEnvironment.getApplication(), stations, false);
        // The rows are given out of letter order, yet the index reads C=0, D=1, M=3: both D
        // stations share one entry at 1 and 绵阳 is at 3, so positions follow letter order, not
        // input order.
        assertEquals("{C=0, D=1, M=3}", new TreeMap<String, Integer>(adapter.alphaIndexer).toString());
        // Filtering on yang leaves 德阳 and 绵阳; the filter publishes its result later, hence the
        // wait.
        adapter.getFilter().filter("yang");
        waitFor("德阳 and 绵阳", () -> adapter.getCount() == 2);
        // In the filtered list 绵阳 is the second row, so section M maps to position 1.
        assertEquals(1, adapter.getPositionForSection('M'));
    }

    @Test
    public void datePickerResultReachesHomeAndShiftList() throws Exception {
        FindActivity home = home();
        home.findViewById(R.id.find_bt_based_time).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        CalendarActivity picker = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
        // The last day of this month, picked as a screen reader user taps it.
        Calendar day = Calendar.getInstance();
        // The last day of the current month is never before today, so the picker accepts it
        // whatever day the test runs.
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The calendar's day grid is a framework class not in the public API, so it is found by
        // class name.
        View month = find(picker.findViewById(R.id.calendar_cv_main), "android.widget.SimpleMonthView");
        // The month view's accessibility provider takes the day of the month as its virtual view
        // id, so the day is clicked without touch coordinates.
        month.getAccessibilityNodeProvider().performAction(day.get(Calendar.DAY_OF_MONTH), AccessibilityNodeInfo.ACTION_CLICK, null);
        picker.findViewById(R.id.calendar_bt_sure).performClick();
        Intent date = shadowOf(picker).getResultIntent();
        String week = WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
        // Result code 3, then year, month (1-based, since Calendar.MONTH starts at 0), day and
        // week name, all as strings.
        assertEquals(Arrays.asList(3, "" + day.get(Calendar.YEAR), "" + (day.get(Calendar.MONTH) + 1), "" + day.get(Calendar.DAY_OF_MONTH), week),
                Arrays.asList(shadowOf(picker).getResultCode(), date.getStringExtra("year"), date.getStringExtra("month"),
                        date.getStringExtra("day"), date.getStringExtra("week")));
        shadowOf(home).receiveResult(open, 3, date);
        // Home pads month and day to two digits: March 5 shows as 03月 and 05.
        assertEquals(String.format("%02d月/%02d/%s", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), week),
                text(home, R.id.find_tv_begin_month) + "/" + text(home, R.id.find_tv_begin_day) + "/" + text(home, R.id.find_tv_begin_week));

        Intent shifts = new Intent().putStringArrayListExtra("stationList", new ArrayList<String>(Arrays.asList("成都市", "绵阳", "5101", "5101001")))
                .putStringArrayListExtra("timeList", new ArrayList<String>(Arrays.asList("周一", "1", "4", "2100")));
        AutoShiftActivity list = Robolectric.buildActivity(AutoShiftActivity.class, shifts).setup().get();
        list.findViewById(R.id.autoshift_top_bt_time).performClick();
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), again.getComponent().getClassName());
        shadowOf(list).receiveResult(again, 3, date);
        // The shift list shows the same date unpadded, as month 月 day 日 followed by the week name.
        assertEquals((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日" + week, text(list, R.id.autoshift_tv_title_time));
    }

    @Test
    public void homePadsDateAndRefusesPastDate() throws Exception {
        FindActivity home = home();
        home.findViewById(R.id.find_bt_based_time).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // A date in 2100 is accepted and shown padded: 03月/05/周五.
        shadowOf(home).receiveResult(open, 3, date("2100", "3", "5", "周五"));
        assertEquals("03月/05/周五", text(home, R.id.find_tv_begin_month) + "/" + text(home, R.id.find_tv_begin_day) + "/" + text(home, R.id.find_tv_begin_week));

        Calendar past = Calendar.getInstance();
        // Yesterday's date is refused with a toast, and the shown date stays at 03月/05/周五.
        past.add(Calendar.DAY_OF_MONTH, -1);
        shadowOf(home).receiveResult(open, 3, date("" + past.get(Calendar.YEAR), "" + (past.get(Calendar.MONTH) + 1),
                "" + past.get(Calendar.DAY_OF_MONTH), WEEK[past.get(Calendar.DAY_OF_WEEK) - 1]));
        assertEquals("您选择的时间小于当前时间！请重新选择时间", ShadowToast.getTextOfLatestToast());
        assertEquals("03月/05/周五", text(home, R.id.find_tv_begin_month) + "/" + text(home, R.id.find_tv_begin_day) + "/" + text(home, R.id.find_tv_begin_week));
    }

    @Test
    public void splashSyncWritesNewUpdatedAndDeletedRows() throws Exception {
        // Splash starts the station sync; ZD_VERSION reaching 6 means it has finished.
        Robolectric.buildActivity(Splash.class).setup();
        waitForVersion(6);
        // The first sync stores 15 origin cities and 34 stops.
        assertEquals("15/34", query("select count(*) from ZORIGIN_STATIONS") + "/" + query("select count(*) from ZTARGET_STATIONS"));
        // Each row keeps the version it arrived with.
        assertEquals("6", query("select ZVERSION from ZTARGET_STATIONS where ZTABLEID = 208"));

        // Four changes on the server (rename 213, delete 214, add 235 as a copy of 215, rename
        // city 5101) take the version from 6 to 10, and each changed row gets its own version: 213
        // gets 7, 235 gets 9, the city 10.
        server.stations.put("targets", server.stations.row("targets", "213").put("stop_name", "江油北"));
        server.stations.delete("targets", "214");
        server.stations.put("targets", server.stations.row("targets", "215").put("id", "235").put("stop_name", "剑阁"));
        // The sync updates an origin city of id 1 in place (ids above 1 are inserted).
        server.stations.put("start_cities", server.stations.row("start_cities", "5101").put("id", "1").put("city_name", "成都"));
        Robolectric.buildActivity(Splash.class).setup();
        waitForVersion(10);
        // Row 214 is gone, while 215 and 216 keep version 4.
        assertEquals("213 江油北 7,215 广元 4,216 德阳 4,235 剑阁 9",
                query("select ZTABLEID || ' ' || ZSTOP_NAME || ' ' || ZVERSION from ZTARGET_STATIONS where ZCITY_ID = 5107 order by ZTABLEID"));
        assertEquals("成都 10", query("select ZCITY_NAME || ' ' || ZVERSION from ZORIGIN_STATIONS where ZCITY_ID = 5101"));
    }

    /** 更新车站, pressed twice: each press syncs every page and stores the newest version. */
    @Test
    public void updateButtonStoresEveryRow() throws Exception {
        FindActivity home = home();
        // The local version starts below the server's, so this press fetches every row.
        home.findViewById(R.id.version_car_station_bt).performClick();
        waitFor("the update", () -> "更新完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6/15/34", query("select ZVERSION from ZD_VERSION") + "/" + query("select count(*) from ZORIGIN_STATIONS")
                + "/" + query("select count(*) from ZTARGET_STATIONS"));

        // Pressed again with more than a page (1000 rows) of new stops: every page, then the newest version.
        for (int id = 1000; id <= 2000; id++) {
            // Adds 1001 stops, ids 1000 to 2000, each a copy of 201 with a new version: 6 + 1001 =
            // 1007, and 34 + 1001 = 1035 stops.
            server.stations.put("targets", server.stations.row("targets", "201").put("id", String.valueOf(id)));
        }
        // Clears the first 更新完成！ so the wait below matches only the second press.
        ShadowToast.reset();
        home.findViewById(R.id.version_car_station_bt).performClick();
        waitFor("the second update", () -> "更新完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1007/1035", query("select ZVERSION from ZD_VERSION") + "/" + query("select count(*) from ZTARGET_STATIONS"));
    }

    @Test
    public void emptyOrFailedAnswerLeavesStoredData() throws Exception {
        DBM db = new DBM(RuntimeEnvironment.getApplication());
        // Marks local data as version 6 while the tables stay empty, so the counts show only what
        // later presses write.
        db.addSql("update ZD_VERSION set ZVERSION = 6");
        db.closeDB();
        FindActivity home = home();
        // Nothing newer than 6: the server answers {}.
        home.findViewById(R.id.version_car_station_bt).performClick();
        // The server counts requests; after one answer of {} nothing is written.
        waitFor("the answer", () -> server.stations.asked == 1);

        server.stations.put("targets", server.stations.row("targets", "201").put("id", "240"));
        // A refused connection shows the network toast and writes nothing: still version 6 and no
        // stops.
        BasicString.baseUrl = "http://127.0.0.1:1/";
        home.findViewById(R.id.version_car_station_bt).performClick();
        waitFor("the network toast", () -> "当前网络不可用，请检查您的网络设置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6/0", query("select ZVERSION from ZD_VERSION") + "/" + query("select count(*) from ZTARGET_STATIONS"));

        // With the server reachable again, the waiting row 240 arrives as version 7.
        BasicString.baseUrl = server.url();
        home.findViewById(R.id.version_car_station_bt).performClick();
        waitFor("the update", () -> "更新完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7/240", query("select ZVERSION from ZD_VERSION") + "/" + query("select ZTABLEID from ZTARGET_STATIONS"));
    }

    @Test
    public void moreServiceUpdatesWhenHostStartsIt() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        waitForVersion(6);
        // Five server changes (new city 5119, its stop 236, deleting 214, renaming 5117 and 221)
        // take the version from 6 to 11.
        server.stations.put("start_cities", server.stations.row("start_cities", "5101").put("id", "116")
                .put("city_id", "5119").put("city_name", "巴中市").put("full_name", "bazhong"));
        server.stations.put("targets", server.stations.row("targets", "201").put("id", "236").put("city_id", "5119")
                .put("starting_city_id", "5119").put("stop_name", "通江"));
        server.stations.delete("targets", "214");
        server.stations.put("start_cities", server.stations.row("start_cities", "5117").put("city_name", "达川市"));
        server.stations.put("targets", server.stations.row("targets", "221").put("stop_name", "涪城"));
        // MoreService runs the sync with no screen open.
        Robolectric.buildService(MoreService.class).create().startCommand(0, 1);
        waitForVersion(11);
        assertEquals("巴中市/通江/0/达川市/涪城", query("select ZCITY_NAME from ZORIGIN_STATIONS where ZCITY_ID = 5119") + "/"
                + query("select ZSTOP_NAME from ZTARGET_STATIONS where ZTABLEID = 236") + "/"
                + query("select count(*) from ZTARGET_STATIONS where ZTABLEID = 214") + "/"
                + query("select ZCITY_NAME from ZORIGIN_STATIONS where ZCITY_ID = 5117") + "/"
                + query("select ZSTOP_NAME from ZTARGET_STATIONS where ZTABLEID = 221"));
    }

    /** Closing the station map stops its location client: no later fix reaches the map. */
    @Test
    public void stationMapStopsLocationWhenClosed() {
        ActivityController<StationMap> map = Robolectric.buildActivity(StationMap.class, new Intent()
                .putExtra("coordinate_x", "104.0785").putExtra("coordinate_y", "30.6968")).setup();
        LocationClient client = map.get().mLocationClient;
        map.pause().stop().destroy();
        assertFalse(client.deliverLocation(new BDLocation()));
    }

    private FindActivity home() {
        // Stores secret as 1 so FindActivity does not open its privacy dialog.
        setPref("secret", "1");
        return Robolectric.buildActivity(FindActivity.class).setup().get();
    }

    /** Clicks a home button and returns the intent of the screen it opens, after checking its class. */
    private static Intent open(Activity home, int button, Class<?> screen) throws Exception {
        home.findViewById(button).performClick();
        // The picker may start after a delay, so its intent is polled for.
        Intent open = waitForStart(home);
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return open;
    }

    /** Waits until the list holds count rows and shows them, and returns it. */
    private static ListView rows(Activity screen, int id, final int count) throws Exception {
        final ListView list = (ListView) screen.findViewById(id);
        // A matching count is not enough: the list must also have laid out its children, or
        // getChildAt(0) would return null.
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && !list.isLayoutRequested() && list.getChildCount() > 0);
        return list;
    }

    /** After the picker's load has failed: touches M, types "my", presses 清除; the letter bar is back. */
    private static void touchTypeAndClear(Activity picker, int bar, int input, int quit) throws Exception {
        // The picker's loading dialog closes once the failed load ends.
        waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
        touchLetter(picker, bar, 'M');
        EditText text = (EditText) picker.findViewById(input);
        shadowOf(picker).setCurrentFocus(text);
        text.setText("my");
        picker.findViewById(quit).performClick();
        // Expects empty text and a visible bar: VISIBLE is 0, so the joined string is /0.
        assertEquals("/" + View.VISIBLE, text.getText() + "/" + picker.findViewById(bar).getVisibility());
    }

    /** Deletes the input's text one character at a time, from the end. */
    private static void clearByHand(EditText input) {
        while (input.length() > 0) {
            // Deleting one character at a time sends a text change at each step, as pressing
            // backspace would.
            input.getText().delete(input.length() - 1, input.length());
        }
    }

    private static String firstRow(ListView list) {
        // Builds row 0 anew from the adapter, so the result does not depend on how the list is
        // scrolled.
        return screenText(list.getAdapter().getView(0, null, list));
    }

    /** Touches the letter bar at the letter. */
    private static void touchLetter(Activity screen, int bar, char letter) {
        View view = screen.findViewById(bar);
        // The bar is split into 26 equal bands, A to Z, and the touch lands mid-band: for G, y =
        // height × 6.5 / 26.
        float y = view.getHeight() * (letter - 'A' + 0.5f) / 26;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // Runs the posted scroll and overlay updates before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the letter overlay the screen shows in a window of its own. */
    private static String overlay(Activity screen) {
        // The overlay is a window of its own, so it is looked up among the window manager's views,
        // not in the activity's view tree.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                return ((TextView) view).getText().toString();
            }
        }
        // No visible text view: no overlay is showing.
        return null;
    }

    private static View find(View view, String className) {
        // Depth-first search that returns the first view whose class name matches exactly, or
        // null.
        if (view.getClass().getName().equals(className)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent date(String year, String month, String day, String week) {
        return new Intent().putExtra("year", year).putExtra("month", month).putExtra("day", day).putExtra("week", week);
    }

    private static void waitForVersion(final int version) throws Exception {
        // Polls ZD_VERSION, which the syncs update after writing their rows.
        waitFor("version " + version, () -> query("select ZVERSION from ZD_VERSION").equals("" + version));
    }

    /** The values of the first column, joined by commas; "" before the app made its database. */
    private static String query(String sql) {
        // Reads the app's database file directly, read-only, so the checks see what the app has
        // written.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("ticket10.db");
        if (!file.exists()) {
            return "";
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            // Rows are joined by commas, e.g. three rows give a,b,c; no rows give an empty string.
            out.append(out.length() > 0 ? "," : "").append(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return out.toString();
    }
}

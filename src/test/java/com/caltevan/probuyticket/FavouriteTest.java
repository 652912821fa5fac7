/*
 * Exercises the favourites screen and the notices menu. Favourites are added from ShiftTest's
 * shift list and detail screens through a confirm dialog. FavoritActivity then lists them from the
 * local favorit table (read straight through UserinformBM in one test), but only once the storage
 * permission is granted. The dialog helpers press the latest alert dialog's positive button and
 * read its message, so each step depends on which dialog was shown last.
 */
package com.caltevan.probuyticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.caltevan.probuyticket.zh.carbyticket.AutoShiftActivity;
import com.caltevan.probuyticket.zh.carbyticket.DetailActivity;
import com.caltevan.probuyticket.zh.carbyticket.FavoritActivity;
import com.caltevan.probuyticket.zh.carbyticket.FindActivity;
import com.caltevan.probuyticket.zh.carbyticket.NoticeActivity;
import com.caltevan.probuyticket.zh.carbyticket.NoticeListActivity;
import com.caltevan.probuyticket.zh.carbyticket.SecretListActivity;
import com.caltevan.probuyticket.zh.db.UserinformBM;
import com.caltevan.probuyticket.zh.util.SecretText;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites (added from a shift's detail, listed, opened, deleted) and the notices menu. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest extends AppTestCase {

    /**
     * The same date goes into the favourites screen's extras and is expected back in the timeList
     * the favourite opens.
     */
    static final LocalDate DAY = ShiftTest.TOMORROW;

    @Test
    public void favouriteIsListedOpensItsShiftsAndDeletes() throws Exception {
        AutoShiftActivity shifts = ShiftTest.openList("绵阳", "5101001", DAY);
        // Details 1 and 4 hold the same favourite, so the second add is refused and the list later
        // shows one row.
        assertEquals("收藏成功！", favourite(ShiftTest.openDetail(shifts, 1)));
        assertEquals("已经收藏该班次！", favourite(ShiftTest.openDetail(shifts, 4)));

        // Without this grant the list stays empty, as refusedStorageShowsToastAndNoList shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FavoritActivity favourites = openFavourites();
        ListView list = (ListView) favourites.findViewById(R.id.favorit_lv_main);
        // The rows are counted after pressing the bottom time button, the same step the
        // refused-storage test takes before finding none.
        favourites.findViewById(R.id.favorit_bt_bottom_time).performClick();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("成都市 → 绵阳 成都茶店子客运站", ShiftTest.text(row, R.id.item_favorit_route) + " "
                + ShiftTest.text(row, R.id.item_favorit_station));
        // Opening a favourite starts the shift list and closes the favourites screen.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(favourites).getNextStartedActivity();
        assertEquals(AutoShiftActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("成都市", "绵阳", "5101", "5101002"), open.getStringArrayListExtra("stationList"));
        // The order is weekday, month, day, year, built with "" + int, so no zero padding.
        assertEquals(Arrays.asList(ShiftTest.week(DAY), "" + DAY.getMonthValue(), "" + DAY.getDayOfMonth(), "" + DAY.getYear()),
                open.getStringArrayListExtra("timeList"));
        assertTrue(favourites.isFinishing());

        favourites = openFavourites();
        list = (ListView) favourites.findViewById(R.id.favorit_lv_main);
        // The long-click listener is called directly with a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("确认删除该条记录？", confirm("删除"));
        assertEquals(0, list.getAdapter().getCount());
        // Deleting the last row shows the empty notice, and confirming it closes the screen.
        assertEquals("尚无收藏班次！", confirm("知道了"));
        assertTrue(favourites.isFinishing());
    }

    /** A check after a call that closed the favourites database (here the add) opens it again. */
    @Test
    public void favouriteCheckAfterAddOpensDatabaseAgain() {
        // The database helper is used without any activity.
        UserinformBM favourites = new UserinformBM(RuntimeEnvironment.getApplication());
        favourites.addSql("insert into favorit(city_id,start_station,end_station,start_city,end_city,auto_shift)"
                + " values ('5101','成都城北客运中心','绵阳','成都市','5101001','绵阳')");
        // The four query arguments must match the row just inserted for the first column to read
        // 1.
        Cursor cursor = favourites.queryIsFavorit("成都城北客运中心", "绵阳", "5101", "5101001");
        cursor.moveToNext();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void refusedStorageShowsToastAndNoList() throws Exception {
        FavoritActivity favourites = openFavourites();
        // Finds RxPermissions' fragment by its tag and gives it a refusal, as the system would.
        favourites.getFragmentManager().findFragmentByTag(RxPermissions.FRAGMENT_TAG).onRequestPermissionsResult(
                RxPermissions.REQUEST_CODE, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("访问权限已被您拒绝", ShadowToast.getTextOfLatestToast());
        favourites.findViewById(R.id.favorit_bt_bottom_time).performClick();
        assertEquals(0, ((ListView) favourites.findViewById(R.id.favorit_lv_main)).getAdapter().getCount());
    }

    @Test
    public void noticesMenuShowsPurchaseNoticeAndPrivacyText() throws Exception {
        setPref("secret", "1");
        // The notice screen must show the text it loads from the server, so the test waits for it.
        server.home.notice = "购票须知：请携带身份证件。";
        FindActivity home = Robolectric.buildActivity(FindActivity.class).setup().get();
        home.findViewById(R.id.find_bt_bottom_state).performClick();
        Activity menu = Robolectric.buildActivity(NoticeListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.buy_notice).performClick();
        final NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        waitFor("the notice", () -> text(notice, R.id.notice_content_tv_text).equals(server.home.notice));
        menu.findViewById(R.id.secret_notice).performClick();
        SecretListActivity secret = Robolectric.buildActivity(SecretListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The privacy text is compared without waiting: it is the text bundled as
        // SecretText.CONTENT.
        assertEquals(SecretText.CONTENT, text(secret, R.id.secret_list_tv_text));
    }

    /** Adds the detail's shift to the favourites and returns what the app says. */
    static String favourite(DetailActivity detail) {
        detail.findViewById(R.id.detail_rb_favorit).performClick();
        // Every add asks this confirmation first; the result toast follows the press.
        assertEquals("是否收藏该车次信息？", confirm("确定"));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the positive button of the dialog shown last and returns its message. */
    static String confirm(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the button label first stops the helper from pressing a different dialog than
        // the step expects.
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the press posted before the message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Year, month and day are strings without zero padding, matching what the favourites screen
     * gets from the app.
     */
    static FavoritActivity openFavourites() {
        return Robolectric.buildActivity(FavoritActivity.class, new Intent().putExtra("year", "" + DAY.getYear())
                .putExtra("month", "" + DAY.getMonthValue()).putExtra("day", "" + DAY.getDayOfMonth())
                .putExtra("week", ShiftTest.week(DAY))).setup().get();
    }
}

/*
 * Checks rules that run without a network: ID-number validation, the total-price string, parsing
 * of a shift-query reply, and the button on the notice screen that leads to favourites. Each test
 * calls its code once and compares the result with fixed expected values.
 */
package com.caltevan.probuyticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltevan.probuyticket.zh.carbyticket.FavoritActivity;
import com.caltevan.probuyticket.zh.carbyticket.NoticeListActivity;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.ShiftInform;
import com.caltevan.probuyticket.zh.define.AnalysisJson;
import com.caltevan.probuyticket.zh.define.ValidTools;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the first commit's code that need no server, and a screen opened through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void idNumberCheckDigit() {
        // Accepts a lower-case x as the final check character. The next case changes only that
        // last character and must be rejected. The third also changes the date digits to a
        // February 30.
        assertTrue(ValidTools.isIDNumber("11010519491231002x"));
        assertFalse(ValidTools.isIDNumber("110105194912310021"));
        assertFalse(ValidTools.isIDNumber("110105194902300021"));
    }

    @Test
    public void allPriceAddsInsuranceToTickets() {
        // With no insurance entries the total is just tickets times price: 2 × 45 gives "90.00",
        // always with two decimals.
        assertEquals("90.00", BasicString.getAllPrice("", 2, 45f));
        // The two underscore-separated insurance entries must raise the same two tickets by
        // exactly 3.50, to "93.50".
        assertEquals("93.50", BasicString.getAllPrice("a_1_0.5,b_2_0", 2, 45f));
    }

    @Test
    public void shiftReplyParsesUntilBrokenRow() {
        String row = "{\"carry_sta_name\":\"城北站\",\"stop_name\":\"绵阳\",\"end_sta_name\":\"绵阳站\","
                + "\"sch_type_name\":\"普通\",\"sch_type_id\":\"1\",\"bus_type_name\":\"大型\",\"sch_id\":\"S1\","
                + "\"full_price\":\"45\",\"half_price\":\"23\",\"carry_sta_id\":\"10\",\"sign_id\":\"G1\","
                + "\"drv_date_time\":\"2030-01-02 08:30\",\"amount\":\"30\",\"mile\":\"120\",\"mot_name\":\"客运\","
                + "\"pass_id\":\"P\",\"extra_flag\":\"0\",\"child_amount\":\"2\",\"booking_url\":\"\","
                + "\"service_price\":\"3\",\"is_insure\":\"0\"}";
        // The second row carries only one field, so parsing must stop there and keep the single
        // complete row before it.
        ArrayList<ShiftInform> list = AnalysisJson.getList(
                "{\"ticket_lines_query\":[" + row + ",{\"carry_sta_name\":\"x\"}]}", "成都", 0);
        assertEquals(1, list.size());
        // drv_date_time is split at its space: "08:30" becomes time and "2030-01-02" becomes date.
        assertEquals("08:30", list.get(0).time);
        assertEquals("2030-01-02", list.get(0).date);
        // basedCity comes from the second argument, not from any field of the reply.
        assertEquals("成都", list.get(0).basedCity);
        // A reply without the ticket_lines_query array yields an empty list rather than an
        // exception.
        assertEquals(0, AnalysisJson.getList("{}", "成都", 0).size());
    }

    @Test
    public void noticeMenuOpensFavourites() {
        // The "year" extra given to the notice screen must be passed on unchanged to the
        // favourites screen it starts.
        Activity menu = Robolectric.buildActivity(NoticeListActivity.class,
                new Intent().putExtra("year", "2030")).setup().get();
        menu.findViewById(R.id.buy_favorit).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(FavoritActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2030", next.getStringExtra("year"));
    }
}

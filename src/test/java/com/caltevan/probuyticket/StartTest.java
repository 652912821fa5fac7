/*
 * Drives the app's launch screens in Robolectric against the server inherited from AppTestCase. A
 * first Splash start leads through the TeachActivity intro to FindActivity, and the tests then
 * check the home screen's notice, update check, privacy dialog, weather icon, saved choices and
 * logout. startThroughIntro is static and package-visible, so other test classes in the package
 * can call it. The tests read state back through the inherited preference helpers and
 * GlobalVariable.glToken, so what one activity writes is what the next activity built sees.
 */
package com.caltevan.probuyticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caltevan.probuyticket.zh.carbyticket.FindActivity;
import com.caltevan.probuyticket.zh.carbyticket.LoginActivity;
import com.caltevan.probuyticket.zh.carbyticket.TeachActivity;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.util.SecretDialog;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: Splash, the intro pages and the home screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void firstStartShowsIntroThenHomeWithNotice() throws Exception {
        // Takes the full first-run path, so this is the home screen that Splash and the intro lead
        // to.
        final FindActivity home = startThroughIntro();
        // The notice comes from the server after setup, so the check polls until the text view
        // holds it instead of asserting at once.
        waitFor("the notice", new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.find_astv_text).equals(server.home.notice);
            }
        });
        // Besides showing the notice, the home screen stores it under scotext and obtains a
        // non-empty token for the session.
        assertEquals(server.home.notice, pref("scotext"));
        assertFalse(GlobalVariable.glToken.isEmpty());

        // A second Splash start, with first-run state now stored, skips the intro and starts
        // FindActivity directly.
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(FindActivity.class.getName(), waitForStart(again).getComponent().getClassName());
    }

    /** Splash → TeachActivity → its last page's start button → FindActivity, as a first run goes. */
    static FindActivity startThroughIntro() throws Exception {
        // Splash picks its next screen after setup, so waitForStart polls for the intent it
        // starts.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent intro = waitForStart(splash);
        assertEquals(TeachActivity.class.getName(), intro.getComponent().getClassName());
        // Built from the intent Splash started, so TeachActivity gets whatever extras Splash put
        // on it.
        TeachActivity teach = Robolectric.buildActivity(TeachActivity.class, intro).setup().get();
        View start = teach.findViewById(R.id.start_btn);
        // The start button is hidden on the earlier pages; moving the pager to index 2 is what
        // shows it.
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) teach.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // The click starts FindActivity at once, so the started intent can be read without
        // waiting.
        Intent home = shadowOf(teach).getNextStartedActivity();
        return Robolectric.buildActivity(FindActivity.class, home).setup().get();
    }

    @Test
    public void olderAppIsAskedToUpdate() throws Exception {
        // A server version of 47 is newer than the installed app, which makes the home screen
        // raise the update dialog.
        server.home.currentVersion = 47;
        Robolectric.buildActivity(FindActivity.class).setup();
        waitFor("the update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新提示", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新版本"));
        // While the update is pending, no session token is stored.
        assertEquals("", GlobalVariable.glToken);
    }

    @Test
    public void agreeingToPrivacyIsAskedOnce() throws Exception {
        Robolectric.buildActivity(FindActivity.class).setup();
        // The privacy dialog is shown during setup itself, so it can be read without a wait.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SecretDialog);
        dialog.findViewById(R.id.dialog_secret_agree).performClick();
        // Agreeing stores secret as 1 and closes the dialog.
        assertEquals("1", pref("secret"));
        assertFalse(dialog.isShowing());

        // getShownDialogs keeps every dialog shown in this test, so a count of exactly one
        // SecretDialog proves the second start did not ask again.
        Robolectric.buildActivity(FindActivity.class).setup();
        int asked = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            asked += shown instanceof SecretDialog ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    @Test
    public void weatherIconFollowsForecast() throws Exception {
        setPref("BASED_CITY", "绵阳市");
        // The test only checks that a forecast value of 7 makes the home screen show drawable d7.
        server.home.setForecast("101270401", "7", "99", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
        final FindActivity home = Robolectric.buildActivity(FindActivity.class).setup().get();
        final ImageView icon = (ImageView) home.findViewById(R.id.find_iv_weather);
        waitFor("the rain icon", new Callable<Boolean>() {
            public Boolean call() {
                // getCreatedFromResId tells which resource the drawable was loaded from, so the
                // wait ends only when d7 is set, not just any image.
                return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.d7;
            }
        });
    }

    @Test
    public void savedChoicesBadgeAndLogout() throws Exception {
        setPref("BASED_CITY", "成都市");
        setPref("ARRIVE_STATION", "绵阳");
        // Two order ids joined by @ make the ticket badge read 2.
        setPref("ORDER_ID", "A1@A2");
        // With phone login and a user id stored, the login button reads 注销; logging out sets
        // LOGIN_METHON to no and USER_ID to empty.
        setPref("LOGIN_METHON", "phone");
        setPref("USER_ID", "13800000000");
        final FindActivity home = Robolectric.buildActivity(FindActivity.class).setup().get();
        assertEquals("成都市", text(home, R.id.find_tv_based_city));
        assertEquals("绵阳", text(home, R.id.find_tv_arrive_city));
        TextView badge = (TextView) home.findViewById(R.id.find_tv_bottom_num_ticket);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("注销", text(home, R.id.ticket_bt_login));

        // Pressing 注销 logs out and then opens LoginActivity.
        home.findViewById(R.id.ticket_bt_login).performClick();
        Intent login = waitForStart(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("no", pref("LOGIN_METHON"));
        assertEquals("", pref("USER_ID"));
        assertNotNull(GlobalVariable.glToken);
    }
}

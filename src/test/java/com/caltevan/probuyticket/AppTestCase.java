package com.caltevan.probuyticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.AccountApi;
import server.OrderApi;
import server.ReplacementServer;

/** Runs each test against a fresh replacement server that the app's URLs and http proxy point at. */
public abstract class AppTestCase {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = pointAppAt(new ReplacementServer().start());
        GlobalVariable.glToken = "";
    }

    /**
     * Lets the app's worker threads (plain "Thread-N" threads, each posting its answer to the main
     * looper, which may start the next) finish against this test's server, so that none runs on
     * into the next test's database.
     */
    @After
    public void stopServer() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.isAlive() && thread.getName().matches("Thread-\\d+");
            }
            Thread.sleep(20);
        }
        server.stop();
    }

    static ReplacementServer pointAppAt(ReplacementServer server) {
        BasicString.baseUrl = server.url();
        BasicString.newUrl = server.url();
        BasicString.zfUrl = server.url();
        // Plain-http requests to fixed outside hosts (the weather site) go through the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** A user of the server (AccountTest.PHONE) whom the app holds as logged in. */
    AccountApi.User login() {
        AccountApi.User user = server.accounts.add(AccountTest.PHONE, AccountTest.SECRET1);
        setPref("LOGIN_METHON", "login");
        setPref("OPEN_ID", user.openId);
        return user;
    }

    /** Nothing in the app or the server pays: tests mark an order and its tickets paid here. */
    static void pay(OrderApi.Order order) {
        order.state = "paid";
        for (OrderApi.Ticket ticket : order.tickets) {
            ticket.state = "paid";
        }
    }

    /** Lets the main looper run what worker threads post, until done or 10 s have passed. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    static Intent waitForStart(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen to open", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(key, "");
    }

    /** The texts a screen shows, one per line, in layout order. */
    static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}

package com.caltevan.probuyticket;

import com.caltevan.probuyticket.zh.carbyticket.FindActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Starts the app in its host (README): the replacement server, then Splash under Robolectric, its
 * 3 s, the intro pages on this first run, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        final ReplacementServer server = AppTestCase.pointAppAt(new ReplacementServer().start());
        try {
            final FindActivity home = StartTest.startThroughIntro();
            AppTestCase.waitFor("the notice", new Callable<Boolean>() {
                public Boolean call() {
                    return AppTestCase.text(home, R.id.find_astv_text).equals(server.home.notice);
                }
            });
            System.out.println("---- " + home.getClass().getSimpleName() + " ----");
            System.out.print(AppTestCase.screenText(home.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }
}

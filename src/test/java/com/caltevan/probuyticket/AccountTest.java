/*
 * Drives the account screens end to end under Robolectric: each test builds an activity, types
 * into its fields, clicks, and then idles the main looper until the app's worker threads have
 * answered from the per-test server that AppTestCase starts. The assertions check three places at
 * once: the toast or the next started intent, the default shared preferences the app writes
 * (USER_NAME, OPEN_ID, LOGIN_METHON, PASSWORD, PASSWORD_ENCODE), and the server's account store.
 * Each activity is built on its own, so the tests hand results back by hand with receiveResult.
 * The static helpers at the end are also used by OrderTest.
 */
package com.caltevan.probuyticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.probuyticket.zh.carbyticket.BuyTicketActivity;
import com.caltevan.probuyticket.zh.carbyticket.FindActivity;
import com.caltevan.probuyticket.zh.carbyticket.FindPasswordActivtiy;
import com.caltevan.probuyticket.zh.carbyticket.LoginActivity;
import com.caltevan.probuyticket.zh.carbyticket.ModPasswordActivity;
import com.caltevan.probuyticket.zh.carbyticket.PassengerInformActicity;
import com.caltevan.probuyticket.zh.carbyticket.RegisterActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AccountApi;

/** Login, registration, password retrieval and change against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

    /**
     * Eleven digits starting with 1; the registration test shows that a number one digit shorter
     * is refused. AppTestCase.login also creates its account under this number.
     */
    static final String PHONE = "13800000001";
    /** "secret1" as the app sends it: sha1 of "dae47secret1". */
    static final String SECRET1 = "sha1$dae47$8411218194d1de8310a96cc28daf2a3185e32711";

    @Test
    public void loginFromHomeShowsLogout() throws Exception {
        // The other tests that open the home screen set the same "secret" preference to "1" before
        // it.
        setPref("secret", "1");
        // The server keeps the salted hash itself, in the same form the app sends, so no plain
        // password ever reaches the account store.
        AccountApi.User user = server.accounts.add(PHONE, SECRET1);
        // setup() runs create, start and resume; with nothing logged in, the button reads 登录.
        ActivityController<FindActivity> home = Robolectric.buildActivity(FindActivity.class).setup();
        assertEquals("登录", text(home.get(), R.id.ticket_bt_login));
        home.get().findViewById(R.id.ticket_bt_login).performClick();
        Intent ask = waitForStart(home.get());
        // Pausing and stopping the home screen lets restart() at the end take it back through
        // onRestart and onStart, as when returning from login; only then is the button expected to
        // read 注销.
        home.pause().stop();
        LoginActivity login = open(LoginActivity.class, ask);
        submitLogin(login, PHONE, "secret1");
        // On success the login screen finishes itself, so the test polls isFinishing while the
        // worker thread's answer is run on the main looper.
        waitFor("the login", login::isFinishing);
        assertEquals(PHONE, pref("USER_NAME"));
        assertEquals(user.openId, pref("OPEN_ID"));
        assertEquals("login", pref("LOGIN_METHON"));
        // The plain password is not kept: PASSWORD stays empty, because pref() gives "" for a
        // missing key.
        assertEquals("", pref("PASSWORD"));
        home.restart();
        assertEquals("注销", text(home.get(), R.id.ticket_bt_login));
    }

    @Test
    public void loginChecksInputAndShowsServerErrors() throws Exception {
        // Input checks run before any request, so their toasts can be read right after the click;
        // the server's answers come through a worker thread and need waitForToast.
        LoginActivity login = open(LoginActivity.class, new Intent());
        submitLogin(login, "", "secret1");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        submitLogin(login, PHONE, "12345");
        // "12345" has 5 characters, one short of the 6 to 16 the message asks for.
        assertEquals("密码应该为6位到16位的字符", ShadowToast.getTextOfLatestToast());
        submitLogin(login, PHONE, "secret1");
        // No account exists yet, so this message comes from the server.
        waitForToast("用户不存在");
        server.accounts.add(PHONE, SECRET1);
        submitLogin(login, PHONE, "secret2");
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        // After every failure OPEN_ID is still unset.
        assertEquals("", pref("OPEN_ID"));
    }

    /** A password kept with another salt passes the server; the app checks it with that salt. */
    @Test
    public void appChecksReturnedPasswordHash() throws Exception {
        // The stored hash uses salt a1b2c instead of dae47, so the app's own hash of the typed
        // password differs from it even for the right password.
        server.accounts.add(PHONE, "sha1$a1b2c$3a8be2087746aab9b552ea91b9be68f07ee5173f");
        LoginActivity login = open(LoginActivity.class, new Intent());
        submitLogin(login, PHONE, "secret2");
        // The wrong password gets the app's own message, not the server's 密码错误, which shows that
        // the app itself compared the typed password against the returned hash.
        waitForToast("用户名或密码错误！");
        assertEquals("", pref("OPEN_ID"));
        // The same stored value accepts secret1, so the app must hash with the salt it finds in
        // the returned value.
        submitLogin(login, PHONE, "secret1");
        waitFor("the login", login::isFinishing);
        assertEquals("login", pref("LOGIN_METHON"));
    }

    @Test
    public void loginForPurchaseReturnsUidToOrder() throws Exception {
        AccountApi.User user = server.accounts.add(PHONE, SECRET1);
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
        // Asking for riders while logged out opens the login screen with the extra bl=true.
        buy.findViewById(R.id.buyticket_bt_add_passenger).performClick();
        Intent ask = shadowOf(buy).getNextStartedActivity();
        assertTrue(ask.getBooleanExtra("bl", false));
        LoginActivity login = open(LoginActivity.class, ask);
        submitLogin(login, PHONE, "secret1");
        waitFor("the login", login::isFinishing);
        // A purchase login finishes with result code 5 and the account's openId as "uid".
        assertEquals(5, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(user.openId, result.getStringExtra("uid"));
        // Handing that result to the order form makes it go on to the rider list.
        shadowOf(buy).receiveResult(ask, 5, result);
        assertEquals(PassengerInformActicity.class.getName(),
                shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithCodeAfterCountdown() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("bl", false));
        login.findViewById(R.id.login_bt_register).performClick();
        RegisterActivity register = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        TextView code = register.findViewById(R.id.register_get_code);
        // Ten digits are refused before any request is made.
        type(register, R.id.register_et_name, "1380000000");
        code.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_et_name, PHONE);
        code.performClick();
        // The countdown starts at once and disables the button while it runs.
        assertEquals("60s", code.getText().toString());
        assertFalse(code.isClickable());
        // The code is sent from a worker thread, so the test waits until it appears in the
        // server's code map.
        waitFor("the SMS code", () -> server.accounts.codes.containsKey(PHONE));
        // idleFor moves the looper clock: after 59 s of the 60 the text reads "1秒"; one more
        // second resets it and makes the button clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1秒", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isClickable());

        type(register, R.id.register_et_code, server.accounts.codes.get(PHONE));
        type(register, R.id.register_et_password, "secret1");
        register.findViewById(R.id.register_bt_register).performClick();
        Intent home = waitForStart(register);
        assertEquals(FindActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registering with secret1 stores exactly SECRET1, so registration and login hash with the
        // same salt.
        assertEquals(SECRET1, server.accounts.byPhone(PHONE).password);
        assertEquals(SECRET1, pref("PASSWORD_ENCODE"));
        assertEquals("", pref("PASSWORD"));
        assertEquals(server.accounts.byPhone(PHONE).openId, pref("OPEN_ID"));
        assertEquals("register", pref("LOGIN_METHON"));
    }

    @Test
    public void registerRefusesTakenPhoneAndWrongCode() throws Exception {
        server.accounts.add(PHONE, SECRET1);
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        TextView code = register.findViewById(R.id.register_get_code);
        type(register, R.id.register_et_name, PHONE);
        code.performClick();
        // For a phone number already taken the server answers with a toast instead of a code.
        waitForToast("该手机号已注册");
        // A refused request must not leave the countdown running.
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isClickable());

        type(register, R.id.register_et_name, "13800000002");
        code.performClick();
        waitFor("the SMS code", () -> server.accounts.codes.containsKey("13800000002"));
        type(register, R.id.register_et_code, "wrong1");
        type(register, R.id.register_et_password, "secret1");
        register.findViewById(R.id.register_bt_register).performClick();
        waitForToast("验证码错误");
        // A wrong code creates no account.
        assertEquals(null, server.accounts.byPhone("13800000002"));
    }

    @Test
    public void registerDuringPurchaseReturnsUid() throws Exception {
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
        buy.findViewById(R.id.buyticket_bt_add_passenger).performClick();
        // The rider request from the order form opens login with bl=true, and login passes this on
        // to registration.
        LoginActivity login = open(LoginActivity.class, shadowOf(buy).getNextStartedActivity());
        login.findViewById(R.id.login_bt_register).performClick();
        Intent ask = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = open(RegisterActivity.class, ask);
        type(register, R.id.register_et_name, PHONE);
        register.findViewById(R.id.register_get_code).performClick();
        waitFor("the SMS code", () -> server.accounts.codes.containsKey(PHONE));
        type(register, R.id.register_et_code, server.accounts.codes.get(PHONE));
        type(register, R.id.register_et_password, "secret1");
        register.findViewById(R.id.register_bt_register).performClick();
        waitFor("the registration", register::isFinishing);
        assertEquals(5, shadowOf(register).getResultCode());
        // Login relays registration's result code 5 to the order form, with the new account's
        // openId as "uid".
        shadowOf(login).receiveResult(ask, 5, shadowOf(register).getResultIntent());
        assertEquals(5, shadowOf(login).getResultCode());
        assertEquals(server.accounts.byPhone(PHONE).openId, shadowOf(login).getResultIntent().getStringExtra("uid"));
    }

    @Test
    public void findPasswordByPhoneOrEmail() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_bt_fb).performClick();
        Intent ask = shadowOf(login).getNextStartedActivity();
        FindPasswordActivtiy find = open(FindPasswordActivtiy.class, ask);
        // "13800" is neither a phone number nor an email address, so the app refuses it on its
        // own.
        findPassword(find, "13800");
        assertEquals("请输入用正确的手机号码或者邮箱！", ShadowToast.getTextOfLatestToast());
        findPassword(find, "me@mail.cn");
        waitForToast("该邮箱未绑定账号");
        AccountApi.User user = server.accounts.add(PHONE, SECRET1);
        findPassword(find, PHONE);
        // A reset by phone closes the screen and replaces the stored hash.
        waitForToast("密码已经已经重置，并发送至号码为" + PHONE + "的手机端");
        assertTrue(find.isFinishing());
        assertNotEquals(SECRET1, user.password);

        user.email = "me@mail.cn";
        String reset = user.password;
        // The saved intent is used again to open a fresh screen, now for the email bound to the
        // same user.
        find = open(FindPasswordActivtiy.class, ask);
        findPassword(find, "me@mail.cn");
        waitFor("the reset", find::isFinishing);
        assertNotEquals(reset, user.password);
    }

    @Test
    public void changePasswordThenHomeAsksNewLogin() throws Exception {
        AccountApi.User user = server.accounts.add(PHONE, SECRET1);
        setPref("LOGIN_METHON", "login");
        setPref("OPEN_ID", user.openId);
        setPref("PASSWORD_ENCODE", SECRET1);
        ModPasswordActivity mod = open(ModPasswordActivity.class, new Intent());
        // The old password is first checked locally against PASSWORD_ENCODE, so this toast appears
        // without waiting.
        type(mod, R.id.mod_password_et_oldpw, "secret9");
        type(mod, R.id.mod_password_et_newpw, "newpass2");
        mod.findViewById(R.id.mod_password_bt_ok).performClick();
        assertEquals("旧密码输入不正确！", ShadowToast.getTextOfLatestToast());
        type(mod, R.id.mod_password_et_oldpw, "secret1");
        // The server's copy no longer matches, so the local check passes and the server's refusal
        // shows with its own text.
        user.password = "sha1$dae47$0";
        mod.findViewById(R.id.mod_password_bt_ok).performClick();
        waitForToast("旧密码不正确");

        user.password = SECRET1;
        mod.findViewById(R.id.mod_password_bt_ok).performClick();
        Intent next = waitForStart(mod);
        // The new hash keeps the dae47 salt, and the app stores it as PASSWORD_ENCODE.
        assertEquals("sha1$dae47$592094acc6c81d526a5ef1869641b88bd1573892", user.password);
        assertEquals(user.password, pref("PASSWORD_ENCODE"));
        assertEquals("", pref("PASSWORD"));
        setPref("secret", "1");
        // The home screen opened from the change screen's intent logs out: LOGIN_METHON becomes
        // "no" and the toast asks for a new login.
        FindActivity home = open(FindActivity.class, next);
        assertEquals("登录", text(home, R.id.ticket_bt_login));
        assertEquals("no", pref("LOGIN_METHON"));
        assertTrue(ShadowToast.showedToast("密码修改成功，请重新登录！"));
    }

    /**
     * Builds the activity with this intent and runs setup(), that is create, start and resume.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void submitLogin(LoginActivity login, String name, String password) {
        type(login, R.id.login_et_name, name);
        type(login, R.id.login_et_password, password);
        login.findViewById(R.id.login_bt_login).performClick();
    }

    static void findPassword(FindPasswordActivtiy find, String phoneOrEmail) {
        type(find, R.id.find_password_et_phone, phoneOrEmail);
        find.findViewById(R.id.find_password_bt_ok).performClick();
    }

    /**
     * Only the latest toast is compared, so this returns at once if an earlier step already showed
     * the same text.
     */
    static void waitForToast(String text) throws Exception {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Runs a phone-number registration screen. The user first requests an SMS code, then submits the
 * phone, a password and the code. Each network request runs on its own thread and hands the raw
 * response text to the main-thread handler as a Message whose what value picks the branch. A
 * successful registration stores login state in shared preferences, then either returns a result
 * to the caller or opens FindActivity. The handler also processes a ticket-lock response that
 * chains into buyInsave and then ChoosePayActivity, while clockThread and limit drive a 60-second
 * countdown on the code button.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.HttpData;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.text.AutoScrollTextView;
import com.caltevan.probuyticket.zh.util.EncoderTools;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    private ProgressDialog progressDialog;
    private Button btBack, btRegister;
    private TextView tvGetCode;
    private EditText etUser, etName, etPassword, etCode;
    private String nameStr, passwordStr;
    /**
     * Set only in onCreate from the "bl" extra, so it is non-null before the handler unboxes it in
     * case 1.
     */
    private Boolean forResult;
    /**
     * These booking fields keep their defaults unless onCreate finds forResult true and type equal
     * to "5". type must hold an integer string, because case 1 passes Integer.parseInt(type) to
     * setResult.
     */
    private String userId, passengerInfo = "", price, phone, sinPrice, type = "5", allPrice;
    /**
     * insaveInform carries one occurrence of buyticketid for each ticket; case 2 replaces those
     * occurrences before buyInsave sends the text.
     */
    private String ordernum, serialnum, open_id = "", handlerInSaveMsg, insaveInform;
    private SharedPreferences sp;
    private AutoScrollTextView austv;
    private String pay_order_id = "9210";    //订单id
    private String expire_time;                //过期时间
    /**
     * Placeholder text searched for in insaveInform. Each ticket id from a lock response replaces
     * the next occurrence.
     */
    private String buyticketid = "buyticketinsaveid";
    private String ticket_ids;
    private String lock_data;
    private String orders_ids;
    private String ticket_code;
    /**
     * generateString picks each character uniformly from these 36 characters.
     */
    public static final String allChar = "0123456789abcdefghijklmnopqrstuvwxyz";
    public static final String allChar2 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * handlerTime schedules only the countdown ticks, so removeCallbacks on it cancels pending
     * ticks without touching the main handler's messages.
     */
    private Handler handlerTime = new Handler();
    /**
     * Seconds left in the countdown. The value -1 is a signal that sends the next tick straight to
     * the reset branch.
     */
    private int limit = 60;

    /**
     * Each tick that finds limit above 0 reschedules itself one second later, shows limit and
     * decrements it. Starting at 60, the label shows 60 down to 1 over about a minute, and the
     * tick that finds 0 restores the button.
     */
    Runnable clockThread = new Runnable() {
        public void run() {// 扩展线程抽象类Runnable ，创建一个匿名内部类
            if (limit > 0) {
                handlerTime.postDelayed(clockThread, 1000);// 延迟1秒
                tvGetCode.setText(limit + "秒");
                limit = limit - 1;
            } else {
                limit = 60;
                // Cancels any delayed tick still queued. This is what stops the countdown early
                // when case 5 sets limit to -1 while a tick is pending.
                handlerTime.removeCallbacks(clockThread);
                tvGetCode.setText("获取验证码");
                tvGetCode.setClickable(true);
                tvGetCode.setBackgroundResource(R.drawable.corners_button);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Runs on the main thread, because the Handler binds to the looper of the thread that
        // constructs the activity. Every sender in this class puts a String in obj, and that
        // String is empty when the request threw.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A response equal to BasicString.wrong_sign_string is handled before the switch,
            // whatever the what code.
            if (msg.obj.toString().equals(BasicString.wrong_sign_string)) {
                Toast.makeText(RegisterActivity.this, BasicString.wrong_msg_string, Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss();
                return;
            }
            switch (msg.what) {
                case 1:
                    String password = etPassword.getText().toString();
                    String userName = etName.getText().toString();
                    String registerResult = msg.obj.toString();
                    try {
                        // An empty response from a failed request makes the JSONObject constructor
                        // throw, and the catch below shows the network toast.
                        JSONObject jsonObj = new JSONObject(registerResult.toString());
                        // status arrives as a string. In this case the broad catch also covers a
                        // non-numeric value.
                        int status = Integer.parseInt(jsonObj.getString("status"));
                        if (status == 0) {
                            String errorMsg = jsonObj.getString("msg");
                            Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            return;
                        } else if (status == 1) {
                            Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                            open_id = jsonObj.getString("open_id");
                            // These two flags are committed separately, before the editor below
                            // writes the account fields.
                            sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
                            sp.edit().putBoolean("ISCHECK", true).commit();
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("USER_NAME", userName);
                            editor.remove("PASSWORD");
                            // The plain password is dropped, and the stored string is built
                            // exactly as in registerData. For example, the result has the form
                            // "sha1$dae47$" followed by the sha1 digest of "dae47" plus the
                            // password, so the two places must stay in step.
                            editor.putString("PASSWORD_ENCODE", "sha1$dae47$" + EncoderTools.encode("sha1", "dae47" + password));
                            // The name field holds the phone number, so the same value is stored
                            // as both user name and phone.
                            editor.putString("USER_PHONE", userName);
                            editor.putString("USER_ID", open_id);
                            editor.putString("OPEN_ID", open_id);
                            editor.putString("LOGIN_METHON", "register");
                            editor.putString("LOGIN_TIME", GlobalVariable.loginTime);
                            editor.commit();
                            if (forResult) {
                                Intent intent = new Intent();
                                intent.putExtra("uid", open_id);
                                intent.putExtra("result", "1");
                                // The result code is the numeric type, so "5" gives code 5, with
                                // extras uid and result "1".
                                setResult(Integer.parseInt(type), intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(RegisterActivity.this, FindActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        // Any status other than 0 or 1 shows no message and only dismisses the
                        // dialog.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(RegisterActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                    break;
                case 2:
                    String lockResult = (String) msg.obj;
                    try {
                        JSONObject jsonObj = new JSONObject(lockResult.toString());
                        int status = Integer.parseInt(jsonObj.getString("status"));
                        if (status > 0) {
                            pay_order_id = jsonObj.getString("pay_order_id");
                            ticket_ids = jsonObj.getString("ticket_ids");
                            GlobalVariable.ticket_ids = ticket_ids;
                            orders_ids = jsonObj.getString("order_ids");
                            GlobalVariable.orders_ids = orders_ids;
                            ticket_code = jsonObj.getString("ticket_code");
                            expire_time = jsonObj.getString("expire_time");
                            ordernum = jsonObj.getString("ordernum");
                            serialnum = jsonObj.getString("serialnum");
                            lock_data = jsonObj.getString("lock_data");
                            // Strips brackets and spaces, then splits on commas. For example,
                            // "[12, 34]" becomes "12,34" and then ["12","34"]. The loop then
                            // replaces the first placeholder with 12 and the second with 34. If
                            // there are fewer placeholders than ids, the extra replaceFirst calls
                            // change nothing, and any leftover placeholders stay in the text.
                            String[] ticketIdList = ticket_ids.replace("[", "").replace("]", "").replace(" ", "").split("\\,");
                            for (int i = 0; i < ticketIdList.length; i++) {
                                insaveInform = insaveInform.replaceFirst(buyticketid, ticketIdList[i]);
                            }
                            // Must follow the rewrite above, because buyInsave reads insaveInform
                            // when its thread builds the request.
                            buyInsave();
                        } else {
                            Toast.makeText(RegisterActivity.this, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                    break;
                case 4:
                    String insuranceResult = (String) msg.obj;
                    try {
                        JSONObject jsonObj = new JSONObject(insuranceResult.toString());
                        int status = Integer.parseInt(jsonObj.getString("status"));
                        if (status > 0) {
                            // Depends on lock_data from case 2, so an insurance response is only
                            // meaningful after a lock response has been handled.
                            String lockAllPrice = BasicString.getAllPrice(lock_data, 1, 1f);
                            Intent intent = new Intent();
                            intent.setClass(RegisterActivity.this, ChoosePayActivity.class);
                            intent.putExtra("pay_order_id", pay_order_id);
                            intent.putExtra("expire_time", expire_time);
                            intent.putExtra("ordernum", ordernum);
                            intent.putExtra("serialnum", serialnum);
                            intent.putExtra("price", sinPrice);
                            intent.putExtra("allPrice", lockAllPrice);
                            intent.putExtra("ticket_code", ticket_code);
                            startActivity(intent);
                            finish();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } else {
                            Toast.makeText(RegisterActivity.this, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                    break;
                case 5:
                    String codeResult = (String) msg.obj;
                    try {
                        JSONObject jsonObj = new JSONObject(codeResult.toString());
                        int status = Integer.parseInt(jsonObj.getString("status"));
                        // A failed send forces the countdown to end. With limit at -1, the tick
                        // run at the front of the queue goes straight to the reset branch and
                        // re-enables the button. A success leaves the countdown running.
                        if (status <= 0) {
                            limit = -1;
                            handler.postAtFrontOfQueue(clockThread);
                            Toast.makeText(RegisterActivity.this, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        limit = -1;
                        handler.postAtFrontOfQueue(clockThread);
                        Toast.makeText(RegisterActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The preference file depends only on the SDK level: the default preferences on N and
        // above, "userInfo" below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        } else {
            sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        }
        Intent intent = getIntent();
        forResult = intent.getBooleanExtra("bl", false);
        // A launch without "bl" leaves every booking field at its default, and a successful
        // registration then goes to FindActivity.
        if (forResult) {
            type = intent.getStringExtra("type");
            // Only type "5" loads the booking and insurance extras that cases 2 and 4 rely on.
            if (type.equals("5")) {
                passengerInfo = intent.getStringExtra("info");
                phone = intent.getStringExtra("phone");
                price = intent.getStringExtra("price");
                sinPrice = intent.getStringExtra("sinPrice");
                allPrice = intent.getStringExtra("allprice");
                handlerInSaveMsg = intent.getStringExtra("handlerInSaveMsg");
                insaveInform = intent.getStringExtra("insaveInform");
            }
        }
        initView();
    }

    private void initView() {
        btRegister = findViewById(R.id.register_bt_register);
        btRegister.setOnClickListener(new RegisterListener());
        btRegister.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        etUser = findViewById(R.id.register_et_user);
        etName = findViewById(R.id.register_et_name);
        etPassword = findViewById(R.id.register_et_password);
        etCode = findViewById(R.id.register_et_code);
        btBack = findViewById(R.id.register_bt_back);
        tvGetCode = findViewById(R.id.register_get_code);
        btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btBack.setOnClickListener(new BackListener());
        austv = findViewById(R.id.register_astv_text);
        // Scrolling text comes from the "scotext" preference and is empty when the preference is
        // unset.
        austv.setText(sp.getString("scotext", ""));
        austv.startScroll();
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made unclickable before the request, so repeated taps cannot start
                // a second countdown until clockThread's reset branch restores it.
                if (isPhone(etName.getText().toString())) {
                    tvGetCode.setText(limit + "s");
                    tvGetCode.setBackgroundResource(R.drawable.corners_gray);
                    tvGetCode.setClickable(false);
                    getCode();
                    // Posting at the front runs the first tick at once, which replaces the "60s"
                    // label with "60秒" and starts the one-second chain.
                    handlerTime.postAtFrontOfQueue(clockThread);
                } else {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A form-encoded body with an empty user_token and the phone number appended as
                // typed.
                String entity = "user_token=&phone=" + etName.getText().toString();
                String url = BasicString.newUrl + "scqcp/api/v2/user/send_reg_code";
                String strResult = "";
                try {
                    // Any exception leaves strResult empty. Case 5 then fails to parse it, shows
                    // the network toast and resets the countdown.
                    strResult = new String(NetTool.readStream(NetTool.getInputStreamByPost(url, entity, "UTF-8")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // obtainMessage sets handler as the target, so sendToTarget delivers the result on
                // the main thread.
                Message msg = handler.obtainMessage();
                msg.what = 5;
                msg.obj = strResult;
                msg.sendToTarget();
            }
        }).start();
    }

    // 显示加载对话框
    private void loadingFace(String msg) {
        // Each call creates a new dialog and overwrites the field, so only the most recent dialog
        // can still be dismissed through it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * True exactly when the text starts with "1" and has 11 characters. Digits are not checked, so
     * "1" followed by any ten characters passes.
     */
    private Boolean isPhone(String num) {
        if (num.startsWith("1") && num.length() == 11) {
            return true;
        }
        return false;
    }

    /**
     * Builds length characters from allChar with a fresh Random, and returns "" for a length of 0
     * or less.
     */
    public static String generateString(int length) {
        StringBuffer sb = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            sb.append(allChar.charAt(random.nextInt(allChar.length())));
        }
        return sb.toString();
    }

    private class RegisterListener implements View.OnClickListener {
        public void onClick(View view) {
            // The password must have 6 to 16 characters and the code exactly 6. The else-if chain
            // shows the message for the first check that fails, in the order phone, password,
            // code.
            if (isPhone(etName.getText().toString()) && etPassword.length() >= 6 && etPassword.length() <= 16 && etCode.length() == 6) {
                registerData();
            } else if (!isPhone(etName.getText().toString())) {
                Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
            } else if (etPassword.length() < 6 || etPassword.length() > 16) {
                Toast.makeText(RegisterActivity.this, "密码应该为6位到16位的字符", Toast.LENGTH_LONG).show();
            } else if (etCode.length() != 6) {
                Toast.makeText(RegisterActivity.this, "请输入正确的短信验证码", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RegisterActivity.this, "输入的手机号码或者密码格式不对，请重新输入！", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void registerData() {

        final String userPhone = etName.getText().toString();
        final String password = etPassword.getText().toString();
        final String msgCode = etCode.getText().toString();
        // The listener's isPhone check already guarantees 11 characters here.
        if (userPhone.length() != 11) {
            Toast.makeText(RegisterActivity.this, "手机号码长度不对", Toast.LENGTH_LONG).show();
        } else {
            loadingFace("获取数据中...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    generateString(5);
                    // 固定盐值的 sha1 密码格式：sha1$盐$摘要
                    String passwordEncode = EncoderTools.encode("sha1", "dae47" + password);
                    passwordEncode = "sha1$dae47$" + passwordEncode;
                    // Sends the salted sha1 string together with is_encrypt=1, plus the phone and
                    // the SMS code, as a form body.
                    String entity = "password=" + passwordEncode + "&phone=" + userPhone + "&is_encrypt=1&phone_code=" + msgCode;
                    // Registration goes to newUrl, while buyInsave posts to baseUrl.
                    String url = BasicString.newUrl + "api/v1/user/register_phone";
                    String strResult = "";
                    try {
                        strResult = new String(NetTool.readStream(NetTool.getInputStreamByPost(url, entity, "UTF-8")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = strResult;
                    msg.sendToTarget();
                }
            }).start();
        }
    }

    private class BackListener implements View.OnClickListener {
        public void onClick(View view) {
            finish();
        }
    }

    //    保险
    private void buyInsave() {
        loadingFace("请等待...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                HttpData hd = new HttpData();
                // A JSON body with load "insurance", ass set to the rewritten insaveInform and ins
                // set to handlerInSaveMsg, both inserted as text. HttpData.postData sends it, and
                // the result is delivered as case 4.
                String param = "{\"load\":\"insurance\",\"ass\":\"" + insaveInform + "\",\"ins\":\"" + handlerInSaveMsg + "\"}";
                String url = BasicString.baseUrl + "server/tickets.aspx";
                String strResult = hd.postData(param, url, RegisterActivity.this);
                msg.what = 4;
                msg.obj = strResult;
                msg.sendToTarget();
            }
        }).start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The first start is done in initView, so scrolling only needs restarting when the
        // activity comes back from being stopped.
        austv.startScroll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onRestart, so scrolling runs only while the activity is visible.
        austv.stopScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }
}

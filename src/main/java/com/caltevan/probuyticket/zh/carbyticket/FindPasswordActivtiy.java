/*
 * Resets a forgotten password by phone number or email. The button checks the typed value, then
 * findPassWord shows a progress dialog and posts the value from a background thread. The reply
 * comes back as a Message to handler, which runs on the main thread: it shows the server's result,
 * closes the dialog and, on success, closes this page.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FindPasswordActivtiy extends Activity {
    private TextView tvUserName;
    private TextView tvPhone;
    private Button btFind;
    private Button btBack;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        tvUserName = (TextView) findViewById(R.id.find_password_et_name);
        tvPhone = (TextView) findViewById(R.id.find_password_et_phone);
        btFind = (Button) findViewById(R.id.find_password_bt_ok);
        btFind.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = tvPhone.getText().toString();
                // One field takes either form. A phone goes in the phone parameter with email left
                // empty, and an email the other way round; anything else only shows a toast and
                // sends nothing.
                if (isPhone(phone) || isEmail(phone)) {
                    if (isPhone(phone)) {
                        findPassWord(phone,"");
                    } else if (isEmail(phone)) {
                        findPassWord("",phone);
                    }
                }else {
                    Toast.makeText(
                            FindPasswordActivtiy.this,
                            "请输入用正确的手机号码或者邮箱！", Toast.LENGTH_LONG).show();
                }
            }
        });
        btBack = (Button) findViewById(R.id.find_password_bt_back);
        btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordActivtiy.this.finish();
            }
        });
    }

    /**
     * Each call makes a new dialog and keeps it in progressDialog so handler can dismiss it when
     * the reply arrives.
     */
    private void loadingFace(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * Only the shape is checked: 11 characters starting with "1". So "12345678901" passes, while
     * "2345678901" or any 10-character value fails; the characters themselves are not checked to
     * be digits.
     */
    private Boolean isPhone(String phone) {
        return (phone.startsWith("1") && phone.length() == 11);
    }
    private Boolean isEmail(String email) {
        Pattern emailPatter = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher emailMatcher = emailPatter.matcher(email);

        return emailMatcher.matches();
    }

    private void findPassWord(final String phoneVal,final String emailVal) {
        loadingFace("获取数据中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is taken from handler here so sendToTarget delivers it to the main
                // thread, where the views and dialog can be touched.
                Message msg = handler.obtainMessage();
                // Both keys are always sent, one of them with an empty value.
                String entity = "email=" + emailVal + "&phone=" + phoneVal;
                String httppath = BasicString.newUrl + "scqcp/api/v2/system/retrieve_passwd";
                String result;
                try {
                    InputStream is = NetTool.getInputStreamByPost(httppath,
                            entity, "UTF-8");
                    byte[] data = NetTool.readStream(is);
                    // Decoded with the platform default charset. On any failure an empty string is
                    // sent instead, so handler gets exactly one message per request.
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "";
                }
                msg.what = 1;
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs on the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Checked before msg.what: a reply equal to the shared failure marker shows the shared
            // error text, closes the dialog and stops.
            if (msg.obj.toString().equals(BasicString.wrong_sign_string)) {
                // ***获取失败时；
                Toast.makeText(FindPasswordActivtiy.this,
                        BasicString.wrong_msg_string,
                        Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return;
            }

            if (msg.what == 1) {
                try {
                    String reply = msg.obj.toString();
                    JSONObject jsonObject = new JSONObject(reply.toString());
                    // Status "1" means success; any other status shows the server's "msg". A
                    // missing key or unparsable reply closes the dialog with the network toast.
                    String status = jsonObject.getString("status");
                    // 1 - 成功;
                    if (status.equals("1")) {
                        // The field is read again here, so the success toast names its current
                        // value and picks phone or email wording by the same isPhone test.
                        String phone = tvPhone.getText().toString();
                        Toast.makeText(
                                FindPasswordActivtiy.this,
                                "密码已经已经重置，并发送至" + (isPhone(phone) ? "号码为" + phone + "的手机端" : "邮箱" + phone), Toast.LENGTH_LONG).show();
                        FindPasswordActivtiy.this.finish();
                    } else {
                        String msgerr = jsonObject.getString("msg");
                        Toast.makeText(FindPasswordActivtiy.this, msgerr,
                                Toast.LENGTH_LONG).show();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (NullPointerException npe) {
                    // A null pointer only closes the dialog, without any toast.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    Toast.makeText(FindPasswordActivtiy.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                }

            }

        }
    };

    // 友盟统计;
    @Override
    public void onResume() {
        super.onResume();
        // The page name reported here must match the one in onPause.
        MobclickAgent.onPageStart("FindpasswordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindpasswordActivity");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows the details of one insurance policy, whose number arrives as the "insaveNum" intent extra.
 * onCreate binds the views and calls getData, which opens a progress dialog and posts the number
 * from a background thread. handler then receives the reply on the main thread. It fills eight
 * text views from the first policy in the reply or shows a toast, and in every case closes the
 * dialog.
 */
package com.caltevan.probuyticket.zh.carbyticket;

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

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsaveInform extends Activity {
    private Button btBack;
    private TextView tvForm;
    private TextView tvPeople;
    private TextView tvNum;
    private TextView tvState;
    private TextView tvMoney;
    private TextView tvJe;
    private TextView tvUrl;
    private TextView tvPhone;

    /**
     * Read once in onCreate and sent unchanged as the insure_no form field.
     */
    String insaveNum = "";
    private ProgressDialog progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_insave_inform);
        insaveNum = getIntent().getStringExtra("insaveNum");
        initView();
        getData();
    }

    private void initView(){
        tvForm = (TextView)findViewById(R.id.insave_inform_tv_form);
        tvPeople = (TextView)findViewById(R.id.insave_inform_tv_people);
        tvNum = (TextView)findViewById(R.id.insave_inform_tv_num);
        tvState = (TextView)findViewById(R.id.insave_inform_tv_state);
        tvMoney = (TextView)findViewById(R.id.insave_inform_tv_money);
        tvJe = (TextView)findViewById(R.id.insave_inform_tv_je);
        tvUrl = (TextView)findViewById(R.id.insave_inform_tv_url);
        tvPhone = (TextView)findViewById(R.id.insave_inform_tv_phone);
        btBack = (Button)findViewById(R.id.insave_inform_bt_back);
        btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsaveInform.this.finish();
            }
        });
    }

    // 加载进度框；
    private void loadingFace(String text) {
        // Kept in the field so handler can dismiss it after the reply arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    // Get data;
    private void getData(){
        loadingFace("加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // The request body is this single form field.
                String entity = "insure_no=" + insaveNum;
                String httppath = BasicString.newUrl + "api/v1/ins/get_insure_info";

                String result;
                try {
                    InputStream is = NetTool.getInputStreamByPost(httppath,
                            entity, "UTF-8");
                    byte[] data = NetTool.readStream(is);
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure is passed on as an empty string, which handler treats like a
                    // timeout: the network toast is shown and the dialog closes.
                    result = "";
                }

                msg.what = 1;
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
    }

    // handler;
    Handler handler = new Handler() {
        // handler is created on the main thread together with the activity, so this runs where
        // views may be changed; getData's worker thread only builds and sends the message.
        @Override
        public void handleMessage(Message msg) {
            String reply = msg.obj.toString();

            // 超时刷新;返回空;
            if (reply.equals("{}") || reply.equals("") || reply.equals("-1")) {
                // These three replies mean there is no usable answer: only this toast is shown and
                // the fields stay empty.
                Toast.makeText(InsaveInform.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject replyJson = new JSONObject(reply);
                    String status = replyJson.getString("status");
                    // Both "status" and "msg" must be present. A missing key throws JSONException,
                    // which is caught below: the fields stay blank and 操作失败 is shown.
                    String msgerr = replyJson.getString("msg");

                    if (status.equals("1")) {
                        // insure_info is read as a string and parsed again as a JSON array, and
                        // only its first element is shown. An empty array throws JSONException,
                        // which ends in 操作失败.
                        String insureInfo = replyJson.getString("insure_info");

                        JSONArray jsonArray = new JSONArray(insureInfo);
                        JSONObject policy = jsonArray.getJSONObject(0);
                        String co_fullname = policy.getString("co_fullname");
                        String assured_name = policy.getString("assured_name");
                        String plyNo = policy.getString("ply_no");
                        String state = policy.getString("state");
                        String premiumCount = policy.getString("premium_count");
                        String coverageCount = policy.getString("coverage_count");
                        String url = policy.getString("url");
                        // All eight keys must be present; a missing one throws before any setText
                        // below, so no field is filled.
                        String telphone = policy.getString("telphone");

                        tvForm.setText(co_fullname);
                        tvPeople.setText(assured_name);
                        tvNum.setText(plyNo);
                        tvState.setText(state);
                        tvMoney.setText(premiumCount);
                        tvJe.setText(coverageCount);
                        tvUrl.setText(url);
                        tvPhone.setText(telphone);
                    } else {
                        // Any status other than "1" shows the server's message and leaves the
                        // fields blank.
                        Toast.makeText(InsaveInform.this,
                                msgerr,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InsaveInform.this, "操作失败", Toast.LENGTH_LONG).show();
                }
            }
            // Runs after every branch; the field is then set to null, so the closed dialog is not
            // kept.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };
}

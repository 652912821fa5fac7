/*
 * Runs the payment step for a locked ticket order. It loads the pay channels for the station from
 * the server and lets the user pick one. It then fetches that channel's pay data and hands off to
 * the Alipay, UnionPay, WeChat or CCB SDK, or shows a QR dialog, and afterwards polls the ticket
 * service until the ticket is issued, closed or the polling gives up. A countdown clock is set
 * from the server time, and when it runs out the locked tickets are released. Worker threads do
 * every network call and post Messages to four main-thread handlers, which share fields such as
 * orderNum, outTradeNo, queryCount, blBack and the two progress dialogs. outTradeNo must be stored
 * by a payHandler case before queryTicketStatus reads it.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.HttpData;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.define.CustomClock;
import com.caltevan.probuyticket.zh.define.StationsVariable;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.util.OftenMethod;
import com.caltevan.probuyticket.zh.util.PayChannelAdapter;
import com.caltevan.probuyticket.zh.util.QRCodeDialog;
import com.caltevan.probuyticket.zh.util.TextUtil;
import com.caltevan.probuyticket.zh.util.grant.PermissionsManager;
import com.caltevan.probuyticket.zh.util.grant.PermissionsResultAction;
import com.caltevan.probuyticket.zh.zfb.PayResult;
import com.ccb.ccbfznetpay.message.CcbPayResultListener;
import com.ccb.ccbfznetpay.platform.CcbPayWechatPlatform;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePayActivity extends Activity {
    /**
     * Chosen in onCreate by API level. It holds the "@"-joined ORDER_ID list that addOrder extends
     * after an issued ticket.
     */
    private SharedPreferences sp;
    private TextView tvName,tvMoney,tvPayId,tvNameTitle,tvMoneyTitle,tvPayTitle,tvInformTime,
            tvInformBegin,tvInformEnd,tvTitle;
    /**
     * The countdown for the order. Its end time is set only by setClockEnd once the server time
     * arrives, and its text is read by checkOrderAndPay to block paying at "00:00".
     */
    private CustomClock clock;
    /**
     * choose_bank_num goes from 0 to 1 after a channel is tapped. queryCount counts the unfinished
     * ticket queries for the current payment.
     */
    private int choose_bank_num = 0,queryCount;
    /**
     * phoneno is the number PhoneListener dials. inputName is not read anywhere in this class.
     */
    private String inputName = "",phoneno = "400-000-0000";
    /**
     * Most of these are copied from Intent extras in onCreate. outTradeNo is written by payHandler
     * cases 1, 3, 5 and 7 and read by queryTicketStatus, and web_code is written from the ticket
     * query and shown by dialogTick and the SMS text.
     */
    private String ticket_code,orderNum,serialnum,allPrice,price,date,payDate,carry_sta_name,
            sch_type_id,pay_order_id,end_sta_name,drv_date_time,oper_type,expire_time,wsAlipay,
            wsUnionpay,wsWsChat,outTradeNo,bankid,stationCode,web_code,web_order_id;
    /**
     * saveOrderId keeps ORDER_ID from being written twice. blBack is cleared once polling starts and
     * set again when polling gives up.
     */
    private Boolean saveOrderId = true,keepOpenOnUnlock = false,blBack = true;
    /**
     * progressDialog and statusDialog are separate so the pay flow and the status queries can each
     * dismiss their own spinner. Each handler case nulls its reference after dismissing it.
     */
    private ProgressDialog progressDialog = null,statusDialog = null;
    /**
     * The "00" default is replaced in onCreate by BasicString.baseMode before any UnionPay call
     * can read it.
     */
    private String mMode = "00";
    private Button btPhone,btBack,btOk;
    /**
     * Set only by showQRPopup. payHandler case 7 dismisses it once the QR payment is confirmed.
     */
    Dialog dialog;
    private LinearLayout payTip;
    /**
     * Registered in onCreate by initReceiver and unregistered in onDestroy.
     */
    private WXPayResultReceiver receiver;
    /**
     * The same list instance is handed to PayChannelAdapter, so payHandler case 4 refills it in
     * place and only needs notifyDataSetChanged to redraw.
     */
    private List<String> mData = new ArrayList<String>();
    private ListView mListView;
    private PayChannelAdapter mAdapter;
    /**
     * These codes belong to handler only. payHandler and statusHandler reuse the same small numbers
     * for their own cases.
     */
    private static final int GET_PLAY_DATA = 0x000001;
    private static final int GET_PLAY_INFORM = 0x000003;
    private static final int GET_PAY_CHANNEL = 0x000004;
    private static final int GET_PLAY_WECHAT = 0x000005;

    //支付宝
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Built in a field initializer of the activity, so it is bound to the main looper and all of
     * its cases run on the UI thread. It receives GET_PLAY_DATA from returnTicket and code 2 from
     * both getTicket and applyOrder.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_PLAY_DATA:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Reached after the unlock request in returnTicket has finished, whatever its
                    // result string was, so the spinner goes and the screen closes.
                    ChoosePayActivity.this.finish();
                    break;
                case GET_PLAY_INFORM:
                    String code = msg.obj.toString();
                    Boolean checkPaid = code.equals("7") || code.equals("4")
                            || code.equals("1") || code.equals("0");
                    if (checkPaid) {
                        getTicket();
                    } else {
                        dialogTick(code);
                        if (code.equals("5") && saveOrderId) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("ORDER_ID", addOrder(orderNum));
                            editor.commit();
                            saveOrderId = false;
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    break;
                // Answers from getTicket and applyOrder share this case. Both are JSON with a
                // "status" field, and a parse error only logs before the spinner is dismissed.
                case 2:
                    String result = msg.obj.toString();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result.toString());
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            // A new order number from the server replaces orderNum, and serialnum
                            // is derived by appending "s". For example "A100" becomes "A100s".
                            orderNum = jsonObject.getString("ordernum");
                            tvPayId.setText(orderNum);
                            serialnum = orderNum + "s";
                        } else if (status.equals("0")) {
                            Toast.makeText(ChoosePayActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                        } else if (status.equals("2")) {
                            loadingFace("正在加载数据...");
                            getTicket();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives code 2 from queryTicketStatus and code 3 from getServerTime. Like handler, it runs
     * on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jb;
            String all;
            switch (msg.what) {
                case 2:
                    if (statusDialog != null) {
                        statusDialog.dismiss();
                        statusDialog = null;
                    }
                    all = msg.obj.toString();
                    try {
                        jb = new JSONObject(all);
                        Boolean success = jb.getString("status").equals("1");
                        // A status other than "1", or a parse error, ends polling without a
                        // dialog, because statusDialog is already dismissed above.
                        if (success) {
                            JSONArray jr = jb.getJSONArray("ticket_list");
                            // Only the first entry of ticket_list is read. Its code is kept in
                            // web_code so dialogTick and the SMS text can show it.
                            JSONObject jd = jr.getJSONObject(0);
                            String state = jd.getString("state");
                            web_code = jd.getString("code");
                            // Only "preprint" and "printed" count as issued. The ORDER_ID append
                            // is guarded by saveOrderId so a second success in the same activity
                            // does not add orderNum twice.
                            Boolean issued = state.equals("preprint") || state.equals("printed");

                            if (issued) {
                                dialogTick("5");
                                if (saveOrderId) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("ORDER_ID", addOrder(orderNum));
                                    editor.commit();
                                    saveOrderId = false;
                                }
                            } else if (state.equals("closed")) {
                                // A closed ticket shows the "purchase failed, buy again" dialog
                                // through the "2" branch of dialogTick.
                                dialogTick("2");
                            } else {
                                // Each query that is neither issued nor closed bumps queryCount and
                                // queries again. queryCount is reset only in getPayInform, so one
                                // payment gets 10 queries at most: the 10th such answer makes
                                // queryCount 10 and gives up with the "processing" dialog.
                                queryCount++;
                                if (queryCount > 9) {
                                    blBack = true;
                                    dialogTick("1");
                                } else {
                                    try {
                                        // This handler was created on the UI thread, so the 300 ms
                                        // pause runs there, on top of the 1 s wait that
                                        // queryTicketStatus adds on its worker thread.
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    queryTicketStatus();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // The server time answer from getServerTime. Its server_time string is the
                // reference point passed to setClockEnd.
                case 3:
                    if (statusDialog != null) {
                        statusDialog.dismiss();
                        statusDialog = null;
                    }
                    all = msg.obj.toString();
                    try {
                        jb = new JSONObject(all);
                        String timeStr = jb.getString("server_time");
                        // status is read only to require the key. If it is missing, the exception
                        // skips setClockEnd and the clock end is never set.
                        jb.getString("status");
                        setClockEnd(timeStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the Alipay result from the thread started in pay. It runs on the main thread, so it
     * can show toasts and start queryTicketStatus directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler zfbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        Toast.makeText(ChoosePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        // Only resultStatus "9000" starts polling the ticket service. outTradeNo
                        // was already stored by payHandler case 1 before pay was called.
                        queryTicketStatus();

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // "8000" and every other status only show a toast. No ticket query is
                            // started for them, so the screen stays open for another try.
                            Toast.makeText(ChoosePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ChoosePayActivity.this, "支付失败", Toast.LENGTH_SHORT)
                                    .show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(ChoosePayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pay);
        // The mode string passed to every UnionPay start call.
        mMode = BasicString.baseMode;
        // API 24 and up use the default preferences file, and older versions use "userInfo".
        // ORDER_ID is therefore read from and written to whichever file was chosen here.
        if (Build.VERSION.SDK_INT >= 24) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        } else {
            sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        }
        Intent intent = getIntent();
        payDate = intent.getStringExtra("expire_time");
        if (payDate != null) {
            // Keeps only the date part of expire_time and drops the dashes. For example
            // "yyyy-MM-dd HH:mm" becomes "yyyyMMdd".
            date = payDate.split(" ")[0].replace("-", "");
        }
        // Registered before any payment can start, so a WeChat result broadcast cannot arrive
        // before a receiver exists.
        initReceiver();//注册微信支付结果消息
        orderNum = intent.getStringExtra("ordernum");
        serialnum = intent.getStringExtra("serialnum");
        allPrice = intent.getStringExtra("allPrice");
        price = intent.getStringExtra("price");
        ticket_code = intent.getStringExtra("ticket_code");
        carry_sta_name = intent.getStringExtra("carry_sta_name");
        sch_type_id = intent.getStringExtra("sch_type_id");
        end_sta_name = intent.getStringExtra("end_sta_name");
        drv_date_time = intent.getStringExtra("drv_date_time");
        pay_order_id = intent.getStringExtra("pay_order_id");
        oper_type = intent.getStringExtra("oper_type");
        web_order_id = intent.getStringExtra("web_order_id");
        expire_time = intent.getStringExtra("expire_time");
        stationCode = intent.getStringExtra("carry_sta_id");
        // stationCode has to be read from the extras before this call, because the worker thread
        // puts it into the channel request. The reply is handled on the main thread only after
        // onCreate returns, so initView has created mAdapter by the time payHandler case 4 uses
        // it.
        getPayChannel();//获取支付字段
        try {
            // web_order_id may arrive as a JSON-like array, and only its first id is kept. For
            // example ["W1","W2"] loses its brackets and quotes, becomes W1,W2, and is cut to W1.
            // A value of three or fewer characters is left as is, and any exception, such as from
            // a null extra, is swallowed and leaves the field unchanged.
            if (web_order_id.length() > 3) {
                web_order_id = web_order_id.replace("[", "").replace("]", "").replace("\"", "");
                String[] ids = web_order_id.split(",");
                web_order_id = ids[0];
            }
        } catch (Exception e) {
        }
        // initView reads sch_type_id, drv_date_time, allPrice and the other extras, so it must
        // come after they are copied.
        initView();
        // READ_PHONE_STATE is requested up front because payUnion refuses to start without it. A
        // denial only shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionsManager.getInstance()
                    .hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted(String permissionName) {
                            }

                            @Override
                            public void onDenied(String permissionName) {
                                Toast.makeText(ChoosePayActivity.this, "访问权限已被您拒绝", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }
        }
    }

    private void initView() {
        tvInformTime = findViewById(R.id.car_inform_tv_time);
        tvInformBegin = findViewById(R.id.car_inform_tv_begin_station);
        tvInformEnd = findViewById(R.id.car_inform_tv_end_station);
        // For schedule type "1" the departure time is shown as a deadline by adding "前有效" ("valid
        // before"). Any other type shows the time alone.
        if (sch_type_id.equals("1")) {
            tvInformTime.setText(drv_date_time + "前有效");
        } else {
            tvInformTime.setText(drv_date_time);
        }
        tvInformBegin.setText(carry_sta_name);
        tvInformEnd.setText(end_sta_name);

        clock = findViewById(R.id.choose_pay_clock);
        // The clock gets no end time until this server call returns through statusHandler case 3.
        getServerTime();

        tvName = findViewById(R.id.choose_pay_name);
        tvNameTitle = findViewById(R.id.choose_pay_name_title);
        tvMoneyTitle = findViewById(R.id.choose_pay_money_title);
        tvPayTitle = findViewById(R.id.choose_pay_number_titler);
        tvMoney = findViewById(R.id.choose_pay_money);
        tvPayId = findViewById(R.id.choose_pay_number);
        tvTitle = findViewById(R.id.choose_pay_tv_title);

        // allPrice is shown as received, after a yuan sign. No formatting or rounding is applied.
        tvMoney.setText("￥ " + allPrice);
        tvPayId.setText(web_order_id);

        btPhone = findViewById(R.id.choose_pay_bt_phone);
        btPhone.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btPhone.setOnClickListener(new PhoneListener());

        mListView = findViewById(R.id.ticket_pay_channel);

        // changeView needs the text views found above, so it must run after them.
        changeView();
        initListView();

        btBack = findViewById(R.id.choose_pay_bt_back);
        btOk = findViewById(R.id.choose_pay_bt_ok);

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isQuit();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pay stays blocked until a channel is tapped, and checkOrderAndPay then checks the
                // clock and the order data.
                switch (choose_bank_num) {
                    case 0:
                        Toast.makeText(ChoosePayActivity.this, "请先选择支付方式！", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        checkOrderAndPay();
                        break;
                    default:
                        break;
                }
            }
        });

        // The clock calls timeEnd when the countdown reaches its end. remainFiveMinutes is left
        // empty, so nothing happens at the five-minute mark.
        clock.setClockListener(new CustomClock.ClockListener() {
            @Override
            public void timeEnd() {
                // A repeat payment ("again_pay") just closes the screen. A first payment calls
                // returnTicket, which releases the locked tickets first and then closes the screen
                // through handler.
                if (oper_type.equals("again_pay")) {
                    ChoosePayActivity.this.finish();
                } else {
                    returnTicket();
                }
            }


            @Override
            public void remainFiveMinutes() {
            }
        });
    }

    private void initListView() {
        // The adapter tracks the checked channel. getPayInform later reads it back with getCheck.
        mAdapter = new PayChannelAdapter(ChoosePayActivity.this, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping marks the channel, updates the title line through getTitle, and unlocks
                // the pay button by setting choose_bank_num to 1.
                mAdapter.setCheck(mData.get(position));
                tvTitle.setText(getTitle(mData.get(position)));
                choose_bank_num = 1;
            }
        });
    }

    /**
     * 根据平台拼接title
     * @param title
     * @return
     */
    public String getTitle(String title) {
        // Maps a channel key to the line shown above the list. For example "proWsUnionpay" gives
        // the UnionPay text, and an unknown key gives an empty title.
        if (title.equals("proWsAlipay")) {
            return "您当前选择了支付宝";
        } else if (title.equals("proWsUnionpay")) {
            return "您当前选择了银联支付";
        } else if (title.equals("proAppWeixin")) {
            return "您当前选择了微信";
        } else if (title.equals("ccbWxAppPay")) {
            return "您当前选择了扫码支付";
        } else {
            return "";
        }
    }

    private void setClockEnd(String timeStr) {
        // The end time is kept in GlobalVariable.curTime, counted from the device's current time
        // plus the offset between expire_time and the server time.
        GlobalVariable.curTime = System.currentTimeMillis();
        // The returned difference is scaled by 60,000, so it is taken as minutes. For example a
        // value of 15 adds 900,000 ms, and the clock ends 15 minutes after the local time.
        long diffMillis = (long) (OftenMethod.getSysNewDiff(expire_time, timeStr) * 1000 * 60);
        GlobalVariable.curTime += diffMillis;
        clock.setEndTime(GlobalVariable.curTime);
    }

    private void checkOrderAndPay() {
        // The remaining time is judged from the clock's displayed text. Once it reads "00:00", no
        // pay info is requested.
        if (!clock.getText().toString().equals("00:00")) {
            // An order number of fewer than three characters or an empty price counts as a broken
            // order. For example "12" is rejected and "A100" passes.
            if ((orderNum.length() < 3)
                    || (allPrice.length() < 1)) {
                Toast.makeText(this, "订单异常，请到“订单信息界面重新选择支付”",
                        Toast.LENGTH_LONG).show();
            } else {
                getPayInform();
            }
        } else {
            Toast.makeText(this, "超出了支付时间，请重新预订", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * tn is the UnionPay transaction string from payHandler case 3. The plugin's result returns
     * through onActivityResult with request code 10.
     */
    private void payUnion(String tn) {

        // The permission is checked again here even though onCreate asked for it, because the user
        // may have denied it. When it is missing, only the toast appears.
        if (ContextCompat.checkSelfPermission(ChoosePayActivity.this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ChoosePayActivity.this, "银联支付需要您先在设置-应用权限中开启电话权限后才可使用", Toast.LENGTH_SHORT).show();
        } else {
            // The installed plugin is used when installUPPayPlugin reports true. Otherwise the
            // SDK's bundled PayActivity is started by startPayByJAR.
            if (UPPayAssistEx.installUPPayPlugin(this)) {
                UPPayAssistEx.startPay(this, null, null, tn, mMode);
            } else {
                UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, mMode);
            }
        }
    }

    /**
     * @param activity    Activity 载体Activity
     * @param tn          String 交易流水号
     * @param serverMode  String
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String serverMode) {
        if (tn.length() < 3) {
            Toast.makeText(ChoosePayActivity.this, "流水号异常！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回事件
        // The back key always goes through isQuit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isQuit();
        }
        return false;
    }

    private void loadingFace(String message) {
        // Cancelable spinner for the channel, pay and order calls. The server time and ticket
        // calls use statusDialog so they do not overwrite this reference.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void statusLoadingFace(String message) {
        try {
            statusDialog = new ProgressDialog(this);
            // This spinner cannot be cancelled by the user, and only a statusHandler answer closes
            // it.
            statusDialog.setCancelable(false);
            statusDialog.setMessage(message);
            statusDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放用户被锁定但未被使用的余票
     */
    private void returnTicket() {
        // Runs when the countdown ends on a first payment. The shown spinner is dismissed by
        // handler's GET_PLAY_DATA case.
        loadingFace("请等待...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // GlobalVariable.ticket_ids may hold brackets, which are removed. For example
                // "[11,12]" is sent as ticket_ids=11,12.
                String parames = "ticket_ids=" + GlobalVariable.ticket_ids.replace("[", "").replace("]", "");
                String url = BasicString.newUrl + "api/v1/tickets/unlock";
                String result = new HttpData().postData(parames, url, ChoosePayActivity.this);
                // When keepOpenOnUnlock is set, the unlock still goes out but the activity stays
                // open. The flag is cleared for the next unlock.
                if (!keepOpenOnUnlock) {
                    Message message = handler.obtainMessage();
                    message.what = GET_PLAY_DATA;
                    message.obj = result;
                    message.sendToTarget();
                } else {
                    keepOpenOnUnlock = false;
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1 resubmits the order state through applyOrder. Its answer lands in
            // handler case 2, which may replace orderNum.
            case 1:
                applyOrder();
                break;
                // Request code 10 carries a pay_result extra. With no data Intent nothing happens.
                case 10:
                    if (data == null) {
                        return;
                    }
                    String payResult = data.getExtras().getString("pay_result");
                    String msg = "";

                    // "success" starts the ticket polling. "fail" and "cancel" both resubmit the
                    // order through applyOrder before the notice is shown.
                    if (payResult.equalsIgnoreCase("success")) {
                        queryTicketStatus();
                        msg = "支付成功！";
                    } else if (payResult.equalsIgnoreCase("fail")) {
                        applyOrder();
                        msg = "支付失败！";
                    } else if (payResult.equalsIgnoreCase("cancel")) {
                        applyOrder();
                        msg = "用户取消了支付";
                    }
                    // The notice appears for every outcome except success. A pay_result outside
                    // the three known words leaves msg empty, so the dialog still opens with no
                    // message text.
                    if(!msg.equals("支付成功！")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChoosePayActivity.this);
                        builder.setTitle("支付结果通知");
                        builder.setMessage(msg);
                        builder.setInverseBackgroundForced(true);
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
        }
    }

    /**
     * 根据设备像素改变字体
     */
    private void changeView() {
        // The font size depends only on the screen's pixel width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; //像素宽度
        float textSize_small = 13;
        // A screen 720 pixels or wider gets 15 and anything narrower keeps 13. For example 1080
        // gives 15 and 480 gives 13.
        if ((width > 320) && (width >= 720)) {
            textSize_small = 15;
        }
        tvMoney.setTextSize(textSize_small);
        tvPayId.setTextSize(textSize_small);
        tvName.setTextSize(textSize_small);

        tvNameTitle.setTextSize(textSize_small);
        tvMoneyTitle.setTextSize(textSize_small);
        tvPayTitle.setTextSize(textSize_small);
    }

    /**
     * 获取支付渠道
     */
    public void getPayChannel() {
        // Called from onCreate. Its reply is handled by payHandler case 4, which dismisses this
        // spinner and fills the list.
        loadingFace("正在加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mode = "1";
                // The body is hand-built JSON. stationCode is inserted without escaping, so it
                // must not contain quotes.
                String parames = "{\"sellChannel\":\"pro_app\",\"stationCode\":\"" + stationCode + "\",\"mark\":\"" + mode + "\"}";
                String url = BasicString.zfUrl + "commonPay/getPayChannel";
                String result = "";
                Message message = payHandler.obtainMessage();
                try {
                    InputStream is = NetTool.getInputStreamByPost(url, parames, "UTF-8");
                    byte[] data = NetTool.readStream(is);
                    // On any network or read failure, result stays empty. payHandler then fails to
                    // parse it, logs the error, and the channel list stays empty.
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.obj = result;
                message.what = GET_PAY_CHANNEL;
                message.sendToTarget();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is set in onCreate before anything else can fail, so this normally unregisters
        // the broadcast receiver registered there.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 询问-退出界面
     */
    private void isQuit() {
        Boolean confirmQuit = false;
        if (confirmQuit) {
            if (oper_type.equals("again_pay")) {
                ChoosePayActivity.this.finish();
                return;
            }
            queryCount += 3;
            if (blBack) {
                new AlertDialog.Builder(ChoosePayActivity.this)
                        .setTitle("提示信息")
                        .setMessage("确认退出支付，退出后本次订单将取消！")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ChoosePayActivity.this.finish();
                                    }
                                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        } else {
            ChoosePayActivity.this.finish();
        }

    }

    /**
     * 根据订单号得到取票吗
     */
    private void getTicket() {
        // Waits 100 ms on its own thread, then asks the order server about orderNum. The answer
        // goes to handler case 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage();
                String parames = "";
                // The order number travels in the query string, and the body is empty.
                String url = BasicString.baseUrl + "server/paycheck.aspx?ordernum="+orderNum;
                HttpData httpData = new HttpData();
                String result = "";
                result = httpData.postData(parames, url, ChoosePayActivity.this);

                message.obj = result;
                message.what = 2;
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Builds the result dialog from a state code. "5" is success with order number and pick-up
     * code. "3", "2" and "6" are failures with their own texts, and every other code, such as "1"
     * after polling gives up, gets the "processing" title.
     */
    private void dialogTick(String state) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_ticket_message, null);
        TextView tvOrder = layout.findViewById(R.id.dialog_teicket_message_tv_order);
        tvOrder.setVisibility(View.VISIBLE);
        TextView tvCode = layout.findViewById(R.id.dialog_teicket_message_tv_code);
        TextView tvMessage = layout.findViewById(R.id.dialog_teicket_message_tv_message);
        String title = "购票失败";

        if (state.equals("5")) {
            // Quotes still left in web_order_id are removed for display only, and the field is not
            // changed.
            tvOrder.setText("订单号:" + web_order_id.replace("\"", ""));
            tvCode.setText("取票验证码:" + web_code);
            title = "购票成功";
        } else if (state.equals("3")) {
            tvOrder.setText("网络出现异常，为避免不必要的损失请及时联系客服。");
            tvCode.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
        } else if (state.equals("2")) {
            tvOrder.setText("购票失败，请重新购票。");
            tvCode.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
        } else if (state.equals("6")) {
            tvOrder.setText("请重新购票");
            tvCode.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
        } else {
            tvOrder.setText("请稍后到订票记录里查购票情况！");
            tvCode.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
            title = "购票处理中";
        }
        View layoutTitle = inflater.inflate(R.layout.item_phone_title, null);
        TextView tvTitle = layoutTitle.findViewById(R.id.buyticket_dialog_tv_phone_title);
        tvTitle.setText(title);

        // Only success gets the extra "send by SMS" button. Both variants are not cancelable, so
        // the user must leave through a button.
        if (state.equals("5")) {
            new AlertDialog.Builder(this)
                    .setCustomTitle(layoutTitle)
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton("短信至手机", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String smsBody = "";
                            String drv_date = drv_date_time;
                            String deadline = drv_date_time;
                            // The ticket count is the number of comma-separated entries in
                            // GlobalVariable.ticket_ids. For example "[11,12]" splits into two
                            // parts and gives "2".
                            String[] ticketIds = GlobalVariable.ticket_ids.split("\\,");
                            String ticketCount = ticketIds.length + "";
                            if (state.equals("5")) {
                                smsBody = "您成功购买" + ticketCount
                                        + "张" + drv_date_time + "从" + carry_sta_name
                                        + "至" + end_sta_name + "的车票，取票验证码为" + web_code;
                                // For a "流水班" schedule, StationsVariable.drv_date_time is split at
                                // its space into a date and a deadline. If there is no space, the
                                // catch leaves both at drv_date_time and the second message is
                                // still built.
                                if (StationsVariable.sch_type_name.equals("流水班")) {
                                    try {
                                        drv_date = StationsVariable.drv_date_time.split(" ")[0];
                                        deadline = StationsVariable.drv_date_time.split(" ")[1];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    smsBody = "您成功购买" + ticketCount
                                            + "张" + drv_date + "从" + carry_sta_name
                                            + "至" + end_sta_name + "的流水班，取票验证码为"
                                            + web_code + "，请在截至时间" + deadline + "前到车站乘车";
                                }
                            }
                            // Opens the device's SMS composer with the text filled in and no
                            // recipient. Nothing is sent without the user.
                            Uri uri = Uri.parse("smsto:");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", smsBody);
                            startActivity(intent);
                            // 以下代码用于阻止 AlertDialog 点击按钮后自动关闭
                            try {
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Goes back to FindActivity. If it is already in the back stack,
                            // CLEAR_TOP removes the screens above it.
                            Intent intent = new Intent(ChoosePayActivity.this, FindActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            ChoosePayActivity.this.finish();
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(this)
                    .setCustomTitle(layoutTitle)
                    .setView(layout)
                    .setCancelable(false)
                    .setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ChoosePayActivity.this, FindActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            ChoosePayActivity.this.finish();
                        }
                    }).show();
        }
    }

    /**
     * ORDER_ID is one string of order numbers joined by "@". For example an empty store plus "B2"
     * gives "B2", and "A1" plus "B2" gives "A1@B2".
     */
    private String addOrder(String id) {
        String idStr = sp.getString("ORDER_ID", "");
        if (idStr.equals("")) {
            return id;
        }
        return idStr + "@" + id;
    }

    public void onResume() {
        super.onResume();
        // Umeng analytics page tracking, which must pair with onPageEnd and onPause below. A
        // "com_pay" event is also logged on every resume, so returning from a pay app counts
        // again.
        MobclickAgent.onPageStart("ChoosepayActivity");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "com_pay");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChoosepayActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Shows a small dialog with the hotline title. The "呼叫" button dials phoneno directly.
     */
    private class PhoneListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            LayoutInflater inflater = getLayoutInflater();
            View layoutTitle = inflater.inflate(R.layout.item_phone_title, null);
            TextView tvTitle = layoutTitle.findViewById(R.id.buyticket_dialog_tv_phone_title);
            tvTitle.setText("400-000-0000");
            new AlertDialog.Builder(ChoosePayActivity.this)
                    .setView(layoutTitle)
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The call is placed only if CALL_PHONE is already granted. Otherwise
                            // tapping does nothing, because no permission is requested here.
                            if (ActivityCompat.checkSelfPermission(ChoosePayActivity.this,
                                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneno)));
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * 点击获取支付流水号
     */
    void getPayInform() {
        // Resetting here gives each new payment attempt a fresh budget of ten ticket queries in
        // statusHandler.
        queryCount = 0;
        loadingFace("正在加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread from the adapter's checked channel. It is set on the
                // UI thread by the last list tap.
                String channel = mAdapter.getCheck();
                String url = BasicString.zfUrl + "commonPay/getPayInfo";
                // Hand-built JSON with a 30-minute trade timeout. The same base URL is used for
                // both the success and error pages.
                String parames = "{\"payChannel\":\"" + channel + "\",\"payOrderId\":\"" + pay_order_id
                        + "\",\"subjectName\":\"carticket\",\"tradeTimeOut\":\"30\"" +
                        ",\"frontUrl\":\"" + BasicString.baseUrl + "\",\"errorUrl\":\"" + BasicString.baseUrl
                        + "\",\"tradeType\":\"APP\"" + ",\"mark\":\"" + 1 + "\"}";
                String result = "";
                Message message = payHandler.obtainMessage();
                try {
                    InputStream is = NetTool.getInputStreamByPost(url, parames, "UTF-8");
                    byte[] data = NetTool.readStream(is);
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.obj = result;
                // The what code comes from getResult, so this message lands in the payHandler case
                // that matches the chosen channel. A channel that getResult does not list yields
                // 0, which hits the default branch and leaves the spinner open.
                message.what = getResult(channel);
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Receives pay-server answers. Codes 1, 3, 5 and 6 come from getPayInform through getResult, 4
     * from getPayChannel and 7 from getPayState. Every case first dismisses progressDialog, so a
     * parse error still clears the spinner.
     */
    @SuppressLint("HandlerLeak")
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jb;
            JSONArray jr;
            JSONObject jd;
            String all;
            Boolean success;

            switch (msg.what) {
                // The Alipay order string is in data[0].wsAlipay. outTradeNo is stored first so
                // the later ticket query after a "9000" result can use it.
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    all = msg.obj.toString();
                    if (all != null) {
                        try {
                            jb = new JSONObject(all);
                            // When success is false, the server's msg text is shown as is. A
                            // missing "success" or "msg" key throws and is only logged.
                            success = jb.getBoolean("success");
                            if (success) {
                                jr = jb.getJSONArray("data");
                                jd = jr.getJSONObject(0);
                                wsAlipay = jd.getString("wsAlipay");
                                outTradeNo = jd.getString("outTradeNo");
                                if (wsAlipay != null) {
                                    pay(wsAlipay);
                                }
                            }else{
                                String errorMsg = jb.getString("msg");
                                Toast.makeText(ChoosePayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The UnionPay transaction string is in data[0].proWsUnionpay and goes to
                // payUnion, which may still stop on the phone permission check.
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    all = msg.obj.toString();
                    if (all != null) {
                        try {
                            jb = new JSONObject(all);
                            success = jb.getBoolean("success");
                            if (success) {
                                jr = jb.getJSONArray("data");
                                jd = jr.getJSONObject(0);
                                wsUnionpay = jd.getString("proWsUnionpay");
                                outTradeNo = jd.getString("outTradeNo");
                                if (wsUnionpay != null) {
                                    payUnion(wsUnionpay);
                                }
                            }else{
                                String errorMsg = jb.getString("msg");
                                Toast.makeText(ChoosePayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // One channel key, "proAppWeixin", covers two routes. A non-empty appWeixin object
                // starts the WeChat SDK, and otherwise the ccbpay string goes to the CCB WeChat
                // platform.
                case 5:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    all = msg.obj.toString();
                    if (all != null) {
                        try {
                            jb = new JSONObject(all);
                            success = jb.getBoolean("success");
                            if (success) {
                                jr = jb.getJSONArray("data");
                                jd = jr.getJSONObject(0);
                                outTradeNo = jd.getString("outTradeNo");
                                if(jd.has("appWeixin")
                                        && !TextUtil.isEmptyString(jd.getString("appWeixin"))){
                                    JSONObject dataJson = jd.getJSONObject("appWeixin");
                                    payWeChat(dataJson);
                                }else {
                                    payCCBWXPay(jd.getString("ccbpay"));
                                }
                            }else{
                                String errorMsg = jb.getString("msg");
                                Toast.makeText(ChoosePayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Answer to the QR status query. orderState "1" means paid, and any other state
                // shows orderStateMsg and leaves the QR dialog open so the user can check again.
                case 7:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String stateResult = msg.obj.toString();
                    if (stateResult != null) {
                        try {
                            jb = new JSONObject(stateResult);
                            success = jb.getBoolean("success");
                            if (success) {
                                jr = jb.getJSONArray("data");
                                jd = jr.getJSONObject(0);
                                String orderState = jd.getString("orderState");
                                String orderStateMsg = jd.getString("orderStateMsg");
                                outTradeNo = jd.getString("outTradeNo");
                                if(orderState.equals("1")) {
                                    // dialog is assigned only in showQRPopup, and getPayState is
                                    // reached only from that dialog's listener, so it is non-null
                                    // here. The field outTradeNo is set above before
                                    // queryTicketStatus reads it.
                                    if(dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    queryTicketStatus();
                                }else{
                                    Toast.makeText(ChoosePayActivity.this, orderStateMsg, Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                String errorMsg = jb.getString("msg");
                                Toast.makeText(ChoosePayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Rebuilds the channel list from each data entry's "plateform" key. These are the
                // same keys that getTitle and getResult match, such as "proWsAlipay".
                case 4:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    all = msg.obj.toString();
                    if (all != null) {
                        try {
                            jb = new JSONObject(all);
                            success = jb.getBoolean("success");
                            if (success) {

                                // Clearing first means a repeated channel load replaces the list
                                // and does not append duplicates.
                                mData.clear();
                                jr = jb.getJSONArray("data");
                                for(int i=0; i < jr.length(); i++){
                                    jd = jr.getJSONObject(i);
                                    String plateform = jd.getString("plateform");

                                    mData.add(plateform);
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A CCB QR payment. The payUrl is shown as a QR code, and the trade number travels
                // to the dialog's listener.
                case 6:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    all = msg.obj.toString();
                    if (all != null) {
                        try {
                            jb = new JSONObject(all);
                            success = jb.getBoolean("success");
                            if (success) {
                                jr = jb.getJSONArray("data");
                                jd = jr.getJSONObject(0);
                                String payUrl = jd.getString("payUrl");
                                // This local outTradeNo hides the field, so the field is not set
                                // here. The number reaches getPayState through showQRPopup, and
                                // case 7 later stores the field before queryTicketStatus.
                                String outTradeNo = jd.getString("outTradeNo");
                                showQRPopup(payUrl, outTradeNo);
                            }else{
                                String errorMsg = jb.getString("msg");
                                Toast.makeText(ChoosePayActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 根据支付方式返回提交值
     * @param channel
     * @return
     */
    public int getResult(String channel) {
        // These codes are the payHandler cases: 1 Alipay, 3 UnionPay, 5 WeChat or CCB WeChat, 6
        // CCB QR. 4 and 7 are kept for the channel list and the QR status query.
        if (channel.equals("proWsAlipay")) {
            return 1;
        } else if (channel.equals("proWsUnionpay")) {
            return 3;
        } else if (channel.equals("proAppWeixin")) {
            return 5;
        } else if (channel.equals("ccbScanPay")) {
            return 6;
        } else {
            return 0;
        }
    }

    /**
     * 查询出票结果
     */
    private void queryTicketStatus() {
        // Every payment route ends here. Clearing blBack marks that polling has begun, and
        // statusHandler sets it again only when it gives up after ten queries.
        blBack = false;
        statusLoadingFace("数据加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A one-second wait before each query gives the ticket service time between
                    // polls. Together with statusHandler's 300 ms pause, ten polls take roughly
                    // thirteen seconds plus network time.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = statusHandler.obtainMessage();
                // Sent as form data and not JSON, unlike the pay-server calls.
                String parames = "out_trade_no=" + outTradeNo;
                String url = BasicString.newUrl + "api/v1/tickets/Query";
                String result = "";
                try {
                    InputStream is = NetTool.getInputStreamByPost(url, parames, "UTF-8");
                    byte[] data = NetTool.readStream(is);
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.obj = result;
                message.what = 2;
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * 获取系统时间
     */
    private void getServerTime() {
        // Shows a non-cancelable spinner that statusHandler case 3 dismisses, even when the answer
        // fails to parse.
        statusLoadingFace("数据加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = statusHandler.obtainMessage();
                // At this point outTradeNo is usually not set yet. The clock only uses the
                // server_time from the answer.
                String parames = "out_trade_no=" + outTradeNo;
                String url = BasicString.newUrl + "api/v1/sync/status?user";
                String result = "";

                try {
                    InputStream is = NetTool.getInputStreamByPost(url, parames, "UTF-8");
                    byte[] data = NetTool.readStream(is);
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                message.obj = result;
                message.what = 3;
                message.sendToTarget();
            }
        }).start();
    }


    /**
     * 再次提交订单状态
     */
    private void applyOrder() {
        // Resubmits orderNum to the order server after a failed, cancelled or returned payment.
        // The answer is handled in handler case 2.
        loadingFace("请等待...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String parames = "{\"ordernum\":\"" + orderNum + "\"}";
                String url = BasicString.baseUrl + "server/OrderNum.aspx";
                String result = new HttpData().postData(parames, url, ChoosePayActivity.this);
                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = result;
                message.sendToTarget();
            }
        }).start();
    }

    private void showQRPopup(String payUrl, String tradeNo) {
        // The dialog field is assigned before show, so payHandler case 7 can close it later.
        dialog = new QRCodeDialog(this, R.style.MyDialogTicke, payUrl);
        dialog.show();
        ((QRCodeDialog) dialog).setListener(new QRCodeDialog.ListenerTakeChild() {
            @Override
            public void isok(Boolean paid) {
                // The user's "paid" answer is not trusted on its own. getPayState asks the pay
                // server before any ticket query.
                if (paid) {
                    getPayState(tradeNo);
                } else {
                    // Otherwise PicActivity is opened on top, and the QR dialog stays showing
                    // underneath.
                    Intent intent = new Intent();
                    intent.setClass(ChoosePayActivity.this, PicActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void getPayState(String tradeNo) {
        // Clears blBack like queryTicketStatus, but its spinner is progressDialog, which
        // payHandler case 7 dismisses.
        blBack = false;
        loadingFace("数据加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = payHandler.obtainMessage();
                // Queries the CCB QR channel for this trade number with oldTradeType "01". The
                // answer is routed to payHandler case 7.
                String parames = "{\"queryChannel\":\"ccbScanPay\",\"oldTradeType\":\"01\",\"outTradeNo\":\"" + tradeNo + "\"}";
                String url = BasicString.zfUrl + "commonPay/queryOrderInfo";
                String result = "";
                try {
                    InputStream is = NetTool.getInputStreamByPost(url, parames, "UTF-8");
                    byte[] data = NetTool.readStream(is);
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.obj = result;
                message.what = 7;
                message.sendToTarget();
            }
        }).start();
    }

    private void initReceiver(){
        // Listens for the "com.ticket.WEIXIN_PAY" action, which carries an int "code" extra.
        receiver = new WXPayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ticket.WEIXIN_PAY");
        // RECEIVER_NOT_EXPORTED means only broadcasts from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private class WXPayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only code 0 starts ticket polling. A missing extra reads as -1, and any other code
            // is ignored, with no message to the user.
            if(intent.hasExtra("code") && intent.getIntExtra("code", -1) == 0) {
                queryTicketStatus();
            }

        }
    }

    private void payWeChat(JSONObject dataJson) {
        // The whole SDK setup runs off the UI thread. The "not installed" toast is therefore
        // posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appID = dataJson.getString("appId");
                    IWXAPI api = WXAPIFactory.createWXAPI(ChoosePayActivity.this, appID, true);
                    api.registerApp(appID);
                    // Without WeChat installed no request is sent, and the method returns after
                    // the toast.
                    if(!api.isWXAppInstalled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChoosePayActivity.this, "微信未安装！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // The PayReq fields come from the server's appWeixin object. The key names mix
                    // cases (partnerid, prepayid, nonceStr, timeStamp), and a missing key throws
                    // before sendReq and is only logged.
                    PayReq req = new PayReq();
                    req.appId = appID;
                    req.partnerId = dataJson.getString("partnerid");
                    req.prepayId = dataJson.getString("prepayid");
                    req.packageValue = dataJson.getString("package");
                    req.nonceStr = dataJson.getString("nonceStr");
                    req.timeStamp = dataJson.getString("timeStamp");
                    req.sign = dataJson.getString("sign");
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 支付宝支付业务
     *
     * @param payInfo
     */
    public void pay(final String payInfo) {
        // 必须异步调用
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs on
                // payThread.
                PayTask alipay = new PayTask(ChoosePayActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The raw result string goes to zfbHandler, which turns it into a PayResult on the
                // main thread.
                zfbHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only logs the CCB result and each key and value of its map. It changes no state and starts
     * no ticket query.
     */
    CcbPayResultListener ccbListener = new CcbPayResultListener() {
        @Override
        public void onSuccess(Map<String, String> data) {
            Log.e("支付", "接口请求成功 --" + data);
            for ( String key : data.keySet() ){
                Log.e("支付", "key --" + key + "  value --" + data.get(key));
            }
        }

        @Override
        public void onFailed(String error) {
            Log.e("支付", "支付接口请求失败 --" + error);
        }
    };

    private void payCCBWXPay(String params) {
        // Null or empty params start nothing. The spinner was already dismissed by payHandler case
        // 5.
        if (params != null && params.length() > 0) {
            new Thread() {
                @Override
                public void run() {

                    try {
                        // The CCB builder gets this activity, ccbListener and the raw ccbpay
                        // string, and starts the payment from a background thread.
                        new CcbPayWechatPlatform.Builder()
                                .setActivity(ChoosePayActivity.this)
                                .setListener(ccbListener)
                                .setParams(params)
                                .build()
                                .pay();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }
}

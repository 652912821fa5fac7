/*
 * Shows a form for adding a new passenger or editing an existing one, and posts the result to the
 * ticket server. onCreate reads the launch extras and the stored open id, and initView fills the
 * form. Save checks the input, then calls insertData (add) or upData (edit). Each of these posts
 * on a worker thread and sends the reply to handler, which on success returns result code 2 with
 * the passenger's fields and finishes. stIdtype, stTickettype and needBrithday are shared across
 * initView, onActivityResult and the save checks: they decide which fields show and which checks
 * run, and setbrithdayType must run after each change to stIdtype.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amo.demo.wheelview.NumericWheelAdapter;
import com.amo.demo.wheelview.OnWheelChangedListener;
import com.amo.demo.wheelview.WheelView;
import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.db.UserinformBM;
import com.caltevan.probuyticket.zh.define.IdTypeActivity;
import com.caltevan.probuyticket.zh.define.TicketTypeActivity;
import com.caltevan.probuyticket.zh.define.ValidTools;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.util.OftenMethod;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加乘车人界面
 */
public class AddPassengerActivity extends Activity implements View.OnClickListener {
    private UserinformBM userinformBM;
    // type---0表示添加乘客，1表示修改乘客
    private String stType = "0";
    /**
     * stIdtype holds a name such as "id_card", "passport", "military_card", "other" or "" (child
     * ticket), never the server's numeric code. stTickettype is "0" for an adult ticket and "1"
     * for a child ticket.
     */
    private String stName, stNum, stIdtype = "id_card", stTickettype = "0";
    /**
     * Comes from the launching intent's "id" extra and is sent as rider_id on update. On insert it
     * is only echoed back in the result.
     */
    private String stId;//乘客id
    private String type = "1";
    /**
     * Filled from the intent at start. On save it is replaced by the picker text or by the date
     * taken from the ID number.
     */
    private String stBrithday = "";
    //乘客位置
    private int stPostion = 0;
    //用户信息
    private SharedPreferences sp;

    //用户openid
    private String openId = "";
    //界面
    private TextView tvTitle = null;
    private Button btBack, btSave, btType, btBrithday, btTicket;
    private LinearLayout llBrithday = null, llTickerType = null;
    private Context mContext = null;
    private EditText etName, etNum;
    private TextView tvIdtype, tvBrithday, tvTicketType;
    /**
     * True when the user must pick a birthday because the ID number can't supply one.
     * setbrithdayType sets it to false only for "id_card".
     */
    private Boolean needBrithday = false;
    //日期选择
    private static int START_YEAR = 1900, END_YEAR = 2100;
    /**
     * Holds the date picker dialog so that the confirm and cancel listeners created in
     * showDateTimePicker can dismiss it.
     */
    private Dialog dialog;
    //加载提示框
    private ProgressDialog progressDialog = null;
    /**
     * The what codes the worker threads in upData and insertData send.
     */
    private final int UPDATE_PASSENGER = 1;
    private final int INSERT_PASSENGER = 2;

    /**
     * Created on the thread that builds the activity, so replies from the worker threads are
     * handled on the UI thread, where toasts, setResult and finish are allowed.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            JSONObject jsonObject;
            String status;
            String result;
            // Both replies, parsed or not, close the dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Both branches read the reply the same way. A reply with "status" "1" succeeds; any
            // other status shows the server's "msg". A JSON error, such as a missing key, shows a
            // generic failure toast.
            switch (msg.what) {
                case UPDATE_PASSENGER:
                    result = msg.obj.toString();
                    // Replies of two characters or fewer, including the empty string from a failed
                    // request, are not parsed: the user is told.
                    if (result != null && result.length() > 2) {
                        try {
                            jsonObject = new JSONObject(result);
                            status = jsonObject.getString("status");
                            if (status != null && status.equals("1")) {
                                Toast.makeText(AddPassengerActivity.this, "修改完成", Toast.LENGTH_SHORT).show();
                                // The extras are written onto the intent that started this
                                // activity, and that same intent is handed back through setResult.
                                // Note the position key here is "postion", while onCreate reads
                                // "position".
                                Intent i = getIntent();
                                i.putExtra("id", stId);
                                i.putExtra("postion", stPostion);
                                i.putExtra("name", etName.getText().toString());
                                i.putExtra("idType", stIdtype);
                                i.putExtra("number", etNum.getText().toString());
                                i.putExtra("ticketType", stTickettype);
                                i.putExtra("brithday", stBrithday);
                                // Result code 2 is the only result this screen sets on success.
                                // Closing with the back button returns without it.
                                setResult(2, i);
                                AddPassengerActivity.this.finish();
                            } else {
                                String message = jsonObject.getString("msg");
                                Toast.makeText(AddPassengerActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddPassengerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddPassengerActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                    }
                    break;
                case INSERT_PASSENGER:
                    result = msg.obj.toString();
                    if (result != null && result.length() > 2) {
                        try {
                            jsonObject = new JSONObject(result);
                            status = jsonObject.getString("status");
                            if (status != null && status.equals("1")) {
                                Toast.makeText(AddPassengerActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
                                Intent i = getIntent();
                                // The reply's other fields are not read, so "id" carries the stId
                                // from the launching intent, which may be null when adding.
                                i.putExtra("id", stId);
                                i.putExtra("postion", stPostion);
                                i.putExtra("name", etName.getText().toString());
                                i.putExtra("idType", stIdtype);
                                i.putExtra("number", etNum.getText().toString());
                                i.putExtra("ticketType", stTickettype);
                                i.putExtra("brithday", stBrithday);
                                setResult(2, i);
                                AddPassengerActivity.this.finish();
                            } else {
                                String message = jsonObject.getString("msg");
                                Toast.makeText(AddPassengerActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddPassengerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddPassengerActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpassenger);
        // From API 24 the default preference file is read; below that, the "userInfo" file is
        // read. OPEN_ID must be stored in the file that matches the device's level.
        if (Build.VERSION.SDK_INT >= 24) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        } else {
            sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        }
        // If no open id is stored, an empty open_id is sent in every request.
        openId = sp.getString("OPEN_ID", "");

        Intent intent = this.getIntent();
        mContext = this;
        // Defaults to 0 when the caller passes no position. The value is returned unchanged in the
        // result.
        stPostion = intent.getIntExtra("position", 0);
        stType = intent.getStringExtra("type");//判断是添加乘车人还是编辑乘车人
        // A missing "type" extra means add mode. Only "1" means edit.
        if (stType == null)
            stType = "0";
        stName = intent.getStringExtra("name");
        stNum = intent.getStringExtra("number");
        stIdtype = intent.getStringExtra("idType");
        // Edit mode gets the server's id_type code (0 id card, 1 passport, 2 military card, 3 other).
        if (stIdtype != null && stIdtype.matches("[0-3]"))
            stIdtype = new String[]{"id_card", "passport", "military_card", "other"}[Integer.parseInt(stIdtype)];
        // These extras may be null when adding. initView passes name and number straight to
        // setText.
        stId = intent.getStringExtra("id");
        stBrithday = intent.getStringExtra("brithday");
        initView();
    }

    private void initView() {
        //小标题
        tvTitle = (TextView) findViewById(R.id.passenger_inform_tv_title);
        // The title is the only thing chosen here by stType. Add or edit for the network call is
        // decided later in onClick.
        if (stType.equals("1")) {
            tvTitle.setText("编辑乘车人");
        } else {
            tvTitle.setText("添加新乘客");
        }
        //出生日期
        llBrithday = (LinearLayout) findViewById(R.id.addpassendger_ll_brithday);
        llBrithday.setVisibility(View.GONE);
        llTickerType = (LinearLayout) findViewById(R.id.addpassendger_ll_type);
        llTickerType.setVisibility(View.VISIBLE);
        tvBrithday = (TextView) findViewById(R.id.addpassenger_tv_brithday);
        //输入框
        etName = (EditText) findViewById(R.id.addpassenger_et_name);
        etNum = (EditText) findViewById(R.id.addpassenger_et_number);
        //输入值实例化
        etName.setText(stName);
        etNum.setText(stNum);
        //证件类型
        tvIdtype = (TextView) findViewById(R.id.addpassenger_tv_idtype);
        //票类型
        tvTicketType = (TextView) findViewById(R.id.addpassenger_tv_ticket_type);
        // The branches below set labels, the number field's focusability and stTickettype.
        // Visibility and needBrithday set here are later overwritten by setbrithdayType at the end
        // of initView.
        if (stIdtype != null) {
            if (stIdtype.equals("id_card")) {
                tvIdtype.setText("身份证");
            } else if (stIdtype.equals("military_card")) {
                tvIdtype.setText("军官证");
            } else if (stIdtype.equals("passport")) {
                tvIdtype.setText("护照");
            }
            // An empty or "other" ID type puts the form in child-ticket mode. The number field is
            // cleared and locked, and stTickettype becomes "1".
            if (stIdtype.equals("") || stIdtype.equals("other")) {
                tvTicketType.setText("儿童");
                etNum.setFocusableInTouchMode(false);
                etNum.setFocusable(false);
                etNum.setText("");
                etNum.setHint("儿童票不用添加相关证件");
                llBrithday.setVisibility(View.VISIBLE);
                needBrithday = true;
                stTickettype = "1";
                llTickerType.setVisibility(View.GONE);
            } else {
                tvTicketType.setText("成人");
                etNum.setFocusable(true);
                etNum.setFocusableInTouchMode(true);
                etNum.setHint("输入证件号码");
                llBrithday.setVisibility(View.GONE);
                if (!stIdtype.equals("")) {
                    needBrithday = true;
                } else {
                    needBrithday = false;
                }
                stTickettype = "0";
                llTickerType.setVisibility(View.VISIBLE);
            }
        } else {
            // A null ID type becomes "" so the equals and length calls later never hit null. In
            // add mode the next step replaces it anyway.
            stIdtype = "";
        }
        // Add mode always starts on the ID card type, whatever the intent carried.
        if (!stType.equals("1"))
            stIdtype = "id_card";

        // A birthday of two characters or fewer is treated as absent, and the label keeps its
        // layout text.
        if (stBrithday != null && stBrithday.length() > 2) {
            tvBrithday.setText(stBrithday);
        }
        // A name-type value never equals "0", so this step shows the birthday row. The
        // setbrithdayType call below then decides the row's final visibility.
        if (stIdtype != null) {
            if (!stIdtype.equals("0")) {
                llBrithday.setVisibility(View.VISIBLE);
            }
        }

        btBack = (Button) findViewById(R.id.addpssenger_bt_quit);
        btSave = (Button) findViewById(R.id.addpssenger_bt_save);
        // 证件类型按钮
        btType = (Button) findViewById(R.id.addpassenger_bt_idtype);
        //票类型按钮
        btTicket = (Button) findViewById(R.id.addpassenger_bt_ticket_type);
        //日期切换按钮
        btBrithday = (Button) findViewById(R.id.addpassenger_bt_brithday);
        //事件绑定
        btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btSave.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btBack.setOnClickListener(this);
        btSave.setOnClickListener(this);
        btType.setOnClickListener(this);
        btTicket.setOnClickListener(this);
        btBrithday.setOnClickListener(this);
        // Must run last, because it derives the birthday row's visibility and needBrithday from
        // the stIdtype that was finally chosen above.
        setbrithdayType();
    }

    private void loadingFace(String message) {
        // Replaces the field each time. handler dismisses and clears whichever dialog was shown
        // last.
        progressDialog = new ProgressDialog(AddPassengerActivity.this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void savePassenger(final String name, final String idType, final String number, final String ticketType, final String brithday) {
        insertData(name, idType, number, ticketType, brithday);
    }

    private void upData(final String id, final String name, final String idType, final String number, final String ticketType, final String brithday) {
        loadingFace("正在加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Converts the ID type name into the server's code: id_card is 0, passport 1,
                // military_card 2, and anything else, including "" for a child, is 3.
                String idTypeCode = "3";
                if (idType.equals("id_card")) {
                    idTypeCode = "0";
                } else if (idType.equals("passport")) {
                    idTypeCode = "1";
                } else if (idType.equals("military_card")) {
                    idTypeCode = "2";
                }
                String address = BasicString.newUrl;
                // Values are concatenated directly into the form body, and ticketType is not part
                // of it. The server tells the rider apart by rider_id plus the open id.
                String content = "open_id=" + openId + "&rider_id=" + id + "&rider_name=" + name + "&id_type=" + idTypeCode + "&id_number=" + number + "&birthday=" + brithday;
                address = address + "scqcp/api/v2/ticket/update_rider";
                // Stays empty if the request throws, and the handler then shows the network toast.
                String result = "";
                Message msg = handler.obtainMessage();
                try {
                    // Any exception, whether in connecting or reading, leaves result empty.
                    // handler then treats the empty result as a network failure.
                    byte[] data = NetTool.readStream(NetTool.getInputStreamByPost(address, content, "UTF-8"));
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.obj = result;
                msg.what = UPDATE_PASSENGER;
                // The message always goes to the handler, even when the request failed, so the
                // loading dialog is always dismissed.
                msg.sendToTarget();
            }
        }).start();
    }

    private void insertData(final String name, final String idType, final String number, final String ticketType, final String brithday) {
        loadingFace("正在加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String idTypeCode = "3";
                if (idType.equals("id_card")) {
                    idTypeCode = "0";
                } else if (idType.equals("passport")) {
                    idTypeCode = "1";
                } else if (idType.equals("military_card")) {
                    idTypeCode = "2";
                }
                String address = BasicString.newUrl;
                // Same body as update except that there is no rider_id, because the server creates
                // the rider.
                String content = "open_id=" + openId + "&rider_name=" + name + "&id_type=" + idTypeCode + "&id_number=" + number + "&birthday=" + brithday;
                address = address + "scqcp/api/v2/ticket/add_rider";
                String result = "";
                Message msg = handler.obtainMessage();
                try {
                    byte[] data = NetTool.readStream(NetTool.getInputStreamByPost(address, content, "UTF-8"));
                    result = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.obj = result;
                msg.what = INSERT_PASSENGER;
                msg.sendToTarget();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addpssenger_bt_quit://退出
                this.finish();
                break;
            case R.id.addpssenger_bt_save://保存
                int length = OftenMethod.length(etName.getText().toString());
                // Counts characters, so a single-character name is rejected. The 40 limit below
                // uses OftenMethod.length's count instead.
                if (etName.getText().length() <= 1) {
                    Toast.makeText(AddPassengerActivity.this, "姓名不能小于2个字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (length > 40) {
                    Toast.makeText(AddPassengerActivity.this, "长度不等大于40个字符(一个汉字代表2个字符)", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only ASCII letters and CJK characters in U+4E00 to U+9FA5 are accepted. Spaces,
                // digits and dots fail, so "Li Lei" is rejected because of its space.
                if (!checkStr(etName.getText().toString())) {
                    Toast.makeText(AddPassengerActivity.this, "请正确输入姓名，以免影响取票、上车", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number may be empty only for a child ticket or an ID type of three
                // characters or fewer, which in practice is "". Every named type is longer than
                // that, so an adult with an empty number gets the "cannot be empty" toast.
                if (stTickettype.equals("1") || stIdtype.length() <= 3 || etNum.getText().length() > 0) {
                    // Format checks apply only to adult tickets: ValidTools for ID cards, 4 to 20
                    // characters for passports and 5 to 20 for military cards. "other" needs only
                    // a non-empty number.
                    if (stTickettype.equals("0")) {
                        if (stIdtype.equals("id_card")) {
                            if (!ValidTools.isIDNumber(etNum.getText().toString())) {
                                Toast.makeText(AddPassengerActivity.this, "请输入合法的身份证号", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (stIdtype.equals("passport")) {
                            if (etNum.getText().toString().length() > 20 || etNum.getText().toString().length() < 4) {
                                Toast.makeText(AddPassengerActivity.this, "请输入合法的护照号（护照长度不能低于4位）", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (stIdtype.equals("military_card")) {
                            if (etNum.getText().toString().length() < 5 || etNum.getText().toString().length() > 20) {
                                Toast.makeText(AddPassengerActivity.this, "请输入合法的军官证号", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                } else {
                    Toast.makeText(AddPassengerActivity.this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The picker writes "yyyy-MM-dd " with a trailing space. The length check just
                // below therefore catches only a label that was never set.
                stBrithday = tvBrithday.getText().toString();
                if (needBrithday && stBrithday.length() < 2) {
                    Toast.makeText(AddPassengerActivity.this, "请选择生日", Toast.LENGTH_LONG).show();
                    return;
                }

                // getHourNum returns zero or more for today or any later day, so picking today is
                // rejected as well. A date that can't be parsed gives 3 and is rejected too.
                if (needBrithday && getHourNum(stBrithday) >= 0) {
                    Toast.makeText(AddPassengerActivity.this, "生日不能大于当前时间", Toast.LENGTH_LONG).show();
                    return;
                }
                String num = etNum.getText().toString();
                if (!needBrithday) {
                    // An ID card needs no picked birthday, because the date is cut out of the
                    // number. A number too short for that leaves the birthday empty.
                    stBrithday = zjToBrithday(num);
                }
                if (stType.equals("1")) {
                    modSqlite(stId, etName.getText().toString(), stIdtype, etNum.getText().toString(), stTickettype, stBrithday);
                } else if (stType.equals("0")) {
                    // On the add path only, a trailing lowercase x on the number becomes an
                    // uppercase X before sending. The edit path sends the number as typed.
                    String idNumber = etNum.getText().toString();
                    String lastChar = "";
                    if (!idNumber.equals("")) {
                        lastChar = idNumber.substring(idNumber.length() - 1, idNumber.length());
                        if (lastChar.equals("x") || lastChar.equals("X")) {
                            idNumber = idNumber.substring(0, idNumber.length() - 1) + "X";
                        }
                    }
                    // A stType other than "0" or "1" reaches neither branch, and nothing is sent.
                    savePassenger(etName.getText().toString(), stIdtype, idNumber, stTickettype, stBrithday);
                }
                break;
            case R.id.addpassenger_bt_idtype://证件类型
                Intent i = new Intent();
                i.putExtra("type", stIdtype);
                i.setClass(AddPassengerActivity.this, IdTypeActivity.class);
                // The ID type picker's answer comes back through onActivityResult as result code
                // 4.
                startActivityForResult(i, 4);
                break;
            case R.id.addpassenger_bt_ticket_type://票类型
                i = new Intent();
                i.putExtra("type", stIdtype);
                i.setClass(AddPassengerActivity.this, TicketTypeActivity.class);
                // The ticket type picker's answer comes back as result code 2, with the chosen
                // ticket type in the "idType" extra.
                startActivityForResult(i, 2);
                break;
            case R.id.addpassenger_bt_brithday://日期切换
                showDateTimePicker();
                break;
        }
    }
    public static boolean checkStr(String str) {
        // The whole string must match, so an empty name also fails.
        Pattern pattern = Pattern.compile("^[A-Za-z\u4e00-\u9fa5]+$");  //这个是带有中文的验证匹配，加上中文可以判断多字节字符
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private String zjToBrithday(String num) {
        String birthday = "";
        // Takes characters 7–10 as the year, 11–12 as the month and 13–14 as the day. For example,
        // an 18-character number whose characters 7–14 are 19900307 gives "1990-03-07". A number
        // of 15 characters or fewer gives "".
        if (num.length() > 15) {
            birthday = num.substring(6, 10) + "-" + num.substring(10, 12) + "-" + num.substring(12, 14);
        }
        return birthday;
    }

    /**
     * 反馈证件类型
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so each picker must reply with its
        // own code. A cancelled picker returns a code that matches neither case.
        switch (resultCode) {
            case 2:
                stTickettype = data.getStringExtra("idType");
                // Choosing adult resets the ID type to ID card. Choosing child clears the ID type
                // and locks the number field, which matches the child-mode rule used in initView
                // and the save checks.
                if (stTickettype.equals("0")) {
                    tvTicketType.setText("成人");
                    etNum.setFocusable(true);
                    etNum.setFocusableInTouchMode(true);
                    etNum.setHint("输入证件号码");
                    stIdtype = "id_card";
                    tvIdtype.setText("身份证");
                    llTickerType.setVisibility(View.VISIBLE);
                } else if (stTickettype.equals("1")) {
                    tvTicketType.setText("儿童");
                    etNum.setText("");
                    etNum.setHint("儿童票不用添加相关证件");
                    etNum.setFocusableInTouchMode(false);
                    etNum.setFocusable(false);
                    stIdtype = "";
                    llTickerType.setVisibility(View.GONE);
                }
                setbrithdayType();
                break;
            case 4:
                // An "other" reply keeps the previous label text, because no branch below sets one
                // for it.
                stIdtype = data.getStringExtra("idType");
                if (stIdtype.equals("id_card")) {
                    tvIdtype.setText("身份证");
                } else if (stIdtype.equals("military_card")) {
                    tvIdtype.setText("军官证");
                } else if (stIdtype.equals("passport")) {
                    tvIdtype.setText("护照");
                }
                setbrithdayType();
        }
    }

    private void setbrithdayType() {
        // An ID card hides the birthday row because zjToBrithday derives the date from the number.
        // Every other type, including "" for a child, needs the date picked by hand.
        if (stIdtype.equals("id_card")) {
            llBrithday.setVisibility(View.GONE);
            needBrithday = false;
        } else {
            llBrithday.setVisibility(View.VISIBLE);
            needBrithday = true;
        }
    }


    /**
     * 修改乘客
     *
     * @param id
     * @param name
     * @param idType
     * @param number
     * @param ticketType
     * @param brithday
     */
    private void modSqlite(String id, String name, String idType, String number, String ticketType, String brithday) {
        // Edit goes through upData. The handler's reply then returns the edited fields to the
        // caller.
        upData(id, name, idType, number, ticketType, brithday);
    }



    /**
     * 友盟启动统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name and must stay paired.
        MobclickAgent.onPageStart("AddPassengerActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    /**
     * 友盟生命周期统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddPassengerActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 日期选择器
     */
    private List<String> list_big;
    private List<String> list_little;

    /**
     * Opens three wheels set to today. The year wheel's index is year minus 1900, and the month
     * and day wheels use zero-based indexes.
     */
    public void showDateTimePicker() {
        String[] monthBigs = {"1", "3", "5", "7", "8", "10", "12"};
        String[] monthLits = {"4", "6", "9", "11"};
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        list_big = Arrays.asList(monthBigs);
        list_little = Arrays.asList(monthLits);
        dialog = new Dialog(mContext, R.style.MyDialog);
        dialog.setTitle("请选择日期与时间");
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.time_layout, null);
        final WheelView wv_year = (WheelView) layout.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wv_year.setCyclic(true);
        wv_year.setLabel("年");
        // With START_YEAR at 1900, today's year 2024 is item 124. The wheel covers 1900 to 2100.
        wv_year.setCurrentItem(year - START_YEAR);
        final WheelView wv_month = (WheelView) layout.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        wv_month.setCurrentItem(month);
        final WheelView wv_day = (WheelView) layout.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // Month lengths come from the 31-day and 30-day lists, and February follows the Gregorian
        // leap rule: 2024 gives 29 days, and 1900 gives 28 because it divides by 100 but not by
        // 400.
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        wv_day.setCurrentItem(day - 1);
        // Recomputes the day count when the year changes, because only February depends on the
        // year. The new year is the wheel index plus 1900.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // Recomputes the day count when the month changes, reading the current year from the year
        // wheel for February.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        int textSize = 36;
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        Button btn_sure = (Button) layout.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_datetime_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pads month and day to two digits. Year item 90, month item 2 and day item 6 give
                // "1990-03-07 ", with the trailing space the save check tolerates.
                DecimalFormat df = new DecimalFormat("00");
                String time = wv_year.getCurrentItem() + START_YEAR + "-"
                        + df.format(wv_month.getCurrentItem() + 1) + "-"
                        + df.format(wv_day.getCurrentItem() + 1)
                        + " ";
                tvBrithday.setText(time);
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Returns the hours from today's midnight to the chosen day's midnight. Both dates go through
     * the same formatter, so today gives 0 and yesterday gives -24.
     */
    private float getHourNum(String time) {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        String timeNow = formatter.format(new java.util.Date());
        // Stays 3 if parsing fails, so an unreadable birthday counts as a future date and is
        // rejected on save.
        float hourLeft = 3;
        try {
            Date nowDate = formatter.parse(timeNow);  //当前日期
            // DateFormat.parse(String) stops after the date pattern, so the picker's trailing
            // space does not cause a parse error.
            Date oldDate = formatter.parse(time);  //所选日期
            long chosenMillis = oldDate.getTime();
            long nowMillis = nowDate.getTime();
            hourLeft = (chosenMillis - nowMillis) / 3600000f;
        } catch (Exception e) {

        }
        return hourLeft;
    }
}

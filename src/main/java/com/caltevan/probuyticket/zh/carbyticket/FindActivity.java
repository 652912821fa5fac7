/*
 * Runs the home screen of a coach-ticket app, where the user picks a departure city, an arrival
 * station and a travel date, then opens the shift search. Station picking, the ticket list, search
 * and login need a server token in GlobalVariable.glToken. Without one, getToken fetches it on a
 * worker thread, and dataHandler then replays the same action through getWhIntent, keyed by the
 * clicked view id (0 loads the scrolling notice). The chosen cities and station are kept in
 * SharedPreferences, while the date lives only in fields. A separate paged sync pulls changed
 * station rows, sorts them in syncHandler, writes them to the local database on a worker thread
 * and loops until a short page, then stores the highest version seen. Worker threads touch no
 * views; they post Messages to handlers built on the main thread.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calendar.CalendarActivity;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.DBM;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.HttpWeather;
import com.caltevan.probuyticket.zh.db.StationInform;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.define.ChangeCity;
import com.caltevan.probuyticket.zh.http.JsonTool;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.caltevan.probuyticket.zh.text.AutoScrollTextView;
import com.caltevan.probuyticket.zh.util.SecretDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页------选站
 */
public class FindActivity extends Activity implements View.OnClickListener {
    // 城市id
    private String cityId = "";
    // 城市名称
    private String cityName = "";
    // 星期值
    private String week_c = "";
    // 月份
    private String monthStr = "";
    // 日期
    private String dayStr = "";
    // 年份值
    private String yearStr = "";
    // 到达站name
    private String arriveStation = "";
    //到达站Id
    private String carry_sta_id = "";
    // 定位城市
    private String locationCity = "";
    // 当前日期
    private int year_c = 0, month_c = 0, day_c = 0;
    /**
     * Scrolling notice line. initView and onRestart start the scroll and onStop stops it, so it
     * only moves while the screen is visible.
     */
    private AutoScrollTextView tvScor = null;
    //log提示框
    ProgressDialog m_pDialog;
    /**
     * Show the travel date. The search and the notice list read tvDay and tvWeek back as text, so
     * what is shown here is also what is sent on.
     */
    private TextView tvWeek, tvMonth, tvDay;
    // 六个btn
    private Button btBased, btArrive, btTicket, btState, btTime, btVersion;
    /**
     * The search control is a LinearLayout used as a button; its clicks go through onClick like
     * the real buttons.
     */
    private LinearLayout btFind;
    // 三个tv
    private TextView tvBasedCity, tvArriveCity, tvBooking;
    /**
     * Update badge. It starts hidden, syncHandler case 3 shows it when the server reports changes,
     * and it is hidden again when a sync completes.
     */
    private ImageView ivUpdate;

    /**
     * The single dialog managed by loadingFace; dataHandler and the arrival branches dismiss it
     * and set it back to null.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds login state (LOGIN_METHON, USER_ID, PASSWORD), the saved choices (BASED_CITY, CITY_ID,
     * ARRIVE_STATION, CARRY_STA_ID), ORDER_ID, the cached notice "scotext" and the "secret" flag.
     */
    private SharedPreferences sp;
    private ChangeCity changeCity = new ChangeCity();
    // 提示字符串
    private String baseCityStr = "请选择出发城市", arriveCityStr = "请选择目的城市";

    /**
     * Highest row version seen during a sync. It starts at 1, only rises, and saveVersion writes
     * it to the database when a run finishes.
     */
    private int versionNum = 1;
    /**
     * Set by upDate to the local version it read before requesting a page.
     */
    private int sqlVersion = 1;
    /**
     * Set by syncHandler case 1 when a page is the last one; case 2 then finishes instead of
     * fetching again. The sync button resets it to false.
     */
    private Boolean allData = false;
    /**
     * Set true by case 3 when changes exist and back to false when a sync completes.
     */
    private Boolean needUpData = false;
    /**
     * Set by case 3 from the counts: true when the total reaches ALL_CHANGE, false below it.
     */
    private Boolean isAlladd = false;
    /**
     * Set true on every end, empty or error path of the sync, and by saveVersion.
     */
    private Boolean beginFl = false;
    /**
     * Page index sent by upDate; it starts at 0 and rises once per full page.
     */
    private int page = 0;
    /**
     * Page size of the incremental sync. A section holding this many rows or more means another
     * page follows.
     */
    private int LIMIT = 1000;
    private int BEG_PAGE = 0;
    /**
     * Page index for the full target-station download. It rises after each page is handed to
     * updataEnd, and case 6 reads it to decide whether to continue.
     */
    private int END_PAGE = 0;
    /**
     * Page size of the target-station download and the full-page test in case 6: a page of exactly
     * this size means another may follow.
     */
    private int LIMIT_NUM = 500;
    /**
     * Case 3 threshold: totals below it record the total count, otherwise only the new start and
     * target counts.
     */
    private int ALL_CHANGE = 500;
    /**
     * Incremental rows whose id is above beginId go to the insert list, the rest to the update
     * list. With beginId at 1, a row with id 5 is inserted and a row with id 1 updated.
     */
    private int beginId = 1;
    /**
     * Same split for target rows: id above endId is an insert, otherwise an update.
     */
    private int endId = 1;
    //log提示框
    private ProgressDialog progressDialog2 = null;
    /**
     * Change count stored by case 3.
     */
    private int allCountStarion = 0;
    private int m_count = 0;
    /**
     * True until the first target page of a full download has cleared ZTARGET_STATIONS; case 5
     * sets it back to true so each full download clears the table once.
     */
    private Boolean firstDel = true;
    /**
     * The lists from startList down to netList hold one page of incremental changes. syncHandler
     * case 1 fills them and updataSqlite writes them on a worker thread.
     */
    private ArrayList<HashMap<String, String>> startList;
    private ArrayList<HashMap<String, String>> startListInUp;
    private ArrayList<HashMap<String, String>> delStart;
    private ArrayList<HashMap<String, String>> delTarget;
    private ArrayList<HashMap<String, String>> targetList;
    private ArrayList<HashMap<String, String>> targetListUp;
    private ArrayList<HashMap<String, String>> netList;

    /**
     * Full-download buffers: case 5 fills allStarList with every start station, and case 7 fills
     * allEndList with one page of target stations.
     */
    private ArrayList<HashMap<String, String>> allStarList;
    private ArrayList<HashMap<String, String>> allEndList;
    private ArrayList<StationInform> stationList;

    ContentResolver mContentResolver;
    private Button btLogin = null;
    private final int GET_TOKEN = 1;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Static, so the flag outlives a single instance; a timer resets it 2000 ms after the first
     * back press.
     */
    private static Boolean isExit = false;

    /**
     * Order matters: preferences are opened first, getDate fills the date fields, initView reads
     * both, and only then does getToken run with action 0, which loads the notice once a token
     * arrives. Each creation writes isFirst false and RECORD_NUM 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止黑屏
        setContentView(R.layout.activity_find);
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 24 the default preferences file is used, and below that the file named
        // "userInfo"; every later read and write in this class goes to the chosen file.
        if (Build.VERSION.SDK_INT >= 24) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        } else {
            sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        }
        // commit writes synchronously and returns a success flag, which is ignored here and in the
        // other writes.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", false);
        editor.putInt("RECORD_NUM", 0);
        editor.commit();
        // getDate must come before initView, which formats month_c, day_c and week_c into the date
        // views.
        getDate();
        initView();
        getToken(0);
        //如果是密码修改成功后跳转过来
        if (getIntent().getBooleanExtra("isNeedLogin", false)) {
            Toast.makeText(this, "密码修改成功，请重新登录！", Toast.LENGTH_LONG).show();
            // Three separate commits, one write each.
            sp.edit().putString("USER_ID", "").commit();
            sp.edit().putString("LOGIN_METHON", "no").commit();
            sp.edit().putString("PASSWORD", "").commit();
            // initView has already labelled the button from the old login state, so the label is
            // replaced here.
            btLogin.setText("登录");
        }
        // sp is reassigned here to the same file as above, the one Splash and the other screens
        // use, so login state, saved cities and the order list stay in one place on every API.
        if (Build.VERSION.SDK_INT >= 24) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        } else {
            sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        }
        // Until the dialog is accepted, "secret" is not "1" and the dialog comes back on each
        // creation. It is posted as message 3, so it runs after onCreate returns, on a later pass
        // of the main loop.
        if (!sp.getString("secret", "").equals("1")) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Accepting stores "secret" as "1" so onCreate stops asking; declining finishes the activity
     * and ends the process with System.exit(0).
     */
    private void showSecretDialog() {
        SecretDialog dialog = new SecretDialog(this, R.style.MyDialogTicke, "");
        dialog.show();
        dialog.setListener(new SecretDialog.ListenerTakeChild() {
            @Override
            public void isok(Boolean isok) {
                if (isok) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("secret", "1");
                    editor.commit();
                } else {
                    FindActivity.this.finish();
                    System.exit(0);
                }

            }
        });
    }

    /**
     * Shows the progress dialog, then asks the server for a token on a new thread. wh is 0 for the
     * notice or the id of the clicked view, and it rides in arg1 so dataHandler can run the same
     * action on the main thread once the reply is in.
     */
    private void getToken(final int wh) {
        loadingFace("正在获取数据...");
        (new Thread(new Runnable() {
            public void run() {
                Message msg = dataHandler.obtainMessage();
                // The channel, version code and system values in the query are fixed; only the
                // base address comes from BasicString.
                String url = BasicString.newUrl + "api/v1/api_token/get_token_for_app" + "?channel=pro_app&version_code=46&oper_system=Android";
                String res = new HttpWeather().connServerForResult(url, FindActivity.this);
                msg.what = 1;
                msg.obj = res;
                // arg1 is an int, so view ids fit unchanged; getWhIntent switches on them
                // directly.
                msg.arg1 = wh;
                msg.sendToTarget();
            }
        })).start();
    }

    /**
     * Handles the token reply on the main thread. Status "1" with is_update "0" stores the token
     * and replays the action. Status "1" with any other is_update empties the token and shows the
     * update dialog, so the next gated click requests a token again. Other statuses show the
     * server's msg. Parse errors are logged, and the progress dialog is dismissed on every path.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(Message mesg) {
            switch (mesg.what) {
                case 1:
                    try {
                        HashMap<String, Object> BackList = new HashMap<String, Object>();
                        BackList = JsonTool.parseJson(mesg.obj.toString());
                        // String.valueOf turns a missing key into the text "null", so a reply
                        // without status takes the else branch and shows msg, which may also read
                        // "null".
                        String status = String.valueOf(BackList.get("status"));
                        int wh = mesg.arg1;
                        if (status.equals("1")) {
                            String is_update = String.valueOf(BackList.get("is_update"));
                            if (is_update.equals("0")) {
                                GlobalVariable.glToken = String.valueOf(BackList.get("token"));
                                // getWhIntent does not check the token again; it runs the action
                                // directly.
                                getWhIntent(wh);
                            } else {
                                GlobalVariable.glToken = "";
                                String msg = String.valueOf(BackList.get("msg"));
                                alertVersionUpdate(msg);
                            }
                        } else {
                            String msg = String.valueOf(BackList.get("msg"));
                            Toast.makeText(FindActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs after getWhIntent, so the dialog the arrival branch opens there is
                    // closed here as well.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * Modal and not cancelable. The button has an empty listener, so pressing it only closes the
     * dialog; the token stays empty.
     */
    private void alertVersionUpdate(String msg) {
        new AlertDialog.Builder(FindActivity.this)
                .setTitle("版本更新提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    // 初始化视图控件
    private void initView() {
        // Reads preferences, so sp must be assigned first, as onCreate does.
        tvScor = (AutoScrollTextView) findViewById(R.id.find_astv_text);
        tvScor.setText(sp.getString("scotext", ""));
        // Consumes every touch, so taps and drags on the scrolling text have no effect.
        tvScor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tvScor.startScroll();
        tvBooking = (TextView) findViewById(R.id.find_tv_bottom_num_ticket);
        // This first value from GlobalVariable is replaced by getRecordNum at the end of this
        // method, which counts ORDER_ID.
        tvBooking.setText(GlobalVariable.booking_record + "");
        tvBasedCity = (TextView) findViewById(R.id.find_tv_based_city);
        tvArriveCity = (TextView) findViewById(R.id.find_tv_arrive_city);
        // 从SharedPreferences中读取信息
        tvBasedCity
                .setText(sp.getString("BASED_CITY", "").equals("") ? baseCityStr
                        : sp.getString("BASED_CITY", ""));
        // An empty stored CITY_ID leaves cityId empty.
        cityId = sp.getString("CITY_ID", "").equals("") ? "" : sp.getString(
                "CITY_ID", "");
        tvArriveCity
                .setText(sp.getString("ARRIVE_STATION", "").equals("") ? arriveCityStr
                        : sp.getString("ARRIVE_STATION", ""));
        // Restored so a search can run after a restart without picking the station again.
        carry_sta_id = sp.getString("CARRY_STA_ID", "");
        // 获取当前城市天气
        getWeather(sp.getString("BASED_CITY", ""));
        btBased = (Button) findViewById(R.id.find_bt_based_station);
        // The TouchedAnimation listener gives press feedback; the click itself goes to onClick.
        btBased.setOnTouchListener(TouchedAnimation.backOnTouchListener);
        btBased.setOnClickListener(this);
        btArrive = (Button) findViewById(R.id.find_bt_arrive_station);
        btArrive.setOnTouchListener(TouchedAnimation.backOnTouchListener);
        btArrive.setOnClickListener(this);
        btTicket = (Button) findViewById(R.id.find_bt_bottom_ticket);
        btState = (Button) findViewById(R.id.find_bt_bottom_state);
        btTicket.setOnClickListener(this);
        btState.setOnClickListener(this);

        tvWeek = (TextView) findViewById(R.id.find_tv_begin_week);
        tvMonth = (TextView) findViewById(R.id.find_tv_begin_month);
        tvDay = (TextView) findViewById(R.id.find_tv_begin_day);
        tvWeek.setText(week_c);
        // Month and day are padded to two digits only for display: month 3 shows as "03月" and day
        // 7 as "07". The monthStr and dayStr fields stay unpadded ("3", "7") until a calendar
        // result replaces them.
        String mon = String.valueOf(month_c) + "月";
        if (month_c < 10) {
            mon = "0" + String.valueOf(month_c) + "月";
        }
        tvMonth.setText(mon);
        String day = day_c + "";
        if (day_c < 10) {
            day = "0" + day;
        }
        tvDay.setText(day);
        btTime = (Button) findViewById(R.id.find_bt_based_time);
        btTime.setOnTouchListener(TouchedAnimation.backOnTouchListener);
        btTime.setOnClickListener(this);
        btFind = (LinearLayout) findViewById(R.id.find_bt_bottom_find);
        btFind.setOnClickListener(this);
        ivUpdate = (ImageView) findViewById(R.id.find_version_iv);
        // Hidden at start; only syncHandler case 3 makes it visible.
        ivUpdate.setVisibility(View.INVISIBLE);
        btVersion = (Button) findViewById(R.id.version_car_station_bt);
        btVersion.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btVersion.setOnClickListener(this);
        // Needs tvBooking, which is assigned above.
        getRecordNum();
        btLogin = (Button) findViewById(R.id.ticket_bt_login);
        btLogin.setOnClickListener(this);
        // A LOGIN_METHON of "no", or a missing key, means logged out: the button offers login,
        // otherwise logout.
        if (sp.getString("LOGIN_METHON", "no").equals("no")) {
            btLogin.setText("登录");
        } else {
            btLogin.setText("注销");
        }
    }

    /**
     * Shows a progress dialog and keeps it in progressDialog. dataHandler and the arrive-station
     * branch dismiss it and set the field back to null. One still held there is closed first, so
     * a token request followed by its action leaves no dialog behind.
     */
    private void loadingFace(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Other screens may have changed the orders or the login state, so both are refreshed on
     * return. The scroll is restarted because onStop stopped it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getRecordNum();
        if (sp.getString("LOGIN_METHON", "no").equals("no")) {
            btLogin.setText("登录");
        } else {
            btLogin.setText("注销");
        }
        tvScor.startScroll();
    }

    /**
     * 获取滚动消息
     */
    private void getScrText() {
        (new Thread(new Runnable() {
            public void run() {
                // The raw body goes to handler as message 7. On a network error res stays empty,
                // the JSON parse there fails, and the notice already shown is kept.
                Message msg = handler.obtainMessage();
                String res = "";
                String url = BasicString.newUrl + "scqcp/api/v2/system/get_notice";
                String params = "optversion=2";
                try {
                    // Posts the form body optversion=2; readStream collects the whole response,
                    // and new String decodes it with the platform default charset, which is UTF-8
                    // on Android.
                    byte[] data = NetTool.readStream(NetTool.getInputStreamByPost(url, params, "UTF-8"));
                    res = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.what = 7;
                msg.obj = res;
                msg.sendToTarget();
            }
        })).start();
    }

    // 获取收前默认时间
    private void getDate() {
        // Index 0 is Sunday because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday);
        // subtracting 1 maps Wednesday (4) to "周三".
        final String weekNames[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        int weekIndex = 0;
        Date dt = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        year_c = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
        month_c = calendar.get(Calendar.MONTH) + 1;
        day_c = calendar.get(Calendar.DAY_OF_MONTH);
        // Stored unpadded, for example "3" for March; isBeforeToday and dateVal parse padded and
        // unpadded text alike.
        yearStr = year_c + "";
        monthStr = month_c + "";
        dayStr = day_c + "";
        // DAY_OF_WEEK is 1 to 7, so i is 0 to 6 and the guard keeps weekIndex at 0 otherwise.
        int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (i >= 0) {
            weekIndex = i;
        }
        week_c = weekNames[weekIndex];
    }

    /**
     * Builds midnight of the chosen date and of today, divides the millisecond gap by one day and
     * truncates. One day earlier gives -86400000 / 86400000 = -1, so the result is true; the same
     * day gives 0, so false. It reads yearStr, monthStr and dayStr, so the callers set them before
     * calling.
     */
    private Boolean isBeforeToday() {
        Boolean before = true;
        // The lenient parser accepts "3" and "03" as the same month, so values from getDate and
        // from the calendar both parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String chosenText = yearStr + "-" + monthStr + "-" + dayStr + " 00:00:00";
        Date dt = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String todayText = year + "-" + month + "-" + day + " 00:00:00";
        Date chosenDate = null;
        Date todayDate = null;
        int dayDiff = 0;
        try {
            chosenDate = sdf.parse(chosenText);
            todayDate = sdf.parse(todayText);

            long diff = chosenDate.getTime() - todayDate.getTime();//这样得到的差值是毫秒级别
            dayDiff = (int) (diff / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If either parse fails, dayDiff stays 0, and the date counts as not earlier than today.
        if (dayDiff >= 0) {
            before = false;
        }
        return before;
    }

    /**
     * Dispatch is by resultCode, not requestCode, so each child's answer is recognised by the code
     * it passes to setResult. A back-out with RESULT_CANCELED (0) falls into default and changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // 获取出发站
            case 1:
                // An empty name is ignored. A new city replaces the old one, and the arrival
                // station is cleared in the view and in preferences, so a station chosen under the
                // previous city is not carried over.
                cityName = data.getStringExtra("cityName");
                if (!cityName.equals("")) {
                    cityId = data.getStringExtra("cityId");
                    tvBasedCity.setText(cityName);
                    // The weather is fetched only when the city differs from the saved one; the
                    // comparison must come before BASED_CITY is overwritten.
                    if (!sp.getString("BASED_CITY", "").equals(cityName)) {//和原来不相等时
                        getWeather(cityName);
                    }
                    sp.edit().putString("BASED_CITY", cityName).commit();
                    sp.edit().putString("CITY_ID", cityId).commit();
                    tvArriveCity.setText(arriveCityStr);
                    sp.edit().putString("ARRIVE_STATION", "").commit();
                    sp.edit().putString("CARRY_STA_ID", "").commit();
                }
                break;
            // 获取到达站
            case 2:
                // Both name and id must be non-empty for the station to be accepted and saved.
                arriveStation = data.getStringExtra("stationName");
                carry_sta_id = data.getStringExtra("carry_sta_id");
                if (!arriveStation.equals("") && !carry_sta_id.equals("")) {
                    tvArriveCity.setText(arriveStation);
                    sp.edit().putString("ARRIVE_STATION", arriveStation).commit();
                    sp.edit().putString("CARRY_STA_ID", carry_sta_id).commit();
                }
                break;
            // 获取选到的时间点
            case 3:
                // The old date is kept so that a past date can be rolled back after the check.
                String yearStrOld = yearStr;
                String monthStrOld = monthStr;
                String dayStrOld = dayStr;
                String week_cOld = week_c;
                week_c = data.getStringExtra("week");

                monthStr = data.getStringExtra("month");

                // Single-digit months get a leading zero, so "3" becomes "03"; a month of "0"
                // becomes "00" and then "12".
                if (monthStr.length() <= 1) {
                    monthStr = "0" + monthStr;
                }
                if (monthStr.equals("00")) {
                    monthStr = "12";
                }
                dayStr = data.getStringExtra("day");

                if (dayStr.length() <= 1) {
                    dayStr = "0" + dayStr;
                }
                yearStr = data.getStringExtra("year");
                // isBeforeToday reads the new field values, so they are assigned before the check
                // and restored if it returns true.
                if (isBeforeToday()) {
                    yearStr = yearStrOld;
                    monthStr = monthStrOld;
                    dayStr = dayStrOld;
                    week_c = week_cOld;
                    Toast.makeText(this, "您选择的时间小于当前时间！请重新选择时间", Toast.LENGTH_LONG).show();
                }
                tvWeek.setText(week_c);
                tvMonth.setText(monthStr + "月");
                tvDay.setText(dayStr);
                // dateVal picks the weather icon for the new date, or leaves the icon as it is
                // when the date falls outside the six-day range.
                dateVal();
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前城市实况天气
     *
     * @param city
     */
    private void getWeather(final String city) {
        // The lookup and the fetch both run off the main thread; only a message goes back to
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Used when the city matches no entry, including an empty name.
                String cityCode = "101270101";
                String cityArr[] = BasicString.cityId;
                // Each BasicString.cityId entry has the form "name:code", and the first exact name
                // match wins; an entry "A:123" with city "A" gives code "123".
                for (int i = 0; i < cityArr.length; i++) {
                    String nameAndCode[] = cityArr[i].split("\\:");
                    if (city.equals(nameAndCode[0])) {
                        cityCode = nameAndCode[1];
                        break;
                    } else {
                        cityCode = "101270101";
                    }
                }
                Message msg = handler.obtainMessage();
                // The address is built from the code alone.
                String url = "http://m.weather.com.cn/data/" + cityCode + ".html";
                HttpWeather hw = new HttpWeather();
                String info = hw.connServerForResult(url, FindActivity.this);
                // The parsed picture names are stored globally, and dateVal reads them. Message 1
                // then makes handler call dateVal, so the icon updates on the main thread.
                GlobalVariable.weather_pic = hw.PicJson(info);
                msg.what = 1;
                msg.obj = "";
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Main-thread handler for the weather result (1), the privacy dialog (3), a located city (6)
     * and the notice text (7).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonStr;
            switch (msg.what) {
                case 1:// 填写各版块的详情
                    try {
                        dateVal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    showSecretDialog();
                    break;
                case 6:
                    // Appends "市" to locationCity before showing it.
                    tvBasedCity.setText(locationCity + "市");
                    break;
                case 7:
                    jsonStr = msg.obj.toString();
                    JSONObject reply;
                    String notice = "";
                    try {
                        // On status "1" the notice is shown and cached as "scotext", which
                        // initView shows on the next start. Any other status puts the cached text
                        // back.
                        reply = new JSONObject(jsonStr);
                        String status = reply.getString("status");
                        if (status.equals("1")) {
                            notice = reply.getString("notice");
                            tvScor.setText(notice);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("scotext", notice);
                            editor.commit();
                        } else {
                            tvScor.setText(sp.getString("scotext", ""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 获取token后执行对应的操作
    void getWhIntent(int wh) {
        Intent intent = new Intent();
        switch (wh) {
            case 0:
                getScrText();
                break;
            case R.id.find_bt_based_station:
                intent.setClass(FindActivity.this, BasedStationActicity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.find_bt_arrive_station:
                // The check uses the shown text, not cityId, so a departure of exactly baseCityStr
                // counts as no choice.
                String city = tvBasedCity.getText().toString();
                intent.putExtra("city", city);
                if (city.equals(baseCityStr)) {
                    Toast.makeText(FindActivity.this, baseCityStr, Toast.LENGTH_LONG)
                            .show();
                } else {
                    // The dialog shown here is dismissed by dataHandler right after this method
                    // returns.
                    loadingFace("加载数据...");
                    intent.setClass(FindActivity.this, ArriveStationActivity.class);
                    intent.putExtra("cityId", cityId);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.find_bt_bottom_ticket:
                if (sp.getString("LOGIN_METHON", "no").equals("no")) {
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("bl", false);
                    startActivity(intent);
                } else {
                    intent.setClass(this, TicketRecordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.find_bt_bottom_find:
                // When both are missing, the departure message wins because it is tested first.
                if (tvBasedCity.getText().toString().equals(baseCityStr)
                        || tvArriveCity.getText().toString().equals(arriveCityStr)) {
                    if (tvBasedCity.getText().toString().equals(baseCityStr)) {
                        Toast.makeText(FindActivity.this, baseCityStr, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(FindActivity.this, arriveCityStr, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    if (isBeforeToday()) {
                        Toast.makeText(FindActivity.this, "您选择的时间小于当前时间，请重新选择时间！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The two lists are positional: stationList holds departure name, arrival
                        // name, cityId and carry_sta_id; timeList holds week, month, day and year.
                        // Keep this order in step with the reader.
                        ArrayList<String> list = new ArrayList<String>();
                        ArrayList<String> time = new ArrayList<String>();
                        list.add(tvBasedCity.getText().toString());
                        list.add(tvArriveCity.getText().toString());
                        list.add(cityId);
                        list.add(carry_sta_id);
                        time.add(tvWeek.getText().toString());
                        // The month comes from monthStr rather than tvMonth, whose text ends in
                        // "月"; the day comes from tvDay, which is zero-padded.
                        time.add(monthStr);
                        time.add(tvDay.getText().toString());
                        time.add(yearStr);

                        intent.putStringArrayListExtra("stationList", list);
                        intent.putStringArrayListExtra("timeList", time);
                        intent.setClass(FindActivity.this, AutoShiftActivity.class);
                        startActivity(intent);
                    }

                }
                break;
            case R.id.ticket_bt_login:
                if (sp.getString("LOGIN_METHON", "no").equals("no")) {
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("bl", false);
                    startActivity(intent);
                } else {
                    // Logging out wipes the user id and password, sets LOGIN_METHON to "no", and
                    // still opens the login screen.
                    sp.edit().putString("USER_ID", "").commit();
                    sp.edit().putString("LOGIN_METHON", "no").commit();
                    sp.edit().putString("PASSWORD", "").commit();
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("bl", false);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Every action except the date picker, the notice list and the station update needs a token.
     * Without one, it first requests a token, and getWhIntent then carries out the same action.
     */
    @Override
    public void onClick(View v) {
        // Only the gated cases test glToken; the notice list, the calendar and the sync button run
        // at once.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.find_bt_based_station:
                if (!GlobalVariable.glToken.equals("")) {
                    intent.setClass(FindActivity.this, BasedStationActicity.class);
                    startActivityForResult(intent, 1);
                } else {
                    getToken(R.id.find_bt_based_station);
                }
                break;
            case R.id.find_bt_arrive_station:
                if (!GlobalVariable.glToken.equals("")) {
                    String city = tvBasedCity.getText().toString();
                    intent.putExtra("city", city);
                    if (city.equals(baseCityStr)) {
                        Toast.makeText(FindActivity.this, baseCityStr, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        loadingFace("加载数据...");
                        intent.setClass(FindActivity.this, ArriveStationActivity.class);
                        intent.putExtra("cityId", cityId);
                        startActivityForResult(intent, 2);
                        // startActivityForResult returns without waiting for the child, so the
                        // dialog opened above closes almost at once.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } else {
                    getToken(R.id.find_bt_arrive_station);
                }
                break;
            case R.id.find_bt_bottom_ticket:
                if (!GlobalVariable.glToken.equals("")) {
                    if (sp.getString("LOGIN_METHON", "no").equals("no")) {
                        intent.setClass(this, LoginActivity.class);
                        intent.putExtra("bl", false);
                        startActivity(intent);
                    } else {
                        intent.setClass(this, TicketRecordActivity.class);
                        startActivity(intent);
                    }
                } else {
                    getToken(R.id.find_bt_bottom_ticket);
                }
                break;
            case R.id.find_bt_bottom_find:
                if (!GlobalVariable.glToken.equals("")) {
                    if (tvBasedCity.getText().toString().equals(baseCityStr)
                            || tvArriveCity.getText().toString().equals(arriveCityStr)) {
                        if (tvBasedCity.getText().toString().equals(baseCityStr)) {
                            Toast.makeText(FindActivity.this, baseCityStr, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(FindActivity.this, arriveCityStr, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Returns early instead of nesting, with the same checks and messages as
                        // getWhIntent.
                        return;
                    }
                    if (isBeforeToday()) {
                        Toast.makeText(FindActivity.this, "您选择的时间小于当前时间，请重新选择时间！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<String> list = new ArrayList<String>();
                    ArrayList<String> time = new ArrayList<String>();
                    list.add(tvBasedCity.getText().toString());
                    list.add(tvArriveCity.getText().toString());
                    list.add(cityId);
                    list.add(carry_sta_id);
                    time.add(tvWeek.getText().toString());
                    time.add(monthStr);
                    time.add(tvDay.getText().toString());
                    time.add(yearStr);

                    intent.putStringArrayListExtra("stationList", list);
                    intent.putStringArrayListExtra("timeList", time);
                    intent.setClass(FindActivity.this, AutoShiftActivity.class);
                    startActivity(intent);
                } else {
                    getToken(R.id.find_bt_bottom_find);
                }
                break;
            case R.id.find_bt_bottom_state:
                // The notice list receives the date as year, month, the day text and the week
                // text; no token is needed.
                intent.putExtra("year", yearStr);
                intent.putExtra("month", monthStr);
                intent.putExtra("day", tvDay.getText().toString());
                intent.putExtra("week", tvWeek.getText().toString());
                intent.setClass(this, NoticeListActivity.class);
                startActivity(intent);
                break;
            case R.id.find_bt_based_time:
                // The picked date comes back through onActivityResult with result code 3.
                intent = new Intent(FindActivity.this, CalendarActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.version_car_station_bt:
                // Restarts the incremental sync from page 0; with allData false, case 2 keeps
                // paging until a short page.
                page = 0;
                allData = false;
                upDate();
                break;
            case R.id.ticket_bt_login:
                if (!GlobalVariable.glToken.equals("")) {
                    if (sp.getString("LOGIN_METHON", "no").equals("no")) {
                        intent.setClass(this, LoginActivity.class);
                        intent.putExtra("bl", false);
                        startActivity(intent);
                    } else {
                        sp.edit().putString("USER_ID", "").commit();
                        sp.edit().putString("LOGIN_METHON", "no").commit();
                        sp.edit().putString("PASSWORD", "").commit();
                        intent.setClass(this, LoginActivity.class);
                        intent.putExtra("bl", false);
                        startActivity(intent);
                    }
                } else {
                    getToken(R.id.ticket_bt_login);
                }
                break;
        }
    }

    /**
     * ORDER_ID holds order ids joined by "@", and the count is the number of pieces after the
     * split: "a@b@c" gives 3. split drops trailing empty pieces, so "a@b@" gives 2. An empty value
     * is skipped and counts as 0.
     */
    private void getRecordNum() {
        // 订单号以"@"分隔，统计订单数
        int num = 0;
        if (!sp.getString("ORDER_ID", "").equals("")) {
            String[] recordArray = sp.getString("ORDER_ID", "").split("@");
            num = recordArray.length;
        }
        tvBooking.setText("" + num);
        // The counter is hidden at zero orders.
        if (num == 0) {
            tvBooking.setVisibility(View.GONE);
        } else {
            tvBooking.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does not call super; the back key goes to exitBy2Click, and every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * The first press sets isExit and schedules a Timer that clears it 2000 ms later on the
     * timer's thread. A second press within that window finishes the activity and ends the
     * process. Presses 1.5 s apart exit; presses 2.5 s apart only show the toast again.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    //显示的日历
    private void dateVal() {
        // Works out how many days after today the chosen date lies and shows that day's weather
        // icon for offsets 0 to 5. Both dates are padded to yyyy-MM-dd and parsed at midnight. A
        // date two days ahead gives offset 2 and reads weather_pic[4].
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            String dateText = day + "";
            String monStr = month + "";
            String yearText = year + "";
            if (day < 10) {
                dateText = "0" + day;
            }
            if (month < 10) {
                monStr = "0" + month;
            }
            dateText = yearText + "-" + monStr + "-" + dateText;

            Date today = sdf.parse(dateText);
            monStr = this.monthStr;
            if (this.monthStr.length() < 2) {
                monStr = "0" + this.monthStr;
            }
            String dayStrPad = this.dayStr;
            if (this.dayStr.length() < 2) {
                dayStrPad = "0" + this.dayStr;
            }
            dateText = yearStr + "-" + monStr + "-" + dayStrPad;
            //始发地时间
            Date chosen = sdf.parse(dateText);
            int dayOffset; // 按天数四舍五入，以避免夏令时出现23/25小时等情况
            dayOffset = (int) Math.round((chosen.getTime() - today.getTime()) / 86400000.0);
            // Past dates and dates six or more days ahead return without touching the icon.
            if (dayOffset < 0 || dayOffset >= 6) {
                return;
            }
            int id = 0;
            try {
                // Each day takes two slots in weather_pic, and this reads the first one of the
                // day.
                String picName = GlobalVariable.weather_pic[dayOffset * 2];
                if (picName != null) {
                    // Looks up a field named picName on R.drawable by reflection and uses its int
                    // value as the resource id. An unknown name throws NoSuchFieldException, which
                    // is caught below, and the icon stays as it was.
                    id = Integer.parseInt(R.drawable.class.getDeclaredField(picName).get(null).toString());
                    // The id is also kept in GlobalVariable.resourceId for use outside this
                    // screen.
                    GlobalVariable.resourceId = id;
                    ((ImageView) findViewById(R.id.find_iv_weather)).setImageResource(id);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the scroll while the screen is hidden; onRestart starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        tvScor.stopScroll();
    }

    private float getHourNum() {
        float day = 3;
        String loginTimeLocal = "";
        loginTimeLocal = sp.getString("LOGIN_TIME", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sdf.parse(GlobalVariable.loginTime);//定义起始日期
            Date d2 = sdf.parse(loginTimeLocal);//定义结束日期
            day = (float) (d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Starts the MobclickAgent page and session tracking and logs an event; onPause ends the page
     * and session.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, "com_ctqcp_zym");
    }

    /**
     * Activity退出时，调用 onPause 方法统计时长
     */
    @Override
    public void onPause() {
        super.onPause();

        // 结束Activity或在Fragment中调用 MobclickAgent.onPageEnd(“页面名称”)
        // 并且必须保证和onPageStart在同一个页面类中调用
        MobclickAgent.onPageEnd("FindActivity");
        MobclickAgent.onPause(this);
    }

    //*********************遍历线路*************************
    private void upDate() {
        loadingFace2("正在更新车站数据");
        (new Thread(new Runnable() {
            public void run() {
                // The last ZVERSION row read becomes the version sent to the server; with no rows
                // the version stays 1.
                DBM dbm = new DBM(FindActivity.this);
                int version = 1;
                Cursor cursor = dbm.queryVersion();
                while (cursor.moveToNext()) {
                    version = cursor.getInt(cursor.getColumnIndex("ZVERSION"));
                    sqlVersion = version;
                }
                cursor.close();
                dbm.closeDB();
                Message msg = syncHandler.obtainMessage();
                // page starts at 0 and is raised by syncHandler case 1 while pages come back full.
                String url = BasicString.baseUrl + "server/stations.aspx?load=update" + "&&version=" + version + "&&page=" + page + "&&limit=" + LIMIT;
                // The response goes to syncHandler as message 1 and is parsed on the main thread.
                String res = new HttpWeather().connServerForResult(url, FindActivity.this);
                msg.what = 1;
                msg.obj = res;
                msg.sendToTarget();
            }
        })).start();
    }

    /**
     * Fetches one page of target stations for the full download, using END_PAGE and LIMIT_NUM
     * (500); the result arrives as message 7.
     */
    private void endDate() {
        (new Thread(new Runnable() {
            public void run() {
                Message msg = syncHandler.obtainMessage();
                String url = BasicString.baseUrl + "server/stations.aspx?load=end_new" + "&&page=" + END_PAGE + "&&limit=" + LIMIT_NUM;
                String res = new HttpWeather().connServerForResult(url, FindActivity.this);
                msg.what = 7;
                msg.obj = res;
                msg.sendToTarget();
            }
        })).start();
    }

    /**
     * Replaces the whole ZORIGIN_STATIONS table: it deletes all rows, then adds allStarList. An
     * empty list leaves the table untouched. Message 6 is posted even after a failure, so the
     * target pages follow either way.
     */
    private void updataStart() {
        loadingFace2("正在更新车站信息！");
        (new Thread(new Runnable() {
            public void run() {
                try {
                    if (allStarList.size() > 0) {
                        DBM db = new DBM(FindActivity.this);
                        db.addSql("DELETE FROM ZORIGIN_STATIONS");
                        db.beginTran(allStarList);
                        db.closeDB();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = syncHandler.obtainMessage();
                msg.what = 6;
                msg.sendToTarget();
            }
        })).start();
    }

    /**
     * Clears ZTARGET_STATIONS only for the first page of a run (firstDel), then adds the page's
     * rows, so later pages append. Message 6 follows on every path.
     */
    private void updataEnd() {
        loadingFace2("正在更新车站信息！");
        (new Thread(new Runnable() {
            public void run() {
                try {
                    if (allEndList.size() > 0) {
                        if (firstDel) {
                            DBM db2 = new DBM(FindActivity.this);
                            db2.addSql("DELETE FROM ZTARGET_STATIONS");
                            db2.closeDB();
                            firstDel = false;
                        }
                        DBM db = new DBM(FindActivity.this);
                        db.endTran(allEndList);
                        db.closeDB();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = syncHandler.obtainMessage();
                msg.what = 6;
                msg.sendToTarget();
            }
        })).start();
    }

    /**
     * Writes one incremental page in a fixed order: start and target deletions, then start inserts
     * and updates, target inserts and updates, and net rows, each with its own DBM. Because
     * deletions run first, a deletion in the page cannot remove a row inserted from the same page.
     * An exception skips the remaining steps, but message 2 is still posted, so paging goes on.
     */
    private void updataSqlite() {
        loadingFace2("正在更新车站信息！");
        (new Thread(new Runnable() {
            public void run() {
                try {
                    if (delStart.size() > 0) {
                        delData();
                    }
                    if (delTarget.size() > 0) {
                        delTarget();
                    }
                    if (startList.size() > 0) {
                        DBM db = new DBM(FindActivity.this);
                        db.beginTran(startList);
                        db.closeDB();
                    }
                    if (startListInUp.size() > 0) {
                        DBM db = new DBM(FindActivity.this);
                        db.beginUpTran(startListInUp);
                        db.closeDB();
                    }
                    if (targetList.size() > 0) {
                        DBM db = new DBM(FindActivity.this);
                        db.endTran(targetList);
                        db.closeDB();
                    }
                    if (targetListUp.size() > 0) {
                        DBM db = new DBM(FindActivity.this);
                        db.endUpTran(targetListUp);
                        db.closeDB();
                    }
                    if (netList.size() > 0) {
                        DBM db = new DBM(FindActivity.this);
                        db.endInNet(netList);
                        db.closeDB();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = syncHandler.obtainMessage();
                msg.what = 2;
                msg.sendToTarget();
            }
        })).start();
    }

    /**
     * Main-thread driver of both sync paths. Incremental: upDate, then 1, updataSqlite, then 2,
     * and either saveVersion or the next upDate. Full: 5, updataStart, then 6, endDate, then 7,
     * updataEnd, then 6 again until a short page. Case 3 turns server change counts into the
     * update badge.
     */
    Handler syncHandler = new Handler() {
        public void handleMessage(Message mesg) {
            super.handleMessage(mesg);
            String strResult = "";
            switch (mesg.what) {
                case 1:
                    // The lists are recreated for each page. The next page is requested only after
                    // updataSqlite's worker has posted message 2, so the worker never sees them
                    // replaced mid-write.
                    startList = new ArrayList<HashMap<String, String>>();
                    startListInUp = new ArrayList<HashMap<String, String>>();
                    targetList = new ArrayList<HashMap<String, String>>();
                    targetListUp = new ArrayList<HashMap<String, String>>();
                    delStart = new ArrayList<HashMap<String, String>>();
                    delTarget = new ArrayList<HashMap<String, String>>();
                    netList = new ArrayList<HashMap<String, String>>();
                    strResult = mesg.obj.toString();
                    // This marker text is not "{}", so it also reaches the JSON parse below, which
                    // fails; the page then ends with no write and no further request.
                    if (strResult.equals("the network is wrong!")) {
                        try {
                            Toast.makeText(FindActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        beginFl = true;
                    }
                    if (strResult.equals("{}") || strResult.equals("")) {
                        beginFl = true;
                    } else {
                        try {
                            // Expects an "update" object with start, target, net and del sections.
                            // getString followed by new JSONObject accepts a section given either
                            // as an object or as a JSON string.
                            JSONObject update = new JSONObject(strResult).getJSONObject("update");
                            JSONObject startObj = new JSONObject(update.getString("start"));
                            JSONObject targetObj = new JSONObject(update.getString("target"));
                            JSONObject netObj = new JSONObject(update.getString("net"));
                            // Rows are read as "row0", "row1" and so on up to length minus 1, so
                            // the keys must be contiguous; a missing key throws, and the whole
                            // page is dropped in the catch below.
                            for (int i = 0; i < startObj.length(); i++) {
                                HashMap<String, String> aList = new HashMap<String, String>();
                                JSONObject tArray = (JSONObject) startObj.get("row" + i);
                                aList.put("alias_name", tArray.getString("alias_name"));
                                aList.put("city_id", tArray.getString("city_id"));
                                aList.put("id", tArray.getString("id"));
                                aList.put("city_name", tArray.getString("city_name"));
                                aList.put("en_name", tArray.getString("en_name"));
                                aList.put("full_name", tArray.getString("full_name"));
                                aList.put("is_connected", tArray.getString("is_connected"));
                                aList.put("is_pre_sell", tArray.getString("is_pre_sell"));
                                aList.put("parent_id", tArray.getString("parent_id"));
                                aList.put("province_alias", tArray.getString("province_alias"));
                                aList.put("province_id", tArray.getString("province_id"));
                                aList.put("province_name", tArray.getString("province_name"));
                                aList.put("short_name", tArray.getString("short_name"));
                                aList.put("version", tArray.getString("version"));
                                String curVersion = tArray.getString("version");
                                if (!curVersion.equals("")) {
                                    int iv = Integer.parseInt(curVersion);
                                    // versionNum only grows. It keeps the highest version seen
                                    // across all sections and pages, and saveVersion later writes
                                    // it to ZD_VERSION.
                                    if (iv > versionNum) {
                                        versionNum = iv;
                                    }
                                }
                                String idText = tArray.getString("id");
                                if (!idText.equals("")) {
                                    int idNum = Integer.parseInt(idText);
                                    // An empty id puts the row in neither list, so it is skipped
                                    // but still counts toward versionNum.
                                    if (idNum > beginId) {
                                        startList.add(aList);
                                    } else {
                                        startListInUp.add(aList);
                                    }
                                }
                            }
                            for (int i = 0; i < targetObj.length(); i++) {
                                HashMap<String, String> aList = new HashMap<String, String>();
                                JSONObject tArray = (JSONObject) targetObj.get("row" + i);
                                aList.put("id", tArray.getString("id"));
                                aList.put("city_id", tArray.getString("city_id"));
                                aList.put("en_name", tArray.getString("en_name"));
                                aList.put("full_name", tArray.getString("full_name"));
                                aList.put("short_name", tArray.getString("short_name"));
                                aList.put("carry_sta_name", tArray.getString("carry_sta_name"));
                                aList.put("stop_name", tArray.getString("stop_name"));
                                aList.put("carry_sta_id", tArray.getString("carry_sta_id"));
                                aList.put("version", tArray.getString("version"));
                                aList.put("starting_city_id", tArray.getString("starting_city_id"));
                                String curVersion = tArray.getString("version");
                                if (!curVersion.equals("")) {
                                    int iv = Integer.parseInt(curVersion);
                                    if (iv > versionNum) {
                                        versionNum = iv;
                                    }
                                }
                                String idText = tArray.getString("id");
                                if (!idText.equals("")) {
                                    int idNum = Integer.parseInt(idText);
                                    if (idNum > endId) {
                                        targetList.add(aList);
                                    } else {
                                        targetListUp.add(aList);
                                    }
                                }
                            }
                            // Every net row goes to netList; its version raises versionNum but is
                            // not stored in the row map.
                            for (int i = 0; i < netObj.length(); i++) {
                                HashMap<String, String> aList = new HashMap<String, String>();
                                JSONObject tArray = (JSONObject) netObj.get("row" + i);
                                aList.put("id", tArray.getString("id"));
                                aList.put("infoid", tArray.getString("infoid"));
                                aList.put("netinfoname", tArray.getString("netinfoname"));
                                aList.put("netaddress", tArray.getString("netaddress"));
                                aList.put("nettel", tArray.getString("nettel"));
                                aList.put("latitude", tArray.getString("latitude"));
                                aList.put("longitude", tArray.getString("longitude"));
                                String curVersion = tArray.getString("version");
                                if (!curVersion.equals("")) {
                                    int iv = Integer.parseInt(curVersion);
                                    if (iv > versionNum) {
                                        versionNum = iv;
                                    }
                                }
                                netList.add(aList);
                            }
                            JSONObject delObj = new JSONObject(update.getString("del"));
                            for (int i = 0; i < delObj.length(); i++) {
                                HashMap<String, String> aList = new HashMap<String, String>();
                                HashMap<String, String> dTarget = new HashMap<String, String>();
                                JSONObject tArray = (JSONObject) delObj.get("row" + i);
                                // Deletions tagged "d_startcity" go to delStart; any other dtable
                                // value goes to delTarget.
                                if (tArray.getString("dtable").equals("d_startcity")) {
                                    aList.put("dtableid", tArray.getString("dtableid"));
                                    aList.put("version", tArray.getString("version"));
                                    String curVersion = tArray.getString("version");
                                    if (!curVersion.equals("")) {
                                        int iv = Integer.parseInt(curVersion);
                                        if (iv > versionNum) {
                                            versionNum = iv;
                                        }
                                    }
                                    delStart.add(aList);
                                } else {
                                    dTarget.put("dtableid", tArray.getString("dtableid"));
                                    dTarget.put("version", tArray.getString("version"));
                                    String curVersion = tArray.getString("version");
                                    if (!curVersion.equals("")) {
                                        int iv = Integer.parseInt(curVersion);
                                        if (iv > versionNum) {
                                            versionNum = iv;
                                        }
                                    }
                                    delTarget.add(dTarget);
                                }
                            }
                            // If all four sections are empty, nothing is written and the update
                            // stops. If every section is under LIMIT (1000) rows, this is taken as the
                            // last page; otherwise the next page is requested after the write. For
                            // example, 1000 start rows mean at least one more page.
                            if (startObj.length() < 1 && targetObj.length() < 1 && delObj.length() < 1
                                    && netObj.length() < 1) {
                                beginFl = true;
                            } else {
                                if (startObj.length() < LIMIT && targetObj.length() < LIMIT && delObj.length() < LIMIT
                                        && netObj.length() < LIMIT) {
                                    allData = true;
                                } else {
                                    page++;
                                }
                                updataSqlite();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            beginFl = true;
                        }
                    }
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                        progressDialog2 = null;
                    }
                    break;
                case 2:
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                        progressDialog2 = null;
                    }
                    // Once the write is done: on the last page the version is saved and the badge
                    // hidden; otherwise upDate requests the page that case 1 already counted up.
                    if (allData) {
                        saveVersion();
                        needUpData = false;
                        ivUpdate.setVisibility(View.INVISIBLE);
                        Toast.makeText(FindActivity.this, "更新完成！", Toast.LENGTH_LONG).show();
                        if (m_pDialog != null)
                            m_pDialog.cancel();
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                        }
                    } else {
                        upDate();
                    }
                    break;
                // Reads the counts reply. A total below 1 hides the badge. Otherwise the first
                // notice toast shows once per GlobalVariable.isTipfirst, and the ALL_CHANGE test
                // picks the count: a total of 120 stores 120 with isAlladd false; a total of 800
                // with startnew 300 and targetnew 200 stores 500 with isAlladd true.
                case 3:
                    strResult = mesg.obj.toString();
                    if (strResult.equals("the network is wrong!")) {
                        try {
                            Toast.makeText(FindActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        beginFl = true;
                    }
                    if (strResult.equals("{}") || strResult.equals("")) {

                    } else {
                        try {
                            JSONObject counts = new JSONObject(strResult);
                            String status = counts.getString("status");
                            if (status.equals("1")) {
                                int totalCount = counts.getInt("totalcount");
                                int startCount = counts.getInt("startnew");
                                int targetCount = counts.getInt("targetnew");
                                int newAdd = startCount + targetCount;
                                if (totalCount < 1) {
                                    needUpData = false;
                                    ivUpdate.setVisibility(View.INVISIBLE);
                                } else {
                                    if (GlobalVariable.isTipfirst) {
                                        Toast.makeText(FindActivity.this, "有新的车辆信息需要更新！", Toast.LENGTH_LONG).show();
                                        GlobalVariable.isTipfirst = false;
                                    }
                                    if (totalCount < ALL_CHANGE) {
                                        isAlladd = false;
                                        allCountStarion = totalCount;
                                    } else {
                                        allCountStarion = newAdd;
                                        isAlladd = true;
                                    }
                                    needUpData = true;
                                    ivUpdate.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The full start-station list arrives as one JSON array, not paged. Rows are
                // written through updataStart; an empty array skips straight to the target pages.
                // firstDel is reset so the first target page clears its table.
                case 5:
                    allStarList = new ArrayList<HashMap<String, String>>();
                    allEndList = new ArrayList<HashMap<String, String>>();
                    strResult = mesg.obj.toString();
                    if (strResult.equals("the network is wrong!")) {
                        try {
                            Toast.makeText(FindActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        beginFl = true;
                    }
                    if (strResult.equals("{}") || strResult.equals("")) {
                        beginFl = true;
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                        }
                    } else {
                        try {
                            JSONArray rows = new JSONArray(strResult);
                            for (int i = 0; i < rows.length(); i++) {
                                HashMap<String, String> aList = new HashMap<String, String>();
                                JSONObject tArray = rows.getJSONObject(i);
                                aList.put("alias_name", tArray.getString("alias_name"));
                                aList.put("city_id", tArray.getString("city_id"));
                                aList.put("id", tArray.getString("id"));
                                aList.put("city_name", tArray.getString("city_name"));
                                aList.put("en_name", tArray.getString("en_name"));
                                aList.put("full_name", tArray.getString("full_name"));
                                aList.put("is_connected", tArray.getString("is_connected"));
                                aList.put("is_pre_sell", tArray.getString("is_pre_sell"));
                                aList.put("parent_id", tArray.getString("parent_id"));
                                aList.put("province_alias", tArray.getString("province_alias"));
                                aList.put("province_id", tArray.getString("province_id"));
                                aList.put("province_name", tArray.getString("province_name"));
                                aList.put("short_name", tArray.getString("short_name"));
                                aList.put("version", tArray.getString("version"));
                                String curVersion = tArray.getString("version");
                                if (!curVersion.equals("")) {
                                    int iv = Integer.parseInt(curVersion);
                                    if (iv > versionNum) {
                                        versionNum = iv;
                                    }
                                }
                                allStarList.add(aList);
                            }
                            if (progressDialog2 != null) {
                                progressDialog2.dismiss();
                                progressDialog2 = null;
                            }
                            if (allStarList.size() > 0) {
                                updataStart();
                            } else {
                                endDate();
                            }
                            firstDel = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            beginFl = true;
                            if (progressDialog2 != null) {
                                progressDialog2.dismiss();
                                progressDialog2 = null;
                            }
                        }
                    }
                    break;
                case 6:
                    // 最后一页不足LIMIT_NUM条时更新结束，否则继续取下一页
                    if (END_PAGE != 0 && allEndList.size() != LIMIT_NUM) {
                        saveVersion();
                        needUpData = false;
                        ivUpdate.setVisibility(View.INVISIBLE);
                        Toast.makeText(FindActivity.this, "更新完成！", Toast.LENGTH_LONG).show();
                        if (m_pDialog != null)
                            m_pDialog.cancel();
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                        }
                    } else {
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                        }
                        endDate();
                    }
                    break;
                case 7:
                    // Cleared rather than recreated, so allEndList must already exist from case 5;
                    // the previous page's worker has finished before this message arrives.
                    allEndList.clear();
                    strResult = mesg.obj.toString();
                    if (strResult.equals("the network is wrong!")) {
                        try {
                            Toast.makeText(FindActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        beginFl = true;
                    }
                    if (strResult.equals("{}") || strResult.equals("")) {
                        beginFl = true;
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                        }
                    } else {
                        try {
                            JSONArray rows = new JSONArray(strResult);
                            for (int i = 0; i < rows.length(); i++) {
                                HashMap<String, String> aList = new HashMap<String, String>();
                                JSONObject tArray = rows.getJSONObject(i);
                                aList.put("id", tArray.getString("id"));
                                aList.put("city_id", tArray.getString("city_id"));
                                aList.put("en_name", tArray.getString("en_name"));
                                aList.put("full_name", tArray.getString("full_name"));
                                aList.put("short_name", tArray.getString("short_name"));
                                aList.put("carry_sta_name", tArray.getString("carry_sta_name"));
                                aList.put("stop_name", tArray.getString("stop_name"));
                                aList.put("carry_sta_id", tArray.getString("carry_sta_id"));
                                aList.put("version", tArray.getString("version"));
                                aList.put("starting_city_id", tArray.getString("starting_city_id"));
                                String curVersion = tArray.getString("version");
                                if (!curVersion.equals("")) {
                                    int iv = Integer.parseInt(curVersion);
                                    if (iv > versionNum) {
                                        versionNum = iv;
                                    }
                                }
                                allEndList.add(aList);
                            }
                            if (progressDialog2 != null) {
                                progressDialog2.dismiss();
                                progressDialog2 = null;
                            }
                            // The write and the page counter depend on allStarList having rows;
                            // otherwise the version is saved and the run ends here.
                            if (allStarList.size() > 0) {
                                updataEnd();
                                END_PAGE++;
                            } else {
                                saveVersion();
                                needUpData = false;
                                ivUpdate.setVisibility(View.INVISIBLE);
                                Toast.makeText(FindActivity.this, "更新完成！", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            beginFl = true;
                            if (progressDialog2 != null) {
                                progressDialog2.dismiss();
                                progressDialog2 = null;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Writes versionNum into ZD_VERSION, which upDate reads next time as the base version for the
     * server.
     */
    private void saveVersion() {
        DBM dbm = new DBM(FindActivity.this);
        dbm.addSql("update ZD_VERSION set ZVERSION='" + versionNum + "' ");
        dbm.closeDB();
        beginFl = true;
    }

    /**
     * Runs on updataSqlite's worker thread. For each start deletion it removes ZORIGIN_STATIONS
     * rows whose ZCITY_ID equals dtableid and whose ZVERSION is below the deletion's version:
     * dtableid 12 with version 40 removes city 12 rows at version 39 and keeps those at 40. Text
     * that is not a number throws, which ends the page's remaining writes. Each row increments
     * GlobalVariable.intoLen.
     */
    private void delData() {
        DBM dbm = new DBM(FindActivity.this);
        for (int i = 0; i < delStart.size(); i++) {
            HashMap<String, String> aList = delStart.get(i);
            String idStr = aList.get("dtableid");
            String versionText = aList.get("version");
            long idNum = Long.parseLong(idStr.trim());
            long rowVersion = Long.parseLong(versionText.trim());
            dbm.addSql("delete from ZORIGIN_STATIONS where ZCITY_ID = " + idNum
                    + " and ZVERSION < " + rowVersion + " ");
            GlobalVariable.intoLen++;
        }
        dbm.closeDB();
    }

    /**
     * Same rule for target deletions, matched on ZTABLEID: rows with that id and a lower ZVERSION
     * are removed, and rows at or above the deletion's version stay.
     */
    private void delTarget() {
        DBM dbm = new DBM(FindActivity.this);
        for (int i = 0; i < delTarget.size(); i++) {
            HashMap<String, String> aList = delTarget.get(i);
            String idStr = aList.get("dtableid");
            String versionText = aList.get("version");
            long idNum = Long.parseLong(idStr.trim());
            long rowVersion = Long.parseLong(versionText.trim());
            dbm.addSql("delete from ZTARGET_STATIONS where ZTABLEID = " + idNum
                    + " and ZVERSION < " + rowVersion + " ");
            GlobalVariable.intoLen++;
        }
        dbm.closeDB();
    }

    private void loadingFace2(String message) {
    }
}

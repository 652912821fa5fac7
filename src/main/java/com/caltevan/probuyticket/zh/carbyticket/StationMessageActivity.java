/*
 * Shows one station's details. onCreate takes carry_sta_id and the station name from the Intent,
 * initView binds the text views and buttons, and getData posts the id to the station-introduce API
 * on a worker thread. The raw reply goes to handler on the main thread, which fills the views,
 * stores name, address, hours, phone and coordinates in fields, and dismisses the progress dialog
 * that loadingFace opened. The map button reads those fields to open StationMap, so it only works
 * after a successful reply. onResume and onPause report page and session timing to Umeng
 * analytics.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.http.NetTool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

public class StationMessageActivity extends Activity {
    //定义等待提示框
    private ProgressDialog progressDialog = null;
    //车站ID
    private String carry_sta_id;
    //车站名称
    private String station;
    //车站路线
    private String route;
    //车站时间
    private String time;
    //车站电话
    private String phone;
    //车站昵称
    private String nickname;
    //返回按钮
    private Button btBack;
    private Button btMap;
    //顶部标题
    private TextView tvTitle;
    //地址
    private TextView tvAddress;
    //路线
    private TextView tvRoute;
    //昵称
    private TextView tvNickname;
    //运营时间
    private TextView tvTime;
    //车站电话
    private TextView tvPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_message);

        Intent intent = getIntent();
        // Sent by getData as the carry_sta_id form parameter.
        carry_sta_id = intent.getStringExtra("carry_sta_id");
        // Used only as the header title, which shows before the request finishes.
        station = intent.getStringExtra("station");

        // initView runs first so the TextViews are bound before handler writes to them.
        initView();
        getData();

    }
    private void initView(){
        tvTitle = (TextView) findViewById(R.id.message_tv_top_title);
        tvAddress = (TextView) findViewById(R.id.message_tv_address);
        tvRoute = (TextView) findViewById(R.id.message_tv_route);
        tvNickname = (TextView) findViewById(R.id.message_tv_nickname);
        tvTime = (TextView) findViewById(R.id.message_tv_stationTime);
        tvPhone = (TextView) findViewById(R.id.message_tv_phone);

        tvTitle.setText(station);

        btBack = (Button) findViewById(R.id.message_bt_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btMap= (Button) findViewById(R.id.station_bt_map);
        btMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinate fields stay null until a reply with status 1 arrives, so pressing
                // early shows the toast. Only coordinate_x is checked: "104.06" passes, while ""
                // or "0" are shorter than 3 characters and are refused; coordinate_y is passed on
                // unchecked and StationMap parses it.
                if (coordinate_x != null&&coordinate_x.length()>=3){
                    Intent intent = new Intent();
                    intent.putExtra("coordinate_x",coordinate_x);
                    intent.putExtra("coordinate_y",coordinate_y);
                    intent.putExtra("stationName",stationName);
                    intent.putExtra("stationAddress",stationAddress);
                    intent.putExtra("stationTime",stationTime);
                    intent.putExtra("stationPhone",stationPhone);
                    intent.setClass(StationMessageActivity.this,StationMap.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(StationMessageActivity.this, "没有获取到该车站的经纬度！", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    /**
     * Each call makes a new dialog and keeps it in progressDialog, where handler finds it to
     * dismiss.
     */
    private void loadingFace(String message){
        progressDialog = new ProgressDialog(StationMessageActivity.this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    /**
     * Created on the main thread during construction, so handleMessage runs there and can touch
     * views. A failed request delivers "", which makes JSONObject throw; the catch tells the user
     * and still closes the dialog.
     */
    private Handler handler = new Handler(){
        public  void handleMessage(Message msg){
            try {
                JSONObject reply = new JSONObject(msg.obj.toString());
                String status = reply.getString("status");
                // Status "1" means success; any other value shows the server's msg text instead.
                if (status.equals("1")){
                    // station_info is read with getString and parsed again, which works whether
                    // the server nests it as an array or as a JSON string, since getString returns
                    // a nested array's text. Only the first entry is used; an empty array makes
                    // getString(0) throw, which lands in the catch and shows the network message.
                    String stationInfoText = reply.getString("station_info");
                    JSONArray stationInfo = new JSONArray(stationInfoText);
                    String firstText = stationInfo.getString(0);
                    JSONObject info = new JSONObject(firstText);
                    String name = info.getString("name");
                    String busLine = info.getString("bus_line");
                    String phone = info.getString("tel_phone");
                    String time = info.getString("business_time");
                    String address = info.getString("address");
                    // Kept for the map button; getString throws when a key is missing, so a reply
                    // without coordinates fails as a whole and goes to the catch.
                    coordinate_x = info.getString("coordinate_x");
                    coordinate_y = info.getString("coordinate_y");
                    //赋值给全局变量
                    stationName = name;
                    stationAddress = address;
                    stationTime = time;
                    stationPhone = phone;

                    tvAddress.setText(address);
                    tvRoute.setText(busLine);
                    tvNickname.setText(name);
                    tvTime.setText(time);
                    tvPhone.setText(phone);
                }else{
                    String message = reply.getString("msg");
                    Toast.makeText(StationMessageActivity.this, message, Toast.LENGTH_LONG).show();
                }

                // The dialog is closed here for both status branches and again in the catch.
                if (progressDialog != null){
                    progressDialog.dismiss();// 关闭ProgressDialog
                    progressDialog = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(StationMessageActivity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                if (progressDialog != null){
                    progressDialog.dismiss();// 关闭ProgressDialog
                    progressDialog = null;
                }
            }

        }
    };
    private void getData(){
        loadingFace("正在加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Taken from handler so that sendToTarget below delivers it to handleMessage on
                // the main thread.
                Message message = handler.obtainMessage();
                InputStream is;
                byte[] data;
                String json="";
                String params = "carry_sta_id="+carry_sta_id;
                try {
                    String url = BasicString.newUrl+"scqcp/api/v2/ticket/get_station_introduce";
                    is = NetTool.getInputStreamByPost(url, params, "UTF-8");
                    data = NetTool.readStream(is);
                    json = new String(data);
                }catch (Exception e){
                    e.printStackTrace();
                }
                message.obj = json;
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Filled by handler on a successful reply and passed on to StationMap; all are null before
     * then.
     */
    private String coordinate_x;
    private String coordinate_y;
    private String stationName;
    private String stationAddress;
    private String stationTime;
    private String stationPhone;

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("StationMessageActivity");
        MobclickAgent.onResume(this);
        // The query event is counted on every resume, including a return from StationMap, not only
        // on the first display.
        MobclickAgent.onEvent(this,"com_ctqcp_start_station_query");
    }

    @Override
    public void onPause(){
        super.onPause();
        // Paired with onPageStart and onResume above so Umeng measures the time spent on this
        // page.
        MobclickAgent.onPageEnd("StationMessageActivity");
        MobclickAgent.onPause(this);
    }
}

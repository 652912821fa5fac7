/*
 * Shows the splash image and, after three seconds, opens TeachActivity or FindActivity depending
 * on the stored isFirst flag, while a separate chain of worker threads and handler messages brings
 * the local station tables up to date. upDate fetches one page of changes on a worker thread and
 * posts it to handler, whose case 1 parses it into lists. updataSqlite then writes those lists on
 * another thread and posts case 2, which either requests the next page or stores the highest
 * version seen. Both handlers are created on the main thread, so parsing and saveVersion run
 * there, while the network and bulk writes do not.
 */
package com.caltevan.probuyticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.caltevan.probuyticket.zh.carbyticket.FindActivity;
import com.caltevan.probuyticket.zh.carbyticket.TeachActivity;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.DBM;
import com.caltevan.probuyticket.zh.db.HttpWeather;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen that fades in its background image and opens the intro pages (first run) or
 * FindActivity after three seconds. It also holds a paged station-data sync, started with it:
 * fetch a page, write it to the local database, and repeat until a page comes back short.
 */
public class Splash extends Activity {

    /**
     * Origin-station rows whose id is greater than beginId, passed to DBM.beginTran; startListInUp
     * holds those with smaller or equal ids, passed to beginUpTran. All these lists are rebuilt
     * for every page.
     */
    private ArrayList<HashMap<String, String>> startList;
    private ArrayList<HashMap<String, String>> startListInUp;
    /**
     * Target-station rows split the same way against endId: larger ids go to endTran, the rest
     * (targetListUp) to endUpTran.
     */
    private ArrayList<HashMap<String, String>> targetList;
    private ArrayList<HashMap<String, String>> targetListUp;
    /**
     * Delete instructions for origin rows (delStart) and for every other table (delTarget), each
     * holding dtableid and version.
     */
    private ArrayList<HashMap<String, String>> delStart;
    private ArrayList<HashMap<String, String>> delTarget;
    /**
     * Net rows from the reply's net section, written through endInNet.
     */
    private ArrayList<HashMap<String, String>> netList;

    /**
     * Highest version found in any parsed row, starting at 1 and kept across pages. For example,
     * rows with versions 3, 7 and 5 leave it at 7, and saveVersion writes that number once the
     * last page is done.
     */
    private int versionNum = 1;
    /**
     * Version read from ZD_VERSION by upDate's worker thread and checked later in updataSqlite.
     */
    private int sqlVersion = 1;
    /**
     * Set when a page had fewer than 1000 rows in every section, which ends the paging loop in
     * handler case 2.
     */
    private Boolean allData = false;
    /**
     * Lets delNet run at most once per Splash instance, even across several pages.
     */
    private Boolean delnetBl = true;

    /**
     * Page index sent to the server; it only grows when some section of a reply is full.
     */
    private int page = 0;

    private boolean beginFl;
    /**
     * Id thresholds that split parsed rows into the insert or update lists; with 1, id "5" goes to
     * startList and id "1" to startListInUp.
     */
    private int beginId = 1;
    private int endId = 1;

    private SharedPreferences sp;

    /**
     * Non-null only while loadingFace has shown a dialog that handler case 2 has not yet
     * dismissed.
     */
    private ProgressDialog progressDialog = null;

    private ImageView ivSp = null;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both threads start before sp is assigned. launchHandler reads sp only after onCreate has
        // returned, because its message is handled on the same main thread.
        super.onCreate(savedInstanceState);
        beginFl = true;

        beginIntent();
        upDate();

        // The two branches read different preference stores, so isFirst and LOGIN_METHON live in
        // the default store on API 24 and above and in "userInfo" below it.
        if (Build.VERSION.SDK_INT >= 24) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        } else {
            sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        }
        Editor editor = sp.edit();
        // Writes "no" only when the key is missing or empty, so a stored login method is never
        // overwritten; commit writes synchronously.
        if (sp.getString("LOGIN_METHON", "").equals("")) {
            editor.putString("LOGIN_METHON", "no");
            editor.commit();
        }

        setContentView(R.layout.splash);
        ivSp = (ImageView) findViewById(R.id.iv_splash_bg);
        // The fade from 10% to full opacity lasts 3000 ms, the same as the delay in beginIntent,
        // so the image is fully shown just as the next screen opens.
        AlphaAnimation startAnimation = new AlphaAnimation(0.1f, 1f);
        startAnimation.setDuration(3000);
        ivSp.startAnimation(startAnimation);

    }

    /**
     * Waits three seconds on a worker thread and then posts what 1 to launchHandler. The launch
     * therefore does not wait for the station sync to finish.
     */
    private void beginIntent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the trace is printed and the launch message is
                    // sent at once.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message msg = launchHandler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Reads the stored data version on a worker thread, requests the current page of changes for
     * it, and posts the raw reply to handler as what 1. The stored version changes only in
     * saveVersion, so every page of one sync asks with the same version.
     */
    private void upDate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int version = 1;
                DBM dbmVersion = new DBM(Splash.this);
                Cursor cursor = dbmVersion.queryVersion();
                // Keeps the ZVERSION of the last row returned, or 1 when the table is empty.
                while (cursor.moveToNext()) {
                    version = cursor.getInt(cursor.getColumnIndex("ZVERSION"));
                    sqlVersion = version;
                }
                cursor.close();
                dbmVersion.closeDB();
                Message msg = handler.obtainMessage();

                // The page size of 1000 must match the full-page test in handler case 1, or paging
                // would stop early or ask for pages that do not exist.
                String url = BasicString.baseUrl
                        + "server/stations.aspx?load=update&&version=" + version + "&&page=" + page + "&&limit=1000";

                HttpWeather model = new HttpWeather();
                // The reply string, including any error text, travels as msg.obj to handler case
                // 1.
                String result = model.connServerForResult(url, Splash.this);
                msg.what = 1;
                msg.obj = result;
                msg.sendToTarget();

            }
        }).start();
    }

    // what 1: server update response to parse; what 2: local database update finished
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Fresh lists for each page, so updataSqlite writes only this page's rows.
                    // versionNum, page and allData are fields and carry over between pages.
                    startList = new ArrayList<HashMap<String, String>>();
                    startListInUp = new ArrayList<HashMap<String, String>>();
                    targetList = new ArrayList<HashMap<String, String>>();
                    targetListUp = new ArrayList<HashMap<String, String>>();
                    delStart = new ArrayList<HashMap<String, String>>();
                    delTarget = new ArrayList<HashMap<String, String>>();
                    netList = new ArrayList<HashMap<String, String>>();
                    String info = msg.obj.toString();


                    // After the toast, this text still reaches the else branch below, where JSON
                    // parsing fails and the catch ends the sync.
                    if (info.equals("the network is wrong!")) {
                        try {
                            Toast.makeText(Splash.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        beginFl = true;
                    }

                    // An empty reply ends the sync without any write or version change.
                    if (info.equals("{}") || info.equals("")) {
                        beginFl = true;
                    } else {
                        try {
                            JSONObject reply = new JSONObject(info);
                            JSONObject update = reply.getJSONObject("update");
                            // Each section arrives as a string holding its own JSON object, so it
                            // is parsed a second time.
                            JSONObject startUpdate = new JSONObject(update.getString("start"));
                            JSONObject targetUpdate = new JSONObject(update.getString("target"));
                            JSONObject netUpdate = new JSONObject(update.getString("net"));

                            // Rows are looked up by the keys row0 to row(n-1), where n is the
                            // section size. A missing key throws JSONException, and the catch
                            // below skips the whole page.
                            for (int i = 0; i < startUpdate.length(); i++) {
                                HashMap<String, String> startHashMap = new HashMap<String, String>();

                                JSONObject startCity = (JSONObject) startUpdate.get("row" + i);
                                startHashMap.put("alias_name", startCity.getString("alias_name"));
                                startHashMap.put("city_id", startCity.getString("city_id"));
                                startHashMap.put("id", startCity.getString("id"));
                                startHashMap.put("city_name", startCity.getString("city_name"));
                                startHashMap.put("en_name", startCity.getString("en_name"));
                                startHashMap.put("full_name", startCity.getString("full_name"));
                                startHashMap.put("is_connected", startCity.getString("is_connected"));
                                startHashMap.put("is_pre_sell", startCity.getString("is_pre_sell"));
                                startHashMap.put("parent_id", startCity.getString("parent_id"));
                                startHashMap.put("province_alias", startCity.getString("province_alias"));
                                startHashMap.put("province_id", startCity.getString("province_id"));
                                startHashMap.put("province_name", startCity.getString("province_name"));
                                startHashMap.put("short_name", startCity.getString("short_name"));
                                startHashMap.put("version", startCity.getString("version"));

                                String startVersion = startCity.getString("version");
                                // Empty version or id strings are skipped instead of parsed, so
                                // such a row never raises versionNum. If its id is empty it is
                                // also left out of both lists.
                                if (!startVersion.equals("")) {
                                    int version = Integer.parseInt(startVersion);
                                    if (version > versionNum) {
                                        versionNum = version;
                                    }
                                }

                                String startId = startCity.getString("id");
                                if (!startId.equals("")) {
                                    if (Integer.parseInt(startId) > beginId) {
                                        startList.add(startHashMap);
                                    } else {
                                        startListInUp.add(startHashMap);
                                    }

                                }

                            }

                            for (int i = 0; i < targetUpdate.length(); i++) {
                                HashMap<String, String> targetHashMap = new HashMap<String, String>();

                                JSONObject targetCity = (JSONObject) targetUpdate.get("row" + i);
                                targetHashMap.put("id", targetCity.getString("id"));
                                targetHashMap.put("city_id", targetCity.getString("city_id"));
                                targetHashMap.put("en_name", targetCity.getString("en_name"));
                                targetHashMap.put("full_name", targetCity.getString("full_name"));
                                targetHashMap.put("short_name", targetCity.getString("short_name"));
                                targetHashMap.put("carry_sta_name", targetCity.getString("carry_sta_name"));
                                targetHashMap.put("stop_name", targetCity.getString("stop_name"));
                                targetHashMap.put("carry_sta_id", targetCity.getString("carry_sta_id"));
                                targetHashMap.put("version", targetCity.getString("version"));
                                targetHashMap.put("starting_city_id", targetCity.getString("starting_city_id"));

                                String targetVersion = targetCity.getString("version");
                                if (!targetVersion.equals("")) {
                                    int version = Integer.parseInt(targetVersion);
                                    if (version > versionNum) {
                                        versionNum = version;
                                    }
                                }

                                String targetId = targetCity.getString("id");
                                if (!targetId.equals("")) {
                                    if (Integer.parseInt(targetId) > endId) {
                                        targetList.add(targetHashMap);
                                    } else {
                                        targetListUp.add(targetHashMap);
                                    }
                                }
                            }

                            for (int i = 0; i < netUpdate.length(); i++) {
                                HashMap<String, String> netHashMap = new HashMap<String, String>();

                                // Net rows are not split by id; each one goes to netList.
                                JSONObject netCity = (JSONObject) netUpdate.get("row" + i);
                                netHashMap.put("id", netCity.getString("id"));
                                netHashMap.put("infoid", netCity.getString("infoid"));
                                netHashMap.put("netinfoname", netCity.getString("netinfoname"));
                                netHashMap.put("netaddress", netCity.getString("netaddress"));
                                netHashMap.put("nettel", netCity.getString("nettel"));
                                netHashMap.put("latitude", netCity.getString("latitude"));
                                netHashMap.put("longitude", netCity.getString("longitude"));

                                // The version is read for versionNum but is not stored in the net
                                // row map.
                                String netVersion = netCity.getString("version");
                                if (!netVersion.equals("")) {
                                    int version = Integer.parseInt(netVersion);
                                    if (version > versionNum) {
                                        versionNum = version;
                                    }
                                }

                                netList.add(netHashMap);
                            }

                            JSONObject del = new JSONObject(update.getString("del"));
                            for (int i = 0; i < del.length(); i++) {
                                HashMap<String, String> delStartMap = new HashMap<String, String>();
                                HashMap<String, String> delTargetMap = new HashMap<String, String>();

                                JSONObject delData = (JSONObject) del.get("row" + i);
                                // Only rows whose dtable is "d_startcity" go to delStart; any
                                // other dtable value is treated as a target-table delete.
                                if (delData.getString("dtable").equals("d_startcity")) {
                                    delStartMap.put("dtableid", delData.getString("dtableid"));
                                    delStartMap.put("version", delData.getString("version"));

                                    String delVersion = delData.getString("version");
                                    if (!delVersion.equals("")) {
                                        int version = Integer.parseInt(delVersion);
                                        if (version > versionNum) {
                                            versionNum = version;
                                        }
                                    }
                                    delStart.add(delStartMap);

                                } else {
                                    delTargetMap.put("dtableid", delData.getString("dtableid"));
                                    delTargetMap.put("version", delData.getString("version"));

                                    String delVersion = delData.getString("version");
                                    if (!delVersion.equals("")) {
                                        int version = Integer.parseInt(delVersion);
                                        if (version > versionNum) {
                                            versionNum = version;
                                        }
                                    }

                                    delTarget.add(delTargetMap);
                                }


                            }
                            // When all four sections are empty, nothing is written and saveVersion
                            // is not called, so the stored version stays as it was.
                            if (startUpdate.length() < 1 && targetUpdate.length() < 1 && del.length() < 1 && netUpdate.length() < 1) {
                                beginFl = true;
                            } else {
                                // a full page of 1000 rows means more data may follow
                                if (startUpdate.length() < 1000 && targetUpdate.length() < 1000 && del.length() < 1000 && netUpdate.length() < 1000) {
                                    // For example, a reply with 1000 origin rows sets page to 1
                                    // and writes them. A later reply with 300 rows in every
                                    // section sets allData instead, so case 2 calls saveVersion
                                    // rather than fetching again.
                                    allData = true;
                                } else {
                                    page += 1;
                                }
                                updataSqlite();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            beginFl = true;
                        }
                    }
                    break;
                case 2:
                    // Dismissing here matches the dialog loadingFace showed before the write
                    // thread started.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }


                    if (allData) {
                        saveVersion();
                    } else {
                        // The next request uses the page already advanced in case 1.
                        upDate();
                    }
                    break;

            }
        }
    };

    /**
     * Runs on the main thread after the three-second delay and replaces the splash with the next
     * screen. The sync threads and handler keep running after finish.
     */
    Handler launchHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                // The intro pages show until FindActivity has stored isFirst=false once.
                Splash.this.startActivity(new Intent(Splash.this,
                        sp.getBoolean("isFirst", true) ? TeachActivity.class : FindActivity.class));
                Splash.this.finish();
            }
        }
    };


    /**
     * Shows a non-cancelable progress dialog only when the top activity of the most recent running
     * task has exactly the package and class names given below. Any exception from the task lookup
     * is printed, and no dialog is shown.
     */
    private void loadingFace(String msg) {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if ("com.zh.carbyticket".equals(cn.getPackageName()) && "com.zh.carbyticket.Splash".equals(cn.getClassName())) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(msg);
                progressDialog.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Shows the progress dialog on the caller's thread, then writes the current page's lists on a
     * worker thread and posts what 2 when done.
     */
    private void updataSqlite() {

        loadingFace("正在更新车站信息！");

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The net-info cleanup runs only when the version read by upDate is at most
                    // 22, and the flag limits it to the first page.
                    if (delnetBl && sqlVersion <= 22) {
                        delNet();
                        delnetBl = false;
                    }

                    // Inserts and updates all go through one DBM, which is closed before the
                    // delete helpers open their own.
                    DBM DBO = new DBM(Splash.this);
                    if (startList.size() > 0) {
                        DBO.beginTran(startList);

                    }
                    if (startListInUp.size() > 0) {
                        DBO.beginUpTran(startListInUp);
                    }
                    if (targetList.size() > 0) {
                        DBO.endTran(targetList);
                    }
                    if (targetListUp.size() > 0) {
                        DBO.endUpTran(targetListUp);
                    }

                    if (netList.size() > 0) {
                        DBO.endInNet(netList);
                    }

                    DBO.closeDB();

                    // Deletes run after this page's inserts and updates.
                    if (delStart.size() > 0) {
                        delData();
                    }

                    if (delTarget.size() > 0) {
                        delTarget();
                    }

                } catch (Exception e) {
                    // Any failure, including a NumberFormatException from the delete helpers, is
                    // printed and skips the remaining steps. The what 2 message below is still
                    // sent, so case 2 still either fetches the next page or saves the version.
                    e.printStackTrace();
                }

                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.sendToTarget();

            }
        }).start();

    }

    /**
     * Runs on the main thread once allData is set. It stores the highest version seen, then
     * deletes target rows whose ZCITY_ID no longer matches any origin row.
     */
    private void saveVersion() {

        DBM DBO = new DBM(Splash.this);

        DBO.addSql("update ZD_VERSION set ZVERSION='" + versionNum + "' ");
        DBO.addSql("delete from ZTARGET_STATIONS where ZCITY_ID not in (select ZCITY_ID from ZORIGIN_STATIONS)");

        DBO.closeDB();

        beginFl = true;

    }

    /**
     * Deletes an origin row only when its stored version is older than the delete instruction's.
     * For example, dtableid "12" with version "9" removes rows with ZCITY_ID 12 and ZVERSION below
     * 9, while a row already at version 9 stays.
     */
    private void delData() {

        DBM DBO = new DBM(Splash.this);

        for (int i = 0; i < delStart.size(); i++) {
            HashMap<String, String> row = delStart.get(i);
            // Both values are trimmed and parsed as long before being built into the SQL, so a
            // non-numeric value throws here and stops the loop.
            DBO.addSql("delete from ZORIGIN_STATIONS where ZCITY_ID = " + Long.parseLong(row.get("dtableid").trim()) + " and ZVERSION < " + Long.parseLong(row.get("version").trim()) + " ");
        }
        DBO.closeDB();
    }

    private void delTarget() {
        DBM DBO = new DBM(Splash.this);

        // Same version rule as delData, but matched on ZTABLEID in the target table.
        for (int i = 0; i < delTarget.size(); i++) {
            HashMap<String, String> row = delTarget.get(i);
            DBO.addSql("delete from ZTARGET_STATIONS where ZTABLEID = " + Long.parseLong(row.get("dtableid").trim()) + " and ZVERSION < " + Long.parseLong(row.get("version").trim()) + " ");
        }
        DBO.closeDB();
    }

    /**
     * Removes net-info rows whose netName matches the LIKE pattern below.
     */
    private void delNet() {
        DBM DBO = new DBM(Splash.this);

        DBO.addSql("delete from s_stationNetInfo where netName like '红旗-%' ");

        DBO.closeDB();
    }

    /**
     * Paired with onPause so MobclickAgent records when this screen starts and stops being shown.
     */
    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

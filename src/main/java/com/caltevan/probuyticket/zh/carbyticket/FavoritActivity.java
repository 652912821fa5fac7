/*
 * Shows the stored favourite routes in a list and lets the user open, delete or reorder them.
 * onCreate takes the travel date from its intent and wires the views. It then opens the local
 * database and loads rows through getData into list, which the adapter shares; on API 23 and up
 * this waits for the storage permission. Tapping a row hands its station fields plus the date to
 * AutoShiftActivity and closes this page. A long press asks before deleting the row from the
 * database and reloading, and the time button reorders list in place by each row's leading time.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.db.UserinformBM;
import com.caltevan.probuyticket.zh.util.FavoritAdapter;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Map;

public class FavoritActivity extends Activity {
    private Button btBack;

    private ListView listView;

    /**
     * This same object is the adapter's data, so the methods below fill or reorder it in place
     * with clear/addAll rather than replacing it.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

    /**
     * The date parts come from the launching intent and are passed unchanged to every route opened
     * from this page.
     */
    private String year;
    private String month;
    private String day;
    private String week;

    private  TextView tvShow;

    // 底部的排序按钮;
    private Button btSortTime;
    private Button btSortStation;

    private UserinformBM userinformBM; // 数据库访问管理类;

    private FavoritAdapter adapter;

    /**
     * Set by the long-press listener and read later by the delete dialog's confirm button, so it
     * holds the row pressed last.
     */
    private int deleteItem; // 将要被删除的适配器条目;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorit);
        Intent intent=getIntent();
        year = intent.getStringExtra("year");
        month=intent.getStringExtra("month");
        day = intent.getStringExtra("day");
        week = intent.getStringExtra("week");
        initView();

        // Storage access is requested at run time only from API 23. The database is opened and the
        // first load runs only once access is granted, so on refusal the list stays empty and no
        // empty notice appears.
        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                //创建本地表空间，操作本地数据库;
                                userinformBM = new UserinformBM(FavoritActivity.this);
                                if (userinformBM!= null) {
                                    getData();
                                }
                            } else {
                                Toast.makeText(FavoritActivity.this, "访问权限已被您拒绝", Toast.LENGTH_SHORT).show();
                            }


                        }
                    });
        } else {
            //创建本地表空间，操作本地数据库;
            userinformBM = new UserinformBM(FavoritActivity.this);
            if (userinformBM!= null) {
                getData();
            }
        }
    }

    private void initView() {
        tvShow = (TextView)findViewById(R.id.favorit_tv_center_val);
        // 后退;
        btBack = (Button)findViewById(R.id.favorit_bt_back);
        btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btBack.setOnClickListener(new BtBackListener());

        // 底部; 按车次或时间排序;
        btSortTime = (Button)findViewById(R.id.favorit_bt_bottom_time);
        btSortStation = (Button)findViewById(R.id.favorit_bt_bottom_station);
        btSortTime.setOnClickListener(new TimeListener());
        btSortStation.setOnClickListener(new StationListener());

        // 显示具体查询列表;
        listView = (ListView)findViewById(R.id.favorit_lv_main);

        adapter = new FavoritAdapter(this);
        // Must be the list field itself; getData and orderTime change that object and then only
        // notify or reset the adapter.
        adapter.sationList = list;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent= new Intent();
                Map<String, String> map = adapter.sationList.get(position);

                // Both extras are positional: stationList is basedCity, temArrive, cityId,
                // arriveCity; timeList is week, month, day, year.
                ArrayList<String> stationList = new ArrayList<String>();
                ArrayList<String> timeList = new ArrayList<String>();

                stationList.add(map.get("basedCity"));
                stationList.add(map.get("temArrive"));
                stationList.add(map.get("cityId"));
                stationList.add(map.get("arriveCity"));

                // The date is this page's own, so every favourite opens for the same day.
                timeList.add(week);
                timeList.add(month);
                timeList.add(day);
                timeList.add(year);

                intent.putStringArrayListExtra("stationList", stationList);
                intent.putStringArrayListExtra("timeList",timeList);
                intent.setClass(FavoritActivity.this, AutoShiftActivity.class);
                startActivity(intent);
                // This page is closed, so going back from the route page skips it.
                finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The adapter's row id is used as the index into list; the dialog opens only when
                // that index lies in 0..size-1.
                deleteItem = (int)id;

                if (!(deleteItem < 0) && deleteItem < list.size()) {
                    showEnsureDelete();
                }
                // Returning true consumes the long press so it does not also fire the item click.
                return true;
            }
        });
    }

    // 返回上一页面;
    private class BtBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 返回上一页;
            FavoritActivity.this.finish();
        }
    }

    // 底部排序按钮监听;
    private class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            orderTime();
        }
    }

    private class StationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            orderStation();
        }
    }

    private void orderStation() {
    }

    private void orderTime() {
        ArrayList<Map<String, String>> sorted = new ArrayList<Map<String, String>>();
        Map<String, String> map;
        // An empty list returns at once; order[0] and list.get(0) below need at least one row.
        if (list.isEmpty()) {
            return;
        }
        int[] order = new int[list.size()];
        order[0] = 0;
        int[] minutes = new int[list.size()];
        // Takes the part of bottom2Value before the first "-", as in a "start-end" range. The
        // whole value is used only when that part is empty; a row without one (as favourites are)
        // counts as "0:0".
        String time = list.get(0).get("bottom2Value") == null ? null : list.get(0).get("bottom2Value").split("-")[0];
        if (time == null || time.equals("")) {
            time = list.get(0).get("bottom2Value");

            if (time == null || time.equals("") ) {
                time= "0:0";
            }
        }

        // Minutes since midnight: "08:30" gives 8*60+30 = 510. Both parts must be integers
        // separated by ":", or parsing throws here.
        minutes[0] = Integer.parseInt(time.split(":")[0]) * 60
                + Integer.parseInt(time.split(":")[1]);

        for (int ii = 1; ii < list.size(); ii++) {
            String rowTime = list.get(ii).get("bottom2Value") == null ? null : list.get(ii).get("bottom2Value").split("-")[0];
            if (rowTime == null || rowTime.equals("")) {
                rowTime = list.get(ii).get("bottom2Value");

                if (rowTime == null || rowTime.equals("") ) {
                    rowTime= "0:0";
                }
            }
            minutes[ii] = Integer.parseInt(rowTime.split(":")[0]) * 60
                    + Integer.parseInt(rowTime.split(":")[1]);
            order[ii] = ii;

            // Insertion step: the new entry moves left while its left neighbour is smaller. minutes
            // ends in descending order, and order keeps the matching original positions.
            for (int j = ii; j > 0; j--) {
                int tmpMinutes = 0;
                int tmpOrder = 0;
                if (minutes[j - 1] < minutes[j]) {
                    tmpMinutes = minutes[j];
                    tmpOrder = order[j];

                    minutes[j] = minutes[j - 1];
                    order[j] = order[j -1];

                    minutes[j - 1] = tmpMinutes;
                    order[j - 1] = tmpOrder;
                }
            }
        }

        // Example: bottom2Value "08:30-09:00", "14:05" and none give minutes 510, 845 and 0. The
        // pass leaves minutes [845, 510, 0] and order [1, 0, 2], so the 14:05 row comes first and
        // the row without a time comes last.
        for (int i = 0; i < list.size(); i++) {
            map = list.get(order[i]);
            sorted.add(map);
        }
        // list is refilled rather than replaced so the adapter keeps pointing at it.
        list.clear();
        list.addAll(sorted);

        // Setting the same adapter again makes the ListView redraw from the reordered rows.
        listView.setAdapter(adapter);
    }

    // 当查询后返回本页面时，listView中没有数据，返回数据库中数据;
    private void getData() {
        // Reloads every row from the database, dropping any order set by orderTime.
        list.clear();
        list.addAll(userinformBM.queryFavoritSation());

        // When rows exist, the centre text is hidden and the rows are refreshed. When none exist,
        // the centre text shows and a notice appears whose button closes the page.
        if (list != null && list.size() > 0) {
            adapter.notifyDataSetChanged();
            tvShow.setVisibility(View.GONE);
        } else {
            showEmptyNotice();
            tvShow.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyNotice() { // 退出页面;
        // Its button finishes the activity, so an empty favourites page is left once the user
        // acknowledges it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示信息");
        dialog.setMessage("尚无收藏班次！");
        dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog mAlertDialog = dialog.create();
        mAlertDialog.show();
    }

    // 删除收藏班次条目;
    private void showEnsureDelete() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示信息");
        dialog.setMessage("确认删除该条记录？");
        dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The database row is removed using the row's own map. The local copy and the
                // global favourite counter are then updated, and getData reloads from the
                // database; if that was the last row, the empty notice follows.
                userinformBM.delete(list.get(deleteItem));
                list.remove(deleteItem);
                GlobalVariable.favorit_record--;
                getData();
            }
        });
        // Cancel does nothing; deleteItem keeps its value until the next long press.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog mAlertDialog = dialog.create();
        mAlertDialog.show();
    }

    // 友盟统计;
    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and session resume/pause are reported to analytics in pairs matched by
        // onPause.
        MobclickAgent.onPageStart("FavoritActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FavoritActivity");
        MobclickAgent.onPause(this);
    }
}

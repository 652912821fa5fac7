/*
 * Shows one bus station on a Baidu map. onCreate reads the station's coordinates and details from
 * the launching Intent, builds a MapView in code and adds it to the layout. initMap then drops a
 * marker at the station, opens an info window with the details and pans the map there.
 * initLocation starts repeated device-location fixes, and each fix goes through
 * MyLocationListener, which draws the position dot and stores the latest point in myLl. The load
 * button uses that shared state: it pans to myLl and sets isFirstLoc, after which every later fix
 * also recentres the map on the device.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;

public class StationMap extends Activity{
    //定义MapView
    MapView mMapView=null;
    //定义百度地图对象
    BaiduMap mBaiduMap=null;
    //定义返回按钮
    private Button btBack;
    //获取上一个界面传递过来的经于纬度
    private String coordinate_x = "";
    /**
     * Both coordinates arrive as strings; onCreate parses coordinate_y as latitude and
     * coordinate_x as longitude into loadLat and loadLng.
     */
    private String coordinate_y = "";
    //定义加载按钮
    private Button btLoad;

    /**
     * Shown in the info window built by getView, each after a Chinese label; they hold whatever
     * the Intent supplied, including null.
     */
    private String stationPhone;
    private String stationAddress;
    private String stationTime;
    // 添加当前位置
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Latest device position, written by MyLocationListener on each fix; it stays null until the
     * first fix arrives, which is why the load button checks it.
     */
    private LatLng myLl;
    /**
     * Starts false, so location fixes move only the dot and not the camera, and the station stays
     * centred; the load button sets it to true and nothing here sets it back, so from then on
     * every fix pans the map.
     */
    boolean isFirstLoc = false;// 是否首次定位
    // 定位相关
    public LocationClient mLocationClient = null;
    /**
     * Registered with the LocationClient in initMap and initLocation; its callback feeds the
     * location layer that initLocation enables.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Accuracy radius and position come from the fix, but the drawn heading is always 100
            // degrees whatever the fix reports.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // Kept separately so the load button can pan here without waiting for the next fix.
            myLl = new LatLng(location.getLatitude(), location.getLongitude());
            if (isFirstLoc) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLl);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the string extras coordinate_x, coordinate_y, stationName, stationPhone,
        // stationAddress and stationTime, which StationMessageActivity puts on its Intent.
        Intent intent = getIntent();
        coordinate_x = intent.getStringExtra("coordinate_x");
        coordinate_y = intent.getStringExtra("coordinate_y");
        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for a missing extra, so this relies on the caller sending numbers;
        // for example coordinate_x "104.06" and coordinate_y "30.67" put the marker at latitude
        // 30.67, longitude 104.06.
        loadLat = Double.parseDouble(coordinate_y);
        loadLng = Double.parseDouble(coordinate_x);

        // getStringExtra returns null when the extra is absent, so in that case this assignment
        // replaces the "车站" default with null.
        stationName = intent.getStringExtra("stationName");
        stationPhone = intent.getStringExtra("stationPhone");
        stationAddress = intent.getStringExtra("stationAddress");
        stationTime = intent.getStringExtra("stationTime");

        // The layout must be inflated first so findViewById can find the bmap_View container that
        // the MapView is added to.
        setContentView(R.layout.activity_ticket_map);
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .overlook(-20)
                .zoom(16)       //地图缩放比例
                .target(myLl)       //设置地图中心点
                .build();
        //定义MapViewOptions属性
        BaiduMapOptions mapViewOptions = new BaiduMapOptions()
                .mapStatus(mMapStatus)
                .compassEnabled(false)
                .zoomControlsEnabled(false);         //取消自带放大缩小按钮
        //定义MapView对象
        mMapView = new MapView(this,mapViewOptions);
        //给视图赋值
        LinearLayout baseView = (LinearLayout) this.findViewById(R.id.bmap_View);
        // The MapView is built in code from the options above (tilt, zoom 16, no compass or zoom
        // buttons) rather than declared in the layout, so it has to be added to this container by
        // hand.
        baseView.addView(mMapView);
        //定义BaiduMap对象
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 开启定位图层
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode draws the position dot without moving the camera; true lets the dot show a
        // direction arrow, and null keeps the SDK's default icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));

        //调用
        initMap();

        //绑定返回键
        btBack = (Button) findViewById(R.id.top_bt_back);
        btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //绑定回到当前位置按钮
        btLoad = (Button) findViewById(R.id.map_bt_load);
        btLoad.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
        btLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns on follow mode for later fixes, while the pan below handles the current
                // position; that pan is skipped while myLl is still null, so pressing before the
                // first fix only turns on follow mode.
                isFirstLoc = true;
                if (myLl != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLl);
                    mBaiduMap.animateMapStatus(u);
                }
            }
        });

    }

    //显示出标记
    Marker markerPopFirst = null;
    //弹出窗口
    InfoWindow mInfoWindow = null;
    //定义弹出的位置
    private double loadLat;
    private double loadLng;
    //类名
    class ItemView{
        public TextView tipTextView;
        public TextView titleTextView;
        public TextView addressTextView;
        public TextView timeTextView;
        public TextView phoneTextView;
        public Button btDelete;
    }

    /**
     * 初始化地图
     */
    private void initMap(){ //显示出存放的标记位置
        //初始化定位sdk
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        //调用初始设定
        initLocation();

        //准备标记需要显示的经于纬度
        LatLng latLng = new LatLng(loadLat,loadLng);
        //定义标记自定义图标
        final BitmapDescriptor imgGcoding = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng) //设置Marker的位置
                .icon(imgGcoding);  //设置Marker的图标
        // The returned overlay is kept so the click listener can recognise this exact marker by
        // identity.
        markerPopFirst =(Marker)mBaiduMap.addOverlay(markerOptions);
        //指定弹出窗口位置
        mInfoWindow = new InfoWindow(getView(),latLng,-50);
        //显示弹出窗口
        mBaiduMap.showInfoWindow(mInfoWindow);
        //表示移动到指定位置显示
        MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLng(latLng);
        // Pans to the station once the marker and info window are in place; because isFirstLoc is
        // still false, incoming fixes leave this view alone.
        mBaiduMap.animateMapStatus(msUpdate);

        //给地图摆放标记绑定手势
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 点击的是车站标记时重新显示弹出窗口
                if (markerPopFirst == marker){
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                return false;
            }
        });
    }
    /**
     * 地图初始设定
     */
    private void initLocation() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myListener);
        // GPS on, BD-09 latitude/longitude coordinates to match the Baidu map, a fix about every
        // 1000 ms, and address and device direction in each result; the options are set before
        // start so the first request already uses them.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        // 开启
        mLocationClient.start();
    }

    /**
     * 为弹出窗口创建信息
     */
    private View getView(){
        // Inflated with no parent because the view is handed to an InfoWindow and not placed in a
        // layout.
        final View popMenu = LayoutInflater.from(this).inflate(R.layout.item_station_map,null);
        //创建视图类
        ItemView itemView = new ItemView();
        itemView.titleTextView = (TextView) popMenu.findViewById(R.id.popup_tv_title);
        itemView.timeTextView = (TextView) popMenu.findViewById(R.id.popup_tv_time);
        itemView.phoneTextView = (TextView) popMenu.findViewById(R.id.popup_tv_phone);
        itemView.addressTextView = (TextView) popMenu.findViewById(R.id.popup_tv_address);//地址
        itemView.btDelete = (Button) popMenu.findViewById(R.id.map_tap_bt_delete);
        //把视图类赋值给View对象
        popMenu.setTag(itemView);

        //设置相关值
        itemView.titleTextView.setText(stationName);
        // String concatenation turns a null value into the text null, so a missing extra shows as
        // 运营时间：null.
        itemView.timeTextView.setText("运营时间："+stationTime);
        itemView.phoneTextView.setText("车站电话："+stationPhone);
        itemView.addressTextView.setText("车站地址："+stationAddress);
        itemView.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the window; tapping the station marker shows the same mInfoWindow
                // again.
                mBaiduMap.hideInfoWindow();
            }
        });
        return popMenu;
    }

    //车站名称
    private String stationName = "车站";
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates started in initLocation end with the screen.
        mLocationClient.stop();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
            //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

}

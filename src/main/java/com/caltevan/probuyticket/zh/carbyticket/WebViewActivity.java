/*
 * Pays for a bus-ticket order inside a WebView and then polls the app's server for the ticket
 * result. onCreate reads the order data from the launching Intent and pads the unit price to two
 * decimals. It then builds a form body signed with an MD5 MAC and posts it to the direct-pay
 * endpoint. The WebViewClient only follows links to the pay host or the app server host, and on
 * each resource load it injects a script calling window.handler.show with the page text. getTicket
 * posts polling results to the Handler as message 2; the Handler either re-polls or shows the
 * result dialog, and the flags blBack and saveOrderId are shared across these calls.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.GlobalVariable;
import com.caltevan.probuyticket.zh.db.HttpData;
import com.caltevan.probuyticket.zh.db.TouchedAnimation;
import com.caltevan.probuyticket.zh.define.CustomDigitalClock;
import com.caltevan.probuyticket.zh.define.StationsVariable;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class WebViewActivity extends Activity {

	private Button btBack;
	private CustomDigitalClock clock;
	private SharedPreferences sp;
	/**
	 * Pick-up verification code from the Intent, shown in the result dialog and put into the SMS
	 * body.
	 */
	private String ticket_code;
	private ProgressDialog progressDialog = null;
	private String payWAP = "https://wappay.bestpay.com.cn/payWap.do"; //  传输地址
	private String payCODE = "YOUR_MERCHANT_ID";//商户号
	private String orderNum;
	private String payDate;
	private String serialnum;
	private String frontURL = BasicString.baseUrl+"/server/payed.aspx?load=finish";//点击返回时跳转路径
	private String backURL = BasicString.baseUrl+"/server/finishpay.aspx?load=finish";//向商户提供
	private WebView webView;
	//商品参数
	private String productID = "05";
	private String tmNum = "";
	private String customID = "HERY";
	private String productDescript = "长途汽车票";
	private String pay_order_id = "9210";
	private String allPrice = "12.00";
	private String price = "12.00";
	private String bankId,phoneno="4000000000";
	private int sign = 0;
	/**
	 * Number of pending poll results seen so far; once it passes 200, the back button is enabled
	 * again.
	 */
	private int queryCount = 0;
	/**
	 * Gates BackListener: true until a non-pending poll result arrives, then false.
	 */
	private Boolean blBack = true;
	/**
	 * Ensures the order number is appended to preferences at most once, even if several success
	 * results arrive.
	 */
	private Boolean saveOrderId = true;
	private Boolean flDia = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		//实例化SharedPreferences  
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        }else {
        	sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        }
        
        
        // 创建显示的等待对话框
		loadingFace("正在加载页面...");
		String expire_time="";
	    //接收获取的各项参数
	    Intent intent = getIntent();
	    payDate= intent.getStringExtra("expire_time");//过期时间
	    // Keeps only the date part and drops the dashes, e.g. "YYYY-MM-DD hh:mm" becomes
	    // "YYYYMMDD"; if the extra is absent, expire_time stays "".
	    if(payDate!=null){
	    	expire_time = payDate.split(" ")[0].replace("-", "");
	    }
	    orderNum =intent.getStringExtra("ordernum");//订单ID
	    serialnum = intent.getStringExtra("serialnum");
		allPrice = intent.getStringExtra("allPrice"); //实际所需支付的总金额
		price = intent.getStringExtra("price"); //一单所需支付的金额
		ticket_code = intent.getStringExtra("ticket_code");//取票验证码
		tmNum = intent.getStringExtra("phone");//获取用户输入的手机号
		bankId = intent.getStringExtra("bankId");//银行ID
		
        //金额补齐两位小数
		String[] tmp = price.split("\\.");
		if(tmp.length>1){
			if(tmp[1].length()==0){
				price = tmp[0]+".00";
			}else if(tmp[1].length()==1){
				price = tmp[0]+"."+tmp[1]+"0";
			}
		}else if(tmp.length==1){
			price = price +".00";
		}
		
	    //初始化
		webView = (WebView) findViewById(R.id.webView01);
				
        Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		// Replaces the initial "05" with the current year as a string before it goes into
		// PRODUCTID.
		productID = "" + calendar.get(Calendar.YEAR);
        // MAC input: the MD5 hex of this exact string becomes the MAC field, so its field order
        // and values must match what the pay service expects.
        String info = "MERCHANTID="+payCODE+"&ORDERSEQ="+orderNum+"&ORDERDATE="+expire_time+
        		"&ORDERAMOUNT="+allPrice+"&KEY="+"YOUR_MAC_KEY";
        String strPost = "MERCHANTID="+payCODE+"&SUBMERCHANTID=12&ORDERSEQ="+orderNum+"&ORDERREQTRANSEQ="+serialnum+
				"&ORDERDATE="+expire_time+"&ORDERAMOUNT="+allPrice
				+"&PRODUCTAMOUNT="+price+"&ATTACHAMOUNT=0.00&CURTYPE=RMB&ENCODETYPE=1&BANKID="+bankId
				+"&MERCHANTURL="+frontURL+"&BACKMERCHANTURL="+backURL+"&ATTACH=test&BUSICODE=0001"
				+"&PRODUCTID="+productID+"&TMNUM="+tmNum+"&CUSTOMERID="+customID+"&PRODUCTDESC="+productDescript+ "&MAC=" +MD5(info);
        
		String directPayUrl = "https://wappay.bestpay.com.cn/payWapDirect.do";
		webView.postUrl(directPayUrl, strPost.getBytes());
		
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.setWebViewClient(new webViewClient());
		
		
		//设置返回键监听
		btBack = (Button) findViewById(R.id.web_bt_back);
		btBack.setOnTouchListener(TouchedAnimation.buttonOnTouchListener);
		btBack.setOnClickListener(new BackListener());
		//倒计时控件赋值
		clock = (CustomDigitalClock) findViewById(R.id.web_pay_clock);
		// The countdown on the page ends at GlobalVariable.curTime.
		clock.setEndTime(GlobalVariable.curTime);
	}

	//加载的对话框
	private void loadingFace(String message) {
		// 创建显示的等待对话框
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
		
	//MD5加密算法
	public static String MD5(String source) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = source.toCharArray();
        byte[] byteArray = new byte[charArray.length];
 
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
 
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking turns a negative byte into 0–255, e.g. -1 becomes 255 and then "ff". A value
            // below 16, e.g. 10, gets a leading "0" and becomes "0a".
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16){
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
	
	//设置webView加载网页监听
	private class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//使用WebView加载显示url: only the pay site's and this app's server's pages
			String host = Uri.parse(url).getHost();
			if (Uri.parse(payWAP).getHost().equals(host) || Uri.parse(BasicString.baseUrl).getHost().equals(host)) {
				view.loadUrl(url);
			}
			//返回true
			return true;
		}
		//调用JS中的方法
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Runs for every resource the page loads, so the interface is re-added and the script
            // re-run each time.
            view.addJavascriptInterface(handler, "handler");
            
            view.loadUrl("javascript:window.handler.show(document.body.innerText);");
        }
    }
	
	//处理请求过来的信息
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//处理售票的信息
			case 1:
				String orderInfo=msg.obj.toString();
				try {
					JSONObject orderJson = new JSONObject(orderInfo);
					String status=orderJson.getString("status");
					if(status.equals("1")){
						Toast.makeText(WebViewActivity.this, "订单取消", Toast.LENGTH_LONG).show();
						WebViewActivity.this.finish();
					}else{
						Toast.makeText(WebViewActivity.this, "订单取消失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 关闭等待对话框
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				// 关闭等待对话框
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2:
					//如果无返回的票
					if (msg.obj.toString().equals("7")
							|| msg.obj.toString().equals("4")
							|| msg.obj.toString().equals("1")
							|| msg.obj.toString().equals("0")) {
						queryCount++;
						if (queryCount > 200) {
							//允许返回订单页面
							blBack = true;
						}
						getTicket();
					}else{
						
						//禁止返回
						blBack = false;
						// 显示购票结果
						if(flDia){
							dialogTick(msg.obj.toString());
						}
						
						//保存订单号
						if(msg.obj.toString().equals("5")||msg.obj.toString().equals("3")){
							if (saveOrderId) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("ORDER_ID", addOrder(orderNum));
								editor.commit();
								saveOrderId = false;
							}
						}
						// 关闭等待对话框
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				break;
			default:
				break;
			}
		};
	};
	
	//显示购票结果
	private void dialogTick(String status) {
		LayoutInflater layoutInflater = getLayoutInflater();
		// 通过layoutInflater得到弹出对话框自定义的view
		View payView = layoutInflater.inflate(R.layout.dialog_ticket_message, null);
		
		TextView dia_order = (TextView) payView.findViewById(R.id.dialog_teicket_message_tv_order);
		TextView dia_code = (TextView) payView.findViewById(R.id.dialog_teicket_message_tv_code);
		String title ="购票成功";
		if(status.equals("5")){
			title ="购票成功";
			dia_order.setText("订单号:"+orderNum);
			dia_code.setText("取票验证码:"+ticket_code);
		}else if(status.equals("3")){
			title ="购票成功";
			dia_order.setText("订单号:"+orderNum);
			dia_code.setText("请及时联系客户，并报上您的订单号");
		}else if(status.equals("2")){
			title ="购票故障";
			dia_order.setText("请重新购票");
			dia_code.setVisibility(View.GONE);
		}else if(status.equals("6")){
			title ="购票失败";
			dia_order.setText("请重新购票");
			dia_code.setVisibility(View.GONE);
		}
		//修改标题背景
		View titleView = layoutInflater.inflate(R.layout.item_phone_title, null);
		TextView dia_title = (TextView) titleView.findViewById(R.id.buyticket_dialog_tv_phone_title);
		//修改标题文本
		dia_title.setText(title);
		// 编辑对话框
		new AlertDialog.Builder(this)
		.setCustomTitle(titleView)
		//设定显示的view
		.setView(payView)
		.setCancelable(false)
		// 设置你的操作事项
		.setPositiveButton("短信至手机", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				// The ticket count is the number of comma-separated entries, e.g. "a,b" gives 2.
				int num = GlobalVariable.ticket_ids.split("\\,").length;
				String smsBody = "您成功购买"+num+"张"+StationsVariable.drv_date_time+"从"+StationsVariable.carry_sta_name+"至"+ StationsVariable.stop_name+"的车票，取票验证码为"+ticket_code;
				intent.putExtra("sms_body", smsBody);
				startActivity(intent);
				try {
					//保持对话框不关闭
					Field field = dialog.getClass().getSuperclass().getDeclaredField(
						    "mShowing" );
					field.setAccessible( true );
					// 将mShowing变量设为false，使对话框在点击按钮后不被关闭
						field.set(dialog, false);		
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		})
		.setNegativeButton("返回首页",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//回到第一页
				Intent intent = new Intent(WebViewActivity.this,FindActivity.class);
				// CLEAR_TOP brings an existing FindActivity forward and removes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				WebViewActivity.this.finish();
				
			}
		}).show();
	}
	
	//获取购票信息
	private void getTicket() {
		new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				//查询购票数据
				Message msg = handler.obtainMessage();
				HttpData httpData = new HttpData();
				String urlString = BasicString.baseUrl+"server/paycheck.aspx?ordernum=" + orderNum;
				//查询结果
				String data = httpData.postData("", urlString,WebViewActivity.this);
				msg.obj = data;
				msg.what = 2;
				msg.sendToTarget();
			}

		}).start();
		
	}
		
	// 重新此方法后点击后退按钮不起作用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	//返回按钮设置监听
	private class BackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Returns result code 1 with the original Intent, but only while blBack is true;
			// otherwise the click does nothing.
			if (blBack) {
				Intent intent = getIntent();
				setResult(1,intent);
				WebViewActivity.this.finish();
			}
		}
		
	}

	//将订单号加入已保存的订单号
	private String addOrder(String orderId) {
		String orderIds = sp.getString("ORDER_ID", "");
		if(!orderIds.equals("")){
			orderIds = orderIds + "@" + orderId;
		}else{
			orderIds = orderId;
		}
		return orderIds;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking must be paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

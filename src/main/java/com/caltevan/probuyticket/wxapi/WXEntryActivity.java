/*
 * Receives callbacks from the WeChat SDK. On creation and on every new intent, the intent is
 * passed to an IWXAPI, which calls back onReq or onResp on this activity. A response is turned
 * into a "com.ticket.WEIXIN_PAY" broadcast that only this app receives and that carries a result
 * code, and then the activity closes. onReq is empty, so incoming requests are dropped.
 */
package com.caltevan.probuyticket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{	
	private IWXAPI api;		
	private String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);		
		api.handleIntent(getIntent(), this);	
	}
	@Override	
	protected void onNewIntent(Intent intent) {		
		super.onNewIntent(intent);	
		// setIntent makes later getIntent calls return this newest intent instead of the launch
		// one.
		setIntent(intent);	
		// api is created in onCreate, and this method depends on that having run.
		api.handleIntent(intent, this);
	}	
	//微信发送的请求将回调到onReq方法	
	@Override		
	public void onReq(BaseReq req) {	
	}	
	public void onGetMessageFromWXReq(WXMediaMessage msg) {	
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());		
		startActivity(launchIntent);	
	}	
	
	/**
	 * Only an app-extend payload is shown, as a toast of its extInfo. Any other media type is
	 * ignored.
	 */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {	
		if (msg != null && msg.mediaObject != null && msg.mediaObject instanceof WXAppExtendObject) {			
			WXAppExtendObject extendObject = (WXAppExtendObject)msg.mediaObject;			
			Toast.makeText(this, extendObject.extInfo, Toast.LENGTH_SHORT).show();	
		}	
	}	
	@Override	
	public void onResp(BaseResp resp) {	
		// 5 = 微信支付结果
		if(resp.getType() == 5){
			Intent intent = new Intent("com.ticket.WEIXIN_PAY");		
			// setPackage limits delivery to receivers inside this app.
			intent.setPackage(getPackageName());
			// For a payment result the SDK's errCode is forwarded as it is.
			intent.putExtra("code", resp.errCode);		
			sendBroadcast(intent);
		} else if(resp.errCode != 0 && resp.errStr != null){
			Intent intent = new Intent("com.ticket.WEIXIN_PAY");		
			intent.setPackage(getPackageName());
			intent.putExtra("code", -2);	
			intent.putExtra("errStr", resp.errStr);
			sendBroadcast(intent);
		}
		// Every response closes the activity, including successful non-payment ones that broadcast
		// nothing.
		finish();
	}
}

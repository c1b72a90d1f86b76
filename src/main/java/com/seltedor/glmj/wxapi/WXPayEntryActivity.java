/*
 * Receives WeChat's reply to a payment started by WeixinUtils.pay, shows the outcome as a toast
 * and closes. onCreate hands the launching intent to a fresh API object, which calls onResp.
 * Nothing is passed back to the game code from here.
 */
package com.seltedor.glmj.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.seltedor.glmj.Glmj;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付返回消息 关闭页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Glmj.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		PayResp payResp = (PayResp)resp;
		// Only replies carrying the "WeixinPay" extData that WeixinUtils.pay sets, and of type 5,
		// produce a toast; any other reply just closes the activity.
		if(payResp.extData!=null && payResp.extData.equals("WeixinPay") && payResp.getType()==5){
			String result = "微信：" + payResp.errCode + ",";
			if(payResp.errCode==0){
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		    } else if(payResp.errCode==-2){
		    	Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
		    } else if(payResp.errCode==-3){
		    	result += "支付发送失败";
		    	Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		    } else if(payResp.errCode==-4){
		    	result += "认证被否决";
		    	Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		    } else if(payResp.errCode==-5){
		    	result += "不支持错误";
		    	Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		    } else  if(payResp.errCode==-1){
		    	// For -1 the reply's own errStr follows the prefix 微信：-1, in place of a fixed
		    	// text.
		    	result += payResp.errStr;
		    	Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		    } else {
		    	// Unlisted codes get a longer toast with the code in brackets.
		    	Toast.makeText(this, "微信支付出错，错误代码：[" + payResp.errCode +"]", Toast.LENGTH_LONG).show();
		    }
		}
		
		// Finished whether or not the reply matched the check above.
		this.finish();
	}
}

/*
 * Receives the WeChat SDK's reply after a login or share and turns it into Lua callbacks and short
 * toasts. onCreate hands the launching intent to a fresh API object, which passes the reply to
 * onResp. A login reply is packed as JSON and sent to the Lua function whose id WeixinUtils.auth
 * put into the request's state. A successful share reply goes to WeixinUtils.runLuaCallback, which
 * answers the stored share callback.
 */
package com.seltedor.glmj.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.seltedor.glmj.Glmj;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new API object is built on each launch; handleIntent reads the reply carried by the
		// intent and passes it to onResp or onReq of this activity.
		api = WXAPIFactory.createWXAPI(this, Glmj.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Requests coming from WeChat are ignored; only replies are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("微信 Entry resp");
		String result = "微信：" + resp.errCode + ",";
		// Every login answer reaches Lua with its ErrCode, a failed or cancelled one too, such as
		// {"ErrCode":-2}.
		if(resp instanceof SendAuth.Resp)
		{
			SendAuth.Resp newResp = (SendAuth.Resp)resp;
			try {
				// state comes back as WeixinUtils.auth wrote it, e.g. {"callback":12}, which
				// yields Lua function id 12; if it is not JSON or lacks the key, the exception is
				// only logged and Lua gets nothing.
				JSONObject jsonState = new JSONObject(newResp.state);
				final int callback = jsonState.getInt("callback");
				final JSONObject jsonRes = new JSONObject();
				jsonRes.put("ErrCode", newResp.errCode);
				jsonRes.put("code", newResp.code);
				jsonRes.put("lang", newResp.lang);
				jsonRes.put("country", newResp.country);
				// Lua runs on the game's GL thread, so the call is queued there.
				WeixinUtils.getInstance().gameContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, jsonRes.toString());
						// The id serves one login, so it is released straight after the call.
						Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
					}
				});
			} catch (Exception e) {
				System.out.println("微信验证异常："+e.toString());
			}
		}
		// The toasts depend only on the error code, for logins and shares alike; of the shares,
		// only a successful one reaches Lua, so a cancelled share (-2) leaves its stored callback
		// pending until the next share releases it.
		switch (resp.errCode) {
		case 0:
			{
				if(resp instanceof SendAuth.Resp)
				{
					Toast.makeText(this, "微信验证成功", Toast.LENGTH_SHORT).show();
				}
				else if(resp instanceof SendMessageToWX.Resp){
					SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp)resp;
					JSONObject strjson = new JSONObject();
					try {
						strjson.put("errCode", shareResp.errCode);
						strjson.put("errStr", shareResp.errStr);
						strjson.put("openId", shareResp.openId);
						strjson.put("transaction", shareResp.transaction);
						Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
						WeixinUtils.getInstance().runLuaCallback(strjson.toString());						
					} catch (Exception e) {
						Toast.makeText(this, "分享异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case -1:
			result += "一般错误";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			break;
		case -2:
			Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
			break;
		case -3:
			result += "发送失败";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			break;
		case -4:
			result += "认证被否决";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			break;
		case -5:
			result += "不支持错误";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			break;
		default:
			// Unlisted codes replace the prefix rather than extend it, e.g. code 7 shows
			// 微信错误代码：[7].
			result = "微信错误代码：[" + resp.errCode +"]";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			break;
		}
		
		// Reached for every reply, because both JSON steps above catch their own exceptions.
		this.finish();
	}
}

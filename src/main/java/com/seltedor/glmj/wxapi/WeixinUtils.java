/*
 * Bridges the game's Lua code to the WeChat SDK for login, payment and sharing. init has to run
 * first: it stores the game activity and registers the app id, and auth and pay return early while
 * either is unset. Each request is sent on the calling thread; replies arrive in WXEntryActivity
 * and WXPayEntryActivity. Login carries its Lua callback id inside the request's state, while web
 * and image shares keep theirs in the singleton until runLuaCallback answers or a later share
 * releases it.
 */
package com.seltedor.glmj.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.seltedor.glmj.Glmj;
import com.seltedor.glmj.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class WeixinUtils {
	/**
	 * Created lazily by getInstance; every static method reads and writes its fields through it.
	 */
	private static WeixinUtils instance = null;
	/**
	 * Set by init; package-visible so WXEntryActivity can post Lua calls to its GL thread.
	 */
	Cocos2dxActivity gameContext = null;
	private IWXAPI wxAPI = null;
	/**
	 * 0 means no pending share callback. Only one id is kept, so a newer share releases and
	 * replaces the older one.
	 */
	private int shareCallback = 0;
	
	public static WeixinUtils getInstance(){
		if(instance==null){
			instance=new WeixinUtils();
		}
		
		return instance;
	}

	/**
	 * 微信登录授权
	 * @param callback
	 */
	public static void auth(final int callback){
		if(getInstance().gameContext==null || getInstance().wxAPI==null ){
			System.out.println("未初始化微信sdk");
			return;
		}
		
		// The installed check only warns with a toast; the request below is sent whatever its
		// result.
		getInstance().gameContext.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if(!getInstance().wxAPI.isWXAppInstalled()){
					Toast.makeText(getInstance().gameContext, "请先安装微信！", Toast.LENGTH_LONG).show();
				}
			}
		});
		try {
			SendAuth.Req req = new SendAuth.Req();
			JSONObject json = new JSONObject();
			// The callback id travels in state and comes back unchanged in the reply, e.g. id 12
			// gives state {"callback":12}.
			json.put("callback", callback);
			req.scope = "snsapi_userinfo";
			req.state = json.toString();
			System.out.println("调起微信登录");
			getInstance().wxAPI.sendReq(req);
		} catch (Exception e) {
			System.out.println("微信验证异常："+e.toString());
		}
		
	}
	
	/**
	 * 微信支付
	 * @param payData json数据
	 */
	public static void pay(String payData){
		if(getInstance().gameContext==null || getInstance().wxAPI==null ){
			System.out.println("未初始化微信sdk");
			return;
		}
		
		getInstance().gameContext.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if(!getInstance().wxAPI.isWXAppInstalled()){
					Toast.makeText(getInstance().gameContext, "请先安装微信！", Toast.LENGTH_LONG).show();
				}
			}
		});
		System.out.println("微信支付json："+payData);
		try {
			// payData must hold all seven string keys; a missing one makes getString throw, so no
			// request is sent and only a log line records it.
			JSONObject json = new JSONObject(payData);
			// 调起微信支付
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			// Tag that WXPayEntryActivity checks before it shows any result.
			req.extData = "WeixinPay";
			getInstance().wxAPI.sendReq(req);
		} catch (Exception e) {
			System.out.println("微信支付异常："+e.toString());
		}
	}
	
	/**
	 * 微信分享网页
	 * @param info 
	 */
	public static void shareWeb(String info,int callbackID){
		System.out.println("微信网站分享");
		try {
			JSONObject json = new JSONObject(info);
			WXWebpageObject webpage = new WXWebpageObject();
			// optString yields "" for missing keys, but scene is read with getString, so a missing
			// scene aborts the share.
			webpage.webpageUrl = json.optString("webpageUrl");
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = json.optString("title");
			msg.description = json.optString("description");
			// The thumbnail is the app icon, not an image taken from info.
			Bitmap thumb = BitmapFactory.decodeResource(getInstance().gameContext.getResources(), R.drawable.icon);
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			String sceneStr = json.getString("scene");
			
			// Any value other than timeline or session, in any letter case, falls through to
			// favorites.
			if(sceneStr.equalsIgnoreCase("timeline")){			//分享的是朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			else if(sceneStr.equalsIgnoreCase("session")){		//分享的是好友
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			else{
				req.scene = SendMessageToWX.Req.WXSceneFavorite;	//分享的是收藏
			}
			// Stored only once the request is fully built, just before sending.
			// A cancelled or failed share left its callback unanswered: it is released here.
			if(getInstance().shareCallback!=0)
				Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
			getInstance().shareCallback = callbackID;
			getInstance().wxAPI.sendReq(req);	
		} catch (Exception e) {
			System.out.println("微信网站分享异常: "+e.toString());
		}
	}
	
	/**
	 * 微信分享图片 
	 * @param info
	 */
	public static void shareImage(String info,int callbackID){
		System.out.println("微信图片分享");
		try {
			JSONObject json = new JSONObject(info);
			// The file is loaded downsampled and JPEG-compressed by getimage.
			Bitmap bmp = getimage(json.optString("filepath"));
			WXImageObject imgObj = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			// 缩略图
			double scale = json.getDouble("scale");
			// The thumbnail is the loaded image times scale, e.g. 1080x1920 with scale 0.1 gives
			// 108x192; the full bitmap is recycled right after.
			Bitmap thumBmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*scale), (int)(bmp.getHeight()*scale), false);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumBmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			String sceneStr = json.getString("scene");
			
			if(sceneStr.equalsIgnoreCase("timeline")){			//分享的是朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			else if(sceneStr.equalsIgnoreCase("session")){		//分享的是好友
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			else{
				req.scene = SendMessageToWX.Req.WXSceneFavorite;	//分享的是收藏
			}
			// A cancelled or failed share left its callback unanswered: it is released here.
			if(getInstance().shareCallback!=0)
				Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().shareCallback);
			getInstance().shareCallback = callbackID;
			getInstance().wxAPI.sendReq(req);	
		} catch (Exception e) {
			System.out.println("微信图片分享异常: "+e.toString());
		}
	}
	
	/**
	 * 分享文本
	 * @param info
	 */
	public static void shareText(String info){		
		System.out.println("微信文本分享");		
		try {
			JSONObject json = new JSONObject(info);
			WXTextObject textObj = new WXTextObject();
			textObj.text = json.optString("text");
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = textObj.text;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			String sceneStr = json.getString("scene");
			
			if(sceneStr.equalsIgnoreCase("timeline")){			//分享的是朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			else if(sceneStr.equalsIgnoreCase("session")){		//分享的是好友
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			else{
				req.scene = SendMessageToWX.Req.WXSceneFavorite;	//分享的是收藏
			}
			// Text shares leave shareCallback as it is; their success reply still goes through
			// runLuaCallback.
			getInstance().wxAPI.sendReq(req);	
		} catch (Exception e) {
			System.out.println("微信文本分享异常: "+e.toString());
		}
	}

	private static String buildTransaction(final String type) {  
        // Type prefix followed by the current milliseconds, e.g. "img" at 1234 gives img1234.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }     
	
	/**
	 * 图片压缩
	 * @param image
	 * @return
	 */
	private static Bitmap compressImage(Bitmap image) {  

	      // Encodes at JPEG quality 100, then, while the output exceeds 100 KB (integer division,
	      // so up to 102399 bytes pass), re-encodes; the first retry repeats quality 100, then 90,
	      // 80 and so on.
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	      image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	      int options = 100;  
	      while ( baos .toByteArray().length / 1024>100) { 
	    	  	baos.reset();
	    	  	image.compress(Bitmap.CompressFormat. JPEG, options, baos);  
	    	  	options -= 10;
	      }
	      ByteArrayInputStream isBm = new ByteArrayInputStream(baos .toByteArray()); //把压缩后的数据baos存放到ByteArrayInputStream中
	      // The JPEG bytes are decoded back into a Bitmap, so the size cap applies to the encoded
	      // data, not to the returned bitmap's memory.
	      Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
	      return bitmap;
	 } 
	
	/**
	 * 节省内存 图片加载
	 * 
	 * @param srcPath
	 * @return
	 */
	private static Bitmap getimage(String srcPath) {
	      BitmapFactory.Options newOpts = new BitmapFactory.Options(); //开始读入图片，此时把options.inJustDecodeBounds 设回true了
	      newOpts.inJustDecodeBounds = true;
	      Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
	      
	      newOpts.inJustDecodeBounds = false ;
	      // Filled in by the bounds-only decode above; the bitmap returned there is discarded.
	      int w = newOpts. outWidth ;
	      int h = newOpts. outHeight ;
	      //目标最大高宽
	      float hh = 1920f ;//这里设置高度为1920f
	      float ww = 1080f ;//这里设置宽度为1080f
	            //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
	      int be = 1 ;//be=1表示不缩放
	      // The factor comes from the longer side, truncated: a 4000x3000 image gives 4000/1080 =
	      // 3.7, so be is 3; a square image matches neither branch and keeps be 1.
	      if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
	    	  	be = ( int ) (newOpts.outWidth / ww);
	      } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
	    	  	be = ( int ) (newOpts.outHeight / hh);
	      }
	      if (be <= 0)
	    	  	be = 1 ;
	      newOpts.inSampleSize = be; //设置缩放比例
	            //重新读入图片，注意此时已经把 options.inJustDecodeBounds 设回false了
	      bitmap = BitmapFactory. decodeFile (srcPath, newOpts);
	            //压缩好比例大小后再进行质量压缩
	      return compressImage(bitmap); // 这里压缩到100kb以内
	}

	public void runLuaCallback(final String rstr) {
		// Runs the stored callback once on the GL thread, where Lua runs, releases it and clears
		// the slot, so a repeated response does nothing.
		if(getInstance().shareCallback!=0)
		{
			// The id is copied before the slot is cleared, because the Runnable runs later on the
			// GL thread.
			final int callback = getInstance().shareCallback;
			getInstance().gameContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, rstr);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
				}
			});
			getInstance().shareCallback = 0;
		}
		
	}
	
	/**
	 * Call this with the game activity before any other method here; it sets both fields that auth
	 * and pay test.
	 */
	public void init(Cocos2dxActivity activity)
	{
		getInstance().gameContext = activity;
		getInstance().wxAPI = WXAPIFactory.createWXAPI(activity, Glmj.WX_APP_ID);
		// Registers the same app id that both entry activities pass to createWXAPI.
		getInstance().wxAPI.registerApp(Glmj.WX_APP_ID);
		System.out.println("微信sdk初始化");
	}
}

/*
 * Gets one device location fix for Lua. A Lua callback id passed to getDevicePos starts a one-shot
 * AMap client, and onLocationChanged reports the result to that callback as a JSON string on the
 * GL thread. init must supply the activity before any request. The client field also acts as a
 * busy flag: while it is non-null, new requests are ignored. A finished one-shot fix does not
 * clear it, so stopManager or destoryManager must run before the next request can start.
 */
package com.seltedor.glmj;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AmapManager implements AMapLocationListener {

    private static AmapManager instance = null;

    public static AmapManager getInstance() {
        if (instance == null) {
            instance = new AmapManager();
        }
        return instance;
    }

    /**
     * Static entry points forward to the singleton, so callers need no instance.
     */
    public static void getDevicePos(int funcId) {
        getInstance().activate(funcId);
    }

    public static void stopManager() {
        getInstance().stop();
    }

    public static void destoryManager() {
        getInstance().destroy();
    }


    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;

    private Cocos2dxActivity mMainActivity = null;

    /**
     * Lua function id of the pending request. It is -1 after init until the first request arrives.
     */
    private int mCallbackId;

    public void init(Cocos2dxActivity activity) {
        mMainActivity = activity;
        mCallbackId = -1;
    }

    public void activate(int funcId) {

        // A request made while a client exists is dropped and its funcId is not stored, so the
        // result goes to the callback of the request that created the client.
        if (mLocationClient == null) {
            mCallbackId = funcId;

            mLocationClient = new AMapLocationClient(mMainActivity.getApplicationContext());
            mLocationClient.setLocationListener(this);

            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // Only one result is delivered per start. Address lookup is enabled so the address
            // fields sent to Lua are filled, and mock locations are refused.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setMockEnable(false);
            mLocationClient.setLocationOption(mLocationOption);


            mLocationClient.startLocation();
        }
    }

    public void stop() {
        if (mLocationClient != null) {
            // stop() and destroy() both release the client through onDestroy() and null the
            // field, so the next activate() builds a fresh client.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * Unlike stop, this releases the client without calling stopLocation first.
     */
    public void destroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(final AMapLocation location) {
        // The result is moved from the SDK callback to the GL thread, where the Lua bridge call
        // runs. A null location sends no callback at all, so Lua gets no reply.
        mMainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                if (location != null) {
                    if (location.getErrorCode() == 0) {
                        // On success, Lua receives result "success" plus every location field
                        // below in one JSON object.
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("result", "success");
                            jsonObj.put("locationType", location.getLocationType());
                            jsonObj.put("latitude", location.getLatitude());
                            jsonObj.put("longitude", location.getLongitude());
                            jsonObj.put("accuracy", location.getAccuracy());
                            jsonObj.put("address", location.getAddress());
                            jsonObj.put("country", location.getCountry());
                            jsonObj.put("province", location.getProvince());
                            jsonObj.put("city", location.getCity());
                            jsonObj.put("district", location.getDistrict());
                            jsonObj.put("street", location.getStreet());
                            jsonObj.put("streetNum", location.getStreetNum());
                            jsonObj.put("cityCode", location.getCityCode());
                            jsonObj.put("adCode", location.getAdCode());
                            jsonObj.put("aoiName", location.getAoiName());
                            jsonObj.put("buildingId", location.getBuildingId());
                            jsonObj.put("floor", location.getFloor());
                            jsonObj.put("altitude", location.getAltitude());
                            jsonObj.put("bearing", location.getBearing());
                            jsonObj.put("gpsAccuracyStatus", location.getGpsAccuracyStatus());
                            jsonObj.put("locationDetail", location.getLocationDetail());
                            jsonObj.put("poiName", location.getPoiName());
                            jsonObj.put("provider", location.getProvider());
                            jsonObj.put("satellites", location.getSatellites());
                            jsonObj.put("speed", location.getSpeed());

                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                    mCallbackId, jsonObj.toString());
                        } catch (JSONException e) {

                            // JSONObject.put throws for a NaN or infinite number. In that case Lua
                            // gets a failed result carrying the exception message instead of
                            // partial data.
                            e.printStackTrace();

                            String err = "{\"result\":\"failed\", \"err\":\"" + e.getLocalizedMessage() + "\"}";
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                    mCallbackId, err);
                        }
                    } else {
                        // A non-zero error code is logged and sent as a failed result whose err
                        // text holds the code and the SDK message.
                        String err = "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" +location.getErrorInfo();

                        Log.e("AmapError", err);

                        err = "{\"result\":\"failed\", \"err\":\"" + err + "\"}";
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                mCallbackId, err);
                    }
                }
            }
        });
    }

}

/*
 * Gets the device position through the AMap location SDK, either once or repeatedly in watch mode,
 * with a foreground notification while watching. getCurrentPosition parses the request, checks the
 * plugin permission, then asks for location permissions; when they are granted it hands off to
 * startLocation. startLocation configures one shared AMapLocationClient and attaches a fresh
 * LocationCallback, which turns each fix into JSON for the caller's callback. stop halts that same
 * client but keeps it, so a later request reuses it. locationClient and locationListener are the
 * state shared by all calls.
 */
package com.lt.plugin.amaploc;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lt.plugin.PermissionCallback;
import com.lt.plugin.Plugin;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginResult;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.R;
import com.lt.plugin.amaploc.model.LocationOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 高德精确定位(GPS混合定位),可选后台定位
 */

public class AmapLoc implements Plugin {

    /**
     * Per instance, the privacy calls run only once, and always before the first client is
     * constructed.
     */
    private boolean privacyUpdated = false;
    /**
     * Created lazily by startLocation and never released, so every request and stop works on the
     * same client.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Listener attached by the latest start, kept so the next start can unregister it before
     * attaching its own.
     */
    private AMapLocationListener locationListener = null;

    /**
     * Parses the options and checks plugin permission, then requests the location permissions.
     * Location starts only from the permission callback, so the order is: parse, permission check,
     * OS grant, startLocation.
     */
    public void getCurrentPosition(JSONObject reqJson, final PluginActivity pluginActivity,
                                   final PluginCallback callback) {
        final LocationOptions locationOptions = PluginUtils.fromJson(reqJson.toString(),
                LocationOptions.class);
        // Unparseable options return without any result reaching the callback.
        if (locationOptions == null) {
            return;
        }
        if (!PluginResult.hasPermission(pluginActivity)) {
            // The keep-alive flag follows watch, so a watching caller keeps its callback even
            // after this refusal.
            PluginResult.send(0, "{\"success\": false}",
                    callback, locationOptions.watch);
            return;
        }
        // The list starts with room for two entries; the Android 10 case adds a third.
        List<String> permissions = new ArrayList<>(2);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Background location is only requested for watch mode, and only on Android 10 and later;
        // from Android 11 on, Android grants it only in a request of its own, after the others.
        final boolean backgroundApart = locationOptions.watch
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        if (locationOptions.watch && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            //后台定位权限
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        // The permission API takes an array, so the list is copied into one sized to match.
        String[] perArr = new String[permissions.size()];
        permissions.toArray(perArr);
        pluginActivity.requestPermissions(new PermissionCallback<Boolean, Boolean>() {
            @Override
            public void onResult(Boolean allow, Boolean obj) {
                // On Android 11+ watch requests, a first grant without background access issues a
                // second request for background access alone. It passes this same callback, so the
                // second answer lands here again. Trace: the first answer is allow=true without
                // background, so it asks again; the second is allow=true with background now
                // granted, so location starts. If the user denies background on the second pass,
                // allow is false and error 1 is sent.
                if (allow && backgroundApart && pluginActivity.checkSelfPermission(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    pluginActivity.requestPermissions(this,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                } else if (allow) {
                    startLocation(locationOptions, pluginActivity, callback);
                } else {
                    // Code 1 reports that location permission was refused.
                    PluginResult.send(1, "没有地理定位权限", callback);
                }
            }
        }, perArr);
    }

    /**
     * Stops updates and leaves background mode, but keeps the client for reuse. It replies code 0
     * with an empty body even if nothing was running.
     */
    public void stop(JSONObject reqJson, PluginActivity pluginActivity, PluginCallback callback) {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.disableBackgroundLocation(true);
        }
        PluginResult.send(0, "", callback);
    }

    private void startLocation(LocationOptions locationOptions, PluginActivity pluginActivity,
                               PluginCallback callback) {
        // An existing client is stopped and its old listener detached, so the previous caller
        // stops receiving fixes.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationListener);
        } else {
            try {
                if (!privacyUpdated) {
                    AMapLocationClient.updatePrivacyShow(pluginActivity, true, true);
                    AMapLocationClient.updatePrivacyAgree(pluginActivity, true);
                    privacyUpdated = true;
                }
                // The application context is passed so the long-lived client does not hold the
                // activity.
                locationClient = new AMapLocationClient(pluginActivity.getApplicationContext());
            } catch (Exception e) {
                // If construction fails, it logs and returns, and the callback gets no result.
                e.printStackTrace();
                return;
            }
        }
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //其它配置 --> 监听
        if (locationOptions.watch) {
            // Watch mode repeats fixes and runs the client in background mode with a notification
            // from buildNotification.
            mLocationOption.setOnceLocation(false);
            //后台定位
            locationClient.enableBackgroundLocation(2001,
                    buildNotification(locationOptions, pluginActivity));
            //周期性定位，最小1s
            mLocationOption.setInterval(1000L * (locationOptions.watchInterval <= 0 ? 1 :
                    locationOptions.watchInterval));
        } else {
            //单次定位
            locationClient.disableBackgroundLocation(true);
            mLocationOption.setOnceLocation(true);
        }
        //定位模式
        switch (locationOptions.locationMode) {
            // Mode 2 uses device sensors only and mode 3 uses network only. Any other value, such
            // as 0 or 1, falls to high accuracy.
            case 2:
                //仅设备
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            case 3:
                //仅网络(节省电量)
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            default:
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        //网络超时
        int newTimeOut = locationOptions.timeOut;
        // Only 1 to 60 seconds is accepted. For example, 45 gives 45000 ms, while 0 or 90 becomes
        // 30 and gives 30000 ms.
        if (newTimeOut < 1 || newTimeOut > 60) {
            newTimeOut = 30;
        }
        mLocationOption.setHttpTimeOut(1000 * newTimeOut);
        mLocationOption.setSensorEnable(true);
        // The option is negative, so the default false asks the SDK for addresses.
        mLocationOption.setNeedAddress(!locationOptions.notAddress);
        mLocationOption.setMockEnable(true);
        locationClient.setLocationOption(mLocationOption);
        // A new listener per start binds fixes to this call's callback only.
        locationListener = new LocationCallback(callback);
        locationClient.setLocationListener(locationListener);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Builds the notification shown while watching. Tapping it opens the app's launch activity.
     */
    private Notification buildNotification(LocationOptions locationOptions, Context context) {
        Notification.Builder builder;
        // Android O and later require a channel. Creating the same channel id on each watch start
        // does not add duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager=(NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel=new NotificationChannel("AMAP_LOC", "定位",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder=new Notification.Builder(context, "AMAP_LOC");
        } else {
            //noinspection deprecation
            builder=new Notification.Builder(context);
        }
        Intent intent = PluginUtils.getLaunchIntent(context, null);
        // FLAG_IMMUTABLE exists only from Android M, so older versions pass no flags.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        //noinspection deprecation
        builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(locationOptions.notifyTitle) ?
                        context.getString(R.string.app_name) : locationOptions.notifyTitle)
                .setContentText(TextUtils.isEmpty(locationOptions.notifyContent) ?
                        context.getString(R.string.p_amaploc_notify_content) :
                        locationOptions.notifyContent);
        // Empty title or content falls back to the app name and the plugin's default content
        // string.
        return builder.build();
    }

    /**
     * Converts each AMapLocation into a result for the callback it was built with. It always sends
     * with the keep flag true, so watch callers keep receiving fixes.
     */
    private static class LocationCallback implements AMapLocationListener {

        private final PluginCallback callback;

        LocationCallback(PluginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null fix is dropped without notifying the caller.
            if (null == location) {
                return;
            }
            // Error code 0 means success; anything else goes to the failure branch.
            if (location.getErrorCode() == 0) {
                //定位成功回调信息，设置相关信息
                PluginUtils.ResultBuilder builder = PluginUtils.newResultBuilder(24);
                builder.put("success", true);
                builder.put("latitude", location.getLatitude());
                builder.put("longitude", location.getLongitude());
                builder.put("accuracy", location.getAccuracy());
                builder.put("altitude", location.getAltitude());
                builder.put("speed", location.getSpeed());
                builder.put("bearing", location.getBearing());
                builder.put("buildingId", location.getBuildingId());
                builder.put("floor", location.getFloor());
                builder.put("address", location.getAddress());
                builder.put("street", location.getStreet());
                builder.put("streetNumber", location.getStreetNum());
                builder.put("street", location.getStreet());
                builder.put("district", location.getDistrict());
                builder.put("city", location.getCity());
                builder.put("province", location.getProvince());
                builder.put("country", location.getCountry());
                builder.put("cityCode", location.getCityCode());
                builder.put("adCode", location.getAdCode());
                builder.put("poiName", location.getPoiName());
                builder.put("aoiName", location.getAoiName());
                builder.put("locationDetail", location.getLocationDetail());
                builder.put("locationType",location.getLocationType());
                String gpsAccuracyStatusDes;
                // Status 1 maps to GPS_ACCURACY_GOOD and 0 to GPS_ACCURACY_BAD. Any other value
                // reports unknown.
                switch (location.getGpsAccuracyStatus()){
                    case 1:
                        gpsAccuracyStatusDes="GPS_ACCURACY_GOOD";
                        break;
                    case 0:
                        gpsAccuracyStatusDes="GPS_ACCURACY_BAD";
                        break;
                    default:
                        gpsAccuracyStatusDes="GPS_ACCURACY_UNKNOWN";
                }
                builder.put("gpsAccuracyStatus",gpsAccuracyStatusDes);
                PluginResult.send(0,PluginUtils.toJson(builder.build()),callback,true);
            } else {
                //定位失败
                PluginResult.send(2,location.getErrorCode()
                        + ":" + location.getErrorInfo(),callback,true);
            }
        }
    }

}

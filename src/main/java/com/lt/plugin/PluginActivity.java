/*
 * Runs plug-ins for the page. callPlugin builds each named plug-in class by reflection the first
 * time, keeps it in plugins, and then calls a public method by name with this activity, so the
 * plug-in can ask for permissions or start screens. requestPermissions files each callback under a
 * new request code in permissionCallbacks. onRequestPermissionsResult finds that callback, removes
 * it and answers it once. onActivityResult passes every result to the one listener that was set
 * last. All of this state belongs to one activity instance, and the shown code uses no locks.
 */
package com.lt.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.SparseArray;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 插件宿主页面: 页面的调用经 callPlugin 到达插件方法，权限请求和页面结果经此转交插件
 */
public class PluginActivity extends Activity {

    /**
     * One instance per plugin class for the activity's life.
     */
    private final Map<String, Plugin> plugins = new HashMap<>();
    /**
     * Callbacks waiting for Android's answer, keyed by request code; an entry lasts from the
     * request until its result arrives.
     */
    private final SparseArray<PermissionCallback<Boolean, Boolean>> permissionCallbacks =
            new SparseArray<>();
    /**
     * Starts at 1 and goes up by one for each request that reaches Android, so two pending
     * callbacks never share a code; requests granted at once use no code.
     */
    private int nextPermissionRequest = 1;
    /**
     * Holds one listener only: setting a new one replaces the old one, and setting null stops
     * forwarding.
     */
    private ActivityResultListener activityResultListener = null;

    /**
     * Calls the public method (JSONObject, PluginActivity, PluginCallback) of the named plugin
     * class. An unknown plugin or method, or a method that fails, is answered with code -1 and the
     * reason.
     */
    public void callPlugin(String pluginClass, String method, JSONObject reqJson,
                           PluginCallback callback) {
        try {
            // The cache is keyed by the class-name string, so later calls reuse the same instance
            // and any state it keeps.
            Plugin plugin = plugins.get(pluginClass);
            if (plugin == null) {
                // An unknown name throws ClassNotFoundException, a class that is not a Plugin
                // (such as java.lang.Object) throws ClassCastException from asSubclass, and a
                // class with no no-argument constructor throws NoSuchMethodException; each one
                // reaches the catch below and nothing is cached.
                plugin = Class.forName(pluginClass).asSubclass(Plugin.class)
                        .getDeclaredConstructor().newInstance();
                plugins.put(pluginClass, plugin);
            }
            // getMethod finds only a public method with exactly this parameter list; anything else
            // throws NoSuchMethodException. The return value is ignored, so replies travel only
            // through the callback.
            plugin.getClass().getMethod(method, JSONObject.class, PluginActivity.class,
                    PluginCallback.class).invoke(plugin, reqJson, this, callback);
        } catch (ReflectiveOperationException | ClassCastException e) {
            // An exception thrown inside the plug-in method, or inside its constructor, comes
            // wrapped in InvocationTargetException; unwrapping it puts the plug-in's own exception
            // into the reply text.
            Throwable reason = e instanceof InvocationTargetException ? e.getCause() : e;
            PluginResult.send(-1, "cannot call " + pluginClass + "." + method + ": "
                    + reason, callback);
        }
    }

    /**
     * Answers at once when every permission is granted, else asks Android and answers from
     * onRequestPermissionsResult. The first value tells whether all are granted, the second
     * whether Android was asked.
     */
    public void requestPermissions(PermissionCallback<Boolean, Boolean> callback,
                                   String... permissions) {
        // An empty permission list counts as all granted and is answered with (true, false) at
        // once.
        if (allGranted(permissions)) {
            callback.onResult(true, false);
            return;
        }
        int requestCode = nextPermissionRequest++;
        permissionCallbacks.put(requestCode, callback);
        // This calls Activity's (String[], int) overload, not the callback overload above, because
        // the first argument is the array.
        requestPermissions(permissions, requestCode);
    }

    /**
     * As requestPermissions, showing the rationale before Android is asked.
     */
    public void requestPermission(final PermissionListener listener, int rationaleStringId,
                                  String... permissions) {
        // The rationale toast appears only when something is missing, and before the dialog;
        // requestPermissions then checks the permissions again.
        if (!allGranted(permissions)) {
            Toast.makeText(this, rationaleStringId, Toast.LENGTH_LONG).show();
        }
        // The adapter drops the second value, so the listener cannot tell an instant grant from a
        // grant given in the dialog.
        requestPermissions(new PermissionCallback<Boolean, Boolean>() {
            @Override
            public void onResult(Boolean allow, Boolean asked) {
                listener.onResult(allow);
            }
        }, permissions);
    }

    private boolean allGranted(String... permissions) {
        for (String permission : permissions) {
            // The check uses this process's pid and uid, so it tests the app's own grant.
            if (checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A code that requestPermissions never issued, or one already answered, finds no callback
        // and is ignored.
        PermissionCallback<Boolean, Boolean> callback = permissionCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        // The entry is removed before the callback runs, so the callback is answered only once
        // even if the same code comes back again.
        permissionCallbacks.remove(requestCode);
        // An empty result array counts as denied. Otherwise every entry must be granted: for
        // example, [GRANTED, DENIED] gives false.
        boolean allow = grantResults.length > 0;
        for (int result : grantResults) {
            allow &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(allow, true);
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded here, so the listener must pick out its own requests.
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface PermissionListener {

        void onResult(boolean allow);
    }

    public interface ActivityResultListener {

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}

/*
 * Lists installed packages as a JSON array and sends it to the caller as one string. Each entry is
 * built from a reused map and appended by hand, with commas placed between entries. System apps
 * are skipped unless include_system is set.
 */
package com.lt.plugin.applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.lt.plugin.Plugin;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginResult;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.applist.model.AppListOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 本地应用列表
 */
public class AppList implements Plugin {

    public void appList(JSONObject reqJson, PluginActivity pluginActivity,
                        PluginCallback callback) {
        AppListOptions options = PluginUtils.fromJson(reqJson.toString(),
                AppListOptions.class);
        // Unparseable options return without calling the callback.
        if (options == null) {
            return;
        }

        // This is only an initial capacity; the builder grows for longer lists.
        StringBuilder appListJson = new StringBuilder(98304);
        appListJson.append("[");
        try {
            // One map is reused for every package. All five keys are overwritten each pass, so no
            // value leaks into the next entry.
            Map<String, Object> oneObject = new HashMap<>(4);
            List<PackageInfo> packages = pluginActivity.getPackageManager()
                    .getInstalledPackages(0);
            boolean firstAdd = false;
            for (PackageInfo packageInfo : packages) {
                // An app is system when its FLAG_SYSTEM bit is set.
                boolean isSystem = (packageInfo.applicationInfo.flags
                        & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
                if (isSystem && !options.include_system) {
                    continue;
                }
                //名称
                oneObject.put("name",
                        pluginActivity.getPackageManager().
                                getApplicationLabel(packageInfo.applicationInfo));
                //版本名称
                oneObject.put("ver_name", packageInfo.versionName);
                //版本号
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Android P and later expose the long version code; older versions use the int
                    // field.
                    oneObject.put("ver_code", packageInfo.getLongVersionCode());
                } else {
                    oneObject.put("ver_code", packageInfo.versionCode);
                }
                //包名
                oneObject.put("package", packageInfo.packageName);
                //是否系统应用
                oneObject.put("system", isSystem);

                // A comma goes before every entry except the first. For example, three apps give
                // [a,b,c].
                if (firstAdd) {
                    appListJson.append(",");
                } else {
                    firstAdd = true;
                }
                appListJson.append(PluginUtils.toJson(oneObject));
            }
        } catch (Exception e) {
            // On an exception, entries already appended are kept, and the closing bracket still
            // follows.
            e.printStackTrace();
        }
        appListJson.append("]");
        PluginResult.send(appListJson.toString(), callback);
    }

}

/*
 * Helpers shared by the plug-ins. One Gson instance turns request JSON into IPluginModel classes
 * and replies into JSON text. ResultBuilder collects a reply's fields in the order they are added
 * for that conversion. The other helpers build the app's launch intent and report an error both to
 * the log and on screen.
 */
package com.lt.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 插件工具
 */
public final class PluginUtils {

    private static final String TAG = "Plugin";
    private static final Gson GSON = new Gson();

    private PluginUtils() {
    }

    /**
     * Returns null when the JSON does not fit the class.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            // Only JsonParseException is caught. Fields that the JSON leaves out keep their Java
            // defaults, so {} gives an AppListOptions with include_system false.
            return GSON.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            Log.w(TAG, "bad options: " + json, e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static ResultBuilder newResultBuilder(int capacity) {
        return new ResultBuilder(capacity);
    }

    /**
     * The app's launch intent, with the uri as its data when one is given.
     */
    public static Intent getLaunchIntent(Context context, Uri uri) {
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (uri != null) {
            intent.setData(uri);
        }
        return intent;
    }

    public static void reportError(Context context, String message) {
        Log.e(TAG, message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Collects a reply's fields in the order they are put; toJson turns build() into a JSON object.
     */
    public static final class ResultBuilder {

        private final Map<String, Object> result;

        private ResultBuilder(int capacity) {
            // The capacity is only a starting size; putting more keys than that still works.
            result = new LinkedHashMap<>(capacity);
        }

        public void put(String key, Object value) {
            // Putting a key again replaces its value but keeps the key in its first position.
            result.put(key, value);
        }

        public Map<String, Object> build() {
            // Returns the builder's own map, so later puts still change what was returned.
            return result;
        }
    }
}

/*
 * Robolectric tests of PluginActivity as a page uses it: calls routed to the app-list plug-in, the
 * failure replies for bad calls, the privacy gate, and the two ways a permission request can be
 * answered. Each test gets a new Host activity and a new Replies recorder, so no replies carry
 * over from another test.
 */
package com.lt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

    private final Host host = new Host();
    private final PluginActivity activity = host.activity;
    private final Replies replies = new Replies();

    /**
     * Installs a fake package whose versions come from its label length: the label User gives
     * versionName 1.4 and version code 4, which the app-list reply is checked against.
     */
    private void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1." + label.length();
        info.setLongVersionCode(label.length());
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Returns the entry for that package from a reply's JSON array, or null when the reply leaves
     * it out.
     */
    private JSONObject findApp(String json, String packageName) throws Exception {
        JSONArray apps = new JSONArray(json);
        for (int i = 0; i < apps.length(); i++) {
            if (packageName.equals(apps.getJSONObject(i).getString("package"))) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void appListLeavesOutSystemAppsUnlessAsked() throws Exception {
        install("com.example.user", "User", false);
        install("com.example.sys", "System", true);

        // An empty JSON object leaves include_system false, so the first reply must not list the
        // system package; the second call asks for it.
        activity.callPlugin("com.lt.plugin.applist.AppList", "appList", new JSONObject(),
                replies);
        activity.callPlugin("com.lt.plugin.applist.AppList", "appList",
                new JSONObject("{\"include_system\":true}"), replies);

        // Both replies have code 0 and arrive before callPlugin returns, since they are checked
        // with no waiting.
        assertEquals(List.of(0, 0), replies.codes);
        JSONObject user = findApp(replies.data.get(0), "com.example.user");
        assertEquals("User", user.getString("name"));
        assertEquals("1.4", user.getString("ver_name"));
        assertEquals(4, user.getLong("ver_code"));
        assertFalse(user.getBoolean("system"));
        assertEquals(null, findApp(replies.data.get(0), "com.example.sys"));
        JSONObject system = findApp(replies.data.get(1), "com.example.sys");
        assertEquals("System", system.getString("name"));
        assertTrue(system.getBoolean("system"));
    }

    @Test
    public void unknownPluginOrMethodIsAnsweredWithTheReason() {
        activity.callPlugin("com.lt.plugin.NoSuchPlugin", "appList", new JSONObject(), replies);
        activity.callPlugin("com.lt.plugin.applist.AppList", "noSuchMethod", new JSONObject(),
                replies);
        // Object exists but is not a Plugin, so asSubclass fails. The first two replies are
        // checked for the bad name; the third is checked only for a non-zero code.
        activity.callPlugin("java.lang.Object", "toString", new JSONObject(), replies);

        assertEquals(3, replies.codes.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(replies.codes.get(i) != 0);
        }
        assertTrue(replies.data.get(0).contains("NoSuchPlugin"));
        assertTrue(replies.data.get(1).contains("noSuchMethod"));
    }

    @Test
    public void gateOpensOnlyOnceConsentIsRecorded() {
        assertFalse(PluginResult.hasPermission(activity));
        host.agreePrivacy();
        assertTrue(PluginResult.hasPermission(activity));
    }

    @Test
    public void grantedPermissionsAnswerAtOnceElseAndroidIsAsked() {
        List<String> answers = new ArrayList<>();
        // Granting in the shadow application makes checkPermission pass, so the callback runs at
        // once with asked false.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.requestPermissions((allow, asked) -> answers.add(allow + "/" + asked),
                Manifest.permission.CAMERA);
        assertEquals(List.of("true/false"), answers);

        // Fine location has not been granted, so the rationale toast appears and a dialog opens.
        activity.requestPermission(allow -> answers.add("listener " + allow),
                R.string.plugin_bdface_camera, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(activity.getString(R.string.plugin_bdface_camera),
                ShadowToast.getTextOfLatestToast());
        // answerPermissions returns what the dialog asked for; denying it sends false to the
        // listener through onRequestPermissionsResult.
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION),
                List.of(host.answerPermissions(false)));
        // The listener sees only allow, because requestPermission drops the asked value.
        assertEquals(List.of("true/false", "listener false"), answers);
    }
}

/*
 * Reads plugin, method, args, gps and seconds from system properties, and calls each
 * comma-separated method in turn on one shared Host with the same args. After each call it answers
 * every new permission request by granting it, opens and hands back at most one started screen,
 * and then plays up to the given number of seconds as the device. Calls, toasts, dialogs, screens,
 * replies and device time are printed as lines, in the order they happen.
 */
package com.lt.plugin;

import android.app.Activity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The example, left out of the test run: under Robolectric it starts PluginActivity, records the
 * privacy consent and calls the methods of one plug-in in turn with the same JSON, as a page
 * would, printing every reply. Between calls it answers the permission dialogs, opens the screen
 * that a plug-in started and hands its result back, and plays the GPS device. Run it with
 * mvn -q test -Dtest=PluginHostExample -Dplugin=CLASS -Dmethod=NAME[,NAME...] [-Dargs=JSON]
 * [-Dgps=LATITUDE,LONGITUDE] [-Dseconds=10].
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    /**
     * The toast count already printed. ShadowToast counts every toast in the run, so only a rise
     * in the count means a new toast.
     */
    private int toasts = 0;
    /**
     * Replies received across all methods so far; comparing it with the count taken before a call
     * shows whether that call has answered.
     */
    private int replies = 0;

    private void print(String line) {
        System.out.println(line);
    }

    private void printNewToast() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void run() throws Exception {
        String plugin = System.getProperty("plugin");
        JSONObject args = new JSONObject(System.getProperty("args", "{}"));
        String gps = System.getProperty("gps");
        // Integer.getInteger returns 10 when the property is missing or is not a number.
        int seconds = Integer.getInteger("seconds", 10);
        Host host = new Host();
        host.agreePrivacy();
        if (gps != null) {
            host.enableGps();
        }
        PluginCallback printer = new PluginCallback() {
            @Override
            public void onResult(int code, String data, boolean keepCallback) {
                replies++;
                print("reply: code " + code + ", keep " + keepCallback + ", data " + data);
            }
        };
        // The method property must be set, or split fails.
        for (String method : System.getProperty("method").split(",")) {
            print("call: " + plugin + "." + method + " " + args);
            int before = replies;
            host.activity.callPlugin(plugin, method, args, printer);
            printNewToast();
            String[] asked;
            // This loops because one answer can lead to another request, as the location watch
            // asks for background location after the first two permissions.
            while ((asked = host.answerPermissions(true)) != null) {
                print("permission dialog: granted " + Arrays.toString(asked));
                printNewToast();
            }
            Activity screen = host.openStartedScreen();
            if (screen != null) {
                print("screen: " + screen.getClass().getName() + " opened"
                        + (screen.isFinishing() ? " and finished" : ""));
                host.handBack(screen);
            }
            // A watch goes on for the whole time; anything else until its first reply.
            int played = 0;
            // For example, with seconds 10 and a single reply after 3 s, the loop stops with
            // played 3. A reply that came during the dialogs gives played 0. A watch always plays
            // the full 10.
            for (; played < seconds && (args.optBoolean("watch") || replies == before);
                 played++) {
                if (gps == null) {
                    host.waitASecond();
                } else {
                    String[] fix = gps.split(",");
                    host.feedFixAndWaitASecond(Double.parseDouble(fix[0]),
                            Double.parseDouble(fix[1]));
                }
            }
            if (played > 0) {
                print("device: " + played + " s" + (gps == null ? "" : " of GPS fixes at " + gps));
            }
        }
    }
}

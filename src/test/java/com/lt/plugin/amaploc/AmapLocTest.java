/*
 * Robolectric tests of the AmapLoc location plug-in called through PluginActivity, with Host
 * acting as the GPS device. They cover a single fix; a continuous watch with its notification, its
 * service and the handover between callbacks; and the answers for a closed privacy gate, for
 * denied permissions and for a fix that fails.
 */
package com.lt.plugin.amaploc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.lt.plugin.Host;
import com.lt.plugin.Replies;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmapLocTest {

    private static final String AMAP_LOC = "com.lt.plugin.amaploc.AmapLoc";
    /**
     * Fixes are fed at these coordinates, and replies are checked to within 0.01 degrees.
     */
    private static final double LATITUDE = 31.2304;
    private static final double LONGITUDE = 121.4737;

    private final Host host = new Host();
    private final Replies replies = new Replies();

    private void call(String method, String options) throws Exception {
        host.activity.callPlugin(AMAP_LOC, method, new JSONObject(options), replies);
    }

    /**
     * One new fix per second, so n seconds give n fixes.
     */
    private void feedFixes(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            host.feedFixAndWaitASecond(LATITUDE, LONGITUDE);
        }
    }

    @Test
    public void singleFixAnswersOnceWithThePosition() throws Exception {
        host.agreePrivacy();
        host.enableGps();
        call("getCurrentPosition", "{}");
        host.answerPermissions(true);
        feedFixes(5);

        // Five seconds of fixes must still produce exactly one reply, with code 0.
        assertEquals(List.of(0), replies.codes);
        JSONObject fix = new JSONObject(replies.last());
        assertTrue(fix.getBoolean("success"));
        assertEquals(LATITUDE, fix.getDouble("latitude"), 0.01);
        assertEquals(LONGITUDE, fix.getDouble("longitude"), 0.01);
    }

    @Test
    public void watchRepliesAtItsIntervalToTheLatestCallbackUntilStop() throws Exception {
        host.agreePrivacy();
        host.enableGps();
        call("getCurrentPosition", "{\"watch\":true,\"watchInterval\":2}");
        // A watch first asks for two permissions, then opens a separate dialog for background
        // location; each is answered in turn.
        assertEquals(2, host.answerPermissions(true).length);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                host.answerPermissions(true));
        // With watchInterval 2, nine seconds of fixes leave room for about four replies; the range
        // 3 to 5 allows for where the timing starts and ends.
        feedFixes(9);

        // The watch must create the AMAP_LOC notification channel and start a service whose extras
        // carry a notification with an immutable content PendingIntent.
        assertNotNull(host.activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("AMAP_LOC"));
        Bundle service = shadowOf(host.activity.getApplication()).peekNextStartedService()
                .getExtras();
        assertTrue(service.keySet().stream().map(service::get).anyMatch(value -> value
                instanceof Notification notice && shadowOf(notice.contentIntent).isImmutable()));
        int fixes = replies.codes.size();
        assertTrue("fixes: " + fixes, fixes >= 3 && fixes <= 5);
        // Every watch reply keeps the callback open.
        assertTrue(replies.keep.stream().allMatch(keep -> keep));

        // A second watch on a new callback takes over: the first callback gets nothing more, while
        // the second gets at least two replies in three seconds.
        Replies second = new Replies();
        host.activity.callPlugin(AMAP_LOC, "getCurrentPosition",
                new JSONObject("{\"watch\":true}"), second);
        feedFixes(3);
        assertEquals(fixes, replies.codes.size());
        assertTrue(second.codes.size() >= 2);

        // stop is answered on the callback passed to it, here replies, with code 0 and empty data;
        // after that neither callback gets any more fixes.
        call("stop", "{}");
        assertEquals(0, (int) replies.codes.get(fixes));
        assertEquals("", replies.last());
        int secondFixes = second.codes.size();
        feedFixes(3);
        // The only reply added is the one to stop, which is why the count is fixes + 1.
        assertEquals(fixes + 1, replies.codes.size());
        assertEquals(secondFixes, second.codes.size());
    }

    @Test
    public void closedGateDeniedPermissionsAndFailedFixHaveTheirOwnAnswers() throws Exception {
        // Without recorded consent the call is answered at once with success false, and no dialog
        // opens.
        call("getCurrentPosition", "{}");
        assertEquals("{\"success\": false}", replies.last());

        host.agreePrivacy();
        call("getCurrentPosition", "{}");
        // Denying the dialog gives code 1.
        host.answerPermissions(false);
        assertEquals(1, (int) replies.codes.get(1));

        // GPS is never enabled in this test; with locationMode 3 and timeOut 1, the test expects a
        // failure reply with code 2.
        call("getCurrentPosition", "{\"locationMode\":3,\"timeOut\":1}");
        host.answerPermissions(true);
        // Waits up to 30 s of looper time and stops as soon as the third reply arrives.
        for (int i = 0; i < 30 && replies.codes.size() < 3; i++) {
            host.waitASecond();
        }
        assertEquals(List.of(0, 1, 2), replies.codes);
        // The failure data must be digits, a colon and a message; (?s) lets .+ run across line
        // breaks.
        assertTrue(replies.last(), replies.last().matches("(?s)\\d+:.+"));
    }
}

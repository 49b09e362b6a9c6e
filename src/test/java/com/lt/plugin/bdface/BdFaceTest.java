/*
 * Robolectric tests of the BdFace plug-in called through PluginActivity. They cover config failing
 * and showing a toast, and detect and liveness from the permission dialog, through the started SDK
 * screen, back to a JSON array of captured images. The liveness tests also check how the request
 * options end up in the SDK's FaceConfig and in the round view's background colour.
 */
package com.lt.plugin.bdface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;
import com.lt.plugin.Host;
import com.lt.plugin.Replies;
import com.lt.plugin.bdface.ui.FaceDetectExpActivity;
import com.lt.plugin.bdface.ui.FaceLivenessExpActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BdFaceTest {

    private static final String BD_FACE = "com.lt.plugin.bdface.BdFace";

    private final Host host = new Host();
    private final Replies replies = new Replies();

    private void call(String method, String options) throws Exception {
        host.activity.callPlugin(BD_FACE, method, new JSONObject(options), replies);
    }

    /**
     * Peeks without removing the entry, so openStartedScreen can still take the same intent
     * afterwards.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(host.activity).peekNextStartedActivityForResult();
    }

    @Test
    public void configShowsTheLicenceRefusal() throws Exception {
        // The test expects config to fail and show the reason in a toast with this prefix.
        call("config", "{}");
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("人脸识别初始化失败: "));
    }

    @Test
    public void detectAnswersTheImagesOfItsOwnSession() throws Exception {
        call("detect", "{}");
        // A denied camera dialog is answered with the JSON text null.
        host.answerPermissions(false);
        assertEquals(List.of("null"), replies.data);

        call("detect", "{}");
        host.answerPermissions(true);
        // The detect screen is started for result with code 8011, and handBack later returns its
        // result under that entry.
        assertEquals(8011, started().requestCode);
        assertEquals(FaceDetectExpActivity.class.getName(),
                started().intent.getComponent().getClassName());
        FaceDetectExpActivity screen = (FaceDetectExpActivity) host.openStartedScreen();
        HashMap<String, ImageInfo> images = new HashMap<>();
        images.put("crop", new ImageInfo("AAAA"));
        images.put("src", new ImageInfo("BBBB"));
        // Completing the screen by hand stores the images and finishes the screen; handBack then
        // delivers the result, and only then is the reply made.
        screen.onDetectCompletion("ok", images);
        host.handBack(screen);
        JSONArray base64s = new JSONArray(replies.data.get(1));
        assertEquals(2, base64s.length());
        // The order of the images in the reply is not fixed, so the values are sorted before they
        // are compared.
        assertEquals(Arrays.asList("AAAA", "BBBB"),
                Arrays.asList(base64s.getString(0), base64s.getString(1)).stream().sorted()
                        .toList());

        // The camera was granted earlier, so no dialog opens; this session captures nothing, and
        // its reply is an empty array rather than the previous session's images.
        call("detect", "{}");
        host.handBack(host.openStartedScreen());
        assertEquals("[]", replies.data.get(2));
    }

    @Test
    public void livenessAppliesItsOptions() throws Exception {
        call("liveness", "{}");
        host.answerPermissions(false);
        assertEquals(List.of("null"), replies.data);

        // Motions 4 and 9 have no match and are dropped, while 0 and 6 become Eye and HeadDown;
        // timeout 3 is under 5 and becomes 15000 ms; #FF0000 parses to Color.RED.
        call("liveness", "{\"motion\":[0,4,6,9],\"random\":true,\"timeout\":3,"
                + "\"bgColor\":\"#FF0000\"}");
        host.answerPermissions(true);
        assertEquals(FaceLivenessExpActivity.class.getName(),
                started().intent.getComponent().getClassName());
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        assertEquals(List.of(LivenessTypeEnum.Eye, LivenessTypeEnum.HeadDown),
                config.getLivenessTypeList());
        assertTrue(config.isLivenessRandom());
        assertEquals(15000, config.getTimeDetectModule());
        assertEquals(Color.RED, FaceDetectRoundView.COLOR_BG);
        Activity screen = host.openStartedScreen();
        host.handBack(screen);
        assertEquals("[]", replies.data.get(1));

        // When every motion is unknown, all LivenessTypeEnum values are used; timeout 20 stays
        // 20000 ms; an unparseable colour falls back to the default. The config can be checked
        // straight after the call because the camera is already granted.
        call("liveness", "{\"motion\":[4],\"timeout\":20,\"bgColor\":\"no colour\"}");
        assertEquals(Arrays.asList(LivenessTypeEnum.values()),
                FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList());
        assertEquals(20000, FaceSDKManager.getInstance().getFaceConfig().getTimeDetectModule());
        assertEquals(FaceDetectRoundView.COLOR_BG_DEFAULT, FaceDetectRoundView.COLOR_BG);
    }
}

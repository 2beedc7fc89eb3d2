/*
 * Checks TapMomentServiceImpl only through its callback. Each call reports a JSON result whose
 * message holds the arguments passed to TapMoment, and lastArgs parses the newest result. The
 * tests cover argument order and pass-through, the mapping from TapMoment orientation values to
 * Activity orientations, and how directlyOpen handles its extras string.
 */
package com.tapsdk.moment.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tapsdk.moment.TapMoment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapMomentServiceImplTest {
    private final TapMomentService service = new TapMomentServiceImpl();
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh activity, list and callback for each test, because JUnit builds a new instance
        // per test.
        service.setCallback(results::add);
    }

    /** The arguments TapMoment got, from the message of the last callback. */
    private JSONArray lastArgs() throws Exception {
        return new JSONArray(new JSONObject(results.get(results.size() - 1)).getString("message"));
    }

    @Test
    public void initPassesActivityFirstAndOrientationIsMapped() throws Exception {
        service.init("client-1", activity);
        // The activity is recorded by its class name and comes before the client id, even though
        // init takes it second.
        assertEquals("[\"android.app.Activity\",\"client-1\"]", lastArgs().toString());
        service.init("client-1", activity, true);
        // The boolean of the three-argument init is appended as the third argument.
        assertEquals(true, lastArgs().get(2));

        // Pairs of input value and expected requested orientation: 99 is expected to give portrait
        // like ORIENTATION_PORTRAIT, and DEFAULT and SENSOR both give SENSOR.
        int[][] mapping = {
                {TapMoment.ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {99, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {TapMoment.ORIENTATION_DEFAULT, ActivityInfo.SCREEN_ORIENTATION_SENSOR},
                {TapMoment.ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
                {TapMoment.ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR}};
        for (int[] pair : mapping) {
            service.setRequestOrientation(activity, pair[0]);
            assertEquals(pair[1], activity.getRequestedOrientation());
        }
    }

    @Test
    public void callsHandArgumentsOnUnchanged() throws Exception {
        String[] videos = {"a.mp4"};
        String[] images = {"a.png", "b.png"};
        // Arrays are expected back as JSON arrays, in the same position and element order as
        // passed.
        service.publish(1, images, "hello");
        assertEquals("[1,[\"a.png\",\"b.png\"],\"hello\"]", lastArgs().toString());
        service.publishVideo(0, videos, "title", "desc");
        assertEquals("[0,[\"a.mp4\"],\"title\",\"desc\"]", lastArgs().toString());
        service.publishVideo(0, videos, images, "title", "desc");
        assertEquals("[0,[\"a.mp4\"],[\"a.png\",\"b.png\"],\"title\",\"desc\"]", lastArgs().toString());
        service.open(2);
        assertEquals("[2]", lastArgs().toString());
        service.openSceneEntry(1, "scene-9");
        assertEquals("[1,\"scene-9\"]", lastArgs().toString());
        service.openUserCenter(1, "user-7");
        assertEquals("[1,\"user-7\"]", lastArgs().toString());
        service.closeWithConfirmWindow("Leave?", "Sure");
        assertEquals("[\"Leave?\",\"Sure\"]", lastArgs().toString());
        // fetchNotification and close have no arguments to compare, so the test only checks that
        // each adds one result and that their codes differ.
        int codes = results.size();
        service.fetchNotification();
        service.close();
        assertEquals(codes + 2, results.size());
        assertTrue(new JSONObject(results.get(codes)).getInt("code") != new JSONObject(results.get(codes + 1)).getInt("code"));
    }

    @Test
    public void directlyOpenSkipsNullExtrasAndCatchesBadJson() throws Exception {
        // A null value in the extras JSON is expected to be dropped before the object is passed
        // on.
        service.directlyOpen(1, "home", "{\"a\":\"1\",\"b\":null}");
        assertEquals("[1,\"home\",{\"a\":\"1\"}]", lastArgs().toString());
        int count = results.size();
        // Text that is not JSON must be handled inside directlyOpen and produce no callback at
        // all.
        service.directlyOpen(1, "home", "not json");
        assertEquals(count, results.size());
    }
}

/*
 * Runs ecUmeng's game calls in order under Robolectric and checks the exact lines logged under the
 * ecUmeng tag.
 */
package com.lanmerix.lib;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ecUmengTest {

    @Test
    public void gameCallsRunThroughTheSdkAndAreLogged() {
        Activity context = Robolectric.setupActivity(Activity.class);
        ecUmeng.init(context, "YOUR_UMENG_APPKEY", "official", "YOUR_PUSH_SECRET", true);
        ecUmeng.onResume(context);
        ecUmeng.StartStage(12);
        ecUmeng.FailStage(12);
        ecUmeng.StartStage(12);
        ecUmeng.FinishStage(12);
        ecUmeng.BuyItem(3);
        ecUmeng.Purchase(6.0, "60", ecUmeng.PLATFORM_TENPAY, 0.1, 60);
        ecUmeng.onPause(context);
        // With a null context the test expects device_id and mac to be logged as the text null.
        ecUmeng.getTestDeviceInfo(null);

        List<String> logged = ShadowLog.getLogsForTag("ecUmeng").stream().map(l -> l.msg).collect(Collectors.toList());
        // The first line comes from init with its last argument true, and it must carry a real
        // device id. onResume and onPause must log nothing, since the rest of the list holds only
        // the game calls and the final device query.
        assertTrue(logged.get(0), logged.get(0).startsWith("getTestDeviceInfo:{\"device_id\": ") && !logged.get(0).contains("null"));
        assertEquals(Arrays.asList("rome StartStage:12", "rome FailStage:12", "rome StartStage:12", "rome FinishStage:12",
                "rome BuyItem:3", "rome Purchase:60", "getTestDeviceInfo:{\"device_id\": \"null\", \"mac\": \"null\"}"),
                logged.subList(1, logged.size()));
    }
}

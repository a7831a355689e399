/*
 * Launches RomeActivity under Robolectric and checks the consent flow end to end: agree while
 * unticked, agree while ticked, a later launch, and refuse.
 */
package com.lanmerix.rome;

import android.widget.CheckBox;

import com.lanmerix.privacy.ecClauseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app's start: mvn test -Dtest=RomeActivityTest launches RomeActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class RomeActivityTest {

    /**
     * Counts device-info lines under the ecUmeng tag as the number of analytics starts, since init
     * logs one such line each time, as ecUmengTest shows.
     */
    private static long analyticsStarts() {
        return ShadowLog.getLogsForTag("ecUmeng").stream().filter(l -> l.msg.startsWith("getTestDeviceInfo")).count();
    }

    @Test
    public void consentStartsAnalyticsAndIsNotAskedAgain() {
        Robolectric.buildActivity(RomeActivity.class).setup();
        ecClauseDialog dialog = (ecClauseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Agree with the box unticked must leave the dialog up, show the hint toast and start no
        // analytics.
        dialog.findViewById(R.id.agree).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("请先勾选同意协议", ShadowToast.getTextOfLatestToast());
        assertEquals(0, analyticsStarts());

        ((CheckBox) dialog.findViewById(R.id.check_agree)).setChecked(true);
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, analyticsStarts());

        // Logs build up within a test, so this second launch brings the count to 2. The latest
        // dialog is still the first one, so no new dialog was shown once consent was saved.
        Robolectric.buildActivity(RomeActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, analyticsStarts());
    }

    @Test
    public void refuseFinishes() {
        RomeActivity activity = Robolectric.buildActivity(RomeActivity.class).setup().get();
        // Refuse must hide the dialog and finish the activity without starting analytics.
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(0, analyticsStarts());
    }
}

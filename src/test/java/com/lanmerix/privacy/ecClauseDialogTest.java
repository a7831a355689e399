/*
 * Checks the consent dialog that a first launch of RomeActivity shows. It covers the dialog's
 * window and back-key behaviour and the agree button's look as the box is ticked. It also checks
 * the three links in the dialog text, each of which must start protocolActivity for its own
 * agreement.
 */
package com.lanmerix.privacy;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmerix.rome.R;
import com.lanmerix.rome.RomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ecClauseDialogTest {
    private RomeActivity activity;
    private ecClauseDialog dialog;
    private Spanned text;

    /**
     * Each test starts from a fresh Robolectric app with nothing saved, so setup shows the dialog,
     * and the test expects it to be the latest dialog.
     */
    @Before
    public void firstLaunch() {
        activity = Robolectric.buildActivity(RomeActivity.class).setup().get();
        dialog = (ecClauseDialog) ShadowDialog.getLatestDialog();
        text = (Spanned) ((TextView) dialog.findViewById(R.id.content)).getText();
    }

    @Test
    public void showsFullScreenUncancellableAndAgreeFollowsTheBox() {
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back must not close the dialog, so consent cannot be passed over.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        // Every link must begin where a colour span begins, so each clickable phrase is also
        // coloured.
        for (ClickableSpan link : links) {
            int start = text.getSpanStart(link);
            assertEquals(start, text.getSpanStart(text.getSpans(start, start + 1, ForegroundColorSpan.class)[0]));
        }
        CheckBox box = dialog.findViewById(R.id.check_agree);
        View agree = dialog.findViewById(R.id.agree);
        box.setChecked(true);
        // The agree button's background follows the box: the left drawable when ticked and the
        // right one when not.
        assertEquals(R.drawable.game_agreement_btn_left, shadowOf(agree.getBackground()).getCreatedFromResId());
        box.setChecked(false);
        assertEquals(R.drawable.game_agreement_btn_right, shadowOf(agree.getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachPhraseOpensItsOwnAgreement() {
        List<String> opened = new ArrayList<>();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(dialog.findViewById(R.id.content));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(protocolActivity.class.getName(), intent.getComponent().getClassName());
            String phrase = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            assertEquals(activity.getString(intent.getIntExtra("resId", 0)), phrase);
            // The regex keeps the path segment after /Agreement/; for example, a url ending in
            // /Agreement/User/ appends User to its phrase.
            opened.add(phrase + intent.getStringExtra("url").replaceAll(".*/Agreement/(\\w+)/.*", "$1"));
        }
        // The expected list fixes both the pairing of each phrase to its page and the order in
        // which getSpans returns the links.
        assertEquals(Arrays.asList("《隐私政策》Privacy", "《用户协议》User", "《第三方SDK目录》ThridParty"), opened);
    }
}

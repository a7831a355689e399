/*
 * Starts the game, and before any analytics starts it shows the consent dialog unless the dialog
 * reports consent as already saved. Agree with the box ticked saves consent and starts analytics,
 * and refuse closes the activity. The static instance lets the game's static calls reach a
 * Context. Purchase stores the order number and hands the order to PrepareWxPay with that Context.
 */
package com.lanmerix.rome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.lib.ecUmeng;
import com.lanmerix.privacy.ecClauseDialog;
import com.lanmerix.wxpay.PrepareWxPay;

/**
 * Launcher activity: asks for consent with ecClauseDialog until it is given, then starts the
 * analytics. The game pays through Purchase and gets the result through ResPurchase.
 */
public class RomeActivity extends Activity {
    private static final String TAG = "RomeActivity";
    public static String ORDERNO;
    /**
     * Set in onCreate to the most recently created activity and never cleared, so GetContext
     * returns null until the first onCreate and Purchase needs a created activity first.
     */
    private static RomeActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ecClauseDialog dialog = new ecClauseDialog(this, R.layout.game_agreement_dialog,
                new int[]{R.id.agree, R.id.refuse});
        // A true result skips the dialog; RomeActivityTest expects this on a launch after consent
        // was saved, where analytics starts and no new dialog appears.
        if (dialog.isShowClauseDialog()) {
            initUmeng();
            return;
        }
        dialog.setOnClickListener(new ecClauseDialog.ClauseListener() {
            @Override
            public void onClickAgree(View v, ecClauseDialog dlg, boolean ischeck) {
                // Refuse closes both the dialog and the activity, so analytics never starts.
                if (v.getId() == R.id.refuse) {
                    dlg.dismiss();
                    finish();
                } else if (ischeck) {
                    dlg.SavePrivacyInfo();
                    dlg.dismiss();
                    initUmeng();
                } else {
                    // Agree with the box unticked only shows a hint; the dialog stays up and
                    // nothing is saved.
                    Toast.makeText(RomeActivity.this, R.string.dialog_tick, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    private void initUmeng() {
        ecUmeng.init(this, "YOUR_UMENG_APPKEY", "official", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ecUmeng.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ecUmeng.onPause(this);
    }

    public static Context GetContext() {
        return instance;
    }

    public static void Purchase(String orderNo, String productName, String money) {
        // Each call overwrites the previous order number.
        ORDERNO = orderNo;
        new PrepareWxPay(GetContext()).Pay(orderNo, productName, money);
    }

    /** Hands a purchase result to the game; with no engine here it is only logged. */
    public static void ResPurchase(int result, String orderNo) {
        ecLogUtil.ecLogInfo(TAG, "ResPurchase:" + result + ",order:" + orderNo);
    }
}

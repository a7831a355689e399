/*
 * A full-screen, non-cancelable consent dialog built on a layout the caller supplies. Every button
 * id passed in reports its click, together with the agreement checkbox state, to one
 * ClauseListener. The body text gets three blue clickable ranges, and each opens protocolActivity
 * with a title resource and an agreement URL. A "privacy" SharedPreferences flag, "isShow",
 * records acceptance. isShowClauseDialog has to run before SavePrivacyInfo, because it is what
 * loads the preferences.
 */
package com.lanmerix.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanmerix.rome.R;

public class ecClauseDialog extends Dialog implements View.OnClickListener {
    // 三个协议地址
    private static final String privacy = "https://www.agreements.example/cn/Agreement/Privacy/?game=rome&store=official";
    private static final String userAgree = "https://www.agreements.example/cn/Agreement/User/?game=rome&store=official";
    private static final String thirdParty = "https://www.agreements.example/cn/Agreement/ThridParty/?game=rome&store=official";
    /**
     * The layout must contain views with ids check_agree, agree and content, because onCreate
     * looks them up by those ids.
     */
    private final int layoutId;
    /**
     * A null array makes onCreate stop after setting the content view, so the checkbox and the
     * link text are never wired either.
     */
    private final int[] btnIds;
    // 按钮回调接口
    private ClauseListener listener;
    // 是否选中按钮
    private boolean isCheck = false;
    /**
     * Kept so the clickable ranges can start protocolActivity from this context.
     */
    private final Context context;
    /**
     * Assigned only inside isShowClauseDialog.
     */
    private SharedPreferences sharedPreferences;

    /**
     * 构造函数
     */
    public ecClauseDialog(Context context, int layoutId, int[] btnIds) {
        super(context, R.style.dialog_full);
        this.layoutId = layoutId;
        this.btnIds = btnIds;
        this.context = context;
    }
    /**
     * 重写onCreate方法，初始化控件和设置弹出动画
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With no window, nothing is set up and the dialog shows no content.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_enter_out);
        setContentView(layoutId);
        // Back and outside taps cannot close the dialog, so the buttons, through the listener, are
        // the only way out.
        setCancelable(false);

        // 为按钮设置点击回调
        if (btnIds == null) return;
        // Every listed id must exist in the layout, or findViewById returns null and the call
        // throws.
        for (int id : btnIds) {
            findViewById(id).setOnClickListener(this);
        }

        // isCheck starts false. Toggling the box swaps the agree button's background: unchecked
        // uses game_agreement_btn_right and checked uses game_agreement_btn_left.
        CheckBox cb= findViewById(R.id.check_agree);
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                isCheck = isChecked;
                if(!isCheck){
                    findViewById(R.id.agree).setBackgroundResource(R.drawable.game_agreement_btn_right);
                }else {
                    findViewById(R.id.agree).setBackgroundResource(R.drawable.game_agreement_btn_left);
                }
            }
        });
        InitSpannable();
    }

    private void InitSpannable(){
        // 字符串
        String content = getContext().getString(R.string.dialog_content1);
        // 各协议链接文字的起止位置
        String tm1 = getContext().getString(R.string.dialog_content7);
        // indexOf gives -1 if the phrase is missing from content, and the later setSpan then
        // throws. Example: a phrase of length 6 found at offset 10 spans 10 to 16, with the end
        // exclusive.
        int ts1 = content.indexOf(tm1);
        int te1 = ts1 + tm1.length();
        String tm2 = getContext().getString(R.string.dialog_content9);
        int ts2 = content.indexOf(tm2);
        int te2 = ts2 + tm2.length();
        String tm3 = getContext().getString(R.string.dialog_content10);
        int ts3 = content.indexOf(tm3);
        int te3 = ts3 + tm3.length();
        DataList[] list = new DataList[]{
            new DataList(ts1,te1,R.string.dialog_content7,privacy),
            new DataList(ts2,te2,R.string.dialog_content9,userAgree),
            new DataList(ts3,te3,R.string.dialog_content10,thirdParty),
        };
        SpannableString sp = new SpannableString(content);
        // 设置高亮样式
        InitSpannable(sp, list);
        TextView tv1 = findViewById(R.id.content);
        // setMovementMethod()很重要
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        // 文本绑定
        tv1.setText(sp);
    }

    /**
     * Each entry gets a colour span and a click span over the same range. EXCLUSIVE_EXCLUSIVE
     * keeps text inserted at either edge outside both. data is final, so each click span keeps its
     * own entry.
     */
    private void InitSpannable(SpannableString sp, DataList[] list){
        for (final DataList data : list) {
            sp.setSpan(new ForegroundColorSpan(Color.BLUE), data.start, data.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The title resource and URL travel as the "resId" and "url" extras that
                    // protocolActivity reads.
                    Intent intent = new Intent(context, protocolActivity.class);
                    intent.putExtra("resId", data.resId);
                    intent.putExtra("url", data.url);
                    context.startActivity(intent);
                }
            }, data.start, data.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    /**
     * start is inclusive and end exclusive, both offsets into dialog_content1. resId is the title
     * string sent to protocolActivity.
     */
    static class DataList{

        public int start;
        public int end;
        public int resId;
        public String url;
        public DataList(int start, int end, int res, String url){
            this.start = start;
            this.end = end;
            this.resId = res;
            this.url = url;
        }
    }

    /**
     * The flag defaults to false, so it reads false until SavePrivacyInfo has run once on the
     * device.
     */
    public boolean isShowClauseDialog(){
        sharedPreferences = getContext().getSharedPreferences("privacy",0);
        return sharedPreferences.getBoolean("isShow", false);
    }

    /**
     * apply() writes the true flag in the background, so the method returns before the write
     * finishes.
     */
    public void SavePrivacyInfo() {
        SharedPreferences.Editor edit=sharedPreferences.edit();
        edit.putBoolean("isShow", true);
        edit.apply();
    }

    /**
     * Every registered button ends up here, so the listener tells them apart by v.getId().
     * setOnClickListener must have been called before any tap.
     */
    @Override
    public void onClick(View v) {
        listener.onClickAgree(v, this, isCheck);
    }

    /**
     * 接口定义
     */
    public interface ClauseListener {
        void onClickAgree(View v, ecClauseDialog dlg, boolean ischeck);
    }
    public void setOnClickListener(ClauseListener listener) {
        this.listener = listener;
    }
}

/*
 * Shows one agreement page in a WebView. The title resource and page address come from the "resId"
 * and "url" extras that ecClauseDialog's links send. The screen stays immersive: bars are hidden
 * again whenever the window regains focus or the system UI becomes visible. The title bar's back
 * icon closes the activity.
 */
package com.lanmerix.privacy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.rome.R;

/**
 * 隐私协议或用户协议页
 *
 * 		url：协议内容URL;
 *
 * 		resId：标题字符串资源;
 *
 */
public class protocolActivity extends Activity {
    private String TAG = protocolActivity.class.getSimpleName();

    private CustomTitleBar customTitleBar;
    private View mDecorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_agreement_merge);
        //设置全屏显示
        mDecorView = getWindow().getDecorView();
        // Reapplies the hiding each time the visibility changes, for example after the user swipes
        // the bars in.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility){
                hideSystemUI();
            }
        });
        // From API 19, the navigation bar is made translucent as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // 标题控件
        customTitleBar = findViewById(R.id.customTitle);
        // 返回事件
        customTitleBar.setLeftIconOnClickListener(new CustomTitleBar.CustomImageViewOnClickListener() {
            // Registering this is what makes the title bar's back icon usable, since
            // CustomTitleBar calls the listener on every tap.
            @Override
            public void OnClickListener(View v) {
                finish();
            }
        });
        // Url参数
        Intent intent = getIntent();
        // A missing "resId" falls back to R.string.privacyTitle. A missing "url" leaves url null,
        // and that is what gets loaded.
        int resId = intent.getIntExtra("resId", R.string.privacyTitle);
        String url = intent.getStringExtra("url");
        setTitleBarTitle(resId);
        // 加载网页
        startWeb(url);
    }

    private void setTitleBarTitle(int resId){
        customTitleBar.setTvTitle(resId);
    }

    private void startWeb(String url) {
        View layout = findViewById(R.id.user_PrivacyLayout);
        WebView mWebView = layout.findViewById(R.id.privacy_webView);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int type = hitTestResult.getType();
                    if(type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }else {
                        view.loadUrl(url);
                    }
                }else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Wide viewport plus overview mode scales the page to fit the screen width, and pinch zoom
        // is allowed. Scripts and DOM storage are enabled for the agreement pages.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ecLogUtil.ecLogInfo(TAG,"LifeCycle:onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * API 19 and up hide the status and navigation bars in sticky immersive mode, laid out as full
     * screen. API 14 to 18 only dim the bars with low profile. Older versions change nothing.
     */
    private void hideSystemUI(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}

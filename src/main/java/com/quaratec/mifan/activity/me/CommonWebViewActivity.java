/*
 * Web page screen that takes its title and URL from the titleName and urlString intent extras,
 * enables JavaScript, and installs a plain WebViewClient so followed links load inside this
 * WebView instead of being handed to another app.
 */
package com.quaratec.mifan.activity.me;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;

/**
 * 通用网页界面：标题取 titleName，地址取 urlString
 */
public class CommonWebViewActivity extends BusinessActivity {
    private TitleView mTitleView;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mWebView = (WebView) findViewById(R.id.webView);
        // Title-bar clicks go to this activity's inherited listener methods.
        mTitleView.setOnTitleViewClickListener(this);
        mTitleView.setTitleText(getIntent().getStringExtra("titleName"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("urlString"));
    }
}

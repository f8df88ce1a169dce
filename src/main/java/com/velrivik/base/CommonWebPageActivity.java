/*
 * Shows a web page inside the base screen frame. initData reads the title and URL extras from the
 * starting intent, then initUi puts the title on the title bar and loads the URL into the WebView.
 */
package com.velrivik.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrivik.base.constant.Constant;

/**
 * Web page screen: shows the title extra and loads the URL extra.
 */
public class CommonWebPageActivity extends BaseActivity<BaseViewModel> {
    private String mTitle;
    private String mUrl;

    @Override
    protected int getCenterLayoutId() {
        return R.layout.base_activity_web_page;
    }

    @Override
    protected void initData() {
        mTitle = getIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE);
        mUrl = getIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL);
    }

    @Override
    protected void initUi() {
        mTitleBar.setTitleText(mTitle);
        WebView webView = findViewById(R.id.base_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // Without a URL extra the WebView stays blank.
        if (mUrl != null) webView.loadUrl(mUrl);
    }

    @Override
    protected void initLiveData() {
    }
}

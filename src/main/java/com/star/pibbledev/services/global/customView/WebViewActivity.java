/*
 * onCreate loads the layout and sets up the WebView with JavaScript, overview width and zoom. It
 * then reads the address and header through getSiteUrl and getPageTitle, which subclasses can
 * override to supply other values. The back key and the header button both go through goBack,
 * which walks the WebView's history before closing the page.
 */
package com.star.pibbledev.services.global.customView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

/**
 * Full-screen page for the "site_url" extra, with the "title" extra in the header (the URL when
 * the title is empty). Back walks the page history first.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "pbbWebViewActivity";

    ImageButton img_back;
    TextView txt_title;
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_page);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());

        String url = Utils.guardNull(getSiteUrl());
        String title = getPageTitle();
        // The header falls back to the address before any scheme is added to it.
        txt_title.setText(Utils.isEmpty(title) ? url : title);

        // An address without a scheme is loaded over http.
        if (Utility.checkWebsite(url))
            url = "http://" + url;
        MLog.h(TAG + ", loadUrl : url=" + url);
        webView.loadUrl(url);
    }

    /**
     * The page to show: the "site_url" extra.
     */
    protected String getSiteUrl() {
        return getIntent().getStringExtra("site_url");
    }

    /**
     * The header text: the "title" extra.
     */
    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // The custom transition is applied right after finish so the page leaves with the
            // app's closing animation.
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key's ACTION_DOWN stops the default handling, which would close the
        // activity without walking the page history.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            goBack();
        }
    }

    // Keeps network URLs inside the WebView and drops every other scheme.
    private static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load http and https pages itself; other schemes
            // return true, so the WebView skips them and nothing here opens them elsewhere.
            return !URLUtil.isNetworkUrl(request.getUrl().toString());
        }
    }
}

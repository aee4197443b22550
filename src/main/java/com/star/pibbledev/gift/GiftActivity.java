/*
 * Shows one of three gift web pages in a WebView, choosing the page from the "gift_type" intent
 * extra or from the search button, and appends the stored email and username as URL-encoded query
 * parameters. onCreate configures the WebView and its client before the first loadUrl call uses
 * it. The hardware back key and the on-screen back button both step back through the WebView
 * history first, and close the screen with the finish animation only when there is no history
 * left.
 */
package com.star.pibbledev.gift;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.utils.MLog;

public class GiftActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "pbbGiftActivity";

    /**
     * Read once in onCreate. loadUrl works from its own parameter, so loads started by the search
     * button do not change this field.
     */
    String giftType;

    ImageButton img_back, img_search, img_cancel;
    WebView webView;

    // Activity life cycle //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_search = findViewById(R.id.img_search);
        img_search.setOnClickListener(this);

        img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lay the page out at full width and then zoom out so it
        // fits the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // The client has to be set before the first loadUrl so that the initial page's links are
        // handled by it as well.
        webView.setWebViewClient(new MyWebViewClient());

        giftType = getIntent().getStringExtra("gift_type");
        // Without the extra nothing is loaded, and the WebView stays blank until the search button
        // is pressed.
        if(giftType != null){
            loadUrl(giftType);
        }
    } // End of onCreate()


    // Load Gift URL //
    public void loadUrl(String giftType){
        String email = Uri.encode(Utility.getReadPref(this).getStringValue("email"));
        String userName = Uri.encode(Utility.getReadPref(this).getStringValue("username"));
        String url = "";
        // Any type other than the three cases leaves url as the empty string, which is still
        // passed to checkWebsite and loaded.
        switch (giftType){
            case "gift_home":
                url = String.format("%s?email=%s&username=%s&isnative=1", "https://social.app.example/gift-home.html", email, userName);
                break;
            case "gift_search":
                url = String.format("%s?email=%s&username=%s&isnative=1", "https://social.app.example/gift-search.html", email, userName);
                break;
            case "gift_invite":
                url = String.format("%s?email=%s&username=%s&isnative=1", "https://social.app.example/gift-invite.html", email, userName);
                break;
        }

        if (Utility.checkWebsite(url)){
            webView.loadUrl("http://" + url);
            url = "http://" + url;
        }
        else
            webView.loadUrl(url);
        MLog.h(TAG + ", " + "loadUrl : url=" + url);
    }


    // Backbutton click //
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN event of the back key is consumed. Returning true stops the default
        // back handling, so the activity is not finished a second time.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            if(webView.canGoBack()) {
                webView.goBack();
            }
            else{
                finish();
                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // Buttons click events //
    @Override
    public void onClick(View v) {
        if(v == img_cancel){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if(v == img_search){
            loadUrl("gift_search");
        }
        else if(v == img_back) {
            // Mirrors the hardware back key in onKeyDown.
            if(webView.canGoBack()) {
                webView.goBack();
            }
            else{
                finish();
                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
            }
        }
    } // End of onClick()

    // Keeps network URLs inside the WebView //
    private static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returns false for http and https URLs, so the WebView loads them itself. For any
            // other scheme it returns true, so the WebView does not load it, and nothing here
            // handles it.
            return !URLUtil.isNetworkUrl(request.getUrl().toString());
        }
    }

}

/*
 * Shows a web page in a bottom sheet that opens at a fixed height and cannot be swiped away; the
 * cancel icon dismisses it. The three-argument constructor stores the context, URL and title;
 * onCreateView then inflates the layout, sizes the sheet, binds the views and calls setURL, which
 * sets the header text, configures the WebView and starts the load. The sheet shares no state with
 * other code beyond the values passed in, and setURL needs the views that onCreateView binds.
 */
package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.utils.Utils;

public class WebViewBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public final static String TAG = "pbbWebViewBottomSheetDialog";

    private TextView txt_url;
    private ImageView img_cancel;

    Context mContext;
    String mUrl;
    String title;
    private WebView webView;

    public WebViewBottomSheetDialog(Context context, String url, String title) {
        mContext = context;
        mUrl = url;
        this.title = title;
    }

    public WebViewBottomSheetDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has no page to show, so it closes.
        if (mUrl == null)
            dismiss();
    }

    // Lets the WebView handle network URLs itself and blocks everything else
    private static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true cancels the load, so a link whose URL is not http or https leaves the
            // page as it is, while returning false lets the WebView follow the link inline.
            return !URLUtil.isNetworkUrl(request.getUrl().toString());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View bottomSheetView = inflater.inflate(R.layout.dialog_webview_bottomsheet, container, false);

        final LinearLayout linear_content = bottomSheetView.findViewById(R.id.linear_content);
        if (linear_content != null) {
            // Pins the content 40 below Constants.g_deviceHeight so the page area has a fixed
            // height whatever the page size.
            linear_content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Constants.g_deviceHeight - 40));
            // The sheet's parent view and its behavior only exist once the dialog has laid out, so
            // the setup waits for the first layout pass and removes itself to run just once.
            linear_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    linear_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
                    // Peek height equals the content height, so the sheet opens fully expanded;
                    // not hideable means dragging down cannot close it.
                    behavior.setPeekHeight(Constants.g_deviceHeight - 40);
                    behavior.setHideable(false);
                }
            });
        }

        img_cancel = bottomSheetView.findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

        txt_url = bottomSheetView.findViewById(R.id.txt_url);

        webView = bottomSheetView.findViewById(R.id.webView);
        // Runs after the views are bound, because setURL writes to txt_url and webView.
        setURL(mUrl);

        return bottomSheetView;
    }

    public void setURL(String url) {
        // The header shows the title when Utils.isEmpty reports it non-empty, otherwise the raw
        // URL.
        txt_url.setText(Utils.isEmpty(title)? url: title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());

        if(Utility.checkWebsite(url)){
            webView.loadUrl("http://" + url);
        }else{
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == img_cancel){
            dismiss();
        }
    }
}

/*
 * Shows one web page in a WebView that fills the activity, titled from the "title" extra and
 * loading the "url" extra. When "disableScreenshot" is true, the window gets FLAG_SECURE before
 * any content is set.
 */
package com.space.unstoppable.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * Shows one web page for type 6: the extras "url", "title" and "disableScreenshot".
 */
public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("disableScreenshot", false)) {
            // The flag is added before setContentView, so the page never appears without it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        // A missing "url" extra passes null to loadUrl.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

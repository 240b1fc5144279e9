package com.oz.mobile.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oz.eon.R;

/**
 * Shows the terms or the privacy page whose address OZClickableSpan passes as the extra URL.
 */
public class OZUserAgreementActivity extends OZBaseActivity {

    private static final String TAG = OZUserAgreementActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement);

        WebView webView = (WebView) findViewById(R.id.user_agreement_web_view);
        // Links on the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}

package com.albeto.lexifone;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of the "url" extra, such as the payment page of a purchase.
 */
public class WebViewActivity extends Base_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// With a WebViewClient set, links load inside this WebView, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The View overload, so no iv_menu lookup.
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}

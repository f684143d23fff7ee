/*
 * Appends the intent's "id" extra, as is, to Tags.URL_VIEWSERVICE and loads it in a full-screen
 * WebView with JavaScript on.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenroLix.Utils.Tags;

/**
 * Shows the service's web page, where the taxi is followed on a map.
 */
public class ServiceWebView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView rather than handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(Tags.URL_VIEWSERVICE + getIntent().getExtras().getString("id"));
	}
}

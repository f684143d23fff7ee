/*
 * Reads the Serializable PaymentMethod and the Parcelable Servicio from the extras "method" and
 * "service", adds the service id and tip to the method's url as query parameters, and loads the
 * result in a full-screen WebView with JavaScript on.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenroLix.items.PaymentMethod;
import com.fenroLix.items.Servicio;

/**
 * Opens the chosen method's payment page for the service and its tip. The page takes the payment;
 * leaving this screen returns to Payments.
 */
public class Pay extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaymentMethod method = (PaymentMethod) getIntent().getSerializableExtra("method");
		Servicio service = getIntent().getParcelableExtra("service");

		// appendQueryParameter encodes the values and keeps any query already on the url, so a url
		// carrying a=1 keeps it, followed by servicio_id and tip.
		String url = Uri.parse(method.url).buildUpon()
				.appendQueryParameter("servicio_id", service.servicio_id)
				.appendQueryParameter("tip", String.valueOf(service.tip))
				.build().toString();

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView rather than handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}
}

/*
 * Stand-in for the WebView's rendering engine, which Robolectric does not have.
 * A Robolectric shadow of android.webkit.WebView (registered in robolectric.properties):
 * it keeps a zoom scale (1.0 at first; zoomIn/zoomOut multiply or divide it by 1.25)
 * and tells the WebViewClient that the page has finished loading after loadUrl.
 */
package stubs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowEngineWebView extends ShadowWebView {

	@RealObject
	private WebView realWebView;

	private float scale = 1.0f;

	@Implementation
	protected float getScale() {
		return scale;
	}

	/**
	 * Always true, unlike WebView, which gives false when zoom cannot change.
	 */
	@Implementation
	protected boolean zoomIn() {
		scale *= 1.25f;
		return true;
	}

	@Implementation
	protected boolean zoomOut() {
		scale /= 1.25f;
		return true;
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		WebViewClient client = getWebViewClient();
		if (client != null) {
			client.onPageFinished(realWebView, url);
		}
	}
}

/*
 * Configures the WebView that belongs to a JSHandler: zoom controls off, DOM storage, file access
 * and app cache on, and HTTP caching disabled. It exposes the handler to page scripts, gives the
 * view focus and installs itself as its chrome client. Page console output is sent to the Android
 * log.
 */
package com.garvitro.prx.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebChrome extends WebChromeClient {
	private static final String TAG = "CustomWebChrome";
	private WebView webView;
	private AbstractActivity mContext;
	private JSHandler handler;
	@SuppressLint("JavascriptInterface")
	public CustomWebChrome(JSHandler handler) {
		webView = handler.getWebView();
		mContext = handler.getContext();
		this.handler = handler;
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Page scripts can call the handler's exposed methods through the JavaScript object named
		// JsHandler.
		webView.addJavascriptInterface(handler, "JsHandler");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.requestFocus(View.FOCUS_DOWN);
		// Installs itself, so creating the object is enough to attach it to the WebView.
		webView.setWebChromeClient(this);
	}



	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(TAG, consoleMessage.message() + ":"
				+ consoleMessage.lineNumber() + ":"
				+ consoleMessage.sourceId());
		return true;
	}

}

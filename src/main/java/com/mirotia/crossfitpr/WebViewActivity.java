package com.mirotia.crossfitpr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirotia.crossfitpr.app.XFitPRActivity;

public class WebViewActivity extends XFitPRActivity {
	
	public static final String KEY_WEBVIEW_URL = "webview_url";
	
	private String mUrl;
	
	private WebView mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.webview);
		
		mUrl = getIntent().getStringExtra(KEY_WEBVIEW_URL);
		
		mWebView = (WebView)findViewById(R.id.webview);
		
		// The spinner runs from here until the first page starts loading, when onPageStarted stops
		// it.
		mActionBar.startSpinner();
		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);

		mWebView.setInitialScale(70);
		mWebView.setWebViewClient(new ItemWebViewClient());
		mWebView.loadUrl(mUrl);
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				mActionBar.setProgress(newProgress);
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the activity only when there is
		// no earlier page.
		if(keyCode == KeyEvent.KEYCODE_BACK && 
		   mWebView.canGoBack()) {
			
			mWebView.goBack();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private class ItemWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url == null || url.indexOf("market://") != 0)
				return super.shouldOverrideUrlLoading(view, url);
			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
										   Uri.parse(url));
				
				startActivity(intent);
			}
			catch(Exception e) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			// Returning true tells the WebView not to load the market link itself, because another
			// app has taken it.
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		
			mActionBar.stopSpinner(true);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		}
	}
}

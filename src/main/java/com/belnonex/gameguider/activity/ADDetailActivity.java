/*
 * Shows the page named by the launching intent's "url" extra in a WebView and keeps its own list
 * of visited URLs. Links tapped in the page are put at the front of that list and loaded in place.
 * The hardware back key drops the front entry and reloads the new front one. The title-bar image
 * closes the screen. All setup happens in onCreate, and the other base hooks stay empty.
 */
package com.belnonex.gameguider.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belnonex.gameguider.activity.base.BaseActivity;

import java.util.ArrayList;

import mhxy.com.kkp.gl.R;

public class ADDetailActivity extends BaseActivity {
	private WebView webView;
	private ImageView backImageView;
	private String url;
	private ArrayList<String> urls = new ArrayList<String>();

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras with a "url" string, because getExtras() returns
		// null when the intent has no extras.
		url = getIntent().getExtras().getString("url");
		setContent(R.layout.act_addwebview);
		setTitelBar(R.layout.titlebar_adddetail);
		setFrontStatuColor(R.color.primary_color);
		backImageView = (ImageView) findViewById(R.id.image_back);
		webView = (WebView) findViewById(R.id.webview_act_addetail);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Index 0 always holds the current page. For example, starting on A gives [A], and
				// tapping a link to B gives [B, A].
				urls.add(0, url);
				view.loadUrl(url);
				// Returning true tells the WebView the app has handled this navigation itself by
				// loading it above.
				return true;
			}
		});
		// Seeds the list with the start page, so the size check in onKeyDown only passes once at
		// least one link has been followed.
		urls.add(url);
		webView.loadUrl(url);

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ADDetailActivity.this.finish();
			}
		});

	}


	@Override
	public void initViewFromXML() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With [B, A], back removes B and reloads A. With a single entry, the key falls through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && urls.size() > 1)) {
			webView.goBack();
			urls.remove(0);
			String url = urls.get(0);
			webView.loadUrl(url);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void fillView() {

	}

	@Override
	public void initListener() {

	}

}

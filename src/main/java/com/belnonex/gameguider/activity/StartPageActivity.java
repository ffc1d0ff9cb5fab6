/*
 * Splash screen that creates working directories, starts the offline image and download services,
 * asks DataProvider whether games may be shown, and shows a cached or bundled splash image. A
 * handler message opens MainActivity after three seconds. Tapping the image jumps there at once
 * and then opens the advertisement described by the "splash_content" preference.
 */
package com.belnonex.gameguider.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.download.DownloadService;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Adv;
import com.belnonex.gameguider.model.SplashInfo;
import com.belnonex.gameguider.offlinedown.OfflineImageDownService;
import com.belnonex.gameguider.provider.DataProvider;

import java.io.File;

import mhxy.com.kkp.gl.R;

public class StartPageActivity extends BaseActivity {
	private ImageView imageView;
	private static final int JUMP_MAIN = 1;
	private static final int JUMP_ADV = 2;

	/**
	 * Handles both jumps: JUMP_MAIN starts MainActivity and finishes this screen, while JUMP_ADV
	 * opens the advertisement.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case JUMP_MAIN:
				Intent mainIntent = new Intent(StartPageActivity.this, MainActivity.class);
				startActivity(mainIntent);
				finish();
				break;
			case JUMP_ADV:
				// opens the splash advertisement stored in preferences: type 1 is a web page, type 2 a pushed game
				String splashContent = PreferenceHelper.getString("splash_content", "");
				if (!TextUtils.isEmpty(splashContent)) {
					Gson gson = new MyGsonBuilder().createGson();
					SplashInfo splashInfo = gson.fromJson(splashContent, SplashInfo.class);
					Adv adv = splashInfo.getAdv();
					String content = adv.getContent();
					// Without ad content no extra screen opens; MainActivity has already been
					// started by then.
					if (!TextUtils.isEmpty(content)) {
						Intent intent = null;
						if (adv.getType() == 1) {
							intent = new Intent(StartPageActivity.this, ADDetailActivity.class);
							intent.putExtra("url", adv.getContent());
						} else if (adv.getType() == 2) {
							// A game ad opens only when "isgameshow" is "1", which matches
							// PushGameActivity closing itself on "0".
							String isgameshow = PreferenceHelper.getString("isgameshow", "0");
							if (isgameshow.equals("1")) {
								intent = new Intent(StartPageActivity.this, PushGameActivity.class);
								intent.putExtra("push_content", adv.getContent());
							}
						}
						// Any other type, or a game ad while games are hidden, leaves intent null,
						// so nothing more is opened.
						if (null != intent) {
							startActivity(intent);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		FileHelper.creatDir(Constants.CameraTempFilePath);
		FileHelper.creatDir(Constants.ImageCachePath);
		FileHelper.creatDir(Constants.OfflineDatePath);
		FileHelper.creatDir(Constants.ViewDataCachePath);

		Intent intent = new Intent(this, OfflineImageDownService.class);
		startService(intent);
		OfflineImageDownService.actionStart(StartPageActivity.this);

		DataProvider provider = new DataProvider(this, this);
		provider.isGameShow();

	}

	@Override
	public void initViewFromXML() {
		hideBackStatuBar();
		hideBackTitleBar();
		hideFrontStatuBar();
		hideFrontTitleBar();
		setContent(R.layout.activity_startpage);
		imageView = (ImageView) findViewById(R.id.activity_splish_img);
	}

	@Override
	public void initData() {
		this.startService(new Intent(this, DownloadService.class));
		// Fallback jump after 3000 ms if the image is not tapped; a tap removes this pending
		// message.
		handler.sendEmptyMessageDelayed(JUMP_MAIN, 3000);
		// A splash.jpg in the app cache directory is preferred; if it is missing or decodeFile
		// returns null, the bundled drawable is shown instead.
		File imgFile = new File(this.getCacheDir().getPath(), "splash.jpg");
		if (imgFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			if (null != bmp) {
				imageView.setImageBitmap(bmp);
				return;
			}
		}
		imageView.setImageResource(R.drawable.splash);
	}

	@Override
	public void fillView() {
	}

	@Override
	public void initListener() {
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the delayed message keeps the 3 s timer from starting a second
				// MainActivity. The two new messages are handled in the order sent, so
				// MainActivity starts first and the ad opens after it.
				handler.removeMessages(JUMP_MAIN);
				handler.sendEmptyMessage(JUMP_MAIN);
				handler.sendEmptyMessage(JUMP_ADV);
			}
		});

	}
}

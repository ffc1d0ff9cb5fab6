/*
 * Shows one article in a WebView and handles its rating, collecting, sharing and game-launch
 * actions. The article id comes from an Article or "aid" extra. The detail JSON is read from an
 * offline file named by the MD5 of that id, or requested through DataProvider. Network results
 * arrive in handleActionSuccess and handleActionFinish, keyed by action name. Both paths then run
 * setWebView, setupView and addRead in that order. The buttons stay disabled until setupView fills
 * mContentDetail, because their handlers read it. Gold-bean costs are deducted only locally, in
 * the UserInfo object and in preferences.
 */
package com.belnonex.gameguider.activity;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.helpers.AssetsUtils;
import com.belnonex.gameguider.helpers.BussinessHelper;
import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.JsoupParseHelper;
import com.belnonex.gameguider.helpers.PicPattern;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Adv;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.model.Article;
import com.belnonex.gameguider.model.ContentDetail;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.provider.DBProvider;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.MyDialog;
import com.belnonex.gameguider.view.MyToast;
import com.belnonex.gameguider.view.WindowManagerAnimation;
import com.belnonex.gameguider.view.notifyingscrollview.NotifyingScrollView;
import com.belnonex.gameguider.view.notifyingscrollview.QuickReturnScrollViewOnScrollChangedListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("NewApi")
public class ContextDetailWebActivity extends BaseActivity {
	private NotifyingScrollView scollview;
	private WebView webView;
	private TextView timeTextView;
	private TextView authorTextView;
	private TextView titleTextView;
	private LinearLayout usefullLayout;
	private LinearLayout unusefullLayout;
	private TextView usefullTextView;
	private TextView collecTextView;
	private LinearLayout collectLayout;
	private LinearLayout shareLayout;
	private LinearLayout startgameLayout;
	private ImageView tagImageView;
	private RelativeLayout progressLayout;
	private LinearLayout buttomlayout;
	private ImageView backImageView;
	private TextView shareWeibo;
	private TextView shareWeixin;
	private TextView shareWeixinMoment;
	/**
	 * Null until the offline cache or a getArticleDetail success fills it. The rating and collect
	 * handlers change its counters and flag in place.
	 */
	private DataProvider provider;
	private ContentDetail mContentDetail;
	private DBProvider dbProvider;
	private ImageView collectImageView;
	private ImageViewLoader imageViewLoader;
	private ImageView advImageView;
	/**
	 * Only the first entry is shown and clicked. It is filled from the hourly ad cache or request,
	 * and replaced by the detail's own ad list when that list is non-empty.
	 */
	private List<Adv> mAd;
	private LinearLayout relativeContainLayout;
	private TextView relativeTagTextView;
	/**
	 * String form of the article id. It is the key for the offline file name, the rating, read and
	 * collect records, and the server requests.
	 */
	private String mAid;
	private Article proArticle;
	private int needgoldbean;// 需要的金豆数

	/**
	 * Open/closed state of the title bar and bottom bar for the manual slide animations. The
	 * Animing flags stop a second animation from starting while one runs.
	 */
	private boolean topIsOpen = true;
	private boolean buttomIsOpen = true;
	private View titlebar;
	private boolean topAniming = false;
	private boolean buttomAniming = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void initViewFromXML() {
		setContent(R.layout.activity_contextdetailweb);
		setTitelBar(R.layout.titlebar_contextdetail);
		setFrontStatuColor(R.color.primary_color);
		hideBackTitleBar();
		hideFrontTitleBar();
		titlebar = findViewById(R.id.layout_act_cxtdetail_titlebar);
		backImageView = (ImageView) findViewById(R.id.image_back);
		titleTextView = (TextView) findViewById(R.id.text_act_contextdetail_title);
		authorTextView = (TextView) findViewById(R.id.text_act_cxtdetail_author);
		timeTextView = (TextView) findViewById(R.id.text_act_cxtdetail_time);
		relativeContainLayout = (LinearLayout) findViewById(R.id.linear_act_cxtdetail_relative_contain);
		relativeTagTextView = (TextView) findViewById(R.id.text_act_cxtdetail_relative_tag);
		buttomlayout = (LinearLayout) findViewById(R.id.linear_act_cxtdetail_buttom);
		scollview = (NotifyingScrollView) findViewById(R.id.scollview_act_cxt_detail);
		usefullTextView = (TextView) findViewById(R.id.text_titlebar_detail_usefull);
		tagImageView = (ImageView) findViewById(R.id.image_activity_contextdetail_tag);
		webView = (WebView) findViewById(R.id.webview_activity_contextdetail);
		usefullLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_userfull);
		unusefullLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_unuserfull);
		collectLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_collection);
		shareLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_share);
		startgameLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_start);
		collecTextView = (TextView) findViewById(R.id.text_act_detail_buttom_collection);
		collectImageView = (ImageView) findViewById(R.id.image_act_detail_buttom_collection);
		progressLayout = (RelativeLayout) findViewById(R.id.relative_progress);
		shareWeibo = (TextView) findViewById(R.id.text_act_detail_shareweibo);
		shareWeixin = (TextView) findViewById(R.id.text_act_detail_shareweixin);
		shareWeixinMoment = (TextView) findViewById(R.id.text_act_detail_shareweixinmoments);
		advImageView = (ImageView) findViewById(R.id.image_act_detail_adv);

		// Sizes the ad image to the full display width at a 16:9 ratio. For example, a width of
		// 1080 gives a height of 1080 * 9 / 16 = 607 after integer division.
		ViewGroup.LayoutParams param = advImageView.getLayoutParams();
		int width = ContextDetailWebActivity.this
				.getWindowManager().getDefaultDisplay().getWidth();
		param.width = width;
		param.height = width * 9 / 16;
		advImageView.setLayoutParams(param);
		
		// Needs webView to be found first, because the defaults are applied to that instance.
		setUpWebViewDefaults();
	}

	@Override
	public void initData() {
		// Keeps the rating, collect and share buttons inert until setupView re-enables them. Their
		// handlers read mContentDetail, which is still null here.
		setEnable(false);
		provider = new DataProvider(this, this);
		dbProvider = DBProvider.getinstance(this);
		imageViewLoader = ImageViewLoader.getinstance(this);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// An Article extra takes priority over the "aid" string extra. Its numeric id is
			// turned into a string so both sources give the same key.
			proArticle = (Article) bundle.getSerializable("article");
			if (proArticle != null) {
				mAid = proArticle.getAid() + "";
			} else {
				mAid = bundle.getString("aid");
			}
			// A value of 0 (the default) means reading this article costs no gold beans; setupView
			// only charges when this is non-zero.
			needgoldbean = bundle.getInt("needgoldbean", 0);
			if (mAid != null) {
				// The offline file name is the MD5 of the id, the same naming
				// replaceImgTagFromHTML uses for images. If the file is missing or parses to null,
				// the detail is requested from the server instead.
				if (FileHelper.checkFileExists(Constants.OfflineDatePath,
						new Md5FileNameGenerator().generate(mAid))) {
					String result = FileHelper.getStringFromFile(
							Constants.OfflineDatePath,
							new Md5FileNameGenerator().generate(mAid));
					Gson gson = new MyGsonBuilder().createGson();
					ContentDetail detail = gson.fromJson(result,
							ContentDetail.class);
					if (null != detail) {
						mContentDetail = detail;
						setWebView();
						setupView();
						// Marked read only after setupView. setupView checks isRead to decide
						// whether to charge gold beans, so marking it earlier would skip the first
						// charge.
						dbProvider.addRead(mAid);
						progressLayout.setVisibility(View.GONE);
					} else {
						provider.getArticleDetail(mAid);
					}
				} else {
					provider.getArticleDetail(mAid);
				}
			}
			// Requests the ad list from the server at most once an hour. The timestamp is written
			// in handleActionSuccess. Within the hour, the cached file for the current game id is
			// used, or a request is made if that file is missing.
			if (System.currentTimeMillis()-PreferenceHelper.getLong("artciledetailadtime", 0)>DateUtils.HOUR_IN_MILLIS) {
				provider.getArtcileDeatilAdv();
			} else {
				if (FileHelper.checkFileExists(Constants.ViewDataCachePath,
						("getArtcileDeatilAdv" + ((MainApplication) getApplicationContext()).getGid()))) {
					String result = FileHelper.getStringFromFile(
							Constants.ViewDataCachePath,
							("getArtcileDeatilAdv" + ((MainApplication) getApplicationContext()).getGid()));
					Gson gson = new MyGsonBuilder().createGson();
					Type listType = new TypeToken<List<Adv>>() {
					}.getType();
					List<Adv> advs = gson.fromJson(result, listType);
					// If parsing gives null, any earlier mAd is kept. An empty list hides the ad
					// image.
					if (advs != null) {
						mAd = advs;
					}
					if (mAd != null && !mAd.isEmpty()) {
						advImageView.setVisibility(View.VISIBLE);
						imageViewLoader.loadImageFromUrl(advImageView, mAd.get(0)
								.getPicurl().getArticleListTopUrl());
					} else {
						advImageView.setVisibility(View.GONE);
					}
				} else {
					provider.getArtcileDeatilAdv();
				}
			}
		}
	}

	@Override
	public void fillView() {
	}

	@Override
	public void initListener() {
		advImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 opens the ad content as a URL in ADDetailActivity, and type 2 passes it
				// to PushGameActivity. Any other type does nothing.
				Adv ad = mAd.get(0);
				if (ad.getType() == 1) {
					Intent intent = new Intent(ContextDetailWebActivity.this,
							ADDetailActivity.class);
					intent.putExtra("url", ad.getContent());
					startActivity(intent);
				} else if(ad.getType() == 2){
					Intent intent = new Intent(ContextDetailWebActivity.this,
							PushGameActivity.class);
					intent.putExtra("push_content", ad.getContent());
					startActivity(intent);
				}

			}
		});
		usefullLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// usefulTime gives the time of the last recorded rating for this article. A rating
				// within the last hour is refused, and both buttons are disabled for 5 s so
				// repeated taps do nothing.
				long time = dbProvider.usefulTime(mAid);
				if (System.currentTimeMillis() - time < DateUtils.HOUR_IN_MILLIS) {
					Toast.makeText(ContextDetailWebActivity.this, "每小时只能评价一次",
							1000).show();
					unusefullLayout.setEnabled(false);
					usefullLayout.setEnabled(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							unusefullLayout.setEnabled(true);
							usefullLayout.setEnabled(true);
						}
					}, 5000);
				} else {
					// Rating 1 means useful. The counters are raised locally before the server
					// answers. For example, 7 useful and 3 not useful becomes "8/11". The database
					// record is written later in handleActionFinish.
					provider.usefullOpearta(mAid, 1);
					mContentDetail.setUsefulcnt(mContentDetail.getUsefulcnt() + 1);
					usefullTextView.setText(mContentDetail.getUsefulcnt()
							+ "/"
							+ (mContentDetail.getUsefulcnt() + mContentDetail
									.getUnusefulcnt()) + "  用户觉得有用");
					// Floats a red "+1" label from the button's on-screen position for 1500 ms,
					// using the button width to place it.
					TextView addition = new TextView(ContextDetailWebActivity.this);
					addition.setText("+1");
					addition.setTextColor(Color.parseColor("#cc4d4d"));
					addition.setTextSize(12);
					int[] location =new int[2];
					usefullLayout.getLocationOnScreen(location);
					WindowManagerAnimation wmanimation = new WindowManagerAnimation(ContextDetailWebActivity.this);
		    		wmanimation.show(addition, location, 1500, usefullLayout.getWidth());
				}

			}
		});

		unusefullLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				long time = dbProvider.usefulTime(mAid);
				if (System.currentTimeMillis() - time < DateUtils.HOUR_IN_MILLIS) {
					Toast.makeText(ContextDetailWebActivity.this, "每小时只能评价一次",
							1000).show();
					unusefullLayout.setEnabled(false);
					usefullLayout.setEnabled(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							unusefullLayout.setEnabled(true);
							usefullLayout.setEnabled(true);
						}
					}, 5000);
				} else {
					// Rating 2 means not useful. Only the total grows, so "7/10" becomes "7/11".
					dbProvider.addUseful(mAid);
					provider.usefullOpearta(mAid, 2);
					mContentDetail.setUnusefulcnt(mContentDetail.getUnusefulcnt() + 1);
					usefullTextView.setText(mContentDetail.getUsefulcnt()
							+ "/"
							+ (mContentDetail.getUsefulcnt() + mContentDetail
									.getUnusefulcnt()) + "  用户觉得有用");
					TextView addition = new TextView(ContextDetailWebActivity.this);
					addition.setText("+1");
					addition.setTextColor(Color.parseColor("#313540"));
					addition.setTextSize(12);
					int[] location =new int[2];
					unusefullLayout.getLocationOnScreen(location);
					WindowManagerAnimation wmanimation = new WindowManagerAnimation(ContextDetailWebActivity.this);
		    		wmanimation.show(addition, location, 1500, unusefullLayout.getWidth());
				}
			}
		});

		shareWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSina();
			}
		});

		shareWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeChat();
			}
		});

		shareWeixinMoment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWechatMoments();
			}
		});

		collectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collecting needs a login. A logged-in user toggles: an already collected article
				// is uncollected with action 2 and no bean refund. Otherwise collecting costs one
				// bean.
				if (PreferenceHelper.getBoolean("islogin", false)) {
					if (mContentDetail.isIscollect()) {
						provider.collectArticle(mAid, 2);
						collecTextView.setTextColor(getResources().getColor(
								R.color.text_color_two));
						collectImageView
								.setImageResource(R.drawable.collect_nomal);
						dbProvider.cancleCollection(mAid);
						mContentDetail.setIscollect(false);

					} else {
						// With no UserInfo in the application, the tap has no effect.
						UserInfo loginInfo = ((MainApplication) getApplication())
								.getUserInfo();
						if (loginInfo != null) {
							// Needs at least one bean. The cost is taken from the in-memory
							// UserInfo and from the "loginBeancount" preference. The first-time
							// guide shows while "isfristcollect" is still true.
							if (1 <= loginInfo.getGoldenbeannum()) {
								if (PreferenceHelper.getBoolean(
										"isfristcollect", true)) {
									showCollectGuide();
								}
								provider.collectArticle(mAid, 1);
								dbProvider.addCollect(mContentDetail);
								collecTextView.setTextColor(getResources()
										.getColor(R.color.primary_color));
								collectImageView
										.setImageResource(R.drawable.collect_press);
								mContentDetail.setIscollect(true);
								loginInfo
										.setGoldenbeannum(loginInfo.getGoldenbeannum() - 1);
								PreferenceHelper
										.putInt("loginBeancount",
												PreferenceHelper.getInt(
														"loginBeancount", 0) - 1);
								new MyToast(ContextDetailWebActivity.this,
										"收藏消费金豆一个", 1000, getStatabar())
										.show();
							} else {
								Toast.makeText(
										ContextDetailWebActivity.this,
										"没有足够的金豆！签到和下载推荐应用可获得金豆！",
										2000).show();
								// Not enough beans: the collect button is disabled for 5 s after
								// the toast.
								collectLayout.setEnabled(false);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										collectLayout.setEnabled(true);
									}
								}, 5000);
							}
						}
					}
				} else {
					// Not logged in: after a successful login, this callback runs the same
					// collect-and-charge steps. It never uncollects.
					login(new DataProvider.LoginSucess() {
						@Override
						public void ifSuccessThen() {
							UserInfo loginInfo = ((MainApplication) getApplication())
									.getUserInfo();
							if (loginInfo != null) {
								if (1 <= loginInfo.getGoldenbeannum()) {
									if (PreferenceHelper.getBoolean(
											"isfristcollect", true)) {
										showCollectGuide();
									}
									provider.collectArticle(mAid, 1);
									dbProvider.addCollect(mContentDetail);
									collecTextView.setTextColor(getResources()
											.getColor(R.color.primary_color));
									collectImageView
											.setImageResource(R.drawable.collect_press);
									mContentDetail.setIscollect(true);
									loginInfo
											.setGoldenbeannum(
													loginInfo
															.getGoldenbeannum() - 1);
									PreferenceHelper
											.putInt("loginBeancount",
													PreferenceHelper.getInt(
															"loginBeancount", 0) - 1);
									new MyToast(ContextDetailWebActivity.this,
											"收藏消费金豆1个", 1000, getStatabar())
											.show();
								} else {
									Toast.makeText(
											ContextDetailWebActivity.this,
											"没有足够的金豆！签到和下载推荐应用可获得金豆！",
											2000).show();
									collectLayout.setEnabled(false);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											collectLayout.setEnabled(true);
										}
									}, 5000);
								}
							}
						}
					});

				}

			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});

		startgameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no stored package name, the game info is requested, and handleActionSuccess
				// later passes it to openAPPbyPackageName. In the other branch a null AppInfo is
				// passed, and openAPPbyPackageName then ignores the name and also requests game
				// info. That branch also disables the button for 5 s.
				if (PreferenceHelper.getString("packageName", "").equals("")) {
					provider.getGameInfo();
					showProgressDialog("");
				} else {
					openAPPbyPackageName(
							PreferenceHelper.getString("packageName", ""), null);
					startgameLayout.setEnabled(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startgameLayout.setEnabled(true);
						}
					}, 5000);
				}
			}
		});

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Both bars start visible. As the page scrolls, the quick-return listener moves the header
		// up to -56 dp and the footer down to 64 dp, hiding and revealing them.
		titlebar.setVisibility(View.VISIBLE);
		buttomlayout.setVisibility(View.VISIBLE);
		QuickReturnScrollViewOnScrollChangedListener quick = new QuickReturnScrollViewOnScrollChangedListener.Builder(QuickReturnScrollViewOnScrollChangedListener.QuickReturnViewType.BOTH)
	            .header(titlebar)
	            .minHeaderTranslation(-CommonFuncationHelper.dip2px(this,56))
	            .footer(buttomlayout)
	            .minFooterTranslation(CommonFuncationHelper.dip2px(this,64))
	            .build();
		scollview.setOnScrollChangedListener(quick);
	}

	/**
	 * Slides the title bar from fully above the screen (-56 dp) down to just below an assumed 24
	 * dp status bar, over 500 ms. It does this by calling layout() directly, so a later layout
	 * pass can move the bar back. Progress 0..100 is mapped through IntEvaluator. At density 3 and
	 * 50%: -168 + 0.5 * (72 + 168) = -48, so the bar spans -48..120 px.
	 */
	public void topOpen() {
		if (!topIsOpen && !topAniming) {
			final int height = dip2px(this, 56);
			final int stutabarH = dip2px(this, 24);
			final int startValue = -height;
			final int endValue = stutabarH;
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						private IntEvaluator mEvaluator = new IntEvaluator();

						@SuppressLint("NewApi")
						public void onAnimationUpdate(ValueAnimator animation) {
							int currentValue = (Integer) animation
									.getAnimatedValue();
							int top = mEvaluator.evaluate(
									currentValue / (float) 100, startValue,
									endValue);
							int buttom = top + height;
							titlebar.layout(titlebar.getLeft(), top,
									titlebar.getRight(), buttom);
						}
					});
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The open/closed flag flips only in onAnimationEnd. The Animing flag turns
					// calls made during the 500 ms into no-ops.
					topAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					topIsOpen = true;
					topAniming = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}
	}

	/**
	 * Reverse of topOpen: moves the bar top from the 24 dp status-bar offset to -56 dp, keeping
	 * the 56 dp height.
	 */
	public void topClose() {
		if (topIsOpen && !topAniming) {
			final int height = dip2px(this, 56);
			final int stutabarH = dip2px(this, 24);
			final int startValue = stutabarH;
			final int endValue = -height;
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						private IntEvaluator mEvaluator = new IntEvaluator();

						public void onAnimationUpdate(ValueAnimator animation) {
							int currentValue = (Integer) animation
									.getAnimatedValue();
							int top = mEvaluator.evaluate(
									currentValue / (float) 100, startValue,
									endValue);
							int buttom = top + height;
							titlebar.layout(titlebar.getLeft(), top,
									titlebar.getRight(), buttom);
						}
					});
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					topAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					topIsOpen = false;
					topAniming = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}
	}

	/**
	 * Slides the 64 dp bottom bar up from the scroll view's bottom edge until its top sits 64 dp
	 * above that edge. Both ends are taken from scollview.getBottom() once, when the animation
	 * starts.
	 */
	@SuppressLint("NewApi")
	public void buttomOpen() {
		if (!buttomIsOpen && !buttomAniming) {
			final int height = dip2px(this, 64);
			final int startValue = scollview.getBottom();
			final int endValue = scollview.getBottom() - height;
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						private IntEvaluator mEvaluator = new IntEvaluator();

						public void onAnimationUpdate(ValueAnimator animation) {
							int currentValue = (Integer) animation
									.getAnimatedValue();
							int top = mEvaluator.evaluate(
									currentValue / (float) 100, startValue,
									endValue);
							int buttom = top + height;
							buttomlayout.layout(buttomlayout.getLeft(), top,
									buttomlayout.getRight(), buttom);
						}
					});
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					buttomAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					buttomIsOpen = true;
					buttomAniming = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}
	}

	/**
	 * Reverse of buttomOpen: moves the bar top from 64 dp above the scroll view's bottom down to
	 * that bottom edge, pushing the bar off the visible area.
	 */
	public void buttomClose() {
		if (buttomIsOpen && !buttomAniming) {
			final int height = dip2px(this, 64);
			final int startValue = scollview.getBottom() - height;
			final int endValue = scollview.getBottom();
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						private IntEvaluator mEvaluator = new IntEvaluator();

						@SuppressLint("NewApi")
						public void onAnimationUpdate(ValueAnimator animation) {
							int currentValue = (Integer) animation
									.getAnimatedValue();
							int top = mEvaluator.evaluate(
									currentValue / (float) 100, startValue,
									endValue);
							int buttom = top + height;
							buttomlayout.layout(buttomlayout.getLeft(), top,
									buttomlayout.getRight(), buttom);
						}
					});
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					buttomAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					buttomIsOpen = false;
					buttomAniming = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}
	}

	/**
	 * dp转px
	 * 
	 * @param contxt
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context contxt, float dpValue) {
		// Rounds to the nearest pixel by adding 0.5 before truncating. For example, 56 dp at
		// density 1.33 gives 74.48 + 0.5, which becomes 74. A null context returns 0.
		if (contxt != null) {
			final float scale = contxt.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
		return 0;
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Finish handling skips the detail request. A completed rating request is recorded so that
		// usefulTime enforces the hourly limit. A finished game-info request closes the progress
		// dialog opened by the start-game button or openAPPbyPackageName.
		if (!actionName.equals("getArticleDetail")) {
			if (actionName.equals("usefullOpearta")) {
				dbProvider.addUseful(mAid);
			} else if (actionName.equals("getGameInfo")) {
				dismissProgressDialog();
			}
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getArticleDetail")) {
			// Every img URL in the article HTML is registered with dbProvider.addDownImage before
			// rendering. The rest follows the same order as the offline path in initData.
			progressLayout.setVisibility(View.GONE);
			mContentDetail = (ContentDetail) object;
			String html =mContentDetail.getContent();
			List<String> imageUrls = new ArrayList<String>();
			imageUrls.addAll(JsoupParseHelper.getImgs(html));
			for (String s:imageUrls) {
				dbProvider.addDownImage(s);
			}
			setWebView();
			setupView();
			dbProvider.addRead(mAid);
		} else if (actionName.equals("getGameInfo")) {
			AppInfo appInfo = (AppInfo) object;
			// An empty package name means the game has no package yet, so only a toast is shown.
			// Otherwise the launch-or-install flow runs with the full AppInfo.
			if (appInfo.getPackagename().equals("")) {
				Toast.makeText(ContextDetailWebActivity.this,
						"游戏还未上线,敬请期待！", 1500).show();
			} else {
				openAPPbyPackageName(appInfo.getPackagename(), appInfo);
			}
		} else if (actionName.equals("getArtcileDeatilAdv")) {
			// The hourly ad timestamp is stored before the result is checked, so even a null or
			// empty answer delays the next request by an hour. A null object keeps the previous
			// mAd.
			PreferenceHelper.putLong("artciledetailadtime", System.currentTimeMillis());
			if(object != null){
				mAd= (List<Adv>) object;
			}
			if (mAd != null && !mAd.isEmpty()) {
				advImageView.setVisibility(View.VISIBLE);
				imageViewLoader.loadImageFromUrl(advImageView, mAd.get(0)
						.getPicurl().getArticleListTopUrl());
			} else {
				advImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 完成相关文章view的初始化
	 */
	public void initRelativeArticle(List<Article> list) {
		// The list must not be null. Rows are cleared first so that calling setupView again does
		// not duplicate them. Each row reads "[category]  title" and opens that article through
		// BussinessHelper.jump2Detail.
		if (!list.isEmpty()) {
			relativeContainLayout.removeAllViews();
			for (final Article article : list) {
				View item = LayoutInflater.from(this).inflate(
						R.layout.cell_cxtdetail_relative, null);
				TextView itemtitle = (TextView) item
						.findViewById(R.id.text_cell_cxtdetail_relative_title);
				itemtitle.setText("[" + article.getCategory() + "]" + "  "
						+ article.getTitle());
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BussinessHelper.jump2Detail(article,
								ContextDetailWebActivity.this);
					}
				});
				relativeContainLayout.addView(item);
			}
			relativeContainLayout.setVisibility(View.VISIBLE);
			relativeTagTextView.setVisibility(View.VISIBLE);
		} else {
			relativeContainLayout.setVisibility(View.GONE);
			relativeTagTextView.setVisibility(View.GONE);
		}
	}

	public void setupView() {
		usefullTextView.setText(mContentDetail.getUsefulcnt()
				+ "/"
				+ (mContentDetail.getUsefulcnt() + mContentDetail
						.getUnusefulcnt()) + "  用户觉得有用");
		timeTextView.setText(mContentDetail.getCreatetime());
		authorTextView.setText(mContentDetail.getAuthor());
		titleTextView.setText(mContentDetail.getTitle());
		initRelativeArticle(mContentDetail.getRelate());

		// The collect icon is set only for logged-in users. Logged-out users keep the layout's
		// default look.
		if (PreferenceHelper.getBoolean("islogin", false)) {
			if (mContentDetail.isIscollect()) {
				collecTextView.setTextColor(getResources().getColor(
						R.color.primary_color));
				collectImageView.setImageResource(R.drawable.collect_press);
			} else {
				collecTextView.setTextColor(getResources().getColor(
						R.color.text_color_two));
				collectImageView.setImageResource(R.drawable.collect_nomal);
			}
		}

		// 设置分享内容和图片url
		setShareData(
				mContentDetail.getTitle()
						+ "http://www.gameguide.example/game/item?aid="
						+ mContentDetail.getAid(),
				PicPattern.displayUrl(mContentDetail.getPicsrc(),
						PicPattern.UserLogo),
				"http://www.gameguide.example/game/item?aid=" + mContentDetail.getAid());

		// Charges the bean cost once per article, judged by the local read record, which addRead
		// writes only after this method. Logged-in users are charged only when the server also
		// reports the article unread (isIsread() == 0). Logged-out users are charged against
		// "nologinBeancount", which starts at 24; a 3-bean article leaves 21.
		if (PreferenceHelper.getBoolean("islogin", false)
				&& !dbProvider.isRead(mAid)) {
			if (needgoldbean != 0 && mContentDetail.isIsread() == 0) {
				new MyToast(ContextDetailWebActivity.this, "查看金豆文章消耗"
						+ needgoldbean + "个金豆", 2000, getStatabar()).show();
				UserInfo loginInfo = ((MainApplication) getApplication())
						.getUserInfo();
				if (loginInfo != null) {
					loginInfo.setGoldenbeannum(loginInfo
							.getGoldenbeannum() - needgoldbean);
					int count = PreferenceHelper.getInt("loginBeancount", 0);
					PreferenceHelper.putInt("loginBeancount", count - needgoldbean);
				}
			}
		} else if (needgoldbean != 0 && !dbProvider.isRead(mAid)) {
			new MyToast(ContextDetailWebActivity.this, "查看金豆文章消耗"
					+ needgoldbean + "个金豆", 2000, getStatabar()).show();
			int count = PreferenceHelper.getInt(
					"nologinBeancount", 24);
			PreferenceHelper.putInt("nologinBeancount", count
					- needgoldbean);
		}

		// Only these three categories change the tag image. Any other category keeps the image
		// from the layout.
		if (mContentDetail.getCategory().equals("新闻")) {
			tagImageView.setImageResource(R.drawable.list_tag_news);
		} else if (mContentDetail.getCategory().equals("公告")) {
			tagImageView.setImageResource(R.drawable.list_tag_notice);
		} else if (mContentDetail.getCategory().equals("攻略")) {
			tagImageView.setImageResource(R.drawable.list_tag_guide);
		}
		// A non-empty ad list inside the detail replaces any ad list loaded in initData.
		if (mContentDetail.getAd() != null && !mContentDetail.getAd().isEmpty()) {
			mAd = mContentDetail.getAd();
		}
		if (mAd != null && !mAd.isEmpty()) {
			advImageView.setVisibility(View.VISIBLE);
			imageViewLoader.loadImageFromUrl(advImageView, mAd.get(0).getPicurl()
					.getArticleListTopUrl());
		} else {
			advImageView.setVisibility(View.GONE);
		}
		// Re-enables the buttons that initData disabled. The start-game button is not part of
		// setEnable.
		setEnable(true);
	}

	/**
	 * WebView 默认设置
	 */
	@SuppressLint("JavascriptInterface")
	private void setUpWebViewDefaults() {

	/* 添加js交互接口类，并起别名 injectedObject */
		// Before API 17 every public method of the object, not only @JavascriptInterface ones,
		// is reachable from page scripts, so the bridge is added from API 17 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new JavaScriptObject(
					ContextDetailWebActivity.this), "injectedObject");
		}

		// Uses cached resources whenever present, even if expired, and goes to the network only on
		// a cache miss.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		// A wide viewport with overview mode scales the page to fit the screen width. Text
		// autosizing needs API 19, so older versions use NORMAL.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		webView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			// 当WebView调用Javascript的alert,confirm或者prompt函数时，WebChromeClient回调相应的方法，开发者可以重载这个方法，在Javascript调用alert时显示自定义对话框
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Toast.makeText(ContextDetailWebActivity.this, message,
						Toast.LENGTH_SHORT).show();
				// The alert text is shown as a toast instead of a dialog. Cancelling the result
				// lets the script continue at once.
				result.cancel();
				return true;
			}

			// 用于处理web页面中的javascript对话框
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				// Confirms are answered as cancelled with no UI, so the page's confirm() always
				// gets false.
				result.cancel();
				return true;
			}

		});
	}

	/**
	 * Exposed to page scripts as "injectedObject". Its method runs on a WebView background thread,
	 * not the UI thread, and only starts an activity. The held Activity is checked for finishing
	 * so a closing screen does not launch the viewer.
	 */
	public static class JavaScriptObject {

		private Activity mInstance;

		public JavaScriptObject(Activity instance) {
			this.mInstance = instance;
		}

		@JavascriptInterface
		public void openImage(int index,String[] urls) {
			if (mInstance == null
					|| mInstance.isFinishing()) {
				return;
			}
			// Copies the script's URL array into an ArrayList so it can travel as a Serializable
			// extra. The index selects the first image TouchViewPagerActivity shows.
			List<String> imageUrlList = new ArrayList<String>();
			for (int i=0; i<urls.length; i++) {
				imageUrlList.add(urls[i]);
			}
			Intent intent = new Intent(mInstance, TouchViewPagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("index", index);
			bundle.putSerializable("imageUrlList",(Serializable) imageUrlList);
			intent.putExtras(bundle);
			mInstance.startActivity(intent);
		}
	}

	/**
	 * 显示分享展示对话框
	 */
	public void showShareDialog() {
		final MyDialog.Builder builder = new MyDialog.Builder(
				ContextDetailWebActivity.this);
		View layout = getLayoutInflater().inflate(R.layout.dialog_share, null);
		builder.setContentView(layout);
		final MyDialog dialog = builder.create();
		LinearLayout wechatMoments = (LinearLayout) layout
				.findViewById(R.id.linear_dialog_share_wechat_moments);
		LinearLayout wechatLayout = (LinearLayout) layout
				.findViewById(R.id.linear_dialog_share_wechat);
		LinearLayout weiboLayout = (LinearLayout) layout
				.findViewById(R.id.linear_dialog_share_sina);
		// Each option runs the same share method as the matching bottom-bar text, then closes the
		// dialog. Tapping outside also closes it.
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeChat();
				dialog.dismiss();

			}
		});
		wechatMoments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWechatMoments();
				dialog.dismiss();
			}
		});
		weiboLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSina();
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void setEnable(boolean enabled) {
		collectLayout.setEnabled(enabled);
		unusefullLayout.setEnabled(enabled);
		usefullLayout.setEnabled(enabled);
		shareLayout.setEnabled(enabled);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	/**
	 * 显示用户指南框
	 */
	private void showCollectGuide() {
		// The dialog is shown before its content view is set, and sized afterwards to 5/6 of the
		// display width; 1080 px gives 900. The "isfristcollect" flag is cleared only by the
		// button, so closing the dialog any other way lets it appear again on the next collect.
		final Dialog dialog = new Dialog(this, R.style.myDialogstyle);
		dialog.show();
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_collect_dialog, null);
		TextView iknow = (TextView) view.findViewById(R.id.text_iknow);
		iknow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PreferenceHelper.putBoolean("isfristcollect", false);
			}
		});
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.myDialogstyle);
	}

	public void openAPPbyPackageName(String packagename, AppInfo appInfo) {
		// With an AppInfo, the installed package is looked up. The first launcher activity found
		// in it is started in a new task. If the package is not installed, the
		// NameNotFoundException path opens PushGameActivity with the AppInfo as JSON. Without an
		// AppInfo, the game info is requested, and that result comes back here with an AppInfo.
		if (appInfo != null) {
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(packagename,
						0);
				if (pi != null) {
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					resolveIntent.setPackage(pi.packageName);

					List<ResolveInfo> apps = getPackageManager()
							.queryIntentActivities(resolveIntent, 0);

					ResolveInfo ri = apps.iterator().next();
					if (ri != null) {
						String resolvedPackageName = ri.activityInfo.packageName;
						String className = ri.activityInfo.name;
						Intent launchIntent = new Intent(Intent.ACTION_MAIN);
						launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						launchIntent
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ComponentName cn = new ComponentName(
								resolvedPackageName, className);
						launchIntent.setComponent(cn);
						startActivity(launchIntent);
						return;
					}

					if (appInfo != null) {
						Intent intent = new Intent(
								ContextDetailWebActivity.this,
								PushGameActivity.class);
						intent.putExtra("push_content",
								new Gson().toJson(appInfo));
						startActivity(intent);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				if (appInfo != null) {
					Intent intent = new Intent(ContextDetailWebActivity.this,
							PushGameActivity.class);
					intent.putExtra("push_content", new Gson().toJson(appInfo));
					startActivity(intent);
				}
			}
		} else {
			provider.getGameInfo();
			showProgressDialog("");
		}
	}

	/**
	 * Loads every clicked link inside this same WebView instead of handing it to another app.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/**
	 * 将已下载到本地的图片的src替换为本地文件路径
	 * 
	 * @param html
	 * @return
	 */
	private String replaceImgTagFromHTML(String html) {
		System.err.println("---------t---------" + System.currentTimeMillis());
		Document doc = Jsoup.parse(html);
		Elements es = doc.getElementsByTag("img");
		for (Element e : es) {
			String imgUrl = e.attr("src");
			String imageName = new Md5FileNameGenerator().generate(imgUrl);
			if (dbProvider.isDownImg(imgUrl))
				e.attr("src",
						"file://" + Constants.OfflineDatePath + imageName);
		}
		return doc.html();
	}

	/***
	 * 将文章内容加载到WebView
	 */
	private void setWebView() {
		// Empty or null content leaves the WebView untouched. Otherwise the "{content}"
		// placeholder in the asset template is replaced, local image paths are substituted, and
		// the page is loaded with the offline directory as base, so relative paths resolve there.
		if (null != mContentDetail.getContent()
				&& !TextUtils.isEmpty(mContentDetail.getContent())) {
			String model = AssetsUtils
					.loadText(ContextDetailWebActivity.this, "www/model.html");
			String value = replaceImgTagFromHTML(model.replace("{content}", mContentDetail.getContent()));
			webView.loadDataWithBaseURL("file://" + Constants.OfflineDatePath,
					value, "text/html", "UTF-8", null);
		}
	}
}

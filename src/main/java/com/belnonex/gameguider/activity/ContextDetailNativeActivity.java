/*
 * Shows one game article as native views instead of a web page. initData reads the article id from
 * the launch extras, then loads its ContentDetail from an offline file named by the MD5 of the id,
 * or asks DataProvider, whose result comes back through handleActionSuccess. setupView fills the
 * header, vote counter, related list, collect state and gold-bean charge, while setWebView parses
 * the HTML on a worker thread and posts message 1 so messageHand attaches the views and loads
 * images on the main thread. The bottom-bar actions stay disabled by setEnable(false) until
 * setupView enables them, because their handlers read mContentDetail.
 */
package com.belnonex.gameguider.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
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
import com.belnonex.gameguider.helpers.BussinessHelper;
import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.belnonex.gameguider.helpers.FileHelper;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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
public class ContextDetailNativeActivity extends BaseActivity {
	/**
	 * Receives the parsed article layout in messageHand; it stays without article views until the
	 * worker thread in setWebView finishes.
	 */
	private LinearLayout contentLayout;

	// 标题node
	private View titlebar;
	private ImageView backImageView;
	private TextView titleTextView;
	private TextView authorTextView;
	private TextView timeTextView;

	// 相关文章node
	private LinearLayout relativeContainLayout;
	private TextView relativeTagTextView;

	// 底部操作栏
	private LinearLayout buttomlayout;
	/**
	 * Drives the quick-return header and footer through the scroll listener set in initListener;
	 * its bottom edge is also the reference for buttomOpen and buttomClose.
	 */
	private NotifyingScrollView scollview;
	// 是否有用
	private TextView usefullTextView;
	private ImageView tagImageView;

	// 用户操作栏的控件
	private LinearLayout usefullLayout;
	private LinearLayout unusefullLayout;
	private LinearLayout collectLayout;
	private LinearLayout shareLayout;
	private LinearLayout startgameLayout;
	// 收藏按钮
	private TextView collecTextView;
	private ImageView collectImageView;

	private RelativeLayout progressLayout;
	// 分享按钮
	private TextView shareWeibo;
	private TextView shareWeixin;
	private TextView shareWeixinMoment;

	/**
	 * The open and animating flags gate topOpen, topClose, buttomOpen and buttomClose. A call only
	 * animates when the bar is in the opposite state and no animation of that bar is running.
	 */
	private boolean topIsOpen = true;// 头部是否展开了
	private boolean buttomIsOpen = true;// 底部是否展开了

	private boolean topAniming = false;// 头部动画开始了
	private boolean buttomAniming = false;// 底部动画开始了

	/**
	 * Article id as a string. It names the offline file and is the key for read tracking, votes
	 * and collection requests.
	 */
	private String mAid;
	/**
	 * Set only when the launcher passed a whole Article. Its vote counts then override those
	 * stored in the offline file.
	 */
	private Article proArticle;
	/**
	 * Null until the offline file or the network request supplies it. The vote and collect
	 * handlers dereference it, which is why those buttons start disabled.
	 */
	private ContentDetail mContentDetail;

	private DataProvider provider;
	private DBProvider dbProvider;// 本地数据库操作辅助类
	private ImageView advImageView;
	/**
	 * Only the first entry is ever shown or opened. A null or empty list keeps the banner hidden.
	 */
	private List<Adv> mAd;
	/**
	 * Built off the main thread by adddetailView and handed to messageHand. Cleared in onDestroy.
	 */
	private LinearLayout linearLayout;
	private LayoutInflater mInflater;
	/**
	 * Gold beans this article costs to read. It defaults to 0 when the extra is absent, and
	 * setupView charges nothing in that case.
	 */
	private int needgoldbean;// 查看这片文章需要的金豆数目
	private ImageViewLoader imageViewLoader;// 图片的获取操作辅助类
	/**
	 * Filled by adddetailView in document order; each view's tag holds its image URL.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Filled in messageHand in the same order as imageViews, so the index a tapped image passes to
	 * the viewer points at its own URL.
	 */
	private List<String> imageUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/***
	 * 处理异步消息
	 * 
	 * @param msg
	 */
	@Override
	protected void messageHand(Message msg) {
		// Message 1 comes only from setWebView, after linearLayout is built. Views must be
		// attached and images started here on the main thread, not on the worker thread.
		if (msg.what == 1) {
			// 显示内容
			contentLayout.addView(linearLayout);

			progressLayout.setVisibility(View.GONE);
			for (int i = 0; i < imageViews.size(); i++) {
				// Copied into a final local so each click listener keeps its own position rather
				// than the loop variable.
				final int index = i;
				final ImageView imageView = imageViews.get(i);
				imageUrlList.add((String) imageView.getTag());

				imageViews.get(i).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										ContextDetailNativeActivity.this,
										TouchViewPagerActivity.class);
								Bundle bundle = new Bundle();

								bundle.putInt("index", index);
								// The bundle is built at click time, by which point the loop has
								// added every URL, so the viewer always gets the complete list.
								bundle.putSerializable("imageUrlList",
										(Serializable) imageUrlList);
								intent.putExtras(bundle);
								startActivity(intent);

							}
						});
				// The image URL is read back from the tag that adddetailView stored. Failed or
				// cancelled loads leave the view at its inflated size.
				imageViewLoader.loadImageFromUrlWithSize(imageView,
						(String) imageView.getTag(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String url, View view) {

							}

							@Override
							public void onLoadingFailed(String url, View view,
									FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String url,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									int ow = loadedImage.getWidth();
									int oh = loadedImage.getHeight();
									// 计算图片的缩放比例
									int w = getWindowManager()
											.getDefaultDisplay().getWidth()
											- CommonFuncationHelper.dip2px(
													ContextDetailNativeActivity.this,
													32);
									int h = w * oh / ow;

									imageView
											.setLayoutParams(new LinearLayout.LayoutParams(
													w, h));
									imageView.setImageBitmap(loadedImage);

									contentLayout.invalidate();
								}

							}

							@Override
							public void onLoadingCancelled(String url,
									View view) {

							}
						});
			}
		}
		super.messageHand(msg);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_contextdetailnative);
		setTitelBar(R.layout.titlebar_contextdetail);
		setFrontStatuColor(R.color.primary_color);
		hideBackTitleBar();
		hideFrontTitleBar();

		contentLayout = (LinearLayout) findViewById(R.id.linear_content);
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

		// 控件操作栏
		usefullLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_userfull);
		unusefullLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_unuserfull);
		collectLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_collection);
		shareLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_share);
		startgameLayout = (LinearLayout) findViewById(R.id.linear_act_detail_buttom_start);
		collecTextView = (TextView) findViewById(R.id.text_act_detail_buttom_collection);
		collectImageView = (ImageView) findViewById(R.id.image_act_detail_buttom_collection);
		progressLayout = (RelativeLayout) findViewById(R.id.relative_progress);

		// 分享控件
		shareWeibo = (TextView) findViewById(R.id.text_act_detail_shareweibo);
		shareWeixin = (TextView) findViewById(R.id.text_act_detail_shareweixin);
		shareWeixinMoment = (TextView) findViewById(R.id.text_act_detail_shareweixinmoments);

		// The ad banner spans the screen width at a 16:9 ratio. For example, 1080 px wide gives a
		// height of 1080*9/16 = 607 after integer division.
		advImageView = (ImageView) findViewById(R.id.img_act_detail_adv);
		ViewGroup.LayoutParams layoutParams = advImageView.getLayoutParams();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		layoutParams.width = width;
		layoutParams.height = width * 9 / 16;
		advImageView.setLayoutParams(layoutParams);
		// Stays hidden until ad data with at least one entry is available from the cache or from
		// handleActionSuccess.
		advImageView.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		mInflater = LayoutInflater.from(this);
		imageViewLoader = ImageViewLoader
				.getinstance(ContextDetailNativeActivity.this);
		// Vote, collect and share stay disabled until setupView has a ContentDetail to work on.
		setEnable(false);
		provider = new DataProvider(this, this);
		dbProvider = DBProvider.getinstance(this);
		Bundle bundle = getIntent().getExtras();

		// Posting the article load to the handler runs it in a later main-thread message, after
		// initialization has returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (bundle != null) {
					proArticle = (Article) bundle.getSerializable("article");
					if (proArticle != null) {
						// An article id comes from the Article extra when present, otherwise from
						// the plain "aid" string extra. Ad clicks of type 3 use the second form.
						mAid = proArticle.getAid() + "";
					} else {
						mAid = bundle.getString("aid");
					}
					needgoldbean = bundle.getInt("needgoldbean", 0);
					// 先判断显示离线数据
					if (null != mAid) {
						// Offline copies are stored under the MD5 name of the id, so the same
						// generator must be used here to find them.
						if (FileHelper.checkFileExists(Constants.OfflineDatePath,
								new Md5FileNameGenerator().generate(mAid))) {
							String result = FileHelper
									.getStringFromFile(
											Constants.OfflineDatePath,
											new Md5FileNameGenerator()
													.generate(mAid));
							Gson gson = new MyGsonBuilder().createGson();
							ContentDetail contentDetail = gson.fromJson(
									result, ContentDetail.class);
							if (contentDetail != null) {
								mContentDetail = contentDetail;
								// When the list passed its own Article, its vote counts replace
								// the ones stored in the offline file.
								if (proArticle != null) {
									// 没有在后台获取点赞数则采用lis中传递过来的
									mContentDetail.setUnusefulcnt(proArticle
											.getUnusefulcnt());
									mContentDetail.setUsefulcnt(proArticle
											.getUsefulcnt());
								}
								// setupView runs before dbProvider.addRead, so its unread check
								// still sees the article as unread and charges gold beans at most
								// once.
								setupView();
								setWebView();
								dbProvider.addRead(mAid);
							} else {
								// A file that parses to null falls back to the network. The result
								// arrives in handleActionSuccess under "getArticleDetail".
								provider.getArticleDetail(mAid);
							}
						} else {
							provider.getArticleDetail(mAid);
						}
					}

				}
			}
		});

		// 获取广告数据，一小时内使用缓存
		if (System.currentTimeMillis()
				- PreferenceHelper.getLong("artciledetailadtime", 0) > 60 * 60 * 1000) {
			provider.getArtcileDeatilAdv();
		} else {
			// The cache file name combines a fixed prefix with the application's gid. A missing
			// file falls back to a network fetch even inside the hour.
			if (FileHelper.checkFileExists(Constants.ViewDataCachePath,
					"getArtcileDeatilAdv"
							+ ((MainApplication) getApplicationContext())
									.getGid())) {

				String result = FileHelper.getStringFromFile(
						Constants.ViewDataCachePath, "getArtcileDeatilAdv"
								+ ((MainApplication) getApplicationContext())
										.getGid());
				Gson gson = new MyGsonBuilder().createGson();

				Type type = new TypeToken<List<Adv>>() {
				}.getType();
				List<Adv> advs = gson.fromJson(result, type);
				// A null parse leaves mAd as it was, and the banner is then shown only if mAd
				// already holds entries.
				if (advs != null) {
					mAd = advs;
				}
				if (mAd == null || mAd.isEmpty()) {
					advImageView.setVisibility(View.GONE);
				} else {
					advImageView.setVisibility(View.VISIBLE);
					imageViewLoader.loadImageFromUrl(advImageView,
							mAd.get(0).getPicurl().getArticleListTopUrl());
				}
			} else {

				provider.getArtcileDeatilAdv();
			}
		}
	}

	@Override
	public void fillView() {

	}

	/*** 初始化事件监听器 */

	@Override
	public void initListener() {
		// 广告监听器
		advImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first ad is used. The banner is made visible only when mAd is
				// non-empty, so this get has an entry when it is tapped.
				Adv adv = mAd.get(0);
				// Type 1 opens a URL, type 3 opens another article by id, and type 2 opens the
				// game page with the content as its push payload. Any other type does nothing.
				if (adv.getType() == 1) {// url 跳转
					Intent intent = new Intent(
							ContextDetailNativeActivity.this,
							ADDetailActivity.class);
					intent.putExtra("url", adv.getContent());
					startActivity(intent);
				} else if (adv.getType() == 3) {
					// 文章跳转
					Intent intent = new Intent(
							ContextDetailNativeActivity.this,
							ContextDetailNativeActivity.class);
					intent.putExtra("aid", adv.getContent());
					startActivity(intent);
				} else if (adv.getType() == 2) {
					// 游戏跳转
					Intent intent = new Intent(
							ContextDetailNativeActivity.this,
							PushGameActivity.class);
					intent.putExtra("push_content", adv.getContent());
					startActivity(intent);
				}
			}
		});

		usefullLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last vote time for this article comes from the local database. A vote less
				// than one hour ago is refused. For example, a vote 40 minutes ago gives 2,400,000
				// ms, which is below 3,600,000.
				long time = dbProvider.usefulTime(mAid);
				if ((System.currentTimeMillis() - time) < 1 * 60 * 60 * 1000) {
					Toast.makeText(ContextDetailNativeActivity.this,
							"每小时只能评价一次", 1000).show();
					// Both vote buttons are disabled for five seconds after the refusal toast,
					// which stops repeated taps from stacking toasts.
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
					// Sends vote type 1. The local vote time is stored later, in
					// handleActionFinish for "usefullOpearta".
					provider.usefullOpearta(mAid, 1);
					mContentDetail.setUsefulcnt(mContentDetail.getUsefulcnt() + 1);
					// The counter reads useful/total. With 3 useful and 1 unuseful, a useful vote
					// shows "4/5".
					usefullTextView.setText(mContentDetail.getUsefulcnt() + "/"
							+ (mContentDetail.getUsefulcnt() + mContentDetail.getUnusefulcnt())
							+ "  用户觉得有用");

					final TextView textView = new TextView(ContextDetailNativeActivity.this);
					textView.setText("+1");
					textView.setTextColor(Color.parseColor("#cc4d4d"));
					textView.setTextSize(12);
					int loc[] = new int[2];
					usefullLayout.getLocationOnScreen(loc);
					// A floating "+1" is drawn at the button's screen position for 1500 ms over
					// the button's width.
					WindowManagerAnimation windowManagerAnimation = new WindowManagerAnimation(
							ContextDetailNativeActivity.this);
					windowManagerAnimation.show(textView, loc, 1500,
							usefullLayout.getWidth());

				}

			}
		});

		unusefullLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				long time = dbProvider.usefulTime(mAid);

				if ((System.currentTimeMillis() - time) < 1 * 60 * 60 * 1000) {
					Toast.makeText(ContextDetailNativeActivity.this,
							"每小时只能评价一次", 1000).show();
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
					// Here the vote time is recorded locally before the type 2 request is sent,
					// and handleActionFinish records it again when the request ends.
					dbProvider.addUseful(mAid);
					provider.usefullOpearta(mAid, 2);
					// An unuseful vote raises only the total. With 3 useful and 1 unuseful the
					// text becomes "3/5".
					mContentDetail.setUnusefulcnt(mContentDetail
							.getUnusefulcnt() + 1);
					usefullTextView.setText(mContentDetail.getUsefulcnt() + "/"
							+ (mContentDetail.getUsefulcnt() + mContentDetail.getUnusefulcnt())
							+ "  用户觉得有用");

					final TextView textView = new TextView(ContextDetailNativeActivity.this);
					textView.setText("+1");
					textView.setTextColor(Color.parseColor("#313540"));
					textView.setTextSize(12);
					int loc[] = new int[2];
					unusefullLayout.getLocationOnScreen(loc);
					WindowManagerAnimation windowManagerAnimation = new WindowManagerAnimation(
							ContextDetailNativeActivity.this);
					windowManagerAnimation.show(textView, loc, 1500,
							unusefullLayout.getWidth());

				}

			}
		});

		// 分享
		shareWeibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSina();
			}
		});

		// 分享微信好友
		shareWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeChat();
			}
		});
		// 分享朋友圈
		shareWeixinMoment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWechatMoments();
			}
		});

		collectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user toggles collection directly. Otherwise login runs first and the
				// callback can only add a collection.
				if (PreferenceHelper.getBoolean("islogin", false)) {
					// 用户操作文章收藏
					if (mContentDetail.isIscollect()) {
						// 删除收藏
						provider.collectArticle(mAid, 2);

						collecTextView.setTextColor(getResources().getColor(
								R.color.text_color_two));
						collectImageView
								.setImageResource(R.drawable.collect_nomal);
						dbProvider.cancleCollection(mAid);
						mContentDetail.setIscollect(false);
					} else {
						// 添加收藏
						UserInfo userInfo = ((MainApplication) getApplication())
								.getUserInfo();
						// Without UserInfo in the application, the tap does nothing.
						if (userInfo != null) {
							// Collecting costs one gold bean. The bean is deducted from the
							// in-memory UserInfo and the cached "loginBeancount" here.
							if (1 <= userInfo.getGoldenbeannum()) {
								// The guide dialog appears until the user taps its button, which
								// clears "isfristcollect".
								if (PreferenceHelper.getBoolean(
										"isfristcollect", true)) {
									// 首次收藏弹出提示对话框
									showCollectGuide();
								}
								provider.collectArticle(mAid, 1);
								dbProvider.addCollect(mContentDetail);
								collecTextView.setTextColor(getResources()
										.getColor(R.color.primary_color));
								collectImageView
										.setImageResource(R.drawable.collect_press);
								mContentDetail.setIscollect(true);

								userInfo.setGoldenbeannum(userInfo
										.getGoldenbeannum() - 1);
								PreferenceHelper.putInt("loginBeancount",
										PreferenceHelper.getInt("loginBeancount", 0) - 1);

								new MyToast(ContextDetailNativeActivity.this,
										"收藏消费金豆一个", 1000,getStatabar()).show();
							} else {
								Toast.makeText(
										ContextDetailNativeActivity.this,
										"没有足够的金豆！签到和下载推荐应用可获得金豆！",
										2000).show();
								// With too few beans, the collect button is disabled for five
								// seconds after the toast.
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
					// 登录
					login(new DataProvider.LoginSucess() {
						@Override
						public void ifSuccessThen() {
							// 当登陆成功后执行数据跟新
							UserInfo userInfo = ((MainApplication) getApplication())
									.getUserInfo();
							if (userInfo != null) {
								if (1 <= userInfo.getGoldenbeannum()) {
									if (PreferenceHelper.getBoolean(
											"isfristcollect", true)) {
										// 首次收藏弹出提示对话框
										showCollectGuide();
									}

									provider.collectArticle(mAid, 1);
									// 添加到本地数据库
									dbProvider.addCollect(mContentDetail);
									collecTextView.setTextColor(getResources()
											.getColor(R.color.primary_color));
									collectImageView
											.setImageResource(R.drawable.collect_press);
									mContentDetail.setIscollect(true);
									userInfo.setGoldenbeannum(userInfo
											.getGoldenbeannum() - 1);

									// 更新缓存的金豆数
									PreferenceHelper
											.putInt("loginBeancount",
													PreferenceHelper
															.getInt("loginBeancount",
																	0) - 1);

									new MyToast(
											ContextDetailNativeActivity.this,
											"收藏消费金豆1个", 1000,getStatabar()).show();
								} else {
									Toast.makeText(
											ContextDetailNativeActivity.this,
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

		// 分享
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();

			}
		});

		startgameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no cached package name, the game info is fetched first and
				// handleActionSuccess then calls openAPPbyPackageName with the returned AppInfo.
				if (PreferenceHelper.getString("packageName", "").equals("")) {
					provider.getGameInfo();// 异步获取游戏信息
					showProgressDialog("");// 显示等待Dialog
				} else {
					// Passing null here makes openAPPbyPackageName request the game info itself,
					// so launching always goes through the server result. The button is disabled
					// for five seconds.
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
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		titlebar.setVisibility(View.VISIBLE);
		buttomlayout.setVisibility(View.VISIBLE);

		// The header can move up to 56dp off screen and the footer down 64dp as the scroll view
		// scrolls.
		QuickReturnScrollViewOnScrollChangedListener mOnScrollChangedListener = new QuickReturnScrollViewOnScrollChangedListener.Builder(
				QuickReturnScrollViewOnScrollChangedListener.QuickReturnViewType.BOTH)
				.header(titlebar)
				.minHeaderTranslation(
						-CommonFuncationHelper.dip2px(this, 56))
				.footer(buttomlayout)
				.minFooterTranslation(
						CommonFuncationHelper.dip2px(this, 64)).build();
		scollview.setOnScrollChangedListener(mOnScrollChangedListener);
	}

	// 展开头部Title

	public void topOpen() {
		if (!topIsOpen) {
			if (!topAniming) {// 动画未开始
				// The header top moves from -56dp to +24dp over 500 ms. The 0..100 animator value
				// becomes a fraction for IntEvaluator, start + fraction*(end - start). At density
				// 2 with value 50 this gives -112 + 0.5*160 = -32 for the top, and -32 + 112 = 80
				// for the bottom.
				final int height = dip2px(
						ContextDetailNativeActivity.this, 56);
				final int stutabarH = dip2px(
						ContextDetailNativeActivity.this, 24);
				final int startValue = -height;
				final int endValue = stutabarH;

				ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
				valueAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							private IntEvaluator mEvaluator = new IntEvaluator();

							@SuppressLint("NewApi")
							@Override
							public void onAnimationUpdate(
									ValueAnimator animation) {
								int currentValue = (Integer) animation
										.getAnimatedValue();
								int top = mEvaluator.evaluate(
										currentValue / 100f, startValue,
										endValue);
								int buttom = top + height;
								// layout() moves the bar directly. The position lasts until the
								// parent lays out its children again.
								titlebar.layout(titlebar.getLeft(), top,
										titlebar.getRight(), buttom);
							}
						});

				valueAnimator
						.addListener(new AnimatorListener() {
							@Override
							public void onAnimationStart(
									Animator animation) {
								// Set only when the animation actually starts, and cleared in
								// onAnimationEnd. The cancel callback does not reset it.
								topAniming = true;
							}

							@Override
							public void onAnimationRepeat(
									Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								topIsOpen = true;
								topAniming = false;
							}

							@Override
							public void onAnimationCancel(
									Animator animation) {
							}
						});
				valueAnimator.setDuration(500);
				valueAnimator.start();

			}
		}
	}

	// 关闭头部Title

	public void topClose() {
		if (topIsOpen) {
			if (!topAniming) {// 动画未开始
				final int height = dip2px(
						ContextDetailNativeActivity.this, 56);
				final int stutabarH = dip2px(
						ContextDetailNativeActivity.this, 24);
				// This is the reverse of topOpen: the header slides from +24dp back to -56dp, and
				// topIsOpen becomes false when it ends.
				final int startValue = stutabarH;
				final int endValue = -height;

				ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
				valueAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							private IntEvaluator mEvaluator = new IntEvaluator();

							@Override
							public void onAnimationUpdate(
									ValueAnimator animation) {
								int currentValue = (Integer) animation
										.getAnimatedValue();
								int top = mEvaluator.evaluate(
										currentValue / 100f, startValue,
										endValue);
								int buttom = top + height;
								titlebar.layout(titlebar.getLeft(), top,
										titlebar.getRight(), buttom);
							}
						});

				valueAnimator
						.addListener(new AnimatorListener() {
							@Override
							public void onAnimationStart(
									Animator animation) {
								topAniming = true;
							}

							@Override
							public void onAnimationRepeat(
									Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								topIsOpen = false;
								topAniming = false;
							}

							@Override
							public void onAnimationCancel(
									Animator animation) {
							}
						});
				valueAnimator.setDuration(500);
				valueAnimator.start();

			}
		}
	}

	// 展开底部
	@SuppressLint("NewApi")
	public void buttomOpen() {
		if (!buttomIsOpen) {
			if (!buttomAniming) {// 动画未开始
				final int height = dip2px(
						ContextDetailNativeActivity.this, 64);
				// The footer top slides from the scroll view's bottom edge up by 64dp, so the
				// 64dp-high bar ends fully above that edge.
				final int startValue = scollview.getBottom();
				final int endValue = startValue - height;

				ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
				valueAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							private IntEvaluator mEvaluator = new IntEvaluator();

							@Override
							public void onAnimationUpdate(
									ValueAnimator animation) {
								int currentValue = (Integer) animation
										.getAnimatedValue();
								int top = mEvaluator.evaluate(
										currentValue / 100f, startValue,
										endValue);
								int buttom = top + height;

								buttomlayout.layout(buttomlayout.getLeft(),
										top, buttomlayout.getRight(), buttom);
							}
						});

				valueAnimator
						.addListener(new AnimatorListener() {
							@Override
							public void onAnimationStart(
									Animator animation) {
								buttomAniming = true;
							}

							@Override
							public void onAnimationRepeat(
									Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								buttomIsOpen = true;
								buttomAniming = false;

							}

							@Override
							public void onAnimationCancel(
									Animator animation) {
							}
						});
				valueAnimator.setDuration(500);
				valueAnimator.start();

			}
		}
	}

	// 关闭底部

	public void buttomClose() {
		if (buttomIsOpen) {
			if (!buttomAniming) {// 动画未开始
				final int height = dip2px(
						ContextDetailNativeActivity.this, 64);
				// This is the reverse of buttomOpen: the footer top moves from 64dp above the
				// scroll view's bottom down to the bottom itself, which pushes the bar below it.
				final int startValue = scollview.getBottom()
						- height;
				final int endValue = scollview.getBottom();

				ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
				valueAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							private IntEvaluator mEvaluator = new IntEvaluator();

							@SuppressLint("NewApi")
							@Override
							public void onAnimationUpdate(
									ValueAnimator animation) {
								int currentValue = (Integer) animation
										.getAnimatedValue();
								int top = mEvaluator.evaluate(
										currentValue / 100f, startValue,
										endValue);
								int buttom = top + height;

								buttomlayout.layout(buttomlayout.getLeft(),
										top, buttomlayout.getRight(), buttom);
							}
						});

				valueAnimator
						.addListener(new AnimatorListener() {
							@Override
							public void onAnimationStart(
									Animator animation) {
								buttomAniming = true;
							}

							@Override
							public void onAnimationRepeat(
									Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								buttomIsOpen = false;
								buttomAniming = false;
							}

							@Override
							public void onAnimationCancel(
									Animator animation) {
							}
						});
				valueAnimator.setDuration(500);
				valueAnimator.start();

			}
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Finish handling covers every request. Only the vote request and the game-info request
		// act on it here.
		if (actionName.equals("getArticleDetail")) {

		} else if (actionName.equals("usefullOpearta")) {
			// Records the vote time that the one-hour check in the vote handlers reads.
			dbProvider.addUseful(mAid);
		} else if (actionName.equals("getGameInfo")) {
			// Closes the progress dialog opened by the start-game button or by
			// openAPPbyPackageName.
			dismissProgressDialog();
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getArticleDetail")) {
			// Network path of the article load. It mirrors the offline path in initData, and
			// addRead again comes after setupView so the gold-bean check sees the article as
			// unread.
			progressLayout.setVisibility(View.GONE);
			mContentDetail = (ContentDetail) object;
			setWebView();
			setupView();
			dbProvider.addRead(mAid);
		} else if (actionName.equals("getGameInfo")) {
			AppInfo appInfo = (AppInfo) object;
			// An empty package name means there is nothing to launch yet, so only a toast is
			// shown.
			if (appInfo.getPackagename().equals("")) {
				Toast.makeText(this, "游戏还未上线,敬请期待！", 1500).show();
			} else {
				openAPPbyPackageName(appInfo.getPackagename(), appInfo);
			}
		} else if (actionName.equals("getArtcileDeatilAdv")) {
			// Storing the fetch time starts the one-hour window in which initData reads the ad
			// cache file instead of fetching.
			PreferenceHelper.putLong("artciledetailadtime", System.currentTimeMillis());
			// A null result keeps any earlier ad list, and the banner visibility follows whatever
			// mAd then holds.
			if (object != null) {
				mAd = (List<Adv>) object;

			}
			if (mAd == null || mAd.isEmpty()) {
				advImageView.setVisibility(View.GONE);
			} else if (mAd != null && !mAd.isEmpty()) {
				advImageView.setVisibility(View.VISIBLE);
				imageViewLoader.loadImageFromUrl(advImageView, mAd.get(0)
						.getPicurl().getArticleListTopUrl());
			}
		}
	}

	public void initRelativeArticle(List<Article> articles) {
		// An empty related list hides both the list and its heading.
		if (!articles.isEmpty()) {
			// Clearing first stops a second setupView call from duplicating the rows.
			relativeContainLayout.removeAllViews();
			for (final Article article : articles) {
				View view = mInflater.inflate(R.layout.cell_cxtdetail_relative,
						null);
				TextView titleTextView = (TextView) view
						.findViewById(R.id.text_cell_cxtdetail_relative_title);

				// Each row reads "[category]  title" and opens that article through
				// BussinessHelper.jump2Detail.
				titleTextView.setText("[" + article.getCategory() + "]  "
						+ article.getTitle());
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						BussinessHelper.jump2Detail(article,
								ContextDetailNativeActivity.this);
					}
				});

				relativeContainLayout.addView(view);
			}
			relativeContainLayout.setVisibility(View.VISIBLE);
			relativeTagTextView.setVisibility(View.VISIBLE);
		} else {
			relativeContainLayout.setVisibility(View.GONE);
			relativeTagTextView.setVisibility(View.GONE);
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 7dp at density 1.5 is 10.5 +
		// 0.5 = 11 px. A null context gives 0.
		int pxVlaue = 0;
		if (context != null) {
			final float scale = context.getResources().getDisplayMetrics().density;
			pxVlaue = (int) (dpValue * scale + 0.5f);
		}
		return pxVlaue;
	}

	// 初始化视图
	public void setupView() {
		// Shows useful count over total votes, e.g. 5 useful and 2 unuseful gives "5/7".
		usefullTextView.setText(mContentDetail.getUsefulcnt()
				+ "/"
				+ (mContentDetail.getUsefulcnt() + mContentDetail
						.getUnusefulcnt()) + "  用户觉得有用");
		timeTextView.setText(mContentDetail.getCreatetime());
		authorTextView.setText(mContentDetail.getAuthor());
		titleTextView.setText(mContentDetail.getTitle());
		initRelativeArticle(mContentDetail.getRelate());
		// The collected state is only drawn for logged-in users. Guests keep the layout's default
		// icon.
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

		// The share text is the title followed by the article's item link. The image is the
		// article picture shown through the UserLogo pattern, and the link is passed again on its
		// own.
		setShareData(
				mContentDetail.getTitle()
						+ "http://www.gamesite.example/game/item?aid="
						+ mContentDetail.getAid(),
				PicPattern.displayUrl(mContentDetail.getPicsrc(),
						PicPattern.UserLogo),
				"http://www.gamesite.example/game/item?aid=" + mContentDetail.getAid());

		// 检查未读取的文章，如果有则减去热帖的金豆数
		if (PreferenceHelper.getBoolean("islogin", false)) {

			// A logged-in user is charged only when the article costs beans, the server reports it
			// unread (isIsread 0), and the local database has no read record. The charge lowers
			// both the in-memory UserInfo and the cached "loginBeancount", e.g. 10 beans and a
			// cost of 2 leave 8.
			if (needgoldbean != 0 && mContentDetail.isIsread() == 0
					&& !dbProvider.isRead(mAid)) {

				new MyToast(this, "查看金豆文章消耗" + needgoldbean + "个金豆", 2000, getStatabar())
						.show();
				UserInfo userInfo = ((MainApplication) getApplication())
						.getUserInfo();
				if (userInfo != null) {
					userInfo.setGoldenbeannum(userInfo.getGoldenbeannum()
							- needgoldbean);
				}

				int count = PreferenceHelper.getInt("loginBeancount", 0);
				PreferenceHelper.putInt("loginBeancount", count - needgoldbean);
			}
		} else {
			// Guests are charged from the locally stored "nologinBeancount" alone, which starts
			// from 24 when unset, whenever the local database has no read record.
			if (needgoldbean != 0 && !dbProvider.isRead(mAid)) {
				new MyToast(this, "查看金豆文章消耗" + needgoldbean + "个金豆", 2000, getStatabar())
						.show();

				// 减少游客模式的金豆数目
				int count = PreferenceHelper.getInt("nologinBeancount", 24);
				PreferenceHelper
						.putInt("nologinBeancount", count - needgoldbean);
			}
		}

		// Only these three categories change the tag image. Any other category keeps the layout's
		// default.
		if (mContentDetail.getCategory().equals("新闻")) {

			tagImageView.setImageResource(R.drawable.list_tag_news);
		} else if (mContentDetail.getCategory().equals("公告")) {
			tagImageView.setImageResource(R.drawable.list_tag_notice);
		} else if (mContentDetail.getCategory().equals("攻略")) {
			tagImageView.setImageResource(R.drawable.list_tag_guide);
		}
		// Re-enables the buttons that initData disabled, now that mContentDetail is set.
		setEnable(true);
	}

	private void setWebView() {

		// With null or empty content no thread starts and message 1 is never sent, so no article
		// body is added.
		if (mContentDetail.getContent() != null
				&& !TextUtils.isEmpty(mContentDetail.getContent())) {
			// Parsing and inflating run on a worker thread. The views are only created here, and
			// they are attached to the screen in messageHand.
			new Thread(new Runnable() {

				@Override
				public void run() {
					linearLayout = adddetailView(mContentDetail.getContent());
					handler.sendEmptyMessage(1);
				}
			}).start();

		}
	}

	private LinearLayout adddetailView(String html) {

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Only direct children of the body are read, and only p, h3, img and table tags produce
		// views. Any other tag and its contents are dropped.
		Document doc = Jsoup.parse(html);
		Element bodyElement = doc.body();
		Elements childElements = bodyElement.children();
		for (Element childelement : childElements) {
			String tag = childelement.tagName();
			// A paragraph with text becomes a TextView. When it contains br tags it is rendered
			// through Html.fromHtml to keep the line breaks, otherwise as plain text.
			if (tag.equals("p")) {
				if (!childelement.text().equals("")) {
					TextView textView = (TextView) mInflater.inflate(
							R.layout.cell_html_p_layout, null);

					Elements brElements = childelement.getElementsByTag("br");
					if (brElements.isEmpty()) {
						textView.setText(childelement.text());
					} else {
						textView.setText(Html.fromHtml(childelement.html()));
					}
					layout.addView(textView);
				}

				// Images inside a paragraph are added after its text, and also when the paragraph
				// has no text.
				Elements imgElements = childelement.getElementsByTag("img");
				for (Element image : imgElements) {
					ImageView imageView = (ImageView) mInflater.inflate(
							R.layout.cell_html_img_layout, null);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// The src goes into the view's tag, where messageHand reads it for loading and
					// for the viewer's URL list.
					imageView.setTag(image.attr("src"));
					imageViews.add(imageView);
					layout.addView(imageView);

					// A 16dp blank view follows each image as spacing.
					View view = new View(this);
					view.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, CommonFuncationHelper
									.dip2px(this, 16)));
					layout.addView(view);
				}
			} else if (tag.equals("h3")) {
				if (!childelement.text().equals("")) {
					TextView textView = (TextView) mInflater.inflate(
							R.layout.cell_html_h_layout, null);
					textView.setText(childelement.text());
					layout.addView(textView);
				}
			} else if (tag.equals("img")) {
				ImageView imageView = (ImageView) mInflater.inflate(
						R.layout.cell_html_img_layout, null);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				imageView.setTag(childelement.attr("src"));
				imageViews.add(imageView);
				layout.addView(imageView);

				View view = new View(this);
				view.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, CommonFuncationHelper.dip2px(
								this, 16)));
				layout.addView(view);
			} else if (tag.equals("table")) {
				if (!childelement.text().equals("")) {
					TextView textView = (TextView) mInflater.inflate(
							R.layout.cell_html_p_layout, null);
					textView.setText(Html.fromHtml(childelement.html()));
					layout.addView(textView);
				}
			}
		}
		return layout;
	}

	// 分享的对话框
	public void showShareDialog() {
		// Each of the three targets runs its share method and then dismisses the dialog. Tapping
		// outside also closes it.
		MyDialog.Builder mdBuilder = new MyDialog.Builder(
				ContextDetailNativeActivity.this);

		final View layout = getLayoutInflater().inflate(
				R.layout.dialog_share, null);
		mdBuilder.setContentView(layout);
		final MyDialog dialog = mdBuilder.create();

		LinearLayout wechatMomentsLayout = (LinearLayout) layout
				.findViewById(R.id.linear_dialog_share_wechat_moments);
		LinearLayout wechatLayout = (LinearLayout) layout
				.findViewById(R.id.linear_dialog_share_wechat);
		LinearLayout weiboLayout = (LinearLayout) layout
				.findViewById(R.id.linear_dialog_share_sina);

		wechatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWeChat();
				dialog.dismiss();
			}
		});

		wechatMomentsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWechatMoments();
				dialog.dismiss();
			}
		});
		weiboLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSina();
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * The start-game button is not included, so it works before the article loads.
	 */
	public void setEnable(boolean enable) {
		collectLayout.setEnabled(enable);
		unusefullLayout.setEnabled(enable);
		usefullLayout.setEnabled(enable);

		shareLayout.setEnabled(enable);
	}

	private void showCollectGuide() {
		// The dialog is shown before its content and window attributes are set. The width is 5/6
		// of the screen, e.g. 1080 px gives 900.
		Dialog dialog = new Dialog(this, R.style.myDialogstyle);
		dialog.show();
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_collect_dialog, null);
		TextView iknow = (TextView) view.findViewById(R.id.text_iknow);
		iknow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clearing the flag here is what stops the guide from appearing on later collects.
				PreferenceHelper.putBoolean("isfristcollect", false);
			}
		});
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = getWindowManager().getDefaultDisplay().getWidth() * 5 / 6; // 宽度为屏幕宽度的5/6
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.myDialogstyle);
	}

	public void openAPPbyPackageName(String packageName, AppInfo appInfo) {
		// 没有游戏信息时先从服务器获取
		if (appInfo == null) {
			provider.getGameInfo();// 异步获取游戏信息
			showProgressDialog("");// 显示等待Dialog
			return;
		}
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// leads to the recommendation page in the catch block.
			PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
			if (pi != null) {

				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);

				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(pi.packageName);

				// 用于获得程序的启动Activity
				List<ResolveInfo> apps = getPackageManager()
						.queryIntentActivities(resolveIntent, 0);
				// The first launcher activity the package manager returns for the package is the
				// one started.
				ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
				if (ri != null) {

					String packageName1 = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;

					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// 由于是启动一个Activity，所以应该在新的任务中开启
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					ComponentName cn = new ComponentName(packageName1,
							className);
					// 设置该组件
					intent.setComponent(cn);

					startActivity(intent);

				} else {

					// An installed package with no launcher activity falls back to the game page,
					// with the AppInfo passed as JSON in "push_content".
					if (appInfo != null) {
						Intent intent = new Intent(ContextDetailNativeActivity.this, PushGameActivity.class);
						intent.putExtra("push_content", new Gson().toJson(appInfo));
						startActivity(intent);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装则打开游戏推荐页
			e.printStackTrace();
			if (appInfo != null) {
				Intent intent = new Intent(ContextDetailNativeActivity.this, PushGameActivity.class);
				intent.putExtra("push_content", new Gson().toJson(appInfo));
				startActivity(intent);
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Drops the built article layout so the destroyed activity no longer holds the parsed
		// views through this field.
		if(linearLayout!=null){
			linearLayout.destroyDrawingCache();
			linearLayout = null;
		}
	}
	
}

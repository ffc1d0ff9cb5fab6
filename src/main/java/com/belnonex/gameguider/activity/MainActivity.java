/*
 * Runs the app's main screen: a sliding side pane holds a section menu and a user header, and
 * choosing an entry swaps the fragment in the content area. Login state comes from the "islogin"
 * preference and the user object on MainApplication, and the header is redrawn on start, when the
 * pane opens, on logout and when the "refreshUserInfo" preference is set to true. DataProvider
 * requests for menu badge counts, the version check and a promoted game send their results back
 * through handleActionSuccess, keyed by action name. On creation the activity also syncs the
 * feedback conversation and posts a notification when developer replies arrive.
 */
package com.belnonex.gameguider.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.adapter.MenuItemAdapter;
import com.belnonex.gameguider.download.BusProvider;
import com.belnonex.gameguider.download.DownloadService;
import com.belnonex.gameguider.fragment.FreshManFragment;
import com.belnonex.gameguider.fragment.GoodGameFragment;
import com.belnonex.gameguider.fragment.GuideFragment;
import com.belnonex.gameguider.fragment.HomeFragment;
import com.belnonex.gameguider.fragment.InfoFragment;
import com.belnonex.gameguider.fragment.MapFragment;
import com.belnonex.gameguider.fragment.PersonCenterFragment;
import com.belnonex.gameguider.fragment.SelectedFragment;
import com.belnonex.gameguider.fragment.SettingFragment;
import com.belnonex.gameguider.helpers.DateHelper;
import com.belnonex.gameguider.helpers.JsonResultHelper;
import com.belnonex.gameguider.helpers.PicPattern;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.model.CheckVersion;
import com.belnonex.gameguider.model.MenuItem;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.CircleImageView;
import com.belnonex.gameguider.view.MyDialog;
import com.belnonex.gameguider.view.ResideLayout;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mhxy.com.kkp.gl.R;

public class MainActivity extends BaseActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Each constant is used both as a MenuItem index and as the switchFragment selector, so the
	 * highlight and the shown fragment stay keyed by the same number; FRAGMENT_PERSONCENTER has no
	 * menu entry and is reached only from the user header.
	 */
	public static final int FRAGMENT_GOODGAME = 0;
	public static final int FRAGMENT_HOME = 1;
	public static final int FRAGMENT_SELECTED = 2;
	public static final int FRAGMENT_GUIDE = 3;
	public static final int FRAGMENT_MAP = 4;
	public static final int FRAGMENT_INFO = 5;
	public static final int FRAGMENT_FRESHMAN = 6;
	public static final int FRAGMENT_SETTING = 7;
	public static final int FRAGMENT_PERSONCENTER = 8;

	private DataProvider provider;
	private ListView menuListView;
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	private MenuItemAdapter adapter;
	private View backalphView;
	private ResideLayout resideLayout;
	private LinearLayout logoutLayout;
	private RelativeLayout userinfoLayout;
	private CircleImageView userlogo;
	private TextView userName;
	private TextView goldBeanCount;
	private ImageViewLoader imageViewLoader;
	/**
	 * Records which fragment is shown; current starts at -1, which matches no constant, so the
	 * first switchFragment call always builds a fragment.
	 */
	private Fragment currentFragment;
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The feedback conversation is synced on every creation of the activity, and only
		// developer replies lead to a notification.
		FeedbackAgent agent = new FeedbackAgent(this);
		Conversation conversation = agent.getDefaultConversation();
		conversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> list) {

			}

			@Override
			public void onReceiveDevReply(List<Reply> list) {
				if (list.size() > 0) {
					String content;
					// A single reply shows its own text, while several show a count, e.g. three
					// replies give "有 3条反馈".
					if (list.size() == 1) {
						content = list.get(0).content;
					} else {
						content = "有 " + list.size() + "条反馈";
					}
					try {
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						CharSequence from = "有新的回复";

						Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// Uptime in milliseconds cast to int gives a request code that differs
						// from one sync to the next.
						int requestCode = (int) SystemClock.uptimeMillis();
						PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this,
								requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						PackageManager manager = MainActivity.this.getPackageManager();
						PackageInfo packageInfo = manager.getPackageInfo(MainActivity.this.getPackageName(), 0);
						// The app's own launcher icon is reused as the notification's small icon,
						// so getPackageInfo is needed and its failure falls into the catch below.
						int smallIconId = packageInfo.applicationInfo.icon;

						Notification noti = new NotificationCompat.Builder(MainActivity.this)
								.setSmallIcon(smallIconId).setContentTitle(from).setTicker(from)
								.setContentText(content).setAutoCancel(true).setContentIntent(pendingIntent).build();

						// The fixed id 0 makes each new notification replace the previous one
						// rather than stacking.
						nm.notify(0, noti);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void initViewFromXML() {
		setSwipeBackEnable(false);
		hideBackStatuBar();
		hideFrontStatuBar();
		hideFrontTitleBar();
		hideBackTitleBar();
		getWindowManager().getDefaultDisplay().getWidth();
		setContent(R.layout.activity_main);

		backalphView = findViewById(R.id.view_back_alph);
		resideLayout = (ResideLayout) findViewById(R.id.reside);
		menuListView = (ListView) findViewById(R.id.listview_act_main_menu);
		logoutLayout = (LinearLayout) findViewById(R.id.linear_act_main_logout);
		userlogo = (CircleImageView) findViewById(R.id.image_act_main_userlogo);
		userinfoLayout = (RelativeLayout) findViewById(R.id.relative_personcenter_enter);
		userName = (TextView) findViewById(R.id.text_act_main_username);
		goldBeanCount = (TextView) findViewById(R.id.text_act_main_glodbeancount);

	}

	@Override
	public void initData() {
		// Starts with no header refresh pending.
		PreferenceHelper.putBoolean("refreshUserInfo", false);
		imageViewLoader = ImageViewLoader.getinstance(this);
		provider = new DataProvider(this, this);
		// Needs provider, so it must stay after the line above.
		getMenuRed();
		// The promoted-games entry is added first and only when the stored flag is "1", so with it
		// shown home sits at list position 1, and without it home sits at position 0 while its
		// index is still 1.
		if(PreferenceHelper.getString("isgameshow","0").equals("1")){
			MenuItem goodGame = new MenuItem();
			goodGame.setIndex(FRAGMENT_GOODGAME);
			goodGame.setTitle("精品推荐");
			goodGame.setDrawable(R.drawable.menu_goodgame_selector);
			menuItems.add(goodGame);
		}

		MenuItem home = new MenuItem();
		home.setTitle("首页");
		home.setDrawable(R.drawable.menu_home_selector);
		home.setIndex(FRAGMENT_HOME);
		menuItems.add(home);

		MenuItem select = new MenuItem();
		select.setIndex(FRAGMENT_SELECTED);
		select.setTitle("精选");
		select.setDrawable(R.drawable.menu_selected_selector);
		menuItems.add(select);

		MenuItem guide = new MenuItem();
		guide.setIndex(FRAGMENT_GUIDE);
		guide.setTitle("攻略");
		guide.setDrawable(R.drawable.menu_guide_selector);
		menuItems.add(guide);

		MenuItem map = new MenuItem();
		map.setIndex(FRAGMENT_MAP);
		map.setTitle("图鉴");
		map.setDrawable(R.drawable.menu_map_selector);
		menuItems.add(map);

		MenuItem event = new MenuItem();
		event.setIndex(FRAGMENT_INFO);
		event.setTitle("新闻/活动");
		event.setDrawable(R.drawable.menu_news_selector);
		menuItems.add(event);

		MenuItem freshman = new MenuItem();
		freshman.setIndex(FRAGMENT_FRESHMAN);
		freshman.setTitle("新手");
		freshman.setDrawable(R.drawable.menu_freshman_selector);
		menuItems.add(freshman);

		MenuItem setting = new MenuItem();
		setting.setTitle("设置");
		setting.setIndex(FRAGMENT_SETTING);
		setting.setDrawable(R.drawable.menu_setting_selector);
		menuItems.add(setting);
		// The adapter keeps the same list, so the entries must all be added before it is built.
		adapter = new MenuItemAdapter(this, menuItems);
		// 处理推送
		String pushInfo = getIntent().getStringExtra("push_content");
		if (!TextUtils.isEmpty(pushInfo)) {
			// The game's screen needs the download service, which the splash screen did not start.
			startService(new Intent(this, DownloadService.class));
			Intent pushIntent = new Intent(this, PushGameActivity.class);
			pushIntent.putExtra("push_content", pushInfo);
			startActivity(pushIntent);
		}
		// 检测启动页更新
		checkNewSplash();
		//检测版本更新
		provider.checkVersion();
		//拉取推广游戏
		provider.getGameInfo();
	}

	@Override
	public void fillView() {
		// Needs initData to have created adapter and imageViewLoader first; home is highlighted
		// and shown at start.
		menuListView.setAdapter(adapter);
		adapter.setSelect(FRAGMENT_HOME);
		switchFragment(FRAGMENT_HOME);
		adapter.notifyDataSetChanged();
		// A logged-in user with no cached UserInfo leaves the header unchanged here; onResume
		// fetches it instead.
		if (PreferenceHelper.getBoolean("islogin", false)) {
			MainApplication app = (MainApplication) getApplicationContext();
			UserInfo userInfo = app.getUserInfo();
			if (null != userInfo) {
				userName.setText(userInfo.getNick());
				goldBeanCount.setText(PreferenceHelper.getInt("loginBeancount", 0) + "");
				imageViewLoader.loadImageFromUrl(userlogo,
						PicPattern.displayUrl(userInfo.getPicsrc(), PicPattern.UserLogo));
			}
		} else {
			// Logged-out users see the stored "nologinBeancount", or 24 when none is stored.
			goldBeanCount.setText(PreferenceHelper.getInt("nologinBeancount", 24) + "");
		}
	}

	@Override
	public void initListener() {
		userinfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu highlight is cleared with -1 because the person center has no menu
				// entry.
				if (PreferenceHelper.getBoolean("islogin", false)) {
					resideLayout.closePane();
					adapter.setSelect(-1);
					adapter.notifyDataSetChanged();
					// The fragment swap runs 200 ms after closePane is called, here and in the
					// other handlers below.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							switchFragment(FRAGMENT_PERSONCENTER);
						}
					}, 200);
				} else {
					// Logging in from the header takes no follow-up action; the header is redrawn
					// later through the pane-open or refresh paths.
					login(new DataProvider.LoginSucess() {
						@Override
						public void ifSuccessThen() {
						}
					});
				}
			}
		});
		resideLayout.setPanelSlideListener(new ResideLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// The overlay fades as the pane opens: an offset of 0.25 gives alpha 0.75, and a
				// fully open pane gives 0.
				backalphView.setAlpha(1 - slideOffset);
			}

			@Override
			public void onPanelOpened(View panel) {
				// Each opening re-requests badge counts and redraws the header, so both stay
				// current without a timer.
				getMenuRed();
				if (PreferenceHelper.getBoolean("islogin", false)) {
					MainApplication app = (MainApplication) getApplicationContext();
					UserInfo userInfo = app.getUserInfo();
					if (null == userInfo) {
						// With no cached user, the header is not drawn here; the fetch result is
						// passed on to the base class handler.
						provider.getUserInfo();
					} else {
						userName.setText(userInfo.getNick());
						goldBeanCount.setText(PreferenceHelper.getInt("loginBeancount", 0) + "");
						imageViewLoader.loadImageFromUrl(userlogo,
								PicPattern.displayUrl(userInfo.getPicsrc(), PicPattern.UserLogo));
					}
				} else {
					goldBeanCount.setText(PreferenceHelper.getInt("nologinBeancount", 24) + "");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPanelClosed(View panel) {
			}
		});
		logoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout needs a logged-in user; otherwise only a toast is shown.
				if (!PreferenceHelper.getBoolean("islogin", false)) {
					Toast.makeText(MainActivity.this, "您还未登录", 1000).show();
					return;
				}
				MyDialog.Builder builder = new MyDialog.Builder(MainActivity.this);
				builder.setTitle("注销");
				builder.setMessage("是否注销？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the user both in memory and in preferences, then sets
						// "refreshUserInfo" to true, which also reaches onSharedPreferenceChanged
						// while the activity is resumed.
						MainApplication app = (MainApplication) getApplicationContext();
						app.setUserInfo(null);
						PreferenceHelper.putBoolean("islogin", false);
						PreferenceHelper.putString("sessionid", "");
						PreferenceHelper.putString("uid", "");
						PreferenceHelper.putBoolean("refreshUserInfo", true);
						userName.setText("请先登录");
						goldBeanCount.setText(PreferenceHelper.getInt("nologinBeancount", 24) + "");
						userlogo.setImageResource(R.drawable.default_userlogo);
						resideLayout.closePane();
						// After logout the pane closes and the screen returns to home, which
						// fragments that need a login would otherwise still show.
						adapter.setSelect(FRAGMENT_HOME);
						adapter.notifyDataSetChanged();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								switchFragment(FRAGMENT_HOME);
							}
						}, 200);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				MyDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				resideLayout.closePane();
				// The item's own index, not its list position, picks the fragment and the
				// highlight, because the optional first entry shifts positions.
				final MenuItem menuItem = (MenuItem) parent.getAdapter().getItem(position);
				adapter.setSelect(menuItem.getIndex());
				adapter.notifyDataSetChanged();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchFragment(menuItem.getIndex());
					}
				}, 200);
			}
		});
	}

	public void openPane() {
		resideLayout.openPane();
	}

	/**
	 * Builds a new fragment on each real switch and replaces whatever is in the content container;
	 * calling it again with the shown index does nothing, e.g. switchFragment(1) twice builds
	 * HomeFragment only once.
	 */
	public void switchFragment(int index) {
		Fragment fragment = null;
		if (current != index) {
			switch (index) {
			case MainActivity.FRAGMENT_GOODGAME:
				fragment = new GoodGameFragment();
				break;
			case MainActivity.FRAGMENT_HOME:
				fragment = new HomeFragment();
				break;
			case MainActivity.FRAGMENT_GUIDE:
				fragment = new GuideFragment();
				break;
			case MainActivity.FRAGMENT_MAP:
				fragment = new MapFragment();
				break;
			case MainActivity.FRAGMENT_FRESHMAN:
				fragment = new FreshManFragment();
				break;
			case MainActivity.FRAGMENT_SELECTED:
				fragment = new SelectedFragment();
				break;
			case MainActivity.FRAGMENT_INFO:
				fragment = new InfoFragment();
				break;
			case MainActivity.FRAGMENT_SETTING:
				fragment = new SettingFragment();
				break;
			case MainActivity.FRAGMENT_PERSONCENTER:
				fragment = new PersonCenterFragment();
				break;
			}
			// An index outside the constants leaves fragment null, so current and the shown
			// fragment stay as they were.
			if (fragment != null) {
				currentFragment = fragment;
				current = index;
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment)
						.setTransition(FragmentTransaction.TRANSIT_UNSET).commit();
			}
		}
	}

	/**
	 * Moves only the menu highlight; the fragment is not changed.
	 */
	public void setMenuSelect(int select) {
		adapter.setSelect(select);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preference listener is active only between onResume and onPause, so refresh requests
		// made while the activity is paused are not handled here.
		PreferenceHelper.registerOnPrefChangeListener(this);
		// Fetches the user again when logged in with no cached UserInfo.
		if (PreferenceHelper.getBoolean("islogin", false)) {
			MainApplication app = (MainApplication) getApplicationContext();
			UserInfo userInfo = app.getUserInfo();
			if (null == userInfo) provider.getUserInfo();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PreferenceHelper.unregisterOnPrefChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Acts only while the flag is true, so the reset at the end of this method triggers a
		// second callback that returns here.
		if (!PreferenceHelper.getBoolean("refreshUserInfo", false)) return;
		if ("refreshUserInfo".equals(key)) {
			MainApplication app = (MainApplication) getApplicationContext();
			UserInfo userInfo = app.getUserInfo();
			if (null != userInfo) {
				// UserInfo present means a fresh login, so the header shows the nick, bean count
				// and avatar; null means a logout, so it shows the defaults.
				userName.setText(userInfo.getNick());
				goldBeanCount.setText(PreferenceHelper.getInt("loginBeancount", 0) + "");
				imageViewLoader.loadImageFromUrl(userlogo,
						PicPattern.displayUrl(userInfo.getPicsrc(), PicPattern.UserLogo));
			} else {
				userName.setText("请先登录");
				goldBeanCount.setText(PreferenceHelper.getInt("nologinBeancount", 24) + "");
				userlogo.setImageResource(R.drawable.default_userlogo);
			}
			PreferenceHelper.putBoolean("refreshUserInfo", false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always opens an exit confirmation and consumes the event; the activity
		// finishes only on confirm.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyDialog.Builder builder = new MyDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("是否退出？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			MyDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handleActionSuccess(String action, final Object object) {
		super.handleActionSuccess(action, object);
		// Badge counts come back as JSON keyed like the request built in getMenuRed;
		// Integer.parseInt throws NumberFormatException for a value that is not a decimal integer.
		if (action.equals("getMenuRedCount")) {
			String data = (String) object;
			Map<String, Integer> menupoint = new HashMap<String, Integer>();
			menupoint.put("精选", Integer.parseInt(JsonResultHelper.getSuccessData(data, "精选")));
			menupoint.put("攻略", Integer.parseInt(JsonResultHelper.getSuccessData(data, "攻略")));
			menupoint.put("活动", Integer.parseInt(JsonResultHelper.getSuccessData(data, "活动")));
			menupoint.put("新闻", Integer.parseInt(JsonResultHelper.getSuccessData(data, "新闻")));
			// The request key "精品游戏" is stored under the menu title "精品推荐", so the map is keyed by
			// menu title.
			menupoint.put("精品推荐",Integer.parseInt(JsonResultHelper.getSuccessData(data, "精品游戏")));
			// The combined entry sums the news and event counts, e.g. news 3 plus events 2 gives a
			// badge of 5.
			menupoint.put("新闻/活动",Integer.parseInt(JsonResultHelper.getSuccessData(data,"新闻")) + Integer.parseInt(JsonResultHelper.getSuccessData(data, "活动")));
			((MainApplication) getApplication()).setMenuRedPoint(menupoint);
			adapter.notifyDataSetChanged();
			if (currentFragment instanceof HomeFragment) {
				((HomeFragment) currentFragment).fillBadgeView();
			}
		}else if(action.equals("checkVersion")){
			final CheckVersion checkVersion = (CheckVersion) object;
			// Only a value of 1 offers the download; any other value does nothing.
			if(checkVersion.getHasnewversion() == 1){
				showDownDialog(checkVersion.getDownloadurl());
			}
		}else if(action.equals("getGameInfo")){
			// Runs for any stored flag other than "0", with a 10000 ms delay before the check.
			if(!PreferenceHelper.getString("isgameshow","0").equals("0")){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final AppInfo appInfo = (AppInfo) object;
						boolean hasgame = false;
						// A null result or an empty package name means there is no promoted game,
						// so no dialog appears.
						if (null == appInfo) return;
						if(appInfo.getPackagename().equals("")) return;
						String appName = appInfo.getName();
						List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);

						// Matches by visible label: the same label with the same package means the
						// game is installed and no dialog appears; the same label with another
						// package sets hasgame for the update text; no match at all gives the
						// download text.
						for (ApplicationInfo applicationInfo : packages) {
							// FLAG_SYSTEM is bit 0, so the test against 1 skips system apps.
							if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
								continue;
							}
							String name = applicationInfo.loadLabel(getPackageManager()).toString();
							if (appName.equals(name)) {
								if(appInfo.getPackagename().equals(applicationInfo.packageName)) return;
								hasgame = true;
								break;
							}
						}
						showDownLoadDialog(hasgame,appInfo);
					}
				},10000);
			}
		}
	}

	/**
	 * Sends the last-seen time of each section as a JSON string of formatted dates, and a section
	 * with no stored time uses the current time; the result comes back through handleActionSuccess
	 * as "getMenuRedCount".
	 */
	public void getMenuRed() {
		StringBuffer sBuffer = new StringBuffer();
		long defultTime = System.currentTimeMillis();
		sBuffer.append("{");
		sBuffer.append("\"精选\":");
		sBuffer.append("\"" + DateHelper.formatDate(PreferenceHelper.getLong("selectedtime", defultTime)) + "\",");
		sBuffer.append("\"攻略\":");
		sBuffer.append("\"" + DateHelper.formatDate(PreferenceHelper.getLong("guidetime", defultTime)) + "\",");
		sBuffer.append("\"活动\":");
		sBuffer.append("\"" + DateHelper.formatDate(PreferenceHelper.getLong("eventtime", defultTime)) + "\",");
		sBuffer.append("\"新闻\":");
		sBuffer.append("\"" + DateHelper.formatDate(PreferenceHelper.getLong("newstime", defultTime)) + "\",");
		sBuffer.append("\"精品游戏\":");
		sBuffer.append("\"" + DateHelper.formatDate(PreferenceHelper.getLong("goodgametime", defultTime)) + "\"");
		sBuffer.append("}");
		provider.getMenuRedCount(sBuffer.toString());
	}

	/**
	 * 广播检测启动页更新
	 */
	private void checkNewSplash() {
		// Only sends a broadcast; any receiver listening for this action does the splash check.
		Intent intent = new Intent("com.belnonex.gameguider.splash.CHECK_UPGRADE");
		sendBroadcast(intent);
	}

	/**
	 * On confirm the URL is handed to the system DownloadManager, which runs the download outside
	 * this activity.
	 */
	public void showDownDialog(final String downUrl){
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("更新");
		builder.setMessage("下载更新？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(downUrl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setTitle("游戏攻略更新中");
				downloadManager.enqueue(request);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		MyDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	private void showDownLoadDialog(boolean hasgame,AppInfo appInfo) {
		String positiveString;
		String negativeString;
		String contentString;
		// hasgame picks the update wording; otherwise the download wording is used, with both
		// naming the game.
		if(hasgame){
			positiveString = "立即更新";
			negativeString = "暂不更新";
			contentString = "检测到您安装的"+ appInfo.getName() +"不是最新版本";

		}else{
			positiveString = "立即下载";
			negativeString = "暂不下载";
			contentString = "您还没有下载"+ appInfo.getName();
		}
		final Dialog downDialog = new Dialog(this, R.style.myDialogstyle);
		downDialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_frocedown, null);
		TextView contenTextView = (TextView) view.findViewById(R.id.text_dialog_frocedown_content);
		TextView posTextView = (TextView) view.findViewById(R.id.text_dialog_frocedown_pos);
		TextView negaTextView = (TextView) view.findViewById(R.id.text_dialog_frocedown_nega);
		contenTextView.setText(contentString);
		posTextView.setText(positiveString);
		negaTextView.setText(negativeString);
		posTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The AppInfo is posted on the event bus for whatever subscriber starts the
				// download, and the dialog just closes.
				BusProvider.getInstance().post(appInfo);
				Toast.makeText(MainActivity.this,"下载中",2000).show();
				downDialog.dismiss();
			}
		});
		negaTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				downDialog.dismiss();
			}
		});
		downDialog.setContentView(view);
		Window dialogWindow = downDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager windowManager = getWindowManager();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog takes five sixths of the screen width, e.g. 1080 px wide gives 900 px, while
		// its height wraps its content.
		layoutParams.width = windowManager.getDefaultDisplay().getWidth() * 5 / 6;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setWindowAnimations(R.style.myDialogstyle);
	}
}

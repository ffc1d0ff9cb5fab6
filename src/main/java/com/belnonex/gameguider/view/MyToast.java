/*
 * Shows a text banner inside an activity's own window through its WindowManager. Each constructor
 * fixes the vertical offset and the hold time and builds a full-width TextView, 56 dp high, inside
 * a LinearLayout. show adds that layout at the offset and chains three animations: a 500 ms slide
 * down from one banner height above, a hold for the given duration, and a 500 ms slide back up.
 * The layout is removed when the last animation ends. The setters return this, so they can be
 * chained before show. A listener on the activity's decor view takes the banner out if the
 * activity's window detaches first.
 */
package com.belnonex.gameguider.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnonex.gameguider.helpers.CommonFuncationHelper;

public class MyToast {
	public static final String Green = "#55BB22";
	private static final  String Orgen = "#FB890C";
	private static final  String Red = "#FF0000";
	/**
	 * Default background, an #AARRGGBB string read by Color.parseColor.
	 */
	private static final String deflat = "#ccf8d766";
	/**
	 * toast动画
	 */
	private Animation enterAnimation;
	private Animation exitAnimation;
	/**
	 * 窗口管理
	 */
	private WindowManager windowManager;
	/**
	 * toast的内容
	 */
	private TextView textView;
	/**
	 * toast的布局容器
	 */
	private LinearLayout linearLayout;
	/**
	 * 显示内容
	 */
	private String content;
	/**
	 * 记录活动界面
	 */
	private Activity context;
	/**
	 * toast距离顶部距离
	 */
	private int y;
	/**
	 *  显示时间长短
	 */
	private int duration;
	/**
	 * AlphaAnimation(1, 1) changes nothing visible; it only times the pause between the enter and
	 * exit slides.
	 */
	private Animation showAnimation;
	
	
	/**
	 * 
	 * @param context
	 * 传入一个调用当前自定义Toast所在的activity
	 * 默认位置 y = 4 * 屏幕高度 / 5
	 * @param content
	 * @param duration
	 */
	public MyToast(Context context, String content,int duration) {
		this.content = content;
		// The context must be an Activity, or this cast throws; a null one leaves the toast
		// unbuilt, and show then does nothing.
		this.context = (Activity) context;
		if (this.context == null)
			return;
		// Default offset is four fifths of the display height, e.g. 1920 px gives y = 1536.
		this.y = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight() * 4 / 5;
		this.duration = duration;
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		initView();
	}
	/**
	 * @description : 设置toast显示的位置
	 * @param context
	 *            注意：在Adapter里面使用，传入一个调用当前自定义Toast所在的activity
	 * @param content
	 *            要显示的内容
	 * @param y
	 *            距离顶部的位置
	 * @param duration
	 *            2000,3000 以毫秒为单位
	 */
	public MyToast(Context context, String content, int y, int duration) {
		// y is measured from the top of the window, since show uses TOP gravity.
		this.y = y;
		this.content = content;
		this.context = (Activity) context;
		if (this.context == null)
			return;
		this.duration = duration;
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		initView();
	}

	/*
	 * @description : 位于按钮下方显示
	 * @param context 
	 *   传入一个调用当前自定义Toast所在的activity
	 * @param content 要显示的内容
	 * @param duration 2000,3000 以毫秒为单位
	 * @param blowThisView 获取按钮
	 */
	public MyToast(Context context, String content, int duration, View blowThisView) {
		this.content = content;
		this.context = (Activity) context;
		if (this.context == null)
			return;
		this.duration = duration;
		int pos[] = new int[2];
		blowThisView.getLocationOnScreen(pos);
		int blowThisViewHeight = blowThisView.getHeight();
		Rect rect = new Rect();
		//获取状态栏高度
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;  
        // Puts the banner just under the view, measured below the status bar; e.g. a view at
        // screen y 300, 100 px high, with a 60 px status bar gives y = 340.
        this.y = pos[1] + blowThisViewHeight - statusBarHeight;
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		initView();
	}

	/**
	 * 从顶部进入，进入后短的延时，然后消失退出
	 */
	private void initView() {
		linearLayout = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		textView = new TextView(context);
		// Height of 56 dp converted to pixels by CommonFuncationHelper.dip2px.
		android.widget.LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFuncationHelper.dip2px(context, 56));
		textView.setLayoutParams(tvParams);
		textView.setPadding(5, 5, 5, 5);
		textView.setGravity(Gravity.CENTER);

		textView.setText(content);
		textView.setTextColor(context.getResources().getColor(android.R.color.white));
		textView.setBackgroundColor(Color.parseColor(deflat));
		linearLayout.addView(textView);

		showAnimation = new AlphaAnimation(1, 1);
		showAnimation.setDuration(duration);
		// Y goes from -1 to 0 of the view's own height, so the text slides down into place.
		enterAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, -1, 
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		enterAnimation.setDuration(500);
		// Y goes from 0 to -1 of its own height, so the text slides back up out of view.
		exitAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, 
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		exitAnimation.setDuration(500);
	}

	/**
	 * @description 设置toast背景
	 * @param backColor 
	 * 参数为颜色值,eg:toast.setBackColor(Color.TRANSPARENT);
	 */
	public MyToast setBackColor(int backColor) {
		if (textView != null)
			textView.setBackgroundColor(backColor);
		return this;
	}
	
	/**
	 * 0 is green, 1 orange and 2 red; any other level keeps the current background.
	 */
	public MyToast setLevel(int Level){
		if(Level == 0){
			this.setBackColor(Color.parseColor(Green));
		}else if(Level == 1){
			this.setBackColor(Color.parseColor(Orgen));
		}else if(Level == 2){
			this.setBackColor(Color.parseColor(Red));
		}
		return this;
	}
	/**
	 * @description 设置进入和退出的动画
	 * @param enterAnimation
	 * @param exitAnimation
	 */
	public MyToast setAnimation(Animation enterAnimation, Animation exitAnimation) {
		// Must be called before show, and both must be non-null, since show starts them and sets
		// their listeners.
		this.enterAnimation = enterAnimation;
		this.exitAnimation = exitAnimation;
		return this;
	}

	/**
	 * @description 显示方法
	 */
	public MyToast show() {
		// Skipped so no view is added to an activity that is closing, nor added again while it shows.
		if (context == null || context.isFinishing() || linearLayout.getParent() != null)
			return this;
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.RGBA_8888;
		params.x = 0;
		params.y = y;
		params.alpha = 1.0f;
		// These flags keep key focus with the activity and let touches outside the banner reach
		// it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.TOP;
		// Application window type, added through the activity's WindowManager and so tied to that
		// activity's window.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		windowManager.addView(linearLayout, params);
		// Removed with the activity's window at destroy, so a toast still on is not leaked; the exit
		// animation's end takes this listener off again.
		final View.OnAttachStateChangeListener release = new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// Removed at once, because the activity's window is already going away.
				windowManager.removeViewImmediate(linearLayout);
			}
		};
		context.getWindow().getDecorView().addOnAttachStateChangeListener(release);

		// Chain: the enter end starts the hold, the hold end starts the exit, and the exit end
		// removes the view.
		textView.setAnimation(enterAnimation);
		enterAnimation.start();
		enterAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textView.setAnimation(showAnimation);
				showAnimation.start();
			}
		});

		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				textView.setAnimation(exitAnimation);
				exitAnimation.start();
			}
		});

		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view leaves the window when the exit animation ends, unless it already left
				// with the activity's window.
				context.getWindow().getDecorView().removeOnAttachStateChangeListener(release);
				// If the activity's window has already detached, the layout may have no parent
				// left, and no second removal is made.
				if (linearLayout.getParent() != null)
					windowManager.removeView(linearLayout);// 从windows中移除
			}

		});
		return this;
	}
}

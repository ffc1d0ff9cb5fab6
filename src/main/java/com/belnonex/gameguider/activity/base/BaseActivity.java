/*
 * Builds its own frame view in code instead of inflating a layout, then runs the ViewInit hooks.
 * setContent and setTitelBar fill the content and title-bar places. Every touch passes a left-edge
 * swipe detector before normal dispatch. DataProvider results arrive through the ViewActionHandle
 * callbacks, and errors become toasts by default. The class also holds a shared login dialog,
 * which stores the session in the application and in preferences, a progress dialog and plain-text
 * sharing to other apps. onDestroy drops pending handler messages so none reach a finished screen.
 */
package com.belnonex.gameguider.activity.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.common.ViewInit;
import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.helpers.VolleyErrorHelper;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.provider.DataProvider;

/**
 * Base of every screen. It lays out the frame and runs the ViewInit hooks in order
 * (initViewFromXML, initData, fillView, initListener) inside onCreate.
 * <p>
 * The frame has a back layer, under the content, and a front layer, over it. Each has a status-bar
 * view as tall as the system status bar (when the window is translucent, see
 * {@link #setFullScreenAble}) and a title-bar place. The title bar set with {@link #setTitelBar}
 * is drawn in the front layer; the back layer keeps the same height free above the content, so
 * hiding the back title bar lets the content run under the front one.
 */
public abstract class BaseActivity extends FragmentActivity implements ViewInit, ViewActionHandle {

    /** A swipe must start this close to the left edge (dp) ... */
    private static final int SWIPE_EDGE_DP = 24;
    /** ... and go at least this far to the right (dp) to close the screen. */
    private static final int SWIPE_DISTANCE_DP = 100;

    /** Created on the main thread; every message goes to {@link #messageHand(Message)}. */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Subclasses override messageHand instead of the handler itself.
            messageHand(msg);
        }
    };

    /**
     * Defaults to true, so every screen gets a translucent status bar unless it turns this off in
     * time.
     */
    private boolean fullScreenAble = true;
    private boolean swipeBackEnable = true;

    private FrameRoot frameRoot;
    private View backStatuBar;
    private View frontStatuBar;
    private FrameLayout contentLayout;
    private View titleBar;
    /**
     * Affects only where the content starts; the title bar itself stays visible.
     */
    private boolean backTitleBarShown = true;
    /**
     * Remembered so that title bars set after hideFrontTitleBar start hidden as well.
     */
    private boolean frontTitleBarShown = true;

    /**
     * True only between an ACTION_DOWN near the left edge and the next ACTION_UP or ACTION_CANCEL.
     */
    private boolean swipeTracking;
    private float swipeStartX;
    private float swipeStartY;

    /**
     * Created on the first showProgressDialog and reused afterwards.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept until setShareData replaces it; a null text is sent as an empty string.
     */
    private String shareText;
    private String shareLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // statusBarHeight tests the same two conditions, so the status-bar views take space only
        // when the window actually draws under the system bar.
        if (fullScreenAble && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The frame must exist before the hooks run, because setContent and setTitelBar add views
        // to contentLayout and frameRoot.
        setContentView(buildFrame());
        // Views are looked up first, data is loaded next, the views are filled after that, and
        // listeners are attached last.
        initViewFromXML();
        initData();
        fillView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and Runnable, so messageHand is never called
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        // Dismissed before super.onDestroy, because a dialog still showing when its activity is
        // destroyed leaks its window.
        dismissProgressDialog();
        super.onDestroy();
    }

    private View buildFrame() {
        // Computed once; both status-bar views keep this height for the life of the screen.
        int statusHeight = statusBarHeight();
        frameRoot = new FrameRoot(this);
        backStatuBar = new View(this);
        // Children are added in drawing order: the back status bar, then the content over it, then
        // the front status bar. setTitelBar adds the title bar later, so it is drawn on top.
        frameRoot.addView(backStatuBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight));
        contentLayout = new FrameLayout(this);
        frameRoot.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frontStatuBar = new View(this);
        frameRoot.addView(frontStatuBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight));
        return frameRoot;
    }

    /** The system status bar's height when the window is translucent, else 0. */
    private int statusBarHeight() {
        if (!fullScreenAble || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        // Looks up the platform's own dimension by name. When it is missing the id is 0, the
        // height is 0 and the status-bar views take no space.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Puts the layout into the content place, replacing what was there. */
    public void setContent(int layoutRes) {
        // Clearing first means a second call replaces the layout instead of stacking both.
        contentLayout.removeAllViews();
        // Attaching to contentLayout adds the inflated views straight into it, with layout params
        // made for that FrameLayout.
        getLayoutInflater().inflate(layoutRes, contentLayout, true);
    }

    /**
     * Puts the layout into the title-bar place, replacing the previous title bar. 0 keeps the
     * current one (a fragment without its own title bar passes 0).
     */
    public void setTitelBar(int layoutRes) {
        if (layoutRes == 0) {
            return;
        }
        // Only one title bar child may exist, because FrameRoot measures and places only the view
        // held in titleBar.
        if (titleBar != null) {
            frameRoot.removeView(titleBar);
        }
        // Passing frameRoot as the parent without attaching lets the XML layout attributes become
        // params for frameRoot before addView.
        titleBar = getLayoutInflater().inflate(layoutRes, frameRoot, false);
        // Keeps an earlier hideFrontTitleBar in effect for a title bar set after it.
        if (!frontTitleBarShown) {
            titleBar.setVisibility(View.GONE);
        }
        frameRoot.addView(titleBar);
    }

    /** Colours the front status bar with a colour resource. */
    public void setFrontStatuColor(int colorRes) {
        frontStatuBar.setBackgroundColor(getResources().getColor(colorRes));
    }

    /** The front status-bar view (toasts are placed below it). */
    public View getStatabar() {
        return frontStatuBar;
    }

    public void hideBackStatuBar() {
        backStatuBar.setVisibility(View.GONE);
    }

    public void hideFrontStatuBar() {
        frontStatuBar.setVisibility(View.GONE);
    }

    /** The content starts right below the back status bar, under the front title bar if shown. */
    public void hideBackTitleBar() {
        backTitleBarShown = false;
        // No visibility changes here, so without a layout request the content would stay where it
        // was until something else triggered a layout.
        frameRoot.requestLayout();
    }

    /** Hides the title bar; the screen may show it again with setVisibility on its root view. */
    public void hideFrontTitleBar() {
        frontTitleBarShown = false;
        // Hides only the current title bar; title bars set later are hidden by setTitelBar through
        // frontTitleBarShown.
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /** Whether onCreate makes the status bar translucent; call before super.onCreate. */
    public void setFullScreenAble(boolean fullScreenAble) {
        this.fullScreenAble = fullScreenAble;
    }

    /** While enabled, a swipe to the right that starts at the left edge finishes the screen. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            // The tracker only watches the events; every event still goes on to super, so the
            // views underneath also receive the swipe.
            trackSwipe(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = ev.getX();
                swipeStartY = ev.getY();
                // dip2px converts the edge width to pixels; a touch that starts farther right is
                // ignored for the whole gesture.
                swipeTracking = swipeStartX <= CommonFuncationHelper.dip2px(this, SWIPE_EDGE_DP);
                break;
            case MotionEvent.ACTION_UP:
                if (swipeTracking) {
                    float dx = ev.getX() - swipeStartX;
                    float dy = Math.abs(ev.getY() - swipeStartY);
                    // The movement must go right (dx is positive), reach the minimum distance and
                    // stay mostly horizontal. For example, dx 300 px with 100 px of vertical drift
                    // closes the screen, while 160 px of drift does not, because 300 is less than
                    // 320.
                    if (dx >= CommonFuncationHelper.dip2px(this, SWIPE_DISTANCE_DP) && dx > 2 * dy) {
                        finish();
                    }
                }
                // Cleared after every UP, so the next gesture starts from a new ACTION_DOWN.
                swipeTracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never finishes the screen, however far it went.
                swipeTracking = false;
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing by default; screens that send messages to handler override it.
     */
    protected void messageHand(Message msg) {
    }

    /**
     * Start, success and finish do nothing here; screens override the ones they need.
     */
    @Override
    public void handleActionStart(String actionName, Object object) {
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
    }

    /** Toasts "serverError"/"exception" messages and Volley errors, longer for longer text. */
    @Override
    public void handleActionError(String actionName, Object object) {
        showErrorToast(actionName, object);
    }

    private void showErrorToast(String actionName, Object object) {
        // For these two action names, the object is the message text itself.
        if (actionName.equals("serverError") || actionName.equals("exception")) {
            String error = (String) object;
            Toast.makeText(this, error, toastTime(error)).show();
        } else if (actionName.equals("volleyError")) {
            // The helper turns the VolleyError into text and may return null, which is handled
            // below.
            String error = VolleyErrorHelper.getMessage((VolleyError) object);
            // The duration is chosen before the default text replaces null, as in BaseFragment.
            int time = toastTime(error);
            // Because time was computed from null, this default text is always shown with the
            // short duration.
            if (error == null) {
                error = "网络错误，请稍后再试！";
            }
            Toast.makeText(this, error, time).show();
        }
    }

    /** A toast takes only its two duration flags: long from 20 characters on, else short. */
    private static int toastTime(String error) {
        // A 25-character message is shown long; a 19-character message or null is shown short.
        return error != null && error.length() >= 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Taps outside the dialog do not close it; only dismissProgressDialog does.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The message is updated on every call, so a dialog already showing can change its text
        // without reopening.
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // The null check lets this be called before any dialog was shown, as onDestroy does.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the login dialog (account and password). A good answer stores the session, closes the
     * dialog and calls loginSucess; a refusal toasts the server's message and keeps the dialog.
     */
    public void login(final DataProvider.LoginSucess loginSucess) {
        // Each call builds a new dialog and provider and keeps neither on the activity, so two
        // calls open two dialogs.
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("登录");
        int padding = CommonFuncationHelper.dip2px(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        final EditText accountEdit = new EditText(this);
        accountEdit.setHint("账号");
        accountEdit.setSingleLine(true);
        layout.addView(accountEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText passwordEdit = new EditText(this);
        passwordEdit.setHint("密码");
        passwordEdit.setSingleLine(true);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final Button submit = new Button(this);
        submit.setText("登录");
        layout.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);

        // Has its own ViewActionHandle, so login results go to the dialog and not to the screen's
        // handleAction methods.
        final DataProvider provider = new DataProvider(this, new ViewActionHandle() {
            @Override
            public void handleActionStart(String actionName, Object object) {
                // Disabled until handleActionFinish, so repeated taps cannot send a second login
                // while one is pending.
                submit.setEnabled(false);
            }

            @Override
            public void handleActionSuccess(String actionName, Object object) {
                // Only the "login" action counts as a success; any other action name is ignored.
                if ("login".equals(actionName)) {
                    saveLogin((UserInfo) object);
                    dialog.dismiss();
                    // loginSucess may be null when the caller only wants the session stored.
                    if (loginSucess != null) {
                        loginSucess.ifSuccessThen();
                    }
                }
            }

            @Override
            public void handleActionError(String actionName, Object object) {
                // Errors are toasted and the dialog stays open, so the user can correct the input
                // and retry.
                showErrorToast(actionName, object);
            }

            @Override
            public void handleActionFinish(String actionName, Object object) {
                submit.setEnabled(true);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the empty check and before sending, so input made
                // only of spaces counts as empty.
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    Toast.makeText(BaseActivity.this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                provider.login(account, password);
            }
        });
        dialog.show();
    }

    private void saveLogin(UserInfo userInfo) {
        ((MainApplication) getApplication()).setUserInfo(userInfo);
        // The user object goes to the application; the flag, ids and bean count are stored in
        // preferences under these key names, which other code must use to read them.
        PreferenceHelper.putBoolean("islogin", true);
        PreferenceHelper.putString("sessionid", userInfo.getSessionid());
        PreferenceHelper.putString("uid", userInfo.getUid());
        PreferenceHelper.putInt("loginBeancount", userInfo.getGoldenbeannum());
        // Listeners (the side menu, the settings page) repaint the user header when this flag
        // turns true; clearing it first makes sure it changes.
        PreferenceHelper.putBoolean("refreshUserInfo", false);
        PreferenceHelper.putBoolean("refreshUserInfo", true);
    }

    /**
     * Sets what the share methods send. The text goes out as plain text with the link appended
     * when the text does not already hold it; the image is not sent.
     */
    public void setShareData(String text, String imageUrl, String linkUrl) {
        // imageUrl is accepted but not stored.
        shareText = text;
        shareLink = linkUrl;
    }

    public void shareWeChat() {
        share("com.tencent.mm", null, "微信");
    }

    public void shareWechatMoments() {
        share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信");
    }

    public void shareSina() {
        share("com.sina.weibo", null, "微博");
    }

    /** Sends the share text to the app (to one of its screens if className is given). */
    private void share(String packageName, String className, String appName) {
        // Checking the package first gives a toast that names the missing app, instead of a failed
        // launch.
        if (!isInstalled(packageName)) {
            Toast.makeText(this, "您还没有安装" + appName, Toast.LENGTH_SHORT).show();
            return;
        }
        String text = shareText == null ? "" : shareText;
        if (!TextUtils.isEmpty(shareLink) && !text.contains(shareLink)) {
            text = text + " " + shareLink;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A class name sends the intent to that one screen of the app; without one, the package
        // chooses its own screen to receive it.
        if (className != null) {
            intent.setClassName(packageName, className);
        } else {
            intent.setPackage(packageName);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, appName + "无法接收分享", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // Flags 0 are enough, because only whether the package exists matters.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The frame's root. Children, in drawing order: the back status bar, the content, the front
     * status bar and the title bar. The content starts below the back status bar and, unless the
     * back title bar is hidden, below the title bar's height; the title bar sits below the front
     * status bar.
     */
    private class FrameRoot extends ViewGroup {

        FrameRoot(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always takes the full size the parent offers, whatever the spec mode, so the frame
            // fills the window.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            // The status bars and the title bar are measured with the parent's specs, so each
            // keeps its own layout height.
            measureChild(backStatuBar, widthMeasureSpec, heightMeasureSpec);
            measureChild(frontStatuBar, widthMeasureSpec, heightMeasureSpec);
            if (titleBar != null) {
                measureChild(titleBar, widthMeasureSpec, heightMeasureSpec);
            }
            // Example: height 1920 with a 72 px back status bar and a 144 px title bar gives
            // content 1704 px tall; hiding the back title bar gives 1848. max(0) keeps the height
            // from going negative when the bars are taller than the frame.
            int contentHeight = Math.max(0, height - contentTop());
            contentLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }

        private int shownHeight(View view) {
            // GONE views take no space; INVISIBLE views still count.
            return view != null && view.getVisibility() != GONE ? view.getMeasuredHeight() : 0;
        }

        private int contentTop() {
            int top = shownHeight(backStatuBar);
            // The title bar is drawn in the front layer, but its height is reserved here so the
            // content starts below it.
            if (backTitleBarShown) {
                top += shownHeight(titleBar);
            }
            return top;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            layoutAt(backStatuBar, 0, width);
            // Uses the same measured heights as onMeasure, so the content's top plus its height
            // ends at the bottom of the frame.
            int contentTop = contentTop();
            contentLayout.layout(0, contentTop, width, contentTop + contentLayout.getMeasuredHeight());
            layoutAt(frontStatuBar, 0, width);
            if (titleBar != null) {
                // Placed below the front status bar, or at the very top when that bar is gone.
                layoutAt(titleBar, shownHeight(frontStatuBar), width);
            }
        }

        private void layoutAt(View view, int top, int width) {
            // GONE views are not laid out again and are not drawn.
            if (view.getVisibility() != GONE) {
                view.layout(0, top, width, top + view.getMeasuredHeight());
            }
        }
    }
}

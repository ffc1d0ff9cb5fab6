/*
 * Holds the session state that screens share through the application object: the logged-in user,
 * the menu's new-item counts and a count of live activities. onCreate prepares the preference and
 * image-loader helpers before any activity runs. It then registers a lifecycle counter, so
 * hasLiveActivity can tell whether any screen still exists.
 */
package com.belnonex.gameguider;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.net.ImageViewLoader;

import java.util.Map;

/** The application: holds the session state shared by the screens and sets up the helpers. */
public class MainApplication extends Application {

    /** The game this build is a guide for; the server keeps its content under this id. */
    private static final int GID = 1;

    /** Whether the home page still shows the notice ticker; closing it hides it until restart. */
    public static boolean showNotice = true;

    /** Gold beans just earned by signing in, shown once by the next game screen. */
    public int num;

    private UserInfo userInfo;

    private Map<String, Integer> menuRedPoint;

    /**
     * Number of activities created and not yet destroyed; only ActivityCounter changes it.
     */
    private int liveActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // A static field can keep its value from an earlier application instance in the same
        // process, so the ticker flag is set again on each start.
        showNotice = true;
        // Runs before any activity, so a screen's onCreate can already read and write preferences.
        PreferenceHelper.init(this);
        // Called only to create the shared loader with the application context; the returned
        // instance is not kept.
        ImageViewLoader.getinstance(this);
        registerActivityLifecycleCallbacks(new ActivityCounter());
    }

    public int getGid() {
        return GID;
    }

    /** The logged-in user, or null when nobody is logged in or the info is not loaded yet. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** New-item counts per menu title, or null before the first answer. */
    public Map<String, Integer> getMenuRedPoint() {
        return menuRedPoint;
    }

    public void setMenuRedPoint(Map<String, Integer> menuRedPoint) {
        this.menuRedPoint = menuRedPoint;
    }

    /** True while some activity of the app is created and not destroyed. */
    public boolean hasLiveActivity() {
        // Two open screens give a count of 2; closing both brings it back to 0, which makes this
        // false.
        return liveActivities > 0;
    }

    /**
     * Counts only create and destroy; start, resume, pause, stop and state saving leave the count
     * unchanged.
     */
    private class ActivityCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            liveActivities++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            liveActivities--;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}

/*
 * A process-wide holder, created on the first getInstance call. The getters return the live lists,
 * so every caller sees and can change the same data. The add methods append without removing
 * duplicates.
 */
package com.belnonex.gameguider.common;

import com.belnonex.gameguider.model.AppInfo;

import java.util.ArrayList;

/** The process-wide lists of promoted games and recommended games, shared by the game screens. */
public class AppInfoManager {

    private static AppInfoManager instance;

    private final ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    private final ArrayList<AppInfo> recommendAppList = new ArrayList<AppInfo>();

    private AppInfoManager() {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized AppInfoManager getInstance() {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        return instance;
    }

    public ArrayList<AppInfo> getAppList() {
        return appList;
    }

    /**
     * Appends to what is already there; to replace the list, call clearAppInfo first.
     */
    public void addAppInfoList(ArrayList<AppInfo> list) {
        appList.addAll(list);
    }

    public void clearAppInfo() {
        appList.clear();
    }

    public ArrayList<AppInfo> getRecommendAppList() {
        return recommendAppList;
    }

    /**
     * Appends the same way; call clearRecommendAppList first to replace the list.
     */
    public void addRecommendAppList(ArrayList<AppInfo> list) {
        recommendAppList.addAll(list);
    }

    public void clearRecommendAppList() {
        recommendAppList.clear();
    }
}

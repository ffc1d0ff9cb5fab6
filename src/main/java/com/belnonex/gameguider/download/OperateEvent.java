/*
 * Carries one tapped view together with the same game's eight download controls, so that
 * DownloadService.onOperate can pick the action by comparing the tapped view with each control by
 * identity. The event is built on a click, read once, and fixed at construction; each getter
 * returns what the constructor received.
 */
package com.belnonex.gameguider.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.view.circleprogress.DonutProgress;

/** Posted when one of a game's download controls is tapped; {@link #getClickedView()} tells which. */
public class OperateEvent {

    /**
     * This view is compared by reference, not by id, so it must be the very instance passed as one
     * of the controls, or the tap does nothing.
     */
    private final View clickedView;
    private final ImageView downloadImageView;
    private final ImageView pauseImageView;
    /**
     * A tap on this ring or on the size view pauses while the game is downloading, and starts or
     * resumes it otherwise.
     */
    private final DonutProgress progress;
    private final TextView sizeTextView;
    private final TextView openTextView;
    private final TextView updateTextView;
    private final TextView installTextView;
    private final TextView waitingTextView;
    /**
     * Its file name decides whether the pause branch applies and which download is started, paused
     * or installed.
     */
    private final AppInfo appInfo;

    public OperateEvent(View clickedView, ImageView downloadImageView, ImageView pauseImageView,
                        DonutProgress progress, TextView sizeTextView, TextView openTextView,
                        TextView updateTextView, TextView installTextView,
                        TextView waitingTextView, AppInfo appInfo) {
        this.clickedView = clickedView;
        this.downloadImageView = downloadImageView;
        this.pauseImageView = pauseImageView;
        this.progress = progress;
        this.sizeTextView = sizeTextView;
        this.openTextView = openTextView;
        this.updateTextView = updateTextView;
        this.installTextView = installTextView;
        this.waitingTextView = waitingTextView;
        this.appInfo = appInfo;
    }

    public View getClickedView() {
        return clickedView;
    }

    public ImageView getDownloadImageView() {
        return downloadImageView;
    }

    public ImageView getPauseImageView() {
        return pauseImageView;
    }

    public DonutProgress getProgress() {
        return progress;
    }

    public TextView getSizeTextView() {
        return sizeTextView;
    }

    public TextView getOpenTextView() {
        return openTextView;
    }

    public TextView getUpdateTextView() {
        return updateTextView;
    }

    public TextView getInstallTextView() {
        return installTextView;
    }

    public TextView getWaitingTextView() {
        return waitingTextView;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}

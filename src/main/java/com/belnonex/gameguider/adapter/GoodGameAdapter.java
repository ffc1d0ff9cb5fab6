/*
 * Shows a list of apps with icon, name and description, and hands each row's download controls
 * over to bus events instead of driving them here. Each bind hides all eight controls, then posts
 * an InitViewEvent carrying them and the row's AppInfo, so a subscriber picks which ones to show.
 * A click on any control finds the cell's holder through its plain index tag into holderList. It
 * reads the row's current position from the keyed tag_download tag and posts an OperateEvent with
 * the clicked view. addData and clearData only change the backing list, so the caller must notify
 * the adapter afterwards.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.download.BusProvider;
import com.belnonex.gameguider.download.InitViewEvent;
import com.belnonex.gameguider.download.OperateEvent;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.view.circleprogress.DonutProgress;

import java.util.ArrayList;

import mhxy.com.kkp.gl.R;

public class GoodGameAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * One entry per inflated cell, in inflation order; entries are only added, never removed, so a
     * holder's index stays valid for the adapter's lifetime.
     */
    private ArrayList<ViewHolder> holderList;
    private ArrayList<AppInfo> list;

    private ImageViewLoader imageViewLoader;

    public GoodGameAdapter(Context context) {
        this.context = context;
        this.holderList = new ArrayList<>();
        this.list = new ArrayList<>();
        // The shared loader is given the application context rather than the context passed in.
        imageViewLoader = ImageViewLoader.getinstance(this.context.getApplicationContext());
    }

    /**
     * Appends to the internal list; nothing is refreshed until the caller notifies the adapter.
     */
    public void addData(ArrayList<AppInfo> list) {
        this.list.addAll(list);
    }

    public void clearData() {
        this.list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_goodgame, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.cell_goodgame_iv);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.cell_goodgame_name_tv);
            holder.summaryTextView = (TextView) convertView.findViewById(R.id.cell_goodgame_summary_tv);
            holder.downloadImageView = (ImageView) convertView.findViewById(R.id.cell_goodgame_download_iv);
            // These plain tags hold the holder's index in holderList, where it is added below. They
            // are never updated on reuse, and onClick uses them only to find the holder.
            holder.downloadImageView.setTag(holderList.size());
            holder.downloadImageView.setOnClickListener(this);
            holder.pauseImageView = (ImageView) convertView.findViewById(R.id.cell_goodgame_pause_iv);
            holder.pauseImageView.setTag(holderList.size());
            holder.pauseImageView.setOnClickListener(this);
            holder.progress = (DonutProgress) convertView.findViewById(R.id.cell_goodgame_progress);
            holder.progress.setTag(holderList.size());
            holder.progress.setOnClickListener(this);
            holder.sizeTextView = (TextView) convertView.findViewById(R.id.cell_goodgame_size_tv);
            holder.sizeTextView.setTag(holderList.size());
            holder.sizeTextView.setOnClickListener(this);
            holder.openTextView = (TextView) convertView.findViewById(R.id.cell_goodgame_open_tv);
            holder.openTextView.setTag(holderList.size());
            holder.openTextView.setOnClickListener(this);
            holder.updateTextView = (TextView) convertView.findViewById(R.id.cell_goodgame_update_tv);
            holder.updateTextView.setTag(holderList.size());
            holder.updateTextView.setOnClickListener(this);
            holder.installTextView = (TextView) convertView.findViewById(R.id.cell_goodgame_install_tv);
            holder.installTextView.setTag(holderList.size());
            holder.installTextView.setOnClickListener(this);
            holder.waitingTextView = (TextView) convertView.findViewById(R.id.cell_goodgame_waiting_tv);
            holder.waitingTextView.setTag(holderList.size());
            holder.waitingTextView.setOnClickListener(this);
            convertView.setTag(holder);
            holderList.add(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reused cells still show the controls of the row they last held; hiding all of them first
        // leaves the InitViewEvent subscriber to show only what fits this app.
        hideView(holder);

        AppInfo appInfo = list.get(position);

        imageViewLoader.loadImageFromUrl(holder.imageView, appInfo.getLogopic().getIconBigUrl());
        holder.nameTextView.setText(appInfo.getName());
        holder.summaryTextView.setText(appInfo.getDescription());
        // Unlike the plain index tags, this keyed tag is rewritten on every bind. For example, the
        // cell with holder index 0 recycled for row 12 keeps plain tag 0 but gets tag_download 12,
        // which is what onClick uses to reach the right AppInfo.
        holder.downloadImageView.setTag(R.id.tag_download, position);
        holder.downloadImageView.setTag(R.id.tag_download_name, appInfo.getFileName());
        BusProvider.getInstance().post(new InitViewEvent(holder.downloadImageView, holder.pauseImageView, holder.progress, holder.sizeTextView, holder.openTextView, holder.updateTextView, holder.installTextView, holder.waitingTextView, appInfo));
        return convertView;
    }

    private void hideView(ViewHolder holder) {
        holder.downloadImageView.setVisibility(View.GONE);
        holder.pauseImageView.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);
        holder.sizeTextView.setVisibility(View.GONE);
        holder.openTextView.setVisibility(View.GONE);
        holder.updateTextView.setVisibility(View.GONE);
        holder.installTextView.setVisibility(View.GONE);
        holder.waitingTextView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        AppInfo appInfo = null;
        // Two steps: the plain tag gives the holder's index in holderList, then that holder's
        // tag_download gives the row position currently bound to the cell.
        ViewHolder holder = holderList.get((Integer) v.getTag());
        if (holder != null) {
            int positon = (Integer) holder.downloadImageView.getTag(R.id.tag_download);
            appInfo = list.get(positon);
        }
        if (appInfo != null) {
            // The clicked view is passed first so the subscriber can tell which control was
            // pressed; the other controls go along so it can switch their visibility.
            BusProvider.getInstance().post(new OperateEvent(v, holder.downloadImageView, holder.pauseImageView, holder.progress, holder.sizeTextView, holder.openTextView, holder.updateTextView, holder.installTextView, holder.waitingTextView, appInfo));
        }
    }

    /**
     * Cached child views of one cell, stored as the cell's tag so findViewById runs only when a
     * cell is inflated.
     */
    public static class ViewHolder {
        ImageView downloadImageView;
        ImageView pauseImageView;
        TextView sizeTextView;
        TextView openTextView;
        TextView updateTextView;
        TextView installTextView;
        TextView waitingTextView;
        DonutProgress progress;
        ImageView imageView;
        TextView nameTextView;
        TextView summaryTextView;
    }
}

/*
 * Shows the details of one AppInfo: its name, background and icon images, description, an optional
 * theme, type and file size, and a set of controls that reflect its download state. The fragment
 * does not change download state itself. When its views are built it posts an InitViewEvent to
 * BusProvider's bus, and on each click it posts an OperateEvent. Both events carry the same eight
 * control views and appInfo, and the bus's subscribers set them up. appInfo is kept as JSON in the
 * arguments so that a recreated fragment can rebuild it.
 */
package com.belnonex.gameguider.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.download.BusProvider;
import com.belnonex.gameguider.download.InitViewEvent;
import com.belnonex.gameguider.download.OperateEvent;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.view.circleprogress.DonutProgress;

import mhxy.com.kkp.gl.R;

/**
 * 应用详情介绍
 */
@SuppressLint("ResourceAsColor")
public class GoodGameInfoFragment extends Fragment implements View.OnClickListener {
	private ImageViewLoader imageViewLoader;
	private TextView nameTextView;
	private ImageView gameImageView;
	private ImageView iconImageView;
	private TextView contentTextView;
	private TextView themeTextView;
	private TextView typeTextView;
	private TextView fileSizeTextView;
	private ImageView downloadImageView;
	private ImageView pauseImageView;
	private TextView sizeTextView;
	private DonutProgress progress;
	/**
	 * These eight views are always passed to the bus together and in the same order.
	 */
	private TextView openTextView, updateTextView, installTextView, waitingTextView;

	/**
	 * Assigned in newInstance, which also keeps it in the arguments as JSON; a fragment the
	 * system recreates reads it back from there. It is dereferenced without a null check in
	 * onActivityCreated, so it must be non-null.
	 */
	private AppInfo appInfo;

	/**
	 * 初始化
	 * 
	 * @param mAppInfo
     */
	public static GoodGameInfoFragment newInstance(AppInfo mAppInfo) {
		GoodGameInfoFragment fragment = new GoodGameInfoFragment();
		fragment.appInfo = mAppInfo;
		Bundle args = new Bundle();
		// Written with the same MyGsonBuilder setup that onActivityCreated uses to read it back.
		args.putString("appinfo", new MyGsonBuilder().createGson().toJson(mAppInfo));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goodgame_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The field is null when the system has recreated the fragment without newInstance, so it
		// is rebuilt from the arguments.
		if (appInfo == null) {
			appInfo = new MyGsonBuilder().createGson().fromJson(getArguments().getString("appinfo"), AppInfo.class);
		}
		imageViewLoader = ImageViewLoader.getinstance(getActivity());
		nameTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_name_tv);
		nameTextView.setText(appInfo.getName());

		gameImageView = (ImageView) getView().findViewById(R.id.fragment_goodgame_info_image);
		// getBackgroundpic() and getLogopic() are dereferenced directly, so both must be present
		// in appInfo.
		imageViewLoader.loadImageFromUrl(gameImageView, appInfo.getBackgroundpic().getOrigUrl());

		iconImageView = (ImageView) getView().findViewById(R.id.fragment_goodgame_info_icon_image);
		imageViewLoader.loadImageFromUrl(iconImageView, appInfo.getLogopic().getIconSmallUrl());

		contentTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_content_tv);
		contentTextView.setText(appInfo.getDescription());

		themeTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_theme_tv);
		fileSizeTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_file_size_tv);

		String theme = appInfo.getTheme();
		// A null or empty theme hides the view with GONE, so it takes no space. The type field
		// below follows the same rule.
		if (TextUtils.isEmpty(theme)) {
			themeTextView.setVisibility(View.GONE);
		} else {
			themeTextView.setVisibility(View.VISIBLE);
			themeTextView.setText(theme);
		}
		typeTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_type_tv);

		String type = appInfo.getType();
		if (TextUtils.isEmpty(type)) {
			typeTextView.setVisibility(View.GONE);
		} else {
			typeTextView.setVisibility(View.VISIBLE);
			typeTextView.setText(appInfo.getType());
		}
		// 文件大小
		if (appInfo.getSize() > 0) {
			fileSizeTextView.setVisibility(View.VISIBLE);
			fileSizeTextView.setText(String.format("%.2fM", appInfo.getSize()));
		} else {
			fileSizeTextView.setVisibility(View.GONE);
		}

		sizeTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_size_tv);
		downloadImageView = (ImageView) getView().findViewById(R.id.fragment_goodgame_info_download_iv);
		downloadImageView.setOnClickListener(this);
		// The file name is stored on the download view under tag_download_name, so anything
		// holding the view can read it.
		downloadImageView.setTag(R.id.tag_download_name, appInfo.getFileName());

		pauseImageView = (ImageView) getView().findViewById(R.id.fragment_goodgame_info_pause_iv);
		pauseImageView.setOnClickListener(this);

		progress = (DonutProgress) getView().findViewById(R.id.fragment_goodgame_info_progress);
		progress.setOnClickListener(this);

		sizeTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_size_tv);
		// The size text is clickable too, so a click on any of the eight controls goes to onClick.
		sizeTextView.setOnClickListener(this);

		openTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_open_tv);
		openTextView.setOnClickListener(this);

		updateTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_update_tv);
		updateTextView.setOnClickListener(this);

		installTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_install_tv);
		installTextView.setOnClickListener(this);

		waitingTextView = (TextView) getView().findViewById(R.id.fragment_goodgame_info_waiting_tv);
		waitingTextView.setOnClickListener(this);

		// Called last, because the event carries every view looked up above.
		refreshItemView();
	}

	/**
	 * 刷新状态
	 */
	public void refreshItemView() {
		// Public, so it can be called again later to post the same views with the current appInfo.
		BusProvider.getInstance()
				.post(new InitViewEvent(downloadImageView, pauseImageView, progress, sizeTextView, openTextView,
						updateTextView, installTextView, waitingTextView, appInfo));
	}

	/**
	 * 点击事件
	 *@param v 控件
     */
	@Override
	public void onClick(View v) {
		// Every control sends the same event. v tells the receiver which view was clicked.
		BusProvider.getInstance()
				.post(new OperateEvent(v, downloadImageView, pauseImageView, progress, sizeTextView, openTextView,
						updateTextView, installTextView, waitingTextView, appInfo));
	}
}

/*
 * Shows two recommended games side by side on one page and reports which one was tapped.
 * newInstance puts both games and their positions into fields and, as Gson JSON, into the
 * arguments. onActivityCreated reads the arguments back only when the fields are empty, then binds
 * the left slot, and the right slot only when a right game exists. Each bound slot stores its
 * position as its view tag, which onClick passes to the listener. The listener lives only in a
 * field, so a fragment rebuilt from its arguments has none and its taps do nothing.
 */
package com.belnonex.gameguider.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.google.gson.Gson;

import mhxy.com.kkp.gl.R;

/**
 * The fragment is the click listener for both slots and tells them apart only by the position tag
 * each slot carries.
 */
@SuppressLint("ResourceAsColor")
public class RecommendGameListFragment extends Fragment implements View.OnClickListener{


    /**
     * Builds a page showing two recommended games side by side. The left game must be non-null.
     * The right game may be null, which leaves that slot unfilled. Each position comes back to the
     * listener unchanged when its side is tapped. The games and positions are also kept in the
     * arguments, so a fragment the system recreates reads them back.
     */
    public static RecommendGameListFragment newInstance(int mLeftPosition, AppInfo mLeftAppInfo, int mRightPosition, AppInfo mRightAppInfo, OnItemClickListener listener) {
        RecommendGameListFragment fragment = new RecommendGameListFragment();
        fragment.leftPosition = mLeftPosition;
        fragment.leftAppInfo = mLeftAppInfo;
        fragment.rightPosition = mRightPosition;
        fragment.rightAppInfo = mRightAppInfo;
        fragment.listener=listener;
        Bundle args = new Bundle();
        Gson gson = new MyGsonBuilder().createGson();
        args.putInt("leftPosition", mLeftPosition);
        // Gson writes a null right game as the JSON literal null, and fromJson turns that back
        // into null, so the right slot stays unfilled after recreation too.
        args.putString("leftAppInfo", gson.toJson(mLeftAppInfo));
        args.putInt("rightPosition", mRightPosition);
        args.putString("rightAppInfo", gson.toJson(mRightAppInfo));
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * 图片加载类
     */
    private ImageViewLoader imageViewLoader;

    /**
     * 左边游戏资料
     */
    private RelativeLayout leftLayout;

    private ImageView leftImageView;

    private TextView leftNameTextView;

    private TextView leftSummaryTextView;

    private int leftPosition;

    private AppInfo leftAppInfo;
    /**
     * 右边游戏资料
     */
    private RelativeLayout rightLayout;

    private ImageView rightImageView;

    private TextView rightNameTextView;

    private TextView rightSummaryTextView;

    private int rightPosition;

    private AppInfo rightAppInfo;

    private OnItemClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recommend_game_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the left game is checked, since it is required; a non-null left game means
        // newInstance set the fields on this same object.
        if (leftAppInfo == null) {
            Gson gson = new MyGsonBuilder().createGson();
            leftPosition = getArguments().getInt("leftPosition");
            leftAppInfo = gson.fromJson(getArguments().getString("leftAppInfo"), AppInfo.class);
            rightPosition = getArguments().getInt("rightPosition");
            rightAppInfo = gson.fromJson(getArguments().getString("rightAppInfo"), AppInfo.class);
        }
        imageViewLoader = ImageViewLoader.getinstance(getActivity());
        leftLayout = (RelativeLayout) getView().findViewById(R.id.fragment_recommend_game_list_left);
        leftLayout.setOnClickListener(this);
        // The position is boxed into an Integer tag, which onClick casts back; for example a left
        // position of 4 makes a left tap call onItemClick(4).
        leftLayout.setTag(leftPosition);
        leftImageView = (ImageView) getView().findViewById(R.id.fragment_recommend_game_list_left_iv);
        // getLogopic() is dereferenced directly, so every game shown needs a logo object.
        imageViewLoader.loadImageFromUrl(leftImageView, leftAppInfo.getLogopic().getIconBigUrl());
        leftNameTextView = (TextView) getView().findViewById(R.id.fragment_recommend_game_list_left_name_tv);
        leftNameTextView.setText(leftAppInfo.getName());
        leftSummaryTextView = (TextView) getView().findViewById(R.id.fragment_recommend_game_list_left_summary_tv);
        leftSummaryTextView.setText(leftAppInfo.getDescription());

        rightLayout = (RelativeLayout) getView().findViewById(R.id.fragment_recommend_game_list_right);
        // Without a right game this slot gets no click listener or tag, so it can never reach
        // onClick with a null tag.
        if (rightAppInfo != null) {
            rightLayout.setVisibility(View.VISIBLE);
            rightLayout.setOnClickListener(this);
            rightLayout.setTag(rightPosition);
            rightImageView = (ImageView) getView().findViewById(R.id.fragment_recommend_game_list_right_iv);
            imageViewLoader.loadImageFromUrl(rightImageView, rightAppInfo.getLogopic().getIconBigUrl());
            rightNameTextView = (TextView) getView().findViewById(R.id.fragment_recommend_game_list_right_name_tv);
            rightNameTextView.setText(rightAppInfo.getName());
            rightSummaryTextView = (TextView) getView().findViewById(R.id.fragment_recommend_game_list_right_summary_tv);
            rightSummaryTextView.setText(rightAppInfo.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
       if (listener!=null){
           // The cast holds because only the two layouts register this listener, and each gets its
           // Integer tag just before.
           listener.onItemClick((Integer) v.getTag());
       }
    }

    /**
     * Receives the position given to newInstance for the tapped side, not an index within this
     * page.
     */
    public interface OnItemClickListener{
        public void onItemClick(int position);
    }
}

/*
 * Runs a feedback chat on the Umeng feedback SDK's default conversation. fillView relies on
 * initData having already built the adapter around that conversation. sync() uploads pending user
 * replies and fetches developer replies. It runs when the screen opens, on pull-to-refresh and
 * after each send. Its callback stops the refresh spinner, redraws the list and scrolls to the
 * newest entry.
 */
package com.belnonex.gameguider.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.adapter.ReplyAdapter;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

import mhxy.com.kkp.gl.R;

public class FeedBackActivity extends BaseActivity {
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private TextView sendTextView;
	private EditText contentEditText;
	private ImageView backImageView;
	private Conversation mConversation;
	private ReplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreenAble(false);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_feedback);
		setTitelBar(R.layout.titlebar_feedback);
		setFrontStatuColor(R.color.titlebar_back_two_primary);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
		listView = (ListView) findViewById(R.id.fb_reply_list);
		sendTextView = (TextView) findViewById(R.id.fb_send_btn);
		contentEditText = (EditText) findViewById(R.id.fb_send_content);
		backImageView = (ImageView) findViewById(R.id.image_back);

	}

	@Override
	public void initData() {
		// The adapter wraps the conversation object itself, so notifyDataSetChanged after a sync
		// shows whatever replies the conversation now holds.
		FeedbackAgent agent = new FeedbackAgent(this);
		mConversation = agent.getDefaultConversation();
		adapter = new ReplyAdapter(this, mConversation);
		// The first sync on opening pulls any replies already waiting.
		sync();

	}

	@Override
	public void fillView() {
		listView.setAdapter(adapter);
	}

	@Override
	public void initListener() {

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			/**
			 * 下拉刷新
			 *
			 * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
			 */
			@Override
			public void onRefresh() {
				sync();
			}
		});

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		sendTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is ignored. Accepted text is stored trimmed.
				if (!contentEditText.getText().toString().trim().equals("")) {

					mConversation.addUserReply(contentEditText.getText().toString().trim());
					// Clears the box after the reply is queued locally; the sync below sends it.
					contentEditText.setText("");
					sync();
				}
			}
		});
	}

	private void sync() {
		mConversation.sync(new SyncListener() {

			/**
			 * 获取未同步到服务器的用户反馈回调方法
			 *
			 * @param replyList
			 *            未发送到服务器的用户反馈列表
			 */
			@Override
			public void onSendUserReply(List<Reply> replyList) {

			}

			/**
			 * 获取开发者回复后默认的回调方法
			 *
			 * @param replyList
			 *            开发者还没有读取的回复列表
			 */
			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				// Only this callback clears the spinner; onSendUserReply does nothing.
				swipeRefreshLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				// Selects the position just past the last reply, so 5 replies gives
				// setSelection(5), which moves the list to its end.
				listView.setSelection(mConversation.getReplyList().size());
			}
		});
	}

}

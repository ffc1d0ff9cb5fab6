/*
 * Shows the details of one pushed game. The intent's "push_content" JSON is parsed into an
 * AppInfo, which is passed to a GoodGameInfoFragment placed in the page frame. The activity closes
 * itself in onCreate when the "isgameshow" preference is "0". fillView uses the fragment manager
 * that initViewFromXML stores, so initViewFromXML has to run first.
 */
package com.belnonex.gameguider.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.fragment.GoodGameInfoFragment;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.AppInfo;

import mhxy.com.kkp.gl.R;

@SuppressLint("ResourceAsColor")
public class PushGameActivity extends BaseActivity{
	private ImageView backImageView;
  	private AppInfo appInfo;
  	private FragmentManager fragmentManager;
	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_goodgame);
		setFrontStatuColor(R.color.primary_color);
		setContent(R.layout.activity_pushgame);
		
		fragmentManager=getSupportFragmentManager();
		backImageView=(ImageView) findViewById(R.id.image_back);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "0" is also the default, so an unset preference closes this screen; StartPageActivity
		// only opens it when the value is "1".
		String isgameshow=PreferenceHelper.getString("isgameshow", "0");
		if(isgameshow.equals("0")){
			finish();
		}
	}

	@Override
	public void initData() {
		String content= getIntent().getStringExtra("push_content");
		Gson gson=new MyGsonBuilder().createGson();
		// Gson returns null for a null string, so a missing extra leaves appInfo null.
		appInfo=gson.fromJson(content, AppInfo.class);
	}

	@Override
	public void fillView() {
		// With no parsed game, no fragment is added and the frame stays empty.
		if(appInfo!=null){
			GoodGameInfoFragment fragment=GoodGameInfoFragment.newInstance(appInfo);
			FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.pushgame_frame, fragment);
			fragmentTransaction.commit();
		}
		
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					finish();
			}
		});
	}

}

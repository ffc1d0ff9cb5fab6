/*
 * Edits the user's email. The field is prefilled from the "email" extra, and the clear icon
 * empties it. Submit trims the text and shows a toast if it is empty or fails the address pattern;
 * otherwise it sends the text through DataProvider.modifyEmail. When the "modifyEmail" action
 * succeeds, a toast is shown and the screen closes.
 */
package com.belnonex.gameguider.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.provider.DataProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mhxy.com.kkp.gl.R;

public class ModifyEmailActivity extends BaseActivity {
	private ImageView backImageView;
	private EditText emailEditText;
	private TextView submitTextView;
	private ImageView cancleImageView;
	private DataProvider provider;

	@SuppressLint("ResourceAsColor")
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_modify_email);
		setTitelBar(R.layout.titlebar_modify_email);
		setFrontStatuColor(R.color.titlebar_back_two_primary);
		backImageView = (ImageView) findViewById(R.id.image_back);
		emailEditText = (EditText) findViewById(R.id.edit_act_modifyemail);
		submitTextView = (TextView) findViewById(R.id.text_act_modifyemail);
		cancleImageView = (ImageView) findViewById(R.id.image_act_modifyemail);
	}

	@Override
	public void initData() {
		// Needs an "email" extra on the launching intent; the value is read as an Object and cast
		// to String.
		String email = (String) getIntent().getExtras().get("email");
		emailEditText.setText(email);
		provider=new DataProvider(this, this);
	}

	@Override
	public void fillView() {

	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyEmailActivity.this.finish();
			}
		});
		cancleImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailEditText.setText("");
			}
		});
		submitTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(emailEditText.getText().toString().trim().equals("")){
					Toast.makeText(ModifyEmailActivity.this, "邮箱不能为空", 1000).show();
				}else{
					Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
					Matcher matcher = pattern.matcher(emailEditText.getText().toString().trim());
					if(!matcher.matches()){
						Toast.makeText(ModifyEmailActivity.this, "请填写正确的邮箱格式！", 1000).show();
					}else{
						// The screen stays open until the base class reports a successful
						// "modifyEmail".
						provider.modifyEmail(emailEditText.getText().toString().trim());
					}
				}
			}
		});
	}
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if(actionName.equals("modifyEmail")){
			Toast.makeText(ModifyEmailActivity.this, "邮箱修改成功", 1000).show();
			this.finish();
		}
	}

}

/*
 * Changes the password from three fields. The submit checks run in order: old, new and confirm
 * each non-empty, then new and confirm each 6 to 16 characters, then new equal to confirm. The
 * first failing check shows its toast and stops. If all pass, the trimmed old and new values go to
 * DataProvider.modifyPwd. A successful "modifyPwd" action shows a toast and closes the screen.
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

import mhxy.com.kkp.gl.R;

public class ModifyPwdActivity extends BaseActivity {
	private ImageView backImageView;
	private EditText oldpwdEditText;
	private EditText newpwdEditText;
	private EditText confrimpwdEditText;
	private TextView submitTextView;
	private DataProvider provider;

	@SuppressLint("ResourceAsColor")
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_modify_pwd);
		setTitelBar(R.layout.titlebar_modify_pwd);
		setFrontStatuColor(R.color.titlebar_back_two_primary);
		backImageView = (ImageView) findViewById(R.id.image_back);
		oldpwdEditText = (EditText) findViewById(R.id.edit_act_modifypwd_old);
		newpwdEditText = (EditText) findViewById(R.id.edit_act_modifypwd_new);
		confrimpwdEditText = (EditText) findViewById(R.id.edit_act_modifypwd_confirm);
		submitTextView = (TextView) findViewById(R.id.text_act_modifypwd);
	}

	@Override
	public void initData() {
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
				ModifyPwdActivity.this.finish();
			}
		});
		submitTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked for the old password; its length is left to the server
				// call.
				if(oldpwdEditText.getText().toString().trim().equals("")){
					Toast.makeText(ModifyPwdActivity.this, "旧密码不能为空", 1000).show();
				}else if(newpwdEditText.getText().toString().trim().equals("")){
					Toast.makeText(ModifyPwdActivity.this, "新密码不能为空", 1000).show();
				}else if(confrimpwdEditText.getText().toString().trim().equals("")){
					Toast.makeText(ModifyPwdActivity.this, "确认密码不能为空", 1000).show();
				}else if(confrimpwdEditText.getText().toString().trim().length()<6 || confrimpwdEditText.getText().toString().trim().length()>16 ||
						newpwdEditText.getText().toString().trim().length()<6 || newpwdEditText.getText().toString().trim().length()>16 ){
					// Reached when either the new or the confirm value, after trimming, is shorter
					// than 6 or longer than 16. For example, a 5-character new password stops here
					// even if the two fields match.
					Toast.makeText(ModifyPwdActivity.this, "密码长度为6-16个字符", 1000).show();
				}
				else{
					// Equality is tested last, so this message only appears when both values
					// already have a valid length.
					if(!newpwdEditText.getText().toString().trim().equals(confrimpwdEditText.getText().toString().trim())){
						Toast.makeText(ModifyPwdActivity.this, "确认密码有误，请重新输入", 1000).show();
					}else{
						// Both passwords are sent trimmed, so leading and trailing spaces typed by
						// the user are dropped.
						provider.modifyPwd(oldpwdEditText.getText().toString().trim(),newpwdEditText.getText().toString().trim());
					}
				}
			}
		});
	}
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if(actionName.equals("modifyPwd")){
			Toast.makeText(ModifyPwdActivity.this, "密码修改成功", 1000).show();
			this.finish();
		}
	}
}

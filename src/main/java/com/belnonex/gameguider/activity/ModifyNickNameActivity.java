/*
 * Edits the user's nickname. The field is prefilled from the "nick" extra, and the clear icon
 * empties it. Submit trims the text and checks, in order, that it is not empty, that it is 4 to 16
 * characters long and that it is not all digits. The first failing check shows a toast; if all
 * pass, the text is sent through DataProvider.modifyNick. A successful "modifyNick" action shows a
 * toast and closes the screen.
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

public class ModifyNickNameActivity extends BaseActivity {
	private ImageView backImageView;
	private EditText nickEditText;
	private TextView submitTextView;
	private ImageView cancleImageView;
	private DataProvider provider;

	@SuppressLint("ResourceAsColor")
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_modify_nickname);
		setTitelBar(R.layout.titlebar_modify_nickname);
		setFrontStatuColor(R.color.titlebar_back_two_primary);
		backImageView = (ImageView) findViewById(R.id.image_back);
		cancleImageView = (ImageView) findViewById(R.id.image_act_modifynick);
		nickEditText = (EditText) findViewById(R.id.edit_act_modifynick);
		submitTextView = (TextView) findViewById(R.id.text_act_modifynick);
	}

	@Override
	public void initData() {
		// Needs a "nick" extra on the launching intent; the value is cast from Object to String.
		String nick = (String) getIntent().getExtras().get("nick");
		nickEditText.setText(nick);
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
				ModifyNickNameActivity.this.finish();
			}
		});
		cancleImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nickEditText.setText("");
			}
		});
		submitTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(nickEditText.getText().toString().trim().equals("")){
					Toast.makeText(ModifyNickNameActivity.this, "昵称不能为空", 1000).show();
				}else if(nickEditText.getText().toString().trim().length()>16 || nickEditText.getText().toString().trim().length()<4){
					Toast.makeText(ModifyNickNameActivity.this, "昵称为4-16个字符", 1000).show();
				}else{
					// With matches(), [0-9]* must cover the whole text, so "12345" is rejected and
					// "1234a" is accepted. The empty string would also match, but it was already
					// rejected above.
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher matcher = pattern.matcher(nickEditText.getText().toString().trim());
					if(matcher.matches()){ 
						Toast.makeText(ModifyNickNameActivity.this, "昵称不能为纯数字！", 1000).show();
					}else{
						provider.modifyNick(nickEditText.getText().toString().trim());
					}
				}
			}
		});
	}
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// Other action names are left to the base class only.
		if(actionName.equals("modifyNick")){
			Toast.makeText(ModifyNickNameActivity.this, "昵称修改成功", 1000).show();
			this.finish();
		}
	}
}

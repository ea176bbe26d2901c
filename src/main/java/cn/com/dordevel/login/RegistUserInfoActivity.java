/*
 * Collects a nickname, gender and avatar after registration, posts them as one multipart request,
 * then stores the returned profile in the application object and leaves the login flow. The avatar
 * comes from ModifyAvatarPopActivity, whose result sets phothUri and swaps avatarBtn for a
 * preview. submit() reads phothUri, the nickname field and the checked gender button when it
 * builds the request. The submit button posts directly only when the nickname isn't blank and an
 * avatar is set; without an avatar, a dialog lets the user post anyway or go pick one.
 */
package cn.com.dordevel.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.UserInfoDataBeans;
import cn.com.dordevel.more.ModifyAvatarPopActivity;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.MultipartGsonRequest;
import cn.com.dordevel.util.http.MultipartRequestParams;
import cn.com.dordevel.util.volley.Request;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ExposeDialog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;

public class RegistUserInfoActivity extends BaseFragmentActivity {
	private RadioGroup genderGroup;
	private ImageView avatar;
	private TextView avatarBtn;
	private TextView submit;
	private EditText nickname;
	/**
	 * Request code used by all three ways of opening the avatar picker; onActivityResult only
	 * accepts results that carry it.
	 */
	private int GET_AVATAR = 2;
	/**
	 * Set only in onActivityResult; null means no avatar has been picked, which makes the submit
	 * button show the tips dialog instead of posting.
	 */
	private android.net.Uri phothUri = null;
	/**
	 * One queue per activity, created in onCreate and used by every submit() call.
	 */
	private RequestQueue mQueue = null;
	/**
	 * Created on the first submit without an avatar and reused after that.
	 */
	private ExposeDialog exposeDialog = null ;
	private TextView del_num1 = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_user_info);
		setTitle("个人资料");
		mQueue = Volley.newRequestQueue(this);
		avatarBtn = (TextView) findViewById(R.id.avatarBtn);
		avatarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistUserInfoActivity.this, ModifyAvatarPopActivity.class);
				startActivityForResult(intent, GET_AVATAR);
			}
		});
		avatar = (ImageView) findViewById(R.id.avatar);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistUserInfoActivity.this, ModifyAvatarPopActivity.class);
				startActivityForResult(intent, GET_AVATAR);
			}
		});
		nickname = (EditText) findViewById(R.id.nickname);
		// del_num1 is looked up further down in onCreate; this watcher only fires on later edits,
		// so the field is set by then.
		nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Show the clear button while the field holds any text
				if(s.length() > 0){
					del_num1.setVisibility(View.VISIBLE);
				}else{
					del_num1.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		del_num1 = (TextView)findViewById(R.id.del_num1);
		del_num1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickname.setText("");
			}
		});

		genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
		RadioButton male = (RadioButton) findViewById(R.id.rb_male);
		RadioButton female = (RadioButton) findViewById(R.id.rb_female);
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(getApplicationContext(), male);
		Util.checkBoxOrRadioButtonAddPaddingInHighAPI(getApplicationContext(), female);

		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trim plus isBlank rejects whitespace-only nicknames, but submit() sends the
				// untrimmed text.
				if(StringUtils.isBlank(nickname.getText().toString().trim())){
					Toast.makeText(RegistUserInfoActivity.this, "昵称不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if(phothUri == null){
					showAvatarTipsDailog(R.layout.userinfo_dialog_layout);
					return;
				}
				submit();
			}
		});
		((GlobalVariable)getApplication()).umengEvent(RegistUserInfoActivity.this, "PERSONAL_PROFILE_OPEN");
	}

	@Override
	public void onBackPressed() {
		((GlobalVariable)getApplication()).umengEvent(RegistUserInfoActivity.this, "PERSONAL_PROFILE_BACK");
		super.onBackPressed();
	}
	
	@Override
	protected void finishingToDo() {
		((GlobalVariable)getApplication()).umengEvent(RegistUserInfoActivity.this, "PERSONAL_PROFILE_BACK");
		super.finishingToDo();
	}

	private void submit() {
		// The loading view stays up until the success or the error listener dismisses it.
		showLoadingView(false);
		String url = ((GlobalVariable)getApplication()).getSaveUserInfo();
		MultipartRequestParams params = new MultipartRequestParams();
		// Any state other than the male button being checked, including no selection, sends "2".
		params.put("gender", genderGroup.getCheckedRadioButtonId() == R.id.rb_male ? "1" : "2");
		params.put("nick", nickname.getText().toString());
		if(phothUri != null){
			try {
				params.put("avatar",new File(new URI(phothUri.toString()).getPath()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		MultipartGsonRequest<UserInfoDataBeans> gsonRequest = new MultipartGsonRequest<UserInfoDataBeans>(this, Request.Method.POST, url, UserInfoDataBeans.class, new Response.Listener<UserInfoDataBeans>() {
			@Override
			public void onResponse(UserInfoDataBeans bean) {
				// After dismissing, the reply's nick, avatar and gender are copied into the
				// application object and the edit-nickname flag is reset to 0.
				dismissLoadingView();
				((GlobalVariable) getApplication()).setNickname(bean.getData().getNick());
				((GlobalVariable) getApplication()).setAvatar(bean.getData().getAvatar());
				((GlobalVariable) getApplication()).setGender(bean.getData().getGender());
				((GlobalVariable) getApplication()).setEditNickName(0);
				// finishAffinity needs API 16, so older devices instead relaunch the intent saved
				// before login with CLEAR_TOP, which closes the activities above it, and then drop
				// the saved intent.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					Intent it = ((GlobalVariable) getApplication()).getLoginBeforeIntent();
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					RegistUserInfoActivity.this.startActivity(it);
					((GlobalVariable) getApplication()).clearLoginBeforeIntent();
				}
				else
					finishAffinity();
				
				// Sent on both branches, so local receivers of refresh_bargain_order_status reload
				// once the profile is saved.
				Intent broadcastIntent = new Intent("refresh_bargain_order_status");
			    LocalBroadcastManager.getInstance(RegistUserInfoActivity.this).sendBroadcast(broadcastIntent);
			}
		}, new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				dismissLoadingView();
			}
		}, params);
		mQueue.add(gsonRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, other request codes and results without data are ignored, and phothUri
		// keeps its last value in those cases.
		if (resultCode == RESULT_OK && requestCode == GET_AVATAR && data != null) {
			phothUri = data.getData();
			try {
				// If the URI doesn't parse, the preview stays empty, but phothUri is still kept
				// and the preview still replaces the button.
				avatar.setImageDrawable(Drawable.createFromPath(new URI(phothUri.toString()).getPath()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			avatar.setVisibility(View.VISIBLE);
			avatarBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Confirm posts without an avatar; cancel opens the picker again. The dialog is built only
	 * once, so the layoutID from the first call is the one used.
	 */
	private void showAvatarTipsDailog(int layoutID) {
		if (exposeDialog == null) {
			exposeDialog = new ExposeDialog(RegistUserInfoActivity.this, layoutID,
					new ExposeDialog.OnConfirm2ClickListener() {

						@Override
						public void onConfirmClick(String s) {
							submit();
						}
					}, new ExposeDialog.OnCancel2ClickListener() {

						@Override
						public void onCancelClickListener() {
							Intent intent = new Intent(RegistUserInfoActivity.this, ModifyAvatarPopActivity.class);
							startActivityForResult(intent, GET_AVATAR);
						}
					});
		}
		exposeDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;

		switch (item.getItemId()) {
		// The up button logs the same back event as onBackPressed before finishing.
		case android.R.id.home:
			((GlobalVariable)getApplication()).umengEvent(RegistUserInfoActivity.this, "PERSONAL_PROFILE_BACK");
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}
}

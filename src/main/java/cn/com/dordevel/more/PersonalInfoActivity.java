/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday and tags, and
 * links to the password and phone screens. onCreate fills the views from the values held by
 * GlobalVariable and from a "birth" extra, then creates a Volley queue and a main-thread Handler
 * and fetches the tag list. Each network callback only stores data and posts a message (HTTP_INIT,
 * HTTP_TAG or HTTP_ERROR). The Handler then redraws the views and hides the loading view. Gender
 * and birthday changes go through submitforModify, and a picked avatar is uploaded as a multipart
 * request.
 */
package cn.com.dordevel.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.GetUserTagsBaseBean;
import cn.com.dordevel.beans.UserTagsBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.login.MotifyPhoneActivity;
import cn.com.dordevel.login.MotifyPswActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.http.MultipartGsonRequest;
import cn.com.dordevel.util.http.MultipartRequestParams;
import cn.com.dordevel.util.volley.Request.Method;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.DatePicker;
import cn.com.dordevel.widget.RoundImageView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 *  个人资料首页
 */
public class PersonalInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String LOGTAG = "PersonalInfoActivity:";
	/**
	 * Request codes that onActivityResult uses to tell apart the results of the avatar, nickname
	 * and label screens.
	 */
	private static final int MODIFY_AVATAR_REQUESTCODE = 1;
	private static final int MODIFY_NICKNAME_REQUESTCODE = 2;
	private static final int MODIFY_MY_LABEL_REQUESTCODE = 3;
	/**
	 * Message codes for the Handler: HTTP_INIT redraws the profile fields, HTTP_TAG redraws the
	 * tag text, and HTTP_ERROR only hides the loading view.
	 */
	private static final int HTTP_INIT = 1001;
	private static final int HTTP_ERROR = 1002;
	private static final int HTTP_TAG = 1003;
	private Handler handler;
	private RoundImageView avatar = null;
	private TextView change_avatar = null;

	private LinearLayout modifyNickNameBtn = null;
	private TextView nickNameTv = null;

	private ImageView gender_m = null;
	private ImageView gender_w = null;

	private LinearLayout modifyBirthBtn = null;
	private TextView birthTv = null;

	private LinearLayout modifyLableBtn = null;
	private TextView myLabelTv = null;

	private RelativeLayout modifyPwdBtn = null;
	private LinearLayout modifyPhonesBtn = null;
	private RequestQueue mQueue=null;
	/**
	 * Stays null until the tag request answers. The label screen can replace it with its "result"
	 * list.
	 */
	private ArrayList<UserTagsBean> tagsList=null;
	/**
	 * Year-month-day text joined by "-". showYearMonthPicker splits it and reads three parts.
	 */
	private String birth="1990-01-01";
	private DatePicker yearMonthPickerDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		getActionBar().hide();
		// Read before initData so that birthTv shows the passed birthday instead of the default.
		if (getIntent().hasExtra("birth")) {
			birth=getIntent().getStringExtra("birth");
		}
		clearCacheNickName();
		initViews();
		initData();
		// Created before getDataFromServer, which adds its request to this queue.
		mQueue = Volley.newRequestQueue(this);
		// Created on the UI thread, so messages from network callbacks are handled there and may
		// touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HTTP_INIT:
						reinitData(msg);
						dismissLoadingView();
						break;
					case HTTP_ERROR:
						dismissLoadingView();
						break;
					case HTTP_TAG:
						showTags();
						dismissLoadingView();
						break;
				}
			}
		};
		showLoadingView(true);
		getDataFromServer();
	}

	@Override
	public void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_btn:
				finish();
				break;
			// The avatar image and the text beside it open the same picker.
			case R.id.avatar:
			case R.id.change_avatar:
				Intent intent_avatar = new Intent(PersonalInfoActivity.this,
						ModifyAvatarPopActivity.class);
				startActivityForResult(intent_avatar, MODIFY_AVATAR_REQUESTCODE);
				break;
			case R.id.modifyNickNameBtn:
				Intent intent_nick_name = new Intent(PersonalInfoActivity.this,
						ModifyNickActivity.class);
				intent_nick_name.putExtra("nick_name", ((GlobalVariable)getApplication()).getNickname());
				startActivityForResult(intent_nick_name, MODIFY_NICKNAME_REQUESTCODE);
				break;
			case R.id.gender_m:
				updateGender(R.id.gender_m);
				break;
			case R.id.gender_w:
				updateGender(R.id.gender_w);
				break;
			case R.id.modifyBirthBtn:
				showYearMonthPicker();
				break;
			case R.id.modifyLableBtn:
				// Does nothing until the tags have loaded and the list has at least one entry.
				if (tagsList!=null && !tagsList.isEmpty()) {
					Intent intent_chose_my_label = new Intent(PersonalInfoActivity.this,
							ChooseMyLabelActivity.class);
					intent_chose_my_label.putParcelableArrayListExtra("data", tagsList);
					startActivityForResult(intent_chose_my_label, MODIFY_MY_LABEL_REQUESTCODE);
				}
				break;
			case R.id.modifyPwdBtn:
				Intent intent_willingness = new Intent(PersonalInfoActivity.this,
						MotifyPswActivity.class);
				startActivity(intent_willingness);
				//友盟自定义事件：设置密码
				((GlobalVariable) getApplication()).umengEvent(this, "SET_UP_PASSWORD");
				break;
			case R.id.modifyPhonesBtn:
				Intent intent_precontact = new Intent(PersonalInfoActivity.this,
						MotifyPhoneActivity.class);
				startActivity(intent_precontact);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns the chosen image as a Uri. The loading view shown here is hidden by
		// HTTP_INIT or HTTP_ERROR after the upload.
		if (MODIFY_AVATAR_REQUESTCODE == requestCode && resultCode == RESULT_OK) {
			if (data != null) {
				showLoadingView(false);
				Uri uri = data.getData();
				submitForAvatar(uri);
			}
		} else if (MODIFY_NICKNAME_REQUESTCODE == requestCode && resultCode == RESULT_OK) {
			// Shows the new nickname from the "result" extra. No request is sent from here.
			String nick_name = data.getStringExtra("result");
			nickNameTv.setText(nick_name);
		}else if (MODIFY_MY_LABEL_REQUESTCODE == requestCode && resultCode == RESULT_OK) {
			// The label screen returns the whole list with updated selected flags, and showTags
			// re-renders it.
			tagsList = data.getParcelableArrayListExtra("result");
			showTags();
		}

	}


	private void initViews() {
		avatar = (RoundImageView) findViewById(R.id.avatar);
		avatar.setBorderThickness(2);
		avatar.setBorderColor(Color.WHITE);
		change_avatar = (TextView) findViewById(R.id.change_avatar);
		modifyNickNameBtn = (LinearLayout) findViewById(R.id.modifyNickNameBtn);
		nickNameTv=(TextView)findViewById(R.id.nickNameTv);
		gender_m = (ImageView) findViewById(R.id.gender_m);
		gender_w = (ImageView) findViewById(R.id.gender_w);
		modifyBirthBtn = (LinearLayout) findViewById(R.id.modifyBirthBtn);
		birthTv = (TextView) findViewById(R.id.birthTv);
		modifyLableBtn = (LinearLayout) findViewById(R.id.modifyLableBtn);
		myLabelTv = (TextView) findViewById(R.id.myLabelTv);
		modifyPwdBtn = (RelativeLayout) findViewById(R.id.modifyPwdBtn);
		modifyPhonesBtn = (LinearLayout) findViewById(R.id.modifyPhonesBtn);

		findViewById(R.id.return_btn).setOnClickListener(this);
		avatar.setOnClickListener(this);
		change_avatar.setOnClickListener(this);
		modifyNickNameBtn.setOnClickListener(this);
		gender_m.setOnClickListener(this);
		gender_w.setOnClickListener(this);
		modifyBirthBtn.setOnClickListener(this);
		modifyLableBtn.setOnClickListener(this);
		modifyPwdBtn.setOnClickListener(this);
		modifyPhonesBtn.setOnClickListener(this);
		// Builds the date dialog once, ahead of the first birthday tap.
		initYearMonthPicker();
	}
	/**
	 * Redraws from app state. A gender of "2" highlights the female icon, and any other value,
	 * null included, highlights the male one.
	 */
	private void initData(){
		String avatar_url = ((GlobalVariable) getApplication()).getAvatar();
		String nick_name =((GlobalVariable) getApplication()).getNickname();
		String gender=((GlobalVariable) getApplication()).getGender();
		loadImage(avatar_url, avatar);
		nickNameTv.setText(nick_name);
		if("2".equals(gender)){//2 女
			gender_w.setBackgroundResource(R.drawable.gender_w_c);
			gender_m.setBackgroundResource(R.drawable.gender_m_n);
		}else{//1 男
			gender_m.setBackgroundResource(R.drawable.gender_m_c);
			gender_w.setBackgroundResource(R.drawable.gender_w_n);
		}
		birthTv.setText(birth);
	}
	/**
	 * arg1 comes from submitforModify: 1 stores the new gender in app state before redrawing, and
	 * 2 replaces birth. Avatar uploads use sendEmptyMessage, so arg1 is 0 and only the redraw
	 * runs, reading the avatar URL already stored in the response callback.
	 */
	private void reinitData(Message msg) {
		String value=(String)msg.obj;
		if(msg.arg1==1){//gender
			((GlobalVariable) getApplication()).setGender(value);
			initData();
		}else if(msg.arg1==2){//birth
			birth=value;
			initData();
		}else{
			initData();
		}
	}
	/**
	 * Shows selected tags (selected == 1) only. For example, "a" gives "a", "a","b" gives "a、b",
	 * and "a","b","c" gives "a、b...". No selected tags, or no list, leaves the text empty.
	 */
	private void showTags(){
		myLabelTv.setText("");
		List<String> tags=new ArrayList<String>();
		if(tagsList!=null && !tagsList.isEmpty()){
			for(UserTagsBean bean:tagsList){
				if(1==bean.getSelected()){
					tags.add(bean.getTag_name());
				}
			}
			if(tags.size()==2){
				myLabelTv.setText(tags.get(0)+"、"+tags.get(1));
			}else if(tags.size()>2){
				myLabelTv.setText(tags.get(0)+"、"+tags.get(1)+"...");
			}else if(tags.size()==1){
				myLabelTv.setText(tags.get(0));
			}
		}
	}
	/**
	 * Sends a request only when the tap changes the stored value: male is sent only when the
	 * stored value is "2", and female only when it is "1". If the stored value is neither, neither
	 * tap sends anything.
	 */
	private void updateGender(int vid){
		String gender=((GlobalVariable) getApplication()).getGender();
		if(vid==R.id.gender_m){
			if("2".equals(gender)){//女修改为男
				submitforModify("1",1);
			}
		}else{
			if("1".equals(gender)){//男修改为女
				submitforModify("2",1);
			}
		}
	}
	/**
	 * The years allowed run from 1950 to the current year.
	 */
	private void initYearMonthPicker() {		
		if (yearMonthPickerDialog == null) {
			yearMonthPickerDialog = new DatePicker(this,
					0, true);
			Calendar nowCalendar = Calendar.getInstance();
			int year = nowCalendar.get(Calendar.YEAR);
			yearMonthPickerDialog.setRange(1950, year);
			yearMonthPickerDialog.setTitleText("选择日期");
			yearMonthPickerDialog.setTextColor(getResources().getColor(
					R.color.gray_color1));
			yearMonthPickerDialog.setTextSize(16);
			yearMonthPickerDialog.setTextColor(
					getResources().getColor(R.color.orange_color),
					getResources().getColor(R.color.gray_color1));

			yearMonthPickerDialog
					.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
						@Override
						public void onDatePicked(String year, String month, String day) {
							// The joined string is sent as the birthday. After success it becomes
							// birth, so it must keep the year-month-day shape that
							// showYearMonthPicker splits.
							submitforModify(year+"-"+month+"-"+day,2);
						}
					});
			yearMonthPickerDialog.setCancelTextColor(getResources().getColor(R.color.gray_color3));
			yearMonthPickerDialog.setSubmitTextColor(getResources().getColor(R.color.orange_color));
		}
		yearMonthPickerDialog.showPrepare();
	}
	/**
	 * show picker dialog
	 */
	private void showYearMonthPicker(){
		// An empty birth opens the picker at 1990-01-01. Otherwise "1990-01-01" splits into
		// "1990", "01" and "01", and each part goes through stringToYearMonthDay.
		if(StringUtils.isEmpty(birth))
			yearMonthPickerDialog.show(1990, 1, 1);
		else{
			String[] birth_arry=birth.split("-");
			yearMonthPickerDialog.show(DatePicker.stringToYearMonthDay(birth_arry[0]),
					DatePicker.stringToYearMonthDay(birth_arry[1])
					, DatePicker.stringToYearMonthDay(birth_arry[2]));
		}
	}
	/**
	 * Loads the image through the shared loader, using this class name as the tag. The callback
	 * makes the view visible and sets the drawable.
	 */
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) getApplication())
				.getAsyncImageLoader();

		asyncImageLoader.loadDrawable(url, this.getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}


	/**
	 * Posts to the user-tags API with no parameters. On success the list is stored before HTTP_TAG
	 * is sent, so showTags sees it. Both paths hide the loading view through the Handler.
	 */
	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication()).getUserTagsAPI();

		GsonRequest<GetUserTagsBaseBean> gosnRequest = new GsonRequest<GetUserTagsBaseBean>(
				this,
				Method.POST,
				url,
				GetUserTagsBaseBean.class,
				new Response.Listener<GetUserTagsBaseBean>() {
					@Override
					public void onResponse(GetUserTagsBaseBean arg0) {
						tagsList=arg0.getData();
						if (null != handler) {
							handler.sendEmptyMessage(HTTP_TAG);
						}
						FileUtil.saveLog(LOGTAG
								+ "getDataFromServer|onResponse");
					}
				}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				if (null != handler) {
					handler.sendEmptyMessage(HTTP_ERROR);
				}
				FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
			}
		}, null);

		mQueue.add(gosnRequest);

	}

	/**
	 * Sends the picked image as the "avatar" part. new File(URI) takes only an absolute file: URI.
	 * If the Uri text cannot be parsed, the trace is printed and the request is still sent.
	 */
	private void submitForAvatar(Uri avatarUri) {
		String url = ((GlobalVariable) getApplication()).getModifyAvatarAPI();

		MultipartRequestParams params = new MultipartRequestParams();
		try {
            params.put(
                    "avatar",
                    new File(new URI(avatarUri.toString())));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		MultipartGsonRequest<ModifyAvatarBaseBean> gosnRequest = new MultipartGsonRequest<ModifyAvatarBaseBean>(
				this,
				Method.POST,
				url,
				ModifyAvatarBaseBean.class,
				new Response.Listener<ModifyAvatarBaseBean>() {
					@Override
					public void onResponse(ModifyAvatarBaseBean baseBean) {
						// The response carries the new avatar URL. It is saved in app state, then
						// HTTP_INIT redraws the avatar from it.
						String avatar = baseBean.getData().getAvatar();
						((GlobalVariable) getApplication()).setAvatar(avatar);
						handler.sendEmptyMessage(HTTP_INIT);
					}
				}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				FileUtil.saveLog(LOGTAG+"submitForAvatar|onGsonErrorRespinse");
				handler.sendEmptyMessage(HTTP_ERROR);
			}
		}, params);

		mQueue.add(gosnRequest);
	}
	/**
	 * type 1 sends "gender" and type 2 sends "birthday", both to the modify-gender API URL. The
	 * value and type travel in the success message, so local state changes only after the server
	 * accepts the change.
	 */
	private void submitforModify(final String value,final int type) {
		showLoadingView(false);
		String url = ((GlobalVariable) getApplication()).getModifyGenderAPI();
		HashMap<String, String> params=new HashMap<String, String>();
		if(type==1){
			params.put("gender",value);
		}else if(type==2){
			params.put("birthday",value);
		}
		// Each call builds its own queue instead of using the field mQueue.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(
				this,
				Method.POST,
				url,
				BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						Message msg=handler.obtainMessage();
						msg.what=HTTP_INIT;
						msg.obj=value;
						msg.arg1=type;
						msg.sendToTarget();
					}
				}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				FileUtil.saveLog(LOGTAG+"submitForAvatar|onGsonErrorRespinse");
				handler.sendEmptyMessage(HTTP_ERROR);
			}
		}, params);
		mQueue.add(gosnRequest);
	}

	/**
	 * Response type for the avatar upload. Its data field holds the new avatar URL.
	 */
	class ModifyAvatarBaseBean extends BaseJsonBean {

		private ModifyAvatarBean data;

		public ModifyAvatarBean getData() {
			return data;
		}


	}

	class ModifyAvatarBean {

		private String avatar;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cached nickname again when the screen closes, as onCreate also does.
		clearCacheNickName();
	}
	/**
	 * Writes an empty "nickName" into the "nickInfo" preferences. commit saves it at once, before
	 * returning.
	 */
	private void clearCacheNickName()
	{
		SharedPreferences nickInfo = getSharedPreferences("nickInfo", 0);
		nickInfo.edit().putString("nickName", "").commit();
	}

}

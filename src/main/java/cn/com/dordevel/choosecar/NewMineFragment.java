package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CityBean;
import cn.com.dordevel.beans.GetMineBubbleBaseBean;
import cn.com.dordevel.discuss.MyDiscussActivity;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.login.LoginActivity;
import cn.com.dordevel.login.RegistUserInfoActivity;
import cn.com.dordevel.more.MyAccountActivity;
import cn.com.dordevel.more.MyFollowActivity;
import cn.com.dordevel.more.PersonalInfoActivity;
import cn.com.dordevel.more.SetupActivity;
import cn.com.dordevel.special.MyOrderListActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.RoundImageView;
import cn.com.dordevel.widget.share.ShareDialog;

import org.apache.commons.lang.StringUtils;

public class NewMineFragment extends Fragment implements View.OnClickListener {
	private RequestQueue mRequestQueue;
	private static final String LOGTAG = "MineFragment:";
	
	private Activity me;
	private LinearLayout change_city;
	private TextView call_us = null;
	private RoundImageView avatar;
	private ImageView share_iv;
	private TextView nickNameTv;
	private TextView phoneTv;
	private ImageView person_info_arrow;
	private LinearLayout my_account_Btn;
	private TextView account_msg_count;
	private TextView unread_account_msg_count;
	private LinearLayout my_order_Btn;
	private TextView order_msg_count;
	private TextView unread_order_msg_count;
	private LinearLayout my_discuss_Btn;
	private TextView discuss_msg_count;
	private TextView unread_discuss_msg_count;
	private LinearLayout follow_Btn;
	private TextView follow_msg_count;
	private LinearLayout my_askprice_Btn;
	private TextView askprice_msg_count;
	private LinearLayout my_car_Btn;
	private LinearLayout settingBtn;
	
	private TextView cityTv;
	
	private GetMineBubbleBaseBean.GetMineBubbleBean bubbleData;
	
	private Handler handler = null;
	private final static int INITVIEW = 1001;
	private final static int HTTP_ERROR = 1002;
	
	private int GET_CITY = 3;
	private JPush_Message_Receiver jpushReceiver = null;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.mine_new, container,
				false );
		return view;
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		me = getActivity();
		
		jpushReceiver = new JPush_Message_Receiver();
		IntentFilter ift = new IntentFilter( "jpush_message_broadcast" );
		me.registerReceiver( jpushReceiver, ift );
		
		initViews();
		initBtnOnClick();
		handler = new Handler() {
			@Override
			public void handleMessage( Message msg ) {
				switch (msg.what) {
					case INITVIEW:
						if (bubbleData != null) {
							if (!((GlobalVariable) me.getApplication()).isAnony()) {
								((GlobalVariable) me.getApplication()).setBubbleData( bubbleData.getBubble_data() );
								
								updateMyCount();
								initMsgCount();
							}
							else {
								clearMyCount();
							}
						}
					break;
					default:
					break;
				}
			}
		};
	}
	
	private void initViews() {
		change_city = (LinearLayout) me.findViewById( R.id.change_city );
		cityTv = (TextView) me.findViewById( R.id.city_tv );
		share_iv = (ImageView) me.findViewById( R.id.share_iv );
		
		avatar = (RoundImageView) me.findViewById( R.id.avatarIv );
		nickNameTv = (TextView) me.findViewById( R.id.name_tv );
		phoneTv = (TextView) me.findViewById( R.id.phone_tv );
		person_info_arrow = (ImageView) me.findViewById( R.id.person_info_arrow );
		my_account_Btn = (LinearLayout) me.findViewById( R.id.my_account_Btn );
		account_msg_count = (TextView) me.findViewById( R.id.my_account_tv );
		unread_account_msg_count = (TextView) me.findViewById( R.id.unread_account_msg_count );
		my_order_Btn = (LinearLayout) me.findViewById( R.id.my_order_Btn );
		order_msg_count = (TextView) me.findViewById( R.id.my_order_tv );
		unread_order_msg_count = (TextView) me.findViewById( R.id.unread_order_msg_count );
		my_discuss_Btn = (LinearLayout) me.findViewById( R.id.my_discuss_Btn );
		discuss_msg_count = (TextView) me.findViewById( R.id.my_discuss_tv );
		unread_discuss_msg_count = (TextView) me.findViewById( R.id.unread_discuss_msg_count );
		follow_Btn = (LinearLayout) me.findViewById( R.id.follow_Btn );
		follow_msg_count = (TextView) me.findViewById( R.id.follow_msg_count );
		my_askprice_Btn = (LinearLayout) me.findViewById( R.id.my_askprice_Btn );
		askprice_msg_count = (TextView) me.findViewById( R.id.askprice_msg_count );
		my_car_Btn = (LinearLayout) me.findViewById( R.id.my_car_Btn );
		settingBtn = (LinearLayout) me.findViewById( R.id.settingBtn );
		
		call_us = (TextView) me.findViewById( R.id.call_us );
	}
	
	private void initBtnOnClick() {
		change_city.setOnClickListener( this );
		share_iv.setOnClickListener( this );
		avatar.setOnClickListener( this );
		nickNameTv.setOnClickListener( this );
		person_info_arrow.setOnClickListener( this );
		my_account_Btn.setOnClickListener( this );
		my_order_Btn.setOnClickListener( this );
		my_discuss_Btn.setOnClickListener( this );
		follow_Btn.setOnClickListener( this );
		my_askprice_Btn.setOnClickListener(this);
		my_car_Btn.setOnClickListener( this );
		settingBtn.setOnClickListener( this );
		call_us.setOnClickListener( this );
	}
	
	/**
	 * 刷新登录状态
	 */
	@Override
	public void setUserVisibleHint( boolean isVisibleToUser ) {
		super.setUserVisibleHint( isVisibleToUser );
		if (isVisible() && isVisibleToUser) {
			if (!( (GlobalVariable) me.getApplication() ).isAnony()) {
				getDataFromServer();
			}
			else {
				clearMyCount();
				getDataFromServer(); // 登录状态变化还是要刷新
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!( (GlobalVariable) me.getApplication() ).isAnony()) {
			getDataFromServer();
		}
		else {
			clearMyCount();
			getDataFromServer(); // 登录状态变化还是要刷新
		}
		( (GlobalVariable) me.getApplication() ).umengOnResume( me );
		// 获取本地校验保存的头像、昵称和手机号
		String avatarUrl = ( (GlobalVariable) me.getApplication() ).getAvatar();
		String nickName = ( (GlobalVariable) me.getApplication() ).getNickname();
		String phone = ( (GlobalVariable) me.getApplication() ).getPhone();
		if (( (GlobalVariable) me.getApplication() ).isAnony()) {
			avatar.setBorderThickness( 0 );
			avatar.setImageDrawable( null );
			avatar.setBackgroundResource( R.drawable.mine_avatar );
			nickNameTv.setText( "点击登录" );
			phoneTv.setText( "" );
		}
		else {
			avatar.setBorderThickness( 4 );
			avatar.setBorderColor( Color.WHITE );
			loadImage( avatarUrl, avatar );
			nickNameTv.setText( nickName );
			if (!StringUtils.isEmpty( phone ) && phone.length() >= 11) {
				phoneTv.setText( "绑定手机：" + phone.substring( 0, 3 ) + "****" + phone.substring( 7 ) );
			}
		}
		cityTv.setText( ( (GlobalVariable) me.getApplication() ).getCity() );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		( (GlobalVariable) me.getApplication() ).umengOnPause( me );
	}
	
	// 连接取得会员权益和个人信息的泡泡页面
	private void getDataFromServer() {
		// 建立请求队列
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue( getActivity() );
		String url = ( (GlobalVariable) getActivity().getApplication() ).getMineBubbleAPI();
		// 1: POST
		GsonRequest<GetMineBubbleBaseBean> gsonRequest = new GsonRequest<GetMineBubbleBaseBean>(
				getActivity(), 1, url, GetMineBubbleBaseBean.class,
				new Response.Listener<GetMineBubbleBaseBean>() {
					@Override
					public void onResponse( GetMineBubbleBaseBean arg0 ) {
						bubbleData = arg0.getData();
						if (handler != null)
							handler.sendEmptyMessage( INITVIEW );
						
						FileUtil.saveLog( LOGTAG + "getDataFromServer|onResponse" );
					}
				}, new GsonErrorListener() {
					@Override
					public void onGsonErrorRespinse( VolleyError error ) {
						if (handler != null)
							handler.sendEmptyMessage( HTTP_ERROR );
						
						FileUtil.saveLog( LOGTAG + "getDataFromServer|onGsonErrorRespinse" );
					}
				}, null );
		mRequestQueue.add( gsonRequest );
	}
	
	private void updateMyCount() {
		account_msg_count.setText( bubbleData.getUser_data().getAmount() );
		account_msg_count.setTextColor( getResources().getColor( R.color.orange_color ) );
		order_msg_count.setText( bubbleData.getUser_data().getOrder_cnt() );
		order_msg_count.setTextColor( getResources().getColor( R.color.orange_color ) );
		discuss_msg_count.setText( bubbleData.getUser_data().getDiscussion_cnt() );
		discuss_msg_count.setTextColor( getResources().getColor( R.color.orange_color ) );
	}
	
	private void clearMyCount() {
		account_msg_count.setText( "- -" );
		account_msg_count.setTextColor( getResources().getColor( R.color.gray_color3 ) );
		order_msg_count.setText( "- -" );
		order_msg_count.setTextColor( getResources().getColor( R.color.gray_color3 ) );
		discuss_msg_count.setText( "- -" );
		discuss_msg_count.setTextColor( getResources().getColor( R.color.gray_color3 ) );
		clearMsgCount();
	}
	
	private void clearMsgCount() {
		unread_account_msg_count.setVisibility( View.GONE );
		unread_order_msg_count.setVisibility( View.GONE );
		unread_discuss_msg_count.setVisibility( View.GONE );
		follow_msg_count.setVisibility( View.GONE );
		askprice_msg_count.setVisibility( View.GONE );
	}
	
	private void initMsgCount() {
		updateUnreadAccountCount( ( (GlobalVariable) me.getApplication() ).getCashes_cnt() );
		updateUnreadOrderCount( ( (GlobalVariable) me.getApplication() ).getOrder_cnt() );
		updateUnreadDiscussCount( ( (GlobalVariable) me.getApplication() ).getDiscussions_cnt() );
		updateAskPriceCount( ( (GlobalVariable) me.getApplication() ).getReply_cnt() );
		updateFollowCount( ( (GlobalVariable) me.getApplication() ).getFollow_cnt() );
	}
	
	private void updateUnreadAccountCount( int unreadAccountCount ) {
		if (unreadAccountCount > 0) {
			unread_account_msg_count.setVisibility( View.VISIBLE );
		}
		else {
			unread_account_msg_count.setVisibility( View.GONE );
		}
	}
	
	private void updateUnreadOrderCount( int unreadOrderCount ) {
		if (unreadOrderCount > 0) {
			unread_order_msg_count.setVisibility( View.VISIBLE );
		}
		else {
			unread_order_msg_count.setVisibility( View.GONE );
		}
	}
	
	private void updateUnreadDiscussCount( int unreadDiscussCount ) {
		if (unreadDiscussCount > 0) {
			unread_discuss_msg_count.setVisibility( View.VISIBLE );
		}
		else {
			unread_discuss_msg_count.setVisibility( View.GONE );
		}
	}
	
	private void updateFollowCount( int followCount ) {
		if (followCount > 0) {
			follow_msg_count.setVisibility( View.VISIBLE );
			if (100 > followCount)
				follow_msg_count.setText( "" + followCount );
			else
				follow_msg_count.setText( "99+" );
		}
		else {
			follow_msg_count.setVisibility( View.GONE );
		}
	}
	private void updateAskPriceCount( int askPriceCount ) {
		if (askPriceCount > 0) {
			askprice_msg_count.setVisibility( View.VISIBLE );
			if (100 > askPriceCount)
				askprice_msg_count.setText( "" + askPriceCount );
			else
				askprice_msg_count.setText( "99+" );
		}
		else {
			askprice_msg_count.setVisibility( View.GONE );
		}
	}
	
	private void loadImage( final String url, final ImageView imageView ) {
		AsyncImageLoader asyncImageLoader = ( (GlobalVariable) me.getApplication() ).getAsyncImageLoader();
		asyncImageLoader.loadDrawable( url, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded( Drawable imageDrawable ) {
				imageView.setVisibility( View.VISIBLE );
				imageView.setImageDrawable( imageDrawable );
			}
		} );
	}
	
	/**
	 * Called when the fragment is about to be destroyed.
	 */
	@Override
	public void onDestroy() {
		if (jpushReceiver != null) {
			getActivity().unregisterReceiver( jpushReceiver );
		}
		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
	}
	
	//响应点击事件
	@Override
	public void onClick( View v ) {
		switch (v.getId()) {
			case R.id.call_us:
				callUs();
			break;
			case R.id.avatarIv:
			case R.id.person_info_arrow:
				personInfo();
			break;
			case R.id.name_tv:
				login();
			break;
			case R.id.follow_Btn:
				myFollow();
			break;
			case R.id.my_askprice_Btn:
				myAskPrice();
				break;
			case R.id.my_order_Btn:
				myOrder();
			break;
			case R.id.my_account_Btn:
				myAccount();
			break;
			case R.id.my_car_Btn:
				myCar();
			break;
			case R.id.my_discuss_Btn:
				myDiscuss();
			break;
			case R.id.settingBtn:
				mySettings();
			break;
			case R.id.change_city:
				changeCity();
			break;
			case R.id.share_iv:
				if (bubbleData != null) {
					ShareDialog shareDialog = new ShareDialog( getActivity(), 79 );
					shareDialog
							.setShareContent( bubbleData.getShare().getUrl(),
									"", bubbleData.getShare()
											.getDesc(), bubbleData.getShare()
											.getTitle() );
					shareDialog.show();
				}
				//友盟统计
				( (GlobalVariable) getActivity().getApplication() ).umengEvent( getActivity(), "SHARE_SWITCH_CLICK" );
			break;
			default:
			break;
		}
	}
	
	/*
	 * 选择城市
	 */
	private void changeCity() {
		Intent it = new Intent( me, SelectCityActivity.class );
		it.putExtra( "title_key", "1" );
		startActivityForResult( it, GET_CITY );
	}
	
	/*
	 * 跳转到登录整页
	 */
	private void login() {
		Intent intent = new Intent();
		if (( (GlobalVariable) me.getApplication() ).isAnony()) {
			intent.setClass( me, LoginActivity.class );
			startActivity( intent );
		}
	}
	
	/*
	 * 跳转到个人信息页面
	 */
	private void personInfo() {
		Intent intent = new Intent();
		if (( (GlobalVariable) me.getApplication() ).isAnony()) {
			( (GlobalVariable) me.getApplication() ).clearLoginBeforeIntent();
			intent.setClass( me, LoginActivity.class );
			intent.putExtra( "isShowUserInfo", true );
			( (GlobalVariable) me.getApplication() ).umengEvent( me, "MINE_LOGIN" );
		}
		else {
			if (( (GlobalVariable) me.getApplicationContext() ).getEditNickName() == 1)
				intent.setClass( me, RegistUserInfoActivity.class );
			else {
				intent.setClass( me, PersonalInfoActivity.class );
				if (bubbleData != null && bubbleData.getUser_data() != null
					&& StringUtils.isNotBlank( bubbleData.getUser_data().getBirthday() )) {
					intent.putExtra( "birth", bubbleData.getUser_data().getBirthday() );
				}
				( (GlobalVariable) me.getApplication() ).umengEvent( me, "MINE_PORTRAIT" );
			}
		}
		startActivity( intent );
	}

	
	private void myAccount() {
		( (GlobalVariable) me.getApplication() ).umengEvent( me, "MINE_ACCOUNT" );
		Intent intent = new Intent();
		if (( (GlobalVariable) me.getApplication() ).isAnony()) {
			intent.setClass( me, LoginActivity.class );
		}
		else {
			if (( (GlobalVariable) me.getApplicationContext() ).getEditNickName() == 1)
				intent.setClass( me, RegistUserInfoActivity.class );
			else
				intent.setClass( me, MyAccountActivity.class );
		}
		startActivity( intent );
		( (GlobalVariable) me.getApplication() ).setCashes_cnt( 0 );
		updateUnreadAccountCount( 0 );
	}
	
	private void myOrder() {
		( (GlobalVariable) me.getApplication() ).umengEvent( me, "MINE_ORDER" );
		Intent intent = new Intent();
		if (( (GlobalVariable) me.getApplication() ).isAnony()) {
			intent.setClass( me, LoginActivity.class );
		}
		else {
			if (( (GlobalVariable) me.getApplicationContext() ).getEditNickName() == 1)
				intent.setClass( me, RegistUserInfoActivity.class );
			else
				intent.setClass( me, MyOrderListActivity.class );
		}
		startActivity( intent );
		( (GlobalVariable) me.getApplication() ).setOrder_cnt( 0 );
		updateUnreadOrderCount( 0 );
	}
	
	private void myDiscuss() {
		( (GlobalVariable) me.getApplication() ).umengEvent( me, "MINE_DISCUSS" );
		Intent intent = new Intent();
		if (( (GlobalVariable) me.getApplication() ).isAnony()) {
			intent.setClass( me, LoginActivity.class );
		}
		else {
			if (( (GlobalVariable) me.getApplicationContext() ).getEditNickName() == 1)
				intent.setClass( me, RegistUserInfoActivity.class );
			else
				intent.setClass( me, MyDiscussActivity.class );
		}
		startActivity( intent );
		( (GlobalVariable) me.getApplication() ).setDiscussions_cnt( 0 );
		updateUnreadDiscussCount( 0 );
	}
	
	private void myFollow() {
		( (GlobalVariable) me.getApplication() ).umengEvent( me, "MINE_FOLLOW_CAR" );
		Intent intent = new Intent();
		if (( (GlobalVariable) me.getApplication() ).isAnony()) {
			intent.setClass( me, LoginActivity.class );
		}
		else {
			if (( (GlobalVariable) me.getApplicationContext() ).getEditNickName() == 1)
				intent.setClass( me, RegistUserInfoActivity.class );
			else
				intent.setClass( me, MyFollowActivity.class );
		}
		startActivity( intent );
		( (GlobalVariable) me.getApplication() ).setFollow_cnt( 0 );
		updateFollowCount( 0 );
	}
	private void myAskPrice(){
			Intent intent = new Intent();
			if (( (GlobalVariable) me.getApplication() ).isAnony()) {
				intent.setClass( me, LoginActivity.class );
			}
			else {
				if (( (GlobalVariable) me.getApplicationContext() ).getEditNickName() == 1)
					intent.setClass( me, RegistUserInfoActivity.class );
				else
					intent.setClass(me, MyAskPriceActivity.class);
			}
			startActivity( intent );
			( (GlobalVariable) me.getApplication() ).setReply_cnt( 0 );
			updateAskPriceCount( 0 );
	}

	private void myCar() {
		( (GlobalVariable) me.getApplication() ).umengEvent( me, "MINE_CAR" );
		Intent intent = new Intent();
		if (( (GlobalVariable) me.getApplication() ).isAnony()) {
			intent.setClass( me, LoginActivity.class );
		}
		else {
			if (( (GlobalVariable) me.getApplicationContext() ).getEditNickName() == 1)
				intent.setClass( me, RegistUserInfoActivity.class );
			else
				intent.setClass( me, MyCarActivity.class );
		}
		startActivity( intent );
		
	}
	
	private void mySettings() {
		( (GlobalVariable) me.getApplication() ).umengEvent( me, "MINE_SETTING" );
		Intent intent = new Intent( me, SetupActivity.class );
		startActivity( intent );
		
	}
	
	/**
	 * 一键拨打客服电话
	 */
	private void callUs() {
		Intent intent = new Intent( Intent.ACTION_DIAL,
				Uri.parse( "tel:" + getString( R.string.nordedor_tel_num ).replace( "-", "" ) ) );
		startActivity( intent );
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == GET_CITY) {
				CityBean bean = (CityBean) data.getExtras().getSerializable( "result" );
				cityTv.setText( bean.getName() );
				boolean changeFlg = false;
				if (!bean.getName().equals( ( (GlobalVariable) me.getApplication() ).getCity() ))
					changeFlg = true;
				((GlobalVariable) me.getApplication()).setCity( bean.getName() );
				if( changeFlg ){
					Intent intent = new Intent( "change_city_broadcast" );
					( (GlobalVariable) getActivity().getApplication() ).getLbm().sendBroadcast( intent );
				}
			}
		}
	}
	
	class JPush_Message_Receiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			if (intent.getAction().equals( "jpush_message_broadcast" )) {
				if (( (GlobalVariable) me.getApplication() ).isAnony()) {
					clearMsgCount();
				}
				else {
					initMsgCount();
				}
			}
		}
	}
}

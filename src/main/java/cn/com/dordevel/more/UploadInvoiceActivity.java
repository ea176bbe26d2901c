/*
 * Lets the user choose an invoice image and upload it with an amount, or view the review status of
 * an invoice already uploaded. The intent extras pick the mode: a non-empty id loads details from
 * the server; otherwise can_exchange chooses between the upload form and a not-eligible layout.
 * Network callbacks store dataBean and post codes to mHandler: 2000 or 2001 after loading, 3000 or
 * 3001 after uploading, and 3500 three seconds later to close the result dialog. The image path
 * comes back from UploadInvoicePopActivity through onActivityResult and is the file that gets
 * uploaded.
 */
package cn.com.dordevel.more;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.UploadInvoiceDataBaseBean;
import cn.com.dordevel.beans.UploadInvoiceDataBean;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.BitmapUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.http.MultipartGsonRequest;
import cn.com.dordevel.util.http.MultipartRequestParams;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.PicBrowerActivity;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class UploadInvoiceActivity extends BaseFragmentActivity  {
	private RelativeLayout no_invoice_layout;
	private LinearLayout phone_layout;
	private ScrollView invoice_status_scrollview;
	private TextView status_title,status_content,select_invoice_btn,confirm_btn;
	private ImageView invoice_img,default_invoice_img;
	
	private UploadInvoiceDataBean dataBean;
	private Handler mHandler;
	private RequestQueue mQueue;
	
	/**
	 * Defaults to true when the intent lacks the extra; it is checked only when there is no id.
	 */
	private boolean can_exchange = true;
	/**
	 * Sent unchanged as the "money" part of the upload.
	 */
	private String money = "";
	private String id;
	
	/**
	 * Set only in onActivityResult; uploadInvoiceToServer builds its file part from it.
	 */
	private String fileName; //文件路径
	private Dialog resultDialog; //结果提示框
	/**
	 * Set in onDestroy so that a message already being handled after teardown touches no views.
	 */
	private boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_invoice_view);
		
		init();
	}
	
	private void init(){
		setTitle("上传发票");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		
		can_exchange = getIntent().getBooleanExtra("can_exchange", true);
		money = getIntent().getStringExtra("money");
		id = getIntent().getStringExtra("id");
		
		mQueue = Volley.newRequestQueue(this);
		
		no_invoice_layout = (RelativeLayout) findViewById(R.id.no_invoice_layout);

		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		phone_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Strips hyphens from the number resource, so "12-34" dials "1234". ACTION_CALL
				// places the call directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + UploadInvoiceActivity.this.getString(R.string.nordedor_tel_num).replace("-", "")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		invoice_status_scrollview = (ScrollView) findViewById(R.id.invoice_status_scrollview);
		status_title = (TextView) findViewById(R.id.status_title);
		status_content = (TextView) findViewById(R.id.status_content);
		invoice_img = (ImageView) findViewById(R.id.invoice_img);
		default_invoice_img = (ImageView) findViewById(R.id.default_invoice_img);
		
		select_invoice_btn = (TextView) findViewById(R.id.select_invoice_btn);
		select_invoice_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(UploadInvoiceActivity.this, UploadInvoicePopActivity.class);
				// onActivityResult does not check this request code; it relies on resultCode
				// alone.
				startActivityForResult(it, 0);
				
				((GlobalVariable) getApplication()).umengEvent(UploadInvoiceActivity.this, "RECEIPT_CHOOSE");
			}
		});
		
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView(false);
				uploadInvoiceToServer();
				
				((GlobalVariable) getApplication()).umengEvent(UploadInvoiceActivity.this, "RECEIPT_SUBMIT");
			}
		});
		
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Messages can arrive after a network callback outlives the activity; this check
				// drops them.
				if (destroyed) {
					return;
				}
				switch (msg.what) {
					case 2000: //解析
						initView();
						dismissLoadingView();
						break;
					case 2001: //error
						dismissLoadingView();
						break;
					case 3000: 	//发票上传成功
						// On success the view is redrawn from the server's returned data, which
						// disables both buttons, and RESULT_OK is set for the caller.
						resultDialog = Util.getCustomAlertResultDialog(UploadInvoiceActivity.this, R.drawable.right_icon, "提交成功");
						resultDialog.show();
						
						initView();
						setResult(RESULT_OK);
						dismissLoadingView();
						// Closes the result dialog after 3000 ms through case 3500.
						mHandler.sendEmptyMessageDelayed(3500, 3000);
						break;
					case 3001: //发票上传失败
						resultDialog = Util.getCustomAlertResultDialog(UploadInvoiceActivity.this, R.drawable.failed_img, "提交失败");
						resultDialog.show();
						
						// Failure re-enables both buttons so the user can choose again or
						// resubmit.
						select_invoice_btn.setEnabled(true);
						confirm_btn.setEnabled(true);
						dismissLoadingView();
						mHandler.sendEmptyMessageDelayed(3500, 3000);
						break;	
					case 3500:
						if((null != resultDialog) && (resultDialog.isShowing())){
							resultDialog.dismiss();
						}					
						break;
					}
			}
			
		};
		
		// isNotEmpty is false for null and for "", so both open the form path.
		if(StringUtils.isNotEmpty(id)){ //有id，从服务器获取发票详情
			showLoadingView(true);
			getDataFromServer();
		}else{		
			if(can_exchange){ //可兑换：显示发票信息布局
				invoice_status_scrollview.setVisibility(View.VISIBLE);
				no_invoice_layout.setVisibility(View.GONE);
			}else{ //否则：显示不可兑换提示信息布局
				invoice_status_scrollview.setVisibility(View.GONE);
				no_invoice_layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Needs dataBean and its status detail to be set, as they are by both response listeners. It
	 * disables both buttons, so an invoice shown here cannot be resubmitted, and status 2 adds the
	 * reason line, for example "未通过原因：" followed by the server's reason.
	 */
	private void initView(){
		no_invoice_layout.setVisibility(View.GONE);
		
		// With no image source the default image stays visible.
		if(StringUtils.isNotEmpty(dataBean.getInvoice_src())){
			loadImage(dataBean.getInvoice_src(), invoice_img);
			default_invoice_img.setVisibility(View.GONE);
		}
			
		status_title.setText(dataBean.getStatus_detail().getDetail());
		
		select_invoice_btn.setEnabled(false);
		confirm_btn.setEnabled(false);
				
		if(dataBean.getStatus_detail().getStatus()==2){
			status_content.setText("未通过原因：" + dataBean.getStatus_detail().getReason());
			status_content.setVisibility(View.VISIBLE);
		}
		
		invoice_status_scrollview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posts the id as the only parameter. The response is stored in dataBean before message 2000,
	 * so initView reads fresh data.
	 */
	private void getDataFromServer(){
		String url = ((GlobalVariable) getApplication()).getMyInvoiceDetailAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);		

		GsonRequest<UploadInvoiceDataBaseBean > gsonRequest = new GsonRequest<UploadInvoiceDataBaseBean>(this,
				1, url, UploadInvoiceDataBaseBean.class,
				new Response.Listener<UploadInvoiceDataBaseBean>() {

					@Override
					public void onResponse(UploadInvoiceDataBaseBean baseBean) {						
						dataBean = baseBean.getData();
						mHandler.sendEmptyMessage(2000);
					}
					}, 
					new GsonErrorListener(this) {
						@Override
						public void onGsonErrorRespinse(VolleyError arg0) {
							mHandler.sendEmptyMessage(2001);
						}
					},
					params
				);

		mQueue.add(gsonRequest);		
	}
	
	private void uploadInvoiceToServer(){
		String url = ((GlobalVariable) getApplication()).getMyUploadInvoiceAPI();
		
		MultipartRequestParams params = new MultipartRequestParams();
		// A failure while adding a part is printed and swallowed; the request is still sent with
		// whatever parts were added.
		try {
			params.put("invoice_img", new File(fileName));
			params.put("money", money);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// A new local queue, not the mQueue field.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		MultipartGsonRequest<UploadInvoiceDataBaseBean> gosnRequest = new MultipartGsonRequest<UploadInvoiceDataBaseBean>(this,
				1, url, UploadInvoiceDataBaseBean.class,  
				new Response.Listener<UploadInvoiceDataBaseBean>() {

					@Override
					public void onResponse(UploadInvoiceDataBaseBean baseBean) {
						dataBean = baseBean.getData();
						mHandler.sendEmptyMessage(3000);
					}
				}, 
				new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError arg0) {
						mHandler.sendEmptyMessage(3001);
					}
				}, 
				params);  

		mQueue.add(gosnRequest);
	}
	
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader imageLoader = ((GlobalVariable) getApplication())
				.getAsyncImageLoader();
		// The loader gets the class name with the URL. The callback makes the view visible,
		// because it may start hidden.
		imageLoader.loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		destroyed = true;
		// Drops any queued messages, such as a pending 3500, so none are handled after destroy.
		mHandler.removeCallbacksAndMessages(null);
		if((null != resultDialog) && (resultDialog.isShowing())){
			resultDialog.dismiss();
		}
		resultDialog = null;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           // Only a RESULT_OK reply carries the "fileName" extra that is read here.
           if (RESULT_OK == resultCode) {  
        	   fileName = data.getStringExtra("fileName");
        	   // Builds a small preview from the path, scaled by a size that Util.dipTopx computes
        	   // from 116 and the device density.
        	   Bitmap bitmap = BitmapUtil.compressBitmap(this, fileName,Util.dipTopx(116.0F, ((GlobalVariable)getApplication()).getDensity()));
        	   invoice_img.setImageBitmap(bitmap);
        	   // Tapping the preview opens the full image, passing the local path as "realUrl".
        	   invoice_img.setOnClickListener(new View.OnClickListener() {

 					@Override
 					public void onClick(View v) {
 						Intent intent = new Intent(UploadInvoiceActivity.this,PicBrowerActivity.class);//跳转到相册预览
 						intent.putExtra("realUrl", fileName);
 						startActivity(intent);
 					}
 				});
        	   default_invoice_img.setVisibility(View.GONE);
        	   
        	   // After a pick, the button offers re-selection and submit is enabled, since an
        	   // uploadable file now exists.
        	   select_invoice_btn.setText("重新选择");
        	   confirm_btn.setEnabled(true);
           }
    }
	
	@Override
	protected void onPause() {
		((GlobalVariable)getApplication()).umengOnPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}
	
}

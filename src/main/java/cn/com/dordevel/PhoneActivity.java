/*
 * Opens the dialer for a seller and reports the call. onCreate reads the seller, phone, user and
 * model IDs from the intent extras and sends message 1000. That message places a call to the phone
 * number and records it through httpCallSavePush, then message 2000 finishes the activity.
 */
package cn.com.dordevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.dordevel.exception.FileUtil;

//拨打电话
public class PhoneActivity extends Activity {
	private Handler handler;
	private String phone;
	private String user_id;
	private String id;
	private String model_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_view);

		// The launching intent must carry extras; getExtras returns null otherwise and the next
		// line fails.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("saler_id");
		phone = bundle.getString("saler_phone");
		user_id = bundle.getString("user_id");
		model_id = bundle.getString("model_id");
		FileUtil.saveLog("PhoneId:"+id+"-----Phone:" + phone + "-----UserId:"
				+ user_id+"-----ModelId:"+model_id);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					// ACTION_CALL dials straight away instead of only showing the number.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phone));
					
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PhoneActivity.this.startActivity(intent);
					((GlobalVariable) getApplication()).httpCallSavePush(1, id,user_id,model_id);
					FileUtil.saveLog("调用打电话统计");
					// Posted after the call is started and logged, so the activity closes in a
					// later handler pass.
					handler.sendEmptyMessage(2000);
					break;
				case 2000:
					PhoneActivity.this.finish();
					break;
				}
			}
		};
		handler.sendEmptyMessage(1000);
	}
}

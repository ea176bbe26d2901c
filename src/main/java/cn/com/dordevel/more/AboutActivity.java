/*
 * Shows the about screen with the app version taken from the application object, and hides the tv
 * view. generateHprof writes a heap dump to the log directory and reports the result in a message
 * dialog.
 */
package cn.com.dordevel.more;

import android.os.Bundle;
import android.os.Debug;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.db.DBHelper;

import java.io.IOException;

/**
 * 手机的“更多”中，的关于
 *
 */
public class AboutActivity extends BaseFragmentActivity {
	private TextView tv;
	private TextView text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.about); 
		setTitle( "买车达人"); 
		
		GlobalVariable globalVariable = (GlobalVariable)getApplication();
		
		tv = (TextView) findViewById(R.id.tv);  
		// Called only for its effect; the returned instance is not kept.
		DBHelper.getInstance(this);
		tv.setVisibility(View.GONE);
		
		text= (TextView) findViewById(R.id.text); 
		text.setText("版本："+globalVariable.getVersion());
	}
	
	/**
	 * 生成hprof文件
	 */
	private void generateHprof(){
		try {
			// The name joins the log path, "input", nanoseconds since boot and ".hprof", so
			// successive dumps get distinct file names.
			Debug.dumpHprofData(FileUtil.LOGPATH+"input"+SystemClock.elapsedRealtimeNanos()+".hprof");
			messageDialog.showDialogMessage("保存成功");
		} catch (IOException e) {
			messageDialog.showDialogMessage("保存失败");
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, so a loading view shown before the dump is
			// dismissed either way.
			dismissLoadingView();
		}
	}
}

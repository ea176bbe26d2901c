/*
 * Dialog that shows only a spinning ProgressBar on a transparent window.
 */
package cn.com.dordevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框：透明背景上一个转动的进度圈
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		// The no-title feature must be requested before setContentView; Android rejects it with an
		// exception once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * @param touchAble 点击对话框外面是否消失
	 */
	public void setTouchAble(boolean touchAble) {
		setCanceledOnTouchOutside(touchAble);
	}
}

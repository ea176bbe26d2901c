/*
 * Dialog with the given theme whose layout is set in the constructor. Its one button dismisses it,
 * so callers only need to construct and show it.
 */
package cn.com.dordevel.choosecar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.com.dordevel.R;

/**
 * 申请销售顾问成功后的提示框，点“知道了”关闭。
 */
public class MyDialogForNeed extends Dialog {

	public MyDialogForNeed(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.need_sales_dialog_layout);
		findViewById(R.id.need_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

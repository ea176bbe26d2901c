/*
 * Shows a confirmation screen after a withdrawal, with the action bar hidden and a single button
 * that closes it.
 */
package cn.com.dordevel.more;

import android.os.Bundle;
import android.view.View;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.R;

public class WithdrawSuccessActivity extends BaseFragmentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_success_view);
		init();
	}
	
	private void init()
	{
		getActionBar().hide();
		
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// WithdrawActivity has already finished itself, so closing here skips past the
				// withdrawal form.
				finish();
			}
			
		});
	}
}

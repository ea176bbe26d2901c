/*
 * Reuses the parent fill-in form as it is, but sets its own title after the parent's setup and
 * returns the order-update endpoint from getSubmitAPI, so submitting changes an existing booking.
 */
package cn.com.dordevel.choosecar;

import android.os.Bundle;

import cn.com.dordevel.GlobalVariable;

/**
 * 预约变更：载入已有预约（maintenance_order_id），修改后提交，保养订单页重新载入
 */
public class MaintenanceFillInEditActivity extends MaintenanceFillInActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("预约变更");
	}

	@Override
	protected String getSubmitAPI() {
		return ((GlobalVariable) getApplication()).getMaintenanceOrderUpdateAPI();
	}
}

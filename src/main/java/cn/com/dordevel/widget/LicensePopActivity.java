/*
 * Shows the license plate choices from a string array resource in a grid, in a full-width window
 * pinned to the bottom of the screen. Tapping a cell returns that string to the calling activity
 * as a result and closes this one.
 */
package cn.com.dordevel.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.dordevel.R;

/**
 * 
 * 车牌pop
 * 
 */
public class LicensePopActivity extends Activity {
	/**
	 * Intent extra key under which the chosen string is returned with RESULT_OK.
	 */
	public static final String RESULTLICENSE  = "LICENSE";
	private GridView mGridView = null;
	private LicensePopAdapter mAdapter = null;
	private String[] licenses = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_popwindow);

		// 设置Activity的风格等
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		mGridView = (GridView) findViewById(R.id.gv_license);
		licenses = getResources().getStringArray(R.array.licensePlateStrings);
		mAdapter = new LicensePopAdapter(this,licenses);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter is built from this same array, so the clicked position indexes it
				// directly.
				intent.putExtra(RESULTLICENSE, licenses[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}

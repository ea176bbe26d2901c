/*
 * Lets the user choose a gender code, "1" or "2", and returns it in the "gender" extra with
 * RESULT_OK. The incoming "gender" extra preselects the marker, and a missing extra defaults to
 * "1". Picking either row finishes at once, while cancel finishes without setting a result.
 */
package cn.com.dordevel.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.R;

public class ModifyGenderPopActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout chooseMaleBtn = null;
	private LinearLayout chooseFemaleBtn = null;
	private LinearLayout cancelBtn = null;
	private TextView maleTv = null;
	private TextView femaleTv = null;
	private String gender = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_gender_popwindow);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		//得到所选性别数据(1是男性 2是女性)
		gender = getIntent().getStringExtra("gender");
		if(gender == null)
			gender = "1";

		chooseMaleBtn = (LinearLayout)findViewById(R.id.chooseMaleBtn);
		chooseFemaleBtn = (LinearLayout)findViewById(R.id.chooseFemaleBtn);
		cancelBtn = (LinearLayout)findViewById(R.id.cancelBtn);
		
		maleTv = (TextView)findViewById(R.id.maleTv);
		femaleTv = (TextView)findViewById(R.id.femaleTv);
		
		// Any value other than "2", including unexpected strings, shows the male marker.
		if("2".equals(gender)){
			maleTv.setVisibility(View.GONE);
			femaleTv.setVisibility(View.VISIBLE);
		}else{
			maleTv.setVisibility(View.VISIBLE);
			femaleTv.setVisibility(View.GONE);
		}

		chooseMaleBtn.setOnClickListener(this);
		chooseFemaleBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.chooseMaleBtn:                //选择男性
			{
				// The marker is updated right before setResult finishes the activity.
				maleTv.setVisibility(View.VISIBLE);
				femaleTv.setVisibility(View.GONE);
				setResult("1");
				break;
			}
			case R.id.chooseFemaleBtn:              //选择女性
			{
				maleTv.setVisibility(View.GONE);
				femaleTv.setVisibility(View.VISIBLE);
				setResult("2");
				break;
			}
			case R.id.cancelBtn:
				finish();
				break;
		}
	}
	
	/**
	 * 回发结果
	 */
	private void setResult(String gender){
		// This overload takes the code string, calls the framework's two-argument setResult and
		// then finishes, so the caller gets the value in onActivityResult.
		Intent it = new Intent();
		it.putExtra("gender", gender);
		setResult(Activity.RESULT_OK, it);
		finish();
	}
	
}

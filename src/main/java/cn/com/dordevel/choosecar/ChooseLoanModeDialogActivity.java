/*
 * Dialog pinned to the bottom of the screen where the user picks a firstPayPercent of 30, 40, 50
 * or 60 and a loanYear from 1 to 5, then confirms. The caller passes the current choice as
 * firstPayPercent_Key and loanYear_Key. initData reads those values, initView checks the matching
 * radio buttons, and onCheckedChanged keeps the two fields in step with the buttons. Confirm
 * returns both fields under the same keys with RESULT_OK; leaving any other way sets no result, so
 * the caller gets RESULT_CANCELED.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.dordevel.R;

/*
 * 选择金融方案的弹出窗口
 */
public class ChooseLoanModeDialogActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
    
    private RadioButton firstPayPercent30_Rb;
    private RadioButton firstPayPercent40_Rb;
    private RadioButton firstPayPercent50_Rb;
    private RadioButton firstPayPercent60_Rb;
    
    private RadioButton loanYear1_Rb;
    private RadioButton loanYear2_Rb;
    private RadioButton loanYear3_Rb;
    private RadioButton loanYear4_Rb;
    private RadioButton loanYear5_Rb;
    
    /**
     * These hold the current selection; initData overwrites both before any view is set up.
     */
    private int firstPayPercent = 30;
    private int loanYear = 0;
    
    private TextView confirmBtn;
    
    protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.choose_loan_mode_layout);
	
	// Sizes the window to full width and content height and anchors it to the bottom edge.
	getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	getWindow().setGravity(Gravity.BOTTOM);
	
	initData(); //初始化数据
	
	initView();//初始化视图
    }
    
    private void initData(){
	// Missing extras fall back to 30 and 3.
	firstPayPercent = getIntent().getIntExtra("firstPayPercent_Key", 30);
	loanYear = getIntent().getIntExtra("loanYear_Key", 3);
    }

    private void initView(){
	firstPayPercent30_Rb = (RadioButton) findViewById(R.id.firstPayPercent30_Rb);
	firstPayPercent40_Rb = (RadioButton) findViewById(R.id.firstPayPercent40_Rb);
	firstPayPercent50_Rb = (RadioButton) findViewById(R.id.firstPayPercent50_Rb);
	firstPayPercent60_Rb = (RadioButton) findViewById(R.id.firstPayPercent60_Rb);
	
	firstPayPercent30_Rb.setOnCheckedChangeListener(this);
	firstPayPercent40_Rb.setOnCheckedChangeListener(this);
	firstPayPercent50_Rb.setOnCheckedChangeListener(this);
	firstPayPercent60_Rb.setOnCheckedChangeListener(this);
	
	loanYear1_Rb = (RadioButton) findViewById(R.id.loanYear1_Rb);
	loanYear2_Rb = (RadioButton) findViewById(R.id.loanYear2_Rb);
	loanYear3_Rb = (RadioButton) findViewById(R.id.loanYear3_Rb);
	loanYear4_Rb = (RadioButton) findViewById(R.id.loanYear4_Rb);
	loanYear5_Rb = (RadioButton) findViewById(R.id.loanYear5_Rb);
	
	loanYear1_Rb.setOnCheckedChangeListener(this);
	loanYear2_Rb.setOnCheckedChangeListener(this);
	loanYear3_Rb.setOnCheckedChangeListener(this);
	loanYear4_Rb.setOnCheckedChangeListener(this);
	loanYear5_Rb.setOnCheckedChangeListener(this);
	
	confirmBtn = (TextView) findViewById(R.id.confirmBtn);
	confirmBtn.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// Returns the values as last set by onCheckedChanged, under the same keys the caller used
		// to pass them in.
		Intent intent = new Intent();
		intent.putExtra("firstPayPercent_Key", firstPayPercent);
		intent.putExtra("loanYear_Key", loanYear);
		setResult(RESULT_OK,intent);
		finish();
	    }
	});
	
	// Listeners are already attached, so each setChecked below also runs onCheckedChanged. An
	// unsupported value gets a default this way: a firstPayPercent of 45 checks the 30 button,
	// whose callback sets the field to 30, and a loanYear of 7 checks the 3 button and becomes 3.
	switch(firstPayPercent){
	    case 30:
		firstPayPercent30_Rb.setChecked(true);
		break;
	    case 40:
		firstPayPercent40_Rb.setChecked(true);
		break;
	    case 50:
		firstPayPercent50_Rb.setChecked(true);
		break;
	    case 60:
		firstPayPercent60_Rb.setChecked(true);
		break;
	    default:
		firstPayPercent30_Rb.setChecked(true);
		break;
	}

	switch(loanYear){
	    case 1:
		loanYear1_Rb.setChecked(true);
		break;
	    case 2:
		loanYear2_Rb.setChecked(true);
		break;
	    case 3:
		loanYear3_Rb.setChecked(true);
		break;
	    case 4:
		loanYear4_Rb.setChecked(true);
		break;
	    case 5:
		loanYear5_Rb.setChecked(true);
		break;
	    default:
		loanYear3_Rb.setChecked(true);
		break;
	}
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	// Unchecked events are ignored, so each field holds the value of the most recently checked
	// button of its kind.
	switch(buttonView.getId()){
	    case R.id.firstPayPercent30_Rb:
		if(isChecked){
		    firstPayPercent = 30;
		}
		break;
	    case R.id.firstPayPercent40_Rb:
		if(isChecked){
		    firstPayPercent = 40;
		}
		break;
	    case R.id.firstPayPercent50_Rb:
		if(isChecked){
		    firstPayPercent = 50;
		}
		break;
	    case R.id.firstPayPercent60_Rb:
		if(isChecked){
		    firstPayPercent = 60;
		}
		break;
	    case R.id.loanYear1_Rb:
		if(isChecked){
		    loanYear = 1;
		}
		break;
	    case R.id.loanYear2_Rb:
		if(isChecked){
		    loanYear = 2;
		}
		break;
	    case R.id.loanYear3_Rb:
		if(isChecked){
		    loanYear = 3;
		}
		break;
	    case R.id.loanYear4_Rb:
		if(isChecked){
		    loanYear = 4;
		}
		break;
	    case R.id.loanYear5_Rb:
		if(isChecked){
		    loanYear = 5;
		}
		break;
	}
    }
}

/*
 * Shows a dialog with confirm and cancel buttons from a given layout, defaulting to
 * report_dialog_layout. initView inflates the layout, which must contain views with ids confirmTV
 * and cancelTV, and wires both buttons. Each button calls its listener if one was given and then
 * dismisses the dialog. The confirm listener receives the content field.
 */
package cn.com.dordevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dordevel.R;

public class ExposeDialog extends Dialog{	
	private Context context;

	private EditText exposeET;
	private MyRadioGroup rg;
	private TextView confirmTV;
	private TextView cancelTV;
	private String content;
	private OnConfirm2ClickListener listener;
	private OnCancel2ClickListener cancelListener;

	public ExposeDialog(Context context,OnConfirm2ClickListener listener) {
		super(context, R.style.customDialog);
		this.context = context;
		this.listener = listener;
		initView(R.layout.report_dialog_layout);
	}
	
	public ExposeDialog(Context mContext, int layoutID,
			OnConfirm2ClickListener listener) {
		super(mContext, R.style.customDialog);
		this.context = mContext;
		this.listener = listener;
		initView(layoutID);
	}
	
	/**
	 * Only this constructor sets a cancel listener. With the other constructors the cancel button
	 * just dismisses the dialog.
	 */
	public ExposeDialog(Context mContext, int layoutID,
			OnConfirm2ClickListener listener, OnCancel2ClickListener cancelListener) {
		super(mContext, R.style.customDialog);
		this.context = mContext;
		this.listener = listener;
		this.cancelListener = cancelListener;
		initView(layoutID);
	}

	private void initView(int layoutID) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because setContentView below attaches it.
		View view = inflater.inflate(layoutID, null);
		confirmTV = (TextView) view.findViewById(R.id.confirmTV);
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(ExposeDialog.this.listener!=null) {
					 listener.onConfirmClick(content);
				 }
				 // Dismisses whether or not a listener was set, after any callback has run.
				 dismiss();
			}
		});
		
		cancelTV = (TextView) view.findViewById(R.id.cancelTV);
		cancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ExposeDialog.this.cancelListener!=null) {
					cancelListener.onCancelClickListener();
				}
				dismiss();
			}
		});

		setContentView(view);
	}
	
	public void setText(String s) {
		exposeET.setText(s);
	}
    
    /**
	 * 点击事件监听。因为这个对话框有两个按钮，你可能想对不同的事件，做不同的事 需要做的工作。很明显，一个按钮是确定，一个是取消
	 * 
	 */
	public interface OnConfirm2ClickListener {
		/**
		 * Called before the dialog dismisses, with the dialog's content field as its argument.
		 */
		public void onConfirmClick(String content);
	}

	public interface OnCancel2ClickListener {
		public void onCancelClickListener();
	}
}

/*
 * Supplies a fixed action-bar view inflated once in the constructor. onCreateActionView and
 * getActionView both return that same instance, and setOnClickListener attaches the handler to it.
 */
package cn.com.dordevel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.dordevel.R;

@SuppressLint("NewApi")
public class ChatActionbarProvider extends ActionProvider {

	private Context context;
	private View actionView;

	public ChatActionbarProvider(Context context) {
		super(context);
		this.context = context;
		actionView = LayoutInflater.from(context).inflate(R.layout.actionbar_provider_chat_view, null);
	}

	@Override
	public View onCreateActionView() {
		return actionView;
	}

	public View getActionView() {
		return actionView;
	}
	
	public void setOnClickListener(View.OnClickListener l){
		actionView.setOnClickListener(l);
	}

}

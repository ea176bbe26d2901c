/*
 * Supplies a fixed action-bar view made of an icon and a label. The layout is inflated once in the
 * constructor, and onCreateActionView hands back that same view each time it is called. Callers
 * reach the icon and label through the getters to change them, and attach a click handler to the
 * whole view through setOnClickListener.
 */
package cn.com.dordevel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.R;

@SuppressLint("NewApi")
public class AddConcernActionbarProvider extends ActionProvider {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View rootView;

	private ImageView concern_iv;
	private TextView concern_tv;

	public AddConcernActionbarProvider(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		rootView = mLayoutInflater.inflate(R.layout.actionbar_addconcert_provider_view, null);
		concern_iv = (ImageView) rootView.findViewById(R.id.concern_iv);
		concern_tv = (TextView) rootView.findViewById(R.id.concern_tv);				
	}

	@Override
	public View onCreateActionView() {
		return rootView;
	}

	/****************
	 * 
	 * Getters and Setters
	 * 
	 ***********************/
	public ImageView getConcern_iv() {
		return concern_iv;
	}

	/**
	 * Only swaps the stored reference. The inflated layout shown in the action bar keeps its
	 * original child.
	 */
	public void setConcern_iv(ImageView concern_iv) {
		this.concern_iv = concern_iv;
	}

	public TextView getConcern_tv() {
		return concern_tv;
	}

	public void setConcern_tv(TextView concern_tv) {
		this.concern_tv = concern_tv;
	}
	
	public void setOnClickListener(View.OnClickListener l){
		rootView.setOnClickListener(l);
	}

}

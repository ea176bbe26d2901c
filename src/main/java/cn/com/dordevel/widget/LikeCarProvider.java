/*
 * Supplies an action bar view with a text label and a second text view used as a marker, and
 * switches between collected and uncollected looks.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.dordevel.R;

public class LikeCarProvider extends ActionProvider {

	private Context mContext 	= null;
    private TextView textView 	= null;
	private TextView img 		= null;
	private View view 			= null;
	
	public LikeCarProvider(Context context) {
		super(context);
		this.mContext = context;
	}
	
	@Override
	public View onCreateActionView() {
		// The layout is inflated only once and the same view is returned on later calls.
		if (view == null) {
		    view = LayoutInflater.from(mContext).inflate(R.layout.likecar_provider_view, null);
		    textView = (TextView) view.findViewById(android.R.id.text1);
		    img = (TextView)view.findViewById(android.R.id.text2);
		}
		return view;
	}
	
	/**
	 * Needs onCreateActionView to have run first, because img and textView are assigned only
	 * there. True shows the marker and orange text; false hides the marker and uses white text.
	 */
	public void setShowContent(boolean isCollected) {
	    if(isCollected) {
	        img.setVisibility(View.VISIBLE);
			textView.setTextColor(mContext.getResources().getColor(R.color.orange_color));
		} else {
			img.setVisibility(View.GONE);
			textView.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}

}

/*
 * Shows one banner as a TextView whose background is filled by an image loaded from the "src"
 * argument, and opens a follow-up screen when the banner is tapped. onCreateView reads every
 * setting from the fragment's arguments, builds the view, attaches a click listener and starts the
 * image load. On a tap, need_login and type choose between a login-gated web page, a plain web
 * page or a car picture screen. The image loader comes from the application object, which must be
 * a GlobalVariable.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.beans.DealerInfoBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.HomeWebView;

import org.apache.commons.lang.StringUtils;

public class AdFragment extends Fragment {
	
	private static final String TAG = "AdFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be set before the view is created, since getArguments() is used directly
		// for every value.
		final String src = getArguments().getString("src");
		final String url = getArguments().getString("url");
		final String title = getArguments().getString("title");
		final String content = getArguments().getString("content");
		// Defaults are need_login false, share_flg true, action 1 and type 1, so a bundle holding
		// only src and url takes the plain web page path.
		final boolean need_login = getArguments().getBoolean("need_login", false);
		final boolean share_flg = getArguments().getBoolean("share_flg", true);
		final DealerInfoBean dealer = (DealerInfoBean)getArguments().getSerializable("dealer");
		final int action = getArguments().getInt("action", 1);
		final int type = getArguments().getInt("type", 1);
		final String car_series = getArguments().getString("car_series");
		final String series_id  = getArguments().getString("series_id");
		
		TextView tv = new TextView(getActivity());
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtil.saveLog("AdFragmentAdFragment|tv|onClick|src:"+src);
				FileUtil.saveLog("AdFragmentAdFragment|tv|onClick|url:"+url);
				// With need_login set, the web page opens only when Util.checkAnony returns true
				// and url is not blank, and no analytics events are sent on this branch.
				if(need_login){
					if(Util.checkAnony(getActivity(), null)){
						if(StringUtils.isNotBlank(url)){
							Intent it = new Intent(getActivity(), HomeWebView.class);
							it.putExtra("url", url);
							it.putExtra("img_url", src);
							it.putExtra("title", title);
							it.putExtra("content", content);
							it.putExtra("share_flg", share_flg);
							it.putExtra("action", action);
							// dealer is optional and is passed on only when the bundle held one.
							if(dealer!=null){
								it.putExtra("dealer", dealer);
							}
							startActivity(it);
						}
					}
				}else{
					((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "FINDER_BANNER");
					// Type 1 needs a non-blank url, type 2 ignores url and opens the car pictures
					// for car_series and series_id, and any other type only records the banner
					// event.
					if(type == 1){
						if(StringUtils.isNotBlank(url)){
							((GlobalVariable) getActivity().getApplicationContext()).umengEvent(getActivity(),"CAR_RECOMMAND_BENEFIT");
							Intent it = new Intent(getActivity(), HomeWebView.class);
							it.putExtra("url", url);
							it.putExtra("img_url", src);
							it.putExtra("title", title);
							it.putExtra("content", content);
							it.putExtra("share_flg", share_flg);
							it.putExtra("action", action);
							if(dealer!=null){
								it.putExtra("dealer", dealer);
							}
							startActivity(it);
						}
					}else if(type == 2){
						((GlobalVariable) getActivity().getApplicationContext()).umengEvent(getActivity(),"ACTIVITY_PIC_CLICK");
						Intent car_ImgsIntent = new Intent(getActivity(), CarPicActivity.class);
						car_ImgsIntent.putExtra("car_series", car_series);
						car_ImgsIntent.putExtra("series_id", series_id);
						startActivity(car_ImgsIntent);
					}
				}
			}
		});
		// The view is returned before the image arrives and has no background until the callback
		// runs.
		loadImage(getActivity(), src, tv);
		return tv;
	}
	private void loadImage(Context context,String url,final TextView textView) {
		// context must be an Activity whose application is a GlobalVariable, or these casts fail.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						textView.setVisibility(View.VISIBLE);
						// The loaded drawable becomes the background, so the banner shows only the
						// image and no text.
						textView.setBackgroundDrawable(imageDrawable);
					}
				});
	}
}

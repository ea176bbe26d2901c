/*
 * Feeds a grid of square images, one cell per URL in the list, three cells per row, sized from the
 * screen width and density kept by the application. Each cell first shows a placeholder and is
 * then filled by the shared AsyncImageLoader. A loaded drawable is dropped if the recycled cell
 * has since been bound to another URL. The context must be an Activity whose application is
 * GlobalVariable, since every size and loader lookup casts to both.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;

import java.util.List;

public class PicsAdapter extends BaseAdapter{

	/**
	 * Caches the cell's ImageView in the view tag so recycled views skip findViewById.
	 */
	static  class HoldView{
		public ImageView img;	
	};
	
	HoldView holdv=null;
	private List<String> data = null;
	private Context mContext = null;	

	public PicsAdapter(Context context,List<String> list) {
		data = list;
		mContext = context;
	}
	
	
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position,View view,ViewGroup parent) {
		FileUtil.saveLog("gridview position is "+position);
		FileUtil.saveLog("gridview data size is "+data.size());
		ImageView img;		
		if(view==null){
			holdv=new HoldView();
			view = LayoutInflater.from(mContext).inflate(R.layout.pics_img_layout, null);;
			
			img = (ImageView)view.findViewById(R.id.img);	
			holdv.img=img;
			view.setTag(holdv);
		}else{
			holdv=(HoldView)view.getTag();
			img=holdv.img;			
		}
		
		final String url = data.get(position);
		// The URL tag lets the load callback check that the cell still belongs to this URL.
		img.setTag(url);
		img.setImageResource(R.drawable.ic_launcher);
		int screenW = ((GlobalVariable)((Activity)mContext).getApplication()).getScreenWidth();
		float density = ((GlobalVariable)((Activity)mContext).getApplication()).getDensity();
		// Three cells per row after subtracting 4 dp of spacing: a 1080 px screen at density 3
		// gives (1080 - 12) / 3 = 356 px per side.
		int wh = (int)((screenW - 2 * density * 2)/3);	
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		lp.width = wh;
		lp.height = wh;
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		loadImage(url,img);	
		return view;
	}
	
	
	private void loadImage(final String url, final ImageView imageView) {
		AsyncImageLoader loader = ((GlobalVariable)((Activity)mContext).getApplication()).getAsyncImageLoader();
		loader.loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// A recycled view may have been rebound to another URL before this load finished,
				// so only a matching tag receives the drawable.
				if(url.equals(imageView.getTag().toString())){
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
	}
	
}

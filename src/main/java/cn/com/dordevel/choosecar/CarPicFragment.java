package cn.com.dordevel.choosecar;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.widget.photoview.PhotoView;

/**
 * 图片翻页中的一页，显示一张可缩放的图片
 */
public class CarPicFragment extends Fragment {

	private static final String KEY_PATH = "path";

	public static CarPicFragment newInstance(String path) {
		CarPicFragment fragment = new CarPicFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PATH, path);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final PhotoView photoView = new PhotoView(getActivity());
		String path = getArguments() != null ? getArguments().getString(KEY_PATH) : null;
		if (path != null) {
			((GlobalVariable) getActivity().getApplication()).getAsyncImageLoader().loadDrawable(path,
					getClass().getName(), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							photoView.setImageDrawable(imageDrawable);
						}
					});
		}
		return photoView;
	}
}

/*
 * Shows the pictures of one category of a car series in a swipeable pager, with the action bar's
 * drop-down list choosing the category. onCreate reads the picture bean and the starting page and
 * category from the intent and fills the drop-down. A selection in that list calls
 * changeDataSource, which rebuilds four parallel lists from the chosen category and refreshes the
 * adapter. The adapter loads images and reports back through the handler built here, which shows
 * or hides the progress bar, sets the loaded drawable or moves the pager. Pages are found by the
 * tag category_index + "" + index, and the menu saves the visible picture to external storage or
 * opens a share dialog.
 */
package cn.com.dordevel.choosecar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.PicCategoryBean;
import cn.com.dordevel.beans.PicCategoryDataBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.HackyViewPager;
import cn.com.dordevel.widget.ShareDialog;
import cn.com.dordevel.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NewCarPicGalleryActivity extends Activity implements View.OnClickListener {

	/**
	 * This list is passed to the adapter, which keeps the reference, so changes parseBean makes
	 * here are what the pager shows. Entry i of big_paths, small_paths, surls and titles always
	 * comes from the same picture.
	 */
	private List<String> big_paths = new ArrayList<String>();
	private List<String> small_paths = new ArrayList<String>();
	private List<String> surls = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	/**
	 * This is the current pager position; it is replaced by onPageSelected and onClick, and it is
	 * read as the page to open when the same category is reselected.
	 */
	private int index;
	private HackyViewPager viewPager;
	private TextView titletext;
	private int category_index;
	private NewCarPicGalleryAdapter bigAdapter;
	private boolean isSmallClick;
	private String fileNamePic;

	private PicCategoryBean bean;
	private ArrayAdapter<String> arrayAdapter;

	private String car_series;

    private GestureDetector gestureScanner;
    private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pic_gallery);
        setTitle(" ");
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.actionbar_list_item);
		getActionBar().setListNavigationCallbacks(arrayAdapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				changeDataSource(itemPosition);
				return false;
			}
		});
		// The fields' own values (0) are the defaults when the intent carries no index or
		// category.
		index = getIntent().getIntExtra("index", index);
		category_index = getIntent().getIntExtra("category_index", category_index);
		bean = (PicCategoryBean)getIntent().getSerializableExtra("bean");
		car_series = getIntent().getStringExtra("car_series");
		titletext = (TextView) findViewById(R.id.title);
		List<PicCategoryDataBean> list = bean.getCategories();
		for (int i = 0; i < list.size(); i++) {
			arrayAdapter.add(list.get(i).getName());
		}
		// onCreate never calls parseBean itself, so the lists stay empty until the navigation
		// listener reports a selection and calls changeDataSource.
		getActionBar().setSelectedNavigationItem(category_index);
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is a GalleryBean only for the load messages; for the other codes bean
				// and its parts stay null.
				GalleryBean bean = (GalleryBean)msg.obj;
				PhotoView photoView = null;
				ProgressBar progressBarLoad = null;
				Drawable drawable = null;
				if (bean != null) {
					progressBarLoad = bean.getProgressBar();
					photoView = bean.getPhotoView();
					drawable = bean.getDrawable();
				}
				// Code 0 means an image finished loading, 3 means a load started, 6 means it
				// failed, and 4 jumps to page arg1. Code 1 has no break, so a progress update also
				// runs code 2's notifyDataSetChanged.
				switch (msg.what) {
				case 0:
					if(progressBarLoad.getVisibility() == View.VISIBLE){
						progressBarLoad.setVisibility(View.GONE);
					}
					if(drawable!=null){
						photoView.setImageDrawable(drawable);
						FileUtil.saveLog("drawable's width is "+drawable.getIntrinsicWidth());
    					FileUtil.saveLog("drawable's height is "+drawable.getIntrinsicHeight());
					}
					// The bar is reset after it is hidden, so the next load starts its progress
					// from zero.
					progressBarLoad.setProgress(0);
					break;

				case 1:
					progressBarLoad.setProgress(msg.arg1);
				case 2:
					// The adapter returns POSITION_NONE for every page, so this rebuilds all pages
					// that are currently attached.
					bigAdapter.notifyDataSetChanged();
					break;
				case 3:
					if(progressBarLoad.getVisibility() != View.VISIBLE){
						progressBarLoad.setVisibility(View.VISIBLE);
					}
					progressBarLoad.setProgress(0);
					break;
				case 6:
					if(progressBarLoad.getVisibility() == View.VISIBLE){
						progressBarLoad.setVisibility(View.GONE);
						progressBarLoad.setProgress(0);
					}
					Toast.makeText(NewCarPicGalleryActivity.this, "图片加载失败", Toast.LENGTH_LONG).show();
					break;
				case 4:
					viewPager.setCurrentItem(msg.arg1, false);
					break;

				}
			}
			

		};

		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		bigAdapter = new NewCarPicGalleryAdapter(this, big_paths,handler);
		viewPager.setAdapter(bigAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				index = position;
				titletext.setText((index + 1) + "/" + big_paths.size());
				// Each page view carries the same category + position tag that the adapter set, so
				// this finds the page that was just selected.
				View view = viewPager.findViewWithTag(category_index + "" + index);
				PhotoView imgView = (PhotoView) view.findViewById(R.id.imgView);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoad);
				// A page built from the loader's SD copy already has a drawable, so a network load
				// starts only for pages that are still empty.
				if(imgView.getDrawable() == null){
					bigAdapter.loadImage(big_paths.get(index), index, imgView, progressBar);
				}
			}
	
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				isSmallClick = false;
			}
	
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 (save) and 1 (share) are the values that onOptionsItemSelected switches on.
		MenuItem item = menu.add(0, 0, 0, "保存");
		item.setIcon(R.drawable.save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// The share item is added only when the application-wide flag allows picture sharing.
		if (((GlobalVariable)getApplication()).getShare_car_pic()) {
			MenuItem item11 = menu.add(0, 1, 1, "分享");
			item11.setIcon(R.drawable.share);
			item11.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			savePic();
			break;
		case 1:
			share();
			break;
		// The up arrow enabled in onCreate simply closes the gallery.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	

	/**
	 * The lists are cleared before they are refilled, so pictures from the previous category are
	 * not mixed in. list.get throws if category_index is past the last category.
	 */
	private void parseBean() {
		List<PicCategoryDataBean> list = bean.getCategories();
		PicCategoryDataBean categoryBean = list.get(category_index);
		big_paths.clear();
		small_paths.clear();
		surls.clear();
		titles.clear();
		for (int i = 0; i < categoryBean.getPics().size(); i++) {
			big_paths.add(categoryBean.getPics().get(i).getBigpic());
			small_paths.add(categoryBean.getPics().get(i).getSmallpic());
			surls.add(categoryBean.getPics().get(i).getShare_url());
			titles.add(categoryBean.getPics().get(i).getShare_title());
		}
	}

	/**
	 * If the category is the one already selected, the pager returns to the stored index;
	 * otherwise the pager goes to page 0. In both cases the lists are rebuilt and the adapter is
	 * told the category, so new page tags use it.
	 */
	private void changeDataSource(int i) {
		if (category_index == i) {
			parseBean();
			bigAdapter.setmCurrentCategory(category_index);
			// When the target page is 0, the adapter is asked to start loading that page itself as
			// it builds it, instead of relying on onPageSelected.
			if (index == 0) {
				bigAdapter.loadImage();
			}
			bigAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(index, false);
		} else {
			category_index = i;
			parseBean();
			bigAdapter.setmCurrentCategory(category_index);
			if (index == 0) {
				bigAdapter.loadImage();
			}
			bigAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(0, false);
		}
		titletext.setText((index + 1) + "/" + big_paths.size());
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view's tag_first tag holds a page position as text; Integer.valueOf throws
		// if the tag is not numeric.
		int i = Integer.valueOf(v.getTag(R.id.tag_first).toString());
		index = i;
		viewPager.setCurrentItem(index, false);
	}

	private void savePic() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(  
				android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if (sdCardExist) {              
			PhotoView imge = (PhotoView) viewPager.findViewWithTag(category_index + "" + index).findViewById(R.id.imgView);
			if (imge != null) {
				Drawable drawable = imge.getDrawable();
				if (drawable != null) {
					try {
						// The URL comes from the pager's current item, which onPageSelected keeps
						// equal to index.
						String url = big_paths.get(viewPager.getCurrentItem());
						if (StringUtils.isNotBlank(url) ) {
							// Only success is reported here; saveDrawableToFile shows its own
							// toast when it fails.
							if (saveDrawableToFile(drawable, url)) {
								Toast.makeText(this, "图片已经加入到你的相册!", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Toast.makeText(this, "没有sdcard!", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Copies the loader's cached file for the URL into nordedorImgDir as the URL's MD5 plus ".jpg",
	 * so saving the same picture twice overwrites one file. Returns false and shows a toast when
	 * nothing could be saved.
	 */
	public boolean saveDrawableToFile(Drawable drawable, String url) {
		fileNamePic = Environment.getExternalStorageDirectory() + "/nordedorImgDir";
		File destDir = new File(fileNamePic);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		fileNamePic = fileNamePic + "/" + Util.MD5(url) + ".jpg";
		
		// 从图片缓存目录复制已下载的原图
		String oldPath = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
		// The running byte count is used only for the log line.
		int bytesum = 0;
		try {
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				try {
					FileOutputStream fs = new FileOutputStream(fileNamePic);
					try {
						// The file is copied 1444 bytes per read; a 10,000-byte file takes six
						// full reads and a seventh of 1336 bytes.
						byte[] buffer = new byte[1444];
						int byteread = 0;
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread;
							FileUtil.saveLog("bytesum:" + bytesum);
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			} else {
				Toast.makeText(this, "图片添加失败！", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			File imageFile = new File(fileNamePic);
			Uri localUri = Uri.fromFile(imageFile);
			// The broadcast asks the media scanner to index the new file, so it appears in gallery
			// apps.
			Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
			sendBroadcast(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片添加失败！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private void share() {
		ShareDialog shareDialog = new ShareDialog(this);
		// All three values use the same current position, so the share URL, image and title belong
		// to one picture.
		shareDialog.setShareContent(surls.get(viewPager.getCurrentItem()), big_paths.get(viewPager.getCurrentItem()), titles.get(viewPager.getCurrentItem()));
		shareDialog.show();
	}
}

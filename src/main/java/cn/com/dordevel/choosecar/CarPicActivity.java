/*
 * Fetches the picture categories of a series, a special model or a cheap car and shows each
 * category's thumbnails in rows of three under a clickable category strip. The intent's type picks
 * the endpoint and the parameter that carries series_id. onCreate shows a progress dialog and
 * calls getCarPic. The response listener keeps the bean, and on success parseDataSource splits
 * every category into rows before message 0 makes the handler show category 0 through
 * initWithData; on failure message 1 shows the server's error text. Thumbnail clicks come back to
 * onClick, which opens NewCarPicGalleryActivity with the category, the picture index and the whole
 * bean.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.CarPicBean;
import cn.com.dordevel.beans.CarPicItemBean;
import cn.com.dordevel.beans.PicCategoryBean;
import cn.com.dordevel.beans.PicCategoryDataBean;
import cn.com.dordevel.util.MessageDialog;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;
import cn.com.dordevel.widget.ViewpagerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarPicActivity extends SubPageFragmentActivity implements
		View.OnClickListener {
	private LinearLayout cata_layout;
	private TextView noData;
	private ViewpagerListView list;
	private CustomProgressDialog progressDialog;
	private MessageDialog messageDialog;
	private CarPicListAdapter adapter1;
	private PicCategoryBean bean;
	private Handler handler;
	/**
	 * Rows of the category currently on screen, handed to the list adapter.
	 */
	private List<ListItemBean> listData = new ArrayList<ListItemBean>();
	/**
	 * One row list per category, appended in category order, so an index into it is a category
	 * index.
	 */
	private List<List<ListItemBean>> allData = new ArrayList<List<ListItemBean>>();
	private String series_id;
	private String car_series;
	/**
	 * Selects the endpoint and the request parameter name: 0 series, 1 special model, 2 cheap car.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_pic_layout);
		getSlidingMenu().setSlidingEnabled(false);// 禁用侧滑栏

		setTitle("查看车图");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		type = getIntent().getIntExtra("type", 0);
		car_series = getIntent().getStringExtra("car_series");

		series_id = getIntent().getStringExtra("series_id");
		cata_layout = (LinearLayout) findViewById(R.id.cata_layout);
		list = (ViewpagerListView) findViewById(R.id.exlist);
		list.setFocusable(false);
		noData = (TextView) findViewById(R.id.noData);
		
		progressDialog = new CustomProgressDialog(this);
		messageDialog = new MessageDialog(this);

		// Built on the main thread; message 0 means data was parsed, and message 1 carries the
		// server error text in obj.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// 获取数据成功
					initWithData(0);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;

				case 1:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					messageDialog.showDialogMessage(msg.obj.toString());
					break;
				default:
					break;
				}

			}

		};
		progressDialog.show();
		getCarPic();
	}

	private void getCarPic() {
		String url = "";
		if (type == 0) {
			url = ((GlobalVariable) getApplication()).getGetSeriesPicsAPI();
		} else if (type == 1) {
			url = ((GlobalVariable) getApplication()).getSpecialPicAPI();
		} else if (type == 2) {
			url = ((GlobalVariable) getApplication()).getCheapCarPicAPI();
		}
		RequestQueue mQueue = Volley.newRequestQueue(this);
		Map<String, String> map = new HashMap<String, String>();
		// The same series_id extra is sent under a different parameter name for each type.
		if (type == 0) {
			map.put("series_id", series_id);
		} else if (type == 1) {
			map.put("special_models_id", series_id);
		} else if (type == 2) {
			map.put("cheap_car_id", series_id);
		}
		GsonRequest<CarPicBean> gosnRequest = new GsonRequest<CarPicBean>(this,
				1, url, CarPicBean.class,
				new Response.Listener<CarPicBean>() {
					@Override
					public void onResponse(CarPicBean response) {
						// The bean is stored before the result flag is checked, so it is assigned
						// on failures too.
						bean = response.getData();
						Message msg;
						if (response.isResult()) {
							// Parsing must finish before message 0 is posted, because initWithData
							// reads allData.
							parseDataSource();
							msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							String strErrmsg = response.getErrmsg();
							msg = new Message();
							msg.what = 1;
							msg.obj = strErrmsg;
							handler.sendMessage(msg);
						}

					}
				}, new GsonErrorListener(this) {
					// Only the progress dialog is closed here; no message is posted to the
					// handler.
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// 网络异常
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

				}, map);
		mQueue.add(gosnRequest);
	}

	/**
	 * Shows the category at current_index. The category strip is rebuilt only when categories
	 * exist and parsing produced rows. Each tab is tagged with its index, so a tab click re-enters
	 * this method with that index.
	 */
	private void initWithData(int current_index) {
		if (bean != null && bean.getCategories() != null
				&& bean.getCategories().size() > 0 && allData.size() > 0) {
			List<PicCategoryDataBean> cDataBeans = bean.getCategories();

			// Cleared on each call because every tab click rebuilds the strip; otherwise the tabs
			// would pile up.
			cata_layout.removeAllViews();
			for (int i = 0; i < cDataBeans.size(); i++) {
				PicCategoryDataBean item = cDataBeans.get(i);
				TextView tv = new TextView(this);
				tv.setText(item.getName() + "(" + item.getCount() + "张)");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// The selected category is drawn in orange and the rest in gray.
				if (current_index == i)
					tv.setTextColor(getResources().getColor(R.color.orange_color));
				else
					tv.setTextColor(getResources().getColor(R.color.gray_color1));
				tv.setPadding(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0,getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
				tv.setGravity(Gravity.CENTER);
				tv.setTag(i);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initWithData((Integer) v.getTag());
					}
				});
				cata_layout.addView(tv);

				// A divider follows each tab; its width comes from Util.dipTopx(0.5F, density) and
				// it fills the strip's height.
				View line = new View(this);
				line.setLayoutParams(new ViewGroup.LayoutParams(Util.dipTopx(0.5F,
						getResources().getDisplayMetrics().density),
						ViewGroup.LayoutParams.MATCH_PARENT));
				line.setBackgroundColor(getResources().getColor(R.color.gray_color5));

				cata_layout.addView(line);

			}
		}

		// 没有分类时按无数据处理
		listData = allData.size() > current_index ? allData.get(current_index)
				: new ArrayList<ListItemBean>();
		// An index with no rows, such as 3 when allData has 2 entries, hides both the list and the
		// strip and shows the no-data text.
		if (listData.size() ==0) {
			list.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			cata_layout.setVisibility(View.GONE);
		} else {
			list.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			cata_layout.setVisibility(View.VISIBLE);
			// The adapter is created once; later tab switches swap in the new row list and notify.
			if (adapter1 == null) {
				adapter1 = new CarPicListAdapter(this, listData);
				list.setAdapter(adapter1);
			} else {
				adapter1.updateDataList(listData);
				adapter1.notifyDataSetChanged();
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Splits each category's small-picture URLs into rows of up to three, recording each picture's
	 * position within its category. With 7 pictures, rowCount is 7/3 = 2, plus 1 for remainder 1,
	 * giving rows of 3, 3 and 1 that hold indices 0–2, 3–5 and 6. If there are no categories it
	 * returns and leaves allData empty, which initWithData shows as no data.
	 */
	private void parseDataSource() {
		List<PicCategoryDataBean> list = bean.getCategories();
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {

			// A fresh list per category; it is added to allData after its rows are built.
			listData = new ArrayList<ListItemBean>();

			PicCategoryDataBean pcBean = list.get(i);
			List<String> pics = new ArrayList<String>();

			List<CarPicItemBean> items = pcBean.getPics();
			if (items != null) {
				for (int j = 0; j < items.size(); j++) {
					pics.add(items.get(j).getSmallpic());
				}
			}
			int picCount = pics.size();

			int rowCount = picCount / 3;

			int remainder = picCount % 3;
			if (remainder != 0) {
				rowCount++;
			}

			for (int j = 0; j < rowCount; j++) {
				ListItemBean item = new ListItemBean();
				item.setCategory_index(i);

				int itemLength = 3;
				// Only the last row is shortened, and only when the count is not a multiple of
				// three.
				if (j == rowCount - 1 && remainder != 0) {
					itemLength = remainder;
				}
				String paths[] = new String[itemLength];
				int indexs[] = new int[itemLength];

				for (int z = 0; z < itemLength; z++) {
					paths[z] = pics.get(j * 3 + z);
					// Stored as the position within the category's picture list, which the gallery
					// reads together with category_index.
					indexs[z] = j * 3 + z;
				}
				item.setPaths(paths);
				item.setIndexs(indexs);
				listData.add(item);

			}

			allData.add(listData);
		}

	}

	@Override
	public void onClick(View v) {

		// Reads the category and picture index tags that CarPicListAdapter sets on each thumbnail.
		Integer category_index = Integer.parseInt(v
				.getTag(R.id.id_category).toString()); // 标签
		Integer index = Integer.parseInt(v.getTag(R.id.id_index)
				.toString());
		Intent it = new Intent(this, NewCarPicGalleryActivity.class);
		it.putExtra("category_index", category_index);
		it.putExtra("index", index);
		it.putExtra("bean", bean);
		it.putExtra("car_series", car_series);
		startActivity(it);

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the request has not finished when the activity is destroyed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}

/*
 * Shows the car brands stored in the local database in a list headed by a grid of hot brands, and
 * opens CarModelsListActivity with the chosen brand's id and name. onActivityCreated builds the
 * header, the list, the side bar and a main-thread handler, then fills the hot brand grid twice:
 * first from a file cached by an earlier run, then from the hot brands API. Both sources write
 * hotBrandDataList and post message 1002, so the grid adapter reads whichever list arrived last. A
 * non-null server list is written back to the cache file so the next start can show it before the
 * network answers.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.beans.HotBrandBaseBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.HotBrandsGridView;
import cn.com.dordevel.widget.SideBar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChooseCarByBrandFragment extends Fragment {

	private final static String LOGTAG = "ChooseCarByBrandFragment:";
	private LinearLayout hot_brands_layout;
	private LayoutInflater inflater;

	// Index letters shown in the side bar
	private final char[] sBar = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
			'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
	private List<CarBrandBean> dataList;

	private HotBrandsGridView hotBrandsGridView;
	private HotBrandTableAdapter hotBrandAdapter;
	private List<HotBrandBaseBean.HotBrandBean> hotBrandDataList;
	private TextView tip;
	private TextView tip2;
	private CarBrandListAdapter adapter;

	private SideBar sideBar = null;

	private TextView mDialogText = null;

	private Handler handler = null;

	private DBHelper db = null;

	private ListView brandsLV;

	/**
	 * Name of the app-private file that serializable writes and unSerializable reads; both must
	 * use the same name for the cache to work.
	 */
	private String filename = "hotBrandList.ser";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choosecar_by_brand_layout,
				container, false);
		brandsLV = (ListView) view.findViewById(R.id.brandsLV);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
		hot_brands_layout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.hot_brands_layout, null);
		hotBrandsGridView = (HotBrandsGridView) hot_brands_layout
				.findViewById(R.id.hotBrandGridView);
		hotBrandsGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// HotBrandTableAdapter returns the position as the item id, so id picks
						// the matching entry of hotBrandDataList.
						if (id != -1) {
							((GlobalVariable) getActivity().getApplication())
									.umengEvent(getActivity(),
											"CENTER_HOT_BRAND");
							Intent intent = new Intent(getActivity(),
									CarModelsListActivity.class);
							intent.putExtra("brand_id",
									hotBrandDataList.get((int) id).getId());
							intent.putExtra("brand_name",
									hotBrandDataList.get((int) id).getName());
							startActivity(intent);
						}
					}
				});
		tip = (TextView) hot_brands_layout.findViewById(R.id.tip);
		tip2 = (TextView) hot_brands_layout.findViewById(R.id.tip2);

		db = DBHelper.getInstance(getActivity().getApplicationContext());
		dataList = db.getBrands();

		adapter = new CarBrandListAdapter(getActivity(), dataList);

		// The header is added before setAdapter, which ListView requires on older Android
		// releases.
		brandsLV.addHeaderView(hot_brands_layout);
		brandsLV.setAdapter(adapter);
		brandsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks on the hot brand header arrive with id -1 and are ignored here, since the
				// grid handles its own taps. Other ids index dataList, so this relies on
				// CarBrandListAdapter returning the brand's index as its id.
				if (id != -1) {
					((GlobalVariable) getActivity().getApplication())
							.umengEvent(getActivity(), "CENTER_EACH_BRAND");
					Intent intent = new Intent(getActivity(),
							CarModelsListActivity.class);
					intent.putExtra("brand_id", dataList.get((int) id).getId());
					intent.putExtra("brand_name", dataList.get((int) id)
							.getName());
					startActivity(intent);
				}
			}
		});

		// The dialog text and the side bar are looked up in the host activity's layout, not in
		// this fragment's view, so the activity must contain signText and sideBar.
		mDialogText = (TextView) getActivity().findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);

		sideBar = (SideBar) getActivity().findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		sideBar.setListView(brandsLV, adapter);
		// Shown only when the database returned at least one brand; otherwise its visibility is
		// left as the layout sets it.
		if(dataList!=null&&!dataList.isEmpty())
		sideBar.setVisibility(View.VISIBLE);

		// Created before unSerializable runs, because the cache restore posts 1002 to it; all grid
		// and tip updates happen here on the main thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both the cache restore and the server response post 1002. The first non-empty
				// list creates the adapter and reveals the tips. Later lists only refresh it. An
				// empty or null list only refreshes an existing adapter.
				case 1002:
					if (hotBrandDataList != null && hotBrandDataList.size() > 0) {
						if (null == hotBrandAdapter) {
							hotBrandAdapter = new HotBrandTableAdapter();
							hotBrandsGridView.setAdapter(hotBrandAdapter);
							tip.setVisibility(View.VISIBLE);
							tip2.setVisibility(View.VISIBLE);
						} else {
							hotBrandAdapter.notifyDataSetChanged();
						}
						hotBrandsGridView.setVisibility(View.VISIBLE);
					} else if (hotBrandAdapter != null) {
						hotBrandAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		};

		// Cache first, then network: a cached list fills the grid at once, and the server reply
		// later replaces it.
		unSerializable();
		
		getDataFromServer();

	}

	private void getDataFromServer() {
		String url = ((GlobalVariable) getActivity().getApplication())
				.getHotBrandsAPI();
		RequestQueue mQueue = Volley.newRequestQueue(getActivity());
		GsonRequest<HotBrandBaseBean> gosnRequest = new GsonRequest<HotBrandBaseBean>(
				getActivity(), 1, url,
				HotBrandBaseBean.class,
				new Response.Listener<HotBrandBaseBean>() {
					@Override
					public void onResponse(HotBrandBaseBean baseBean) {
						// A null data field becomes an empty list and is not cached, so the 1002
						// message then empties a grid that is already shown. A non-null list, even
						// an empty one, overwrites the cache file.
						hotBrandDataList = baseBean.getData();
						if (hotBrandDataList == null)
							hotBrandDataList = new ArrayList<HotBrandBaseBean.HotBrandBean>();
						else
							serializable();
						handler.sendEmptyMessage(1002);
						FileUtil.saveLog(LOGTAG
								+ "getCityDataFromServer|onResponse");
					}
				}, new GsonErrorListener() {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG
								+ "getCityDataFromServer|onGsonErrorRespinse");
					}
				}, null);
		mQueue.add(gosnRequest);
	}

	/**
	 * Hands the URL to the shared AsyncImageLoader, tagged with this class name; the logo view is
	 * made visible only when the drawable arrives in the callback.
	 */
	private void loadImage(String url, final ImageView imageView) {
		((GlobalVariable) getActivity().getApplication())
				.getAsyncImageLoader().loadDrawable(url, getClass().getName(),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageDrawable(imageDrawable);
							}
						});
	}

	/**
	 * Grid adapter over hotBrandDataList that keeps no copy, so replacing the list and calling
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	private class HotBrandTableAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotBrandDataList != null ? hotBrandDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return hotBrandDataList != null ? hotBrandDataList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new tile is inflated on every call without reusing convertView, and its logo is
			// filled in later by loadImage.
			View view = inflater.inflate(R.layout.hot_brand_table_item, null);
			ImageView logo = (ImageView) view.findViewById(R.id.logo);
			TextView name = (TextView) view.findViewById(R.id.name);
			loadImage(hotBrandDataList.get(position).getLogo(), logo);
			name.setText(hotBrandDataList.get(position).getName());
			return view;
		}
	}

	// Caches the hot brand list in app-private storage
	private boolean serializable() {
		boolean flag = false;
		try {
			// Mode 0 is Context.MODE_PRIVATE, so each write replaces the previous cache file.
			FileOutputStream fos = getActivity().openFileOutput(filename, 0);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(hotBrandDataList);
			os.flush();
			os.close();
			fos.close();
			// flag turns true only after both streams closed without an exception; the caller here
			// ignores the result.
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	// Restores the cached hot brand list and shows it
	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		boolean flag = false;
		FileInputStream fis = null;
		try {
			// On a first run the file does not exist, so this throws; the catch leaves
			// hotBrandDataList unset and posts nothing.
			fis = getActivity().openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			hotBrandDataList = (ArrayList<HotBrandBaseBean.HotBrandBean>) oin.readObject();
			oin.close();
			fis.close();
			// Posted only after a successful read, so the grid shows the cached brands before the
			// server reply arrives.
			handler.sendEmptyMessage(1002);
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closes fis again in case an exception skipped the close above.
			IOExtUtils.closeQuietly(fis);
		}
		return flag;
	}
}

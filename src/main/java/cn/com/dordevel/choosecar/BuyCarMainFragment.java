/*
 * Builds the car-buying home screen: a list of car brands read from the local database, with a
 * header holding a rotating ad banner and four shortcut entries that each open another activity.
 * onCreateView only inflates the layout and finds the list, so onActivityCreated must run next to
 * attach the header, wire the clicks, fill the list and create the Handler. All ad work passes
 * through that Handler on the main thread. HTTP_AD starts a POST request, and its callback stores
 * adData and posts HTTP_AD_SUCCEED. That step binds the pager and schedules AD_PLAYER messages,
 * which move the banner every bannerChangeTime milliseconds.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.AdBeans;
import cn.com.dordevel.beans.CarBrandBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.db.DBHelper;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonParseError;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.ViewpagerListView;
import cn.com.dordevel.widget.viewpageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BuyCarMainFragment extends Fragment {
	private static final String TAG = "BuyCarMainFragment";
	private static final String LOGTAG = "BuyCarMainFragment:";
	
	/**
	 * Message codes handled by the Handler built in onActivityCreated. Each step of the ad flow
	 * posts the next code instead of touching views directly from the network callback.
	 */
	private static final int HTTP_AD = 1;
	private static final int HTTP_AD_SUCCEED = 2;
	private static final int HTTP_AD_ERROR = 3;
	private static final int AD_PLAYER = 4;
	
	private RelativeLayout banner_layout = null;
	private ViewPager bannerVP = null;
	private CirclePageIndicator bannerCPI = null;
	
	private LinearLayout rankingLayout = null;
	private LinearLayout compareLayout = null;
	private LinearLayout historyLayout = null;
	private LinearLayout requirementLayout = null;
	
	private ViewpagerListView brandsLV = null;
	
	private Handler handler = null;
	private DBHelper db = null;
	private ArrayList<AdBeans.AdBean> adData = null;
	private AdAdapter adAdapter = null;
	/**
	 * Delay in milliseconds between automatic banner moves; it is also the delay before rotation
	 * resumes after a touch.
	 */
	private int bannerChangeTime = 5000;
	
	private List<CarBrandBean> dataList = null;
	private CarBrandListAdapter adapter = null;
	
	private RequestQueue mRequestQueue = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.buycar_main_layout, container, false);
		brandsLV = (ViewpagerListView) view.findViewById(R.id.brandsLV);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LinearLayout mHeaderView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dordevel_main_header_layout, null);
		brandsLV.addHeaderView(mHeaderView);
		banner_layout = (RelativeLayout) mHeaderView.findViewById(R.id.banner_layout);
		bannerVP = (ViewPager) mHeaderView.findViewById(R.id.bannerVP);
		// Any touch cancels the pending auto-advance so the banner does not move under the user's
		// finger. The timer restarts only on ACTION_UP or ACTION_CANCEL, and returning false still
		// lets the ViewPager handle the swipe.
		bannerVP.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.removeMessages(AD_PLAYER);
				if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
				}
				return false;
			}
		});
		bannerCPI = (CirclePageIndicator) mHeaderView.findViewById(R.id.bannerCPI);
		requirementLayout = (LinearLayout) mHeaderView.findViewById(R.id.requirementLayout);
		requirementLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "FINDER_CHOOSECARS");
				Intent intent = new Intent(getActivity(), RequirementActivity.class);
				startActivity(intent);
			}
		});
		compareLayout = (LinearLayout) mHeaderView.findViewById(R.id.compareLayout);
		compareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "FINDER_COMPARE");
				Intent intent = new Intent(getActivity(), ContrastCarListActivity.class);
				startActivity(intent);
			}
		});
		historyLayout = (LinearLayout) mHeaderView.findViewById(R.id.historyLayout);
		historyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "FINDER_QUERYHISTORY");
				Intent intent = new Intent(getActivity(), QueryHistoryActivity.class);
				startActivity(intent);
			}
		});
		rankingLayout = (LinearLayout) mHeaderView.findViewById(R.id.rankingLayout);
		rankingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "FINDER_RANK");
				Intent intent = new Intent(getActivity(), RankingListActivity.class);
				startActivity(intent);
			}
		});
		
		db = DBHelper.getInstance(getActivity().getApplicationContext());
		
		// Brands are read synchronously here, before the adapter exists, so the list is filled as
		// soon as it is shown.
		dataList = db.getBrands();
		adapter = new CarBrandListAdapter(getActivity(), dataList);
		brandsLV.setAdapter(adapter);
		brandsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header clicks report id -1 and are ignored. For brand rows the code uses id, not
				// position, as the index into dataList, because position also counts the header
				// row.
				if(-1 != id) {
					((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "FINDER_EACH_BRAND");
					Intent intent = new Intent(getActivity(), CarModelsListActivity.class);
					intent.putExtra("brand_id", dataList.get((int) id).getId());
					intent.putExtra("brand_name", dataList.get((int) id).getName());
					startActivity(intent);
				}
			}
		});
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(HTTP_AD == msg.what) {
					httpAdFun();
				}
				if(HTTP_AD_SUCCEED == msg.what) {
					// The first success creates the adapter, and later successes only swap its
					// data. The pager is re-attached only if it has lost its adapter.
					if(null == adAdapter) {
						adAdapter = new AdAdapter(adData);
						bannerVP.setAdapter(adAdapter);
					} else {
						adAdapter.setData(adData);
						if(null == bannerVP.getAdapter()) {
							bannerVP.setAdapter(adAdapter);
						} else {
							adAdapter.notifyDataSetChanged();
						}
					}
					// The indicator is rebound on every success so its dots match the current ad
					// count.
					bannerCPI.setViewPager(bannerVP);
					// With zero ads, including a null list from the response, the whole banner
					// area is hidden.
					if(0 < adAdapter.getCount()) {
						banner_layout.setVisibility(View.VISIBLE);
					} else {
						banner_layout.setVisibility(View.GONE);
					}
					// Rotation is scheduled only when there are at least two ads to move between.
					if(1 < adAdapter.getCount()) {
						handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
					}
				}
				if(HTTP_AD_ERROR == msg.what) {
					banner_layout.setVisibility(View.GONE);
				}
				if(AD_PLAYER == msg.what) {
					// Clearing pending AD_PLAYER messages before rescheduling keeps a single timer
					// alive, so touches and repeated responses cannot stack up faster rotations.
					handler.removeMessages(AD_PLAYER);
					if(null != bannerVP) {
						int index = nextAdItem();
						// When nextAdItem wraps to 0, the pager jumps back without animation. For
						// example, with three ads and page 2 showing, index is 0, so
						// setCurrentItem(0, false) runs instead of scrolling back across every
						// page.
						if(index > 0) {
							bannerVP.setCurrentItem(nextAdItem(), true);
						} else {
							bannerVP.setCurrentItem(nextAdItem(), false);
						}
						handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
					}
				}
			}
			
		};
		// Starts the ad load once each time the activity is created; everything after this is
		// driven by the messages above.
		handler.sendEmptyMessage(HTTP_AD);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// umeng count
		((GlobalVariable) getActivity().getApplication()).umengOnPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		// umeng count
		((GlobalVariable) getActivity().getApplication()).umengOnPageStart(TAG);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops pending banner moves so the Handler does not scroll a pager whose view has been
		// destroyed.
		handler.removeMessages(AD_PLAYER);
	}
	
	private void httpAdFun() {
		String umengChannel = ((GlobalVariable) getActivity().getApplication()).getUmengChannel();
		if(null == mRequestQueue) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		// Requests artwork sized in pixels as "width,height". For example, a 1080-pixel screen and
		// a 300-pixel banner_height give "1080,300".
		String size = ((GlobalVariable) getActivity().getApplication()).getScreenWidth() + "," + getResources().getDimensionPixelSize(R.dimen.banner_height);
		Map<String, String> parameter = new HashMap<String, String>();
		// A blank channel falls back to "android", so app_from is never sent empty.
		if(StringUtils.isBlank(umengChannel)) {
			umengChannel = "android";
		}
		parameter.put("app_from", umengChannel);
		parameter.put("size", size);
		// request method 1 (POST)
		GsonRequest<AdBeans> gsonRequest = new GsonRequest<AdBeans>(getActivity(), 1, ((GlobalVariable) getActivity().getApplication()).getAdAPI(), AdBeans.class, new Response.Listener<AdBeans>() {

			@Override
			public void onResponse(AdBeans arg0) {
				// The data is stored in the field first so the HTTP_AD_SUCCEED branch reads it
				// when it runs on the Handler.
				adData = arg0.getData();
				handler.sendEmptyMessage(HTTP_AD_SUCCEED);
				FileUtil.saveLog(LOGTAG + "httpAdFun|onResponse");
			}
		}, new GsonErrorListener() {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// Only a GsonParseError hides the banner. Other failures are just logged, and the
				// banner keeps whatever state it already had.
				if(error instanceof GsonParseError) {
					handler.sendEmptyMessage(HTTP_AD_ERROR);
				}
				FileUtil.saveLog(LOGTAG + "httpAdFun|onGsonErrorRespinse");
			}
		}, parameter);
		mRequestQueue.add(gsonRequest);
	}
	
	/**
	 * Returns the page after the current one, or 0 when the current page is the last one, when
	 * there is no adapter, or when it is empty. With three ads, page 0 gives 1, page 1 gives 2 and
	 * page 2 gives 0.
	 */
	private int nextAdItem() {
		int value = 0;
		if(null != adAdapter && 0 < adAdapter.getCount()) {
			int index = bannerVP.getCurrentItem();
			if(index + 1 <= adAdapter.getCount() - 1) {
				value = index + 1;
			}
		}
		return value;
	}
	
	/**
	 * Pager adapter that builds one AdFragment per ad, passing that ad's fields as arguments. It
	 * uses this fragment's getFragmentManager() to host the pages.
	 */
	private class AdAdapter extends FragmentPagerAdapter {
		private List<AdBeans.AdBean> mData = null;

		public AdAdapter(List<AdBeans.AdBean> data) {
			super(getFragmentManager());
			mData = data;
		}

		@Override
		public Fragment getItem(int position) {
			// The keys "src", "url", "title" and "content" carry the image address, link target,
			// title and text to each AdFragment.
			Bundle bundle = new Bundle();
			bundle.putString("src", mData.get(position).getImg_url());
			bundle.putString("url", mData.get(position).getUrl());
			bundle.putString("title", mData.get(position).getTitle());
			bundle.putString("content", mData.get(position).getContent());
			return Fragment.instantiate(getActivity(), AdFragment.class.getName(), bundle);
		}

		/**
		 * Swaps only the list reference. The caller must then set the adapter on the pager or call
		 * notifyDataSetChanged for the pages to update, as the success branch does.
		 */
		public void setData(List<AdBeans.AdBean> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, which the success branch treats as "hide the
			// banner".
			return null != mData ? mData.size() : 0;
		}
	}
}

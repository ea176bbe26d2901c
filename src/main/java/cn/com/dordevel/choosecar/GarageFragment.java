/*
 * Shows the user's garage: a list of saved car models fetched from the garage-list API, with a
 * pull-to-refresh header and a trailing "add car" row. The list is `mdata`, which
 * `GarageFragmentAdapter` renders. A `null` at the end of `mdata` stands for the add row. Network
 * callbacks store the response and post to `mHandler`, which rebuilds the list. A long click
 * starts an `ActionMode` delete mode: taps toggle selection, confirming sends the joined model ids
 * to the delete API, and success removes those rows. Picking a model in `ChooseBrandListActivity`
 * returns through `onActivityResult`, which posts to the add API and puts the new car first.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.HomeActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.CarModelsIntentBean;
import cn.com.dordevel.beans.GarageBean;
import cn.com.dordevel.beans.GarageBean.CarBean;
import cn.com.dordevel.beans.GarageBean.GarageCarBean;
import cn.com.dordevel.util.MessageDialog;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.FragmentTabPager;
import cn.com.dordevel.widget.actionbarpulltorefresh.ActionBarPullToRefresh;
import cn.com.dordevel.widget.actionbarpulltorefresh.PullToRefreshLayout;
import cn.com.dordevel.widget.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GarageFragment extends Fragment implements ActionMode.Callback,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,OnRefreshListener {

	private static final int REFRESHDATA=1000;
	private static final int REFRESHERROR=1001;
	/**
	 * Static, so it is shared by every instance. The adapter reads it through `isDelModel()` to
	 * choose row backgrounds.
	 */
	private static boolean isDelMode=false;
	/**
	 * Static flag set by `setClearData()`. `onResume` consumes it and then always resets it.
	 */
	private static boolean isClearData=false;
	private ListView mListView=null;
	private GarageFragmentAdapter mAdapter=null;
	/**
	 * Outside delete mode the last entry is always the `null` add-row sentinel. Any code that
	 * reads index `size()-1` as the add row relies on this.
	 */
	private List<CarBean> mdata=new ArrayList<CarBean>();
	private RequestQueue queue=null;
	private Handler mHandler=null;
	private GarageBean mBean=null;
	private View view=null;
	private ActionMode mActionMode=null;
	/**
	 * Model ids chosen for deletion. `onItemClick` keeps this list in step with each `CarBean`'s
	 * check flag.
	 */
	private List<String> delPosition=new ArrayList<String>();
	private ProgressBar progressBar=null;
	private PullToRefreshLayout mPullToRefreshLayout=null;
	private MessageDialog messageDialog=null;
	private AlertDialog clearDialog=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a re-created view returns the same tree and
		// pull-to-refresh is set up only once.
		if(view==null){
			view=inflater.inflate(R.layout.garage_fragment_layout, container,false);
			mPullToRefreshLayout=(PullToRefreshLayout)view.findViewById(R.id.discussPullToRefreshLayout);
			ActionBarPullToRefresh
	        .from(getActivity())
	        .allChildrenArePullable()
	        .listener(this)
	        .setup(mPullToRefreshLayout);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageDialog=new MessageDialog(getActivity());
		
		// Request callbacks only store data and send `REFRESHDATA` or `REFRESHERROR`. The list
		// itself is changed only here.
		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESHDATA:
					mPullToRefreshLayout.setRefreshComplete();
					mdata.clear();
					// Replaces the rows with the response's "think" list, then re-appends the
					// `null` sentinel so the add row stays last.
					mdata.addAll(mBean.getData().getThink());
					mdata.add(null);
					mAdapter.notifyDataSetChanged();
					break;
				case REFRESHERROR:
					mPullToRefreshLayout.setRefreshComplete();
					break;
				}
				
			}
			
		};
	
		// `initView` looks views up through the activity, so it runs here once the activity
		// exists, and only on the first pass.
		if(mListView==null){
			initView();
		}
		queue=Volley.newRequestQueue(getActivity());
		getData();
		((HomeActivity)getActivity()).getmFragmentTabPager().setOnPageSelectedCallBack("GarageFargment", new FragmentTabPager.OnPageSelectedCallBack() {
			
			@Override
			public void onSelected(int position) {
				// When tab index 2 is selected, no refresh is running and the global reply count
				// is above zero, a refresh is shown and started.
				if(position==2&&mPullToRefreshLayout.isRefreshing()==false&&(((GlobalVariable) getActivity().getApplicationContext()).getReply_cnt())>0){
                    mPullToRefreshLayout.setRefreshing(true);
                    getData();
                }
			}
		});
	}

	/**
	 * Posts to the garage-list API. The response lands in `mBean` and is applied by the handler.
	 * Any failure just ends the refresh spinner.
	 */
	private void getData(){
		GsonRequest<GarageBean> gsonRequest=new GsonRequest<GarageBean>(getActivity(), 1, ((GlobalVariable) getActivity().getApplication()).getGarageListAPI(), GarageBean.class, new Response.Listener<GarageBean>() {
			@Override
			public void onResponse(GarageBean response) {
				mBean=response;
				mHandler.sendEmptyMessage(REFRESHDATA);
			}
		}, new GsonErrorListener(getActivity()) {
			
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				mHandler.sendEmptyMessage(REFRESHERROR);
			}
		}, null);
		// All requests share this tag, so `onDestroy` can cancel them together.
		gsonRequest.setTag(getClass().getName());
		queue.add(gsonRequest);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(queue!=null){
			queue.cancelAll(getClass().getName());
		}
		if(progressBar!=null){
			progressBar.setVisibility(View.GONE);
			progressBar=null;
		}
		
	}

	private void initView(){
		// trailing null entry stands for the "add car" row
		mdata.add(null);
		// Seeds the list with the add-row sentinel so an empty garage still shows the add row.
		mListView=(ListView)getActivity().findViewById(android.R.id.list);
		View headerView=LayoutInflater.from(getActivity()).inflate(R.layout.garage_list_header_layout, null);
		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		mListView.addHeaderView(headerView);
		mAdapter=new GarageFragmentAdapter(getActivity(), mdata);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		
		// While this bar is visible (an add or delete is in flight), clicks and long clicks are
		// ignored.
		progressBar=(ProgressBar)getActivity().findViewById(R.id.pb_loading_view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((GlobalVariable)getActivity().getApplication()).umengOnPageStart("GarageFragment");
		// The list is reset to just the sentinel only when a clear was requested and there is at
		// least one car, that is, size > 1.
		if(isClearData&&mdata!=null&&mdata.size()>1)
		{
			mdata.clear();
			mdata.add(null);
			if(mAdapter!=null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
		isClearData=false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((GlobalVariable)getActivity().getApplication()).umengOnPageEnd("GarageFragment");
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.actionmodel_del_menu,menu);
		((HomeActivity)getActivity()).changeTabsVisibility(View.GONE);
		// The title shows the number of selected cars, starting from `delPosition`.
		mode.setTitle(""+delPosition.size());
		// Removes the trailing `null` so the add row can't be picked while deleting.
		// `onDestroyActionMode` puts it back.
		mdata.remove(mdata.size()-1);
		mAdapter.notifyDataSetChanged();
		isDelMode=true;
		mPullToRefreshLayout.setEnabled(false);
		mAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning `false` tells the system the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		
		// With nothing checked, `getIds` returns `null`, so a hint is shown instead of the
		// confirmation dialog.
		String ids=getIds(mdata);
		if(StringUtils.isNotBlank(ids)){
			clearDialog=Util.getDelDialog(getActivity(), "确认删除所选车型？", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearDialog.dismiss();
					// The ids are joined again at confirmation time, so they reflect the checks as
					// they stand when the user confirms.
					delCar(getIds(mdata));
				}
			});
			
			clearDialog.show();
		}else{
			messageDialog.showDialogMessage("请选择需要删除的车型。");
		}
		// Returning `false` marks the menu item as not handled by this callback.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		((HomeActivity)getActivity()).changeTabsVisibility(View.VISIBLE);
		// Unchecks every car and re-adds the sentinel, restoring the normal list whether the
		// delete succeeded or was cancelled.
		clearCheck(mdata);
		isDelMode=false;
		mdata.add(null);
		delPosition.clear();
		mPullToRefreshLayout.setEnabled(true);
		mAdapter.notifyDataSetChanged();
		mActionMode=null;
		
	}
	
	private void clearCheck(List<CarBean> list){
		for (CarBean carBean : list) {
			if(carBean!=null){
				carBean.setCheched(false);
			}
			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Acts only when no add or delete is showing the progress bar, no refresh is running, and
		// the row isn't the header. A header row reports id `-1`.
		if((progressBar==null||progressBar.getVisibility()!=View.VISIBLE)&&mPullToRefreshLayout.isRefreshing()==false&&id!=-1){
			// Delete mode is not started from the add row (id `size()-1`) or when it is already
			// active. Returns `true` to consume the long click when busy.
			if(id!=mdata.size()-1&&mActionMode==null){
				mActionMode=getActivity().startActionMode(this);
			}
			return false;
		}
		
		return true;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unlike the long click, this also requires `progressBar` to be non-null.
		if(mPullToRefreshLayout.isRefreshing()==false&&id!=-1&&progressBar!=null&&progressBar.getVisibility()!=View.VISIBLE){
			if(isDelMode){
				// The id equals the `mdata` index because the adapter returns the position as the
				// item id.
				CarBean carBean=mdata.get((int)id);
				// Cars marked as not removable ignore taps in delete mode. For the rest, the id is
				// toggled in `delPosition` and the check flag is flipped to match.
				if(carBean.isCan_remove()){
					if(delPosition.contains(carBean.getModel_id())){
						delPosition.remove(carBean.getModel_id());
					}else{
						delPosition.add(carBean.getModel_id());
					}
					mdata.get((int)id).setCheched(!mdata.get((int)id).isCheched());
					if(mActionMode!=null){
						mActionMode.setTitle(""+delPosition.size());
					}
					mAdapter.notifyDataSetChanged();
				}
			}else{
				// Outside delete mode the last index is the `null` add row. It opens the brand
				// picker only if `Util.checkAnony` allows it.
				if((int)id==(mdata.size()-1)){
					if(Util.checkAnony(getActivity(), getActivity().getIntent())){
						((GlobalVariable)getActivity().getApplication()).umengEvent(getActivity(), "GARAGE_BUY_ADDAUTO");
						Intent intent=new Intent(getActivity(),ChooseBrandListActivity.class);
						// Sends the ids already in the garage as `defaultIds`. Request code `0` is
						// what `onActivityResult` checks for.
						intent.putStringArrayListExtra("defaultIds", (ArrayList<String>)getCarIds());
						startActivityForResult(intent, 0);
					}
				}else{
					((GlobalVariable)getActivity().getApplication()).umengEvent(getActivity(), "GARAGE_BUY_ITEM");
					Intent intent=new Intent(getActivity(),QuotedPriceActivity.class);
					intent.putExtra("seriesId", mdata.get((int)id).getSeries().getId());
					intent.putExtra("seriesName", mdata.get((int)id).getSeries().getName());
					intent.putExtra("modelId", mdata.get((int)id).getModel_id());
					intent.putExtra("unread", mdata.get((int)id).getUnread_reply_cnt());
					startActivity(intent);
					// Clears the unread count locally once the quote screen is opened, so the
					// badge disappears without a refresh.
					mdata.get((int)id).setUnread_reply_cnt(0);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with data for request code `0` adds a car. The result extra
		// holds the chosen model id.
		if(requestCode==0&&Activity.RESULT_OK==resultCode&&data!=null){
				CarModelsIntentBean carModelsIntentBean=(CarModelsIntentBean) data.getSerializableExtra("result");
				addCar(carModelsIntentBean.getModelsId());
		}
	}

	/**
	 * Joins the model ids of checked cars with commas, skipping `null`s. With A and B checked the
	 * result is `"idA,idB"`; with none checked it is `null`.
	 */
	private String getIds(List<CarBean> list){
		String ids=null;
		for (CarBean carBean : list) {
			if(carBean!=null&&carBean.isCheched()){
				if(StringUtils.isBlank(ids)){
					ids=carBean.getModel_id();
				}else{
					ids=ids+","+carBean.getModel_id();
				}
			}
			
		}
		
		return ids;
	}
	
	/**
	 * Walks backwards so that removing index `i` doesn't shift entries not yet visited. Rows whose
	 * model id is in `delPosition` are removed.
	 */
	private void delCar(List<CarBean> list){
		for (int i = list.size()-1; i >=0; i--) {
			if(list.get(i)!=null){
				if(delPosition.contains(list.get(i).getModel_id())){
					list.remove(i);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private List<String> getCarIds(){
		List<String> list=new ArrayList<String>();
		// Stops before the last index to skip the sentinel, so this assumes the add row is
		// present.
		for (int i = 0; i < mdata.size()-1; i++) {
			list.add(mdata.get(i).getModel_id());
		}
		return list;
	}
	
	private void addCar(String model_id){
		// Shows the progress bar, which blocks clicks until the response or error hides it.
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> params=new HashMap<String, String>();
		params.put("model_id", model_id);
		params.put("type", "think");
		GsonRequest<GarageCarBean> addCarGsonRequest=new GsonRequest<GarageCarBean>(getActivity(), 1, ((GlobalVariable) getActivity().getApplication()).getGarageAddCarAPI(), GarageCarBean.class, new Response.Listener<GarageCarBean>() {

			@Override
			public void onResponse(GarageCarBean response) {
				progressBar.setVisibility(View.GONE);
				// Inserting at index `0` keeps the sentinel last, and the list scrolls to the top
				// to show the new car.
				mdata.add(0,response.getData());
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
			}
		}, new GsonErrorListener(getActivity()) {
			
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				progressBar.setVisibility(View.GONE);
			}
		}, params);
		
		addCarGsonRequest.setTag(getClass().getName());
		queue.add(addCarGsonRequest);
	}
	
	/**
	 * Sends the comma-joined ids in one request. `delCar(List)` only runs after the server
	 * confirms.
	 */
	private void delCar(String model_id){
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> params=new HashMap<String, String>();
		params.put("model_id", model_id);
		params.put("type", "think");
		GsonRequest<BaseJsonBean> delCarGsonRequest=new GsonRequest<BaseJsonBean>(getActivity(), 1, ((GlobalVariable) getActivity().getApplication()).getGarageDelCarAPI(), BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

			@Override
			public void onResponse(BaseJsonBean response) {
				// Finishing the action mode calls `onDestroyActionMode`, which re-adds the
				// sentinel and clears the selection.
				delCar(mdata);
				progressBar.setVisibility(View.GONE);
				if(mActionMode!=null){
					mActionMode.finish();
				}
			}
		}, new GsonErrorListener(getActivity()) {
			
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// On failure the selected ids and checks are dropped and no rows are removed.
				delPosition.clear();
				clearCheck(mdata);
				if(mActionMode!=null){
					mActionMode.setTitle(""+delPosition.size());
				}
				mAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
			}
		}, params);
		
		delCarGsonRequest.setTag(getClass().getName());
		queue.add(delCarGsonRequest);
	}
	
	/**
	 * Only raises the flag. The list is emptied on the next `onResume`.
	 */
	public void setClearData(){
		isClearData=true;
	}
	
	@Override
	public void onRefreshStarted(View view) {
		getData();
	}

	/**
	 * The adapter uses this to decide between the checked or unchecked background and the normal
	 * selector.
	 */
	public boolean isDelModel() {
		return isDelMode;
	}
	
}

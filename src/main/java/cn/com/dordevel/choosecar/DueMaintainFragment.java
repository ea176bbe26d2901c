/*
 * Second dealer tab: shows the dealer's phone number and places a call through the application
 * object. onCreateView only reads the arguments; onActivityCreated then finds telTv and callBtn in
 * the host activity's view hierarchy, not in this fragment's own view. It chooses an enabled or
 * disabled button background and attaches the click handler that makes the call.
 */
package cn.com.dordevel.choosecar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;

import java.util.HashMap;
import java.util.Map;

public class DueMaintainFragment extends Fragment {
	private String telNum;
	private TextView telTv;
	private String dealer_id;
	private String isHaveSalesFlg;
	private ImageView callBtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dealer_due_maintain, container,
				false);
		
		Bundle bundle = this.getArguments();
		// Bundle.getString with a default returns "" both when the key is absent and when it maps
		// to null, so telNum is never null here.
		telNum = bundle.getString("tel_num", "");
		dealer_id = bundle.getString("dealer_id","");
		// There is no default here, so this is null when the key is missing; the "1".equals check
		// below handles that.
		isHaveSalesFlg = bundle.getString("isHaveSalesFlg");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These views are looked up through the activity, so they must exist in the host's layout
		// by the time this runs.
		telTv = (TextView) this.getActivity().findViewById(R.id.telTv);
		telTv.setText(telNum);
		
		callBtn  = (ImageView) this.getActivity().findViewById(R.id.callBtn);
		
		// Only the background changes; the click handler below repeats the same check so that
		// clicks without a number do nothing.
		if(telNum!=null&&(!"".equals(telNum))){
			callBtn.setBackgroundResource(R.drawable.bt_callus_selector);
		}else {
			callBtn.setBackgroundResource(R.drawable.callus_un);//不可使用
		}
		
		
		callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The reported event depends on whether the host found salespeople ("1") or not.
				if(telNum!=null&&(!"".equals(telNum))){				
					if ("1".equals(isHaveSalesFlg)) {
						((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "STORE_SALER_APPOINTMENT");
					}else {
						((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "STORE_APPOINTMENT");
					}
					
					GlobalVariable gr = ((GlobalVariable) getActivity().getApplication());
					
					Map<String,String> par = new HashMap<String,String>();
					par.put("object_type","dealer");
					par.put("object_id",dealer_id);
					par.put("source","personal");
					par.put("term","dealer");
					// The call is tagged with this dealer as the object, and callFun also receives
					// the host activity's intent.
					gr.callFun(getActivity(),telNum,par,getActivity().getIntent());
				}
			}
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
		((GlobalVariable) getActivity().getApplication()).umengOnPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		((GlobalVariable) getActivity().getApplication()).umengOnResume(getActivity());
	}

}

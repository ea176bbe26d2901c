/*
 * Shows the user's test-drive appointments fetched from a server as a list, opens a detail screen
 * for a tapped entry, and offers a menu action that clears all of them on the server. Both network
 * calls go through a Volley request queue and report back by posting INITVIEW or HTTP_ERROR to a
 * Handler. The handler rebinds the adapter, switches between the list and the empty-state view,
 * enables or disables the clear menu item, and hides the progress dialog. isConnectingFlag is
 * raised when a request starts and lowered by the handler, so the clear action is ignored while a
 * request is in flight. The adapter reads the shared dataList field, which the load reply replaces
 * and the delete reply empties.
 */
package cn.com.dordevel.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.exception.FileUtil;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.util.volley.toolbox.Volley;
import cn.com.dordevel.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDriveListActivity extends SubPageFragmentActivity {
    private static final String LOGTAG = "AppointmentDriveListActivity:";

    private TextView noDataView;
    private ListView driveListView;
    private CustomProgressDialog customProgressDialog = null;
    private AppointmentDriveAdapter adapter = null;
    /**
     * Replaced as a whole by the load reply rather than filled in place, which is why the adapter
     * reads this field on every call instead of keeping its own copy.
     */
    private List<AppointmentDriveBaseBean.AppointmentDriveBean> dataList = null;
    private Handler handler = null;
    /**
     * Message codes posted by the response listeners; the handler tells success from failure only
     * by these values.
     */
    private static final int INITVIEW = 1001;
    private static final int HTTP_ERROR = 1002;
    private LayoutInflater inflater = null;
    private MenuItem clearHistoryBtnItem = null;
    private AlertDialog clearDialog;
    /**
     * True from the moment a request is queued until the handler receives its result message.
     */
    private boolean isConnectingFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drive_list);
        setTitle("预约试驾");
        noDataView = (TextView)findViewById(R.id.noDataView);
        driveListView = (ListView)findViewById(R.id.driveListView);
        inflater = LayoutInflater.from(this);
        dataList = new ArrayList<AppointmentDriveBaseBean.AppointmentDriveBean>();
        adapter = new AppointmentDriveAdapter();
        driveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// 条目点击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so id is -1 only for rows the adapter does not
                // back, such as header or footer views; the check keeps dataList.get from being
                // called for them.
                if (id!=-1) {
                    AppointmentDriveBaseBean.AppointmentDriveBean bean = dataList.get(position);
                    Intent it = new Intent(AppointmentDriveListActivity.this,AppointmentDriveDetailActivity.class);
                    // The detail screen looks up the appointment through this id, passed under the
                    // "drive_id" key.
                    it.putExtra("drive_id", bean.getId());
                    startActivity(it);
                }
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW:
                        // The adapter is set again on every INITVIEW, so the list redraws from
                        // whatever dataList now holds, whether a new reply or the list emptied by
                        // a delete.
                        driveListView.setAdapter(adapter);
                        if (dataList!=null && dataList.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                            // Clearing is offered only when there is at least one appointment; an
                            // empty reply leaves it disabled.
                            clearHistoryBtnItem.setEnabled(true);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            clearHistoryBtnItem.setEnabled(false);
                        }
                        // Both outcomes hide the dialog and lower the flag, so a failed request
                        // does not leave the clear action blocked.
                        dismissDialog();
                        isConnectingFlag = false;
                        break;
                    case HTTP_ERROR:
                        dismissDialog();
                        isConnectingFlag = false;
                        break;
                    default:
                        break;
                }
            }
        };
        // true for the first load and false before a delete; the value takes effect only when
        // showDialog builds a new dialog.
        showDialog(true);
        getDataFromServer();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item id 1 is the value onOptionsItemSelected matches on; the item starts disabled until
    	// a reply with data arrives.
    	clearHistoryBtnItem = menu.add(0, 1, 0, "清空");
        clearHistoryBtnItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        clearHistoryBtnItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == 1) {// 清空预约试驾信息请求
    		// A tap during a load or delete is ignored, so at most one request runs at a time.
    		if(!isConnectingFlag) {
    			clearDialog = Util.getDelDialog(this, "清空全部预约试驾？", new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// The confirmation is closed before the progress dialog appears and the
    					// delete request is sent.
    					clearDialog.dismiss();
    					showDialog(false);
                        submitDelete();
    				}
    			});
                clearDialog.show();
    		}
    	}
        return super.onOptionsItemSelected(item);
    }

    private void getDataFromServer() {
        // Set before the request is queued; only the handler clears it again.
        isConnectingFlag = true;
        String url = ((GlobalVariable)getApplication()).getDriveListAPI();
        // A new request queue is built for each call.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<AppointmentDriveBaseBean> gosnRequest = new GsonRequest<AppointmentDriveBaseBean>(
        		this, 1, url, AppointmentDriveBaseBean.class, new Response.Listener<AppointmentDriveBaseBean>() {
            @Override
            public void onResponse(AppointmentDriveBaseBean baseBean) {
                // Replaces the shared list; the handler then rebinds the adapter and updates the
                // empty view and menu item.
                dataList = baseBean.getData();
                handler.sendEmptyMessage(INITVIEW);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure dataList is left unchanged; the handler only hides the dialog and
                // lowers the flag.
                handler.sendEmptyMessage(HTTP_ERROR);
                FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
            }
        }, null);
        mQueue.add(gosnRequest);
    }

    private void submitDelete() {
    	isConnectingFlag = true;
    	String url = ((GlobalVariable)getApplication()).getDeleteDriveAPI();
        RequestQueue mQueue = Volley.newRequestQueue(this);
        GsonRequest<BaseJsonBean> gosnRequest = new GsonRequest<BaseJsonBean>(
        		this, 1, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean baseBean) {
                // The reply body is not inspected; any successful reply empties the local list,
                // and INITVIEW then shows the empty view and disables the clear item.
                dataList.clear();
                handler.sendEmptyMessage(INITVIEW);
                Toast.makeText(AppointmentDriveListActivity.this, "清空成功", Toast.LENGTH_SHORT).show();
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(HTTP_ERROR);
                FileUtil.saveLog(LOGTAG+"submitDelete|onGsonErrorRespinse");
            }
        }, null);
        mQueue.add(gosnRequest);
    }

    private void showDialog(boolean canTouchAble) {
        // Only builds a dialog when none exists; because dismissDialog nulls the field, each call
        // after a dismiss gets a fresh dialog with its own touch setting.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this);
            customProgressDialog.setTouchAble(canTouchAble);
        }
        customProgressDialog.show();
    }

    private void dismissDialog() {
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            // Nulling the reference makes the next showDialog build a new dialog instead of
            // reusing this one.
            customProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a dialog that is still showing when the activity goes away, for example when it is
        // closed while a request is pending.
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
    }

    /**
     * Inner class so it can read dataList and inflater from the activity directly.
     */
    class AppointmentDriveAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList!=null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList!=null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; the click handler relies on this to index dataList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null entry skips binding and returns convertView unchanged.
            if (dataList!=null && dataList.get(position)!=null) {
                AppointmentDriveBaseBean.AppointmentDriveBean bean = dataList.get(position);
                // convertView is not reused; a new row is inflated on every call.
                convertView = inflater.inflate(R.layout.drive_list_item, null);
                TextView carModelsTv = (TextView)convertView.findViewById(R.id.carModelsTv);
                carModelsTv.setText(bean.getModel());
                TextView timeTv = (TextView)convertView.findViewById(R.id.timeTv);
                // The numeric create_time is turned into a string before Util.getCreateTime
                // formats it for display.
                timeTv.setText(Util.getCreateTime(String.valueOf(bean.getCreate_time())));
                TextView salesNameTv = (TextView) convertView.findViewById(R.id.salesNameTv);
                salesNameTv.setText(bean.getSales_name());
            }
            return convertView;
        }
    }
    
    /**
     * Gson fills these fields by name from the server reply, so renaming data or any field of
     * AppointmentDriveBean changes which JSON keys are read.
     */
    class AppointmentDriveBaseBean extends BaseJsonBean {
    	
    	private List<AppointmentDriveBean> data;

		public List<AppointmentDriveBean> getData() {
			return data;
		}
    	
    	class AppointmentDriveBean {
    		
    		private String id;
    		private String model;
    		private String sales_name;
    		private long create_time;
    		
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getModel() {
				return model;
			}
			public void setModel(String model) {
				this.model = model;
			}
			public String getSales_name() {
				return sales_name;
			}
			public void setSales_name(String sales_name) {
				this.sales_name = sales_name;
			}
			public long getCreate_time() {
				return create_time;
			}
			public void setCreate_time(long create_time) {
				this.create_time = create_time;
			}
    	}
    }
}

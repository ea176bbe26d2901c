/*
 * Lists the feedback question types passed in through the "list" extra and, when one is tapped,
 * opens LoanFeedBackSubmitActivity with the chosen item plus the "id" and "model_id" extras copied
 * from this screen's own intent. The submit screen is started for a result with request code 91.
 * When it reports RESULT_OK this screen closes too, so a finished submission returns past both
 * screens.
 */
package cn.com.dordevel.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.BaseFragmentActivity;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.LoanFeedBackBean;

import java.io.Serializable;
import java.util.List;

public class LoanFeedBackQuestionListActivity extends BaseFragmentActivity {

	private ListView listView = null;
	private ListAdapter adapter = null;
	private List<LoanFeedBackBean> dataList;
	private LayoutInflater inflater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loan_feedback_list);
		setTitle("请选择问题类型");
		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.listView);
		// May be null if the extra is absent; the adapter then reports zero rows.
		dataList = (List<LoanFeedBackBean>) getIntent().getSerializableExtra("list");
		adapter = new ListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Item ids come from getItemId, which returns the row position, so an ordinary row
				// passes this check and its position also indexes dataList.
				if (id != -1) {
					Intent it = new Intent(LoanFeedBackQuestionListActivity.this, LoanFeedBackSubmitActivity.class);
					it.putExtra("id", getIntent().getStringExtra("id"));
					it.putExtra("model_id", getIntent().getStringExtra("model_id"));
					it.putExtra("feedback", (Serializable) dataList.get(position));
					startActivityForResult(it, 91);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful submit from the request started above closes this list; backing out of
		// the submit screen returns the user here to pick another type.
		if (requestCode == 91 && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (dataList != null && dataList.get(position) != null) {
				LoanFeedBackBean bean = dataList.get(position);
				convertView = inflater.inflate(R.layout.loan_feedback_item, null);
				TextView content = (TextView) convertView.findViewById(R.id.content);
				content.setText(bean.getType_text());
			}
			return convertView;
		}
	}
}

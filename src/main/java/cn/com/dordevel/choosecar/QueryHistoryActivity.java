/*
 * Shows the saved query history in a list and lets the user wipe it. onCreate builds the confirm
 * dialog and reads the list back from the private file queryHistory.ser, which holds the list
 * followed by one boolean. The list is handed to the adapter, and an empty-state text is shown
 * when reading fails or the list is empty. The "清空" menu item opens the dialog only when entries
 * exist; confirming it clears the list, refreshes the view and rewrites the file.
 */
package cn.com.dordevel.choosecar;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.SubPageFragmentActivity;
import cn.com.dordevel.beans.QueryHistoryBean;
import cn.com.dordevel.util.IOExtUtils;
import cn.com.dordevel.util.Util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class QueryHistoryActivity extends SubPageFragmentActivity {

	/**
	 * Item id given to the menu entry in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private final static int CLEAR = 100;

	private ListView listView = null;
	private QueryHistoryAdapter adapter = null;
	/**
	 * Replaced by the deserialized list in unSerializable, and that same object is passed to the
	 * adapter, so clearing it here also empties what the adapter shows.
	 */
	private List<QueryHistoryBean> adapterData = new ArrayList<QueryHistoryBean>();

	private AlertDialog clearDialog;
	private TextView nodataview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_history_view);
		init(); 
	}

	private void init() {
		setTitle("查询历史");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		// The listener reads nodataview only when clicked, so it is fine that the view is looked
		// up after the dialog is built.
		clearDialog = Util.getDelDialog(this, "清空全部查询历史？", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapterData.clear();
				adapter.setData(adapterData);
				adapter.notifyDataSetChanged();
				// serializable writes adapter.getData(), which is now the cleared list, so the
				// file then holds an empty history.
				serializable();
				clearDialog.dismiss();
				nodataview.setVisibility(View.VISIBLE);
			}
		});

		nodataview=(TextView) findViewById(R.id.history_nodata);
		// Hidden by default; the branches below show it when there is nothing to list.
		nodataview.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.query_history_list);
		// The adapter must exist before unSerializable runs, because that method calls
		// adapter.setData and attaches it to the list.
		adapter = new QueryHistoryAdapter(this);
		// False means the file could not be opened or read, for example when no history was ever
		// saved.
		if (!unSerializable()){
			nodataview.setVisibility(View.VISIBLE);
		}else{
			if(adapterData.size()==0){
				nodataview.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, CLEAR, 0, "清空").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (CLEAR == item.getItemId()) {
			// With an empty list, pressing the item does nothing.
			if (adapterData.size() != 0) {
				clearDialog.show();
				((GlobalVariable) getApplication()).umengEvent(this, "ENQUIRYHISTORY_CLEAR");
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Calls Util.removeSerCache on the files directory, then writes the list and a trailing true
	 * in the order unSerializable reads them. Any exception is printed and makes the result false.
	 */
	private synchronized boolean serializable() {
		boolean success = true;
		try {
			String filename = "queryHistory.ser";
			Util.removeSerCache(getFilesDir());
			FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(adapter.getData());
			os.writeBoolean(true);
			os.flush();
			os.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		boolean success = true;
		FileInputStream fis = null;
		try {
			String filename = "queryHistory.ser";
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			adapterData = (ArrayList<QueryHistoryBean>) oin.readObject();
			oin.readBoolean();
			oin.close();
			fis.close();
			adapter.setData(adapterData);
			listView.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		} finally {
			// Closes the stream again, which covers the path where an exception skipped the
			// explicit close above.
			IOExtUtils.closeQuietly(fis);
		}
		return success;
	}

	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}
}

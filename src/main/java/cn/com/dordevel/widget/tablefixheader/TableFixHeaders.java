/*
 * Builds the whole table from the adapter as nested layouts. The top row holds the corner cell and
 * a sideways-scrolling header. Below it, a vertical ScrollView holds the first column beside a
 * sideways-scrolling body. Because the first column and the body share the ScrollView, they scroll
 * vertically together, while two scroll listeners keep the header and body at the same horizontal
 * position. Any adapter change throws all views away and builds them again.
 */
package cn.com.dordevel.widget.tablefixheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A table whose header row (row -1) and first column (column -1) stay in place: the header row
 * scrolls only sideways and the first column only up and down, in step with the body cells, which
 * scroll both ways. Cells come from the adapter, sized by its getWidth(column) and getHeight(row).
 */
public class TableFixHeaders extends LinearLayout {
	private TableAdapter mAdapter;

	/**
	 * A change and an invalidation both rebuild the table from scratch.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			build();
		}

		@Override
		public void onInvalidated() {
			build();
		}
	};

	public TableFixHeaders(Context context) {
		this(context, null);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(TableAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Runs even for a null adapter, which just empties the table.
		build();
	}

	private void build() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		Context context = getContext();
		LinearLayout top = new LinearLayout(context);
		// Row -1 with column -1 asks the adapter for the corner cell.
		top.addView(cell(-1, -1));
		final HorizontalScrollView headerScroll = new HorizontalScrollView(context);
		headerScroll.setHorizontalScrollBarEnabled(false);
		headerScroll.addView(row(-1));
		top.addView(headerScroll);
		addView(top);

		LinearLayout firstColumn = new LinearLayout(context);
		firstColumn.setOrientation(VERTICAL);
		LinearLayout cells = new LinearLayout(context);
		cells.setOrientation(VERTICAL);
		for (int r = 0; r < mAdapter.getRowCount(); r++) {
			firstColumn.addView(cell(r, -1));
			cells.addView(row(r));
		}
		final HorizontalScrollView bodyScroll = new HorizontalScrollView(context);
		bodyScroll.addView(cells);
		LinearLayout body = new LinearLayout(context);
		body.addView(firstColumn);
		body.addView(bodyScroll);
		ScrollView vertical = new ScrollView(context);
		vertical.addView(body);
		// Height 0 with weight 1 gives the body all the height the header row leaves.
		addView(vertical, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// Each listener copies its x to the other view. A scrollTo to the same x reports no
		// change, so the two do not keep calling each other.
		headerScroll.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				bodyScroll.scrollTo(scrollX, 0);
			}
		});
		bodyScroll.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				headerScroll.scrollTo(scrollX, 0);
			}
		});
	}

	private LinearLayout row(int row) {
		LinearLayout layout = new LinearLayout(getContext());
		for (int column = 0; column < mAdapter.getColumnCount(); column++) {
			layout.addView(cell(row, column));
		}
		return layout;
	}

	private View cell(int row, int column) {
		// Every cell is made fresh with no view to reuse and sized from getWidth(column) and
		// getHeight(row), so header cells use getHeight(-1) and first-column cells use
		// getWidth(-1).
		View view = mAdapter.getView(row, column, null, this);
		view.setLayoutParams(new LayoutParams(mAdapter.getWidth(column), mAdapter.getHeight(row)));
		return view;
	}
}

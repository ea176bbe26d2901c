/*
 * Makes a GridView report its full content height so every row shows: the rows are the item count
 * divided by the column count, rounded up, and the height is rows × item height plus (rows − 1) ×
 * spacing.
 */
package cn.com.dordevel.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.dordevel.R;

public class IndexBtnTableGridView extends GridView{
	public IndexBtnTableGridView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        int expandSpec;
       
        expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),  
            MeasureSpec.EXACTLY);  
        // For example, 7 items in 3 columns gives 3 rows: 80px items and 8px spacing give 80×3 +
        // 8×2 = 256px. With no adapter or no items, the parent's height size is used.
        if(getAdapter()!=null && getAdapter().getCount()>0){
            // Releases before Jelly Bean lack getVerticalSpacing, so the spacing comes from a
            // dimension resource instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){ 
			   expandSpec = MeasureSpec.makeMeasureSpec((int)(getResources().getDimensionPixelSize(R.dimen.index_btn_table_item_height)*
				Math.ceil((float)getAdapter().getCount()/getNumColumns())+
				(int)(getResources().getDimensionPixelSize(R.dimen.index_btn_table_item_spacing)*
				(Math.ceil((float)getAdapter().getCount()/getNumColumns())-1))),  
			      MeasureSpec.EXACTLY);  
                
           } else {  
                expandSpec = MeasureSpec.makeMeasureSpec((int)(getResources().getDimensionPixelSize(R.dimen.index_btn_table_item_height)*
    				Math.ceil((float)getAdapter().getCount()/getNumColumns())+ (int)(getVerticalSpacing()*
    				(Math.ceil((float)getAdapter().getCount()/getNumColumns())-1))),  
    			      MeasureSpec.EXACTLY);  
           }  
        }
         
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  
}

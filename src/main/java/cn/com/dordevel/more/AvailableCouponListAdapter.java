/*
 * Binds coupon beans to coupon_list_item rows and keeps one selected coupon, which is shown with a
 * check mark. The list is kept by reference as given to the constructor. Selection is changed only
 * through setSelected and compared by coupon_id inside getView, so the caller must call
 * notifyDataSetChanged for the check marks to update.
 */
package cn.com.dordevel.more;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dordevel.R;
import cn.com.dordevel.beans.AvailableCouponBean;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AvailableCouponListAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<AvailableCouponBean> mList;
    /**
     * null means no coupon is selected.
     */
    private AvailableCouponBean selected = null;
    
    public AvailableCouponListAdapter(Context context, ArrayList<AvailableCouponBean> list){
        mContext = context;
        mList = list;
    }

    public void setSelected(AvailableCouponBean selected) {
        this.selected = selected;
    }

    public AvailableCouponBean getSelected() {
        return selected;
    }

    public ArrayList<AvailableCouponBean> getDataList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList!=null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list instead of indexing it.
        return mList!=null && mList.size() > 0? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every visibility below is set explicitly on each call; otherwise a
        // reused row would keep the status or check mark of an earlier coupon.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_list_item, null);
        }
        AvailableCouponBean bean = mList.get(position);
        ImageView bg_iv = (ImageView)convertView.findViewById(R.id.bg_iv);
        TextView name_tv = (TextView)convertView.findViewById(R.id.name_tv);
        TextView amount_tv = (TextView)convertView.findViewById(R.id.amount_tv);
        TextView title_tv = (TextView)convertView.findViewById(R.id.title_tv);
        TextView info_tv = (TextView)convertView.findViewById(R.id.info_tv);
        TextView time_tv = (TextView)convertView.findViewById(R.id.time_tv);
        TextView donor_tv = (TextView)convertView.findViewById(R.id.donor_tv);
        TextView status_tv = (TextView)convertView.findViewById(R.id.status_tv);
        TextView check_tv = (TextView)convertView.findViewById(R.id.check_tv);
        name_tv.setText(bean.getName());
        amount_tv.setText(bean.getAmount());
        title_tv.setText(bean.getTitle());
        info_tv.setText(bean.getInfo());
        // Joins the start and expiry strings with a hyphen, as they come from the bean.
        time_tv.setText("有效期："+bean.getBegin_at()+"-"+bean.getExpired_at());
        donor_tv.setText("赠送人："+bean.getDonor());
        status_tv.setText(bean.getStatus().getStatus_desc());
        fixBackgroundRepeat(bg_iv);
        // StringUtils.isEmpty is true for both null and "", so the status label is hidden in
        // either case.
        if(StringUtils.isEmpty(bean.getStatus().getStatus_desc())){
            status_tv.setVisibility(View.GONE);
        }else{
            status_tv.setVisibility(View.VISIBLE);
        }
        // Matching by coupon_id rather than by reference lets a selection set from another object,
        // such as one read from an intent, still mark this row.
        if(selected != null && bean.getCoupon_id().equals(selected.getCoupon_id())){
            check_tv.setVisibility(View.VISIBLE);
        }else{
            check_tv.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /***
     * 背景图片自动铺张
     * 
     * @param view
     */
    private void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            // Other drawable types are left untouched; only bitmap backgrounds are set to tile.
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                // REPEAT on both axes tiles the bitmap across the view instead of stretching it;
                // since getView calls this for every row, recycled rows keep the tiling.
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

}

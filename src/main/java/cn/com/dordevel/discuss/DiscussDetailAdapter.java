/*
 * Binds a flat list of maps to a discussion detail list that has four row kinds, chosen by each
 * map's view_type: a starter row, car vote rows, one add-car row and comment rows. Row 0 also
 * holds the shared counters and flags that getView reads on every bind. Vote, like and delete
 * clicks send requests through the shared queue. Their success callbacks change the maps in place
 * and post a code to the handler, and the handler gets 4000 before each request and 4001 on error.
 * Reply clicks write into the hosting activity's fields and post 7000 with the row position.
 */
package cn.com.dordevel.discuss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.choosecar.ChooseBrandListActivity;
import cn.com.dordevel.choosecar.SeriesActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.util.http.GsonErrorListener;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.RequestQueue;
import cn.com.dordevel.util.volley.Response;
import cn.com.dordevel.util.volley.VolleyError;
import cn.com.dordevel.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Serves rows to a PinnedSectionListView, but no view type is ever pinned.
 */
public class DiscussDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

	/**
	 * Rows are addressed by index, and callbacks read and write these maps by the position
	 * captured at click time. delComment assumes the add-car row sits at index cars_size+1.
	 */
	private List<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
	private Context context;
	private LayoutInflater mInflater;
	private RequestQueue mQueue;
	private Handler handler;
	private Intent intent;
	
	private EditText send_comment_text;
	/**
	 * Whether the current user may still vote on a car; it is overwritten from row 0 on each bind.
	 */
	private boolean car_can_vote;  //投票权限
	/**
	 * Used as the maximum of each car row's progress bar.
	 */
	private int total_vote_cnt=0; //热议投票数量
	/**
	 * This is re-read from row 0 on every bind, so car rows and the add-car row use the current
	 * value.
	 */
	private int cars_size=0; //车型推荐数量
	/**
	 * Set only through its setter; the add-car row enables recommending while this is below 5.
	 */
	private int addOwnCarCnt=0; //本人推荐车型的数量
	/**
	 * Set only through its setter; the add-car row enables recommending while this is below 15 and
	 * voting is still allowed.
	 */
	private int addOtherCarCnt=0; //非本人推荐车型的数量
	private boolean isOwnUser; //该热议是否是自己发起的
	
	/**
	 * Kept in a field so the dialog's own confirm listener can dismiss it; each delete click
	 * replaces it with a new dialog.
	 */
	private AlertDialog delCommentDialog; //删除评论对话框
	
	/**
	 * The context must be a DiscussDetailActivity, because listeners and requests cast it to that
	 * class (and loadImage casts it to Activity). The intent is passed to Util.checkAnony, and the
	 * text field's hint changes when a reply starts.
	 */
	public DiscussDetailAdapter(Context context,RequestQueue mQueue,Handler handler,Intent intent,EditText send_comment_text){
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.mQueue=mQueue;
		this.handler=handler;
		this.intent=intent;
		this.send_comment_text=send_comment_text;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when delComment removes a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item=data.get(position);
		
		// These four values are re-read from row 0 on every bind, so a value passed to setOwnUser
		// or setTotal_vote_cnt is overwritten here. Row 0 must hold all four keys: auto-unboxing
		// a missing Integer or Boolean throws NullPointerException.
		total_vote_cnt=(Integer)data.get(0).get("total_vote_cnt");
		car_can_vote=(Boolean)data.get(0).get("car_can_vote");
		isOwnUser=(Boolean)data.get(0).get("is_own_user");
		cars_size=(Integer)data.get(0).get("cars_size");
		// Only values 0 to 3 have a case; any other value skips the switch and returns convertView
		// as it was passed in.
		int view_type=(Integer)item.get("view_type");
		switch(view_type){
			case 0://用户信息
				// Every case inflates a fresh view and never reuses convertView, so no old
				// listeners or state carry over.
				convertView = mInflater.inflate(R.layout.discuss_detail_user_item, null);
				ImageView user_avatar=(ImageView)convertView.findViewById(R.id.user_avatar);
				// With an empty avatar URL the layout's default image stays and no load starts.
				if(StringUtils.isNotEmpty((String)item.get("user_avatar"))){
					loadImage((String)item.get("user_avatar"),user_avatar);
				}
				
				TextView user_name=(TextView)convertView.findViewById(R.id.user_name);
				if(StringUtils.isNotEmpty((String)item.get("user_name"))){
					user_name.setText((String)item.get("user_name"));
				}
				
				TextView discuss_count=(TextView)convertView.findViewById(R.id.discuss_count);
				// A count of zero leaves the layout's default text; a missing key throws on
				// unboxing.
				if((Integer)item.get("in_user_cnt")!=0){
					discuss_count.setText((Integer)item.get("in_user_cnt")+"人参与");
				}
				
				TextView discuss_info=(TextView)convertView.findViewById(R.id.discuss_info);
				if(StringUtils.isNotEmpty((String)item.get("content"))){
					discuss_info.setText((String)item.get("content"));
				}
		
				
				TextView choose_car_vote=(TextView)convertView.findViewById(R.id.choose_car_vote);
				// For this row, cars_size is read from the row's own map. The vote hint shows only
				// with two or more cars: 1 gives GONE, 2 gives VISIBLE.
				cars_size=(Integer)item.get("cars_size");
				if(cars_size>1){
					choose_car_vote.setVisibility(View.VISIBLE);
				}else{
					choose_car_vote.setVisibility(View.GONE);
				}
				break;
			case 1://车型投票

					convertView = mInflater.inflate(R.layout.discuss_detail_car_item, null);
					RelativeLayout vote_car_layout=(RelativeLayout)convertView.findViewById(R.id.vote_car_layout);
					// Tapping a car opens its series screen with the id and name extras, then logs
					// a click event.
					vote_car_layout.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent it=new Intent(context,SeriesActivity.class);
							it.putExtra("series_id", (String)item.get("car_series_id"));
							it.putExtra("series_name", (String)item.get("car_series_name"));
							context.startActivity(it);
							
							//发送点击车型事件
							((GlobalVariable)context.getApplicationContext()).umengEvent(context, "CAR_OPEN");
						}
					});
					
					TextView series_name=(TextView)convertView.findViewById(R.id.series_name);
					if(StringUtils.isNotEmpty((String)item.get("car_series_name"))){
						series_name.setText((String)item.get("car_series_name"));
					}
					
					TextView own_status=(TextView)convertView.findViewById(R.id.own_status);
					// car_is_own picks which label the car shows, the starter's choice or a
					// suggestion from another user.
					if((Boolean)item.get("car_is_own")){
						own_status.setText("(楼主中意)");
					}else{
						own_status.setText("(网友建议)");
					}

					TextView series_model_name = (TextView)convertView.findViewById(R.id.series_model_name);
					if(StringUtils.isNotEmpty((String)item.get("car_model_name"))){
						series_model_name.setText((String)item.get("car_model_name"));
					}
					TextView series_model_price = (TextView)convertView.findViewById(R.id.series_model_price);
					// On-sale cars show the price with the 万 suffix only when a price string is
					// present; off-sale cars show a fixed label.
					if((Boolean)item.get("car_model_on_sale")){ //判断车型是否在售
						if(StringUtils.isNotEmpty((String)item.get("car_model_price"))){
							series_model_price.setText("指导价："+(String)item.get("car_model_price")+"万");
						}
					}else{
						series_model_price.setText("已停售");
					}
					TextView vote_btn=(TextView)convertView.findViewById(R.id.vote_btn);
					ProgressBar vote_progressBar=(ProgressBar)convertView.findViewById(R.id.vote_progressBar);
					// Voting UI appears only when more than one car competes. With a single car
					// the button is GONE, while the bar is INVISIBLE and keeps its space.
					if(cars_size>1){
						vote_btn.setVisibility(View.VISIBLE);
						vote_progressBar.setVisibility(View.VISIBLE);
						vote_btn.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// When checkAnony returns false, no vote request is sent and no
								// event is logged.
								if(Util.checkAnony(context,intent)){
									voteCar(position);
									
									//发送点击热议投票事件
									((GlobalVariable)context.getApplicationContext()).umengEvent(context, "DISCUSS_DETAIL_VOTE");
								}
							}
						});
						// The starter can never vote. Their own cars read as already voted, and
						// the others show a plain count.
						if(isOwnUser){
							vote_btn.setEnabled(false);
							if((Boolean)item.get("car_is_own")){
								vote_btn.setText("已投票"+(Integer)item.get("car_vote_up_cnt"));
							}else{
								vote_btn.setText("投票"+(Integer)item.get("car_vote_up_cnt"));
							}
							vote_btn.setTextColor(context.getResources().getColor(R.color.gray_color2));
						}else{
							// The user has voted once, given the row-0 flag. The per-car flag,
							// which voteCar clears only on the chosen car, decides which row shows
							// the voted label with a transparent background.
							if(!car_can_vote){
								vote_btn.setEnabled(false);
								if(!(Boolean)item.get("car_can_vote")){
									vote_btn.setText("已投票"+(Integer)item.get("car_vote_up_cnt"));

									vote_btn.setBackgroundColor(context.getResources().getColor(R.color.transparent));
								}else{
									vote_btn.setText("投票"+(Integer)item.get("car_vote_up_cnt"));
								}
								vote_btn.setTextColor(context.getResources().getColor(R.color.gray_color2));
							}else{
								// The user can still vote: the button is enabled with white text.
								vote_btn.setEnabled(true);
								vote_btn.setText("投票"+(Integer)item.get("car_vote_up_cnt"));
								vote_btn.setTextColor(context.getResources().getColor(R.color.white));
							}
						}
					
						// The bar shows this car's share of all votes; for example, a total of 10
						// and 3 votes for this car fill it to 30%. ProgressBar clamps progress to
						// the max.
						vote_progressBar.setMax(total_vote_cnt);//设置进度条最大值
						vote_progressBar.setProgress((Integer)item.get("car_vote_up_cnt")); //设置进度条目前值
					}else{
						vote_btn.setVisibility(View.GONE);
						vote_progressBar.setVisibility(View.INVISIBLE);
					}
					break;
			case 2://添加车型
				convertView = mInflater.inflate(R.layout.discuss_detail_add_car, null);
				RelativeLayout recomment_car_layout=(RelativeLayout)convertView.findViewById(R.id.recommend_car_layout);
				RelativeLayout net_friend_layout=(RelativeLayout)convertView.findViewById(R.id.net_friend_layout);
				TextView add_car_info=(TextView)convertView.findViewById(R.id.add_car_info);
				// The note line starts hidden and is shown only in the non-starter branches below.
				add_car_info.setVisibility(View.GONE);
				
				net_friend_layout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					}
					
				});
				
				ImageView add_car_img=(ImageView)convertView.findViewById(R.id.add_car_img);
				TextView add_car_text=(TextView)convertView.findViewById(R.id.add_car_text);
				// The starter may add chosen cars while fewer than 5 exist. For example, 4 keeps
				// the row enabled and 5 disables it with the too-many label.
				if(isOwnUser){
					if(addOwnCarCnt<5){
						add_car_text.setText("中意车型");
						recomment_car_layout.setEnabled(true);
						add_car_img.setImageDrawable(context.getResources().getDrawable(R.drawable.add_car));
						add_car_img.setVisibility(View.VISIBLE);
						add_car_text.setTextColor(context.getResources().getColor(R.color.orange_color));
					}else{
						add_car_text.setText("中意的车太多了");
						recomment_car_layout.setEnabled(false);
						add_car_img.setImageDrawable(context.getResources().getDrawable(R.drawable.add_car_unabled));
						add_car_img.setVisibility(View.GONE);
						add_car_text.setTextColor(context.getResources().getColor(R.color.gray_color5));
					}
				}else{
					// For other users, 14 recommendations with voting allowed enables the row with
					// the one-car note. At 15 with voting allowed it is disabled with the too-many
					// note, and without voting rights it shows the already-voted text.
					if(addOtherCarCnt<15 && car_can_vote){
						if(car_can_vote){
							add_car_info.setVisibility(View.VISIBLE);
							add_car_info.setText("（仅限一款车型）");
							add_car_text.setText("为TA推荐");
							recomment_car_layout.setEnabled(true);
							add_car_img.setImageDrawable(context.getResources().getDrawable(R.drawable.add_car));
							add_car_img.setVisibility(View.VISIBLE);
							add_car_text.setTextColor(context.getResources().getColor(R.color.orange_color));
						}else{
							add_car_text.setText("您已投票");
							recomment_car_layout.setEnabled(false);
							add_car_img.setImageDrawable(context.getResources().getDrawable(R.drawable.add_car_unabled));
							add_car_img.setVisibility(View.GONE);
							add_car_text.setTextColor(context.getResources().getColor(R.color.gray_color5));
						}
					}else{
						if(car_can_vote){
							add_car_text.setText("为TA推荐");
							add_car_info.setVisibility(View.VISIBLE);
							add_car_info.setText("（网友推荐的车太多了）");
						}else{
							add_car_text.setText("您已投票");
						}
						// A disabled layout does not deliver clicks, so the listener set below
						// fires only in the enabled branches.
						recomment_car_layout.setEnabled(false);
						add_car_img.setImageDrawable(context.getResources().getDrawable(R.drawable.add_car_unabled));
						add_car_img.setVisibility(View.GONE);
						add_car_text.setTextColor(context.getResources().getColor(R.color.gray_color5));
					}
				}
				
				// addCar records this row's position before opening the brand chooser.
				recomment_car_layout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(Util.checkAnony(context,intent)){
							addCar(position);
							
							//发送添加车型事件
							((GlobalVariable)context.getApplicationContext()).umengEvent(context, "DISCUSS_DETAIL_RECOMMEND");
						}
					}
				});
				View recomment_line=convertView.findViewById(R.id.recommend_line);
				// The divider shows only when exactly one car is listed.
				if(cars_size==1){
					recomment_line.setVisibility(View.VISIBLE);
				}else{
					recomment_line.setVisibility(View.GONE);
				}
				
				TextView noDataView=(TextView)convertView.findViewById(R.id.noDataView);
				// The empty-comments placeholder hangs on this row; delComment decrements
				// comments_size here, so deleting the last comment shows it.
				if((Integer)item.get("comments_size")==0){
					noDataView.setVisibility(View.VISIBLE);
				}else{
					noDataView.setVisibility(View.GONE);
				}
				break;				
			case 3://评论区
				convertView = mInflater.inflate(R.layout.discuss_detail_comment_item, null);
				// Tapping a comment row works like the reply button, but for one's own comment
				// (one that can be removed) it shows a toast instead. The starting reply sets the
				// hint, marks reply mode and the target comment id on the activity, and sends 7000
				// with the position.
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if((Boolean)item.get("comment_can_remove")){
							Toast.makeText(context, "不可以对自己回复", Toast.LENGTH_SHORT).show();
						}else{
					    	send_comment_text.setHint("回复"+(String)item.get("comment_user_name")+":");
					    	((DiscussDetailActivity)context).reply_cmt=true;
					    	((DiscussDetailActivity)context).comment_id=(String)item.get("comment_id");
					    	Message msg=new Message();
					    	msg.what=7000;
					    	msg.arg1=position;
					    	handler.sendMessage(msg);
						}
					}});
				
				
				ImageView comment_user_avatar=(ImageView)convertView.findViewById(R.id.comment_user_avatar);
				if(StringUtils.isNotEmpty((String)item.get("comment_user_avatar"))){
					loadImage((String)item.get("comment_user_avatar"),comment_user_avatar);
				}
				
				TextView comment_user_name=(TextView)convertView.findViewById(R.id.comment_user_name);
				if(StringUtils.isNotEmpty((String)item.get("comment_user_name"))){
					if(StringUtils.isNotEmpty((String)item.get("comment_parent_user_name"))){  //回复评论的样式不同
						// A reply is drawn as "user 回复 parent" with three colour spans. For
						// example, names "ab" and "cdef" give a 10-character string with spans
						// [0,2), [2,6) and [6,10), the middle one covering " 回复 " with its spaces.
						SpannableStringBuilder spanText =  new SpannableStringBuilder((String)item.get("comment_user_name")+" 回复 "+(String)item.get("comment_parent_user_name"));  
						spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_color1)), 0, ((String)item.get("comment_user_name")).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_color3)), ((String)item.get("comment_user_name")).length(), spanText.length()-((String)item.get("comment_parent_user_name")).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_color1)), spanText.length()-((String)item.get("comment_parent_user_name")).length(), spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						comment_user_name.setText(spanText);
					}else{
						comment_user_name.setText((String)item.get("comment_user_name"));
					}
				}
				
				TextView comment_create_time=(TextView)convertView.findViewById(R.id.comment_create_time);
				if(StringUtils.isNotEmpty((String)item.get("comment_create_at"))){
					// The raw timestamp string is formatted by Util.getCreateTime before display.
					comment_create_time.setText(Util.getCreateTime((String)item.get("comment_create_at")));
				}
				
				TextView comment_prise_cnt=(TextView)convertView.findViewById(R.id.comment_prise_cnt);
				// A zero like count is hidden but keeps its space, and its text is cleared.
				if((Integer)item.get("comment_vote_up_cnt")==0){
					comment_prise_cnt.setVisibility(View.INVISIBLE);
					comment_prise_cnt.setText("");
				}else{
					comment_prise_cnt.setVisibility(View.VISIBLE);
					comment_prise_cnt.setText((Integer)item.get("comment_vote_up_cnt")+"");
				}
				
				ImageView comment_prise_btn=(ImageView)convertView.findViewById(R.id.comment_prise_btn);
				// priseComment sets comment_can_vote to false on success, so the next bind
				// disables this button.
				comment_prise_btn.setEnabled((Boolean)item.get("comment_can_vote"));
				comment_prise_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(Util.checkAnony(context,intent)){
							priseComment(position);
							
							//发送点击评论点赞事件
							((GlobalVariable)context.getApplicationContext()).umengEvent(context, "DISCUSS_DETAIL_LIKE");
						}
					}
				});
				
				TextView comment_del_btn=(TextView)convertView.findViewById(R.id.comment_del_btn);
				TextView comment_reply_btn=(TextView)convertView.findViewById(R.id.comment_reply_btn);
				// Users can remove only comments for which comment_can_remove is true; those rows
				// show delete, and all others show reply.
				if((Boolean)item.get("comment_can_remove")){
					comment_del_btn.setVisibility(View.VISIBLE);
					comment_reply_btn.setVisibility(View.GONE);
				}else{
					comment_del_btn.setVisibility(View.GONE);
					comment_reply_btn.setVisibility(View.VISIBLE);
				}
				comment_del_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					if(Util.checkAnony(context,intent)){
							// A new confirm dialog is built on each click; confirming deletes
							// first, then dismisses it through the field.
							delCommentDialog=Util.getDelDialog(context,"确认删除该评论？",new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									delComment(position);
									delCommentDialog.dismiss();
								}
							});
							delCommentDialog.show();
						}
					}
				});
				// Shown only on comments the user cannot remove, so unlike the row click it needs
				// no self-reply check.
				comment_reply_btn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						send_comment_text.setHint("回复"+(String)item.get("comment_user_name")+":");
				    	((DiscussDetailActivity)context).reply_cmt=true;
				    	((DiscussDetailActivity)context).comment_id=(String)item.get("comment_id");
						Message msg=new Message();
				    	msg.what=7000;
				    	msg.arg1=position;						
				    	handler.sendMessage(msg);
					}});
				
				TextView comment_content=(TextView)convertView.findViewById(R.id.comment_content);
				if(StringUtils.isNotEmpty((String)item.get("comment_content"))){
					comment_content.setText((String)item.get("comment_content"));
				}
				break;
		}
		
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}
	
	@Override
	public int getItemViewType(int position) {
		return((Integer)data.get(position).get("view_type")).intValue();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the four switch cases in getView; getItemViewType must return 0 to 3.
		return 4;
	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * The list is stored as given, not copied, so the callbacks below edit and remove rows in the
	 * caller's list.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	public boolean isOwnUser() {
		return isOwnUser;
	}

	public void setOwnUser(boolean isOwnUser) {
		this.isOwnUser = isOwnUser;
	}

	public int getAddOwnCarCnt() {
		return addOwnCarCnt;
	}

	public void setAddOwnCarCnt(int addOwnCarCnt) {
		this.addOwnCarCnt = addOwnCarCnt;
	}

	public int getAddOtherCarCnt() {
		return addOtherCarCnt;
	}

	public void setAddOtherCarCnt(int addOtherCarCnt) {
		this.addOtherCarCnt = addOtherCarCnt;
	}

	public int getTotal_vote_cnt() {
		return total_vote_cnt;
	}

	public void setTotal_vote_cnt(int total_vote_cnt) {
		this.total_vote_cnt = total_vote_cnt;
	}

	private void loadImage(String url,final ImageView imageView) {
		  // Images load through the application's shared loader, tagged with this adapter's class
		  // name. The callback both reveals the view and sets the drawable, so an image hidden in
		  // the layout shows only once loaded.
		  AsyncImageLoader asyncImageLoader=((GlobalVariable)((Activity)context).getApplication()).getAsyncImageLoader();
		  asyncImageLoader.loadDrawable(url,this.getClass().getName(),new AsyncImageLoader.ImageCallback() {
		   @Override
		   public void imageLoaded(Drawable imageDrawable) {
			   imageView.setVisibility(View.VISIBLE);
			   imageView.setImageDrawable(imageDrawable);
		   }
      });

	}
	
	
	/**
	 * 车型投票
	 * @param position
	 */
	private void voteCar(final int position){
		// Sends 4000 before the request, then 6000 on success or 4001 on a network or parse error.
		handler.sendEmptyMessage(4000);
		String url=((GlobalVariable)((DiscussDetailActivity)context).getApplication()).getDiscussDetailVoteCarAPI();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("discussion_car_id",(String)data.get(position).get("car_id"));
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(context, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						// Only a non-starter's vote changes local data: the total and this car's
						// count each go up by one, and both vote flags are cleared. For example, a
						// total of 10 and a car count of 3 become 11 and 4. A success for the
						// starter still sends 6000.
						if(baseBean.isResult()){
							if(!isOwnUser){
								data.get(0).put("total_vote_cnt",(Integer)data.get(0).get("total_vote_cnt")+1);
								data.get(0).put("car_can_vote",false);	
								data.get(position).put("car_can_vote",false);
								data.get(position).put("car_vote_up_cnt",(Integer)data.get(position).get("car_vote_up_cnt")+1);	
							}
							handler.sendEmptyMessage(6000);
						}
					}
				}, new GsonErrorListener(context){

					@Override
					public void onGsonErrorRespinse(VolleyError verror) {
						handler.sendEmptyMessage(4001);
					
					}
		}, params);
		mQueue.add(gsonRequest);	
	}
	
	/**
	 * 添加车型
	 */
	private void addCar(int position){
		// Row 0 keeps the position under add_car_position so the activity's result handling knows
		// which row started the add; request code 0 is used.
		data.get(0).put("add_car_position",position); //记录添加车型是在热议中的哪处添加的
		Intent it=new Intent(context,ChooseBrandListActivity.class);
		((DiscussDetailActivity) context).startActivityForResult(it,0);
	}
	
	/**
	 * 评论点赞
	 * @param position
	 */
	private void priseComment(final int position){
		handler.sendEmptyMessage(4000);
		String url=((GlobalVariable)((DiscussDetailActivity)context).getApplication()).getDiscussDetailVoteCommentAPI();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("id",(String)data.get(position).get("comment_id"));
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(context, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if(baseBean.isResult()){
							// On success the count goes up by one and liking is disabled, then
							// 5000 is sent; a false result changes nothing and sends no code.
							data.get(position).put("comment_vote_up_cnt",(Integer)data.get(position).get("comment_vote_up_cnt")+1);	
							data.get(position).put("comment_can_vote",false);
							handler.sendEmptyMessage(5000);
						}
					}
				}, new GsonErrorListener(context){

					@Override
					public void onGsonErrorRespinse(VolleyError verror) {
						handler.sendEmptyMessage(4001);
					
					}
		}, params);
		mQueue.add(gsonRequest);	
	}
	
	/**
	 * 删除评论
	 * @param position
	 */
	private void delComment(final int position){
		handler.sendEmptyMessage(4000);
		String url=((GlobalVariable)((DiscussDetailActivity)context).getApplication()).getDiscussDetailRemoveCommentAPI();
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("id",(String)data.get(position).get("comment_id"));
		
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(context, 1, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if(baseBean.isResult()){
							// Decrements comments_size on the add-car row at cars_size+1 (for
							// example, index 3 with 2 cars) before removing the deleted comment at
							// its captured position.
							data.get((Integer)data.get(0).get("cars_size")+1).put("comments_size",(Integer)data.get((Integer)data.get(0).get("cars_size")+1).get("comments_size")-1);
							data.remove(position);
							
							handler.sendEmptyMessage(5000);
						}
					}
				}, new GsonErrorListener(context){

					@Override
					public void onGsonErrorRespinse(VolleyError verror) {
						handler.sendEmptyMessage(4001);
					}
		}, params);
		mQueue.add(gsonRequest);
	}

}

/*
 * Builds the rows of a price-inquiry detail list shown in a PinnedSectionListView, from a list of
 * string-keyed maps whose "view_type" entry picks the layout. Row type 0 is a header: it shows the
 * car model, the buyer's demands, the best reply once the round is over, and a status block based
 * on reply counts. Row type 1 shows one seller reply. Callers set the data, the is_price_end flag
 * and the inquiry id through setters before the list draws, and getView reads all three on every
 * call. Click handlers write back into the shared maps and the show_car_more_info flag, then let
 * the list redraw.
 */
package cn.com.dordevel.choosecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.R;
import cn.com.dordevel.bargain.BargainLaunchActivity;
import cn.com.dordevel.util.AsyncImageLoader;
import cn.com.dordevel.util.Util;
import cn.com.dordevel.widget.HomeWebView;
import cn.com.dordevel.widget.PinnedSectionListView;
import cn.com.dordevel.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AskPriceDetailAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Must be an Activity: loadImage and several click handlers cast it to Activity to reach the
	 * application object and the launching intent.
	 */
	private Context context;
	/**
	 * Held so getView can change the whole list's background colour. Each such call replaces the
	 * previous one, so the last row drawn decides the colour.
	 */
	private PinnedSectionListView listView;
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater = null;
	/**
	 * When true, the header shows the end-of-round text and the best reply, and the no-reply and
	 * single-reply cases switch to the grey background.
	 */
	private boolean is_price_end = false;
	/**
	 * True means the demand layout is collapsed and the arrow points down. Both toggle handlers
	 * flip it, so it persists across header redraws.
	 */
	private boolean show_car_more_info = true;
	/**
	 * Reassigned each time a header is inflated. The toggle handlers read this field, not a local,
	 * so they update the most recently built header's arrow.
	 */
	private ImageView car_more_info_btn = null;
	/**
	 * Stays null until setAsk_price_id is called. Each click that opens a quote or bargain screen
	 * passes it on as the "ask_price_id" extra.
	 */
	private String ask_price_id;

	public AskPriceDetailAdapter(Context context, PinnedSectionListView listView) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// Guards against setData(null). getView and getItemViewType still call data.get directly.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		// The cast throws if a map lacks "view_type". Values other than 0 and 1 match no case and
		// return convertView unchanged.
		switch ((Integer) item.get("view_type")) {
		case 0:
			// Inflates a new view on every call with no parent, never reusing convertView. This is
			// why the handlers below can safely capture this row's item and views as finals.
			convertView = inflater.inflate(R.layout.ask_price_detail_header,
					null);
			final RelativeLayout model_info_layout = (RelativeLayout) convertView
					.findViewById(R.id.model_info_layout);
			ImageView car_avatar = (ImageView) convertView
					.findViewById(R.id.car_avatar);
			if (StringUtils.isNotEmpty((String) item.get("series_pic"))) {
				loadImage((String) item.get("series_pic"), car_avatar);
			}

			TextView series_name = (TextView) convertView
					.findViewById(R.id.series_name);
			if (StringUtils.isNotEmpty((String) item.get("series_name"))) {
				series_name.setText((String) item.get("series_name"));
			}

			TextView model_name = (TextView) convertView
					.findViewById(R.id.model_name);
			if (StringUtils.isNotEmpty((String) item.get("model_name"))) {
				model_name.setText((String) item.get("model_name"));
			}
			TextView created_time = (TextView) convertView
					.findViewById(R.id.created_time);
			created_time.setText((String) item.get("created_at"));

			final LinearLayout car_demand_layout = (LinearLayout) convertView
					.findViewById(R.id.car_demand_layout);

			// Shows the current fold state on a redraw. A true flag keeps the demand lines hidden.
			if (show_car_more_info) {
				car_demand_layout.setVisibility(View.GONE);
			} else {
				car_demand_layout.setVisibility(View.VISIBLE);
			}

			TextView car_demand1 = (TextView) convertView
					.findViewById(R.id.car_demand1);
			if (StringUtils.isNotEmpty((String) item.get("buycar_demand0"))) {
				car_demand1.setText((String) item.get("buycar_demand0"));
			}

			TextView car_demand2 = (TextView) convertView
					.findViewById(R.id.car_demand2);
			if (StringUtils.isNotEmpty((String) item.get("buycar_demand1"))) {
				car_demand2.setText((String) item.get("buycar_demand1"));
			}

			TextView car_demand3 = (TextView) convertView
					.findViewById(R.id.car_demand3);
			if (StringUtils.isNotEmpty((String) item.get("buycar_demand2"))) {
				car_demand3.setText((String) item.get("buycar_demand2"));
			}
			// Demand slots 4 and 5 start hidden and are revealed only by the count switch below.
			// Slots 1 to 3 are filled whenever their strings are non-empty.
			TextView car_demand4 = (TextView) convertView
					.findViewById(R.id.car_demand4);
			car_demand4.setVisibility(View.GONE);
			TextView car_demand5 = (TextView) convertView
					.findViewById(R.id.car_demand5);
			car_demand5.setVisibility(View.GONE);
			// The count must be present, because unboxing a missing value throws. For example, a
			// count of 5 shows car_demand4 with buycar_demand3 and car_demand5 with
			// buycar_demand4, while a count of 3 or 6 leaves both slots hidden.
			switch ((Integer) item.get("buycar_demand_cnt")) {
			case 4:
				car_demand4.setVisibility(View.VISIBLE);
				if (StringUtils.isNotEmpty((String) item.get("buycar_demand3"))) {
					car_demand4.setText((String) item.get("buycar_demand3"));
				}
				break;
			case 5:
				car_demand4.setVisibility(View.VISIBLE);
				if (StringUtils.isNotEmpty((String) item.get("buycar_demand3"))) {
					car_demand4.setText((String) item.get("buycar_demand3"));
				}
				car_demand5.setVisibility(View.VISIBLE);
				if (StringUtils.isNotEmpty((String) item.get("buycar_demand4"))) {
					car_demand5.setText((String) item.get("buycar_demand4"));
				}
				break;
			default:
				break;
			}
			car_more_info_btn = (ImageView) convertView
					.findViewById(R.id.car_more_info_btn);
			car_more_info_btn.setImageResource(show_car_more_info
					? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
			// Flips the fold state: it shows or hides the demand layout, swaps the arrow icon,
			// inverts the flag, then logs an INQUIRY_FOLD event through the application object.
			car_more_info_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (show_car_more_info) {
						car_demand_layout.setVisibility(View.VISIBLE);
						car_more_info_btn
								.setImageResource(R.drawable.ic_arrow_up);
						show_car_more_info = false;
					} else {
						car_demand_layout.setVisibility(View.GONE);
						car_more_info_btn
								.setImageResource(R.drawable.ic_arrow_down);
						show_car_more_info = true;
					}
					((GlobalVariable) context.getApplicationContext())
							.umengEvent(context, "INQUIRY_FOLD");
				}
			});
			TextView view_config_btn = (TextView) convertView
					.findViewById(R.id.view_config_btn);
			// Opens CarConfigActivity with the model id, series id and series name taken from this
			// header's map.
			view_config_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((GlobalVariable) ((Activity) context).getApplication())
							.umengEvent(context, "CONFIGURATION_CLICK");
					Intent configIntent = new Intent(context,
							CarConfigActivity.class);
					configIntent.putExtra("model_id",
							(String) item.get("model_id"));
					configIntent.putExtra("series_id",
							(String) item.get("series_id"));
					configIntent.putExtra("series_name",
							(String) item.get("series_name"));
					context.startActivity(configIntent);
				}
			});

			TextView maintain_btn = (TextView) convertView
					.findViewById(R.id.maintain_btn);
			maintain_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((GlobalVariable) ((Activity) context).getApplication())
							.umengEvent(context, "KEEPBOOK_CLICK");
					// The manual page address is the global base URL with the model id appended.
					// It opens in HomeWebView with a fixed title.
					String url = GlobalVariable.MAINTAIN_MANUAL_WAP_URL
							+ (String) item.get("model_id");
					Intent intent = new Intent(context, HomeWebView.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "保养手册");
					context.startActivity(intent);
				}
			});

			// Repeats the arrow button's toggle, so a tap anywhere on the model block folds or
			// unfolds the demands too.
			model_info_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (show_car_more_info) {
						car_demand_layout.setVisibility(View.VISIBLE);
						car_more_info_btn
								.setImageResource(R.drawable.ic_arrow_up);
						show_car_more_info = false;
					} else {
						car_demand_layout.setVisibility(View.GONE);
						car_more_info_btn
								.setImageResource(R.drawable.ic_arrow_down);
						show_car_more_info = true;
					}
					((GlobalVariable) context.getApplicationContext())
							.umengEvent(context, "INQUIRY_FOLD");
				}
			});

			LinearLayout min_price_main_layout = (LinearLayout) convertView
					.findViewById(R.id.min_price_main_layout);
			TextView is_min_price_des = (TextView) convertView
					.findViewById(R.id.is_min_price_des);
			final RelativeLayout min_price_layout = (RelativeLayout) convertView
					.findViewById(R.id.min_price_layout);
			final RoundImageView sale_avatar = (RoundImageView) convertView
					.findViewById(R.id.sale_avatar);
			ImageView vip = (ImageView) convertView
					.findViewById(R.id.sale_vip);
			TextView s_name = (TextView) convertView.findViewById(R.id.sale_name);
			TextView c_price = (TextView) convertView
					.findViewById(R.id.car_price);
			RelativeLayout phone_layout = (RelativeLayout) convertView
					.findViewById(R.id.call_phone_layout);
			TextView phone = (TextView) convertView.findViewById(R.id.phone);
			TextView onekey_btn = (TextView) convertView
					.findViewById(R.id.onekey_btn);
			// Starts BargainLaunchActivity for the current inquiry with onekey_flg set to true,
			// then logs the event after the launch.
			onekey_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent askDetailIntent = new Intent(context,
							BargainLaunchActivity.class);
					askDetailIntent.putExtra("ask_price_id", ask_price_id);
					askDetailIntent.putExtra("onekey_flg", true);
					context.startActivity(askDetailIntent);
					((GlobalVariable) ((Activity) context).getApplication())
							.umengEvent(context, "INQUIRY_BARGIN_GHOST");
				}
			});

			TextView city_name = (TextView) convertView
					.findViewById(R.id.city_name);
			// Once the round has ended, the city label shows a fixed end-of-round text in place of
			// the city name. The best-reply block is filled only if there is at least one reply
			// and a non-null reply_is_min_price.
			if (is_price_end) {
				city_name.setText("本轮比价结束，");
				if ((Integer) item.get("reply_cnt") > 0
						&& item.get("reply_is_min_price") != null) {
					min_price_main_layout.setVisibility(View.VISIBLE);
					is_min_price_des
							.setText((String) item.get("reply_is_min_price_des"));
					// The default avatar depends on whether user_type is "sales". The remote
					// avatar then loads over it. With an empty user_type, neither step runs.
					if (StringUtils.isNotEmpty((String) item.get("user_type"))) {
						if ("sales".equals((String) item.get("user_type"))) {
							sale_avatar
									.setImageDrawable(context.getResources()
											.getDrawable(
													R.drawable.default_sale_logo_n));
						} else {
							sale_avatar
									.setImageDrawable(context.getResources()
											.getDrawable(
													R.drawable.default_dealer_avatar_n));
						}
						loadImage((String) item.get("user_avatar"), sale_avatar);
					}
					// Here the service icon takes precedence over the star icon. The type 1 rows
					// instead show the service icon only when the user is also a star.
					vip.setVisibility(View.VISIBLE);
					if ((Boolean) (item.get("user_is_service"))) {
						vip.setBackgroundResource(R.drawable.is_service_icon);
					} else if ((Boolean) item.get("user_is_star")) {
						vip.setBackgroundResource(R.drawable.vip_icon);
					} else {
						vip.setVisibility(View.GONE);
					}
					if (StringUtils.isNotEmpty((String) item.get("user_name"))) {
						s_name.setText((String) item.get("user_name"));
					}
					// reply_price must be a non-null Double. It is formatted through
					// Util.formatNumber(value, 2, 2) and suffixed with the unit character.
					c_price.setText(Util.formatNumber(
							(Double) item.get("reply_price"), 2, 2) + "万");
					// Sales users get the phone entry and no one-key button, and the phone entry
					// appears only when user_phone is non-empty. All other user types get the
					// one-key button and no phone entry.
					if (StringUtils.isNotEmpty((String) item.get("user_type"))
							&& StringUtils.equals("sales",
									(String) item.get("user_type"))) {
						onekey_btn.setVisibility(View.GONE);
						if (StringUtils.isNotEmpty((String) item
								.get("user_phone"))) {
							phone_layout.setVisibility(View.VISIBLE);
							phone_layout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Builds the source, term, object type and object id
											// passed to callFun, along with the phone number and
											// the hosting activity's intent.
											Map<String, String> tempMap = new HashMap<String, String>();
											tempMap.put("source", "quotations");
											if ("sales".equals((String) item
													.get("user_type"))) {
												tempMap.put("term", "sales");
												tempMap.put("object_type",
														"user");
												tempMap.put("object_id",
														(String) item
																.get("user_id"));
												((GlobalVariable) context
														.getApplicationContext())
														.umengEvent(context,
																"INQUIRY_CONTACT");
											} else {
												tempMap.put("term", "dealer");
												tempMap.put("object_type",
														"dealer");
												tempMap.put("object_id",
														(String) item
																.get("user_id"));
												((GlobalVariable) context
														.getApplicationContext())
														.umengEvent(context,
																"INQUIRY_CONTACT");
											}
											((GlobalVariable) context
													.getApplicationContext())
													.callFun(
															context,
															(String) item
																	.get("user_phone"),
															tempMap,
															((Activity) context)
																	.getIntent());
										}
									});
							// A user_gender of "2" selects the "contact her" label. Any other
							// value, including null, selects "contact him".
							if (StringUtils.equals("2",
									(String) item.get("user_gender"))) {
								phone.setText("与她联系");
							} else {
								phone.setText("与他联系");
							}
						} else {
							phone_layout.setVisibility(View.GONE);
						}
					} else {
						onekey_btn.setVisibility(View.VISIBLE);
						phone_layout.setVisibility(View.GONE);
					}
					// Opens the quote detail for this reply, the same way a type 1 row click does.
					min_price_layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent askDetailIntent = new Intent(context,
									QuoteDetailActivity.class);
							// The read flag is written into the shared map before
							// notifyDataSetChanged, so the redraw hides the unread badge for this
							// reply.
							item.put("reply_is_read", true);
							askDetailIntent
									.putExtra("ask_price_id", ask_price_id);
							askDetailIntent.putExtra("reply_price_id",
									(String) item.get("reply_id"));
							// The model id always comes from row 0, so the first map in data must
							// be the header and carry "model_id".
							askDetailIntent.putExtra("modelId",
									(String) data.get(0).get("model_id"));
							context.startActivity(askDetailIntent);
							notifyDataSetChanged();
							if ("sales".equals((String) item.get("user_type"))) {
								((GlobalVariable) context
										.getApplicationContext()).umengEvent(
										context, "INQUIRY_OFFER");
							} else {
								((GlobalVariable) context
										.getApplicationContext()).umengEvent(
										context, "DEALER_QUOTE_CLICK");
							}
						}
					});

				}
			} else if (StringUtils.isNotEmpty((String) item.get("city_name"))) {
				city_name.setText((String) item.get("city_name"));
			}

			RelativeLayout city_and_price_sublayout = (RelativeLayout) convertView
					.findViewById(R.id.city_and_price_sublayout);
			TextView no_price_view = (TextView) convertView
					.findViewById(R.id.no_price_view);
			LinearLayout model_price_layout = (LinearLayout) convertView
					.findViewById(R.id.model_price_layout);
			LinearLayout wait_reply_layout = (LinearLayout) convertView
					.findViewById(R.id.wait_reply_layout);
			View line2 = convertView.findViewById(R.id.line2);

			// reply_cnt must be present. Any reply shows the count block and turns the list
			// background white.
			if ((Integer) item.get("reply_cnt") > 0) {
				city_and_price_sublayout.setVisibility(View.VISIBLE);
				no_price_view.setVisibility(View.GONE);
				wait_reply_layout.setVisibility(View.GONE);
				model_price_layout.setVisibility(View.VISIBLE);
				TextView model_quoted_count = (TextView) convertView
						.findViewById(R.id.model_quoted_count);
				model_quoted_count.setText(item.get("reply_cnt") + "");
				listView.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				line2.setVisibility(View.VISIBLE);
			} else {
				no_price_view.setVisibility(View.VISIBLE);
				model_price_layout.setVisibility(View.GONE);

				LinearLayout no_reply_view = (LinearLayout) convertView
						.findViewById(R.id.no_reply_view);
				// An ended round with no replies shows the no-reply view on the grey background.
				// An open round with no replies shows the waiting block on white.
				if (is_price_end) {
					listView.setBackgroundColor(context.getResources().getColor(
							R.color.layout_default_color));
					line2.setVisibility(View.GONE);
					city_and_price_sublayout.setVisibility(View.GONE);
					no_reply_view.setVisibility(View.VISIBLE);
					wait_reply_layout.setVisibility(View.GONE);
				} else {
					listView.setBackgroundColor(context.getResources().getColor(
							R.color.white));
					line2.setVisibility(View.VISIBLE);
					no_reply_view.setVisibility(View.GONE);
					wait_reply_layout.setVisibility(View.VISIBLE);
					TextView sales_brand_name = (TextView) convertView
							.findViewById(R.id.sales_brand_name);
					if ((Integer) item.get("sales_cnt") > 0) {
						// The text starts with a six-character prefix, so the count begins at
						// offset 6. The colour range runs from 6 to the count's digit length plus
						// 7. For example, a sales_cnt of 12 gives the range 6 to 9, which covers
						// the count and the character after it.
						sales_brand_name.setText("比价已发出，"
								+ (Integer) item.get("sales_cnt") + "位"
								+ (String) item.get("brand_name") + "销售顾问将为您报价");
						Util.modifyForeColorBySpannable(
								sales_brand_name,
								6,
								String.valueOf(item.get("sales_cnt")).length()
										+ 7,
								context.getResources().getColor(
										R.color.orange_color));
					} else {
						// With no sales advisers notified, the waiting line shows the
						// server-supplied empty_reply_prices_text.
						sales_brand_name.setText((String) item
								.get("empty_reply_prices_text"));
					}
				}
			}

			TextView bargain_tip_tv = (TextView) convertView
					.findViewById(R.id.bargain_tip_tv);
			// An ended round with exactly one reply shows the bargain tip and sets the grey
			// background. Because this runs after the reply_cnt block, it overrides the white set
			// there.
			if (is_price_end && (Integer) item.get("reply_cnt") == 1) {
				bargain_tip_tv.setVisibility(View.VISIBLE);
				bargain_tip_tv.setText((String) item
						.get("empty_bargain_prices_text"));
				listView.setBackgroundColor(context.getResources().getColor(
						R.color.layout_default_color));
			} else {
				bargain_tip_tv.setVisibility(View.GONE);
			}

			break;
		case 1:
			convertView = inflater.inflate(R.layout.ask_price_detail_item, null);
			final RoundImageView avatar = (RoundImageView) convertView
					.findViewById(R.id.sale_avatar);
			// Same avatar rule as the header: the default image depends on user_type, then the
			// remote image loads. Both are skipped when user_type is empty.
			if (StringUtils.isNotEmpty((String) item.get("user_type"))) {
				if ("sales".equals((String) item.get("user_type"))) {
					avatar.setImageDrawable(context.getResources().getDrawable(
							R.drawable.default_sale_logo_n));
				} else {
					avatar.setImageDrawable(context.getResources().getDrawable(
							R.drawable.default_dealer_avatar_n));
				}

				loadImage((String) item.get("user_avatar"), avatar);
			}

			TextView ask_price_unread = (TextView) convertView
					.findViewById(R.id.ask_price_unread);
			// reply_is_read must be a non-null Boolean. Row clicks set it to true, which hides the
			// unread badge on the next draw.
			if ((Boolean) item.get("reply_is_read")) {
				ask_price_unread.setVisibility(View.GONE);
			} else {
				ask_price_unread.setVisibility(View.VISIBLE);
			}
			ImageView sale_vip = (ImageView) convertView
					.findViewById(R.id.sale_vip);

			if ((Boolean) item.get("user_is_star")) {
				if ((Boolean) item.get("user_is_service")) {
					sale_vip.setBackgroundResource(R.drawable.is_service_icon);
				} else {
					sale_vip.setBackgroundResource(R.drawable.vip_icon);
				}
				sale_vip.setVisibility(View.VISIBLE);
			} else {
				sale_vip.setVisibility(View.GONE);
			}

			TextView sale_name = (TextView) convertView
					.findViewById(R.id.sale_name);
			if (StringUtils.isNotEmpty((String) item.get("user_name"))) {
				sale_name.setText((String) item.get("user_name"));
			}

			TextView create_time = (TextView) convertView
					.findViewById(R.id.create_time);
			// An empty first-reply time, or the string "0", leaves the layout's default text in
			// place.
			if (StringUtils.isNotEmpty((String) item.get("reply_first_time"))
					&& !"0".equals((String) item.get("reply_first_time"))) {
				create_time.setText((String) item.get("reply_first_time"));
			}

			TextView car_price = (TextView) convertView
					.findViewById(R.id.car_price);
			car_price.setText(Util.formatNumber(
					(Double) item.get("reply_price"), 2, 2) + "万");
			TextView description = (TextView) convertView
					.findViewById(R.id.description);
			// A dropped price shows "saved" plus the difference, and a raised price shows "up"
			// plus the difference. An exact 0.0 under Double.compare prints a fixed zero text
			// without going through Util.formatNumber.
			if ((Boolean) item.get("reply_is_droped")) {
				if (0 == Double.compare(0.00,
						(Double) item.get("reply_dif_price"))) {
					description.setText("节省0万");
				} else {
					description.setText("节省 "
							+ Util.formatNumber(
									(Double) item.get("reply_dif_price"), 2, 2)
							+ "万");
				}
			} else {
				description.setText("上涨 "
						+ Util.formatNumber(
								(Double) item.get("reply_dif_price"), 2, 2)
						+ "万");
			}

			// Marks this reply read, opens QuoteDetailActivity with the inquiry, reply and model
			// ids, and redraws. The logged event depends on whether the replier is a sales user.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent askDetailIntent = new Intent(context,
							QuoteDetailActivity.class);
					item.put("reply_is_read", true);
					askDetailIntent.putExtra("ask_price_id", ask_price_id);
					askDetailIntent.putExtra("reply_price_id",
							(String) item.get("reply_id"));
					askDetailIntent.putExtra("modelId",
							(String) data.get(0).get("model_id"));
					context.startActivity(askDetailIntent);
					notifyDataSetChanged();
					if ("sales".equals((String) item.get("user_type"))) {
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context, "INQUIRY_OFFER");
					} else {
						((GlobalVariable) context.getApplicationContext())
								.umengEvent(context, "DEALER_QUOTE_CLICK");
					}
				}
			});
			TextView bargain_tip_tv1 = (TextView) convertView
					.findViewById(R.id.bargain_tip_tv1);
			// Only the last row shows the header's empty_bargain_prices_text and hides its
			// divider. Drawing it also switches the list to the grey background.
			if (position == data.size() - 1) {
				bargain_tip_tv1.setVisibility(View.VISIBLE);
				bargain_tip_tv1.setText((String) data.get(0).get(
						"empty_bargain_prices_text"));
				convertView.findViewById(R.id.d_line).setVisibility(View.GONE);
				listView.setBackgroundColor(context.getResources().getColor(
						R.color.layout_default_color));
			} else {
				bargain_tip_tv1.setVisibility(View.GONE);
				convertView.findViewById(R.id.d_line)
						.setVisibility(View.VISIBLE);
			}
			break;
		}

		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// No row type is pinned, so the list never keeps a header stuck at the top.
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return 0 or 1 to fit getViewTypeCount. The cast throws if "view_type" is missing.
		return (Integer) data.get(position).get("view_type");
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two cases handled in getView: the header (0) and reply rows (1).
		return 2;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it show up after the next
	 * notifyDataSetChanged.
	 */
	public List<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Swaps only the list reference and does not notify the list. The caller must call
	 * notifyDataSetChanged to redraw.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	public boolean isIs_price_end() {
		return is_price_end;
	}

	/**
	 * getView reads this flag on each draw, so the change shows only after the rows are redrawn.
	 */
	public void setIs_price_end(boolean is_price_end) {
		this.is_price_end = is_price_end;
	}

	/**
	 * Fetches the image through the application-wide AsyncImageLoader, tagged with this adapter's
	 * class name. When the image arrives, the callback makes the view visible and sets the
	 * drawable. The cast fails unless context is an Activity.
	 */
	private void loadImage(String url, final ImageView imageView) {
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context)
				.getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(url, getClass().getName(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(imageDrawable);
					}
				});
	}

	public void setAsk_price_id(String ask_price_id) {
		this.ask_price_id = ask_price_id;
	}
}

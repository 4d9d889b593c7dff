/*
 * Binds a list of order summaries to the rows of an order history screen, with action buttons on
 * each row and one inflated child view for each ordered good. getView inflates a row once and
 * attaches click listeners that read the row's current order back from the tag on
 * multi_goods_layout. On every call it then rebinds texts, button states and goods views for the
 * order at that position. Orders whose source equals TAG_LEASE get lease labels and a lease goods
 * layout, while the others get the regular ones. Actions go back to the hosting
 * OrderSummaryActivity, either through its confirmOrder, cancelOrder and payOrder methods or by
 * starting detail, comment, return or web view activities from it.
 */
package com.garlalin.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.AddCommentActivity;
import com.garlalin.activity.ApplyReturnActivity;
import com.garlalin.activity.LeaseOrderDetailActivity;
import com.garlalin.activity.OrderDetailActivity;
import com.garlalin.activity.OrderSummaryActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.mall.ProductListActivity;
import com.garlalin.bean.OrderGoodsInfo;
import com.garlalin.bean.OrderListInfo;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.tool.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderHistoryListAdapter extends BaseAdapter {
	/**
	 * Typed as OrderSummaryActivity rather than a plain Context, because the button listeners call
	 * its confirmOrder, cancelOrder and payOrder and start activities for results on it.
	 */
	private OrderSummaryActivity context;
	/**
	 * Backing list whose indexes are the adapter positions; setData clears and refills it, and
	 * addData appends to it.
	 */
	private List<OrderListInfo> data;
	private LayoutInflater inflater;

	public OrderHistoryListAdapter(OrderSummaryActivity c) {
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		this.data = new ArrayList<OrderListInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public OrderListInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever setData or addData changes the
		// list.
		return position;
	}

	/**
	 * Appends to the current list; a null or empty argument changes nothing and skips
	 * notifyDataSetChanged, so loading an empty page leaves the list view untouched.
	 */
	public void addData(List<OrderListInfo> infos) {
		if (data == null) {
			data = new ArrayList<OrderListInfo>();
		}
		if (infos != null && infos.size() > 0) {
			data.addAll(infos);
			notifyDataSetChanged();
		}
	}

	/**
	 * The list is always cleared and the view always notified, so passing null or an empty list
	 * shows an empty history.
	 */
	public void setData(List<OrderListInfo> infos) {
		if (data == null) {
			data = new ArrayList<OrderListInfo>();
		} else {
			data.clear();
		}
		if (infos != null && infos.size() > 0) {
			data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * Value of an order's source that marks a lease order; every lease check in getView compares
	 * against it.
	 */
	private final String TAG_LEASE = "lease";

	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderListInfo item = data.get(position);
		ViewHolder holder = new ViewHolder();
		// Only a freshly inflated row gets its views looked up and its listeners attached; a
		// recycled row reuses both through the holder stored as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_summary_item_layout,
					null);
			holder.order_sn = (TextView) convertView.findViewById(R.id.order_sn);
			holder.order_create_time = (TextView) convertView
					.findViewById(R.id.order_create_time);
			holder.order_detail_layout = (LinearLayout) convertView
					.findViewById(R.id.order_detail_layout);
			holder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.multi_goods_layout = (LinearLayout) convertView
					.findViewById(R.id.multi_goods_layout);
			holder.order_goods_num = (TextView) convertView
					.findViewById(R.id.order_goods_num);
			holder.order_amount = (TextView) convertView
					.findViewById(R.id.order_amount);
			holder.pay_bt = (Button) convertView.findViewById(R.id.pay_bt);
			holder.confirm_bt = (Button) convertView
					.findViewById(R.id.confirm_bt);
			holder.btn_layout = (LinearLayout) convertView
					.findViewById(R.id.btn_layout);
			holder.lease_status_layout = (LinearLayout) convertView
					.findViewById(R.id.lease_status_layout);
			holder.lease_status = (TextView) convertView
					.findViewById(R.id.lease_status);
			holder.label_order_sn = (TextView) convertView.findViewById(R.id.label_order_sn);
			holder.label_order_time = (TextView) convertView.findViewById(R.id.label_order_time);
			holder.lease_state = (TextView) convertView.findViewById(R.id.lease_state);
			final ViewHolder finalViewHolder = holder;

			// These listeners are created once per row, but the row is later rebound to other
			// orders, so each one reads the current order from multi_goods_layout's tag, which is
			// set on every bind below, instead of capturing item.
			holder.order_detail_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OrderListInfo info = (OrderListInfo) (finalViewHolder.multi_goods_layout
									.getTag());
							// A non-empty bonus URL takes precedence and opens in a web view;
							// otherwise lease orders open the lease detail screen and all others
							// the regular order detail, both for a result.
							if (!StringUtils.isEmpty(info.getBonus_url())) {
								Intent intent = new Intent(context,
										WebViewActivity.class);
								intent.putExtra("url", info.getBonus_url());
								context.startActivity(intent);
							} else {

								if (!com.ta.utdid2.android.utils.StringUtils
										.isEmpty(info.getSource())
										&& TAG_LEASE.equals(info.getSource())) {
									Intent intent = new Intent(context,
											LeaseOrderDetailActivity.class);
									intent.putExtra("order_id",
											info.getOrder_id());
									context.startActivityForResult(intent, 121);
								} else {
									Intent intent = new Intent(context,
											OrderDetailActivity.class);
									intent.putExtra("order_id",
											info.getOrder_id());
									context.startActivityForResult(intent, OrderDetailActivity.ORDER_DETAIL_REQUEST);
								}

							}

						}
					});
			// The branches here use the same status tests that pick the confirm button's label in
			// the binding code below, so changing one needs the matching change in the other:
			// status 2 confirms, 1 cancels, and 3 or 4 without a comment starts commenting.
			holder.confirm_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderListInfo info = (OrderListInfo) (finalViewHolder.multi_goods_layout
							.getTag());
					if (info != null && info.getSynthetical_status() == 2) {
						context.confirmOrder(info);
					} else if (info != null
							&& info.getSynthetical_status() == 1) {
						context.cancelOrder(info);
					} else if (info != null
							&& (info.getSynthetical_status() == 3 || info
									.getSynthetical_status() == 4)
							&& !info.is_comment()) {
						// With exactly one good the comment screen opens for it directly; with
						// more, the whole list goes to the product list screen; an order with no
						// goods does nothing.
						List<OrderGoodsInfo> goods = info.getGoods();
						if (goods != null && goods.size() > 0) {
							if (goods.size() == 1) {
								Intent intent = new Intent(context,
										AddCommentActivity.class);
								// Copies the order good into a ProductListInfo, taking the shop
								// price from the good's goods price and the order id from the
								// order.
								ProductListInfo product = new ProductListInfo();
								product.setGoods_id(goods.get(0).getGoods_id());
								product.setGoods_name(goods.get(0)
										.getGoods_name());
								product.setGoods_thumb(goods.get(0)
										.getGoods_thumb());
								product.setMarket_price(goods.get(0)
										.getMarket_price());
								product.setShop_price(goods.get(0)
										.getGoods_price());
								product.setIs_comment(goods.get(0).isIs_comment());
								product.setOrder_id(info.getOrder_id());
								product.setIs_real(goods.get(0).isIs_real());
								intent.putExtra("goods_item", product);
								context.startActivityForResult(intent, AddCommentActivity.ADD_COMMENT_REQUEST);
							} else {
								Intent intent = new Intent(context,
										ProductListActivity.class);
								ArrayList<ProductListInfo> data = new ArrayList<ProductListInfo>();
								for (OrderGoodsInfo good : goods) {
									ProductListInfo product = new ProductListInfo();
									product.setGoods_id(good.getGoods_id());
									product.setGoods_name(good.getGoods_name());
									product.setGoods_thumb(good
											.getGoods_thumb());
									product.setMarket_price(good
											.getMarket_price());
									product.setShop_price(good.getGoods_price());
									product.setIs_comment(good.isIs_comment());
									product.setOrder_id(info.getOrder_id());
									product.setIs_real(good.isIs_real());
									data.add(product);
								}
								intent.putParcelableArrayListExtra("data", data);
								context.startActivityForResult(intent, ProductListActivity.PRODUCT_LIST_REQUEST);
							}
						}
					}
				}
			});
			// Status 2 opens the logistics page for the order's order_sn in a web view and status
			// 1 asks the activity to pay; for other statuses the binding code hides this button,
			// and a click does nothing here.
			holder.pay_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderListInfo info = (OrderListInfo) (finalViewHolder.multi_goods_layout
							.getTag());
					if (info != null && info.getSynthetical_status() == 2) {
						// 查看物流
						Intent intent = new Intent(context,
								WebViewActivity.class);
						intent.putExtra(
								"url",
								"https://work.shop.example/expresses/detail" + "?order_sn="
										+ info.getOrder_sn());
						context.startActivity(intent);
					} else if (info != null
							&& info.getSynthetical_status() == 1) {
						// 付款
						context.payOrder(info);
					}
				}
			});

			// Storing the holder as the row's tag is what lets the else branch recover the views
			// without findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listeners above read this tag, so it must be set on every bind, for new and recycled
		// rows alike.
		holder.multi_goods_layout.setTag(item);
		holder.confirm_bt.setTag(item);
		holder.order_sn.setText(item.getOrder_sn());
		holder.pay_bt.setText(item.getOrder_sn());
		// Buttons show only when a status text exists and the synthetical status is one the
		// listeners handle; each branch sets the visibility it needs, so a recycled row does not
		// keep the previous order's buttons.
		if (item.getOrder_status_text() != null) {
			holder.btn_layout.setVisibility(View.VISIBLE);
			if (item.getSynthetical_status() == 2) {
				// Virtual orders with status 2 hide the logistics button and keep only the confirm
				// button.
				if(item.isIs_virtual()) {
					holder.pay_bt.setVisibility(View.GONE);
				} else {
					holder.pay_bt.setText("查看物流");
					holder.pay_bt.setVisibility(View.VISIBLE);
				}
				holder.confirm_bt.setText("确认收货");
				holder.confirm_bt.setVisibility(View.VISIBLE);
			} else if (item.getSynthetical_status() == 1) {
				holder.pay_bt.setText("立即付款");
				holder.confirm_bt.setText("取消订单");
				holder.pay_bt.setVisibility(View.VISIBLE);
				holder.confirm_bt.setVisibility(View.VISIBLE);
			} else if ((item.getSynthetical_status() == 3 || item
					.getSynthetical_status() == 4) && !item.is_comment()) {
				holder.pay_bt.setText("");
				holder.confirm_bt.setText("发表评论");
				holder.pay_bt.setVisibility(View.GONE);
				holder.confirm_bt.setVisibility(View.VISIBLE);
			} else {
				holder.btn_layout.setVisibility(View.GONE);
			}
		} else {
			holder.btn_layout.setVisibility(View.GONE);
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");// 设置日期格式

		// add_time is in seconds; multiplying by 1000L widens to long before the product, since
		// for example 2,000,000,000 × 1000 would overflow an int.
		String ss = df.format(new Date(item.getAdd_time() * 1000L));
		holder.order_create_time.setText(ss);
		// Goods views are rebuilt on every bind, so the old ones must be removed or a recycled row
		// would also show the previous order's goods.
		holder.multi_goods_layout.removeAllViews();
		List<OrderGoodsInfo> goods = item.getGoods();

		// Lease orders show their status text in the lease status area and switch both labels to
		// lease wording; the remaining-days line appears only when surplus_lease_day is above
		// zero.
		if (!com.ta.utdid2.android.utils.StringUtils.isEmpty(item.getSource())
				&& TAG_LEASE.equals(item.getSource())) {
			holder.lease_status.setText(item.getOrder_status_text());
			holder.lease_status_layout.setVisibility(View.VISIBLE);
			holder.order_status.setVisibility(View.GONE);
			holder.order_goods_num.setVisibility(View.GONE);
			holder.label_order_sn.setText(context.getString(R.string.lease_sn));
			holder.label_order_time.setText(context.getString(R.string.lease_time));
			if (item.getSurplus_lease_day() > 0) {
				holder.lease_state.setText("租赁剩余时间："+item.getSurplus_lease_day()+"天");
				holder.lease_state.setVisibility(View.VISIBLE);
			} else {
				holder.lease_state.setVisibility(View.GONE);

			}
		} else {
			// Resets every view the lease branch changes, since this row may have been bound to a
			// lease order before.
			holder.lease_status_layout.setVisibility(View.GONE);
			holder.order_status.setText(item.getOrder_status_text());
			holder.order_status.setVisibility(View.VISIBLE);
			holder.order_goods_num.setVisibility(View.VISIBLE);
			holder.label_order_sn.setText(context.getString(R.string.order_sn));
			holder.label_order_time.setText(context.getString(R.string.order_time));
			holder.lease_state.setVisibility(View.GONE);
		}

		if (goods != null && goods.size() > 0) {
			// goods_count sums goods_number over all goods, so two goods with numbers 2 and 3 give
			// a total of 5 in the count text.
			int goods_count = 0;
			holder.multi_goods_layout.setVisibility(View.VISIBLE);
			for (final OrderGoodsInfo info : goods) {
				goods_count += info.getGoods_number();
				View single;
				TextView goods_number;
				TextView goods_price;
				TextView service_status;
				// Lease goods use their own layout showing the order's lease days; quantity, price
				// and service status are filled in only for regular goods.
				if (!com.ta.utdid2.android.utils.StringUtils.isEmpty(item
						.getSource()) && TAG_LEASE.equals(item.getSource())) {
					single = inflater.inflate(
							R.layout.lease_single_goods_content_layout, null);
					TextView lease_day = (TextView) single.findViewById(R.id.lease_day);
					lease_day.setText(context.getString(R.string.lease_duration)+item.getLease_day()+"天");
				} else {

					single = inflater.inflate(
							R.layout.single_goods_content_layout, null);
					goods_number = (TextView) single
							.findViewById(R.id.goods_number);
					goods_price = (TextView) single
							.findViewById(R.id.goods_price);
					service_status = (TextView) single
							.findViewById(R.id.service_status);
					goods_number.setText("x" + info.getGoods_number());
					
					// Exchange goods show the exchange money, not passed through decimalFormat,
					// followed by the points when the money is above zero, and only the points
					// otherwise; other goods show a two-decimal price, e.g. 12.5 becomes ￥12.50.
					if (info.isIs_exchange()) {
						if (info.getExchange_money() > 0) {
							goods_price
									.setText("￥"
											+ info.getExchange_money()
											+ "+"
											+ info.getExchange_integral()
											+ "积分");
						} else {
							goods_price
									.setText("积分" + info.getExchange_integral());
						}
					} else {
						
						goods_price.setText("￥"
								+ decimalFormat.format(info.getGoods_price()));
					}
					
					// Service status 0 hides the label and 1 and 2 set their texts; any other
					// value shows the label with whatever text the freshly inflated layout holds.
					if (info.getService_status() == 0) {
						service_status.setVisibility(View.GONE);
					} else {
						service_status.setVisibility(View.VISIBLE);
						if (1 == info.getService_status()) {
							service_status.setText("处理中");
						} else if (2 == info.getService_status()) {
							service_status.setText("处理完成");
						}
					}
				}
				// Looked up after the branch because the code expects both goods layouts to
				// contain these views.
				ImageView goods_thumb = (ImageView) single
						.findViewById(R.id.goods_thumb);

				TextView goods_name = (TextView) single
						.findViewById(R.id.goods_name);
				// The placeholder drawable shows until Glide has loaded the thumbnail.
				Glide.with(context)
				.load(info.getGoods_thumb())
				.placeholder(R.drawable.no_img_square)
				.into(goods_thumb);
				goods_name.setText(info.getGoods_name());
				// With a goods_attr, every bracketed part of the name, in ASCII or full-width
				// brackets, is replaced by the attribute in ASCII brackets, e.g. Shirt (red) with
				// attr blue becomes Shirt (blue); a name without brackets stays as it is.
				if(com.ta.utdid2.android.utils.StringUtils.isEmpty(info.getGoods_attr())) {
					goods_name.setText(info.getGoods_name());
				} else {
					if(info.getGoods_name() != null) {
						String s = info.getGoods_name().replaceAll("\\((.*?)\\)|（(.*?)）","("+info.getGoods_attr()+")");
						goods_name.setText(s);
					}
				}
				// In an order whose order status is 4 or 8, a good with service status 1 or 2
				// opens the return application screen when clicked; every other good uses the
				// bonus URL or detail routing below.
				if ((4 == item.getOrder_status() || 8 == item
						.getOrder_status())
						&& (1 == info.getService_status() || 2 == info
								.getService_status())) {

					final ViewHolder finalHolder = holder;
					single.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Goods views are rebuilt on every bind, so the order read from the
							// row tag is the same order as item.
							OrderListInfo item = (OrderListInfo) (finalHolder.multi_goods_layout
									.getTag());

							if (!com.ta.utdid2.android.utils.StringUtils
									.isEmpty(item.getBonus_url())) {
								Intent intent = new Intent(context,
										WebViewActivity.class);
								intent.putExtra("url", item.getBonus_url());
								context.startActivity(intent);
								return;
							}
							if (!com.ta.utdid2.android.utils.StringUtils
									.isEmpty(item.getSource())
									&& TAG_LEASE.equals(item.getSource())) {
								Intent intent = new Intent(context,
										LeaseOrderDetailActivity.class);
								intent.putExtra("order_id",
										info.getOrder_id());
								context.startActivityForResult(intent, 121);
							} else {
								Intent intent = new Intent(context,
										ApplyReturnActivity.class);
								intent.putExtra("order_id",
										info.getOrder_id());
								intent.putExtra("goods_id",
										info.getGoods_id());
								// The return screen gets the order_sn from the order and the ids
								// and is_real flag from the clicked good.
								intent.putExtra("order_sn", item.getOrder_sn());
								intent.putExtra("is_real", info.isIs_real());
								context.startActivityForResult(intent, ApplyReturnActivity.APPLY_RETURN_REQUEST);
							}
						}
					});
				} else {
					// Same routing as the row's detail area, but using the captured item, which
					// matches the row tag because this view is replaced on the next bind.
					single.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!com.ta.utdid2.android.utils.StringUtils
									.isEmpty(item.getBonus_url())) {
								Intent intent = new Intent(context,
										WebViewActivity.class);
								intent.putExtra("url", item.getBonus_url());
								context.startActivity(intent);
							}else {
								if (!com.ta.utdid2.android.utils.StringUtils
										.isEmpty(item.getSource())
										&& TAG_LEASE.equals(item.getSource())) {
									Intent intent = new Intent(context,
											LeaseOrderDetailActivity.class);
									intent.putExtra("order_id",
											info.getOrder_id());
									context.startActivityForResult(intent, 121);
								} else {
									Intent intent = new Intent(context,
											OrderDetailActivity.class);
									intent.putExtra("order_id",
											info.getOrder_id());
									context.startActivityForResult(intent, OrderDetailActivity.ORDER_DETAIL_REQUEST);
								}
							}
						}
					});
				}
				holder.multi_goods_layout.addView(single);
			}
			// Shown only for regular orders; the lease branch above hides this view.
			holder.order_goods_num.setText("共" + goods_count + "件商品");
		} else {
			holder.multi_goods_layout.setVisibility(View.GONE);
			// With no goods the goods area is hidden and the count reads 0.
			holder.order_goods_num.setText("0");
		}

		// Same two-decimal format as the goods prices, e.g. 99 gives ￥99.00.
		holder.order_amount.setText("￥"
				+ decimalFormat.format(item.getOrder_amount()));
		return convertView;
	}

	/**
	 * Holds one inflated row's looked-up views, stored as that row's tag, so recycled rows can be
	 * rebound without findViewById.
	 */
	public class ViewHolder {
		public TextView order_sn;
		public TextView order_create_time;
		public TextView order_status;
		public TextView order_goods_num;
		public TextView order_amount;
		public Button pay_bt;
		public Button confirm_bt;
		public LinearLayout btn_layout;
		public LinearLayout order_detail_layout;
		public LinearLayout multi_goods_layout;
		public LinearLayout lease_status_layout;
		public TextView lease_status;
		public TextView label_order_sn;
		public TextView label_order_time;
		public TextView lease_state;
	}
}

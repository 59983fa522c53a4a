/*
 * Shows orders in a RecyclerView with name, creation time, price and a payment state, and opens
 * OrderDetailActivity with the order when a row is tapped. The state comes from order.status. For
 * "new" orders, getTime parses the creation time string and isMistime compares it with the current
 * clock to decide whether the 15-minute payment window has passed. The SimpleDateFormat is created
 * on first use and reused by later binds.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.OrderListInfo;
import com.lantera.qinghua.ui.person.OrderDetailActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

	/**
	 * The constructor leaves these fields empty; onCreateViewHolder fills them.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textViewOrderName;
		public TextView textViewOrderTime;
		public TextView textViewOrderPrice;
		public TextView textViewOrderHasPay;
		public ImageView imageViewOrderNotPay;
		public RelativeLayout relativeLayoutItem;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	private SimpleDateFormat mSimpleDateFormat;
	private String TAG=getClass().getSimpleName();
	
	/**
	 * 订单的有效时间，目前是15分钟，超过这个时间，即使订单生成之后，没有支付的话，那该定单也无法再支付
	 */
	private final long MISTIMING = 15 * 60 * 1000;
	
	private Context context;
	private List<OrderListInfo.Order> orders = new ArrayList<OrderListInfo.Order>();
	private LayoutInflater layoutInflater;

	public OrderAdapter(Context context, List<OrderListInfo.Order> orders) {
		this.context = context;
		// Keeps the caller's list itself, not a copy, so edits to it show once the adapter is
		// notified.
		this.orders = orders;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = layoutInflater.inflate(R.layout.item_orders, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.textViewOrderName = (TextView) view.findViewById(R.id.tv_order_name);
		viewHolder.textViewOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
		viewHolder.textViewOrderPrice = (TextView) view.findViewById(R.id.tv_order_price);
		viewHolder.textViewOrderHasPay = (TextView) view.findViewById(R.id.tv_has_pay);
		viewHolder.imageViewOrderNotPay = (ImageView) view.findViewById(R.id.iv_not_pay);
		viewHolder.relativeLayoutItem = (RelativeLayout)view.findViewById(R.id.rl_item_order);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final OrderListInfo.Order order = orders.get(position);
		// A null entry is skipped and its row is not rebound; each text falls back to a fixed
		// placeholder when its value is empty.
		if (order != null) {
			if (!TextUtils.isEmpty(order.getName())) {
				holder.textViewOrderName.setText(order.getName());
			} else {
				holder.textViewOrderName.setText("神秘订单");
			}
			if (!TextUtils.isEmpty(order.time)) {
				holder.textViewOrderTime.setText(order.time);
			} else {
				holder.textViewOrderTime.setText("神秘时间");
			}

			if (!TextUtils.isEmpty(order.getPrice())) {
				// A literal "0" is appended, so a price of "12.5" shows as ￥12.50.
				holder.textViewOrderPrice.setText("￥" + order.getPrice() + "0");
			} else {
				holder.textViewOrderPrice.setText("￥不要钱");
			}

			// New orders show the not-paid icon until 15 minutes after creation, then the
			// cancelled label: an order made 16 minutes ago gives 960000 ms, above 900000, so it
			// counts as expired.
			if (!TextUtils.isEmpty(order.status) && order.status.equals("new")) {
				if (isMistime(getTime(order.time))) {
					holder.imageViewOrderNotPay.setVisibility(View.GONE);
					holder.textViewOrderHasPay.setVisibility(View.VISIBLE);
					holder.textViewOrderHasPay.setText("已取消");
				} else {
					holder.imageViewOrderNotPay.setVisibility(View.VISIBLE);
					holder.textViewOrderHasPay.setVisibility(View.GONE);
				}

			} else {
				holder.imageViewOrderNotPay.setVisibility(View.GONE);
				holder.textViewOrderHasPay.setVisibility(View.VISIBLE);
				// Statuses are matched literally, including "parchase". Any other status clears the
				// label text.
				if ("parchase".equals(order.status)) {
					holder.textViewOrderHasPay.setText("已支付");
				} else if ("finish".equals(order.status)) {
					holder.textViewOrderHasPay.setText("已完成");
				} else if ("canceled".equals(order.status)) {
					holder.textViewOrderHasPay.setText("已取消");
				} else {
					holder.textViewOrderHasPay.setText("");
				}
			}

			holder.relativeLayoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Intent  intent= new Intent(context,OrderDetailActivity.class);
					 intent.putExtra("orderinfo",order);
					 context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 获取条目数量
	 * 
	 * @return
	 */
	@Override
	public int getItemCount() {
		return orders.size();
	}
	
	/**
	 * 获取订单的生成时间
	 * 
	 * @param time
	 * @return
	 */
	private long getTime(String time) {
		// Returns 0 for an empty or unparsable time, which makes isMistime treat the order as
		// expired; the pattern is read in the device's default time zone.
		long timeMillis = 0;
		if (!TextUtils.isEmpty(time)) {
			if (mSimpleDateFormat == null) {
				mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			try {
				Date date = mSimpleDateFormat.parse(time);
				timeMillis = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return timeMillis;
	}
	
	/**
	 * 判断订单是否已经过期，过期的话，此订单不能再进行支付了
	 * 
	 * @param time 订单生成的时间
	 * @return
	 */
	private boolean isMistime(Long time) {
		// The comparison is strict, so exactly 900000 ms after creation still counts as payable.
		long now =  System.currentTimeMillis();
		return  now - time > MISTIMING;
		
	}

	

}

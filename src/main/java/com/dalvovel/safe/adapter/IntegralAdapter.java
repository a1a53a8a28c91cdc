/*
 * Shows point records as rows of note, amount and time. getView passes each record's three strings
 * to the static bindRow, so other lists can reuse the same row layout and holder with their own
 * values.
 */
package com.dalvovel.safe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvovel.safe.R;
import com.dalvovel.safe.domain.IntegralBean;

import java.util.List;

/**
 * 积分记录列表:每行显示说明、积分和时间
 */
public class IntegralAdapter extends BaseAdapter {
	private Context context;
	private List<IntegralBean> list;

	public IntegralAdapter(Context context, List<IntegralBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IntegralBean bean = list.get(position);
		// Maps cnote, cmoney and ctime onto the note, amount and time columns.
		return bindRow(context, convertView, bean.cnote, bean.cmoney, bean.ctime);
	}

	/**
	 * 记录行(积分记录和资金明细共用):说明、金额、时间
	 */
	public static View bindRow(Context context, View convertView, String note, String money, String time) {
		// A recycled convertView must have been inflated by this method, since its tag is cast to
		// this holder.
		MyHodle hodle;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.integralitem, null);
			hodle = new MyHodle();
			hodle.tv_note = (TextView) convertView.findViewById(R.id.tv_note);
			hodle.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			hodle.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(hodle);
		} else {
			hodle = (MyHodle) convertView.getTag();
		}
		hodle.tv_note.setText(note);
		hodle.tv_money.setText(money);
		hodle.tv_time.setText(time);
		return convertView;
	}

	/**
	 * Static and package-visible so that the static bindRow can create and read it.
	 */
	static class MyHodle {
		TextView tv_note;
		TextView tv_money;
		TextView tv_time;
	}
}

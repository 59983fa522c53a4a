/*
 * Backs a sticky-header car-brand list with a fast-scroll index. setDataAddIndexView scans the
 * items for changes in indexChar to build parallel arrays of section start positions and letters,
 * then hands the items to setData, which refreshes the list. getHeaderId groups rows by indexChar
 * so that rows sharing a letter share one header, and the SectionIndexer methods map between
 * sections and positions using the same arrays. Tapping a row starts CarSubNameChooseActivity for
 * a result, which needs the constructor's context to be an Activity.
 */
package com.lantera.qinghua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.ui.person.CarNameChooseActivity;
import com.lantera.qinghua.ui.person.CarNameChooseActivity.CarModelPref;
import com.lantera.qinghua.ui.person.CarSubNameChooseActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MergedDataAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {// 合并类型
	/**
	 * Held by reference, not copied; getCount treats null as an empty list.
	 */
	public List<CarModelPref> mData;
	private Context context;
	private int[] mSectionIndices;
	private String[] mSectionLetters;

	/**
	 * Replaces the rows without touching the section arrays, so the index stays as the last
	 * setDataAddIndexView call left it.
	 */
	public void setData(List<CarNameChooseActivity.CarModelPref> mergeDatas) {
		mData = mergeDatas;
		notifyDataSetChanged();
	}

	public MergedDataAdapter(Context context) {
		this.context = context;
	}

	public void setDataAddIndexView(final List<CarModelPref> mergeDatas) {
		// Null or empty input returns early and keeps the current rows and index.
		if (mergeDatas == null || mergeDatas.size() == 0) {
			return;
		}
		ArrayList<Integer> sectionIndices = new ArrayList<>();
		ArrayList<String> sectionLetters = new ArrayList<>();
		// Items are expected in ascending indexChar order, and a new section starts only where the
		// character rises: for A, A, B, D, D this gives starts 0, 2, 3 and letters A, B, D.
		char lastcar = mergeDatas.get(0).indexChar;
		sectionIndices.add(0);
		sectionLetters.add(String.valueOf(lastcar));
		for (int i = 0; i < mergeDatas.size(); i++) {
			char tempcar = mergeDatas.get(i).indexChar;
			if (tempcar > lastcar) {
				lastcar = tempcar;
				sectionIndices.add(i);
				sectionLetters.add(String.valueOf(lastcar));
			}
		}

		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		String[] letters = sectionLetters.toArray(new String[sectionLetters.size()]);
		mSectionIndices = sections;
		mSectionLetters = letters;
		setData(mergeDatas);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder headerHolder;
		if (convertView == null) {
			headerHolder = new ViewHeaderHolder();
			// Header and row views are inflated with the application context, not the adapter's
			// context.
			convertView = View.inflate(QingHuaApplication.getInstance(), R.layout.car_name_head_item, null);
			headerHolder.header = (TextView) convertView.findViewById(R.id.header_index);
			convertView.setTag(headerHolder);
		} else {
			headerHolder = (ViewHeaderHolder) convertView.getTag();
		}
		CarModelPref data = getItem(position);
		headerHolder.header.setText("" + data.indexChar);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		CarModelPref data = getItem(position);
		// The char's numeric value serves as the header id, so each distinct letter gets one
		// header.
		return data.indexChar;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public CarModelPref getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(QingHuaApplication.getInstance(), R.layout.car_name_card_item, null);
			viewHolder = new ViewHolder();
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.head_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CarModelPref data = getItem(position);
		viewHolder.name.setText(data.carTradeName);
		viewHolder.logo.setImageResource(data.resID);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 and the "car_sub_name" extra carry the chosen brand name; the
				// cast requires the adapter's context to be an Activity.
				Intent intent = new Intent(context, CarSubNameChooseActivity.class);
				intent.putExtra("car_sub_name", data.carTradeName);
				((Activity) context).startActivityForResult(intent, 1);
			}
		});

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Out-of-range section numbers are clamped to the first or last section; with no index
		// built, every section maps to position 0.
		if (mSectionIndices == null || mSectionIndices.length == 0) {
			return 0;
		}

		if (sectionIndex > mSectionIndices.length - 1) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section whose start is at or before position: with starts 0, 2, 3,
		// position 2 stops at i = 2 (2 < 3) and returns 1, and positions past the last start fall
		// through to the last section.
		if (mSectionIndices != null) {
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}
		return 0;
	}

	public static class ViewHolder {
		public ImageView logo;
		public TextView name;
	}

	public static class ViewHeaderHolder {
		public TextView header;
	}

}

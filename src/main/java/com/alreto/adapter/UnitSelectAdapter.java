/*
 * Backs a unit picker made of three groups of choice rows: rows 0 to 1, rows 2 to 4, and rows 5
 * onward. A click stores the chosen option of its group in select1, select2 or select3 as a
 * 1-based index. Each redraw places a check mark on the row that each value maps back to. Starting
 * values come from stored unit settings 1 to 3, and the choices then live in these public fields.
 */
package com.alreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreto.aercoach.R;
import com.alreto.tools.Tools;

import java.util.List;

public class UnitSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater mInflater;
	private List<String> list;

	public int select1;
	public int select2;
	public int select3;
	/**
	 * Entries take the form title:position, and the row at that position shows the title in a 40dp
	 * header. Each entry needs a colon followed by an integer, or binding fails.
	 */
	private List<String> glist;

	public UnitSelectAdapter(Context context, List<String> list,List<String> glist) {
		this.list = list;
		this.glist = glist;
		this.context = context;
		mInflater = LayoutInflater.from(context);

		select1 = Tools.readUnit(1, context);
		select2 = Tools.readUnit(2, context);
		select3 = Tools.readUnit(3, context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 添加卡片view
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_unit_select, null);
		}

		TextView notitle = (TextView) convertView.findViewById(R.id.notitle);
		boolean showbra = false;
		for (String s : glist) {
			String[] ss = s.split(":");
			if (position == Integer.parseInt(ss[1])) {
				notitle.setText(ss[0]);
				showbra = true;
			}
		}

		LinearLayout brader = (LinearLayout) convertView.findViewById(R.id.brader);
		if (showbra) {
			brader.setVisibility(View.VISIBLE);
		}else {
			brader.setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams braderParams = (LinearLayout.LayoutParams) brader.getLayoutParams();
		if (showbra) {
			braderParams.height = Tools.dip2px(context, 40);
		}else {
			braderParams.height = 0;
		}
		brader.setLayoutParams(braderParams);


		String msg = list.get(position);

		ImageView dagou = (ImageView) convertView.findViewById(R.id.dagou);
		// Inverts the click mapping: select2 of 2 checks row 3, and select3 of 1 checks row 5.
		if (position == (select1 - 1) || position == (select2+1) || position == (select3+4)) {
			dagou.setVisibility(View.VISIBLE);
		}else {
			dagou.setVisibility(View.INVISIBLE);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(msg);

		return convertView;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 gives select1 1, row 3 gives select2 2, and row 6 gives select3 2.
		if (position < 2) {
			select1 = position + 1;
		}else if (position >= 2 && position <= 4) {
			select2 = position - 1;
		}else if (position > 4) {
			select3 = position - 4;
		}

		// Redraws every row so the group's previous check mark is cleared.
		notifyDataSetChanged();
	}

}

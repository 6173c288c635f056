/*
 * Backs a list of sport records, each row showing step count, distance, calories and date, with
 * the distance shown in the unit from stored setting 3. Clicking a row opens SportsScrollActivity
 * with the item one below the clicked position.
 */
package com.alreto.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreto.aercoach.R;
import com.alreto.aercoach.SportsScrollActivity;
import com.alreto.model.SportInfo;
import com.alreto.tools.Tools;

import java.text.DecimalFormat;
import java.util.List;

public class SportListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater mInflater;
	private List<SportInfo> list;

	public SportListAdapter(Context context, List<SportInfo> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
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
					R.layout.item_sport_list, null);
		}
		SportInfo info = list.get(position);


		TextView bstxt = (TextView) convertView.findViewById(R.id.bstxt);
		TextView kmtxt = (TextView) convertView.findViewById(R.id.kmtxt);
		TextView kcaltxt = (TextView) convertView.findViewById(R.id.kcaltxt);
		TextView datetxt = (TextView) convertView.findViewById(R.id.datetxt);

		TextView unittxt = (TextView) convertView.findViewById(R.id.unittxt);

		bstxt.setText(info.stepCount+"");  //步数
		DecimalFormat df1 = new DecimalFormat("0.00");

		kmtxt.setText(df1.format(info.distance/1000.0));  //距离

		kcaltxt.setText(info.totalCalories+"");

		datetxt.setText(info.dateformat+"");

		// Unit setting 1 labels the row Km and any other value labels it Mile, while
		// Tools.changelength converts the distance for that same setting.
		int unitv = Tools.readUnit(3, context);
		// The cast drops the fraction before conversion, so a distance of 1234.7 is passed as
		// 1234.
		kmtxt.setText(Tools.changelength(unitv, (int)info.distance)+"");
		if (unitv == 1) {
			unittxt.setText("Km");
		}else {
			unittxt.setText("Mile");
		}

		return convertView;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicked position 1 opens list item 0.
		SportInfo sportInfo = list.get(position - 1);
		Intent intent = new Intent(context, SportsScrollActivity.class);
		intent.putExtra("sportInfo", sportInfo);
		context.startActivity(intent);
	}
}

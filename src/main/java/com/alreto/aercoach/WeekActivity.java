package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.tools.Tools;

/**
 * Picks the days of a repeat. The extra "week" holds the chosen days as comma-separated numbers 1
 * to 7 ("1,3"), in and out; save returns them with RESULT_OK.
 */
public class WeekActivity extends Activity {
	Context context;
	/** on[d] tells whether day d (1 to 7) is chosen; index 0 is unused. */
	boolean[] on = new boolean[8];
	WeekAdapter weekAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_week);
		context = this;

		String week = getIntent().getStringExtra("week");
		if (week != null && !week.equals("")) {
			for (String s : week.split(",")) {
				on[Integer.parseInt(s)] = true;
			}
		}

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.repeat));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				finish();
			}
		});
		bar.setRightText(getString(R.string.save));
		bar.showRightbtn(0);
		bar.setRight1OnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				savemsg();
			}
		});

		ListView listview = (ListView) findViewById(R.id.listview);
		weekAdapter = new WeekAdapter();
		listview.setAdapter(weekAdapter);
		listview.setOnItemClickListener(weekAdapter);
	}

	/**
	 * Returns the chosen days in ascending order. At least one day must be chosen, since the
	 * callers build their frames from the list.
	 */
	public void savemsg() {
		String week = "";
		for (int i = 1; i <= 7; i++) {
			if (on[i]) {
				if (!week.equals("")) {
					week += ",";
				}
				week += i;
			}
		}
		if (week.equals("")) {
			Tools.showAlert3(this, getString(R.string.not_null));
			return;
		}
		Intent it = new Intent();
		it.putExtra("week", week);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Row n is day n+1, named by Tools.weekname; a tap turns its tick on or off.
	 */
	class WeekAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return position + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_week, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(Tools.weekname((position + 1) + "", context));
			ImageView dagou = (ImageView) convertView.findViewById(R.id.dagou);
			if (on[position + 1]) {
				dagou.setVisibility(View.VISIBLE);
			} else {
				dagou.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			on[position + 1] = !on[position + 1];
			notifyDataSetChanged();
		}
	}
}

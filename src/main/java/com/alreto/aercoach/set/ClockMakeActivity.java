/*
 * Edits the alarm held in clockInfo. The wheel's time is read only when save is pressed, while the
 * repeat days are replaced as soon as WeekActivity returns them and the label is refreshed by
 * refview. Back finishes without setting a result, so the caller gets RESULT_CANCELED and keeps
 * its alarm as it was.
 */
package com.alreto.aercoach.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.R;
import com.alreto.aercoach.WeekActivity;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.model.ClockInfo;
import com.alreto.tools.Tools;

/**
 * Edits one alarm (extras "clockInfo" and "index"): the time on the wheel, the days in
 * WeekActivity. Save returns both extras with RESULT_OK; ClockActivity stores and sends them.
 */
public class ClockMakeActivity extends Activity {
	ClockInfo clockInfo;
	int index;
	WheelMain wheelMain;
	TextView repeattxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clock_make);

		clockInfo = (ClockInfo) getIntent().getSerializableExtra("clockInfo");
		// index defaults to 0 when the extra is missing. It picks the title and goes back
		// unchanged, so the caller knows which alarm to replace.
		index = getIntent().getIntExtra("index", 0);

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(Tools.readColckTitle(this, index));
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
				// The wheel's time must hold at least two colon-separated numbers; for example,
				// "7:30" gives hour 7 and minute 30.
				String[] timestr = wheelMain.getTime().split(":");
				clockInfo.c_hour = Integer.parseInt(timestr[0]);
				clockInfo.c_min = Integer.parseInt(timestr[1]);
				Intent it = new Intent();
				it.putExtra("clockInfo", clockInfo);
				it.putExtra("index", index);
				setResult(RESULT_OK, it);
				finish();
			}
		});

		// The wheel starts at the alarm's own time.
		wheelMain = new WheelMain(findViewById(R.id.timePicker1));
		wheelMain.context = this;
		wheelMain.screenheight = new ScreenInfo(this).getHeight();
		wheelMain.initDateTimePicker(clockInfo.c_hour, clockInfo.c_min);

		repeattxt = (TextView) findViewById(R.id.repeattxt);
		findViewById(R.id.repeatview).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClockMakeActivity.this, WeekActivity.class);
				// The current days go out as "week" so the picker opens with them ticked; request
				// code 10 is matched in onActivityResult.
				intent.putExtra("week", clockInfo.valueArray);
				startActivityForResult(intent, 10);
			}
		});
		// Fills the repeat label once at start; onActivityResult calls refview again after a new
		// choice.
		refview();
	}

	public void refview() {
		// Tools.weekname receives the whole comma-separated list of days here.
		repeattxt.setText(getString(R.string.repeat) + " " + Tools.weekname(clockInfo.valueArray, this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or missing data leaves valueArray as it was.
		if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
			clockInfo.valueArray = data.getStringExtra("week");
			refview();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

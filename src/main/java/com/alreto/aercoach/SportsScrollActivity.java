/*
 * Shows one day's record from the intent. onCreate fills the ring and the text views once, from
 * the SportInfo and the stored step goal; nothing is recomputed later, and the back button only
 * finishes the screen.
 */
package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.aercoach.ui.SportConView;
import com.alreto.model.SportInfo;
import com.alreto.tools.Tools;

/**
 * One day of the sport list (extra "sportInfo"): steps on the ring against the fitness goal,
 * distance in the chosen unit, total and sport calories.
 */
public class SportsScrollActivity extends Activity {
	SportInfo sportInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sports_scroll);

		// The caller must put "sportInfo" in the intent, because every view below reads its
		// fields.
		sportInfo = (SportInfo) getIntent().getSerializableExtra("sportInfo");

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(Tools.timeFormat(sportInfo.date, getString(R.string.mmm_dd_yyyy)));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				finish();
			}
		});

		// The goal of the fitness-goal screen; the ring is full at the goal and stays full above it.
		int goal = getSharedPreferences("smartam", Context.MODE_PRIVATE).getInt("sporttxt", 10000);
		SportConView sportConView = (SportConView) findViewById(R.id.sportConView);
		// The goal is floored at 1 so that a stored 0 cannot divide by zero. For example, 5000
		// steps against 10000 give 180 degrees, and 15000 steps would give 540, which is capped at
		// 360.
		sportConView.startAngle = (int) Math.min(360, sportInfo.stepCount * 360 / Math.max(goal, 1));
		// Redraws the ring with the new angle.
		sportConView.invalidate();

		TextView bstxt = (TextView) findViewById(R.id.bstxt);
		TextView mbbstxt = (TextView) findViewById(R.id.mbbstxt);
		TextView kmtxt = (TextView) findViewById(R.id.kmtxt);
		TextView unittxt = (TextView) findViewById(R.id.unittxt);
		TextView kcaltxt = (TextView) findViewById(R.id.kcaltxt);
		TextView contxt = (TextView) findViewById(R.id.contxt);

		bstxt.setText(sportInfo.stepCount + " " + getString(R.string.step));
		mbbstxt.setText(getString(R.string.target) + " " + goal);
		// Only unit 1 is labelled Km; every other value shows Mile. The distance is cut to an int
		// before Tools.changelength converts it for that unit.
		int unitv = Tools.readUnit(3, this);
		kmtxt.setText(Tools.changelength(unitv, (int) sportInfo.distance) + "");
		if (unitv == 1) {
			unittxt.setText("Km");
		} else {
			unittxt.setText("Mile");
		}
		kcaltxt.setText(sportInfo.totalCalories + " Kcal");
		contxt.setText(getString(R.string.activity) + " " + sportInfo.sportCalories + " Kcal");
	}
}

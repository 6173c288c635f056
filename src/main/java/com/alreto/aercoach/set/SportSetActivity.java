/*
 * Lets the user view and change a fitness goal stored in the "smartam" preferences under the key
 * "sporttxt". The saved number is shown in a text field on start, and the save button writes the
 * field back only when its text parses as an integer.
 */
package com.alreto.aercoach.set;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.R;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.tools.Tools;

public class SportSetActivity extends Activity {
	TextView sporttxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_sport_set);
		NavigationBar bar=(NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.fitness_setting));
		SharedPreferences sharedPreferences = getSharedPreferences("smartam", Context.MODE_PRIVATE);
		// 10000 is shown when no goal has been saved yet.
		int goal=sharedPreferences.getInt("sporttxt", 10000);
	
		sporttxt=(TextView) findViewById(R.id.sporttxt);
		sporttxt.setText(goal+"");
		
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick(View btn) {
				finish();
			}
		});
		bar.setRightText(getString(R.string.save));
		bar.showRightbtn(0);
		// Writes to the same preferences file and key that onCreate reads, so the saved value
		// appears the next time the screen opens.
		bar.setRight1OnClickListener(new MyOnClickListener() {
			@Override
			public void onClick(View btn) {
				SharedPreferences sp = getSharedPreferences("smartam", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				try {
					// Integer.parseInt throws for empty text, and also for non-digits or values
					// beyond int range such as "99999999999"; all of these reach the catch.
					editor.putInt("sporttxt", Integer.parseInt(sporttxt.getText().toString()));
				} catch (NumberFormatException e) { // 空的目标
					Tools.showAlert3(SportSetActivity.this, getString(R.string.not_null));
					// Returning before commit leaves the stored goal unchanged.
					return;
				}
				editor.commit();
				Tools.showAlert3(SportSetActivity.this, getString(R.string.save_success));
			}
		});
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sport_set, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings menu item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

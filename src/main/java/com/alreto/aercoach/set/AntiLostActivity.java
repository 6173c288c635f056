/*
 * Keeps one stored value and a switch in step. The switch starts from the stored value, and each
 * change first commits the new value and then broadcasts it.
 */
package com.alreto.aercoach.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alreto.action.MyOnClickListener;
import com.alreto.action.OnChangeListener;
import com.alreto.aercoach.BaseActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.aercoach.ui.SwitchButton;

/**
 * Turns the anti-lost guard on or off. The value, 4 for on and -1 for off as MyBleService reads
 * it, is stored as "antilost" in the "smartam" preferences and sent to MyBleService (type 90000).
 */
public class AntiLostActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_anti_lost);

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.anti_loss_guards));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				finish();
			}
		});

		final SharedPreferences sp = getSharedPreferences("smartam", Context.MODE_PRIVATE);
		SwitchButton wiperSwitch1 = (SwitchButton) findViewById(R.id.wiperSwitch1);
		// Any stored value other than 4, including the -1 default when nothing is saved, shows the
		// switch off.
		wiperSwitch1.setmSwitchOn(sp.getInt("antilost", -1) == 4);
		wiperSwitch1.setOnChangeListener(new OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				int lostl = state ? 4 : -1;
				// commit writes the value synchronously, so it is stored before the broadcast goes
				// out.
				sp.edit().putInt("antilost", lostl).commit();
				// The extras on intent are set anew on each change, so a later toggle replaces the
				// earlier value before sending.
				intent.putExtra("type", 90000);
				intent.putExtra("antilost", lostl);
				sendBroadcast(intent);
			}
		});
	}
}

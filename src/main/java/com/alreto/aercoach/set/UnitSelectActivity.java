/*
 * Lets the user pick height, weight and distance units from one grouped list, then saves the
 * choice both locally and to the connected device. onCreate builds the option names and group
 * headers and hands them to UnitSelectAdapter. The adapter also handles row clicks and holds the
 * three picks in select1 to select3. The save button stores those picks with Tools.saveUnit and
 * calls unitsave to send them. perMsg shows a success alert when the reply for that send arrives.
 */
package com.alreto.aercoach.set;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.alreto.action.MyOnClickListener;
import com.alreto.adapter.UnitSelectAdapter;
import com.alreto.aercoach.BaseActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class UnitSelectActivity extends BaseActivity{
	Context context;
	ListView listview;
	UnitSelectAdapter unitSelectAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unit_select);
		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.unit_setting));
		context= this;
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener(){
			@Override
			public void onClick(View btn) {
				finish();
			}
		});
		bar.setRightText(getString(R.string.save));
		bar.showRightbtn(0);
		bar.setRight1OnClickListener(new MyOnClickListener(){
			@Override
			public void onClick(View btn) {
				
				// Group numbers 1, 2 and 3 line up with the height, weight and distance headers in
				// glist, in that order.
				Tools.saveUnit(1, unitSelectAdapter.select1, context);
				Tools.saveUnit(2, unitSelectAdapter.select2, context);
				Tools.saveUnit(3, unitSelectAdapter.select3, context);
				unitsave();
			}
		});
		
		
		listview = (ListView)findViewById(R.id.listview);
		
		List<String> unitNames = new ArrayList<String>();
		unitNames.add("Feet");
		unitNames.add("Cm");
		unitNames.add("Kg");
		unitNames.add("Ib");
		unitNames.add("St");
		unitNames.add("Km");
		unitNames.add("Mile");
		List<String> glist =new ArrayList<String>(); 
		// The number after the colon matches the position in unitNames where the group's options start:
		// height from 0 (Feet, Cm), weight from 2 (Kg, Ib, St), distance from 5 (Km, Mile).
		glist.add(getString(R.string.height_unit)+":0");
		glist.add(getString(R.string.weight_unit)+":2");
		glist.add(getString(R.string.distance_unit)+":5");
		
		
		// The adapter is also the item click listener, so taps on the list update the same select1
		// to select3 values that the save button reads.
		unitSelectAdapter =new UnitSelectAdapter(context,unitNames,glist);
		listview.setAdapter(unitSelectAdapter);
		listview.setOnItemClickListener(unitSelectAdapter);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.unit_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public  void perMsg(byte[] data) {
		
		// sendkey is compared with the key that unitsave passes to sendmsg, so replies to other
		// requests are ignored here.
		if(sendkey.equals("unitsave")){
			int id = data[1]&0xff;
				
				if (id==2) {
					Tools.showAlert3(this,
							getString(R.string.save_success));
				}
		}
	}
	public void unitsave(){
		// The frame is five bytes: the command byte, the total length 5, then the three picks
		// masked to one byte each. The array returned by Tools.makeCRC16 is what gets sent.
		byte[] test = new byte[5];
		test[0] = (byte) 0xcb;
		test[1] = (byte) (5 & 0xff);
		test[2] = (byte) (unitSelectAdapter.select1 & 0xff);
		test[3] = (byte) (unitSelectAdapter.select2 & 0xff);
		test[4] = (byte) (unitSelectAdapter.select3 & 0xff);
		byte[] crc = Tools.makeCRC16(test);
		List<byte[]> msglist =new ArrayList<byte[]>();
		msglist.add(crc);
		sendmsg(msglist, "unitsave");
	}
}

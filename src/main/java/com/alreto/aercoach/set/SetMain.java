/*
 * Builds the settings screen as a fragment: it inflates a layout, titles its navigation bar and
 * fills a list with ten localized setting titles. A single SetAdapter object both supplies the
 * rows and receives their taps, so this class does nothing when an item is selected.
 */
package com.alreto.aercoach.set;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alreto.adapter.SetAdapter;
import com.alreto.aercoach.R;
import com.alreto.aercoach.ui.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class SetMain extends Fragment {
	/**
	 * The one-argument constructor sets this, but onCreateView replaces it with the hosting
	 * activity before the adapter is built.
	 */
	Context context;
	ListView listview;
	SetAdapter setAdapter;

	public SetMain(Context context){
		super();
		this.context=context;
	}
	public SetMain(){ // 系统恢复时用
		super();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Reassigned here because a fragment rebuilt through the no-argument constructor would
		 // otherwise have no context.
		 context=getActivity();
		 View view = inflater.inflate(R.layout.fg4, container, false);
		 NavigationBar bar=(NavigationBar) view.findViewById(R.id.navigationbar);
		 bar.setTitle(getString(R.string.setting));
		 listview=(ListView) view.findViewById(R.id.listview);
		 List<String> dataList=new ArrayList<String>();
		 dataList.add(getString(R.string.personal_info));
		 dataList.add(getString(R.string.unit_setting));
		 dataList.add(getString(R.string.alarm_clock));
		 dataList.add(getString(R.string.sedentary_reminder));
		 dataList.add(getString(R.string.anti_loss_guards));
		 dataList.add(getString(R.string.mode_select));
		 dataList.add(getString(R.string.fitness_setting));
		 dataList.add(getString(R.string.pick_up_calibration));
		 dataList.add(getString(R.string.restore_factory_settings));
		 dataList.add(getString(R.string.upgrade_software));
		 // A second list of four fixed strings is passed to the adapter beside the titles; it is
		 // not derived from dataList, so reordering the titles does not change it.
		 List<String> glist=new ArrayList<String>();
		 glist.add("0");
		 glist.add("2");
		 glist.add("8");
		 glist.add("9");
		 setAdapter=new SetAdapter(context,dataList,glist);
		 listview.setAdapter(setAdapter);
		 // The adapter instance doubles as the click listener, so taps on rows reach the same
		 // object that built them.
		 listview.setOnItemClickListener(setAdapter);
		return view;
	}
}

/*
 * Lists stored sleep records from the local database one page at a time, with pull-up to load the
 * next page. onCreate creates an empty msglist and binds it to SleepListAdapter, which also
 * handles item taps. It then loads page 0 and decides, that one time, whether paging is offered.
 * Each pull-up raises page and calls loadmsg, which appends that page to the same list, notifies
 * the adapter and ends the refresh animation.
 */
package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alreto.action.MyOnClickListener;
import com.alreto.adapter.SleepListAdapter;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.model.SleepInfo;
import com.alreto.tools.SqlTools;

import java.util.ArrayList;
import java.util.List;

public class SleepListActivity extends Activity {
	/**
	 * Zero-based page index for SqlTools.sleepList; it is raised only just before a pull-up load,
	 * so pages are requested in the order 0, 1, 2 and none is fetched twice.
	 */
	int page = 0;
	
	/**
	 * Handed to the adapter in onCreate; loadmsg only appends to this same object and then
	 * notifies the adapter.
	 */
	List<SleepInfo> msglist;
	Context context;
	PullToRefreshListView mPullRefreshListView;
	SleepListAdapter listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
	
		setContentView(R.layout.activity_sleep_list);
		
		NavigationBar bar = (NavigationBar)this.findViewById(R.id.navigationbar);
		bar.backColor(2);
		bar.setTitle(getString(R.string.sleep_record));
		
		context = this;
		
		
		msglist = new ArrayList<SleepInfo>();
		
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				finish();
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView)this.findViewById(R.id.pull_refresh_list);
		
		listAdapter = new SleepListAdapter(context,msglist);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(listAdapter);
		actualListView.setOnItemClickListener(listAdapter);
		
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull only stamps the current date and time as the last-updated label
				// and reloads nothing; data is fetched only on a footer pull.
				if (mPullRefreshListView.isHeaderShown()) {
					// 顶部的下拉刷新
					String label = DateUtils.formatDateTime(context.getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					// 显示最后更新的时间
					refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

				} else if (mPullRefreshListView.isFooterShown()) {
					// 底部的上拉加载更多
					page++;
					loadmsg();
				}
			}
		});
		
		// The first page loads synchronously here, so msglist already holds it when the size check
		// below reads it.
		loadmsg();
		
		// Pull-up paging is offered only once the first page is full.
		if(msglist.size()<SqlTools.PAGESIZE){
			
			// A first page shorter than PAGESIZE, including an empty one, means there is nothing
			// more to fetch, so pulling is turned off; this mode is set only here.
			mPullRefreshListView.setMode(Mode.DISABLED);
		}else{
			mPullRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
			
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_load));
			
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_loading));
			// The footer gets a blank last-updated label, so no time is shown while loading more.
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("   ");
			
		}
		
	}
	
	/**
	 * Appends the rows for the current page, tells the adapter, and ends any running refresh; on
	 * the first load no refresh is running when onRefreshComplete is called.
	 */
	public void loadmsg(){
		 msglist.addAll(SqlTools.sleepList(page));
		 listAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sleep_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Lists stored sport days in a pull-to-refresh list, one SqlTools.sportList page at a time.
 * onCreate reads page 0. Each pull-up raises page and appends the next page to msglist, which the
 * adapter shows. SportListAdapter supplies the rows and handles taps. Pulling is turned off once a
 * short page arrives.
 */
package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alreto.action.MyOnClickListener;
import com.alreto.adapter.SportListAdapter;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.model.SportInfo;
import com.alreto.tools.SqlTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The sport days, 20 a page; a tap opens the day in SportsScrollActivity.
 */
public class SportListActivity extends Activity {
	/**
	 * Index of the last page read; each pull-up raises it before loadmsg reads.
	 */
	int page = 0;

	/**
	 * The same list the adapter holds; pages are only appended to it.
	 */
	List<SportInfo> msglist;
	Context context;
	PullToRefreshListView mPullRefreshListView;
	SportListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sport_list);

		context = this;

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.activity_record));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				finish();
			}
		});

		msglist = new ArrayList<SportInfo>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listAdapter = new SportListAdapter(context, msglist);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(listAdapter);
		// The adapter is its own item click listener, so opening a day is handled there.
		actualListView.setOnItemClickListener(listAdapter);

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadmsg();
			}
		});
		// Only pulling up at the list's end loads more; there is no pull-down refresh.
		mPullRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_loading));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("   ");

		loadmsg();
	}

	/**
	 * Appends the next page; a page shorter than 20 is the last, so pulling up is then turned off.
	 */
	public void loadmsg() {
		List<SportInfo> list = SqlTools.sportList(page);
		msglist.addAll(list);
		listAdapter.notifyDataSetChanged();
		// Ends the refresh state for the first load in onCreate too, where no pull started it.
		mPullRefreshListView.onRefreshComplete();
		// Example: 45 rows give pages of 20, 20 and 5, and the page of 5 turns pulling off; with
		// exactly 40 rows one more pull reads an empty page before it turns off.
		if (list.size() < SqlTools.PAGESIZE) {
			mPullRefreshListView.setMode(Mode.DISABLED);
		}
	}
}

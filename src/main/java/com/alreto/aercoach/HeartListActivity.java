/*
 * Lists stored heart-rate sessions in a pull-to-refresh list, reading one page from
 * SqlTools.heartList at start and on each pull-up. The page index drives the reads. addmsg filters
 * each page into msglist, which the adapter shows. HeartListAdapter both supplies the rows and
 * handles taps, and receives the comparison session directly. When the monitor returns, every page
 * read so far is read again to rebuild the list in place.
 */
package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alreto.action.MyOnClickListener;
import com.alreto.adapter.HeartListAdapter;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.model.HeartInfo;
import com.alreto.tools.SqlTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The heart-rate sessions, 20 a page. With the extra "mode" 2 (from the monitor) only monitor
 * sessions are listed; with "fheartInfo" as well, a tap on a session compares it with that one.
 */
public class HeartListActivity extends Activity {
	/**
	 * Index of the last page read: onCreate reads page 0, each pull-up raises it first, and
	 * onActivityResult re-reads pages 0 through page.
	 */
	int page = 0;
	/**
	 * Read from the intent, 0 when the extra is absent; only the value 2 changes what addmsg
	 * keeps.
	 */
	int mode;

	/**
	 * The adapter holds this same list, so it is always filled and cleared in place, never
	 * replaced.
	 */
	List<HeartInfo> msglist;
	Context context;
	PullToRefreshListView mPullRefreshListView;
	HeartListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_heart_list);

		context = this;
		mode = getIntent().getIntExtra("mode", 0);

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.hr_records));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				finish();
			}
		});

		msglist = new ArrayList<HeartInfo>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listAdapter = new HeartListAdapter(context, msglist);
		// Null when the extra is absent.
		listAdapter.fheartInfo = (HeartInfo) getIntent().getSerializableExtra("fheartInfo");
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(listAdapter);
		actualListView.setOnItemClickListener(listAdapter);

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadmsg();
			}
		});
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
		List<HeartInfo> list = SqlTools.heartList(page);
		addmsg(list);
		listAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
		// The test uses the size of the unfiltered page, so in mode 2 a full page whose rows are
		// mostly dropped still leaves pulling on.
		if (list.size() < SqlTools.PAGESIZE) {
			mPullRefreshListView.setMode(Mode.DISABLED);
		}
	}

	public void addmsg(List<HeartInfo> list) {
		for (HeartInfo info : list) {
			// Example: with mode 0 rows of mode 1 and 2 both stay; with mode 2 a row of mode 1 is
			// skipped.
			if (mode != 2 || info.mode == 2) {
				msglist.add(info);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The monitor (request 50) may have renamed its session: the loaded pages are read again.
		if (requestCode == 50) {
			msglist.clear();
			// The loop bound includes page, so with page 2 it reads pages 0, 1 and 2; the pull
			// mode is left as it was.
			for (int i = 0; i <= page; i++) {
				addmsg(SqlTools.heartList(i));
			}
			listAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows heart rate as a seven-day chart, merges newly read device packets into per-day and
 * per-session database records, and shares a snapshot of the screen through the Umeng social SDK.
 * onCreateView fills sqlmsglist with stored day summaries through loadmsg. sevenDayMsg then builds
 * seven calendar days in msglist from it, lays out chart points, redraws the chart, and refnow
 * shows the newest day's figures. When raw packets arrive, pertMsg parses them and merges each
 * reading into sqlmsglist through checkSame. perHeartMsg then saves everything, and both lists are
 * cleared and rebuilt in the same load-then-lay-out order. The host activity must be a
 * MainActivity, because heart loading is requested through it.
 */
package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.ui.ActionSheetDialog;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.aercoach.ui.TjbsView;
import com.alreto.model.HeartInfo;
import com.alreto.tools.SqlTools;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HeartMain extends Fragment {
	View view;
	/**
	 * Displayed days, one entry per calendar day, sorted oldest first by sevenDayMsg; each
	 * sevenDayMsg call appends the seven days before the oldest day it already holds.
	 */
	List<HeartInfo> msglist = new ArrayList<HeartInfo>();
	/**
	 * Per-day summaries matched on dateformat: loadmsg fills it from the database without
	 * duplicate days, checkSame extends it with each new reading, and perHeartMsg saves it as type
	 * 1 records.
	 */
	List<HeartInfo> sqlmsglist = new ArrayList<HeartInfo>();
	/**
	 * Individual chart points for the shown days, rebuilt by every sevenDayMsg call and handed to
	 * the chart as listh1.
	 */
	List<HeartInfo> showTBList = new ArrayList<HeartInfo>();
	List<String> showlist = new ArrayList<String>();
	/**
	 * Copies of every reading parsed in the latest pertMsg call, in packet order, which
	 * perHeartMsg filters and groups into sessions.
	 */
	List<HeartInfo> allheardlist = new ArrayList<HeartInfo>();
	TextView datetxt;
	TextView maxtxt;
	TextView mintxt;
	Context context;
	TjbsView tjbsView;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Keeps the given context, though onCreateView replaces it with the attached activity.
	 */
	public HeartMain(Context context) {
		this.context = context;
	}

	public HeartMain() { // 系统恢复时用
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Takes the context from the attached activity so it is set even after the no-argument
		// constructor; the casts to Activity and MainActivity below depend on it.
		context = getActivity();
		view = inflater.inflate(R.layout.fg3, container, false);
		datetxt = (TextView)view.findViewById(R.id.datetxt);
		maxtxt = (TextView)view.findViewById(R.id.maxtxt);
		mintxt = (TextView)view.findViewById(R.id.mintxt);
		NavigationBar bar = (NavigationBar)view.findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.hr));
		bar.showLeftbtn(1);
		bar.setLeftBtn(getString(R.string.monitor));
		bar.setLeft2OnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				Intent intent = new Intent(context,HeartRateMonitorActivity.class);
				startActivity(intent);
			}
		});
		// Registers the share platforms before any share tap can reach shareAction.
		addPlatform();
		bar.showRightbtn(1);
		bar.setRightImage(R.drawable.mshare);
		bar.setRight2OnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				shareAction();
			}
		});
		// The chart needs its back reference and mode before setkeymsg and sevenDayMsg draw into
		// it.
		tjbsView = (TjbsView)view.findViewById(R.id.tjbsView);
		tjbsView.heartMain = this;
		tjbsView.loadView(1);
		setkeymsg();
		Button button = (Button)view.findViewById(R.id.listbtn);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,HeartListActivity.class);
				startActivity(intent);
			}
		});
		// Order matters: sevenDayMsg looks days up in sqlmsglist, so loadmsg must fill it first.
		loadmsg();
		sevenDayMsg();
		((MainActivity)context).loadHeart();
		return view;
	}
	/**
	 * Asks the host activity to fetch heart data again, so the host must be a MainActivity or the
	 * cast throws ClassCastException.
	 */
	public void loadNewmsg(){
		((MainActivity)context).loadHeart();
	}
	public void setkeymsg(){
		tjbsView.setkeymsg("heart");
	}
	/**
	 * Shows the date, maximum and minimum of the last msglist entry, which after sorting is the
	 * newest day; it relies on sevenDayMsg having just added entries, because an empty list would
	 * throw.
	 */
	public void refnow() {
		HeartInfo info = msglist.get(msglist.size() - 1);
		datetxt.setText(Tools.timeFormat(info.date, getString(R.string.mmm_dd_yyyy)));
		maxtxt.setText(info.maxcount + "");
		mintxt.setText(info.mincount + "");
	}
	/**
	 * Adds day summaries from the database to sqlmsglist and skips any day whose dateformat is
	 * already present, so repeated calls never hold two entries for one day. Once days are shown,
	 * the query is given the time of the oldest shown day.
	 */
	public void loadmsg() {
		List<HeartInfo> mdlist = SqlTools.heartLoad7DatyMsg();
		if(msglist.size()> 0) {
			HeartInfo heartinfo = msglist.get(0);
			mdlist = SqlTools.heartLoad7DatyMsg(heartinfo.date.getTime());
		}
		for (HeartInfo heartinfo : mdlist) {
			Boolean issame = false;
			for (HeartInfo oheartinfo : sqlmsglist) {
				if (heartinfo.dateformat.equals(oheartinfo.dateformat)) {
					issame = true;
				}
			}
			if (!issame) {
				sqlmsglist.add(heartinfo);
			}
		}
	}
	public void sevenDayMsg() {
		Calendar ca = Calendar.getInstance();
		// With nothing shown yet, the walk starts from tomorrow so the first step back lands on
		// today, giving today and the six days before it. Otherwise it continues back from the
		// oldest shown day: an oldest day of the 10th gives the 3rd to the 9th.
		if (msglist.size() == 0) {
			ca.setTime(new Date());
			ca.add(Calendar.DAY_OF_MONTH, 1);
		} else {
			HeartInfo info = msglist.get(0);
			ca.setTime(info.date);
		}
		for (int i = 7; i > 0; i--) {
			ca.add(Calendar.DAY_OF_MONTH, -1);
			Date newdate = ca.getTime();
			String dataformat = Tools.timeFormat(newdate, "MM-dd");
			// Uses the stored summary for that day when one exists (the last match wins);
			// otherwise an empty HeartInfo dated that day and formatted by fameDate, so every one
			// of the seven days has an entry.
			HeartInfo sinfo = null;
			for (HeartInfo info : sqlmsglist) {
				if (info.dateformatshow.equals(dataformat)) {
					sinfo = info;
				}
			}
			if (sinfo == null) {
				sinfo = new HeartInfo();
				sinfo.date = newdate;
				sinfo.fameDate();
			}
			msglist.add(sinfo);
		}
		Collections.sort(msglist, new ComparatorValues());
		showlist.clear();
		int maxvalue = 0;
		// Width of one day column is the window width minus 69dp, split seven ways with integer
		// division. For example, a 1080-pixel window where 69dp is 207 pixels gives 873 / 7 = 124,
		// so days sit at x 0, 124, 248 and onward.
		int maxwidth = (Tools.getwindowwidth((Activity) context) - Tools.dip2px(context, 69))/ 7;
		for (int i = 0; i < msglist.size(); i++) {
			HeartInfo info = msglist.get(i);
			info.px = maxwidth * i;
			info.py = (int)info.rateVale;
		}
		showTBList.clear();
		for(HeartInfo _hinfo : msglist) {
			// Each day contributes its individual readings, positioned with the column width.
			showTBList.addAll(SqlTools.heartMsgListForDate(_hinfo, maxwidth));
		}
		for(HeartInfo _hinfo : showTBList) {
			if (_hinfo.rateVale > maxvalue) {
				maxvalue = (int) _hinfo.rateVale;
			}
			showlist.add(_hinfo.dateformatshow + ":" + _hinfo.px + "," +
					_hinfo.rateVale);
		}
		// Rounds the highest reading up to the next hundred with a floor of 100: 135 gives 200,
		// 200 stays 200, and no readings at all give 100.
		int ys = maxvalue / 100;
		if (maxvalue % 100 > 0) {
			ys++;
		}
		if (ys == 0) {
			ys = 1;
		}
		maxvalue = ys * 100;
		// The chart reads the point list directly, so it must be assigned before refChart.
		tjbsView.listh1 = showTBList;
		tjbsView.refChart(showlist, null, maxvalue);
		refnow();
	}
	/**
	 * Records the upload time, parses each packet into readings, saves them, then reloads and
	 * redraws the newest seven days. For an empty list the time is still recorded, but nothing is
	 * parsed or saved.
	 */
	public void pertMsg(List<byte[]> readlist) {
		Tools.saveUpTime(context, "heart");
		if (readlist.size() == 0) {
			return;
		}
		// Readings that share an index form one session. The counter moves on after a record whose
		// third byte is -10 or -13, so the next record starts a new session.
		int index = 0;
		allheardlist.clear();
		for (byte[] data : readlist) {
			HeartInfo heartinfo = new HeartInfo();
			heartinfo.initWithData(data);
			heartinfo.index = index;
			checkSame(heartinfo);
			if (data[2] == -10 || data[2] == -13) {
				index++;
			}
			// type 18 packets carry a second record in bytes 10-19
			if (data[1] == 18) {
				// Gives the second record its own 20-byte packet, with header bytes -28 and 18 and
				// the record in bytes 2 to 11, so initWithData parses it the usual way.
				byte[] bytes = new byte[20];
				bytes[0] = -28;
				bytes[1] = 18;
				for (int i = 0; i < 10; i++) {
					bytes[i + 2] = data[i + 10];
				}
				heartinfo = new HeartInfo();
				heartinfo.initWithData(bytes);
				heartinfo.index = index;
				checkSame(heartinfo);
				if (bytes[2] == -10 || bytes[2] == -13) {
					index++;
				}
			}
		}
		// Saves first, then clears both lists so the reload starts again from the newest seven
		// days instead of extending the old range.
		perHeartMsg();
		msglist.clear();
		sqlmsglist.clear();
		loadmsg();
		sevenDayMsg();
	}
	/**
	 * Keeps a copy of the reading for session grouping and merges the original into its day's
	 * summary in sqlmsglist. Only the first matching day takes the value; with no match the
	 * reading becomes a new day.
	 */
	public void checkSame(HeartInfo hinfo) {
		HeartInfo hinfo2 = hinfo.newHeartInfo();
		allheardlist.add(hinfo2);
		boolean issame = false;
		for (HeartInfo info : sqlmsglist) {
			if (info.dateformat.equals(hinfo.dateformat)) {
				info.addValue(hinfo, 1);
				issame = true;
				break;
			}
		}
		if (!issame) {
			sqlmsglist.add(hinfo);
		}
	}
	/**
	 * Writes to the database in three kinds: every day summary in sqlmsglist as type 1, one head
	 * record per session as type 2, and each kept reading as type 3.
	 */
	public void perHeartMsg() {
		List<HeartInfo> grouplist = new ArrayList<HeartInfo>();
		List<HeartInfo> groupmsglist = new ArrayList<HeartInfo>();
		int index = -1;
		String uuid = "";
		int mode = 0;
		HeartInfo groupinfo = null;
		for (int i = 0 ; i < allheardlist.size(); i++) {
			HeartInfo heartinfo = allheardlist.get(i);
			// Drops readings outside 40 to 220, and any whose secTotal is earlier than that of the
			// list entry before it, even when that entry was itself dropped.
			if (heartinfo.rateVale < 40 || heartinfo.rateVale > 220) {
				continue;
			}
			if (i > 0) {
				HeartInfo uheartinfo = allheardlist.get(i - 1);
				if (heartinfo.secTotal < uheartinfo.secTotal) {
					continue;
				}
			}
			
			// The first kept reading opens the first session; it then falls into the else branch
			// below and takes the uuid just made.
			if (index == -1) {
				index = heartinfo.index;
				mode = heartinfo.mode;
				uuid = heartinfo.makeuuid();
				grouplist.add(heartinfo);
				groupinfo = heartinfo;
			}
			// A new index opens a new session whose head gets a fresh uuid, and later readings
			// with the same index take that uuid. Every kept reading, the head included, is added
			// into its head's totals.
			if (index != heartinfo.index) {
				uuid = heartinfo.makeuuid();
				groupinfo = heartinfo;
				grouplist.add(heartinfo);
			} else {
				heartinfo.uuid = uuid;
			}
			groupinfo.addValue(heartinfo, 0);
			groupmsglist.add(heartinfo);
			mode = heartinfo.mode;
			index = heartinfo.index;
		}
		for (HeartInfo heartinfo : sqlmsglist) {
			heartinfo.sqlinster(1);
		}
		for(HeartInfo info : grouplist) {
			info.sqlinster(2);
		}
		for(HeartInfo info : groupmsglist) {
			info.sqlinster(3);
		}
	}

	/**
	 * Orders readings by date, oldest first, returning 0 for equal times; comparing the longs
	 * directly avoids the overflow that subtracting them into an int could cause.
	 */
	public class ComparatorValues implements java.util.Comparator<HeartInfo> {
		public int compare(HeartInfo object1, HeartInfo object2) {
			long m1 = object1.date.getTime();
			long m2 = object2.date.getTime();
			int j = 0;
			if (m1 > m2) {
				j = 1;
			}
			if (m1 < m2) {
				j = -1;
			}
			return j;
		}
	}
	/**
	 * Registers QQ, QZone, WeChat and WeChat Moments with the Umeng social SDK. QQ and QZone share
	 * one id and key, both WeChat handlers share another, and the Moments handler differs only by
	 * setToCircle(true).
	 */
	private void addPlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId,appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
		
		appId = "YOUR_WECHAT_APP_ID";
		appKey = "YOUR_WECHAT_APP_SECRET";
		
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler((Activity) context, appId, appKey);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler((Activity) context, appId, appKey);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	/**
	 * Builds one screenshot and sets it as the image for all four share targets, so the shared
	 * image shows the screen at the moment share is tapped.
	 */
	private void setShareContent() {
		UMImage localImage = new UMImage((Activity)context,getcimage());

		//设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);

		//设置微信朋友圈分享内
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareImage(localImage);
		mController.setShareMedia(circleMedia);

		//设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareImage(localImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareImage(localImage);
		mController.setShareMedia(qqShareContent);
	}
	/**
	 * Returns the root view's drawing cache, built at call time so it shows the current chart.
	 */
	public Bitmap getcimage() {
		View viewa = view.findViewById(R.id.rootview);
		viewa.setDrawingCacheEnabled(true);
		viewa.buildDrawingCache();
		Bitmap bitmap = viewa.getDrawingCache();
		return bitmap;
	}
	/**
	 * Refreshes the share content, then offers WeChat, Moments and QQ; each choice shares straight
	 * to that platform through listeners that do nothing.
	 */
	public void shareAction() {
		
		setShareContent();
		new ActionSheetDialog(context)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("微信", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mController.directShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
							
							@Override
							public void onStart() {
							}
							
							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
							}
						});
					}
				})
		.addSheetItem("朋友圈", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mController.directShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
							
							@Override
							public void onStart() {
							}
							
							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
							}
						});
					}
				})
				.addSheetItem("QQ", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mController.directShare(context, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
									
									@Override
									public void onStart() {
										
									}
									
									@Override
									public void onComplete(SHARE_MEDIA platform, int eCode,
											SocializeEntity entity) {
										
									}
								});
							}
						})
		.show();
		
		
	}

}

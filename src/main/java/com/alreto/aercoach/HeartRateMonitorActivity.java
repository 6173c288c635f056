/*
 * Shows one heart-rate session as a chart with its date and its max and min counts, and lets the
 * user rename, compare, list and share it. onCreate picks the record in this order: the
 * "heartInfo" intent extra, then SqlTools.getNewHeartInfo(), then a fresh HeartInfo dated now. It
 * then loads that record's readings, rounds the chart ceiling up to a multiple of 100 and hands
 * both lists to TjbsView. The share platforms are registered once in onCreate. Each share press
 * snapshots the screen into the share content on the shared mController, then offers WeChat,
 * Moments and QQ as targets.
 */
package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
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
import com.alreto.aercoach.ui.ActionSheetDialog.OnSheetItemClickListener;
import com.alreto.aercoach.ui.ActionSheetDialog.SheetItemColor;
import com.alreto.aercoach.ui.CustomDialog;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.aercoach.ui.TjbsView;
import com.alreto.model.HeartInfo;
import com.alreto.tools.SqlTools;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most state is set up in onCreate, and the click listeners read it later, so after onCreate
 * heartInfo is never null.
 */
public class HeartRateMonitorActivity extends Activity {

	/**
	 * Holds this activity; it is cast back to Activity for the share handlers and images.
	 */
	Context context;

	TextView datetxt, maxtxt, mintxt;
	/**
	 * Record on display. The back button returns it to the caller, and the rename dialog edits it
	 * in place.
	 */
	HeartInfo heartInfo;

	/**
	 * Readings of heartInfo.uuid in stored order; the same list is also given to the chart as
	 * list4.
	 */
	List<HeartInfo> msglist = new ArrayList<HeartInfo>();

	/**
	 * Chart labels built as "dateformat:rateVale", one per entry of msglist and in the same order.
	 */
	List<String> showlist = new ArrayList<String>();

	/**
	 * Share controller shared by setShareContent, which sets the media, and shareAction, which
	 * posts it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_heart_rate_monitor);
		context = this;

		datetxt = (TextView) findViewById(R.id.datetxt);
		maxtxt = (TextView) findViewById(R.id.maxtxt);
		mintxt = (TextView) findViewById(R.id.mintxt);

		// Null when the screen is opened without a record; that also decides below whether the
		// list button stays visible.
		heartInfo = (HeartInfo) getIntent().getSerializableExtra("heartInfo");

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.showLeftBtn(true);
		// Back returns the current record, including any title changed by rename, with result code
		// 50.
		bar.setLeftOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				Intent it = new Intent();
				it.putExtra("heartInfo", heartInfo);
				setResult(50, it);
				finish();
			}
		});

		// The platform handlers must be registered before any share can use them.
		addPlatform();

		bar.showRightbtn(1);
		bar.setRightImage(R.drawable.mshare);
		bar.setRight2OnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				shareAction();
			}
		});

		TextView dbbtn = (TextView) findViewById(R.id.dbbtn);
		dbbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compare opens the list in mode 2 and passes the current record as "fheartInfo".
				if (heartInfo != null) {
					Intent intent = new Intent(HeartRateMonitorActivity.this, HeartListActivity.class);
					intent.putExtra("mode", 2);
					intent.putExtra("fheartInfo", heartInfo);
					startActivity(intent);
				}

			}
		});

		TextView renamebtn = (TextView) findViewById(R.id.renamebtn);
		renamebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 先得到构造器
				final CustomDialog dialog = new CustomDialog(HeartRateMonitorActivity.this, R.style.mystyle);// 创建自定义样式dialog
				View layout = inflater.inflate(R.layout.customdialog2, null);// 得到加载view
				dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));// 设置布局

				final EditText message = (EditText) layout.findViewById(R.id.message);
				// Prefills the editor with the current title.
				message.setText(heartInfo.title);

				Button cancel_btn = (Button) layout.findViewById(R.id.cancel_btn);
				cancel_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button confirm_btn = (Button) layout.findViewById(R.id.confirm_btn);
				confirm_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The edited text replaces the title, sqlupdatelist() saves it, and the
						// bar then shows it, or the default monitor label when it is empty.
						heartInfo.title = message.getText().toString();
						heartInfo.sqlupdatelist();
						dialog.dismiss();
						if (heartInfo.title.equals("") || heartInfo.title == null) {
							bar.setTitle(getString(R.string.monitor));
						} else
							bar.setTitle(heartInfo.title);
					}
				});

				dialog.show();
			}
		});

		TextView listbtn = (TextView) findViewById(R.id.listbtn);
		listbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the list in mode 2 without a record; this button is hidden when a record
				// came in the intent.
				Intent intent = new Intent(HeartRateMonitorActivity.this, HeartListActivity.class);
				intent.putExtra("mode", 2);
				startActivity(intent);
			}
		});

		// With no extra, the newest stored record is used. Only if that is also null does a fresh,
		// dated record with no readings take its place.
		if (heartInfo == null) {
			heartInfo = SqlTools.getNewHeartInfo();
		} else
			listbtn.setVisibility(View.INVISIBLE);

		if (heartInfo != null) {
			// Readings are loaded only for a stored record, so a fresh record gives an empty
			// chart.
			msglist.addAll(SqlTools.heartMsgList(heartInfo.uuid));
		} else {
			heartInfo = new HeartInfo();
			heartInfo.date = new Date();
			heartInfo.fameDate();
			// 日期
		}

		// Starting at 100 keeps the chart ceiling at least 100 even with no readings or only low
		// ones.
		int maxvalue = 100;
		for (HeartInfo info : msglist) {
			if (info.rateVale > maxvalue)
				// 心率
				maxvalue = (int) info.rateVale;

			showlist.add(info.dateformat + ":" + info.rateVale);
		}

		// Rounds the highest reading up to the next multiple of 100. For 145 this gives ys 1, then
		// a remainder of 45 makes it 2, so the ceiling is 200; 100 stays 100 and 300 stays 300.
		int ys = maxvalue / 100;
		if (maxvalue % 100 > 0)
			ys += 1;
		if (ys == 0)
			ys = 1;

		maxvalue = ys * 100;

		TjbsView tjbsView = (TjbsView) findViewById(R.id.tjbsView);
		// The chart gets the raw readings before loadView(4), then the labels and the ceiling,
		// with no second series.
		tjbsView.list4 = msglist;
		tjbsView.loadView(4);
		tjbsView.refChart(showlist, null, maxvalue);
		
		// Fills the labels, then shows the record's title in the bar, or the default monitor label
		// when the title is null or empty.
		refnow();
		if (heartInfo.title != null && !heartInfo.title.equals(""))
			bar.setTitle(heartInfo.title);
		else
			bar.setTitle(getString(R.string.monitor));
	}

	public void loadWeekBefore(String keymsg) {
	}

	/**
	 * Shows the record's date in the localized mmm_dd_yyyy pattern with its max and min counts;
	 * without a record it shows today and zeros.
	 */
	public void refnow() {
		if (heartInfo != null) {
			datetxt.setText(Tools.timeFormat(heartInfo.date, getString(R.string.mmm_dd_yyyy)));
			maxtxt.setText(heartInfo.maxcount + "");
			mintxt.setText(heartInfo.mincount + "");
		} else {
			datetxt.setText(Tools.timeFormat(new Date(), getString(R.string.mmm_dd_yyyy)));
			maxtxt.setText("0");
			mintxt.setText("0");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.heart_rate_monitor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings menu item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers four handlers with the social SDK. QQ and QZone share one id and key, and WeChat
	 * friends and Moments share another. The Moments handler differs only by setToCircle(true).
	 */
	private void addPlatform() {
		// 添加QQ支持, 并且设置QQ分享内容的target url
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();

		// 添加微信平台
		appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";

		UMWXHandler wxHandler = new UMWXHandler((Activity) context, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler((Activity) context, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

	}

	/**
	 * Builds one image from the current screen and sets it as the content for WeChat, Moments,
	 * QZone and QQ on the shared controller.
	 */
	private void setShareContent() {

		UMImage localImage = new UMImage((Activity) context, getcimage());

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享图片
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareImage(localImage);
		mController.setShareMedia(circleMedia);

		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareImage(localImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareImage(localImage);
		mController.setShareMedia(qqShareContent);

	}

	/**
	 * Turns on and builds the drawing cache of cccview and returns that bitmap, so it shows
	 * whatever the view draws at the moment of the call.
	 */
	public Bitmap getcimage() {

		View view = findViewById(R.id.cccview);
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;

	}

	public void shareAction() {
		// Content is rebuilt on every press so the shared image matches the screen as it is now.
		setShareContent();

		new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.wechat), SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Each item posts the prepared content straight to its platform; the
						// listeners take no action on start or completion.
						mController.directShare(context, SHARE_MEDIA.WEIXIN, new SnsPostListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

							}
						});

					}
				}).addSheetItem(getString(R.string.circle_of_friends), SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {

						mController.directShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SnsPostListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

							}
						});

					}
				}).addSheetItem("QQ", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {

						mController.directShare(context, SHARE_MEDIA.QQ, new SnsPostListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

							}
						});
					}
				}).show();
	}

}

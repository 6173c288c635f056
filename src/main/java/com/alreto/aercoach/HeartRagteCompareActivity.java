/*
 * Shows two recorded heart rate sessions on one chart for comparison and can share a snapshot of
 * that chart. Both sessions arrive as serializable intent extras. Each session's readings are
 * loaded from the database by its uuid, turned into dateformat:rate strings and checked for the
 * largest rate. The chart is drawn in mode 5 with both point lists, both titles and a shared
 * scale. Untitled sessions are labelled with the monitor string, and sharing registers its
 * platforms in onCreate and captures the chart container when tapped.
 */
package com.alreto.aercoach;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import java.util.List;

public class HeartRagteCompareActivity extends Activity {
	/**
	 * Sessions from the intent, f first and s second, with their readings in fhlist and shlist and
	 * their chart strings in flist and slist.
	 */
	HeartInfo fheartInfo;
	List<String> flist = new ArrayList<String>();
	List<String> slist = new ArrayList<String>();
	List<HeartInfo> fhlist = new ArrayList<HeartInfo>();
	List<HeartInfo> shlist = new ArrayList<HeartInfo>();
	HeartInfo sheartInfo;
	TextView ltimetxt;
	TextView rtimetxt;
	Context context;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_heart_ragte_compare);
		// Kept so the share code can cast it to Activity and pass it to the dialog and direct
		// shares.
		context = HeartRagteCompareActivity.this;
		// Both extras must be present: a missing one leaves its field null, and the date lines
		// below then throw.
		fheartInfo = (HeartInfo) getIntent().getSerializableExtra("fheartInfo");
		sheartInfo = (HeartInfo) getIntent().getSerializableExtra("sheartInfo");
		rtimetxt = (TextView)findViewById(R.id.rtimetxt);
		ltimetxt = (TextView)findViewById(R.id.ltimetxt);
		NavigationBar bar = (NavigationBar)findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.compare_curve));
		
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				finish();
			}
		});
		// Runs after context is set, because registration casts context to Activity.
		addPlatform();
		bar.showRightbtn(1);
		bar.setRightImage(R.drawable.mshare);
		bar.setRight2OnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				shareAction();
			}
		});
		// The right label shows the second session's date and the left label the first's.
		rtimetxt.setText(Tools.timeFormat(sheartInfo.date, getString(R.string.mmm_dd_yyyy)));
		ltimetxt.setText(Tools.timeFormat(fheartInfo.date, getString(R.string.mmm_dd_yyyy)));
		fhlist.addAll(SqlTools.heartMsgList(fheartInfo.uuid));
		shlist.addAll(SqlTools.heartMsgList(sheartInfo.uuid));
		// Starts at 100 so the scale never falls below 100; each rate is truncated to int before
		// it is compared.
		int maxvalue = 100;
		for(HeartInfo info : fhlist) {
			if (info.rateVale > maxvalue)
				maxvalue = (int) info.rateVale;
			flist.add(info.dateformat+ ":" + info.rateVale);
		}
		for(HeartInfo info : shlist) {
			if (info.rateVale > maxvalue)
				maxvalue = (int) info.rateVale;
			slist.add(info.dateformat+ ":" + info.rateVale);
		}
		TextView jc1 = (TextView)findViewById(R.id.jc1);
		TextView jc2 = (TextView)findViewById(R.id.jc2);
		// jc1 names the second session and jc2 the first; a null or empty title shows the monitor
		// string instead.
		if(sheartInfo.title == null || sheartInfo.title.equals("")) {
			jc1.setText(getString(R.string.monitor));
		}else{
			jc1.setText(sheartInfo.title);
		}
		if(fheartInfo.title == null || fheartInfo.title.equals("")) {
			jc2.setText(getString(R.string.monitor));
		}else{
			jc2.setText(fheartInfo.title);
		}
		
		TjbsView tjbsView = (TjbsView)findViewById(R.id.tjbsView);
		// loadView runs before the lists are assigned. The scale is the highest reading of both,
		// rounded up to a hundred, as the monitor does.
		tjbsView.loadView(5);
		tjbsView.list5 = fhlist;
		tjbsView.list6 = shlist;
		tjbsView.hname1 = fheartInfo.title;
		tjbsView.hname2 = sheartInfo.title;
		// For example, a highest reading of 135 gives (135 + 99) / 100 * 100 = 200, while anything
		// at or below 100 stays 100.
		tjbsView.refChart(flist,slist,(maxvalue + 99) / 100 * 100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.heart_ragte_compare, menu);
		return true;
	}

	/**
	 * The settings item is consumed with no action; every other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Same registration as the monitor screen: QQ and QZone share one id and key pair, and both
	 * WeChat handlers share another.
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
	 * Captures the chart container once and uses that image for WeChat, Moments, QZone and QQ.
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
	 * Drawing cache of the cccview container, rebuilt on each call so it shows the chart as it
	 * currently is.
	 */
	public Bitmap getcimage() {
		View viewa = findViewById(R.id.cccview);
		viewa.setDrawingCacheEnabled(true);
		viewa.buildDrawingCache();
		Bitmap bitmap = viewa.getDrawingCache();
		return bitmap;
	}
	/**
	 * Sheet labels for WeChat and Moments come from string resources; each item shares straight to
	 * its platform and ignores the result.
	 */
	public void shareAction() {

		setShareContent();
		new ActionSheetDialog(context)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem(getString(R.string.wechat), ActionSheetDialog.SheetItemColor.Blue,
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
				.addSheetItem(getString(R.string.circle_of_friends), ActionSheetDialog.SheetItemColor.Blue,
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
								}).show();


	}
	
}

/*
 * Shows one sleep record passed in by the caller: a three-value efficiency chart, the date,
 * minutes asleep against total minutes, the wake-up value and the last sync time. onCreate reads
 * the SleepInfo extra, sets up the navigation bar, registers the sharing platforms with the social
 * SDK, builds the chart and then fills the text views through refview. The share button calls
 * shareAction. It rebuilds the share content from a snapshot of the root view, then offers WeChat,
 * WeChat Moments and QQ in an action sheet. Each choice sends the snapshot through the shared
 * mController.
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
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.aercoach.ui.TjbsView;
import com.alreto.model.SleepInfo;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class SleepDetailActivity extends Activity {
	
	Context context;
	Activity activity;
	
	/**
	 * Read once in onCreate; the chart and refview both dereference it, so it must be non-null
	 * before either runs.
	 */
	SleepInfo sleepInfo;
	LinearLayout conview;
	
	Button uptime;
	int firstload = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		
		setContentView(R.layout.activity_sleep_detail);
		
		// The launching intent must carry a SleepInfo under the key sleepInfo; without it this is
		// null and the first field access below throws.
		sleepInfo = (SleepInfo)getIntent().getSerializableExtra("sleepInfo");
		
		// context has to be assigned before addPlatform runs, because every handler there is built
		// from (Activity)context; moving that call above this line would hand them null.
		context = this;
		activity = this;
		
		NavigationBar bar = (NavigationBar)this.findViewById(R.id.navigationbar);
		bar.backColor(2);
		bar.setTitle(getString(R.string.sleep));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {
			
			@Override
			public void onClick(View btn) {
				finish();
			}
		});
		
		
		// Handlers are registered here, once per activity instance, so they exist before any share
		// item can be tapped.
		addPlatform();
		
		bar.showRightbtn(1);
		bar.setRightImage(R.drawable.mshare);
		
		bar.setRight2OnClickListener(new MyOnClickListener(){
			@Override
			public void onClick(View v) {
				shareAction();
			}
			
		});
		
		
		conview = (LinearLayout)findViewById(R.id.conview);
		uptime = (Button)findViewById(R.id.uptime);
		// Shows the synchronized label followed by the last update time that Tools keeps for the
		// sleep category.
		uptime.setText(getString(R.string.synchronizeds)+" "+Tools.getUpTime(this,"sleep"));
		
		
		// Whole-percent efficiency, truncated by the int cast: 350 asleep of 400 total gives 87.5,
		// stored as 87. A zero or negative totalTime skips the division and leaves 0, so there is
		// no divide by zero.
		int efficiency = 0;
		if(sleepInfo.totalTime>0){
			efficiency = (int) (sleepInfo.inSleepTime/(sleepInfo.totalTime*1.0)*100);
		}
		// The chart gets three entries: the remainder (13 for 87%), the full scale 100, then the
		// efficiency itself. The 100 passed to refChart is the same scale.
		List<String> slist = new ArrayList<String>();
		slist.add("xxx:"+(100-efficiency));
		slist.add("xxx:100");
		slist.add("xxx:"+efficiency);
		
		TjbsView tjbsView = (TjbsView)findViewById(R.id.tjbsView);
		tjbsView.loadView(3);
		
		tjbsView.refChart(slist,null,100);
		
		// Runs last, after sleepInfo is set and the chart is built.
		refview();
	}
	
	/**
	 * Fills the text views from sleepInfo, recomputing efficiency with the same formula as
	 * onCreate so the text matches the chart.
	 */
	public void refview(){
		
		TextView smtime = (TextView)findViewById(R.id.smtime);
		TextView sleepxl = (TextView)findViewById(R.id.sleepxl);
		TextView sleept1 = (TextView)findViewById(R.id.sleept1);
		TextView sleept2 = (TextView)findViewById(R.id.sleept2);
		
		TextView sleepw = (TextView)findViewById(R.id.sleepw);
		int efficiency = 0;
		if(sleepInfo.totalTime>0){
			efficiency = (int) (sleepInfo.inSleepTime/(sleepInfo.totalTime*1.0)*100);
		}
		// The date pattern comes from a string resource, so its layout follows the current
		// locale's resources.
		smtime.setText(Tools.timeFormat(sleepInfo.date,this.getString(R.string.mmm_dd_yyyy)));
		sleepxl.setText(this.getString(R.string.efficiency)+" "+efficiency+"%");
		
		// Both times are shown as raw minute counts with an m suffix; wakeUpTime is printed
		// unformatted.
		sleept1.setText(sleepInfo.inSleepTime+"m");
		sleept2.setText(sleepInfo.totalTime+"m");
		sleepw.setText(sleepInfo.wakeUpTime+"");
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sleep_detail, menu);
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
	/**
	 * Registers four sharing targets with the social SDK. QQ and QZone share one id and key. Two
	 * WeChat handlers share the WeChat id and secret, and the second is switched to Moments by
	 * setToCircle(true). Each handler is registered through its addToSocialSDK call.
	 */
	private void addPlatform(){
		// 添加QQ、QZone平台
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context, 
				appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();
		
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity)context,appId,appKey);
		qZoneSsoHandler.addToSocialSDK(); 
		
		appId = "YOUR_WEIXIN_APP_ID";
		appKey = "YOUR_WEIXIN_APP_SECRET";
		
		
		
		UMWXHandler wxHandler = new UMWXHandler((Activity)context,appId,appKey);
		wxHandler.addToSocialSDK();
		
		UMWXHandler wxCircleHandler = new UMWXHandler((Activity)context,appId,appKey);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	
	}
	
	/**
	 * Gives the same snapshot image to the content object of each of the four platforms on
	 * mController; directShare later names the platform to post to.
	 */
	private void setShareContent(){
		
		UMImage localImage = new UMImage((Activity)context, getcimage());
		
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);
		//朋友圈分享的设置
	    CircleShareContent circleMedia = new CircleShareContent();
	    circleMedia.setShareImage(localImage);
	    mController.setShareMedia(circleMedia);
		
		
	    QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享图片
		qzone.setShareImage(localImage);
		mController.setShareMedia(qzone);
		
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareImage(localImage);
		
		// 设置分享到QQ的内容
		mController.setShareMedia(qqShareContent);
		
	
	
	}
	/**
	 * Initialized with the field, before onCreate runs, so setShareContent and the sheet callbacks
	 * can always use it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	
	
	/**
	 * Snapshots the root view by enabling and building its drawing cache and returning the cached
	 * bitmap, so the image shows whatever is drawn at the moment of the call.
	 */
	public Bitmap getcimage(){
		View viewa = findViewById(R.id.rootview);
		viewa.setDrawingCacheEnabled(true);
		viewa.buildDrawingCache();
		Bitmap bitmap = viewa.getDrawingCache();
		return bitmap;
	}
	
	
	public void shareAction(){
		// Content is rebuilt each time before the sheet opens, so every share uses a snapshot
		// taken when the button was pressed.
		setShareContent();
		 new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true)
		  .addSheetItem(this.getString(R.string.wechat), SheetItemColor.Blue,new OnSheetItemClickListener() {
			  @Override
			  public void onClick(int which) {
				  // Both listener callbacks are empty, so the start of a share and its result code
				  // are ignored.
				  mController.directShare(context, SHARE_MEDIA.WEIXIN, new SnsPostListener() {
					
						@Override
						public void onStart() {
							
						}
			
						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						}
					});
			  }
			}).addSheetItem(this.getString(R.string.circle_of_friends), SheetItemColor.Blue,new OnSheetItemClickListener() {
			  @Override
			  public void onClick(int which) {
				  mController.directShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SnsPostListener(){
		
					@Override
					public void onStart() {
						
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						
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
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						
					}
				});
			  }
			}).show();	
	}
}

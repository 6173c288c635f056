/*
 * Hosts one of five chart views inside a horizontal scroll view, lays out the five value-axis
 * labels and chart width, and shows a value popup for the data point nearest a finger drag.
 * loadView adds the chart child for a type, then defers refview through the handler so measured
 * sizes can be read. refChart stores the axis maximum and entry count, resizes, and forwards the
 * data to that child. A long press sets scrollView.move to 1; while it stays 1, touch down and
 * move events route through moveUpView to the handler for whichever data list is set, and touch up
 * hides the popup and clears the flag.
 */
package com.alreto.aercoach.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreto.aercoach.HeartMain;
import com.alreto.aercoach.R;
import com.alreto.aercoach.SleepMain;
import com.alreto.aercoach.SportMain;
import com.alreto.model.HeartInfo;
import com.alreto.model.SleepInfo;
import com.alreto.model.SportInfo;
import com.alreto.tools.Tools;

import java.util.List;

public class TjbsView extends LinearLayout {
	LinearLayout linearLayout;
	/**
	 * Top of the value axis; refview labels the axis with multiples of maxvalue/4 and the popup
	 * handlers scale y by it. refChart replaces the default of 400.
	 */
	int maxvalue=400;
	/**
	 * Entry count used by refview to widen the chart: distinct consecutive label prefixes, or the
	 * raw list sizes for types 4 and 5.
	 */
	int count=0;
	TjUpView tjUpView;
	TjUp2View tjup2view;
	MyHorizontalScrollView scrollView;
	TjbView tjbView=null;
	TjzView tjzView=null;
	Tjz2View tjz2View=null;
	Tjb2View tjb2View=null;
	Tjb3View tjb3View=null;
	/**
	 * moveUpView checks these lists in order (list4, listh1, lists1, listsp1, then list5 with
	 * list6) and uses only the first one that is set.
	 */
	public List<HeartInfo> list4;
	public String hname1;
	public String hname2;
	public List<HeartInfo> list5;
	public List<HeartInfo> list6;
	public List<SleepInfo> lists1;
	public List<SportInfo> listsp1;
	
	public List<HeartInfo> listh1;
	/**
	 * On a click, loadNewmsg goes to the first of these that is non-null, checking sportMain, then
	 * sleepMain, then heartMain.
	 */
	public SleepMain sleepMain;
	public HeartMain heartMain;
	public SportMain sportMain;
	/**
	 * Chart kind passed to loadView (1 to 5); refview and refChart pick the child view and its
	 * sizing from it.
	 */
	int type;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refview();
		}
	};

	Context context;

	public TjbsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tjbsview, this);
		scrollView = (MyHorizontalScrollView) this.findViewById(R.id.scrollView);
		scrollView.context=context;
		linearLayout = (LinearLayout) this.findViewById(R.id.muview);	
		tjUpView = (TjUpView)this.findViewById(R.id.tjupview);
		// Both popups start hidden; the popup handlers switch them to visible only while a drag is
		// in progress.
		tjUpView.setVisibility(View.GONE);
		tjup2view = (TjUp2View) findViewById(R.id.tjup2view);
		tjup2view.setVisibility(View.GONE);
		// A long press enters drag mode by setting scrollView.move to 1. It also positions the
		// popup on the point nearest x = -1 but keeps it hidden, since isshow is false.
		linearLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				System.out.println(2222);
				scrollView.move=1;
				moveUpView(false,new Point(-1,-1));
				return true;
			}
		});
		
		linearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(sportMain!=null){
					sportMain.loadNewmsg();
				}else if(sleepMain!=null){
					sleepMain.loadNewmsg();
				}else if(heartMain!=null){
					heartMain.loadNewmsg();
				}				
			}
		});
		// Touch events are handled only while scrollView.move is 1. Down and move show the popup
		// at the touch x, and up hides it, asks the scroll view not to intercept, and clears the
		// flag. Every other event returns false, so clicks and long presses still reach their
		// listeners.
		linearLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean is=true;
				if(event.getAction()==MotionEvent.ACTION_MOVE&&scrollView.move==1){
					int x=(int)event.getX();
					int y=(int)event.getY();
					moveUpView(true,new Point(x,y));
				}else if(event.getAction()==MotionEvent.ACTION_UP&&scrollView.move==1){
					moveUpView(false,new Point(-2,-2));
					scrollView.requestDisallowInterceptTouchEvent(true);
					scrollView.move=0;
				}else if(event.getAction()==MotionEvent.ACTION_DOWN&&scrollView.move==1){
					int x=(int)event.getX();
					int y=(int)event.getY();
					moveUpView(true,new Point(x,y));
				}else{
					is=false;
				}
				return is;
			}
		});
	}
	//显示数值
	public void moveUpView(boolean isshow,Point point){
		if(list4!=null){
			heart1(isshow,point);
		}else if(listh1!=null){
			heart2(isshow,point);
		}else if(lists1!=null){
			sleep1(isshow,point);
		}else if(listsp1!=null){
			sport1(isshow,point);
		}else if(list5!=null&&list6!=null){
			heart3(isshow,point);
		}
	}
	//加载
	public void loadView(int type){		
		this.type=type;
		if(type==1){
			tjbView = new TjbView(context);
			linearLayout.addView(tjbView);
		}else if(type==2){
			tjzView = new TjzView(context);
			linearLayout.addView(tjzView);
		}else if(type==3){
			tjz2View = new Tjz2View(context);
			linearLayout.addView(tjz2View);
		}else if(type==4){
			tjb2View = new Tjb2View(context);
			linearLayout.addView(tjb2View);
		}else if(type==5){
			tjb3View = new Tjb3View(context);
			linearLayout.addView(tjb3View);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
			      TjbsView.this.handler.sendEmptyMessage(0);  								
			}
		}, 5);	
	}
	
	public void setkeymsg(String str){		
		scrollView.keymsg = str;
	}
	@SuppressLint({ "CutPasteId", "NewApi" })
	public void refview(){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
		
		// Axis layout example at density 2 (px = 40) with a measured height of 800: minheight =
		// (800-40-80)/4 = 170, so label centres fall at 20, 190, 360, 530 and 700. For types 3 to
		// 5 it is (800-40)/4 = 190.
		int height = this.getMeasuredHeight();
		int px = Tools.dip2px(context,20);
		int minheight =  (height-px - px*2)/4;
		if(tjz2View!=null||tjb2View!=null||tjb3View!=null){
		  minheight =  (height-px)/4;
		}
		// Integer division: with a maxvalue of 350, mm is 87 and the top label reads 348, not 350.
		int mm = maxvalue/4;
		for(int i=0;i<5;i++){
			int xx = (px/2+minheight*i);
			// The labels are found by the tags "104" down to "100", so the top row gets 4*mm and
			// the bottom row 0. Each topMargin is raised by 10dp to centre the text on its grid
			// line.
			TextView textView =(TextView)this.findViewWithTag(100+(4-i)+"");
			textView.setText((4-i)*mm+"");
			RelativeLayout.LayoutParams lpxx2 = (RelativeLayout.LayoutParams)textView.getLayoutParams();
			lpxx2.topMargin = xx - Tools.dip2px(context, 10);
			textView.setLayoutParams(lpxx2);
		}
		
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp2.height = height;
		if(tjbView!=null){
			// Type 1 width is (window − 69dp) × (count+1)/7. Example: a 1080 px window at density
			// 2 with count 13 gives 942 × 14/7 = 1884 px, so the chart scrolls.
			lp2.width = (int)((Tools.getwindowwidth((Activity)context) - Tools.dip2px(context, 69))*(count+1.0)/7.0);
			tjbView.setLayoutParams(lp2);
		}else if(tjzView!=null){
			lp2.width = Tools.getwindowwidth((Activity)context) - Tools.dip2px(context, 50);
			tjzView.setLayoutParams(lp2);
		}else if(tjz2View!=null){
			lp2.width = Tools.getwindowwidth((Activity)context) - Tools.dip2px(context, 100);
			tjz2View.setLayoutParams(lp2);
		}else if(tjb2View!=null){			
			// Types 4 and 5 get at least the window width minus 50dp, and grow to 10dp per entry
			// plus 20dp. Example at density 2: count 60 gives 1240 px, which beats 980 px.
			float www = Tools.getwindowwidth((Activity)context) - Tools.dip2px(context, 50);
			float ww2 = (Tools.dip2px(context, 10))*count+Tools.dip2px(context, 20);
			lp2.width = (int)www;
			if(ww2>www){
				lp2.width = (int)ww2;
			}
			tjb2View.setLayoutParams(lp2);
		}else if(tjb3View!=null){
			float www = Tools.getwindowwidth((Activity)context) - Tools.dip2px(context, 50);
			float ww2 = (Tools.dip2px(context, 10))*count+Tools.dip2px(context, 20);
			lp2.width = (int)www;
			if(ww2>www){
				lp2.width = (int)ww2;
			}
			tjb3View.setLayoutParams(lp2);
		}		
	}

	/**
	 * Counts entries by the text before the first ':', counting a run of equal prefixes once. For
	 * example, ["Mon:1","Mon:2","Tue:3"] gives 2, while a prefix that reappears later is counted
	 * again. The count is then replaced by list.size() for type 4, and by the larger of the two
	 * sizes for type 5. loadView must have run with the same type first, because the matching
	 * child field is dereferenced.
	 */
	public void refChart(List<String> list,List<String> list2,int maxvalue){
		this.maxvalue = maxvalue;
		boolean valuechange = false;
		String lable = "";
		int count = list.size();
		for(String ss:list){
			String[] aa = ss.split(":");
			if(lable.equals(aa[0])){
				count--;
			}else{				
				lable = aa[0];
			}			
		}		
		if(this.count<count){
			this.count = count;
			valuechange = true;
		}else if(this.count>count){
			this.count = count;
		}
		
		
		if(type==4){
			this.count = list.size();
		}else if(type==5){
			if(list.size()>list2.size()){
				this.count = list.size();
			}else{
				this.count = list2.size();
			}			
		}
		refview();
		// Only a growing count scrolls the chart, which happens after refview has set the new
		// width.
		if(valuechange){
		   scrollView.setScrollX(Tools.getwindowwidth((Activity)context) - Tools.dip2px(context, 49));
		}	
		if(type==1){			
			tjbView.maxvalue = maxvalue;
			tjbView.refview(list);
		}else if(type==4){
			tjb2View.maxvalue = maxvalue;
			tjb2View.refview(list);
		}else if(type==5){
			tjb3View.maxvalue = maxvalue;
			tjb3View.refview(list,list2);
		}else if(type==3){
			// The type 3 child always gets 100 as its maximum, while the axis labels still use the
			// maxvalue passed in.
			tjz2View.maxvalue=100;
			tjz2View.refview(list);
		}else if(type==2){
			tjzView.maxvalue=maxvalue;
			tjzView.refview(list);
		}		
	}
	
	/**
	 * Picks the list4 entry whose x is nearest the touch; on a tie the earlier one wins, because
	 * the comparison is strict. Entries sit 10dp apart from 15dp. At density 2, xx = 30 + 20i, so
	 * a touch at x = 95 picks i = 3 (distance 5). The y value scales rateVale by height/maxvalue,
	 * where height excludes only 20dp. An empty list leaves the popup untouched.
	 */
	public void heart1(boolean isshow,Point point){
		int ox = point.x;
		int movex = -1;
		int movey = -1;
		int minx=-1;
		HeartInfo sinfo=null;
		int px = Tools.dip2px(this.context, 20);
		int height = this.getMeasuredHeight() - px;
		int width = this.getMeasuredWidth() - px;
		int pxkk = Tools.dip2px(context, 10);	
		float obb = height*1.0f/maxvalue;
	if(list4!=null){
		for(int i=0;i<list4.size();i++){
			HeartInfo heartInfo = list4.get(i);				
			int xx = (px/2+pxkk/2+pxkk*i);
			int yy = (int)(px/2+height-heartInfo.rateVale*obb);
			if(minx==-1){
				minx = ox - xx;
				minx = minx<0?-minx:minx;
				sinfo=heartInfo;
				movex = xx;
				movey = yy;
			}else{
				int x2x = ox - xx;
				x2x = x2x<0?-x2x:x2x;
				if(x2x<minx){
					sinfo=heartInfo;
					minx = x2x;
					movex = xx;
					movey = yy;
				}
			}
		}
		if(sinfo!=null){
		 RelativeLayout.LayoutParams lpaa = (RelativeLayout.LayoutParams)tjUpView.getLayoutParams();
		 // The left margin subtracts the current scroll offset, so the popup follows the visible
		 // point. The top margin puts it 75dp above the point.
		 lpaa.leftMargin = movex - scrollView.getScrollX()+Tools.dip2px(context, 40);
		 lpaa.topMargin = movey-Tools.dip2px(context, 75);
		 tjUpView.setLayoutParams(lpaa);
		 if(isshow){
		    tjUpView.setVisibility(View.VISIBLE);
		 }else{
			tjUpView.setVisibility(View.GONE); 
		 }
		 // Spaces become line breaks, so each part of mailtime sits on its own popup line.
		 String mailtime = sinfo.mailtime.replace(" ", "\n");
		 tjUpView.refview( mailtime+"\n"+context.getString(R.string.hr)+":"+sinfo.rateVale);
		}
	}
	}
	/**
	 * Same nearest-x search as heart1, but x comes from each entry's own px field. The height
	 * excludes 60dp, matching refview's label spacing for types 1 and 2, and the popup is offset
	 * by 60dp.
	 */
	public void heart2(boolean isshow ,Point opoint){
		int ox = opoint.x;
		int movex = -1;
		int movey = -1;
		int minx=-1;
		HeartInfo sinfo=null;
		int px = Tools.dip2px(this.context, 20);
		int height = this.getMeasuredHeight() - px - px*2;
		int width = this.getMeasuredWidth() - px;
		int pxkk = Tools.dip2px(context, 10);	
		float obb = height*1.0f/maxvalue;
	if(listh1!=null){
		for(int i=0;i<listh1.size();i++){
			HeartInfo heartInfo = listh1.get(i);				
			int xx = (px/2+pxkk/2+heartInfo.px);
			int yy = (int)(px/2+height - heartInfo.rateVale*obb);
			if(minx==-1){
				minx = ox - xx;
				minx = minx<0?-minx:minx;
				sinfo=heartInfo;
				movex = xx;
				movey = yy;
			}else{
				int x2x = ox - xx;
				x2x = x2x<0?-x2x:x2x;
				if(x2x<minx){
					sinfo=heartInfo;
					minx = x2x;
					movex = xx;
					movey = yy;
				}
			}
		}
		if(sinfo!=null){
		 RelativeLayout.LayoutParams lpaa = (RelativeLayout.LayoutParams)tjUpView.getLayoutParams();
		 lpaa.leftMargin = movex - scrollView.getScrollX()+Tools.dip2px(context, 60);
		 lpaa.topMargin = movey-Tools.dip2px(context, 75);
		 tjUpView.setLayoutParams(lpaa);
		 if(isshow){
		    tjUpView.setVisibility(View.VISIBLE);
		 }else{
			tjUpView.setVisibility(View.GONE); 
		 }
		 String mailtime=sinfo.mailtime.replace(" ", "\n");
		 tjUpView.refview( mailtime+"\n"+context.getString(R.string.hr)+":"+sinfo.rateVale);
		}
	}
	}
	/**
	 * Sleep entries are placed by their px and psleepy fields. The popup shows
	 * inSleepTime/totalTime as a truncated percentage and the remainder as active, for example
	 * 360/480 gives 75% and 25%. A totalTime of 0 shows 0% and 100%.
	 */
	public void sleep1(boolean isshow,Point opoint){
		int ox = opoint.x;
		int movex = -1;
		int movey = -1;
		int minx=-1;
		SleepInfo hinfo=null;
		int px = Tools.dip2px(this.context, 20);
		int height = this.getMeasuredHeight() - px - px*2;
		int width = this.getMeasuredWidth() - px;
		int pxkk = Tools.dip2px(context, 10);	
		float obb = height*1.0f/maxvalue;
	if(lists1!=null){
		for(int i=0;i<lists1.size();i++){
			SleepInfo sleepInfo = lists1.get(i);				
			int xx = (px/2+pxkk/2+sleepInfo.px);
			int yy = (int)(px/2+height - sleepInfo.psleepy*obb);
			if(minx==-1){
				minx = ox - xx;
				minx = minx<0?-minx:minx;
				hinfo=sleepInfo;
				movex = xx;
				movey = yy;
			}else{
				int x2x = ox - xx;
				x2x = x2x<0?-x2x:x2x;
				if(x2x<minx){
					hinfo=sleepInfo;
					minx = x2x;
					movex = xx;
					movey = yy;
				}
			}
		}
		if(hinfo!=null){
		 RelativeLayout.LayoutParams lpaa = (RelativeLayout.LayoutParams)tjUpView.getLayoutParams();
		 lpaa.leftMargin = movex - scrollView.getScrollX()+Tools.dip2px(context, 60);
		 lpaa.topMargin = movey-Tools.dip2px(context, 75);
		 tjUpView.setLayoutParams(lpaa);
		 if(isshow){
		    tjUpView.setVisibility(View.VISIBLE);
		 }else{
			tjUpView.setVisibility(View.GONE); 
		 }
		 String mailtime = hinfo.mailtime.replace(" ", "\n");
		 int efficiency = 0;
		 if(hinfo.totalTime>0)
		 efficiency = (int)(hinfo.inSleepTime/(hinfo.totalTime*1.0)*100);
		 tjUpView.refview(mailtime+"\n"+context.getString(R.string.asleep)+":"+efficiency+"%\n"+
		 context.getString(R.string.activeing)+":"+(100-efficiency)+"%");
		}
	}
	}
	/**
	 * Sport entries are placed by their px and py fields. The popup shows steps, distance and
	 * calories. The distance is truncated to an int, converted with the unit from Tools.readUnit,
	 * and labelled Km only when that unit is 1, otherwise Mile.
	 */
	public void sport1(boolean isshow,Point opoint){
		int ox = opoint.x;
		int movex = -1;
		int movey = -1;
		int minx=-1;
		SportInfo hinfo=null;
		int px = Tools.dip2px(this.context, 20);
		int height = this.getMeasuredHeight() - px - px*2;
		int width = this.getMeasuredWidth() - px;
		int pxkk = Tools.dip2px(context, 10);	
		float obb = height*1.0f/maxvalue;
	if(listsp1!=null){
		for(int i=0;i<listsp1.size();i++){
			SportInfo sportInfo = listsp1.get(i);				
			int xx = (px/2+pxkk/2+sportInfo.px);
			int yy = (int)(px/2+height - sportInfo.py*obb);
			if(minx==-1){
				minx = ox - xx;
				minx = minx<0?-minx:minx;
				hinfo=sportInfo;
				movex = xx;
				movey = yy;
			}else{
				int x2x = ox - xx;
				x2x = x2x<0?-x2x:x2x;
				if(x2x<minx){
					hinfo=sportInfo;
					minx = x2x;
					movex = xx;
					movey = yy;
				}
			}
		}
		if(hinfo!=null){
		 RelativeLayout.LayoutParams lpaa = (RelativeLayout.LayoutParams)tjUpView.getLayoutParams();
		 lpaa.leftMargin = movex - scrollView.getScrollX()+Tools.dip2px(context, 60);
		 lpaa.topMargin = movey-Tools.dip2px(context, 75);
		 tjUpView.setLayoutParams(lpaa);
		 if(isshow){
		    tjUpView.setVisibility(View.VISIBLE);
		 }else{
			tjUpView.setVisibility(View.GONE); 
		 }
		 String mailtime = hinfo.mailtime.replace(" ", "\n");
		 int unitv = Tools.readUnit(3,context);		 
		 String kms = Tools.changelength(unitv, (int)hinfo.distance)+"";
		 String unittxt = "Km";
		 if(unitv!=1){
			 unittxt = "Mile"; 
		 }
		 tjUpView.refview(context.getString(R.string.step)+":"+hinfo.stepCount+"\n"+unittxt+":"+kms+"\n"+
		 "Kcal:"+hinfo.totalCalories);
		}
	}
	}
	/**
	 * Scans the longer of list5 and list6, taking list5 on a tie, for the index nearest the touch.
	 * It then reads that index from both lists, and a list too short for it reports 0. The
	 * two-series popup's visibility is set before the index check.
	 */
	public void heart3(boolean isshow ,Point opoint){
		int ox = opoint.x;
		int movex = -1;
		int movey = -1;
		int minx=-1;
		int px = Tools.dip2px(this.context, 20);
		int height = this.getMeasuredHeight() - px;
		int width = this.getMeasuredWidth() - px;
		int pxkk = Tools.dip2px(context, 10);	
		float obb = height*1.0f/maxvalue;
		int xx = 0;
		int xgg =-1;
		List<HeartInfo> llist = list5;
		if(list6.size()>list5.size()){
			llist = list6;
		}
		if(llist!=null){
		for(int i=0;i<llist.size();i++){
			HeartInfo heartInfo = llist.get(i);				
			xx = (px/2+pxkk/2+pxkk*i);
			int yy = (int)(px/2+height - heartInfo.rateVale*obb);
			if(minx==-1){
				xgg = i;
				minx = ox - xx;
				minx = minx<0?-minx:minx;
				movex = xx;
				movey = yy;
			}else{
				int x2x = ox - xx;
				x2x = x2x<0?-x2x:x2x;
				if(x2x<minx){
					xgg = i;
					minx = x2x;
					movex = xx;
					movey = yy;
				}
			}
		}
		if(isshow){
		    tjup2view.setVisibility(View.VISIBLE);
		 }else{
			tjup2view.setVisibility(View.GONE); 
		 }
		if(xgg>-1){
			HeartInfo hinfo1=null;
			HeartInfo hinfo2=null;
			if(xgg<list5.size()){
				hinfo1=list5.get(xgg);
			}
			if(xgg<list6.size()){
				hinfo2=list6.get(xgg);
			}
		 // These layout params are read from tjUpView but applied to tjup2view.
		 RelativeLayout.LayoutParams lpaa = (RelativeLayout.LayoutParams)tjUpView.getLayoutParams();
		 lpaa.leftMargin = movex - scrollView.getScrollX()+Tools.dip2px(context, 40);
		 lpaa.topMargin = movey-Tools.dip2px(context, 75);
		 tjup2view.setLayoutParams(lpaa);
		 
		 String mes1 = hname1+"\n"+context.getString(R.string.hr)+":";
		 if(hinfo1!=null){
			 mes1+=hinfo1.rateVale; 
		 }else{
			 mes1+="0";
		 }		 
		 String mes2 = hname2+"\n"+context.getString(R.string.hr)+":";
		 if(hinfo2!=null){
			 mes2+=hinfo2.rateVale; 
		 }else{
			 mes2+="0";
		 }
		 tjup2view.refview(mes1,mes2);
		}
	}
	}

}

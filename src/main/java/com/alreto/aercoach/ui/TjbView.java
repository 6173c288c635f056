/*
 * Draws a line chart whose entries carry their own x offsets: a gray grid, a row of labels beneath
 * it, and green dots joined in list order. refview copies the list and invalidates. onDraw does
 * nothing while the list is empty, which also keeps the width division below from dividing by
 * zero.
 */
package com.alreto.aercoach.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class TjbView extends LinearLayout {
	/**
	 * Entries are "label:x,y": x is a pixel offset from the left margin, and y is a value scaled
	 * against maxvalue.
	 */
	List<String> msglist=new ArrayList<String>();
	Context context;
	public int maxvalue=400;

	public TjbView(Context context) {
		super(context);
        this.context=context;
		setBackgroundColor(Color.WHITE);
		invalidate();
	}
	public void refview(List<String> list){
		msglist.clear();
		msglist.addAll(list);
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(msglist.size()==0)return;
		//画背景格子
		Paint p=new Paint();
		int psize=Tools.dip2px(context,20);
		// Leaves psize/2 above the grid and a band about 2.5 psize tall below it for labels.
		int height=getMeasuredHeight()-psize-psize*2;
		int width=getMeasuredWidth()-psize;
		p.setColor(Color.LTGRAY);
		// Slot width per entry, used both for the label boxes and to center the dots: a 300px
		// width with 6 entries gives 50.
		int txtw=width/msglist.size();
		int xxh=height/4;
		int maxh=0;
		for(int i=0;i<5;i++){
			p.setStrokeWidth(Tools.dip2px(context,1));
	        canvas.drawLine(psize/2,psize/2+xxh*i, width , psize/2+xxh*i, p);
	        maxh=xxh*i;
		}
		float pheight=maxh*1.0f/maxvalue;
		String dataStr="";
		for(int i=0;i<msglist.size();i++){
			String[] aa=msglist.get(i).split(":");
			String[] xy=aa[1].split(",");
			// A label is drawn only when it differs from the entry before, so consecutive entries
			// sharing one label show it once. The box starts at that entry's x.
			if(!dataStr.equals(aa[0]))
			{
				dataStr=aa[0];
				 p.setColor(Color.LTGRAY);
				onTextDraw(canvas,new Rect(psize/2+Integer.parseInt(xy[0]),psize/2+height
						,psize/2+Integer.parseInt(xy[0])+txtw,psize*3+height)
						,aa[0]);
				System.out.println(Integer.parseInt(xy[0]));
			}
			if(i>0)
			{
				String[] aa2=msglist.get(i-1).split(":");
				String[] xys=aa2[1].split(",");
				p.setColor(Color.GREEN);
				p.setStrokeWidth(Tools.dip2px(context,1));
				// With psize 20, txtw 50 and pheight 1, an entry with x 100 and y 200 over a
				// height of 400 lands at (135, 210).
				canvas.drawLine(txtw/2+psize/2+Integer.parseInt(xy[0]),psize/2+height-Integer.parseInt(xy[1])*pheight
						,txtw/2+psize/2+Integer.parseInt(xys[0]), psize/2+height-Integer.parseInt(xys[1])*pheight, p);
			}
			p.setColor(Color.GREEN);
			p.setAntiAlias(true);
			canvas.drawCircle(txtw/2+psize/2+Integer.parseInt(xy[0]),psize/2+height-Integer.parseInt(xy[1])*pheight, Tools.dip2px(context,4), p);
		}

	}
	public void onTextDraw(Canvas canvas, Rect targetRect, String testString) {
		  Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG); 
		    paint.setStrokeWidth(Tools.dip2px(context,1));
		    paint.setTextSize(Tools.dip2px(context,12));   
		    paint.setColor(Color.GRAY);   
		    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();  
		    int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		    paint.setTextAlign(Paint.Align.CENTER);   
		    canvas.drawText(testString, targetRect.centerX(), baseline, paint);
	}
}

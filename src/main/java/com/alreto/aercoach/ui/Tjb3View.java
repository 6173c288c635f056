/*
 * Draws two line series on one shared grid: five gray grid lines, then the first list as dots and
 * joining lines in a fixed hex color, then the second list in green, so wherever they overlap the
 * second is on top. refview replaces both lists together and invalidates. Both series use the same
 * maxvalue scale of 400.
 */
package com.alreto.aercoach.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class Tjb3View extends LinearLayout {
	/**
	 * First series. Entries are "label:value", and only the integer value is plotted.
	 */
	List<String> msglist=new ArrayList<String>();
	/**
	 * Second series, in the same format, drawn after the first.
	 */
	List<String> msglist2=new ArrayList<String>();
	Context context;
	int maxvalue=400;

	public Tjb3View(Context context) {
		super(context);
        this.context=context;
		setBackgroundColor(Color.WHITE);
		invalidate();
	}

	public Tjb3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		setBackgroundColor(Color.WHITE);
		invalidate();
	}
	public void refview(List<String> flist,List<String> slist){
		msglist.clear();
		msglist.addAll(flist);
		msglist2.clear();
		msglist2.addAll(slist);
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画背景格子
		Paint p=new Paint();
		int psize=Tools.dip2px(context,20);
		int height=getMeasuredHeight()-psize;
		int width=getMeasuredWidth()-psize;
		System.out.println(height+":"+width);
		p.setColor(Color.LTGRAY);
		int txtw=Tools.dip2px(context,10);
		// Grid line spacing. maxh ends as 4*xxh, the offset of the last line.
		int xxh=height/4;
		int maxh=0;
		for(int i=0;i<5;i++){
			p.setStrokeWidth(Tools.dip2px(context,1));
	        canvas.drawLine(psize/2,psize/2+xxh*i, width , psize/2+xxh*i, p);
	        maxh=xxh*i;
		}
		// Pixels per unit, e.g. a height of 400 gives maxh 400 and pheight 1, so a value of 250 is
		// drawn 250px above the bottom.
		float pheight=maxh*1.0f/maxvalue;
		System.out.println(pheight);
		for(int i=0;i<msglist.size();i++){
			String[] aa=msglist.get(i).split(":");
			if(i>0)
			{
				String[] aa2=msglist.get(i-1).split(":");
				p.setColor(Color.parseColor("#eb751b"));
				p.setStrokeWidth(Tools.dip2px(context,1));
				// Joins point i to point i-1. x for index i is txtw/2+psize/2+txtw*i, so points
				// step 10dp regardless of the view width.
				canvas.drawLine(txtw/2+psize/2+txtw*i,psize/2+height-Integer.parseInt(aa[1])*pheight,txtw/2+psize/2+txtw*(i-1), psize/2+height-Integer.parseInt(aa2[1])*pheight, p);
			}
			p.setColor(Color.parseColor("#eb751b"));
			p.setAntiAlias(true);
			canvas.drawCircle(txtw/2+psize/2+txtw*i,psize/2+height-Integer.parseInt(aa[1])*pheight, Tools.dip2px(context,4), p);
		}
		// Uses the same x positions as the first series, so equal indexes line up vertically.
		for(int i=0;i<msglist2.size();i++){
			String[] aa=msglist2.get(i).split(":");
			if(i>0)
			{
				String[] aa2=msglist2.get(i-1).split(":");
				p.setColor(Color.GREEN);
				p.setStrokeWidth(Tools.dip2px(context,1));
				canvas.drawLine(txtw/2+psize/2+txtw*i,psize/2+height-Integer.parseInt(aa[1])*pheight,txtw/2+psize/2+txtw*(i-1), psize/2+height-Integer.parseInt(aa2[1])*pheight, p);
			}
			p.setColor(Color.GREEN);
			p.setAntiAlias(true);
			canvas.drawCircle(txtw/2+psize/2+txtw*i,psize/2+height-Integer.parseInt(aa[1])*pheight, Tools.dip2px(context,4), p);
		}

	}
	public void onTextDraw(Canvas canvas, Rect targetRect, String testString) {
		  Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG); 
		    paint.setStrokeWidth(Tools.dip2px(context,1));
		    paint.setTextSize(Tools.dip2px(context,12));   
		    paint.setColor(Color.GRAY);   
		    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();  
		    // Vertical centering: half the spare height above the glyph box, minus the negative
		    // top metric, gives the baseline.
		    int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		    paint.setTextAlign(Paint.Align.CENTER);   
		    canvas.drawText(testString, targetRect.centerX(), baseline, paint);
	}
}

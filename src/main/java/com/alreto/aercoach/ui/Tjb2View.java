/*
 * Draws a line chart on a white background: five evenly spaced gray grid lines, then one green dot
 * per entry, each joined to the previous dot. refview copies the caller's list and invalidates, so
 * the next onDraw reads the new data. maxvalue is the value that rises the full grid height.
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

public class Tjb2View extends LinearLayout {
	/**
	 * Each entry is "label:value", and only the integer after the colon is plotted.
	 */
	List<String> msglist=new ArrayList<String>();
	Context context;
	public int maxvalue=100;

	public Tjb2View(Context context) {
		super(context);
        this.context=context;
		setBackgroundColor(Color.WHITE);
		invalidate();
	}

	public Tjb2View(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		//画背景格子
		Paint p=new Paint();
		// A 20dp margin: half of it is left above and to the left of the grid, and the full amount
		// at the right.
		int psize=Tools.dip2px(context,20);
		int height=getMeasuredHeight()-psize;
		int width=getMeasuredWidth()-psize;
		System.out.println(height+":"+width);
		p.setColor(Color.LTGRAY);
		int txtw=Tools.dip2px(context,10);
		int xxh=height/4;
		int maxh=0;
		for(int i=0;i<5;i++){
			p.setStrokeWidth(Tools.dip2px(context,1));
	        canvas.drawLine(psize/2,psize/2+xxh*i, width , psize/2+xxh*i, p);
	        maxh=xxh*i;
		}
		// Pixels per unit. With height 400, xxh is 100 and maxh is 400, so a maxvalue of 100 gives
		// 4 and a value of 25 sits 100px above the bottom line.
		float pheight=maxh*1.0f/maxvalue;
		for(int i=0;i<msglist.size();i++){
			// An entry with no colon or with a non-integer value throws here during drawing.
			String[] aa=msglist.get(i).split(":");
			if(i>0)
			{
				String[] aa2=msglist.get(i-1).split(":");
				p.setColor(Color.GREEN);
				p.setStrokeWidth(Tools.dip2px(context,1));
				// x steps 10dp per index whatever the view width, and y grows upward from the
				// bottom line.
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
		    // Centers the glyph box in the rect. fontMetrics.top is negative, so subtracting it
		    // moves the baseline down from the top of the box.
		    int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		    paint.setTextAlign(Paint.Align.CENTER);   
		    canvas.drawText(testString, targetRect.centerX(), baseline, paint);
	}
}

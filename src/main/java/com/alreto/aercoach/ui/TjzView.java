/*
 * Draws a simple bar chart on a white layout from strings shaped "label:code,value". It draws five
 * evenly spaced gray gridlines, a centered gray label under each column, and a thin bar for each
 * entry. Bar height scales value against maxvalue, and bar color depends on code. refview replaces
 * the list and invalidates, so the next onDraw redraws from it, and onTextDraw centers each label
 * in its cell.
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

public class TjzView extends LinearLayout {
	List<String> msglist = new ArrayList<String>();
	/**
	 * Value that reaches the top gridline; e.g. with a 400 px plot, xxh is 100 and a value of 200
	 * rises 200 px.
	 */
	int maxvalue = 400;
	
	Context context;
	public TjzView(Context context) {
		super(context);
		this.context = context;
		// A LinearLayout skips onDraw unless it has a background, so this color is also what lets
		// the chart draw.
		this.setBackgroundColor(Color.WHITE);

		msglist.add("8月1号:1,100");
		msglist.add("8月2号:2,200");
		msglist.add("8月3号:3,300");	
		this.invalidate();

	}
 
	public TjzView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setBackgroundColor(Color.WHITE);
		
		this.invalidate();
	}
	/**
	 * 刷新
	 * @param list
	 */
	public void refview(List<String> list){
		msglist.clear();
		msglist.addAll(list);
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		Paint paint = new Paint();
		int psize = Tools.dip2px(context, 20);
		
		// Leaves psize/2 on top and room below for the label row, which spans psize/2+height to
		// psize*3+height.
		int height = this.getMeasuredHeight()-psize-psize*2;
		int width = this.getMeasuredWidth()-psize;
		
		System.out.println(height+":"+width);
		
		paint.setColor(Color.LTGRAY);
		// Each entry gets an equal-width column; an empty list sets 0 so no division by zero
		// happens.
		int txtw = msglist.isEmpty() ? 0 : width/msglist.size();
		
		int xxh = height/4;
		for (int i=0;i<5;i++){
			paint.setStrokeWidth(Tools.dip2px(context, 1));
			canvas.drawLine(psize/2, psize/2+xxh*i, width, psize/2+xxh*i, paint);
		}		
		// Pixels per unit of value: the four gridline gaps cover maxvalue, e.g. xxh 100 gives
		// 400/400 = 1.0.
		float pheight = xxh*4*1.0f/maxvalue;
		System.out.println(pheight);
		for (int i=0;i<msglist.size();i++){				
			String item = msglist.get(i);
			// Splitting "A:2,150" gives label "A", code "2" and value 150; an entry without ':' or
			// ',' throws, and a non-number value throws in parseInt.
			String[] t = item.split(":");
			String[] tem = t[1].split(",");
			paint.setColor(Color.LTGRAY);
			onTextDraw(canvas, new Rect(psize/2+txtw*i,psize/2+height,psize/2+txtw*(i+1),psize*3+height), t[0]);

			// The bar is 5 dp wide, starts at the column's center and rises from the baseline by
			// value*pheight.
			Rect rect = new Rect(txtw/2+psize/2+txtw*i,  (int)(psize/2+height-Integer.parseInt(tem[1])*pheight), txtw/2+psize/2+txtw*i+Tools.dip2px(context, 5), psize/2+height);
			// Any other code keeps the light gray set above.
			if (tem[0].equals("1")){
				paint.setColor(Color.parseColor("#f2a94a"));
			}else if (tem[0].equals("2")){
				paint.setColor(Color.parseColor("#eb751b"));
			}else if (tem[0].equals("3")){
				paint.setColor(Color.parseColor("#dc5a20"));
			}

			
			canvas.drawRect(rect, paint);
		}
	}

	/**
	 * Centers text in targetRect; fontMetrics.top is negative, so the baseline puts the glyph box
	 * midway, e.g. rect 0..40 with top -30 and bottom 8 gives (40-8-30)/2+30 = 31.
	 */
	public void onTextDraw(Canvas canvas,Rect targetRect,String testString){

		// 创建画笔
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeWidth(Tools.dip2px(context, 1));
		mPaint.setTextSize(Tools.dip2px(context, 12));
		mPaint.setColor(Color.GRAY);

		// 获得画笔的边界水平线对象
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
	  
		// 计算画笔居中显示的位置
		int baseline = targetRect.top
		    + (targetRect.bottom - targetRect.top - fontMetrics.bottom
		        + fontMetrics.top)
		    / 2
		    - fontMetrics.top;
	  
		// 设置画笔居中显示
		mPaint.setTextAlign(Paint.Align.CENTER);

		// 在指定的矩形区域中居中显示文字

		// 注意：画文字的baseline而不是文字的顶部
		canvas.drawText(testString, targetRect.centerX(), baseline, mPaint);
	}
}

/*
 * Draws a bar chart from "label:value" strings. refview replaces the entries and invalidates, and
 * onDraw draws five horizontal grid lines plus one 5dp-wide bar per entry, coloured by position.
 * Bars are scaled so maxvalue reaches the top grid line, and onTextDraw centres a string in a
 * rectangle.
 */
package com.alreto.aercoach.ui;

import android.annotation.SuppressLint;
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

public class Tjz2View extends LinearLayout{
	
	List<String> msglist = new ArrayList<String>();
	int maxvalue=400;
	Context context;
	/**
	 * The layout-inflated constructor starts with an empty list and a white background.
	 */
	public Tjz2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.setBackgroundColor(Color.WHITE);
		this.invalidate();
	}
	public Tjz2View(Context context){
		super(context);
		this.context=context;
		msglist.add("8月1号:100");
		msglist.add("8月2号:200");
		msglist.add("8月3号:300");
		// A transparent background. The three seeded entries give onDraw data before refview.
		this.setBackgroundColor(Color.TRANSPARENT);
		this.invalidate();
	}
	public void refview(List<String> list){		
		msglist.clear();
		msglist.addAll(list);		
		this.invalidate();		
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		int px = Tools.dip2px(context, 20);
		int height = this.getMeasuredHeight() - px;
		int width = this.getMeasuredWidth() - px;
		System.out.println(height+":"+width);
		p.setColor(Color.GRAY);
		// Each entry gets an equal share of the width; an empty list gives 0.
		int pxk = msglist.isEmpty() ? 0 : width/msglist.size();
		//画线
		int minh=0;
		// After the loop minh equals 4*minheight, the distance from the top line to the bottom
		// line. Example: a height of 400 with maxvalue 100 gives obb 4, so a value of 50 draws a
		// 200 px bar.
		int minheight = height/4;
		for(int i=0;i<5;i++){
			p.setStrokeWidth(Tools.dip2px(context, 1));
			canvas.drawLine(px/2, px/2+i*minheight,width, px/2+i*minheight, p);
			minh = minheight*i;
		}
		//算出单位数值对应的高度
		float obb = minh*1.0f/maxvalue;
		System.out.println(obb);
		//画柱子
		for(int i=0;i<msglist.size();i++){
			// Each entry must contain ':' followed by an integer, otherwise indexing or
			// Integer.parseInt throws. Bar i starts at px/2 + pxk/2 + i*pxk and runs down to the
			// baseline at px/2 + height.
			String[] aa = msglist.get(i).split(":");
			Rect rect = new Rect((px/2+pxk/2+i*pxk),
					(int)(px/2+height - Integer.parseInt(aa[1])*obb),
					(px/2+pxk/2+i*pxk+Tools.dip2px(context, 5)),(px/2+height));			
			// The first two bars get their own colours, and every later bar shares the third.
			if (i == 0) {
				p.setColor(Color.parseColor("#ef9d37"));
			} else if (i == 1) {
				p.setColor(Color.parseColor("#c06cff"));
			} else {
				p.setColor(Color.parseColor("#9c9bf9"));
			}
			canvas.drawRect(rect, p);
		}
		
	}
	

	/**
	 * The baseline centres the font's top-to-bottom box vertically. Example: a rect from 0 to 40
	 * with font top −30 and bottom 8 gives (40−8−30)/2 + 30 = 31.
	 */
	public void onTextDraw(Canvas canvas, Rect targetRect, String testString) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(Tools.dip2px(context, 1));
		paint.setTextSize(Tools.dip2px(context, 12));
		paint.setColor(Color.GRAY);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int baseline = targetRect.top
				+ (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top)
				/ 2 - fontMetrics.top;
		// 下面这行是实现水平居中，drawText对应改为传入targetRect.centerX()
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(testString, targetRect.centerX(), baseline, paint);
	}
}

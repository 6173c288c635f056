/*
 * Draws a round dial: a disc colored by type, a wedge in the next color sweeping startAngle
 * degrees clockwise from the top, a white inner disc that leaves only an outer ring, and a bitmap
 * rotated by the same angle. Callers set the public fields, then invalidate to redraw.
 */
package com.alreto.aercoach.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alreto.aercoach.R;
import com.alreto.tools.Tools;

public class SportConView extends View {
	/**
	 * Picks both the disc and the wedge colors; values outside 1 to 3 leave the paint at its
	 * default color.
	 */
	public int type=1;
	public int startAngle=0;
	Context context;
	public SportConView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
    protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		int height= getMeasuredHeight();
		int width= getMeasuredWidth();
		Paint p=new Paint();
		if(type==1)
		p.setColor(Color.parseColor("#48a719"));
		else if(type==2)
		p.setColor(Color.parseColor("#dce125"));
		else if(type==3)
		p.setColor(Color.parseColor("#ef9e35"));
		canvas.drawCircle(width/2, height/2, width/2, p);
		if(type==1)
		p.setColor(Color.parseColor("#dce125"));
		else if(type==2)
		p.setColor(Color.parseColor("#ef9e35"));
		else if(type==3)
		p.setColor(Color.parseColor("#df3d3d"));
		// Starting at -90 puts the wedge's edge at twelve o'clock, and useCenter true fills it as
		// a pie slice.
		canvas.drawArc(new RectF(0, 0, width, height), -90, startAngle, true, p);
		p.setColor(Color.WHITE);
		// This radius is 40dp less than the outer one, so only a 40dp ring of disc and wedge stays
		// visible.
		canvas.drawCircle(width/2, height/2, (width-Tools.dip2px(context, 80))/2, p);
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.littleperson);   
		// Maps the bitmap width to the view width, e.g. a 400px view over a 200px bitmap gives 2.
		float scal= (width*1.0f)/(bmp.getWidth());
		Matrix matrix = new Matrix();  
		matrix.setTranslate(0,0);  
        // The rotation is about the bitmap's own center and is applied before the scale, so the
        // image turns in place.
        matrix.preRotate(startAngle, bmp.getWidth()/2, bmp.getHeight()/2);
        matrix.postScale(1*scal, 1*scal);
		canvas.drawBitmap(bmp, matrix, null);  
	}
}

/*
 * Compound view that inflates a two-text layout into itself and offers refview to set both texts
 * at once. Each constructor inflates and looks up the two TextViews, so refview can be called
 * right after construction.
 */
package com.alreto.aercoach.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreto.aercoach.R;

public class TjUp2View extends LinearLayout{
	Context context;
	TextView contxt1,contxt2;
	public TjUp2View(Context context) {
		super(context);
        this.context=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tjup2view, this);
		contxt1=(TextView) this.findViewById(R.id.contxt1);
		contxt2=(TextView) this.findViewById(R.id.contxt2);
	}
	/**
	 * Sets the first and second text. It uses the TextViews cached by the constructor rather than
	 * looking them up on each call.
	 */
	public void refview(String msg1,String msg2){
		contxt1.setText(msg1);
		contxt2.setText(msg2);
	}
	public TjUp2View(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tjup2view, this);
		contxt1=(TextView) this.findViewById(R.id.contxt1);
		contxt2=(TextView) this.findViewById(R.id.contxt2);
	}

}

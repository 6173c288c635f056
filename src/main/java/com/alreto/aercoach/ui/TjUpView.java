/*
 * Single-text compound view: each constructor inflates the layout into this LinearLayout and
 * caches its TextView, which refview then updates.
 */
package com.alreto.aercoach.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreto.aercoach.R;

public class TjUpView extends LinearLayout{
	Context context;
	TextView contxt;
	public TjUpView(Context context) {
		super(context);
        this.context=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tjupview, this);
		contxt=(TextView) this.findViewById(R.id.contxt);
	}
	/**
	 * Replaces the cached TextView's text. The view is found once in the constructor, not on each
	 * call, so this only sets text.
	 */
	public void refview(String msg){
		contxt.setText(msg);
	}
	public TjUpView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tjupview, this);
		contxt=(TextView) this.findViewById(R.id.contxt);
	}

}

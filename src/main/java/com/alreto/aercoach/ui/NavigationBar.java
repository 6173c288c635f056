package com.alreto.aercoach.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreto.action.MyOnClickListener;
import com.alreto.aercoach.R;

/**
 * Title bar of the screens: inflates navigationbar with a title, a back button and a text button
 * on the left, and a text button and an image button on the right. The buttons stay hidden until
 * a screen shows them.
 */
public class NavigationBar extends RelativeLayout {
	Button leftbtn;
	Button left2btn;
	TextView titletxt;
	Button right1btn;
	ImageButton right2btn;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.navigationbar, this);
		leftbtn = (Button) findViewById(R.id.nav_btn_left);
		left2btn = (Button) findViewById(R.id.nav_btn_left2);
		titletxt = (TextView) findViewById(R.id.nav_title);
		right1btn = (Button) findViewById(R.id.nav_btn_right1);
		right2btn = (ImageButton) findViewById(R.id.nav_btn_right2);
		backColor(1);
	}

	public void setTitle(String title) {
		titletxt.setText(title);
	}

	// 2 is the colour of the sleep screens, any other type the default bar colour.
	public void backColor(int type) {
		if (type == 2) {
			setBackgroundColor(Color.rgb(0x3a, 0x36, 0x7e));
		} else {
			setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
		}
	}

	public void showLeftBtn(boolean show) {
		leftbtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// 0 shows the back button, 1 the text button.
	public void showLeftbtn(int which) {
		leftbtn.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
		left2btn.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
	}

	public void setLeftBtn(String text) {
		left2btn.setText(text);
	}

	public void setLeftOnClickListener(final MyOnClickListener listener) {
		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void setLeft2OnClickListener(final MyOnClickListener listener) {
		left2btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	// 0 shows the text button, 1 the image button.
	public void showRightbtn(int which) {
		right1btn.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
		right2btn.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
	}

	public void setRightText(String text) {
		right1btn.setText(text);
	}

	public void setRightImage(int resId) {
		right2btn.setImageResource(resId);
	}

	public void setRight1OnClickListener(final MyOnClickListener listener) {
		right1btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void setRight2OnClickListener(final MyOnClickListener listener) {
		right2btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}

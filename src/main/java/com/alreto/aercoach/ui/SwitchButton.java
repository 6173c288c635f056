package com.alreto.aercoach.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alreto.action.OnChangeListener;

/**
 * An on/off switch: a green track with the knob on the right when on, a grey track with the knob
 * on the left when off. A click toggles it and tells the OnChangeListener; setmSwitchOn only
 * shows a state.
 */
public class SwitchButton extends View {
	boolean mSwitchOn = false;
	OnChangeListener onChangeListener;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setmSwitchOn(boolean on) {
		mSwitchOn = on;
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	@Override
	public boolean performClick() {
		mSwitchOn = !mSwitchOn;
		invalidate();
		if (onChangeListener != null) {
			onChangeListener.onChange(this, mSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		paint.setColor(mSwitchOn ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xbb, 0xbb, 0xbb));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float cx = mSwitchOn ? w - r : r;
		canvas.drawCircle(cx, r, r - h / 10f, paint);
	}
}

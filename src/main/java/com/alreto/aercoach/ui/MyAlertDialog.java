/*
 * Wraps a Dialog in a chained builder. builder() inflates the layout, hides the title and both
 * buttons and creates the Dialog, and the setters then fill in and reveal parts, so builder() must
 * come first. show() only displays what the chain has set up.
 */
package com.alreto.aercoach.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreto.aercoach.R;

/**
 * A dialog with a title, a view of the caller's and up to two buttons. A button shows once it is
 * set; a tap runs its listener, then closes the dialog.
 */
public class MyAlertDialog {
	Context context;
	Dialog dialog;
	TextView txt_title;
	LinearLayout dialog_Group;
	Button btn_neg;
	Button btn_pos;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		// The title and both buttons start GONE, so any part that is never set takes no space.
		txt_title.setVisibility(View.GONE);
		dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// The dialog takes 85% of the screen's width.
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setText(title);
		// A null or empty title hides the title again, even after an earlier title was shown.
		txt_title.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);
		return this;
	}

	public MyAlertDialog setView(View view) {
		// Each call appends another view, so views stack in the order of the calls.
		dialog_Group.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, final OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setVisibility(View.VISIBLE);
		btn_neg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs before the dismiss and receives the button itself as
				// v.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, final OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setVisibility(View.VISIBLE);
		btn_pos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with the negative button, the listener runs first and the dialog closes after
				// it.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}

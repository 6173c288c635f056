/*
 * Builds a bottom sheet in steps that must run in order. builder() inflates the layout and creates
 * the Dialog, so setCancelable and setCanceledOnTouchOutside need it to have run first.
 * addSheetItem only records items, and show() turns each recorded item into a row before showing
 * the dialog. The cancel row dismisses without calling any item listener.
 */
package com.alreto.aercoach.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreto.aercoach.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen with a cancel row. builder() makes the dialog,
 * the items are added in order, and a tap on an item calls its listener with its place counted
 * from 1, then closes the sheet.
 */
public class ActionSheetDialog {
	Context context;
	Dialog dialog;
	LinearLayout lLayout_content;
	List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		// Forcing the full screen width, together with the MATCH_PARENT window layout below, makes
		// the sheet span edge to edge.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom gravity places the sheet at the lower edge of the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Converts 14 dp to pixels; at density 2.0 the padding is 28 px.
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < sheetItemList.size(); i++) {
			// Each row's listener keeps its own final copy of its place; with three items, tapping
			// the second calls onClick(2).
			final int index = i + 1;
			final SheetItem sheetItem = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(sheetItem.color.color);
			textView.setBackgroundColor(Color.WHITE);
			textView.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Leaves a 1 px gap below each white row.
			lp.bottomMargin = 1;
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item's listener runs before the dialog is dismissed.
					sheetItem.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView, lp);
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		/**
		 * Blue is the only colour, and its packed int from Color.rgb is used directly as the text
		 * colour.
		 */
		Blue(Color.rgb(0x03, 0x7b, 0xff));

		int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}
}

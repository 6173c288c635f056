package com.alreto.aercoach.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given style; the callers add their own content view (customdialog2).
 */
public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}

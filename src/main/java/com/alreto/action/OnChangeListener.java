/*
 * Callback that reports a SwitchButton and the on or off state it switched to.
 */
package com.alreto.action;

import com.alreto.aercoach.ui.SwitchButton;

public interface OnChangeListener {
	public void onChange(SwitchButton sb, boolean state);
}

/*
 * Declares a LinearLayout subclass that only passes its inflation arguments up, plus a listener
 * with one callback for opening and one for closing.
 */
package com.rentanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel that slides open and closed. The screens take its open and close events through
 * {@link OnPanelListener}; no layout of theirs places one yet.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Inflates three buttons into itself and starts hidden. Each button maps to a reader action by its
 * position in two parallel arrays. A click runs that action through ZLApplication, and show
 * refreshes every button's enabled state before the panel appears.
 */
package com.zalratec.books.talrarel.client.epub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.zalratec.books.talrarel.ui.R;

import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * The text search bar: find previous, find next and close, each running the reader action of
 * the same name. A button is enabled only while its action can run.
 */
public class ControlPanel extends LinearLayout implements View.OnClickListener {
	private static final int[] BUTTONS = { R.id.SearchBookContentPre, R.id.SearchBookContentNext, R.id.SearchBookContentClose };
	/**
	 * ACTIONS[i] belongs to BUTTONS[i]; a new button needs its action at the same index.
	 */
	private static final String[] ACTIONS = { "findPrevious", "findNext", "clearFindResults" };

	public ControlPanel(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.control_panel, this, true);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		setVisibility(GONE);
	}

	public void show(boolean animate) {
		updateStates();
		setVisibility(VISIBLE);
		if (animate) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(300);
			startAnimation(fadeIn);
		}
	}

	public void hide(boolean animate) {
		// animate is ignored: hiding is always immediate.
		setVisibility(GONE);
	}

	public void updateStates() {
		for (int i = 0; i < BUTTONS.length; i++) {
			// States are read only here, so they go stale while the panel is visible unless
			// updateStates is called again.
			findViewById(BUTTONS[i]).setEnabled(ZLApplication.Instance().isActionEnabled(ACTIONS[i]));
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (v.getId() == BUTTONS[i]) {
				ZLApplication.Instance().doAction(ACTIONS[i]);
			}
		}
	}
}

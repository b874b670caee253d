/*
 * Stand-in for the reader engine's application object: one per process, it holds the current
 * view, runs the actions named by id and keeps the button panels it hides and updates.
 */
package org.geometerplus.zlibrary.core.application;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextView;

public abstract class ZLApplication {
	public interface ButtonPanel {
		void hide();

		void updateStates();
	}

	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private final HashMap<String, Runnable> myActions = new HashMap<String, Runnable>();
	private final List<ButtonPanel> myPanels = new ArrayList<ButtonPanel>();
	private ZLTextView myView;
	protected Activity myActivity;
	private View myWidget;

	protected ZLApplication() {
		ourInstance = this;
	}

	/** The reading activity and the widget that shows the current view. */
	public void attach(Activity activity, View widget) {
		myActivity = activity;
		myWidget = widget;
	}

	public ZLTextView getCurrentView() {
		return myView;
	}

	protected void setView(ZLTextView view) {
		myView = view;
	}

	public void repaintView() {
		if (myWidget != null) {
			myWidget.postInvalidate();
		}
	}

	protected void addAction(String id, Runnable action) {
		myActions.put(id, action);
	}

	/**
	 * Any registered action counts as enabled here; in FBReader each action decides for itself
	 * whether it is enabled.
	 */
	public boolean isActionEnabled(String id) {
		return myActions.containsKey(id);
	}

	public void doAction(String id) {
		if (isActionEnabled(id)) {
			myActions.get(id).run();
			for (ButtonPanel panel : myPanels) {
				panel.updateStates();
			}
		}
	}

	public void registerButtonPanel(ButtonPanel panel) {
		myPanels.add(panel);
	}

	protected void hideButtonPanels() {
		for (ButtonPanel panel : myPanels) {
			panel.hide();
		}
	}

	/** Opens the book file the activity was started for. */
	public abstract void openFile(String path);

	/** Keeps the reading position of the open book. */
	public abstract void storePosition();
}

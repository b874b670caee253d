package com.rentanix.android.ui;

/**
 * @ClassName ScrollListener
 * @PackageName com.rentanix.android.ui
 * @Description The current scroll listener
 * 
 */
public interface ScrollListener {
	/** 每个要加入viewflow的子view，都需要有这个tag，并且该tag的value是个ScrollListener */
	public static final Object TAG_SCROLL_LISTENER = new Object();

	/**
	 * Return true to let the container take the drag. Velocities are in pixels per second.
	 */
	public boolean canScroll(int currentX, int currentY, int velocityX,
			int velocityY);
}

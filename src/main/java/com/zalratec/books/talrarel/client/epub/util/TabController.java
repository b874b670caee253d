/*
 * Lays out its children as a row of equal-width tabs and tracks which one is selected.
 * onFinishInflate tags each child with its index and attaches a shared click listener. A click, or
 * setSelectedIndex, unselects the old child, selects the new one, stores the index and reports
 * both indices to the listener. Measuring and layout both read child 0, so at least one child is
 * required.
 */
package com.zalratec.books.talrarel.client.epub.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TabController extends ViewGroup {
    
	public interface OnTabChangeListener {
		public void onSelectedTabIndexChanged(int selectedIndex, int lastTabIndex);
	}
	
	private OnTabChangeListener mTabChangeListener;	
	/**
	 * -1 means nothing is selected yet. getChildAt(-1) returns null, so the first selection has
	 * nothing to unselect and the listener receives -1 as the previous index.
	 */
	private int mSelectedIndex = -1;
	private final OnClickListener tabClicked = new OnClickListener() {    	
		@Override
		public void onClick(View v) {
			// Relies on the Integer index tag that onFinishInflate put on each child.
			final int selectedTabIndex = (Integer)v.getTag();
			int mLastTabIndex = mSelectedIndex;
			View view = getChildAt(mLastTabIndex);
			if (view != null)
				view.setSelected(false);
			
			view = getChildAt(selectedTabIndex);
			if (view != null)
				view.setSelected(true);
				
			mSelectedIndex = selectedTabIndex;
			
			if (mTabChangeListener != null)
				mTabChangeListener.onSelectedTabIndexChanged(selectedTabIndex, mLastTabIndex);			
		}    	
	};

	public TabController(Context context) {
		super(context);
	}
	
    public TabController(Context context, AttributeSet attrs) {
       super(context, attrs);        
    }

    public TabController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    public void setOnTabChangeListener (OnTabChangeListener listener) {
    	mTabChangeListener = listener;
    }
    
    public int getSelectedIndex() {
    	return mSelectedIndex;
    }
    
    /**
     * An index with no child only clears the old selection, yet it is still stored and reported to
     * the listener, even when it equals the current one.
     */
    public void setSelectedIndex(int index) {
    	int lastTabIndex = mSelectedIndex;
    	mSelectedIndex = index;
    	View view = getChildAt(lastTabIndex);
    	if (view != null)
    		view.setSelected(false);
    	
    	view = getChildAt(index);
    	if (view != null)
    		view.setSelected(true);
    		
    	if (mTabChangeListener != null)
    		mTabChangeListener.onSelectedTabIndexChanged(index, lastTabIndex);    	
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {    	
    	View v = getChildAt(0);
    	int childCount = getChildCount();
    	
    	final int width = v.getMeasuredWidth();
    	final int height = v.getMeasuredHeight(); 	
    	final int tabHeight = getHeight() - getPaddingTop() - getPaddingBottom();
    	// Example: width 330 with 15 padding on each side and 3 children gives tabWidth 100, with
    	// children at x 15, 115 and 215. Any remainder of the division is left empty at the right.
    	final int tabWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / childCount;

    	final int paddingLeft = getPaddingLeft();
    	int t1 = (tabWidth - width)/2;
    	int t2 = (tabHeight - height)/2;
    	int x = paddingLeft;
    	
    	// Each tab gets an equal share of the available width
    	for (int i=0; i < childCount; i++) {
    		v = getChildAt(i);
    		v.layout(x, 0, x + tabWidth, tabHeight);            	
    		x = x + tabWidth;     	               
    	}    	
    }
    
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
		int width = 0;
		int height = 0;
				
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		
		View v = getChildAt(0);				
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int w = v.getMeasuredWidth();
		int h = v.getMeasuredHeight();
		
		for (int i = 1; i < getChildCount(); i++) {
			v = getChildAt(i);                		
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);                	
        }
	                
		// The desired width is the padding plus the first child's unconstrained width times the
		// child count. The desired height is the padding plus the first child's height.
		// resolveSize then fits both to the parent's specs.
		width += w*getChildCount();
		h += height;
	
        	
		width = resolveSize(width, widthMeasureSpec);
		h = resolveSize(h, heightMeasureSpec);          
		setMeasuredDimension(width, h);
        	
    }
	
    @Override
    protected void onFinishInflate() {
		super.onFinishInflate();
		
		final int childCount = getChildCount();
		
		for (int i=0; i < childCount; i++) {
			View view = getChildAt(i);
			view.setTag(i);
			view.setOnClickListener(tabClicked);
		}
	}
    
	public View getTabItemAtIndex(int index) {
		 return getChildAt(index);		
	}

	
}

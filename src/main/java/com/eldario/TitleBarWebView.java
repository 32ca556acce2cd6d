package com.eldario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * WebView that shows a title bar above the page content, scrolling away with it. It uses
 * setEmbeddedTitleBar when reflection finds it; otherwise it hosts the bar as a child and offsets
 * scrolling, drawing and touch by the bar's visible height.
 */
public class TitleBarWebView extends WebView {
    private static final String TAG = "TitleBarWebView"; 
    
    private Method mNativeGetVisibleTitleHeightMethod;

    View mTitleBar;  // Title bar.
    /**
     * Captured when a gesture starts and held while moving, so touch Y does not jump as the bar
     * scrolls away.
     */
    int mTitleBarOffs; // adjust for title bar towards status bar
    boolean mTouchInTitleBar;  // (shortcut) Was the last touch in the title bar?
    boolean mTouchMove;        // (shortcut) moving.

    // Simple class to intercept ACTION_UP events coming back from
    // the embedded title bar.
    class TouchBlockView extends FrameLayout {
        final TitleBarWebView owner;
        
        public TouchBlockView(TitleBarWebView wv, Context context) {
            super(context);
            owner = wv;
        }
            
        // Only passes events on while the touch started in the title bar.
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean rval = false;
            // Events from gestures that began outside the bar are swallowed. UP and CANCEL clear
            // the flag, which ends routing to the bar.
            if (owner.mTouchInTitleBar) {
		        switch (ev.getActionMasked()) {
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		                owner.mTouchInTitleBar = false;
		                break;
		        }
                rval = super.dispatchTouchEvent(ev);
            }
       		return rval;
        }            
    }
    
    public TitleBarWebView(Context context) {
		super(context);
		init();
	}

	public TitleBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBarWebView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Use this instead of the constructors so Jelly Bean and later get JBTitleBarWebView.
	 */
	public static TitleBarWebView getInstance(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return new JBTitleBarWebView(context);
        return new TitleBarWebView(context);
	}


	
	private int getTitleHeight() {
	    return (mTitleBar != null ? mTitleBar.getHeight() : 0);
	}

	/**
	 * View height minus a horizontal scrollbar that does not overlay the content.
	 */
	private int getViewHeightWithTitle() {
	    int height = getHeight();
	    if (isHorizontalScrollBarEnabled() && !overlayHorizontalScrollbar()) {
	        height -= getHorizontalScrollbarHeight();
	    }
	    return height;
	}	

	private void init() {
		// Cache the hidden native getVisibleTitleHeight() method.
	    try {
	        mNativeGetVisibleTitleHeightMethod = WebView.class.getDeclaredMethod("getVisibleTitleHeight");
	    } catch (NoSuchMethodException ex) {
	        // It's ok if we don't have it, as we just swallow it and
	        // ignore it.
	        Log.w(TAG, "Could not retrieve native hidden getVisibleTitleHeight method");
	    }
	}

    private Rect mClipBounds = new Rect();
    private Matrix mMatrix = new Matrix();
	/**
	 * Places the bar at content (0, 0), full width, replacing any previous bar; null removes it.
	 * On JB+ mTitleBar holds the TouchBlockView wrapper, so height and touches use the wrapper.
	 */
	private void setEmbeddedTitleBarJellyBean(View title) {
        if (mTitleBar != title) {
            if (mTitleBar != null) {
                // A wrapper lets its bar go, so the same bar can be embedded again.
                if (mTitleBar instanceof TouchBlockView) {
                    ((TouchBlockView) mTitleBar).removeAllViews();
                }
                removeView(mTitleBar);
            }
            if (title != null) {
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // BlockTouch the embedded title bar (JB+)
                    TouchBlockView p = new TouchBlockView(this, getContext());
                    FrameLayout.LayoutParams fpp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.addView(title, fpp);
                    addView(p, lp);
                    title = p;
                } else {
                    addView(title, lp);
                }
            }
            mTitleBar = title;
        }
    }


	
	@Override
    protected int computeVerticalScrollExtent() {
        if (mTitleBar == null) {
        	return super.computeVerticalScrollExtent();
        }

        // Compensate for the visible title height.
        final int windowHeight = getViewHeightWithTitle();
        // Example: an 800 px view with a 60 px bar scrolled by 20 gives 800 - 40 = 760.
        final int offs =  getVisibleTitleHeightCompat();
        return windowHeight - offs;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        if (mTitleBar == null) {
        	return super.computeVerticalScrollOffset();
        }

      // Offset counts from below the bar and stays 0 while the bar is on screen. Example: scrollY
      // 100 with a 60 px bar gives 40.
      return Math.max(getScrollY() - getTitleHeight(), 0);
    }


	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

	    boolean rval;
		if (mTitleBar == null) {
		    rval = super.dispatchTouchEvent(ev);
        }	else {

	        final int scrollY = getScrollY();
	        final int titleOffset = getVisibleTitleHeightCompat();
	        final float curX = ev.getX();
	        final float curY = ev.getY();
		    switch (ev.getActionMasked()) {
		        case MotionEvent.ACTION_DOWN:
		          // Set only on ACTION_DOWN; the whole gesture then goes to the bar, up to UP or CANCEL.
		          if (curY <= titleOffset) {
		            mTouchInTitleBar = true;
		          } // if
		          break;
		
		        case MotionEvent.ACTION_MOVE:
		          mTouchMove = true;
		          break;
		
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		          mTouchMove = false;
		          break;
		    } // switch
		
		    if (mTouchInTitleBar) {
		        // The bar sits at content y = 0, so adding scrollY gives its local Y. A touch at
		        // 10 with scrollY 20 becomes 30.
		        ev.setLocation(curX, curY + scrollY);
		        rval = mTitleBar.dispatchTouchEvent(ev);
		        // The gesture ends here too for a bar that is not in a TouchBlockView.
		        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
		            mTouchInTitleBar = false;
		        }
		    }
		    else {
		    	// Shift the touch position by the visible title bar height.
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			    	if (!mTouchMove) {
			    		mTitleBarOffs = getVisibleTitleHeightCompat();
 			    	}
			    	
			        // Clamp so touches over the bar's area never get a negative Y.
			        float newLocationY = curY - mTitleBarOffs;
			        if (newLocationY < 0) {
			        	newLocationY = 0;
			        } // of if
			
			        ev.setLocation(curX, newLocationY);
		        } // of if
		        rval = super.dispatchTouchEvent(ev);
	        }
	    } // if

	    return rval;        
	}
	
	@Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // save and restore confine the matrix change to this child.
        canvas.save();
         
        if (child == mTitleBar) {
        	// Keep the title bar aligned with the horizontal scroll position.
            mTitleBar.offsetLeftAndRight(getScrollX() - mTitleBar.getLeft());

             if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        	// Make Title bar is translated with content.
			   	mMatrix.set(canvas.getMatrix());
		        mMatrix.postTranslate(0, -getScrollY());
		        canvas.setMatrix(mMatrix);
             }
         } 
        
        boolean rval = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        
        return rval;
	}

    /**
     * Uses the native hidden method getVisibleTitleHeight() when it is available and no title bar is embedded.
     * @see #onDraw(Canvas)
     * @return The return value of getVisibleTitleHeight(), otherwise the visible height of the embedded title bar.
     */
    protected int getVisibleTitleHeightCompat() {
        // The native height is used only when no bar is embedded. Reflection errors fall through
        // to the computed height.
        if (mTitleBar == null && mNativeGetVisibleTitleHeightMethod != null) {
	        try {
             	return (Integer) mNativeGetVisibleTitleHeightMethod.invoke(this);
	        } catch (Exception ex) {
	        }
    	}
	    
        // returns the (adjusted) height (visible area from top)
        return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
    }
	
	@Override
    protected void onDraw(Canvas canvas) {

    	// Before JB, content is clipped to the viewport and drawn below the visible part of the
    	// bar; from JB on, drawing is unchanged.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		super.onDraw(canvas);
    	} else {
	        canvas.save();
	TitleBar(canvas);
	
	        super.onDraw(canvas);
	        canvas.restore();
    	}
    }

    /**
     * Clips to the viewport in content coordinates, then shifts the content down by the visible
     * bar height. The caller must restore the canvas.
     */
    private void TitleBar(Canvas canvas) {
        if (mTitleBar != null) {
        	// put title bar on top

        	int top = getScrollY();
	        int left = getScrollX();
	
	        mClipBounds.top = top;
	        mClipBounds.left = left;
	        mClipBounds.right = mClipBounds.left + getWidth();	   
	        mClipBounds.bottom = mClipBounds.top + getHeight();
	        canvas.clipRect(mClipBounds);
	
            mMatrix.set(canvas.getMatrix());
     
	        int tbHeight = getVisibleTitleHeightCompat();
	        if (tbHeight < 0) { 
	        	tbHeight = 0;
	        } // if

	        mMatrix.postTranslate(0, tbHeight);
	    	canvas.setMatrix(mMatrix);
        }
	}
    
    @Override
    protected void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar,
            int l, int t, int r, int b) {

    	int top = getScrollY();
	    if (top < 0) {
	    	// A negative scrollY pushes the scrollbar down by that amount.
	    	t -= top;
	    }
	
	    scrollBar.setBounds(l, t + getVisibleTitleHeightCompat(), r, b);
	    scrollBar.draw(canvas);
	    
	}

    /**
     * Any failure finding or invoking setEmbeddedTitleBar falls back to hosting the bar as a child
     * view.
     */
    public void setEmbeddedTitleBarCompat(View l) {
        try {
            Method method = this.getClass().getMethod("setEmbeddedTitleBar", new Class[] {View.class});
            method.invoke(this, l);
        } catch (Exception ex) {
        	setEmbeddedTitleBarJellyBean(l);
        } // of catch
    } // of setEmbeddedTitle

} // of class TitleBarWebView

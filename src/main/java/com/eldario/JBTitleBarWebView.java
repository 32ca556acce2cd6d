/*
 * A web view with an embedded title bar. A touch that goes down inside the visible title area is
 * handed to the title bar view, with its y shifted by the scroll offset, and the title bar's
 * height is reported through the TitleBarDelegate interface. mTitleBar, mTouchInTitleBar and
 * mTouchMove are state it shares with TitleBarWebView.
 */
package com.eldario;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClassic.TitleBarDelegate;

public class JBTitleBarWebView extends TitleBarWebView implements
TitleBarDelegate {

    public JBTitleBarWebView(Context context) {
        super(context);
    }

    public JBTitleBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JBTitleBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* タイトルバー内のタッチはタイトルバーへ渡す */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTitleBar != null) {
            int offsetY = getScrollY();
            int titleHeight = getVisibleTitleHeightCompat();
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN can set mTouchInTitleBar, and the moves and ups that follow are
                // routed by that flag. Example: with scrollY 100, a touch at y 20 in a 50 pixel
                // title goes to the title bar at y 120.
                if (y <= titleHeight) {
                    mTouchInTitleBar = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mTouchMove = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchMove = false;
                break;
            }
            if (mTouchInTitleBar) {
                ev.setLocation(x, offsetY + y);
                return mTitleBar.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSetEmbeddedTitleBar(View titleBar) {
    }

    @Override
    public int getTitleHeight() {
        return mTitleBar != null ? mTitleBar.getHeight() : 0;
    }
}

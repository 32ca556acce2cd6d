/*
 * A black FrameLayout whose onTouchEvent returns true, consuming every touch its children leave
 * unhandled so views beneath do not react.
 */
package com.eldario;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * フルスクリーンの画面表示を行うためのホルダークラス
 *
 */
class FullscreenHolder extends FrameLayout
{
	public FullscreenHolder(Context ctx)
	{
		super(ctx);

		//黒く
		setBackgroundColor(0xFF000000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		//下のビューが反応しないようにする
		return true;
	}
}

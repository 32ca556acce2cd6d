/*
 * Builds and toggles a balloon holding one button per search-engine id from resources, in a
 * horizontally scrolling row beneath an arrow piece. A tap on a button goes to
 * SearchEngineButtonClickListener, which reads the engine id back from the view id and closes the
 * balloon through setVisibility. setVisibility also moves the soft keyboard and the header's
 * toggle button. The static createTopBase and createBodyBase are shared with OptionMenu.
 */
package com.eldario;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SearchEngineBalloonHelper
{
	/**
	 * Sizes are scaled by Utility.getPixel: the arrow is 27 by 18 and sits 10 in from the left,
	 * and each engine icon is 37 square inside a button 60 wide.
	 */
	public static final int BALLOON_TOP_WIDTH = 27;
	public static final int BALLOON_TOP_HEIGHT = 18;
	public static final int BALLOON_TOP_LEFT_MARGIN = 10;
	public static final int BUTTON_WIDTH = 37;
	public static final int BUTTON_BASE_WIDTH = 60;
	private LinearLayout m_balloonBase;
	SearchHeader m_searchHeader;
	EldarioActivity m_activity;
	private boolean m_isVisible;
	
	SearchEngineBalloonHelper(EldarioActivity activity, SearchHeader searchHeader)
	{
		// Assembles the tree from the bottom up: buttons into the horizontal list, the list into
		// the scroll view, the scroll view into the body, and then the arrow and the body into the
		// vertical base.
		int i, count;
		m_activity = activity;
		m_searchHeader = searchHeader;
		m_balloonBase = createBalloonBase(activity);
		LinearLayout topLayout = createTopBase(activity, true);
		LinearLayout bodyLayout = createBodyBase(activity, true);
		HorizontalScrollView horizontalScrollView = createScrollBase(activity);
		LinearLayout listBase = createButtonListBase(activity);
		// Each entry must parse as an integer, or parseInt throws NumberFormatException. Each
		// entry must also be a valid index into search_engine_names, which createButtonTitle reads
		// by that id.
		String engines[] = activity.getResources().getStringArray(
					R.array.search_engine_ids
				);
		LinearLayout.LayoutParams lp = Utility.layoutParams(
					Utility.getPixel(SearchEngineBalloonHelper.BUTTON_BASE_WIDTH),
					LinearLayout.LayoutParams.WRAP_CONTENT
				);
		// Each button is 60 wide with 5 above and below; engines beyond the visible width are
		// reached by scrolling.
		lp.topMargin = Utility.getPixel(5);
		lp.bottomMargin = Utility.getPixel(5);
		for (i = 0, count = engines.length; i < count; ++i)
			listBase.addView(
					createButtonBase(activity, Integer.parseInt(engines[i])),
					lp
				);
		horizontalScrollView.addView(
					listBase,
					Utility.layoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
					)
				);
		bodyLayout.addView(horizontalScrollView,
				Utility.layoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				)
			);
		LinearLayout.LayoutParams lp2 = Utility.layoutParams(
					Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_WIDTH),
					Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_HEIGHT)
				);
		lp2.leftMargin = Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_LEFT_MARGIN);
		m_balloonBase.addView(topLayout, lp2);
		m_balloonBase.addView(bodyLayout,
				Utility.layoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				)
			);
		// The flag starts false; only setVisibility changes it afterwards.
		m_isVisible = false;
	}
	
	private LinearLayout createBalloonBase(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		// The background is fully transparent, and the touch listener consumes touches on the base
		// so they are not passed up to its parents.
		layout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnTouchListener(new SearchEngineBalloonTouchListener(this));
		return layout;
	}
	
	/**
	 * Static so that OptionMenu can reuse it; color true picks the balloonbody drawable, and false
	 * picks the bookmarks variant.
	 */
	public static LinearLayout createBodyBase(Context context, boolean color)
	{
		LinearLayout layout = new LinearLayout(context);
		if (color)
			layout.setBackgroundResource(R.drawable.balloonbody);
		else
			layout.setBackgroundResource(R.drawable.balloonbody_bookmarks);
		return layout;
	}
	
	private LinearLayout createButtonBase(EldarioActivity activity, int engineID)
	{
		LinearLayout layout = new LinearLayout(activity);
		layout.setBackgroundResource(R.drawable.headermenubutton);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// the view id carries the engine id, offset by 200
		layout.setId(200 + engineID);
		layout.setOnClickListener(new SearchEngineButtonClickListener(this));
		ImageView iv = createButtonImage(activity, engineID);
		TextView tv = createButtonTitle(activity, engineID);
		layout.addView(iv,
				Utility.layoutParams(
					Utility.getPixel(SearchEngineBalloonHelper.BUTTON_WIDTH),
					Utility.getPixel(SearchEngineBalloonHelper.BUTTON_WIDTH)
				)
			);
		layout.addView(tv,
				Utility.layoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				)
			);
		return layout;
	}
	
	private ImageView createButtonImage(EldarioActivity activity, int engineID)
	{
		ImageView imageView = new ImageView(activity);
		// The icon is the activity's drawable for the engine, set as the background and shown 37
		// square without padding.
		imageView.setBackgroundDrawable(
			activity.getSearchEngineDrawable(engineID)
		);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setPadding(0, 0, 0, 0);
		return imageView;
	}
	
	private LinearLayout createButtonListBase(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		layout.setGravity(Gravity.TOP);
		return layout;
	}
	
	private TextView createButtonTitle(EldarioActivity activity, int engineID)
	{
		String engineNames[] = activity.getResources().getStringArray(
				R.array.search_engine_names
			);
		TextView tv = new TextView(activity);
		tv.setPadding(0, 0, 0, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		// engineID indexes the names array directly, so ids must stay within its length; id 3, for
		// example, shows the fourth name.
		tv.setText(
			engineNames[engineID]
		);
		tv.setSingleLine();
		tv.setTextColor(Color.BLACK);
		return tv;
	}
	
	private HorizontalScrollView createScrollBase(Context context)
	{
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		return scrollView;
	}
	
	/**
	 * The same color switch as createBodyBase, here choosing the arrow drawable.
	 */
	public static LinearLayout createTopBase(Context context, boolean color)
	{
		LinearLayout layout = new LinearLayout(context);
		if (color)
			layout.setBackgroundResource(R.drawable.balloontop);
		else
			layout.setBackgroundResource(R.drawable.balloontop_bookmarks);
		return layout;
	}
	
	public LinearLayout getBalloonBase()
	{
		return m_balloonBase;
	}
	
	public boolean isVisible()
	{
		return m_isVisible;
	}
	
	public void setVisibility(boolean visible, boolean updateInput)
	{
		// Showing hides the soft keyboard before the balloon appears, and hiding restores the
		// keyboard after the balloon is gone; both happen only when updateInput is true. The
		// header's toggle button follows the visible flag in either case.
		if (visible)
		{
			if (updateInput)
				m_searchHeader.hideSoftInput();
			m_balloonBase.setVisibility(View.VISIBLE);
			m_isVisible = true;
		}
		else
		{
			m_balloonBase.setVisibility(View.GONE);
			m_isVisible = false;
			if (updateInput)
				m_searchHeader.showSoftInput();
		}
		m_searchHeader.setSearchEngineToggleButtonOpen(visible);
	}
}

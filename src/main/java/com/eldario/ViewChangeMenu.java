/*
 * Builds and drives the horizontal tab strip: a scrollable row of one thumbnail button per WebPage
 * tab, followed by an add button, shown or hidden by sliding it vertically. Six parallel lists
 * hold each tab's views at the tab's WebPage index, starting at 1 with null at 0, so every add and
 * remove must keep them in step with WebPage's count. Listeners made in setOnClickLister call back
 * into addWebPageButton, removeTab and showViewChangeMenu. Removal runs through an animation, a
 * delayed RemoveTabRunnable and then doRemoveTab, with m_isTabClosing blocking overlapping closes.
 */
package com.eldario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewChangeMenu {
	/**
	 * Layout sizes, converted with Utility.getPixel when building layout params.
	 */
	public final static int THUMB_WIDTH = 78;
	public final static int THUMB_HEIGHT = 90;
	private static final int BUTTON_BASE_WIDTH = 97;
	private static final int BUTTON_BASE_HEIGHT = 125;
	private static final int TITLE_HEIGHT = 22;
	private static final int ADD_BTN_WIDTH = 42;
	private static final int ADD_BTN_HEIGHT = 42;
	private static final int PROGRESS_WIDTH = 38;
	private static final int SPACER_WIDTH = 13;
	private static final int CLOSE_BTN_WIDTH = 40;
	private static final int CLOSE_BTN_HEIGHT = 40;
	/**
	 * True while the strip is shown. It is cleared as soon as a hide starts, before any slide-out
	 * ends, and is read by removeTab and the delayed hide runnables.
	 */
	boolean m_isShowing;
	/**
	 * Per-tab view lists, all 1-based: index 0 holds null and tabs occupy 1..tabCount, matching
	 * WebPage indices.
	 */
	ArrayList m_tabBases = new ArrayList();
	ArrayList m_tabBtnBases = new ArrayList();
	private ArrayList m_tabBtnImages = new ArrayList();
	private ArrayList m_tabTitles = new ArrayList();
	ArrayList m_tabCloseBtns = new ArrayList();
	private ArrayList m_tabProgBars = new ArrayList();
	private LinearLayout m_base;
	HorizontalScrollView m_scrollBase;
	private LinearLayout m_btnsBase;
	private ImageButton m_addButton;
	/**
	 * Set by removeTab for the close animation plus the removal delay; while true, removeTab and
	 * doRemoveTab do nothing.
	 */
	boolean m_isTabClosing;
	private AddButtonClickListener m_addButtonClickListener;
	WebPage m_webPage;
	EldarioActivity m_activity;
	/**
	 * These are static, so every instance shares them. createCloseBtn and createWebPageButton read
	 * them, so setOnClickLister must run before the first button is built, or that button gets a
	 * null listener.
	 */
	private static ViewButtonClickListener m_viewButtonClickListener;
	private static CloseButtonClickListener m_closeButtonClickListener;

	/**
	 * Nests base, scroll view, button row and add button. Attaching the strip to a window is left
	 * to addViewChangeMenu.
	 */
	public ViewChangeMenu(EldarioActivity activity, WebPage webPage) {
		// Placeholders at index 0 make the lists 1-based; index 0 is never a tab.
		m_tabBases.add(null);
		m_tabBtnBases.add(null);
		m_tabBtnImages.add(null);
		m_tabTitles.add(null);
		m_tabCloseBtns.add(null);
		m_tabProgBars.add(null);
		m_base = createBase(activity);
		m_scrollBase = createScrollBase(activity);
		m_btnsBase = createBtnsBase(activity);
		m_addButton = createAddBtn(activity);
		// The add button is the row's only child until updateBtnLayoutOnAdd puts tab buttons
		// before it.
		m_btnsBase.addView(m_addButton, Utility.layoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		m_scrollBase.addView(m_btnsBase, Utility.layoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		m_base.addView(m_scrollBase, Utility.layoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		m_isTabClosing = false;
		m_activity = activity;
		m_webPage = webPage;
	}

	private static ImageButton createAddBtn(Context context) {
		ImageButton addBtn = new ImageButton(context);
		addBtn.setBackgroundResource(R.drawable.add_btn_100);
		return addBtn;
	}

	private static LinearLayout createBase(Context context) {
		LinearLayout base = new LinearLayout(context);
		base.setBackgroundResource(R.drawable.simple_base);
		base.setOrientation(LinearLayout.HORIZONTAL);
		base.setGravity(Gravity.LEFT);
		base.setDrawingCacheEnabled(true);
		base.setOnTouchListener(new ConsumeTouchListener()); // Consume touches so they are not passed to views below.
		return base;
	}

	private static LinearLayout createBtnsBase(Context context) {
		LinearLayout btnsBase = new LinearLayout(context);
		btnsBase.setOrientation(LinearLayout.HORIZONTAL);
		btnsBase.setGravity(Gravity.CENTER_VERTICAL);
		// Left padding of SPACER_WIDTH before the first tab; updateBtnLayoutOnAdd gives the add
		// button a matching right margin.
		btnsBase.setPadding(Utility.getPixel(SPACER_WIDTH), 0, 0, 0);
		return btnsBase;
	}

	private static ImageButton createCloseBtn(Context context) {
		ImageButton closeBtn = new ImageButton(context);
		closeBtn.setBackgroundResource(R.drawable.close_btn);
		closeBtn.setOnClickListener(m_closeButtonClickListener);
		return closeBtn;
	}

	private static ProgressBar createProgressBar(Context context) {
		ProgressBar progressBar;
		// Starts hidden until showProgressBar is called with isLoading true.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
		progressBar.setVisibility(View.GONE);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
		return progressBar;
	}

	private static HorizontalScrollView createScrollBase(Context context) {
		return new HorizontalScrollView(context);
	}

	private static ImageView createThumbView(Context context) {
		ImageView thumbView = new ImageView(context);
		thumbView.setBackgroundResource(R.drawable.screen_border_dark);
		thumbView.setImageResource(R.drawable.new_tab_thumbnail);
		thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
		return thumbView;
	}

	private static TextView createTitle(Context context) {
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setBackgroundColor(Color.argb(0, 0, 0, 0));
		title.setTextColor(Color.WHITE);
		title.setSingleLine();
		title.setTextSize(11);
		return title;
	}

	/**
	 * Builds one tab button and appends its views to the end of every list, so the new tab lands
	 * at list size − 1, and callers rely on WebPage's count already including it. The thumbnail
	 * frame and title form a bottom-aligned column, and the close button sits over the top-right
	 * corner.
	 */
	private void createWebPageButton(Context context) {
		RelativeLayout button = new RelativeLayout(context);
		button.setPadding(Utility.getPixel(3), Utility.getPixel(3), Utility.getPixel(3), 0);
		LinearLayout buttonInner= new LinearLayout(context);
		buttonInner.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout buttonThumb = new RelativeLayout(context);
		buttonThumb.setBackgroundResource(R.drawable.inverted_screen);
		buttonThumb.setClickable(true);
		buttonThumb.setOnClickListener(m_viewButtonClickListener);
		ImageView thumbView = createThumbView(context);
		ProgressBar progressBar = createProgressBar(context);
		TextView title = createTitle(context);
		ImageButton closeBtn = createCloseBtn(context);
		// The thumbnail is 10 smaller in each dimension than its 78 × 90 frame (68 × 80 before
		// getPixel). This leaves a border where the frame background, swapped by
		// setActiveViewButton, shows through.
		RelativeLayout.LayoutParams thumbViewParams = Utility.layoutParamsR(Utility.getPixel(THUMB_WIDTH - 10), Utility.getPixel(THUMB_HEIGHT - 10));
		thumbViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonThumb.addView(thumbView, thumbViewParams);
		RelativeLayout.LayoutParams progressBarParams = Utility.layoutParamsR(Utility.getPixel(PROGRESS_WIDTH), Utility.getPixel(PROGRESS_WIDTH));
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBarParams.setMargins(1, 0, 1, 0);
		buttonThumb.addView(progressBar, progressBarParams);
		buttonInner.addView(buttonThumb, Utility.layoutParams(Utility.getPixel(THUMB_WIDTH), Utility.getPixel(THUMB_HEIGHT)));
		buttonInner.addView(title, Utility.layoutParams(Utility.getPixel(THUMB_WIDTH), Utility.getPixel(TITLE_HEIGHT)));
		RelativeLayout.LayoutParams buttonInnerParams = Utility.layoutParamsR(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonInnerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		button.addView(buttonInner, buttonInnerParams);
		RelativeLayout.LayoutParams closeButtonParams = Utility.layoutParamsR(Utility.getPixel(CLOSE_BTN_WIDTH), Utility.getPixel(CLOSE_BTN_HEIGHT));
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		button.addView(closeBtn, closeButtonParams);
		m_tabBtnBases.add(buttonThumb); // for changing view after tab insertion / removal
		m_tabBases.add(button); // for moving along with animation
		m_tabBtnImages.add(thumbView); // for updating thumbnail
		m_tabCloseBtns.add(closeBtn); // for restricting last tab close
		m_tabProgBars.add(progressBar); // for on/off progress bar
		m_tabTitles.add(title);
	}

	/**
	 * Removes tab targetIndex from both the strip and WebPage. It then refreshes the highlight,
	 * the close and add buttons, the header and the footer. It is static and works only on the
	 * objects passed in.
	 */
	public static void doRemoveTab(int targetIndex, ViewChangeMenu viewChangeMenu, WebPage webPage, HeaderMenu headerMenu, FooterMenu footerMenu) {
		// Skips while a close is in progress, when the chrome client holds a custom view whose
		// surface is not created, or when the index was not found (-1).
		if (!viewChangeMenu.isTabClosing()
				&& !(webPage.getWebChromeClient().getCustomView() != null && !webPage.getWebChromeClient().getSurfaceCreated())
				&& targetIndex != -1) {

			// Tab left of the current one: the count and the current index both drop by one, so
			// the current index follows its page as the lists shift. Example: 4 tabs, current 3,
			// close 1 gives 3 tabs, current 2.
			if (webPage.getCurrentIndex() > targetIndex) {
				webPage.setTabCount(webPage.getTabCount() - 1);
				webPage.setCurrentIndex(webPage.getCurrentIndex() - 1);
				viewChangeMenu.RemoveButton(targetIndex);
				webPage.removeWebPage(targetIndex);
			}
			else if (webPage.getCurrentIndex() == targetIndex) {
				// This compares against the count before it is decremented. Closing the current
				// last tab makes the previous one current, e.g. 3 tabs with current 3 gives
				// current 2. Otherwise the index stays and the next tab shifts into it, e.g.
				// closing current 2 of 3 makes old tab 3 current.
				if (webPage.getCurrentIndex() == webPage.getTabCount()) {
					webPage.setCurrentIndex(webPage.getCurrentIndex() - 1);
				}
				webPage.setTabCount(webPage.getTabCount() - 1);
				viewChangeMenu.RemoveButton(targetIndex);
				webPage.setWebPageVisibility(targetIndex, false);
				webPage.removeWebPage(targetIndex);
				// Shows whichever page now sits at the current index after the shift.
				webPage.setWebPageVisibility(webPage.getCurrentIndex(), true);
				viewChangeMenu.bringToFront();
				footerMenu.bringToFront();
				headerMenu.bringToFront();
			}
			else {
				// Tab right of the current one: only the count changes, because the shift does not
				// touch the current index.
				webPage.setTabCount(webPage.getTabCount() - 1);
				viewChangeMenu.RemoveButton(targetIndex);
				webPage.removeWebPage(targetIndex);
			}
			// Runs for all three cases after WebPage's count and index are final, since these
			// calls read getTabCount and getCurrentIndex.
			viewChangeMenu.setActiveViewButton(webPage.getCurrentIndex());
			viewChangeMenu.updateCloseBtnVisibility();
			viewChangeMenu.renewAddButtonVisibility();

			headerMenu.renewHeaderMenu(webPage.getCurrentProgress(), webPage.getCurrentUrl(), webPage.getCurrentFavicon());
			footerMenu.renewFooterMenu(webPage.getCurrentWebView(), webPage.getCurrentProgress(), webPage.getTabCount());
		}
	}

	/**
	 * Reads the default display's width in pixels on every call, so it follows the display's
	 * current size.
	 */
	final int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	} 	

	/**
	 * Linear search by reference (==) over indices 1..tabCount, returning -1 if the view is
	 * absent. Example: list [null, a, b, c], button b and tabCount 3 give 2.
	 */
	public static int getViewIndexFromBtn(ArrayList imageButtons, View button, int tabCount) {
		int index = -1;
		for (int i = 1; i <= tabCount; i++) {
			if (imageButtons.get(i) == button) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Same identity search as getViewIndexFromBtn, used with m_tabBtnBases for thumbnail taps.
	 */
	static int getViewIndexFromLayout(ArrayList layouts, View layout, int tabCount) {
		int index = -1;
		for (int i = 1; i <= tabCount; i++) {
			if (layouts.get(i) == layout) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Starts the close animation for one tab. The real removal happens later through
	 * RemoveTabAnimationListener, RemoveTabRunnable and doRemoveTab.
	 */
	final void removeTab(int targetIndex, HeaderMenu headerMenu, FooterMenu footerMenu) {
		// Ignored while the strip is hidden or another close is running. Setting the flag here
		// makes repeated taps during the animation do nothing until RemoveTabRunnable clears it.
		if (m_isShowing && !m_isTabClosing) {
			m_isTabClosing = true;

			// Slides the button down by one button height while fading it out, both over 250 ms in
			// one set that shares an interpolator.
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, Utility.getPixel(BUTTON_BASE_HEIGHT));
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(translate);
			animationSet.addAnimation(alpha);
			animationSet.setDuration(250);
			animationSet.setAnimationListener(new RemoveTabAnimationListener(this, targetIndex, headerMenu, footerMenu));
			((RelativeLayout)m_tabBases.get(targetIndex)).startAnimation(animationSet);
		}
	}

	/**
	 * Appends the newest tab's base, taken at index getTabCount(), so WebPage's count must already
	 * include it. The add button is removed and re-added so that it stays the row's last child.
	 */
	private void updateBtnLayoutOnAdd() {
		LinearLayout btnsBase = m_btnsBase;
		btnsBase.removeView(m_addButton);
		int added = m_webPage.getTabCount();
		LinearLayout.LayoutParams layout = Utility.layoutParams(Utility.getPixel(BUTTON_BASE_WIDTH), Utility.getPixel(BUTTON_BASE_HEIGHT));
		btnsBase.addView((View)m_tabBases.get(added), layout);
		// Runs once the new base is in the row; with two or more tabs it shows tab 1's close
		// button again.
		updateCloseBtnVisibility();
		LinearLayout.LayoutParams addLayoutParams = Utility.layoutParams(Utility.getPixel(ADD_BTN_WIDTH), Utility.getPixel(ADD_BTN_HEIGHT));
		addLayoutParams.rightMargin = Utility.getPixel(SPACER_WIDTH);
		btnsBase.addView(m_addButton, addLayoutParams);
	}

	/**
	 * Detaches the tab's views and deletes its entry from all six lists. With an int argument,
	 * ArrayList.remove deletes by position, shifting every later tab down one so the indices stay
	 * aligned with WebPage after removeWebPage.
	 */
	void RemoveButton(int targetIndex) {
		((RelativeLayout)m_tabBases.get(targetIndex)).removeAllViews();
		m_btnsBase.removeView((View)m_tabBases.get(targetIndex));
		m_tabBases.set(targetIndex, null);
		m_tabBtnBases.set(targetIndex, null);
		m_tabBtnImages.set(targetIndex, null);
		m_tabTitles.set(targetIndex, null);
		m_tabCloseBtns.set(targetIndex, null);
		m_tabProgBars.set(targetIndex, null);
		m_tabBases.remove(targetIndex);
		m_tabBtnBases.remove(targetIndex);
		m_tabBtnImages.remove(targetIndex);
		m_tabTitles.remove(targetIndex);
		m_tabCloseBtns.remove(targetIndex);
		m_tabProgBars.remove(targetIndex);
	}

	/**
	 * Adds the strip to the container using params built from RelativeLayout.ABOVE and 100. It
	 * then hides the strip without animation, so it starts GONE with m_isShowing false; the index
	 * 0 passed is not read on the hide path.
	 */
	public void addViewChangeMenu(RelativeLayout containerLayout) {
		RelativeLayout.LayoutParams layout = Utility.layoutParamsR(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, RelativeLayout.ABOVE, 100);
		containerLayout.addView(m_base, layout);
		showViewChangeMenu(0, false, false);
	}

	/**
	 * Builds, places and highlights a button for the tab WebPage has just added, so call it after
	 * WebPage's count and current index are updated.
	 */
	void addWebPageButton(boolean showAnimation) {
		WebPage webPage = m_webPage;
		createWebPageButton(m_activity);
		updateBtnLayoutOnAdd();
		renewAddButtonVisibility();
		int currentIndex = webPage.getCurrentIndex();
		setActiveViewButton(currentIndex);
		// With one tab nothing more happens.
		if (webPage.getTabCount() == 1) {
		}
		else {
			// Animates only when asked and while the strip is showing. The new button rises from
			// one button height below over 300 ms, and ScrollToEndListener scrolls toward the end
			// and later hides the strip.
			if(showAnimation && m_isShowing) {
				TranslateAnimation animation = new TranslateAnimation(0, 0, Utility.getPixel(BUTTON_BASE_HEIGHT), 0);
				animation.setDuration(300);
				animation.setAnimationListener(new ScrollToEndListener(this, currentIndex));
				((RelativeLayout)m_tabBases.get(webPage.getTabCount())).startAnimation(animation);
			}
		}
	}

	/**
	 * Raises only the strip's base view; callers raise the footer and header afterwards so those
	 * end up above it.
	 */
	public void bringToFront() {
		m_base.bringToFront();
	}

	public RelativeLayout getButtonBase(int tabIndex) {
		return (RelativeLayout)(m_tabBtnBases.get(tabIndex));
	}

	public boolean isTabClosing() {
		return  m_isTabClosing;
	}

	public boolean isViewChangeMenuVisible() {
		return m_isShowing;
	}

	/**
	 * Hides the add button once the count reaches WebPage.WEBPAGE_MAX_NUM; AddButtonClickListener
	 * checks the same limit.
	 */
	public void renewAddButtonVisibility() {
		if (m_webPage.getTabCount() >= WebPage.WEBPAGE_MAX_NUM) {
			m_addButton.setVisibility(View.GONE);
		}
		else {
			m_addButton.setVisibility(View.VISIBLE);		
		}
	}

	/**
	 * Both overloads set the title width to THUMB_WIDTH and then the text; the index must be a
	 * live tab in 1..tabCount.
	 */
	public void renewTitle(int currentIndex, int stringId) {
		((TextView)(m_tabTitles.get(currentIndex))).setWidth(THUMB_WIDTH);
		((TextView)(m_tabTitles.get(currentIndex))).setText(stringId);
	}

	public void renewTitle(int currentIndex, String title) {
		((TextView)(m_tabTitles.get(currentIndex))).setWidth(THUMB_WIDTH);
		((TextView)(m_tabTitles.get(currentIndex))).setText(title);
	}

	/**
	 * Resets every tab frame to inverted_screen and then marks the target green, so exactly one
	 * frame is highlighted; targetIndex must be in 1..tabCount.
	 */
	void setActiveViewButton(int targetIndex) {
		int tabCount = m_webPage.getTabCount();
		ArrayList scrollBases = m_tabBtnBases;
		for (int i = 1; i <= tabCount; i++) {
			((RelativeLayout)scrollBases.get(i)).setBackgroundResource(R.drawable.inverted_screen);
		}
		((RelativeLayout)scrollBases.get(targetIndex)).setBackgroundResource(R.drawable.green_screen);
	}

	/**
	 * Creates the three listeners and sets the add button's. The view and close listeners are kept
	 * statically and attached as each tab button is built, so this must come before
	 * addWebPageButton.
	 */
	public void setOnClickLister(HeaderMenu headerMenu, FooterMenu footerMenu) {
		m_addButtonClickListener = new AddButtonClickListener(this, headerMenu, footerMenu);
		m_viewButtonClickListener =new ViewButtonClickListener(this, headerMenu, footerMenu);
		m_closeButtonClickListener =new CloseButtonClickListener(this, this, headerMenu, footerMenu);
		m_addButton.setOnClickListener(m_addButtonClickListener);
	}

	/**
	 * Shows the title only when its text is non-empty. INVISIBLE rather than GONE keeps the
	 * title's space, so the thumbnails stay aligned.
	 */
	public void showButtonText(int index, boolean shouldShow) {
		if (shouldShow) {
			if (!((TextView)(m_tabTitles.get(index))).getText().toString().equals("")) {
				((TextView)(m_tabTitles.get(index))).setVisibility(View.VISIBLE);
			}
			else {
				((TextView)(m_tabTitles.get(index))).setVisibility(View.INVISIBLE);
			}
		}
		else {
			((TextView)(m_tabTitles.get(index))).setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Uses GONE when not loading, so the hidden bar takes no layout space.
	 */
	public void showProgressBar(int index, boolean isLoading) {
		if (isLoading) {
			((ProgressBar)m_tabProgBars.get(index)).setVisibility(View.VISIBLE);
		}
		else {
			((ProgressBar)m_tabProgBars.get(index)).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the strip, optionally sliding it one button height over 150 ms, and updates
	 * m_isShowing. When showing, currentIndex must be a live tab (1..tabCount), because its base
	 * is read for centering.
	 */
	public void showViewChangeMenu(int currentIndex, boolean show, boolean animation) {
		LinearLayout viewChangeMenu = m_base;
		if (show) {
			viewChangeMenu.setVisibility(View.VISIBLE);
			if (animation) {
				TranslateAnimation translate = new TranslateAnimation(0, 0, Utility.getPixel(BUTTON_BASE_HEIGHT), 0);
				translate.setDuration(150);
				viewChangeMenu.startAnimation(translate);
			}
			m_isShowing = true;
			// Scroll so that the current tab's button is centered on screen.
			int scrollMin = ((RelativeLayout)(m_tabBases.get(currentIndex))).getLeft();
			int scrollCenter = ((RelativeLayout)(m_tabBases.get(currentIndex))).getWidth() / 2 + scrollMin;
			// Example: a tab with left 300 and width 200 on a 720-pixel screen has center 400 and
			// scrolls to 40.
			int scrollLeft = scrollCenter - getScreenWidth() / 2;
			m_scrollBase.scrollTo(scrollLeft, 0);
		}
		else {
			// With animation, visibility turns GONE only when HideLayoutAnimationListener sees the
			// slide end, while m_isShowing is cleared at once.
			if (animation) {
				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, Utility.getPixel(BUTTON_BASE_HEIGHT));
				translate.setDuration(150);
				translate.setAnimationListener(new HideLayoutAnimationListener(this, viewChangeMenu));
				viewChangeMenu.startAnimation(translate);
			}
			else {
				viewChangeMenu.setVisibility(View.GONE);
			}
			m_isShowing = false;
		}
	}
	/**
	 * Only tab 1's close button is toggled: it is hidden when tab 1 is the sole tab and visible
	 * otherwise. CloseButtonClickListener also refuses to close when the count is 1.
	 */
	void updateCloseBtnVisibility() {
		if (m_webPage.getTabCount() == 1) {
			((ImageButton)m_tabCloseBtns.get(1)).setVisibility(View.GONE);
		}
		else {
			((ImageButton)m_tabCloseBtns.get(1)).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Replaces tab tabIndex's thumbnail image with the given bitmap.
	 */
	public void updateTabBtnImage(int tabIndex, Bitmap btnImage) {
		((ImageView)m_tabBtnImages.get(tabIndex)).setImageBitmap(btnImage);
	}
}

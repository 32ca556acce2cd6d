/*
 * Dialog that lists the current WebView's back or forward history in a balloon and moves the page
 * to the picked entry. onCreate, which the first show runs, builds a full-screen transparent
 * window holding a list body and a pointer piece from SearchEngineBalloonHelper. Each show(back,
 * left, bottom) then places both pieces, matches the activity's full-screen state and refills the
 * adapter from copyBackForwardList. m_back, set by show, tells the row click handler which
 * direction the list holds, and a touch-up on the backdrop or the menu key dismisses it.
 */
package com.eldario;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

class BackForwardBalloon extends Dialog {
	/**
	 * Package-private because BackForwardItem and BackForwardListAdapter reach the activity
	 * through the balloon, for resources and the inflater.
	 */
	EldarioActivity m_activity;
	private BackForwardListAdapter m_adapter;

	private LinearLayout m_dialogBase;
	private LinearLayout m_topBase;
	private LinearLayout m_bodyBase;
	/**
	 * Backs the isShowing override; set after super.show and cleared in dismiss.
	 */
	private boolean m_showing;

	boolean m_back;

	public static final int BALLOON_BASE_WIDTH = 200;
	public static final int BALLOON_BODY_TOP_MARGIN = 80;
	public static final int BALLOON_TOP_MIN_LEFT_MARGIN = 10;

	public static final int MARGIN_DIFF_BETWEEN_BODY_AND_TOP = 20;

	BackForwardBalloon(EldarioActivity p_act) {
		super(p_act, R.style.BackForwardBalloonStyle);

		m_activity = p_act;
		setCanceledOnTouchOutside(true);
	}

	private LinearLayout createDialogBase(Context p_context) {
		LinearLayout baseLayout = new LinearLayout(p_context);
		baseLayout.setOrientation(LinearLayout.VERTICAL);

		baseLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		// The backdrop fills the window, so a touch that reaches it dismisses on ACTION_UP;
		// returning true for every action keeps the down event, so the up is delivered here.
		baseLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:

					BackForwardBalloon.this.dismiss();
					break;
				}

				return true;
			}
		});

		return baseLayout;
	}

	private ListView createListView(Context p_context,
			BackForwardListAdapter p_adapter) {
		ListView listView = new ListView(p_context);

		listView.setAdapter(p_adapter);

		listView.setVerticalFadingEdgeEnabled(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				dismiss();

				WebView webView = m_activity.getWebPage().getCurrentWebView();

				int length = parent.getCount();
				int index;

				// Back rows run oldest first and forward rows farthest first, so the offset is
				// negative for back and positive for forward. Back with currentIndex 3: three
				// rows, and row 0 gives 0 - 3 = -3, reaching entry 0. Forward with size 6 and
				// currentIndex 2: rows hold entries 5, 4, 3, and row 0 gives 3 - 0 = 3, reaching
				// entry 5.
				if (m_back) {
					index = position - length;
				} else {
					index = length - position;
				}

				if (webView.canGoBackOrForward(index)) {
					webView.goBackOrForward(index);
				}
			}
		});

		return listView;
	}

	@Override
	public void dismiss() {
		m_showing = false;
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return m_showing;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window balloonWindow = getWindow();
		balloonWindow.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP);
		balloonWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		EldarioActivity activity = m_activity;
		// Defaults for the first show only; show sets both again after super.show returns.
		m_showing = false;
		m_back = true;

		m_dialogBase = createDialogBase(activity);

		m_topBase = SearchEngineBalloonHelper.createTopBase(activity, false);
		m_bodyBase = SearchEngineBalloonHelper.createBodyBase(activity, false);

		ArrayList<BackForwardItem> list = new ArrayList<BackForwardItem>();
		m_adapter = new BackForwardListAdapter(this, list);
		ListView listView = createListView(activity, m_adapter);

		m_bodyBase.addView(listView, Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH),
				ViewGroup.LayoutParams.FILL_PARENT));

		LinearLayout.LayoutParams bodyLayoutParam = Utility.layoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		bodyLayoutParam.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);

		m_dialogBase.addView(m_bodyBase, bodyLayoutParam);

		LinearLayout.LayoutParams triLayoutParam = Utility.layoutParams(
				Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_WIDTH), Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_HEIGHT));
		triLayoutParam.leftMargin = Utility.getPixel(BALLOON_TOP_MIN_LEFT_MARGIN);
		// Starting pointer placement; show replaces these params on every call.
		triLayoutParam.bottomMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN - 42);

		m_dialogBase.addView(m_topBase, triLayoutParam);

		setContentView(m_dialogBase);

		balloonWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// While the chrome client has a custom view, the menu key is swallowed with no action;
			// otherwise it closes the balloon, and it never reaches the default handling.
			if (m_activity.getWebPage().getWebChromeClient()
					.getCustomView() != null) {
				return true;
			}

			// close the balloon
			if (m_showing) {
				dismiss();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void show(boolean p_back, int p_leftMargin, int p_bottomMargin) {
		// super.show must come first: on the first call it runs onCreate, which creates m_topBase,
		// m_bodyBase and m_adapter and resets m_showing and m_back.
		super.show();
		m_showing = true;
		m_back = p_back;

		LinearLayout.LayoutParams triLayoutParam = Utility.layoutParams(
				Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_WIDTH), Utility.getPixel(SearchEngineBalloonHelper.BALLOON_TOP_HEIGHT));

		// The pointer sits getPixel(13) left of p_leftMargin but no nearer the edge than the
		// minimum; if getPixel returned its input, 100 gives 87 and 5 gives -8, which is clamped
		// to 10.
		int leftMargin = p_leftMargin - Utility.getPixel(13);

		triLayoutParam.leftMargin = leftMargin > Utility.getPixel(BALLOON_TOP_MIN_LEFT_MARGIN) ? leftMargin
				: Utility.getPixel(BALLOON_TOP_MIN_LEFT_MARGIN);
		triLayoutParam.bottomMargin = p_bottomMargin;

		m_topBase.setLayoutParams(triLayoutParam);

		// Uses the unclamped value, so -8 gives -28, clamped to 0, and 87 gives 67.
		int bodyLeftMargin = leftMargin - MARGIN_DIFF_BETWEEN_BODY_AND_TOP;
		LinearLayout.LayoutParams bodyLayoutParam = Utility.layoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		bodyLayoutParam.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		bodyLayoutParam.leftMargin = bodyLeftMargin > 0 ? bodyLeftMargin : 0;

		m_bodyBase.setLayoutParams(bodyLayoutParam);

		// The dialog window keeps its own flags, so they are matched to the activity on each show.
		if (m_activity.nowFullScreen()) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// make the item list
		m_adapter.clear();

		WebView webView = m_activity.getWebPage().getCurrentWebView();

		WebBackForwardList webBackForwardList = webView
				.copyBackForwardList();
		int size = webBackForwardList.getSize();
		int currentIndex = webBackForwardList.getCurrentIndex();

		// Back rows are entries 0 to currentIndex - 1; forward rows run from the last entry down
		// to currentIndex + 1. The current page is never listed.
		if (m_back) {
			for (int i = 0; i < size && i < currentIndex; i++) {
				WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(i);
				BackForwardItem item = new BackForwardItem(BackForwardBalloon.this,
						historyItem.getTitle(), historyItem.getUrl(),
						historyItem.getFavicon());
				m_adapter.add(item);
			}
		} else {
			for (int i = size - 1; i >= 0 && i > currentIndex; i--) {
				WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(i);
				BackForwardItem item = new BackForwardItem(BackForwardBalloon.this,
						historyItem.getTitle(), historyItem.getUrl(),
						historyItem.getFavicon());
				m_adapter.add(item);
			}
		}

		m_adapter.notifyDataSetChanged();
	}
}

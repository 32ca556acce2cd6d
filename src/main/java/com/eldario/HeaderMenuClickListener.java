/*
 * Handles reload button clicks by branching on the current page's progress. Below 100 it stops
 * loading. At 100 it reloads a page that has back or forward history; otherwise it loads the URL
 * text if that is non-empty, and falls back to reload.
 */
package com.eldario;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * <p>
 * タイトル: HeaderMenuClickListener
 * </p>
 * <p>
 * 説明:ヘッダーメニューのリロードボタン用のクリックリスナー
 * </p>
 */
class HeaderMenuClickListener implements View.OnClickListener {
	private EldarioActivity m_activity;
	private TextView m_urlTextView;
	private ImageButton m_reloadButton;

	/**
	 * 生成
	 */
	public HeaderMenuClickListener(final EldarioActivity context,
			final TextView urlTextView, final ImageButton readloadButton) {
		m_activity = context;
		m_urlTextView = urlTextView;
		m_reloadButton = readloadButton;
	}

	@Override
	public void onClick(View v) {
		WebPage currentPage = m_activity.getWebPage();

		// Clicks from any other view are ignored.
		if (m_reloadButton == v) {
			if (100 == currentPage.getCurrentProgress()) {// ロード中でない
				if (currentPage.getCurrentWebView().canGoBack()
						|| currentPage.getCurrentWebView().canGoForward()) {
					// 前のページがある。つまり、はじめての読み込みではない
					currentPage.reload();

				} else {// 新しくロード
					String strUrl = m_urlTextView.getText().toString();
					if (null != strUrl && strUrl.length() > 0) {
						currentPage.loadUrl(m_urlTextView.getText().toString());
					} else {
						currentPage.reload();
					}
				}

			} else {
				currentPage.stopLoading();
			}
		}
	}
}

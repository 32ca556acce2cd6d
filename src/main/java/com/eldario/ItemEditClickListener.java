/*
 * Opens a BookmarkDialog built with 2, the adapter, and the bookmark's title and URL captured at
 * construction; view taps and menu item clicks both reach it through showBookmarkEditDialog.
 */
package com.eldario;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

class ItemEditClickListener implements MenuItem.OnMenuItemClickListener,
View.OnClickListener {
    private Activity    m_activity;
    private ListAdapter m_adapter;
    private String      m_title;
    private String      m_url;

    public ItemEditClickListener(Activity activity, ListAdapter adapter,
        String title, String url) {
        m_activity = activity;
        m_adapter = adapter;
        m_title = title;
        m_url = url;
    }

    /**
     * A new dialog is built on each call, so every tap shows a fresh one.
     */
    private void showBookmarkEditDialog() {
        new BookmarkDialog(m_activity, 2,
                           m_adapter, m_title, m_url).show();
    }

    @Override
    public void onClick(View v) {
        showBookmarkEditDialog();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        showBookmarkEditDialog();
        return false;
    }
}

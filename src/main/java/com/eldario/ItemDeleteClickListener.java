/*
 * Opens a BookmarkDialog built with 3, the adapter, and the title and URL captured at
 * construction, from either a view tap or a menu item, so both paths show the same dialog for one
 * bookmark.
 */
package com.eldario;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

class ItemDeleteClickListener implements MenuItem.OnMenuItemClickListener,
View.OnClickListener {
    private Activity    m_activity;
    private ListAdapter m_adapter;
    private String      m_title;
    private String      m_url;

    public ItemDeleteClickListener(Activity activity,
        ListAdapter adapter, String title, String url) {
        m_activity = activity;
        m_adapter = adapter;
        m_title = title;
        m_url = url;
    }

    private void showBookmarkDeleteDialog() {
        new BookmarkDialog(m_activity, 3,
                           m_adapter, m_title, m_url).show();
    }

    @Override
    public void onClick(View v) {
        showBookmarkDeleteDialog();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        showBookmarkDeleteDialog();
        // Returning false leaves further handling of the menu item to the system.
        return false;
    }
}

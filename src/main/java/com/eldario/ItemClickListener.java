/*
 * Handles taps on bookmark rows by their type. The add row opens a BookmarkDialog built with 1,
 * the adapter, and the title and URL given at construction. A bookmark row returns its URL to the
 * calling activity in an Intent with NEW_WINDOW set to false, then finishes that activity. A row
 * of any other type does nothing.
 */
package com.eldario;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**********************************************************************************
 *
 * Bookmark用アイテムクリックリスナークラスです。
 *
 **********************************************************************************/
class ItemClickListener
      implements AdapterView.OnItemClickListener {
    private Activity     m_activity;
    private ListAdapter  m_adapter;
    /**
     * Fixed at construction, so every tap on the add row passes the same title and URL to the
     * dialog.
     */
    private String       m_titleToSave;
    private String       m_urlToSave;

    /**
    * onItemClickメソッドです。
    * アイテムを選択した場合、URLを指定されていればリンクを開きます。
    */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // クリックされたアイテムを取得します。
        BookmarkItem item = (BookmarkItem) ((ListView) parent).getItemAtPosition(position);

        // The cast above requires every element to be a BookmarkItem; the item's type alone then
        // decides which action runs.
        if (item.getType() == Bookmark.BOOKMARK_TYPE_ADD) {
            new BookmarkDialog(m_activity,
                               1,
                               m_adapter,
                               m_titleToSave,
                               m_urlToSave).show();
        } else if (item.getType() == Bookmark.BOOKMARK_TYPE_BOOKMARK) {
            // アイテムからURLを取り出す
            String url = item.getUrl();

            Intent intent = new Intent();
            intent.putExtra("NEW_WINDOW", false);
            intent.putExtra("URL_TO_LOAD", url);
            m_activity.setResult(Activity.RESULT_OK, intent);
            m_activity.finish();
        }
    }

    /**
    * コンストラクタ
    */
    public ItemClickListener(Activity activity,
                             ListAdapter adapter,
                             String titleToSave,
                             String urlToSave) {
        m_activity = activity;
        m_adapter = adapter;
        m_titleToSave = titleToSave;
        m_urlToSave = urlToSave;
    }
}

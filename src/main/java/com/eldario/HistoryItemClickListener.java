/*
 * Turns a tap on a history row into a result for the calling activity: the row's URL goes into an
 * Intent with NEW_WINDOW set to false, and the activity finishes and hands that Intent back to
 * whoever started it for a result.
 */
package com.eldario;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**********************************************************************************
 *
 * History用アイテムクリックリスナークラスです。
 *
 **********************************************************************************/
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    private Activity     m_activity;

    /**
    * onItemClickメソッドです。
    * アイテムを選択した場合、URLを指定されていればリンクを開きます。
    */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // クリックされたアイテムを取得します。
        HistoryItem item = (HistoryItem) ((ListView) parent).getItemAtPosition(position);

        // アイテムからURLを取り出す
        String url = item.getUrl();

        Intent intent = new Intent();
        intent.putExtra("NEW_WINDOW", false);
        intent.putExtra("URL_TO_LOAD", url);
        m_activity.setResult(Activity.RESULT_OK, intent);
        m_activity.finish();
    }

    /**
    * コンストラクタです。
    */
    public HistoryItemClickListener(Activity activity) {
        m_activity = activity;
    }
}

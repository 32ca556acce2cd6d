/*
 * Builds the History screen's list rows from HistoryItem elements and reuses recycled row views.
 * Each row shows a fixed icon, the title and the raw URL. Its edit button is visible only while
 * the History activity's edit flag is on, and a tap on it runs a HistoryItemDeleteClickListener
 * bound to that row's title and URL and to this adapter, so the delete ends with a list reload.
 */
package com.eldario;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**********************************************************************************
 *
 * History用アダプタークラスです。
 *
 **********************************************************************************/
class HistoryListAdapter extends ArrayAdapter {
    private LayoutInflater mInflater = null;
    private Activity m_activity;

    /**
    * コンストラクタ
    * @param activity このリストを表示させているアクティビティ
    * @param items リスト
    * @param filter_data 使用しない
    */
    public HistoryListAdapter(Activity activity, ArrayList items, boolean filter_data) {
        // Resource id 0 is passed because getView inflates history_row itself, so the base class
        // never inflates a layout of its own.
        super(activity, 0, items);
        mInflater = (LayoutInflater) activity.getSystemService(
                                                            Context.LAYOUT_INFLATER_SERVICE
                                                            );
        m_activity = activity;
    }

    /**
    * getViewメソッドです。
    * リストのitem表示SDKからこのViewが呼ばれます。
    * item要素の追加をする必要があればリスナー追加をここでしましょう。
    */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageView icon_view;
        TextView title_view;
        TextView url_view;

        if (convertView == null) {
            view = mInflater.inflate( R.layout.history_row, null );
        } else {
            // A recycled view already holds the row layout, so only its contents are reset below;
            // this is why the edit button's visibility is set in both branches.
            view = convertView;
        }

        /* 描画するアイテムの種類に従ってitem表示ビューを取得する */
        HistoryItem item = (HistoryItem) this.getItem(position);
        // A null element leaves the view as it was inflated or recycled, still showing any earlier
        // row's text.
        if (item != null) {
            String title = item.getTitle();
            String url   = item.getUrl();

            /* 各項目のViewの中身を設定する */
            icon_view   = (ImageView) view.findViewById(R.id.history_icon);
            icon_view.setImageResource(R.drawable.history_image);

            title_view  = (TextView) view.findViewById(R.id.history_title);
            title_view.setText(title);

            url_view    = (TextView) view.findViewById(R.id.history_url);
            url_view.setText(url);   // URLはそのまま表示

            boolean showEdit = History.class.cast(m_activity).getShowEditflg();

            /* 編集ボタン押下時の設定 */
            ImageView edit_view;
            edit_view = (ImageView) view.findViewById(R.id.history_edit_button);
            if (! showEdit) {
                edit_view.setVisibility(View.GONE);
            } else {
                edit_view.setVisibility(View.VISIBLE);
                edit_view.setOnClickListener(
                        new HistoryItemDeleteClickListener( m_activity, this, title, url));
            }
        }

        return view;
    }
}

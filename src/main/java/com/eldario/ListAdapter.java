/*
 * Builds the bookmark list rows from BookmarkItem elements and reuses recycled views. The add row
 * gets its own background and icon and never shows the edit or delete buttons. A bookmark row
 * shows its title and URL, and while the Bookmark activity's edit flag is on it also shows edit
 * and delete buttons. These are wired to ItemEditClickListener and ItemDeleteClickListener with
 * this adapter and the row's title and URL. The activity passed in must be a Bookmark, because
 * getView casts it to read the flag.
 */
package com.eldario;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**********************************************************************************
 *
 * Bookmark用アダプタークラスです。
 *
 **********************************************************************************/
class ListAdapter extends ArrayAdapter {
    private LayoutInflater mInflater = null;
    private Activity       m_activity;

    /**
    * コンストラクタ
    * @param activity このリストを表示させているアクティビティ
    * @param items リスト
    * @param filter_data 使用しない
    */
    public ListAdapter(Activity activity, ArrayList items, boolean filter_data) {
        // Resource 0 is never used, because getView inflates bookmark_row itself.
        super(activity, 0, items);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        LinearLayout background_view;
        TextView title_view;
        TextView url_view;
        ImageView edit_view;
        ImageView delete_view;

        if (convertView == null) {
            view = mInflater.inflate( R.layout.bookmark_row, null );
        } else {
            // A recycled view keeps the earlier row's background, icon and button visibility, so
            // visibility is set again in every branch below.
            view = convertView;
        }

        /* 描画するアイテムの種類に従ってitem表示ビューを取得する */
        BookmarkItem item = (BookmarkItem) this.getItem(position);
        // A null element leaves the view unchanged; a row whose type is neither add nor bookmark
        // keeps the background and icon of the recycled or freshly inflated view.
        if (item != null) {
            /* アイコンとアイテムの背景色をアイテムの種類毎に変える */
            if (item.getType() == Bookmark.BOOKMARK_TYPE_ADD) {
                background_view = (LinearLayout) view.findViewById(R.id.item_background);
                background_view.setBackgroundResource(R.color.list_item_add_bookmark);
                icon_view   = (ImageView) view.findViewById(R.id.item_icon);
                icon_view.setImageResource(R.drawable.bookmark_add);
            } else if (item.getType() == Bookmark.BOOKMARK_TYPE_BOOKMARK) {
                background_view = (LinearLayout) view.findViewById(R.id.item_background);
                background_view.setBackgroundResource(R.color.list_item);
                icon_view   = (ImageView) view.findViewById(R.id.item_icon);
                icon_view.setImageResource(R.drawable.bookmark_image);
            }

            /* タイトル、URLを設定する */
            title_view  = (TextView) view.findViewById(R.id.item_title);
            title_view.setText(item.getTitle());

            url_view    = (TextView) view.findViewById(R.id.item_url);
            url_view.setText(item.getUrl());   // URLはそのまま表示

            boolean showEdit = Bookmark.class.cast(m_activity).getShowEditflg();

            /* 編集ボタン押下時の設定 */
            edit_view = (ImageView) view.findViewById(R.id.item_edit);
            /* 種類0のアイテムでは編集ボタンを非表示にする */
            if (item.getType() != Bookmark.BOOKMARK_TYPE_ADD) {
                // Example: with the edit flag on, a bookmark row shows both buttons and an add row
                // shows neither; with the flag off, every row hides both.
                if (showEdit) {
                    edit_view.setVisibility(View.VISIBLE);
                    // A new listener on each call binds the current item's title and URL,
                    // replacing any listener the recycled view held for another row.
                    edit_view.setOnClickListener(
                                new ItemEditClickListener(m_activity, this,
                                                          item.getTitle(), item.getUrl()));
                } else {
                    edit_view.setVisibility(View.GONE);
                }
            } else {
                edit_view.setVisibility(View.GONE);
            }

            /* 削除ボタン押下時の設定 */
            delete_view = (ImageView) view.findViewById(R.id.item_delete);
            // The delete button follows the same rule as the edit button: a non-add row shows it
            // only while the edit flag is on.
            if ((item.getType() != Bookmark.BOOKMARK_TYPE_ADD) && showEdit) {
                delete_view.setVisibility(View.VISIBLE);
                delete_view.setOnClickListener(
                            new ItemDeleteClickListener(m_activity, this,
                                                        item.getTitle(), item.getUrl()));
            } else {
                delete_view.setVisibility(View.GONE);
            }
        }

        return view;
    }
}

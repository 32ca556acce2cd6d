/*
 * Toggles the History activity's edit mode when its edit button is tapped: it flips the flag that
 * History keeps, swaps the button image to match, and asks the adapter to redraw so that each row
 * shows or hides its delete button.
 */
package com.eldario;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class HistoryEditClickListener implements View.OnClickListener {
    private Activity m_activity;
    private HistoryListAdapter m_adapter;
    private ImageView m_editButton;
    
    public HistoryEditClickListener(Activity activity, HistoryListAdapter adapter,
            ImageView editButton) {
        m_activity = activity;
        m_adapter = adapter;
        m_editButton = editButton;
    }
    
    @Override
    public void onClick(View v) {
        Drawable editDr;
        boolean showEditflg = History.class.cast(m_activity).getShowEditflg();
        History.class.cast(m_activity).setShowEditflg(!showEditflg);
        // showEditflg holds the value from before the flip, so true means edit mode has just been
        // turned off and the plain edit image comes back.
        if (showEditflg) {
            /* 編集ボタンが表示済み */
            editDr = m_activity.getResources().getDrawable(R.drawable.btn_edit);
        } else {
            /* 編集なので編集ボタンをフォーカスされた状態に・・・ */
            editDr =  m_activity.getResources().getDrawable(R.drawable.btn_list);
        }
        m_editButton.setImageDrawable(editDr);
        m_adapter.notifyDataSetChanged();
    }
}

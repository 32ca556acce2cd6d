/*
 * Toggles a Bookmark activity's edit mode when the edit button is tapped, swaps the button icon to
 * match, and asks the list adapter to redraw so rows show the new mode.
 */
package com.eldario;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

class EditClickListener implements View.OnClickListener
{
	private Activity m_activity = null;
	private ListAdapter m_adapter = null;
	private ImageView m_editButton = null;

	public EditClickListener(Activity activity, ListAdapter adapter, ImageView editButton)
	{
		m_activity = activity;
		m_adapter = adapter;
		m_editButton = editButton;
	}

	@Override
	public void onClick(View v)
	{
		// The cast throws ClassCastException unless the activity is a Bookmark.
		boolean isShowEdit = ((Bookmark) Bookmark.class.cast(m_activity)).getShowEditflg();
		((Bookmark) Bookmark.class.cast(m_activity)).setShowEditflg(!isShowEdit);
		// isShowEdit holds the value before the toggle, so turning edit mode off shows ic_edit
		// again.
		if (isShowEdit)
		{
			m_editButton.setImageDrawable(m_activity.getResources().getDrawable(R.drawable.ic_edit));
		}
		else
		{
			m_editButton.setImageDrawable(m_activity.getResources().getDrawable(R.drawable.ic_lock_result_center));
		}
		m_adapter.notifyDataSetChanged();
	}
}

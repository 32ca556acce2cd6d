/*
 * OK handler of the exit-confirmation dialog. It saves the three checkbox states under the same
 * preference keys that comfirmClearHistoryAndExit reads, clears the cache and/or history as
 * checked, and ends the process. If the confirm box is unchecked, later exits skip the dialog and
 * apply the saved choices directly.
 */
package com.eldario;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class OkOnExitClickListener implements DialogInterface.OnClickListener
{
	final EldarioActivity	activity;
	CheckBox                m_clearCacheChbx;
	CheckBox                m_clearHistoryChbx;
	CheckBox                m_confirmChbx;
	SharedPreferences       m_sp;
	
	OkOnExitClickListener(final EldarioActivity activity, final SharedPreferences sp, final CheckBox clearCacheChbx, final CheckBox clearHistChbx, final CheckBox confirmChbx)
	{
		this.activity      = activity;
		this.m_sp              = sp;
		this.m_clearCacheChbx  = clearCacheChbx;
		this.m_clearHistoryChbx= clearHistChbx;
		this.m_confirmChbx     = confirmChbx;
	}
	
	public void onClick(DialogInterface dialog, int whichButton)
	{
		this.m_sp.edit().putBoolean("clear_cache_on_close", this.m_clearCacheChbx.isChecked()).commit();
		this.m_sp.edit().putBoolean("clear_history_on_close", this.m_clearHistoryChbx.isChecked()).commit();
		this.m_sp.edit().putBoolean("confirm_clear_history_on_close", this.m_confirmChbx.isChecked()).commit();
		// The preferences are committed before clearing, because finishActivity kills the process
		// immediately afterwards.
		this.activity.clearCacheOrHistory(this.m_clearCacheChbx.isChecked(), this.m_clearHistoryChbx.isChecked());
		this.activity.finishActivity();
	}
	
}

/*
 * Offers the translation languages in an alert dialog. When one is chosen, the current tab loads
 * the translate_url template filled with that language's code and the current page's address.
 */
package com.eldario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * Lists the languages; the chosen one loads the current page through the translation address in
 * the current tab.
 */
class TranslateDialog
{
	private EldarioActivity m_activity;

	public TranslateDialog(EldarioActivity activity)
	{
		m_activity = activity;
	}

	public void show()
	{
		new AlertDialog.Builder(m_activity).setTitle(R.string.action_translate)
				.setItems(R.array.languages_to_translate, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The tapped label's index picks the code, so the values array must list
						// its codes in the same order as the labels array.
						String code = m_activity.getResources().getStringArray(R.array.languages_to_translate_values)[which];
						String url = m_activity.getWebPage().getCurrentUrl();
						// The address is percent-encoded so that its own slashes, query and
						// ampersands stay inside one parameter of the template.
						m_activity.getWebPage().loadUrl(m_activity.getString(R.string.translate_url, code, Uri.encode(url)));
					}
				}).setNegativeButton(R.string.label_cancel, null).show();
	}
}

/*
 * Shows a find-in-page bar as a dialog pinned full-width to the bottom of the window and drives
 * the search of the attached WebView. For new words, the first press of previous or next runs
 * findAll and shows its match count. Later presses with the same words step through the matches
 * with findNext. setWebView must be called before any button is pressed or the dialog is
 * dismissed, because both use m_webView. Dismissing clears the highlights, forgets the words and
 * reports to the activity through closeFind.
 */
package com.eldario;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The find bar over the page: the words, next, previous, the match count and done.
 */
class FindDialog extends Dialog
{
	/**
	 * Height in dips, turned into pixels by getHeight and by the text field's layout: 48 at
	 * density 2.0 gives (int) (96 + 0.5) = 96 px.
	 */
	private static final int BAR_HEIGHT = 48;

	private EldarioActivity m_activity;
	private WebView m_webView;
	private EditText m_findText;
	private TextView m_matches;
	/**
	 * The words last passed to findAll. When the field differs from them, the next press starts a
	 * fresh search instead of stepping.
	 */
	private String m_words = "";

	public FindDialog(EldarioActivity activity)
	{
		super(activity);
		m_activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		m_findText = new EditText(activity);
		m_findText.setSingleLine();
		m_findText.setHint(R.string.optionmenu_find_on_page);
		m_matches = new TextView(activity);
		bar.addView(m_findText, Utility.layoutParams(0, Utility.getPixel(BAR_HEIGHT), 1.0f));
		bar.addView(m_matches);
		bar.addView(createButton(R.string.find_previous, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				find(false);
			}
		}));
		bar.addView(createButton(R.string.find_next, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				find(true);
			}
		}));
		bar.addView(createButton(R.string.find_done, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		}));
		setContentView(bar);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		// Dimming is cleared so the page and its highlighted matches stay fully visible behind the
		// bar.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private Button createButton(int text, View.OnClickListener listener)
	{
		Button button = new Button(m_activity);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	private void find(boolean forward)
	{
		String words = m_findText.getText().toString();
		// An empty field does nothing, so it neither counts matches nor clears the old ones.
		if (words.length() == 0)
		{
			return;
		}
		// A changed text only counts its matches, so the direction of that first press is ignored.
		// Only a repeated text moves to the next or previous match.
		if (!words.equals(m_words))
		{
			m_words = words;
			m_matches.setText(String.valueOf(m_webView.findAll(words)));
		}
		else
		{
			m_webView.findNext(forward);
		}
	}

	public void setWebView(WebView webView)
	{
		m_webView = webView;
	}

	public int getHeight()
	{
		return Utility.getPixel(BAR_HEIGHT);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		m_webView.clearMatches();
		// Resetting the words means a reopened bar runs findAll again, even when the field still
		// holds the same words.
		m_words = "";
		m_activity.closeFind();
	}
}

/*
 * Builds the header that sits at the top of one page from HeaderMenu's static builders and wires
 * its buttons to the activity. A tap on the address text opens the search header, and the star
 * opens a BookmarkDialog for the current page's title and address. The reload button is handled by
 * a HeaderMenuClickListener, and the option button shows the option menu.
 * HeaderMenu.setHeaderParts then joins the parts under m_base. The owner places the returned
 * layout and later calls renewHeaderMenu or renewFavicon as the page changes, and destroy when the
 * tab goes.
 */
package com.eldario;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The header embedded at the top of each page: the same parts as HeaderMenu, built by its static
 * builders, for one tab.
 */
class WebPageHeader
{
	private EldarioActivity m_activity;
	private LinearLayout m_base;
	private TextView m_urlTextView;
	private ImageView m_faviconView;

	public WebPageHeader(final EldarioActivity activity)
	{
		m_activity = activity;

		m_base = HeaderMenu.createBase(activity);
		LinearLayout base1 = HeaderMenu.createBase1or2(activity);
		LinearLayout base2 = HeaderMenu.createBase1or2(activity);
		RelativeLayout addressBarBase = HeaderMenu.createAddressBarBase(activity);
		ImageButton addBmBtn = HeaderMenu.createAddBmBtn(activity);
		m_faviconView = HeaderMenu.createFaviconView(activity, 130);
		m_urlTextView = HeaderMenu.createUrlTextView(activity);
		ImageButton reloadBtn = HeaderMenu.createReloadBtn(activity, 131);
		ProgressBar progressBar = HeaderMenu.createProgressBar(activity);
		// The progress bar stays hidden and keeps its space, so the header's layout does not
		// shift.
		progressBar.setVisibility(View.INVISIBLE);
		ImageButton optionBtn = HeaderMenu.createOptionBtn(activity);

		m_urlTextView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					m_activity.openSearchHeader();
				}
				// Every touch event is consumed, so the text view never handles touches itself,
				// and only the finger's release opens the search header.
				return true;
			}
		});
		addBmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new BookmarkDialog(m_activity, 1, null, m_activity.getWebPage().getCurrentTitleToSave(),
						m_activity.getWebPage().getCurrentUrlToSave()).show();
			}
		});
		reloadBtn.setOnClickListener(new HeaderMenuClickListener(activity, m_urlTextView, reloadBtn));
		optionBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_activity.showOptionMenu();
			}
		});

		HeaderMenu.setHeaderParts(m_base, base1, base2, addressBarBase, progressBar, m_urlTextView, m_faviconView, addBmBtn, reloadBtn, optionBtn);
	}

	public View getWebPageHeaderLayout()
	{
		return m_base;
	}

	public void renewHeaderMenu(String url, Bitmap favicon)
	{
		HeaderMenu.renewFavicon(m_faviconView, favicon, url);
		// The home page and a null address both show an empty field rather than the internal
		// address.
		m_urlTextView.setText(url == null || url.equals("eldario://home") ? "" : url);
	}

	public void renewFavicon(Bitmap favicon, String url)
	{
		HeaderMenu.renewFavicon(m_faviconView, favicon, url);
	}

	public void destroy()
	{
		ViewGroup parent = (ViewGroup) m_base.getParent();
		// A header that is not attached is left alone, so destroy can be called more than once.
		if (parent != null)
		{
			parent.removeView(m_base);
		}
	}
}

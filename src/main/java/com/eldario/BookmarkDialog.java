/*
 * Builds one dialog for adding, editing or deleting a bookmark, chosen by the type passed in.
 * onCreate sets the title and inflates the matching layout. It then wires OK to the delete or edit
 * listener, handing over the title and address to act on, while Cancel only dismisses. Add and
 * edit prefill the two text fields with those values; delete shows a confirmation layout.
 */
package com.eldario;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class BookmarkDialog extends Dialog {
	private Activity	m_activity;
	private int 		m_type;
	private ListAdapter	m_adapter;

	private String		m_titleToSave;
	private String		m_urlToSave;

	public final static int	DIALOG_TYPE_BOOKMARK_ADD	= 1;
	public final static int	DIALOG_TYPE_BOOKMARK_EDIT	= 2;
	public final static int	DIALOG_TYPE_BOOKMARK_DELETE	= 3;

	/**
	 * Points at this dialog so that the anonymous Cancel listener can dismiss it.
	 */
	BookmarkDialog m_dialog;

	public BookmarkDialog(Activity activity, int type, ListAdapter adapter, String title, String url) {
		super(activity);
		m_activity = activity;
		m_type = type;
		m_adapter= adapter;
		m_titleToSave = title;
		m_urlToSave = url;
		m_dialog = this;
	}

	/**
	 * An unknown type falls back to the add title.
	 */
	private int getTitle(int type) {
		switch (type) {
		case DIALOG_TYPE_BOOKMARK_ADD:
			return R.string.bookmark_add_title;

		case DIALOG_TYPE_BOOKMARK_DELETE:
			return R.string.bookmark_delete_title;

		case DIALOG_TYPE_BOOKMARK_EDIT:
			return R.string.bookmark_edit_title;
		}
		return R.string.bookmark_add_title;
	}

	private View getView(int type) {
		View view = null;
		LayoutInflater in = LayoutInflater.from(m_activity);
		switch (type) {
		case DIALOG_TYPE_BOOKMARK_ADD:
		case DIALOG_TYPE_BOOKMARK_EDIT:
			view = in.inflate(R.layout.bookmark_edit_layout, (ViewGroup) m_activity.findViewById(R.id.bookmark_edit_layout_root));
			((EditText)view.findViewById(R.id.bookmark_edit_layout_edittext_title)).setText(m_titleToSave);
			((EditText)view.findViewById(R.id.bookmark_edit_layout_edittext_url))  .setText(m_urlToSave);	
			CheckBox cb = (CheckBox)view.findViewById(R.id.bookmark_edit_layout_setSpeedDial);
			// The checkbox is only hidden, not removed, so the edit listener can still read its
			// checked state.
			if (type == DIALOG_TYPE_BOOKMARK_EDIT) {
				//Editingの場合はチェックボックスなし
				cb.setVisibility(View.GONE);
			}
			break;

		case DIALOG_TYPE_BOOKMARK_DELETE:
			view = in.inflate(R.layout.bookmark_delete, (ViewGroup) m_activity.findViewById(R.id.bookmark_delete_root));
			break;
		}
		return view;
	}

	/**
	 * dismiss and show only pass the call to the superclass.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getTitle(m_type));
		View view = getView(m_type);
		// An unknown type inflates nothing, so the dialog shows just its title with no buttons.
		if (view == null) {
			return;
		}
		Button b = (Button) view.findViewById(R.id.bookmark_OK);
		if (m_type == DIALOG_TYPE_BOOKMARK_DELETE) {
			b.setOnClickListener(new BookmarkDeleteDialogOKButtonClickListnener(this, m_activity, m_adapter, m_titleToSave, m_urlToSave));
		}
		else {
			b.setOnClickListener(new BookmarkEditDialogOKButtonClickListnener(this, m_activity, m_adapter, view, m_type, m_titleToSave, m_urlToSave));
		}
		b = (Button) view.findViewById(R.id.bookmark_Cancel);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_dialog.dismiss();
			}
		});
		this.setContentView(view);
		// Add and edit open with the keyboard showing so the text fields can be typed into at
		// once; delete has no fields.
		if (m_type != DIALOG_TYPE_BOOKMARK_DELETE) {
			Window wndw = this.getWindow();
			wndw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
	}
}

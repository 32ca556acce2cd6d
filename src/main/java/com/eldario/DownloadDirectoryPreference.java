/*
 * A settings entry for the download directory, built on EditTextPreference. Its dialog gets an
 * extra button that fills the field with the default directory under external storage. When the
 * dialog closes, a typed path is accepted only if it starts with the external storage root and the
 * directory already exists or can be created. Otherwise the value is not saved and an error dialog
 * is shown instead. showDialog widens the dialog to the full window width once the base class has
 * built it.
 */
package com.eldario;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

public class DownloadDirectoryPreference extends EditTextPreference
{
	/**
	 * Set in every constructor; the reset button copies this value into the field.
	 */
	private String mDefaultDir = null;
	/**
	 * Ends with a slash, e.g. "/sdcard/", so the first prefix test in checkDirString only accepts
	 * paths inside the root.
	 */
	private String mRootDir = getRootDir();

	public DownloadDirectoryPreference(Context context)
	{
		super(context);
		mDefaultDir = getDefaultDir();
		// Registers the default directory as the preference's fallback value; the other two
		// constructors do the same.
		this.setDefaultValue(mDefaultDir);
	}

	public DownloadDirectoryPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mDefaultDir = getDefaultDir();
		this.setDefaultValue(mDefaultDir);
	}

	public DownloadDirectoryPreference(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		mDefaultDir = getDefaultDir();
		this.setDefaultValue(mDefaultDir);
	}

	/**
	 * True only for a non-null string starting with the root plus slash or with the bare storage
	 * path; with storage at /sdcard, "/sdcard/Dl" and "/sdcard" pass and "/data/x" fails.
	 */
	private boolean checkDirString(String str)
	{
		boolean flg = false;

		if (str != null
				&& (str.startsWith(mRootDir) || str
						.startsWith(Environment.getExternalStorageDirectory()
								.getAbsolutePath())))
		{
			flg = true;
		}

		return flg;
	}

	/**
	 * Static so callers can read the default without an instance. With storage at /sdcard it
	 * returns /sdcard/EldarioDownload.
	 */
	public static String getDefaultDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/EldarioDownload";
	}

	private String getRootDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/";
	}

	/**
	 * Returns true when anything already exists at the path, otherwise the result of mkdirs, which
	 * also creates missing parent directories.
	 */
	private boolean makeDir(String path)
	{
		boolean flg = false;

		File file = new File(path);

		if (!file.exists())
		{
			flg = file.mkdirs();
		}
		else
		{
			flg = true;
		}

		return flg;
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText)
	{
		// The base call must run first: it attaches the edit text, so getParent below returns the
		// container the button row is added to.
		super.onAddEditTextToDialogView(dialogView, editText);

		ViewGroup parent = (ViewGroup) editText.getParent();

		Button btn = new Button(getContext());
		btn.setText(R.string.defaultDownloadDirectory);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getEditText().setText(mDefaultDir);
				// Places the cursor after the inserted default path.
				getEditText().setSelection(mDefaultDir.length());
			}
		});

		// Centering applies only when the container is a LinearLayout; other containers keep their
		// layout.
		if (parent instanceof LinearLayout)
		{
			((LinearLayout) parent).setGravity(Gravity.CENTER_HORIZONTAL);
		}

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(btn, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The button row goes after the edit text in the same container.
		parent.addView(layout);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult)
		{
			String result = getEditText().getText().toString();

			if (!checkDirString(result))
			{
				// Clearing the flag before the base call keeps the invalid path from being stored.
				positiveResult = false;
				new AlertDialog.Builder(this.getContext())
						.setTitle(
								this.getContext().getResources()
										.getString(R.string.error))
						.setMessage(
								this.getContext()
										.getResources()
										.getString(
												R.string.cannotCreateDirectory2))
						.setPositiveButton(
								this.getContext().getResources()
										.getString(R.string.ok), null).show();
			}
			else if (!makeDir(result))
			{
				positiveResult = false;
				new AlertDialog.Builder(this.getContext())
						.setTitle(
								this.getContext().getResources()
										.getString(R.string.error))
						.setMessage(
								this.getContext()
										.getResources()
										.getString(
												R.string.cannotCreateDirectory))
						.setPositiveButton(
								this.getContext().getResources()
										.getString(R.string.ok), null).show();
			}
		}

		// Receives the possibly cleared flag, so text is saved only for a path that passed both
		// checks.
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void showDialog(Bundle state)
	{
		// The dialog only exists after the base call, so getDialog must come after it.
		super.showDialog(state);

		Window window = this.getDialog().getWindow();
		View view = window.getDecorView();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view
				.getLayoutParams();
		// FILL_PARENT stretches the dialog to the full window width instead of wrapping its
		// content.
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		window.getWindowManager().updateViewLayout(view, params);
	}
}

/*
 * Shows a two-entry option menu for FolderChooser as a balloon-shaped dialog. onCreate builds a
 * full-window transparent base that holds the balloon body with a ListView, and a small top piece
 * below it. FolderChooserOptionMenuListAdapter draws the OptionMenuItem rows. A row tap dismisses
 * the menu, then calls updateAllToDefault or opens AddFolderDialog. m_showing tracks visibility on
 * its own: show sets it, dismiss clears it, and isShowing and the menu key read it.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

class FolderChooserOptionMenu extends Dialog {

	/**
	 * Menu ids that the click switch in createListView dispatches on. Each entry built in
	 * getOptionMenuList must carry one of them.
	 */
	public static final int ID_RESET_DEFAULT = 1;
	public static final int ID_ADD_FOLDER = 2;

	public static final int BALLOON_BASE_WIDTH = 220;
	public static final int BALLOON_BODY_TOP_MARGIN = 80;
	public static final int BALLOON_TOP_RIGHT_MARGIN = 20;

	/**
	 * The owning activity and the target of every menu action. The adapter reads this field
	 * directly for its context.
	 */
	FolderChooser m_folderChooser;

	// リストビューのアダプタ
	private FolderChooserOptionMenuListAdapter m_adapter;

	// オプションメニューのリスト
	private ArrayList m_list;

	// メニューの表示状態
	private boolean m_showing;

	// ダイアログ全体のベース
	private LinearLayout m_dialogBase;

	FolderChooserOptionMenu(FolderChooser folderChooser) {
		super(folderChooser, R.style.optionMenuTheme);
		m_folderChooser = folderChooser;

		setCanceledOnTouchOutside(true);
	}

	/**
	 * Any touch that reaches this base and is not consumed by the list closes the menu when the
	 * finger lifts. Returning true for every action keeps the DOWN event, so the later UP is still
	 * delivered here.
	 */
	private LinearLayout createDialogBase(final Context cntxt) {
		LinearLayout rtn = new LinearLayout(cntxt);
		rtn.setOrientation(LinearLayout.VERTICAL);
		rtn.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		rtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if(me.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});

		return rtn;
	}

	private ListView createListView(Context cntxt, FolderChooserOptionMenuListAdapter adapter) {
		ListView rtn = new ListView(cntxt);

		rtn.setAdapter(adapter);

		rtn.setDivider(new ColorDrawable(0xffcccccc));
		rtn.setDividerHeight(1);

		rtn.setVerticalFadingEdgeEnabled(false);

		// リスト項目クリック時のイベント
		OnItemClickListener listener = new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int pos, long id) {
				// Dismissing first means the menu is already closed when the follow-up dialog or
				// alert opens. An id matching neither case does nothing.
				dismiss();

				switch(((OptionMenuItem) ((ListView) parent).getItemAtPosition(pos)).getId())
				{
				case ID_RESET_DEFAULT:
					// アイコンをデフォルトに戻す

					m_folderChooser.updateAllToDefault();

					break;

				case ID_ADD_FOLDER:
					// フォルダ追加

					if(m_folderChooser.isCurrentDirWritable()) {
						AddFolderDialog dlg = new AddFolderDialog(m_folderChooser);
						dlg.show();
					} else {
						// The current folder is not writable, so only a message with an OK button
						// is shown, and no folder is added.
						new AlertDialog.Builder(m_folderChooser)
							.setMessage(R.string.FolderNotWritable)
					       .setTitle(R.string.folder_not_writable_title)
					       .setPositiveButton(R.string.OK, null)
					       .show();
					}

					break;
				}
			}
		};
		rtn.setOnItemClickListener(listener);

		return rtn;
	}

	private ArrayList getOptionMenuList(Activity act) {
		ArrayList rtn = new ArrayList(14);

		rtn.add(new OptionMenuItem(ID_RESET_DEFAULT, R.drawable.ic_menu_reset, R.string.FolderChooserResetIcon, false, false));
		rtn.add(new OptionMenuItem(ID_ADD_FOLDER, R.drawable.ic_menu_add, R.string.FolderChooserAddFolder, false, false));

		return rtn;
	}

	@Override
	public void dismiss() {
		m_showing = false;

		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return m_showing;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		win.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		FolderChooser folderChooser = m_folderChooser;

		m_showing = false;

		// ダイアログベースの作成
		LinearLayout dialogBase = m_dialogBase = createDialogBase(folderChooser);

		// ふきだし先端上端
		LinearLayout topBase = SearchEngineBalloonHelper.createTopBase(folderChooser, false);

		// ふきだし内のレイアウト
		LinearLayout bodyBase = SearchEngineBalloonHelper.createBodyBase(folderChooser, false);

		// リストビューの作成
		m_list = getOptionMenuList(folderChooser);
		m_adapter = new FolderChooserOptionMenuListAdapter(this, m_list);

		ListView listView = createListView(folderChooser, m_adapter);
		bodyBase.addView(listView, Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), ViewGroup.LayoutParams.FILL_PARENT));

		// ダイアログベース(dialogBase)にふきだし内のレイアウトを追加
		LinearLayout.LayoutParams bodyBaseLp = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bodyBaseLp.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		// The negative bottom margin pulls the next child, topBase, up by 6 so that it overlaps
		// the body's lower edge.
		bodyBaseLp.bottomMargin = -Utility.getPixel(6);
		dialogBase.addView(bodyBase, bodyBaseLp);

		// ダイアログベース(dialogBase)にふきだし先端上端を追加
		LinearLayout.LayoutParams topBaseLp = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		topBaseLp.rightMargin = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		topBaseLp.bottomMargin = Utility.getPixel(31);
		// Added after the body, so in this vertical, bottom-gravity stack it sits below it: 18 by
		// 8, 20 in from the right and 31 above the bottom.
		dialogBase.addView(topBase, topBaseLp);

		setContentView(dialogBase);

		win.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is always consumed here, so it never reaches the activity while this dialog
		// has focus. It only closes an open menu.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			// メニューキーが押された場合は既に表示されていたら閉じる

			if(m_showing) {
				dismiss();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void show() {
		// The flag is set after super.show(), because on first use that call runs onCreate, which
		// resets the flag to false.
		super.show();

		m_showing = true;
	}
}

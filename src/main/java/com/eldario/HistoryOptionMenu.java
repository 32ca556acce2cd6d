/*
 * Shows the History screen's two-entry option menu as a balloon dialog, built the same way as the
 * folder chooser's menu. A row tap dismisses the menu, then calls History.OnClickEdit or
 * onClearAll. Each show refreshes the edit entry's check mark from History.isEditMode before
 * redrawing the list. m_showing is kept by show and dismiss and is read by isShowing and the menu
 * key.
 */
package com.eldario;

import android.app.Activity;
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

class HistoryOptionMenu extends Dialog {

	/**
	 * Ids that the click switch dispatches on. Entries in getOptionMenuList must use them.
	 */
	public static final int ID_EDIT = 1;
	public static final int ID_CLEAR_ALL = 2;

	public static final int BALLOON_BASE_WIDTH = 220;
	public static final int BALLOON_BODY_TOP_MARGIN = 80;
	public static final int BALLOON_TOP_RIGHT_MARGIN = 20;

	/**
	 * The owning activity: it is the dialog's context and the receiver of both actions.
	 * HistoryOptionMenuListAdapter reads it directly.
	 */
	History m_history;

	// リストビューのアダプタ
	private HistoryOptionMenuListAdapter m_adapter;

	// オプションメニューのリスト
	private ArrayList m_list;

	// メニューの表示状態
	private boolean m_showing;

	// ダイアログ全体のベース
	private LinearLayout m_dialogBase;

	HistoryOptionMenu(History history) {
		super(history, R.style.optionMenuTheme);
		m_history = history;

		setCanceledOnTouchOutside(true);
	}

	/**
	 * A touch not consumed by the list lands on this full-screen base and closes the menu on
	 * release. Returning true keeps the gesture's later events coming here.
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

	private ListView createListView(Context cntxt, HistoryOptionMenuListAdapter adapter) {
		ListView rtn = new ListView(cntxt);

		rtn.setAdapter(adapter);

		rtn.setDivider(new ColorDrawable(0xffcccccc));
		rtn.setDividerHeight(1);

		rtn.setVerticalFadingEdgeEnabled(false);

		// リスト項目クリック時のイベント
		OnItemClickListener listener = new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int pos, long id) {
				// The menu is closed before the History action runs. Unknown ids are ignored.
				dismiss();

				switch(((OptionMenuItem) ((ListView) parent).getItemAtPosition(pos)).getId())
				{
				case ID_EDIT:
					// 編集

					m_history.OnClickEdit();

					break;

				case ID_CLEAR_ALL:
					// すべて消す

					m_history.onClearAll();

					break;
				}
			}
		};
		rtn.setOnItemClickListener(listener);

		return rtn;
	}

	private ArrayList getOptionMenuList(Activity act) {
		ArrayList rtn = new ArrayList(14);

		// Only this entry is given true here, and it is the entry whose check state show()
		// refreshes on every opening.
		rtn.add(new OptionMenuItem(ID_EDIT, R.drawable.ic_menu_edit, R.string.HistoryEdit, true, false));
		rtn.add(new OptionMenuItem(ID_CLEAR_ALL, R.drawable.ic_menu_clear, R.string.HistoryClearAll, false, false));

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

		History history = m_history;

		m_showing = false;

		// ダイアログベースの作成
		LinearLayout dialogBase = m_dialogBase = createDialogBase(history);

		// ふきだし先端上端
		LinearLayout topBase = SearchEngineBalloonHelper.createTopBase(history, false);

		// ふきだし内のレイアウト
		LinearLayout bodyBase = SearchEngineBalloonHelper.createBodyBase(history, false);

		// リストビューの作成
		m_list = getOptionMenuList(history);
		m_adapter = new HistoryOptionMenuListAdapter(this, m_list);

		ListView listView = createListView(history, m_adapter);
		bodyBase.addView(listView, Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), ViewGroup.LayoutParams.FILL_PARENT));

		// ダイアログベース(dialogBase)にふきだし内のレイアウトを追加
		LinearLayout.LayoutParams bodyBaseLp = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bodyBaseLp.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		// Negative margin so that topBase, added next, overlaps the body by 6.
		bodyBaseLp.bottomMargin = -Utility.getPixel(6);
		dialogBase.addView(bodyBase, bodyBaseLp);

		// ダイアログベース(dialogBase)にふきだし先端上端を追加
		LinearLayout.LayoutParams topBaseLp = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		topBaseLp.rightMargin = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		topBaseLp.bottomMargin = Utility.getPixel(31);
		dialogBase.addView(topBase, topBaseLp);

		setContentView(dialogBase);

		win.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is always consumed. It closes an open menu and never reopens it.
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
		// super.show() comes first because on first use it runs onCreate, which builds m_list and
		// m_adapter and resets m_showing.
		super.show();

		m_showing = true;

		((OptionMenuItem)m_list.get(0)).setCheckOn(m_history.isEditMode());
		// Entry 0 is the edit item, and its check now mirrors isEditMode. The redraw makes the
		// rows show it.
		m_adapter.notifyDataSetChanged();
	}
}

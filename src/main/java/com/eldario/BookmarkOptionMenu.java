/*
 * Shows a balloon-styled popup menu over the Bookmark activity, offering edit, new-folder, import
 * and export actions. onCreate builds the view tree once: a transparent base that fills the window
 * and holds the balloon body (with a ListView) and a small top piece, both made by
 * SearchEngineBalloonHelper. Each show() sets the edit entry's check mark from the activity's edit
 * mode and redraws the list. Tapping an entry dismisses the menu and passes the action to the
 * Bookmark activity, a new dialog or a FileChooser activity. m_showing tracks visibility so the
 * menu key can close the menu.
 */
package com.eldario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class BookmarkOptionMenu extends Dialog {

	/**
	 * Ids matched by OptionMenuItemClickListener's switch; each must be distinct so a tap maps to
	 * a single action.
	 */
	public static final int ID_EDIT = 1;
	public static final int ID_ADD_FOLDER = 2;
	public static final int ID_IMPORT_FROM_ANDROID = 3;
	public static final int ID_IMPORT_FROM_HTML = 4;
	public static final int ID_EXPORT_TO_HTML = 5;
	
	/**
	 * These sizes pass through Utility.getPixel before use: the list width, the space above the
	 * balloon body, and the right inset of the top piece.
	 */
	public static final int BALLOON_BASE_WIDTH = 220;
	public static final int BALLOON_BODY_TOP_MARGIN = 80;
	public static final int BALLOON_TOP_RIGHT_MARGIN = 20;

	Bookmark mBookmark;

	private LinearLayout m_dialogBase;
    private ArrayList            m_list;
    private OptionMenuListAdapter m_adapter;
	/**
	 * Visibility flag returned by isShowing; set in show() and cleared in dismiss() and onCreate.
	 */
	private boolean m_showing;
	
	BookmarkOptionMenu(Bookmark bm) {
		super(bm, R.style.WindowManagerMenu);
		mBookmark = bm;
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * The base fills the window, so taps outside the balloon land here. Returning true for every
	 * event, including ACTION_DOWN, keeps the later ACTION_UP coming to this listener, and that
	 * ACTION_UP dismisses the menu.
	 */
	private LinearLayout createDialogBase(Context context) {
		LinearLayout dialogBase = new LinearLayout(context);
		dialogBase.setOrientation(LinearLayout.VERTICAL);
		dialogBase.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		dialogBase.setOnTouchListener(
			new ListView.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						dismiss();
					}
					return true;
				}
			}
		);
		return dialogBase;
	}
	
	private ListView createListView(Context context, OptionMenuListAdapter adapter) {
		
		// Setup the list view
		ListView lv = new ListView(context);
		lv.setAdapter(adapter);
		lv.setDivider(new ColorDrawable(Color.LTGRAY));
		lv.setDividerHeight(1);
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setOnItemClickListener(new OptionMenuItemClickListener());
		return lv;
	}
	/**
	 * Order matters because show() reads the edit entry at index 0. The edit entry is the only one
	 * built with true as its fourth argument, and the adapter shows a check icon only for items
	 * whose getHasCheck is true.
	 */
	private ArrayList getOptionMenuList(Activity context) {
		
		ArrayList list = new ArrayList(14);
		
		list.add(new OptionMenuItem(ID_EDIT,            	R.drawable.btn_bookmark_option_edit, 			R.string.edit_bookmark_button, 			true, 	false));
		list.add(new OptionMenuItem(ID_ADD_FOLDER, 			R.drawable.btn_new_folder_off, 					R.string.new_folder,						false, 	false));
		list.add(new OptionMenuItem(ID_IMPORT_FROM_ANDROID, R.drawable.btn_import_from_android, 			R.string.import_from_android, 			false, 	false));
		list.add(new OptionMenuItem(ID_IMPORT_FROM_HTML, 	R.drawable.btn_import_from_html, 				R.string.import_from_html, 				false, 	false));
		list.add(new OptionMenuItem(ID_EXPORT_TO_HTML, 		R.drawable.btn_export_to_html, 					R.string.export_to_html, 				false, 	false));
		
		return list;
	}	
	/**
	 * Clears the flag first so isShowing reports false from here on.
	 */
	public void dismiss() {
		m_showing = false;
		super.dismiss();
	}	
	public boolean isShowing() {
		return m_showing;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Context    context = mBookmark;
		final Window     win     = getWindow();
		    
		// Pins the window to the top and makes its background transparent, so only the balloon
		// pieces appear over the activity.
		win.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		m_showing = false;

		// Dialog base
		m_dialogBase = createDialogBase(context);
		
		// Balloon
		LinearLayout balloonTopBase  = SearchEngineBalloonHelper.createTopBase(context, false);
		LinearLayout balloonMainBase = SearchEngineBalloonHelper.createBodyBase(context, false);
		
		// List view
		m_list    = getOptionMenuList((Activity)context);
		m_adapter = new OptionMenuListAdapter(m_list);
		ListView lv = createListView(context, m_adapter);
		balloonMainBase.addView(lv, Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), LinearLayout.LayoutParams.FILL_PARENT));
		
		LinearLayout.LayoutParams param;
		param = Utility.layoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.topMargin    = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		// A negative bottom margin pulls the next child, the top piece, up by 6 scaled units so
		// the two pieces overlap.
		param.bottomMargin = -Utility.getPixel(6);
		m_dialogBase.addView(balloonMainBase, param);
		
		// The top piece is 18 by 8 scaled units; with the base's RIGHT gravity, its right margin
		// sets it 20 units in from the right edge.
		param = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		param.rightMargin  = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		param.bottomMargin = Utility.getPixel(31);
		m_dialogBase.addView(balloonTopBase, param);
		
		// Set content view and layout parameters
		setContentView(m_dialogBase);
		// Filling the whole window lets the base receive taps anywhere on screen.
		win.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}
	/**
	 * The menu key is always consumed here and never reaches the superclass. It closes the menu
	 * when it is open and otherwise does nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (m_showing) {
				dismiss();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * super.show() runs first because the first show triggers onCreate, which fills m_list and
	 * m_adapter. The check is refreshed on every show, since edit mode can change between
	 * showings.
	 */
	public void show() {
		super.show();
		
		m_showing = true;
		
		OptionMenuItem editItem = (OptionMenuItem)m_list.get(0);
		editItem.setCheckOn(mBookmark.isEditMode());
		
		// Makes the visible edit row redraw with the updated check image.
		m_adapter.notifyDataSetChanged();		
	}

	class OptionMenuItemClickListener implements ListView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    // Dismisses first so the menu is gone before the chosen action opens another dialog or
		    // activity.
		    dismiss();
		    
			ListView          lv = (ListView) parent;
			OptionMenuItem item = (OptionMenuItem) lv.getItemAtPosition(position);
			
			switch (item.getId()) {
				case ID_EDIT:
					mBookmark.OnClickEdit();
					break;
				case ID_ADD_FOLDER:
					BookmarkAddFolderDialog dlg = 
						new BookmarkAddFolderDialog(mBookmark, mBookmark.GetCurrentDir());
					dlg.show();
					break;
				case ID_IMPORT_FROM_ANDROID:
					mBookmark.onImportFromAndroid();
					break;
				case ID_IMPORT_FROM_HTML: {
						Intent intent = new Intent(mBookmark, FileChooser.class);
						intent.putExtra("type", "select_bookmarks_file");
						String currentDir = Utility.getDefaultDownloadDir();
						intent.putExtra("current_dir", currentDir);
						// The chosen file comes back to the Bookmark activity as a result tagged
						// with request code 8.
						mBookmark.startActivityForResult(intent, 8);
					}
					break;
				case ID_EXPORT_TO_HTML:
					BookmarkExportDialog exportDlg;
					exportDlg = new BookmarkExportDialog(mBookmark, mBookmark.getAllList());
					exportDlg.show();
					// The export dialog is shown and then registered with the shared
					// FolderChangeNotifier as a listener.
					FolderChangeNotifier.getInstance().registerListener(exportDlg);
					break;
				default:
					// nothing
			}
		}
	}

	/**
	 * Passes resource 0 to ArrayAdapter because getView inflates its own row layout instead.
	 */
	class OptionMenuListAdapter extends ArrayAdapter {
		
		private LayoutInflater mInflater = null;
		
		public OptionMenuListAdapter(ArrayList objects) {
			super(mBookmark, 0, objects);
			
			mInflater = (LayoutInflater) mBookmark.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View              view;
			// Reuses a recycled row when one is given; otherwise inflates a new row.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.bookmark_option_menu_list_item, null);
			} else {
				view = convertView;
			}
			OptionMenuItem item = (OptionMenuItem) getItem(position);
			if(item != null) {
				ImageView iv = (ImageView)view.findViewById(R.id.option_menu_item_image);
				iv.setImageResource(item.getIcon());

				TextView tv = (TextView)view.findViewById(R.id.option_menu_item_text);
				tv.setText(item.getTitle());
				
				iv = (ImageView)view.findViewById(R.id.option_menu_item_check);
				// Rows without a check hide the icon with GONE, so it takes no space. For the edit
				// row, the image follows the check state set in show().
				if(item.getHasCheck()) {
					iv.setVisibility(View.VISIBLE);
					if(item.getCheckOn()) {
						iv.setImageResource(R.drawable.bookmark_option_check_on);
					} else {
						iv.setImageResource(R.drawable.bookmark_option_check_off);
					}
				} else {
					iv.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
}

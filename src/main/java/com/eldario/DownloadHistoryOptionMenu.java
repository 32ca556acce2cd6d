/*
 * Shows a balloon-styled popup menu over the DownloadHistory activity, offering download-folder,
 * edit and clear-all actions. onCreate builds a transparent base that fills the window, holding
 * the balloon body (with a ListView) and a top piece from SearchEngineBalloonHelper. Each show()
 * sets the edit entry's check mark from the activity's edit mode. Tapping an entry dismisses the
 * menu and then launches FolderChooser or calls back into DownloadHistory. m_showing tracks
 * visibility for isShowing and the menu key.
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

class DownloadHistoryOptionMenu extends Dialog {

	/**
	 * Ids matched by OptionMenuItemClickListener's switch; each must be distinct.
	 */
	public static final int ID_DOWNLOAD_FOLDER 		= 1;
	public static final int ID_EDIT                 = 2;
	public static final int ID_CLEAR_ALL            = 3;
	
	/**
	 * Passed through Utility.getPixel in onCreate to size the list and place the two balloon
	 * pieces.
	 */
	public static final int BALLOON_BASE_WIDTH 		= 220;
	public static final int BALLOON_BODY_TOP_MARGIN = 80;
	public static final int BALLOON_TOP_RIGHT_MARGIN = 20;

	DownloadHistory	m_downloadHistory;

	private LinearLayout m_dialogBase;
    private ArrayList            m_list;
    private OptionMenuListAdapter m_adapter;
	/**
	 * Set only in show() and cleared in dismiss() and onCreate; isShowing returns it.
	 */
	private boolean m_showing;
	
	DownloadHistoryOptionMenu(DownloadHistory dlHistory) {
		super(dlHistory, R.style.WindowManagerMenu);
		m_downloadHistory = dlHistory;
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * The base covers the window, so outside taps reach this listener. Returning true for
	 * ACTION_DOWN keeps later events coming, and the ACTION_UP closes the menu.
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
	 * show() reads the entry at index 1, so the edit entry must stay second. It is the only one
	 * built with true as its fourth argument, which the adapter uses through getHasCheck to show a
	 * check icon.
	 */
	private ArrayList getOptionMenuList(Activity context) {
		
		ArrayList list = new ArrayList(14);
		
		list.add(new OptionMenuItem(ID_DOWNLOAD_FOLDER,   	R.drawable.btn_download_folder, 		R.string.additional_menu_item_download_folder,   false,  false)); 
		list.add(new OptionMenuItem(ID_EDIT,            	R.drawable.btn_bookmark_option_edit, 	R.string.edit_bookmark_button, 					true, 	false));
		list.add(new OptionMenuItem(ID_CLEAR_ALL, 			R.drawable.btn_bookmark_option_delete, 	R.string.history_clear_all_title, 					false, 	false));
		
		return list;
	}	
	public void dismiss() {
		m_showing = false;
		super.dismiss();
	}	
	public boolean isShowing() {
		return m_showing;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Context    context   = m_downloadHistory;
		final Window win = getWindow();
		    
		// Pins the window to the top with a transparent background, so only the balloon shapes are
		// drawn.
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
		// A negative bottom margin makes the top piece, added next, overlap the body by 6 scaled
		// units.
		param.bottomMargin = -Utility.getPixel(6);
		m_dialogBase.addView(balloonMainBase, param);
		
		// An 18 by 8 piece, right-aligned by the base's gravity and inset 20 units from the right
		// edge.
		param = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		param.rightMargin  = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		param.bottomMargin = Utility.getPixel(31);
		m_dialogBase.addView(balloonTopBase, param);
		
		// Set content view and layout parameters
		setContentView(m_dialogBase);
		// The full-window size lets the base catch taps anywhere on screen.
		win.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}
	/**
	 * The menu key is consumed whether or not the menu is open; it only dismisses when m_showing
	 * is true.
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
	 * On first call, super.show() triggers onCreate, which creates m_list and m_adapter before
	 * they are used below.
	 */
	public void show() {
		super.show();
		
		m_showing = true;
		
		OptionMenuItem editItem = (OptionMenuItem)m_list.get(1);
		editItem.setCheckOn(m_downloadHistory.isEditMode());
		
		// Redraws the rows so the edit row's check image matches the updated state.
		m_adapter.notifyDataSetChanged();		
	}

	class OptionMenuItemClickListener implements ListView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    // Closes the menu before starting the chosen action.
		    dismiss();
		    
			ListView          lv = (ListView) parent;
			OptionMenuItem item = (OptionMenuItem) lv.getItemAtPosition(position);
			
			switch (item.getId()) {
				case ID_DOWNLOAD_FOLDER: {
					Intent intent = new Intent(m_downloadHistory, FolderChooser.class);
					intent.putExtra("type", "download_directory");
	                String currentDir = EldarioDownloadHelper.getDownloadDir(m_downloadHistory);
	                intent.putExtra("current_dir", currentDir);
	                // The chooser is started with the current download directory and
	                // save_on_finish set to true. Its result returns to DownloadHistory with
	                // request code 5.
	                intent.putExtra("save_on_finish", true);
	                m_downloadHistory.startActivityForResult(intent, 5);
					break;
                }
				case ID_EDIT:
					m_downloadHistory.OnClickEdit();
					break;
				case ID_CLEAR_ALL:
					m_downloadHistory.onClearAll();
					break;
				default:
					// nothing
			}
		}
	}

	/**
	 * Resource id 0 is passed because getView below inflates bookmark_option_menu_list_item
	 * itself.
	 */
	class OptionMenuListAdapter extends ArrayAdapter {
		private LayoutInflater mInflater = null;
		
		public OptionMenuListAdapter(ArrayList objects) {
			super(m_downloadHistory, 0, objects);
			
			mInflater = (LayoutInflater) m_downloadHistory.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View              view;
			// A recycled row is reused when available; otherwise a new one is inflated.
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
				// Only entries whose getHasCheck is true show the check icon, which switches
				// between on and off images; the others hide it with GONE.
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

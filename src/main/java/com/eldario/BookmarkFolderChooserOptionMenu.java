/*
 * Builds a transparent, full-screen popup menu over BookmarkFolderChooser whose only entry adds a
 * folder. onCreate puts a ListView of OptionMenuItem rows inside a body base from
 * SearchEngineBalloonHelper and stacks it with a top base at the bottom-right of a layout that
 * catches touches. The dialog keeps its own showing flag, set in show and cleared in dismiss, and
 * isShowing and the menu key both read it. Picking the add-folder row dismisses the menu and opens
 * BookmarkAddFolderDialog for the chooser's current folder.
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

class BookmarkFolderChooserOptionMenu extends Dialog
{	
	public static final int ID_ADD_FOLDER 			= 2;

	BookmarkFolderChooser mChooser;
	
	/**
	 * Balloon sizes, each passed through Utility.getPixel before use: the list width, the body's
	 * top margin and the top base's right margin.
	 */
	public static final int BALLOON_BASE_WIDTH		= 220;
	public static final int BALLOON_BODY_TOP_MARGIN = 80;
	public static final int BALLOON_TOP_RIGHT_MARGIN= 20;
	
	private LinearLayout m_dialogBase;
	private ArrayList m_list;
	private boolean m_showing;
	private OptionMenuListAdapter m_adapter;
	
	BookmarkFolderChooserOptionMenu(BookmarkFolderChooser chooser){
		super(chooser, R.style.OptionMenuDialogTheme);
		
		mChooser = chooser;
		
		// Touches outside the window cancel it, and inside the full-screen window the base
		// layout's touch listener closes it.
		setCanceledOnTouchOutside(true);
	}
	
	private LinearLayout createDialogBase(Context context)
	{
		LinearLayout dialogBase = new LinearLayout(context);
		dialogBase.setOrientation(LinearLayout.VERTICAL);
		// Bottom and right gravity pin the stacked body and top bases to the bottom-right corner
		// of the full-screen base.
		dialogBase.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		dialogBase.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					
					// Dismissing on ACTION_UP and returning true for every event consumes the
					// whole gesture, so a tap on the base rather than on a list row closes the
					// menu.
					if (action == MotionEvent.ACTION_UP) {
						dismiss();
					}
					
					return true;
				}
			});
		
		return dialogBase;
	}
	
	private ListView createListView(Context context, OptionMenuListAdapter adapter)
	{
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(Color.LTGRAY));
		list.setDividerHeight(1);
		list.setVerticalFadingEdgeEnabled(false);
		list.setOnItemClickListener(new OptionMenuItemClickListener(BookmarkFolderChooserOptionMenu.this));
		
		return list;
	}
	
	private ArrayList getOptionMenuList(Activity activity)
	{
		// The initial capacity of 14 only sizes the list, which holds a single entry, the
		// add-folder item.
		ArrayList result = new ArrayList(14);
		result.add(new OptionMenuItem(ID_ADD_FOLDER, R.drawable.mp5_balloon_big_btn_folder_add, R.string.title_add_folder, false, false));
		
		return result;
	}
	
	public void dismiss()
	{
		m_showing = false;
		super.dismiss();
	}
	
	public boolean isShowing()
	{
		return m_showing;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window w;
		BookmarkFolderChooser context;
		
		w = getWindow();
		// The transparent background plus setLayout with MATCH_PARENT both ways makes
		// the window fill the screen. That way the base's touch listener sees taps outside the
		// balloon.
		w.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		context = mChooser;
		m_showing = false;
		m_dialogBase = createDialogBase(context);
		
		LinearLayout topBase = SearchEngineBalloonHelper.createTopBase(context, false);
		LinearLayout bodyBase = SearchEngineBalloonHelper.createBodyBase(context, false);
		m_list = getOptionMenuList(context);
		m_adapter = new OptionMenuListAdapter(this, m_list);
		
		ListView listView = createListView(context, m_adapter);
		LinearLayout.LayoutParams listLp = Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), LinearLayout.LayoutParams.MATCH_PARENT);
		bodyBase.addView(listView, listLp);
		
		LinearLayout.LayoutParams dcLp = Utility.layoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dcLp.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
		// The negative bottom margin pulls the top base, added next, upward so it overlaps the
		// body's lower edge.
		dcLp.bottomMargin = -Utility.getPixel(6);
		m_dialogBase.addView(bodyBase, dcLp);
		
		LinearLayout.LayoutParams topLp = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
		topLp.rightMargin = Utility.getPixel(BALLOON_TOP_RIGHT_MARGIN);
		topLp.bottomMargin = Utility.getPixel(31);
		// Because it is added after the body, the top base sits below it in the vertical layout,
		// inset from the right edge and lifted above the bottom edge.
		m_dialogBase.addView(topBase, topLp);
		
		setContentView(m_dialogBase);
		w.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// The menu key is always consumed here. It only dismisses when the menu is showing, so it
		// never reopens it.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if(m_showing)
				dismiss();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void show()
	{
		super.show();
		// super.show runs onCreate on the first show, and onCreate resets the flag, so it must be
		// set only after super.show returns.
		m_showing = true;
	}
	
	class OptionMenuItemClickListener implements AdapterView.OnItemClickListener
	{
		final BookmarkFolderChooserOptionMenu menu;
		
		OptionMenuItemClickListener(BookmarkFolderChooserOptionMenu menu)
		{
			this.menu = menu;
		}
		
		public void onItemClick(AdapterView adapterView, View view, int position, long rowId)
		{
			ListView listView = (ListView)adapterView;
			// The menu closes before the action runs, so it is gone whichever row was chosen,
			// including ids with no case.
			menu.dismiss();
			OptionMenuItem omi = (OptionMenuItem)listView.getItemAtPosition(position);
			switch(omi.getId()) {
			case ID_ADD_FOLDER:
				// The folder id is read from the chooser at click time, so the new folder goes
				// under whichever folder the chooser shows now.
				BookmarkAddFolderDialog addFolderDialog = new BookmarkAddFolderDialog(menu.mChooser, menu.mChooser.getCurrentDir());
				addFolderDialog.show();
				break;
			default:
				break;
			}
		}
	}
	class OptionMenuListAdapter extends ArrayAdapter {
		final BookmarkFolderChooserOptionMenu menu;
		private LayoutInflater mInflater = null;
		public OptionMenuListAdapter(BookmarkFolderChooserOptionMenu menu, ArrayList list) {
			super(menu.mChooser, 0, list);
			this.menu = menu;
			mInflater = (LayoutInflater)menu.mChooser.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * convertView is reused when the list passes one, so each child view is set again for
		 * every row instead of keeping values from an earlier row.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView가 null일 경우 LayoutInflater를 이용하여 View를 얻어 coverView로 사용한다.
			if( convertView == null )
				convertView = mInflater.inflate(R.layout.option_menu_item, null);
			
			// 해당 위치의 정보를 얻어온다.
			OptionMenuItem omi = (OptionMenuItem)getItem(position);
			
			// 데이터가 있으면 값을 셋팅한다.
			if( omi != null ) {
				// 아이콘을 설정한다.
				ImageView icon = (ImageView)convertView.findViewById(R.id.option_menu_icon);
				icon.setImageResource(omi.getIcon());

				// 제목을 설정한다.
				TextView title = (TextView)convertView.findViewById(R.id.option_menu_title);
				title.setText(omi.getTitle());
				
				// 체크마크를 설정한다.
				ImageView checkMark = (ImageView)convertView.findViewById(R.id.option_menu_check_mark);
				// Rows without a check use GONE rather than INVISIBLE, so the mark takes no space,
				// and rows with one pick the on or off image from getCheckOn.
				if(omi.getHasCheck()) {
					checkMark.setVisibility(View.VISIBLE);
					if(omi.getCheckOn()) {
						checkMark.setImageResource(R.drawable.mp5_balloon_big_btn_toggle_on);
					} else {
						checkMark.setImageResource(R.drawable.mp5_balloon_big_btn_toggle_off);
					}
				} else {
					checkMark.setVisibility(View.GONE);
				}
			}
			
			// 뷰를 반환한다.
			return convertView;
		}
	}
}

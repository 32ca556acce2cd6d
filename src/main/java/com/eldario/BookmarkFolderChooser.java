package com.eldario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Activity for picking a bookmark folder. A directory is a string: "ROOT" for the top level,
 * otherwise a folder's No as text. On OK the choice is returned as "result_dir".
 */
public class BookmarkFolderChooser extends Activity
{
	// 필요한 멤버 변수
	private ImageView mParentFoldreBtn;
	private TextView mCurrentFolderText;
	
	private String mDefaultDir;
	private String mInitialDir;
	
	String mCurrentDir;
	
	BookmarkFolderChooserOptionMenu mOptionMenu;
	
	private ArrayAdapter<BookmarkItem> mAdapter;
	
	// 현재 디렉토리의 폴더 리스트
	private ArrayList<BookmarkItem> getListFromCurrentDir()
	{
		// Never returns null. A database that fails to open or a failed query yields an empty or
		// partial list. It reads the mCurrentDir field rather than taking an argument.
		ArrayList<BookmarkItem> dirArray = new ArrayList<BookmarkItem>(100);
		
		BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(BookmarkFolderChooser.this);
		SQLiteDatabase db = null;
		
		// 데이터베이스를 열어본다.
		try {
			db = dbHelper.getReadableDatabase();
		}
		catch( Exception e ) {
			return dirArray;
		}

		// 쿼리문을 생성한다. BookmarkTable에서 현재 디렉토리에 속한 녀석들을 찾는다.
		// 현재 디렉토리 값은 바인드 인자로 넘긴다.
		StringBuilder query = new StringBuilder();
		query.append(" SELECT No,bType,bTitle,bBelong,bIndex");
		// mCurrentDir is bound as a parameter, so a child row's bBelong holds its parent's No as
		// text, or "ROOT".
		query.append(" FROM BookmarkTable WHERE bBelong=?");
		
		// 폴더만 찾도록 한다.
		query.append(" AND bType=1");
		// At most the first 999 folders in bIndex order are listed.
		query.append(" ORDER BY bIndex ASC LIMIT 999;");
		
		try {
			Cursor cursor = db.rawQuery(query.toString(), new String[] { mCurrentDir });
			cursor.moveToFirst();
			
			// The count is read up front and the cursor advances once per row; an empty result
			// skips the loop.
			int numOfRecords = cursor.getCount();
			int i = 0;
			
			while( i < numOfRecords ){
				BookmarkItem bi = new BookmarkItem();
				
				bi.setNo(cursor.getInt(0));
				bi.setType(cursor.getInt(1));
				bi.setTitle(cursor.getString(2));
				bi.setBelong(cursor.getString(3));
				bi.setIndex(cursor.getInt(4));
				
				dirArray.add(bi);
				
				cursor.moveToNext();
				
				i++;
			}
			
			cursor.close();
		}
		catch( Exception e ) {
			db.close();
			
			return dirArray;
		}
		
		db.close();
			
		return dirArray;
	}
	
	// ListView를 초기화 한다.
	private void initListView()
	{
		// 디렉토리 정보를 ArrayList에 넣는다.
		ArrayList<BookmarkItem> dirArray = getListFromCurrentDir();
		
		// 어댑터 객체를 생성한다.
		mAdapter = new ListAdapter(BookmarkFolderChooser.this, BookmarkFolderChooser.this, dirArray);
		
		// ListView를 얻어온다.
		ListView listView = (ListView)findViewById(R.id.bookmark_browser_list_view);
		listView.setAdapter(mAdapter);
		
		// ItemClickListener를 설정한다.
		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView listView = (ListView)parent;
					BookmarkItem di = (BookmarkItem)listView.getItemAtPosition(position);
					// Entering a folder makes its No the new directory string, matching what its
					// children store in bBelong.
					mCurrentDir = String.valueOf(di.getNo());
					updateNavigationParts(mCurrentDir);
					updateFolderList(mCurrentDir);
				}
			});
	}

	/**
	 * The argument is not used. The list is fetched for mCurrentDir, so callers set that field
	 * first, as updateAll does. mAdapter must already exist from initListView.
	 */
	final void updateFolderList(String currentDir)
	{
		// 현재 어댑터에 있는 폴더 정보를 삭제한다.
		mAdapter.clear();
			
		// 디렉토리 정보를 다시 얻어오고
		ArrayList<BookmarkItem> dirArray = getListFromCurrentDir();
			
		// 다시 채워준다.
		int count;
			
		if( dirArray != null ) {
			count = dirArray.size();
				
			for( int i = 0; i < count; i++ ) {
				mAdapter.add(dirArray.get(i));
			}
		}
			
		// 바뀐 어댑터에 대해 재설정을 해준다.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 현재 디렉토리를 기반으로 상위 폴더 버튼 활성화 여부와 계층 표시 업데이트
	 */
	final void updateNavigationParts(String dir)
	{
		// 상단버튼을 갱신한다.
		if( dir == null || dir.equals("ROOT") ) {
			// The parent button is disabled at the top level and when no directory is given.
			mParentFoldreBtn.setImageResource(R.drawable.mp5_big_button_parent_folder_disabled);
			mParentFoldreBtn.setClickable(false);
		}
		else {
			mParentFoldreBtn.setImageResource(R.drawable.mp5_big_button_parent_folder);
			mParentFoldreBtn.setClickable(true);
		}

		// 상단 계층 표시를 갱신한다.
		final boolean isLinkNeeded = true;
		
		// The folder path is built as HTML, so it is rendered through Html.fromHtml.
		String buffer = Bookmark.getFolderLayerString(this, dir, isLinkNeeded);
		mCurrentFolderText.setText(Html.fromHtml(buffer));
	}
	
	public String getCurrentDir()
	{
		return mCurrentDir;
	}
	
	//============================================================
	// 콜백 함수들
	//============================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 부모의 onCreate를 호출한다.
		super.onCreate(savedInstanceState);

		// 타이틀바를 설정한다.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 컨텐트뷰를 설정한다.
		setContentView(R.layout.bookmark_folder_chooser);
		
		// 디폴트 디렉토리를 설정한다.
		mDefaultDir = "ROOT";
		
		// 인텐트로부터 원래 시작 디렉토리를 얻는다.
		Bundle bundle = getIntent().getExtras();
		mInitialDir = (bundle != null) ? bundle.getString("current_dir") : null;
		
		// 인텐드 데이터가 없는 경우 디폴트로 시작한다.
		if( mInitialDir == null || mInitialDir.length() == 0 )
			mInitialDir = mDefaultDir;
		
		// Order matters below. initListView needs mCurrentDir, and updateNavigationParts needs
		// both mParentFoldreBtn and mCurrentFolderText, so it runs after both are found.
		mCurrentDir = mInitialDir;
		
		// 리스트뷰를 초기화하고
		initListView();
		
		// 옵션메뉴 객체 생성
		mOptionMenu = new BookmarkFolderChooserOptionMenu(BookmarkFolderChooser.this);
		
		// 상위 디렉토리 버튼을 설정한다.
		mParentFoldreBtn = (ImageView)findViewById(R.id.bookmark_current_folder_button);
		mParentFoldreBtn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// 현재 디렉토리의 상위 디렉토리를 얻는다.
					BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(BookmarkFolderChooser.this);
					SQLiteDatabase db = null;
					
					// 데이터베이스를 열어본다.
					try {
						db = dbHelper.getReadableDatabase();
					}
					catch( Exception e ) {
						return;
					}
					
					// 상위 디렉토리의 이름을 얻는다.
					String parentDir;
					
					try {
						// Looks up the parent of the current folder. A failed open, a failed
						// lookup or an empty result leaves the view unchanged.
						parentDir = dbHelper.getBelongName(db, mCurrentDir);
					}
					catch( Exception e ) {
						db.close();
						
						return;
					}
					
					db.close();
					
					// 업데이트 루틴을 실행한다.
					if( parentDir != null && parentDir.length() > 0 ) {
						updateAll(parentDir);	
					}
				}
			});
		
		// 현재 폴더 텍스트를 설정한다.
		mCurrentFolderText = (TextView)findViewById(R.id.current_folder);

		// 상단 내비게이션 부분을 초기화한다.
		updateNavigationParts(mInitialDir);
		
		// OK 버튼을 설정한다.
		ImageView okBtn = (ImageView)findViewById(R.id.bookmark_ok_button);
		okBtn.setPadding(0, Utility.getPixel(4), 0, Utility.getPixel(4));
		okBtn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					// RESULT_OK carries the current directory string under "result_dir".
					i.putExtra("result_dir", mCurrentDir);
					setResult(RESULT_OK, i);
					finish();
				}
			});

		// Cancel 버튼을 설정한다.
		ImageView cancelBtn = (ImageView)findViewById(R.id.bookmark_cancel_button);
		cancelBtn.setPadding(0, Utility.getPixel(5), 0, Utility.getPixel(5));
		cancelBtn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Finishing without setResult gives the caller RESULT_CANCELED.
					finish();
				}
			});

		// 옵션메뉴버튼을 설정한다.
		ImageView optionBtn = (ImageView)findViewById(R.id.bookmark_option_button);
		optionBtn.setPadding(0, Utility.getPixel(4), 0, Utility.getPixel(4));
		optionBtn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					mOptionMenu.show();
				}
			});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		// Back acts like cancel and menu opens the option balloon; both keys are consumed.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
		}
		else if( keyCode == KeyEvent.KEYCODE_MENU ) {
			mOptionMenu.show();
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	// 지정한 폴더로 모든 것을 새롭게 업데이트한다.
	public void updateAll(String dir)
	{
		// Set first because updateFolderList reads this field, not its argument.
		mCurrentDir = dir;
		
		updateNavigationParts(mCurrentDir);

		updateFolderList(mCurrentDir);
	}

	// 디폴트 폴더 경로로 모든 것을 새롭게 업데이트하는 메소드
	public void updateAllToDefault()
	{
		updateAll(mDefaultDir);
	}
	
	class ListAdapter extends ArrayAdapter<BookmarkItem>
	{
		final BookmarkFolderChooser chooser;
		
		private LayoutInflater mInflater = null;
		
		public ListAdapter(BookmarkFolderChooser ctx, Activity activity, ArrayList<BookmarkItem> list)
		{
			// getView is overridden, so the resource id 0 passed here is never inflated for rows.
			super(activity, 0, list);
			
			chooser = ctx;
			
			mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView가 null일 경우 LayoutInflater를 이용하여 View를 얻어 coverView로 사용한다.
			if( convertView == null )
				convertView = mInflater.inflate(R.layout.bookmark_chooser_item, null);
			
			// 해당 위치의 정보를 얻어온다.
			BookmarkItem bm = (BookmarkItem)getItem(position);
			
			// 데이터가 있으면 값을 셋팅한다.
			if( bm != null ) {
				// 폴더 아이콘을 설정한다.
				ImageView fileIcon = (ImageView)convertView.findViewById(R.id.bookmark_chooser_item_file_type_icon);
				// Rows are recycled, so the icon and title are set on every call to avoid stale
				// values.
				fileIcon.setImageResource(R.drawable.com_mp5_check);
				
				// 폴더 이름을 설정한다.
				TextView fileName = (TextView)convertView.findViewById(R.id.bookmark_chooser_item_title);
				fileName.setText(bm.getTitle());
			}
			
			// 뷰를 반환한다.
			return convertView;
		}
	}
}

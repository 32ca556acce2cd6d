/*
 * A dialog that holds the address bar: a search engine button with a toggle arrow, the URL field,
 * clear and Go buttons, a progress bar row, and a suggestion list and search engine balloon
 * beneath them. onCreate builds and wires every view and helper, and show calls super.show first
 * so that onCreate has run before the field is used. The dialog is the field's TextWatcher, so
 * each text change updates the clear button and may refresh suggestions. Go, Enter and a tap on
 * the background all call dismiss, which empties the suggestions, resets the last input and hides
 * the keyboard. Go and Enter then pass the field's text to the activity to load.
 */
package com.eldario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * ヘッダーメニュー用のボタンがついたダイアログクラス
 *
 */
class SearchHeader extends Dialog implements TextWatcher{

	/**
	 * These sizes are passed through Utility.getPixel before use. The toggle arrow is 10 wide and
	 * the engine image 24, so together they make the left block of the address bar.
	 */
	private static final int SEARCH_ENGINE_TOBBLE_BUTTON_WIDTH=10;
	private static final int SEARCH_ENGINE_BUTTON_WIDTH = 24;
	private static final int SEARCH_ENGINE_BUTTON_HEIGHT = 24;
	private static final int GO_BUTTON_WIDTH = 38;
	private static final int GO_BUTTON_HEIGHT = 38;

	private LinearLayout m_headerMenuBase1;
	private LinearLayout m_headerMenuBase2;
	private LinearLayout m_searchEngineBase;
	private RelativeLayout m_addressBarBase;

	private ImageView m_searchEngineToggleButton;
	private ImageView m_searchEngineButton;
	private ImageButton m_clearButton;
	private ProgressBar m_progressBar;
	private ImageButton m_goButton;
	/**
	 * Package-visible so that ClearClickListener can clear the field directly.
	 */
	EditText m_urlEditText;
	private LinearLayout m_headerMenuLayout;
	/**
	 * The last text sent to the suggestion helper. onTextChanged skips a refresh when the text
	 * equals it, and dismiss resets it to empty so the next session refreshes on its first change.
	 */
	private String m_oldInput;

	private SuggestHelper m_suggestHelper;
	/**
	 * Package-visible so that the listener classes can read and toggle the balloon's visibility.
	 */
	SearchEngineBalloonHelper m_balloonHelper;

	EldarioActivity m_activity;

	SearchHeader(EldarioActivity activity){

		// Only the activity is stored here; the views and helpers are created later, in onCreate.
		super(activity,R.style.Theme_HeaderMenuDialog);
		m_activity = activity;
		setCanceledOnTouchOutside(true);
	}


	/* (非 Javadoc)
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss(){

		// This relies on onCreate having created the suggestion helper, which happens on the first
		// show.
		m_suggestHelper.clearList();
		m_oldInput = "";
		// The keyboard is hidden through the field's window token before super.dismiss removes the
		// window.
		hideSoftInput();
		super.dismiss();
	}


	/**
	 * URLを取得します。
	 * @return 入力されているURL
	 */
	public String getUrl(){

		return m_urlEditText.getText().toString();
	}


	/**
	 * ソフトウェアキーボードを隠します。
	 */
	public void hideSoftInput(){

    	InputMethodManager inputMethodManager = (InputMethodManager)m_activity.getSystemService(
    		Activity.INPUT_METHOD_SERVICE);
    	// A flags value of 0 sets no extra conditions on hiding the keyboard.
    	inputMethodManager.hideSoftInputFromWindow(m_urlEditText.getWindowToken(), 0);
    }


	/**
	 * ダイアログを生成します。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The window is pinned to the top and stretched across the width.
        window.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout headerMenuDialog = createDialogBase(m_activity);
		m_headerMenuLayout = HeaderMenu.createBase(m_activity);
		m_headerMenuBase1 = HeaderMenu.createBase1or2(m_activity);
		m_headerMenuBase2 = HeaderMenu.createBase1or2(m_activity);

		m_addressBarBase = createSearchAddressBarBase(m_activity);
		m_searchEngineBase = createSearchEngineBase(m_activity);
		m_searchEngineToggleButton = createSearchEngineToggleButton(m_activity);
		m_searchEngineButton = createSearchEngineButton(m_activity);
		// The field registers this dialog as its TextWatcher now. onTextChanged uses the clear
		// button and the suggestion helper, which are not created until a few lines later. No text
		// change happens before show sets the text, by which time all of them exist.
		m_urlEditText = createUrlEditText(m_activity);
		m_clearButton = createClearButton(m_activity);

		m_goButton = createGoButton(m_activity);
		m_progressBar = HeaderMenu.createProgressBar(m_activity);
		RelativeLayout listViewBase = createListViewBase(m_activity);

		m_oldInput = "";
		m_suggestHelper = new SuggestHelper(m_activity,this);
		m_balloonHelper = new SearchEngineBalloonHelper(m_activity,this);

		// Starting state: the progress bar is hidden, the clear button is hidden because the field
		// is empty, and the balloon is closed.
		m_progressBar.setVisibility(View.INVISIBLE);
		m_clearButton.setVisibility(View.INVISIBLE);
        m_balloonHelper.setVisibility(false,false);

		setHeaderParts();
		// The vertical base stacks the header rows first and the suggestion area below them.
		headerMenuDialog.addView(m_headerMenuLayout,Utility.layoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));

		listViewBase.addView(m_suggestHelper.getListView(),
			Utility.layoutParamsR(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT));

		// The balloon is added after the suggestion list, so it is drawn on top of the list,
		// pinned to the top-left corner.
		RelativeLayout.LayoutParams params = Utility.layoutParamsR(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		listViewBase.addView(m_balloonHelper.getBalloonBase(),params);

		headerMenuDialog.addView(listViewBase,
			Utility.layoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(headerMenuDialog);

		// The window fills the screen, so the translucent base covers everything below the header
		// and its touch listener catches taps outside the bar.
		window.setLayout(
			WindowManager.LayoutParams.FILL_PARENT,
			WindowManager.LayoutParams.FILL_PARENT);
		// The keyboard is requested to show when the window gets focus.
		window.setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}


	/**
	 * キーダウンのイベントを処理します。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;

		// While the balloon is open, Back only closes it and is consumed. With the balloon closed,
		// the key goes to Dialog's default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && m_balloonHelper.isVisible()){

	        m_balloonHelper.setVisibility(false,true);
		}
		else{

			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	/* (非 Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}


	/* (非 Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}


	/* (非 Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

 		// The passed-in sequence is ignored and the field's current text is read again; a null
 		// Editable counts as empty.
 		int length;
		Editable editable = m_urlEditText.getText();

		if(editable != null){

			s = editable.toString();
		}
		else{

			s = "";
		}

		length = s.length();

		// The clear button is visible only while the field holds at least one character.
		if(length > 0){

			m_clearButton.setVisibility(View.VISIBLE);
		}
		else{

			m_clearButton.setVisibility(View.INVISIBLE);
		}

		// Suggestions are requested only when the user setting allows them and the text differs
		// from the last text sent. For example, typing "ab" after "a" refreshes with "ab", while
		// setting "ab" again does nothing.
		if((m_activity.getWebPage().getUserSetting()).m_searchSuggest &&
			!s.equals(m_oldInput)){

			// Text containing a single quote is never sent, and m_oldInput keeps its old value.
			// Each later change is therefore checked again.
			if(s.toString().matches(".*'.*") == false){

				m_suggestHelper.updateSuggestList(s.toString());
				m_oldInput = s.toString();
			}
		}
	}


	/**
	 * 検索エンジンの画像を設定します。
	 */
	public void setSearchEngineImage(){

		// This is called on every show, so a search engine chosen since the last show appears in
		// the button.
		m_searchEngineButton.setImageDrawable(m_activity.getCurrentSearchEngineDrawable());
	}


	/**
	 * 検索エンジンを選択するバルーンの開状態を変更します。
	 * @param open 開状態となる場合はtrue、閉状態となる場合はfalse
	 */
	public void setSearchEngineToggleButtonOpen(boolean open){

		// The open state uses the show image and the closed state uses show_2. show_2 is also the
		// image the toggle is created with, which matches the balloon starting closed.
		if(open){
			
			m_searchEngineToggleButton.setImageResource(R.drawable.show);
		}
		else{
			
			m_searchEngineToggleButton.setImageResource(R.drawable.show_2);
		}
	}


	/**
	 * 引数の位置にカーソルを設定します。
	 * @param position カーソルを設定する位置
	 */
	public void setSelection(int position){

		m_urlEditText.setSelection(position);
	}


	/**
	 * URLを設定します。
	 * @param url 設定するURL
	 */
	public void setUrl(String url){

		// A null URL is ignored and the current text stays.
		if(url != null){

			m_urlEditText.setText(url);
		}
	}


	/**
	 * ダイアログを表示します。
	 * @param url アドレスバーに表示するURL
	 */
	public void show(String url){

		// super.show must come first: on the first call it runs onCreate, which creates
		// m_urlEditText and the helpers used below.
		super.show();

		// For a null URL or the internal home address, the field is shown empty so that the hint
		// appears.
		if(url == null || url.equals("eldario://home")){

			url = "";
		}

		
		m_urlEditText.requestFocus();
		// setText fires onTextChanged, which updates the clear button and suggestions. selectAll
		// then makes typing replace the whole URL.
		m_urlEditText.setText(url);
		m_urlEditText.selectAll();

		setSearchEngineImage();
		// The balloon is closed every time the header opens.
		m_balloonHelper.setVisibility(false,false);
	}


	/**
	 * ソフトウェアキーボードを表示します。
	 */
	public void showSoftInput(){

		m_urlEditText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager)m_activity.getSystemService(
        		Activity.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks the keyboard to show even when the user has not explicitly asked for
		// it.
		inputMethodManager.showSoftInput(m_urlEditText,
			InputMethodManager.SHOW_FORCED);
	}


	/**
	 * 通常のベースとなる垂直のLinearLayoutを生成します。
	 * @param activity 呼び出し元となるActivityのインスタンス
	 * @return 生成したLinearLayoutのインスタンス
	 */
	private LinearLayout createDialogBase(Context activity){
		
		LinearLayout dialogBase = new LinearLayout(activity);
		// Half-transparent black dims the page behind the header.
		dialogBase.setBackgroundColor(Color.argb(128, 0, 0, 0));
		dialogBase.setOrientation(LinearLayout.VERTICAL);
		// Touches that land on the base, rather than on a child that consumes them, dismiss the
		// dialog when the finger is lifted.
		dialogBase.setOnTouchListener(new HeaderTouchListener(this));
		
		return dialogBase;
	}

	
	/**
	 * クリアボタンを生成します
	 * @param activity 呼び出し元となるActivityのインスタンス
	 */
	private ImageButton createClearButton(Context activity){
		
		ImageButton clearButton = new ImageButton(activity);
		clearButton.setImageResource(R.drawable.clear);
		clearButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		clearButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		clearButton.setPadding(0,0,0,0);
		// Ids 150 and 151 let the URL field be placed with RIGHT_OF and LEFT_OF rules relative to
		// the engine block and the clear button.
		clearButton.setId(150);
		clearButton.setOnClickListener(new ClearClickListener(this));
		
		return clearButton;
	}
	
	/**
	 * Goボタンを生成します
	 * @param activity 呼び出し元となるActivityのインスタンス
	 */
	private ImageButton createGoButton(Context activity){
		
		ImageButton go = new ImageButton(activity);
		go.setImageResource(R.drawable.go);
		go.setScaleType(ImageView.ScaleType.FIT_CENTER);
		go.setBackgroundColor(Color.argb(0, 0, 0, 0));
		int padding = Utility.getPixel(3);
		// The bottom padding is 5 while the other sides are 3.
		go.setPadding(padding,padding,padding,Utility.getPixel(5));
		go.setOnClickListener(new GoClickListener());
		
		return go;
	}

	/**
	 * 候補リストのためのRelativeLayoutを生成します。
	 * @param activity 呼び出し元となるActivityのインスタンス
	 * @return 生成したRelativeLayoutのインスタンス
	 */
	private static RelativeLayout createListViewBase(Context activity){

		RelativeLayout listViewBase = new RelativeLayout(activity);
		listViewBase.setBackgroundColor(Color.argb(0, 0, 0, 0));
		return listViewBase;
	}
	
	private static RelativeLayout createSearchAddressBarBase(Context activity){
		
		RelativeLayout searchAddressBarBase = new RelativeLayout(activity);
		searchAddressBarBase.setGravity(Gravity.CENTER);	
		searchAddressBarBase.setBackgroundResource(R.drawable.base_header);
		return searchAddressBarBase;
	}
	


	/**
	 * 検索エンジン選択ボタンのベースとなる水平のLinearLayoutを生成します。
	 * @param activity 呼び出し元となるActivityのインスタンス
	 * @return 生成したLinearLayoutのインスタンス
	 */
	private LinearLayout createSearchEngineBase(Context activity){
		
		LinearLayout base = new LinearLayout(activity);
		base.setBackgroundColor(Color.argb(0, 0, 0, 0));
		base.setOrientation(LinearLayout.HORIZONTAL);
	    base.setId(151);
	    // This background resource replaces the transparent color set a few lines earlier.
	    base.setBackgroundResource(R.color.search_engine_select_btn);
	    base.setOnClickListener(new SearchEngineClickListener(this));
		return base;
	}

	
	private static ImageView createSearchEngineButton(Context activity){
		
		ImageView searchEngine = new ImageView(activity);
		searchEngine.setScaleType(ImageView.ScaleType.FIT_CENTER);
		searchEngine.setBackgroundColor(Color.argb(0, 0, 0, 0));
		searchEngine.setPadding(0,0,0,0);
		return searchEngine;
	}
	
	private static ImageView createSearchEngineToggleButton(Context activity){
		
		ImageView searchEngineToggle = new ImageView(activity);
		searchEngineToggle.setImageResource(R.drawable.show_2);
		searchEngineToggle.setScaleType(ImageView.ScaleType.FIT_CENTER);
		searchEngineToggle.setBackgroundColor(Color.argb(0, 0, 0, 0));
		searchEngineToggle.setPadding(0, 0, 0, 0);
		return searchEngineToggle;
	}


	/**
	 * URL入力用のEditTextを生成します。
	 * @param activity 呼び出し元となるActivityのインスタンス
	 * @return 生成したEditTextのインスタンス
	 */
	private EditText createUrlEditText(Context activity){
		
		EditText search = new EditText(activity);
		search.setSingleLine();
		// URI keyboard layout; the action key shows Search, and the flag keeps the keyboard from
		// opening a full-screen extract editor.
		search.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		search.setSelectAllOnFocus(true);
		search.setHint(R.string.search_hint);
		search.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		// Enter is handled by UrlKeyListener. Touches on the field go to UrlTouchListener, which
		// closes an open balloon.
		search.setOnKeyListener(new UrlKeyListener(this));
		search.setBackgroundColor(Color.argb(0, 0, 0, 0));
		search.setPadding(0, 0, 0, 0);
		search.setTextColor(Color.BLACK);
		search.addTextChangedListener(this);
		search.setOnTouchListener(new UrlTouchListener(this));
		return search;
	}

	
	/**
	 * ヘッダーの各パーツを配置します。
	 */
	private void setHeaderParts(){
		
		m_searchEngineBase.addView(m_searchEngineButton,
			Utility.layoutParams(
				Utility.getPixel(SEARCH_ENGINE_BUTTON_WIDTH),
				Utility.getPixel(SEARCH_ENGINE_BUTTON_HEIGHT)));
		
		m_searchEngineBase.addView(m_searchEngineToggleButton,
				Utility.layoutParams(
					Utility.getPixel(SEARCH_ENGINE_TOBBLE_BUTTON_WIDTH),
					Utility.getPixel(SEARCH_ENGINE_BUTTON_HEIGHT)));
		
		// The engine block is pinned left and the clear button right. The URL field fills the
		// space between them through the id rules.
		RelativeLayout.LayoutParams params = Utility.layoutParamsR(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, 
	    		Utility.getPixel(SEARCH_ENGINE_BUTTON_HEIGHT));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = Utility.getPixel(2);
		m_addressBarBase.addView(m_searchEngineBase,params);

		params = Utility.layoutParamsR(
	    		Utility.getPixel(SEARCH_ENGINE_BUTTON_WIDTH), 
	    		Utility.getPixel(SEARCH_ENGINE_BUTTON_HEIGHT));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = Utility.getPixel(2);
		
		m_addressBarBase.addView(m_clearButton,params);

		params = Utility.layoutParamsR(
	    		RelativeLayout.LayoutParams.FILL_PARENT, 
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF,m_searchEngineBase.getId());
		params.addRule(RelativeLayout.LEFT_OF,m_clearButton.getId());		
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		m_addressBarBase.addView(m_urlEditText,params);
		
		// With width 0 and weight 1, the address bar takes whatever row width is left after the
		// fixed Go button.
		m_headerMenuBase1.addView(m_addressBarBase,
				Utility.layoutParams(
					0,
					Utility.getPixel(GO_BUTTON_HEIGHT),1));
		m_headerMenuBase1.addView(m_goButton,
			Utility.layoutParams(Utility.getPixel(GO_BUTTON_WIDTH), 
			Utility.getPixel(GO_BUTTON_HEIGHT)));

		m_headerMenuBase2.addView(m_progressBar, 
			Utility.layoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, 
			Utility.getPixel(7)));
		
		// The progress row is added first, so it sits above the address row.
		m_headerMenuLayout.addView(m_headerMenuBase2);
		m_headerMenuLayout.addView(m_headerMenuBase1);
	}

	
	/**
	 * Goボタンがクリックされた場合に呼び出されるクラスです。
	 *
	 */
	private class GoClickListener implements View.OnClickListener{

		/**
		 * クリックイベントを処理します。
		 * @param v 呼び出し元のView
		 */
		@Override
		public void onClick(View v) {
			
			// dismiss does not touch the field's text, so getUrl still returns what the user
			// typed.
			dismiss();
			m_activity.loadUrlFromSearchHeader(getUrl());
		}
	}


	/**
	 * キー入力イベントリスナーのクラスです。
	 *
	 */
	private class UrlKeyListener implements View.OnKeyListener{
		
		final SearchHeader searchHeader;

		UrlKeyListener(final SearchHeader searchHeader){
			
			super();
			this.searchHeader = searchHeader;
		}
		
		
		/**
		 * キーイベントを処理します。
		 */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			boolean handled = false;

			// Only the key-down of Enter is acted on, so a single press is not handled twice.
			// Every other key returns false so the field can process it.
			if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
				
				searchHeader.dismiss();
				searchHeader.m_activity.loadUrlFromSearchHeader(searchHeader.getUrl());
				handled = true;
	        }

			return handled;
		}
	}
}

/*
 * Builds and drives the header bar shown above the page: a vertical container with a progress-bar
 * row on top of a button row. The button row holds a star button, an address bar (favicon, URL
 * text, reload button) and an option button. The constructor makes each view through the static
 * create methods, attaches touch and click handlers that call back into EldarioActivity, and
 * assembles the views with setHeaderParts. After that, renewHeaderMenu receives the load progress,
 * URL and favicon and updates the favicon, URL text, progress bar, reload image and whether the
 * whole header is visible. The static builders take only a Context and keep no state of their own.
 */
package com.eldario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * <p>
 * タイトル: EldarioHeaderMenuクラス
 * </p>
 * <p>
 * 説明: 画面上部中央のメニューを制御する
 * </p>
 */
public class HeaderMenu{

	/**
	 * Owning activity. The handlers and renewHeaderMenu call back into it for the web page, the
	 * search header and whether its option menu is showing.
	 */
	EldarioActivity m_activity;

	// リストのトップの背景部分のview
	private LinearLayout m_base;
	/**
	 * m_base1 becomes the button row and m_base2 the progress bar row. Both are built by
	 * createBase1or2 and end up inside m_base.
	 */
	private LinearLayout m_base1;
	private LinearLayout m_base2;

	private TextView m_urlTextView;// URLの文字列を表示

	// URLのfaviconを表示
	private ImageView m_faviconView;

	// メニュー表示として持つプログレスバー
	private ProgressBar m_progressBar;

	// ブックマーク登録ボタン
	private ImageButton m_addBmBtn;

	// 再読込ボタン
	private ImageButton m_reloadBtn;

	// オプションボタン
	private ImageButton m_optionBtn;

	// URLTextViewが選択されたかどうか
	private boolean m_urlFocused;

	/**
	 * Relative layout that frames the favicon, URL text and reload button on the address box
	 * background.
	 */
	private RelativeLayout m_addressBarBase;
	
	//メニュー項目のサイズ
	public static final int MENU_BTN_WIDTH = 38;
	/**
	 * These sizes are passed through Utility.getPixel before they are used as layout sizes.
	 */
	public static final int MENU_BTN_HEIGHT = 38;

	//プログレスバーのサイズ
	public static final int PROGRESS_BAR_HEIGHT = 7;
	
	//再読み込みボタンのサイズ
	public static final int RELOAD_BTN_WIDTH = 28;
	public static final int RELOAD_BTN_HEIGHT = 28;
	
	//ファビコンのサイズ
	public static final int FAVICON_WIDTH = 18;
	
	/*
	 * ヘッダーメニューの生成
	 *
	 * @param context
	 */
	public HeaderMenu(final EldarioActivity context) {

		m_activity = context;

		m_base = createBase(m_activity);
		m_base1 = createBase1or2(m_activity);
		m_base2 = createBase1or2(m_activity);
		m_addressBarBase = createAddressBarBase(m_activity);
		m_addBmBtn = createAddBmBtn(m_activity);
		// setHeaderParts places the URL text right of the favicon and left of the reload button by
		// these two ids. They must therefore stay set and differ from each other.
		m_faviconView = createFaviconView(m_activity, 130); 
		m_urlTextView = createUrlTextView(m_activity);
		m_reloadBtn = createReloadBtn(m_activity, 131);
		m_progressBar = createProgressBar(m_activity);
		m_optionBtn = createOptionBtn(m_activity);
		
		//m_urlTextViewをタッチしたらSearchBoxを表示する
		m_urlTextView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP opens the search header. Returning true for every action consumes
				// the whole gesture, so the TextView never handles the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_activity.openSearchHeader();
				}
				return true;
			}
		});
        //ブックマーク追加
		m_addBmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Opens the bookmark dialog filled with the title and URL that the current web
			    // page reports at the moment of the click.
			    BookmarkDialog dialog = new BookmarkDialog(m_activity, 1, null, 
                    m_activity.getWebPage().getCurrentTitleToSave(), m_activity.getWebPage().getCurrentUrlToSave());
                dialog.show();
			}
		});
		// Reload and stop share one listener, which also reads the URL text when the page has no
		// history to reload.
		m_reloadBtn.setOnClickListener(new HeaderMenuClickListener(m_activity, m_urlTextView, m_reloadBtn));
		m_optionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_activity.showOptionMenu();
			}
		});
		
		//ヘッダーメニューの各部品を設置する
		setHeaderParts(m_base, m_base1, m_base2, m_addressBarBase, m_progressBar, m_urlTextView, m_faviconView, m_addBmBtn, m_reloadBtn, m_optionBtn);

		// Starts false. No method in this class changes it afterwards.
		m_urlFocused = false;
	}

	public static ImageButton createAddBmBtn(Context context)
	{	
		ImageButton b = new ImageButton(context);
		b.setImageResource(R.drawable.header_star);
		// 中央に表示する
		b.setScaleType(ScaleType.FIT_CENTER);
		b.setBackgroundColor(Color.argb(0, 0, 0, 0));//透明にする
		// Bottom padding of 8 against 5 on the other sides. createOptionBtn uses the same values,
		// so the two side buttons match.
		b.setPadding(Utility.getPixel(5), Utility.getPixel(5), Utility.getPixel(5), Utility.getPixel(8));

		return b;
	}

	public static void setHeaderParts(LinearLayout base, LinearLayout base1, LinearLayout base2, RelativeLayout addressBarBase,
            ProgressBar progressBar, TextView urlTextView, ImageView faviconView, ImageButton addBmBtn, ImageButton reloadBtn, ImageButton optionBtn) 
	{
	    //ファビコンを設置
        RelativeLayout.LayoutParams params = Utility.layoutParamsR(Utility.getPixel(FAVICON_WIDTH), Utility.getPixel(FAVICON_WIDTH));
        // The favicon is pinned to the left edge and centred vertically, with a gap of 2 on its
        // right.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = Utility.getPixel(2);
        addressBarBase.addView(faviconView, params);

        //再読み込みボタンの設置
        params = Utility.layoutParamsR(Utility.getPixel(RELOAD_BTN_WIDTH), Utility.getPixel(RELOAD_BTN_HEIGHT));
        // The reload button mirrors the favicon: pinned right and centred, with a gap of 2 on its
        // left.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = Utility.getPixel(2);
        addressBarBase.addView(reloadBtn, params);

        //URLTextViewの設置
        params = Utility.layoutParamsR(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // RIGHT_OF and LEFT_OF bound the FILL_PARENT width, so the URL text stretches only across
        // the space between the favicon and the reload button.
        params.addRule(RelativeLayout.RIGHT_OF, faviconView.getId());
        params.addRule(RelativeLayout.LEFT_OF, reloadBtn.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addressBarBase.addView(urlTextView, params);

        //base1にaddBmBtn、addressbarBase、optionBtnを設置
        base1.addView(addBmBtn, Utility.layoutParams(Utility.getPixel(MENU_BTN_WIDTH), Utility.getPixel(MENU_BTN_HEIGHT)));
        // Width 0 with weight 1.0 hands the address bar whatever width the two fixed side buttons
        // leave. For example, a 320-pixel row with two 60-pixel buttons gives it 200.
        base1.addView(addressBarBase, Utility.layoutParams(0, Utility.getPixel(MENU_BTN_HEIGHT), 1.0f));
        base1.addView(optionBtn, Utility.layoutParams(Utility.getPixel(MENU_BTN_WIDTH), Utility.getPixel(MENU_BTN_HEIGHT)));

        //base2にはprogressBarを設置
        base2.addView(progressBar, Utility.layoutParams(LayoutParams.FILL_PARENT, Utility.getPixel(PROGRESS_BAR_HEIGHT)));

        //baseにbase1とbase2を設置
        base.addView(base2);
        // base is vertical, so adding base2 first puts the progress bar row above the button row.
        base.addView(base1);
	}

	/**
	 * @return LinearLayout
	 */
	public static LinearLayout createBase(Context context) {
		LinearLayout base = new LinearLayout(context);
		base.setLayoutParams(Utility.layoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		base.setOrientation(LinearLayout.VERTICAL);
		// Vertical stack carrying the header background. setHeaderParts adds its children later.
		base.setBackgroundResource(R.drawable.header_backgr1);

		return base;
	}

	/**
	 * @return LinearLayout
	 */
	public static LinearLayout createBase1or2(Context context) {
		LinearLayout base = new LinearLayout(context);
		base.setLayoutParams(Utility.layoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		base.setOrientation(LinearLayout.HORIZONTAL);
		base.setGravity(Gravity.CENTER_VERTICAL);

		// Consuming every touch on the row, including its empty parts, stops the event from being
		// handed on to views behind the header.
		base.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;// 呼び出し元へイベントが伝播されない
			}
		});

		return base;
	}

	public static RelativeLayout createAddressBarBase(Context context)
	{
		RelativeLayout addressBarBase = new RelativeLayout(context);
		// The box background is drawn behind all three address bar children.
		addressBarBase.setGravity(Gravity.CENTER);
		addressBarBase.setBackgroundResource(R.drawable.header_searchbox);

		return addressBarBase;
	}
	
	/**
	 * @return ImageView
	 */
	public static ImageView createFaviconView(Context context, int id) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ScaleType.FIT_CENTER);// 一番大きい辺を合わせて、中央に表示する
		iv.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明にする

		iv.setPadding(0, 0, 0, 0);
		// Starts with no image until renewFavicon or renewHeaderMenu sets one.
		iv.setImageDrawable(null);
		iv.setId(id);

		return iv;
	}

	/**
	 * @return ImageButton
	 */
	public static ImageButton createReloadBtn(Context context, int id) {
		ImageButton b = new ImageButton(context);
		b.setImageResource(R.drawable.urlbar_btn_reload_states_default);
		b.setScaleType(ScaleType.FIT_CENTER);// 大きい辺にあわせて、中央に表示
		b.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明にする
		b.setId(id);
		b.setPadding(0, 0, 0, 0);
		return b;
	}

	/**
	 * @return ImageButton
	 */
	public static ImageButton createOptionBtn(Context context) {
		ImageButton b = new ImageButton(context);
		b.setImageResource(R.drawable.header_icon_option);
		b.setScaleType(ScaleType.FIT_CENTER);// 大きい辺にあわせて、中央に表示
		b.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明にする
		b.setPadding(Utility.getPixel(5), Utility.getPixel(5), Utility.getPixel(5), Utility.getPixel(8));
		return b;
	}

	/**
	 * @return ProgressBar
	 */
	public static ProgressBar createProgressBar(Context context) {
		ProgressBar p = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// A max of 100 makes progress a percentage, the same scale renewHeaderMenu checks against
		// 100.
		p.setMax(100);
		p.setPadding(Utility.getPixel(2), Utility.getPixel(2),  Utility.getPixel(2), Utility.getPixel(2));
		p.setProgressDrawable(context.getResources().getDrawable(R.drawable.webviewprogressstyle));
		return p;
	}

	/**
	 * @return TextView
	 */
	public static TextView createUrlTextView(Context context) {
		TextView v = new TextView(context);
		v.setSingleLine();// 1行表示のモードを追加
		v.setHint(R.string.enter_keywords);
		// Single line with an end ellipsis keeps long URLs on one line, cut at the end. The hint
		// appears whenever the text is empty, which renewHeaderMenu causes for a null or home URL.
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		v.setBackgroundColor(Color.argb(0, 0, 0, 0));// 透明にする
		v.setPadding(Utility.getPixel(5), 0, 0, 0);
		v.setTextColor(Color.BLACK);
		v.setEllipsize(TextUtils.TruncateAt.END);

		return v;
	}

	/**
	 * 
	 * @param iv
	 * @param favicon
	 * @param url
	 */
	public static void renewFavicon(ImageView iv, Bitmap favicon, String url) {
		if (url != null) {
			if (url.equals("eldario://home")){
				iv.setImageResource(R.drawable.exsoulicon);
				return;
			}
		}
		// For any other URL, a missing bitmap falls back to the generic favicon image.
		if (favicon == null) {
			iv.setImageResource(R.drawable.header_favicon); // 未知のアイコン
		} else {
			iv.setImageBitmap(favicon);
		}
	}

	/**
	 * 表示プログレスを設定
	 * 
	 * @param nProgress
	 *            プログレス
	 */
	private void setProgress(int nProgress) {
		// 最初の頭のあたりのブランクをなくす
		if (nProgress < 10) {
			// Values below 10 are raised to 10 so a load that has just started still shows a
			// visible sliver. For example, 3 becomes 10 while 45 stays 45.
			nProgress = 10;
		}

		m_progressBar.setProgress(nProgress);
	}

	/**
	 * ヘッダーメニューの表示、非表示を行う
	 * 
	 * @param bShow
	 */
	private void showHeaderMenu(boolean bShow) {

		// GONE takes the whole header out of the layout and frees its space, unlike
		// showProgressBar, which uses INVISIBLE.
		if (bShow) {// 表示
			m_base.setVisibility(View.VISIBLE);
		} else {
			m_base.setVisibility(View.GONE);
		}
	}

	/*
	 * ヘッダーメニューをレイアウトに追加する
	 */
	public void addHeaderMenu(RelativeLayout layout) {
		// A view can have only one parent, so calling this a second time for the same m_base makes
		// addView throw.
		layout.addView(m_base, Utility.layoutParams(
				android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 手前に持ってくる。
	 */
	public void bringToFront() {
		// Raises the header above its sibling views in the parent so it is drawn on top.
		m_base.bringToFront();
	}

	/**
	 * URLtextViewがフォーカスされているかどうか
	 * 
	 * @return
	 */
	public boolean getUrlFocused() {
		return m_urlFocused;
	}

	/**
	 * URLTextViewを取得する。
	 * 
	 * @return
	 */
	public TextView getUrlTextView() {
		return m_urlTextView;
	}

	/**
	 * faviconを新しく書き換える
	 * 
	 * @param favicon
	 * @param url
	 */
	public void renewFavicon(Bitmap favicon, String url) {
		// Instance form of the static renewFavicon, aimed at this header's favicon view.
		renewFavicon(m_faviconView, favicon, url);
	}

	/**
	 * ヘッダーメニューを新しく書き換える
	 * 
	 * @param nProgress
	 * @param url
	 * @param favicon
	 */
	public void renewHeaderMenu(int nProgress, String url, Bitmap favicon) {
		// favicon表示を変更
		renewFavicon(m_faviconView, favicon, url);

		// Null and home URLs both display as empty text, so the hint shows in their place.
		if(url == null) {
			url = "";
		} else if(url.equals("eldario://home"))
			url = "";
		
		//URLを表示
		m_urlTextView.setText(url);

		// プログレス100％でない時はロード中
		if (nProgress != 100) {
			// Any value other than 100 counts as loading. For example, 0 is shown as 10, the
			// header and bar are made visible, and the reload button gets the large image. While
			// progress is below 100, a click on that button stops loading.
			setProgress(nProgress);
			// ロード中
			showHeaderMenu(true);
			showProgressBar(true);
			// ボタンの画像変更
			m_reloadBtn.setImageResource(R.drawable.urlbar_btn_reload_states_large);

		} else {
			// At 100 the header hides unless the activity reports its option menu as showing; in
			// that case the header stays visible alongside the menu.
			if(!m_activity.isOptionMenuShowing())
				showHeaderMenu(false);
			else
				showHeaderMenu(true);
			
			// ロード終了
			showProgressBar(false);
			// ボタンの画像変更
			m_reloadBtn.setImageResource(R.drawable.urlbar_btn_reload_states_default);
		}
	}

	/**
	 * プログレスバーの表示、非表示
	 * 
	 * @param bShow
	 */
	public void showProgressBar(boolean bShow) {

		// INVISIBLE rather than GONE keeps the bar's height in layout, so the rows do not shift
		// when loading ends.
		if (bShow) {
			// プログレスバー表示
			m_progressBar.setVisibility(View.VISIBLE);
		} else {
			// プログレスバー非表示
			m_progressBar.setVisibility(View.INVISIBLE);
		}
	}

}

/*
 * Builds the normal-mode browser footer, a horizontal strip of six equal-width image buttons
 * (back, forward, tab-number pager, home, reload/stop, bookmark), all created in the constructor.
 * The owner attaches it with addFooterMenu and wires taps with setOnClickListener; until then taps
 * do nothing, though back and forward long presses already open the activity's back/forward
 * balloon. renewFooterMenu reads a WebView's history and load progress to swap images and enable
 * or disable buttons, and it does nothing while the activity is fullscreen. The inner listener
 * compares the tapped view with the outer button fields and drives the WebPage, ViewChangeMenu or
 * bookmark screen.
 */
package com.eldario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FooterMenu
{
	//ボタンの高さ(dp)
	public static final int FOOTER_MENU_BUTTON_HEIGHT = 38;

	EldarioActivity m_activity; 		//親
	ImageButton m_backButton; 		//戻るボタン
	ImageButton m_forwardButton; 	//進むボタン
	ImageButton m_reloadButton; 	//再読み込み・中止ボタン
	ImageButton m_pagerButton;		//ページボタン
	ImageButton m_bookmarkButton;	//ブックマークボタン
	ImageButton m_homeButton;		//ホームボタン
	private TextView  m_pagerText;
	private RelativeLayout m_pagerBase; //ページテキストと下のボタンを含む
	private LinearLayout m_footerMenuLayout;	//フッター全体のレイアウト
	private FooterMenuClickListener m_clickListener; //各ボタンへのリスナー

	/**
	 * Height held in the footer's layout params at the end of construction; setLayoutHeight puts
	 * it back when asked for a non-positive height.
	 */
	private int m_height; //レイアウト下のフッター通常時高さ

	public FooterMenu(EldarioActivity activity)
	{
		super();

		m_activity = activity;

		//フッター全体のレイアウト作成
		m_footerMenuLayout = new LinearLayout(m_activity);
		{
			//フッター全体のレイアウトの設定
			m_footerMenuLayout.setLayoutParams(
					Utility.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			m_footerMenuLayout.setBackgroundResource(R.drawable.footer_menu_background); //背景画像
			m_footerMenuLayout.setId(100); //ボトムメニューにとりあえず100を設定
			m_footerMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
		}

		//戻るボタン作成
		m_backButton = getFooterButton(m_activity, R.drawable.footer_back_nonactivated);
		{
			//長押し可能に設定
			m_backButton.setLongClickable(true);
			//長押しするとバルーンで確認
			m_backButton.setOnLongClickListener(new View.OnLongClickListener()
			{
				// Returning true consumes the long press, so Android does not also fire a click.
				// The balloon's x is the button's horizontal centre in its parent, e.g. left 0 and
				// right 120 give 60, and its y is the button height converted to pixels.
				@Override
				public boolean onLongClick(View v)
				{
					//戻る・進むバルーンを表示
					m_activity.getBackForwardBalloon().show(true,
							(m_backButton.getLeft()+m_backButton.getRight())/2, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT));
					return true;
				}
			});
		}

		//進むボタン作成
		m_forwardButton = getFooterButton(m_activity, R.drawable.footer_forward_nonactivated);
		{
			//長押し可能に設定
			m_forwardButton.setLongClickable(true);
			//長押しするとバルーンで確認
			m_forwardButton.setOnLongClickListener(new View.OnLongClickListener()
			{
				// Same as the back button but with false as the first argument; e.g. left 120 and
				// right 240 give x = 180.
				@Override
				public boolean onLongClick(View v)
				{
					//戻る・進むバルーンを表示
					m_activity.getBackForwardBalloon().show(false,
							(m_forwardButton.getLeft()+m_forwardButton.getRight())/2, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT));
					return true;
				}
			});
		}

		//再読み込みボタン作成
		m_reloadButton = getFooterButton(m_activity, R.drawable.footer_reload_activated);

		//ページボタン作成
		m_pagerButton = getFooterButton(m_activity, R.drawable.footer_page_activated);

		//ブックマークボタン作成
		m_bookmarkButton = getFooterButton(m_activity, R.drawable.footer_bookmark_activated);

		//ホームボタン作成
		m_homeButton = getFooterButton(m_activity, R.drawable.footer_home_activated);

		//ページテキスト作成
		m_pagerText = new TextView(m_activity);
		{
			m_pagerText.setTextColor(Color.WHITE);
			m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			m_pagerText.setText("1");
			//中央が少し下になるように調整
			m_pagerText.setPadding(0, Utility.getPixel(3), Utility.getPixel(3), 0);
		}

		//ページボタンとテキストをStackするレイアウト作成
		m_pagerBase = new RelativeLayout(m_activity);
		{
			//テキストは真ん中に配置
			RelativeLayout.LayoutParams bp = Utility.layoutParamsR(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bp.addRule(RelativeLayout.CENTER_IN_PARENT);

			m_pagerBase.addView(m_pagerText, bp);
			m_pagerBase.addView(m_pagerButton, Utility.layoutParamsR(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT)));
		}

		//フッターレイアウトへの貼り付け
		m_footerMenuLayout.addView(m_backButton, Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		m_footerMenuLayout.addView(m_forwardButton, Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		m_footerMenuLayout.addView(m_pagerBase, Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		m_footerMenuLayout.addView(m_homeButton, Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		m_footerMenuLayout.addView(m_reloadButton, Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));
		m_footerMenuLayout.addView(m_bookmarkButton, Utility.layoutParams(0, Utility.getPixel(FOOTER_MENU_BUTTON_HEIGHT), 1.0f));

		//レイアウトのデフォルトの高さを得ておく(高さを変えたりするため)
		m_height = m_footerMenuLayout.getLayoutParams().height;
	}

	/**
	 * フッター用ボタン作成
	 *
	 * @param floatMenuImage ボタンのイメージのリソース
	 * @return フッター用ボタン
	 */
	public static ImageButton getFooterButton(Context context, int floatMenuImage)
	{
		//ボタン作成
		ImageButton button = new ImageButton(context);
		{
	        button.setImageResource(floatMenuImage);
	        button.setScaleType(ImageView.ScaleType.FIT_CENTER); //画像の大きさをぴったりに
 	        // Fully transparent background so only the drawable shows; FullScreenFooterMenu also
 	        // builds its buttons here and then replaces this padding.
 	        button.setBackgroundColor(Color.argb(0, 0, 0, 0)); //背景色(透過黒)
	        button.setPadding(0, //縦のパディングを少し追加
			Utility.getPixel(3), 0, Utility.getPixel(3));
		}

		return button;
	}

	/**
	 * ページのインデックスを更新
	 *
	 * @param index インデックス
	 */
	private void updatePager(int index)
	{
		//とりあえずテキストのセット
		m_pagerText.setText(String.valueOf(index));

		//タブ数が0から9の場合はサイズを12に
		if (index < 10)
		{
			// Chooses by digit count: 0 to 9 keep 12dp text with getPixel(3) top padding, 10 and
			// up get 10dp with getPixel(2), e.g. index 12 shows "12" at 10dp. Negative values also
			// take this first branch.
			m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			//中央が少し下になるように調整
			m_pagerText.setPadding(0, Utility.getPixel(3), Utility.getPixel(3), 0);
		}
		else //タブ数が10以上の場合
		{
			m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			//中央が少し下になるように調整
			m_pagerText.setPadding(0, Utility.getPixel(2), Utility.getPixel(3), 0);
		}
	}

	/**
	 * フッター全体を貼り付け
	 *
	 * @param baseLayout フッターを貼り付けるベースレイアウト
	 */
	public void addFooterMenu(RelativeLayout baseLayout)
	{
		// Pins the footer to the bottom of baseLayout. Call it once: adding a view that already
		// has a parent makes Android throw IllegalStateException.
		baseLayout.addView(m_footerMenuLayout, Utility.layoutParamsR(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	/**
	 * フッターを前面に持ってくる
	 */
	public void bringToFront()
	{
		m_footerMenuLayout.bringToFront();
	}

	/**
	 * フッターの初期化
	 */
	public void initFooterMenuString()
	{
		//ボタン画像に関して
		m_backButton.setImageResource(R.drawable.footer_back_nonactivated);
		// Back and forward return to their disabled image and state, reload and pager to their
		// construction images; bookmark and home are left untouched.
		m_backButton.setEnabled(false);

		m_forwardButton.setImageResource(R.drawable.footer_forward_nonactivated);
		m_forwardButton.setEnabled(false);

		m_reloadButton.setImageResource(R.drawable.footer_reload_activated);

		m_pagerButton.setImageResource(R.drawable.footer_page_activated);
	}

	/**
	 * フッターを更新
	 * 進むボタンがアクティブかどうか、親ページの遷移などに合わせてボタンの有効・無効切り替え
	 *
	 * @param webView 表示中のwebView
	 * @param progress 表示中のwebViewのローディングのパーセント(0～100)
	 * @param pagerIndex タブのインデックス
	 */
	public void renewFooterMenu(WebView webView, int progress, int pagerIndex)
	{
		// In fullscreen these buttons keep whatever state they had; FullScreenFooterMenu refreshes
		// its own buttons in that mode.
		if (m_activity.nowFullScreen())
		{
			//フルスクリーン時は更新しない
			return;
		}

		//各ボタンの有効化・無効化
		if (webView.canGoBackOrForward(-2))
		{
			// Tested before canGoBack because two steps back implies one; e.g. history A, B, C
			// with C current passes here and gets the second-step image, while B current falls
			// through to canGoBack.
			m_backButton.setImageResource(R.drawable.footer_back_second_activated);
			m_backButton.setEnabled(true);
		}
		else if (webView.canGoBack())
		{
			m_backButton.setImageResource(R.drawable.footer_back_activated);
			m_backButton.setEnabled(true);
		}
		else
		{
			m_backButton.setImageResource(R.drawable.footer_back_nonactivated);
			m_backButton.setEnabled(false);
		}

		// Mirrors the back checks: two steps forward first, then one, otherwise disabled.
		if (webView.canGoBackOrForward(2))
		{
			m_forwardButton.setImageResource(R.drawable.footer_forward_second_activated);
			m_forwardButton.setEnabled(true);
		}
		else if (webView.canGoForward())
		{
			m_forwardButton.setImageResource(R.drawable.footer_forward_first_activated);
			m_forwardButton.setEnabled(true);
		}
		else
		{
			m_forwardButton.setImageResource(R.drawable.footer_forward_nonactivated);
			m_forwardButton.setEnabled(false);
		}

		//ページインデックスの更新
		updatePager(pagerIndex);

		//リロード・中止ボタンの切り替え
		if (progress < 100)
		{
			// Any progress below 100 shows the stop image; the click listener applies the same
			// threshold to WebPage.getCurrentProgress, so a tap then stops loading.
			m_reloadButton.setImageResource(R.drawable.footer_stop_activated);
		}
		else
		{
			m_reloadButton.setImageResource(R.drawable.footer_reload_activated);
		}
	}

	/**
	 * フッター用メニューにクリックイベントの追加
	 *
	 * @param webPage 設定先のwebPage
	 */
	public void setOnClickListener(WebPage webPage, ViewChangeMenu viewChangeMenu)
	{
		//クリックリスナーの作成
		m_clickListener = new FooterMenuClickListener(webPage, viewChangeMenu);

		//各ボタンへのクリックリスナーのセット
		m_backButton.setOnClickListener(m_clickListener);
		// One listener object serves every button and tells them apart by reference; calling this
		// again replaces it with one bound to the new WebPage and ViewChangeMenu.
		m_forwardButton.setOnClickListener(m_clickListener);
		m_reloadButton.setOnClickListener(m_clickListener);
		m_pagerButton.setOnClickListener(m_clickListener);
		m_bookmarkButton.setOnClickListener(m_clickListener);
		m_homeButton.setOnClickListener(m_clickListener);
	}

	/**
	 * レイアウトの高さを変更
	 *
	 * @param newHeight 新しい高さ (0以下ならもとの大きさ,正の数なら与えた数値)
	 */
	void setLayoutHeight(int newHeight)
	{
		// Zero or negative restores m_height; a positive value is used as-is in pixels, e.g. 50
		// sets 50 px. The params object is edited in place, which is why requestLayout follows.
		if(newHeight <= 0)
		{
			//もとの大きさを戻す
			m_footerMenuLayout.getLayoutParams().height = m_height;
		}
		else
		{
			m_footerMenuLayout.getLayoutParams().height = newHeight;
		}

		//画面の更新
		m_footerMenuLayout.requestLayout();
	}

	/**
	 * visibilityの変更
	 *
	 * @param isVisible trueならvisible、falseならgone
	 */
	public void setVisibility(boolean isVisible)
	{
		if (isVisible)
		{
			m_footerMenuLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			m_footerMenuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Inner class, so it reaches the outer button fields and m_activity; its WebPage and
	 * ViewChangeMenu are fixed when it is created.
	 */
	class FooterMenuClickListener implements View.OnClickListener
	{
		private WebPage m_webPage;
		private ViewChangeMenu m_viewChangeMenu;

		public FooterMenuClickListener(WebPage webPage, ViewChangeMenu vcm)
		{
			m_webPage = webPage;
			m_viewChangeMenu = vcm;
		}

		@Override
		public void onClick(View view)
		{
			WebPage webPage = m_webPage;

			if (m_backButton == view)
			{
				//バックボタンの戻る
				if (webPage.getCurrentWebView().canGoBack())
				{
					webPage.getCurrentWebView().goBack();
				}
			}
			else if (m_forwardButton == view)
			{
				//進むボタン
				if (webPage.getCurrentWebView().canGoForward())
				{
					webPage.getCurrentWebView().goForward();
				}
			}
			else if (m_reloadButton == view)
			{
				//リロードボタン
				if (webPage.getCurrentProgress() < 100)
				{
					// Decided from the page's actual progress rather than the shown image, so the
					// action matches the load state at tap time.
					webPage.stopLoading();
				}
				else
				{
					webPage.reload();
				}
			}
			else if (m_pagerButton == view)
			{
				//ページボタン(ページ数表示ボタン)
				if (m_viewChangeMenu.isViewChangeMenuVisible())
				{
					// The second argument is the opposite of the menu's current visibility, so
					// repeated taps toggle it.
					m_viewChangeMenu.showViewChangeMenu(webPage.getCurrentIndex(), false, true);
				}
				else
				{
					m_viewChangeMenu.showViewChangeMenu(webPage.getCurrentIndex(), true, true);
				}
			}
			else if (m_bookmarkButton == view)
			{
				//ブックマークボタン
				if (webPage.getWebChromeClient().getCustomView() == null || webPage.getWebChromeClient().getSurfaceCreated())
				{
					//ブックマーク画面呼び出し
					Intent intent = new Intent(m_activity, Bookmark.class);
					// Reached only when the chrome client has no custom view or reports its
					// surface as created. Title and URL travel as extras under these keys, and the
					// result returns to the activity's onActivityResult with request code 1.
					intent.putExtra("TITLE_TO_SAVE", webPage.getCurrentTitleToSave());
					intent.putExtra("URL_TO_SAVE", webPage.getCurrentUrlToSave());
					m_activity.startActivityForResult(intent, 1);
				}
			}
			else if (m_homeButton == view)
			{
				//ホームボタン
				String urlToLoad = webPage.getUserSetting().m_homepage;

				if (urlToLoad == null)
				{
					webPage.loadUrl(urlToLoad); //通常呼び出し
				}
				else if (webPage.getCurrentUrl().equals("eldario://home")
						&& urlToLoad.equals("eldario://home"))
				{
					//リロード
					webPage.reload();
				}
				else
				{
					//通常呼び出し
					webPage.loadUrl(urlToLoad);
				}

			}
		}
	}
}

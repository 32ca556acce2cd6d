/*
 * Builds the overlay footer used while the activity is fullscreen: back, forward and a pager
 * button carrying a "current/total" tab label on the left, and an exit-fullscreen button held at
 * the right by a container that takes the leftover width. Buttons come from
 * FooterMenu.getFooterButton and then get their own padding and alpha. addFullScreenFooterMenu
 * attaches it hidden; setVisibility(true) and renewFooterMenu act only while the activity reports
 * fullscreen, and both bring it to the front. The inner listener navigates history, cycles to the
 * next tab through ViewChangeMenu, or leaves fullscreen.
 */
package com.eldario;

import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * フルスクリーン用のメニュー
 */
public class FullScreenFooterMenu
{
	//各ボタンの高さと幅
	public static final int BUTTON_HEIGHT = 48;
	/**
	 * Sizes in dp, converted with Utility.getPixel before use.
	 */
	public static final int BUTTON_WIDTH = 48;

	//各ボタンのアルファ値
	public static final int ALPHA_ACTIVE = 180;
	/**
	 * Alpha on ImageView's 0 to 255 scale: 180 leaves an enabled button partly see-through, 70
	 * fades a disabled one further.
	 */
	public static final int ALPHA_NONACTIVE = 70;

	EldarioActivity m_activity; //親
	ImageButton m_backButton; 			//戻るボタン
	ImageButton m_forwardButton; 		//進むボタン
	ImageButton m_pagerButton; 			//ページ構成編集用ボタン
	ImageButton m_exirFSButton;			//フルスクリーンを終了ボタン
	private TextView  m_pagerText; 		//pagerButtonの上に重ねるタブの状態を示すテキスト

	private LinearLayout m_baseForExit; //フルスクリーン終了ボタンを入れるベースレイアウト
	private LinearLayout m_base;  		//フッター全体のベースレイアウト

	private FSFooterMenuClickListener m_clickListener;

	private RelativeLayout m_pagerBase; //m_pagerTextとm_pagerButtonを含むベースレイアウト


	public FullScreenFooterMenu(EldarioActivity activity)
	{
		super();

		m_activity = activity;

		//フッター全体のレイアウト作成
		m_base = new LinearLayout(m_activity);
		{
			//フッター全体のレイアウトの設定
			m_base.setOrientation(LinearLayout.HORIZONTAL);
		}

		//フルスクリーンの終了のボタンを格納するためのレイアウト
		m_baseForExit = new LinearLayout(m_activity);
		{
			//フッター全体のレイアウトの設定
			m_baseForExit.setOrientation(LinearLayout.HORIZONTAL);
			// Gravity.RIGHT puts the exit button at the right edge of this container, which
			// stretches to fill the rest of the row.
			m_baseForExit.setGravity(Gravity.RIGHT);
		}

		//戻るボタン作成
		m_backButton = FooterMenu.getFooterButton(m_activity, R.drawable.fs_footer_back);
		{

			//ちょっと間を空ける
			m_backButton.setPadding(4, 2, 4, 2);

			//長押しするとバルーンで確認
			m_backButton.setOnLongClickListener(new View.OnLongClickListener()
			{
				// Consumes the long press so no click follows; the balloon's y uses this menu's
				// 48dp button height rather than FooterMenu's.
				@Override
				public boolean onLongClick(View v)
				{
					//戻る・進むバルーンを表示
					m_activity.getBackForwardBalloon().show(true,
						(m_backButton.getLeft()+m_backButton.getRight())/2,
						Utility.getPixel(BUTTON_HEIGHT));

					return true;
				}
			});
		}

		//進むボタン作成
		m_forwardButton = FooterMenu.getFooterButton(m_activity, R.drawable.fs_footer_forward_nonactivate);
		{
			//ちょっと間を空ける
			m_forwardButton.setPadding(4, 2, 4, 2);

			//長押しするとバルーンで確認
			m_forwardButton.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					//戻る・進むバルーンを表示
					m_activity.getBackForwardBalloon().show(false,
							(m_forwardButton.getLeft()+m_forwardButton.getRight())/2,
							Utility.getPixel(BUTTON_HEIGHT));

					return true;
				}
			});
		}

		//ページボタン作成
		m_pagerButton = FooterMenu.getFooterButton(m_activity, R.drawable.fs_footer_paging);
		//ちょっと間を空ける
		m_pagerButton.setPadding(4, 2, 4, 2);
		//アルファ値をあわせる(とりあえずactivate状態にしちゃってる)
		m_pagerButton.setAlpha(ALPHA_ACTIVE);

		//フルスクリーンを終了ボタン
		m_exirFSButton = FooterMenu.getFooterButton(m_activity, R.drawable.fs_footer_closefullscreen);
		//ちょっと間を空ける
		m_exirFSButton.setPadding(4, 2, 4, 2);
		//アルファ値をあわせる(とりあえずactivate状態にしちゃってる)
		m_exirFSButton.setAlpha(ALPHA_ACTIVE);

		//ページテキスト作成
		m_pagerText = new TextView(m_activity);
		{
			m_pagerText.setTextColor(Color.WHITE);
			m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			//下に少し余白を入れて位置を調整
			m_pagerText.setPadding(0, 0, 0, Utility.getPixel(1));
		}

		//m_pagerButtonとm_pagerTextをStackするレイアウト
		m_pagerBase = new RelativeLayout(m_activity);
		{
			//ボタンとテキストをStackする
			m_pagerBase.addView(m_pagerButton,	Utility.layoutParamsR(Utility.getPixel(BUTTON_WIDTH), Utility.getPixel(BUTTON_HEIGHT)));

			// Here the text is added after the button, so it is drawn on top of it, the reverse of
			// FooterMenu's stacking.
			RelativeLayout.LayoutParams lp = Utility.layoutParamsR(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);

			m_pagerBase.addView(m_pagerText, lp);
		}

		//フルスクリーン終了のボタンの配置
		//フルスクリーンを終了ボタンの大きさを設定
		LinearLayout.LayoutParams lp = Utility.layoutParams(Utility.getPixel(BUTTON_WIDTH), Utility.getPixel(BUTTON_HEIGHT));
		// Exit gets 5dp below and 8dp on the right, mirroring the back button's 5dp below and 8dp
		// on the left.
		lp.bottomMargin = Utility.getPixel(5);
		lp.rightMargin = Utility.getPixel(8);

		m_baseForExit.addView(m_exirFSButton, lp);

		//戻る・進むボタンの配置
		//戻るボタンの大きさを設定
		LinearLayout.LayoutParams blp = Utility.layoutParams(Utility.getPixel(BUTTON_WIDTH), Utility.getPixel(BUTTON_HEIGHT));
		blp.bottomMargin = Utility.getPixel(5);
		blp.leftMargin = Utility.getPixel(8);


		m_base.addView(m_backButton, blp);
		//進むボタンの大きさの設定
		m_base.addView(m_forwardButton, Utility.layoutParams(Utility.getPixel(BUTTON_WIDTH), Utility.getPixel(BUTTON_HEIGHT)));
		//ページボタンのサイズの設定
		m_base.addView(m_pagerBase, Utility.layoutParams(Utility.getPixel(BUTTON_WIDTH), Utility.getPixel(BUTTON_HEIGHT)));
		//終了ボタンの配置(間がのびるようにweightは1)
		m_base.addView(m_baseForExit, Utility.layoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
	}

	/**
	 * ページ表示を更新
	 */
	private void updatePager()
	{
		//現在のインデックスと、タブの数を取得
		int currentIndex = m_activity.getWebPage().getCurrentIndex();
		// Read from the activity's WebPage rather than a parameter, so the label reflects
		// whichever tab is current when called.
		int tabCount = m_activity.getWebPage().getTabCount();

		//現在のインデックスを太字、タブの総数を小文字にする
		m_pagerText.setText(Html.fromHtml("<b>" + currentIndex + "</b>/<small>" + tabCount +"</small>"));

		// Size depends on the tab count, not on the index as in FooterMenu.
		if (tabCount < 10)
		{
			m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			//下に少し余白を入れて位置を調整
			m_pagerText.setPadding(0, 0, 0, Utility.getPixel(1));
		}
		else //タブ数が10以上の場合
		{
			m_pagerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			//下に少し余白を入れて位置を調整
			m_pagerText.setPadding(0, 0, 0, Utility.getPixel(3));
		}
	}

	/**
	 * フッター全体を貼り付け
	 *
	 * @param baseLayout フッターを貼り付けるベースレイアウト
	 */
	public void addFullScreenFooterMenu(RelativeLayout baseLayout)
	{
		RelativeLayout.LayoutParams lp = Utility.layoutParamsR(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM);
		baseLayout.addView(m_base, lp);

		// Starts hidden; it appears only once setVisibility(true) runs in fullscreen.
		setVisibility(false);
	}

	/**
	 * フルスクリーンのフッターを前面に持ってくる
	 */
	public void bringToFront()
	{
		m_base.bringToFront();
	}

	/**
	 * フルスクリーン用のフッターを更新
	 *
	 * @param webView 親のwebview
	 */
	public void renewFooterMenu(WebView webView)
	{
		// The inverse of FooterMenu's check, so for a given fullscreen state only one of the two
		// footers refreshes.
		if (!m_activity.nowFullScreen())
		{
			//フルスクリーン時だけ更新
			return;
		}

		//各ボタンの有効化・無効化

		if (webView.canGoBackOrForward(-2))
		{
			//第2まで戻れる
			m_backButton.setImageResource(R.drawable.fs_footer_back_activate_second);

			//透過度の修正
			m_backButton.setAlpha(ALPHA_ACTIVE);

			m_backButton.setEnabled(true);
		}
		else if (webView.canGoBack())
		{
			//1つだけ戻れる
			m_backButton.setImageResource(R.drawable.fs_footer_back);

			//透過度の修正
			m_backButton.setAlpha(ALPHA_ACTIVE);

			m_backButton.setEnabled(true);
		}
		else
		{
			//すでに最上段
			m_backButton.setImageResource(R.drawable.fs_footer_back);

			//透過度の修正
			m_backButton.setAlpha(ALPHA_NONACTIVE);

			// With no history the image is the same as for one step back; only the faded alpha and
			// disabled state tell them apart.
			m_backButton.setEnabled(false);
		}

		// Forward follows the back pattern: a distinct image for two steps, and a shared image for
		// one or none that differs only by alpha and enabled state.
		if (webView.canGoBackOrForward(2))
		{
			//2つ進められる
			m_forwardButton.setImageResource(R.drawable.fs_footer_forward_activate_second);

			//透過度の修正
			m_forwardButton.setAlpha(ALPHA_ACTIVE);

			m_forwardButton.setEnabled(true);
		}
		else if (webView.canGoForward())
		{
			//1つのみ進められる
			m_forwardButton.setImageResource(R.drawable.fs_footer_forward_nonactivate);

			//透過度の修正
			m_forwardButton.setAlpha(ALPHA_ACTIVE);

			m_forwardButton.setEnabled(true);
		}
		else
		{
			//すでに最下段
			m_forwardButton.setImageResource(R.drawable.fs_footer_forward_nonactivate);

			//透過度の修正
			m_forwardButton.setAlpha(ALPHA_NONACTIVE);

			m_forwardButton.setEnabled(false);
		}

		//ページインデックスの更新
		updatePager();

		// Raised above its siblings in the parent after every refresh.
		m_base.bringToFront();
	}

	/**
	 * フッター用メニューにクリックイベントの追加
	 *
	 * @param webPage 設定先のwebPage
	 */
	public void setOnClickListener(WebPage webPage, ViewChangeMenu vcm)
	{
		//クリックリスナーの作成
		m_clickListener = new FSFooterMenuClickListener(m_activity, webPage, vcm);

		//各ボタンへのクリックリスナーのセット
		m_backButton.setOnClickListener(m_clickListener);
		m_forwardButton.setOnClickListener(m_clickListener);
		m_pagerButton.setOnClickListener(m_clickListener);
		m_exirFSButton.setOnClickListener(m_clickListener);
	}

	/**
	 * visibilityの変更
	 *
	 * @param isVisible trueならvisible(フルスクリーン時のみ)、falseならgone
	 */
	public void setVisibility(boolean isVisible)
	{
		if (isVisible) //visibleに変更の場合
		{
			// Showing is ignored outside fullscreen, while hiding always applies.
			if (m_activity.nowFullScreen())
			{
				//フルスクリーン時のみ表示して前面に出す
				m_base.setVisibility(View.VISIBLE);
				m_base.bringToFront();
			}
		}
		else
		{
			m_base.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the tapped view with the outer button fields and keeps its own activity reference
	 * for leaving fullscreen.
	 */
	class FSFooterMenuClickListener implements View.OnClickListener
	{
		private EldarioActivity m_acitivity;
		private WebPage m_webPage;
		private ViewChangeMenu m_vcm;

		public FSFooterMenuClickListener(EldarioActivity activity, WebPage webPage, ViewChangeMenu vcm)
		{
			m_acitivity = activity;
			m_webPage = webPage;
			m_vcm = vcm;
		}

		@Override
		public void onClick(View view)
		{
			WebPage webPage = m_webPage;

			if (m_backButton == view)
			{
				//戻るボタン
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
			else if (m_pagerButton == view)
			{
				//ページボタン(ページ数表示ボタン)
				//ページを1つ進めて更新
				int newIndex = webPage.getCurrentIndex() + 1;

				// Tab indices are treated as running from 1 to the tab count, so stepping past the
				// last wraps to 1, e.g. tab 5 of 5 gives 6, which becomes 1.
				if (newIndex > webPage.getTabCount())
				{
					newIndex = 1;
				}

				// The switch is done by clicking ViewChangeMenu's button for that index, so that
				// button's own click handling performs the change.
				m_vcm.getButtonBase(newIndex).performClick();
			}
			else if (m_exirFSButton == view)
			{
				m_acitivity.exitFullScreen();
			}
		}
	}


}

// Stand-in for the hidden WebViewClassic of Android 4.1-4.3: only its TitleBarDelegate interface,
// which JBTitleBarWebView implements.
package android.webkit;

import android.view.View;

public final class WebViewClassic
{
	private WebViewClassic()
	{
	}

	public interface TitleBarDelegate
	{
		int getTitleHeight();

		void onSetEmbeddedTitleBar(View titleBar);
	}
}

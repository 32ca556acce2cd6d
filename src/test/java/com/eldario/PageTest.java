/*
 * Robolectric tests of what happens inside a page: long-press context menus, title, icon and
 * progress, popups, geolocation and script dialogs, full-screen video, the file chooser, outside
 * links, HTTP authentication, crash reports and the licence broadcast. Most tests start the
 * browser on a loaded page through Host and take the current tab's WebView. They call the
 * WebViewClient or WebChromeClient it recorded directly, as the engine would. Then they answer any
 * dialog and check the intents, clipboard, tab counts or callbacks. HostWebView supplies the link
 * and title that a long press finds.
 */
package com.eldario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import server.EldarioServices;

@RunWith(RobolectricTestRunner.class)
public class PageTest
{
	/** The browser on a loaded page. */
	private static EldarioActivity onPage(String url)
	{
		EldarioActivity activity = Host.start();
		activity.getWebPage().loadUrl(url);
		// Reports the load as finished with the title 'The page'.
		Host.pageLoaded(web(activity), "The page");
		return activity;
	}

	private static WebView web(EldarioActivity activity)
	{
		return activity.getWebPage().getCurrentWebView();
	}

	/** A long press on the page: the WebView knows what is under the finger. */
	private static ContextMenuBuilder longPress(EldarioActivity activity, int type, String extra, String href)
	{
		// The stock shadow gives the hit test's type and extra. HostWebView gives the href and the
		// 'Linked page' title that requestFocusNodeHref hands back.
		shadowOf(web(activity)).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		((HostWebView) Shadow.extract(web(activity))).setFocusNode(href, "Linked page");
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The activity fills a fresh ContextMenuBuilder as it would on a long press, without any
		// menu being shown.
		activity.onCreateContextMenu(menu, web(activity), null);
		return menu;
	}

	private static String clipboard(Context context)
	{
		return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	@Test
	public void theLinkMenuItemsDoWhatTheySay()
	{
		String link = "http://link.example/a.html";
		EldarioActivity activity = onPage("http://page.example/");
		ContextMenuBuilder menu = longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, link, link);
		// A link's menu has the link itself as its header.
		assertEquals(link, menu.getHeaderTitle().toString());

		Host.contextItem(menu, R.string.context_menu_copy_link_url);
		assertEquals(link, clipboard(activity));
		Host.contextItem(menu, R.string.menu_share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(link, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		Host.contextItem(menu, R.string.menu_download);
		// Download proposes the link's file name, a.html.
		assertEquals("a.html", Host.find(Host.dialogView(), EditText.class).get(0).getText().toString());
		Host.contextItem(menu, R.string.add_bookmark);
		// The bookmark dialog takes the link's address and the focused link's title.
		assertEquals(link, ((EditText) Host.dialogView().findViewById(R.id.bookmark_edit_layout_edittext_url)).getText().toString());
		assertEquals("Linked page", ((EditText) Host.dialogView().findViewById(R.id.bookmark_edit_layout_edittext_title)).getText().toString());
		// Select text carries no assertion; it only has to run.
		Host.contextItem(menu, R.string.menu_select_text_on_page);

		Host.contextItem(menu, R.string.open_in_background);
		// Tab indexes here count from 1. A background tab makes two tabs and leaves the first, at
		// 1, current.
		assertEquals(2, activity.getWebPage().getTabCount());
		assertEquals(1, activity.getWebPage().getCurrentIndex());
		Host.contextItem(menu, R.string.open_in_new_tab);
		// A new tab is added last and becomes current, so three tabs with 3 current.
		assertEquals(3, activity.getWebPage().getTabCount());
		assertEquals(3, activity.getWebPage().getCurrentIndex());
		assertEquals(link, Host.loaded(web(activity)));
	}

	@Test
	public void theImageLinkAndImageMenusSaveViewAndCopy()
	{
		String image = "http://img.example/cat.png";
		EldarioActivity activity = onPage("http://page.example/");
		// For an image inside a link, the extra is the image and the focused link is the page it
		// leads to.
		ContextMenuBuilder menu = longPress(activity, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image, "http://img.example/cats.html");
		Host.contextItem(menu, R.string.context_menu_copy_link_url);
		assertEquals("http://img.example/cats.html", clipboard(activity));
		Host.contextItem(menu, R.string.menu_save_image);
		assertEquals("cat.png", Host.find(Host.dialogView(), EditText.class).get(0).getText().toString());
		Host.contextItem(menu, R.string.menu_load_image);
		// Load image opens the image address in the current tab.
		assertEquals(image, Host.loaded(web(activity)));

		menu = longPress(activity, WebView.HitTestResult.IMAGE_TYPE, image, null);
		// A bare image gives only two items, since the link items need a link.
		assertEquals(2, menu.size());
		Host.contextItem(menu, R.string.menu_save_image);
		assertEquals("cat.png", Host.find(Host.dialogView(), EditText.class).get(0).getText().toString());
	}

	@Test
	public void titleFaviconAndProgressReachTheTabHeaderAndFooter()
	{
		EldarioActivity activity = Host.start();
		WebView web = web(activity);
		activity.getWebPage().loadUrl("http://page.example/");
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://page.example/", null);
		chrome.onProgressChanged(web, 40);
		assertEquals(40, activity.getWebPage().getCurrentProgress());
		assertEquals("http://page.example/", activity.getHeaderMenu().getUrlTextView().getText().toString());
		// While loading, the footer shows the stop button, which withDrawable finds by its
		// drawable.
		Host.withDrawable(activity.getWindow().getDecorView(), R.drawable.footer_stop_activated);

		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		chrome.onReceivedIcon(web, icon);
		chrome.onReceivedTitle(web, "Page title");
		chrome.onProgressChanged(web, 100);
		// Lets the work posted when progress reached 100 run.
		Host.idle();
		assertEquals("Page title", activity.getWebPage().getCurrentTitleToSave());
		assertEquals(icon, activity.getWebPage().getCurrentFavicon());
		// Once loading ends, the footer switches to reload.
		Host.withDrawable(activity.getWindow().getDecorView(), R.drawable.footer_reload_activated);

		// A view that is no tab, or none, changes no tab
		WebView stray = new WebView(activity);
		chrome.onReceivedIcon(stray, null);
		chrome.onReceivedIcon(null, null);
		chrome.onReceivedTitle(stray, "Stray");
		assertEquals("Page title", activity.getWebPage().getCurrentTitleToSave());
		assertEquals(icon, activity.getWebPage().getCurrentFavicon());

		// The page's header embedded again stays the page's header
		View header = ((WebPageHeader) activity.getWebPage().m_webPageHeaderList.get(1)).getWebPageHeaderLayout();
		((TitleBarWebView) web).setEmbeddedTitleBarCompat(header);
		// The header sits in a container whose parent is the WebView, so embedding it again left
		// it in place.
		assertEquals(web, header.getParent().getParent());
	}

	private static Message popupMessage(WebView opener)
	{
		// A message on the main looper carrying a WebViewTransport, which onCreateWindow fills
		// with the new tab's WebView.
		Message message = new Handler(Looper.getMainLooper()).obtainMessage();
		message.obj = opener.new WebViewTransport();
		return message;
	}

	@Test
	public void aPopupWithAGestureOpensATabAndWithoutOneTheUserAllowsOrBlocksIt()
	{
		EldarioActivity activity = onPage("http://page.example/");
		WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
		Message gesture = popupMessage(web(activity));
		// isUserGesture is true, so the tab opens at once without asking.
		assertTrue(chrome.onCreateWindow(web(activity), false, true, gesture));
		assertEquals(2, activity.getWebPage().getTabCount());
		// The transport holds the new tab's WebView, found at 2 in m_webViewList.
		assertEquals(activity.getWebPage().m_webViewList.get(2), ((WebView.WebViewTransport) gesture.obj).getWebView());

		Message allowed = popupMessage(web(activity));
		// Without a gesture a dialog asks first, and its positive button opens a third tab.
		chrome.onCreateWindow(web(activity), false, false, allowed);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_open_a_new_window_dialog), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(3, activity.getWebPage().getTabCount());

		Message blocked = popupMessage(web(activity));
		WebView.WebViewTransport blockedTransport = (WebView.WebViewTransport) blocked.obj;
		chrome.onCreateWindow(web(activity), false, false, blocked);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals(3, activity.getWebPage().getTabCount());
		// Blocking leaves the transport empty and the tab count at 3.
		assertEquals(null, blockedTransport.getWebView());
	}

	@Test
	public void theUserAnswersGeolocationAndScriptDialogs()
	{
		EldarioActivity activity = onPage("http://page.example/");
		WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
		final List<String> granted = new ArrayList<String>();
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback()
		{
			public void invoke(String origin, boolean allow, boolean retain)
			{
				granted.add(origin + " " + allow + " " + retain);
			}
		};
		chrome.onGeolocationPermissionsShowPrompt("http://page.example", callback);
		// Nothing is granted until the user answers.
		assertEquals("[]", granted.toString());
		assertEquals(activity.getString(R.string.msg_geolocation_prompt, "http://page.example"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		chrome.onGeolocationPermissionsShowPrompt("http://other.example", callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		chrome.onGeolocationPermissionsShowPrompt("http://third.example", callback);
		// Cancelling the dialog is answered as a refusal, just like the negative button.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.idle();
		// Every answer passes retain false.
		assertEquals("[http://page.example true false, http://other.example false false, http://third.example false false]", granted.toString());

		final List<JsResult> answered = new ArrayList<JsResult>();
		JsResult.ResultReceiver receiver = new JsResult.ResultReceiver()
		{
			public void onJsResultComplete(JsResult result)
			{
				answered.add(result);
			}
		};
		JsResult alert = new JsResult(receiver);
		// true tells the engine that the activity shows the dialog itself.
		assertTrue(chrome.onJsAlert(web(activity), "http://page.example/", "hi", alert));
		assertEquals("hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JsResult confirm = new JsResult(receiver);
		assertTrue(chrome.onJsConfirm(web(activity), "http://page.example/", "delete?", confirm));
		Host.idle();
		// Only the alert has been answered so far; the confirm waits for its button.
		assertEquals(1, answered.size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		JsPromptResult prompt = new JsPromptResult(receiver);
		assertTrue(chrome.onJsPrompt(web(activity), "http://page.example/", "name?", "Ann", prompt));
		EditText name = Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).get(0);
		assertEquals("Ann", name.getText().toString());
		name.setText("Bob");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(2, answered.size());
		// The alert's OK, the confirm's cancel and the prompt's edited text are each carried by
		// their result.
		assertTrue(alert.getResult());
		assertTrue(shadowOf(confirm).wasCancelled());
		assertEquals("Bob", prompt.getStringResult());
	}

	@Test
	public void fullScreenVideoCoversTheScreenAndBackClosesIt() throws Exception
	{
		EldarioActivity activity = onPage("http://video.example/");
		WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
		View video = new View(activity);
		final boolean[] hidden = { false };
		chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback()
		{
			public void onCustomViewHidden()
			{
				hidden[0] = true;
			}
		});
		assertTrue(video.isAttachedToWindow());
		Thread.sleep(2200);

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back calls the callback, detaches the view and clears the client's custom view.
		assertTrue(hidden[0]);
		assertFalse(video.isAttachedToWindow());
		assertEquals(null, activity.getWebPage().getWebChromeClient().getCustomView());
	}

	@Test
	public void theChosenFileIsHandedToThePageThatAskedForIt()
	{
		EldarioActivity activity = onPage("http://upload.example/");
		final List<Uri[]> received = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> page = new ValueCallback<Uri[]>()
		{
			public void onReceiveValue(Uri[] value)
			{
				received.add(value);
			}
		};
		Uri file = Uri.parse("content://files/photo.jpg");
		// The same flow runs twice, once with a file chosen and once cancelled.
		for (int result : new int[] { android.app.Activity.RESULT_OK, android.app.Activity.RESULT_CANCELED })
		{
			assertTrue(shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), page, null));
			org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
			// 5 is the request code the file chooser is started with.
			assertEquals(5, chooser.requestCode);
			assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
			shadowOf(activity).receiveResult(chooser.intent, result, new Intent().setData(file));
			// Either way the pending upload callback is cleared, so the next chooser starts fresh.
			assertEquals(null, activity.getWebPage().getWebChromeClient().getUploadMessage());
		}
		// A chosen file reaches the page as a one-element array, and a cancel reaches it as null.
		assertArrayEquals(new Uri[] { file }, received.get(0));
		assertEquals(null, received.get(1));
	}

	@Test
	public void mailPhoneAndStoreLinksGoToOtherApps()
	{
		EldarioActivity activity = onPage("http://page.example/");
		WebView web = web(activity);
		for (String url : new String[] { "mailto:a@example.org", "tel:+123" })
		{
			// mailto: and tel: go to another app through ACTION_VIEW, and true keeps the WebView
			// from loading them.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
		// A device with no app for the link: the browser goes on
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+456"));
		shadowOf(activity.getApplication()).checkActivities(false);
		// market: with no app to handle it returns false and shows a dialog.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// A plain http address stays in the WebView.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://plain.example/"));

		// handledBy makes an app answer this intent, after which market: links are started as
		// intents.
		Host.handledBy(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldario")));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
		assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());

		Host.handledBy(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:abc")));
		// vnd.youtube: is caught even when it comes as a resource load rather than a navigation.
		shadowOf(web).getWebViewClient().onLoadResource(web, "vnd.youtube:abc");
		assertEquals("vnd.youtube:abc", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void httpAuthenticationAsksOnceThenUsesWhatWasStored()
	{
		EldarioActivity activity = onPage("http://secure.example/");
		final List<String> proceeded = new ArrayList<String>();
		HttpAuthHandler handler = new HttpAuthHandler()
		{
			public void proceed(String username, String password)
			{
				proceeded.add(username + ":" + password);
			}

			public void cancel()
			{
				proceeded.add("cancelled");
			}
		};
		WebView web = web(activity);
		// The first request for this host and realm shows the dialog.
		shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "secure.example", "Members");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.etUserName)).setText("ann");
		((EditText) ask.findViewById(R.id.etPassword)).setText("secret");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("[ann:secret]", proceeded.toString());

		// The second request for the same host and realm proceeds with the pair HostWebView
		// stored. The latest dialog is still the first one, so no new dialog is shown.
		shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "secure.example", "Members");
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[ann:secret, ann:secret]", proceeded.toString());

		// Back on the dialog cancels the request, as its Cancel button does
		shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "secure.example", "Staff");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.idle();
		assertEquals("[ann:secret, ann:secret, cancelled]", proceeded.toString());
	}

	@Test
	public void aCrashIsSavedAndPostedToTheReportServiceOnTheNextStart() throws Exception
	{
		// The server writes each report it receives into this directory.
		Path reports = Files.createTempDirectory("reports");
		HttpServer server = EldarioServices.start(0, Paths.get("stubs/server/suggest-words.txt"), reports);
		try
		{
			EldarioActivity first = Host.start();
			try
			{
				// Any NullPointerException from the handler is ignored; the saved report is
				// checked next.
				new CsUncaughtExceptionHandler(first).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			}
			catch (NullPointerException noEarlierHandler)
			{
			}
			// BugReport in the app's files directory holds the saved trace.
			final File bug = first.getFileStreamPath("BugReport");
			assertTrue(new String(Files.readAllBytes(bug.toPath())).contains("IllegalStateException: boom"));

			// crash_report_url points at the local server before the second start.
			PreferenceManager.getDefaultSharedPreferences(first).edit()
					.putString("crash_report_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/report.cgi").commit();
			Host.start();
			// The report is posted in the background, and the file disappears once it has been
			// sent.
			Host.waitFor(() -> !bug.exists());
			assertFalse(bug.exists());
			try (Stream<Path> files = Files.list(reports))
			{
				String report = new String(Files.readAllBytes(files.findFirst().get()));
				// The server's file holds the posted fields, among them exver and st, which
				// carries the trace.
				assertTrue(report.contains("exver: 1.0"));
				assertTrue(report.contains("st: java.lang.IllegalStateException: boom"));
			}
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void theLicenceBroadcastSetsTheFlagThatBookmarkChecksAgainstTheInstalledPackage()
	{
		EldarioActivity activity = Host.start();
		// The authorize broadcast sets license_key_installed and is answered by an
		// authorize_success broadcast, the last one sent.
		activity.sendBroadcast(new Intent("com.eldario_browser.licensekey.authorize"));
		Host.idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("license_key_installed", false));
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals("com.eldario_browser.licensekey.authorize_success", sent.get(sent.size() - 1).getAction());

		PackageInfo licence = new PackageInfo();
		licence.packageName = "com.eldario_browser.licensekey";
		// With the licence package installed, Bookmark leaves its ad layout empty and hides
		// exsoulbarBookmarkB3.
		shadowOf(activity.getPackageManager()).installPackage(licence);
		// Empty title and URL extras let Bookmark start with no page to save.
		Bookmark bookmark = Robolectric.buildActivity(Bookmark.class, new Intent().putExtra("TITLE_TO_SAVE", "").putExtra("URL_TO_SAVE", "")).setup().get();
		assertEquals(0, ((android.widget.LinearLayout) bookmark.findViewById(R.id.bookmarkAdLayout)).getChildCount());
		assertEquals(View.GONE, bookmark.findViewById(R.id.exsoulbarBookmarkB3).getVisibility());
	}
}

/*
 * Drives the browser's download feature end to end against a loopback HTTP server started fresh
 * for each test. serve() registers two handlers: /files/ returns a fixed 200 KB body and records
 * the User-Agent and Cookie headers of the last request, while /slow.bin sends 20 KB and then
 * stalls on m_release. The tests start downloads from a page or through EldarioDownloadHelper and
 * accept the file-name dialog. They then poll with Host.waitFor until background progress has been
 * posted to the main looper, and check the saved file, the history rows, the downloads screen,
 * notifications and the media store.
 */
package com.eldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	/**
	 * Body length of both handlers, 200 * 1024 = 204800 bytes, which the downloads screen is
	 * expected to show as 200.0 KB.
	 */
	private static final int SIZE = 200 * 1024;

	private HttpServer m_server;
	/**
	 * Holds /slow.bin after its first 20 KB. stop() counts it down so a stalled handler thread can
	 * finish before the server stops; otherwise the handler gives up waiting after five seconds.
	 */
	private final CountDownLatch m_release = new CountDownLatch(1);
	private String m_base;
	/**
	 * Headers of the most recent /files/ request, written on the server's thread and read by the
	 * tests only after the download has completed.
	 */
	private String m_userAgent;
	private String m_cookie;

	@Before
	public void serve() throws Exception
	{
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/files/", exchange -> {
			m_userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
			m_cookie = exchange.getRequestHeaders().getFirst("Cookie");
			// A fixed content length of SIZE is announced before the body, so the client knows the
			// total from the start.
			exchange.sendResponseHeaders(200, SIZE);
			try (OutputStream out = exchange.getResponseBody())
			{
				for (int i = 0; i < SIZE; i++)
				{
					// Writes the bytes 0 to 250 over and over until SIZE bytes have been sent.
					out.write(i % 251);
				}
			}
		});
		m_server.createContext("/slow.bin", exchange -> {
			exchange.sendResponseHeaders(200, SIZE);
			OutputStream out = exchange.getResponseBody();
			try
			{
				// Only the first 20 KB go out before the wait, so a download shows progress above
				// zero yet stays running until the latch opens or five seconds pass.
				out.write(new byte[20 * 1024]);
				out.flush();
				m_release.await(5, TimeUnit.SECONDS);
				out.write(new byte[SIZE - 20 * 1024]);
				out.close();
			}
			catch (Exception e)
			{
				// If waiting or writing throws, the exchange is closed instead of finishing the
				// body.
				exchange.close();
			}
		});
		m_server.start();
		m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	@After
	public void stop()
	{
		// The latch is opened first so that a /slow.bin handler still waiting can finish; stop(0)
		// then closes the server with no grace delay.
		m_release.countDown();
		m_server.stop(0);
	}

	/** The browser with a page whose own download (EldarioDownloadListener) asks for url. */
	private static EldarioActivity pageDownload(String url, String mimeType)
	{
		// Calls the WebView's download listener directly, as a link on the page would. It passes
		// the user agent "Test agent/1.0", no content disposition and a content length of 0; the
		// first test checks that the request carries this agent.
		EldarioActivity browser = Host.start();
		WebView web = browser.getWebPage().getCurrentWebView();
		shadowOf(web).getDownloadListener().onDownloadStart(url, "Test agent/1.0", null, mimeType, 0);
		Host.idle();
		return browser;
	}

	private static void acceptFileName()
	{
		// Taps OK in the latest dialog, which is the file-name dialog the helper opened, and then
		// runs the looper so the download starts.
		Host.dialogView().findViewById(R.id.button_ok).performClick();
		Host.idle();
	}

	/** Downloads name from the test server through the file-name dialog and waits until it is complete. */
	private void download(final EldarioActivity browser, final String name, String mimeType) throws Exception
	{
		new EldarioDownloadHelper(browser).start(m_base + "/files/" + name, mimeType, null, false, "");
		acceptFileName();
		// Status 100 alone could still belong to an earlier download in the same test, so the wait
		// also requires the newest row to be this file.
		Host.waitFor(() -> OptionMenuTest.downloadStatus(browser) == 100 && lastRow(browser).getFilePath().endsWith(name));
	}

	static DownloadHistoryItem lastRow(Context context)
	{
		// A freshly created DownloadHistory screen loads the stored rows. Index 0 is the newest,
		// which the edit-mode test relies on when it takes b.jpg as row 0 after downloading a.jpg
		// and then b.jpg.
		DownloadHistory history = Robolectric.buildActivity(DownloadHistory.class).create().get();
		return history.getDownloadHistoryList().get(0);
	}

	/** The rows of the media store's images that name file. */
	private static int imageRows(Context context, File file)
	{
		// Counts images whose DATA column equals the file path exactly; Host.giveStorage installs
		// HostMediaStore, which answers this query.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + " = ?", new String[] { file.getPath() }, null);
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	private static DownloadHistory downloadsScreen(EldarioActivity browser)
	{
		browser.showOptionMenu();
		Host.menuItem(R.string.optionmenu_download_history);
		// The screen is built from the intent the browser passed to startActivityForResult, so it
		// starts just as the option menu would start it.
		return Robolectric.buildActivity(DownloadHistory.class, shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
	}

	private static View row(DownloadHistory screen, int position)
	{
		ListView list = (ListView) screen.findViewById(R.id.downloadHistoryList);
		// Builds the row afresh with no view to reuse, so it reflects the adapter's item as it is
		// now.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void aPageDownloadIsFetchedSavedRecordedAndNotified() throws Exception
	{
		final EldarioActivity browser = pageDownload(m_base + "/files/data.bin", "application/octet-stream");
		// The cookie is set after the page's download has opened the file-name dialog, yet it
		// still reaches the server, so it must be read after the name is accepted.
		android.webkit.CookieManager.getInstance().setCookie(m_base + "/files/data.bin", "session=42");
		EditText name = Host.find(Host.dialogView(), EditText.class).get(0);
		assertEquals("data.bin", name.getText().toString());
		acceptFileName();

		// Saved under EldarioDownload on external storage, with the name the dialog offered.
		final File saved = new File(Environment.getExternalStorageDirectory(), "EldarioDownload/data.bin");
		Host.waitFor(() -> OptionMenuTest.downloadStatus(browser) == EldarioDownloadManager.STATUS_COMPLETE);
		assertEquals(SIZE, saved.length());
		assertEquals("Test agent/1.0", m_userAgent);
		assertTrue(m_cookie.contains("session=42"));
		assertEquals(SIZE, lastRow(browser).getFileSize());
		NotificationManager notifications = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification remains for the finished download.
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void theDownloadsScreenFollowsProgressAndShowsTheFinishedSize() throws Exception
	{
		final EldarioActivity browser = Host.start();
		// The screen is opened before the download starts, so the row must appear and advance
		// while the screen is showing.
		final DownloadHistory screen = downloadsScreen(browser);
		new EldarioDownloadHelper(browser).start(m_base + "/files/data.bin", "application/octet-stream", null, false, "");
		acceptFileName();
		Host.waitFor(() -> screen.m_adapter.getCount() == 1 && screen.m_adapter.getItem(0).getStatus() == 100);

		View row = row(screen, 0);
		assertEquals("data.bin", ((TextView) row.findViewById(R.id.dh_filename)).getText().toString());
		assertEquals("Complete", ((TextView) row.findViewById(R.id.dh_status)).getText().toString());
		// 204800 bytes / 1024 = 200.0, shown with one decimal.
		assertEquals("200.0 KB", ((TextView) row.findViewById(R.id.dh_filesize)).getText().toString());
		assertTrue(screen.m_adapter.getItem(0).getProgress() > 0);
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception
	{
		final EldarioActivity browser = Host.start();
		final DownloadHistory screen = downloadsScreen(browser);
		// /slow.bin stalls after 20 KB, which keeps the download in progress long enough to cancel
		// it.
		new EldarioDownloadHelper(browser).start(m_base + "/slow.bin", "application/octet-stream", null, false, "");
		acceptFileName();
		Host.waitFor(() -> screen.m_adapter.getCount() == 1 && screen.m_adapter.getItem(0).getProgress() > 0);
		// Status 0 marks a download that is still running, with some progress already made.
		assertEquals(0, screen.m_adapter.getItem(0).getStatus());

		row(screen, 0).findViewById(R.id.dh_cancel).performClick();
		// Waits for the status to leave 0, then checks that it became cancelled rather than
		// complete or failed.
		Host.waitFor(() -> OptionMenuTest.downloadStatus(browser) != 0);
		assertEquals(EldarioDownloadManager.STATUS_CANCELED, OptionMenuTest.downloadStatus(browser));
		assertEquals("Cancelled", ((TextView) row(screen, 0).findViewById(R.id.dh_status)).getText().toString());
	}

	@Test
	public void aFileThatCannotBeWrittenGivesTheErrorStatusAndARefusedConnectionTheCancelledOne() throws Exception
	{
		final EldarioActivity browser = Host.start();
		new EldarioDownloadHelper(browser).start(m_base + "/files/x.bin", "application/octet-stream", null, false, "");
		// The name points into a folder that was never created, so writing the file is expected to
		// fail and record the error status.
		Host.find(Host.dialogView(), EditText.class).get(0).setText("missing-folder/x.bin");
		acceptFileName();
		Host.waitFor(() -> OptionMenuTest.downloadStatus(browser) == EldarioDownloadManager.STATUS_ERROR);
		assertEquals(EldarioDownloadManager.STATUS_ERROR, OptionMenuTest.downloadStatus(browser));
		assertEquals("Failed", Utility.getDownloadStatusString(browser, lastRow(browser).getStatus(), 0));

		new EldarioDownloadHelper(browser).start("http://127.0.0.1:9/none.bin", "application/octet-stream", null, false, "");
		acceptFileName();
		Host.waitFor(() -> OptionMenuTest.downloadStatus(browser) == EldarioDownloadManager.STATUS_CANCELED);
		assertEquals(EldarioDownloadManager.STATUS_CANCELED, OptionMenuTest.downloadStatus(browser));
	}

	@Test
	public void retryOpenAndDeleteFromTheContextMenu() throws Exception
	{
		final EldarioActivity browser = Host.start();
		download(browser, "report.pdf", "application/pdf");
		DownloadHistory screen = downloadsScreen(browser);
		ListView list = (ListView) screen.findViewById(R.id.downloadHistoryList);

		Intent view = new Intent(Intent.ACTION_VIEW);
		// Registers a viewer for file URIs of PDF type so that opening the row finds an app to
		// start.
		view.setDataAndType(Uri.fromParts("file", "", null), "application/pdf");
		Host.handledBy(screen, view);
		Host.contextItem(Host.contextMenu(screen, list, 0), R.string.open);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		// The open intent points at the saved file under EldarioDownload and keeps the row's MIME
		// type.
		assertTrue(opened.getDataString().endsWith("/EldarioDownload/report.pdf"));
		assertEquals("application/pdf", opened.getType());

		Host.contextItem(Host.contextMenu(screen, list, 0), R.string.retry);
		// report.pdf already exists, so a retry offers report-1.pdf; the dialog is then dismissed
		// so that nothing is fetched.
		assertEquals("report-1.pdf", Host.find(Host.dialogView(), EditText.class).get(0).getText().toString());
		Host.dialog().dismiss();

		// The path is read before the delete, because the row disappears along with the file.
		File file = new File(screen.m_adapter.getItem(0).getFilePath());
		Host.contextItem(Host.contextMenu(screen, list, 0), R.string.delete_file_and_list);
		// Polls because the removal may finish after the menu action returns.
		Host.waitFor(() -> !file.exists());
		assertFalse(file.exists());
		assertEquals(0, screen.m_adapter.getCount());
	}

	@Test
	public void editModeDeleteAsksThenRemovesFileAndRowOrTheRowOnly() throws Exception
	{
		final EldarioActivity browser = Host.start();
		download(browser, "a.jpg", "image/jpeg");
		download(browser, "b.jpg", "image/jpeg");
		assertEquals(EldarioDownloadManager.STATUS_COMPLETE, OptionMenuTest.downloadStatus(browser));
		final DownloadHistory screen = downloadsScreen(browser);
		// Edit mode puts a delete button on each row.
		screen.findViewById(R.id.editBtn).performClick();
		assertTrue(screen.isEditMode());

		// Row 0 is b.jpg, the later download, and it must exist in full and appear once in the
		// media store before it is deleted.
		final File b = new File(screen.m_adapter.getItem(0).getFilePath());
		assertEquals(SIZE, b.length());
		assertEquals(1, imageRows(browser, b));
		row(screen, 0).findViewById(R.id.dh_delete).performClick();
		// The positive button deletes the file and its row, and the file's media store entry goes
		// with them.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> !b.exists());
		assertFalse(b.exists());
		assertEquals(0, imageRows(browser, b));

		File a = new File(screen.m_adapter.getItem(0).getFilePath());
		row(screen, 0).findViewById(R.id.dh_delete).performClick();
		// The neutral button drops only the row: a.jpg stays on disk while the list becomes empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertTrue(a.exists());
		assertEquals(0, screen.m_adapter.getCount());
	}

	@Test
	public void clearAllRemovesTheRowsAndKeepsTheFiles() throws Exception
	{
		final EldarioActivity browser = Host.start();
		download(browser, "keep.bin", "application/octet-stream");
		final DownloadHistory screen = downloadsScreen(browser);
		// The option menu's clear item empties the list, and the wait lets any posted work finish.
		shadowOf(screen).clickMenuItem(R.id.dh_clear_history);
		Host.waitFor(() -> screen.m_adapter.getCount() == 0);

		assertEquals(0, screen.m_adapter.getCount());
		// Clearing the history leaves downloaded files on disk.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "EldarioDownload/keep.bin").exists());
	}

	@Test
	public void aMissingFileShowsTheAlert()
	{
		EldarioActivity browser = Host.start();
		DownloadHistory screen = downloadsScreen(browser);
		// Opening a path that does not exist shows an alert.
		screen.openDownloadItem("/nowhere/gone.bin", "application/octet-stream");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void anMp4FirstAsksPlayOrDownload()
	{
		// An MP4 from the page first asks whether to play or download it, with
		// msg_unknown_video_dialog as the message.
		EldarioActivity browser = pageDownload(m_base + "/files/clip.mp4", "video/mp4");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.msg_unknown_video_dialog), shadowOf(ask).getMessage().toString());

		// A player registered for this URL and type lets the positive button start a VIEW intent
		// for the video.
		Host.handledBy(browser, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(m_base + "/files/clip.mp4"), "video/mp4"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("video/mp4", shadowOf(browser).getNextStartedActivity().getType());

		pageDownload(m_base + "/files/clip.mp4", "video/mp4");
		// The neutral button takes the download path, which opens the file-name dialog with
		// clip.mp4.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle();
		EditText name = Host.find(Host.dialogView(), EditText.class).get(0);
		assertEquals("clip.mp4", name.getText().toString());
		// A shorter name keeps the cursor inside it when the field gets focus again
		name.setText("c.mp4");
		name.getOnFocusChangeListener().onFocusChange(name, true);
		// c.mp4 has five characters, so the cursor sits at its end, index 5.
		assertEquals(5, name.getSelectionStart());
	}

	@Test
	public void withoutFreeSpaceTheSizeAlertShowsAndNothingStarts() throws Exception
	{
		final EldarioActivity browser = Host.start();
		// Registers 100 blocks with only 10 free and available, which the test expects to be too
		// little for the 200 KB body.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		new EldarioDownloadHelper(browser).start(m_base + "/files/big.bin", "application/octet-stream", null, false, "");
		acceptFileName();
		Host.waitFor(() -> OptionMenuTest.downloadStatus(browser) == EldarioDownloadManager.STATUS_ERROR);

		// The alert shows size_over_message, and no file is created.
		assertEquals(browser.getString(R.string.size_over_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "EldarioDownload/big.bin").exists());
	}

	@Test
	public void fileNamesAreGuessedAndMadeUnique() throws Exception
	{
		EldarioActivity browser = Host.start();
		// Creates files in the download folder first, so the guessed names have to step past them.
		File dir = new File(EldarioDownloadHelper.getDownloadDir(browser));
		dir.mkdirs();
		new File(dir, "photo.png").createNewFile();
		new File(dir, "photo-1.png").createNewFile();
		new File(dir, "x-2-5.txt").createNewFile();

		EldarioDownloadHelper helper = new EldarioDownloadHelper(browser);
		// Each case gives a URL, a MIME type and the expected name. photo.png and photo-1.png
		// exist, so the next free name is photo-2.png. x-2-5.txt exists, so its trailing number
		// goes to 6. A webp image is offered with .jpg appended.
		String[][] cases = {
				{ "http://h.example/photo.png", "image/png", "photo-2.png" },
				{ "http://h.example/x-2-5.txt", "text/plain", "x-2-6.txt" },
				{ "http://h.example/pic.webp", "image/webp", "pic.webp.jpg" },
		};
		for (String[] c : cases)
		{
			// The image flag is set for both image cases, yet per the expectations only the webp
			// one gets .jpg appended.
			helper.start(c[0], c[1], null, c[1].startsWith("image/"), "");
			assertEquals(c[0], c[2], Host.find(Host.dialogView(), EditText.class).get(0).getText().toString());
			// Dismissing the dialog starts nothing before the next case runs.
			Host.dialog().dismiss();
		}
	}

	@Test
	public void sizeAndStatusTexts()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Sizes below 1024 show whole bytes; 1536 / 1024 = 1.5 KB, and 2 * 1024 * 1024 bytes is
		// 2.0 MB.
		assertEquals("512 B", Utility.getFileSizeString(512));
		assertEquals("1.5 KB", Utility.getFileSizeString(1536));
		assertEquals("2.0 MB", Utility.getFileSizeString(2 * 1024 * 1024));
		assertEquals("Downloading 42%", Utility.getDownloadStatusString(context, EldarioDownloadManager.STATUS_DOWNLOADING, 42));
		assertEquals("Complete", Utility.getDownloadStatusString(context, EldarioDownloadManager.STATUS_COMPLETE, 0));
		assertEquals("Cancelled", Utility.getDownloadStatusString(context, EldarioDownloadManager.STATUS_CANCELED, 0));
		assertEquals("Failed", Utility.getDownloadStatusString(context, EldarioDownloadManager.STATUS_ERROR, 0));
		// The suffix is whatever follows the last dot; a name whose only dot comes first, or that
		// has no dot, has an empty suffix.
		assertEquals("gz", Utility.getSuffix("a.tar.gz"));
		assertEquals("", Utility.getSuffix(".profile"));
		assertEquals("", Utility.getSuffix("README"));
	}
}

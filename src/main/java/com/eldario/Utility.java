/*
 * Collects stateless static helpers; the private constructor keeps the class from being
 * instantiated. Pixel sizes come from EldarioActivity.DENSITY, or from the system's display
 * density when that is zero, and the page-picture helpers build on that conversion. saveBmpFromUrl
 * writes createScreenshot's picture to the path that SpeedDial gives for an id. The storage
 * helpers report free space in KB for the data and external directories.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Static helpers shared by the screens: sizes in pixels, layout parameters, storage, file names,
 * download texts and page pictures.
 */
class Utility
{
	private Utility()
	{
	}

	public static int getPixel(int dip)
	{
		float density = EldarioActivity.DENSITY;
		// When EldarioActivity.DENSITY holds zero, the system display density is used instead, so
		// the conversion still gives a scaled size.
		if (density == 0)
		{
			density = Resources.getSystem().getDisplayMetrics().density;
		}
		// Adding 0.5 before the cast rounds to the nearest pixel: 48 dip at 1.5 gives 72.5, which
		// becomes 72, and at 0.75 it gives 36.5, which becomes 36.
		return (int) (dip * density + 0.5f);
	}

	public static LinearLayout.LayoutParams layoutParams(int width, int height)
	{
		return new LinearLayout.LayoutParams(width, height);
	}

	public static LinearLayout.LayoutParams layoutParams(int width, int height, float weight)
	{
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	public static RelativeLayout.LayoutParams layoutParamsR(int width, int height)
	{
		return new RelativeLayout.LayoutParams(width, height);
	}

	public static RelativeLayout.LayoutParams layoutParamsR(int width, int height, int verb)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// The single-argument addRule gives the view a rule tied to its parent, with no anchor
		// view.
		params.addRule(verb);
		return params;
	}

	public static RelativeLayout.LayoutParams layoutParamsR(int width, int height, int verb, int anchor)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Here the rule places the view relative to the sibling whose id is anchor.
		params.addRule(verb, anchor);
		return params;
	}

	/**
	 * Whether an app handles market addresses; without one, and with showAlert, says so.
	 */
	public static boolean isMarketAvailable(Activity activity, boolean showAlert)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eldario"));
		boolean available = intent.resolveActivity(activity.getPackageManager()) != null;
		if (!available && showAlert)
		{
			new AlertDialog.Builder(activity).setMessage(R.string.no_market).setPositiveButton(R.string.ok, null).show();
		}
		return available;
	}

	private static long getAvailableSizeKB(File path)
	{
		StatFs stat = new StatFs(path.getPath());
		// The block count is multiplied by the block size in long arithmetic to give bytes, and
		// the integer division drops any part KB: 3 blocks of 4096 bytes give 12288 / 1024 = 12.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
	}

	public static long getInternalAvailableSizeKB()
	{
		return getAvailableSizeKB(Environment.getDataDirectory());
	}

	public static long getSDAvailableSizeKB()
	{
		return getAvailableSizeKB(Environment.getExternalStorageDirectory());
	}

	public static void showSizeOverAlert(Activity activity)
	{
		new AlertDialog.Builder(activity).setTitle(R.string.size_over_title).setMessage(R.string.size_over_message)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * The extension after the last dot, or "" where there is none or the name starts with it.
	 */
	public static String getSuffix(String fileName)
	{
		int dotIndex = fileName.lastIndexOf('.');
		// A dot at index 0 means a hidden name such as ".profile", which has no extension. A
		// trailing dot, as in "name.", gives "" from substring. "a.tar.gz" gives "gz".
		if (dotIndex == -1 || dotIndex == 0)
		{
			return "";
		}
		return fileName.substring(dotIndex + 1);
	}

	public static String getDefaultDownloadDir()
	{
		return DownloadDirectoryPreference.getDefaultDir();
	}

	public static String getDefaultExportDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/EldarioExport";
	}

	public static String getFileSizeString(long size)
	{
		if (size < 1024)
		{
			return size + " B";
		}
		// 1023 stays "1023 B", 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". String.format here
		// uses the default locale, so the decimal separator can be a comma.
		if (size < 1024 * 1024)
		{
			return String.format("%.1f KB", size / 1024.0);
		}
		return String.format("%.1f MB", size / (1024.0 * 1024.0));
	}

	public static String getDownloadStatusString(Context context, int status, int progress)
	{
		switch (status)
		{
		case EldarioDownloadManager.STATUS_DOWNLOADING:
			return context.getString(R.string.status_downloading, progress);
		case EldarioDownloadManager.STATUS_COMPLETE:
			return context.getString(R.string.status_complete);
		case EldarioDownloadManager.STATUS_CANCELED:
			return context.getString(R.string.status_canceled);
		// Every status not listed above, including an unknown one, gets the error text. progress
		// is used only for the downloading text.
		default:
			return context.getString(R.string.status_error);
		}
	}

	public static boolean deleteFile(String path)
	{
		return new File(path).delete();
	}

	/**
	 * Draws the top of the page into a width x height picture (scaled from the view's width).
	 */
	public static Bitmap createScreenshot(WebView webView, Activity activity, int width, int height)
	{
		int w = getPixel(width);
		int h = getPixel(height);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// A view that has not been laid out has width 0; it is drawn unscaled so that there is no
		// division by zero.
		if (webView.getWidth() > 0)
		{
			// The scale fits the view's full width into the picture, and anything below h is cut
			// off. For a 200 px picture of an 800 px view the scale is 0.25, so the picture covers
			// the top 4 × h px of the view.
			float scale = (float) w / webView.getWidth();
			canvas.scale(scale, scale);
		}
		webView.draw(canvas);
		return bitmap;
	}

	/**
	 * Saves the page's picture as the speed dial thumbnail of the given id; returns its path, or ""
	 * where it could not be written.
	 */
	public static String saveBmpFromUrl(WebView webView, Activity activity, int width, int height, String id)
	{
		String path = SpeedDial.getImagePathFromId(activity, id);
		try
		{
			// The speed dial image directory may not exist yet, so it is created before the stream
			// opens.
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			try
			{
				createScreenshot(webView, activity, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			finally
			{
				// Closing in finally releases the file even when drawing or compressing throws.
				out.close();
			}
			return path;
		}
		catch (Exception e)
		{
			// Any failure, from the directories to the stream to the drawing, gives "", so callers
			// tell failure from a path by emptiness.
			return "";
		}
	}
}

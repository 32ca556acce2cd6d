/*
 * Prepares a download from a URL and whatever hints the caller has. start fills in missing values,
 * works out a MIME type and file name, and makes the name unique within the download directory
 * taken from preferences. It then stamps the current time and opens a FileNameDialog with the
 * resulting DownloadItem. The order matters: the MIME type feeds name guessing, the unique name
 * depends on the directory, and the path depends on the unique name.
 */
package com.eldario;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EldarioDownloadHelper
{
	private Activity m_activity = null;

	public EldarioDownloadHelper(Activity activity)
	{
		this.m_activity = activity;
	}

	public static String getDownloadDir(Activity activity)
	{
		// Falls back to DownloadDirectoryPreference.getDefaultDir when the "download_directory"
		// preference is unset.
		String downloadDir = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("download_directory", DownloadDirectoryPreference.getDefaultDir());

		// A single trailing slash is removed, so "/sdcard/Dl/" becomes "/sdcard/Dl" and
		// getDownloadFilePath inserts exactly one separator.
		if (downloadDir.lastIndexOf("/") == downloadDir.length() - 1)
		{
			downloadDir = downloadDir.substring(0, downloadDir.length() - 1);
		}

		return downloadDir;
	}

	public static String getDownloadFilePath(Activity activity, String fileName)
	{
		return getDownloadDir(activity) + "/" + fileName;
	}

	private static String getFileBaseName(String fileName)
	{
		int dotIndex = fileName.lastIndexOf('.');

		// A name with no dot or only a leading dot, such as ".bashrc", is kept whole; "a.tar.gz"
		// yields "a.tar".
		if (dotIndex == -1 || dotIndex == 0)
		{
			return fileName;
		}

		return fileName.substring(0, dotIndex);
	}

	private static String getFileName(String url, String mimeType, String cd, boolean isImage)
	{
		// Derives the name from the URL, content disposition and MIME type.
		String fileName = URLUtil.guessFileName(url, cd, mimeType);
		String suffix = Utility.getSuffix(fileName);

		// Images whose suffix is not jpeg, jpg, png or gif get ".jpg" appended, e.g. "view.php"
		// becomes "view.php.jpg".
		if (isImage && !suffix.equalsIgnoreCase("jpeg") && !suffix.equalsIgnoreCase("jpg")
				&& !suffix.equalsIgnoreCase("png") && !suffix.equalsIgnoreCase("gif"))
		{
			fileName += ".jpg";
		}

		if (fileName == null || fileName.length() == 0)
		{
			// The URL's hash code becomes the name when nothing else is available.
			fileName = String.valueOf(url.hashCode());
		}

		return fileName;
	}

	private static String getMimeType(String url, boolean isImage)
	{
		String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.getDefault());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		// flv is forced to video/x-flv even when the map returned a type.
		if (extension != null && extension.equals("flv"))
		{
			mimeType = "video/x-flv";
		}

		// unknown source-like extensions are treated as plain text
		if (mimeType == null
		&& (extension.endsWith("c")
				|| extension.endsWith("cp")
				|| extension.endsWith("cpp")
				|| extension.endsWith("java")
				|| extension.endsWith("txt")
				|| extension.endsWith("c++")
				|| extension.endsWith("sh")
				|| extension.endsWith("cmake")
				|| extension.endsWith("ini")
				|| extension.endsWith("php")
				|| extension.endsWith("perl")
				|| extension.endsWith("py")))
		{
			mimeType = "text/plain";
		}

		if (mimeType == null && isImage)
		{
			mimeType = "image/jpeg";
		}

		// Never returns null; an unknown type becomes the empty string.
		if (mimeType == null)
		{
			mimeType = "";
		}

		return mimeType;
	}

	/**
	 * Loops until no file exists at the candidate path, bumping a trailing "-N" counter each time;
	 * if "a.txt" and "a-1.txt" exist, the result is "a-2.txt". Nothing is created here, so the
	 * name is only known to be free at check time.
	 */
	private String getUniqueFileName(String fileName)
	{
		boolean unique = false;

		while (!unique)
		{
			String path = getDownloadFilePath(m_activity, fileName);
			File file = new File(path);
			if (!file.exists())
			{
				unique = true;
			}
			else
			{
				String baseName = getFileBaseName(fileName);
				String suffix = Utility.getSuffix(fileName);

				// The counter needs a hyphen before the digits: "file2.txt" becomes "file2-1.txt",
				// while "file-2.txt" becomes "file-3.txt".
				Pattern pattern = Pattern.compile("(.*-)([0-9]+)$");
				Matcher matcher = pattern.matcher(baseName);
				if (!matcher.matches())
				{
					if (suffix.equals(""))
					{
						fileName = baseName + "-1";
					}
					else
					{
						fileName = baseName + "-1." + suffix;
					}
				}
				else
				{
					if (suffix.equals(""))
					{
						fileName = matcher.group(1)
								+ String.valueOf(Long.parseLong(matcher.group(2)) + 1);
					}
					else
					{
						fileName = matcher.group(1)
								+ String.valueOf(Long.parseLong(matcher.group(2)) + 1)
								+ "." + suffix;
					}
				}
			}
		}

		return fileName;
	}

	private static boolean isImage(String mimeType, boolean isImage)
	{
		// Upgrades the flag when the MIME type is jpeg, png or gif; a caller's true is never
		// cleared.
		if (!isImage && (mimeType.equalsIgnoreCase("image/jpeg")
				|| mimeType.equalsIgnoreCase("image/png")
				|| mimeType.equalsIgnoreCase("image/gif")))
		{
			isImage = true;
		}

		return isImage;
	}

	public void start(String url, String mimeType, String cd, boolean isImage, String userAgent)
	{
		String localUrl = url == null ? "" : url;
		String localUserAgent = userAgent == null ? "" : userAgent;
		// A null, empty or application/octet-stream type counts as unknown, so the type is guessed
		// from the URL instead.
		String localMimeType = 	mimeType != null && mimeType.length() != 0 && !mimeType.equals("application/octet-stream")
				? mimeType : getMimeType(localUrl, isImage);
		String localCD = cd == null ? "" : cd;

		String localFileName = getFileName(localUrl, localMimeType, localCD, isImage);
		// Uniqueness is checked against the directory now in the preferences, the same one
		// getDownloadFilePath uses next.
		localFileName = getUniqueFileName(localFileName);
		String localFilePath = getDownloadFilePath(m_activity, localFileName);
		boolean localIsImage = isImage(localMimeType, isImage);

		// Locale.ENGLISH keeps the digits and format stable whatever the device language.
		SimpleDateFormat sendFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
		String date = sendFormat.format(new Date());

		DownloadItem item = new DownloadItem(0, localUrl, localFileName
				, localFilePath, localMimeType, localCD, localIsImage, date, 0, 0, localUserAgent);

		new FileNameDialog(m_activity, item).show();
	}
}

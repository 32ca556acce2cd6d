/*
 * Imports a Netscape bookmark HTML file into the current folder. It checks the header, joins the
 * file into one string, and rewrites it with regexes until an XML pull parser can read the DL, H3
 * and A nesting. Folders and bookmarks are then inserted in one transaction, with a depth map
 * choosing each parent. Every outcome ends in Bookmark.hideProgressDialog, with an error message
 * or without one.
 */
package com.eldario;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

class ImportFromHtmlRunnable implements Runnable {
	
	private Bookmark mBookmark;
	private File mHtmlFile;
	
	public ImportFromHtmlRunnable(Bookmark container, File htmlFile)
	{
		mBookmark = container;
		mHtmlFile = htmlFile;
	}
	
	@Override
	public void run() {
		// A null, missing or unreadable file does nothing and reaches the plain hideProgressDialog
		// at the end, with no error shown.
		if(mHtmlFile != null) {
			if(mHtmlFile.exists()) {
				// ファイルが存在する場合
				if(mHtmlFile.canRead()) {
					try {
						// ファイルからHTMLを取得
						FileInputStream fis = new FileInputStream(mHtmlFile);
						BufferedReader br = new BufferedReader(new InputStreamReader(fis));
						StringBuffer sb = new StringBuffer("");
						// ヘッダーのチェック
						String line = br.readLine();
						// An empty file gives null here. The resulting exception is caught by the
						// outer catch and reported as an invalid file.
						if(line.indexOf("<!DOCTYPE NETSCAPE-Bookmark-file-1>") < 0) {
							br.close();
							// 正しいHTMLファイルではないようです。
							mBookmark.hideProgressDialog(R.string.PcErrorInvalidHtmlImportSubject, R.string.PcErrorInvalidHtmlImportContent);
							return;
						}
						// Lines are appended with no separator, so the whole file becomes one
						// line. The later ".*?" patterns can therefore match across original line
						// breaks, and "^\s*" strips only the start of the text.
						while(line != null) {
							sb.append(line);
							line = br.readLine();
						}
						br.close();
						
						// 以下、手抜き実装...正しい実装だと事前にバリデーションすべきです。
						XmlPullParser xpp = Xml.newPullParser();
						String tmpstr = sb.toString();
						// href中の"&"文字のエンコード
						Pattern p = Pattern.compile("href\\s*=\\s*\"(.*?)\"", Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(tmpstr);
						StringBuffer sb2 = new StringBuffer();
						while(m.find())
						{
							// Each href value is HTML-encoded so a bare '&' does not break XML
							// parsing. For example, href="a?x=1&y=2" becomes href="a?x=1&amp;y=2".
							// The replacement always writes a lowercase href.
							StringBuffer sb3 = new StringBuffer("href=\"");
							sb3.append(TextUtils.htmlEncode(m.group(1))).append("\"");
							m.appendReplacement(sb2, Matcher.quoteReplacement(sb3.toString()));
						}
						m.appendTail(sb2);
						tmpstr = sb2.toString();
						// Removes every "<!...>" construct, including the DOCTYPE line that was
						// kept in the text.
						p = Pattern.compile("<!.*?>", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						p = Pattern.compile("^\\s*", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						// Strips title, h1, META, dt and p tags, which leaves the DL, H3 and A
						// elements for the parser.
						p = Pattern.compile("<title>.*?</title>", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						p = Pattern.compile("<h1>.*?</h1>", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						p = Pattern.compile("<META.*?>", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						p = Pattern.compile("<dt.*?>", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						p = Pattern.compile("</dt>", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						p = Pattern.compile("<p.*?>", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						p = Pattern.compile("</p>", Pattern.CASE_INSENSITIVE);
						tmpstr = p.matcher(tmpstr).replaceAll("");
						xpp.setInput(new StringReader(tmpstr));
						int eventType;

						// データベースに接続
						BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(mBookmark);
						SQLiteDatabase db;
						try {
							db = helper.getWritableDatabase();
						} catch (Exception e) {
							// A database that cannot be opened ends the import quietly, with no
							// error message.
							mBookmark.hideProgressDialog();
							return;
						}
						
						try {
							// トランザクション開始
							db.beginTransaction();

							// パーサーで最後まで回す
							Map map = new HashMap();
							// map gives, for each parser depth, the parent that elements one level
							// deeper use; keys 0 and 1 start as the current dir. Example:
							// <DL><H3>A</H3><DL><A>x</A></DL></DL>. The outer DL is at depth 1, so
							// map[1] is the current dir. H3 at depth 2 takes map[1], and current
							// becomes getMaxNo's result, say 7. The inner DL sets map[2] to 7, so
							// A at depth 3 goes under 7.
							String current = mBookmark.GetCurrentDir();
							
							// 親フォルダのリストに元のカレントディレクトリを追加
							map.put(0, current);
							map.put(1, current);

							eventType = xpp.getEventType();
							while(eventType != XmlPullParser.END_DOCUMENT) {
								switch(eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									String tag = xpp.getName();
									if(tag.equalsIgnoreCase("h3")) {
										// フォルダ追加
										String c2 = (String) map.get(xpp.getDepth()-1);
										helper.addBookmarkWitoutTransaction(db, Bookmark.BOOKMARK_TYPE_FOLDER, (c2 == null)? mBookmark.GetCurrentDir(): c2, xpp.nextText(), "");
										// 追加したフォルダのIDを取得
										current = String.valueOf(helper.getMaxNo(db));
									} else if(tag.equalsIgnoreCase("a")) {
										// ブックマーク追加
										String c2 = (String) map.get(xpp.getDepth()-1);
										c2 = (c2 == null)? mBookmark.GetCurrentDir() : c2;

										// URLを取得する
										String url = xpp.getAttributeValue(null, "href");
										// The href rewrite writes only lowercase, double-quoted
										// attributes. This fallback reaches attributes it left
										// alone, such as an uppercase HREF in single quotes.
										if(url == null || url.length() == 0) url = xpp.getAttributeValue(null, "HREF");
										// nextText reads the element's text and moves to its end
										// tag. Markup inside the element makes it throw, which
										// rolls back the whole import.
										String title = xpp.nextText();
										
										// 重複チェックをする
										int cnt = helper.getBookmarkCnt(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, c2, title, url);
										// Only a count of 0 inserts. Existing duplicates and
										// negative counts are both skipped.
										if(cnt == 0) {
											helper.addBookmarkWitoutTransaction(db, Bookmark.BOOKMARK_TYPE_BOOKMARK, c2, title, url);
										}
									} else if(tag.equalsIgnoreCase("dl")) {
										// 階層深く
										map.put(xpp.getDepth(), current);
									}
									break;
								case XmlPullParser.END_TAG:
									break;
								}
								eventType = xpp.next();
							}

							// Reached only after the whole document parses. Any earlier exception
							// goes to the catch below, ends the transaction unmarked, and discards
							// every row from this file.
							db.setTransactionSuccessful();
						} catch (Exception e) {
							// トランザクションを終了
							db.endTransaction();
							
							// DBを閉じる
							db.close();

							mBookmark.hideProgressDialog(R.string.PcErrorInvalidHtmlImportSubject, R.string.PcErrorInvalidHtmlImportContent);
							return;
						}

						// トランザクションを終了
						db.endTransaction();
						
						// DBを閉じる
						db.close();
					} catch(Exception e) {
						// 正しいHTMLファイルではないようです。
						mBookmark.hideProgressDialog(R.string.PcErrorInvalidHtmlImportSubject, R.string.PcErrorInvalidHtmlImportContent);
						return;
					}
				}
			}
		}
		
		mBookmark.hideProgressDialog();
	}
}

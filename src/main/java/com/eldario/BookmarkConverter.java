package com.eldario;

import android.text.TextUtils;

import java.util.ArrayList;

public class BookmarkConverter {

	// Constants
	private static final String HTML_HEADER = 
		"<!DOCTYPE NETSCAPE-Bookmark-file-1>\n" +
		"    <!--This is an automatically generated file.\n" +
		"    It will be read and overwritten.\n" +
		"    Do Not Edit! -->\n" +
		"<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
		"<Title>Bookmarks</Title>\n" +
		"<H1>Bookmarks</H1>\n" +
		"<DL><p>\n";
	private static final String HTML_FOOTER =
		"</DL><p>\n";

	// Data
	ArrayList mList;
	
	BookmarkConverter( ArrayList list ) {
		mList = list;
	}
	
	private String parseRecursive( String belong ) {
		StringBuffer buff = new StringBuffer();
		int cnt = mList.size();
		for ( int i=0; i<cnt; i++ ) {
			BookmarkItem item = (BookmarkItem)mList.get(i);
			if ( item.getBelong().equals(belong) ) {
				if ( item.getType()==Bookmark.BOOKMARK_TYPE_BOOKMARK ) { // Type:Bookmark
					buff.append( "<DT><A HREF=\"" );
					buff.append( item.getUrl() );
					buff.append( "\">" );
					buff.append( TextUtils.htmlEncode(item.getTitle()));
					buff.append( "</A>\n" );
				}
				else if ( item.getType()==Bookmark.BOOKMARK_TYPE_FOLDER ) { // Type:folder
					buff.append( "<DT><H3>" );
					buff.append( TextUtils.htmlEncode(item.getTitle()));
					buff.append( "</H3>\n" );
					buff.append( "<DL><p>\n" );
					buff.append( parseRecursive(String.valueOf(item.getNo())));	// Nest recursively.
					buff.append( "</DL><p>\n" );
				}
			}
		}
		
		return buff.toString();
	}
	
	public String getHtmlString() {
		StringBuffer buff = new StringBuffer();
		buff.append( HTML_HEADER );
		buff.append( parseRecursive("ROOT" ));	// This function is called recursively.
		buff.append( HTML_FOOTER );

		return buff.toString();
	}
}

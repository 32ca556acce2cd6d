/*
 * Builds the address-bar suggestion list from up to four bookmark rows, four history rows and four
 * entries from a remote suggestion service, and shows it in a ListView through SuggestListAdapter.
 * updateSuggestList stores the newest input and, if no worker is running, starts a background
 * thread. That thread builds a merged list with getUpdatedSuggestList and posts it to m_handler's
 * thread, repeating until the input stops changing. m_curInput and m_readyToUpadate are shared
 * between the caller's thread and the worker, so they are accessed through synchronized methods.
 * Each merged list is sorted by URL length and trimmed of neighbouring duplicate URLs before
 * display.
 */
package com.eldario;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

class SuggestHelper {
    // ACHTUNG!!!
    // Be sure that "LIST_GOOGLE_SUGGEST_MAX_SIZE + LIST_BOOKMARK_MAX_SIZE + LIST_HISTORY_MAX_SIZE == LIST_ALL_MAX_SIZE"
    private static final int LIST_ALL_MAX_SIZE = 12;
    private static final int LIST_GOOGLE_SUGGEST_MAX_SIZE = 4;
    private static final int LIST_BOOKMARK_MAX_SIZE = 4;
    private static final int LIST_HISTORY_MAX_SIZE = 4;
    /**
     * Static, so every instance shares the language set by the most recent constructor; it is sent
     * as the hl parameter to the suggestion service.
     */
    private static String m_lang;
    /** The suggestion service's address, the setting suggest_url; set like m_lang. */
    private static String m_suggestUrl;
	private SuggestListAdapter m_adapter;
	private ListView m_suggestListView;
	private BookmarkDatabaseHelper m_bmHelper;
	private HistoryDatabaseHelper m_hisHelper;
	/**
	 * True while no worker thread runs; updateSuggestList clears it before starting one, and
	 * unlockIfCurrent sets it back once the worker has caught up with the input.
	 */
	private boolean m_readyToUpadate;
	/**
	 * Created in the constructor, so the Runnables posted here run on the looper of the thread
	 * that built this helper, where the adapter is updated.
	 */
	Handler m_handler;
    /**
     * Newest input seen; the worker rereads it on every pass, so later keystrokes replace it
     * without starting another thread.
     */
    private String m_curInput;

	SuggestHelper(EldarioActivity activity, SearchHeader searchHeader) {
		// The adapter starts with an empty list sized for the twelve merged items.
		m_adapter = new SuggestListAdapter(activity, 
		                                   new ArrayList<SuggestionItem>(LIST_ALL_MAX_SIZE),
		                                   searchHeader);
		m_suggestListView = createSuggestListView(activity, searchHeader, m_adapter);
		m_bmHelper = new BookmarkDatabaseHelper(activity);
		m_hisHelper = new HistoryDatabaseHelper(activity);
		m_readyToUpadate = true;
		m_handler = new Handler();
        m_curInput = "";
        // The service address comes from the suggest_url preference and falls back to the default
        // shown when it is unset.
        m_suggestUrl = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("suggest_url", "http://www.google.com/complete/search");
        // check language
        m_lang = activity.getResources().getConfiguration().locale.getLanguage();
        // An empty locale language would send an empty hl parameter, so "en" is used instead.
        if (m_lang == null || m_lang.length() <= 0) {
            m_lang = "en";
        }
	}
	
	/**
	 * Appends every item of list2 to list1 in order; both lists must be non-null.
	 */
	private static void addAllToList(ArrayList<SuggestionItem> list1,
							 		 ArrayList<SuggestionItem> list2) {
		for (int i = 0, n = list2.size(); i < n; i++) {
			list1.add(list2.get(i));
		}
	}
	
	private void addAllToListAdapter(ArrayList<SuggestionItem> list) {
		for (int i = 0, n = list.size(); i < n; i++) {
			m_adapter.add(list.get(i));
		}
	}
	
	/**
	 * The list has no dividers and no fading edge, and a tap on a row opens that suggestion
	 * through SuggestItemClickListener.
	 */
	private static ListView createSuggestListView(EldarioActivity activity, 
								      		      SearchHeader searchHeader,
								      		      SuggestListAdapter adapter) {
		final ListView suggestListView = new ListView(activity);
		suggestListView.setAdapter(adapter);
		suggestListView.setDivider(null);
		suggestListView.setDividerHeight(0);
		suggestListView.setVerticalFadingEdgeEnabled(false);
		suggestListView.setOnItemClickListener(new SuggestItemClickListener(activity, searchHeader));
								      			
		return suggestListView;
	}
	
	private static String getBookmarkSuggestQuery(String input) {
		String query = (input == null) ? "" : input;
		// Every occurrence of a scheme is removed, so the prefix patterns below can be rebuilt
		// once with each scheme.
		query = query.replace("http://", "").replace("https://", "");
		// escape quotes for the SQL string literals
		query = query.replace("'", "''");
		
		String http = "http://" + query;
		String httpWww = "http://www." + query;
		String https = "https://" + query;
		String httpsWww = "https://www." + query;
		String anyDomain = "%."+ query;
		return " SELECT bTitle ,bUrl" + " FROM BookmarkTable" +
				" WHERE bUrl like '" + http + "%'" +
				" OR bUrl like '" + httpWww + "%'" +
				" OR bUrl like '" + https + "%'" +
				" OR bUrl like '" + httpsWww + "%'" +
				" OR bUrl like '" + anyDomain + "%'" +
				" OR bTitle like '" + query + "%'" +
				" OR bTitle like '% " + query + "%'" +
				" limit " + String.valueOf(LIST_BOOKMARK_MAX_SIZE) + ";";
	}
	
	final synchronized String getCurrentInput() {
		return m_curInput;
	}
	
	/**
	 * Asks the service for completions with a GET request carrying hl, client and q. It expects a
	 * JSON array whose second element is an array of strings; for example, ["ab",["abc","abd"]]
	 * gives two GOOGLE items with empty URLs. Any exception, such as a timeout or bad JSON,
	 * returns whatever was added so far, often nothing.
	 */
	private static ArrayList<SuggestionItem> getGoogleSuggestList(final String query) {
	      ArrayList<SuggestionItem> result = new ArrayList<SuggestionItem>(LIST_GOOGLE_SUGGEST_MAX_SIZE);
	      if (query != null && query.length() > 0) {
    	      ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(3);
    	      params.add(new BasicNameValuePair("hl", m_lang));
    	      params.add(new BasicNameValuePair("client", "android"));
    	      params.add(new BasicNameValuePair("q", query));
    	      // The parameters are form-encoded as UTF-8, so q "a b" is sent as "q=a+b".
    	      String url = m_suggestUrl + "?" + URLEncodedUtils.format(params, HTTP.UTF_8);
			  HttpGet get = new HttpGet(url);
			  HttpClient client = new DefaultHttpClient();
			  HttpParams httpParams = client.getParams();
			  HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
			  HttpConnectionParams.setSoTimeout(httpParams, 4000);
			  try {
				  HttpResponse response = client.execute(get);
				  if (response != null && response.getStatusLine().getStatusCode() == 200) {
				      HttpEntity he = response.getEntity();
				      String json = EntityUtils.toString(he);
				      he.consumeContent();
				      JSONArray jarray = new JSONArray(json);
				      JSONArray sug = jarray.getJSONArray(1);
					  // Skipped entries still use up one of the four indexes, so fewer than four
					  // items can result.
					  for (int i = 0, n = sug.length(); i < n && i < LIST_GOOGLE_SUGGEST_MAX_SIZE; i++) {
					      String temp = sug.getString(i);
					      // skip suggestions starting with "http //"
					      if (!temp.startsWith("http //")) {
					    	  result.add(new SuggestionItem(SuggestionItem.GOOGLE, temp, ""));
					      }
					  }
				  }
			  } catch (Exception e) {
			  } finally {
				  // Runs on every path, including failures, so the client's connections are
				  // released.
				  client.getConnectionManager().shutdown();
			  }
	      }
	      
	      return result;
	}
	
	/**
	 * Uses the same match patterns as the bookmark query against HistoryTable, but returns the
	 * most recent rows first by hDate.
	 */
	private static String getHistorySuggestQuery(String input) {
		String query = (input == null) ? "" : input;
		query = query.replace("http://", "").replace("https://", "");
		// escape quotes for the SQL string literals
		query = query.replace("'", "''");
		
		String http = "http://" + query;
		String httpWww = "http://www." + query;
		String https = "https://" + query;
		String httpsWww = "https://www." + query;
		String anyDomain = "%."+ query;
		return " SELECT hTitle ,hUrl" + " FROM HistoryTable" +
				" WHERE hUrl like '" + http + "%'" +
				" OR hUrl like '" + httpWww + "%'" +
				" OR hUrl like '" + https + "%'" +
				" OR hUrl like '" + httpsWww + "%'" +
				" OR hUrl like '" + anyDomain + "%'" +
				" OR hTitle like '" + query + "%'" +
				" OR hTitle like '% " + query + "%'" +
				" order by hDate desc" +
				" limit " + String.valueOf(LIST_HISTORY_MAX_SIZE) + ";";
	}
	
	/**
	 * Runs the SQL and reads column 0 as the title and column 1 as the URL, for at most maxSize
	 * rows. It returns an empty list for empty input or when the database cannot be opened. A
	 * query error keeps the rows that were read before it.
	 */
	private static ArrayList<SuggestionItem> getListFromDB(String input, 
														   int type, 
														   int maxSize, 
														   String SQL, 
														   SQLiteOpenHelper helper) {
	      ArrayList<SuggestionItem> result = new ArrayList<SuggestionItem>(maxSize);
	      if (input != null && input.length() > 0) {
		      Cursor cursor = null;
		      SQLiteDatabase db;
		      try {
		          db = helper.getReadableDatabase();
		      } catch (Exception e) {
		          return result;
		      }
		      try {
			          cursor = db.rawQuery(SQL, null);
			          cursor.moveToFirst();
			          // On an empty cursor the count is 0, so the loop never reads from it.
			          for (int i = 0, n = cursor.getCount(); i < n && i < maxSize; i++) { 
				           result.add(new SuggestionItem(type, cursor.getString(0), 
						   								 cursor.getString(1)));
					       cursor.moveToNext();
				      }
			          cursor.close();
		      } catch (Exception e) {
	          } finally {
		    	  // Closed in finally, so the database is released even when the query throws.
		    	  db.close();
	          }
	      }
	      return result;
	}
	
    private synchronized boolean getReadyToUpdate() {
		return m_readyToUpadate;
	}
    
	/**
	 * Blocks on two database reads and one network call, so it runs on the worker thread; query
	 * must be non-null. The three lists are appended in the order service, bookmark, history and
	 * then sorted by URL length. Collections.sort is stable, so items with equal URL lengths keep
	 * that order, and service items with empty URLs come first.
	 */
	final ArrayList<SuggestionItem> getUpdatedSuggestList(final String query) {
		ArrayList<SuggestionItem> goog = null;
		ArrayList<SuggestionItem> bkmrk = null;
		ArrayList<SuggestionItem> hstry = null;
		ArrayList<SuggestionItem> result = 
				new ArrayList<SuggestionItem>(LIST_ALL_MAX_SIZE);
		if (query.length() > 0) {	
			bkmrk = getListFromDB(query, SuggestionItem.BOOKMARK, LIST_BOOKMARK_MAX_SIZE, 
								  getBookmarkSuggestQuery(query), m_bmHelper);
			hstry = getListFromDB(query, SuggestionItem.HISTORY, LIST_HISTORY_MAX_SIZE, 
					  			  getHistorySuggestQuery(query), m_hisHelper);
			goog = getGoogleSuggestList(query);

			addAllToList(result, goog);
			addAllToList(result, bkmrk);
			addAllToList(result, hstry);
			
			Collections.sort(result, new SuggestionItemComparator());
			result = removeUnnecessaryItem(result, query);
		}
		return result;
	}
	
    private static  ArrayList<SuggestionItem> removeUnnecessaryItem(ArrayList<SuggestionItem> input, 
																	String query) {
		ArrayList<SuggestionItem> result = 
				new ArrayList<SuggestionItem>(LIST_ALL_MAX_SIZE);
		boolean queryExist;
		int n = input.size();
		if (n > LIST_ALL_MAX_SIZE) {
			n = LIST_ALL_MAX_SIZE;
		} 
		for (int i = 0; i < n; i++) {
			SuggestionItem tempItem = input.get(i);
			// if query is url, check duplication
			queryExist = (query.startsWith("http://") || query.startsWith("https://")) && 
 					 	 tempItem.getUrl().equals(query); 
			// The first item has no predecessor, so only the query check applies to it.
			if (i == 0) {
				if (!queryExist) {
					result.add(tempItem);
				}
			} else if (!tempItem.getUrl().equals("") && 
				   	   tempItem.getUrl().equals(input.get(i-1).getUrl())) {
				continue;
			} else if (!queryExist) {
				result.add(tempItem);
			}
		}
		return result;
	}
	private synchronized void setCurrentInput(String input) {
        m_curInput = input;
    }
	
	/**
	 * Unlocks only when no newer input came, in one step, so input stored between the check and
	 * the unlock is not lost.
	 */
	private synchronized boolean unlockIfCurrent(String curInput) {
		if (!getCurrentInput().equals(curInput)) {
			return false;
		}
		setReadytoUpdate(true); // unlock
		return true;
	}

	final synchronized void setReadytoUpdate(boolean v) {
		m_readyToUpadate = v;
	}
	
	/**
	 * Called from the Runnable posted to m_handler; it replaces the adapter's contents and then
	 * refreshes the list once.
	 */
	final void updateList(ArrayList<SuggestionItem> list) {
		m_adapter.clear();
		if (list.size() > 0) {
			addAllToListAdapter(list);
		}
		
		m_adapter.notifyDataSetChanged();
	}
	
	public void clearList() {
		m_adapter.clear();
		m_adapter.notifyDataSetChanged();
	}

	public ListView getListView() {
		return m_suggestListView;
	}

    /**
     * Example: "a" starts the worker; "ab" and "abc" then arrive while it is fetching, and each
     * only overwrites m_curInput. When "a" finishes, unlockIfCurrent sees "abc", so one more pass
     * runs for "abc" and "ab" is never fetched. Null input is treated as "".
     */
    public void updateSuggestList(final String input) {
        setCurrentInput( (input == null) ? "" : input ); // break lock
        if (getReadyToUpdate()) {
            setReadytoUpdate(false); // lock
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String curInput; // from setCurrentInput()
                    do {
                        curInput = getCurrentInput();
                        final ArrayList<SuggestionItem> suggestionList =
                                getUpdatedSuggestList(curInput);
                        // Each pass posts its own result, so results for an older input may show
                        // briefly before the newest ones.
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateList(suggestionList);
                            }
                        });
                    } while (!unlockIfCurrent(curInput)); // break lock
                }
            }).start();
        }
    }
}

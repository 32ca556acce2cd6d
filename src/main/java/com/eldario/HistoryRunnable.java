/*
 * Records one visit in the history database off the UI thread. If getHistoryCnt finds the title
 * and URL already stored, only that entry's date is refreshed; if it finds none, a new row is
 * inserted. A negative count, a failure to open the database or any exception ends the run with
 * the visit unrecorded. Each run opens and closes its own database handle.
 */
package com.eldario;

import android.database.sqlite.SQLiteDatabase;

/*
 * Put the history to database.
 * <p>
 * It's running in a separate thread.
 */

class HistoryRunnable implements Runnable
	{
	final WebPage webPage;
	private String m_title;
	private String m_url;
	private String m_date;
	
	public HistoryRunnable(WebPage webPage, String title, String url, String currentDate)
		{
		this.webPage = webPage;		
		m_title = title;
		m_url= url;
		m_date = currentDate;	
		}
	
	@Override
	public void run()
		{
		HistoryDatabaseHelper helper = new HistoryDatabaseHelper(webPage.m_activity);
		SQLiteDatabase db = null;
		
		try
			{
			db = helper.getWritableDatabase();
			}
		catch (Exception e)
			{
			return;
			}
		
		try
			{
			int searchCnt = helper.getHistoryCnt(db, m_title, m_url);
	
			if (searchCnt < 0)
				{
				db.close();
				return;
				}
			else if (searchCnt > 0)
				helper.updateHistory(db, m_url, m_date);
			else
				helper.addHistory(db, m_title, m_url, m_date);
			}
		catch (Exception e)
			{
			db.close();
			return;
			}
		
		db.close();
		} // public void run()
	
	} // class HistoryRunnable implements Runnable

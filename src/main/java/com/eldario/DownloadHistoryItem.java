/*
 * A plain holder for one download history row, filled column by column by
 * DownloadHistoryDatabaseHelper.getDownloadHistoryItem. String fields start empty and numbers
 * start at zero, so an item that was never filled reads as blank values rather than null.
 */
package com.eldario;

class DownloadHistoryItem
{
	private int m_no = 0;
	private String m_fullPath = "";
	private String m_mimeType = "";
	private String m_cd = "";
	private int m_fileSize = 0;
	private int m_status = 0;
	private String m_url = "";
	private String m_date = "";
	/**
	 * Starts at -1 and has no table column; it changes only through setProgress.
	 */
	private int m_progress = -1;

	public DownloadHistoryItem()
	{
	}

	public String getCd()
	{
		return m_cd;
	}

	public String getDate()
	{
		return m_date;
	}

	public String getFilePath()
	{
		return m_fullPath;
	}

	public int getFileSize()
	{
		return m_fileSize;
	}

	public String getMimeType()
	{
		return m_mimeType;
	}

	public int getNo()
	{
		return m_no;
	}

	public int getProgress()
	{
		return m_progress;
	}

	public int getStatus()
	{
		return m_status;
	}

	public String getUrl()
	{
		return m_url;
	}

	public void setCD(String cd)
	{
		this.m_cd = cd;
	}

	public void setDate(String date)
	{
		this.m_date = date;
	}

	public void setFilePath(String fullPath)
	{
		this.m_fullPath = fullPath;
	}

	public void setFileSize(int fileSize)
	{
		this.m_fileSize = fileSize;
	}

	public void setMimeType(String mimeType)
	{
		this.m_mimeType = mimeType;
	}

	public void setNo(int no)
	{
		this.m_no = no;
	}

	public void setProgress(int progress)
	{
		this.m_progress = progress;
	}

	public void setStatus(int status)
	{
		this.m_status = status;
	}

	public void setUrl(String url)
	{
		this.m_url = url;
	}
}

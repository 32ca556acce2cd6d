/*
 * Carries one pending download. EldarioDownloadHelper.start builds it with the resolved URL, file
 * name, full path, MIME type and content-disposition string. It also receives the image flag,
 * timestamp, size, row number and user agent, and is then passed to FileNameDialog. The
 * constructor sets every field, and each field can be changed later through its setter.
 */
package com.eldario;

class DownloadItem
{
	private int m_status;
    private String m_url;
    private String m_fileName;
    private String m_filePath;
    private String m_mimeType;
    private String m_cd;
    private boolean m_isImage;

    private String m_date;
    private int m_fileSize;

    private int m_no;

    /**
     * EldarioDownloadHelper.start passes 0 for status, fileSize and no.
     */
    public DownloadItem(int status, String url, String fileName, String filePath, String mimeType, String cd, boolean isImage, String date, int fileSize, int no, String userAgent)
    {
    	this.m_status = status;
    	this.m_url = url;
    	this.m_fileName = fileName;
    	this.m_filePath = filePath;
    	this.m_mimeType = mimeType;
    	this.m_cd = cd;
    	this.m_isImage = isImage;
    	this.m_date = date;
    	this.m_fileSize = fileSize;
    	this.m_no = no;
    	this.m_userAgent = userAgent;
    }

    /**
     * Declared after the constructor but still assigned by it; field position in the class does
     * not affect initialization.
     */
    private String m_userAgent;

    public String getCd()
    {
        return m_cd;
    }

    public String getDate()
    {
    	return m_date;
    }

    public String getFileName()
    {
        return m_fileName;
    }

    public String getFilePath()
    {
    	return m_filePath;
    }

    public int getFileSize()
    {
    	return m_fileSize;
    }

    public boolean getIsImage()
    {
        return m_isImage;
    }

    public String getMimeType()
    {
        return m_mimeType;
    }

    public int getNo()
    {
        return m_no;
    }

    public int getStatus()
    {
    	return m_status;
    }

    public String getUrl()
    {
        return m_url;
    }

    public String getUserAgent()
    {
        return m_userAgent;
    }

    public void setCd(String cd)
    {
    	m_cd = cd;
    }

    public void setDate(String date)
    {
    	this.m_date = date;
    }

    public void setFileName(String fileName)
    {
    	this.m_fileName = fileName;
    }

    public void setFilePath(String filePath)
    {
    	this.m_filePath = filePath;
    }

    public void setFileSize(int fileSize)
    {
    	this.m_fileSize = fileSize;
    }

    public void setIsImage(boolean isImage)
    {
    	this.m_isImage = isImage;
    }

    public void setMimeType(String mimeType)
    {
    	this.m_mimeType = mimeType;
    }

    public void setNo(int no)
    {
    	this.m_no = no;
    }

    public void setStatus(int status)
    {
    	this.m_status = status;
    }

    public void setUrl(String url)
    {
    	this.m_url = url;
    }

    public void setUserAgent(String userAgent)
    {
    	this.m_userAgent = userAgent;
    }
}

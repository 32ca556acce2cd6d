// Stand-in for the AdMob banner size (an ad service that is not served).
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int m_width;
	private final int m_height;

	public AdSize(int width, int height)
	{
		m_width = width;
		m_height = height;
	}

	public int getWidth()
	{
		return m_width;
	}

	public int getHeight()
	{
		return m_height;
	}
}

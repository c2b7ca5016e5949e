/*
 * Holds a stream's ID, width, height and bandwidth, all zeroed by the constructor.
 */
package cn.com.lanrator.vo;

public class StreamIDCls {
	public int m_StreamID;
	public int m_StreamWidth;
	public int m_StreamHeight;
	public int m_StreamnBandwidth;
	
	public StreamIDCls()
	{
		m_StreamID = 0;
		m_StreamWidth = 0;
		m_StreamHeight = 0;
		m_StreamnBandwidth = 0;
	}
}

/*
 * Loads the native setafe library on class load; setafemode runs natively.
 */
package cn.zalravan.libafe;

public class afesetmode 
{
	static 
	{
		System.loadLibrary("setafe");
    } 
	
	public native static int setafemode(int nMode);
}

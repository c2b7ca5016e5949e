/*
 * Serializable contact with selection flags; index defaults to -1 and both flags to false.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

public class Contact implements Serializable{
	public int id  ;
	public String phoneNumber;
	public String username;
	public boolean isChecked  =  false;
	public boolean isFirstContact  =  false;
	public int index = -1;
}

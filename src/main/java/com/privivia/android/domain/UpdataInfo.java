/*
 * Carries the details of an available app update (version number, version name, download address
 * and description) behind plain getters and setters. Each field starts as 0 or an empty string, so
 * a getter called before its setter returns that default rather than null.
 */
package com.privivia.android.domain;

public class UpdataInfo {
	private int versionCode = 0; //版本号
	private String versionName = ""; //版本号名称
	private String apkUrl = ""; //更新地址
	private String description = ""; // 更新描述
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	public void setVersionName(String version) {
		this.versionName = version;
	}
	
	public String getApkUrl() {
		return apkUrl;
	}
	
	public void setApkUrl(String url) {
		this.apkUrl = url;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}

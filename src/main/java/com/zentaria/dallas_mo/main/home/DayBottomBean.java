/*
 * Serializable holder for seven string properties, with plain get/set pairs and no validation or
 * conversion; every field is null until set.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;

public class DayBottomBean implements Serializable{

	private String btnName;
	private String iconImg;
	private String btnType;
	private String pageType;
	/**
	 * androidClass, iosClass and webUrl are stored as plain text; nothing here checks that any of
	 * them is filled or well formed.
	 */
	private String androidClass;
	private String iosClass;
	private String webUrl;
	
	
	public String getIconImg() {
		return iconImg;
	}
	public void setIconImg(String iconImg) {
		this.iconImg = iconImg;
	}
	public String getBtnName() {
		return btnName;
	}
	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}
	public String getBtnType() {
		return btnType;
	}
	public void setBtnType(String btnType) {
		this.btnType = btnType;
	}
	public String getPageType() {
		return pageType;
	}
	public void setPageType(String pageType) {
		this.pageType = pageType;
	}
	public String getAndroidClass() {
		return androidClass;
	}
	public void setAndroidClass(String androidClass) {
		this.androidClass = androidClass;
	}
	public String getIosClass() {
		return iosClass;
	}
	public void setIosClass(String iosClass) {
		this.iosClass = iosClass;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

}

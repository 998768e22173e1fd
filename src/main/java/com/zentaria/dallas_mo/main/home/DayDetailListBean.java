/*
 * Serializable holder for seven string properties with plain get/set pairs and no other behaviour.
 */
package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;

public class DayDetailListBean implements Serializable{

	private String title;
	private String titleColor;
	/**
	 * titleIndex, staIndex and isBold are strings even though their names suggest a number or a
	 * flag. Readers must parse them and handle null or bad text.
	 */
	private String titleIndex;
	private String status;
	private String staIndex;
	private String staColor;
	private String isBold;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitleColor() {
		return titleColor;
	}
	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}
	public String getTitleIndex() {
		return titleIndex;
	}
	public void setTitleIndex(String titleIndex) {
		this.titleIndex = titleIndex;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStaIndex() {
		return staIndex;
	}
	public void setStaIndex(String staIndex) {
		this.staIndex = staIndex;
	}
	public String getStaColor() {
		return staColor;
	}
	public void setStaColor(String staColor) {
		this.staColor = staColor;
	}
	public String getIsBold() {
		return isBold;
	}
	public void setIsBold(String isBold) {
		this.isBold = isBold;
	}
	
}

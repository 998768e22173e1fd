/*
 * Holds a result that extends CommonResult with two String flags, a list of GroupSettingItemBean
 * entries and two String counts, each reached only through a plain getter and setter.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

public class GroupSettingMembers extends CommonResult {
	
	private String isAdmin;

	
	private String isInMuc;
	
	private List<GroupSettingItemBean> list;
	
	/**
	 * maxNum and memberCount are Strings, so callers must parse them before comparing; nothing
	 * here checks that they hold numbers or are non-null.
	 */
	private String maxNum;
	
	private String memberCount;

	public String getIsAdmin() {
		return isAdmin;
	}

	public String getIsInMuc() {
		return isInMuc;
	}

	public List<GroupSettingItemBean> getList() {
		return list;
	}

	public String getMaxNum() {
		return maxNum;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setIsInMuc(String isInMuc) {
		this.isInMuc = isInMuc;
	}

	public void setList(List<GroupSettingItemBean> list) {
		this.list = list;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}
}

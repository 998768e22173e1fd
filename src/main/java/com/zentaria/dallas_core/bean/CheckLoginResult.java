/*
 * Bean that adds role, user number, name, phone, uid and ID-card fields to CommonResult and
 * exposes each through a plain getter and setter.
 */
package com.zentaria.dallas_core.bean;

public class CheckLoginResult extends CommonResult {
	public static final String ACCOUNT_LOGIN_RESULT = "AccountLoginResult";
	public static final String CHECK_KOULING_NEWRESULT = "CheckKouLingNewResult";
	public static final String UPDATE_PSW_STATUS_RESULT = "UpdatePSWStatusResult";
	public static final String SET_NEW_P_RESULT = "SetNewPWDResult";
	/**
	 * Fixed version id for Java serialization; changing it makes streams written with the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String idCard;
	private String roleID;// 角色id
	private String userNO;
	private String userName;
	private String userTelNum;
	private String uid;

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getUserNO() {
		return userNO;
	}

	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserTelNum() {
		return userTelNum;
	}

	public void setUserTelNum(String userTelNum) {
		this.userTelNum = userTelNum;
	}


	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getIdCard() {
		return idCard;
	}

	@Override
	public String toString() {
		// Prints only role, user number, name and phone, leaving out idCard, uid and every field
		// inherited from CommonResult.
		return "CheckLoginResult [roleID=" + roleID + ", userNO=" + userNO + ", userName=" + userName + ", userTelNum="
				+ userTelNum + "]";
	}

}

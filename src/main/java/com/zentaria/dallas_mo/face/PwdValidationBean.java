/*
 * Extends CommonResult with success, server IP and dialog-type text fields, and overrides the IsOK
 * and Msg accessors so they read and write this class's own private fields.
 */
package com.zentaria.dallas_mo.face;

import com.zentaria.dallas_core.bean.CommonResult;

public class PwdValidationBean extends CommonResult {
	private String IsSuccess;
	private  String IsOK;
	private String Msg;
	private String ServerIP;
	private String DialogType;

	public String getDialogType() {
		return DialogType;
	}

	public void setDialogType(String DialogType) {
		this.DialogType = DialogType;
	}

	public String getServerIP() {
		return ServerIP;
	}

	public void setServerIP(String ServerIP) {
		this.ServerIP = ServerIP;
	}

	public String getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(String IsSuccess) {
		this.IsSuccess = IsSuccess;
	}

	/**
	 * Returns this class's IsOK field.
	 */
	@Override
	public String getIsOK() {
		return IsOK;
	}

	@Override
	public void setIsOK(String isOK) {
		IsOK = isOK;
	}

	@Override
	public String getMsg() {
		return Msg;
	}

	@Override
	public void setMsg(String msg) {
		Msg = msg;
	}
}

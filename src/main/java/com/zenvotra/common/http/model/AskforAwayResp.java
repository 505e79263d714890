/*
 * Holds a reply with a success flag, a message, a portrait string and an operation time, exposed
 * only through getters.
 */
package com.zenvotra.common.http.model;

public class AskforAwayResp {

	private String portrait;
	private boolean result;
	private String msg;
	private String operateTime;

	public String getPortrait() {
		return portrait;
	}

	public boolean isResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getOperateTime() {
		return operateTime;
	}
	
}

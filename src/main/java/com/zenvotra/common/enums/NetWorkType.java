/*
 * Maps integer network codes 0 to 4 to constants and back, and turns a constant into a Chinese
 * message to show the user; valueOf(value()) returns the same constant for every entry. The
 * built-in name lookup valueOf(String) still exists beside the int overload.
 */
package com.zenvotra.common.enums;

/**
 * 网络状态
 *
 *
 */
public enum NetWorkType {



	NET_INVALID(0),//无可用网络
	NET_WAP(1),//Wap
	NET_2G(2),//2G
	NET_3G(3),//3G
	NET_WIFI(4);//wifi

	private int type = 0;

	private NetWorkType(final int type) {
		this.type = type;
	}

	/**
	 * 转换
	 * @param type
	 * @return
	 */
	public static NetWorkType valueOf(final int type) {
		// Any code outside 0 to 4, for example -1 or 7, falls through to NET_INVALID.
		switch (type) {
		case 0: return NET_INVALID;
		case 1: return NET_WAP;
		case 2: return NET_2G;
		case 3: return NET_3G;
		case 4: return NET_WIFI;
	
		}
		return NET_INVALID;
	}

	public String parse() {
		// Each constant matches one case here, so the final return is reached only if a constant
		// with a new code is added without a case.
		switch (this.value()) {
	
		case 0://无可用网络
			return "当前网络不可用,请确认已经联网";
		case 1://Wap
			return "你当前连接的网络是WAP网络，继续可能会产生费用";
		case 2://2G
			return "你当前连接的网络是2G网络，继续可能会产生费用";
		case 3://3G
			return "你当前连接的网络是3G或4G网络，继续可能会产生费用";
		case 4://wifi
			return "你当前连接的网络是WIFI网络";
		}

		return "当前网络不可用,请确认已经联网";
	}

	public int value() {
		return this.type;
	}
	


}

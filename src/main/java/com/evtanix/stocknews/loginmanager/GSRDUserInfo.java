/*
 * Holds the user data returned by login, with defaults that mark a signed-out user.
 */
package com.evtanix.stocknews.loginmanager;

/**
 * 登录返回的用户信息
 * 
 */

public class GSRDUserInfo {
	public int tzType = -1;

	public String userId = "";

	public int type = -1;

	public String userName = "点击登录";

	public String profileUrl = "";

	public String passwd = "";

	public int userType = -1;

	/**
	 * A user counts as empty when userId is null or blank, or type is still -1.
	 */
	public boolean isEmpty() {
		return userId == null || userId.equals("") || type == -1;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("userId=").append(userId).append(" type=").append(type)
				.append(" userName=").append(userName).append(" profileUrl=").append(profileUrl);

		return sb.toString();
	}
}

/*
 * Extends the user record with third-party login fields and two derived values: getGender maps
 * free-form gender text to 0 unknown, 1 male or 2 female, and getThirdOpenId tags thirdUid with a
 * prefix chosen by the inherited type.
 */
package com.evtanix.stocknews.loginmanager;

public class ThirdUserInfo extends GSRDUserInfo{
	
	private final static String THIRD_IDSTR_WEIBO = "1000_";
	private final static String THIRD_IDSTR_TENCENT = "0100_";
	private final static String THIRD_IDSTR_WEIXIN = "0010_";
	
	private final static int THIRD_TYPE_WEIBO = 1;
	private final static int THIRD_TYPE_TENCENT = 2;
	private final static int THIRD_TYPE_WEIXIN = 3;
	
	private final static int THIRD_GENDER_UNKNOWN = 0;
	private final static int THIRD_GENDER_M = 1;
	private final static int THIRD_GENDER_F = 2;
	
	/**
	 * 用户的显示性别
	 */
	public String gender;
	/**
	 * 第三方授权的token
	 */
	public String accessToken;
	public long expiresIn;//过期时间
	public String thirdUid;//第三方id
	public String thsUserName;
	public String location;

	public int getGender() {
		if(gender == null || "".equals(gender.trim())){
			return THIRD_GENDER_UNKNOWN;
		}
		// Values are trimmed before comparison, so " 男 " or "m" gives 1; anything unmatched, such
		// as "M" in upper case, gives 0.
		if("男".equals(gender.trim()) || "m".equals(gender.trim()) || "1".equals(gender.trim())){
			return THIRD_GENDER_M;
		}
		if("女".equals(gender.trim()) || "f".equals(gender.trim()) || "2".equals(gender.trim())){
			return THIRD_GENDER_F;
		}
		return THIRD_GENDER_UNKNOWN;
	}
	
	/**
	 * Returns null when thirdUid is null or type is not 1 to 3; type 2 with thirdUid ABC gives
	 * 0100_ABC.
	 */
	public String getThirdOpenId(){
		if(thirdUid != null){
			if(type == THIRD_TYPE_WEIBO){//微博第三方登录的id前缀
				return THIRD_IDSTR_WEIBO + thirdUid;
			}else if(type == THIRD_TYPE_TENCENT){//qq第三方登录的id前缀
				return THIRD_IDSTR_TENCENT + thirdUid;
			}else if(type == THIRD_TYPE_WEIXIN){//微信第三方登录的id前缀
				return THIRD_IDSTR_WEIXIN + thirdUid;
			}
		}
		return null;
	}
}

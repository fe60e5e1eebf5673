package com.ixderia.thirdparty;

/**
 * SGThirdPartyError.java
 * SGThirdParty错误码
 */
public enum SGThirdPartyError {
	/**
	 * Callers receive ordinal() as the error code, so reordering changes codes.
	 */
	SUCCESS,// 0-成功
	FAIL,// 1-失败
	JSON_PARSE_ERROR,// 2-json解析异常
	FACEBOOK_SESSION_NOT_OPEN, // 3-facebook: session未开启
	FACEBOOK_USER_CANCELED, // 4-facebook: 用户取消
	FACEBOOK_NOT_PERMISSION, // 5-facebook: 缺少权限
	SINAWEIBO_TOKEN_IS_NULL,
	SINAWEIBO_USER_CANCELED
}

package com.norvonor.firefox.account;

public class AccountConstants {

	public static final String PACKAGE_NAME = "com.norvonor.firefox";
	public static final String ACCOUNT_ADAPTER_LABEL = "account Adapter";
	public static final String USER_OBJECT_ID_KEY = "userObjectId";

	/**
	 * Same value as ContentProvider.AUTHORITY.
	 */
	public static final String AUTHORITY = "com.norvonor";

	/**
	 * Разные типы аутентификации токена (права доступа к API)
	 */
	public static final String READ_ONLY = "Read only";
	/**
	 * getAuthToken accepts only these two exact strings as authTokenType.
	 */
	public static final String FULL_ACCESS = "Full access";

	/**
	 * Подписи для типов токена, возвращаемые getAuthTokenLabel.
	 */
	public static final String FULL_ACCESS_LABEL = "Full access to an My Routes account";
	public static final String READ_ONLY_LABEL = "Read only access to an My Routes account";


}

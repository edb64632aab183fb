/*
 * Eight verification kinds declared as plain constants with no fields or methods.
 */
package com.norvonor.firefox.trade;

public enum VerificationType {
	IP,
	REQUEST,
	GOOGLE,
	SMS,
	EMAIL_BUSI,
	GOOGLE_AUTH,
	MOBILE,
	EMAIL
}

/*
 * The three states an ad can be in, held in OrderDetail's status field.
 */
package com.norvonor.firefox.trade;

public enum AdStatus {
	PUBLISHING,
	CANCELLED,
	FORBIDDEN;
}

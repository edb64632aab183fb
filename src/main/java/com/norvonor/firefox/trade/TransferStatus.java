/*
 * Five transfer states used by both Deposit and Transfer.
 */
package com.norvonor.firefox.trade;

public enum TransferStatus {
	CONFIRMING,
	CONFIRMED,
	SUCCEEDED,
	FAILED,
	CANCELLED;
}

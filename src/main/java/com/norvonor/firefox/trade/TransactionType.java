/*
 * The nine kinds of ledger entry a Transaction can carry.
 */
package com.norvonor.firefox.trade;

public enum TransactionType {
  BUY,
  SELL,
  INTERNAL_DEPOSIT,
  EXTERNAL_DEPOSIT,
  INTERNAL_WITHDRAW,
  EXTERNAL_WITHDRAW,
  TRADE_AWARD,
  DRAW_FOX,
  DRAW_AWARD
}

/*
 * Thirteen order states, covering waiting, taking, payment, release, cancellation, dispute and its
 * outcome.
 */
package com.norvonor.firefox.trade;

public enum OrderStatus {
  PENDING,
  TAKEN,
  PAID,
  RELEASED,
  TAKEN_BUYER_CANCELLED,
  SELLER_CANCELLED,
  OVERTIME_CANCELLED,
  PAID_BUYER_CANCELLED,
  PAID_SELLER_DISPUTED,
  PAID_BUYER_DISPUTED,
  BUYER_WON,
  SELLER_WON,  
  NOT_TAKEN
}

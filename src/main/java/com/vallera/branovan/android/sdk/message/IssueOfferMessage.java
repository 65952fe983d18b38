/*
 * Holds the result of one attempt to issue an offer: a result type and the offer, both set once in
 * the constructor and only read afterwards.
 */
package com.vallera.branovan.android.sdk.message;

import com.vallera.branovan.android.sdk.model.Offer;

public class IssueOfferMessage extends BaseMessage {

  /**
   * SUCCESS is the only outcome that is not a failure.
   */
  public enum Type {
    SUCCESS,
    FAILED_NO_CONNECTION,
    FAILED_ALREADY_ISSUED,
    FAILED_NOT_FOUND,
    FAILED,
    FAILED_UNAUTHORIZED,
    FAILED_ISSUANCE_LIMIT
  }

  private final Type type;
  private final Offer offer;

  public IssueOfferMessage(Type type, Offer offer) {
    this.type = type;
    this.offer = offer;
  }

  public Offer getOffer() {
    return offer;
  }

  public Type getType() {
    return type;
  }
}

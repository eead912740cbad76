package com.solberen.lab.pay;

import com.solberen.lab.core.JSONHelper;

/**
 * A class for a completed GooglePlay transaction.
 * @hide
 */
class KPayTransaction {
  public String transactionIdentifier;
  public String productIdentifier;
  public int quantity = 1;
  // data signed by the GooglePlay private key
  public String purchaseData;
  public String dataSignature;

  // optional, used only for errors
  public String error_string;

  /**
   * Returns this so that an error message can be set and the object serialized in a single chained
   * expression.
   */
  public KPayTransaction setErrorString(String msg) {
    error_string = msg;
    return this;
  }

  /**
   * Serializes this object with JSONHelper, so renaming a public field here also renames its key
   * in the resulting JSON.
   */
  public String toJsonString() {
    return JSONHelper.toJSON(this);
  }
}

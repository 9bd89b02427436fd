/*
 * Builds its message from ESRN.000000.000048, filling in the document name, the schema and the
 * error text in that order.
 */
package com.wm.estd.rosettaNet;

public class SchemaValidationFailedException extends RosettaNetException {
  public SchemaValidationFailedException(String docName, String schema, String errorMsgs) {
    super(RosettaNetModule.localize("ESRN.000000.000048",docName, schema, errorMsgs));
  }
}

package com.belveren.enotes.edit;

import com.belveren.enotes.Sha256;

import kotlin.jvm.internal.Intrinsics;

/** Tracks document length and hash for difference detection. */
public final class DocumentFingerprint {

  private int length;

  private String hash = "";

  /**
   * The cheap length check runs first, so the hash is computed only when lengths match.
   */
  public final boolean hasChanged(String returnDoc) {
    return (returnDoc.length() != length)
        || !Intrinsics.areEqual(Sha256.sha256(returnDoc), hash);
  }

  public final int getLength() {
    return this.length;
  }

  public final String getSha() {
    return this.hash;
  }

  public final void setLength(int newLength) {
    this.length = newLength;
  }

  /**
   * Call after loading or saving, so later hasChanged checks compare against this text.
   */
  public final void update(String doc) {
    this.length = doc.length();
    this.hash = Sha256.sha256(doc);
  }

  public final void setSha(String newHash) {
    this.hash = newHash;
  }

}

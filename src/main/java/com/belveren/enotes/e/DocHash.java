/*
 * Remembers a document's length and SHA-256 so that documentChanged can tell whether later text
 * differs.
 */
package com.belveren.enotes.e;

import com.belveren.enotes.Sha256;

public class DocHash {

    private int mLength;
    private String mSha;

    public int getLength() {
        return mLength;
    }

    public String getSha() {
        return mSha;
    }

    public void setLength(int l) {
        mLength = l;
    }

    public void setSha(String s) {
        mSha = s;
    }

    public void setLengthAndShaFromDoc(String doc) {
        mLength = doc.length();
        mSha = Sha256.sha256(doc);
    }

    public boolean documentChanged(String doc) {

        // A length mismatch returns early without hashing; equal lengths fall back to comparing
        // SHA-256 strings.
        if (doc.length() != mLength) return true;

        String sha = Sha256.sha256(doc);

        return !sha.equals(mSha);

    }
}

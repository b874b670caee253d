/*
 * A plain holder of two policy strings; either field may stay null.
 */
package com.talrarel.ads.entity;

/** The stored ad policies, decrypted: the main one and the special (alpha) one, if any. */
public class BetaAdPolicyItem {
    public String mDefaultPolicy;
    public String mSpecialPolicy;
}

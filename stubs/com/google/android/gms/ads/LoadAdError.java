/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: with no ad server, no ad
 * ever loads. Only the members this app calls.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}

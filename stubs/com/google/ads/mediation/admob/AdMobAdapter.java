package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's adapter class, which no registry here serves: the app names it only as the
 * key of its network extras.
 */
public class AdMobAdapter {
}

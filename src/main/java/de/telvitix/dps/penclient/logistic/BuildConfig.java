package de.telvitix.dps.penclient.logistic;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

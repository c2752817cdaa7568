package com.dortavan.cancerprevent;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

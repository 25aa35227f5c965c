package com.veltanor.scienceediting.journal;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

package com.telbeto.edusports.core;

/**
 * The app as Robolectric starts it for each test (its "Test" name is picked over the manifest's LKApp): every test
 * begins on a fresh local bus, as a new process would.
 */
public class TestLKApp extends LKApp {
	@Override
	public void onCreate() {
		KastFixtures.freshBus();
		super.onCreate();
	}
}

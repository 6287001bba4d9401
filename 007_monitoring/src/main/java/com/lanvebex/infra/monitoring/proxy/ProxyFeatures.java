package com.lanvebex.infra.monitoring.proxy;

public class ProxyFeatures {

	/**
	 * Only presence matters; any value, even an empty one, turns off spawning at each pull.
	 */
	private static final String DONT_SPAWN_AT_EACH_PULL = "DSY_MA_DONT_SPAWN_AT_PULLS"; 
	
	// A new process is spawned at each pull unless DSY_MA_DONT_SPAWN_AT_PULLS is set
	public static boolean hasSpawnAtEachPull() {
		return System.getenv(DONT_SPAWN_AT_EACH_PULL) == null;
	}
	
}

/*
 * A process-wide lock flag, false at start; the synchronized methods share the class lock.
 */
package com.ixrorio.hsp.core;

public class HSPInternalState {
	private static boolean sLock = false;

	public static synchronized boolean isLock() {
		return sLock;
	}

	public static synchronized void lock() {
		sLock = true;
	}

	public static synchronized void unlock() {
		sLock = false;
	}
}

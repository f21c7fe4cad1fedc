/*
 * Runnable that, when run, fetches the Messenger singleton and asks its service handle to connect
 * using that singleton's current account.
 */
package com.ralnerex.messenger;

import calrarel.CalraRel;

final class BackgroundTask implements Runnable {
	static {
		CalraRel.classLoaded("com.ralnerex.messenger.n");
	}

	BackgroundTask(AppController owner) {
	}

	public final void run() {
		Messenger instance;
		(instance = Messenger.getInstance()).getServiceHandle().connect(instance.getCurrentAccount());
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("com.ralnerex.messenger.n");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

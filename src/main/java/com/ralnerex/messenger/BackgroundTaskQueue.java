/*
 * Loads cached images on a worker thread that exists only while there is work. enqueue adds to
 * pending and starts a worker if none runs; the worker loads items in order and moves them to
 * done, then expires done images while memory is low.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import calrarel.CalraRel;

import unnamed.CachedImage;

final class BackgroundTaskQueue implements Runnable {
	private Vector pending;
	private Vector done;
	private Thread worker;
	private static BackgroundTaskQueue instance;

	static {
		CalraRel.classLoaded("com.ralnerex.messenger.s");
	}

	private BackgroundTaskQueue() {
		this.pending = new Vector();
		this.done = new Vector();
	}

	public static synchronized BackgroundTaskQueue getInstance() {
		if (instance == null) {
			instance = new BackgroundTaskQueue();
		}
		return instance;
	}

	public final void run() {
		while (true) {
			if (this.pending.isEmpty()) {
				System.gc();
				// Free memory is read again on each pass, so expiring stops once 5120 bytes are
				// free; i-- keeps the index on the element that shifted into the removed slot.
				for (int i = 0;
						(i < this.done.size())
								&& (Runtime.getRuntime().freeMemory() < 5120L); i++) {
					CachedImage cImg = (CachedImage) this.done.elementAt(i);

					if (cImg.expire()) {
						this.done.removeElement(cImg);
						i--;
						System.gc();
					}
				}
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
				}

				// Checked under the lock enqueue holds, so an item added before this check keeps
				// the worker running, and one added after finds worker null and starts a new
				// thread.
				synchronized (this) {
					if (this.pending.isEmpty()) {
						this.worker = null;
						return;
					}
				}
			} else {

				CachedImage cImg = (CachedImage) this.pending.firstElement();
				cImg.loadImage();
				this.pending.removeElement(cImg);
				this.done.addElement(cImg);
			}
		}
	}

	protected final synchronized void enqueue(CachedImage cImg) {
		this.pending.addElement(cImg);
		if (this.worker == null) {
			this.worker = new Thread(this);
			this.worker.start();
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("com.ralnerex.messenger.s");
	}

	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
}

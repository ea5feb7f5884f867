/*
 * A LinkedQueue that carries a name, defaulting to "noname", with name writes and reads guarded by
 * a private lock object.
 */
package ch.nix.ert.util;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

/**
 * Wrapper class for EDU.oswego.cs.dl.util.concurrent.LinkedQueue. Queue with a
 * name.
 * 
 */
public class Queue extends LinkedQueue {
	private String myName = "noname";

	private Object lockObject = new Object();

	public Queue() {
	}

	public Queue(String name) {
		this.myName = name;
	}

	public void setName(String name) {
		synchronized (lockObject) {
			this.myName = name;
		}
	}

	/**
	 * Holds both the queue's monitor and lockObject here, while setName holds only lockObject.
	 */
	public synchronized String getName() {
		synchronized (lockObject) {
			return this.myName;
		}
	}
}

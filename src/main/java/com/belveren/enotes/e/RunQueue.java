/*
 * Keeps one shared, lazily created list of Runnables and runs them in insertion order on the
 * calling thread whenever run is called.
 */
package com.belveren.enotes.e;

import java.util.ArrayList;
import java.util.List;

public class RunQueue {

	private boolean stop = false;
	private static RunQueue instance = null;
	
	private List<Runnable> list = new ArrayList<Runnable>();
	
	RunQueue () {
		
	}
	
	public static RunQueue getInstance() {
		if (instance == null) instance = new RunQueue();
		return instance;
	}
	
	public void queue(Runnable r) {
		list.add(r);
	}
	
	public void stop() {
		stop = true;
	}
		
	public void run() {
		// The size is checked again on each pass, so tasks queued by a running task are run in the
		// same call.
		while (list.size() > 0) {
			Runnable r = list.get(0);
			// Removed before running, so a task that throws is not run again by the next call.
			list.remove(0);
			r.run();
		}
	}	
	
	
}

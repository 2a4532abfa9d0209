package com.vallerio.universaltranslator.util;

import java.util.Timer;
import java.util.TimerTask;

public class Runner {
	/**
	 * Runs a runnable in a thread
	 * @param runnable the runnable
	 */
	public static void run(Runnable runnable) {
		new Thread(runnable).start();
	}
	
	/**
	 * Runs a runnable in a thread with the given stack size
	 * @param runnable the runnable
	 * @param stacksize the stack size
	 */
	public static void run(Runnable runnable, int stacksize) {
		new Thread(new ThreadGroup("runnable"), runnable, "runnable", stacksize).start();
	}
	
	/**
	 * Runs a runnable after a delay
	 * @param run the runnable
	 * @param delay in milliseconds
	 */
	public static void runDelayed(final Runnable run, int delay) {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				run.run();
				// Ends the timer's thread once its one task has run.
				timer.cancel();
			}
		};
		timer.schedule(task, delay);		
	}
}

package com.cycling74.max;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for Max: the low-priority queue.
 */
public class MaxSystem {
	private static final Queue<Executable> low = new ArrayDeque<Executable>();

	/**
	 * Queues the task; it runs later, after the message that queued it has returned.
	 */
	public static void deferLow(Executable task) {
		low.add(task);
	}

	/**
	 * Host side: runs the queued tasks in order, those they queue too.
	 */
	public static void runLow() {
		Executable task;
		while ((task = low.poll()) != null) task.execute();
	}
}

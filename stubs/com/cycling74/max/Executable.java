package com.cycling74.max;

/**
 * Stand-in for Max: a task handed to the low-priority queue.
 */
public interface Executable {
	void execute();
}

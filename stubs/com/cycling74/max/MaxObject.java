package com.cycling74.max;

/**
 * Stand-in for Max: the base class of an mxj object. Max's window is the console here.
 */
public class MaxObject {
	/**
	 * No patch cords here: nothing to declare.
	 */
	protected void declareIO(int inlets, int outlets) {
	}

	/**
	 * No patch cords here: nothing to create.
	 */
	protected void createInfoOutlet(boolean create) {
	}

	public static void post(String message) {
		System.out.println(message);
	}

	public static void error(String message) {
		System.err.println(message);
	}

	public void outlet(int index, String message) {
		System.out.println("outlet " + index + ": " + message);
	}
}

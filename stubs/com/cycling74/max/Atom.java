package com.cycling74.max;

/**
 * Stand-in for Max: one atom of a message, a word or a number, kept as its text.
 */
public class Atom {
	private final String text;

	private Atom(String text) {
		this.text = text;
	}

	/**
	 * Splits text on white space into atoms.
	 */
	public static Atom[] parse(String text) {
		String trimmed = text.trim();
		if (trimmed.isEmpty()) return new Atom[0];
		String[] words = trimmed.split("\\s+");
		Atom[] atoms = new Atom[words.length];
		for (int i = 0; i < words.length; i++) atoms[i] = new Atom(words[i]);
		return atoms;
	}

	public String toString() {
		return text;
	}

	/**
	 * The atom's number, 0 for a word.
	 */
	public double toDouble() {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int toInt() {
		return (int) toDouble();
	}
}

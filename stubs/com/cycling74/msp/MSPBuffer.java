package com.cycling74.msp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Max: the named buffer~s of the patch, held in memory. Each holds its channels
 * of float samples, all of one length (frames). Channels are 1-based.
 */
public class MSPBuffer {
	private static final Map<String, float[][]> buffers = new HashMap<String, float[][]>();

	/**
	 * The channel count; 0 where no buffer has that name.
	 */
	public static int getChannels(String name) {
		float[][] buffer = buffers.get(name);
		return buffer == null ? 0 : buffer.length;
	}

	/**
	 * Samples in all, frames times channels; -1 where no buffer has that name or it holds none.
	 */
	public static long getSize(String name) {
		float[][] buffer = buffers.get(name);
		if (buffer == null || buffer[0].length == 0) return -1;
		return (long) buffer.length * buffer[0].length;
	}

	/**
	 * The buffer then holds size samples in all, size / channels frames in each channel; the
	 * samples that fit are kept and new frames are 0. A channel past the count adds channels
	 * up to it; a name with no buffer gets a new one with that many channels.
	 */
	public static void setSize(String name, int channel, long size) {
		float[][] old = buffers.containsKey(name) ? buffers.get(name) : new float[0][];
		float[][] buffer = new float[Math.max(channel, old.length)][];
		int frames = (int) (size / buffer.length);
		for (int c = 0; c < buffer.length; c++) {
			buffer[c] = Arrays.copyOf(c < old.length ? old[c] : new float[0], frames);
		}
		buffers.put(name, buffer);
	}

	/**
	 * A copy of at most length samples of the channel from frame start, fewer where the buffer
	 * ends first.
	 */
	public static float[] peek(String name, int channel, long start, long length) {
		float[] samples = buffers.get(name)[channel - 1];
		int from = (int) Math.min(start, samples.length);
		return Arrays.copyOfRange(samples, from, (int) Math.min(samples.length, from + length));
	}

	/**
	 * Writes the values into the channel from frame start; those past its end are dropped.
	 */
	public static void poke(String name, int channel, long start, float[] values) {
		float[] samples = buffers.get(name)[channel - 1];
		int count = (int) Math.max(0, Math.min(values.length, samples.length - start));
		if (count > 0) System.arraycopy(values, 0, samples, (int) start, count);
	}
}

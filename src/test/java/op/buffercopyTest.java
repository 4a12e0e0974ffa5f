/*
 * Tests for op.buffercopy. Each test builds named buffers through MSPBuffer, creates the object
 * from parsed creation arguments, sends it messages, and then checks three things: the destination
 * channels, the bang lines on standard output and the error text on standard error. Under
 * scheduler 0 a copy waits in the low-priority queue, so those tests call MaxSystem.runLow before
 * checking. Every test uses its own buffer names because the buffer store is static and shared
 * across tests.
 */
package op;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxSystem;
import com.cycling74.msp.MSPBuffer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * op.buffercopy as Max joins it: buffers in MSPBuffer, the object made from its arguments, its
 * messages called, and the outlet and Max window read from standard output and error.
 */
public class buffercopyTest {
	/**
	 * JUnit makes a new instance for each test, so these captures start empty every time.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream stdout;
	private PrintStream stderr;

	@Before
	public void capture() {
		// The real streams are kept here so that restore can put them back; otherwise later tests
		// would print into these byte arrays.
		stdout = System.out;
		stderr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		System.setErr(stderr);
	}

	private static void buffer(String name, float[]... channels) {
		// The size passed is the total sample count, which the store divides back into frames. Two
		// channels of four samples give 8, so each channel holds 4 frames. The first channel's
		// length is used for all channels, so every channel must be the same length and at least
		// one must be given.
		MSPBuffer.setSize(name, channels.length, (long) channels.length * channels[0].length);
		// Buffer channels are 1-based.
		for (int c = 0; c < channels.length; c++) MSPBuffer.poke(name, c + 1, 0, channels[c]);
	}

	private static float[] channel(String name, int channel) {
		// getSize counts every channel's samples, so for more than one channel the length asked
		// for is too long. peek stops at the channel's end and still returns exactly one whole
		// channel.
		return MSPBuffer.peek(name, channel, 0, MSPBuffer.getSize(name));
	}

	private static int count(ByteArrayOutputStream stream, String line) {
		// The limit -1 keeps trailing empty pieces, so the count equals the number of matches. The
		// line is read as a regular expression.
		return stream.toString().split(line, -1).length - 1;
	}

	private int bangs() {
		return count(out, "outlet 0: bang");
	}

	@Test
	public void creationArgumentsTakeEffectOrDisableEveryCopy() {
		buffer("argsA", new float[] {1, 2, 3, 4});
		buffer("argsC", new float[] {0});
		// At samplerate 1000 one millisecond is one frame, so copy(1, 3) takes frames 1 and 2,
		// which are {2, 3}. The copy only appears after runLow.
		new buffercopy(Atom.parse("from argsA to argsC samplerate 1000 scheduler 0")).copy(1, 3);
		assertArrayEquals(new float[] {0}, channel("argsC", 1), 0);
		MaxSystem.runLow();
		assertArrayEquals(new float[] {2, 3}, channel("argsC", 1), 0);
		new buffercopy(Atom.parse("from argsA to argsC scheduler 1")).copy();
		assertArrayEquals(new float[] {1, 2, 3, 4}, channel("argsC", 1), 0);
		assertEquals("", err.toString());

		buffer("argsD", new float[] {0});
		buffercopy sameNames = new buffercopy(Atom.parse("from argsA to argsA"));
		sameNames.to("argsD");
		sameNames.copy();
		// Scheduler 2 is refused. After runLow, argsD is still expected to hold {0}, and the only
		// bangs counted come from the two earlier copies.
		new buffercopy(Atom.parse("from argsA to argsD scheduler 2")).copy();
		MaxSystem.runLow();
		assertArrayEquals(new float[] {0}, channel("argsD", 1), 0);
		assertTrue(err.toString().contains("buffers should not have the names"));
		assertTrue(err.toString().contains("scheduler method only takes '1' or '0'"));
		assertEquals(2, bangs());
	}

	@Test
	public void fromAndToNameTheBuffersAndRefuseTheOtherName() {
		buffer("ftA", new float[] {1, 2});
		buffer("ftB", new float[] {3, 4});
		buffer("ftC", new float[] {0});
		buffer("ftD", new float[] {0});
		buffercopy object = new buffercopy(Atom.parse("from ftA to ftC"));
		object.from("ftB");
		object.to("ftD");
		object.from("ftD");
		object.to("ftB");
		// The first refusal is from ftD, which names the current destination. The second is to
		// ftB, which names the current source. The copy then runs from ftB to ftD.
		assertEquals(2, count(err, "buffers should not have the names"));
		object.copy();
		assertArrayEquals(new float[] {0}, channel("ftC", 1), 0);
		assertArrayEquals(new float[] {3, 4}, channel("ftD", 1), 0);
	}

	@Test
	public void schedulerZeroDefersTheCopyAndOtherValuesKeepThePolicy() {
		buffer("scA", new float[] {1, 2});
		buffer("scC", new float[] {0});
		buffercopy object = new buffercopy(Atom.parse("from scA to scC"));
		object.scheduler(0);
		// The rejected value leaves scheduler 0 in place, so the copy below still waits for
		// runLow.
		object.scheduler(5);
		assertTrue(err.toString().contains("scheduler method only takes '1' or '0'"));
		object.copy();
		assertEquals(0, bangs());
		assertArrayEquals(new float[] {0}, channel("scC", 1), 0);
		MaxSystem.runLow();
		assertEquals(1, bangs());
		assertArrayEquals(new float[] {1, 2}, channel("scC", 1), 0);
	}

	@Test
	public void setsamplerateTurnsMillisecondsIntoFrames() {
		buffer("srA", new float[5000]);
		buffer("srC", new float[] {0});
		buffercopy object = new buffercopy(Atom.parse("from srA to srC"));
		object.setsamplerate(44100);
		object.copy(0, 100);
		// 100 ms at 44100 Hz is 4410 frames in the single destination channel.
		assertEquals(4410, MSPBuffer.getSize("srC"));
	}

	@Test
	public void copyRangeCopiesEveryChannelOrSaysWhyNot() {
		buffer("rgA", new float[] {1, 2, 3, 4}, new float[] {5, 6, 7, 8});
		buffer("rgC", new float[] {0}, new float[] {0});
		buffer("rgD", new float[] {0});
		buffercopy object = new buffercopy(Atom.parse("from rgA to rgC samplerate 1000"));
		object.copy(1, 3);
		assertArrayEquals(new float[] {2, 3}, channel("rgC", 1), 0);
		assertArrayEquals(new float[] {6, 7}, channel("rgC", 2), 0);
		assertEquals(1, bangs());
		// An empty range from 2 to 2 is refused.
		object.copy(2, 2);
		assertTrue(err.toString().contains("nothing to copy; wrong start and end dates"));
		object.to("rgD");
		object.copy(1, 3);
		assertTrue(err.toString().contains("buffers should have the same number of channels"));
		assertEquals(1, bangs());
	}

	@Test
	public void copyCopiesTheWholeSourceOrAsksForASize() {
		buffer("wA", new float[] {1, 2, 3}, new float[] {4, 5, 6});
		buffer("wC", new float[] {0}, new float[] {0});
		buffercopy object = new buffercopy(Atom.parse("from wA to wC"));
		object.copy();
		assertArrayEquals(new float[] {1, 2, 3}, channel("wC", 1), 0);
		assertArrayEquals(new float[] {4, 5, 6}, channel("wC", 2), 0);
		assertEquals(1, bangs());
		// wNone was never made, so its size reads -1. The loop expects one size error for an
		// immediate copy and one for a deferred copy.
		object.from("wNone");
		for (int scheduler = 1; scheduler >= 0; scheduler--) {
			object.scheduler(scheduler);
			object.copy();
			MaxSystem.runLow();
		}
		assertEquals(2, count(err, "buffers should be given a size"));
	}

	@Test
	public void channelcopyCopiesOneChannelOrSaysThereAreNotEnough() {
		buffer("chA", new float[] {1, 2}, new float[] {3, 4});
		buffer("chC", new float[] {0, 0}, new float[] {0, 0});
		buffercopy object = new buffercopy(Atom.parse("from chA to chC"));
		// Channel indices here are 0-based: source channel 1 is the second channel, {3, 4}, and it
		// goes into the first destination channel.
		object.channelcopy(1, 0);
		assertArrayEquals(new float[] {3, 4}, channel("chC", 1), 0);
		assertArrayEquals(new float[] {0, 0}, channel("chC", 2), 0);
		assertEquals(1, bangs());
		object.channelcopy(2, 0);
		assertTrue(err.toString().contains("buffers do not have enough channels"));
	}

	@Test
	public void channelcopyRangeCopiesThatRangeFromItsStart() {
		float[] ramp = new float[10000];
		for (int i = 0; i < ramp.length; i++) ramp[i] = i;
		buffer("crA", ramp);
		buffer("crC", new float[] {0});
		buffercopy object = new buffercopy(Atom.parse("from crA to crC"));
		for (int scheduler = 1; scheduler >= 0; scheduler--) {
			object.scheduler(scheduler);
			// With no samplerate argument, the expected values follow 44.1 frames per millisecond.
			// So 10 to 110 ms is frames 441 to 4851, and because the ramp stores each frame's own
			// index, the copy runs from 441 to 4850.
			object.channelcopy(0, 0, 10, 110);
			MaxSystem.runLow();
			float[] copied = channel("crC", 1);
			assertEquals(4410, copied.length);
			assertEquals(441, copied[0], 0);
			assertEquals(4850, copied[4409], 0);
		}
	}
}

import com.cycling74.max.Atom;
import com.cycling74.max.MaxSystem;
import com.cycling74.msp.MSPBuffer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Stand-in for Max: a console that does the host's part. It reads standard input a line at a
 * time and runs the low-priority queue after each line:
 * <ul>
 * <li>buffer~ NAME CHANNELS [SAMPLES...] makes a buffer, the samples listed channel after channel;</li>
 * <li>mxj CLASS [ARGS...] creates the object;</li>
 * <li>print NAME prints each channel of a buffer;</li>
 * <li>any other line is a message to the object: a method name and its arguments.</li>
 * </ul>
 * An exception thrown by the object is printed and the console goes on.
 */
public class Max {
	static Object object;

	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				take(Atom.parse(line));
			} catch (Exception e) {
				report(e);
			}
			try {
				MaxSystem.runLow();
			} catch (Exception e) {
				report(e);
			}
		}
	}

	static void take(Atom[] words) throws Exception {
		if (words.length == 0) return;
		String head = words[0].toString();
		Atom[] rest = Arrays.copyOfRange(words, 1, words.length);
		if (head.equals("buffer~")) buffer(rest[0].toString(), rest[1].toInt(), rest);
		else if (head.equals("mxj")) object = Class.forName(rest[0].toString()).getConstructor(Atom[].class)
				.newInstance((Object) Arrays.copyOfRange(rest, 1, rest.length));
		else if (head.equals("print")) print(rest[0].toString());
		else send(head, rest);
	}

	static void buffer(String name, int channels, Atom[] words) {
		int frames = (words.length - 2) / channels;
		MSPBuffer.setSize(name, channels, (long) frames * channels);
		for (int c = 0; c < channels; c++) {
			float[] samples = new float[frames];
			for (int f = 0; f < frames; f++) samples[f] = (float) words[2 + c * frames + f].toDouble();
			MSPBuffer.poke(name, c + 1, 0, samples);
		}
	}

	static void print(String name) {
		for (int c = 1; c <= MSPBuffer.getChannels(name); c++) {
			StringBuilder text = new StringBuilder(name + " " + c + ":");
			for (float sample : MSPBuffer.peek(name, c, 0, Math.max(0, MSPBuffer.getSize(name)))) text.append(' ').append(sample);
			System.out.println(text);
		}
	}

	static void send(String name, Atom[] words) throws Exception {
		if (object == null) {
			System.err.println("no object: make one with mxj CLASS [ARGS...]");
			return;
		}
		for (Method method : object.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == words.length && method.getDeclaringClass() != Object.class) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) values[i] = value(types[i], words[i]);
				method.invoke(object, values);
				return;
			}
		}
		System.err.println(object.getClass().getName() + ": no method for '" + name + "' with " + words.length + " arguments");
	}

	static Object value(Class<?> type, Atom word) {
		if (type == int.class) return word.toInt();
		if (type == long.class) return (long) word.toDouble();
		if (type == double.class) return word.toDouble();
		return word.toString();
	}

	static void report(Exception e) {
		System.err.println(e instanceof InvocationTargetException ? e.getCause() : e);
	}
}

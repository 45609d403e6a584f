/*
 * Holds action labels in order and joins them with ", ": actions a, b, c give "a, b, c", and no
 * actions give the empty string.
 */
package synthesis;

import java.util.Vector;

/**
 * A sequence of action labels.
 */
public class Trace {
	public Vector actions = new Vector();

	public String getString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < actions.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(actions.get(i));
		}
		return sb.toString();
	}
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// the character source the FSP compiler reads.
package ic.doc.ltsa.common.iface;

public interface LTSInput {
	/** The next character of the source, or 0 at its end. */
	char nextChar();

	/** Steps back one character and returns it. */
	char backChar();

	/** Offset of the last character handed out. */
	int getMarker();
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// an error of the compiler or of an analysis.
package ic.doc.ltsa.common.infra;

public class LTSException extends Exception {
	/** Integer offset into the source where the error was found, or null. */
	public Object marker;

	public LTSException(String message) {
		super(message);
	}

	public LTSException(String message, Object marker) {
		super(message);
		this.marker = marker;
	}
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// an event posted by the animator.
package ic.doc.ltsa.common.infra;

public class LTSEvent {
	public static final int NEWSTATE = 0;
	public static final int INVALID = 1;
	public static final int KILL = 2;

	public int kind;
	public Object info;
	public String name;

	public LTSEvent(int kind, Object info, String name) {
		this.kind = kind;
		this.info = info;
		this.name = name;
	}
}

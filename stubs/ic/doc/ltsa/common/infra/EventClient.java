// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// a listener of animator events.
package ic.doc.ltsa.common.infra;

public interface EventClient {
	void ltsAction(LTSEvent e);
}

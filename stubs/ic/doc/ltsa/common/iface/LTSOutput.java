// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// where the engine writes its messages.
package ic.doc.ltsa.common.iface;

public interface LTSOutput {
	void out(String s);

	void outln(String s);

	void clearOutput();

	void showOutput();
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// the type the compiler returns for a compiled composition.
package ic.doc.ltsa.common.iface;

public interface ICompositeState {
	String getName();
}

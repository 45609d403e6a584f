// Stand-in for the LTSA MSC editor, which is not published: the high-level MSC, the graph of
// transitions between bMSCs.
package mscedit;

import java.util.LinkedList;
import java.util.List;

public class HMSC {
	private List transitions = new LinkedList();

	public List getTransitions() {
		return transitions;
	}

	public void addTransition(Transition transition) {
		transitions.add(transition);
	}
}

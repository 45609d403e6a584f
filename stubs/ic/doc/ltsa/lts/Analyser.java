// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// the animator's model of the current state of a composition.
package ic.doc.ltsa.lts;

import ic.doc.ltsa.common.iface.LTSOutput;
import ic.doc.ltsa.common.infra.EventManager;
import ic.doc.ltsa.common.infra.LTSEvent;
import ic.doc.ltsa.common.infra.LTSException;

import java.util.Vector;

/**
 * Steps through the composition of cs, determinised so that tau steps never show: the
 * composition already made, else one composed here (cs is left as it is).
 */
public class Analyser {
	private final EventManager eman;
	private final CompactState machine;
	/** The current state, or CompactState.ERROR. */
	private int state;
	private final Vector trace = new Vector();

	public Analyser(CompositeState cs, LTSOutput output, EventManager eman) {
		this.eman = eman;
		CompactState c = cs.composition;
		if (c == null)
			try {
				c = cs.composeMachines();
			} catch (LTSException e) {
				output.outln(e.getMessage());
				c = new CompactState(cs.name, new String[] { "tau" }, new int[][] { {} }, -1);
			}
		machine = LTSOps.determinise(c);
	}

	/** Back to the initial state with an empty trace. */
	public void initialise(Object menu) {
		state = 0;
		trace.clear();
		post(null);
	}

	/** The actions of the composition's alphabet, tau left out; menu index i is alphabet index i + 1. */
	public String[] getMenuNames() {
		String[] names = new String[machine.alphabet.length - 1];
		System.arraycopy(machine.alphabet, 1, names, 0, names.length);
		return names;
	}

	/** For each menu index, whether that action can happen in the current state. */
	public boolean[] getEligible() {
		boolean[] eligible = new boolean[machine.alphabet.length - 1];
		for (int k = 0; state >= 0 && k < machine.states[state].length; k += 2)
			eligible[machine.states[state][k] - 1] = true;
		return eligible;
	}

	/** Takes the action of that menu index when it is eligible; returns whether it did. */
	public boolean step(int action) {
		for (int k = 0; state >= 0 && k < machine.states[state].length; k += 2)
			if (machine.states[state][k] == action + 1) {
				state = machine.states[state][k + 1];
				trace.add(machine.alphabet[action + 1]);
				post(machine.alphabet[action + 1]);
				return true;
			}
		return false;
	}

	/** The actions taken since the start (String). */
	public Vector getTrace() {
		return trace;
	}

	public boolean isError() {
		return state == CompactState.ERROR;
	}

	public boolean isEnd() {
		return state >= 0 && state == machine.endState;
	}

	/** True in a state other than END with no eligible action. */
	public boolean isDeadlock() {
		return state >= 0 && state != machine.endState && machine.states[state].length == 0;
	}

	private void post(String action) {
		if (eman != null)
			eman.post(new LTSEvent(LTSEvent.NEWSTATE, Integer.valueOf(state), action));
	}
}

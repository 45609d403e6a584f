// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// one labelled transition system.
package ic.doc.ltsa.lts;

public class CompactState {
	/** Target of a transition into the ERROR state. */
	public static final int ERROR = -1;

	public String name;

	public int maxStates;

	/** The action names; index 0 is always "tau". Transitions name actions by index here. */
	public String[] alphabet;

	/**
	 * states[s] lists the transitions out of state s as pairs {action, target, action, target, ...};
	 * a target of ERROR leads to the error state. State 0 is the initial state.
	 */
	public int[][] states;

	/** The successfully terminated state (END), or -1. */
	public int endState = -1;

	public CompactState(String name, String[] alphabet, int[][] states, int endState) {
		this.name = name;
		this.alphabet = alphabet;
		this.states = states;
		this.maxStates = states.length;
		this.endState = endState;
	}

	public String getName() {
		return name;
	}

	/** The actions of the machine, without tau. */
	public String[] getAlphabet() {
		String[] actions = new String[alphabet.length - 1];
		System.arraycopy(alphabet, 1, actions, 0, actions.length);
		return actions;
	}

	public int getMaxStates() {
		return maxStates;
	}

	public boolean hasERROR() {
		for (int s = 0; s < states.length; s++)
			for (int t = 1; t < states[s].length; t += 2)
				if (states[s][t] == ERROR)
					return true;
		return false;
	}

	/**
	 * Writes the transitions in FSP form, state after state, as in "\tQ0\t= (a -> Q1\n\t\t  |b -> ERROR),\n";
	 * a state without transitions is END (the end state) or STOP. The line breaks are written by
	 * out, as part of the text.
	 */
	public void printTransitions(ic.doc.ltsa.common.iface.LTSOutput output) {
		for (int s = 0; s < states.length; s++) {
			String line = "\tQ" + s + "\t= ";
			if (states[s].length == 0)
				line += s == endState ? "END" : "STOP";
			for (int k = 0; k < states[s].length; k += 2) {
				int t = states[s][k + 1];
				line += (k == 0 ? "(" : "\n\t\t  |") + alphabet[states[s][k]] + " -> " + (t == ERROR ? "ERROR" : "Q" + t);
			}
			output.out(line + (states[s].length > 0 ? ")" : "") + (s < states.length - 1 ? ",\n" : ".\n"));
		}
	}
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// a compiled composition of machines and the analyses on it.
package ic.doc.ltsa.lts;

import ic.doc.ltsa.common.iface.ICompositeState;
import ic.doc.ltsa.common.iface.LTSOutput;
import ic.doc.ltsa.common.infra.LTSException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CompositeState implements ICompositeState {
	public String name;

	/** The component machines (CompactState). */
	public Vector machines;

	/** The composed machine, null until composed. */
	public CompactState composition;

	/** Actions (or action prefixes) hidden by \{..}, or kept by @{..} when exposeNotHide. */
	public Vector hidden;

	public boolean exposeNotHide;

	/** Set by "property ||" and "deterministic ||" definitions. */
	public boolean isProperty;

	public boolean isDeterministic;

	public CompositeState(String name, Vector machines) {
		this.name = name;
		this.machines = machines;
	}

	public String getName() {
		return name;
	}

	/** The composed machine (hiding, determinisation and property applied), without output. */
	public CompactState composeMachines() throws LTSException {
		return LTSOps.compose(name, machines, hidden, exposeNotHide, isDeterministic, isProperty);
	}

	public void compose(LTSOutput output) throws LTSException {
		output.outln("Composition:");
		String names = "";
		String sizes = "";
		BigInteger space = BigInteger.ONE;
		for (int i = 0; i < machines.size(); i++) {
			CompactState m = (CompactState) machines.get(i);
			names += (i > 0 ? " || " : "") + m.name;
			sizes += (i > 0 ? " * " : "") + m.maxStates;
			space = space.multiply(BigInteger.valueOf(m.maxStates));
		}
		output.outln(name + " = " + names);
		output.outln("State Space:");
		output.outln(sizes + " = " + space);
		output.outln("Composing...");
		long start = System.currentTimeMillis();
		composition = composeMachines();
		output.outln("-- States: " + composition.maxStates + " Transitions: " + transitions(composition)
				+ " Memory used: " + memory() + "K");
		output.outln("Composed in " + (System.currentTimeMillis() - start) + "ms");
	}

	public void minimise(LTSOutput output) throws LTSException {
		if (composition == null)
			compose(output);
		output.outln("Minimising...");
		long start = System.currentTimeMillis();
		output.outln("Original States: " + composition.maxStates);
		composition = LTSOps.minimise(composition);
		output.outln("Minimised States: " + composition.maxStates + " in "
				+ (System.currentTimeMillis() - start) + "ms");
	}

	/** Reports the shortest trace to ERROR or to a deadlock (a state with no moves, not END), if any. */
	public void analyse(LTSOutput output) throws LTSException {
		if (composition == null)
			compose(output);
		output.outln("Analysing...");
		long start = System.currentTimeMillis();
		CompactState c = composition;
		int n = c.maxStates;
		int[] from = new int[n];
		int[] by = new int[n];
		Arrays.fill(from, -2);
		from[0] = -1;
		int[] queue = new int[n];
		int size = 1;
		for (int q = 0; q < size; q++) {
			int s = queue[q];
			int[] tr = c.states[s];
			if (tr.length == 0 && s != c.endState) {
				output.outln("Trace to DEADLOCK:");
				printTrace(output, trace(c, from, by, s));
				break;
			}
			int k;
			for (k = 0; k < tr.length && tr[k + 1] != CompactState.ERROR; k += 2)
				if (from[tr[k + 1]] == -2) {
					from[tr[k + 1]] = s;
					by[tr[k + 1]] = tr[k];
					queue[size++] = tr[k + 1];
				}
			if (k < tr.length) {
				Vector t = trace(c, from, by, s);
				if (tr[k] != 0)
					t.add(c.alphabet[tr[k]]);
				output.outln("Trace to property violation in " + errorMachine(t) + ":");
				printTrace(output, t);
				break;
			}
			if (q == size - 1)
				output.outln("No deadlocks/errors");
		}
		output.outln("Analysed in: " + (System.currentTimeMillis() - start) + "ms");
	}

	/**
	 * Reports every terminal set of states (a strongly connected set no transition leaves, ERROR
	 * aside) that has a cycle and in which some action of the alphabet never occurs.
	 */
	public void checkProgress(LTSOutput output) throws LTSException {
		if (composition == null)
			compose(output);
		output.outln("Progress Check...");
		long start = System.currentTimeMillis();
		CompactState c = composition;
		int n = c.maxStates;
		// shortest paths from the initial state
		int[] from = new int[n];
		int[] by = new int[n];
		int[] depth = new int[n];
		Arrays.fill(from, -2);
		Arrays.fill(depth, n);
		from[0] = -1;
		depth[0] = 0;
		int[] queue = new int[n];
		int size = 1;
		for (int q = 0; q < size; q++)
			for (int k = 0; k < c.states[queue[q]].length; k += 2) {
				int t = c.states[queue[q]][k + 1];
				if (t >= 0 && from[t] == -2) {
					from[t] = queue[q];
					by[t] = c.states[queue[q]][k];
					depth[t] = depth[queue[q]] + 1;
					queue[size++] = t;
				}
			}
		int[] comp = components(c);
		int ncomp = 0;
		for (int s = 0; s < n; s++)
			ncomp = Math.max(ncomp, comp[s] + 1);
		boolean[] leaves = new boolean[ncomp];
		boolean[] cycle = new boolean[ncomp];
		int[] entry = new int[ncomp];
		Arrays.fill(entry, -1);
		for (int s = 0; s < n; s++) {
			for (int k = 0; k < c.states[s].length; k += 2) {
				int t = c.states[s][k + 1];
				if (t >= 0 && comp[t] != comp[s])
					leaves[comp[s]] = true;
				else if (t >= 0)
					cycle[comp[s]] = true;
			}
			if (entry[comp[s]] < 0 || depth[s] < depth[entry[comp[s]]])
				entry[comp[s]] = s;
		}
		Integer[] order = new Integer[ncomp];
		for (int i = 0; i < ncomp; i++)
			order[i] = Integer.valueOf(i);
		Arrays.sort(order, (x, y) -> depth[entry[x.intValue()]] - depth[entry[y.intValue()]]);
		boolean violated = false;
		for (int i = 0; i < ncomp; i++) {
			int set = order[i].intValue();
			if (leaves[set] || !cycle[set] || depth[entry[set]] == n)
				continue;
			boolean[] occurs = new boolean[c.alphabet.length];
			for (int s = 0; s < n; s++)
				for (int k = 0; comp[s] == set && k < c.states[s].length; k += 2)
					if (c.states[s][k + 1] >= 0 && comp[c.states[s][k + 1]] == set)
						occurs[c.states[s][k]] = true;
			String missing = names(c, occurs, false);
			if (missing.length() == 2)
				continue;
			violated = true;
			output.outln("Progress violation for actions: ");
			output.outln("\t" + missing);
			output.outln("Trace to terminal set of states:");
			printTrace(output, trace(c, from, by, entry[set]));
			output.outln("Cycle in terminal set:");
			for (Iterator it = cycleIn(c, comp, entry[set]).iterator(); it.hasNext();)
				output.outln("\t" + it.next());
			output.outln("Actions in terminal set:");
			output.outln("\t" + names(c, occurs, true));
		}
		if (!violated)
			output.outln("No progress violations detected.");
		output.outln("Progress Check in: " + (System.currentTimeMillis() - start) + "ms");
	}

	private static int transitions(CompactState m) {
		int t = 0;
		for (int s = 0; s < m.states.length; s++)
			t += m.states[s].length / 2;
		return t;
	}

	private static long memory() {
		Runtime r = Runtime.getRuntime();
		return (r.totalMemory() - r.freeMemory()) / 1024;
	}

	/** The visible actions on the path recorded in from/by from the initial state to s. */
	private static Vector trace(CompactState m, int[] from, int[] by, int s) {
		Vector t = new Vector();
		for (; from[s] >= 0; s = from[s])
			if (by[s] != 0)
				t.add(0, m.alphabet[by[s]]);
		return t;
	}

	private static void printTrace(LTSOutput output, Vector trace) {
		for (int i = 0; i < trace.size(); i++)
			output.outln("\t" + trace.get(i));
	}

	/**
	 * The machine that goes to ERROR on the trace: each machine that can reach ERROR follows the
	 * trace (its own actions only, with tau steps); the first to reach ERROR is named, else the
	 * first that can reach ERROR at all, else this composition.
	 */
	private String errorMachine(Vector trace) {
		String first = null;
		for (int i = 0; i < machines.size(); i++) {
			CompactState m = (CompactState) machines.get(i);
			if (!m.hasERROR())
				continue;
			if (first == null)
				first = m.name;
			List alpha = Arrays.asList(m.alphabet);
			BitSet at = tauClosure(m, 0);
			for (int j = 0; j < trace.size() && !at.isEmpty() && !at.get(m.maxStates); j++) {
				int a = alpha.indexOf(trace.get(j));
				if (a <= 0)
					continue;
				BitSet next = new BitSet();
				for (int s = at.nextSetBit(0); s >= 0; s = at.nextSetBit(s + 1))
					for (int k = 0; k < m.states[s].length; k += 2)
						if (m.states[s][k] == a)
							next.or(tauClosure(m, m.states[s][k + 1]));
				at = next;
			}
			if (at.get(m.maxStates))
				return m.name;
		}
		return first != null ? first : name;
	}

	/** The states reachable from s by tau steps, s included; bit maxStates stands for ERROR. */
	private static BitSet tauClosure(CompactState m, int s) {
		BitSet seen = new BitSet();
		Vector todo = new Vector();
		todo.add(Integer.valueOf(s));
		while (!todo.isEmpty()) {
			int p = ((Integer) todo.remove(todo.size() - 1)).intValue();
			int bit = p == CompactState.ERROR ? m.maxStates : p;
			if (seen.get(bit))
				continue;
			seen.set(bit);
			for (int k = 0; p >= 0 && k < m.states[p].length; k += 2)
				if (m.states[p][k] == 0)
					todo.add(Integer.valueOf(m.states[p][k + 1]));
		}
		return seen;
	}

	/** The strongly connected component of each state (transitions to ERROR left out), by Tarjan's algorithm. */
	private static int[] components(CompactState m) {
		int n = m.maxStates;
		int[] comp = new int[n];
		int[] num = new int[n];
		int[] low = new int[n];
		int[] edge = new int[n];
		int[] stack = new int[n];
		int[] calls = new int[n];
		boolean[] onStack = new boolean[n];
		Arrays.fill(num, -1);
		int counter = 0, sp = 0, ncomp = 0;
		for (int root = 0; root < n; root++) {
			if (num[root] >= 0)
				continue;
			int depth = 0;
			calls[depth++] = root;
			num[root] = low[root] = counter++;
			stack[sp++] = root;
			onStack[root] = true;
			while (depth > 0) {
				int s = calls[depth - 1];
				if (edge[s] < m.states[s].length) {
					int t = m.states[s][edge[s] + 1];
					edge[s] += 2;
					if (t < 0)
						continue;
					if (num[t] < 0) {
						num[t] = low[t] = counter++;
						stack[sp++] = t;
						onStack[t] = true;
						calls[depth++] = t;
					} else if (onStack[t])
						low[s] = Math.min(low[s], num[t]);
					continue;
				}
				depth--;
				if (depth > 0)
					low[calls[depth - 1]] = Math.min(low[calls[depth - 1]], low[s]);
				if (low[s] == num[s]) {
					int t;
					do {
						t = stack[--sp];
						onStack[t] = false;
						comp[t] = ncomp;
					} while (t != s);
					ncomp++;
				}
			}
		}
		return comp;
	}

	/** The visible actions of m marked in occurs (or not marked, when in is false), as "{a, b}". */
	private static String names(CompactState m, boolean[] occurs, boolean in) {
		String s = "";
		for (int a = 1; a < m.alphabet.length; a++)
			if (occurs[a] == in)
				s += (s.length() > 0 ? ", " : "") + m.alphabet[a];
		return "{" + s + "}";
	}

	/** The actions of a shortest cycle from s back to s within its component (tau included). */
	private static Vector cycleIn(CompactState m, int[] comp, int s) {
		int n = m.maxStates;
		int[] from = new int[n];
		int[] by = new int[n];
		Arrays.fill(from, -2);
		int[] queue = new int[n];
		int size = 0;
		for (int k = 0; k < m.states[s].length; k += 2) {
			int t = m.states[s][k + 1];
			if (t >= 0 && comp[t] == comp[s] && from[t] == -2) {
				from[t] = -1;
				by[t] = m.states[s][k];
				queue[size++] = t;
			}
		}
		for (int q = 0; q < size && from[s] == -2; q++)
			for (int k = 0; k < m.states[queue[q]].length; k += 2) {
				int t = m.states[queue[q]][k + 1];
				if (t >= 0 && comp[t] == comp[s] && from[t] == -2) {
					from[t] = queue[q];
					by[t] = m.states[queue[q]][k];
					queue[size++] = t;
				}
			}
		Vector cycle = new Vector();
		int t = s;
		do {
			cycle.add(0, m.alphabet[by[t]]);
			t = from[t];
		} while (t >= 0);
		return cycle;
	}
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// the algorithms on labelled transition systems that the compiler and CompositeState share.
package ic.doc.ltsa.lts;

import ic.doc.ltsa.common.infra.LTSException;

import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

final class LTSOps {
	private LTSOps() {
	}

	/**
	 * Parallel composition of the machines: shared actions synchronise; then the hidden actions
	 * (an entry hides the action of that name and every action it prefixes) become tau, or with
	 * exposeNotHide every action not so named does; then determinised and made a property when
	 * asked. The result is named name.
	 * <p>
	 * The composite is END when every component is at its END; a component with no END that has
	 * transitions to ERROR (a property) is not waited for. All such states are one END state,
	 * which does not move.
	 */
	static CompactState compose(String name, Vector machines, Collection hidden, boolean exposeNotHide,
			boolean deterministic, boolean property) throws LTSException {
		Product p = new Product(machines);
		p.explore();

		// hiding: hidden actions become tau and leave the alphabet
		int[] relabel = new int[p.names.size()];
		ArrayList alpha = new ArrayList();
		alpha.add("tau");
		for (int g = 1; g < relabel.length; g++) {
			String a = (String) p.names.get(g);
			if (isHidden(a, hidden) == exposeNotHide) {
				relabel[g] = alpha.size();
				alpha.add(a);
			}
		}
		int[][] states = new int[p.vectors.size()][];
		for (int s = 0; s < states.length; s++) {
			IntList out = (IntList) p.trans.get(s);
			IntList res = new IntList();
			for (int k = 0; k < out.size; k += 2)
				res.addPairOnce(relabel[out.data[k]], out.data[k + 1]);
			states[s] = res.toArray();
		}
		CompactState c = new CompactState(name, (String[]) alpha.toArray(new String[0]), states, p.end);
		if (deterministic || property)
			c = determinise(c);
		if (property)
			c = makeProperty(c);
		return c;
	}

	/** True when a is named by an entry of hidden: equal to it, or prefixed by it and "." or "[". */
	private static boolean isHidden(String a, Collection hidden) {
		if (hidden == null)
			return false;
		for (Iterator it = hidden.iterator(); it.hasNext();) {
			String h = String.valueOf(it.next());
			if (a.equals(h) || a.startsWith(h + ".") || a.startsWith(h + "["))
				return true;
		}
		return false;
	}

	/** The reachable states of the synchronous product of some machines. */
	private static final class Product {
		final CompactState[] m;
		/** The union alphabet, "tau" first. */
		final ArrayList names = new ArrayList();
		/** map[i][local action of machine i] = its index in names. */
		final int[][] map;
		/** users[g] = the machines whose alphabet has action g. */
		final int[][] users;
		/** Whether the composite waits for machine i to reach its END. */
		final boolean[] waitEnd;
		boolean canEnd;
		final HashMap index = new HashMap();
		/** The component states of each product state, and its transitions (IntList). */
		final ArrayList vectors = new ArrayList();
		final ArrayList trans = new ArrayList();
		int end = -1;

		Product(Vector machines) {
			int n = machines.size();
			m = new CompactState[n];
			machines.toArray(m);
			HashMap where = new HashMap();
			names.add("tau");
			map = new int[n][];
			for (int i = 0; i < n; i++) {
				map[i] = new int[m[i].alphabet.length];
				for (int a = 1; a < m[i].alphabet.length; a++) {
					Integer g = (Integer) where.get(m[i].alphabet[a]);
					if (g == null) {
						g = Integer.valueOf(names.size());
						where.put(m[i].alphabet[a], g);
						names.add(m[i].alphabet[a]);
					}
					map[i][a] = g.intValue();
				}
			}
			IntList[] u = new IntList[names.size()];
			for (int g = 0; g < u.length; g++)
				u[g] = new IntList();
			for (int i = 0; i < n; i++)
				for (int a = 1; a < map[i].length; a++)
					if (!u[map[i][a]].contains(i))
						u[map[i][a]].add(i);
			users = new int[u.length][];
			for (int g = 0; g < u.length; g++)
				users[g] = u[g].toArray();
			waitEnd = new boolean[n];
			for (int i = 0; i < n; i++) {
				waitEnd[i] = m[i].endState >= 0 || !m[i].hasERROR();
				canEnd |= m[i].endState >= 0;
			}
		}

		void explore() {
			target(new int[m.length]);
			for (int s = 0; s < vectors.size(); s++) {
				int[] v = (int[]) vectors.get(s);
				IntList out = new IntList();
				trans.add(out);
				if (s == end)
					continue;
				BitSet tried = new BitSet();
				for (int i = 0; i < m.length; i++) {
					int[] tr = m[i].states[v[i]];
					for (int k = 0; k < tr.length; k += 2) {
						int g = map[i][tr[k]];
						if (g == 0) {
							int[] w = v.clone();
							w[i] = tr[k + 1];
							out.addPairOnce(0, tr[k + 1] == CompactState.ERROR ? CompactState.ERROR : target(w));
						} else if (!tried.get(g)) {
							tried.set(g);
							sync(g, v, out);
						}
					}
				}
			}
		}

		/** Adds the moves of v on action g: every machine having g moves, in every combination. */
		private void sync(int g, int[] v, IntList out) {
			int[] who = users[g];
			int[][] targets = new int[who.length][];
			for (int j = 0; j < who.length; j++) {
				IntList t = new IntList();
				int[] tr = m[who[j]].states[v[who[j]]];
				for (int k = 0; k < tr.length; k += 2)
					if (map[who[j]][tr[k]] == g && !t.contains(tr[k + 1]))
						t.add(tr[k + 1]);
				if (t.size == 0)
					return;
				targets[j] = t.toArray();
			}
			int[] pick = new int[who.length];
			while (true) {
				int[] w = v.clone();
				boolean error = false;
				for (int j = 0; j < who.length; j++) {
					w[who[j]] = targets[j][pick[j]];
					error |= w[who[j]] == CompactState.ERROR;
				}
				out.addPairOnce(g, error ? CompactState.ERROR : target(w));
				int j = 0;
				while (j < who.length && ++pick[j] == targets[j].length)
					pick[j++] = 0;
				if (j == who.length)
					return;
			}
		}

		/** The number of product state w, added when new; every END state is the one END state. */
		private int target(int[] w) {
			boolean isEnd = canEnd;
			for (int i = 0; i < m.length && isEnd; i++)
				isEnd = !waitEnd[i] || w[i] == m[i].endState;
			if (isEnd && end >= 0)
				return end;
			IntBuffer key = IntBuffer.wrap(w);
			Integer s = (Integer) index.get(key);
			if (s != null)
				return s.intValue();
			index.put(key, Integer.valueOf(vectors.size()));
			vectors.add(w);
			if (isEnd)
				end = vectors.size() - 1;
			return vectors.size() - 1;
		}
	}

	/** The states reachable from the given ones by tau steps, themselves included; bit n stands for ERROR. */
	private static BitSet closure(CompactState m, BitSet from) {
		int n = m.states.length;
		BitSet seen = (BitSet) from.clone();
		IntList todo = new IntList();
		for (int s = from.nextSetBit(0); s >= 0 && s < n; s = from.nextSetBit(s + 1))
			todo.add(s);
		while (todo.size > 0) {
			int[] tr = m.states[todo.data[--todo.size]];
			for (int k = 0; k < tr.length; k += 2)
				if (tr[k] == 0) {
					int t = tr[k + 1] == CompactState.ERROR ? n : tr[k + 1];
					if (!seen.get(t)) {
						seen.set(t);
						if (t < n)
							todo.add(t);
					}
				}
		}
		return seen;
	}

	/**
	 * A deterministic machine with the same traces (tau removed), by subset construction. A set
	 * that may reach ERROR is ERROR; a set holding the END state and no state with a visible move
	 * is the END state.
	 */
	static CompactState determinise(CompactState m) {
		int n = m.states.length;
		int na = m.alphabet.length;
		boolean[] moves = new boolean[n];
		for (int s = 0; s < n; s++)
			for (int k = 0; k < m.states[s].length && !moves[s]; k += 2)
				moves[s] = m.states[s][k] != 0;
		BitSet endSet = new BitSet();
		if (m.endState >= 0)
			endSet.set(m.endState);
		HashMap index = new HashMap();
		ArrayList sets = new ArrayList();
		BitSet init = new BitSet();
		init.set(0);
		init = closure(m, init);
		init.clear(n);
		sets.add(canonical(init, m, moves, endSet));
		index.put(sets.get(0), Integer.valueOf(0));
		ArrayList trans = new ArrayList();
		for (int d = 0; d < sets.size(); d++) {
			BitSet set = (BitSet) sets.get(d);
			BitSet[] next = new BitSet[na];
			for (int s = set.nextSetBit(0); s >= 0; s = set.nextSetBit(s + 1))
				for (int k = 0; k < m.states[s].length; k += 2) {
					int a = m.states[s][k];
					int t = m.states[s][k + 1];
					if (a == 0)
						continue;
					if (next[a] == null)
						next[a] = new BitSet();
					next[a].set(t == CompactState.ERROR ? n : t);
				}
			IntList out = new IntList();
			for (int a = 1; a < na; a++) {
				if (next[a] == null)
					continue;
				BitSet t = closure(m, next[a]);
				if (t.get(n)) {
					out.addPair(a, CompactState.ERROR);
					continue;
				}
				t = canonical(t, m, moves, endSet);
				Integer i = (Integer) index.get(t);
				if (i == null) {
					i = Integer.valueOf(sets.size());
					index.put(t, i);
					sets.add(t);
				}
				out.addPair(a, i.intValue());
			}
			trans.add(out.toArray());
		}
		Integer end = (Integer) index.get(endSet);
		return new CompactState(m.name, m.alphabet, (int[][]) trans.toArray(new int[0][]),
				m.endState >= 0 && end != null ? end.intValue() : -1);
	}

	private static BitSet canonical(BitSet set, CompactState m, boolean[] moves, BitSet endSet) {
		if (m.endState < 0 || !set.get(m.endState))
			return set;
		for (int s = set.nextSetBit(0); s >= 0; s = set.nextSetBit(s + 1))
			if (moves[s])
				return set;
		return endSet;
	}

	/** m (deterministic) completed so that any action of its alphabet it does not allow leads to ERROR. */
	static CompactState makeProperty(CompactState m) {
		int[][] states = new int[m.states.length][];
		for (int s = 0; s < states.length; s++) {
			IntList out = new IntList();
			boolean[] has = new boolean[m.alphabet.length];
			for (int k = 0; k < m.states[s].length; k += 2) {
				out.addPair(m.states[s][k], m.states[s][k + 1]);
				has[m.states[s][k]] = true;
			}
			for (int a = 1; a < has.length; a++)
				if (!has[a])
					out.addPair(a, CompactState.ERROR);
			states[s] = out.toArray();
		}
		return new CompactState(m.name, m.alphabet, states, m.endState);
	}

	/**
	 * The minimal machine observationally equivalent to m: states are split by their weak moves
	 * (tau* a tau*, and tau*) until stable, starting from END, ERROR and the rest apart; the
	 * transitions of m between the classes are kept, less tau steps within a class.
	 */
	static CompactState minimise(CompactState m) {
		int n = m.states.length;
		int err = n; // ERROR is state n here
		// tau[s] = the states reachable from s by tau steps, s included
		int[][] tau = new int[n + 1][];
		int[] seen = new int[n + 1];
		Arrays.fill(seen, -1);
		for (int s = 0; s <= n; s++) {
			IntList c = new IntList();
			c.add(s);
			seen[s] = s;
			for (int i = 0; i < c.size; i++)
				for (int k = 0; c.data[i] != err && k < m.states[c.data[i]].length; k += 2) {
					int t = m.states[c.data[i]][k + 1] == CompactState.ERROR ? err : m.states[c.data[i]][k + 1];
					if (m.states[c.data[i]][k] == 0 && seen[t] != s) {
						seen[t] = s;
						c.add(t);
					}
				}
			tau[s] = c.toArray();
		}
		// weak[s] = the moves tau* a tau* and tau* (action 0) of s, each as a * (n + 1) + target, sorted
		long[][] weak = new long[n + 1][];
		for (int s = 0; s <= n; s++) {
			long[] w = new long[16];
			int size = 0;
			for (int i = 0; i < tau[s].length; i++) {
				int p = tau[s][i];
				if (size == w.length)
					w = Arrays.copyOf(w, 2 * size);
				w[size++] = p;
				for (int k = 0; p != err && k < m.states[p].length; k += 2) {
					int a = m.states[p][k];
					int t = m.states[p][k + 1] == CompactState.ERROR ? err : m.states[p][k + 1];
					for (int j = 0; a != 0 && j < tau[t].length; j++) {
						if (size == w.length)
							w = Arrays.copyOf(w, 2 * size);
						w[size++] = (long) a * (n + 1) + tau[t][j];
					}
				}
			}
			Arrays.sort(w, 0, size);
			weak[s] = Arrays.copyOf(w, unique(w, 0, size));
		}
		int[] block = new int[n + 1];
		if (m.endState >= 0)
			block[m.endState] = 1;
		block[err] = 2;
		int count = 0;
		while (true) {
			HashMap sigs = new HashMap();
			int[] next = new int[n + 1];
			for (int s = 0; s <= n; s++) {
				long[] sig = new long[weak[s].length + 1];
				sig[0] = block[s];
				for (int k = 0; k < weak[s].length; k++)
					sig[k + 1] = weak[s][k] - weak[s][k] % (n + 1) + block[(int) (weak[s][k] % (n + 1))];
				Arrays.sort(sig, 1, sig.length);
				LongBuffer key = LongBuffer.wrap(sig, 0, unique(sig, 1, sig.length));
				Integer b = (Integer) sigs.get(key);
				if (b == null) {
					b = Integer.valueOf(sigs.size());
					sigs.put(key, b);
				}
				next[s] = b.intValue();
			}
			block = next;
			if (sigs.size() == count)
				break;
			count = sigs.size();
		}
		// number the classes by their first state, so that the class of state 0 is 0
		int[] number = new int[count];
		Arrays.fill(number, -2);
		number[block[err]] = CompactState.ERROR;
		int classes = 0;
		for (int s = 0; s < n; s++)
			if (number[block[s]] == -2)
				number[block[s]] = classes++;
		IntList[] out = new IntList[classes];
		for (int c = 0; c < classes; c++)
			out[c] = new IntList();
		for (int s = 0; s < n; s++) {
			int from = number[block[s]];
			for (int k = 0; k < m.states[s].length; k += 2) {
				int a = m.states[s][k];
				int t = m.states[s][k + 1] == CompactState.ERROR ? CompactState.ERROR : number[block[m.states[s][k + 1]]];
				if (a != 0 || t != from)
					out[from].addPairOnce(a, t);
			}
		}
		int[][] states = new int[classes][];
		for (int c = 0; c < classes; c++)
			states[c] = out[c].toArray();
		return new CompactState(m.name, m.alphabet, states, m.endState >= 0 ? number[block[m.endState]] : -1);
	}

	/** Removes repeats from the sorted a[from..to); returns the new end. */
	private static int unique(long[] a, int from, int to) {
		int u = from;
		for (int k = from; k < to; k++)
			if (k == from || a[k] != a[u - 1])
				a[u++] = a[k];
		return u;
	}

	/** A growable list of ints. */
	static final class IntList {
		int[] data = new int[8];
		int size;

		void add(int x) {
			if (size == data.length)
				data = Arrays.copyOf(data, 2 * size);
			data[size++] = x;
		}

		void addPair(int a, int t) {
			add(a);
			add(t);
		}

		/** Adds the pair {a, t} unless the list, read as pairs, has it. */
		void addPairOnce(int a, int t) {
			for (int k = 0; k < size; k += 2)
				if (data[k] == a && data[k + 1] == t)
					return;
			addPair(a, t);
		}

		boolean contains(int x) {
			for (int k = 0; k < size; k++)
				if (data[k] == x)
					return true;
			return false;
		}

		int[] toArray() {
			return Arrays.copyOf(data, size);
		}
	}
}

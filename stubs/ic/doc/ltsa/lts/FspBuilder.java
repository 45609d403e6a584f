// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// builds the labelled transition system of one FSP process definition by exploring the process
// terms reachable from its body. A state is a prefix or choice with its variable bindings and
// what follows it in sequential compositions, a state of an embedded compiled machine (another
// definition, composition or parallel step), STOP or END.
package ic.doc.ltsa.lts;

import ic.doc.ltsa.common.infra.LTSException;
import ic.doc.ltsa.lts.FspAst.*;
import ic.doc.ltsa.lts.FspEval.Env;

import java.util.Hashtable;
import java.util.Vector;

class FspBuilder {
	/** Larger unfoldings without an action are taken to be unguarded recursion. */
	private static final int MAX_UNFOLD = 1000;

	/** Deeper nesting of unfinished sequential compositions is taken to be unbounded. */
	private static final int MAX_SEQ_DEPTH = 200;

	/** What remains of sequential compositions: item index of seq onwards, then next. */
	private static class Cont {
		final Seq seq;

		final int index;

		final Env env;

		final Cont next;

		final int depth;

		final String key;

		Cont(Seq seq, int index, Env env, Cont next) {
			this.seq = seq;
			this.index = index;
			this.env = env;
			this.next = next;
			depth = next == null ? 1 : next.depth + 1;
			key = seq.id + "@" + index + "{" + env.key() + "}" + (next == null ? "" : next.key);
		}
	}

	private static final int CHOICE = 0, MSTATE = 1, STOP = 2, END = 3, ERROR = 4;

	/** A state (or, for ERROR, the error state). */
	private static class St {
		int kind;

		Choice node;

		Env env;

		CompactState m;

		int s;

		Cont cont;

		String key;
	}

	private final LTSCompiler compiler;

	private final FspEval eval;

	private final Hashtable index = new Hashtable();

	private final Vector states = new Vector();

	/** Per state: Vector of int[] {action, target}. */
	private final Vector transitions = new Vector();

	private final Vector alphabet = new Vector();

	private final Hashtable actionIndex = new Hashtable();

	private final Hashtable machineIds = new Hashtable();

	FspBuilder(LTSCompiler compiler, FspEval eval) {
		this.compiler = compiler;
		this.eval = eval;
		action("tau");
	}

	private int action(String name) {
		Integer i = (Integer) actionIndex.get(name);
		if (i == null) {
			i = Integer.valueOf(alphabet.size());
			alphabet.addElement(name);
			actionIndex.put(name, i);
		}
		return i.intValue();
	}

	private void extend(ProcDef d, Env env) throws LTSException {
		for (int i = 0; i < d.extensions.size(); i++) {
			Vector s = eval.set((SetExpr) d.extensions.elementAt(i), env);
			for (int k = 0; k < s.size(); k++)
				action((String) s.elementAt(k));
		}
	}

	/** The machine of process d with parameter bindings env, before its relabelling and hiding. */
	CompactState build(String name, ProcDef d, Env env) throws LTSException {
		extend(d, env);
		St init = normalize(((LocalDef) d.locals.elementAt(0)).body, env, null, 0);
		state(init);
		int endState = -1;
		for (int n = 0; n < states.size(); n++) {
			St st = (St) states.elementAt(n);
			Vector out = (Vector) transitions.elementAt(n);
			if (st.kind == END)
				endState = n;
			else if (st.kind == CHOICE) {
				for (int b = 0; b < st.node.branches.size(); b++) {
					Branch br = (Branch) st.node.branches.elementAt(b);
					if (br.guard != null && !FspEval.truth(eval.eval(br.guard, st.env), br.guard))
						continue;
					Vector acts = eval.label(br.label, st.env);
					for (int k = 0; k < acts.size(); k++) {
						Object[] a = (Object[]) acts.elementAt(k);
						St target = normalize(br.body, (Env) a[1], st.cont, 0);
						out.addElement(new int[] { action((String) a[0]), state(target) });
					}
				}
			} else if (st.kind == MSTATE) {
				int[] tr = st.m.states[st.s];
				for (int k = 0; k + 1 < tr.length; k += 2) {
					int a = action(st.m.alphabet[tr[k]]);
					int t = tr[k + 1] == CompactState.ERROR ? CompactState.ERROR
							: state(machineState(st.m, tr[k + 1], st.cont, 0));
					out.addElement(new int[] { a, t });
				}
			}
		}
		int[][] result = new int[states.size()][];
		for (int n = 0; n < result.length; n++) {
			Vector out = (Vector) transitions.elementAt(n);
			result[n] = new int[out.size() * 2];
			for (int k = 0; k < out.size(); k++) {
				int[] t = (int[]) out.elementAt(k);
				result[n][2 * k] = t[0];
				result[n][2 * k + 1] = t[1];
			}
		}
		String[] names = new String[alphabet.size()];
		alphabet.copyInto(names);
		return new CompactState(name, names, result, endState);
	}

	/** The number of st, adding it when new; ERROR gives CompactState.ERROR. */
	private int state(St st) {
		if (st.kind == ERROR)
			return CompactState.ERROR;
		Integer n = (Integer) index.get(st.key);
		if (n == null) {
			n = Integer.valueOf(states.size());
			index.put(st.key, n);
			states.addElement(st);
			transitions.addElement(new Vector());
		}
		return n.intValue();
	}

	private static St simple(int kind) {
		St st = new St();
		st.kind = kind;
		st.key = kind == STOP ? "STOP" : kind == END ? "END" : "ERROR";
		return st;
	}

	/** The state that term p (bindings env, followed by cont) stands for. */
	private St normalize(Proc p, Env env, Cont cont, int depth) throws LTSException {
		if (depth > MAX_UNFOLD)
			throw FspParser.error("unguarded recursion", p.pos);
		if (p instanceof Choice) {
			St st = new St();
			st.kind = CHOICE;
			st.node = (Choice) p;
			st.env = env;
			st.cont = cont;
			st.key = p.id + "{" + (env == null ? "" : env.key()) + "}" + (cont == null ? "" : cont.key);
			return st;
		}
		if (p instanceof Term) {
			String what = ((Term) p).what;
			if (what.equals("STOP"))
				return simple(STOP);
			if (what.equals("ERROR"))
				return simple(ERROR);
			return next(cont, depth);
		}
		if (p instanceof If) {
			If i = (If) p;
			if (FspEval.truth(eval.eval(i.cond, env), i.cond))
				return normalize(i.then, env, cont, depth + 1);
			return i.els == null ? simple(STOP) : normalize(i.els, env, cont, depth + 1);
		}
		if (p instanceof Seq) {
			Seq s = (Seq) p;
			Cont c = new Cont(s, 1, env, cont);
			if (c.depth > MAX_SEQ_DEPTH)
				throw FspParser.error("sequential composition nested without bound", p.pos);
			return normalize((Proc) s.items.elementAt(0), env, c, depth + 1);
		}
		if (p instanceof Par)
			return machineState(compiler.parallel((Par) p, env), 0, cont, depth + 1);
		return reference((Ref) p, env, cont, depth);
	}

	/** What follows a successful termination (END). */
	private St next(Cont cont, int depth) throws LTSException {
		if (cont == null)
			return simple(END);
		Proc item = (Proc) cont.seq.items.elementAt(cont.index);
		Cont rest = cont.index + 1 < cont.seq.items.size() ? new Cont(cont.seq, cont.index + 1, cont.env, cont.next)
				: cont.next;
		return normalize(item, cont.env, rest, depth + 1);
	}

	private St machineState(CompactState m, int s, Cont cont, int depth) throws LTSException {
		Integer id = (Integer) machineIds.get(m);
		if (id == null) {
			id = Integer.valueOf(machineIds.size());
			machineIds.put(m, id);
			for (int i = 1; i < m.alphabet.length; i++)
				action(m.alphabet[i]);
		}
		if (s == m.endState)
			return next(cont, depth);
		St st = new St();
		st.kind = MSTATE;
		st.m = m;
		st.s = s;
		st.cont = cont;
		st.key = "m" + id + ":" + s + (cont == null ? "" : cont.key);
		return st;
	}

	private St reference(Ref r, Env env, Cont cont, int depth) throws LTSException {
		Vector values = new Vector();
		for (int i = 0; i < r.indexes.size(); i++)
			values.addElement(eval.eval((Expr) r.indexes.elementAt(i), env));
		Vector args = new Vector();
		for (int i = 0; i < r.args.size(); i++)
			args.addElement(eval.eval((Expr) r.args.elementAt(i), env));
		if (r.scope != null && args.isEmpty()) {
			Env base = env == null ? null : env.base;
			boolean named = false;
			for (int i = 0; i < r.scope.locals.size(); i++) {
				LocalDef l = (LocalDef) r.scope.locals.elementAt(i);
				if (!l.name.equals(r.name) || l.indexes.size() != values.size())
					continue;
				named = true;
				Env e = base;
				boolean match = true;
				for (int k = 0; k < values.size() && match; k++) {
					Index x = (Index) l.indexes.elementAt(k);
					match = eval.matches(x, values.elementAt(k), e);
					if (x.var != null)
						e = FspEval.bind(e, x.var, values.elementAt(k));
				}
				if (match)
					return normalize(l.body, e, cont, depth + 1);
			}
			if (named)
				throw FspParser.error("index out of range: " + r.name + values, r.pos);
		}
		if (!values.isEmpty())
			throw FspParser.error("undefined local process " + r.name + values, r.pos);
		ProcDef d = compiler.processDef(r.name);
		if (d != null && d.plain()) {
			Env e = eval.params(d, args, r.pos);
			extend(d, e);
			return normalize(((LocalDef) d.locals.elementAt(0)).body, e, cont, depth + 1);
		}
		return machineState(compiler.machine(r.name, args, r.pos), 0, cont, depth + 1);
	}
}

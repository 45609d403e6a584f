// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// the FSP compiler. It parses FSP text, builds one machine per process and gathers the machines
// of a composition into a CompositeState.
package ic.doc.ltsa.lts;

import ic.doc.ltsa.common.iface.LTSInput;
import ic.doc.ltsa.common.iface.LTSOutput;
import ic.doc.ltsa.common.infra.LTSException;
import ic.doc.ltsa.lts.FspAst.*;
import ic.doc.ltsa.lts.FspEval.Env;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses the input once, on first use, then builds machines on demand. Each machine is cached by
 * its name and argument values, so a process used several times is built once, and a list of keys
 * under construction rejects recursive definitions. A composition is flattened into its component
 * machines by expanding groups and forall ranges. Process labels, shared labels, relabelling and
 * hiding are then applied to each machine in that order. Every kind of renaming goes through one
 * routine that maps each action index to a list of new names, keeps index 0 as tau and drops
 * duplicate transitions.
 */
public class LTSCompiler {
	private final LTSInput input;
	private final LTSOutput output;

	private FspParser defs;

	private FspEval eval;

	/** Compiled machines by name and arguments. */
	private final Hashtable machines = new Hashtable();

	/** Names being compiled, to report definitions that contain themselves. */
	private final Vector compiling = new Vector();

	public LTSCompiler(LTSInput input, LTSOutput output, String currentDirectory) {
		this.input = input;
		this.output = output;
	}

	private void doParse() throws LTSException {
		if (defs != null)
			return;
		FspParser p = new FspParser(FspLexer.tokenize(input));
		p.parseAll();
		defs = p;
		eval = new FspEval(p);
	}

	/** Fills the tables with the composition and process definitions, by name. */
	public void parse(Hashtable compositions, Hashtable processes) throws LTSException {
		doParse();
		compositions.putAll(defs.compositions);
		processes.putAll(defs.processes);
	}

	/**
	 * The composition called name; for any other name the last composition that the source
	 * defines, and for a source that defines none the composition DEFAULT of every process
	 * definition in parallel.
	 */
	public CompositeState compile(String name) throws LTSException {
		doParse();
		for (int i = 0; i < defs.warnings.size(); i++)
			output.outln((String) defs.warnings.elementAt(i));
		CompDef d = (CompDef) defs.compositions.get(name);
		if (d == null)
			for (Enumeration e = defs.compositions.elements(); e.hasMoreElements();) {
				CompDef c = (CompDef) e.nextElement();
				if (d == null || c.pos > d.pos)
					d = c;
			}
		CompositeState cs;
		Vector names = new Vector();
		if (d != null) {
			cs = composite(d, new Vector(), d.pos, names);
		} else {
			Vector ms = new Vector();
			for (int i = 0; i < defs.processOrder.size(); i++) {
				ProcDef p = (ProcDef) defs.processOrder.elementAt(i);
				ms.addElement(machine(p.name, new Vector(), p.pos));
			}
			cs = new CompositeState("DEFAULT", ms);
			cs.hidden = new Vector();
		}
		return cs;
	}

	ProcDef processDef(String name) {
		return (ProcDef) defs.processes.get(name);
	}

	/**
	 * The machine of process or composition name with the given argument values: a composition is
	 * composed into one machine, and one of no components behaves as END.
	 */
	CompactState machine(String name, Vector args, int pos) throws LTSException {
		String key = args.isEmpty() ? name : name + "(" + join(args, ",") + ")";
		CompactState m = (CompactState) machines.get(key);
		if (m != null)
			return m;
		if (compiling.contains(key))
			throw FspParser.error(name + " is defined in terms of itself", pos);
		compiling.addElement(key);
		try {
			ProcDef p = processDef(name);
			CompDef c = (CompDef) defs.compositions.get(name);
			if (p != null)
				m = process(key, p, eval.params(p, args, pos));
			else if (c != null) {
				CompositeState cs = composite(c, args, pos, new Vector());
				if (cs.machines.isEmpty())
					m = new CompactState(key, new String[] { "tau" }, new int[][] { {} }, 0);
				else {
					m = cs.composeMachines();
					m.name = key;
				}
			} else
				throw FspParser.error("undefined process " + name, pos);
		} finally {
			compiling.removeElement(key);
		}
		machines.put(key, m);
		return m;
	}

	/** The machines of the references of p composed in parallel into one machine. */
	CompactState parallel(Par p, Env env) throws LTSException {
		Vector ms = new Vector(), names = new Vector();
		for (int i = 0; i < p.items.size(); i++) {
			Ref r = (Ref) p.items.elementAt(i);
			Vector args = new Vector();
			for (int k = 0; k < r.args.size(); k++)
				args.addElement(eval.eval((Expr) r.args.elementAt(k), env));
			ms.addElement(machine(r.name, args, r.pos));
			names.addElement(r.name + (args.isEmpty() ? "" : "(" + join(args, ",") + ")"));
		}
		String key = "(" + join(names, " || ") + ")";
		CompactState m = (CompactState) machines.get(key);
		if (m == null) {
			CompositeState cs = new CompositeState(key, ms);
			cs.hidden = new Vector();
			m = cs.composeMachines();
			machines.put(key, m);
		}
		return m;
	}

	private static String join(Vector v, String sep) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
			b.append(i == 0 ? "" : sep).append(v.elementAt(i));
		return b.toString();
	}

	private CompactState process(String name, ProcDef d, Env env) throws LTSException {
		CompactState m = new FspBuilder(this, eval).build(name, d, env);
		m = relabel(m, relabelling(d.relabels, env));
		if (d.hide != null)
			m = hide(m, eval.set(d.hide, env), d.expose);
		if (d.minimal)
			m = LTSOps.minimise(m);
		if ((d.deterministic || d.property) && !deterministic(m))
			m = LTSOps.determinise(m);
		if (d.property)
			m = LTSOps.makeProperty(m);
		m.name = name;
		output.outln("Compiled: " + name);
		return m;
	}

	/** The composition d; names receives a description of each machine. */
	private CompositeState composite(CompDef d, Vector args, int pos, Vector names) throws LTSException {
		Env env = eval.params(d, args, pos);
		Vector ms = new Vector();
		components(d.body, env, ms, names);
		String[][] pairs = relabelling(d.relabels, env);
		for (int i = 0; i < ms.size(); i++)
			ms.setElementAt(relabel((CompactState) ms.elementAt(i), pairs), i);
		CompositeState cs = new CompositeState(d.name, ms);
		cs.hidden = d.hide == null ? new Vector() : eval.set(d.hide, env);
		cs.exposeNotHide = d.hide != null && d.expose;
		cs.isProperty = d.property;
		cs.isDeterministic = d.deterministic;
		return cs;
	}

	private void components(CompItem c, Env env, Vector out, Vector names) throws LTSException {
		if (!c.foralls.isEmpty()) {
			forall(c, 0, env, out, names);
			return;
		}
		Vector ms = new Vector(), ns = new Vector();
		if (c.group != null)
			for (int i = 0; i < c.group.size(); i++)
				components((CompItem) c.group.elementAt(i), env, ms, ns);
		else {
			Vector args = new Vector();
			for (int i = 0; i < c.args.size(); i++)
				args.addElement(eval.eval((Expr) c.args.elementAt(i), env));
			ms.addElement(machine(c.name, args, c.pos));
			ns.addElement(c.name + (args.isEmpty() ? "" : "(" + join(args, ",") + ")"));
		}
		if (c.hide != null && ms.size() > 1) {
			// hiding applies to the group as a whole, so the group is composed first
			CompositeState g = new CompositeState("(" + join(ns, " || ") + ")", ms);
			g.hidden = new Vector();
			CompactState m = g.composeMachines();
			ms = new Vector();
			ms.addElement(m);
			ns = new Vector();
			ns.addElement(g.name);
		}
		String[][] pairs = relabelling(c.relabels, env);
		Vector prefixes = c.prefix == null ? null : strings(eval.label(c.prefix, env));
		Vector shares = c.share == null ? null : strings(eval.label(c.share, env));
		for (int i = 0; i < ms.size(); i++) {
			CompactState m = (CompactState) ms.elementAt(i);
			String n = (String) ns.elementAt(i);
			Vector labels = prefixes == null ? new Vector() : prefixes;
			if (prefixes == null)
				labels.addElement(null);
			for (int k = 0; k < labels.size(); k++) {
				CompactState lm = m;
				String ln = n;
				if (labels.elementAt(k) != null) {
					lm = prefix(lm, new Vector(labels.subList(k, k + 1)));
					ln = labels.elementAt(k) + ":" + ln;
				}
				if (shares != null) {
					lm = prefix(lm, shares);
					ln = "{" + join(shares, ",") + "}::" + ln;
				}
				lm = relabel(lm, pairs);
				if (c.hide != null)
					lm = hide(lm, eval.set(c.hide, env), c.expose);
				if (lm != m)
					lm.name = ln;
				out.addElement(lm);
				names.addElement(ln);
			}
		}
	}

	private void forall(CompItem c, int i, Env env, Vector out, Vector names) throws LTSException {
		if (i == c.foralls.size()) {
			for (int k = 0; k < c.group.size(); k++)
				components((CompItem) c.group.elementAt(k), env, out, names);
			return;
		}
		Index x = (Index) c.foralls.elementAt(i);
		Vector d = eval.domain(x, env);
		if (d == null || x.var == null)
			throw FspParser.error("forall needs a variable and a range", x.pos);
		for (int k = 0; k < d.size(); k++)
			forall(c, i + 1, FspEval.bind(env, x.var, d.elementAt(k)), out, names);
	}

	private static Vector strings(Vector labels) {
		Vector s = new Vector();
		for (int i = 0; i < labels.size(); i++)
			s.addElement(((Object[]) labels.elementAt(i))[0]);
		return s;
	}

	/** The relabelling as {old, new} pairs. */
	private String[][] relabelling(Vector relabels, Env env) throws LTSException {
		Vector pairs = new Vector();
		for (int i = 0; i < relabels.size(); i++) {
			Relabel r = (Relabel) relabels.elementAt(i);
			Vector to = eval.label(r.to, env);
			for (int k = 0; k < to.size(); k++) {
				Object[] t = (Object[]) to.elementAt(k);
				Vector from = eval.label(r.from, (Env) t[1]);
				for (int j = 0; j < from.size(); j++)
					pairs.addElement(new String[] { (String) ((Object[]) from.elementAt(j))[0], (String) t[0] });
			}
		}
		String[][] result = new String[pairs.size()][];
		pairs.copyInto(result);
		return result;
	}

	/** Does prefix p name action a (a is p, or p followed by a dot and more)? */
	private static boolean names(String p, String a) {
		return a.startsWith(p) && (a.length() == p.length() || a.charAt(p.length()) == '.');
	}

	/** Each action renamed by the longest matching old name of pairs to each of its new names. */
	private static CompactState relabel(CompactState m, String[][] pairs) {
		if (pairs.length == 0)
			return m;
		String[][] images = new String[m.alphabet.length][];
		images[0] = new String[] { "tau" };
		for (int a = 1; a < images.length; a++) {
			String name = m.alphabet[a];
			int longest = -1;
			Vector img = new Vector();
			for (int i = 0; i < pairs.length; i++) {
				String old = pairs[i][0];
				if (!names(old, name) || old.length() < longest)
					continue;
				if (old.length() > longest)
					img.clear();
				longest = old.length();
				String n = pairs[i][1] + name.substring(old.length());
				if (!img.contains(n))
					img.addElement(n);
			}
			if (img.isEmpty())
				img.addElement(name);
			images[a] = new String[img.size()];
			img.copyInto(images[a]);
		}
		return rename(m, images);
	}

	/** Actions named by set become tau (with expose, those not named by it). */
	private static CompactState hide(CompactState m, Vector set, boolean expose) {
		String[][] images = new String[m.alphabet.length][];
		for (int a = 0; a < images.length; a++) {
			boolean named = false;
			for (int i = 0; i < set.size() && !named; i++)
				named = names((String) set.elementAt(i), m.alphabet[a]);
			images[a] = new String[] { a == 0 || named != expose ? "tau" : m.alphabet[a] };
		}
		return rename(m, images);
	}

	/** Each action a (not tau) becomes p.a for every p of prefixes. */
	private static CompactState prefix(CompactState m, Vector prefixes) {
		String[][] images = new String[m.alphabet.length][];
		images[0] = new String[] { "tau" };
		for (int a = 1; a < images.length; a++) {
			images[a] = new String[prefixes.size()];
			for (int i = 0; i < prefixes.size(); i++)
				images[a][i] = prefixes.elementAt(i) + "." + m.alphabet[a];
		}
		return rename(m, images);
	}

	/** A copy of m in which action a becomes every name of images[a] ("tau" for tau). */
	private static CompactState rename(CompactState m, String[][] images) {
		Vector alphabet = new Vector();
		alphabet.addElement("tau");
		int[][] map = new int[images.length][];
		for (int a = 0; a < images.length; a++) {
			map[a] = new int[images[a].length];
			for (int i = 0; i < images[a].length; i++) {
				int k = alphabet.indexOf(images[a][i]);
				if (k < 0) {
					k = alphabet.size();
					alphabet.addElement(images[a][i]);
				}
				map[a][i] = k;
			}
		}
		int[][] states = new int[m.states.length][];
		for (int s = 0; s < states.length; s++) {
			int[] tr = m.states[s];
			Vector out = new Vector();
			HashSet seen = new HashSet();
			for (int k = 0; k + 1 < tr.length; k += 2)
				for (int i = 0; i < map[tr[k]].length; i++)
					if (seen.add(map[tr[k]][i] + "," + tr[k + 1])) {
						out.addElement(Integer.valueOf(map[tr[k]][i]));
						out.addElement(Integer.valueOf(tr[k + 1]));
					}
			states[s] = new int[out.size()];
			for (int k = 0; k < states[s].length; k++)
				states[s][k] = ((Integer) out.elementAt(k)).intValue();
		}
		String[] names = new String[alphabet.size()];
		alphabet.copyInto(names);
		return new CompactState(m.name, names, states, m.endState);
	}

	private static boolean deterministic(CompactState m) {
		for (int s = 0; s < m.states.length; s++) {
			HashSet seen = new HashSet();
			for (int k = 0; k < m.states[s].length; k += 2)
				if (m.states[s][k] == 0 || !seen.add(Integer.valueOf(m.states[s][k])))
					return false;
		}
		return true;
	}
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// evaluation of FSP expressions, action labels and sets against the constants, ranges and sets
// the parser collected. Values are Integer or String (label constants and set elements).
package ic.doc.ltsa.lts;

import ic.doc.ltsa.common.infra.LTSException;
import ic.doc.ltsa.lts.FspAst.*;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Evaluates parsed expressions, labels and index ranges against the parser's tables. Local
 * variables live in an immutable chain of Env nodes that callers extend with bind. Named constants
 * and sets are evaluated with no local bindings, and a shared list of names under evaluation turns
 * self-reference into an error. Named sets are cached once computed. Labels expand depth-first
 * across their parts, so an indexed part multiplies the actions and binds its variable for the
 * parts after it and for the caller's later use.
 */
class FspEval {
	/**
	 * Variable bindings, innermost first. A node with a null name marks the bottom of a process
	 * instance's bindings (its parameters lie below it); base points at that node.
	 */
	static class Env {
		final String name;

		final Object value;

		final Env next, base;

		private String key;

		Env(String name, Object value, Env next) {
			this.name = name;
			this.value = value;
			this.next = next;
			this.base = name == null ? this : (next == null ? null : next.base);
		}

		/** The bindings as text, each name once: two Envs with the same key bind alike. */
		String key() {
			if (key == null) {
				StringBuffer b = new StringBuffer();
				Vector seen = new Vector();
				for (Env e = this; e != null; e = e.next)
					if (e.name != null && !seen.contains(e.name)) {
						seen.addElement(e.name);
						b.append(e.name).append('=').append(e.value).append(';');
					}
				key = b.toString();
			}
			return key;
		}
	}

	private final FspParser defs;

	private final Hashtable setCache = new Hashtable();

	private final Vector evaluating = new Vector();

	FspEval(FspParser defs) {
		this.defs = defs;
	}

	static Env bind(Env env, String name, Object value) {
		return new Env(name, value, env);
	}

	private static Object lookup(Env env, String name) {
		for (Env e = env; e != null; e = e.next)
			if (name.equals(e.name))
				return e.value;
		return null;
	}

	/** The bindings of a definition's parameters: args (Object values) first, defaults after. */
	Env params(FspAst.Def d, Vector args, int pos) throws LTSException {
		if (args.size() > d.paramNames.size())
			throw FspParser.error("too many arguments for " + d.name, pos);
		Env env = null;
		for (int i = 0; i < d.paramNames.size(); i++) {
			Object v = i < args.size() ? args.elementAt(i) : eval((Expr) d.paramDefaults.elementAt(i), null);
			env = bind(env, (String) d.paramNames.elementAt(i), v);
		}
		return new Env(null, null, env);
	}

	Object eval(Expr e, Env env) throws LTSException {
		if (e.op.equals("int") || e.op.equals("label"))
			return e.value;
		if (e.op.equals("name")) {
			Object v = lookup(env, e.name);
			if (v != null)
				return v;
			Expr c = (Expr) defs.consts.get(e.name);
			if (c == null)
				throw FspParser.error("undefined " + (Character.isUpperCase(e.name.charAt(0)) ? "constant " : "variable ")
						+ e.name, e.pos);
			if (evaluating.contains(e.name))
				throw FspParser.error("constant " + e.name + " defined in terms of itself", e.pos);
			evaluating.addElement(e.name);
			try {
				return eval(c, null);
			} finally {
				evaluating.removeElement(e.name);
			}
		}
		if (e.op.equals("&&"))
			return truth(eval(e.a, env), e.a) && truth(eval(e.b, env), e.b) ? Integer.valueOf(1) : Integer.valueOf(0);
		if (e.op.equals("||"))
			return truth(eval(e.a, env), e.a) || truth(eval(e.b, env), e.b) ? Integer.valueOf(1) : Integer.valueOf(0);
		if (e.op.equals("!"))
			return truth(eval(e.a, env), e.a) ? Integer.valueOf(0) : Integer.valueOf(1);
		if (e.op.equals("neg"))
			return Integer.valueOf(-integer(eval(e.a, env), e.a));
		Object a = eval(e.a, env), b = eval(e.b, env);
		if (e.op.equals("=="))
			return Integer.valueOf(a.equals(b) ? 1 : 0);
		if (e.op.equals("!="))
			return Integer.valueOf(a.equals(b) ? 0 : 1);
		int x = integer(a, e.a), y = integer(b, e.b);
		if ((e.op.equals("/") || e.op.equals("%")) && y == 0)
			throw FspParser.error("division by zero", e.pos);
		int r;
		if (e.op.equals("+"))
			r = x + y;
		else if (e.op.equals("-"))
			r = x - y;
		else if (e.op.equals("*"))
			r = x * y;
		else if (e.op.equals("/"))
			r = x / y;
		else if (e.op.equals("%"))
			r = x % y;
		else if (e.op.equals("<"))
			r = x < y ? 1 : 0;
		else if (e.op.equals("<="))
			r = x <= y ? 1 : 0;
		else if (e.op.equals(">"))
			r = x > y ? 1 : 0;
		else
			r = x >= y ? 1 : 0;
		return Integer.valueOf(r);
	}

	static int integer(Object v, Expr e) throws LTSException {
		if (!(v instanceof Integer))
			throw FspParser.error("integer expected, found label " + v, e.pos);
		return ((Integer) v).intValue();
	}

	static boolean truth(Object v, Expr e) throws LTSException {
		return integer(v, e) != 0;
	}

	/**
	 * The values an index stands for when it is a range or set (lo..hi, {..}, or the name of a
	 * range or set); null when it is a single value.
	 */
	Vector domain(Index x, Env env) throws LTSException {
		Vector values = new Vector();
		if (x.set != null) {
			values.addAll(set(x.set, env));
		} else if (x.lo != null) {
			range(x.lo, x.hi, env, values);
		} else if (x.expr.op.equals("name") && lookup(env, x.expr.name) == null
				&& (defs.ranges.containsKey(x.expr.name) || defs.sets.containsKey(x.expr.name))) {
			Index r = (Index) defs.ranges.get(x.expr.name);
			if (r != null)
				range(r.lo, r.hi, null, values);
			else
				values.addAll(namedSet(x.expr.name, x.pos));
		} else {
			if (x.var != null)
				throw FspParser.error(x.expr.op.equals("name") && lookup(env, x.expr.name) == null
						&& !defs.consts.containsKey(x.expr.name) ? "undefined range " + x.expr.name
						: "range or set expected", x.pos);
			return null;
		}
		return values;
	}

	private void range(Expr lo, Expr hi, Env env, Vector values) throws LTSException {
		int l = integer(eval(lo, env), lo), h = integer(eval(hi, env), hi);
		for (int i = l; i <= h; i++)
			values.addElement(Integer.valueOf(i));
	}

	/** Does value v lie in index x (its domain, or its single value)? */
	boolean matches(Index x, Object v, Env env) throws LTSException {
		Expr lo = x.lo, hi = x.hi;
		if (lo == null && x.set == null && x.expr.op.equals("name") && lookup(env, x.expr.name) == null
				&& defs.ranges.containsKey(x.expr.name)) {
			lo = ((Index) defs.ranges.get(x.expr.name)).lo;
			hi = ((Index) defs.ranges.get(x.expr.name)).hi;
			env = null;
		}
		if (lo != null)
			return v instanceof Integer && integer(eval(lo, env), lo) <= ((Integer) v).intValue()
					&& ((Integer) v).intValue() <= integer(eval(hi, env), hi);
		Vector d = domain(x, env);
		return d == null ? eval(x.expr, env).equals(v) : d.contains(v);
	}

	/** The actions a label stands for, each as Object[] {String name, Env with its binders bound}. */
	Vector label(Label l, Env env) throws LTSException {
		Vector out = new Vector();
		expand(l, 0, "", env, out);
		return out;
	}

	private void expand(Label l, int i, String prefix, Env env, Vector out) throws LTSException {
		if (i == l.parts.size()) {
			out.addElement(new Object[] { prefix, env });
			return;
		}
		Object part = l.parts.elementAt(i);
		if (part instanceof String) {
			expand(l, i + 1, join(prefix, (String) part), env, out);
		} else if (part instanceof SetRef) {
			Vector s = namedSet(((SetRef) part).name, ((SetRef) part).pos);
			for (int k = 0; k < s.size(); k++)
				expand(l, i + 1, join(prefix, (String) s.elementAt(k)), env, out);
		} else if (part instanceof SetExpr) {
			Vector s = set((SetExpr) part, env);
			for (int k = 0; k < s.size(); k++)
				expand(l, i + 1, join(prefix, (String) s.elementAt(k)), env, out);
		} else {
			Index x = (Index) part;
			Vector d = domain(x, env);
			if (d == null)
				expand(l, i + 1, join(prefix, eval(x.expr, env).toString()), env, out);
			else
				for (int k = 0; k < d.size(); k++) {
					Object v = d.elementAt(k);
					expand(l, i + 1, join(prefix, v.toString()), x.var == null ? env : bind(env, x.var, v), out);
				}
		}
	}

	private static String join(String prefix, String s) {
		return prefix.length() == 0 ? s : prefix + "." + s;
	}

	/** The action names of a set, without repeats, in order. */
	Vector set(SetExpr s, Env env) throws LTSException {
		Vector out = new Vector();
		for (int i = 0; i < s.elems.size(); i++) {
			Vector l = label((Label) s.elems.elementAt(i), env);
			for (int k = 0; k < l.size(); k++) {
				String a = (String) ((Object[]) l.elementAt(k))[0];
				if (!out.contains(a))
					out.addElement(a);
			}
		}
		return out;
	}

	Vector namedSet(String name, int pos) throws LTSException {
		Vector v = (Vector) setCache.get(name);
		if (v != null)
			return v;
		SetExpr s = (SetExpr) defs.sets.get(name);
		if (s == null)
			throw FspParser.error("undefined set " + name, pos);
		if (evaluating.contains(name))
			throw FspParser.error("set " + name + " defined in terms of itself", pos);
		evaluating.addElement(name);
		try {
			v = set(s, null);
		} finally {
			evaluating.removeElement(name);
		}
		setCache.put(name, v);
		return v;
	}
}

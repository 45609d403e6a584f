// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// the recursive-descent parser for FSP, building the syntax tree of FspAst.
package ic.doc.ltsa.lts;

import ic.doc.ltsa.common.infra.LTSException;
import ic.doc.ltsa.lts.FspAst.*;
import ic.doc.ltsa.lts.FspLexer.Token;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Walks the token list with a single cursor that never moves past the final EOF token, filling the
 * constant, range, set, process and composition tables as definitions are read. Process bodies are
 * parsed from sequence down through parallel composition to choices, prefixes, conditionals and
 * references, and each reference records the process definition being read. Expressions use one
 * precedence level per LEVELS row, all left-associative, with unary operators binding tightest. A
 * later definition of a name replaces the earlier one and adds a warning, while a name used for
 * both a process and a composition is an error.
 */
class FspParser {
	/** Name to Expr. */
	Hashtable consts = new Hashtable();

	/** Name to Index (lo..hi). */
	Hashtable ranges = new Hashtable();

	/** Name to SetExpr. */
	Hashtable sets = new Hashtable();

	/** Name to ProcDef / CompDef; the Vectors keep the order of definition. */
	Hashtable processes = new Hashtable(), compositions = new Hashtable();

	Vector processOrder = new Vector();

	/** Messages about definitions given again (the translators repeat identical ones). */
	Vector warnings = new Vector();

	private final Vector tokens;

	private int p;

	private ProcDef currentDef;

	FspParser(Vector tokens) {
		this.tokens = tokens;
	}

	private Token tok() {
		return (Token) tokens.elementAt(p);
	}

	private Token peek(int k) {
		return (Token) tokens.elementAt(Math.min(p + k, tokens.size() - 1));
	}

	private Token next() {
		Token t = tok();
		if (t.kind != FspLexer.EOF)
			p++;
		return t;
	}

	private boolean at(String s) {
		return tok().is(s);
	}

	private boolean accept(String s) {
		if (!at(s))
			return false;
		p++;
		return true;
	}

	static LTSException error(String msg, int pos) {
		return new LTSException(msg, Integer.valueOf(pos));
	}

	private LTSException unexpected(String expected) {
		return error(expected + " expected, found " + tok(), tok().pos);
	}

	private void expect(String s) throws LTSException {
		if (!accept(s))
			throw unexpected("'" + s + "'");
	}

	private Token expectKind(int kind, String what) throws LTSException {
		if (tok().kind != kind)
			throw unexpected(what);
		return next();
	}

	private boolean atKeyword(String[] words) {
		for (int i = 0; i < words.length; i++)
			if (tok().kind == FspLexer.LOWER && at(words[i]))
				return true;
		return false;
	}

	private static final String[] LABEL_KEYWORDS = { "when", "if", "then", "else", "forall" };

	private boolean atLabelStart() {
		Token t = tok();
		return (t.kind == FspLexer.LOWER && !atKeyword(LABEL_KEYWORDS)) || t.kind == FspLexer.QUOTED
				|| t.is("{");
	}

	/** At an action label that begins a prefix (one may start with a set name: S -> P)? */
	private boolean atPrefix() {
		return atLabelStart() || (tok().kind == FspLexer.UPPER && peek(1).is("->"));
	}

	// ---------------------------------------------------------------- definitions

	void parseAll() throws LTSException {
		while (tok().kind != FspLexer.EOF) {
			if (accept("const")) {
				Token n = expectKind(FspLexer.UPPER, "constant name");
				expect("=");
				consts.put(n.text, expr());
			} else if (accept("range")) {
				Token n = expectKind(FspLexer.UPPER, "range name");
				expect("=");
				Index r = new Index();
				r.pos = tok().pos;
				r.lo = expr();
				expect("..");
				r.hi = expr();
				ranges.put(n.text, r);
			} else if (accept("set")) {
				Token n = expectKind(FspLexer.UPPER, "set name");
				expect("=");
				sets.put(n.text, setExpr());
			} else if (accept("progress") || accept("menu")) {
				expectKind(FspLexer.UPPER, "name");
				while (accept("[")) {
					index();
					expect("]");
				}
				expect("=");
				setExpr();
			} else {
				boolean property = false, deterministic = false, minimal = false;
				while (true) {
					if (accept("property"))
						property = true;
					else if (accept("deterministic"))
						deterministic = true;
					else if (accept("minimal"))
						minimal = true;
					else
						break;
				}
				Def d;
				if (accept("||"))
					d = compDef();
				else if (tok().kind == FspLexer.UPPER)
					d = procDef();
				else
					throw unexpected("definition");
				d.property = property;
				d.deterministic = deterministic;
				d.minimal = minimal;
				continue;
			}
			accept(".");
		}
	}

	private void params(Def d) throws LTSException {
		if (!accept("("))
			return;
		do {
			d.paramNames.addElement(expectKind(FspLexer.UPPER, "parameter name").text);
			expect("=");
			d.paramDefaults.addElement(expr());
		} while (accept(","));
		expect(")");
	}

	private ProcDef procDef() throws LTSException {
		ProcDef d = new ProcDef();
		currentDef = d;
		Token n = next();
		d.pos = n.pos;
		d.name = n.text;
		params(d);
		expect("=");
		LocalDef main = new LocalDef();
		main.pos = n.pos;
		main.name = n.text;
		main.body = seqProc();
		d.locals.addElement(main);
		while (accept(",")) {
			LocalDef l = new LocalDef();
			Token ln = expectKind(FspLexer.UPPER, "local process name");
			l.pos = ln.pos;
			l.name = ln.text;
			while (accept("[")) {
				l.indexes.addElement(index());
				expect("]");
			}
			expect("=");
			l.body = seqProc();
			d.locals.addElement(l);
		}
		while (true) {
			if (accept("+")) {
				if (tok().kind == FspLexer.UPPER) {
					SetExpr s = new SetExpr();
					s.pos = tok().pos;
					s.elems.addElement(label());
					d.extensions.addElement(s);
				} else
					d.extensions.addElement(setExpr());
			} else if (!suffix(d.relabels, d, null))
				break;
		}
		expect(".");
		if (compositions.containsKey(d.name))
			throw error("duplicate definition of " + d.name, d.pos);
		Object old = processes.put(d.name, d);
		if (old == null)
			processOrder.addElement(d);
		else {
			processOrder.setElementAt(d, processOrder.indexOf(old));
			warnings.addElement("Warning: " + d.name + " defined again, the last definition is used");
		}
		return d;
	}

	/** Parses one of / \ @ into relabels and the hiding of d or c; false if none is next. */
	private boolean suffix(Vector relabels, Def d, CompItem c) throws LTSException {
		if (accept("/")) {
			expect("{");
			if (!at("}"))
				do {
					Relabel r = new Relabel();
					r.to = label();
					expect("/");
					r.from = label();
					relabels.addElement(r);
				} while (accept(","));
			expect("}");
		} else if (at("\\") || at("@")) {
			boolean expose = next().is("@");
			SetExpr s = setExpr();
			if (d != null) {
				d.hide = s;
				d.expose = expose;
			} else {
				c.hide = s;
				c.expose = expose;
			}
		} else
			return false;
		return true;
	}

	private CompDef compDef() throws LTSException {
		CompDef d = new CompDef();
		currentDef = null;
		Token n = expectKind(FspLexer.UPPER, "composition name");
		d.pos = n.pos;
		d.name = n.text;
		params(d);
		expect("=");
		if (at("(")) {
			d.body = new CompItem();
			d.body.pos = tok().pos;
			d.body.group = group();
		} else
			d.body = compItem(false);
		while (true) {
			// Priority sets after << or >> are read and ignored in this stub, whereas LTSA gives
			// the named actions high or low priority in the composition.
			if (accept("<<") || accept(">>"))
				setExpr();
			else if (!suffix(d.relabels, d, null))
				break;
		}
		expect(".");
		if (processes.containsKey(d.name))
			throw error("duplicate definition of " + d.name, d.pos);
		if (compositions.put(d.name, d) != null)
			warnings.addElement("Warning: " + d.name + " defined again, the last definition is used");
		return d;
	}

	private Vector group() throws LTSException {
		Vector items = new Vector();
		expect("(");
		if (!at(")"))
			do
				items.addElement(compItem(true));
			while (accept("||"));
		expect(")");
		return items;
	}

	private CompItem compItem(boolean inGroup) throws LTSException {
		CompItem c = new CompItem();
		c.pos = tok().pos;
		if (accept("forall")) {
			do {
				expect("[");
				c.foralls.addElement(index());
				expect("]");
			} while (at("["));
			CompItem inner = compItem(inGroup);
			c.group = new Vector();
			c.group.addElement(inner);
			return c;
		}
		while (atLabelStart()) {
			Label l = label();
			if (accept("::"))
				c.share = l;
			else {
				expect(":");
				c.prefix = l;
			}
		}
		if (at("("))
			c.group = group();
		else {
			c.name = expectKind(FspLexer.UPPER, "process name").text;
			args(c.args);
		}
		if (inGroup)
			while (suffix(c.relabels, null, c))
				;
		return c;
	}

	private void args(Vector args) throws LTSException {
		if (accept("(")) {
			do
				args.addElement(expr());
			while (accept(","));
			expect(")");
		}
	}

	// ---------------------------------------------------------------- local processes

	private Proc seqProc() throws LTSException {
		Proc first = parProc();
		if (!at(";"))
			return first;
		Seq s = new Seq();
		s.pos = first.pos;
		s.items.addElement(first);
		while (accept(";"))
			s.items.addElement(parProc());
		return s;
	}

	private Proc parProc() throws LTSException {
		Proc first = localProc();
		if (!at("||") || !(first instanceof Ref))
			return first;
		Par par = new Par();
		par.pos = first.pos;
		par.items.addElement(first);
		while (accept("||"))
			par.items.addElement(localProc());
		for (int i = 0; i < par.items.size(); i++)
			if (!(par.items.elementAt(i) instanceof Ref) || !((Ref) par.items.elementAt(i)).indexes.isEmpty())
				throw error("process name expected in parallel composition", ((Proc) par.items.elementAt(i)).pos);
		return par;
	}

	private Proc localProc() throws LTSException {
		Token t = tok();
		if (accept("(")) {
			if (!atPrefix() && !at("when")) {
				Proc inner = seqProc();
				expect(")");
				return inner;
			}
			Choice c = new Choice();
			c.pos = t.pos;
			do {
				Branch b = new Branch();
				if (accept("when"))
					b.guard = expr();
				b.label = label();
				expect("->");
				b.body = prefixRest();
				c.branches.addElement(b);
			} while (accept("|"));
			expect(")");
			return c;
		}
		if (accept("if")) {
			If i = new If();
			i.pos = t.pos;
			i.cond = expr();
			expect("then");
			i.then = seqProc();
			if (accept("else"))
				i.els = seqProc();
			return i;
		}
		if (t.is("STOP") || t.is("END") || t.is("ERROR")) {
			next();
			Term term = new Term();
			term.pos = t.pos;
			term.what = t.text;
			return term;
		}
		if (t.kind == FspLexer.UPPER) {
			next();
			Ref r = new Ref();
			r.pos = t.pos;
			r.name = t.text;
			r.scope = currentDef;
			args(r.args);
			while (accept("[")) {
				r.indexes.addElement(expr());
				expect("]");
			}
			return r;
		}
		throw unexpected("process");
	}

	/** What follows "label ->": a further prefix or a local process. */
	private Proc prefixRest() throws LTSException {
		if (!atPrefix())
			return seqProc();
		Choice c = new Choice();
		c.pos = tok().pos;
		Branch b = new Branch();
		b.label = label();
		expect("->");
		b.body = prefixRest();
		c.branches.addElement(b);
		return c;
	}

	// ---------------------------------------------------------------- labels and sets

	Label label() throws LTSException {
		Label l = new Label();
		l.pos = tok().pos;
		l.parts.addElement(labelPart());
		while (true) {
			if (accept(".")) {
				if (at("[")) {
					next();
					l.parts.addElement(index());
					expect("]");
				} else
					l.parts.addElement(labelPart());
			} else if (accept("[")) {
				l.parts.addElement(index());
				expect("]");
			} else
				return l;
		}
	}

	private Object labelPart() throws LTSException {
		Token t = tok();
		if (t.kind == FspLexer.LOWER || t.kind == FspLexer.QUOTED) {
			next();
			return t.text;
		}
		if (t.kind == FspLexer.INT) {
			next();
			return t.text;
		}
		if (t.kind == FspLexer.UPPER) {
			next();
			SetRef r = new SetRef();
			r.pos = t.pos;
			r.name = t.text;
			return r;
		}
		if (t.is("{"))
			return setExpr();
		throw unexpected("action label");
	}

	SetExpr setExpr() throws LTSException {
		SetExpr s = new SetExpr();
		s.pos = tok().pos;
		expect("{");
		if (!at("}"))
			do
				s.elems.addElement(label());
			while (accept(","));
		expect("}");
		return s;
	}

	private Index index() throws LTSException {
		Index x = new Index();
		x.pos = tok().pos;
		if (tok().kind == FspLexer.LOWER && peek(1).is(":")) {
			x.var = next().text;
			next();
		}
		if (at("{"))
			x.set = setExpr();
		else {
			Expr e = expr();
			if (accept("..")) {
				x.lo = e;
				x.hi = expr();
			} else
				x.expr = e;
		}
		return x;
	}

	// ---------------------------------------------------------------- expressions

	private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=" }, { "<", "<=", ">", ">=" },
			{ "+", "-" }, { "*", "/", "%" } };

	Expr expr() throws LTSException {
		return binary(0);
	}

	private Expr binary(int level) throws LTSException {
		if (level == LEVELS.length)
			return unary();
		Expr left = binary(level + 1);
		while (true) {
			String op = null;
			for (int i = 0; i < LEVELS[level].length; i++)
				if (tok().kind == FspLexer.SYM && at(LEVELS[level][i]))
					op = LEVELS[level][i];
			// "/{" starts a relabelling, not a division
			if (op == null || (op.equals("/") && peek(1).is("{")))
				return left;
			Expr e = new Expr(tok().pos, op);
			next();
			e.a = left;
			e.b = binary(level + 1);
			left = e;
		}
	}

	private Expr unary() throws LTSException {
		Token t = tok();
		if (accept("-") || accept("!") || accept("+")) {
			Expr e = new Expr(t.pos, t.text.equals("-") ? "neg" : t.text);
			e.a = unary();
			return t.text.equals("+") ? e.a : e;
		}
		if (accept("(")) {
			Expr e = expr();
			expect(")");
			return e;
		}
		next();
		Expr e = new Expr(t.pos, null);
		if (t.kind == FspLexer.INT) {
			e.op = "int";
			e.value = Integer.valueOf(t.value);
		} else if (t.kind == FspLexer.QUOTED) {
			e.op = "label";
			e.value = t.text;
		} else if (t.kind == FspLexer.UPPER || t.kind == FspLexer.LOWER) {
			e.op = "name";
			e.name = t.text;
		} else
			throw error("expression expected, found " + t, t.pos);
		return e;
	}
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// the syntax tree the FSP parser builds. Every node keeps the source offset of its first token.
package ic.doc.ltsa.lts;

import java.util.Vector;

class FspAst {
	/** Expressions. op is "int" or "label" (value), "name" (name), "!", "neg", or a binary operator. */
	static class Expr {
		int pos;

		String op;

		Expr a, b;

		Object value;

		String name;

		Expr(int pos, String op) {
			this.pos = pos;
			this.op = op;
		}
	}

	/**
	 * The contents of [..]: with var, a binder over the range lo..hi, the set, or the range or set
	 * named by expr; without var, a single value (expr) or likewise a range or set.
	 */
	static class Index {
		int pos;

		String var;

		Expr expr, lo, hi;

		SetExpr set;
	}

	/** A set name used inside a label or set. */
	static class SetRef {
		int pos;

		String name;
	}

	/** An action label: parts joined by dots; a part is a String, an Index, a SetExpr or a SetRef. */
	static class Label {
		int pos;

		Vector parts = new Vector();
	}

	static class SetExpr {
		int pos;

		/** Labels. */
		Vector elems = new Vector();
	}

	/** new/old in a relabelling. */
	static class Relabel {
		Label to, from;
	}

	/** Local process terms. */
	static class Proc {
		static int count;

		final int id = ++count;

		int pos;
	}

	static class Branch {
		Expr guard;

		Label label;

		Proc body;
	}

	static class Choice extends Proc {
		Vector branches = new Vector();
	}

	/** STOP, END or ERROR. */
	static class Term extends Proc {
		String what;
	}

	static class Ref extends Proc {
		String name;

		/** Expr. */
		Vector args = new Vector(), indexes = new Vector();

		/** The definition whose local definitions the name is looked up in first. */
		ProcDef scope;
	}

	static class If extends Proc {
		Expr cond;

		Proc then, els;
	}

	/** Parallel composition of process references (Ref) as a step of a sequential composition. */
	static class Par extends Proc {
		Vector items = new Vector();
	}

	/** Sequential composition. */
	static class Seq extends Proc {
		Vector items = new Vector();
	}

	static class LocalDef {
		int pos;

		String name;

		/** Index: binders, or fixed values (expr). */
		Vector indexes = new Vector();

		Proc body;
	}

	/** Shared by process and composition definitions. */
	static class Def {
		int pos;

		String name;

		Vector paramNames = new Vector(), paramDefaults = new Vector();

		/** Relabel. */
		Vector relabels = new Vector();

		/** Hidden by \ or, with expose, kept by @. */
		SetExpr hide;

		boolean expose, property, deterministic, minimal;
	}

	static class ProcDef extends Def {
		/** LocalDef; the first is the process's own body (no indexes). */
		Vector locals = new Vector();

		/** SetExpr of the +{..} alphabet extensions. */
		Vector extensions = new Vector();

		boolean plain() {
			return relabels.isEmpty() && hide == null && !property && !deterministic && !minimal;
		}
	}

	/** A component of a composition, or a parenthesised group of them (group). */
	static class CompItem {
		int pos;

		/** Index: forall binders. */
		Vector foralls = new Vector();

		Label prefix, share;

		String name;

		Vector args = new Vector();

		Vector group;

		Vector relabels = new Vector();

		SetExpr hide;

		boolean expose;
	}

	static class CompDef extends Def {
		CompItem body;
	}
}

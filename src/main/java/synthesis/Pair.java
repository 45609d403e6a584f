package synthesis;

import java.util.Objects;

class Pair {
	public Trace After;
	public Trace Until;

	Pair() {
		After = null;
		Until = null;
	}
		
	Pair(Trace a, Trace b) {
		After = a;
		Until = b;
	}
	
	public String getString() {
		// An empty pair renders as "After:null Until:null".
		String S = "After:";	
		if (After == null) {
			S = S + "null";
		} else {
			S = S + After.getString();
		}
		
		S = S + " Until:";
		if (Until == null) {
			S = S + "null";
		} else {
			S = S + Until.getString();
		}

		return S;
	}
		
	
	//this is a state where we are after the current operation
	public boolean isAfterState() {
		// Only Until decides this, so a pair with After set and Until null is both an after and an
		// until state.
		if (Until == null) {
			return true;
		}

		return false;
	}
	
	//this is a state where we are waiting for a matching input that begins the until.
	public boolean isUntilState() {
		if (After != null) {
			return true;
		}

		return false;
	}
	
	/**
	 * Null fields count as equal only to null; a null argument throws NullPointerException.
	 */
	public boolean myEquals(Pair p) {
		if (Objects.equals(After, p.After) && Objects.equals(Until, p.Until)) {
			return true;
		}

		return false;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Pair) {
			return this.myEquals((Pair)o);
		}
		return false;
	}

}

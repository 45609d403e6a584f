// Stand-in for the LTSA MSC editor, which is not published: one edge of the hMSC.
package mscedit;

import java.util.LinkedList;
import java.util.List;

public class Transition {
	private String from;
	private String to;
	private List outputs = new LinkedList();

	/**
	 * from and to are bMSC names; a from of "init" is the start node of the hMSC.
	 */
	public Transition(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * The message names (Link.getName) of the bMSC the transition leads to, in time order. Filled
	 * in when a specification is read from a file; a transition built in code starts empty.
	 */
	public List getOutputs() {
		return outputs;
	}
}

// Stand-in for the LTSA MSC editor, which is not published: one message of a bMSC.
package mscedit;

public class Link {
	private String name;
	private String from;
	private String to;
	/** Set by BMSC.addLink: 1 for the first message of the bMSC, 2 for the next, and so on. */
	int timeIndex;

	/**
	 * name is the message as written, usually an operation name; from and to are instance names.
	 */
	public Link(String name, String from, String to) {
		this.name = name;
		this.from = from;
		this.to = to;
	}

	public String getName() {
		return name;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public int getTimeIndex() {
		return timeIndex;
	}
}

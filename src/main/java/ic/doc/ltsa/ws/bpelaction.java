/*
 * Gives wsaction's parsing and fields the BPEL activity type that WSInteraction reads, adding no
 * behaviour of its own.
 */
package ic.doc.ltsa.ws;

/**
 * A wsaction used as a BPEL4WS activity: invoke, receive or reply between two partners on an
 * operation. wsaction holds every member.
 */
public class bpelaction extends wsaction {

	public bpelaction() {
		super();
	}

	/**
	 * Reads "action_partner1_partner2_operation", as wsaction.fromString does.
	 */
	public bpelaction(String actionString) {
		super(actionString);
	}

}

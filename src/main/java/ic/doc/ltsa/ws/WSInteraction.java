/*
 * Turns one bpelaction into the text of a WS-CDL interaction element, indented with tabs and
 * ending without a newline.
 */
package ic.doc.ltsa.ws;

/**
 * One exchange between two roles as a WS-CDL interaction element, named after the role, channel
 * and relationship types MscFSP2WSCDL declares per instance: "<name>Role", "<name>Channel",
 * "<name>Advisor".
 */
public class WSInteraction {

	/**
	 * The action rendered; it is read on every toWSCDL call, so a later change to it shows in the
	 * next output.
	 */
	private bpelaction bpa;

	public WSInteraction(bpelaction abpa) {
		bpa = abpa;
	}

	/**
	 * An invoke from partner1 to partner2 is a request on partner2's channel. A reply from partner1
	 * to partner2 answers a request partner2 made, so the interaction runs from partner2's role to
	 * partner1's on partner1's channel, and its exchange is the response. Example: invoke, Client,
	 * Shop, order gives an interaction "invoke_Client_Shop_order" from ClientRole to ShopRole on
	 * ShopChannel with one request exchange.
	 */
	public String toWSCDL() {

		// Only the exact string "reply" swaps the roles; invoke, receive and any other action take
		// partner1 as the requester.
		boolean isReply = bpa.getAction().equals("reply");
		String requester = isReply ? bpa.getPartner2() : bpa.getPartner1();
		String responder = isReply ? bpa.getPartner1() : bpa.getPartner2();
		String wscdl = "";

		// The name keeps action, partner1 and partner2 in their given order even for a reply, so
		// reply, Shop, Client, order gives "reply_Shop_Client_order" while its roles run from
		// ClientRole to ShopRole on ShopChannel.
		wscdl += "	<interaction name=\"" + bpa.getAction() + "_" + bpa.getPartner1() + "_" + bpa.getPartner2() + "_" + bpa.getOperation() + "\"";
		wscdl += " channelVariable=\"" + responder + "Channel\"";
		wscdl += " operation=\"" + bpa.getOperation() + "\">\n";
		wscdl += "		<participate relationshipType=\"" + responder + "Advisor\"";
		wscdl += " fromRole=\"" + requester + "Role\" toRole=\"" + responder + "Role\"/>\n";

		if (isReply) {
			wscdl += "		<exchange name=\"" + bpa.getOperation() + "Response\" informationType=\"correlationId\" action=\"respond\">\n";
		} else {
			wscdl += "		<exchange name=\"" + bpa.getOperation() + "Request\" informationType=\"correlationId\" action=\"request\">\n";
		}

		// Both ends of the exchange name the same fixed variable expression, whatever the
		// direction.
		wscdl += "			<send variable=\"cdl:getVariable('request','','')\"/>\n";
		wscdl += "			<receive variable=\"cdl:getVariable('request','','')\"/>\n";
		wscdl += "		</exchange>\n";
		wscdl += "	</interaction>";

		return wscdl;
	}

}

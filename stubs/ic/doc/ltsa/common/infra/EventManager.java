// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// hands animator events to its clients.
package ic.doc.ltsa.common.infra;

import java.util.Vector;

public class EventManager {
	private final Vector clients = new Vector();

	public void addClient(EventClient c) {
		if (!clients.contains(c))
			clients.add(c);
	}

	public void removeClient(EventClient c) {
		clients.remove(c);
	}

	public void post(LTSEvent e) {
		Object[] all = clients.toArray();
		for (int i = 0; i < all.length; i++)
			((EventClient) all[i]).ltsAction(e);
	}
}

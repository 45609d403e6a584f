// Stand-in for the LTSA MSC editor, which is not published: a basic MSC (one scenario), its
// instances and its messages in time order.
package mscedit;

import java.util.LinkedList;
import java.util.List;

public class BMSC {
	private String name;
	private List instances = new LinkedList();
	private List links = new LinkedList();

	public BMSC(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List getInstances() {
		return instances;
	}

	public List getLinks() {
		return links;
	}

	public void addInstance(Instance instance) {
		instances.add(instance);
	}

	/**
	 * Appends the message after the ones already added and gives it the next time index.
	 */
	public void addLink(Link link) {
		links.add(link);
		link.timeIndex = links.size();
	}
}

/*
 * Orders ExampleTask rows with the sorter's own comparator on the chosen field; any criteria other
 * than OWNER sorts by description.
 */
package syrerix.views;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts table rows by description (1) or owner (2).
 */
public class ExampleTaskSorter extends ViewerSorter {
	public final static int DESCRIPTION = 1;
	public final static int OWNER = 2;

	/**
	 * Fixed per sorter; LTSAActionTable makes a new sorter for each header click.
	 */
	private final int criteria;

	public ExampleTaskSorter(int criteria) {
		this.criteria = criteria;
	}

	public int compare(Viewer viewer, Object o1, Object o2) {
		ExampleTask t1 = (ExampleTask) o1;
		ExampleTask t2 = (ExampleTask) o2;
		if (criteria == OWNER)
			return getComparator().compare(t1.getOwner(), t2.getOwner());
		return getComparator().compare(t1.getDescription(), t2.getDescription());
	}
}

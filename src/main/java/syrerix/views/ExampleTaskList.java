/*
 * Owns the row objects and passes each change synchronously to every registered ITaskListViewer,
 * in the unspecified order of a HashSet.
 */
package syrerix.views;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * The rows of an LTSA table and the labels offered as owners; tells its viewers of each change.
 */
public class ExampleTaskList {
	private final Vector tasks = new Vector();
	private final HashSet changeListeners = new HashSet();
	/**
	 * Starts with only the empty label, the no-label choice.
	 */
	private String[] owners = new String[] { "" };

	public Vector getTasks() {
		// The live vector: changes made through it reach no listener.
		return tasks;
	}

	public String[] getOwners() {
		return owners;
	}

	public void setOwners(String[] owners) {
		// The array given is stored as it is, not copied.
		this.owners = owners;
	}

	public void addTask(String description, String owner) {
		ExampleTask task = new ExampleTask(description, owner);
		tasks.add(task);
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
			((ITaskListViewer) i.next()).addTask(task);
	}

	public void removeTask(ExampleTask task) {
		tasks.remove(task);
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
			((ITaskListViewer) i.next()).removeTask(task);
	}

	public void taskChanged(ExampleTask task) {
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
			((ITaskListViewer) i.next()).updateTask(task);
	}

	public void clearTasks() {
		while (!tasks.isEmpty())
			removeTask((ExampleTask) tasks.get(0));
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
			((ITaskListViewer) i.next()).clearTasks();
	}

	public void addChangeListener(ITaskListViewer viewer) {
		changeListeners.add(viewer);
	}

	public void removeChangeListener(ITaskListViewer viewer) {
		changeListeners.remove(viewer);
	}
}

/*
 * Connects an ExampleTaskList to a TableViewer: the viewer takes its first rows from getElements,
 * and the provider then listens to the list so later changes touch single rows instead of
 * refreshing the table.
 */
package syrerix.views;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows an ExampleTaskList in a table viewer and mirrors its additions, removals and updates one
 * task at a time.
 */
public class ExampleContentProvider implements IStructuredContentProvider, ITaskListViewer {
	private final TableViewer viewer;
	private ExampleTaskList list;

	public ExampleContentProvider(TableViewer viewer) {
		this.viewer = viewer;
	}

	public Object[] getElements(Object input) {
		return ((ExampleTaskList) input).getTasks().toArray();
	}

	public void addTask(ExampleTask task) {
		viewer.add(task);
	}

	public void removeTask(ExampleTask task) {
		viewer.remove(task);
	}

	public void updateTask(ExampleTask task) {
		viewer.update(task, null);
	}

	/**
	 * Nothing to do here: the list's clearTasks has already removed each row through removeTask
	 * before calling this.
	 */
	public void clearTasks() {
	}

	public void dispose() {
		if (list != null)
			list.removeChangeListener(this);
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		if (oldInput != null)
			((ExampleTaskList) oldInput).removeChangeListener(this);
		list = (ExampleTaskList) newInput;
		if (list != null)
			list.addChangeListener(this);
	}
}

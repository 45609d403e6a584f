/*
 * Serves as its own IWorkbenchAdapter so workbench viewers can ask it for children and labels;
 * MarkElement builds the outline tree beneath it.
 */
package syrerix.editors;

import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The root of the FSP outline: the list of its header elements.
 */
public class AdaptableList implements IWorkbenchAdapter, IAdaptable {
	public Vector children = new Vector();

	public void add(IAdaptable child) {
		children.add(child);
	}

	/**
	 * Any adapter type other than IWorkbenchAdapter gives null.
	 */
	public Object getAdapter(Class adapter) {
		return adapter == IWorkbenchAdapter.class ? this : null;
	}

	public Object[] getChildren(Object o) {
		// The object asked about is ignored; the result is an array copy of the current children.
		return children.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public String getLabel(Object o) {
		return "";
	}

	public Object getParent(Object o) {
		return null;
	}
}

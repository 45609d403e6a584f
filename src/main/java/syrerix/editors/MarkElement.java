package syrerix.editors;

import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * One entry of the FSP outline: a label with its start and end offsets in the source. A new
 * element joins the children of its parent.
 */
public class MarkElement implements IWorkbenchAdapter, IAdaptable {
	private final MarkElement parent;
	private final String label;
	private final int start;
	private final int end;
	private final Vector children = new Vector();

	public MarkElement(MarkElement parent, String label, int start, int end) {
		this.parent = parent;
		this.label = label;
		this.start = start;
		this.end = end;
		if (parent != null)
			parent.children.add(this);
	}

	public Object getAdapter(Class adapter) {
		return adapter == IWorkbenchAdapter.class ? this : null;
	}

	public Object[] getChildren(Object o) {
		return children.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public String getLabel(Object o) {
		return label;
	}

	public Object getParent(Object o) {
		return parent;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}

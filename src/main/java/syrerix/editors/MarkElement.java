/*
 * A node of the outline tree: it inherits a child list from AdaptableList and adds a parent link,
 * a label and a source range.
 */
package syrerix.editors;

/**
 * One entry of the FSP outline: a label with its start and end offsets in the source. A new
 * element joins the children of its parent.
 */
public class MarkElement extends AdaptableList {
	private final MarkElement parent;
	private final String label;
	private final int start;
	private final int end;

	public MarkElement(MarkElement parent, String label, int start, int end) {
		this.parent = parent;
		this.label = label;
		this.start = start;
		this.end = end;
		// With a null parent the element is a root and is attached to no list here.
		if (parent != null)
			parent.add(this);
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

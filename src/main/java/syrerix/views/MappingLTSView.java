/*
 * Holds a single-selection list that fills the composite. addMappingLTSFile appends a name only
 * when no equal string is listed yet, so adding "a.lts" twice leaves one row. The editor argument
 * is not kept.
 */
package syrerix.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

import syrerix.editors.MultiPageEditor;

/**
 * The specification files that a mapping uses.
 */
public class MappingLTSView extends Composite {
	private final List files;

	public MappingLTSView(Composite parent, MultiPageEditor mpe) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		files = new List(this, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * Lists the file once.
	 */
	public void addMappingLTSFile(String file) {
		if (files.indexOf(file) < 0)
			files.add(file);
	}
}

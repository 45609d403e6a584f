/*
 * Builds a three-column single-selection table and wraps it in a TableViewer whose input is this
 * composite's own ExampleTaskList. Callers fill that list through getTaskList, and the content and
 * label providers turn its tasks into rows. A selection listener passes the chosen task's
 * description string to drawView.updateView, and it ignores an empty selection or a missing draw
 * view. The order of steps in the constructor matters: the table has to exist before the viewer
 * that wraps it, and the providers have to be set before setInput.
 */
package syrerix.views;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The machine table of the draw view: one row per machine with its state count. Selecting a row
 * shows that machine in the draw view, when there is one.
 */
public class LTSADrawTable extends Composite {
	/**
	 * Created along with the composite and never replaced, so the list that getTaskList returns is
	 * always the viewer's input.
	 */
	private final ExampleTaskList taskList = new ExampleTaskList();
	private Table table;
	private TableViewer tableViewer;
	/**
	 * May be null; the selection listener checks it before every call.
	 */
	private LTSADrawView drawView;

	public LTSADrawTable(Composite parent, LTSADrawView drawView) {
		super(parent, SWT.NONE);
		this.drawView = drawView;
		setLayout(new FillLayout());
		createTable();
		// The content provider is set before the input, so inputChanged registers it as a
		// listener on taskList.
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ExampleContentProvider(tableViewer));
		tableViewer.setLabelProvider(new ExampleLabelProvider());
		tableViewer.setInput(taskList);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// getFirstElement returns null when the selection is cleared; with SWT.SINGLE, at
				// most one row can be selected.
				ExampleTask task = (ExampleTask) ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (task != null && LTSADrawTable.this.drawView != null)
					LTSADrawTable.this.drawView.updateView(task.getDescription());
			}
		});
	}

	/**
	 * A narrow marker column, then the machine and its number of states.
	 */
	private void createTable() {
		table = new Table(this, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Columns are inserted at explicit indexes 0, 1 and 2 in creation order, with widths of
		// 20, 100 and 60 pixels.
		TableColumn column = new TableColumn(table, SWT.CENTER, 0);
		column.setText("!");
		column.setWidth(20);
		column = new TableColumn(table, SWT.LEFT, 1);
		column.setText("Machine");
		column.setWidth(100);
		column = new TableColumn(table, SWT.RIGHT, 2);
		column.setText("States");
		column.setWidth(60);
	}

	public TableViewer getViewer() {
		return tableViewer;
	}

	public ExampleTaskList getTaskList() {
		return taskList;
	}
}

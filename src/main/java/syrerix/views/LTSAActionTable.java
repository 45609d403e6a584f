/*
 * Builds an editable three-column table over an ExampleTaskList and keeps it in step with the
 * process actions, a specification's labels and saved mapping files. setActionList refills the
 * rows, the doRestoreRelabels methods set the labels the combo offers, doRestoreMapping reapplies
 * a saved file and doSaveMapping writes one. Every row change goes through taskList, whose notices
 * reach the viewer through its content provider; SetMPE must come before any call that reads a
 * specification file.
 */
package syrerix.views;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jdom.Document;
import org.jdom.Element;

import syrerix.LTSAFunctions;
import syrerix.editors.MultiPageEditor;

/**
 * The Mappings table: one row per action of the process, whether the action stays visible (an
 * unchecked one is hidden) and the label of the specification it is relabelled to (none when
 * empty). The labels offered are the owners of taskList, the first being "" for no label.
 */
public class LTSAActionTable extends Composite {

  /**
   * The owning editor; its mapping view and translator are used only by the String form of
   * doRestoreRelabels.
   */
  private MultiPageEditor MPE;
  /**
   * Written as the process attribute of a saved mapping; empty until setProcessFile.
   */
  private String processfile = "";
  /**
   * The specification file named by a saved mapping: set by the String doRestoreRelabels, emptied
   * by the List one when isfile is false.
   */
  private String sourcefile = "";

  private Table table;
  private TableViewer tableViewer;

  private ExampleTaskList taskList = new ExampleTaskList();
  /**
   * These strings are the column properties handed to the cell modifier, so they tell which column
   * is being edited.
   */
  private final String COMPLETED_COLUMN = "visible";
  private final String DESCRIPTION_COLUMN = "action";
  private final String OWNER_COLUMN     = "label";

  /**
   * The order must match the editors array indexes and the columns of ExampleLabelProvider.
   */
  private String[] columnNames = new String[] {COMPLETED_COLUMN, DESCRIPTION_COLUMN, OWNER_COLUMN};

  public LTSAActionTable(Composite parentComp) {
	super(parentComp, SWT.NONE);
	setLayout(new FillLayout());
	addChildControls(this);
  }

  public MultiPageEditor GetMPE() {return MPE;}
  public void SetMPE(MultiPageEditor ampe) {MPE = ampe;}

  public void setProcessFile(String file) {
	  processfile = file;
  }

  private void addChildControls(Composite parent) {
    createTable(parent);
    // The content provider is set before the input, so inputChanged registers it as a listener on
    // taskList.
    createTableViewer();
    tableViewer.setContentProvider(new ExampleContentProvider(tableViewer));
    tableViewer.setLabelProvider(new ExampleLabelProvider());
    tableViewer.setInput(taskList);
  }

  /**
   * Clicking the Action or Specification Label header sorts by that column.
   */
  private void createTable(Composite parent) {
    int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.HIDE_SELECTION;

    table = new Table(parent, style);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    // The first column is the check box that keeps the action visible
    TableColumn column = new TableColumn(table, SWT.CENTER, 0);
    column.setText("Visible");
    column.setWidth(60);
    // The second column shows the process action
    column = new TableColumn(table, SWT.LEFT, 1);
    column.setText("Action");
    column.setWidth(300);
    column.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Each click installs a new sorter, so clicking again keeps the same ascending order.
        tableViewer.setSorter(new ExampleTaskSorter(ExampleTaskSorter.DESCRIPTION));
      }
    });
    // The third column shows the specification label the action maps to
    column = new TableColumn(table, SWT.LEFT, 2);
    column.setText("Specification Label");
    column.setWidth(200);
    column.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        tableViewer.setSorter(new ExampleTaskSorter(ExampleTaskSorter.OWNER));
      }
    });
  }

  private void createTableViewer() {
    tableViewer = new TableViewer(table);
    // Hash lookup finds a row's item by its ExampleTask; tasks compare by identity, so two rows
    // with the same action stay distinct.
    tableViewer.setUseHashlookup(true);
    tableViewer.setColumnProperties(columnNames);
    // The action column has no editor.
    CellEditor[] editors = new CellEditor[columnNames.length];
    editors[0] = new CheckboxCellEditor(table);
    // The combo starts with the owners offered now, only the empty label; setLabels replaces its
    // items later.
    editors[2] = new ComboBoxCellEditor(table, taskList.getOwners(), SWT.READ_ONLY);
    tableViewer.setCellEditors(editors);
    tableViewer.setCellModifier(new ExampleCellModifier());
  }


  /**
   * The check box edits completed; the combo edits owner by the index of the label offered.
   */
  class ExampleCellModifier implements ICellModifier {
	    public boolean canModify(Object element, String property) {
	      return !DESCRIPTION_COLUMN.equals(property);
	    }
	    public Object getValue(Object element, String property) {
	      ExampleTask task = (ExampleTask) element;
	      if (COMPLETED_COLUMN.equals(property))
	        return Boolean.valueOf(task.isCompleted());
	      // The combo works by index: with owners {"", "a", "b"} an owner "b" gives 2, and an
	      // owner not offered gives -1, raised to 0 so the first label shows.
	      return Integer.valueOf(Math.max(0, Arrays.asList(taskList.getOwners()).indexOf(task.getOwner())));
	    }
	    public void modify(Object element, String property, Object value) {
	      // The element is the table item the editor was opened on.
	      ExampleTask task = (ExampleTask) ((Item) element).getData();
	      if (COMPLETED_COLUMN.equals(property)) {
	        task.setCompleted(((Boolean) value).booleanValue());
	      } else {
	        int index = ((Integer) value).intValue();
	        // A negative index means no item was picked, so the row is left as it was.
	        if (index < 0)
	          return;
	        task.setOwner(taskList.getOwners()[index]);
	      }
	      taskList.taskChanged(task);
	    }
  }

  public ExampleTaskList getTaskList(){
	  return taskList;
  }

  public Control getControl() {
	  return table;
  }

  /**
   * One row per distinct action, in the order given. An action that already has a row keeps its
   * label and visibility; rows of actions no longer given are dropped.
   */
  public void setActionList(LinkedList ActionList){
	  // Existing rows are remembered by action so their label and visibility survive the rebuild.
	  Hashtable old = new Hashtable();
	  for (Iterator i = taskList.getTasks().iterator(); i.hasNext();) {
		  ExampleTask task = (ExampleTask) i.next();
		  old.put(task.getDescription(), task);
	  }
	  // Clearing first lets the new rows follow the order of ActionList.
	  taskList.clearTasks();
	  LinkedList added = new LinkedList();
	  for (Iterator i = ActionList.iterator(); i.hasNext();) {
		  String action = (String) i.next();
		  // Example: rows a (label x, hidden) and b, then ActionList b, a, c, a gives rows b with
		  // no label, a with x and hidden, and c with no label.
		  if (added.contains(action))
			  continue;
		  added.add(action);
		  ExampleTask before = (ExampleTask) old.get(action);
		  taskList.addTask(action, before == null ? "" : before.getOwner());
		  // addTask always creates a kept row, so only a hidden one needs restoring.
		  if (before != null && !before.isCompleted()) {
			  // addTask appends, so the last element is the row just added.
			  ExampleTask task = (ExampleTask) taskList.getTasks().lastElement();
			  task.setCompleted(false);
			  taskList.taskChanged(task);
		  }
	  }
  }

  /**
   * Offers labels as the specification's labels. With replace the labels offered are these alone
   * and a row whose label is no longer among them loses it; otherwise they are added to those
   * already offered.
   */
  private void setLabels(List labels, boolean replace) {
	  LinkedList offered = new LinkedList();
	  // With replace the list starts over from the no-label entry, which stays first.
	  if (replace)
		  offered.add("");
	  else
		  offered.addAll(Arrays.asList(taskList.getOwners()));
	  for (Iterator i = labels.iterator(); i.hasNext();) {
		  Object label = i.next();
		  // Duplicates are dropped and first appearance sets the order: owners {"", "x"} and
		  // labels y, x give {"", "x", "y"} when adding and {"", "y", "x"} with replace.
		  if (!offered.contains(label))
			  offered.add(label);
	  }
	  taskList.setOwners((String[]) offered.toArray(new String[offered.size()]));
	  ((ComboBoxCellEditor) tableViewer.getCellEditors()[2]).setItems(taskList.getOwners());
	  for (Iterator i = taskList.getTasks().iterator(); i.hasNext();) {
		  ExampleTask task = (ExampleTask) i.next();
		  // A row whose label is no longer offered is reset to the empty label and redrawn.
		  if (!offered.contains(task.getOwner())) {
			  task.setOwner("");
			  taskList.taskChanged(task);
		  }
	  }
  }

  /**
   * Offers the given labels, such as the links of an MSC. isfile tells whether they were read
   * from a specification file; when it is false the mapping names no specification file. For
   * replace see setLabels.
   */
  public void doRestoreRelabels(List labels, boolean isfile, boolean replace) {
	  // Labels not read from a file leave the saved mapping with an empty source.
	  if (!isfile)
		  sourcefile = "";
	  setLabels(labels, replace);
  }

  /**
   * Offers the labels of an FSP specification: file is its path when isfile is true, otherwise
   * its text. source is the specification file, which the mapping then names and the editor's
   * Mappings page lists. For replace see setLabels.
   */
  public void doRestoreRelabels(String file, boolean isfile, boolean replace, String source) {
	  // The source is recorded and listed before the labels are read, so it stays recorded even if
	  // reading them throws.
	  sourcefile = source;
	  MPE.getMappingLTSView().addMappingLTSFile(source);
	  // file and isfile pass straight to the translator, whose list of labels is then offered.
	  setLabels(MPE.bpeltranslator.extractFSPSpecLabels(file, isfile), replace);
  }

  public String getSourceFile() {
	  return sourcefile;
  }

  /**
   * Restores a mapping saved by doSaveMapping from the file at that file-system path: the labels
   * of its specification are offered, and each row of an action the file names takes its label
   * and visibility. A file that cannot be read changes nothing.
   */
  public void doRestoreMapping(String file) {
	  Document doc = LTSAFunctions.loadFromFile(file);
	  if (doc == null)
		  return;
	  Element mapping = doc.getRootElement();
	  String source = mapping.getAttributeValue("source");
	  // A missing or empty source leaves the labels offered and sourcefile as they were.
	  if (source != null && source.length() > 0)
		  doRestoreRelabels(source, true, true, source);
	  // Only existing rows are updated: an action the file names with no row is skipped, and rows
	  // the file does not name keep their values.
	  for (Iterator i = mapping.getChildren("action").iterator(); i.hasNext();) {
		  Element action = (Element) i.next();
		  for (Iterator t = taskList.getTasks().iterator(); t.hasNext();) {
			  ExampleTask task = (ExampleTask) t.next();
			  if (task.getDescription().equals(action.getAttributeValue("name"))) {
				  // The label is set even if it is not offered; the combo then opens on the first
				  // label, as getValue maps it to index 0.
				  task.setOwner(action.getAttributeValue("label"));
				  // Boolean.valueOf is true only for "true" in any case, so a missing visible
				  // attribute hides the row.
				  task.setCompleted(Boolean.valueOf(action.getAttributeValue("visible")).booleanValue());
				  taskList.taskChanged(task);
			  }
		  }
	  }
  }

  /**
   * Writes the mapping to the workspace file at path:
   * <mapping process="..." source="..."><action name="..." label="..." visible="true"/>...</mapping>
   * where process is the process file and source the specification file.
   */
  public void doSaveMapping(IPath path) {
	  Element mapping = new Element("mapping");
	  mapping.setAttribute("process", processfile);
	  mapping.setAttribute("source", sourcefile);
	  // Rows are written in model order, not the order a sorter shows.
	  for (Iterator i = taskList.getTasks().iterator(); i.hasNext();) {
		  ExampleTask task = (ExampleTask) i.next();
		  Element action = new Element("action");
		  action.setAttribute("name", task.getDescription());
		  action.setAttribute("label", task.getOwner());
		  action.setAttribute("visible", String.valueOf(task.isCompleted()));
		  mapping.addContent(action);
	  }
	  IFile mapfile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
	  // The workspace path is turned into a file-system location and written with java.io, outside
	  // the workspace's own tracking.
	  LTSAFunctions.saveToFile(new Document(mapping), new File(mapfile.getLocation().toString()));
	  // Lets the workspace see the file written behind its back.
	  try {
		  // Depth zero refreshes only this file; a failed refresh is ignored since the file is
		  // already written.
		  mapfile.refreshLocal(IResource.DEPTH_ZERO, null);
	  } catch (Exception e) {}
  }
}

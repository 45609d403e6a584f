package syrerix.views;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import syrerix.editors.MultiPageEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Composite showing an ExampleTaskList through a TableViewer.
 */
public class LTSAObligationsTable extends Composite {

  Composite parent ;
  private String SourceLabel = "";
  private String sourcefile = "";
  private MultiPageEditor MPE;
	
  private String[] _columns;
  private Table table;
  private TableViewer tableViewer;
  private Button closeButton;
  private LTSADrawView drawView;
  private ISelectionChangedListener selectionChangeListener;
  
  
  /**
   * addChildControls runs before parent, drawView and SourceLabel are assigned, so child creation
   * must not read them. Field initializers have already run after super, so taskList and
   * columnNames are set.
   */
  public LTSAObligationsTable(Composite parentComp, LTSADrawView aDrawView, String sourcelabel){
	super(parentComp, SWT.NONE);
	addChildControls(this);
	parent = parentComp;
	drawView = aDrawView;
	SourceLabel = sourcelabel;
  }
 
  
  
  /**
   * addChildControls replaces this list. The combo editor's owners are read from the first
   * instance, because createTableViewer runs before the replacement.
   */
  private ExampleTaskList taskList = new ExampleTaskList();
  private final String COMPLETED_COLUMN = "Action";
  private final String DESCRIPTION_COLUMN = "Resource";
  private final String OWNER_COLUMN     = "owner";
  private final String PERCENT_COLUMN   = "percent";
  private final String COLUMN4   = "column4";
  
  /**
   * The order must match the editors array indexes and the column indexes used by setColumnName.
   */
  private String[] columnNames = new String[] {COMPLETED_COLUMN, DESCRIPTION_COLUMN, OWNER_COLUMN, PERCENT_COLUMN, COLUMN4};

  /**
   * Blocks the caller, pumping events until the shell is disposed.
   */
  private void run(Shell shell) {

	    closeButton.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e) {
	        table.getParent().getParent().dispose();
	      }
	    });
	    
	    Display display = shell.getDisplay();
	    while (!shell.isDisposed()){
	      if (!display.readAndDispatch()) display.sleep();
	    }
	    
  }
  
  public MultiPageEditor GetMPE() {return MPE;}
  public void SetMPE(MultiPageEditor ampe) {MPE = ampe;}
  
  public void setChangeListener(ISelectionChangedListener listener)
  {
	  selectionChangeListener = listener;
  }
  
  public void dispose() {
    tableViewer.getLabelProvider().dispose();
    super.dispose();
  }

  /**
   * Four grid columns, of which the table spans three.
   */
  private void addChildControls(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(4, false);
    layout.marginWidth = 3;
    composite.setLayout(layout);
    
    createTable(composite);
    // The content provider is set before the input, so inputChanged registers it as a listener on
    // taskList.
    createTableViewer();
    tableViewer.setContentProvider(new ExampleContentProvider());
    tableViewer.setLabelProvider(new ExampleLabelProvider());
    // The input for the table viewer is the instance of ExampleTaskList
    taskList = new ExampleTaskList();
    tableViewer.setInput(taskList);
  }
  
  public TableViewer getViewer() {
	    return tableViewer;
	  }

  /**
   * Creates four visible columns against five column properties. Clicking the Interface or
   * Specification header sorts by key 2.
   */
  private void createTable(Composite parent) {
    int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.HIDE_SELECTION;
    
    table = new Table(parent, style);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
    gridData.grabExcessVerticalSpace = true;
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalSpan = 3;
    table.setLayoutData(gridData);
    
    // set the table layout
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    // The first column is a narrow marker column
    TableColumn column = new TableColumn(table, SWT.CENTER, 0);
    column.setText("!");
    column.setWidth(20);
    // The second column shows the source
    column = new TableColumn(table, SWT.LEFT, 1);
    column.setText("Source");
    column.setWidth(200);
    // add selection listener - this allows the table to be sorted
    // when clicking on the column name
    column.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        tableViewer.setSorter(new ExampleTaskSorter(ExampleTaskSorter.DESCRIPTION));
      }
    });
    // The third column shows the interface
    column = new TableColumn(table, SWT.LEFT, 2);
    column.setText("Interface");
    column.setWidth(200);
    column.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        tableViewer.setSorter(new ExampleTaskSorter(ExampleTaskSorter.OWNER));
      }
    });
    // The fourth column shows the specification
    column = new TableColumn(table, SWT.LEFT, 3);
    column.setText("Specification");
    column.setWidth(200);
    column.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        tableViewer.setSorter(new ExampleTaskSorter(ExampleTaskSorter.OWNER));
      }
    });
    

}
  
  private void createTableViewer() {
    tableViewer = new TableViewer(table);
    // Hash lookup keys viewer items by element, so tasks need stable equals and hashCode.
    tableViewer.setUseHashlookup(true);// this makes getting an object faster!
    // Set the column names for the table viewer
    tableViewer.setColumnProperties(columnNames);
    // Set the celleditors - this is necessary so that when
    // you click on a cell, it can be edited. Each cell needs
    // is own editor
    CellEditor[] editors = new CellEditor[columnNames.length];
    // Editor for the first column
    editors[0] = new CheckboxCellEditor(table);;
    
    // Editor for the second column
    TextCellEditor textEditor = new TextCellEditor(table);
    // restrict the size of the text
    ((Text) textEditor.getControl()).setTextLimit(60);
    textEditor.setStyle(SWT.READ_ONLY);
    editors[1] = textEditor;
    
    //Editor for the third column
    editors[2] = new ComboBoxCellEditor(table, taskList.getOwners(), SWT.NONE);
    
    //Editor for the fourth column
    TextCellEditor textEditor2 = new TextCellEditor(table);
    // restrict the size of the text
    ((Text) textEditor2.getControl()).setTextLimit(60);
    textEditor2.setStyle(SWT.READ_ONLY);
    editors[3] = textEditor2;
    // Index 4 stays null, so column4 has no editor.
    tableViewer.setCellEditors(editors);
    // The ExampleTaskSorter is used to sort the items
    // in the viewer when a table header is clicked
    
    tableViewer.setSorter(new ExampleTaskSorter(ExampleTaskSorter.DESCRIPTION));
    
  }
  
  public void close() {
	    Shell shell = table.getShell();
	    if (shell != null && !shell.isDisposed()) {
	      shell.dispose();
	    }
	  }
  
  
  /**
   * Mirrors additions, removals and updates on taskList into the viewer one element at a time.
   */
  class ExampleContentProvider implements IStructuredContentProvider, ITaskListViewer {
	    /**
	     * Returns the list of tasks as an array
	     */
	    public Object[] getElements(Object parent) {
	      // it is best to return an array of objects here
	      return taskList.getTasks().toArray();
	    }
	    /**
	     * Add a task - this method is called when
	     * a task is added to the list
	     * @see syrerix.views.ITaskListViewer#addTask(syrerix.views.ExampleTask)
	     */
	    public void addTask(ExampleTask task) {
	      tableViewer.add(task);
	    }
	    /**
	     * Remove a task - this method is called when
	     * a task is removed from the list
	     * @see syrerix.views.ITaskListViewer#removeTask(syrerix.views.ExampleTask)
	     */
	    public void removeTask(ExampleTask task) {
	      tableViewer.remove(task);
	    }
	    /* Not used */
	    public void clearTasks() {
	    }
	    /**
	     * @see syrerix.views.ITaskListViewer#updateTask(syrerix.views.ExampleTask)
	     */
	    public void updateTask(ExampleTask task) {
	      tableViewer.update(task, null);
	    }
	    /**
	     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	     */
	    public void dispose() {
	      taskList.removeChangeListener(this);
	    }
	    /**
	     * This is called when the tableviewer input is set
	     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	     */
	    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	      // Listens to the new input and stops listening to the old one, so only one list drives
	      // the viewer.
	      if (newInput != null)
	        ((ExampleTaskList) newInput).addChangeListener(this);
	      if (oldInput != null)
	        ((ExampleTaskList) oldInput).removeChangeListener(this);
	    }
	  }
	  /**
	   * This returns the an array of strings that
	   * represents the owners, or an empty array
	   * for any other property.
	   * 
	   * @param property
	   * @return String[]
	   */
	  public String[] getChoices(String property) {
	    // Only the "owner" property yields choices. Any other property, null included, gets an
	    // empty array.
	    if (OWNER_COLUMN.equals(property)) return taskList.getOwners();
	    return new String[] {};
	  }
  
 
  

  private void createButtons(Composite parent) {
  }
  
  public List getColumnNames(){ 
	  return Arrays.asList(columnNames);
  }
  
  public ISelection getSelection() {
	  return tableViewer.getSelection();
	  
  }
  
  public ExampleTaskList getTaskList(){
	  return taskList;
  }

	  public Control getControl() {
	    return table.getParent();
	  }
	  
	  public Button getCloseButton() {
		    return closeButton;
		  }
	  
	  /**
	   * Each element must be a String, otherwise the cast throws. Each becomes a task with an
	   * empty second value.
	   */
	  public void setActionList(LinkedList ActionList){
		  Iterator i =  ActionList.iterator();
		  while(i.hasNext()){
			  taskList.addTask((String)i.next(), "");
		  }
	  }

	  
	  //Clears all actions from this table
	  public void clearActionList()
	  {
		  taskList.clearTasks();
	  }
	  
	  /*
	   * Updates the list of labels to relabel to/from from the alphabet of the 
	   * selected process
	   */
	  public void updateRelabelList()
	  {
		  // Relies on index 2 holding the ComboBoxCellEditor installed in createTableViewer.
		  CellEditor[] editors = tableViewer.getCellEditors();
		  ComboBoxCellEditor cbce = (ComboBoxCellEditor)editors[2];
		  cbce.setItems(taskList.getOwners());
	  }
	  
	  /*  
	   * Sets the title of columnno to name.
	   */
	  public void setColumnName(int columnno, String name)
	  {
		  // Changes only the property key used by cell editors. The header text set on the
		  // TableColumn stays as it is. columnno must be 0 to 4.
		  String [] columnprops = (String[])tableViewer.getColumnProperties();
		  columnprops[columnno] = name;
		  tableViewer.setColumnProperties(columnprops);
	  }
	  
	  public void setSourceFile(String newsourcefile)
	  {
		  this.sourcefile = newsourcefile;
	  }
	  
	  public String getSourceFile()
	  {
		return sourcefile;  
	  }
}

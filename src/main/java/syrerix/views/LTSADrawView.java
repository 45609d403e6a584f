/*
 * Shows the machines of the active editor's composite state: a table of machine names on the left
 * and a bottom-tabbed folder on the right whose pages draw the selected machine, list its alphabet
 * and list its transitions. updateView with an empty name reloads everything from the editor into
 * the parallel sm array, the name list and the table. With a name it only reselects that machine
 * and refreshes the visible page. The fields sm, list and currentMachine are shared by every page,
 * and createPartControl must run before updateView, which dereferences drawCanvas.
 */
package syrerix.views;

import ic.doc.ltsa.common.iface.LTSInput;
import ic.doc.ltsa.common.iface.LTSOutput;
import ic.doc.ltsa.lts.CompactState;
import ic.doc.ltsa.lts.CompositeState;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;

import syrerix.editors.MultiPageEditor;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class LTSADrawView extends ViewPart implements ISelectionListener {

  private MultiPageEditor mpe;
  
  private CTabFolder container;
  private LTSADrawTable	tableViewer;
  public DrawCanvas drawCanvas;
  private SashForm sash_form ;
  /**
   * Display names in the same order as sm, so an index into list is also an index into sm; the
   * composition's name carries a "||" prefix.
   */
  List list = new ArrayList ();
  
  private StyledText alphabetText;
  private StyledText transitionsText;
  
  
  CompactState mach = null;
  CompositeState CState;
  int[] lastEvent;
  int[] prevEvent;
  String lastName;
    int Nmach = 0;
    int hasC = 0;
    CompactState[] sm;
    boolean[] machineHasAction; //for each Machine, this list has true if there is at least one relabelled action
    boolean[] machineToDrawSet; //for each Machine, true if it currently selected to be drawn
    /**
     * Index into sm of the machine shown on the Alphabet and Transitions pages.
     */
    int currentMachine = 0;
    String[][] labels;
  
  
  /**
   * Before createPartControl has built the canvas, the editor is only stored here, not forwarded.
   */
  public void setMPE(MultiPageEditor aMPE){
	  mpe = aMPE;
	  if (drawCanvas != null)
		  drawCanvas.setMPE(aMPE);
  }
  
  private CTabFolder createContainer(Composite parent) {
		final CTabFolder newContainer = new CTabFolder(parent, SWT.FLAT | SWT.BOTTOM);
		// Routes each tab click to pageChange with the clicked tab's index.
		newContainer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int newPageIndex = newContainer.indexOf((CTabItem) e.item);
				pageChange(newPageIndex);
			}
		});
		return newContainer;
	}
  
	private CTabItem createItem(Control control) {
		CTabItem item = new CTabItem(getTabFolder(), SWT.NONE);
		item.setControl(control);
		return item;
	}
	
	/**
	 * Returns the container widget of this view.
	 * 
	 * @return the composite widget containing 
	 *  this view's pages
	 */
	protected Composite getContainer() {
		return container;
	}
	
	private CTabFolder getTabFolder() {
		return container;
	}
	
	/**
	 * Returns the number of pages in this view.
	 * 
	 * @return the number of pages
	 */
	protected int getPageCount() {
		CTabFolder folder = getTabFolder();
		// A disposed or not yet created folder counts as having no pages.
		if (folder == null || folder.isDisposed())
			return 0;
		return getTabFolder().getItemCount();
	}
	
	private CTabItem getItem(int pageIndex) {
		return getTabFolder().getItem(pageIndex);
	}
	protected Control getControl(int pageIndex) {
		return getItem(pageIndex).getControl();
	}
	/**
	 * Returns the index of the currently active page,
	 * or -1 if there is no active page.
	 *
	 * @return the index of the active page, or -1 
	 *   if there is no active page
	 */
	protected int getActivePage() {
		CTabFolder tabFolder = getTabFolder();
		if (tabFolder == null || tabFolder.isDisposed())
			return -1;
		return getTabFolder().getSelectionIndex();
	}
	
	protected void pageChange(int newPageIndex) {
		Control control = getControl(newPageIndex);
		if (control != null)
			control.setVisible(true);
		// Page 0 (Draw) is not refreshed here; only the text pages are rebuilt from
		// currentMachine.
		setFocus();
		//now refresh the page:
		if (getActivePage() > 0){
			
			if (getActivePage() == 1) 
				displayAlphabet(currentMachine);
			if (getActivePage() == 2) 
				displayTransitions(currentMachine);
		}

	}
	
	
	protected void setActivePage(int pageIndex) {
		// Fails unless the pages already exist, so this must follow page creation.
		Assert.isTrue(pageIndex >= 0 && pageIndex < getPageCount());
		getTabFolder().setSelection(pageIndex);
	}

  public void createPartControl(Composite parent) {
    int[] controlsizes = new int[] {100,300};
    sash_form = new SashForm(parent, SWT.NONE);
    tableViewer = new LTSADrawTable(sash_form, this);
    container = createContainer(sash_form);
    drawCanvas = new DrawCanvas(getContainer());
    // Pages are created in this order so their indices are Draw 0, Alphabet 1, Transitions 2,
    // which pageChange and updateView rely on.
    Item item = createItem(drawCanvas); 
	item.setText("Draw");
	createPage1();
	createPage2();
    // Weights 100:300 give the machine table a quarter of the width.
    sash_form.setWeights(controlsizes);
    setActivePage(0);
    updateView("");
    
  }
  
  void createPage1() { 
	alphabetText = new StyledText(getContainer(), SWT.H_SCROLL | SWT.V_SCROLL);
	alphabetText.setEditable(false);	
	Item item = createItem(alphabetText); 
	item.setText("Alphabet");
	// While sm is still null this leaves the text empty.
	displayAlphabet(0);
 }
  
  void createPage2() { 
		transitionsText = new StyledText(getContainer(), SWT.H_SCROLL | SWT.V_SCROLL);
		transitionsText.setEditable(false);	
		Item item = createItem(transitionsText); 
		item.setText("Transitions");
		displayTransitions(0);
	 }
  
  
  /**
   * Builds, for a machine A with alphabet {a, b}: "Process: \n\tA\nAlphabet: \n\t{ a, b } ", with
   * a comma after every word but the last; machine must be a valid index into sm.
   */
  void displayAlphabet(int machine){
	  String alphabetstr = "";
	  if (sm != null){
		  alphabetstr += "Process: \n";
		  alphabetstr += "\t" + sm[machine].getName() + "\n" ;
		  alphabetstr += "Alphabet: \n";
		  alphabetstr +=  "\t{" ;
		  for (int word = 0; word < sm[machine].getAlphabet().length; word++){
			  alphabetstr +=  " " + sm[machine].getAlphabet()[word] ;
			  if (word < sm[machine].getAlphabet().length - 1) alphabetstr +=  ",";
		  }
		  alphabetstr +=  " } " ;
		  alphabetText.setText(alphabetstr);
	  }
  }
  
  void displayTransitions(int machine){
	  String alphabetstr = "";
	  SyreRixIO    MyOutput;
	  // A fresh collector per call so result starts empty and earlier output is not repeated.
	  MyOutput = new SyreRixIO ();
	  if (sm != null){
		  alphabetstr += "Process: \n";
		  alphabetstr += "\t" + sm[machine].getName() + "\n" ;
		  alphabetstr += "Transitions: \n";
		  sm[machine].printTransitions(MyOutput);
		  alphabetstr += MyOutput.result;
		  transitionsText.setText(alphabetstr);
	  }
  }
  
  
  /**
   * Adapter handed to the LTS library: output calls are appended to result, and input calls read
   * over the fixed string fSrc with cursor fPos.
   */
  class SyreRixIO implements LTSInput, LTSOutput {
	    
	    
	   String fSrc = "A = (test -> END). B = (test2 -> END). ||C = (A || B).";
	   public  int  fPos ;
	   public String result = "";
	   
	   
	   public void setFPos(int value) { fPos = value; }

	      
	      public char backChar() {
	          // Stepping back from 0 clamps fPos to 0 and returns character 0.
	          fPos--;
	          if (fPos < 0) {
	        	  fPos = 0;
	        	  return (char)0;
	          } else {
	        	  return fSrc.charAt(fPos);
	          }
	        }

	      public char nextChar() {
	    	  
	          // The increment comes first, so from fPos 0 the character at index 1 is returned; at
	          // the end the increment is undone and character 0 is returned.
	          fPos++;
	        if (fPos < fSrc.length()) {
	        	return fSrc.charAt(fPos);
	        } else {
	          fPos--;
	          return (char)0;
	        }
	  }

	      public void out(String str) { result = result + str; }
	      public void clearOutput() {
	        result = "";
	      }
	      /**
	       * Appends exactly like out, adding no line break.
	       */
	      public void outln(String str) { result = result + str; }
	      public void showOutput() {
	      }

	      public int getMarker() {
	        return fPos;
	      }
	}
  
  /**
   * Update the associated view
   * @param machinename the machine to show, or empty to reload all machines
   */
  public void updateView(String machinename) {
	  try{
		  // A failed lookup or an editor of another type leaves mpe null, and the canvas is then
		  // given null.
		  mpe = (MultiPageEditor) getSite().getPage().getActiveEditor();
	  }catch (Exception e){mpe = null;}
	  drawCanvas.setMPE(mpe);
	  int selmachine = 0;
	  
	  // A non-empty name only reselects among already loaded machines, without reloading from the
	  // editor.
	  if (machinename.length() > 0){
		  //now refresh the page:
		  currentMachine = setMachineByName(machinename) ;
		  if (getActivePage() == 0){ 
			drawCanvas.redraw();
			// update forces the pending repaint to happen now rather than later.
			drawCanvas.update();
			drawCanvas.select(0, 0, "");
		  }
		  if (getActivePage() == 1) 
				displayAlphabet(currentMachine);
		  if (getActivePage() == 2) 
				displayTransitions(currentMachine);
	  }else{
		  if (mpe != null) CState = mpe.getCurrentState();
		  // Old table rows, names and machines are cleared before relisting so nothing stale
		  // survives a reload.
		  removeMachines();
		  list.clear();  
		  sm = null;
		  drawCanvas.mach = null;

		  if (mpe != null){
			  if (CState != null) list_new_machines(CState);
			  drawCanvas.Nmach = Nmach;
			  drawCanvas.hasC = hasC;
			  
			  if (sm != null){
				  // With machines A, B and composition C, list is "A", "B", "||C" and index 2 is
				  // chosen.
				  if (list.size() > 0) selmachine = list.size() - 1;//default is last machine, which is global
				  drawCanvas.mach = sm[selmachine];
				  drawCanvas.currMach = currentMachine = selmachine;  
			  }
		  }else
			  drawCanvas.mach = null;
		  drawCanvas.redraw();
	  }
  }
  
  /**
   * Scans every entry without stopping, so with duplicate names the last match wins. It sets
   * drawCanvas.mach as a side effect and returns the index. When nothing matches it falls back to
   * the last machine, which needs sm to hold at least one entry.
   */
  public int setMachineByName(String machinename){
	  int selmachine = 0;
	  boolean machinefound = false;
	  for (int machine = 0; machine < list.size(); machine++){
		 if (machinename.equals((String)list.get(machine))){
			  drawCanvas.mach = sm[machine];
			  selmachine = machine;
			  machinefound = true;
		  }
	  }
	  if (! machinefound){ 
		  if (list.size() > 0) selmachine = list.size() - 1;//default is last machine, which is global
		  else	selmachine = 0;
		  drawCanvas.mach = sm[selmachine];
	  }
	return selmachine;
  }
  

  
  
  public void addMachine(String machinename, String states){
	  // Adds one table row holding the name and the state count as text.
	  tableViewer.getTaskList().addTask(machinename, states);
  }
  
  public void removeMachines(){
	  // Removes the first row repeatedly until the table's list is empty.
	  while (!tableViewer.getTaskList().getTasks().isEmpty()){
			ExampleTask ct = (ExampleTask) tableViewer.getTaskList().getTasks().get(0);
			tableViewer.getTaskList().removeTask(ct);
	  }
  }
  
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
  }
  
  private void showMessage(String message) {
	  MessageDialog.openInformation(null, getTitle(), message);
  }

  public void setFocus() {
  }
  
  private void SetStatusLine(String msg){
	    IActionBars actionbars = getViewSite().getActionBars();
	    if (actionbars != null){
	      IStatusLineManager slm = actionbars.getStatusLineManager();
	      if (slm != null){
	        // The message is shown as an error in the view's status line, if the site supplies
	        // one.
	        slm.setErrorMessage(msg);
	      }  
	    }
	  }
  
  
  /**
   * hasC is set to 1 when a composition exists, which then takes the last slot. With machines A
   * and B and composition C, sm has length 3 and list holds "A", "B", "||C".
   */
  private void list_new_machines(CompositeState cs) {
	     // hasC is 1 only when a composition exists, which reserves one extra slot at the end of
	     // sm.
	     hasC = ((cs != null) && (cs.composition != null)) ? 1 : 0;
	     if ( (cs != null) &&
	    	  (cs.machines != null) &&
	    	  (cs.machines.size() > 0)){
	       // With no machines the else branch sets Nmach to 0, so a composition alone is not
	       // listed.
	       sm = new CompactState[cs.machines.size()+hasC];
	       Enumeration e = cs.machines.elements();
	       int i = 0;
	       while (e.hasMoreElements()) {
	    	 sm[i] = (CompactState)e.nextElement();
	    	 i++;
	       }
	       Nmach = sm.length;
	       // Nmach counts the extra slot, so Nmach-1 is the slot reserved for the composition.
	       if (hasC == 1) {sm[Nmach-1] = cs.composition;}
	       machineHasAction = new boolean [Nmach]; //for each Machine, this list has true if there is at least one 
			machineToDrawSet = new boolean [Nmach]; //for each Machine, true if it currently selected to be drawn
	     }
	     else {
	       Nmach = 0; machineHasAction = null ; machineToDrawSet = null;
	     }
	     DefaultListModel lm = new DefaultListModel();
	     for (int i = 0; i < Nmach; i++){
	    	// The composition is entered under "||" plus its name in both the table and list, so
	    	// setMachineByName must be given that prefixed form to select it.
	    	if (hasC == 1 && i == Nmach-1) {
	      		 lm.addElement("||"+sm[i].getName());
	      		 String stringStates = sm[i].getMaxStates() + "";
	      		 addMachine("||"+sm[i].getName(), stringStates);
	      		 list.add("||"+sm[i].getName());
	      	 }else {
	      		 lm.addElement(sm[i].getName());
	      		 String stringStates = sm[i].getMaxStates() + "";
	      		 addMachine(sm[i].getName(), stringStates);
	      		 list.add(sm[i].getName());
	      	 }
	     }
	   }
  
  
}

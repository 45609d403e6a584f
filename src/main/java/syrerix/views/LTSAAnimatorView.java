/*
 * Embeds an LTSA animation window in an Eclipse view through an SWT_AWT bridge frame.
 * createPartControl reads the active editor as a MultiPageEditor and, when it has a current
 * composite state, builds an Analyser over it with an in-memory I/O object and places a new
 * AnimWindow's root pane in the frame. updateView repeats this for whichever editor is active
 * later, first disposing the previous animator. One reset action, shared by the toolbar, pull-down
 * and context menu, reinitialises the analyser. The fields sm, list and Nmach hold the machines of
 * a composite state, filled by list_new_machines for lookup by name and for the task table.
 */
package syrerix.views;

import ic.doc.ltsa.common.iface.LTSInput;
import ic.doc.ltsa.common.iface.LTSOutput;
import ic.doc.ltsa.common.infra.EventClient;
import ic.doc.ltsa.common.infra.EventManager;
import ic.doc.ltsa.common.infra.LTSEvent;
import ic.doc.ltsa.frontend.gui.AnimWindow;
import ic.doc.ltsa.frontend.gui.RunMenu;
import ic.doc.ltsa.lts.Analyser;
import ic.doc.ltsa.lts.CompactState;
import ic.doc.ltsa.lts.CompositeState;

import java.awt.Frame;
import java.awt.Panel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;

import syrerix.editors.MultiPageEditor;
import syrerix.syrerixPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class LTSAAnimatorView extends ViewPart implements ISelectionListener,EventClient{
	 
	/**
	 * Editor whose current state feeds the analyser; its eman is the event manager that updateView
	 * detaches this view from before switching editors.
	 */
	private MultiPageEditor mpe;           
	private CTabFolder container;
	private LTSADrawTable tableViewer;
	public DrawCanvas drawCanvas;
	private SashForm sash_form;
	private Composite composite;
	private Composite thisparent;
	List list=new ArrayList();
	private int[] currentA;                 // current alphabet
	private Action ResetAction;
	
	@Override
	public void ltsAction(LTSEvent e) {
		switch (e.kind) {	//what has happened...
		default:
			break;
		}
	}

	/**
	 * The argument is ignored; the editor is read from the workbench page in createPartControl and
	 * updateView instead.
	 */
	public void setMPE(MultiPageEditor aMPE) {
	}
	
	
    
	private CTabFolder createContainer(Composite parent) {
		// Tabs sit at the bottom; a tab selection is turned into its index and passed to
		// pageChange.
		final CTabFolder newContainer = new CTabFolder(parent, SWT.BOTTOM | SWT.FLAT);
		newContainer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				int newPageIndex = newContainer.indexOf((CTabItem)e.item);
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
	
	protected Composite getContainer() {
		return container;
	}
	
	private CTabFolder getTabFolder() {
		return container;
	}
	
	/**
	 * Returns 0 for a missing or disposed folder, so the assertion in setActivePage then rejects
	 * every index.
	 */
	protected int getPageCount() {
		CTabFolder folder = getTabFolder();
		if (folder == null || folder.isDisposed()) {
		    return 0;
		}
		return folder.getItemCount();
	}
	
	private CTabItem getItem(int pageIndex) {
		return getTabFolder().getItem(pageIndex);
	}
	
	/**
	 * The index is ignored: every page shows the same sash form.
	 */
	protected Control getControl(int pageIndex) {
		return sash_form;
	}
	
	protected int getActivePage() {
		CTabFolder tabFolder = getTabFolder();
		if (tabFolder == null || tabFolder.isDisposed()) {
		    return -1;
		}
		return tabFolder.getSelectionIndex();
	}
	
	/**
	 * The active page, not newPageIndex, picks the content: page 1 shows the alphabet and page 2
	 * the transitions of currentMachine, while page 0 adds nothing.
	 */
	protected void pageChange(int newPageIndex) {
		
	    Control control = getControl(newPageIndex);
	    if (control != null) {
	        control.setVisible(true);
	    }
	    setFocus();
		
		if (getActivePage() > 0) {
			if (getActivePage() == 1)
				displayAlphabet(currentMachine);
			if (getActivePage() == 2)
				displayTransitions(currentMachine);
		} 
	}
	
	protected void setActivePage(int pageIndex) {
		// Assert.isTrue throws when the index is outside 0 to getPageCount() - 1.
		Assert.isTrue(pageIndex >= 0 && pageIndex < getPageCount());
		getTabFolder().setSelection(pageIndex);
	}
	
	/*
	 * (non-Javadoc)
	 * Method declared on IWorkbenchPart.
	 */
	public void createPartControl(Composite parent) {
		
		
		// No editor, or one that is not a MultiPageEditor, leaves mpe null and nothing to animate.
		try {
			mpe = (MultiPageEditor) getSite().getPage().getActiveEditor();	
		} catch (Exception e) {mpe = null;}
		 
//		 Create the layout
      FillLayout fl = new FillLayout();

    	// Kept so the context menu and updateView can reach the parent after this method returns.
    	thisparent = parent;
//		 create sash form to implement layout
		sash_form = new SashForm(parent, SWT.VERTICAL);  
	
//		 create composite within Sashform to display panel
		composite = new Composite(sash_form,SWT.EMBEDDED);
    	// SWT_AWT.new_Frame needs a composite made with SWT.EMBEDDED, as on the line above.
    	frame=SWT_AWT.new_Frame(composite);
    	Panel panel = new Panel();
    	
    	if (mpe != null && mpe.getCurrentState() != null){
         // The analyser reads and writes through eio and reports to the editor's event manager.
         analyser = new Analyser(mpe.getCurrentState(), eio, mpe.eman);
         // The earlier animator is disposed before it is replaced so its window resources are
         // released.
         if(animator != null){
        	 animator.dispose();
        	 animator=null;
         }
         RunMenu r=null;
         animator = new AnimWindow(analyser, r, false, false);        
         if (animator != null) {
        	// The AnimWindow's root pane is moved into the embedded frame, so its content shows
        	// inside this view.
        	frame.add(animator.getRootPane());   
         }
    	}
		
		// Actions must exist before the menus and bars are filled, or those would receive a null
		// ResetAction.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
	}
	/**
	 * Builds text such as "Process: \n\tA\nAlphabet: \n\t{ a, b } " for a machine A with alphabet
	 * [a, b]; a comma follows every name but the last.
	 */
	void displayAlphabet(int machine) {
		
		String alphabetstr = "";
		
		if (sm != null) {
	            alphabetstr += "Process: \n";
	            alphabetstr += "\t"+sm[machine].getName()+"\n";
	            alphabetstr += "Alphabet: \n";
	            alphabetstr += "\t{";
	            for (int word=0; word<sm[machine].getAlphabet().length; word++){
	            	alphabetstr+=" "+sm[machine].getAlphabet()[word];
	            	if (word<sm[machine].getAlphabet().length - 1) {
	            		alphabetstr+=",";
	            	}   
	            	
	            }
	        	alphabetstr+=" } ";
	        	
		}
	}
	
	void displayTransitions(int machine) {
		
		String alphabetstr = "";
		// A fresh SyreRixIO serves as the output sink, so printTransitions writes into its result,
		// which is then appended.
		SyreRixIO MyOutput = new SyreRixIO();
		if (sm != null) {
	            alphabetstr += "Process: \n";
	            alphabetstr += "\t"+sm[machine].getName()+"\n";
	            alphabetstr += "Transitions: \n";
	            sm[machine].printTransitions(MyOutput);
            	alphabetstr += MyOutput.result;
		}
	}
	
	/**
	 * Refills the embedded AWT frame for the editor that is now active. The view is first removed
	 * as a client of the old editor's event manager, then the old animator is disposed before a new
	 * one is made in the same frame. The new Analyser writes to a fresh eio.
	 */
	public void updateView(){
		
		// Clears the previous root pane before the new one is added.
		frame.removeAll();
		Panel panel = new Panel();
		// A fresh eio keeps output from the previous analyser out of the new one.
		eio = new SyreRixIO();
		
		if(mpe!=null){
		 mpe.eman.removeClient(this);
		}
		mpe = (MultiPageEditor) getSite().getPage().getActiveEditor();	
		
		// Without a current state the animator and analyser are dropped, so the reset action then
		// does nothing.
		if (mpe.getCurrentState() != null){
			analyser = new Analyser(mpe.getCurrentState(), eio, mpe.eman);
	         if(animator != null){
	        	 animator.dispose();
	        	 animator=null;
	         }
	         RunMenu r=null;
	         animator = new AnimWindow(analyser, r, false, false);        
	         if (animator != null) {
	        	
	        	 // pack lays out the animator before its root pane moves; validate makes the frame
	        	 // lay it out again.
	        	 animator.pack();
	        	frame.add(animator.getRootPane());   
	        	frame.validate();
	         }
	    	} else if (animator != null) {
	    		animator.dispose();
	    		animator = null;
	    		analyser = null;
	    	}
		// SWT-side redraw and update so the refreshed AWT content is repainted at once.
		sash_form.update();
		composite.redraw();
		composite.update();
		thisparent.redraw();
		thisparent.update();
	}
    
    /**
     * Linear search over list, which runs parallel to sm; the last match wins. With no match it
     * falls back to the last index, e.g. list ["A","B","||C"] and name "X" give 2, or to 0 when
     * list is empty.
     */
    public int setMachineByName(String machinename){
		int machine = 0;
		boolean machinefound=false;
    	for (int i=0;i<list.size();i++){
    		if (machinename.equals((String)list.get(i))){
	        	drawCanvas.mach = sm[i];
	        	machine=i;
	        	machinefound=true;
    		}
    	}
    	if(machinefound==false){
    		if(list.size()>0){
    			machine=list.size()-1;
    		}else{
    			machine=0;
    		}
    		drawCanvas.mach = sm[machine];
    	}
    	return machine;
    }
    
    public void addMachine(String machinename,String states){
		// Adds a table row of the machine name and its state count.
		tableViewer.getTaskList().addTask(machinename,states);
    }
    
    public void removeMachines(){
    	// Removes the first task until none remain, so no iteration runs over a list being
    	// changed.
    	while(!tableViewer.getTaskList().getTasks().isEmpty()){
    		ExampleTask task=(ExampleTask)tableViewer.getTaskList().getTasks().get(0);
    		tableViewer.getTaskList().removeTask(task);
    	}
    }
     

    
	/*
	 * (non-Javadoc)
	 * Method declared on ISelectionListener.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}
	
	private ImageDescriptor getIconFromPlugin(String iconid) {
		String iconpath = "icons/" + iconid;
		// The path is resolved inside the "syrerix" plugin, under its icons folder.
		return syrerixPlugin.imageDescriptorFromPlugin("syrerix", iconpath);
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it without
		// duplicate entries.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(thisparent);
		thisparent.setMenu(menu);
	}
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(ResetAction);
	}
	
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(ResetAction);
	}
	
	private void fillContextMenu(IMenuManager manager) {
		manager.add(ResetAction);
		// "Additions" is the standard group where other plug-ins contribute menu items.
		manager.add(new Separator("Additions"));

	}

	private void makeActions() {
		
//		action that restarts the animation
		ResetAction=new Action() {
			// Does nothing without animator and analyser, which are only set when the editor had a
			// current state. The step index is the last entry of the analyser's menu names.
			public void run() {
				if (animator == null)
					return;
				animator.clearOutput();
				analyser.initialise(null);
				animator.dostep(analyser.getMenuNames().length - 1);
			}
		
		};
		ResetAction.setToolTipText("Reset Animation");
	    // Icon is read from the plugin's icons folder through getIconFromPlugin.
	    ResetAction.setImageDescriptor(getIconFromPlugin("progress.gif"));
	}
	
	private void showMessage(String message) {
		// Information dialog with no parent shell.
		MessageDialog.openInformation(
			null,
			"Sample View",
			message);
	}

	/*
	 * (non-Javadoc)
	 * Method declared on IWorkbenchPart
	 */
	public void setFocus() {
	}
	
	public void dispose() {
		// The AWT animator is released before the view itself is disposed.
		if (animator != null)
			animator.dispose();
		super.dispose();
	}
	
	private void SetStatusLine(String msg) {
        // Shows msg as the status line's error message; missing action bars or status line manager
        // leave it unshown.
        IActionBars actionbars = getViewSite().getActionBars();
        if (actionbars != null) {
            IStatusLineManager slm = actionbars.getStatusLineManager();
            if (slm != null) {
                slm.setErrorMessage(msg);
            }
        }
    }
	
	private void list_new_machines(CompositeState cs) {
		// Size is the machine count plus one when a composition exists, which goes last: machines
		// A, B with composition C give sm = [A, B, C], Nmach 3, and names "A", "B", "||C".
		int hasC = cs != null && cs.composition != null ? 1 : 0;
		if (cs != null && cs.machines != null && cs.machines.size() > 0) {
			sm = new CompactState[cs.machines.size() + hasC];
			Enumeration e = cs.machines.elements();
			for (int i = 0; e.hasMoreElements(); i++) {
				// Fills sm from index 0 in the enumeration's order, leaving the last slot for the
				// composition.
				sm[i] = (CompactState) e.nextElement();
			}
			Nmach = sm.length;
			if (hasC == 1)
 				sm[Nmach - 1] = cs.composition;
			machineHasAction = new boolean[Nmach] ;
			machineToDrawSet = new boolean[Nmach];
		} else {
			// A null or empty state leaves Nmach 0, so the loop below adds nothing.
			Nmach = 0;
			machineHasAction = null;
			machineToDrawSet = null;
		}
		DefaultListModel lm = new DefaultListModel();
		for (int i = 0; i < Nmach; i++){
			if (hasC == 1 && i == Nmach - 1){
				lm.addElement(
						"||" + sm[i].getName());
				// The maximum state count becomes a string for the table row.
				String stringStates=sm[i].getMaxStates()+"";
				addMachine("||" + sm[i].getName(),stringStates);
				// list is appended to, never cleared here, and its order matches sm.
				list.add("||" + sm[i].getName());
        	}
 			else{
					lm.addElement(sm[i].getName());
					String stringStates=sm[i].getMaxStates()+"";
					addMachine(sm[i].getName(),stringStates);
					list.add(sm[i].getName());	
				}
		}
	}
	  AnimWindow animator;
	  /**
	   * Shared I/O object given to each new Analyser.
	   */
	  SyreRixIO eio = new SyreRixIO();
	  EventManager eman=null;
	  Frame frame=null;
	  private Analyser analyser=null;
	  CompactState mach = null; // Compact State Machine to be drawn
	  CompositeState CState; // Composite State to be displayed
	  int[] lastEvent; // these fields store the event...
	  int[] prevEvent;  //...string labels of the last...
	  String lastName; // ... two events
	  int Nmach = 0; // number of machines in CState
	  int hasC = 0; // CState has a composite
	  CompactState[] sm; // array of machines
	  boolean[] machineHasAction;
	  boolean[] machineToDrawSet;
	  int currentMachine = 0;
	  String[][] labels;
	
	/**
	 * In-memory LTSInput and LTSOutput: input moves a cursor fPos over the fixed fSrc, output
	 * accumulates into result.
	 */
	class SyreRixIO implements LTSInput, LTSOutput {
		  String fSrc = "A = (test -> END). B = (test2 -> END). ||C = (A || B).";
		  public int fPos;
		  public String result = "";
		  
		  public void setFPos(int value) { fPos = value; }
		  /**
		   * Steps back one character; from fPos 0 it clamps to 0 and returns char 0 instead of
		   * reading index -1.
		   */
		  public char backChar() {
		    fPos--;
		    if (fPos < 0) {
		      fPos = 0;
		      return (char) 0;
		    } else {
		      return fSrc.charAt(fPos);
		    }
		  }
		  
		  /**
		   * Pre-increments, so reading starts at index 1 when fPos is 0; past the end it undoes
		   * the step and returns char 0, so repeated calls stay at the last index.
		   */
		  public char nextChar() {
		    fPos++;
		    if (fPos < fSrc.length()) {
		      return fSrc.charAt(fPos);
		    }
		    fPos--;
		    return (char) 0;
		  }

		  public void out(String str) { result += str; }
		  public void clearOutput() { result = ""; }
		  /**
		   * Appends exactly as out does, with no line break added.
		   */
		  public void outln(String str) { result += str; }
		  public void showOutput() { }
		  /**
		   * The marker is the current cursor position.
		   */
		  public int getMarker() {
		    return fPos;
		  }
		}
}

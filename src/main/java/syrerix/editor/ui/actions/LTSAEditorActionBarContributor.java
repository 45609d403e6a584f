/*
 * Supplies the LTSA toolbar buttons, the LTSA menu and the global Delete handler for a
 * MultiPageEditor, with each action forwarding its work to whichever editor is currently active.
 * init builds all actions first and then lets the base class call contributeToMenu and
 * contributeToToolBar, which read those action fields. setActiveEditor moves this object's
 * selection listener from the old editor to the new one. Each selection change then enables or
 * disables the actions in the shared list, depending on whether the editor's LTS text is empty.
 * dispose detaches the listener from the editor last set.
 */
package syrerix.editor.ui.actions;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import syrerix.editors.MultiPageEditor;
import syrerix.syrerixPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Contributes the LTSA toolbar and menu actions for the multi-page editor
 * and enables them depending on the editor's LTS.
 */
public class LTSAEditorActionBarContributor
     extends EditorActionBarContributor
     implements ISelectionChangedListener
{
	/**
	 * Editor the actions call into. It is null until setActiveEditor first runs and is replaced on
	 * every editor switch, so each action acts on the editor active when it is run.
	 */
	MultiPageEditor editor;
	/**
	 * Actions placed on the toolbar and switched by enableLTSActions, in the order createActions
	 * adds them: parse, compile, compose, minimise, safety, progress, animate, draw.
	 */
	ArrayList actions = new ArrayList(); 

	Action parseAction;
	Action compileAction;
	Action composeAction;
	Action safetycheckAction;
	Action progresscheckAction;
	Action minimiseAction;
	Action translateAction;
	Action choreographAction;
	Action translateMapAction;
	Action tmpAction;
	Action animationAction;
	Action processAction;
	Action supporthelpAction;
	Action deleteAction;
	

	private ResourceBundle resourceBundle;

	public LTSAEditorActionBarContributor()
	{
	  }

	/*
	 * @see IEditorActionBarContributor#contributeToToolBar(IToolBarManager)
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager)
	{

	    // Opens the toolbar contribution with a marker group before any action buttons.
	    toolBarManager.add(new GroupMarker("new.group"));
	    
	    // Each listed action is followed by its own additions marker, so the toolbar shows the
	    // eight listed actions in list order and then translate-with-mappings last.
	    Iterator actioniterator = actions.iterator();
	    while (actioniterator.hasNext())
	    {
	      Action action = (Action) actioniterator.next();
	      toolBarManager.add(action);
	      toolBarManager.add(new GroupMarker("additions"));

	    }

	    toolBarManager.add(new GroupMarker("additions"));
	    // translateMapAction is outside the actions list, so it appears on the toolbar but
	    // selectionChanged never changes its enabled state.
	    toolBarManager.add(this.translateMapAction);
	}

	/**
	 * The path is relative to the "syrerix" plugin, so "parse.gif" resolves to
	 * "icons/parse.gif".
	 */
	private ImageDescriptor getIconFromPlugin(String iconid)
	{
	    String iconpath = "icons/";
	    iconpath = iconpath + iconid; 
	    return syrerixPlugin.imageDescriptorFromPlugin("syrerix", iconpath);
	}
	
	/**
	 * Creates every action field. Only actions added to the actions list reach the toolbar and
	 * follow the LTS enablement. Help, translate, tmp, choreograph, translate-with-mappings and
	 * delete are kept outside that list.
	 */
	protected void createActions()
	{	
		
		// Opens the help page in a browser obtained from the workbench's browser support.
		supporthelpAction = new Action()
		{
	          public void run()
	          {
	        	  try
	        	  {
	        		  URL url = new URL("http://www.project.example/ltsa/bpel4ws/SyreRixHelp/index.html");
	        		 
	        		  PlatformUI.getWorkbench()
	        		  .getBrowserSupport()
	        		  .createBrowser("myId")
	        		  .openURL(url); 
	        	  }
	        	  catch(Exception e)
	        	  { }
	          }
		};
	        supporthelpAction.setText("&Help");
		supporthelpAction.setToolTipText("Help on LTSA Eclipse");
		// Reuses the parse icon, so Help and Parse show the same image.
		supporthelpAction.setImageDescriptor(this.getIconFromPlugin("parse.gif"));
		
		// Parse and the actions after it each forward to one editor method, and the editor decides
		// what the arguments mean.
		parseAction = new Action()
		{
	          public void run()
	          {
	        	  editor.doParse(true);
	          }
		};
	        parseAction.setText("&Parse");
		parseAction.setToolTipText("Parse FSP");
		parseAction.setImageDescriptor(this.getIconFromPlugin("parse.gif"));
		actions.add(parseAction);
		
		compileAction = new Action()
		{
	          public void run()
	          {
	      
	        	  editor.doCompile("");
	          }
		};
	        compileAction.setText("&Compile");
		compileAction.setToolTipText("Compile FSP");
		compileAction.setImageDescriptor(this.getIconFromPlugin("compile.gif"));
		actions.add(compileAction);
	
        composeAction = new Action()
		{
	          public void run()
	          {
	        	  editor.doCompose();       	  
	          }
		};
	        composeAction.setText("&Compose");
		composeAction.setToolTipText("Compose FSP");
		composeAction.setImageDescriptor(this.getIconFromPlugin("compose.gif"));
		actions.add(composeAction);		
		
		
		minimiseAction = new Action()
		{
	          public void run()
	          {
	        	  editor.doMinimise();
	          }
		};
	        minimiseAction.setText("&Minimise");
		minimiseAction.setToolTipText("Minimise FSP");
		minimiseAction.setImageDescriptor(this.getIconFromPlugin("minimize.gif"));
		actions.add(minimiseAction);
		
		// The Safety action runs the editor's doAnalyse, while Progress below runs doProgress.
		safetycheckAction = new Action()
		{
	          public void run()
	          {
	            	  editor.doAnalyse();	        
	          }
		};
	        safetycheckAction.setText("&Safety");
		safetycheckAction.setToolTipText("Perform Safety Check on FSP");
		safetycheckAction.setImageDescriptor(this.getIconFromPlugin("safety.gif"));
		actions.add(safetycheckAction);
		
		progresscheckAction = new Action()
		{
	          public void run()
	          {
	        	  editor.doProgress();       
	          }
		};
	        progresscheckAction.setText("&Progress");
		progresscheckAction.setToolTipText("Perform Progress Check on FSP");
		progresscheckAction.setImageDescriptor(this.getIconFromPlugin("progress.gif"));
		actions.add(progresscheckAction);		
		
		translateAction = new Action()
		{
	          public void run()
	          {
	        	  editor.doTranslate(true);
	        		
	          }
		};
	        translateAction.setText("&Translate");
		translateAction.setToolTipText("BPEL4WS to FSP");
		translateAction.setImageDescriptor(this.getIconFromPlugin("translate.gif"));
		// not added to the action palette
		
		tmpAction = new Action()
		{
	          public void run()
	          {
	        	 
	          }
		};
	        tmpAction.setText("&TmpAction");
		tmpAction.setToolTipText("msc command");
		tmpAction.setImageDescriptor(this.getIconFromPlugin("translate.gif"));
		
		choreographAction = new Action()
		{
	          public void run()
	          {
	        	
	          }
		};
	        choreographAction.setText("&Choreograph");
		choreographAction.setToolTipText("Choreograph BPEL4WS to FSP");
		choreographAction.setImageDescriptor(this.getIconFromPlugin("choreograph.gif"));
		
		// Runs the editor's doTranslateMap. It is added to the toolbar by name rather than through
		// the actions list, and no menu holds it.
		translateMapAction = new Action()
		{
	          public void run()
	          {
	 
	        	 editor.doTranslateMap();
	          }
		};
		translateMapAction.setText("&Translate with Mappings");
		translateMapAction.setToolTipText("Translate BPEL4WS and Specification");
		translateMapAction.setImageDescriptor(this.getIconFromPlugin("checked.gif"));
		
		// Animate opens the editor's animator view. Like the draw action below, it is enabled only
		// while the editor has LTS text.
		animationAction = new Action()
		{
	          public void run()
	          {	        	  
	        
	        	editor.showAnimatorView();
	          }
		};
	        animationAction.setText("&Animate");
		animationAction.setToolTipText("Animate LTS");
		animationAction.setImageDescriptor(this.getIconFromPlugin("alphabet.gif"));
		actions.add(animationAction);

       processAction = new Action()
       {
         public void run()
         {        	  
        	  // showView runs first, so the draw view is opened or brought forward before the
        	  // editor's getDrawView is called. If showing fails, getDrawView still runs.
        	  try { editor.getSite().getPage().showView("syrerix.views.LTSADrawView"); } catch (Exception e) {}
        	  editor.getDrawView();
        	
         }
       };
       processAction.setText("&Draw");
       processAction.setToolTipText("Draw LTS");
       processAction.setImageDescriptor(this.getIconFromPlugin("draw.gif"));
       actions.add(processAction);

       // Kept out of the list and every menu. init registers it as the workbench's global Delete
       // handler, so the Delete command in this editor reaches it.
       deleteAction = new Action()
       {
         public void run()
         {
        	  // Deletes in the text of the page shown, as the text editor's own Delete does.
        	  ITextOperationTarget target = (ITextOperationTarget) editor.getAdapter(ITextOperationTarget.class);
        	  // An editor that returns no text operation target makes Delete do nothing.
        	  if (target != null)
        		  target.doOperation(ITextOperationTarget.DELETE);
         }
       };
	}
	
	/**
	 * Sets the same state on every listed action; help, translate-with-mappings and delete keep
	 * their state.
	 */
	private void enableLTSActions(boolean enable)
	{
	    Iterator actioniterator = actions.iterator();
	    while (actioniterator.hasNext())
	    {
	      Action action = (Action) actioniterator.next();
	        action.setEnabled(enable);
	    }
	}

	/*
	 * @see IEditorActionBarContributor#contributeToMenu(IMenuManager)
	 */
	public void contributeToMenu(IMenuManager menuManager)
	{
		    // appendToGroup needs an additions group already present in the host menu manager. The
		    // LTSA menu then gets its own additions marker, so the four submenus appended below
		    // land in the order Build, Check, Draw, Support.
		    MenuManager mainltsamenu = new MenuManager("&LTSA");
		    MenuManager buildmenu = new MenuManager("&Build");
		    menuManager.appendToGroup("additions", mainltsamenu);
		    mainltsamenu.add(new GroupMarker("additions"));
		    mainltsamenu.appendToGroup("additions", buildmenu);
		    buildmenu.add(new GroupMarker("additions"));
		    // Build lists parse, compile, compose and minimise; translate, tmp and choreograph are
		    // placed in no menu.
		    buildmenu.add( this.parseAction ); 
		    buildmenu.add(new GroupMarker("additions"));
		    buildmenu.add( this.compileAction);
		    buildmenu.add(new GroupMarker("additions"));
		    buildmenu.add( this.composeAction);
		    buildmenu.add(new GroupMarker("additions"));
		    buildmenu.add( this.minimiseAction);    

		    
		    // Check groups the safety and progress checks with the animator.
		    MenuManager checkmenu = new MenuManager("&Check");
		    mainltsamenu.appendToGroup("additions", checkmenu);
		    checkmenu.add( this.safetycheckAction);
		    checkmenu.add(new GroupMarker("additions"));
		    checkmenu.add( this.progresscheckAction);
		    checkmenu.add(new GroupMarker("additions"));
		    checkmenu.add( this.animationAction);
		    checkmenu.add(new GroupMarker("additions"));
		    
		    MenuManager drawmenu = new MenuManager("&Draw");
		    mainltsamenu.appendToGroup("additions", drawmenu);
		    drawmenu.add( this.processAction);
		    drawmenu.add(new GroupMarker("additions"));	    
		    
		    
		    MenuManager supportmenu = new MenuManager("&Support");
		    mainltsamenu.appendToGroup("additions", supportmenu);
		    supportmenu.add( this.supporthelpAction);
		    supportmenu.add(new GroupMarker("additions"));
	}
	
	/*
	 * @see EditorActionBarContributor#setActiveEditor(IEditorPart)
	 */
	
	public void setActiveEditor(IEditorPart targetEditor)
	{
		// The listener comes off the old editor first; otherwise its selection changes would keep
		// calling selectionChanged, which reads the newly active editor's LTS. The cast requires a
		// MultiPageEditor, and a null target leaves no listener attached.
		if(editor != null)
			editor.getSite().getSelectionProvider().removeSelectionChangedListener(this);
		editor = (MultiPageEditor) targetEditor;
		if(editor != null)
			editor.getSite().getSelectionProvider().addSelectionChangedListener(this);
	}
	
	/*
	 * @see EditorActionBarContributor#init(IActionBars, IWorkbenchPage)
	 */
	public void init(IActionBars bars, IWorkbenchPage page)
	{
		// createActions must run before super.init. The base init calls contributeToMenu and
		// contributeToToolBar, which read the action fields and list and would otherwise find them
		// null and empty.
		createActions();
		super.init(bars, page);
		
		 
	    // Routes the workbench Delete command to deleteAction while this contributor's action bars
	    // are in use.
	    bars.setGlobalActionHandler(
	        ActionFactory.DELETE.getId(),
	        deleteAction);
    	
	}
	
	public void dispose()
	{
	    // Only the editor last set is unhooked here; earlier editors were unhooked by
	    // setActiveEditor.
	    if(editor != null)
	    {
	      editor.getSite().getSelectionProvider().removeSelectionChangedListener(this);
	    }
	}
	
	 
	  /**
	   * Called only while editor is non-null, since setActiveEditor attaches the listener just
	   * then. An LTS of length 0 disables all eight listed actions, and any other length, such as
	   * 1, enables them.
	   */
	  public void selectionChanged(SelectionChangedEvent event)
	  {
		  if ( editor.getLTS().length() > 0)
			  enableLTSActions(true);
		  else
			  enableLTSActions(false);
		  
	  }
	  
	  
	  private void showMessage(String message)
	  {
	    // Opens an information dialog with no parent shell, titled with this class's full name.
	    MessageDialog.openInformation(null,getClass().getName(),message);
	  }
	
}

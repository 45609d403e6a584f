/*
 * Converts selected MSC files into BPEL files, one per chosen instance. selectionChanged records
 * the selected files, and run captures the active part and passes each file to convertMSC2BPEL.
 * That method loads the file through MscFSP2Bpel, collects the distinct instance names from all
 * its BMSCs and asks the user in componentsDialog for one name or All. generateBPELFile asks the
 * shared converter for BPEL under the filter set just before it and writes the result beside the
 * source through createBPELEditorInput. Error messages use the shell of the view given to init.
 */
package syrerix.editor.ui.actions;

import ic.doc.ltsa.ws.MscFSP2Bpel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import syrerix.FSPIStorage;
import syrerix.FSPIStorageEditorInput;
import syrerix.syrerixPlugin;

import mscedit.BMSC;
import mscedit.Instance;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class MSC2BPELActionDelegate
   extends ActionDelegate
   implements IViewActionDelegate
{
	/**
	 * View given to init. showMessage takes its shell, so messages need init to have run.
	 */
	IViewPart thisview;
    /**
     * Set at the start of each run to the active workbench part, whose shell parents the component
     * dialog.
     */
    IWorkbenchPart targetPart;
	/**
	 * Replaced by each selectionChanged call. run loops over it, so it must have been set once
	 * before run.
	 */
	IFile[] selectedFiles = null;
	
	/**
	 * Single-choice dialog over a padded All row followed by the instance names in the order
	 * given.
	 */
	public class componentsDialog extends Dialog
	{
        LinkedList componentList = null;
		String valueSelected = "";
		List list = null;
		public  componentsDialog(Shell parentShell,LinkedList list)
		{
			super(parentShell);
			componentList = new LinkedList();
			// The padding is why callers trim before comparing: "All             ".trim() equals
			// "All".
			componentList.add("All             ");
                     
			Iterator cit = list.iterator();  
			while(cit.hasNext()) 
			{
				componentList.add(((String) cit.next()));
			}				
				
		}
		protected void okPressed()
		{
			// createDialogArea selects the first row, so OK without a click takes "All".
			valueSelected = list.getSelection()[0];
			super.okPressed();
		}
		
		/**
		 * Empty unless the dialog closed through OK.
		 */
		public String getSelected()
		{
			return valueSelected;
		}
		
	       /**
	        * The SWT list is built here, so okPressed can read it only after the dialog has
	        * opened. SWT.BORDER without SWT.MULTI gives a single-selection list.
	        */
	       protected Control createDialogArea(Composite parent)
	       {
	             Composite composite = (Composite) super.createDialogArea(parent);
                 list = new List(composite, SWT.BORDER);
		 Iterator cit = componentList.iterator();  
		 while(cit.hasNext()) 
		 {
			list.add(((String) cit.next()));
		 }
		 list.select(0);
		       // The viewer only wraps the existing list; nothing keeps a reference to it.
		       new ListViewer(list); 
	      	  return composite;
                      
	      }
	}
	
	private IEditorInput createEditorInputFromString(String contents,String location)
	{
	  FSPIStorage  storage =  new FSPIStorage(contents);
      FSPIStorageEditorInput input = new FSPIStorageEditorInput(storage);
      input.setFileType("BPEL");
      input.setFilename(location);
      return input;
     }
	
   /**
    * Writes contents to the workspace path with ext appended to its last segment: "/p/spec.msc"
    * with "_Client.bpel" becomes "/p/spec.msc_Client.bpel". Errors are reported in a message, and
    * the method always returns null.
    */
   private IEditorInput createBPELEditorInput(IPath filepath,IPath projfilepath, String contents,String ext)
   {
	   IFile workspaceFile = null; // handle to files in workspace
	   try
	   {
			 IWorkspaceRoot myWorkspaceRoot =  ResourcesPlugin.getWorkspace().getRoot(); 
			 workspaceFile = myWorkspaceRoot.getFile(projfilepath.removeLastSegments(1).append(projfilepath.lastSegment() + ext));
			 if (workspaceFile != null) 
			 {
				 // IFile.create fails when the file already exists, so an earlier output is
				 // deleted first. The file is then written from the new contents, encoded with the
				 // platform default charset.
				 workspaceFile.delete(false, null);
				 workspaceFile.create(new ByteArrayInputStream(contents.getBytes()), true, null);
			 }
			 return null;     
	   }
	   catch(Exception E)
	   {
		   showMessage("ERROR: " + E.getMessage());
	   }
	   return null;
   }
   
	/**
	 * Only elements that are themselves IFile instances go into the new array; a null or
	 * non-structured selection gives an empty array.
	 */
	public void selectionChanged(IAction action,ISelection selection)
	{
	      ArrayList newFiles = new ArrayList();
	      IFile file = null;

	      if(selection != null)
	      {
	        if(selection instanceof IStructuredSelection)
	        {
	          IStructuredSelection ss = (IStructuredSelection)selection;
	          for(Iterator iter = ss.iterator(); iter.hasNext();)
	          {
	            Object obj = iter.next();
	            if(obj instanceof IFile)
	            {
	              file = (IFile) obj;
	              newFiles.add(file);
	            }
	            else
	            {
	              if (obj instanceof IAdaptable)
	              {
	                IAdaptable a = (IAdaptable) obj;
	                IResource res = (IResource)a.getAdapter(IResource.class);
	                if(res instanceof IFile)
	                {
	                  file = (IFile)res;
	                }
	              }
	            }
	          }
	        }
	      }
	      selectedFiles = (IFile[])newFiles.toArray(new IFile[newFiles.size()]);
	}
	
	/**
	 * The part is captured before the loop because convertMSC2BPEL takes the dialog's shell from
	 * it. Each file gets its own dialog.
	 */
	public void run (IAction action)
	{
		this.setActivePart(action,syrerixPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
		 for( int i = 0; i < selectedFiles.length; i++)
		 {
	            IFile file = selectedFiles[i];
	            convertMSC2BPEL(file);
		 }
	}
	
	public void setActivePart(IAction action, IWorkbenchPart tgtPart)
	{
		targetPart = tgtPart;
	}
	
	// Lets the user pick an MSC instance (or all) and generates BPEL for it
	public void convertMSC2BPEL(IFile file)
    {

        BMSC bMscelem = null;
        Instance inst = null;
		ResourcesPlugin.getWorkspace().getRoot();

    	MscFSP2Bpel m2b=null;
		// The converter reads the file by its file system location, not its workspace path.
		m2b = new MscFSP2Bpel(file.getLocation().toString(),true);
        // We assume for now that only one MSC is in the file, extract the different instances, filter as given, and write out a BPEL file   
        // among other options give a choice for all
        LinkedList components = new LinkedList();
        // Names are gathered across every BMSC without repeats, in first-seen order: BMSCs with
        // instances [Client, Server] and [Server, Bank] give [Client, Server, Bank].
        Iterator cit = m2b.getSpecification().getBMSCs().iterator();
  
		while(cit.hasNext()) 
		{
			bMscelem = ((BMSC) cit.next());
 			Iterator instances = bMscelem.getInstances().iterator();
			while(instances.hasNext())
			{
				inst = ((Instance) instances.next());
				if(!components.contains(inst.getName()))
				{
				  components.add(inst.getName());
				}
			}
		}

		componentsDialog cd = new componentsDialog(targetPart.getSite().getShell(),components);
 	    cd.open();
	    // Cancelling or closing the dialog writes nothing.
	    if(cd.getReturnCode()==Window.OK)
	    {   
	    	 // "All" walks the instances of all BMSCs gathered above.
	    	 if(cd.getSelected().trim().equals("All"))
				{
					Iterator instances = components.iterator();
					while(instances.hasNext())
					{
						String name = (String) instances.next();
						// The one converter is reused, so its filter is overwritten for each name
						// before generateBPELFile calls toBPEL. With the example names this writes
						// three files.
						m2b.setInstanceFilter(name);
						generateBPELFile(file,m2b,name);
					}
				}
			    else
			    {
			    	// List entries are the raw instance names, so a single pick is passed on
			    	// untrimmed.
			    	m2b.setInstanceFilter(cd.getSelected());
			    	generateBPELFile(file,m2b,cd.getSelected());	
			    }
	    }
    }

    public void generateBPELFile(IFile file,MscFSP2Bpel m2b,String filter)
    {
        String full_filename = "";
		try {
			// For /p/order.msc and filter Client, ext is "_Client.bpel" and the output path is
			// /p/order.msc_Client.bpel.
			String ext = "_"+filter+".bpel";
			full_filename = file.getFullPath() + ext;
			// toBPEL is evaluated before the call, so its exceptions reach the catch below;
			// createBPELEditorInput reports its own errors.
			createBPELEditorInput(file.getLocation(),file.getFullPath(),m2b.toBPEL(),ext);
		    
		} catch (Exception e) {
			showMessage("Could not create BPEL file " + full_filename + " from MSC.");
		}
    }
 
    public void init(IViewPart view)
	{
	  this.thisview = view;
	}

	private void showMessage(String message)
	{
		MessageDialog.openInformation(thisview.getViewSite().getShell(),"MSC2BPEL Action Delegate",message);		
	}

}

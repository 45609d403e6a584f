/*
 * Converts selected MSC files into WS-CDL files through MscFSP2WSCDL. selectionChanged records the
 * selected files, and run captures the active part and calls convertMSC2CDL for each. That method
 * shows componentsDialog and, on OK, writes one CDL file beside the source. The converter's
 * instance filter is cleared before toWSCDL, and the dialog's list holds only the All entry, so
 * each source file yields a single output named with _All. Messages use the shell of the view
 * passed to init.
 */
package syrerix.editor.ui.actions;

import ic.doc.ltsa.ws.MscFSP2WSCDL;

import java.io.ByteArrayInputStream;
import java.io.File;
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

public class MSC2CDLActionDelegate
   extends ActionDelegate
   implements IViewActionDelegate
{
	/**
	 * View given to init; showMessage uses its shell.
	 */
	IViewPart thisview;
    /**
     * Active part captured by run; its shell parents the dialog.
     */
    IWorkbenchPart targetPart;
	/**
	 * Replaced on each selectionChanged call and looped over by run.
	 */
	IFile[] selectedFiles = null;
	
	/**
	 * Offers only the padded All row, which createDialogArea preselects.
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
			componentList.add("All             ");
		}
		protected void okPressed()
		{
			// createDialogArea selects the first row, so OK without a click takes "All".
			valueSelected = list.getSelection()[0];
			super.okPressed();
		}
		
		public String getSelected()
		{
			return valueSelected;
		}
		
	       /**
	        * Builds the single-selection SWT list that okPressed reads, so OK works only after the
	        * dialog has opened.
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
		       new ListViewer(list); 
	      	  return composite;
                      
	      }
	}
	
	private IEditorInput createEditorInputFromString(String contents,String location)
	{
	  FSPIStorage  storage =  new FSPIStorage(contents);
      FSPIStorageEditorInput input = new FSPIStorageEditorInput(storage);
      input.setFileType("CDL");
      input.setFilename(location);
      return input;
     }
	
   /**
    * Creates a file at filepath plus ext on disk, then writes contents to it through the workspace
    * path with ext appended to its last segment. Errors are reported in a message, and the method
    * always returns null.
    */
   private IEditorInput createWSCDLEditorInput(IPath filepath,IPath projfilepath, String contents,String ext)
   {
	   IFile workspaceFile = null; // handle to files in workspace
	   try
	   {
		   // Makes an empty file on disk at the file system location plus ext before the workspace
		   // steps. createNewFile leaves an existing file untouched and returns false.
		   File test = new File(filepath.toString() + ext);
		   test.createNewFile();
			 IWorkspaceRoot myWorkspaceRoot =  ResourcesPlugin.getWorkspace().getRoot(); 
			 // Workspace path example: /p/spec.msc with _All.cdl gives /p/spec.msc_All.cdl.
			 workspaceFile = myWorkspaceRoot.getFile(projfilepath.removeLastSegments(1).append(projfilepath.lastSegment() + ext));
			 if (workspaceFile != null) 
			 {
				 // An earlier output is deleted because IFile.create fails on an existing
				 // resource. The contents are encoded with the platform default charset.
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
	 * Only elements that are themselves IFile instances are kept; a null or non-structured
	 * selection gives an empty array.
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
	
	public void run (IAction action)
	{
		// The part is captured before the loop because convertMSC2CDL needs its shell. Each file
		// opens its own dialog.
		this.setActivePart(action,syrerixPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
		 for( int i = 0; i < selectedFiles.length; i++)
		 {
	            IFile file = selectedFiles[i];
	            convertMSC2CDL(file);
		 }
	}
	
	public void setActivePart(IAction action, IWorkbenchPart tgtPart)
	{
		targetPart = tgtPart;
	}
	
	// Generates a WS-CDL file covering all instances of the MSC specification
	public void convertMSC2CDL(IFile file)
    {

        BMSC bMscelem = null;
        Instance inst = null;
		ResourcesPlugin.getWorkspace().getRoot();

    	MscFSP2WSCDL m2cdl=null;
		// Loaded from the file system location rather than the workspace path.
		m2cdl = new MscFSP2WSCDL(file.getLocation().toString(),true);
        LinkedList components = new LinkedList();
        // Distinct instance names across all BMSCs, in first-seen order, are passed to the
        // dialog's constructor.
        Iterator cit = m2cdl.getSpecification().getBMSCs().iterator();
  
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
	    // Cancelling writes nothing.
	    if(cd.getReturnCode()==Window.OK)
	    {   
			    	// An empty filter is set before toWSCDL. The trimmed selection turns "All
			    	// " into All for the file name.
			    	m2cdl.setInstanceFilter("");
			    	generateWSCDLFile(file,m2cdl,cd.getSelected().trim());	
	    }
    }

    public void generateWSCDLFile(IFile file,MscFSP2WSCDL m2cdl,String filter)
    {
        String full_filename = "";
		try {
			// For the "All" entry, ext is "_All.cdl".
			String ext = "_"+filter+".cdl";
			full_filename = file.getFullPath() + ext;
			// toWSCDL runs before the call, so its exceptions reach the catch below;
			// createWSCDLEditorInput reports its own errors.
			createWSCDLEditorInput(file.getLocation(),file.getFullPath(),m2cdl.toWSCDL(),ext);
		} catch (Exception e) {
			showMessage("Could not create WSCDL file " + full_filename + " from MSC.");
		}
    }
 
    public void init(IViewPart view)
	{
	  this.thisview = view;
	}

	private void showMessage(String message)
	{
		MessageDialog.openInformation(thisview.getViewSite().getShell(),"MSC2WSCDL Action Delegate",message);		
	}

}

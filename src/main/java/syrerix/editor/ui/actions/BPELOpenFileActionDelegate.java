/*
 * Opens each workspace file picked in a view in the plug-in's multi-page editor. The workbench
 * calls selectionChanged first, and it turns the structured selection into an IFile array. run
 * then takes the workbench window's current active part and, for each stored file, builds an
 * editor input and opens it on that part's page. A failure on one file shows a message box and the
 * loop goes on, so one bad file does not stop the rest.
 */
package syrerix.editor.ui.actions;

import java.util.ArrayList;
import java.util.Iterator;

import syrerix.BPELEclipseFuncs;
import syrerix.SyreRixFuncs;
import syrerix.syrerixPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class BPELOpenFileActionDelegate extends ActionDelegate 
										implements IViewActionDelegate {

	IViewPart thisview;
	BPELEclipseFuncs bpelutils;
	SyreRixFuncs ltsautils;
	IWorkbenchPart targetPart;	
	IFile [] selectedFiles = null;

	public void init(IViewPart view) {
		thisview = view;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
		ArrayList newFiles = new ArrayList();
		IFile file = null;
		
		// Only structured selections yield files; any other kind leaves selectedFiles an empty
		// array, so run opens nothing. Elements that neither are an IFile nor adapt to one, such
		// as a folder, are dropped: a file plus a folder gives an array of length 1.
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Iterator iter = ss.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof IFile) {
					file = (IFile) obj;
					newFiles.add(file);
				} else if (obj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) obj;
					IResource res = (IResource) adaptable.getAdapter(IResource.class);
					if (res instanceof IFile) { 
						file = (IFile) res;
						newFiles.add(file);
					}
				}
			}
		}
		
		selectedFiles = (IFile[]) newFiles.toArray(new IFile[newFiles.size()]);
	}

	public void setActivePart(IAction action, IWorkbenchPart tgtPart) {
		targetPart = tgtPart;
	}

	public void run (IAction action) {
		
		// The active part is read fresh from the workbench here, replacing whatever setActivePart
		// last received, because OpenFile reaches the page through it.
		this.setActivePart(action, syrerixPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
		
    	for (int i = 0; i < selectedFiles.length; i ++) {
    		IFile file = selectedFiles[i];
			this.OpenFile(file);
		}		
	}
	
    private void OpenFile(IFile file) {
    	BPELEclipseFuncs bpelutils = new BPELEclipseFuncs();
    	SyreRixFuncs ltsautils = new SyreRixFuncs();
        ResourcesPlugin.getWorkspace().getRoot();
        try {
        	IEditorInput newinput =  bpelutils.createBPELEditorInput(file.getFullPath());
        	// The input is opened in the editor registered under this id on the active part's
        	// page.
        	targetPart.getSite().getPage().openEditor(newinput,"syrerix.editors.MultiPageEditor");
        } catch(Exception e) {
        	ltsautils.showMessage("Open LTSA file", "Could not open the file.");
        }
    }	
}

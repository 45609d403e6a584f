/*
 * Reads the current selection of the page that hosts the view given to init, and takes its first
 * element as an IFile.
 */
package syrerix.editor.ui.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class BPELVerificationActionDelegate extends ActionDelegate 
		implements IViewActionDelegate {

	IViewPart thisview;
	
	public void init(IViewPart view) {
		thisview = view;
	}

	public void run(IAction action) {
		thisview.getTitle().equals("Navigator");
		// The selection comes from the page rather than through selectionChanged, so it is
		// whatever the page's active part currently has selected.
		IStructuredSelection selection = (IStructuredSelection)thisview.getSite().getPage().getSelection();
        IFile firstElement = (IFile)selection.getFirstElement();
        ResourcesPlugin.getWorkspace().getRoot();	
	}
}

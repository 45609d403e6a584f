/*
 * Turns a workspace-relative path into a workbench editor input by resolving the file through the
 * workspace root.
 */
package syrerix;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.part.FileEditorInput;

public class BPELEclipseFuncs {

	void BPELEclipseFuncs() {
		
	}
	
	public org.eclipse.ui.IEditorInput createBPELEditorInput(IPath path) 
	{
		
		IFile f = null;

		try {
			IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			f =  myWorkspaceRoot.getFile(path);
			if (f != null) {
				return new FileEditorInput(f);
			}
		}
		
		catch(Exception x) {
			//No worries
		}
		
		// Reached when getFile yields null or any exception is swallowed, so callers must check
		// for null.
		return null;
	}	
	


}

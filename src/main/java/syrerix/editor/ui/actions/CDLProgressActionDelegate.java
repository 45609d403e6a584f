/*
 * Translates each WS-CDL file picked in a view into FSP, hands the result to the LTSA compiler
 * view for a progress check, and then has that view trace its output to an MSC. selectionChanged
 * builds the list of chosen files, run records the active part and iterates over the list, and
 * PerformProgress reads, translates and passes on each file. The stored part is shared state:
 * getOutputView reaches the compiler view through its page, so run sets it before processing any
 * file. An exception for a file raises a message box, and the remaining files are still processed.
 */
package syrerix.editor.ui.actions;

import ic.doc.ltsa.ws.WSCDL2FSP;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import syrerix.BPELEclipseFuncs;
import syrerix.SyreRixFuncs;
import syrerix.syrerixPlugin;
import syrerix.views.LTSACompilerView;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class CDLProgressActionDelegate extends ActionDelegate 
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
		
		// Anything but a structured selection gives an empty array; elements that neither are nor
		// adapt to an IFile are left out.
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
		
		// Set first because getOutputView, called from doProgress, needs this part's page.
		this.setActivePart(action, syrerixPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
		
    	for (int i = 0; i < selectedFiles.length; i ++) {
    		IFile file = selectedFiles[i];
			this.PerformProgress(file);
		}		
	}
	
    /**
     * Passes the FSP to doProgress. The CDL file is read through the
     * BPEL editor-input helper.
     */
    private void PerformProgress(IFile file) {
    	BPELEclipseFuncs bpelutils = new BPELEclipseFuncs();
    	SyreRixFuncs ltsautils = new SyreRixFuncs();
    	String source = "";
        ResourcesPlugin.getWorkspace().getRoot();
        try {
        	IFileEditorInput editor =  (IFileEditorInput) bpelutils.createBPELEditorInput(file.getFullPath());
            BufferedReader dis = new BufferedReader(new InputStreamReader(editor.getStorage().getContents(), file.getCharset()));
            StringBuffer sb = new StringBuffer();
            String line;
            try {
                // Each line loses its terminator and gains "\n", so "p\r\nq" is read as "p\nq\n";
                // the finally block closes the reader even after a read error.
                while ((line = dis.readLine()) != null) {
                    sb.append(line+"\n");
                }
            } finally {
                dis.close();
            }
            source = sb.toString();
            
        	WSCDL2FSP cdltranslator = new WSCDL2FSP();
        	// The translator writes general output to out, which is never read; only the FSP in
        	// baos is passed on, decoded with the platform default charset.
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	cdltranslator.loadDoc(source,"package",false);
        	cdltranslator.setFSPOutput(baos);
        	cdltranslator.setOutput(out);
        	cdltranslator.toFSP();
    		this.doProgress(baos.toString(),"Default");
        		
        } catch(Exception e) {
        	ltsautils.showMessage("WS-Engineer", "An error occurred processing the CDL file.");
        }
    }	
    
    public LTSACompilerView getOutputView() {
    	LTSACompilerView outview = null;
    	// Finds the compiler view by id; when the page has none, shows it and looks again. A
    	// showView exception is swallowed, which leaves null as the result.
    	outview = (LTSACompilerView) targetPart.getSite().getPage().findView("syrerix.views.LTSACompilerView");
    	if (outview==null) {
    		try {
    			targetPart.getSite().getPage().showView("syrerix.views.LTSACompilerView");
    			outview = (LTSACompilerView) targetPart.getSite().getPage().findView("syrerix.views.LTSACompilerView");
    		} catch (Exception e) {
    		}
    	}
    	return outview;
    }	
    
    public void doProgress(String source,String composition) {
    	// The second getOutputView call finds the view that the first one opened or located.
    	getOutputView().doProgress(source,composition);
    	getOutputView().traceOutputToMSC();
    }
}

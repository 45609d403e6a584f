/*
 * Text editor for FSP sources used inside the multi-page editor. It installs the FSP document
 * provider and viewer configuration, builds an FSP code scanner kept in a static field, and hands
 * out an outline page for file inputs, which it refreshes after each save.
 */
package syrerix.editors;

import ic.doc.ltsa.eclipse.fsp.FSPCodeScanner;

import syrerix.syrerixPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class LTSATextEditor extends TextEditor{

	protected LTSAContentOutlinePage page;
	protected MultiPageEditor mpe;
	// Shared by all editors, replaced by each new editor
	private static FSPCodeScanner fFSPCodeScanner;

	/**
	 * Returns null until the first editor has been constructed.
	 */
	public static FSPCodeScanner getFSPCodeScanner(){
		return fFSPCodeScanner;
	}

	public LTSATextEditor(MultiPageEditor MPE) {
		super();
		mpe = MPE;
		setDocumentProvider(new FSPEditorDocumentProvider());
		setSourceViewerConfiguration(new FSPEditorSourceViewerConfiguration());
		fFSPCodeScanner = new FSPCodeScanner(mpe);
		setRangeIndicator(new DefaultRangeIndicator());
	}

	public void setMPE(MultiPageEditor MPE) {
		mpe=MPE;
	}

	public MultiPageEditor getMPE(MultiPageEditor MPE) {
		return mpe;
	}

	/*
	* @see IEditorPart#doSave(IProgressMonitor)
	*/
	public void doSave(IProgressMonitor monitor) {

		// The outline page then re-reads the saved file, so it reflects the text just written.
		super.doSave(monitor);
		if (page != null) {
			page.update();
		}
	}

	/*
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class key) {
		if ((key).equals(IContentOutlinePage.class)) {
			IEditorInput input = getEditorInput();
			if (input instanceof IFileEditorInput) {
				// A new page is made on every request and kept in page, so doSave refreshes the
				// most recent one; other inputs fall back to the default adapter.
				page = new LTSAContentOutlinePage(((IFileEditorInput) input).getFile());
				return page;
			}
		}
		return super.getAdapter(key);
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(null, this.getClass().getName(), message);
	}

	public void disposeColorProvider(){
		// Releases the plugin's shared color provider before disposing this editor.
		syrerixPlugin.getDefault().disposeColorProvider();
		super.dispose();
	}
}

/*
 * Loads a document from its editor input through the file-based provider and attaches a
 * partitioner that splits it into the two content types in TYPES. Every partitioner uses one
 * scanner held in a static field, so that scanner is built once and shared by all documents.
 */
package syrerix.editors;

import ic.doc.ltsa.eclipse.fsp.FSPPartitionScanner;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

public class FSPEditorDocumentProvider extends FileDocumentProvider{

	private MultiPageEditor mpe;
	
	// Shared by all documents, created on first use
	private static FSPPartitionScanner scanner = null;

	private static final String[] TYPES = new String[] {
		"sql_code",
		"sql_multiline_comment"
	};

	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			IDocumentPartitioner partitioner = createFSPPartitioner();
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}

	private DefaultPartitioner createFSPPartitioner() {
		return new DefaultPartitioner(getFSPPartitionScanner(), TYPES);
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(null, this.getClass().getName(), message);
	}

	/**
	 * The scanner is built on the first call with this provider's mpe; later providers reuse it,
	 * so their own mpe never reaches the scanner.
	 */
	private FSPPartitionScanner getFSPPartitionScanner() {
		if (scanner == null)
			scanner = new FSPPartitionScanner(mpe);

		return scanner;
	}
}

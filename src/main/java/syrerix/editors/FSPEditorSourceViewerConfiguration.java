/*
 * Tells an FSP source viewer how to colour each partition: normal text is coloured token by token
 * by the shared FSP code scanner, and each of the two comment partition types is painted whole in
 * the comment colour.
 */
package syrerix.editors;

import ic.doc.ltsa.eclipse.fsp.FSPPartitionScanner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

import syrerix.syrerixPlugin;

/**
 * Colours FSP: the code scanner of the FSP editor for the text, the comment colour for comment
 * partitions.
 */
public class FSPEditorSourceViewerConfiguration extends TextSourceViewerConfiguration {

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, FSPPartitionScanner.FSP_LINE_COMMENT,
				FSPPartitionScanner.FSP_MULTILINE_COMMENT };
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// One damager-repairer both finds and redraws the changed regions of normal text, so the
		// two stay in step.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(LTSATextEditor.getFSPCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		// Taken from the plug-in's shared provider, so the colour is disposed when the plug-in
		// stops rather than with this viewer.
		TextAttribute comment = new TextAttribute(syrerixPlugin.getDefault().getColorProvider()
				.getColor(FSPColorProvider.COMMENT));
		String[] comments = { FSPPartitionScanner.FSP_LINE_COMMENT, FSPPartitionScanner.FSP_MULTILINE_COMMENT };
		for (int i = 0; i < comments.length; i++) {
			// A rule-based scanner with no rules returns its default token for every character, so
			// the whole comment region gets the comment attribute.
			DefaultDamagerRepairer cr = new DefaultDamagerRepairer(new org.eclipse.jface.text.rules.RuleBasedScanner() {
				{
					setDefaultReturnToken(new Token(comment));
				}
			});
			reconciler.setDamager(cr, comments[i]);
			reconciler.setRepairer(cr, comments[i]);
		}
		return reconciler;
	}
}

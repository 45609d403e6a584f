/*
 * Opens .lts files in the multi-page editor and checks three things: the FSP page's text, the
 * syntax colouring of its StyledText, and the outline page's tree, whose selection moves the
 * editor's highlight range.
 */
package syrerix.editors;

import static org.junit.Assert.*;
import static syrerix.TestSupport.*;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.testrunner.InWorkbench;

/** An FSP file opens in the LTSA editor, coloured, with its outline. */
@RunWith(InWorkbench.class)
public class OpenFileTest {
	@After
	public void close() {
		closeEditors();
	}

	@Test
	public void ltsFileOpensWithItsTextOnTheFspPage() {
		IFile file = file("shop.lts", "SHOP = (order -> pay -> SHOP).");
		MultiPageEditor editor = open(file);
		// The file's text has no final newline, and the FSP page shows it with one added.
		assertEquals("SHOP = (order -> pay -> SHOP).\n", ui(() -> editor.getLTS()));
		assertEquals("shop.lts", ui(() -> editor.getTitle()));
	}

	@Test
	public void keywordsAndCommentsAreColouredAndTheOutlineMovesTheEditor() {
		String fsp = "// shop\nconst N = 2\nCUSTOMER = (order -> CUSTOMER).\n||SHOP = (CUSTOMER).\n";
		MultiPageEditor editor = open(file("outline.lts", fsp));
		// The text editor's ITextOperationTarget adapter is its text viewer, which gives the
		// StyledText that carries the style ranges.
		StyledText text = ui(() -> ((ITextViewer) editor.getLTSEditor().getAdapter(ITextOperationTarget.class)).getTextWidget());
		// Worked offsets in fsp: the first line and its newline take 8 characters, so keyword is
		// 8, comment is 3 and process is 20.
		int keyword = fsp.indexOf("const"), comment = fsp.indexOf("shop"), process = fsp.indexOf("CUSTOMER");
		assertEquals(SWT.BOLD, (int) ui(() -> text.getStyleRangeAtOffset(keyword).fontStyle));
		assertNotEquals(ui(() -> text.getStyleRangeAtOffset(comment).foreground),
				ui(() -> text.getStyleRangeAtOffset(process).foreground));

		TreeItem[] headers = ui(() -> {
			editor.page.viewer.expandAll();
			return editor.page.viewer.getTree().getItems();
		});
		// Compositions is the first header, so SHOP sits under it and the primitive process
		// CUSTOMER sits under the second.
		assertEquals("Compositions", ui(() -> headers[0].getText()));
		assertEquals("SHOP", ui(() -> headers[0].getItems()[0].getText()));
		assertEquals("CUSTOMER", ui(() -> headers[1].getItems()[0].getText()));
		ui(() -> { editor.page.viewer.setSelection(new StructuredSelection(headers[1].getItems()[0].getData())); return null; });
		// Selecting CUSTOMER in the outline highlights the editor from offset 20, its first
		// occurrence.
		assertEquals(process, (int) ui(() -> editor.getLTSEditor().getHighlightRange().getOffset()));
		// a rebuilt outline shows the icons it showed before, not new copies of them
		Image icon = ui(() -> headers[1].getImage());
		assertSame(icon, ui(() -> {
			editor.page.update();
			return editor.page.viewer.getTree().getItems()[1].getImage();
		}));
	}
}

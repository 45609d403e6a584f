/*
 * Exercises the BPEL4WS support from three sides: the multi-page editor that shows a process
 * source and derives an FSP page from it, the Project Explorer safety and progress actions, and
 * the bpel2fsp translator called directly. Each process string is an inline fixture that file
 * writes into the workspace and open loads. Every workbench call goes through ui, which hands back
 * the lambda's result. The text of CompilerViewTest.output is the common oracle: compile, analyse
 * and check results are read from it after each step. Editors are closed after every test, so the
 * next one starts with no active editor.
 */
package syrerix.editors;

import static org.junit.Assert.*;
import static syrerix.TestSupport.*;

import ic.doc.ltsa.ws.bpel2fsp;

import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.editors.text.TextEditor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.LTSAFunctions;
import syrerix.editor.ui.actions.BPELProgressActionDelegate;
import syrerix.editor.ui.actions.BPELSafetyActionDelegate;
import syrerix.testrunner.InWorkbench;

/** BPEL4WS processes in the LTSA editor and from the Project Explorer. */
@RunWith(InWorkbench.class)
public class BpelTest {
	/**
	 * A process the checks should pass: a receive, a flow of two invokes, a switch whose case and
	 * otherwise each make one invoke, and then the reply. Its name Order gives the ORDER_ prefix
	 * that the FSP assertions look for.
	 */
	static final String ORDER = "<process name=\"Order\">\n<variables><variable name=\"paid\"/></variables>\n<sequence>\n"
			+ " <receive partnerLink=\"client\" operation=\"placeOrder\" variable=\"order\"/>\n"
			+ " <flow>\n  <invoke partnerLink=\"shipper\" operation=\"ship\" inputVariable=\"order\"/>\n"
			+ "  <invoke partnerLink=\"bank\" operation=\"charge\" inputVariable=\"order\"/>\n </flow>\n"
			+ " <switch>\n  <case condition=\"getVariableData('paid')='yes'\">\n"
			+ "   <invoke partnerLink=\"shipper\" operation=\"confirm\" inputVariable=\"order\"/>\n  </case>\n"
			+ "  <otherwise><invoke partnerLink=\"bank\" operation=\"refund\" inputVariable=\"order\"/></otherwise>\n"
			+ " </switch>\n <reply partnerLink=\"client\" operation=\"placeOrder\" variable=\"order\"/>\n"
			+ "</sequence>\n</process>\n";
	/** The branches of the flow take the payment and make the delivery in opposite orders: each waits for the other. */
	static final String BROKER = "<process name=\"Broker\">\n<sequence>\n"
			+ " <receive partnerLink=\"buyer\" operation=\"order\" variable=\"request\"/>\n <flow>\n"
			+ "  <sequence><receive partnerLink=\"buyer\" operation=\"pay\" variable=\"money\"/>"
			+ "<invoke partnerLink=\"seller\" operation=\"deliver\" inputVariable=\"goods\"/></sequence>\n"
			+ "  <sequence><invoke partnerLink=\"seller\" operation=\"deliver\" inputVariable=\"goods\"/>"
			+ "<receive partnerLink=\"buyer\" operation=\"pay\" variable=\"money\"/></sequence>\n </flow>\n"
			+ " <reply partnerLink=\"buyer\" operation=\"order\" variable=\"request\"/>\n</sequence>\n</process>\n";
	/** The guard of the link that send waits for is never set to true: the process deadlocks after pack. */
	static final String LINKS = "<process name=\"ship\" targetNamespace=\"urn:ship\" xmlns=\"http://schemas.xmlsoap.org/ws/2003/03/business-process/\">\n"
			+ "<partnerLinks><partnerLink name=\"buyer\" partnerLinkType=\"buyLT\" myRole=\"seller\"/>"
			+ "<partnerLink name=\"carrier\" partnerLinkType=\"carLT\" partnerRole=\"truck\"/></partnerLinks>\n"
			+ "<variables><variable name=\"order\" messageType=\"ord\"/></variables>\n<sequence name=\"main\">\n"
			+ " <receive name=\"take\" partnerLink=\"buyer\" portType=\"bp\" operation=\"order\" variable=\"order\" createInstance=\"yes\"/>\n"
			+ " <flow name=\"dispatch\">\n  <links><link name=\"packed\"/></links>\n"
			+ "  <invoke name=\"pack\" partnerLink=\"carrier\" portType=\"cp\" operation=\"pack\" inputVariable=\"order\">"
			+ "<source linkName=\"packed\" transitionCondition=\"bpws:getVariableData('order')='ok'\"/></invoke>\n"
			+ "  <invoke name=\"send\" partnerLink=\"carrier\" portType=\"cp\" operation=\"send\" inputVariable=\"order\"><target linkName=\"packed\"/></invoke>\n"
			+ " </flow>\n <reply name=\"done\" partnerLink=\"buyer\" portType=\"bp\" operation=\"order\" variable=\"order\"/>\n</sequence>\n</process>\n";
	/**
	 * A while loop around an invoke, after an assign that sets the loop's variable. Only the
	 * translation test uses it, to cover while and assign.
	 */
	static final String POLL = "<process name=\"Poll\">\n<variables><variable name=\"done\"/></variables>\n<sequence>\n"
			+ " <assign><copy><from expression=\"'no'\"/><to variable=\"done\"/></copy></assign>\n"
			+ " <while condition=\"getVariableData('done')='no'\">\n"
			+ "  <invoke partnerLink=\"server\" operation=\"poll\" inputVariable=\"req\" outputVariable=\"done\"/>\n"
			+ " </while>\n</sequence>\n</process>\n";
	/** Comments in an assign and a switch, a copy to an expression, and a catchAll. */
	static final String NOTE = "<process name=\"Note\">\n<variables><variable name=\"kind\"/></variables>\n<sequence>\n"
			+ " <assign><copy><from expression=\"'open'\"/><to variable=\"kind\"/></copy><!-- opened --></assign>\n"
			+ " <assign><copy><from expression=\"'rush'\"/><to expression=\"kind\"/></copy></assign>\n"
			+ " <switch><!-- rush first -->\n  <case condition=\"getVariableData('kind')='rush'\">"
			+ "<invoke partnerLink=\"courier\" operation=\"rush\" inputVariable=\"kind\"/></case>\n"
			+ "  <otherwise><invoke partnerLink=\"post\" operation=\"mail\" inputVariable=\"kind\"/></otherwise>\n </switch>\n"
			+ " <catchAll><invoke partnerLink=\"client\" operation=\"sorry\" inputVariable=\"kind\"/></catchAll>\n"
			+ "</sequence>\n</process>\n";

	/**
	 * Closing every editor here is what lets a later test assert that no editor is active, or
	 * reopen a file of the same name.
	 */
	@After
	public void close() {
		closeEditors();
	}

	/**
	 * Reads the whole file through the workspace and decodes it with the platform charset.
	 * getContents(true) forces the read even when the resource is out of sync with the disk.
	 */
	static String text(IFile file) throws Exception {
		return ui(() -> new String(file.getContents(true).readAllBytes()));
	}

	/** Selects the file in the Project Explorer and runs the action on it. */
	static void run(ActionDelegate action, IFile file) {
		// The selection is set before run, so the delegate has a file to act on. The IAction and
		// the trigger arguments are passed as null.
		ui(() -> {
			action.selectionChanged(null, new StructuredSelection(file));
			action.run(null);
			return null;
		});
	}

	@Test
	public void theFspPageOfABpelFileFillsWhenShownAndIsCompiledAndChecked() throws Exception {
		MultiPageEditor editor = open(file("order.bpel", ORDER));
		assertEquals("BPEL4WS Source", ui(() -> part(editor, "getPageText", 0)));
		assertEquals("FSP Editor", ui(() -> part(editor, "getPageText", 1)));
		// Before the FSP page is shown, getLTS is a lone newline; the translation appears only
		// once that page is activated.
		assertEquals("\n", ui(() -> editor.getLTS()));

		// Activating page 1 is what produces the FSP text, whose composition is ORDER_BPELModel
		// built from ORDER_SEQUENCE1.
		ui(() -> part(editor, "setActivePage", 1));
		assertTrue(ui(() -> editor.getLTS()).contains("||ORDER_BPELModel = (ORDER_SEQUENCE1)."));
		// doCompile gets an empty name, yet the output shows ORDER_SEQUENCE1 was compiled. The
		// resulting current state is what doAnalyse then checks.
		ui(() -> { editor.doCompile(""); return null; });
		assertTrue(CompilerViewTest.output(), CompilerViewTest.output().contains("Compiled: ORDER_SEQUENCE1"));
		assertNotNull(ui(() -> editor.getCurrentState()));
		ui(() -> { editor.doAnalyse(); return null; });
		assertTrue(CompilerViewTest.output(), CompilerViewTest.output().contains("No deadlocks/errors"));
	}

	@Test
	public void saveWritesTheSourceAndTheFspFileAndSaveAsTheChosenFile() throws Exception {
		// Without the Outline view nothing asks the editor for its outline page.
		ui(() -> { page().hideView(page().findView(IPageLayout.ID_OUTLINE)); return null; });
		// The finally shows the Outline again even when an assertion fails, so the view is not
		// left hidden for the tests that follow.
		try {
			IFile bpel = file("saved.bpel", ORDER);
			MultiPageEditor editor = open(bpel);
			// The FSP is captured once, while the source still says Order. Every later assertion
			// on a .lts file compares against this same text.
			ui(() -> part(editor, "setActivePage", 1));
			String fsp = ui(() -> editor.getLTS());
			// Saving writes the source unchanged, plus an FSP file named after it with .lts
			// appended, here saved.bpel.lts.
			ui(() -> { editor.doSave(null); return null; });
			assertEquals(ORDER, text(bpel));
			assertEquals(fsp, text(bpel.getParent().getFile(new Path("saved.bpel.lts"))));

			// Back on the source page, the document is edited through its provider to rename Order
			// to Shop.
			ui(() -> part(editor, "setActivePage", 0));
			ui(() -> {
				TextEditor source = (TextEditor) part(editor, "getEditor", 0);
				source.getDocumentProvider().getDocument(source.getEditorInput()).set(ORDER.replace("Order", "Shop"));
				return null;
			});
			ui(() -> { editor.doSave(null); return null; });
			// This time the saved source ends with one extra newline. The .lts still holds the
			// Order translation captured above.
			assertEquals(ORDER.replace("Order", "Shop") + "\n", text(bpel));
			assertEquals(fsp, text(bpel.getParent().getFile(new Path("saved.bpel.lts"))));

			// after Save As of the source, saving it writes the chosen file and leaves the old one
			dialog(SaveAsDialog.class, shell -> {
				// The dialog's name field is found by its current value, saved.bpel, and set to
				// copy.bpel. Firing Selection on the default button confirms it. doSaveAs is what
				// opens the dialog.
				field(shell, "saved.bpel").setText("copy.bpel");
				shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}, () -> editor.doSaveAs());
			// After Save As the source editor works on copy.bpel, so this edit and save land
			// there, while saved.bpel keeps the Shop text.
			ui(() -> {
				TextEditor source = (TextEditor) part(editor, "getEditor", 0);
				source.getDocumentProvider().getDocument(source.getEditorInput()).set(ORDER.replace("Order", "Copy"));
				editor.doSave(null);
				return null;
			});
			assertEquals(ORDER.replace("Order", "Copy") + "\n", text(bpel.getParent().getFile(new Path("copy.bpel"))));
			assertEquals(ORDER.replace("Order", "Shop") + "\n", text(bpel));

			// What Save As on the FSP page does with the path the dialog returns.
			ui(() -> { editor.doSaveLTS(new Path("/shop/saved-copy.lts"), editor.getLTS()); return null; });
			// doSaveLTS writes the given text to the given workspace path, which the assertion
			// reads back beside the process.
			assertEquals(fsp, text(bpel.getParent().getFile(new Path("saved-copy.lts"))));
		} finally {
			ui(() -> page().showView(IPageLayout.ID_OUTLINE));
		}
	}

	/** The text field below the parent that shows that value. */
	static Text field(Composite parent, String value) {
		// Searches depth first: each child is tested before its own children, and the first match
		// in that order wins. Returns null when no Text anywhere below holds exactly that value.
		for (Control child : parent.getChildren()) {
			if (child instanceof Text && ((Text) child).getText().equals(value))
				return (Text) child;
			Text found = child instanceof Composite ? field((Composite) child, value) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void theExplorerChecksShowADeadlockAsAnMscAndPassAProcessWithoutOne() throws Exception {
		// the check analyses the process model that the translation composes, not its parts side by side
		run(new BPELSafetyActionDelegate(), file("links.bpel", LINKS));
		// The safety output must name SHIP_BPELModel = SHIP_SEQUENCE1, the whole translated model,
		// and must also give a deadlock trace.
		String output = CompilerViewTest.output();
		assertTrue(output, output.contains("SHIP_BPELModel = SHIP_SEQUENCE1") && output.contains("Trace to DEADLOCK:"));
		// After a deadlock the action leaves an MSC editor active. doSynthesise on its MSC control
		// returns the trace as text.
		MultiPageEditor msc = (MultiPageEditor) ui(() -> page().getActiveEditor());
		String trace = ui(() -> msc.MSCEditorControl.doSynthesise());
		// The trace goes from the receive of the order (SHIP_N1) to the pack invoke (SHIP_N2), and
		// send does not appear after it.
		assertTrue(trace, trace.contains("buyer.ship.invoke_buyer_ship_receive_order -> SHIP_N1")
				&& trace.contains("ship.carrier.invoke_ship_carrier_invoke_pack -> SHIP_N2"));
		// Closed here so that the final assertion can show the passing checks open no editor.
		closeEditors();

		// The progress check on BROKER and the safety check on ORDER both pass. Neither leaves an
		// active editor behind.
		run(new BPELProgressActionDelegate(), file("broker.bpel", BROKER));
		assertTrue(CompilerViewTest.output(), CompilerViewTest.output().contains("No progress violations detected."));
		run(new BPELSafetyActionDelegate(), file("order.bpel", ORDER));
		assertTrue(CompilerViewTest.output(), CompilerViewTest.output().contains("No deadlocks/errors"));
		assertNull(ui(() -> page().getActiveEditor()));
	}

	@Test
	public void sequenceFlowSwitchAndWhileTranslateToFspThatCompilesAndABpelFileDropsOnAnFspEditor() throws Exception {
		// Each process gets a fresh translator, set up in this order: load the text, point the FSP
		// output at fsp and the other output at a discarded stream, then translate.
		for (String process : new String[] { ORDER, BROKER, POLL, NOTE }) {
			bpel2fsp translator = new bpel2fsp();
			ByteArrayOutputStream fsp = new ByteArrayOutputStream();
			translator.loadBPEL(process, false);
			translator.setFSPOutput(fsp);
			translator.setOutput(new ByteArrayOutputStream());
			translator.translateToFSP(false);
			LTSAFunctions funcs = new LTSAFunctions();
			// The FSP is compiled against the composition name the translator reports. On failure
			// the message shows the FSP and funcs.result.
			assertTrue(fsp + "\n" + funcs.result, ui(() -> funcs.doCompile(fsp.toString(), translator.getCompositionName())));
		}

		// doTranslateFromFile, given the .bpel's file system location, fills an empty .lts editor
		// with the process's translation, as a drop would.
		IFile bpel = file("drop.bpel", ORDER);
		MultiPageEditor editor = open(file("plain.lts", ""));
		ui(() -> { editor.doTranslateFromFile(bpel.getLocation().toString(), false); return null; });
		assertTrue(ui(() -> editor.getLTS()).contains("||ORDER_BPELModel = (ORDER_SEQUENCE1)."));
	}
}

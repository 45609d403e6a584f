/*
 * Drives the multi-page editor on an .msc specification: each test writes ORDER_MSC to a workspace
 * file with file, opens it, and reaches every editor and widget through ui, which returns its
 * lambda's result. showPage and tabs switch between the MSC page (index 0) and the FSP page (index
 * 1) as a user would. The FSP page shows the specification's synthesis, which the tests then
 * compile or save beside the .msc. close runs after every test and restores the outline with
 * CdlTest.outline(true), because the save test turns it off with outline(false).
 */
package syrerix.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static syrerix.TestSupport.*;

import java.nio.file.Files;

import mscedit.BMSC;
import mscedit.Link;
import mscedit.Specification;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.testrunner.InWorkbench;

/**
 * The runner loads this class through the plug-in's bundle inside a started workbench, so
 * MultiPageEditor here is the class the IDE itself uses.
 */
@RunWith(InWorkbench.class)
public class MscEditorTest {
	/** Three instances, two bMSCs; Deliver repeats. */
	public static final String ORDER_MSC = "<specification>\n"
			+ "\t<bmsc name=\"Order\">\n"
			+ "\t\t<instance name=\"Client\"/>\n\t\t<instance name=\"Shop\"/>\n\t\t<instance name=\"Bank\"/>\n"
			+ "\t\t<message name=\"order\" from=\"Client\" to=\"Shop\"/>\n"
			+ "\t\t<message name=\"charge\" from=\"Shop\" to=\"Bank\"/>\n"
			+ "\t\t<message name=\"m,reply_charge\" from=\"Bank\" to=\"Shop\"/>\n"
			+ "\t</bmsc>\n"
			+ "\t<bmsc name=\"Deliver\">\n"
			+ "\t\t<instance name=\"Client\"/>\n\t\t<instance name=\"Shop\"/>\n\t\t<instance name=\"Bank\"/>\n"
			+ "\t\t<message name=\"ship\" from=\"Shop\" to=\"Client\"/>\n"
			+ "\t\t<message name=\"notify\" from=\"Shop\" to=\"Bank\"/>\n"
			+ "\t</bmsc>\n"
			+ "\t<hmsc>\n"
			+ "\t\t<transition from=\"init\" to=\"Order\"/>\n"
			+ "\t\t<transition from=\"Order\" to=\"Deliver\"/>\n"
			+ "\t\t<transition from=\"Deliver\" to=\"Deliver\"/>\n"
			+ "\t</hmsc>\n"
			+ "</specification>\n";

	@After
	public void close() {
		closeEditors();
		CdlTest.outline(true);
	}

	/** Selects the page's tab as a click on it does. */
	static void showPage(MultiPageEditor editor, CTabFolder tabs, int index) {
		// A programmatic setSelection sends no SWT.Selection event, so one is sent by hand with
		// item set to the chosen tab; that is what makes the editor react as it does to a real
		// click.
		ui(() -> {
			tabs.setSelection(index);
			Event click = new Event();
			click.item = tabs.getItem(index);
			tabs.notifyListeners(SWT.Selection, click);
			return null;
		});
	}

	static CTabFolder tabs(MultiPageEditor editor) {
		// The selected page's control is a direct child of the CTabFolder that holds the tabs, so
		// its parent is the folder; the cast fails if the page control sits deeper.
		return ui(() -> (CTabFolder) ((Control) editor.getSelectedPage()).getParent());
	}

	@Test
	public void mscFileOpensOnTheMscPageAndTheFspPageGetsItsSynthesisCompiled() {
		IFile file = file("order.msc", ORDER_MSC);
		MultiPageEditor editor = open(file);
		assertEquals(0, (int) ui(() -> editor.getActivePage()));
		assertNotNull(editor.MSCEditorControl);
		assertEquals("order.msc", ui(() -> editor.getTitle()));
		CTabFolder tabs = tabs(editor);
		assertEquals("MSC Editor", ui(() -> tabs.getItem(0).getText()));
		assertEquals("FSP Editor", ui(() -> tabs.getItem(1).getText()));

		showPage(editor, tabs, 1);
		String fsp = ui(() -> editor.getLTS());
		// The FSP page holds exactly the synthesis result with one newline appended.
		assertEquals(ui(() -> editor.MSCEditorControl.doSynthesise()) + "\n", fsp);
		ui(() -> {
			// Compiles with an empty name; three machines are expected, one for each of the
			// instances Client, Shop and Bank.
			editor.doCompile("");
			return null;
		});
		assertNotNull(ui(() -> editor.getCurrentState()));
		assertEquals(3, (int) ui(() -> editor.getCurrentState().machines.size()));
	}

	@Test
	public void synthesisRules() throws Exception {
		MultiPageEditor editor = open(file("order.msc", ORDER_MSC));
		showPage(editor, tabs(editor), 1);
		String fsp = ui(() -> editor.getLTS());
		// one process per instance, composed as ArchitectureModel
		assertTrue(fsp, fsp.contains("||ArchitectureModel = (CLIENT || SHOP || BANK)."));
		// messages are from.to.action_operation, an instance's own in time order, then endAction
		assertTrue(fsp, fsp.contains("SHOP = (client.shop.invoke_order -> SHOP_N1),\n\tSHOP_N1 = (shop.bank.invoke_charge -> SHOP_N2),\n"
				+ "\tSHOP_N2 = (bank.shop.reply_charge -> SHOP_N3),\n\tSHOP_N3 = (endAction -> SHOP_N4)"));
		// an instance takes no part in messages between others
		assertFalse(fsp, fsp.substring(fsp.indexOf("CLIENT ="), fsp.indexOf("SHOP =")).contains("charge"));
		// the repeating bMSC leads back to its own start, so no process ends
		assertFalse(fsp, fsp.contains("END"));
		// Deliver's loop: Bank's endAction at N4 leads to N5, whose notify returns to N4 instead
		// of opening new states.
		assertTrue(fsp, fsp.contains("BANK_N4 = (endAction -> BANK_N5),\n\tBANK_N5 = (shop.bank.invoke_notify -> BANK_N4)."));
	}

	@Test
	public void saveWritesTheSpecificationAndTheFspBesideItWithTheOutlineClosed() throws Exception {
		IFile file = file("order.msc", ORDER_MSC);
		MultiPageEditor editor = open(file);
		CdlTest.outline(false);
		CTabFolder tabs = tabs(editor);
		showPage(editor, tabs, 1);
		String fsp = ui(() -> editor.getLTS());
		// The edit is made on the MSC page, so the save below goes through the specification and
		// not through the FSP text.
		showPage(editor, tabs, 0);
		ui(() -> {
			// Index 1 is the Deliver bMSC; the changed Specification is handed back with
			// setSpecification before saving.
			Specification spec = editor.MSCEditorControl.getSpecification();
			((BMSC) spec.getBMSCs().get(1)).addLink(new Link("receipt", "Client", "Bank"));
			editor.MSCEditorControl.setSpecification(spec);
			editor.doSave(null);
			return null;
		});
		String saved = new String(Files.readAllBytes(file.getLocation().toFile().toPath()));
		assertTrue(saved, saved.contains("<message name=\"receipt\" from=\"Client\" to=\"Bank\"/>"));
		assertTrue(saved, saved.contains("<message name=\"order\" from=\"Client\" to=\"Shop\"/>"));
		// The FSP file beside the .msc is named after the whole file name plus .lts.
		assertTrue(ui(() -> file.getProject().getFile("order.msc.lts").exists()));
		// It holds the FSP that the FSP page showed before the receipt link was added.
		assertEquals(fsp, new String(Files.readAllBytes(file.getProject().getFile("order.msc.lts").getLocation().toFile().toPath())));

		// on the FSP page Save writes the FSP there too
		showPage(editor, tabs, 1);
		ui(() -> {
			// Replacing the FSP text and saving on the FSP page writes that text with a newline
			// appended, and the .msc keeps its specification.
			editor.doUpdateLTSEditor("P = (a -> P).");
			editor.doSave(null);
			return null;
		});
		assertEquals("P = (a -> P).\n", new String(Files.readAllBytes(file.getProject().getFile("order.msc.lts").getLocation().toFile().toPath())));
		assertTrue(new String(Files.readAllBytes(file.getLocation().toFile().toPath())).contains("<specification>"));

		// a save that fails, here on a file changed outside the workbench, says so
		// (its time is set a minute on: a write within the clock's tick of the save would keep the saved time)
		java.io.File lts = file.getProject().getFile("order.msc.lts").getLocation().toFile();
		Files.write(lts.toPath(), "Q = (b -> Q).\n".getBytes());
		lts.setLastModified(lts.lastModified() + 60000);
		// dialog runs the save and gives the title of the dialog it raises; the failure is
		// expected under Save FSP.
		assertEquals("Save FSP", dialog(() -> editor.doSave(null)));
	}
}

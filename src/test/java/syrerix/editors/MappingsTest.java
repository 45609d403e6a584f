/*
 * Tests the Mappings page of the BPEL editor, where each action of the translated process is
 * mapped onto a label of an FSP specification, and the Verification page generated from that
 * mapping. A mapping is built by restoring labels from a specification, setting owners on rows and
 * clearing the completed flag of actions to hide; it is then saved to a .map file. doTranslateMap
 * turns the mapping into the checks AA_Check_BPEL_MSC and AA_Check_MSC_BPEL, one per direction,
 * which check compiles and analyses. The specification file is rewritten between runs to give a
 * passing order and a failing one.
 */
package syrerix.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syrerix.TestSupport.*;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.testrunner.InWorkbench;
import syrerix.views.ExampleTask;
import syrerix.views.LTSAActionTable;

@RunWith(InWorkbench.class)
public class MappingsTest {
	/**
	 * A sequence of a receive, two invokes and a reply. Its partner links and roles yield row
	 * names such as shop_bank_invoke_charge, and the audit invoke is the one the tests hide.
	 */
	static final String SHOP = "<process name=\"Shop\" targetNamespace=\"urn:x\" xmlns=\"http://schemas.xmlsoap.org/ws/2003/03/business-process/\">\n"
			+ " <partnerLinks>\n"
			+ "  <partnerLink name=\"client\" partnerLinkType=\"lns:clientLT\" myRole=\"shop\"/>\n"
			+ "  <partnerLink name=\"bank\" partnerLinkType=\"lns:bankLT\" partnerRole=\"bank\"/>\n"
			+ "  <partnerLink name=\"audit\" partnerLinkType=\"lns:auditLT\" partnerRole=\"audit\"/>\n"
			+ " </partnerLinks>\n"
			+ " <variables><variable name=\"order\" messageType=\"x:order\"/></variables>\n"
			+ " <sequence>\n"
			+ "  <receive partnerLink=\"client\" portType=\"x:pt\" operation=\"order\" variable=\"order\" createInstance=\"yes\"/>\n"
			+ "  <invoke partnerLink=\"bank\" portType=\"x:bpt\" operation=\"charge\" inputVariable=\"order\"/>\n"
			+ "  <invoke partnerLink=\"audit\" portType=\"x:apt\" operation=\"log\" inputVariable=\"order\"/>\n"
			+ "  <reply partnerLink=\"client\" portType=\"x:pt\" operation=\"order\" variable=\"order\"/>\n"
			+ " </sequence>\n"
			+ "</process>\n";

	/** Each label sits between two arrows, where the label reader finds it. */
	static String spec(String scenario) {
		// For example, spec("order -> charge -> reply") gives SHOP = (endAction -> order -> charge
		// -> reply -> endAction -> END).
		return "// Shop specification: endAction closes the order scenario\n"
				+ "SHOP = (endAction -> " + scenario + " -> endAction -> END).\n"
				+ "||ArchitectureModel = (SHOP).\n";
	}

	@After
	public void close() {
		closeEditors();
		CdlTest.outline(true);
	}

	/** Opens the process on its Mappings page, which translates it and fills the table. */
	static MultiPageEditor openMappings(IFile process) {
		MultiPageEditor editor = open(process);
		ui(() -> {
			// Page index 2 is the Mappings page.
			part(editor, "setActivePage", 2);
			return null;
		});
		return editor;
	}

	/**
	 * Scans the rows for the one whose description equals the action name. If none matches, it
	 * fails with the whole task list in the message.
	 */
	static ExampleTask row(MultiPageEditor editor, String action) {
		Vector tasks = editor.MappingtableViewer.getTaskList().getTasks();
		for (int i = 0; i < tasks.size(); i++)
			if (((ExampleTask) tasks.get(i)).getDescription().equals(action))
				return (ExampleTask) tasks.get(i);
		throw new AssertionError("no row " + action + " in " + tasks);
	}

	/** Selects the composition in the outline, presses Compile and Safety; the compiler view's text. */
	static String check(MultiPageEditor editor, String composition) {
		ui(() -> {
			// page is null while the Outline is closed, so the selection is set only when the page
			// exists. The composition is also passed to doCompile directly.
			if (editor.page != null)
				editor.page.currentselection = composition;
			editor.doCompile(composition);
			editor.doAnalyse();
			return null;
		});
		return CompilerViewTest.output();
	}

	@Test
	public void processIsCheckedAgainstTheSpecificationItIsMappedTo() {
		IFile process = file("shop.bpel", SHOP);
		IFile spec = file("shop-spec.lts", spec("order -> charge -> reply"));
		String specfile = spec.getLocation().toString();
		// The first editor builds and saves the mapping and is then closed, so the second editor
		// on the same process starts from what was saved.
		MultiPageEditor first = openMappings(process);
		ui(() -> {
			assertEquals("Mappings", part(first, "getPageText", 2));
			// What dropping the specification on the table does
			first.MappingtableViewer.doRestoreRelabels(specfile, true, true, specfile);
			// Three actions get the specification's labels as owners. The audit invoke gets none
			// and is marked not completed.
			row(first, "client_shop_receive_order").setOwner("order");
			row(first, "shop_bank_invoke_charge").setOwner("charge");
			row(first, "shop_client_reply_order").setOwner("reply");
			row(first, "shop_audit_invoke_log").setCompleted(false);
			// What Save As on the Mappings page does with the name it proposes
			first.MappingtableViewer.doSaveMapping(process.getFullPath().addFileExtension("map"));
			return null;
		});
		closeEditors();

		// The Outline stays closed for the rest of this test, so check works with a null page.
		CdlTest.outline(false);
		MultiPageEditor editor = openMappings(process);
		ui(() -> {
			editor.doTranslateMap();
			// After doTranslateMap the active page is titled Verification.
			assertEquals("Verification", part(editor, "getPageText", part(editor, "getActivePage")));
			// saving the Verification page reparses it
			editor.doSave(null);
			return null;
		});
		// Both directions are checked against the specification with the same order, and neither
		// may report an error or a violation.
		String meets = check(editor, "AA_Check_BPEL_MSC") + check(editor, "AA_Check_MSC_BPEL");
		assertTrue(meets, meets.contains("No deadlocks/errors"));
		assertTrue(meets, !meets.contains("ERROR") && !meets.contains("violation"));

		// The rewritten specification puts reply before charge. The next doTranslateMap picks up
		// the change.
		file("shop-spec.lts", spec("order -> reply -> charge"));
		ui(() -> {
			editor.doTranslateMap();
			return null;
		});
		String breaks = check(editor, "AA_Check_BPEL_MSC");
		// The process-to-specification check fails on the charge, where the specification now
		// expects the reply. The reverse check fails as well.
		assertTrue(breaks, breaks.contains("Trace to property violation in PropBPELSpec:\n"
				+ "\tclient_shop_receive_order\n\tshop_bank_invoke_charge"));
		breaks = check(editor, "AA_Check_MSC_BPEL");
		assertTrue(breaks, breaks.contains("Trace to property violation in PropSpecBPEL:"));
	}

	@Test
	public void mappingGivesRelabelAndHideSetsAndSurvivesItsMapFile() {
		IFile process = file("rules.bpel", SHOP);
		IFile spec = file("shop-spec.lts", spec("order -> charge -> reply"));
		String specfile = spec.getLocation().toString();
		MultiPageEditor editor = openMappings(process);
		String verification = ui(() -> {
			LTSAActionTable table = editor.MappingtableViewer;
			table.doRestoreRelabels(specfile, true, true, specfile);
			row(editor, "client_shop_receive_order").setOwner("order");
			row(editor, "shop_bank_invoke_charge").setOwner("charge");
			row(editor, "shop_audit_invoke_log").setCompleted(false);
			// The mapping is saved as rules.map in the process's folder, a name not taken from the
			// process file.
			table.doSaveMapping(process.getParent().getFullPath().append("rules.map"));

			// A new specification clears the labels it does not offer; the .map brings all back.
			table.doRestoreRelabels("\nS = (x -> x -> y -> S).\n\n", false, true, specfile);
			// Setting completed back to true means the restore must bring back false from the
			// .map.
			row(editor, "shop_audit_invoke_log").setCompleted(true);
			assertEquals("", row(editor, "client_shop_receive_order").getOwner());
			// labels on the first and the last line are offered too
			table.doRestoreRelabels("S = (x -> y -> z -> S).", false, true, specfile);
			// Only labels between two arrows are offered, so x, which follows the parenthesis, is
			// missing; the list opens with an empty owner.
			assertEquals("[, y, z]", java.util.Arrays.asList(table.getTaskList().getOwners()).toString());
			// The restore reads rules.map by its file system path and brings back the owners, the
			// completed flags and the specification file name.
			table.doRestoreMapping(process.getParent().getLocation().append("rules.map").toString());
			assertEquals("order", row(editor, "client_shop_receive_order").getOwner());
			assertEquals("charge", row(editor, "shop_bank_invoke_charge").getOwner());
			assertEquals("", row(editor, "shop_client_reply_order").getOwner());
			assertEquals(false, row(editor, "shop_audit_invoke_log").isCompleted());
			assertEquals(true, row(editor, "shop_client_reply_order").isCompleted());
			assertEquals(specfile, table.getSourceFile());
			// endAction is offered once, from its second place between arrows; its first place
			// follows the parenthesis.
			assertEquals("[, order, charge, reply, endAction]",
					java.util.Arrays.asList(table.getTaskList().getOwners()).toString());

			// a specification outside the workspace gives no page; the next translation adds it
			editor.createPage2(true, null);
			editor.createPage2(false, new FileEditorInput(spec));
			// getActiveSource is the Verification text checked below.
			return editor.getActiveSource();
		});
		// The relabel set lists only actions that have an owner. The reply has none and keeps its
		// own name, and the hide set holds the one action not completed.
		assertTrue(verification, verification.contains("||SHOP_ArchitectureModel = (SHOP_BPELModel)"
				+ " / {order/client_shop_receive_order,charge/shop_bank_invoke_charge} \\ {shop_audit_invoke_log}.\n"));
		assertTrue(verification, verification.contains("||AA_Check_BPEL_MSC = (PropBPELSpec || Abs_Process_BPEL )"
				+ " / {client_shop_receive_order/order,shop_bank_invoke_charge/charge}.\n"));
	}
}

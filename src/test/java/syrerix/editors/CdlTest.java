/*
 * Covers WS-CDL choreography packages: the editor that turns a package into FSP when its second
 * page is shown, the Project Explorer safety and progress actions, and the WSCDL2FSP translator
 * called directly. PURCHASE is assembled from interaction snippets and written to purchase.cdl in
 * the shop project. After each test that file is deleted and the Outline view is shown again.
 * Results are read either from the FSP text or from the compiler view's output.
 */
package syrerix.editors;

import static org.junit.Assert.*;
import static syrerix.TestSupport.*;

import ic.doc.ltsa.ws.WSCDL2FSP;

import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.editor.ui.actions.CDLProgressActionDelegate;
import syrerix.editor.ui.actions.CDLSafetyActionDelegate;
import syrerix.testrunner.InWorkbench;

/** WS-CDL packages in the editor and the Project Explorer, and their translation. */
@RunWith(InWorkbench.class)
public class CdlTest {
	/**
	 * The Content Outline view id, the same value as IPageLayout.ID_OUTLINE.
	 */
	static final String OUTLINE = "org.eclipse.ui.views.ContentOutline";

	/** Buyer and Seller: price queries repeated, an order, then a confirmation or a rejection. */
	static final String PURCHASE = "<package name=\"Purchase\" xmlns=\"http://www.w3.org/2005/10/cdl\">\n"
			+ "<roleType name=\"Buyer\"/><roleType name=\"Seller\"/>\n"
			+ "<choreography name=\"Main\" root=\"true\"><sequence>\n"
			+ "<workunit name=\"Browse\" repeat=\"more\">\n"
			+ interaction("getPrice", "Buyer", "Seller", "request", "respond")
			+ "</workunit>\n"
			+ interaction("placeOrder", "Buyer", "Seller", "request")
			+ "<choice>\n"
			+ interaction("confirm", "Seller", "Buyer", "request")
			+ interaction("reject", "Seller", "Buyer", "request")
			+ "</choice>\n"
			+ "</sequence></choreography></package>\n";

	/**
	 * Builds one interaction with both roles prefixed by tns: and one exchange per action, in the
	 * order given; with no actions it holds only the participate. For example,
	 * interaction("confirm", "Seller", "Buyer", "request") gives a single request exchange from
	 * Seller to Buyer.
	 */
	static String interaction(String operation, String from, String to, String... exchanges) {
		String text = "<interaction operation=\"" + operation + "\"><participate fromRoleTypeRef=\"tns:" + from
				+ "\" toRoleTypeRef=\"tns:" + to + "\"/>";
		for (String exchange : exchanges)
			text += "<exchange action=\"" + exchange + "\"/>";
		return text + "</interaction>\n";
	}

	/**
	 * The FSP goes to a buffer that is returned, and the other output to a discarded stream. The
	 * text is loaded as a package element before toFSP.
	 */
	static String translate(String cdl) {
		WSCDL2FSP translator = new WSCDL2FSP();
		ByteArrayOutputStream fsp = new ByteArrayOutputStream();
		translator.setFSPOutput(fsp);
		translator.setOutput(new ByteArrayOutputStream());
		translator.loadDoc(cdl, "package", false);
		translator.toFSP();
		return fsp.toString();
	}

	/** The text of that file of the project "shop", as the workspace reads it from disk. */
	static String contents(String name) {
		// refreshLocal at depth zero syncs just this file with the disk, so getContents reads the
		// current bytes instead of failing on an out-of-sync resource.
		return ui(() -> {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject("shop").getFile(name);
			file.refreshLocal(IResource.DEPTH_ZERO, null);
			return new String(file.getContents().readAllBytes());
		});
	}

	/** Also removes the package, so the project holds only the .cdl files other tests write. */
	@After
	public void close() {
		closeEditors();
		// The Outline is shown again whether or not the test hid it.
		outline(true);
		// The forced delete removes the file even when it is out of sync with the disk.
		ui(() -> { ResourcesPlugin.getWorkspace().getRoot().getProject("shop").getFile("purchase.cdl").delete(true, null); return null; });
	}


	/** Shows or closes the Outline view, whose page the editor then has or lacks. */
	static void outline(boolean shown) {
		ui(() -> {
			if (shown)
				page().showView(OUTLINE);
			else
				page().hideView(page().findView(OUTLINE));
			return null;
		});
	}

	@Test
	public void showingTheFspPageTranslatesThePackageAndItCompilesAndSaves() {
		// This test runs with the Outline view closed.
		outline(false);
		MultiPageEditor editor = open(file("purchase.cdl", PURCHASE));
		assertEquals("WS-CDL Source", ui(() -> part(editor, "getPageText", 0)));
		// Before page 1 is shown the FSP text is blank; trim allows for whitespace around it.
		assertEquals("", ui(() -> editor.getLTS()).trim());

		ui(() -> part(editor, "setActivePage", 1));
		assertEquals("FSP Editor", ui(() -> part(editor, "getPageText", 1)));
		// The translation composes one process per role, BUYER and SELLER, which is why the
		// compiled state below has two machines.
		assertTrue(ui(() -> editor.getLTS()), ui(() -> editor.getLTS()).contains("||PURCHASE_CDLModel = (BUYER || SELLER)."));

		// The composition is named explicitly here, and the output must contain no ERROR.
		ui(() -> { editor.doCompile("PURCHASE_CDLModel"); return null; });
		assertFalse(CompilerViewTest.output(), CompilerViewTest.output().contains("ERROR"));
		assertEquals(2, ui(() -> editor.getCurrentState()).machines.size());

		// saving from the source page keeps the package and writes the FSP beside it
		ui(() -> part(editor, "setActivePage", 0));
		ui(() -> { editor.doSave(null); return null; });
		// The package is written back with one newline appended, and the FSP goes beside it as
		// purchase.cdl.lts.
		assertEquals(PURCHASE + "\n", contents("purchase.cdl"));
		assertTrue(contents("purchase.cdl.lts").contains("||PURCHASE_CDLModel"));
	}

	@Test
	public void projectExplorerSafetyAndProgressChecksReportInTheCompilerView() {
		IFile file = file("purchase.cdl", PURCHASE);
		// BpelTest.run selects the file and runs each action. Both checks report a pass for
		// PURCHASE.
		BpelTest.run(new CDLSafetyActionDelegate(), file);
		assertTrue(CompilerViewTest.output(), CompilerViewTest.output().contains("No deadlocks/errors"));

		BpelTest.run(new CDLProgressActionDelegate(), file);
		assertTrue(CompilerViewTest.output(), CompilerViewTest.output().contains("No progress violations detected."));
	}

	@Test
	public void interactionsChoicesAndRepeatedWorkunitsBecomeEachRolesProcess() {
		// The FSP is checked as text, by exact lines including the newline and tab between a
		// role's states.
		String fsp = translate(PURCHASE);
		// a request and its respond: the same labels in both roles, the respond reversed as a reply
		assertTrue(fsp, fsp.contains("BUYER = (buyer_seller_invoke_getprice -> BUYER_1),\n\tBUYER_1 = (seller_buyer_reply_getprice -> BUYER_2),"));
		assertTrue(fsp, fsp.contains("SELLER = (buyer_seller_invoke_getprice -> SELLER_1),\n\tSELLER_1 = (seller_buyer_reply_getprice -> SELLER_2),"));
		// the repeated workunit loops back to its start or goes on to the order
		assertTrue(fsp, fsp.contains("BUYER_2 = (buyer_seller_invoke_getprice -> BUYER_1 | buyer_seller_invoke_placeorder -> BUYER_3),"));
		// the choice: one branch or the other, then the end
		assertTrue(fsp, fsp.contains("BUYER_3 = (seller_buyer_invoke_confirm -> END | seller_buyer_invoke_reject -> END)."));
	}
}

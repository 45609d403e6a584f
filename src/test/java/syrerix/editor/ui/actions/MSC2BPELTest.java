/*
 * Tests the MSC to BPEL4WS translation on ORDER_MSC from MscEditorTest. For one instance, bpelOf
 * builds an MscFSP2Bpel on the MSC file's location, lets the action delegate write
 * "order.msc_<instance>.bpel" in the same project, and returns that file's text, or null when none
 * was written. The tests check that each generated file opens in the editor as FSP and compiles,
 * check the shape of the BPEL for the order scenario, and check that the components dialog
 * defaults to "All".
 */
package syrerix.editor.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static syrerix.TestSupport.*;
import static syrerix.editors.MscEditorTest.ORDER_MSC;

import ic.doc.ltsa.ws.MscFSP2Bpel;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.editors.MultiPageEditor;
import syrerix.testrunner.InWorkbench;

@RunWith(InWorkbench.class)
public class MSC2BPELTest {
	@After
	public void close() {
		closeEditors();
	}

	/** The BPEL text written for the instance, as "MSC to BPEL4WS" writes it beside the MSC. */
	static String bpelOf(IFile msc, String instance) {
		return ui(() -> {
			MscFSP2Bpel m2b = new MscFSP2Bpel(msc.getLocation().toString(), true);
			m2b.setInstanceFilter(instance);
			new MSC2BPELActionDelegate().generateBPELFile(msc, m2b, instance);
			// The file name is built from the fixed text "order.msc", so this helper only finds
			// output for an MSC file with that name.
			IFile bpel = msc.getProject().getFile("order.msc_" + instance + ".bpel");
			return bpel.exists() ? new String(bpel.getContents().readAllBytes()) : null;
		});
	}

	@Test
	public void eachInstanceGetsABpelFileThatTheEditorTranslatesAndCompiles() {
		IFile msc = file("order.msc", ORDER_MSC);
		for (String instance : new String[] { "Client", "Shop", "Bank" }) {
			assertNotNull(instance, bpelOf(msc, instance));
			MultiPageEditor editor = open(msc.getProject().getFile("order.msc_" + instance + ".bpel"));
			ui(() -> {
				editor.setActiveEditor(editor.getLTSEditor());
				return null;
			});
			String fsp = ui(() -> editor.getLTS());
			// The composition is named after the upper-cased instance, for example
			// ||SHOP_BPELModel.
			assertTrue(fsp, fsp.contains("||" + instance.toUpperCase() + "_BPELModel = ("));
			ui(() -> {
				// An empty composition name is passed to doCompile.
				editor.doCompile("");
				return null;
			});
			assertNotNull(instance, ui(() -> editor.getCurrentState()));
		}
	}

	@Test
	public void translationRules() {
		IFile msc = file("order.msc", ORDER_MSC);
		String client = bpelOf(msc, "Client");
		String shop = bpelOf(msc, "Shop");
		String bank = bpelOf(msc, "Bank");
		// a message from the instance is an invoke, one to it a receive, a reply message a reply
		assertTrue(client, client.contains("<invoke partnerLink=\"Shop\" portType=\"lns:ShopPT\" operation=\"order\""));
		assertTrue(shop, shop.contains("<receive partnerLink=\"Client\" portType=\"lns:ShopPT\" operation=\"order\""));
		// Bank answers the charge it received from Shop, so the reply names Shop as partner and
		// uses BankPT.
		assertTrue(bank, bank.contains("<reply partnerLink=\"Shop\" portType=\"lns:BankPT\" operation=\"charge\""));
		// in time order
		assertTrue(shop, shop.indexOf("operation=\"order\"") < shop.indexOf("operation=\"charge\""));
		// the partners are the instances it exchanges messages with
		assertTrue(shop, shop.contains("<partnerLink name=\"Client\"") && shop.contains("<partnerLink name=\"Bank\""));
		// Client never exchanges a message with Bank, so Bank is not among Client's partners.
		assertTrue(client, !client.contains("<partnerLink name=\"Bank\""));
		// the repeating bMSC is a while loop after the one before it
		assertTrue(client, client.indexOf("<while condition=\"bpws:getVariableData('scenario','repeatDeliver')\">")
				> client.indexOf("operation=\"order\""));
		assertTrue(client, client.indexOf("operation=\"ship\"") > client.indexOf("<while"));
	}

	@Test
	public void okWithNoRowClickedTakesAll() {
		assertEquals("All", ui(() -> {
			MSC2BPELActionDelegate.componentsDialog dialog = new MSC2BPELActionDelegate().new componentsDialog(
					page().getWorkbenchWindow().getShell(), new LinkedList(List.of("Client", "Shop")));
			dialog.create();
			dialog.okPressed();
			// trim removes any whitespace around the returned selection before it is compared with
			// "All".
			return dialog.getSelected().trim();
		}));
	}
}

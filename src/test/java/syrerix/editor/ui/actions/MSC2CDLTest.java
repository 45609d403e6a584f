/*
 * Tests the MSC to WS-CDL translation on ORDER_MSC. The first test writes the choreography file
 * through MSC2CDLActionDelegate and checks it is the only CDL file for order.msc. It then parses
 * the XML with DOM, compares the name lists of roles, relationships, channels and interactions,
 * and finally opens the file in the editor and compiles the FSP made from it. The second test
 * calls toWSCDL directly to check the work unit and the reply direction. It then builds a variant
 * whose hMSC loops back to the first bMSC and translates that twice on the same translator object.
 * names returns the name attribute of every element with the given tag, in document order.
 */
package syrerix.editor.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static syrerix.TestSupport.*;
import static syrerix.editors.MscEditorTest.ORDER_MSC;

import ic.doc.ltsa.ws.MscFSP2WSCDL;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import syrerix.editors.MultiPageEditor;
import syrerix.testrunner.InWorkbench;

@RunWith(InWorkbench.class)
public class MSC2CDLTest {
	@After
	public void close() {
		closeEditors();
	}

	static List<String> names(Document doc, String tag) {
		List<String> names = new ArrayList<>();
		NodeList all = doc.getElementsByTagName(tag);
		for (int i = 0; i < all.getLength(); i++)
			names.add(((Element) all.item(i)).getAttribute("name"));
		return names;
	}

	static Document parse(String xml) throws Exception {
		// The default factory is not namespace aware, so getElementsByTagName matches tags by
		// their names exactly as written.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	public void oneCdlFileWithRolesRelationshipsChannelsAndInteractions() throws Exception {
		IFile msc = file("order.msc", ORDER_MSC);
		String xml = ui(() -> {
			MscFSP2WSCDL m2cdl = new MscFSP2WSCDL(msc.getLocation().toString(), true);
			// The filter is empty, and "All" is the name used in the output file,
			// order.msc_All.cdl.
			m2cdl.setInstanceFilter("");
			new MSC2CDLActionDelegate().generateWSCDLFile(msc, m2cdl, "All");
			// Refreshes one level deep before listing members, so a file present on disk but not
			// yet in the workspace tree is listed too.
			msc.getProject().refreshLocal(IResource.DEPTH_ONE, null);
			List<String> cdls = new ArrayList<>();
			for (IResource member : msc.getProject().members())
				if (member.getName().startsWith("order.msc") && member.getName().endsWith(".cdl"))
					cdls.add(member.getName());
			// The whole choreography goes into exactly one file; no file is written per instance.
			assertEquals(List.of("order.msc_All.cdl"), cdls);
			return new String(msc.getProject().getFile("order.msc_All.cdl").getContents().readAllBytes());
		});
		Document doc = parse(xml);
		// One role, one relationship and one channel per instance, in instance order, named with
		// the suffixes Role, Advisor and Channel.
		assertEquals(List.of("ClientRole", "ShopRole", "BankRole"), names(doc, "roleType"));
		assertEquals(List.of("ClientAdvisor", "ShopAdvisor", "BankAdvisor"), names(doc, "relationshipType"));
		assertEquals(List.of("ClientChannel", "ShopChannel", "BankChannel"), names(doc, "channelType"));
		// Each interaction is named kind_sender_receiver_operation, in time order across the
		// scenario, for example invoke_Client_Shop_order.
		assertEquals(List.of("invoke_Client_Shop_order", "invoke_Shop_Bank_charge", "reply_Bank_Shop_charge",
				"invoke_Shop_Client_ship", "invoke_Shop_Bank_notify"), names(doc, "interaction"));

		// the editor's WS-CDL translation reads it, and its FSP compiles
		MultiPageEditor editor = open(msc.getProject().getFile("order.msc_All.cdl"));
		ui(() -> {
			editor.setActiveEditor(editor.getLTSEditor());
			editor.doCompile("");
			return null;
		});
		String fsp = ui(() -> editor.getLTS());
		assertTrue(fsp, fsp.contains("_CDLModel = ("));
		assertNotNull(fsp, ui(() -> editor.getCurrentState()));
	}

	@Test
	public void translationRules() throws Exception {
		IFile msc = file("order.msc", ORDER_MSC);
		Document doc = parse(ui(() -> new MscFSP2WSCDL(msc.getLocation().toString(), true).toWSCDL()));
		// the repeating bMSC is a repeated work unit holding its interactions
		Element unit = (Element) doc.getElementsByTagName("workunit").item(0);
		assertEquals("Deliver", unit.getAttribute("name"));
		assertEquals("true()", unit.getAttribute("repeat"));
		// The repeating Deliver bMSC holds exactly two interactions inside its work unit.
		assertEquals(2, unit.getElementsByTagName("interaction").getLength());
		// an invoke is a request to the receiver; a reply answers the request of the one replied to
		Element reply = (Element) doc.getElementsByTagName("interaction").item(2);
		Element participate = (Element) reply.getElementsByTagName("participate").item(0);
		assertEquals("ShopRole", participate.getAttribute("fromRole"));
		assertEquals("BankRole", participate.getAttribute("toRole"));
		assertEquals("respond", ((Element) reply.getElementsByTagName("exchange").item(0)).getAttribute("action"));

		// a cycle in the hMSC ends: each interaction once
		IFile cycle = file("cycle.msc", ORDER_MSC.replace("<transition from=\"Deliver\" to=\"Deliver\"/>",
				"<transition from=\"Deliver\" to=\"Order\"/>"));
		MscFSP2WSCDL m2cdl = ui(() -> new MscFSP2WSCDL(cycle.getLocation().toString(), true));
		doc = parse(ui(() -> m2cdl.toWSCDL()));
		// Five interactions, each written once, and no work unit, since no bMSC repeats itself.
		assertEquals(5, names(doc, "interaction").size());
		assertEquals(0, doc.getElementsByTagName("workunit").getLength());
		// and a second translation does not repeat the first one's interactions
		assertEquals(5, names(parse(ui(() -> m2cdl.toWSCDL())), "interaction").size());
	}

	@Test
	public void okWithNoRowClickedTakesAll() {
		assertEquals("All", ui(() -> {
			MSC2CDLActionDelegate.componentsDialog dialog = new MSC2CDLActionDelegate().new componentsDialog(
					page().getWorkbenchWindow().getShell(), new LinkedList());
			dialog.create();
			dialog.okPressed();
			return dialog.getSelected().trim();
		}));
	}
}

/*
 * Translates PAIR_BPEL to FSP in memory with bpel2fsp, runs the BPEL safety analysis on that FSP
 * with the Project Explorer as the active part, and expects the deadlock found to open as an MSC
 * in a new multi-page editor. The translator is set up in order: loadBPEL, then its two output
 * streams, then translateToFSP, whose FSP is read back from the byte stream. The opened
 * specification must hold one bMSC whose two links are the steps taken before the deadlock.
 */
package syrerix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static syrerix.TestSupport.*;

import ic.doc.ltsa.ws.bpel2fsp;

import java.io.ByteArrayOutputStream;
import java.util.List;

import mscedit.BMSC;
import mscedit.Link;
import mscedit.Specification;

import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.editor.ui.actions.BPELSafetyActionDelegate;
import syrerix.editors.MultiPageEditor;
import syrerix.testrunner.InWorkbench;

@RunWith(InWorkbench.class)
public class TraceToMSCTest {
	/**
	 * After start and ask, the two branches of the flow each wait for the other's link before
	 * receiving.
	 */
	static final String PAIR_BPEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<process name=\"Pair\" targetNamespace=\"http://example.com/pair\" xmlns=\"http://schemas.xmlsoap.org/ws/2003/03/business-process/\">\n"
			+ "\t<partnerLinks>\n"
			+ "\t\t<partnerLink name=\"Left\" partnerLinkType=\"lns:LeftLT\" myRole=\"PairRole\" partnerRole=\"LeftRole\"/>\n"
			+ "\t\t<partnerLink name=\"Right\" partnerLinkType=\"lns:RightLT\" myRole=\"PairRole\" partnerRole=\"RightRole\"/>\n"
			+ "\t</partnerLinks>\n"
			+ "\t<sequence>\n"
			+ "\t\t<receive partnerLink=\"Left\" portType=\"lns:PairPT\" operation=\"start\" variable=\"start\" createInstance=\"yes\"/>\n"
			+ "\t\t<invoke partnerLink=\"Right\" portType=\"lns:RightPT\" operation=\"ask\" inputVariable=\"ask\"/>\n"
			+ "\t\t<flow>\n"
			+ "\t\t\t<links><link name=\"leftDone\"/><link name=\"rightDone\"/></links>\n"
			+ "\t\t\t<sequence>\n"
			+ "\t\t\t\t<receive partnerLink=\"Left\" portType=\"lns:PairPT\" operation=\"ask\" variable=\"ask\"><target linkName=\"rightDone\"/></receive>\n"
			+ "\t\t\t\t<invoke partnerLink=\"Left\" portType=\"lns:LeftPT\" operation=\"tell\" inputVariable=\"tell\"><source linkName=\"leftDone\"/></invoke>\n"
			+ "\t\t\t</sequence>\n"
			+ "\t\t\t<sequence>\n"
			+ "\t\t\t\t<receive partnerLink=\"Right\" portType=\"lns:PairPT\" operation=\"ask\" variable=\"ask\"><target linkName=\"leftDone\"/></receive>\n"
			+ "\t\t\t\t<invoke partnerLink=\"Right\" portType=\"lns:RightPT\" operation=\"tell\" inputVariable=\"tell\"><source linkName=\"rightDone\"/></invoke>\n"
			+ "\t\t\t</sequence>\n"
			+ "\t\t</flow>\n"
			+ "\t</sequence>\n"
			+ "</process>\n";

	@After
	public void close() {
		closeEditors();
	}

	@Test
	public void aDeadlockOfTheSafetyCheckOpensAsAnMsc() throws Exception {
		// as the safety check of the Project Explorer does it
		ByteArrayOutputStream fsp = new ByteArrayOutputStream();
		bpel2fsp translator = new bpel2fsp();
		translator.loadBPEL(PAIR_BPEL, false);
		translator.setFSPOutput(fsp);
		// The translator's other output goes to a stream that is never read.
		translator.setOutput(new ByteArrayOutputStream());
		translator.translateToFSP(false);
		// Records the editor active before the analysis, so the test can show that a different one
		// opened.
		IEditorPart before = ui(() -> page().getActiveEditor());
		ui(() -> {
			BPELSafetyActionDelegate safety = new BPELSafetyActionDelegate();
			// The delegate is given no action and the Project Explorer as its part, which showView
			// also brings up.
			safety.setActivePart(null, page().showView("org.eclipse.ui.navigator.ProjectExplorer"));
			safety.doAnalyse(fsp.toString(), "Default");
			return null;
		});
		IEditorPart opened = ui(() -> page().getActiveEditor());
		assertNotNull(opened);
		assertNotSame(before, opened);
		MultiPageEditor editor = (MultiPageEditor) opened;
		// The result opens on the MSC page, index 0.
		assertEquals(0, (int) ui(() -> editor.getActivePage()));
		Specification spec = ui(() -> editor.MSCEditorControl.getSpecification());
		assertEquals(1, spec.getBMSCs().size());
		// getLinks returns a raw List, so each link is cast.
		List links = ((BMSC) spec.getBMSCs().get(0)).getLinks();
		assertEquals(2, links.size());
		Link start = (Link) links.get(0);
		Link ask = (Link) links.get(1);
		// Names join sender, receiver, activity and operation in lower case with underscores and
		// are compared trimmed: the receive of start from Left gives left_pair_receive_start, and
		// the invoke of ask on Right gives pair_right_invoke_ask.
		assertEquals("left_pair_receive_start", start.getName().trim());
		assertEquals("left", start.getFrom());
		assertEquals("pair", start.getTo());
		assertEquals("pair_right_invoke_ask", ask.getName().trim());
		assertEquals("pair", ask.getFrom());
		assertEquals("right", ask.getTo());
	}
}

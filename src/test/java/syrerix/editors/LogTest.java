/*
 * Checks the translation of BPWS4J runtime logs into FSP, both in the editor, whose second page
 * shows the translation, and through bpws4jlog2fsp directly. The log fixtures are built from line
 * templates: RUN and EXIT frame the process, request writes a WSIF request line and response a
 * WSIF response line. Each WSIF entry becomes a numbered REQUEST or REPLY process, and SEQUENCE
 * chains them in log order.
 */
package syrerix.editors;

import static org.junit.Assert.*;
import static syrerix.TestSupport.*;

import ic.doc.ltsa.ws.bpws4jlog2fsp;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.testrunner.InWorkbench;

/** BPWS4J logs in the editor, and their translation. */
@RunWith(InWorkbench.class)
public class LogTest {
	/**
	 * The lines that open and close the process in the log; both name OrderProcess.
	 */
	static final String RUN = "DEBUG Thread-5 bpws.runtime.flow.base - Scope OrderProcess is running\n";
	static final String EXIT = "DEBUG Thread-5 bpws.runtime.flow.base - Process OrderProcess exiting\n";

	/**
	 * how is the text before the colon, such as Incoming request or Invoking partner. The partner
	 * goes into parts[2] as urn:partner, while parts[0] and parts[1] are fixed values.
	 */
	static String request(String how, String operation, String partner) {
		return "DEBUG Thread-5 bpws.runtime.wsif - " + how + ": [WSIFRequest:operationName = '" + operation
				+ "' incomingMessage = [parts[0] = 'order42', parts[1] = '3', parts[2] = 'urn:" + partner + "']]\n";
	}

	/**
	 * A response line names only its operation; no partner appears in it.
	 */
	static String response(String how, String operation) {
		return "DEBUG Thread-5 bpws.runtime.wsif - " + how + ": [WSIFResponse:operationName = '" + operation
				+ "' outgoingMessage = [parts[0] = 'true']]\n";
	}

	/** The order process: an incoming order, a stock check with its result, and the reply after the exit line. */
	static final String ORDER = RUN + request("Incoming request", "placeOrder", "Customer")
			+ request("Invoking partner", "checkStock", "Warehouse") + response("Partner result", "checkStock")
			+ EXIT + response("Outgoing response", "placeOrder");

	/**
	 * setLog takes the log text itself, and translate writes only to the FSP buffer set here.
	 */
	static String translate(String log) {
		bpws4jlog2fsp translator = new bpws4jlog2fsp();
		ByteArrayOutputStream fsp = new ByteArrayOutputStream();
		translator.setLog(log);
		translator.setFSPOutput(fsp);
		translator.translate();
		return fsp.toString();
	}

	@After
	public void close() {
		closeEditors();
		// Shows the Outline again, since the editor test hides it.
		CdlTest.outline(true);
	}

	@Test
	public void showingTheFspPageTranslatesTheLogAndItCompilesAndChecks() {
		CdlTest.outline(false);
		MultiPageEditor editor = open(file("order.log", ORDER));
		assertEquals("BPWS4J Log", ui(() -> part(editor, "getPageText", 0)));

		ui(() -> part(editor, "setActivePage", 1));
		String fsp = ui(() -> editor.getLTS());
		// Four entries in log order give REQUEST1, REQUEST2, REPLY3 and REPLY4. SEQUENCE runs them
		// one after another, and SEQUENCE_CP is the composition compiled below.
		assertTrue(fsp, fsp.contains("REQUEST1 = (receive_Customer_placeOrder -> END).\n"));
		assertTrue(fsp, fsp.contains("SEQUENCE = REQUEST1;REQUEST2;REPLY3;REPLY4;END.\n||SEQUENCE_CP = (SEQUENCE).\n"));
		// showing the page again keeps the translation
		ui(() -> part(editor, "setActivePage", 0));
		ui(() -> part(editor, "setActivePage", 1));
		assertEquals(fsp, ui(() -> editor.getLTS()));

		ui(() -> { editor.doCompile("SEQUENCE_CP"); return null; });
		assertFalse(CompilerViewTest.output(), CompilerViewTest.output().contains("ERROR"));
		ui(() -> { editor.doAnalyse(); return null; });
		assertTrue(CompilerViewTest.output(), CompilerViewTest.output().contains("No deadlocks/errors"));

		// saving keeps the log and puts the FSP beside it
		ui(() -> { editor.doSave(null); return null; });
		// Saving leaves the log byte for byte as written, and the .lts holds exactly the
		// translation shown on the page.
		assertEquals(ORDER, CdlTest.contents("order.log"));
		assertEquals(fsp, CdlTest.contents("order.log.lts"));
	}

	@Test
	public void requestsAndResponsesBecomeNumberedProcessesInLogOrder() {
		String fsp = translate(ORDER);
		// a request opened as an incoming request is received from the partner of parts[2]
		assertTrue(fsp, fsp.contains("REQUEST1 = (receive_Customer_placeOrder -> END).\n"));
		// a response replies to the partner of the last request of its operation
		assertTrue(fsp, fsp.contains("REPLY3 = (reply_Warehouse_checkStock -> END).\n"));
		// The placeOrder response comes after EXIT yet still becomes REPLY4, addressed to
		// Customer, who sent the placeOrder request.
		assertTrue(fsp, fsp.contains("REPLY4 = (reply_Customer_placeOrder -> END).\n"));

		// a request with an incoming request after it is an invoke
		fsp = translate(RUN + request("Invoking partner", "checkStock", "Warehouse")
				+ request("Incoming request", "cancel", "Customer") + EXIT + response("Outgoing response", "cancel"));
		// Here checkStock comes out as invoke, not receive; cancel is REQUEST2 and its reply
		// REPLY3.
		assertTrue(fsp, fsp.contains("REQUEST1 = (invoke_Warehouse_checkStock -> END).\n"));
		assertTrue(fsp, fsp.contains("SEQUENCE = REQUEST1;REQUEST2;REPLY3;END.\n"));

		// the SEQUENCE follows the last entry, and a log without the exit line is read to its end
		for (String end : new String[] { EXIT, "" }) {
			// With or without EXIT, the single request gives SEQUENCE = REQUEST1;END.
			fsp = translate(RUN + request("Incoming request", "placeOrder", "Customer") + end);
			assertTrue(fsp, fsp.contains("REQUEST1 = (receive_Customer_placeOrder -> END).\n"));
			assertTrue(fsp, fsp.contains("SEQUENCE = REQUEST1;END.\n"));
		}

		// a second translation, as the editor makes after the log is edited, reads the log again
		bpws4jlog2fsp translator = new bpws4jlog2fsp();
		translator.setLog(ORDER);
		translator.setFSPOutput(new ByteArrayOutputStream());
		translator.translate();
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		translator.setFSPOutput(again);
		translator.translate();
		// The second run on the same object, written into a new buffer, must equal a fresh
		// translator's output, so nothing from the first run carries over.
		assertEquals(translate(ORDER), again.toString());
	}
}

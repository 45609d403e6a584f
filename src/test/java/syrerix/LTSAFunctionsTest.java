/*
 * Tests LTSAFunctions inside the workbench runner: where errors are reported, what FSP constructs
 * build, which composition a name picks, the text that safety and progress checks produce, and
 * minimisation. One funcs instance serves a whole test, so each assertion reads the result and
 * error fields of the call just before it. compile asserts success and returns the current state,
 * and machine takes the first machine of that state.
 */
package syrerix;

import static org.junit.Assert.*;

import ic.doc.ltsa.lts.CompactState;
import ic.doc.ltsa.lts.CompositeState;

import org.junit.Test;
import org.junit.runner.RunWith;

import syrerix.testrunner.InWorkbench;

/** The compiler and check rules that the editor's actions rest on, through LTSAFunctions. */
@RunWith(InWorkbench.class)
public class LTSAFunctionsTest {
	final LTSAFunctions funcs = new LTSAFunctions();

	CompositeState compile(String fsp, String name) throws Exception {
		// Passing funcs.result as the failure message means a failed compile shows the compiler's
		// output.
		assertTrue(funcs.result, funcs.doCompile(fsp, name));
		return funcs.getCurrentState();
	}

	CompactState machine(String fsp, String name) throws Exception {
		return (CompactState) compile(fsp, name).machines.get(0);
	}

	@Test
	public void errorsGiveTheLineAndOffsetOfTheOffendingToken() throws Exception {
		String fsp = "A = (a -> A).\nB = (b -> C).\n";
		assertFalse(funcs.doCompile(fsp, "Default"));
		assertEquals(2, funcs.errorline);
		// The undefined process C on the second line is reported at the offset of its own token,
		// not at the start of that line.
		assertEquals(fsp.indexOf("C)"), funcs.errorpos);
		assertTrue(funcs.result, funcs.result.startsWith("ERROR line:2"));

		assertFalse(funcs.doParse("P = (a -> ."));
		// For "P = (a -> ." the offending token is the dot, at offset 10.
		assertEquals("P = (a -> .".indexOf("."), funcs.errorpos);
	}

	@Test
	public void processDefinitionsBuildTheirStates() throws Exception {
		// indexed local processes with guards: one state per index value
		assertEquals(4, machine("const N = 3\nCOUNT = C[0], C[i:0..N] = (when (i<N) up -> C[i+1] | when (i>0) down -> C[i-1]).\n",
				"Default").getMaxStates());
		// sequential composition: the END of the first process starts the second
		CompactState seq = machine("P = (a -> END).\nQ = (b -> END).\nS = P; Q.\n||SYS = (S).\n", "SYS");
		// The states are: start, then after a, then after b, which is END; endState >= 0 means the
		// machine has an end state.
		assertEquals(3, seq.getMaxStates());
		assertTrue(seq.endState >= 0);
		// relabelling and hiding
		CompactState relabelled = machine("P = (a -> b -> P)/{x/a}\\{b}.\n||SYS = (P).\n", "SYS");
		assertTrue(java.util.Arrays.asList(relabelled.getAlphabet()).contains("x"));
		assertFalse(java.util.Arrays.asList(relabelled.getAlphabet()).contains("a"));
		assertFalse(java.util.Arrays.asList(relabelled.getAlphabet()).contains("b"));
	}

	@Test
	public void aNameThatIsNoCompositionCompilesTheLastCompositionAndWithoutOneEveryProcess() throws Exception {
		String fsp = "A = (a -> A).\nB = (b -> B).\n||AB = (A || B).\n||ONLY = (A).\n";
		// "Default" names no composition, so the last one, ONLY, is compiled; when there are no
		// compositions at all, each process becomes its own machine, giving two.
		assertEquals("ONLY", compile(fsp, "Default").name);
		assertEquals("AB", compile(fsp, "AB").name);
		assertEquals(2, compile("A = (a -> A).\nB = (b -> B).\n", "Default").machines.size());
	}

	@Test
	public void safetyTellsDeadlockFromEndAndFindsPropertyViolations() throws Exception {
		funcs.doAnalyse("P = (a -> b -> END).\n||SYS = (P).\n", "SYS");
		// Reaching END counts as termination, not deadlock.
		assertTrue(funcs.result, funcs.result.contains("No deadlocks/errors"));

		funcs.doAnalyse("P = (a -> b -> STOP | a -> c -> b -> STOP).\n||SYS = (P).\n", "SYS");
		// Both branches stop; the trace given is the shorter one, a then b, rather than a, c, b.
		assertTrue(funcs.result, funcs.result.contains("Trace to DEADLOCK:\n\ta\n\tb\nAnalysed"));

		funcs.doAnalyse("property SAFE = (lock -> unlock -> SAFE).\nP = (lock -> lock -> unlock -> P).\n||SYS = (P || SAFE).\n", "SYS");
		// SAFE allows only alternating lock and unlock, so the second lock in a row is the
		// violation.
		assertTrue(funcs.result, funcs.result.contains("Trace to property violation in SAFE:\n\tlock\n\tlock\nAnalysed"));
	}

	@Test
	public void progressLooksAtTerminalSetsAndMinimiseRemovesTau() throws Exception {
		funcs.doProgress("P = (a -> P | b -> b -> Q), Q = (c -> Q).\n||SYS = (P).\n", "SYS");
		// After b, b the process stays in Q and loops on c forever; a never happens again, so that
		// terminal set violates progress.
		assertTrue(funcs.result, funcs.result.contains("Trace to terminal set of states:\n\tb\n\tb\n"));
		funcs.doProgress("P = (a -> b -> P).\n||SYS = (P).\n", "SYS");
		assertTrue(funcs.result, funcs.result.contains("No progress violations detected."));

		CompositeState cs = compile("P = (a -> h -> b -> P)\\{h}.\n||SYS = (P).\n", "SYS");
		funcs.doMinimise(cs);
		// Once h is hidden, minimising merges its tau step away and leaves the two states of the
		// a, b cycle.
		assertEquals(2, cs.composition.getMaxStates());
	}
}

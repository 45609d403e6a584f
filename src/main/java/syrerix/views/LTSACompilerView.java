/*
 * Every operation clears both the text widget and the shown buffer before it asks funcs to work,
 * and afterwards calls finish to compare what arrived through addOutToCompilerView with
 * funcs.result. funcs is told about this view in the constructor, so it can write into the view
 * while it runs. doParse and doCompile read the source that setSource last stored, not the editor
 * they are given; the editor only receives the resulting state or error marker. The four check
 * methods save their output in lastcheck, and traceOutputToMSC later reads it.
 */
package syrerix.views;

import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.ws.violationtrace;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import mscedit.BMSC;
import mscedit.Instance;
import mscedit.Link;
import mscedit.Specification;
import mscedit.Transition;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import syrerix.FSPIStorage;
import syrerix.FSPIStorageEditorInput;
import syrerix.LTSAFunctions;
import syrerix.editors.MultiPageEditor;

/**
 * The LTSA compiler view: runs LTSAFunctions on the source it is given and shows the output as it
 * grows. A compile error is marked on its line in the editor, a compiled state is handed to the
 * editor and its views.
 */
public class LTSACompilerView extends ViewPart {
	/**
	 * Null until createPartControl runs, and disposed with the part, so every write to it checks
	 * both cases first.
	 */
	private Text text;
	private MultiPageEditor mpe;
	/**
	 * Starts empty; parse and compile use whatever was stored here last, so a caller must call
	 * setSource before doParse or doCompile.
	 */
	private String source = "";
	private final LTSAFunctions funcs = new LTSAFunctions();
	/** What the running operation has written to the view so far. */
	private final StringBuffer shown = new StringBuffer();
	/** The output of the last safety or progress check. */
	private String lastcheck = "";

	public LTSACompilerView() {
		// The view is registered before any operation can run, so funcs can reach it from the
		// start.
		funcs.setCompilerView(this);
	}

	public void createPartControl(Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setFont(new Font(parent.getDisplay(), "Monospace", 10, SWT.NORMAL));
	}

	public void setFocus() {
		text.setFocus();
	}

	public void setMPE(MultiPageEditor mpe) {
		this.mpe = mpe;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Hashtable getParsetable() {
		return funcs.getParsetable();
	}

	/**
	 * The buffer is appended to even when there is no widget, so finish can still compare the full
	 * output with funcs.result.
	 */
	public void addOutToCompilerView(String s) {
		shown.append(s);
		if (text != null && !text.isDisposed())
			text.append(s);
	}

	public void addtoCompilerView(String s) {
		addOutToCompilerView(s);
	}

	/** Starts a new output; returns nothing. */
	private void clear() {
		shown.setLength(0);
		if (text != null && !text.isDisposed())
			text.setText("");
	}

	/** Shows the part of funcs.result that did not stream to the view while the operation ran. */
	private void finish() {
		// A null result counts as empty. When the streamed text equals the result nothing is
		// added; otherwise the whole result is appended, for example shown "a\n" and result "a\nb"
		// gives "a\na\nb\n".
		String result = funcs.result == null ? "" : funcs.result;
		if (!result.equals(shown.toString()))
			addtoCompilerView(result.endsWith("\n") ? result : result + "\n");
	}

	/** Marks the error of the last parse or compile in the editor. */
	private void markError() {
		if (mpe != null) {
			// The line, offset and message come from the last failed doParse or doCompile on
			// funcs; a length of 1 selects the one character at errorpos.
			mpe.createMarkerProblem(funcs.errorline, funcs.errorpos, funcs.error);
			mpe.moveToInEditor(funcs.errorpos, 1);
		}
	}

	public void doParse(MultiPageEditor editor) {
		mpe = editor;
		clear();
		// Cleared so that finish, on a failed parse, does not show the result of an earlier
		// operation; a successful parse prints only its own line and never calls finish.
		funcs.result = "";
		if (funcs.doParse(source))
			addtoCompilerView("Parsed: no errors\n");
		else {
			finish();
			markError();
		}
	}

	public void doCompile(MultiPageEditor editor, String composition) {
		mpe = editor;
		clear();
		// Stays false when doCompile throws, so the exception message is shown and markError runs
		// with whatever error fields funcs holds at that point.
		boolean compiled = false;
		try {
			compiled = funcs.doCompile(source, composition);
		} catch (CoreException e) {
			funcs.result = e.getMessage();
		}
		finish();
		if (compiled) {
			// Runs only after a successful compile, and needs a non-null editor, because mpe is
			// called here without a null check.
			mpe.setCurrentState(funcs.getCurrentState());
			mpe.updateViews();
		} else
			markError();
	}

	public void doCompose(CompositeState cs) {
		clear();
		try {
			funcs.doCompose(cs);
		} catch (CoreException e) {
			funcs.result = e.getMessage();
		}
		finish();
	}

	public void doMinimise(CompositeState cs) {
		clear();
		funcs.doMinimise(cs);
		finish();
	}

	public void doAnalyse(CompositeState cs) {
		clear();
		funcs.doAnalyse(cs);
		finish();
		// Saved after finish, so a later traceOutputToMSC works on the text this check produced.
		lastcheck = funcs.result;
	}

	public void doProgress(CompositeState cs) {
		clear();
		funcs.doProgress(cs);
		finish();
		lastcheck = funcs.result;
	}

	public void doAnalyse(String source, String composition) {
		clear();
		funcs.doAnalyse(source, composition);
		finish();
		lastcheck = funcs.result;
	}

	public void doProgress(String source, String composition) {
		clear();
		funcs.doProgress(source, composition);
		finish();
		lastcheck = funcs.result;
	}

	/**
	 * Shows the violation of the last check as an MSC in the LTSA editor: one instance per
	 * component of the trace, one message per action. Nothing happens when it names no action.
	 */
	public void traceOutputToMSC() {
		// lastcheck is read with "Trace to DEADLOCK:" as its heading. Each action is taken as a
		// list of at least three strings, and the third element is passed to Link first.
		violationtrace trace = new violationtrace(lastcheck, "Trace to DEADLOCK:");
		if (trace.getActions().isEmpty())
			return;
		BMSC bmsc = new BMSC("Violation");
		for (Iterator i = trace.getComponents().iterator(); i.hasNext();)
			bmsc.addInstance(new Instance((String) i.next()));
		for (Iterator i = trace.getActions().iterator(); i.hasNext();) {
			List action = (List) i.next();
			bmsc.addLink(new Link((String) action.get(2), (String) action.get(0), (String) action.get(1)));
		}
		Specification spec = new Specification();
		spec.addBMSC(bmsc);
		// The target name must equal the bMSC name given at construction above, or the transition
		// leads nowhere in the specification.
		spec.getHMSC().addTransition(new Transition("init", "Violation"));
		try {
			// The cast assumes the editor id opens a MultiPageEditor; a different part type would
			// throw ClassCastException here.
			MultiPageEditor editor = (MultiPageEditor) getSite().getPage().openEditor(
					new FSPIStorageEditorInput(new FSPIStorage("MSC/XML")), "syrerix.editors.MultiPageEditor");
			editor.MSCEditorControl.setSpecification(spec);
			// opening the editor parsed its FSP into this view: the check's output is shown again
			clear();
			addtoCompilerView(lastcheck);
		} catch (PartInitException e) {
			// A failed open is reported in the view instead of being thrown, and the built
			// specification is dropped.
			addtoCompilerView(e.getMessage() + "\n");
		}
	}
}

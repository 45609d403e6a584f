/*
 * Base for actions that work on a MultiPageEditor, labelled Compile with C as its mnemonic.
 */
package syrerix.editor.ui.actions;

import org.eclipse.jface.action.Action;

import syrerix.editors.MultiPageEditor;

/**
 * An action on the active LTSA editor.
 */
public class LTSAEditorActions extends Action {
	/**
	 * Null until setActiveEditor is called.
	 */
	protected MultiPageEditor editor;

	public LTSAEditorActions() {
		super("&Compile");
	}

	public void setActiveEditor(MultiPageEditor editor) {
		this.editor = editor;
	}
}

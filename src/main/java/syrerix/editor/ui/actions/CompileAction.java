/*
 * Asks the inherited editor to compile, passing it an empty argument.
 */
package syrerix.editor.ui.actions;

import syrerix.LTSAFunctions;

public class CompileAction extends LTSAEditorActions {

	LTSAFunctions Funcs = new LTSAFunctions();
	
	public void run()
	{
		editor.doCompile("");
	}
		   
}

/*
 * Action whose run hands the MSC-to-CDL conversion to doMSC2CDL on the editor field inherited from
 * LTSAEditorActions.
 */
package syrerix.editor.ui.actions;

import syrerix.LTSAFunctions;

public class MSC2CDLAction extends LTSAEditorActions
{
	LTSAFunctions Funcs = new LTSAFunctions();
	
	public MSC2CDLAction()
	  {
	    super();
	  }
	  
	  /**
	   * @see Action#run()
	   */
	  public void run()
	  {
	    this.editor.doMSC2CDL();
	  }
	
}

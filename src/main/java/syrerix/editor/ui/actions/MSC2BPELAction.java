/*
 * Action whose run hands the MSC-to-BPEL conversion to doMSC2BPEL on the editor field inherited
 * from LTSAEditorActions.
 */
package syrerix.editor.ui.actions;

import syrerix.LTSAFunctions;

public class MSC2BPELAction extends LTSAEditorActions
{
	LTSAFunctions Funcs = new LTSAFunctions();
	
	public MSC2BPELAction()
	  {
	    super();
	  }
	  
	  /**
	   * @see Action#run()
	   */
	  public void run()
	  {
	    this.editor.doMSC2BPEL();
	  }
	
}

// Stand-in for the LTSA MSC editor, which is not published: an MSC specification, its bMSCs and
// the hMSC that orders them.
package mscedit;

import java.util.LinkedList;
import java.util.List;

public class Specification {
	private List bmscs = new LinkedList();
	private HMSC hmsc = new HMSC();

	public List getBMSCs() {
		return bmscs;
	}

	public HMSC getHMSC() {
		return hmsc;
	}

	public void addBMSC(BMSC bmsc) {
		bmscs.add(bmsc);
	}
}

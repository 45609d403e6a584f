// Stand-in for the LTSA MSC editor, which is not published: one instance (a lifeline) of a bMSC.
package mscedit;

public class Instance {
	private String name;

	public Instance(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

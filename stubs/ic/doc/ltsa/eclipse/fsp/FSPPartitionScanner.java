// Stand-in for the LTSA Eclipse FSP editor support, which is not published: splits an FSP
// document into comment partitions and the rest.
package ic.doc.ltsa.eclipse.fsp;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class FSPPartitionScanner extends RuleBasedPartitionScanner {
	/** Partition of a line comment. */
	public static final String FSP_LINE_COMMENT = "sql_code";
	/** Partition of a block comment. */
	public static final String FSP_MULTILINE_COMMENT = "sql_multiline_comment";

	public FSPPartitionScanner(Object editor) {
		setPredicateRules(new IPredicateRule[] {
				new EndOfLineRule("//", new Token(FSP_LINE_COMMENT)),
				new MultiLineRule("/*", "*/", new Token(FSP_MULTILINE_COMMENT), (char) 0, true) });
	}
}

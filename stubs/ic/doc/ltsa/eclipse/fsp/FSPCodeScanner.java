// Stand-in for the LTSA Eclipse FSP editor support, which is not published: colours FSP
// keywords, comments and process names.
package ic.doc.ltsa.eclipse.fsp;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

import syrerix.syrerixPlugin;
import syrerix.editors.FSPColorProvider;

public class FSPCodeScanner extends RuleBasedScanner {
	static final String[] KEYWORDS = { "const", "range", "set", "property", "progress", "menu",
			"deterministic", "minimal", "when", "if", "then", "else", "forall", "end", "STOP",
			"END", "ERROR", "animation", "assert", "fluent", "import", "controller" };

	public FSPCodeScanner(Object editor) {
		FSPColorProvider cp = syrerixPlugin.getDefault().getColorProvider();
		IToken keyword = new Token(new TextAttribute(cp.getColor(FSPColorProvider.KEYWORD), null, SWT.BOLD));
		IToken comment = new Token(new TextAttribute(cp.getColor(FSPColorProvider.COMMENT)));
		final IToken process = new Token(new TextAttribute(cp.getColor(FSPColorProvider.PROCESS)));
		IToken other = new Token(new TextAttribute(cp.getColor(FSPColorProvider.DEFAULT)));

		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '_';
			}

			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '_';
			}
		}, other) {
			public IToken evaluate(org.eclipse.jface.text.rules.ICharacterScanner scanner) {
				int c = scanner.read();
				scanner.unread();
				IToken token = super.evaluate(scanner);
				// Words that are not keywords and start with an upper-case letter name processes.
				if (token == fDefaultToken && Character.isUpperCase((char) c))
					return process;
				return token;
			}
		};
		for (int i = 0; i < KEYWORDS.length; i++)
			words.addWord(KEYWORDS[i], keyword);
		setRules(new IRule[] { new EndOfLineRule("//", comment),
				new MultiLineRule("/*", "*/", comment, (char) 0, true), words });
		setDefaultReturnToken(other);
	}
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// splits FSP source text into tokens, each with the source offset of its first character.
package ic.doc.ltsa.lts;

import ic.doc.ltsa.common.iface.LTSInput;
import ic.doc.ltsa.common.infra.LTSException;

import java.util.Vector;

/**
 * Reads all characters first and records the marker reported after each one, so every token
 * carries the input offset of its first character. It then skips whitespace and both comment
 * styles. For symbols it tries the SYMBOLS list in order, which puts each two-character symbol
 * before its one-character prefix.
 */
class FspLexer {
	static final int EOF = 0, UPPER = 1, LOWER = 2, INT = 3, QUOTED = 4, SYM = 5;

	static class Token {
		int kind;

		/** Identifier, symbol or label-constant text; the number's text for INT. */
		String text;

		int value;

		int pos;

		Token(int kind, String text, int pos) {
			this.kind = kind;
			this.text = text;
			this.pos = pos;
		}

		boolean is(String s) {
			return (kind == SYM || kind == UPPER || kind == LOWER) && text.equals(s);
		}

		public String toString() {
			return kind == EOF ? "end of input" : (kind == QUOTED ? "'" : "") + text;
		}
	}

	private static final String[] SYMBOLS = { "->", "..", "::", "||", "&&", "==", "!=", "<=", ">=", "<<",
			">>", ".", ",", ":", ";", "=", "(", ")", "[", "]", "{", "}", "|", "!", "<", ">", "+", "-", "*",
			"/", "%", "\\", "@" };

	/** Reads the whole input and returns its tokens, ending with an EOF token. */
	static Vector tokenize(LTSInput input) throws LTSException {
		StringBuffer buf = new StringBuffer();
		Vector offsets = new Vector();
		for (char c = input.nextChar(); c != 0; c = input.nextChar()) {
			buf.append(c);
			offsets.addElement(Integer.valueOf(input.getMarker()));
		}
		String text = buf.toString();
		int n = text.length();
		int[] at = new int[n + 1];
		for (int i = 0; i < n; i++)
			at[i] = ((Integer) offsets.elementAt(i)).intValue();
		at[n] = n > 0 ? at[n - 1] : 0;
		Vector tokens = new Vector();
		int i = 0;
		while (true) {
			while (i < n && Character.isWhitespace(text.charAt(i)))
				i++;
			if (i + 1 < n && text.charAt(i) == '/' && text.charAt(i + 1) == '/') {
				while (i < n && text.charAt(i) != '\n')
					i++;
				continue;
			}
			if (i + 1 < n && text.charAt(i) == '/' && text.charAt(i + 1) == '*') {
				int end = text.indexOf("*/", i + 2);
				if (end < 0)
					throw new LTSException("comment not closed", Integer.valueOf(at[i]));
				i = end + 2;
				continue;
			}
			if (i >= n) {
				tokens.addElement(new Token(EOF, "", at[n]));
				return tokens;
			}
			char c = text.charAt(i);
			int start = i;
			if (Character.isLetter(c) || c == '_') {
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
					i++;
				String word = text.substring(start, i);
				tokens.addElement(new Token(Character.isUpperCase(c) ? UPPER : LOWER, word, at[start]));
			} else if (Character.isDigit(c)) {
				while (i < n && Character.isDigit(text.charAt(i)))
					i++;
				Token t = new Token(INT, text.substring(start, i), at[start]);
				try {
					t.value = Integer.parseInt(t.text);
				} catch (NumberFormatException e) {
					throw new LTSException("number too large", Integer.valueOf(at[start]));
				}
				tokens.addElement(t);
			} else if (c == '\'') {
				i++;
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
					i++;
				if (i == start + 1)
					throw new LTSException("label expected after '", Integer.valueOf(at[start]));
				tokens.addElement(new Token(QUOTED, text.substring(start + 1, i), at[start]));
			} else {
				String sym = null;
				for (int k = 0; k < SYMBOLS.length && sym == null; k++)
					if (text.startsWith(SYMBOLS[k], i))
						sym = SYMBOLS[k];
				if (sym == null)
					throw new LTSException("unexpected character " + c, Integer.valueOf(at[start]));
				i += sym.length();
				tokens.addElement(new Token(SYM, sym, at[start]));
			}
		}
	}
}

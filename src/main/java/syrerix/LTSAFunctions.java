package syrerix;

import ic.doc.ltsa.common.iface.ICompositeState;
import ic.doc.ltsa.common.iface.LTSInput;
import ic.doc.ltsa.common.iface.LTSOutput;
import ic.doc.ltsa.common.infra.LTSException;
import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.lts.LTSCompiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;

import syrerix.views.LTSACompilerView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Drives the LTSA compiler for the plug-in. Most outcomes are left in the public result, error,
 * errorline and errorpos fields rather than returned.
 */
public class LTSAFunctions {
	public String result;

	public String error;

	public int errorline;

	public int errorpos;
	
	private LTSACompilerView compilerview;
	
	public void setCompilerView(LTSACompilerView cv)
	{
		compilerview = cv;
	}

	// IO class for Eclipse, serving as both input and output of the LTSA compiler
	class SyreRixIO implements LTSInput, LTSOutput {
		TextEditor texted;

		/*
		 *  Constructor
		 */
		public SyreRixIO() {
			 texted = new TextEditor();
		}
		
		/**
		 * Default source text; doParse and doCompile overwrite it with the text to be processed.
		 */
		String fSrc = "A = (test -> END). B = (test2 -> END). ||C = (A || B).";

		/**
		 * Index of the last character handed out. Callers set it to -1 so that the first nextChar
		 * returns index 0.
		 */
		public int fPos;

		public String result;
		
		public void setFPos(int value)
		{
			fPos = value;
		}
		
		// Functions to return characters for parser...

		public char backChar() {
			// Stepping back past the start pins the position at 0 and returns the NUL character.
			fPos--;
			if (fPos < 0) {
				fPos = 0;
				return 0;
			} else
				return fSrc.charAt(fPos);
		}

		public char nextChar() {
			// At the end the step is undone, so repeated calls keep returning 0 without moving
			// past the last character.
			fPos++;
			if (fPos < fSrc.length())
				return fSrc.charAt(fPos);
			else {
				fPos--;
				return 0;
			}
		}

		// Output results of analysis functions to
		// the compiler view
		public void out(String s) {
			// result starts as null, so the first append yields a "null" prefix: out("ok") gives
			// "nullok". Callers strip those four characters.
			result = result + s;
			if (compilerview != null) 
				compilerview.addOutToCompilerView(s);
			
		}

		public void clearOutput() {
		}

		public void outln(String s) {

			result = result + s + "\n";
			if (compilerview != null) 
			   compilerview.addtoCompilerView(s + "\n");

		}

		public void showOutput() {

		}

	
		public int getMarker() {
			
			return fPos;
			
		}
	}

	private Hashtable parsetable = null;

	private CompositeState current = null;

	private SyreRixIO MyInput;
	private SyreRixIO MyOutput;
	

	
	// Answer current state
	public CompositeState getCurrentState() {
		return current;
	}

	// Answer current hashtable from parse / create current state
	public Hashtable getParsetable() {
		return parsetable;
	}

	public void clearErrors() {
		error = "";
	}

	/*
	 * Parse from the FSP Text editor view
	 */
	public boolean doParse(String FSP) {
		boolean parsed = false;

		// Clear error messages
		clearErrors();

		// Create I/O system for LTSACompiler
		MyInput = new SyreRixIO();
		MyOutput = new SyreRixIO();

		// Reset the input and output streams
		MyInput = new SyreRixIO();
		MyOutput = new SyreRixIO();

		// A newline is appended so the source always ends on a line break.
		MyInput.fSrc = FSP + "\n";
		MyInput.fPos = -1;

		// Setup LTSA Parser
		LTSCompiler myLTSCompiler = new LTSCompiler(MyInput, MyOutput, "");
		Hashtable cs = new Hashtable();
		Hashtable ps = new Hashtable();

		// And here we go...
		try {
			// parsetable is replaced only on success; after a failed parse it keeps its previous
			// value.
			myLTSCompiler.parse(cs, ps);
			// Hurrah, We've parsed!
			parsetable = cs;
			parsed = true;
		} catch (LTSException x) {
			// doh!, print the messages...
			generateError(FSP, x);
		}

		return (parsed);
	}

	/*
	 * minimise() on current state
	 */
	public void doMinimise(CompositeState cs) {
		// try new lts methods...

		MyOutput = new SyreRixIO();

		try {
			cs.minimise(MyOutput);
			result = MyOutput.result;
			// Removes the "null" prefix left by appending to a null result.
			if (result.startsWith("null"))
				result = result.substring(4);

		} catch (LTSException x) {

			result = x.getMessage();
		}

	}

	/*
	 * compose() on current state
	 */
	public void doCompose(CompositeState cs) throws CoreException {
		// try new lts methods...

		MyOutput = new SyreRixIO();

		try {
			cs.compose(MyOutput);
			result = MyOutput.result;
			if (result.startsWith("null"))
				result = result.substring(4);

		} catch (LTSException x) {

			result = x.getMessage();
		}

	}
	
	/*
	 * analyse() on current state - but will compile before analysis
	 */
	public void doAnalyse(String FSP, String name) {
		// try new lts methods...

		MyOutput = new SyreRixIO();

		try {
			
			try {
			   // After a failed compile, generateError has already put the error text in result,
			   // so analysis stops here.
			   if (!doCompile(FSP, name))
				   return;
			} catch (CoreException ce) {
				result = ce.getMessage();

			}
			
			// Uses the state stored by the compile just above.
			current.analyse(MyOutput);
			result = MyOutput.result;
			if (result.startsWith("null")) result = result.substring(4);

		} catch (LTSException x) {

			result = x.getMessage();
		}

	}
	
	/*
	 * checkProgress on current state - but will compile before the check
	 */
	public void doProgress(String FSP, String name) {
		// try new lts methods...

		MyOutput = new SyreRixIO();

		try {
			
			try {
			   if (!doCompile(FSP, name))
				   return;
			} catch (CoreException ce) {
				result = ce.getMessage();

			}
			
			current.checkProgress(MyOutput);
			result = MyOutput.result;
			if (result.startsWith("null")) result = result.substring(4);

			
		} catch (LTSException x) {

			result = x.getMessage();
		}

	}
	
	/*
	 * analyse() on current state
	 */
	public void doAnalyse(CompositeState cs) {
		// try new lts methods...

		MyOutput = new SyreRixIO();

		try {

			cs.analyse(MyOutput);
			result = MyOutput.result;
			if (result.startsWith("null")) result = result.substring(4);

		} catch (LTSException x) {

			result = x.getMessage();
		}

	}
	
	
	/*
	 * checkProgress on current state
	 */
	public void doProgress(CompositeState cs) {
		// try new lts methods...

		MyOutput = new SyreRixIO();

		try {

			cs.checkProgress(MyOutput);
			result = MyOutput.result;
			if (result.startsWith("null")) result = result.substring(4);

		} catch (LTSException x) {

			result = x.getMessage();
		}

	}

	/*
	 * Compile from the FSP Text editor view
	 */
	public boolean doCompile(String FSP, String name) throws CoreException {
		boolean compiled = false;

		// Create I/O system for LTSACompiler
		MyInput = new SyreRixIO();
		MyOutput = new SyreRixIO();

		// Reset the input and output streams
		MyInput = new SyreRixIO();
		MyOutput = new SyreRixIO();

		MyInput.fSrc = FSP + "\n";
		ICompositeState compstate = null;
		MyInput.fPos = -1;

		// Setup LTSA Parser
		LTSCompiler myLTSCompiler = new LTSCompiler(MyInput, MyOutput, "");
		Hashtable cs = new Hashtable();
		Hashtable ps = new Hashtable();

		// And here we go...
		try {
			MyInput.fPos = -1;
			// The compiler reads MyInput through fPos, which is reset to -1 on both sides of the
			// call.
			compstate = myLTSCompiler.compile(name);
			MyInput.fPos = -1;

			// Hurrah, We've compiled!
			current = (CompositeState) compstate;

			// Any output the compiler wrote is kept as the result of a successful compile.
			result = MyOutput.result;
			if (result.startsWith("null"))
				result = result.substring(4);

			compiled = true;

		} catch (LTSException x) {
			// doh!, print the messages...
			generateError(FSP, x);

		}

		return (compiled);
	}

	/*
	 * Create entire DataStorage class from string to be
	 * inserted into editor
	 */
	
	public org.eclipse.ui.IEditorInput createEditorInputFromString(String contents) 
	{
		
		// Holds the text in memory so it can be opened in an editor without a workspace file.
		FSPIStorage storage = new FSPIStorage(contents);
		IStorageEditorInput input = new FSPIStorageEditorInput(storage);
		
		return input;
		
	}
	
	/*
	 * Create error messages from LTSException
	 */
	private void generateError(String sourceFSP, LTSException x) {
		// line is 1-based; pos counts characters since the last newline.
		int i, line = 1, pos = 0, j = 0;

		// Work out line and column of the error marker
		if (x.marker != null) {
			i = ((Integer) x.marker).intValue();
			// The marker must not exceed the source length. Example: marker 5 in "A=a\nBx" passes
			// one newline, giving line 2, pos 2.
			for (j = 0; j < i; j++) {
				pos++;
				if (sourceFSP.charAt(j) == '\n') {
					pos = 1;
					line++;
				}
			}
			result = "ERROR line:" + line + " pos: " + pos + " - "
					+ x.getMessage();
		} else {
			result = "ERROR - " + x.getMessage();
		}

		// Create global error messages
		error = x.getMessage();
		errorline = line;
		// errorpos is the character offset from the start of the source, while pos in result is
		// the column.
		errorpos = j;

	}

	/**
	 * Load a jdom document from a file
	 * 
	 * @param p_filename The filename of the file
	 * @return A jdom document populated from the file
	 */
	public static Document loadFromFile(String p_filename) {
		
		return loadFromFile(new File(p_filename));
	}

	/**
	 * Load a jdom document from a file
	 * 
	 * @param p_file The file object wrapping the file to be loaded
	 * @return A jdom document populated from the file
	 */
	public static Document loadFromFile(File p_file) {
		
		SAXBuilder x_in = new SAXBuilder();
		// Do not resolve external entities
		x_in.setFeature("http://xml.org/sax/features/external-general-entities", false);
		x_in.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try (FileInputStream x_fis = new FileInputStream(p_file)) {
			// Any parse or I/O failure yields null, so callers must check.
			return x_in.build(x_fis);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Save a jdom document to a file
	 * 
	 * @param p_doc The jdom document to save
	 * @param p_filename The filename of the file into which to save the document
	 */
	public static void saveToFile(Document p_doc, String p_filename) {
		
		saveToFile(p_doc, new File(p_filename));
	}

	/**
	 * Save a jdom document to a file
	 * 
	 * @param p_doc The jdom document to save
	 * @param p_file The file object wrapping the file into which to save the document
	 */
	public static void saveToFile(Document p_doc, File p_file) {
		
		try (FileOutputStream x_fos = new FileOutputStream(p_file)) {
			// Failures are printed rather than thrown, so callers get no signal that the save did
			// not happen.
			saveToFile(p_doc, x_fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Output an XML file
	 * 
	 * @param p_doc The jdom document to save
	 * @param p_fos The stream into which to write the document
	 */
	public static void saveToFile(Document p_doc, FileOutputStream p_fos) {

		// Set up the output objects
		XMLOutputter x_out = new XMLOutputter();
		x_out.setIndent("  ");
		x_out.setNewlines(true);
		try {
			x_out.output(p_doc, p_fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
}

/*
 * Hosts one Eclipse multi-page editor that turns a BPEL4WS process, a WS-CDL document, a BPWS4J
 * log or an MSC into FSP text and drives the LTSA views with it. createPages builds a source page
 * and an FSP editor page, plus a Mappings page for process files. Switching to a later page reruns
 * the matching translator into the shared FSP document when the source is dirty or not yet
 * translated; the BPEL and CDL paths also restore the process's ".map" file into the Mappings
 * table. doTranslateMap then adds a Verification page whose FSP joins the process model, the
 * mapping relabels and hides, and the chosen specification. Compile, parse and save choose their
 * text by the active page index, and compose, analyse, minimise and progress act on the
 * CompositeState passed in through setCurrentState.
 */
package syrerix.editors;

import ic.doc.ltsa.common.iface.LTSInput;
import ic.doc.ltsa.common.iface.LTSOutput;
import ic.doc.ltsa.common.infra.EventManager;
import ic.doc.ltsa.lts.CompactState;
import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.ws.WSCDL2FSP;
import ic.doc.ltsa.ws.bpel2fsp;
import ic.doc.ltsa.ws.bpws4jlog2fsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import syrerix.FSPIStorage;
import syrerix.FSPIStorageEditorInput;
import syrerix.LTSAFunctions;
import syrerix.editor.ui.actions.CompileAction;
import syrerix.views.ExampleTask;
import syrerix.views.LTSAActionTable;
import syrerix.views.LTSAAnimatorView;
import syrerix.views.LTSACompilerView;
import syrerix.views.LTSADrawTable;
import syrerix.views.LTSADrawView;
import syrerix.views.MappingLTSView;

import mscedit.MSCEditorControl;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Holds every page's editor as a field so translation, compile and save can reach across pages.
 * Page indices are positional: createPage0 fills 0 and 1, lcreatePage1 appends Mappings at 2, and
 * createPage2 puts Verification after it, so code that tests getActivePage() depends on that
 * order.
 */
public class MultiPageEditor extends MultiPageEditorPart {

	/**
	 * Outline page, made by getAdapter on request; methods that refresh it first check that it is
	 * not null.
	 */
	protected LTSAContentOutlinePage page;
	/**
	 * Set only through setCurrentState; the compose, analyse, minimise and progress actions skip
	 * the compiler view while it is null.
	 */
	private CompositeState currentstate;
	/**
	 * Created in the constructor, so doSaveAs on the Mappings page can read strBPELProcessName
	 * whatever kind of input is open.
	 */
	public bpel2fsp bpeltranslator;
	/**
	 * Created only when a ".cdl" file opens, in the same branch that sets wscdleditor, which is
	 * the only case in which createPage2 reads it.
	 */
	public WSCDL2FSP cdltranslator;
	/**
	 * Created on first use by doLogTranslate and reused after that.
	 */
	public bpws4jlog2fsp log2fsp;
	private LTSAFunctions LTSAfunctions = new LTSAFunctions();
        public EventManager eman = null;
        Collection o_event_listeners;
	JFrame animator = null;

	private int activepage = 0;
	/**
	 * True after createPage0 and after a save. While it is set, updatePages translates the source
	 * even when its editor is not dirty, and doCompile translates BPEL before compiling;
	 * updatePages clears it.
	 */
	private boolean isFirstView = true;
	private SashForm transitionsSashForm;
	LTSAActionTable MappingtableViewer;
    	private MappingLTSView AMappingLTSView;
	/**
	 * The file that receives the FSP text and the problem markers. For ".bpel" and ".cdl" inputs
	 * it is replaced by the "<name>.<ext>.lts" sibling once that page exists; for MSC and log
	 * inputs it stays the source file, and ".lts" is added to its path when saving.
	 */
	private IFileEditorInput fileinput;
	/**
	 * The ".bpel" or ".cdl" source file. Its path gives the mapping file name, "<path>.map", used
	 * by restore and by Save Mapping As.
	 */
	private IFileEditorInput processinput;
	/**
	 * Specification chosen on the Mappings page. doTranslateMap uses specificationlts when it is
	 * not empty and otherwise opens specificationfile as a workspace file; an empty
	 * specificationfile makes doTranslateMap do nothing.
	 */
	private String specificationfile = "";
	public String specificationlts = "";
	private String processfile = "";
	private String mscxmlfile = "";
	/**
	 * Set only by Save Mapping As; until then, a save on the Mappings page writes nothing.
	 */
	private IPath mappingfilepath;
	/**
	 * Input of the last Verification page built by doTranslateMap; the locals of the same name in
	 * createPage0 are separate variables.
	 */
	private IEditorInput ltsinput;
	private String sourcelang = "";
	/**
	 * Nmach, sm and the two flag arrays are filled together by list_new_machines: sm holds the
	 * machines in enumeration order, with the composition in the last slot when there is one, and
	 * Nmach is its length.
	 */
	int Nmach = 0;
	int hasC = 0;
	CompactState [] sm;
	boolean [] machineHasAction;
	boolean [] machineToDrawSet;
	private MultiPageEditor mpe = this;
	private SyreRixIO MyInput;
	private SyreRixIO MyOutput;

	/**
	 * The single FSP editor used by every input kind. createPage0 creates it before any page is
	 * added, and most methods read its document directly.
	 */
	private LTSATextEditor editor;
	/**
	 * Created anew by each createPage2 call; doCompile and getActiveSource use its text for every
	 * page after index 2.
	 */
	private LTSATextEditor verificationeditor;
        private TextEditor bpeleditor;
        private TextEditor wscdleditor;
	private TextEditor logeditor; 
	public MSCEditorControl MSCEditorControl;

	private Font font;    
    
	private StyledText alphabetText;
	private StyledText transitionsText;
	private LTSADrawTable transitionstableViewer;

	// Provide a content outline page for the FSP editor
	public Object getAdapter(Class key) {
		// Each request for an outline builds a new page. When the FSP editor shows a workspace
		// file, the page is built from that file, and fileinput is recorded for markers and saves.
		// Otherwise it is built from the current FSP text returned by getLTS.
		if (key.equals(IContentOutlinePage.class)) {
			IEditorInput input = editor.getEditorInput();
			if (input instanceof IFileEditorInput) {
				fileinput = (IFileEditorInput) input;
				page = new LTSAContentOutlinePage(((IFileEditorInput) input).getFile());
				page.SetEditor(this);
				return page;
			}
			page = new LTSAContentOutlinePage(getLTS());
			page.SetEditor(this);
			return page;
		}
		return super.getAdapter(key);
	}

	/**
	 * Creates a multi-page editor
	 */
		
	public MultiPageEditor() {
		// The BPEL translator is made here and not with the BPEL page, because doSaveAs and
		// doTranslateFromFile use it even when no ".bpel" file is open.
		bpeltranslator = new bpel2fsp();
		eman = new EventManager(); 
	}

	/**
	 * Runs for its side effects. getDrawView points the draw view at this editor and refreshes it
	 * each time focus arrives; the animator view is only looked up.
	 */
	public void setFocus() {
		getDrawView();
		getAnimatorView();
	}

	public void setSourceLang(String source_language) {
		sourcelang = source_language;
	}

	public String getSourceLang() {
		return sourcelang;
	}

    	/**
     	* Returns the editor for the tabs
     	*/

 	public LTSATextEditor getLTSEditor() {
     		return editor;
	}
	/**
	 * Appends a newline, as the compile and save paths do, so the text handed on always ends with
	 * a line break.
	 */
	public String getLTS() {
		String lts = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		lts+="\n";
		return lts;
	}
	/**
	 * Unbinds and clears the draw view so it stops referring to this editor, then refreshes the
	 * FSP file one level deep so the workspace sees writes made outside it. The refresh is skipped
	 * for an input named "new", and a failed refresh only shows a message.
	 */
	public void dispose() {
		LTSADrawView drawv = getDrawView();
		if ((drawv != null)) {
			drawv.setMPE(null);
			drawv.updateView("");
		}
		if (fileinput != null && !fileinput.getName().equals("new")) {
			try {
				fileinput.getFile().refreshLocal(IResource.DEPTH_ONE, null);
			} catch (Exception e) {
				showMessage("Close File", "Attempt to refresh file failed.");
			}
		}
		super.dispose();
	}
	/**
	 * Passes both numbers to setHighlightRange as offset and length, with the caret moved into the
	 * range.
	 */
	public void moveToInEditor(int from, int to) {
		editor.setHighlightRange(from, to, true);
	}
	/**
	 * Adds an error marker to the FSP file, with from stored as the marker's line number. Without
	 * a file input nothing happens, and marker failures are ignored.
	 */
	public void createMarkerProblem(int from, int pos, String message) {
		if (fileinput!=null) {
			try {
				IMarker marker = fileinput.getFile().createMarker(IMarker.PROBLEM);
				marker.setAttribute(IMarker.MESSAGE, message);
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				marker.setAttribute(IMarker.LINE_NUMBER, new Integer(from));
			} catch (Exception e) {}
		}
	}
	
    
    	private File getFileFromIFile(IFile iFile) {
        	File p_file = null;
		if (iFile != null) {
		  	p_file = (File)iFile;
		} 
		return p_file;
	}
    	/**
    	 * Makes sure "<location>.lts" exists on disk beside the current file, then returns an
    	 * input for the workspace path with its extension swapped. For "/p/x.bpel" and ext "bpel",
    	 * removeFileExtension gives "/p/x" and addFileExtension gives "/p/x.bpel.lts". Any
    	 * exception yields null.
    	 */
    	private IEditorInput createBPELEditorInput(IPath path, String filename, String ext) {  
        	IFile workspaceFile = null;
		try {
			// createNewFile makes an empty file only when none exists, so FSP text already saved
			// beside the process is kept.
			File test = new File(fileinput.getFile().getLocation().toString()+".lts");
			test.createNewFile();	
// Find the root of the workspace
			IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			workspaceFile = myWorkspaceRoot.getFile(path.removeFileExtension().addFileExtension(ext+".lts"));
			if(workspaceFile!=null) {
				return new FileEditorInput(workspaceFile);
			}
		} catch(Exception e) {}
		return null;
	}
	/**
	 * Wraps text in in-memory storage, which is how doTranslateMap passes an FSP specification
	 * synthesised from a dropped MSC.
	 */
	private IEditorInput createEditorInputFromString(String contents) {
		  FSPIStorage storage = new FSPIStorage(contents);
		  IStorageEditorInput input = new FSPIStorageEditorInput(storage);
		  return input;
	}
	/**
	 * Maps an absolute filesystem location to a workspace file. getFileForLocation returns null
	 * for a location outside the workspace, and then this method returns null as well.
	 */
	private IEditorInput createEditorInput(IPath path, String filename) {  
        	IFile workspaceFile = null;
		try {
// Find the root of the workspace
			IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			workspaceFile = myWorkspaceRoot.getFileForLocation(path);
			if(workspaceFile!=null) {
				return new FileEditorInput(workspaceFile);
			}
		} catch(Exception e) {}
		return null;
	}
    	/**
    	 * Builds the pages by input kind. For a process, log or MSC file, page 0 holds that source
    	 * and the FSP editor follows it; a process file (".bpel", ".cdl") then gets the Mappings page.
    	 * A plain FSP file gets only the FSP page at index 0.
    	 * doSave, doCompile and createPage2 rely on these indices.
    	 */
    	void createPage0() {
        	// Set so that the first switch away from page 0 translates the source even if its
        	// editor is not dirty.
        	isFirstView = true;
            	try {
	    		editor = new LTSATextEditor(this);
			IEditorInput input = getEditorInput();
			if (input instanceof IFileEditorInput)	{
				fileinput = (IFileEditorInput) input;
				if (fileinput.getFile().getFileExtension().equals("bpel")) {
					processinput = fileinput;
					processfile = processinput.getFile().getFullPath().makeAbsolute().toString();
                    
		    			bpeleditor = new TextEditor();
	        	    		// The process source takes page 0, so doSave on page 0 writes it back
	        	    		// through processinput.
	        	    		int index = addPage(bpeleditor, getEditorInput());
                			setPageText(index,"BPEL4WS Source");
                			setTitle(bpeleditor.getTitle());
                		
			    		// The FSP text of a process file lives beside it as "<name>.bpel.lts". If
			    		// no input comes back for it, no FSP page is added; otherwise fileinput
			    		// becomes that file, the one doSave writes the FSP text to.
			    		IEditorInput ltsinput = createBPELEditorInput(fileinput.getFile().getFullPath(),fileinput.getFile().getLocation().toString()+".lts","bpel");
			    		// With a null input there is no FSP page, so page 1 and the Mappings page
			    		// do not exist for this editor.
			    		if (ltsinput!=null) {
                        			index = addPage(editor, ltsinput);
                        			setPageText(index, "FSP Editor");
                        			fileinput = (IFileEditorInput) ltsinput;
                        			// Called after the FSP page, so Mappings lands at index 2, the
                        			// index doSave and doSaveAs treat as the mapping page.
                        			lcreatePage1();
			    		} 
				} else if (fileinput.getFile().getFileExtension().equals("cdl")) {
					// The CDL translator is created only here; doTranslateCDL and createPage2 rely
					// on this branch having run.
					cdltranslator = new WSCDL2FSP();
					processinput = fileinput;
					processfile = processinput.getFile().getFullPath().makeAbsolute().toString();
		    			wscdleditor = new TextEditor();
	        	    		int index = addPage(wscdleditor, getEditorInput());
                			setPageText(index,"WS-CDL Source");
                			setTitle(wscdleditor.getTitle());
                		
			    		IEditorInput ltsinput = createBPELEditorInput(fileinput.getFile().getFullPath(),fileinput.getFile().getLocation().toString()+".lts","cdl");
			    		if (ltsinput!=null) {
                        			index = addPage(editor, ltsinput);
                        			setPageText(index, "FSP Editor");
                        			fileinput = (IFileEditorInput) ltsinput;
                        			lcreatePage1();
			    		} 
				} else if (fileinput.getFile().getFileExtension().equals("log")) {
					processfile = fileinput.getFile().getFullPath().makeAbsolute().toString();
		    			logeditor = new TextEditor();
	        	    		int index = addPage(logeditor, getEditorInput());
                			setPageText(index,"BPWS4J Log");
                			setTitle(logeditor.getTitle());
			    		// A log gets an in-memory FSP page; fileinput stays the log file, and
			    		// doSave writes the FSP to "<log path>.lts".
			    		IEditorInput ltsinput = LTSAfunctions.createEditorInputFromString("");
			    		if (ltsinput!=null) {
                        			index = addPage(editor, ltsinput);
                        			setPageText(index, "FSP Editor");
			    		} 
				} else if (fileinput.getFile().getFileExtension().equals("msc") || fileinput.getFile().getFileExtension().equals("xml")) {
					// Keeps the MSC file's path; the MSC page's FSP is filled by updatePages
					// through doSynthesise rather than read from disk.
					mscxmlfile = fileinput.getFile().getFullPath().makeAbsolute().toString();

					Composite composite = new Composite(getContainer(),SWT.NONE);

					MSCEditorControl = new MSCEditorControl(composite); 
					MSCEditorControl.mpe = this;
					int index = addPage(composite);  
                			setPageText(index,"MSC Editor");
		    			setTitle(fileinput.getFile().getName());
			    		IEditorInput ltsinput = LTSAfunctions.createEditorInputFromString("");
			    		if (ltsinput!=null) {
                        			index = addPage(editor, ltsinput);
                        			setPageText(index, "FSP Editor");
		    				editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(" ");
		    				editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("");
			    		}

		    			try {
		    				// The spec file is always attached, but it is opened only when its
		    				// first byte reads above zero. read() returns -1 for an empty file, so
		    				// a new empty ".msc" starts blank instead of being parsed.
		    				MSCEditorControl.SetSpecFile(new File(fileinput.getFile().getRawLocation().toString()));
		    				try (InputStream first = fileinput.getFile().getContents()) {
		    					if (first.read()>0) {
		    						MSCEditorControl.OpenSpecFile(new File(fileinput.getFile().getRawLocation().toString()));
		    					}
		    				}
		    			} catch (Exception e) {}
                		} else  {
                            		// A plain FSP file is the only page, at index 0, with a drop
                            		// target on it.
                            		int index = addPage(editor, getEditorInput());
                			setPageText(index,"FSP Editor");
                			setTitle(editor.getTitle());

					// Accepts file and text drops, but drop acts only on file lists: each dropped
					// name ending in ".bpel" is translated into this FSP editor through
					// doTranslateFromFile, and other names are ignored.
					int operations = DND.DROP_COPY| DND.DROP_MOVE | DND.DROP_DEFAULT;
					DropTarget target = new DropTarget(getControl(0), operations);
					final TextTransfer textTransfer = TextTransfer.getInstance();
					final FileTransfer fileTransfer = FileTransfer.getInstance();
					Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
					types = new Transfer[] {fileTransfer,textTransfer};
					target.setTransfer(types);
   					target.addDropListener (new DropTargetListener() {
					 	public void dragEnter(DropTargetEvent event) {}
					 	public void dragOver(DropTargetEvent event) {}
					 	public void dragOperationChanged(DropTargetEvent event) {}
					 	public void dragLeave(DropTargetEvent event) {}
					 	public void dropAccept(DropTargetEvent event) {}
    						public void drop(DropTargetEvent event) {
							if (fileTransfer.isSupportedType(event.currentDataType)) {
    								String[] files = (String[])event.data;
								for (int i = 0; i < files.length; i++) {
									if (files[i].endsWith(".bpel")) {
										doTranslateFromFile(files[i],false);
									} 
    								}
							}
						}						
					});

                		}
			} else if (input instanceof FSPIStorageEditorInput) {
				// Storage inputs are read as a string, and a read failure leaves the contents
				// empty, so they fall through to the BPEL or FSP cases.
				FSPIStorageEditorInput fspinput = (FSPIStorageEditorInput) input;
	    			String contents = "";
                    		try {
                        		contents = fspinput.getFSPStorage().getStorageAsString();
                    		} catch (Exception e) {}
				// Text that starts with "MSC/XML" opens an MSC page with an empty FSP page and no
				// file behind it.
				if (contents.indexOf("MSC/XML") == 0) {
					createMSCEditor(false);
				} else {
					if (fspinput.getFileType().equals("BPEL")) {
                    				processinput = fileinput;
		    				bpeleditor = new TextEditor();
	        		    		int index = addPage(bpeleditor, getEditorInput());
                				setPageText(index,"BPEL4WS Source");
					} else {
                    				int index = addPage(editor, fspinput);
                				setPageText(index,"FSP Editor");
                				setTitle("new");
					}
				}
            		}  else  {
	                    	// Any other input kind is shown directly in the FSP editor as page 0.
	                    	int index = addPage(editor, getEditorInput());
	        	    	setPageText(index,"FSP Editor");
	        	    	setTitle("new");
		    		setTitle(editor.getTitle());
                	} 
			// The context menu always attaches to page 0's control, whichever kind of page that
			// is.
			createContextMenu();
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), "Error creating nested text editor", null, e.getStatus());
		}
	}
	// Create the MSC editor page with its FSP editor
	void createMSCEditor(boolean isfile) {
		Composite composite = new Composite(getContainer(),SWT.NONE);
		MSCEditorControl = new MSCEditorControl(composite);       
		MSCEditorControl.mpe = this;
                int index = addPage(composite);
                setPageText(index,"MSC Editor");
                
		// The FSP page uses empty in-memory storage; a failed addPage is ignored, and the page
		// text is then set on whichever index addPage last returned.
		IEditorInput ltsinput = LTSAfunctions.createEditorInputFromString("");
            	if (ltsinput!=null) {
			try {
                    		index = addPage(editor, ltsinput);
			} catch (Exception e) {}
                    	setPageText(index, "FSP Editor");
		    	editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(" ");
		    	editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("");
		} 

    		if (isfile) {
			mscxmlfile = fileinput.getFile().getFullPath().makeAbsolute().toString();
	    		setTitle(fileinput.getFile().getName());
		    	try {
				MSCEditorControl.SetSpecFile(new File(fileinput.getFile().getRawLocation().toString()));
		    		try (InputStream first = fileinput.getFile().getContents()) {
		    			if (first.read()>0) {
		    				MSCEditorControl.OpenSpecFile(new File(fileinput.getFile().getRawLocation().toString()));
		    			}
		    		}
		    	} catch (Exception e) {}
	    	}
	}
// Create the Mappings table
	void lcreatePage1() {
		// In the vertical sash the LTS view sits on top and the table below, and the weights 10
		// and 150 give the view about one sixteenth of the height.
		int[] weights = {10, 150};
		
		Composite composite = new Composite(getContainer(),SWT.NONE);
		FillLayout layout = new FillLayout();
		composite.setLayout(layout);

        	// The LTS view and the table share this editor, and createPage2 later reads the
        	// mapping tasks from MappingtableViewer.
        	SashForm MappingSashForm = new SashForm(composite, SWT.VERTICAL);
        	AMappingLTSView = new MappingLTSView(MappingSashForm,this);
		MappingtableViewer = new LTSAActionTable(MappingSashForm);
		MappingSashForm.setWeights(weights);
		// The table is told the process file path taken in createPage0, which is also the base of
		// the ".map" name.
		MappingtableViewer.setProcessFile(processfile);
		MappingtableViewer.SetMPE(this);
	
		int operations = DND.DROP_COPY| DND.DROP_MOVE | DND.DROP_DEFAULT;
		// Dropping files on the table sets the specification that doTranslateMap uses. Files are
		// handled in order, and each one overwrites specificationfile, so with several dropped
		// files the last one decides.
		DropTarget target = new DropTarget(MappingtableViewer.getControl(), operations);
		final TextTransfer textTransfer = TextTransfer.getInstance();
		final FileTransfer fileTransfer = FileTransfer.getInstance();
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		types = new Transfer[] {fileTransfer,textTransfer};
		target.setTransfer(types);
   		target.addDropListener (new DropTargetListener() {
		 	public void dragEnter(DropTargetEvent event) {}
		 	public void dragOver(DropTargetEvent event) {}
		 	public void dragOperationChanged(DropTargetEvent event) {}
		 	public void dragLeave(DropTargetEvent event) {}
		 	public void dropAccept(DropTargetEvent event) {}
    			public void drop(DropTargetEvent event) {

			List fileslist = new LinkedList();

			if (fileTransfer.isSupportedType(event.currentDataType)) {
    				String[] files = (String[])event.data;
				for (int i = 0; i < files.length; i++) {
					// A ".map" file restores the table and takes its source file as the
					// specification, clearing any synthesised FSP.
					if (files[i].endsWith(".map")) {
						MappingtableViewer.doRestoreMapping(files[i]);
						specificationfile = MappingtableViewer.getSourceFile();
						specificationlts = "";
					} else if (files[i].endsWith(".xml")) {
			        		MappingtableViewer.GetMPE().getMappingLTSView().addMappingLTSFile(files[i]);
						MappingtableViewer.doRestoreRelabels(getLinksfromMSCXML(files[i]),false,true);
						String maplts = getFSPfromMSCXML(files[i]);
						specificationfile = files[i];
						specificationlts = maplts;
					} else {
						// Any other file is read for relabels and becomes the specification file,
						// which doTranslateMap later opens from the workspace by its absolute
						// location.
						MappingtableViewer.doRestoreRelabels(files[i],true,true,files[i]);
						specificationfile = files[i];
						specificationlts = "";
					}
    				}
			}						
		}						

                });
        	// The Mappings tab is added last, after the drop target is wired.
        	int index = addPage(composite);
        	setPageText(index, "Mappings");
		// Rebuilds the page 0 context menu each time a page set is built.
		createContextMenu();
	}
	/**
	 * Uses a separate MSCEditorControl with no parent to read the links from an MSC file without
	 * touching the MSC page.
	 */
	public List getLinksfromMSCXML(String filename) {
    		MSCEditorControl mec = new MSCEditorControl(null);
    		List Links = mec.getAllLinks(new File(filename));
		return Links;
	}
	public List getComponentsFromMSCXML(String filename) {
    		return null;
	}
	/**
	 * Synthesises FSP from an MSC file through a separate control with no parent; lcreatePage1
	 * stores the result as specificationlts.
	 */
	public String getFSPfromMSCXML(String filename) {
    		MSCEditorControl mec = new MSCEditorControl(null);
    		String lts = mec.doSynthesiseFromFile(new File(filename));
		return lts;
	}

// Create the verification page combining the process model, the mappings and the specification
    	void createPage2(boolean addpage, IEditorInput ltsinput) {
		// Builds FSP text that checks the process model against the specification in both
		// directions, and shows it as the Verification page. With ltsinput null nothing is added,
		// but the context menu is still rebuilt.
		int[] weights = {100, 300};
		String source = "";
		boolean hasmappings = false;
		String srcmodelname = "";
		String type = "";
		// Only one of the BPEL and CDL editors is set for a given input, so the model name comes
		// from that input's translator, and type becomes "BPEL" or "CDL" for the generated names.
		if (bpeleditor!=null)  {
			srcmodelname = bpeltranslator.strBPELProcessName;
			type = "BPEL";		
		}
		if (wscdleditor!=null)  {
			srcmodelname = cdltranslator.getPackageName();
			type = "CDL";		
		}

    		Composite composite = new Composite(getContainer(),SWT.NONE);
		FillLayout layout = new FillLayout();
		composite.setLayout(layout);

    		transitionsSashForm = new SashForm(composite, SWT.HORIZONTAL);
        	
		transitionstableViewer = new LTSADrawTable(transitionsSashForm, null);
       		// The specification file or string is first loaded into this editor; its document is
       		// read below and then replaced by the whole generated text.
       		verificationeditor = new LTSATextEditor(this);
		if (ltsinput!=null) {
			if (!addpage) {
				// An existing verification page sits at index 3 and is removed before the new one is
				// added; a translation that added none leaves nothing to remove.
				if (getPageCount()>3) {
					removePage(3);
				}
			}
            		int index=0;
			try {
                    		index = addPage(verificationeditor, ltsinput);
                    		setPageText(index, "Verification");
			

				// The generated text starts from the current FSP editor text, which holds the
				// translated process model.
				source = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()+"\n";

				// Example with srcmodelname "P" and type "BPEL": this appends
				// "||P_ArchitectureModel = (P_BPELModel)".
				source = source + "||" + srcmodelname+"_ArchitectureModel"+" = ("+srcmodelname+"_"+type+"Model)";
		// add relabels
				
				Vector vec = MappingtableViewer.getTaskList().getTasks();
				for (int element = 0; element < vec.size(); element++) {
    					ExampleTask task = (ExampleTask) vec.get(element);
         				String owner = task.getOwner();
        				if (owner.length()>0) {
						hasmappings = true;
					}
				}
				// Relabels use FSP's new/old form, so each process action is renamed to its
				// specification name. Example: tasks (owner "a", description "x") and (owner "",
				// description "y") add " / {a/x}"; the second task has no owner and is left out.
				if (hasmappings) {
					int relabelcounter = 0;
					source = source + " / {";
					for (int element = 0; element < vec.size(); element++) {
    						ExampleTask task = (ExampleTask) vec.get(element);
             					String owner = task.getOwner();
						if (owner.length()>0) {
							if (relabelcounter>0) {
								source = source + ",";
							}
							source = source + task.getOwner()+"/"+task.getDescription();
							relabelcounter++;
						}
         				}
					source = source + "}";
				}
		// add hide mappings
				hasmappings = false;
				for (int element = 0; element < vec.size(); element++) {
    					ExampleTask task = (ExampleTask) vec.get(element);
         				boolean completed = task.isCompleted();
        				if (!completed) {
						hasmappings = true;
					}
				}
				if (hasmappings) {
					int relabelcounter = 0;
					source = source + " \\ {";
					for (int element = 0; element < vec.size(); element++) {
    						ExampleTask task = (ExampleTask) vec.get(element);
             					boolean completed = task.isCompleted();
						if (!completed) {
							if (relabelcounter>0) {
								source = source + ",";
							}
							source = source + task.getDescription();
							relabelcounter++;
						}
         				}
					source = source + "}";
				}
				// Forced true, so both check compositions below always carry a relabel set,
				// written "{}" when no task has an owner.
				hasmappings = true;

				source = source + (".\n");		
		// Architecture LTS
				source=source+("||Abs_Process_"+type+" = ("+srcmodelname+"_ArchitectureModel).\n"); 
                                // The specification text follows the process lines. The lines
                                // after it expect the specification to define ArchitectureModel
                                // and an endAction event, which DetA hides.
                                IDocument doc = verificationeditor.getDocumentProvider().getDocument(verificationeditor.getEditorInput());
				source = source + "\n"+doc.get();
				source=source+("||Abs_Process_SPEC = ArchitectureModel.\n"); 
				source=source+("deterministic ||DetA = Abs_Process_SPEC \\ {endAction}.\n"); 
				source=source+("property ||Prop"+type+"Spec = DetA.\n"); 
				// In the first check the specification, made deterministic, is a property over the
				// process. The relabels here are reversed, description/owner, giving "/ {x/a}" in
				// the example, so mapped names go back to process names.
				source = source+("||AA_Check_"+type+"_MSC = (Prop"+type+"Spec || Abs_Process_"+type+" )"); 
			// Add relabels
				if (hasmappings) {
					int relabelcounter = 0;
					source = source + " / {";
					for (int element = 0; element < vec.size(); element++) {
    						ExampleTask task = (ExampleTask) vec.get(element);
             					String owner = task.getOwner();
						if (owner.length()>0) {
							if (relabelcounter>0) {
								source = source + ",";
							}
							source = source + task.getDescription()+"/"+task.getOwner();
							relabelcounter++;
						}
         				}
					source = source + "}";
				}
				// The second check swaps roles: the process, made deterministic, is a property
				// over the specification, with the same reversed relabels.
				source = source + (".\n");
				source=source+("deterministic ||DetB = Abs_Process_"+type+".\n"); 
				source=source+("property ||PropSpec"+type+" = DetB.\n"); 
				source = source+("||AA_Check_MSC_"+type+" = ("+ "PropSpec"+type+" || Abs_Process_SPEC )"); 
			// Add relabels
				if (hasmappings) {
					int relabelcounter = 0;
					source = source + " / {";
					for (int element = 0; element < vec.size(); element++) {
    						ExampleTask task = (ExampleTask) vec.get(element);
             					String owner = task.getOwner();
						if (owner.length()>0) {
							if (relabelcounter>0) {
								source = source + ",";
							}
							source = source + task.getDescription()+"/"+task.getOwner();
							relabelcounter++;
						}
         				}
					source = source + "}";
				}
				source = source + (".\n");
				// Replaces the specification document with the full generated text, then shows the
				// page and hands the same text to the outline. Any failure on the way is reported
				// with its message.
				doc.set(source);
                		setActivePage(index);
				if (page!=null) {
					page.setPageInput(source);
					page.update();
				}
			} catch (Exception e) {
				showMessage("Translate with Mappings","Failed to build the verification page: "+e.getMessage());
			}
		} 
		createContextMenu();
    	}

    	/**
    	 * Only page 0, page 1 and the Mappings page are built here; the Verification page waits
    	 * for doTranslateMap.
    	 */
    	protected void createPages() {
		createPage0();
    	}

	/**
	 * What is saved depends on the active page index set up in createPage0.
	 */
	public void doSave(IProgressMonitor monitor) {
		// On page 0 the MSC spec and the process source are saved, and then the FSP text. For
		// process inputs fileinput is already the ".lts" sibling; for a plain FSP file it is the
		// file itself.
		if (getActivePage()==0) { 
			if (MSCEditorControl!=null) {
				MSCEditorControl.SaveSpecFile();
			}
			if (bpeleditor!=null) {
				doSaveBPEL(processinput.getFile().getFullPath());
			}
			if (wscdleditor!=null) {
				doSaveWSCDL(processinput.getFile().getFullPath());
			}
			// Save in Eclipse way
            		if (editor!=null) {
				// The FSP of an MSC or a log goes beside it, where saving page 1 puts it.
				doSaveLTS(MSCEditorControl!=null || logeditor!=null ? fileinput.getFile().getFullPath().addFileExtension("lts") : fileinput.getFile().getFullPath(),editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()+"\n");
			}
		} else if (getActivePage()==1) { 
			if (editor!=null) {
				if (MSCEditorControl!=null || logeditor!=null) {
					doSaveLTS(fileinput.getFile().getFullPath().addFileExtension("lts"),editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()+"\n");
				} else {
					doSaveLTS(fileinput.getFile().getFullPath(),editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()+"\n");
				}
			}
		} else if (getActivePage()==2) { // Save Mapping
			// The Mappings page is saved only to a path picked earlier with Save Mapping As.
			if (mappingfilepath!=null) {
	    			MappingtableViewer.doSaveMapping(mappingfilepath);
			}
		} else {
			getEditor(getActivePage()).doSave(monitor);
			doParse(true);
			isFirstView = true;
			if (page!=null) {
				page.update();
			}
		}
	}
	

// Presents a save as dialog..
	public void doSaveAs() {
		// On page 0 the MSC is written to the chosen path, or else the page 0 editor runs its own
		// Save As.
		if (getActivePage()==0) {
			if (MSCEditorControl!=null) {
				// The dialog result is a workspace path; its raw location gives the disk file that
				// MSCEditorControl writes to.
				SaveAsDialog sad = new SaveAsDialog(getSite().getShell());
				sad.setOriginalName(getTitle());
				sad.setTitle("Save MSC As");
				sad.open();
				if (sad.getReturnCode() == SaveAsDialog.OK) {
					IPath mscfilepath = sad.getResult();
		   			IFile savefile = ResourcesPlugin.getWorkspace().getRoot().getFile(mscfilepath);
					MSCEditorControl.doSave(savefile.getRawLocation().toFile());
					// Written outside the workspace, so the workspace is told of the new file.
					try {
						savefile.refreshLocal(IResource.DEPTH_ZERO, null);
					} catch (Exception e) {}
				}
			} else {	
				// Show a SaveAs dialog and change the tab text and editorinput
	    			isFirstView = true;
				// The multi-page input, the tab text and either processinput or fileinput follow
				// the nested editor's new file, so later saves go to the new location.
				IEditorPart editor = getEditor(0);
				editor.doSaveAs();
				setPageText(0, editor.getTitle());
				setInput(editor.getEditorInput());
				if (editor.getEditorInput() instanceof IFileEditorInput) {
					if (processinput!=null) {
						processinput = (IFileEditorInput) editor.getEditorInput();
					} else {
						fileinput = (IFileEditorInput) editor.getEditorInput();
					}
				}
				if (page!=null) {
					page.update();
				}
			}
		} else if (getActivePage()==1) { 
			// Writes the FSP text to the chosen path; fileinput is not changed here.
			SaveAsDialog sad = new SaveAsDialog(getSite().getShell());
			sad.setTitle("Save FSP As");
			sad.open();
			if (sad.getReturnCode() == SaveAsDialog.OK) {
		   		IPath fspfilepath = sad.getResult();
	        		doSaveLTS(fspfilepath,editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()+"\n"); 	
		 	}
		} else if (getActivePage()==2) { // Save Mapping
			// Suggests "<process name>.map", or "process_spec" when the translator has no process
			// name, and offers "<process path>.map" as the original file.
			String bpelprocessmapfilename = "process_spec";
			if (bpeltranslator.strBPELProcessName.length()>0) {
				bpelprocessmapfilename = bpeltranslator.strBPELProcessName+".map";
			}
			SaveAsDialog sad = new SaveAsDialog(getSite().getShell());
			sad.setOriginalName(bpelprocessmapfilename);
			sad.setTitle("Save Mapping As");
        		IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        		IFile workspaceFile = myWorkspaceRoot.getFile(new Path(processinput.getFile().getFullPath().toString()+".map"));
			sad.setOriginalFile(workspaceFile);
			sad.open();
			if (sad.getReturnCode() == SaveAsDialog.OK) {
			 	// The chosen path is kept so that a later Save on the Mappings page writes to it
			 	// again.
			 	mappingfilepath = sad.getResult();
	    			MappingtableViewer.doSaveMapping(mappingfilepath);
			}
		} 
	}
	/**
	 * Replaces the workspace file by deleting it and creating it again, encoding the text with the
	 * platform default charset. Empty text is refused, and a failed save reported, with a message.
	 */
	public void doSaveLTS(IPath path, String contents) {
 		// The workspace file is deleted and then created with force set, so the workspace resource
 		// is rewritten in one step.
 		if (contents.length()>0) {
            		try { 
				IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
				IFile workspaceFile = myWorkspaceRoot.getFile(path);
				workspaceFile.delete(false,null);
				workspaceFile.create(new ByteArrayInputStream(contents.getBytes()),true,null);
			} catch (Exception e) {
	        		showMessage("Save FSP","Failed to save file.");
			}
	 	} else {
	        	showMessage("Save FSP","Please select a specification file before saving mapping.");
	 	}
	}
	/**
	 * Writes the BPEL page text back to the process file by delete and create, with a newline
	 * added. Any exception, including one from the delete, is reported as a failed save.
	 */
	public void doSaveBPEL(IPath path) {
 		try { 
			String contents = bpeleditor.getDocumentProvider().getDocument(bpeleditor.getEditorInput()).get()+"\n"; 	

 			if (contents.length()>0) {
        			IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        			IFile workspaceFile = myWorkspaceRoot.getFile(path);
				workspaceFile.delete(false,null);
				workspaceFile.create(new ByteArrayInputStream(contents.getBytes()),true,null);
	 		} else {
	        		showMessage("Save Process Mapping","Please select a specification file before saving mapping.");
	 		}
		} catch (Exception e) {
	        	showMessage("Save BPEL File","Failed to save file.");
		}
	}
	/**
	 * Same as doSaveBPEL for the WS-CDL page text and file.
	 */
	public void doSaveWSCDL(IPath path) {
 		try { 
			String contents = wscdleditor.getDocumentProvider().getDocument(wscdleditor.getEditorInput()).get()+"\n"; 	

 			if (contents.length()>0) {
        			IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        			IFile workspaceFile = myWorkspaceRoot.getFile(path);
				workspaceFile.delete(false,null);
				workspaceFile.create(new ByteArrayInputStream(contents.getBytes()),true,null);
	 		} else {
	        		showMessage("Save Process Mapping","Please select a specification file before saving mapping.");
	 		}
		} catch (Exception e) {
	        	showMessage("Save WSCDL File","Failed to save file.");
		}
	}

	public void gotoMarker(IMarker marker) {}

	/**
	 * Only delegates; the pages are built later, when the platform calls createPages.
	 */
	public void init(IEditorSite site, IEditorInput editorInput)	throws PartInitException {
		super.init(site, editorInput);
	}

	public boolean isSaveAsAllowed() { return true; }

	// When we switch to a new tab, update the content outline view
	protected void updatePages(boolean outputresults) {
        	// Only the first source editor present is handled, checked in the order BPEL, CDL,
        	// log, MSC, since each input kind creates at most one of them.
        	if (bpeleditor!=null) {
			// A dirty source, or the first view after opening or saving, is translated only when
			// its text is not empty. isFirstView is cleared and the outline input reset to empty
			// in both cases.
			if (bpeleditor.isDirty() || isFirstView) {
				if (bpeleditor.getDocumentProvider().getDocument(bpeleditor.getEditorInput()).get().length()>0) {
					doTranslate(outputresults);
				}
	    			isFirstView = false;
				if (page!=null) {
					page.setPageInput("");
					page.update();
				}
			}
        	} else if (wscdleditor!=null) {
			if (wscdleditor.isDirty() || isFirstView) {
				if (wscdleditor.getDocumentProvider().getDocument(wscdleditor.getEditorInput()).get().length()>0) {
					doTranslateCDL(outputresults);
				}
	    			isFirstView = false;
				if (page!=null) {
					page.setPageInput("");
					page.update();
				}
			}
        	} else if (logeditor!=null) {
			if (logeditor.isDirty() || isFirstView) {
				if (logeditor.getDocumentProvider().getDocument(logeditor.getEditorInput()).get().length()>0) {
					doLogTranslate(outputresults);
				}
	    			isFirstView = false;
				if (page!=null) {
					page.setPageInput("");
					page.update();
				}
			}
		} else if (MSCEditorControl!=null) {
			// The MSC page has no dirty test: every call synthesises FSP from the MSC again and
			// replaces the FSP editor text.
			doUpdateLTSEditor(MSCEditorControl.doSynthesise());
		}
        }
    
	/**
	 * Makes the new page's control visible and refreshes the draw view. Translation runs only on a
	 * switch to a page after index 0, so editing the source on page 0 takes effect when the FSP,
	 * Mappings or Verification tab is opened.
	 */
	protected void pageChange(int newPageIndex) {
        	super.pageChange(newPageIndex);
        	Control control =  getControl(newPageIndex);
        	if (control != null) { control.setVisible(true); }
		setFocus();
        	if (getActivePage()>0) {
			updatePages(true);
		}
	}
	void setFont() {
		FontDialog fontDialog = new FontDialog(getSite().getShell());
		FontData fontData = fontDialog.open();
		if (fontData != null) {
			if (font != null)
				font.dispose();
		} 
	}
   	/**
   	 * Used by the Mappings table, through the editor, to add dropped MSC files to the LTS view.
   	 */
   	public MappingLTSView getMappingLTSView() {
        	return AMappingLTSView;
    	}
	/**
	 * currentstate is only stored and returned here. doCompose calls the compiler view only when
	 * it is set, and refreshes the draw view either way.
	 */
	public CompositeState getCurrentState() { return currentstate; }	public void setCurrentState(CompositeState newstate) { currentstate = newstate; }	public void doCompose() {
		if (currentstate != null) {
			getOutputView().doCompose(currentstate);
		}
		updateDraw();
	}
	public void doAnalyse() {
		if (currentstate != null) {
			getOutputView().doAnalyse(currentstate);
		}
	}

	/**
	 * Analyses the FSP editor text, not the active page's text, against the named composition, and
	 * does so only when a compiled state exists.
	 */
	public void doAnalyse(String composition) {
		String source = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()+"\n";
		if (currentstate != null) {
			getOutputView().doAnalyse(source,composition);
		}
	}
	public void doMinimise() {
		if (currentstate != null) {
			getOutputView().doMinimise(currentstate);
		}
		updateDraw();
	}
	public void doProgress() {
		if (currentstate != null) {
			getOutputView().doProgress(currentstate);
		}
	}
	/**
	 * Only looks the view up by its id, so it returns null when the animator is not open.
	 */
	public LTSAAnimatorView getAnimatorView() {
		LTSAAnimatorView av = (LTSAAnimatorView) getSite().getPage().findView("syrerix.views.LTSAAnimatorView");
		return av;
	}
	/**
	 * Each call rebinds the draw view to this editor and clears it with an empty update;
	 * exceptions from the view are ignored.
	 */
	public LTSADrawView getDrawView() {
		LTSADrawView drawv = (LTSADrawView) getSite().getPage().findView("syrerix.views.LTSADrawView");
		if ((drawv != null)) {
			try { 
				drawv.setMPE(this);
				drawv.updateView("");
			} catch (Exception e) {}
		}
		return drawv;
        
	}
	/**
	 * Opens the compiler view when it is not already open. If showing it fails, the exception is
	 * ignored and null is returned.
	 */
	public LTSACompilerView getOutputView() {
		LTSACompilerView outview = null;
		outview = (LTSACompilerView) getSite().getPage().findView("syrerix.views.LTSACompilerView");
		if (outview==null) {
			try {
				getSite().getPage().showView("syrerix.views.LTSACompilerView");
				outview = (LTSACompilerView) getSite().getPage().findView("syrerix.views.LTSACompilerView");
			} catch (Exception e) {}
		}
		return outview;

        }
	/**
	 * Looks for an open view titled "LTS Animator" and binds the first one found to this editor;
	 * when none is open it opens the view by id, and that view is returned without setMPE.
	 */
	public LTSAAnimatorView showAnimatorView() {
		LTSAAnimatorView ltsacv = null;
		boolean foundview = false;
    		IViewPart[] views = getSite().getPage().getViews();
		for (int view = 0; view < views.length && !foundview; view++) {
			IViewPart viewpart = views[view];
			if (viewpart != null) {
				if (viewpart.getTitle().equals("LTS Animator")) {
					ltsacv = (LTSAAnimatorView) viewpart;
					ltsacv.setMPE(this);
				}
			}
		}
		if (ltsacv == null) {
    			try {
        			getSite().getPage().showView("syrerix.views.LTSAAnimatorView");
				ltsacv = (LTSAAnimatorView) getSite().getPage().findView("syrerix.views.LTSAAnimatorView");
    			} catch (Exception e) {} 
    		}
		return ltsacv;
    	}
	/**
	 * Refresh helpers: each one looks up its view and does nothing when that view is closed.
	 */
	public void updateDraw() {
		LTSADrawView drawv = getDrawView();
		if ((drawv != null)) {
			drawv.updateView("");
		}
	}
	public void updateAnimator() {
		LTSAAnimatorView animv = getAnimatorView();
		if ((animv != null)) {
			animv.updateView();
		}
	}
	public void updateViews() {
		updateDraw();
		updateAnimator();
	}

	/**
	 * Removes problem markers from the FSP file before each compile or parse, so only the new
	 * run's errors remain; failures are ignored.
	 */
	public void clearMarkers() {
		if (fileinput!=null) {
			try {
				fileinput.getFile().deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
			} catch (Exception e) {}
		}
	}
	public void doMSC2BPEL() {
		showMessage("LTSA","MSC2BPEL");
	}
	public void doMSC2CDL() {
		showMessage("LTSA","MSC2CDL");
	}
	// Compile the active source
	public void doCompile(String composition) {
		// The outline's current selection, when there is an outline, replaces the composition
		// passed in. An empty name becomes "Default", so the context menu's doCompile("") without
		// an outline compiles "Default".
		String source = "";
		if (page!=null) {
			try {
				composition = page.currentselection;
			} catch (Exception e) {}
		}
		if ((composition.equals("")) || (composition.length() < 1)) {
			composition = "Default";
		}
		clearMarkers();
		getOutputView().setMPE(this);
		// Pages after index 2 compile the Verification text. Otherwise the FSP text is compiled,
		// after translating BPEL first when it has not yet been translated since opening or
		// saving.
		if (getActivePage()>2) {
			source = verificationeditor.getDocumentProvider().getDocument(verificationeditor.getEditorInput()).get()+"\n";
		} else {
			if (bpeleditor!=null) {
				if (isFirstView) {
					doTranslate(false);
				}
			}
			source = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()+"\n";
		}
		// The compiler view gets the text before doCompile, which uses it and calls back into this
		// editor.
		getOutputView().setSource(source);
		getOutputView().doCompile(this, composition);
	}
	/**
	 * Same page split as doCompile, without any translation; doParse uses it.
	 */
	public String getActiveSource() {
		String source = "";
		int activepage = getActivePage();
		if (getActivePage()>2) {
			source = verificationeditor.getDocumentProvider().getDocument(verificationeditor.getEditorInput()).get()+"\n";
		} else {
			source = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get()+"\n";
		}
		return source;
	}
	// Parse the active source
	public Hashtable doParse(boolean updatepages) {
		// With updatepages the outline page, if there is one, is rebuilt. Returns the output view's
		// parse table for the text chosen by getActiveSource.
		clearMarkers();
		getOutputView().setMPE(this);
		getOutputView().setSource(getActiveSource());
		getOutputView().doParse(this);
		if (updatepages && page!=null) {
			page.update();
		}
		return getOutputView().getParsetable();
	}
        /**
         * Loads a dropped BPEL file and puts its FSP into the FSP editor. Exceptions are
         * swallowed; the text is set before the outline update, so it stays even if that update
         * throws. The table's action list is refreshed even after a failure.
         */
        public void doTranslateFromFile(String filename, boolean outputresults) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
       		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	try {
                	out.write("Translating to BPEL4WS...".getBytes()); 
                    	bpeltranslator.loadBPEL(filename,true);

			bpeltranslator.setFSPOutput(baos);
                    	bpeltranslator.setOutput(out);
                	bpeltranslator.translateToFSP(false);
			editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(baos.toString());
			page.update();
            	} catch (Exception e) {}
    		if (MappingtableViewer!=null) {
        		MappingtableViewer.setActionList(bpeltranslator.getActionList());
		}
        }
        /**
         * Translates the WS-CDL page text into the FSP editor, ignoring translation errors. It
         * then restores the mapping from "<process location>.map", for example "/w/p.cdl.map", and
         * a failed restore shows a message.
         */
        public void doTranslateCDL(boolean outputresults) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
       		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	try {
                	out.write("Translating WS-CDL to FSP...".getBytes()); 
                    	cdltranslator.loadDoc(wscdleditor.getDocumentProvider().getDocument(wscdleditor.getEditorInput()).get(),"package",false);

			cdltranslator.setFSPOutput(baos);
                    	cdltranslator.setOutput(out);
                	cdltranslator.toFSP();
			editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(baos.toString());
            	} catch (Exception e) {}
            	try {
        		IWorkspaceRoot workspaceroot = ResourcesPlugin.getWorkspace().getRoot();
    			String mapfile = processinput.getFile().getRawLocation().toString()+".map";
	    		if (MappingtableViewer!=null) {
	    			MappingtableViewer.doRestoreMapping(mapfile);
	    			specificationfile = MappingtableViewer.getSourceFile(); 
	    		}
        	} catch (Exception e) {
        		showMessage("WSCDL Transator","failed to find: "+wscdleditor.getTitle()+".map");
        	}
	}
        
        /**
         * Translates the BPEL page text into the FSP editor and gives the table the translator's
         * action list. It then restores the mapping from "<process location>.map" and takes the
         * specification file from it.
         */
        public void doTranslate(boolean outputresults) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
       		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	try {
	                out.write("Translating BPEL4WS to FSP...".getBytes()); 
                   	bpeltranslator.loadBPEL(bpeleditor.getDocumentProvider().getDocument(bpeleditor.getEditorInput()).get(),false);

			bpeltranslator.setFSPOutput(baos);
                        bpeltranslator.setOutput(out);
                	bpeltranslator.translateToFSP(false);
			editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(baos.toString());
			page.update();
            	} catch (Exception e) {}
    		if (MappingtableViewer!=null) {
        		MappingtableViewer.setActionList(bpeltranslator.getActionList());
		}
// Try to recover mapping for this process
            	try {
        		IWorkspaceRoot workspaceroot = ResourcesPlugin.getWorkspace().getRoot();
    			// The map file sits beside the process file: "/w/p.bpel" gives "/w/p.bpel.map". A
    			// failed restore only shows a message, and the translation above is kept.
    			String mapfile = processinput.getFile().getRawLocation().toString()+".map";
	    		if (MappingtableViewer!=null) {
	    			MappingtableViewer.doRestoreMapping(mapfile);
	    			specificationfile = MappingtableViewer.getSourceFile(); 
	    		}
        	} catch (Exception e) {
        		showMessage("BPEL Transator","failed to find: "+bpeleditor.getTitle()+".map");
        	}
        }
        /**
         * Translates the log page text into the FSP editor. Unlike the other translators, this
         * call is not wrapped in a try, so its exceptions reach the caller.
         */
        public void doLogTranslate(boolean outputresults) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
       		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	if (log2fsp  == null) {
        		log2fsp = new bpws4jlog2fsp();
		}
		String test = logeditor.getDocumentProvider().getDocument(logeditor.getEditorInput()).get(); 
		log2fsp.setLog(test);
		log2fsp.setFSPOutput(baos);
        	log2fsp.translate();
		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(baos.toString());
		if (page!=null) {
			page.update();
		}
        }
        /**
         * Replaces the FSP editor text, as updatePages does with MSC synthesis, and refreshes the
         * outline when there is one.
         */
        public void doUpdateLTSEditor(String lts) {
	        editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(lts);
		if (page!=null) {
			page.update();
		}
	}
        /**
         * Builds or rebuilds the Verification page from the chosen specification, preferring FSP
         * synthesised from a dropped MSC over a file.
         */
        public void doTranslateMap() {
		boolean addpage = false;
		if (specificationfile.length()>0) { 
			// Without synthesised text, the specification path is treated as an absolute location;
			// outside the workspace the input is null, and createPage2 then adds no page.
			if (specificationlts.length()>0) {
				ltsinput = createEditorInputFromString(specificationlts);
			} else 
			ltsinput = createEditorInput(new Path(specificationfile),"");
			// addpage is true only before the first Verification editor exists, so later calls
			// make createPage2 remove page 3 before adding the new page.
			if (verificationeditor==null) {
				addpage = true;
			}
			createPage2(addpage,ltsinput);
		}
        }
    
	/**
	 * Shows only the first machine, sm[0]. An alphabet of {a, b} becomes "\t{ a, b } ": a leading
	 * space before each action and a comma after each one except the last.
	 */
	void displayAlphabet() {
		String alphabetstr = "";
		if (sm!=null) {
			alphabetstr+="Process: \n";
			alphabetstr+="\t"+sm[0].getName()+"\n";
			alphabetstr+="Alphabet: \n";
			alphabetstr+="\t{";
			for (int word = 0; word < sm[0].getAlphabet().length; word++) {
				alphabetstr+=" "+sm[0].getAlphabet()[word];
				if (word < sm[0].getAlphabet().length - 1) {
				 	alphabetstr+=",";
		        	}
		  	}
		    	alphabetstr+=" } ";
		 	alphabetText.setText(alphabetstr);
		}
	}
	/**
	 * A fresh SyreRixIO collects what printTransitions writes for sm[0], and that text follows the
	 * header.
	 */
	void displayTransitions() {
		String alphabetstr = "";
		SyreRixIO MyOutput = new SyreRixIO();
		if (sm!=null) {
			alphabetstr+="Process: \n";
			alphabetstr+="\t"+sm[0].getName()+"\n";
			alphabetstr+="Transitions: \n";
			sm[0].printTransitions(MyOutput);
			alphabetstr+=MyOutput.result;
			transitionsText.setText(alphabetstr);
		}
	}
	/**
	 * Splits the FSP text on whitespace and the listed punctuation, sorts the words with the
	 * default locale's Collator and writes them one per line.
	 */
	void sortWords() {
		String editorText = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		StringTokenizer tokenizer = new StringTokenizer(editorText," \t\n\r\f!@#$%^&*()-_=+`~[]{};:'\",.<>/?|\\");
		ArrayList editorWords = new ArrayList();
		while (tokenizer.hasMoreTokens()) {
			editorWords.add(tokenizer.nextToken());
		}
		Collections.sort(editorWords, Collator.getInstance());
		StringWriter displayText = new StringWriter();
		for (int i = 0; i < editorWords.size(); i++) {
			displayText.write((String)editorWords.get(i));
			displayText.write(System.getProperty("line.separator"));
		}
	}
    	/**
    	 * In-memory LTSInput and LTSOutput: characters are read from fSrc at position fPos, and
    	 * all output is gathered in result.
    	 */
    	class SyreRixIO implements LTSInput, LTSOutput {
		String fSrc =  "A = (test -> END). B = (test2 -> END). ||C = (A || B).";
		public int fPos;
		public String result = "";
		public void setFPos(int value) {
			fPos = value;
		}
        	/**
        	 * Stepping back from position 0 leaves fPos at 0 and returns the character 0 rather
        	 * than a negative index.
        	 */
        	public char backChar()   {
        		if (--fPos < 0) { fPos = 0; return 0; }
            		return fSrc.charAt(fPos);
        	}
        	/**
        	 * At the end of fSrc the position is restored, so fPos stays on the last index and 0
        	 * is returned as the end marker each time.
        	 */
        	public char nextChar() {
            		if (++fPos < fSrc.length())
				return fSrc.charAt(fPos);
            		else {
                		--fPos;
                		return 0;
            		}
        	}
    		/**
    		 * out and outln both append the text as given to result; clearOutput empties it.
    		 */
    		public void out(String str) {
			result += str;
    		}
    		public void clearOutput() {
			result = "";
    		}

    		public void outln(String str) {
			result += str;
    		}
	    	public void showOutput() {
		}
		public int getMarker() {
			return fPos;
		}
    	} 
    	/**
    	 * Builds the context menu for page 0's control. With remove-all-when-shown, items added
    	 * before the menu opens are cleared each time it opens, and fillContextMenu supplies the
    	 * entries shown.
    	 */
    	private void createContextMenu() {
		Action compileAction = new Action() {
			public void run() { doCompile(""); }
		};
		compileAction.setText("&Compile");
		compileAction.setToolTipText("Compose FSP");
		compileAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(IDE.SharedImages.IMG_OBJ_PROJECT));
		MenuManager menuMgr = new MenuManager(getEditorSite().getId(), getSite().getId()); 
    		menuMgr.setRemoveAllWhenShown(true);

    		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
        			fillContextMenu(manager);
			}
    		});
    		menuMgr.add(compileAction);
    		Menu contextMenu = menuMgr.createContextMenu(getControl(0));  
    		getControl(0).setMenu(contextMenu); 
    		// Registering with the site lets other plugins add items at the "additions" marker
    		// placed by fillContextMenu.
    		getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
    	}
    	/**
    	 * Adds a CompileAction bound to this editor, then the "additions" group for contributed
    	 * items.
    	 */
    	private void fillContextMenu(IMenuManager menuMgr) {
        	CompileAction compileFSPAction = new CompileAction();
        	compileFSPAction.setActiveEditor(this);
        	menuMgr.add(compileFSPAction);
		menuMgr.add(new GroupMarker("additions"));
    	}
    	/**
    	 * Uses a null parent shell, so the dialog is not tied to this editor's window.
    	 */
    	private void showMessage(String title, String message) {
        	MessageDialog.openInformation(null, title, message);
    	}

    	/**
    	 * The local hasC hides the field of the same name. Example: two machines plus a
    	 * composition give sm of length 3, Nmach 3 and sm[2] as the composition, listed as "||"
    	 * plus its name. With no machines, Nmach is 0 and the composition is not listed.
    	 */
    	private void list_new_machines(CompositeState cs, int newPageIndex) { 
		int hasC;
		if ((cs==null) || (cs.composition==null))
			hasC = 0; 
		else 
			hasC = 1;

		if ((cs==null) || (cs.machines==null)) { 
	    		machineHasAction = null;
	    		machineToDrawSet = null;
			Nmach = 0;
		} else {
			if (cs.machines.size()>0) {
	    			// sm is replaced only in this branch; when the state has no machines, the
	    			// previous sm is left as it was.
	    			sm = new CompactState [cs.machines.size()+hasC];
	    			Enumeration e = cs.machines.elements();
		    		int i = 0;
	    			while (e.hasMoreElements()) {
					sm[i] = (CompactState) e.nextElement();
					i++;
	    			}
	    			Nmach = sm.length;
				if (hasC==1) sm [Nmach-1] = cs.composition;
		    		machineHasAction = new boolean[Nmach];
		    		machineToDrawSet = new boolean[Nmach];
			} else {
	    			Nmach = 0;
		    		machineHasAction = null;
		    		machineToDrawSet = null;
			}
		}
    		DefaultListModel lm = new DefaultListModel();
   		// Each listed entry goes to addMachine with the machine's maximum state count written as a
   		// decimal string.
   		for (int i = 0; i < Nmach; i++) {
                        if ((hasC==1) && (i==Nmach-1)) {
 				lm.addElement("||"+sm[i].getName());
				String stringStates = ""+sm[i].getMaxStates();
				addMachine(newPageIndex,"||"+sm[i].getName(),stringStates);
			} else {
	    			lm.addElement(sm[i].getName());
				String stringStates = ""+sm[i].getMaxStates();
				addMachine(newPageIndex,sm[i].getName(),stringStates);
                       	}
		}
    	}
		public void addMachine(int newPageIndex, String machinename, String states) {}
		public void removeMachines(int newPageIndex) {}
		/**
		 * Clears the machine list for the page and rebuilds it from the current state, if there is
		 * one.
		 */
		public void refreshList(int newPageIndex) {
			removeMachines(newPageIndex);
			if (getCurrentState()!=null) {
				list_new_machines(getCurrentState(), newPageIndex);
			}
		}
		/**
		 * Shows the given text as it is, replacing whatever displayAlphabet wrote.
		 */
		public void updateAlphabet(String machine) {
			alphabetText.setText(machine);
	    	}
}

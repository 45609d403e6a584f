/*
 * Builds an outline of FSP text and shows it in a tree. The text comes from the string given to
 * the page or, when that string is empty, from the file, and its names are grouped under six
 * headers. Composition names come from the editor's parse result, process names from a backward
 * scan before each '=', and properties, constants, sets and ranges from keyword lines. Selecting a
 * child moves the editor to the child's recorded start. Context-menu and double-click actions call
 * the editor's analysis methods or open the draw and animator views, so SetEditor must be called
 * before createControl.
 */
package syrerix.editors;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import syrerix.syrerixPlugin;
import syrerix.views.LTSAAnimatorView;
import syrerix.views.LTSADrawView;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class LTSAContentOutlinePage extends ContentOutlinePage {

	protected IFile input;
	protected String strinput;

	/**
	 * Labels each tree element with MarkElement.getLabel and picks its icon from the plugin's
	 * icons folder by matching the label against the six header names.
	 */
	public class AdaLabelProvider extends LabelProvider {
		/**
		 * Every image is created through this manager, and dispose frees them all together rather
		 * than one by one.
		 */
		private ResourceManager images = new LocalResourceManager(JFaceResources.getResources());

		public void dispose() {
			images.dispose();
		}

		protected RuntimeException unknownElement(Object element) {
			return new RuntimeException("Unknown type of element in tree of type "
					+ element.getClass().getName());
		}

		/**
		 * The icon is chosen by header label, and children get the default icon. The images are
		 * shared and released when the provider is disposed.
		 */
		public Image getImage(Object element) {

			// Every element in the tree must be a MarkElement, otherwise this cast throws
			// ClassCastException.
			MarkElement me = (MarkElement) element;
			Image image = null;

			// Default icon, replaced for the group headers
			image = images.createImage(getIconFromPlugin("treeitem.gif"));

			// Labels are compared exactly, so a child labelled like a header gets that header's
			// icon too; a header leaves both the default image and its own held by the manager.
			if (me.getLabel(null).equals("Compositions")) {
				image = images.createImage(getIconFromPlugin("compose.gif"));
			}
			if (me.getLabel(null).equals("Processes")) {
				image = images.createImage(getIconFromPlugin("process.gif"));
			}
			if (me.getLabel(null).equals("Properties")) {
				image = images.createImage(getIconFromPlugin("checked.gif"));
			}
			if (me.getLabel(null).equals("Sets")) {
				image = images.createImage(getIconFromPlugin("unchecked.gif"));
			}
			if (me.getLabel(null).equals("Ranges")) {
				image = images.createImage(getIconFromPlugin("stretchHorizontal.gif"));
			}
			if (me.getLabel(null).equals("Constants")) {
				image = images.createImage(getIconFromPlugin("redo.gif"));
			}
			return image;
		}

		/**
		 * Returns the others.gif descriptor for every element, since descriptor is still null when
		 * it is tested.
		 */
		public ImageDescriptor getDescriptor(MarkElement me) {
			ImageDescriptor descriptor = null;

			if (descriptor == null)
				descriptor = getIconFromPlugin("others.gif");
			return descriptor;
		}

		public String getText(Object element) {
			MarkElement me = (MarkElement) element;
			// The element itself is passed as getLabel's argument, whereas the header checks in
			// getImage pass null.
			return me.getLabel(element);
		}

		class TempLabelProvider extends WorkbenchLabelProvider {
			public IWorkbenchAdapter getTempAdapter(Object o) {
				return super.getAdapter(o);
			}
		}
	}

	/**
	 * Text to outline instead of the file; while it is empty, getContentOutline reads input.
	 */
	protected String source = "";
	public TreeViewer viewer;
	private AdaptableList al;
	private Action parseAction, compileAction, composeAction, minimiseAction, drawAction, doubleClickAction, safetycheckAction, progresscheckAction, animAction;
	/**
	 * Labels of the last selection joined with ", ", compared against child labels to find where
	 * to navigate.
	 */
	String currentselection = "";

	/**
	 * Set through SetEditor; composition listing, navigation and the editor actions all call into
	 * it.
	 */
	private MultiPageEditor Editor;

	public void SetEditor(MultiPageEditor parentEditor) {
		this.Editor = parentEditor;
	}

	public LTSAContentOutlinePage(IFile input) {
		super();
		this.input = input;
	}

	/**
	 * With source set, the file is not read; this string is outlined until setPageInput replaces
	 * it.
	 */
	public LTSAContentOutlinePage(String strinput) {
		this.source = strinput;
		this.input = null;
	}
	/**
	 * Resolves icons/<iconid> inside the syrerix plugin bundle.
	 */
	private ImageDescriptor getIconFromPlugin(String iconid) {

		String iconpath = "icons/" + iconid;
		return syrerixPlugin.imageDescriptorFromPlugin("syrerix", iconpath);

	}

	/**
	 * Takes effect on the next update or createControl, both of which rebuild the tree from it.
	 */
	public void setPageInput(String newsource) {
		source = newsource;
	}

	@Override
	public void createControl(Composite parent) {

		super.createControl(parent);

		viewer = getTreeViewer();
		viewer.setContentProvider(new BaseWorkbenchContentProvider());
		viewer.setLabelProvider(new AdaLabelProvider());
		// Building the input parses through Editor, so SetEditor must already have been called.
		viewer.setInput(getContentOutline(input));

		initDragAndDrop();

		makeActions();

		hookContextMenu();

		hookDoubleClickAction();

		//Each time the selection of the outline changes, it moves to the corresponding code section in the FSP tab
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection leaves currentselection and the editor position as they were.
				if (event.getSelection().isEmpty()) {
					return;
				}
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					// Joins the labels with ", " and then drops the trailing separator; selecting
					// items labelled A and B gives "A, B".
					StringBuffer toShow = new StringBuffer();
					for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
						Object domain = iterator.next();
						String value = ((AdaLabelProvider) viewer.getLabelProvider()).getText(domain);
						toShow.append(value);
						toShow.append(", ");
					}
					if (toShow.length() > 0) {
						toShow.setLength(toShow.length() - 2);
					}
					currentselection = toShow.toString();

					// Only children of the top-level headers are compared, by trimmed label
					// against the whole joined text, so a multi-item selection navigates only if
					// some label equals that joined string; each match calls moveToInEditor.
					if (currentselection.length() > 0) {
						Iterator i = al.children.iterator();
						MarkElement parent;
						while (i.hasNext()) {
							parent = (MarkElement) i.next();
							Object[] children = parent.getChildren(parent);
							if (children != null) {
								MarkElement nextchild;
								for (int child = 0; child < children.length; child++) {
									nextchild = (MarkElement) children[child];
									if (nextchild.getLabel(nextchild).trim().equals(currentselection)) {
										// Selects one character at the child's start: a
										// composition's "||" position, a process name's line
										// start, or 0 for keyword entries, which are created with
										// start 0.
										Editor.moveToInEditor(nextchild.getStart(), nextchild.getStart() + 1);

									}
								}
							}
						}
					}
				}

			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, the menu is emptied and refilled by fillContextMenu each
		// time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getTree().setMenu(menu);
		// Registering with the site lets other plugins contribute items to this menu under this id
		// at the additions markers.
		getSite().registerContextMenu("syrerix.editors.LTSAContentOutlinePage", menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager manager) {
		// Editor actions come first, then safety, progress, draw and animate, each of the last
		// four preceded by an additions marker.
		manager.add(parseAction);
		manager.add(compileAction);
		manager.add(composeAction);
		manager.add(minimiseAction);
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(safetycheckAction);
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(progresscheckAction);
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(drawAction);
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(animAction);
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	/**
	 * Reads the text, then replaces al with a new header list, which the selection listener
	 * searches from then on. The input is cast to IFile, and any failure while reading leaves the
	 * text empty, so the keyword headers come out without children.
	 */
	private IAdaptable getContentOutline(IAdaptable input) {
		String filestring = "";
		if (source.length() < 1) {
			int k = 0;
			int Buffsize = 1123123;
			byte[] buff = new byte[Buffsize]; // buffer for read
			ByteArrayOutputStream os = new ByteArrayOutputStream(Buffsize);
			try {
				IFile file = (IFile) input;

				// try-with-resources closes the stream even when a read fails; bytes collect in os
				// until read returns -1.
				try (InputStream is = file.getContents()) {
					while ((k = is.read(buff)) != -1) {
						os.write(buff, 0, k);
					}
				}
				// Bytes are decoded with the platform default charset.
				filestring = os.toString();
			} catch (Exception e) {
			}
		} else {
			filestring = source;
		}
		
		// Headers appear in the tree in the order they are added here.
		al = new AdaptableList();
		AddCompositionLines("Compositions", ",", filestring, al);
		AddLines("Processes", "=", false, filestring, al);
		AddLines("Properties", "property",true, filestring, al);
		AddLines("Constants", "const",true, filestring, al);
		AddLines("Sets", "set",true, filestring, al);
		AddLines("Ranges", "range",true, filestring, al);

		return al;
	}

	private void AddCompositionLines(String header, String linestart, String strFSP, AdaptableList al) {

		MarkElement consthead = new MarkElement(null, header, 0,0);
		al.add(consthead);
		int pos = 0;

		// Each key of the table returned by the editor's parse becomes a composition name; a null
		// table leaves the header, already added, without children.
		Hashtable cs = Editor.doParse(false);
		if (cs==null)return;
		Enumeration e = cs.keys();
		
		List forSort = new ArrayList();
		while (e.hasMoreElements()) {
		 forSort.add(e.nextElement());
		}
		
		// Sorting needs the keys to be mutually comparable, as strings are, and lists them in
		// natural order.
		Collections.sort(forSort);

		Iterator i = forSort.iterator();
		while (i.hasNext()) {
			String compositionname = i.next().toString();
			// The start is the first "||name" in the text, for example 2 for SYS in "A\n||SYS =
			// ...". Without a match it falls back to 0, the top of the text.
			pos = strFSP.indexOf("||" + compositionname);
			if (pos < 0) {
				pos=0;
			}
			new MarkElement(consthead,compositionname,pos,pos+1);
		}		
	}

	/**
	 * In keyword mode each occurrence of linestart yields a child labelled with the rest of its
	 * line, provided that text contains '=' after its first character. Otherwise each '=' yields
	 * the word before it, found by scanning back to the previous newline.
	 */
	private void AddLines(String header, String linestart, boolean iskeyword, String strFSP, AdaptableList al) {
		boolean end = false;
		int pos = 0;

		MarkElement consthead = new MarkElement(null, header, 0,0);
		al.add(consthead);

		pos = strFSP.indexOf(linestart, pos);

		while (pos > 0 && pos <= strFSP.length() && !end) {
			// constant is there
			int startpos = strFSP.indexOf(linestart, pos);
			int endpos = startpos;
			// The label runs from just after the keyword to the character before the next newline,
			// and that character is excluded: for "const N = 3;\n" it is " N = 3", which is kept
			// because it contains '='.
			if (startpos > 0 && iskeyword) {
				endpos = strFSP.indexOf("\n", startpos) - 1;
				// With no later newline, indexOf gives -1 and endpos becomes -2, which ends the
				// outer loop after this pass.
				if (endpos > 0) {
					try {
						String strconstant = strFSP.substring(
								startpos + linestart.length(), endpos);
						if (strconstant.indexOf("=") > 0) {
							new MarkElement(consthead, strconstant, 0, 0);
						}
						pos = endpos;
					} catch (Exception e) {
						// A keyword directly followed by a newline, as in "const\n", gives an end
						// before the start, so substring throws and scanning stops.
						end = true;
					}
				}
				pos = endpos;
			}else {
				// From each '=' the code walks back to the previous newline or to offset 0 and
				// takes that stretch as the candidate name. It then searches for the next '=', and
				// the inner loop runs until none is left.
				if (!iskeyword) {
					endpos = startpos;
					int i = endpos;
					while (endpos>=0) {
						boolean addelement = false;
						// For "A\nP = (a->P)." the '=' at 4 walks back to the newline at 1, giving
						// "\nP ", which is trimmed to P with start 2.
						if (strFSP.charAt(endpos) == '\n' || endpos==0) {
							String element = strFSP.substring(endpos, startpos);
							// Candidates with an inner space (such as "const N"), with "||" or
							// with "[" are rejected, as are candidates containing '(' after their
							// first character.
							if ((element.trim().indexOf(" ")<0) && (element.indexOf("||")<0) && (element.indexOf("[")<0)) {
								if (element.indexOf("(")>0){
									if (element.indexOf(")")>0){
										addelement=false;
									}
								}else{
									addelement=true;
								}								
								if (addelement)
									new MarkElement(consthead,element.trim(),endpos+1,startpos);
							}							
							// Continues from the next '=' after this one; a result of -1 ends both
							// loops.
							startpos = strFSP.indexOf(linestart, startpos+1);
							endpos=startpos;
						}else{
							if (strFSP.charAt(endpos)==' '){
								i++;
							}
							endpos--;
						}
					}
				}
				pos = startpos;
			}
		}
	}

	private void initDragAndDrop() {
		Transfer[] transfers = new Transfer[] { TextTransfer.getInstance(),
				PluginTransfer.getInstance(), };
	}

	/**
	 * Redraw is off while the input is rebuilt from source or the file and fully expanded, then
	 * turned back on; LTSATextEditor.doSave calls this after each save.
	 */
	public void update() {
		getControl().setRedraw(false);
		getTreeViewer().setInput(getContentOutline(input));
		getTreeViewer().expandAll();
		getControl().setRedraw(true);
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(null, this.getClass().getName(), message);
	}

	/**
	 * A page that is gone, as when the Outline view is closed, is no longer the editor's page.
	 */
	public void dispose() {
		// The identity check leaves alone any other page the editor now holds.
		if (Editor != null && Editor.page == this)
			Editor.page = null;
		super.dispose();
	}

	class OutlineAction extends Action {
		private Shell shell;

		public OutlineAction(String label) {
			super(label);

			TreeViewer treeViewer = getTreeViewer();

			treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
					setEnabled(!event.getSelection().isEmpty());
				}

			});
		}

		public void setShell(Shell shell) {
			this.shell = shell;
		}

		public void run() {
			MessageDialog.openInformation(shell, "Readme_Outline", "ReadmeOutlineActionExecuted");
		}
	}

	/**
	 * Each action forwards to the matching Editor method, so none may run before SetEditor.
	 */
	private void makeActions() {
		parseAction = new Action() {
			public void run() {
				Editor.doParse(false);
			}
		};
		parseAction.setText("&Parse");
		parseAction.setToolTipText("Parse FSP");
		parseAction.setImageDescriptor(getIconFromPlugin("parse.gif"));

		compileAction = new Action() {
			public void run() {
				Editor.doCompile("");
			}
		};
		compileAction.setText("&Compile");
		compileAction.setToolTipText("Compose FSP");
		compileAction.setImageDescriptor(getIconFromPlugin("compile.gif"));

		composeAction = new Action() {
			public void run() {
				Editor.doCompose();
			}
		};
		composeAction.setText("&Compose");
		composeAction.setToolTipText("Compose FSP");
		composeAction.setImageDescriptor(getIconFromPlugin("compose.gif"));

		minimiseAction = new Action() {
			public void run() {
				Editor.doMinimise();
			}
		};
		minimiseAction.setText("&Minimise");
		minimiseAction.setToolTipText("Minimise FSP");
		minimiseAction.setImageDescriptor(getIconFromPlugin("minimize.gif"));

		safetycheckAction = new Action() {
			public void run() {
				Editor.doAnalyse();
			}
		};
		safetycheckAction.setText("&Safety");
		safetycheckAction.setToolTipText("Perform Safety Check on FSP");
		safetycheckAction.setImageDescriptor(getIconFromPlugin("safety.gif"));

		progresscheckAction = new Action() {
			public void run() {
				Editor.doProgress();
			}
		};
		progresscheckAction.setText("&Progress");
		progresscheckAction.setToolTipText("Perform Progress Check on FSP");
		progresscheckAction.setImageDescriptor(getIconFromPlugin("progress.gif"));

		drawAction = new Action() {
			public void run() {
				LTSADrawView ltsacv = null;
				// Looks through the open views for one titled "Draw - " plus the editor's title.
				// When none matches, the draw view is opened by its id, and any failure there is
				// ignored.
				IViewPart[] views = getSite().getPage().getViews();
				IViewPart viewpart;
				boolean foundview = false;
				for (int view = 0; view < views.length && !foundview; view++) {
					viewpart = views[view];
					if (viewpart != null) {
						if (viewpart.getTitle().equals("Draw - " + Editor.getTitle())) {
							ltsacv = (LTSADrawView) viewpart;
						}
					}
				}
				if (ltsacv == null) {
					try {
						getSite().getPage().showView("syrerix.views.LTSADrawView");
						ltsacv = (LTSADrawView) getSite().getPage().findView(
								"syrerix.views.LTSADrawView");
					} catch (Exception e) {
					}
				}
			}
		};
		drawAction.setText("&Draw Process");
		drawAction.setToolTipText("Draw LTS Process");
		drawAction.setImageDescriptor(getIconFromPlugin("draw.gif"));

		animAction = new Action() {
			public void run() {
				LTSAAnimatorView ltsacv = null;
				// An open view titled "LTS Animator" gets this editor through setMPE. If none is
				// open, the view is opened by id and given the editor, with failures ignored.
				IViewPart[] views = getSite().getPage().getViews();
				IViewPart viewpart;
				boolean foundview = false;
				for (int view = 0; view < views.length && !foundview; view++) {
					viewpart = views[view];
					if (viewpart != null) {
						if (viewpart.getTitle().equals("LTS Animator")) {
							ltsacv = (LTSAAnimatorView) viewpart;
							ltsacv.setMPE(Editor);
						}
					}
				}
				if (ltsacv == null) {
					try {
						getSite().getPage().showView("syrerix.views.LTSAAnimatorView");
						ltsacv = (LTSAAnimatorView) getSite().getPage().findView(
								"syrerix.views.LTSAAnimatorView");
						ltsacv.setMPE(Editor);
					} catch (Exception e) {
					}
				}
			}
		};
		animAction.setText("&Animate Process");
		animAction.setToolTipText("Animate LTS Process");
		animAction.setImageDescriptor(getIconFromPlugin("alphabet.gif"));

		// Compiles the whole source whichever item was double-clicked.
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				Editor.doCompile("");
			}
		};
	}

}

// Stand-in for the LTSA MSC editor, which is not published: reads and writes an MSC specification
// as XML, shows it, and synthesises FSP from it.
package mscedit;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import syrerix.editors.MultiPageEditor;

/**
 * The file format:
 * <pre>
 * &lt;specification&gt;
 *   &lt;bmsc name="Order"&gt;
 *     &lt;instance name="Client"/&gt;
 *     &lt;instance name="Shop"/&gt;
 *     &lt;message name="order" from="Client" to="Shop"/&gt;
 *   &lt;/bmsc&gt;
 *   &lt;hmsc&gt;
 *     &lt;transition from="init" to="Order"/&gt;
 *   &lt;/hmsc&gt;
 * &lt;/specification&gt;
 * </pre>
 * Messages are in time order as written. An instance a message names but the bMSC does not
 * declare is added to the bMSC. The control shows the XML text, which the user may edit (each
 * change is read again), beside a plain listing of what was read.
 */
public class MSCEditorControl {
	public MultiPageEditor mpe;

	private File specFile;
	private Specification spec = new Specification();
	private Text xmlText;
	private Text viewText;

	/**
	 * With a null parent no widgets are made; the control then only reads and writes files.
	 */
	public MSCEditorControl(Composite parent) {
		if (parent == null)
			return;
		parent.setLayout(new FillLayout());
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		xmlText = new Text(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewText = new Text(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		xmlText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				readText();
			}
		});
	}

	public void SetSpecFile(File file) {
		specFile = file;
	}

	/**
	 * Loads the file and makes it the file that SaveSpecFile writes.
	 */
	public void OpenSpecFile(File file) {
		specFile = file;
		if (xmlText != null) {
			try {
				xmlText.setText(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			} catch (Exception e) {
				viewText.setText("Cannot read " + file + ": " + e.getMessage());
			}
		} else {
			spec = getSpecificationFromFile(file);
		}
	}

	/**
	 * Shows a specification built in code; saving then writes it.
	 */
	public void setSpecification(Specification specification) {
		spec = specification;
		if (xmlText != null)
			xmlText.setText(toXML(specification));
	}

	/**
	 * The specification shown: as last read from the XML text, or as loaded without widgets.
	 */
	public Specification getSpecification() {
		return spec;
	}

	public void SaveSpecFile() {
		if (specFile != null)
			doSave(specFile);
	}

	/**
	 * Writes the XML text as shown (as edited), or, without widgets, the loaded specification.
	 */
	public void doSave(File file) {
		try {
			Files.write(file.toPath(), (xmlText != null ? xmlText.getText() : toXML(spec)).getBytes("UTF-8"));
		} catch (Exception e) {
			if (viewText != null)
				viewText.setText("Cannot write " + file + ": " + e.getMessage());
		}
	}

	public String doSynthesise() {
		return synthesise(spec);
	}

	public String doSynthesiseFromFile(File file) {
		return synthesise(getSpecificationFromFile(file));
	}

	/**
	 * Returns null when the file cannot be read as a specification.
	 */
	public Specification getSpecificationFromFile(File file) {
		try {
			return read(parser().parse(file));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The FSP action labels (see label) of the messages of all bMSCs, each once, in first-seen
	 * order.
	 */
	public List getAllLinks(File file) {
		List labels = new LinkedList();
		Specification s = getSpecificationFromFile(file);
		if (s == null)
			return labels;
		for (Iterator b = s.getBMSCs().iterator(); b.hasNext();) {
			for (Iterator l = ((BMSC) b.next()).getLinks().iterator(); l.hasNext();) {
				String label = label((Link) l.next());
				if (!labels.contains(label))
					labels.add(label);
			}
		}
		return labels;
	}

	private void readText() {
		try {
			if (xmlText.getText().trim().length() == 0)
				spec = new Specification();
			else
				spec = read(parser().parse(new InputSource(new StringReader(xmlText.getText()))));
			viewText.setText(describe(spec));
		} catch (Exception e) {
			viewText.setText("Not a specification: " + e.getMessage());
		}
	}

	/**
	 * A parser that reports errors only by throwing them, not on the console.
	 */
	private DocumentBuilder parser() throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return builder;
	}

	private Specification read(Document doc) {
		Specification s = new Specification();
		NodeList bmscs = doc.getElementsByTagName("bmsc");
		for (int b = 0; b < bmscs.getLength(); b++) {
			Element belem = (Element) bmscs.item(b);
			BMSC bmsc = new BMSC(belem.getAttribute("name"));
			NodeList children = belem.getChildNodes();
			for (int c = 0; c < children.getLength(); c++) {
				if (!(children.item(c) instanceof Element))
					continue;
				Element child = (Element) children.item(c);
				if (child.getTagName().equals("instance"))
					addInstance(bmsc, child.getAttribute("name"));
				if (child.getTagName().equals("message")) {
					addInstance(bmsc, child.getAttribute("from"));
					addInstance(bmsc, child.getAttribute("to"));
					bmsc.addLink(new Link(child.getAttribute("name"), child.getAttribute("from"), child.getAttribute("to")));
				}
			}
			s.addBMSC(bmsc);
		}
		NodeList transitions = doc.getElementsByTagName("transition");
		for (int t = 0; t < transitions.getLength(); t++) {
			Element telem = (Element) transitions.item(t);
			Transition trans = new Transition(telem.getAttribute("from"), telem.getAttribute("to"));
			BMSC target = getBMSC(s, trans.getTo());
			if (target != null) {
				for (Iterator l = target.getLinks().iterator(); l.hasNext();)
					trans.getOutputs().add(((Link) l.next()).getName());
			}
			s.getHMSC().addTransition(trans);
		}
		return s;
	}

	private void addInstance(BMSC bmsc, String name) {
		for (Iterator i = bmsc.getInstances().iterator(); i.hasNext();) {
			if (((Instance) i.next()).getName().equals(name))
				return;
		}
		bmsc.addInstance(new Instance(name));
	}

	private BMSC getBMSC(Specification s, String name) {
		for (Iterator b = s.getBMSCs().iterator(); b.hasNext();) {
			BMSC bmsc = (BMSC) b.next();
			if (bmsc.getName().equals(name))
				return bmsc;
		}
		return null;
	}

	private String toXML(Specification s) {
		StringBuffer xml = new StringBuffer("<specification>\n");
		for (Iterator b = s.getBMSCs().iterator(); b.hasNext();) {
			BMSC bmsc = (BMSC) b.next();
			xml.append("\t<bmsc name=\"" + esc(bmsc.getName()) + "\">\n");
			for (Iterator i = bmsc.getInstances().iterator(); i.hasNext();)
				xml.append("\t\t<instance name=\"" + esc(((Instance) i.next()).getName()) + "\"/>\n");
			for (Iterator l = bmsc.getLinks().iterator(); l.hasNext();) {
				Link link = (Link) l.next();
				xml.append("\t\t<message name=\"" + esc(link.getName()) + "\" from=\"" + esc(link.getFrom())
						+ "\" to=\"" + esc(link.getTo()) + "\"/>\n");
			}
			xml.append("\t</bmsc>\n");
		}
		xml.append("\t<hmsc>\n");
		for (Iterator t = s.getHMSC().getTransitions().iterator(); t.hasNext();) {
			Transition trans = (Transition) t.next();
			xml.append("\t\t<transition from=\"" + esc(trans.getFrom()) + "\" to=\"" + esc(trans.getTo()) + "\"/>\n");
		}
		xml.append("\t</hmsc>\n</specification>\n");
		return xml.toString();
	}

	private String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String describe(Specification s) {
		StringBuffer text = new StringBuffer();
		for (Iterator b = s.getBMSCs().iterator(); b.hasNext();) {
			BMSC bmsc = (BMSC) b.next();
			text.append("bMSC " + bmsc.getName() + "\n  instances:");
			for (Iterator i = bmsc.getInstances().iterator(); i.hasNext();)
				text.append(" " + ((Instance) i.next()).getName());
			text.append("\n");
			for (Iterator l = bmsc.getLinks().iterator(); l.hasNext();) {
				Link link = (Link) l.next();
				text.append("  " + link.getFrom() + " -> " + link.getTo() + " : " + link.getName() + "\n");
			}
		}
		text.append("hMSC\n");
		for (Iterator t = s.getHMSC().getTransitions().iterator(); t.hasNext();) {
			Transition trans = (Transition) t.next();
			text.append("  " + trans.getFrom() + " -> " + trans.getTo() + "\n");
		}
		return text.toString();
	}

	/**
	 * The FSP action of a message: from.to.action_operation, lower case, the form
	 * MscFSP2WSCDL.fspAction2BPELAction reads. A name "m,reply_getQuote" (text after the last comma
	 * read as action_operation) gives action reply and operation getquote; any other name is the
	 * operation of an invoke. Example: "order" from Client to Shop gives client.shop.invoke_order.
	 */
	private String label(Link link) {
		String operation = link.getName();
		String action = "invoke";
		int comma = operation.lastIndexOf(",");
		if (comma >= 0) {
			operation = operation.substring(comma + 1);
			int underscore = operation.lastIndexOf("_");
			if (underscore > 0) {
				action = operation.substring(0, underscore);
				operation = operation.substring(underscore + 1);
			}
		}
		return ident(link.getFrom(), "") + "." + ident(link.getTo(), "") + "." + ident(action, "") + "_"
				+ ident(operation, "_");
	}

	/**
	 * Lower case, keeping only letters, digits and the characters in keep.
	 */
	private String ident(String s, String keep) {
		StringBuffer id = new StringBuffer();
		for (int c = 0; c < s.length(); c++) {
			char ch = Character.toLowerCase(s.charAt(c));
			if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || keep.indexOf(ch) >= 0)
				id.append(ch);
		}
		return id.toString();
	}

	/**
	 * One process per instance (its name upper case, letters and digits only) and
	 * ||ArchitectureModel composing them. An instance's process runs its messages of a bMSC in time
	 * order, then endAction, which all instances share, then the hMSC successors of that bMSC as a
	 * choice (the successors of "init" at the start). A bMSC with no successor ends in END. Each
	 * process is made deterministic (subset construction), so an instance whose branches begin
	 * with the same action does not commit to one before the others do. Returns "" for a missing
	 * specification or one without instances.
	 */
	private String synthesise(Specification s) {
		if (s == null)
			return "";
		List names = new LinkedList();
		for (Iterator b = s.getBMSCs().iterator(); b.hasNext();) {
			for (Iterator i = ((BMSC) b.next()).getInstances().iterator(); i.hasNext();) {
				String name = ((Instance) i.next()).getName();
				if (!names.contains(name))
					names.add(name);
			}
		}
		if (names.isEmpty())
			return "";
		String fsp = "";
		String composition = "";
		for (Iterator n = names.iterator(); n.hasNext();) {
			String name = (String) n.next();
			String process = ident(name, "").toUpperCase();
			fsp += component(s, name, process) + "\n";
			composition += (composition.length() > 0 ? " || " : "") + process;
		}
		return fsp + "||ArchitectureModel = (" + composition + ").\n";
	}

	/**
	 * States of the instance before determinising: "init", or "b,k" for bMSC number b after k
	 * actions of the instance's body there (its messages and endAction); "b,k" with k the body's
	 * length is the point after the bMSC, where its successors are chosen.
	 */
	private String component(Specification s, String instance, String process) {
		List bmscs = s.getBMSCs();
		List bodies = new LinkedList();
		for (Iterator b = bmscs.iterator(); b.hasNext();) {
			List body = new LinkedList();
			for (Iterator l = ((BMSC) b.next()).getLinks().iterator(); l.hasNext();) {
				Link link = (Link) l.next();
				if (link.getFrom().equals(instance) || link.getTo().equals(instance))
					body.add(label(link));
			}
			body.add("endAction");
			bodies.add(body);
		}
		TreeSet start = new TreeSet();
		start.add("init");
		List order = new LinkedList();
		order.add(start);
		Map movesOf = new LinkedHashMap();
		for (int next = 0; next < order.size(); next++) {
			TreeSet states = (TreeSet) order.get(next);
			Map moves = new LinkedHashMap();
			for (Iterator st = states.iterator(); st.hasNext();) {
				String state = (String) st.next();
				String from = "init";
				if (!state.equals("init")) {
					int b = Integer.parseInt(state.substring(0, state.indexOf(",")));
					int k = Integer.parseInt(state.substring(state.indexOf(",") + 1));
					List body = (List) bodies.get(b);
					if (k < body.size()) {
						addMove(moves, (String) body.get(k), b + "," + (k + 1));
						continue;
					}
					from = ((BMSC) bmscs.get(b)).getName();
				}
				for (Iterator t = s.getHMSC().getTransitions().iterator(); t.hasNext();) {
					Transition trans = (Transition) t.next();
					if (!trans.getFrom().equals(from))
						continue;
					for (int b = 0; b < bmscs.size(); b++) {
						if (((BMSC) bmscs.get(b)).getName().equals(trans.getTo()))
							addMove(moves, (String) ((List) bodies.get(b)).get(0), b + ",1");
					}
				}
			}
			movesOf.put(states.toString(), moves);
			for (Iterator m = moves.values().iterator(); m.hasNext();) {
				TreeSet target = (TreeSet) m.next();
				if (!order.contains(target))
					order.add(target);
			}
		}
		// States without moves become END where they are reached; the others are named in order.
		Map stateNames = new LinkedHashMap();
		for (Iterator o = order.iterator(); o.hasNext();) {
			String key = o.next().toString();
			if (stateNames.isEmpty())
				stateNames.put(key, process);
			else if (!((Map) movesOf.get(key)).isEmpty())
				stateNames.put(key, process + "_N" + stateNames.size());
		}
		String fsp = "";
		for (Iterator o = stateNames.keySet().iterator(); o.hasNext();) {
			String key = (String) o.next();
			Map moves = (Map) movesOf.get(key);
			String choice = "";
			for (Iterator m = moves.keySet().iterator(); m.hasNext();) {
				String action = (String) m.next();
				String target = moves.get(action).toString();
				choice += (choice.length() > 0 ? " | " : "") + action + " -> "
						+ (stateNames.containsKey(target) ? stateNames.get(target) : "END");
			}
			fsp += (fsp.length() > 0 ? ",\n\t" : "") + stateNames.get(key) + " = "
					+ (choice.length() > 0 ? "(" + choice + ")" : "END");
		}
		return fsp + ".";
	}

	private void addMove(Map moves, String action, String target) {
		if (!moves.containsKey(action))
			moves.put(action, new TreeSet());
		((TreeSet) moves.get(action)).add(target);
	}
}

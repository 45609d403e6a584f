/*
 * Turns a WS-CDL package into FSP text. loadDoc parses the document and finds the package element.
 * toFSP then collects role names and picks the root choreography. For each role it builds a Graph
 * through build, buildChildren, buildInteraction and interleave (label -1 for silent steps), makes
 * it deterministic with determinise and closure, and prints it with writeRole. labels and warnings
 * are shared by all roles, so a label has one index in every automaton and each warning is written
 * once. loadDoc must succeed before toFSP; without output streams, text goes to System.out.
 */
package ic.doc.ltsa.ws;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class transforms a WS-CDL package into a FSP model: one process per role, holding that
 * role's share of the root choreography, and the composition <PACKAGE>_CDLModel of all of
 * them. An interaction gives the labels bpel2fsp gives an invoke and its reply
 * (partner1_partner2_action_operation), so the two roles of an exchange share each label and
 * synchronise on it.
 */
public class WSCDL2FSP {

	// WS-CDL DOM (XML parser)
	private Document cdlDoc = null;

	// The element named by loadDoc's rootElement
	private Element packageNode = null;

	// Package name, upper case, as it prefixes the _CDLModel composition
	private String packageName = "";

	// Why the last loadDoc found no package
	private String loadError = "";

	// Role names in document order: role types first, then roles only named by an interaction
	private LinkedList roles = new LinkedList();

	// Action labels; role graphs and automata refer to them by index
	private ArrayList labels = new ArrayList();

	// Choreographies being inlined by perform, to stop a recursive perform
	private LinkedList performStack = new LinkedList();

	// Warnings, each reported once however many roles meet it
	private LinkedList warnings = new LinkedList();

	// Output stream for FSP model
	private OutputStream outFSPStream = null;

	// Output stream for messages (error and general messages)
	private OutputStream outStream = null;

	// Elements a choreography holds that are not activities
	private static final String NOT_ACTIVITIES = " description relationship variableDefinitions choreography exceptionBlock finalizerBlock ";

	/**
	 * A role's behaviour as a graph: states are numbers from 0, each edge is {from, label, to},
	 * and label -1 is a step with no visible action.
	 */
	private static class Graph {
		/**
		 * Count of states handed out; the next new state gets this number.
		 */
		int states = 0;
		ArrayList edges = new ArrayList();

		int newState() {
			return states++;
		}

		void add(int from, int label, int to) {
			edges.add(new int[] {from, label, to});
		}

		/** Edges by source state. */
		ArrayList[] out() {
			// Every edge must name states below states or the indexing here fails, which is why
			// the parallel case in build raises states before copying edges.
			ArrayList[] out = new ArrayList[states];
			for (int i = 0; i < states; i++)
				out[i] = new ArrayList();
			for (int i = 0; i < edges.size(); i++) {
				int[] e = (int[]) edges.get(i);
				out[e[0]].add(e);
			}
			return out;
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public void setFSPOutput(OutputStream os) {
		outFSPStream = os;
	}

	public void setOutput(OutputStream os) {
		outStream = os;
	}

	/***************************************************************************
	 * Parses a WS-CDL document and finds the element named rootElement in it.
	 * 
	 * @param source
	 *            a file name when isFilename, else the document text
	 * @return true when the element was found
	 **************************************************************************/
	public boolean loadDoc(String source, String rootElement, boolean isFilename) {

		// Cleared first so a failed load leaves no earlier package behind, and toFSP then reports
		// the new loadError.
		cdlDoc = null;
		packageNode = null;
		packageName = "";
		loadError = "";

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Not namespace-aware: names are matched without their prefix (see localName).
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Parse errors are thrown and reported below, not printed by the parser as well.
			db.setErrorHandler(new DefaultHandler());

			if (isFilename) {
				writeOutput("Loading WS-CDL Input: " + source);
				cdlDoc = db.parse(new File(source));
			} else {
				cdlDoc = db.parse(new InputSource(new StringReader(source)));
			}

			// All elements in document order; the first whose local name equals rootElement is
			// taken, wherever it is nested.
			NodeList all = cdlDoc.getElementsByTagName("*");
			for (int i = 0; i < all.getLength() && packageNode == null; i++) {
				if (localName(all.item(i)).equals(rootElement))
					packageNode = (Element) all.item(i);
			}

			if (packageNode == null) {
				loadError = "No " + rootElement + " element found.";
			} else {
				// E.g. name "travel-agent" becomes TRAVEL_AGENT.
				packageName = toProcessName(packageNode.getAttribute("name"));
			}
		} catch (Exception ex) {
			loadError = ex.getMessage();
		}

		if (loadError.length() > 0)
			writeOutput("ERROR: " + loadError);

		return packageNode != null;
	}

	/***************************************************************************
	 * Writes the FSP of the loaded package: one process per role and the composition
	 * ||<PACKAGE>_CDLModel of them all.
	 **************************************************************************/
	public void toFSP() {

		if (packageNode == null) {
			writeFSPOutput("// ERROR: no WS-CDL package loaded. " + loadError);
			return;
		}

		// Cleared so that repeated calls on one loaded package start afresh.
		roles.clear();
		labels.clear();
		warnings.clear();

		NodeList all = packageNode.getElementsByTagName("*");
		// Two passes, so that declared role types come first and roles only named by participate
		// follow, each once.
		for (int i = 0; i < all.getLength(); i++) {
			if (localName(all.item(i)).equals("roleType"))
				addRole(((Element) all.item(i)).getAttribute("name"));
		}
		for (int i = 0; i < all.getLength(); i++) {
			if (localName(all.item(i)).equals("participate")) {
				addRole(roleRef((Element) all.item(i), "from"));
				addRole(roleRef((Element) all.item(i), "to"));
			}
		}

		Element root = rootChoreography();

		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("// START WS-CDL Package: " + packageName);
		writeFSPOutput("// /////////////////////////////////////////////////////////////////");

		if (root == null)
			warn("no choreography found.");

		// Build each role's graph, then make it a deterministic automaton: what the role does
		// is what it sees, so a choice it takes no part in is no choice for it.
		ArrayList automata = new ArrayList();
		boolean needEnd = false;
		for (int r = 0; r < roles.size(); r++) {
			Graph g = new Graph();
			int start = g.newState();
			int end = start;
			// Reset for each role and seeded with the root's name, so a perform of the root itself
			// is reported as recursive.
			performStack.clear();
			if (root != null) {
				performStack.add(root.getAttribute("name"));
				// Every role walks the whole root choreography; an interaction it takes no part in
				// adds no edge for it, leaving only silent steps.
				end = buildChildren(root, (String) roles.get(r), g, start);
			}
			Object[] a = determinise(g, start, end);
			automata.add(a);
			ArrayList moves = (ArrayList) a[0];
			boolean[] finals = (boolean[]) a[1];
			// A final state that still has moves is one where the role may either end or go on.
			for (int s = 0; s < finals.length; s++) {
				if (finals[s] && !((TreeMap) moves.get(s)).isEmpty())
					needEnd = true;
			}
		}

		// FSP has no choice between an action and END. When a role may end or go on (its part
		// of a choice or a repeat is the last thing it does), every role ends with one shared
		// action instead, so all of them end together.
		int endLabel = -1;
		if (needEnd) {
			// The index after every interaction label, named after the package: package TRAVEL
			// gives travel_end.
			endLabel = labels.size();
			labels.add(packageName.toLowerCase() + "_end");
		}

		// Written only after all roles are built, when the warnings gathered while building are
		// complete.
		for (int i = 0; i < warnings.size(); i++) {
			writeOutput("WARNING: " + warnings.get(i));
			writeFSPOutput("// WARNING: " + warnings.get(i));
		}

		String composition = "";
		LinkedList names = new LinkedList();
		for (int r = 0; r < roles.size(); r++) {
			String name = toProcessName((String) roles.get(r));
			// Role names that are equal in upper case, or are END, STOP or ERROR, get a number.
			String unique = name;
			// Roles buyer and Buyer both give BUYER, so the second becomes BUYER2; a role named
			// end becomes END2.
			for (int n = 2; names.contains(unique) || unique.equals("END") || unique.equals("STOP") || unique.equals("ERROR"); n++)
				unique = name + n;
			names.add(unique);

			writeFSPOutput("\n// Role: " + roles.get(r));
			writeRole(unique, (Object[]) automata.get(r), endLabel);
			composition = composition + (r > 0 ? " || " : "") + unique;
		}

		if (roles.size() > 0) {
			// E.g. roles BUYER and SELLER in package TRAVEL give ||TRAVEL_CDLModel = (BUYER ||
			// SELLER).
			writeFSPOutput("\n||" + packageName + "_CDLModel = (" + composition + ").");
		} else {
			writeOutput("WARNING: no role types found, no " + packageName + "_CDLModel written.");
		}

		writeFSPOutput("// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("// END WS-CDL Package: " + packageName);
		writeFSPOutput("// /////////////////////////////////////////////////////////////////");
	}

	/***************************************************************************
	 * Translates the activity children of a node, one after the other, into the graph of one
	 * role, starting at state start.
	 * 
	 * @return the state reached at the end
	 **************************************************************************/
	private int buildChildren(Node node, String role, Graph g, int start) {

		int end = start;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Non-activity children are skipped, and isActivity records a warning for unknown
			// ones.
			if (isActivity(children.item(i)))
				end = build(children.item(i), role, g, end);
		}
		return end;
	}

	/***************************************************************************
	 * Translates one activity into the graph of one role. Edges are only added out of start and
	 * out of new states, so activities that share a start state (the branches of a choice) stay
	 * apart.
	 * 
	 * @return the state reached at the end
	 **************************************************************************/
	private int build(Node node, String role, Graph g, int start) {

		String name = localName(node);
		Element e = (Element) node;
		int end = start;

		if (name.equals("sequence")) {
			end = buildChildren(node, role, g, start);

		} else if (name.equals("choice")) {
			// Each branch starts at start, and its end is joined to this shared end by a silent
			// step; a choice with no activity children is just one silent step.
			end = g.newState();
			boolean hasbranch = false;
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (isActivity(children.item(i))) {
					g.add(build(children.item(i), role, g, start), -1, end);
					hasbranch = true;
				}
			}
			if (!hasbranch)
				g.add(start, -1, end);

		} else if (name.equals("parallel")) {
			// The branches interleave: the product of their graphs is put in this one.
			Graph p = new Graph();
			// p starts as one state that is both start and end; each branch is built into its own
			// graph from state 0 and folded into p by interleave.
			int pend = p.newState();
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (isActivity(children.item(i))) {
					Graph b = new Graph();
					int bend = build(children.item(i), role, b, b.newState());
					Graph q = new Graph();
					pend = interleave(p, pend, b, bend, q);
					p = q;
				}
			}
			// Copies p into g past its last state: with 5 states in g and 4 in p, p's state 2
			// becomes 7. states is raised before the edges are added.
			int offset = g.states;
			g.states = g.states + p.states;
			for (int i = 0; i < p.edges.size(); i++) {
				int[] pe = (int[]) p.edges.get(i);
				g.add(pe[0] + offset, pe[1], pe[2] + offset);
			}
			// A silent step leads from start into the copy's state 0.
			g.add(start, -1, offset);
			end = pend + offset;

		} else if (name.equals("workunit")) {
			// A guard that need not block makes the work unit optional; a repeat that is not
			// false leads from its end back to its start.
			String guard = e.getAttribute("guard").trim();
			// guard="x" without block="true" makes the unit optional; a guard of "true" or
			// "true()", or an empty one, does not.
			boolean optional = guard.length() > 0 && !isTrue(guard) && !isTrue(e.getAttribute("block"));
			String repeat = e.getAttribute("repeat").trim();
			boolean repeats = repeat.length() > 0 && !repeat.equals("false") && !repeat.equals("false()");

			// The body starts at a fresh head, not at start, so a repeat loops back into this unit
			// only and never into sibling choice branches that share start.
			int head = g.newState();
			g.add(start, -1, head);
			int bodyend = buildChildren(node, role, g, head);
			// A fresh end where the body's end meets the skip from head of an optional unit.
			end = g.newState();
			g.add(bodyend, -1, end);
			if (repeats)
				g.add(bodyend, -1, head);
			if (optional)
				g.add(head, -1, end);

		} else if (name.equals("interaction")) {
			end = buildInteraction(e, role, g, start);

		} else if (name.equals("perform")) {
			// E.g. "tns:Sub" is looked up as Sub. Its children are inlined at start, and
			// performStack is popped afterwards, so a later perform of it is allowed.
			String chorname = stripPrefix(e.getAttribute("choreographyName"));
			Element chor = findChoreography(chorname);
			if (chor == null) {
				warn("perform of unknown choreography " + chorname + " skipped.");
			} else if (performStack.contains(chorname)) {
				warn("recursive perform of choreography " + chorname + " skipped.");
			} else {
				performStack.addLast(chorname);
				end = buildChildren(chor, role, g, start);
				performStack.removeLast();
			}
		}
		// assign, silentAction, noAction and finalize have no visible action: end stays start.

		return end;
	}

	/***************************************************************************
	 * An interaction in which the role takes part gives one action per exchange, in document
	 * order: a request from the from-role to the to-role is from_to_invoke_operation, a respond
	 * is to_from_reply_operation (the invoke reversed, as bpel2fsp writes an invoke's reply).
	 * Without exchanges it is a single request. Other roles skip it.
	 **************************************************************************/
	private int buildInteraction(Element interaction, String role, Graph g, int start) {

		Element participate = null;
		LinkedList exchanges = new LinkedList();
		NodeList children = interaction.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String childname = localName(children.item(i));
			// With several participate elements, the last one wins.
			if (childname.equals("participate"))
				participate = (Element) children.item(i);
			// Exchanges keep document order; any action value other than respond gives the request
			// label.
			if (childname.equals("exchange"))
				exchanges.add(((Element) children.item(i)).getAttribute("action").trim());
		}

		// Without participate both sides are empty, and as addRole never records an empty role,
		// every role then skips the interaction.
		String from = participate == null ? "" : roleRef(participate, "from");
		String to = participate == null ? "" : roleRef(participate, "to");
		String operation = interaction.getAttribute("operation");
		// The interaction's name is used as operation when it has no operation attribute.
		if (operation.length() == 0)
			operation = interaction.getAttribute("name");

		if (participate == null)
			warn("interaction " + interaction.getAttribute("name") + " has no participate element, skipped.");
		if (!role.equals(from) && !role.equals(to))
			return start;

		// An interaction with no exchange elements still synchronises its two roles on one request
		// action.
		if (exchanges.isEmpty())
			exchanges.add("request");

		int end = start;
		for (int i = 0; i < exchanges.size(); i++) {
			// toLabel lowers the parts first: roles Buyer and Seller with operation getQuote enter
			// as buyer, seller and getquote.
			wsaction wsa = new wsaction("invoke", toLabel(from), toLabel(to), toLabel(operation), "", "");
			if (exchanges.get(i).equals("respond"))
				wsa.reverse();

			String label = wsa.toString();
			// Labels are shared across roles, so both roles of an exchange get the same index
			// here.
			if (!labels.contains(label))
				labels.add(label);

			// Each exchange is a new state chained after the last, so a request then a respond
			// take two steps.
			int next = g.newState();
			g.add(end, labels.indexOf(label), next);
			end = next;
		}
		return end;
	}

	/***************************************************************************
	 * The interleaving of two graphs that start at state 0, written into an empty graph, which
	 * then starts at state 0 too.
	 * 
	 * @return the end state in the new graph
	 **************************************************************************/
	private int interleave(Graph a, int aend, Graph b, int bend, Graph into) {

		ArrayList[] aout = a.out();
		ArrayList[] bout = b.out();
		HashMap index = new HashMap();
		LinkedList pairs = new LinkedList();

		// Product states are keyed i * b.states + j, unique because j < b.states: with b having 3
		// states, pair (2, 1) is key 7.
		pairs.add(new int[] {0, 0});
		index.put(Integer.valueOf(0), Integer.valueOf(into.newState()));

		// Breadth-first from (0, 0): each pair gets its number in into when first reached, and
		// every edge of a or b moves one side while the other stays.
		while (!pairs.isEmpty()) {
			int[] pair = (int[]) pairs.removeFirst();
			int from = ((Integer) index.get(Integer.valueOf(pair[0] * b.states + pair[1]))).intValue();
			for (int side = 0; side < 2; side++) {
				ArrayList moves = side == 0 ? aout[pair[0]] : bout[pair[1]];
				for (int i = 0; i < moves.size(); i++) {
					int[] e = (int[]) moves.get(i);
					int[] next = side == 0 ? new int[] {e[2], pair[1]} : new int[] {pair[0], e[2]};
					Integer key = Integer.valueOf(next[0] * b.states + next[1]);
					if (!index.containsKey(key)) {
						index.put(key, Integer.valueOf(into.newState()));
						pairs.add(next);
					}
					into.add(from, e[1], ((Integer) index.get(key)).intValue());
				}
			}
		}
		// The end is the pair made of both branch ends.
		return ((Integer) index.get(Integer.valueOf(aend * b.states + bend))).intValue();
	}

	/***************************************************************************
	 * Subset construction over the steps without a visible action.
	 * 
	 * @return {ArrayList of TreeMap label -> state, boolean[] finals}; state 0 is the start
	 **************************************************************************/
	private Object[] determinise(Graph g, int start, int end) {

		ArrayList[] out = g.out();
		ArrayList sets = new ArrayList();
		HashMap index = new HashMap();
		ArrayList moves = new ArrayList();

		// The start set is the closure of start over silent steps.
		TreeSet first = new TreeSet();
		first.add(Integer.valueOf(start));
		first = closure(first, out);
		sets.add(first);
		// Sets are keyed by their text; a TreeSet prints sorted, e.g. [0, 2, 5], so equal sets
		// share a key.
		index.put(first.toString(), Integer.valueOf(0));

		// sets grows inside the loop, which stops once no move reaches a new set.
		for (int i = 0; i < sets.size(); i++) {
			TreeMap targets = new TreeMap();
			for (Object s : (TreeSet) sets.get(i)) {
				ArrayList edges = out[((Integer) s).intValue()];
				for (int j = 0; j < edges.size(); j++) {
					int[] e = (int[]) edges.get(j);
					// Only visible labels make moves here; silent steps are folded in by closure.
					if (e[1] >= 0) {
						Integer label = Integer.valueOf(e[1]);
						if (!targets.containsKey(label))
							targets.put(label, new TreeSet());
						((TreeSet) targets.get(label)).add(Integer.valueOf(e[2]));
					}
				}
			}
			TreeMap statemoves = new TreeMap();
			for (Object o : targets.entrySet()) {
				Map.Entry t = (Map.Entry) o;
				TreeSet next = closure((TreeSet) t.getValue(), out);
				if (!index.containsKey(next.toString())) {
					index.put(next.toString(), Integer.valueOf(sets.size()));
					sets.add(next);
				}
				// Each label leads to exactly one set, which is what makes the result
				// deterministic.
				statemoves.put(t.getKey(), index.get(next.toString()));
			}
			moves.add(statemoves);
		}

		boolean[] finals = new boolean[sets.size()];
		// A set is final when it holds the graph's end state.
		for (int i = 0; i < finals.length; i++)
			finals[i] = ((TreeSet) sets.get(i)).contains(Integer.valueOf(end));

		return new Object[] {moves, finals};
	}

	/**
	 * Grows and returns the given set, adding every state reachable by silent steps; set.add is
	 * false for known states, so silent loops from a repeat end.
	 */
	private TreeSet closure(TreeSet set, ArrayList[] out) {

		LinkedList todo = new LinkedList(set);
		while (!todo.isEmpty()) {
			ArrayList edges = out[((Integer) todo.removeFirst()).intValue()];
			for (int j = 0; j < edges.size(); j++) {
				int[] e = (int[]) edges.get(j);
				if (e[1] < 0 && set.add(Integer.valueOf(e[2])))
					todo.add(Integer.valueOf(e[2]));
			}
		}
		return set;
	}

	/***************************************************************************
	 * Writes one role's automaton as a process with local definitions NAME_1, NAME_2, ...
	 * A final state with nothing to do is END; with endLabel set, every final state offers
	 * that action to END instead.
	 **************************************************************************/
	private void writeRole(String name, Object[] automaton, int endLabel) {

		ArrayList moves = (ArrayList) automaton[0];
		boolean[] finals = (boolean[]) automaton[1];
		String[] statenames = new String[finals.length];
		int local = 1;

		for (int s = 0; s < finals.length; s++) {
			TreeMap m = (TreeMap) moves.get(s);
			// The end action is put into the automaton's own map, with -1 as target, which prints
			// as END below.
			if (finals[s] && endLabel >= 0)
				m.put(Integer.valueOf(endLabel), Integer.valueOf(-1));
			// No moves means END when final, else STOP. Otherwise state 0 takes the process name
			// and the rest are numbered in state order: states 0, 1 (final, no moves), 2 give
			// NAME, END, NAME_1.
			if (m.isEmpty())
				statenames[s] = finals[s] ? "END" : "STOP";
			else
				statenames[s] = s == 0 ? name : name + "_" + (local++);
		}

		// A start with no move makes the whole role END or STOP.
		if (((TreeMap) moves.get(0)).isEmpty()) {
			writeFSPOutput(name + " = " + statenames[0] + ".");
			return;
		}

		String definition = "";
		for (int s = 0; s < finals.length; s++) {
			TreeMap m = (TreeMap) moves.get(s);
			// END and STOP are FSP's own processes, so those states need no definition.
			if (m.isEmpty())
				continue;
			if (definition.length() > 0)
				definition = definition + ",\n\t";
			definition = definition + statenames[s] + " = (";
			String sep = "";
			for (Object o : m.entrySet()) {
				Map.Entry t = (Map.Entry) o;
				int target = ((Integer) t.getValue()).intValue();
				// Choices are listed in ascending label index, the TreeMap's key order.
				definition = definition + sep + labels.get(((Integer) t.getKey()).intValue()) + " -> " + (target < 0 ? "END" : statenames[target]);
				sep = " | ";
			}
			definition = definition + ")";
		}
		writeFSPOutput(definition + ".");
	}

	/***************************************************************************
	 * The root choreography: the one marked root="true", else the package's first.
	 **************************************************************************/
	private Element rootChoreography() {

		Element first = null;
		NodeList all = packageNode.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (localName(all.item(i)).equals("choreography")) {
				// The first choreography marked root wins, wherever it sits in the package; later
				// ones are not looked at.
				if (isTrue(((Element) all.item(i)).getAttribute("root")))
					return (Element) all.item(i);
				if (first == null)
					first = (Element) all.item(i);
			}
		}
		return first;
	}

	private Element findChoreography(String name) {

		NodeList all = packageNode.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			// Exact name match, after the caller strips any prefix; the first such choreography is
			// used.
			if (localName(all.item(i)).equals("choreography") && ((Element) all.item(i)).getAttribute("name").equals(name))
				return (Element) all.item(i);
		}
		return null;
	}

	/**
	 * The role a participate element names on one side ("from" or "to"): fromRoleTypeRef and
	 * toRoleTypeRef, or fromRole and toRole as earlier drafts of WS-CDL wrote them.
	 */
	private String roleRef(Element participate, String side) {

		String ref = participate.getAttribute(side + "RoleTypeRef");
		if (ref.length() == 0)
			ref = participate.getAttribute(side + "Role");
		// E.g. fromRoleTypeRef="tns:Buyer" gives Buyer; fromRole is read only when the first
		// attribute is empty.
		return stripPrefix(ref.trim());
	}

	private void addRole(String role) {
		if (role.length() > 0 && !roles.contains(role))
			roles.add(role);
	}

	private boolean isActivity(Node node) {
		// Spaces around the name make indexOf match whole names only. Unknown names are recorded
		// as warnings and skipped, because warn returns false.
		return node.getNodeType() == Node.ELEMENT_NODE && NOT_ACTIVITIES.indexOf(" " + localName(node) + " ") < 0
				&& (isKnownActivity(localName(node)) || !warn(localName(node) + " is not a WS-CDL activity, skipped."));
	}

	private boolean isKnownActivity(String name) {
		return " sequence parallel choice workunit interaction perform assign silentAction noAction finalize ".indexOf(" " + name + " ") >= 0;
	}

	/** Always false, so isActivity can skip an unknown element after reporting it. */
	private boolean warn(String warning) {
		if (!warnings.contains(warning))
			warnings.add(warning);
		return false;
	}

	private boolean isTrue(String value) {
		return value.trim().equals("true") || value.trim().equals("true()");
	}

	/** An element's name without its namespace prefix. */
	private String localName(Node node) {
		return stripPrefix(node.getNodeName());
	}

	private String stripPrefix(String name) {
		// With no colon, indexOf gives -1 and the whole name is kept; "cdl:sequence" gives
		// sequence.
		return name.substring(name.indexOf(':') + 1);
	}

	/** Lower case, with every character FSP does not allow in a label made '_'. */
	private String toLabel(String name) {
		// E.g. "Get-Quote" gives get_quote.
		return name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
	}

	/**
	 * Upper case, as bpel2fsp writes its process name, with every character FSP does not allow
	 * in a name made '_', and a P in front when it would not start with a letter.
	 */
	private String toProcessName(String name) {
		name = name.toUpperCase().replaceAll("[^A-Z0-9_]", "_");
		// E.g. "2pc" gives 2PC and then P2PC; an empty name gives P.
		if (name.length() == 0 || name.charAt(0) < 'A' || name.charAt(0) > 'Z')
			name = "P" + name;
		return name;
	}

	private void writeFSPOutput(String strOut) {
		write(outFSPStream, strOut);
	}

	private void writeOutput(String strOut) {
		write(outStream, strOut);
	}

	/**
	 * Without a stream the text goes to System.out. Each line gets a newline and is flushed at
	 * once.
	 */
	private void write(OutputStream os, String strOut) {
		try {
			if (os != null) {
				// getBytes uses the platform's default charset.
				os.write((strOut + "\n").getBytes());
				os.flush();
			} else
				System.out.println(strOut);
		} catch (Exception ex) {
			// A failed write is printed to System.err, and the caller carries on.
			ex.printStackTrace(System.err);
		}
	}
}

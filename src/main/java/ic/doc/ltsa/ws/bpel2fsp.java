package ic.doc.ltsa.ws;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringBufferInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class transforms BPEL4WS (extracting required infromation for Analysis
 * proposes) into a FSP model.
 */
public class bpel2fsp {


    // BPEL DOM (XML parser)
	private Document bpelDoc = null;
	
    // Process node list
	private NodeList processlist = null;

    // The current processnode
	private Node currentprocessnode = null;

    // List of compositions
	private LinkedList CompositionList = null;

    // List of variable value evaluation nodes
	private LinkedList cvEvalList = null;

    // List of warnings
	private LinkedList WarningList = null;

    // List of case nodes
	private LinkedList CaseList = null;

    // List of alphabets
	private LinkedList AlphabetList = null;

    // List of assign value
	private HashMap AssignValueList = null;

    // List of actions
	private LinkedList ActionList = null;

    // List of links
	private LinkedList LinksList = null;

    // List of constructs (control structures)
	private LinkedList constructList = null;

    // List of scopes
	private LinkedList ScopeList = null;

    // List of switches
	private LinkedList SwitchList = null;

    // List of fault handlers
	private LinkedList FaultHanderList = null;

    // List of assignments
	private LinkedList AssignList = null;

    // List of pick constructs
	private LinkedList PickList = null;

    // List of variables
	private LinkedList variableList = null;

    // List of all Process Partners retrieved from the input model
	private HashMap ProcessPartnersList = null;

    // List of actions per process
	private HashMap ProcessActionList = null;

    // Service Link Type counter
	private int serviceLinkTypeCounter = 0;

    // List of FSP process and their respective models
	private HashMap FSPProcessList = null;

    // List of FSP process and their respective models
	private HashMap processList = null;

	// Output stream for FSP model
	private OutputStream outFSPStream = null;

	// Output stream for messages (error and general messages)
	private OutputStream outStream = null;


    // Unique ID counter for flow constructs
	private int flowIDCounter = 1;

    // Unique ID counter for while constructs
	private int whileIDCounter = 1;

    // Unique ID counter for sequence constructs
	private int sequenceIDCounter = 1;

    // Unique ID counter for assignment constructs
	private int assignIDCounter = 1;

    // Unique ID counter for action constructs
	private int actionID = 1;

    // Unique ID counter for case constructs
	private int caseCounter = 0;

    // Unique ID counter for switch constructs
	private int switchCounter = 0;

    // Unique ID counter for throw constructs
	private int throwCounter = 0;
	
    // Store the current partner name for a BPEL process
	private String tempPortPartner;

    // Flag for BPEL scope
	private boolean withinScope = false;

    // The name of the current scope
	private String currentScopeName = "";

    // Flag to indicate that a process has a fault handler defined
	private boolean hasFaultHandler = false;


    // BPEL process name
	public String strBPELProcessName = "";

	
	/**
	 * Kept in a Vector that is copied on every change; see addCellEditorListener.
	 */
	private transient Vector cellEditorListeners;

	
    // FSP definition of Architecture model
	private String ArchitectureModelName = "BPELArchitectureModel";

    // FSP Composition name
	private String CompositionName = "";

    // FSP definition for property specification
	private String PropertySpec = "PropSpecBPEL";

	
	public String getArchitectureModelName() {
		return ArchitectureModelName;
	}
	
	public String getCompositionName() {
		return CompositionName;
	}

	public String getPropertySpec() {
		return PropertySpec;
	}

	/**
	 * FSPProcessList stays null until loadFSP reads a file, and both output streams start null, so
	 * writes go to System.out.
	 */
	public bpel2fsp() {
	
		CompositionList = new LinkedList();
		CaseList = new LinkedList();
		AlphabetList = new LinkedList();
		
		AssignValueList = new HashMap();
		ActionList = new LinkedList();
		LinksList = new LinkedList();
		ScopeList = new LinkedList();
		SwitchList = new LinkedList();
		FaultHanderList = new LinkedList();
		constructList = new LinkedList();
		PickList = new LinkedList();
		ProcessPartnersList = new HashMap();
		ProcessActionList = new HashMap();
		
		variableList = new LinkedList();
		AssignList = new LinkedList();
		cvEvalList = new LinkedList();
		
	}

	/***************************************************************************
	 * Return current BPEL process's ActionList
	 * 
	 * @return ActionList the action list of the current BPEL process
	 **************************************************************************/
	public LinkedList getActionList() {
		return ActionList;
	}

	/***************************************************************************
	 * Return selected BPEL process's ActionList
	 * 
	 * @return the action list stored for the process, or null if none
	 **************************************************************************/
	public LinkedList getActionListByProcessName(String processname) {

		LinkedList aprocessActionList = null;

		// Only processes translated with translateToFSP(true) are stored, keyed by upper-case
		// process name; null for any other name.
		if (ProcessActionList.containsKey(processname))
			aprocessActionList = (LinkedList) ProcessActionList.get(processname);

		return aprocessActionList;
	}
		
	
	/***************************************************************************
	 * Return the value of Link from a particular BPEL Link in the LinkList
	 * 
	 * @param linkvalue
	 *            is the name of the BPEL Link
	 * @return value index of a particular BPEL Link in the LinkList
	 **************************************************************************/
	private int getLinkValue(String linkvalue) {

		// Returns -1 for a link not yet registered; callers add 1, so registered links count from
		// 1.
		int value = LinksList.indexOf(linkvalue);
		return value;
	}

	
	/***************************************************************************
	 * Return the value of an Assign value from a particular BPEL assign
	 * variable in the AssignValueList
	 * 
	 * @param variable
	 *            is the name of the BPEL assign variable
	 * @return value of a particular BPEL assign variable in the AssignValueList
	 *         list (HashMap)
	 **************************************************************************/
	private int getAssignValue(String variable, String assignvalue) {

		// Each distinct value gets a fixed index per variable, in the order first seen. Example:
		// for x, "true" gives 0, then "false" gives 1, and "true" again gives 0. Assign writes and
		// case, while and guard reads share these indices.
		if (!AssignValueList.containsKey(variable)) {
			AssignValueList.put(variable, new LinkedList());
		}

		LinkedList variableLinkedList = (LinkedList) AssignValueList.get(variable);

		if (!variableLinkedList.contains(assignvalue)) {
			variableLinkedList.add(assignvalue);
		}

		return variableLinkedList.indexOf(assignvalue);

	}
	
	/***************************************************************************
	 * Function to check whether the current DOM node is not a valid BPEL node.
	 * 
	 * @param currentNode
	 *            is the current DOM Node
	 * @return true if the node is a text node
	 **************************************************************************/
	private boolean isTextNode(Node currentNode) {

		boolean result = false;

		// Only "#text" counts; callers that also skip comments check "#comment" themselves.
		if (currentNode.getNodeName().equals("#text") )
			result = true;

		return result;
	}
	
	/***************************************************************************
	 * Function to report a warning on a BPEL node
	 * 
	 * @param currentNode
	 *            is the current DOM Node
	 * @param Warning
	 *           is warning string for the current BPEL node
	 **************************************************************************/
	private void reportNodeWarning(Node currentNode, String Warning){
		
		writeOutput("WARNING: Construct " + currentNode + " " + Warning);
	}
			
	
    /***************************************************************************
     * Function to translate a BPEL activity node into FSP - this function
     * determines what BPEL node is selected for translation and calls the
     * relevant function for translation.
     * 
     * @param currentNode
     *            is the current DOM Node
     * @param addAlphabet
     *            flag to indicate whether to add action labels to construct
     *            (i.e. applied only to constucs that are unnamed: sequence in
     *            while)
     * @return String containing FSP translation
     **************************************************************************/
    private String translateBPELNode(Node currentNode, boolean addAlphabet) {
		
		// The checks are separate ifs, but a node name equals at most one of them, so at most one
		// builder runs. Any other name, such as source, target, variables or #comment, yields an
		// empty string.
		String currentNodeString = "";
		Document bpelDoc = null;
		NodeList currentnodelist = null;

		// translate onMessage node
		if (currentNode.getNodeName().compareTo("onMessage") == 0) {
			currentNodeString = buildOnMessage(currentNode);
		}

		// translate catchAll enode
		if (currentNode.getNodeName().compareTo("catchAll") == 0) {
			currentNodeString = buildCatchFSP(currentNode, true);
		}

		// translate catch node 
		if (currentNode.getNodeName().compareTo("catch") == 0) {
			currentNodeString = buildCatchFSP(currentNode, true);
		}

		// translate faultHandlers node -- START ---------------------
		if (currentNode.getNodeName().compareTo("faultHandlers") == 0) {
			currentNodeString = buildFaultHandlersFSP(currentNode);
		}
		// translate faultHandlers node -- END -----------------------

		// translate scope node -- START ----------------------------
		if (currentNode.getNodeName().compareTo("scope") == 0) {
			currentNodeString = buildScopeFSP(currentNode);
		}
		// translate scope node -- END ------------------------------

		// translate link node -- START -----------------------------
		if (currentNode.getNodeName().compareTo("link") == 0) {
			currentNodeString = buildLinkFSP(currentNode);
		}
		// translate link node -- END -------------------------------

		// translate sequence node -- START -------------------------
		if (currentNode.getNodeName().compareTo("sequence") == 0) {
			currentNodeString = buildSequenceFSP(currentNode, true, addAlphabet);
		}
		// translate sequence node -- END ---------------------------

		// translate assign node -- START ---------------------------
		if (currentNode.getNodeName().compareTo("assign") == 0) {
			currentNodeString = buildAssignFSP(currentNode);
		}
		// translate assign node -- END ---------------------------

		// translate assignment node -- START ---------------------------
		if (currentNode.getNodeName().compareTo("assignment") == 0) {
			currentNodeString = buildAssignFSP(currentNode);
		}
		// translate assignment node -- END ---------------------------

		// translate wait node -- START ---------------------------
		if (currentNode.getNodeName().compareTo("wait") == 0) {
			currentNodeString = buildWaitFSP(currentNode);
		}
		// translate wait node -- END -----------------------------

		// translate receive node -- START ---------------------------
		if (currentNode.getNodeName().compareTo("receive") == 0) {
			currentNodeString = buildReceiveReplyFSP(currentNode);
		}
		// translate receive node -- END -----------------------------

		// translate reply node -- START ---------------------------
		if (currentNode.getNodeName().compareTo("reply") == 0) {
			currentNodeString = buildReceiveReplyFSP(currentNode);
		}
		// translate reply node -- END -----------------------------

		// translate flow node -- START
		// -----------------------------------------------
		if (currentNode.getNodeName().compareTo("flow") == 0) {

			currentNodeString = buildFlowFSP(currentNode);
		}
		// translate flow node -- END
		// -------------------------------------------------

		// translate while node -- START
		// -----------------------------------------------
		if (currentNode.getNodeName().compareTo("while") == 0) {
			currentNodeString = buildWhileFSP(currentNode);
		}
		// translate while node -- END
		// -------------------------------------------------

		// translate case node -- START
		// ---------------------------------------------
		if (currentNode.getNodeName().compareTo("case") == 0) {
			currentNodeString = buildCaseFSP(currentNode);
		}
		// translate case node -- END ---------------------------------------------

		// translate otherwise node -- START
		// ---------------------------------------------
		if (currentNode.getNodeName().compareTo("otherwise") == 0) {
			currentNodeString = buildCaseFSP(currentNode);
		}
		// translate otherwise node -- END ---------------------------------------------
       

		// translate switch node -- START ----------------------
		if (currentNode.getNodeName().compareTo("switch") == 0) {
			currentNodeString = buildSwitchFSP(currentNode);
		}
		// translate switch node -- END ------------------------

		// translate pick node -- START ----------------------
		if (currentNode.getNodeName().compareTo("pick") == 0) {
			currentNodeString = buildPickFSP(currentNode);
		}
		// translate pick node -- END ------------------------

		// translate throw node -- START ----------------------
		if (currentNode.getNodeName().compareTo("throw") == 0) {
			currentNodeString = buildThrow(currentNode);
		}
		// translate throw node -- END ------------------------

		// translate terminate node -- START ----------------------
		if (currentNode.getNodeName().compareTo("terminate") == 0) {
			currentNodeString = buildTerminate(currentNode);
		}
		// translate terminate node -- END ------------------------
		
		// translate invoke node -- START ---------------------------
		if (currentNode.getNodeName().compareTo("invoke") == 0) {
			currentNodeString = buildReceiveReplyFSP(currentNode);
		}
		// translate invoke node -- END -----------------------------

		// translate links node -- START --------------------------------
		if (currentNode.getNodeName().compareTo("links") == 0) {
            // Returns an empty string so the links element adds nothing to its parent's
            // composition. getElementsByTagName searches the whole document, not only this
            // element.
            currentNodeString = "";
			// get all link labels
			bpelDoc = currentNode.getOwnerDocument();
			currentnodelist = bpelDoc.getElementsByTagName("link");
			writeFSPOutput("// Links start");

			for (int loop = 0; loop < currentnodelist.getLength(); loop++) {
				// check whether it is a link node
                if (currentnodelist.item(loop).getNodeName().compareTo("link") == 0) {
					// Links must be registered here before any activity's source or target calls
					// getLinkValue; an unregistered link is numbered 0. The return value is not
					// used because buildLinkFSP returns an empty string.
					this.translateBPELNode(currentnodelist.item(loop), false);
				}
			}

			writeFSPOutput("// Links end");
		}

		return currentNodeString;
	}
	
    /***************************************************************************
     * Function to initialise all unique ID counters
     * 
     **************************************************************************/
	private void initCounters() {
		
		// caseCounter and switchCounter are not reset here, so their numbering carries on across
		// processes translated by this instance.
		flowIDCounter = 1;
		whileIDCounter = 1;
		sequenceIDCounter = 1;
		assignIDCounter = 1;
		actionID = 1;
		throwCounter = 1;
	}
	
	
	/***************************************************************************
	 * Translates a single FSP process; always returns false.
	 * 
	 * @return isendprocess
	 **************************************************************************/
	public boolean translateFSPProcess(String processname, String process) {

		boolean isendprocess = false;

		return isendprocess;
	}

	
    /***************************************************************************
     * Looks up the deterministic architecture model in the loaded FSP processes.
     * 
     * @return boolean result of the operation
     **************************************************************************/
	public boolean translateFromFSP() {

		boolean result = false;

		// Requires loadFSP to have read a file containing a ||ArchitectureModel line; otherwise
		// GetFSPProcess returns null or throws.
		String archmodel = "";
		int LastArchModelProcess_pos = 0;
		int StartArchModelProcess_pos = 0;

		if (!FSPProcessList.isEmpty()) {
			archmodel = GetFSPProcess("||ArchitectureModel");

			// Example: for the stored value "= (P1 || P2 || P3)." the text between "(" and the
			// first "||" gives "_deterministic ||P1".
			StartArchModelProcess_pos = archmodel.indexOf("(") + 1;
			LastArchModelProcess_pos = archmodel.indexOf("||");

			// Build the deterministic model:
			String deterministicmodel = "_deterministic ||"	+ archmodel.substring(StartArchModelProcess_pos, LastArchModelProcess_pos).trim();

 			GetFSPProcess(deterministicmodel);
		}

		return result;
	}

		/**
		 * Only ASSIGN consults a list, and a number is always appended. P_A gives P_A1, or P_A2
		 * when P_A1 is taken too.
		 */
		private String getUniqueActionName(String type, String name) {


		LinkedList thelist = null;
		int nameno = 1;

		if (type.toUpperCase().equals("ASSIGN")) {
			thelist = AssignList;
		}

		if (thelist != null) {

			if (thelist.contains(name)) {

				while (thelist.contains(name	+ Integer.toString(nameno))) {
					nameno = nameno + 1;
				}

			}

		}

		name = name + Integer.toString(nameno);

		return name;
	}

	
	private Node getRootNodeFromBPELDOM(NodeList currentnodelist, String NodeName) {
		
		 Node nodefound = null;
		
		 // Only direct children are searched; with several matches the last one is returned, and
		 // null when there is none.
		 for (int elem = 0; elem < currentnodelist.getLength(); ++elem){
			
			if (currentnodelist.item(elem).getNodeName().equals(NodeName))
			    nodefound = currentnodelist.item(elem);	
		 }
			
		 return nodefound;
	}
	
    /***************************************************************************
     * Prepare the class for a composition.
     * 
     **************************************************************************/
    public void prepareforCompositeProcess(){

		// serviceLinkTypeCounter starts at 1, so unnamed link types in a composition are numbered
		// unknown1, unknown2 and so on.
		ProcessPartnersList.clear();
		ProcessActionList.clear();

		serviceLinkTypeCounter = 1;
		
    }
    
	private String filterStrforFSP(String source) {
		
		// ':' and ';' have meaning in FSP, so a name like ns:var becomes ns_var. Null is returned
		// unchanged.
		if (source != null) {
		  source = source.replace(':', '_');
		  source = source.replace(';', '_');
		}
		
			
		return source;
	}

    
	/***************************************************************************
	 * Convert the current BPEL process to its FSP representation.
	 * 
	 * @return boolean result of the operation
	 **************************************************************************/
	public boolean translateToFSP(boolean isComposite) {

		// Requires loadBPEL to have loaded a document whose root is an unprefixed process element.
		// The FSP stream is closed at the end, so each call needs a fresh stream, or one such as
		// ByteArrayOutputStream whose close has no effect.
		boolean result = false;
		NodeList currentnodelist = null;
		Node currentnode = null;

		String SetModelComposition = null;

		boolean sequenceRoot = false;
		boolean flowRoot = false;
		String mainprocess = "";

		hasFaultHandler = false;

		// clear compositionlist
		CompositionList.clear();
		// Only these lists are reset per process. AssignList, constructList, cvEvalList and
		// PickList keep their entries, so names generated for an earlier process on this instance
		// still count as taken and push later numbers up.
		CompositionList.clear();
		CaseList.clear();
		AlphabetList.clear();

		AssignValueList.clear();
		LinksList.clear();
		ScopeList.clear();
		ActionList.clear();
		variableList.clear();
		
		if (ActionList.size() >  0) {
			writeFSPOutput("// ActionList: Size=" + ActionList.size() + " , First=" + ActionList.getFirst());
		}

		initCounters();

		
		
        // add business process name
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("// START BPEL4WS Process: " + strBPELProcessName);
		writeFSPOutput("// /////////////////////////////////////////////////////////////////");

		
		// If the root element is not named process this returns null, and getChildNodes throws.
		currentnode = getRootNodeFromBPELDOM(bpelDoc.getChildNodes(), "process");
		currentnodelist = currentnode.getChildNodes();
		
		
		// check for variables and build variables
		currentnode = getRootNodeFromBPELDOM(currentnodelist, "variables");

		if (currentnode != null) {
			writeOutput("// found variables - translating");
			buildvariablesFSP(currentnode);
		}

		// check for faultHandlers and build faultHandlers
		currentnode = getRootNodeFromBPELDOM(currentnodelist, "faultHandlers");

		if (currentnode != null) {
			writeOutput("// found faultHandlers - translating");
			buildFaultHandlersFSP(currentnode);
		}
		
		
		// check for partners and build partner list
		currentnode = getRootNodeFromBPELDOM(currentnodelist, "partners");
		
		if (currentnode != null) {
			writeOutput("// found partners - building partner list...");
			ProcessPartnersList.put(strBPELProcessName, buildPartnerList(currentnode));
			
			writeFSPOutput("\n//" + strBPELProcessName + " : Partners = " + ProcessPartnersList.size() + "/////////////////////////////////////////////////////////////////");
		}
		
		
		// check for partners and build partner list
		currentnode = getRootNodeFromBPELDOM(currentnodelist, "partnerLinks");

		if (currentnode != null) {
			writeOutput("// found partners - building partner list...");
			// Both branches store under the same process name, so when both elements exist, the
			// partnerLinks result replaces the partners one.
			ProcessPartnersList.put(strBPELProcessName, buildPartnerList(currentnode));
			
			writeFSPOutput("\n//" + strBPELProcessName + " : Partners = " + ProcessPartnersList.size() + "/////////////////////////////////////////////////////////////////");
		}

		
		// check for sequence root node
		currentnode = getRootNodeFromBPELDOM(currentnodelist, "sequence");

		if (currentnode != null) {
			writeOutput("// found sequence - translating");
			sequenceRoot = true;
			writeOutput("// found sequence - translating");
		}

		
		// check for flow root node
		currentnode = getRootNodeFromBPELDOM(currentnodelist, "flow");

		if (currentnode != null) {
			writeOutput("// found sequence - translating");
			flowRoot = true;
		}

		// With both a root sequence and a root flow, both are translated, but mainprocess keeps
		// the flow's name.
		if (sequenceRoot | flowRoot) {

            if (sequenceRoot) {

                currentnode = getRootNodeFromBPELDOM(currentnodelist, "sequence");
                writeFSPOutput("// Entry: SEQUENCE start ---------------------------");
                mainprocess = buildSequenceFSP(currentnode, true, true);
                writeFSPOutput("// Entry: SEQUENCE end ---------------------------");
            }

            // check for flow root node
            if (flowRoot) {

                currentnode = getRootNodeFromBPELDOM(currentnodelist, "flow");
                writeFSPOutput("// Entry: FLOW start -------------------------------");
                mainprocess = buildFlowFSP(currentnode);
                writeFSPOutput("// Entry: FLOW end -------------------------------");
            }

            // build model composition
			SetModelComposition = "||"	+ strBPELProcessName	+ "_Instance = (";

			// Example: CompositionList [P_SEQUENCE1, ORDERSTATUSOUTCOME] gives ||P_Instance =
			// (P_SEQUENCE1 || ORDERSTATUSOUTCOME).
			Iterator iter = CompositionList.iterator();
			while (iter.hasNext()) {
				SetModelComposition = SetModelComposition + iter.next();
				if (iter.hasNext()) {
					SetModelComposition = SetModelComposition + " || ";
				}
			}

			SetModelComposition = SetModelComposition + ").";

			writeFSPOutput(SetModelComposition);

			// Add main model composition
			SetModelComposition = "||" + strBPELProcessName	+ "_BPELModel = (";

			// add mainprocessname
			SetModelComposition = SetModelComposition + mainprocess;

			SetModelComposition = SetModelComposition + ").";

			writeFSPOutput(SetModelComposition);

			// Set only when a root activity was found; otherwise the name from an earlier process
			// remains.
			CompositionName = strBPELProcessName + "_BPELModel";
		} else {
			writeOutput("WARNING: NO SEQUENCE SPECIFIED!");
		}

		writeFSPOutput("// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("// END BPEL4WS Process: " + strBPELProcessName);
		writeFSPOutput("// /////////////////////////////////////////////////////////////////");

		writeOutput("******************************************************");
		writeOutput("************ FSP SPECIFICATION END    ****************");
		writeOutput("******************************************************");

		
		// process actions
        if (isComposite) {
            // A clone is stored because the next translateToFSP clears ActionList, which would
            // otherwise empty the stored list.
            ProcessActionList.put(strBPELProcessName, ActionList.clone());
        }
		// Closing a null stream throws here; the exception is caught and printed.
		try {
		    // write the FSP
		    outFSPStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	
    /***************************************************************************
     * This function builds a HashMap with all partners in it with the following
     * elements: PartnerName, ServiceLinkName
     * 
     **************************************************************************/
	private HashMap buildPartnerList(Node PartnersNode) {

		HashMap PartnersList = new HashMap();
		NodeList currentnodelist = null;
		NodeList tempNodeList = null;
		Node Partner = null;
		String PartnerName = "";
		String serviceLink = "";

		// find partners
		currentnodelist = bpelDoc.getElementsByTagName("partners");

		// Reads the first partners element in the document, falling back to the first partnerLinks
		// element.
		if (currentnodelist.getLength() < 1)
			currentnodelist = bpelDoc.getElementsByTagName("partnerLinks");

		if (currentnodelist.getLength() > 0)	{

			tempNodeList = (currentnodelist.item(0)).getChildNodes();
			
			for (int loop = 0; loop < tempNodeList.getLength(); loop++) {

			    Partner = tempNodeList.item(loop);

			    if ((Partner.getNodeName().compareTo("partner") == 0) ||
					(Partner.getNodeName().compareTo("partnerLink")	== 0)) {
	
					PartnerName = Partner.getAttributes().getNamedItem("name").getNodeValue().toLowerCase();
				   
					try {
					    // Without serviceLinkType, getNamedItem returns null, and the
					    // NullPointerException switches to partnerLinkType. If that is missing as
					    // well, the exception leaves this method and translateToFSP.
					    serviceLink = Partner.getAttributes().getNamedItem("serviceLinkType").getNodeValue().toLowerCase();
					} catch (Exception e) {
					    serviceLink = Partner.getAttributes().getNamedItem("partnerLinkType").getNodeValue().toLowerCase();
					}

					// Example: name="Shipper" partnerLinkType="lns:ShipLT" is stored as shipper →
					// lns:shiplt.
					PartnersList.put(PartnerName, serviceLink);
					writeFSPOutput("// Added Partner : " + PartnerName + ","	+ serviceLink);
					
					PartnerName = "";
					serviceLink = "";
				}
			}

			return PartnersList;
		    
		} else {
			return PartnersList;
		}
	}

	
    /***************************************************************************
     * This function searches the Partners list per process and returns the Port
     * name which identifies the actual Business Process Action.
     * 
     **************************************************************************/
	public String getProcessPartnerPortType(String processname, String partner,	String Role) {

		HashMap LocalPartnerList = null;
		String result = "";

		if (ProcessPartnersList != null) {

			LocalPartnerList = (HashMap) ProcessPartnersList.get(processname);

			if ((LocalPartnerList != null) && (LocalPartnerList.containsKey(partner)))	{
				// Keeps the text after the first ':', so lns:shiplt gives shiplt. A value that
				// starts with ':' is kept whole. Unknown process or partner gives "".
				result = (String) LocalPartnerList.get(partner);
				// remove Role
				if (result.indexOf(":") > 0)
					result = result.substring(result.indexOf(":") + 1);
			}

		}

		return result;
	}
		
	
	public String getProcessPartnerByserviceLinkType(String processname, String serviceLinkType) {

		HashMap LocalPartnerList = null;
		String result = "";

		if (ProcessPartnersList != null) {

			LocalPartnerList = (HashMap) ProcessPartnersList.get(processname);

			if (LocalPartnerList != null) {
				Iterator iter = LocalPartnerList.keySet().iterator();
				while (iter.hasNext()) {
					
					// create string representation
					String sltpartner = (String) iter.next();
					String slt = (String) LocalPartnerList.get(sltpartner);
					// Without a colon, indexOf gives -1 and the whole value is compared. The last
					// matching key in HashMap iteration order wins.
					slt = slt.substring(slt.indexOf(":") + 1);
					
					if (slt.equals(serviceLinkType.toLowerCase())) 	
					result = sltpartner;
				}
			}

		}

		return result;
	}

	
	private String addPortActionMap(ByteArrayOutputStream baos, String process,	String partner,	String serviceLink, String operation, HashMap wsdllist) {

		String processopname = process + "_" + partner + "_" + operation;

		String portname = (processopname + "_PORT").toUpperCase();
		String partnername = "";
		String portpartner  ="";
		String porttype = "";
		String serviceLinkType = "";
		String strWSDLXML = "";
		
		boolean haspartner = false;

		// Reset on every call; buildChoreographyModel reads it right after this method returns.
		tempPortPartner = "";
		
		try {

		    // get port type
			if (wsdllist != null) {
			     
				   boolean SLfound = false;
				   
				// get the port type from service link type
		            Iterator it = wsdllist.entrySet().iterator();
				    // Stops at the first WSDL whose link type equals serviceLink, which callers
				    // pass in upper case.
				    while (it.hasNext()	&& !SLfound) {
					       Map.Entry e = (Map.Entry) it.next();
					       strWSDLXML = (String) e.getValue();
                           // search for serviceLinkType
					       
					       int slbegin = strWSDLXML.indexOf("serviceLinkType name=\"");
					       
					       if (slbegin < 0) 
					           slbegin = strWSDLXML.indexOf("partnerLinkType name=\"");
					       
					       if (slbegin > 0) {
							      // 22 is the length of 'serviceLinkType name="' and also of
							      // 'partnerLinkType name="', so either match puts slbegin + 22 on
							      // the first character of the link type name. Only the first such
							      // declaration in each WSDL string is read.
							      int slend = strWSDLXML.indexOf("\"", slbegin + 22);
							      serviceLinkType = strWSDLXML.substring(slbegin + 22, slend);
							      
							      // get port type
								  if (serviceLinkType.toUpperCase().equals(serviceLink)) {
									   
									   // get the first portType
									   int portbegin = strWSDLXML.indexOf("portType name=\"");
									   if (portbegin > 0) {
										   // 15 is the length of 'portType name="', so the name
										   // starts right after the opening quote. porttype is
										   // only tested for being non-empty below, so the partner
										   // search runs only when the matching WSDL declares a
										   // portType.
										   int portend = strWSDLXML.indexOf("\"", portbegin + 15);
										   porttype = strWSDLXML.substring(portbegin + 15, portend);
									   }
								   }
							      
							      
							      if (serviceLinkType.toUpperCase().equals(serviceLink)) 
								      SLfound = true;
					       }
				    }

				    if (porttype.length() > 0) {
				        // find operation in partner
				        
				        // loop through all partners
				        Iterator iter = wsdllist.keySet().iterator();
						
						while (iter.hasNext()) {
							if (iter.hasNext()) {
								String Iprocess = (String) iter.next();
									String Iwsdl = (String) wsdllist.get(Iprocess);
									
									// get port type
									int partnerptbegin = Iwsdl.indexOf("portType name=\"");
									if (partnerptbegin > 0) {
										int partnerptend = Iwsdl.indexOf("\"", partnerptbegin + 15);
										//check operations
										int opbegin = Iwsdl.indexOf("operation name=\"", partnerptend);
										if (opbegin > 0) {
										    // 16 is the length of 'operation name="'. Only the
										    // first operation after the first portType of each
										    // WSDL string is compared, ignoring case. When several
										    // WSDLs match, the last one visited sets partnername.
										    int opend = Iwsdl.indexOf("\"", opbegin + 16);
										    String Iopename =  Iwsdl.substring(opbegin+16, opend);
										    
										    if (operation.toLowerCase().equals(Iopename.toLowerCase())) {
										        haspartner = true;
												partnername = Iprocess;
											    tempPortPartner = partnername;

												System.out.println("\nFOUND PARTNER: " + partnername);
										        // The WSDL map key is used as a process name for
										        // ProcessPartnersList, which is keyed by the
										        // upper-case process name, so WSDL keys need that
										        // same form for a partner port to be found.
										        portpartner  = getProcessPartnerByserviceLinkType(Iprocess, serviceLinkType);
										        
										        // The placeholder ends up inside the generated
										        // action labels, so an unmatched partner port stays
										        // visible in the FSP output.
										        if (portpartner.length() == 0)
												    portpartner = "WARNINGNOMATCH";
										        
										        System.out.println("\nPARTNER PORT: " +  portpartner);
										    
										    }
										}
									}
									
							}
						}
				    } 
			  
			}

			baos.write(("\n// /////////////////////////////////////////////////////////////////").toString().getBytes());
			baos.write(("\n// PORT PROCESS CONNECTOR: Compose synchronised message ports.").toString().getBytes());
			baos.write(("\n// /////////////////////////////////////////////////////////////////").toString().getBytes());

			// Worked example for process A, partner b and operation SHIP with no WSDL partner
			// found: A_B_SHIP_PORT_REPLY = (b_a_reply_ship->A_B_SHIP_PORT_REPLY),
			// A_B_SHIP_PORT_INVOKE = (a_b_invoke_ship->A_B_SHIP_PORT_INVOKE), and ||A_B_SHIP_PORT
			// composes both.
			baos.write(("\nrange " + portname.toUpperCase() + "_RANGE = 0..0").toString().getBytes());
			baos.write(("\n" + portname.toUpperCase() + "_REPLY = (").toString().getBytes());
						
			// With a partner x on port p, the reply starts with x_p_reply_ship before the caller's
			// reply, and the invoke gains p_x_receive_ship after the caller's invoke. This ties
			// the two processes' actions together through the port.
			if (haspartner)
			    baos.write(((partnername.toLowerCase() + "_" + portpartner + "_" + "reply_" + operation.toLowerCase() + "->").toString().getBytes()));
	
			baos.write(((partner + "_" + process.toLowerCase() + "_" + "reply_" + operation.toLowerCase() + "->").toString().getBytes()));			
			baos.write(((portname + "_REPLY).").toString().getBytes()));
			baos.write(("\n" + portname + "_INVOKE = (" + process.toLowerCase() + "_" + partner + "_invoke_" + operation.toLowerCase() + "->").toString().getBytes());
			
			if (haspartner)
			    baos.write(((portpartner + "_" + partnername.toLowerCase() + "_" + "receive_" + operation.toLowerCase() + "->").toString().getBytes()));

			baos.write(((portname + "_INVOKE).").toString().getBytes()));
			baos.write(("\n||" + portname + " = (" + portname + "_INVOKE || "	+ portname + "_REPLY).\n").toString().getBytes());
			baos.write((("\n// /////////////////////////////////////////////////////////////////").toString().getBytes()));
			
		} catch (Exception ex) {
			// A malformed WSDL, for example a missing closing quote, makes substring throw. What
			// was written to baos so far stays there, and the port name is still returned.
			ex.printStackTrace();
		}
		
		return portname;
	}
	
    /***************************************************************************
     * Extract choreography model from BPEL process definitions
     * 
     **************************************************************************/
	public String buildChoreographyModel(HashMap newProcessList, HashMap newwsdllist) {
		// All processes are translated in a first pass before any connector port is built. A port
		// for one process looks up the partner list of another process, which exists only after
		// that process has been translated. Both passes walk HashMap keys, so the order of models
		// in the output is not fixed.
		LinkedList PortList = new LinkedList();
		LinkedList PortArchList = new LinkedList();

		int loop = 0;
		String processarchs = "";

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayOutputStream temp = new ByteArrayOutputStream();

		String portopname = "";

		try {

			// prepare process for composition
			prepareforCompositeProcess();

			loop = 0;

			Iterator iter = newProcessList.keySet().iterator();

			// add BPEL to the actionlist
			while (iter.hasNext()) {

				if (iter.hasNext()) {

					// process name
					String processname = (String) iter.next();

					// load BPEL from string
					this.loadBPEL((String) newProcessList.get(processname),	false);

					// build model composition
					this.setFSPOutput(baos);
					// Messages go to temp so that only FSP text is written to baos. translateToFSP
					// closes baos at its end, which has no effect on a ByteArrayOutputStream, so
					// the same buffer collects every process.
					this.setOutput(temp);
					this.translateToFSP(true);

					// This name matches the composition translateToFSP writes only when the map
					// key equals the upper-case process name attribute.
					processname = processname + "_BPELModel";

					// get processname
					if (loop > 0)
						processarchs = processarchs + " || ";

					processarchs = processarchs + processname;

					// increase counter
					loop = loop + 1;
				}
			}

			// loop through actionlist
			loop = 0;
			iter = newProcessList.keySet().iterator();

			while (iter.hasNext()) {
				if (iter.hasNext()) {
					String process = (String) iter.next();

					this.getActionListByProcessName(process);

					// ProcessActionList is keyed by the upper-case process name attribute, so each
					// key of newProcessList must be given in that form. Otherwise the lookup
					// returns null, iterator() throws, and the catch below returns only the model
					// built so far.
					Iterator Actions = this.getActionListByProcessName(process).iterator();

					while (Actions.hasNext()) {

						String nextaction = (String) Actions.next();

						wsaction awsaction = new wsaction(nextaction, 1);

						// check the action
						if ((awsaction.getAction().equals("invoke"))
								|| (awsaction.getAction().equals("receive"))
								|| (awsaction.getAction().equals("reply")))
						{

							// only invoke actions get a connector port
							if (awsaction.getAction().equals("invoke")) {

								// The process name is upper-cased because ProcessPartnersList is
								// keyed by the upper-case process name.
								String serviceLinkType = this.getProcessPartnerPortType(process.toUpperCase(),	awsaction.getPartner2(), awsaction.getOperation()).toString();

								// add Connector port for processs
								PortList.add(addPortActionMap(baos, process.toUpperCase(), awsaction.getPartner2(), serviceLinkType.toUpperCase(), awsaction.getOperation().toUpperCase(), newwsdllist));

								// addPortActionMap has already been given the possibly empty link
								// type; this fallback only names the port architecture.
								// prepareforCompositeProcess sets the counter to 1, so the first
								// missing link type becomes unknown1.
								if (serviceLinkType.length() == 0)
									serviceLinkType = "unknown" + (serviceLinkTypeCounter++);

								portopname = process.toLowerCase() + "_" + serviceLinkType + "_" + awsaction.getOperation();

								baos.write(("\n// /////////////////////////////////////////////////////////////////////////").toString().getBytes());
								baos.write(("\n// " + nextaction.toString() + " CONNECTOR PORT ARCHITECTURE").toString().getBytes());
								baos.write(("\n// ////////////////////////////////////////////////////////////////////////").toString().getBytes());
								// The whole line is upper-cased. With process A, link type shiplt
								// and operation ship, the architecture is named
								// PORTARCHITECTURE_A_SHIPLT_SHIP.
								baos.write(("\n||PORTARCHITECTURE_" + portopname.toUpperCase() + " = (").toString().toUpperCase().getBytes());
								// tempPortPartner was set by the addPortActionMap call just above.
								// When no WSDL operation matched it is empty, and only the
								// invoking process and its port are composed.
								baos.write((process + "_BPELModel").toString().getBytes());

								// add ports - source and intermediate
								if (tempPortPartner.length() > 0)
									baos.write((" || " + tempPortPartner + "_BPELModel").toString().getBytes());
								
								// PortList.getLast() is the port name returned in this same
								// iteration.
								baos.write((" || " + PortList.getLast()).toString().getBytes());
								baos.write((")" + ".\n").toString().getBytes());

								PortArchList.add("PORTARCHITECTURE_" + portopname.toUpperCase());

							}

						}
					}
				}
			}

			Iterator portarch = PortArchList.iterator();

			while (portarch.hasNext()) {
				processarchs = processarchs + " || ";
				processarchs = processarchs + portarch.next();
			}

			// compose processes together
			baos.write(("\n// /////////////////////////////////////////////////////////////////").toString().getBytes());
			baos.write(("\n// COMPOSITION ARCHITECTURE: Compose parallel architecture model.").toString().getBytes());
			baos.write(("\n// /////////////////////////////////////////////////////////////////").toString().getBytes());
			// Example result with processes A and B and one invoke: ||CompositionArchitecture =
			// (A_BPELModel || B_BPELModel || PORTARCHITECTURE_A_SHIPLT_SHIP).
			baos.write(("\n||CompositionArchitecture = (").toString().getBytes());
			baos.write((processarchs).toString().getBytes());
			baos.write((")" + ".").toString().getBytes());

			return baos.toString();

		} catch (Exception e) {
			return baos.toString();
		}

	}

	
    /***************************************************************************
     * Build model for Wait activity compensation
     **************************************************************************/
	private String buildWaitFSP(Node SequenceNode) {
		String compositionString = "";
		String compositionName = "";
		String variableName = "";

		SequenceNode.getChildNodes();

		// retrieve the name of performed operation
		if (SequenceNode.hasAttributes()) {
			
			try {
			    compositionName = SequenceNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
	        } catch (Exception e) {
	            // Wait and throw share throwCounter, which initCounters sets to 1, so the first
	            // unnamed wait or throw of a process is numbered 1.
	            compositionName = SequenceNode.getNodeName().toUpperCase() + (throwCounter++);
	        }

		}

		// default name if none given
		if (compositionName.length() < 1) 
		    compositionName = SequenceNode.getNodeName().toUpperCase() + (throwCounter++);

		// replace '-' and remove the ' from the name
		compositionName = compositionName.replace('-', '_');
		compositionName = compositionName.replaceAll("'", "");
		
		try {
		    
		    variableName = SequenceNode.getAttributes().getNamedItem("for").getNodeValue().toUpperCase();
            variableName = variableName.replaceAll("'", "");
		    
		    // Example: name="pause-1" for="'P1D'" gives PAUSE_1_P1D and writes PAUSE_1_P1D =
		    // (pause_1_p1d->END).
		    compositionName = compositionName + "_" + variableName;

         } catch (Exception e) {
        	    
        	 // Without a for attribute only '_' is appended, giving for example PAUSE_1_.
        	 compositionName = compositionName + "_" + variableName;
         }

		try {

			// invocation call
			compositionString = compositionName	+ " = (" + compositionName.toLowerCase() + "->END).";
			writeFSPOutput(compositionString);

		} catch (Exception ex) {
			System.err.println("\nERRROR...");
			ex.printStackTrace(System.err);
		}

		return compositionName;
	}
	
    /***************************************************************************
     * Build model for Throw activity compensation
     **************************************************************************/
	private String buildThrow(Node SequenceNode) {
		String compositionString = "";
		String compositionName = "";
		String variableName = "";

		SequenceNode.getChildNodes();

		// retrieve the name of performed operation
		try {
		    compositionName = SequenceNode.getAttributes().getNamedItem("faultName").getNodeValue().toUpperCase();
		    // Example: faultName="ns:orderFault" with faultVariable="err" gives ORDERFAULT_ERR;
		    // without faultVariable it gives ORDERFAULT_.
		    if (compositionName.indexOf(":") > 0)
		        compositionName = compositionName.substring(compositionName.indexOf(":") + 1);
		} catch (Exception e) {
		     compositionName = "THROW" + (throwCounter++);
		}
		    
		try {
		    variableName = SequenceNode.getAttributes().getNamedItem("faultVariable").getNodeValue().toUpperCase();
		    compositionName = compositionName + "_" + variableName;
        } catch (Exception e) {
     	       compositionName = compositionName + "_" + variableName;
        }

		try {

			// invocation call
			compositionString = compositionName	+ " = (" + compositionName.toLowerCase() + "->END).";
			writeFSPOutput(compositionString);

		} catch (Exception ex) {
			System.err.println("\nERROR...");
			ex.printStackTrace(System.err);
		}

		return compositionName;
	}
	
    /***************************************************************************
     * Build model for catch activity
     **************************************************************************/
	public String buildCatchFSP(Node SequenceNode, boolean hasname) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String compositionString = "";
		int constructcounter = 0;

		String compositionName = "";
		String constructString = "";

		try {

		       constructNodeList = SequenceNode.getChildNodes();

				if (!hasname) {

					// retrieve the name of performed operation
					compositionName = SequenceNode.getAttributes().getNamedItem("faultName").getNodeValue().toUpperCase();

				} else {
					// Both callers pass true, so a catch is named CATCH<n> from sequenceIDCounter
					// and shares that numbering with unnamed sequences.
					compositionName = "CATCH" + (sequenceIDCounter++);
				}

				compositionString = compositionName + "FAULT = (faultcaught->END).";

				writeFSPOutput(compositionString);

                if (SequenceNode.getNodeName().equals("otherwise"))
					compositionName = compositionName + "EVAL";

				// catche definition line
				compositionString = compositionName + " = ";

				// loop through children
				constructcounter = 0;
				
				for (loop = 0; loop < constructNodeList.getLength(); loop++) {

					// write construct
					constructNode = constructNodeList.item(loop);

					if (!isTextNode(constructNode)) {

						if (!constructNode.getNodeName().equals("#comment")) {
							if (constructcounter > 0)
								compositionString = compositionString + " ; ";
							
							// translate BPEL node
							constructString = translateBPELNode(constructNode, false);

							if (constructNode.hasAttributes() && (constructString.length() == 0)) {
								// not included in composition -- check for link?
								compositionString = compositionString + constructString;
							} else {
								compositionString = compositionString + constructString;
							}

                            if (constructString.length() > 0)
								constructcounter++;

						}

					}

				}

				// add end to sequence
				compositionString = compositionString + "; END";

				// end sequnce
				compositionString = compositionString + ".";

				// build sequence defintion
				writeFSPOutput(compositionString);

		} catch (Exception ex) {
			System.err.println("\nERRROR...");
			ex.printStackTrace(System.err);
		}

		return compositionName;
	}


    /***************************************************************************
     * Build model for Sequence activity
     **************************************************************************/
	public String buildSequenceFSP(Node SequenceNode, boolean hasname, boolean addAlphabet) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String compositionString = "";
		int constructcounter = 0;

		String constructString = "";

		String compositionName = "";

		try {

			constructNodeList = SequenceNode.getChildNodes();

			// The name attribute is read only when hasname is false. Every caller passes true, so
			// sequences are named SEQUENCE<n> from sequenceIDCounter.
			if (!hasname) {
				// Retrieve composition name
				compositionName = SequenceNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
			}

			if (compositionName.trim().equals("")) {
				compositionName = "SEQUENCE" + (sequenceIDCounter++);
			}

			if (withinScope)
			    compositionName = currentScopeName + compositionName;
			
			// Example: in process P the second unnamed sequence is P_SEQUENCE2, or
			// P_SCOPE3SEQUENCE2 inside scope SCOPE3.
			compositionName = strBPELProcessName + "_" + compositionName;
			
			if (SequenceNode.getNodeName().equals("otherwise"))
			    compositionName = compositionName + "EVAL";

			// sequence definition line
			compositionString = compositionName + " = ";

			// loop through children
			constructcounter = 0;
			
			// Children are translated, and their definitions written, before this definition, so
			// the output lists inner processes first.
			for (loop = 0; loop < constructNodeList.getLength(); loop++) {

				// write sequenceconstruct
				constructNode = constructNodeList.item(loop);

				if (!isTextNode(constructNode)) {

					if (!constructNode.getNodeName().equals("#comment")) {
						
						if (constructcounter > 0)
							compositionString = compositionString + " ; ";
						
						// translate BPEL node
						constructString = translateBPELNode(constructNode, false);

						writeOutput("// add SEQ: " + constructNode.getNodeName()
								+ " - " + constructString + "\n");

						if (constructNode.hasAttributes() && (constructString.length() == 0)) {
							// not included in composition -- check for link?
							compositionString = compositionString + constructString;

						} else {
							compositionString = compositionString + constructString;
						}

						if (constructString.length() > 0) {

							constructcounter++;
						}

					}

				}

			}

			// add end to sequence
			compositionString = compositionString + "; END";

			// add alphabet to the sequence
			if ((addAlphabet) && (AlphabetList.size() > 0)) {

				// AlphabetList already holds the conditions of the nested while and case
				// constructs translated above. Example: P_SEQUENCE1 = A; B; END +
				// {ORDERSTATUSOUTCOME_ALPHABET}.
				compositionString = compositionString + " + {";
				Iterator iter = AlphabetList.iterator();

				while (iter.hasNext()) {
					compositionString = compositionString + iter.next();

					if (iter.hasNext()) {
						compositionString = compositionString + ",";
					}
				}

				compositionString = compositionString + "}";

			}

			// end sequnce
			compositionString = compositionString + ".";

			// build sequence defintion
			writeFSPOutput(compositionString);

			// Only the root sequence is called with addAlphabet true, so only it joins the
			// _Instance composition.
			if (addAlphabet) {
				CompositionList.add(compositionName);
			}

		} catch (Exception ex) {
			System.err.println("\nERRROR...");
			ex.printStackTrace(System.err);
		}

		return compositionName;
	}
       
	
	/***************************************************************************
	 * Build FSP architecture model of port connector for 2 WS interacting using
	 * different types of rendezvous semantics
	 * 
	 * @return String containing FSP definition
	 **************************************************************************/
	public String buildRendevousPortModel(String processa, String processb) {

		String compositionString = "";
		// Build Composite Port Controller model
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("\n// PORT MODEL - INVOKE/RECEIVE/REPLY");
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");

		compositionString = compositionString + "\n// Invoke-Receive-Reply Connector Model\n";
		compositionString = compositionString + "range PORTM = 0..0\n";
		compositionString = compositionString + "PORT_REPLY = (reply[v:PORTM]->invoke_output[v]->PORT_REPLY).\n";
		compositionString = compositionString + "PORT_INVOKE = (invoke_input[v:PORTM]->receive[v]->PORT_INVOKE).\n";
		compositionString = compositionString + "||APORT = (PORT_INVOKE || PORT_REPLY).\n";

		// Build Composite Port Controller model
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("\n// PORT MODEL - INVOKE/RECEIVE");
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");

		compositionString = compositionString + "BPORT_INVOKE = (invoke_input[v:PORTM]->receive[v]->BPORT_INVOKE).\n";
		compositionString = compositionString + "||BPORT = (BPORT_INVOKE).\n";

		// Architecture Model
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////\n");
		writeFSPOutput(compositionString);

		return compositionString;
	}

	
	/***************************************************************************
	 * Build FSP architecture model of port connector for 2 WS interacting using
	 * the REQUEST ONLY rendezvous semantics
	 * 
	 * @return String containing FSP definition
	 **************************************************************************/
	public String buildRequestOnlyPortModel(String processa, String processb) {

		String compositionString = "";
		// Build Composite Port Controller model
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("\n// PORT MODEL - INVOKE/RECEIVE");
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");

		// PORTM is defined only by buildRendevousPortModel, so this text relies on that definition
		// being in the same specification.
		compositionString = compositionString + "BPORT_INVOKE = (invoke_input[v:PORTM]->receive[v]->BPORT_INVOKE).\n";
		compositionString = compositionString + "||BPORT = (BPORT_INVOKE).\n";

		// Architecture Model
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////\n");
		writeFSPOutput(compositionString);

		return compositionString;
	}

    /***************************************************************************
     * Build FSP model for case construct
     **************************************************************************/
    private String buildCaseFSP(Node FlowNode) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String compositionString = "";
		int constructcounter = 0;

		String constructName = "";
		String compositionName = "";
		String constructString = "";
		String conditionString = "";
		String conditionvariableName = "";
		String conditionvariablePart = "";
		String conditionvariableValue = "";

		String whileLoopActionName = "";
		String whilecompositionName = "";

		constructNodeList = FlowNode.getChildNodes();

		if (FlowNode.getAttributes().getNamedItem("name") != null)
			compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();

		if (compositionName.trim().equals("")) {
			
			compositionName = FlowNode.getNodeName().toUpperCase();

			// Unnamed cases take caseCounter, which buildSwitchFSP resets to 0, giving CASE0,
			// CASE1 and so on. An unnamed otherwise takes the current switchCounter, matching the
			// entry buildSwitchFSP put into CaseList.
			if (!compositionName.equals("OTHERWISE"))
				compositionName = compositionName + (caseCounter++);
			else
				compositionName = compositionName + (switchCounter);

		}

		// sequence definition line
		compositionString = "||" + FlowNode.getNodeName().toUpperCase();

		String conditionvariableEVAL = "";

		// case condition
		// Retrieve condition
		if (FlowNode.getAttributes().getNamedItem("condition") != null) {

			// Example: condition getVariableData('Order','Status') = 'open' gives name order, part
			// status and value 'open'. At least two quoted strings are required; otherwise
			// substring throws and the exception leaves this method.
			conditionString = FlowNode.getAttributes().getNamedItem("condition").getNodeValue();

			// process condition node
			int beginname = conditionString.indexOf("'") + 1;
			int endname = conditionString.indexOf("'", beginname);

			conditionvariableName = conditionString.substring(beginname, endname).toLowerCase();

			beginname = conditionString.indexOf("'", endname + 1) + 1;
			endname = conditionString.indexOf("'", beginname);

			conditionvariablePart = conditionString.substring(beginname, endname).toLowerCase();

           // retrieve value for XPATH expressions 
			try {
				// Without an '=' indexOf returns -1, so the whole condition text becomes the
				// value.
				beginname = conditionString.indexOf("=");
				endname = conditionString.indexOf("'", beginname);
				conditionvariableValue = conditionString.substring(beginname	+ 1).trim().toLowerCase();
			} catch (Exception e) {
				conditionvariableValue = "acondition";
			}

			// build condition composition name
			compositionString = compositionString + (conditionvariableName + conditionvariablePart).toLowerCase();
			writeOutput("//adding case = " + compositionName + conditionvariableName + conditionvariablePart);

            // add condition to transition markings
			compositionString = compositionString+ " = " + conditionvariableName
							+ "."	+ conditionvariablePart;

			compositionString = compositionString+ ":" + strBPELProcessName	+ "_variable(0).";

			// add condition evaluation nodes
			conditionvariableEVAL = conditionvariableName.toUpperCase() + conditionvariablePart.toUpperCase();

				// For case CASE0 this writes ||CASE0ORDERSTATUSOUTCOME = order.status:P_variable.
				// This is a copy of the P_variable process labelled order.status, whose read and
				// write actions are the ones the EVAL process and the assign writes use.
				compositionString = conditionvariableEVAL + "OUTCOME";
				
				// add composition to the list
				CompositionList.add(compositionName + compositionString);
				
				// build model
				compositionString = "||" + compositionName + compositionString
						+ " = " + conditionvariableName + "."
						+ conditionvariablePart + ":"
						+ strBPELProcessName + "_variable.";

				writeFSPOutput(compositionString);

				// add condition to Action list
				ActionList.add(conditionvariableName + "." + conditionvariablePart);

				// update outcome composition
				compositionString = compositionName + conditionvariableName.toUpperCase()
						+ conditionvariablePart.toUpperCase()+ "OUTCOME_ALPHABET";

				AlphabetList.add(compositionString);

				// add alphabet definition to the composition model
				compositionString = "set " + compositionString + " = {"	+ conditionvariableName	+ "."+ conditionvariablePart+ ".{read,write}.["+ strBPELProcessName + "_IntRange]}";
				writeFSPOutput(compositionString);

				// create evaluation system model
				writeFSPOutput(compositionName + conditionvariableName.toUpperCase() + conditionvariablePart.toUpperCase() + "EVAL = ("
						+ conditionvariableName + "." + conditionvariablePart + ".read[i:" + strBPELProcessName + "_IntRange]->"
						+ compositionName + conditionvariableName.toUpperCase()	+ conditionvariablePart.toUpperCase() + "EVAL[i]),");

				// k in i==k is the index of this case's value for the variable. If 'open' is the
				// first value seen for order, the line reads if (i==0).
				writeFSPOutput(compositionName + conditionvariableName.toUpperCase() + conditionvariablePart.toUpperCase()
						+ "EVAL[i:" + strBPELProcessName + "_IntRange] = if (i=="+ getAssignValue(conditionvariableName, conditionvariableValue) + ")");

				writeFSPOutput("then " + compositionName + "; END else ");

				// write next state
                int caseIndex = CaseList.indexOf(compositionName);
                writeOutput("//else = " + compositionName + " index = " + caseIndex + 1);
                
				// The else branch jumps to the next entry in CaseList, which buildSwitchFSP fills
				// in document order. For the last case, or a name not in the list, the else branch
				// is just END.
				if ((caseIndex > -1) && (caseIndex + 1 < CaseList.size())) {

					String caseevalname = (String) CaseList.get(caseIndex + 1);

					// add evaluate state if not otherwise state
					if (!(caseevalname.startsWith("OTHERWISE"))) 
					   caseevalname = caseevalname + "EVAL";
					
                    writeFSPOutput(caseevalname + ";");

				}

				writeFSPOutput(" END.");

				// update evaluation node definition
				writeFSPOutput("||" + compositionName + "EVAL"
						+ " = (" + compositionName + conditionvariableName.toUpperCase()
						+ conditionvariablePart.toUpperCase()
						+ "EVAL).");


          }

		// while composition string
		whilecompositionName = compositionName;

		// sequence definition line
		compositionString = "||" + compositionName	+ " = (";

		// loop through children
		constructcounter = 0;
		constructString = "";

		compositionName = conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase();

        if (!(FlowNode.getNodeName().equals("otherwise")))
		    compositionName = compositionName + "EVAL";

		for (loop = 0; loop < constructNodeList.getLength(); loop++) {

			// write while construct
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode)) {

				if (!constructNode.getNodeName().equals("#comment")) {
				    // translate BPEL node
					constructString = translateBPELNode(constructNode, false);

					// add composition name 
					if (constructcounter > 0)
						compositionString = compositionString + " || ";
					else
						whileLoopActionName = constructString;

					// A child without attributes is named *unknown* and reported as a warning.
					if (!constructNode.hasAttributes()) {
						constructName = "*unknown*";
						reportNodeWarning(constructNode, "has no name.");
					} else if (constructNode.getAttributes().getNamedItem("name") != null) {
						constructName = constructNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
					} else {
						constructName = constructNode.getNodeName().toUpperCase() + (whileIDCounter++);
					}

					compositionString = compositionString + constructName;

					constructcounter++;
				}
			}
		}

		// Only the first child's translation becomes the case body; the other children are still
		// translated so their definitions are written.
		writeFSPOutput("||" + whilecompositionName + " = ("	+ whileLoopActionName + ").");

		// end sequnce
		compositionString = compositionString + ").";

		// For a case with a condition this is, for example, ORDERSTATUSEVAL; buildSwitchFSP puts
		// the CaseList name in front. An otherwise without a condition returns an empty string.
		return compositionName;
	}

	
	/***************************************************************************
	 * Build FSP model for switch construct
	 **************************************************************************/
	private String buildSwitchFSP(Node FlowNode) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String compositionString = "";
		int noofcases = 0;
		int constructcounter = 0;

		String constructName = "";
		String compositionName = "";
		String constructString = "";

		constructNodeList = FlowNode.getChildNodes();

		// Retrieve the name of the switch from its definition
		if (FlowNode.getAttributes().getNamedItem("name") != null)
			compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();

		// Post-increment: the first unnamed switch is SWITCH0, and its unnamed otherwise entries
		// use 1.
		if (compositionName.trim().equals(""))
			compositionName = FlowNode.getNodeName().toUpperCase() + (switchCounter++);

		// switch definition line
		compositionString = compositionName + " = ";

		// loop through children
		constructcounter = 0;

		for (loop = 0; loop < constructNodeList.getLength(); loop++) {

			// write flow construct
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode) && !constructNode.getNodeName().equals("#comment")) {

				// count the cases
				noofcases = noofcases + 1;

				// Retrieve name of construct
				if (constructNode.getAttributes().getNamedItem("name") != null)	{
					constructName = constructNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
				} else {
					
					constructName = (constructNode.getNodeName()).toUpperCase();
					
					// In a process's first switch, CaseList starts empty, so unnamed entries read
					// CASE0, CASE1 and so on, the same numbers buildCaseFSP gives them.
					if (!constructName.equals("OTHERWISE"))
						constructName = constructName + CaseList.size();
					else
						constructName = constructName + switchCounter;
				}

				writeOutput("//adding case = " + constructName);

				if (CaseList.contains("OTHERWISE")) {
					CaseList.set(CaseList.indexOf("OTHERWISE"), constructName);
					CaseList.add("OTHERWISE" + switchCounter);
				} else {
					CaseList.add(constructName);
				}				

			}
		}
		
		// buildCaseFSP numbers unnamed cases from this counter, starting at 0 for each switch.
		caseCounter = 0;

		// try to translate switch tree into a sequential case-tree 
		for (loop = 0; loop < constructNodeList.getLength(); loop++) {

			// write flow construct
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode)) {

				if (!constructNode.getNodeName().equals("#comment")) {
					constructString = translateBPELNode(constructNode, false);

					// get name  of switch case
					
					if (constructNode.hasAttributes()
							&& (constructString.length() == 0)&& (constructcounter == 0)) {
						
						// not included in composition -- check for link?
						compositionString = compositionString + CaseList.getFirst().toString()+ constructString;
					}

					if (constructcounter == 0) {
						
						// Example: SWITCH0 = CASE0ORDERSTATUSEVAL; END, where CASE0 comes from
						// CaseList and ORDERSTATUSEVAL is the first case's return value.
						compositionString = compositionString + CaseList.getFirst().toString() + constructString;

					}

					constructcounter++;

				}

			}

		}

		// add end to sequence
		compositionString = compositionString + "; END.";

		// build sequence defintion
		writeFSPOutput(compositionString);
		return compositionName;
	}      
	
	
	/***************************************************************************
	 * Build FSP model for pick construct
	 **************************************************************************/
	private String buildPickFSP(Node FlowNode) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String compositionString = "";
		int constructcounter = 0;

		String compositionName = "";
		String constructString = "";

		int noofcases = 0;
		LinkedList OnMessageList = null;

		OnMessageList = new LinkedList();

		constructNodeList = FlowNode.getChildNodes();

		// Retrieve the name of the pick from its definition
		if (FlowNode.getAttributes().getNamedItem("name") != null)
			compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
		else
			compositionName = (FlowNode.getNodeName().toUpperCase())
					+ PickList.size();

		// PickList is never cleared, so unnamed picks are numbered PICK0, PICK1 and so on across
		// all processes of this instance.
		PickList.add(compositionName);

		// pick definition line
		compositionString = "||" + compositionName+ "C = (";

		// loop through children
		constructcounter = 0;

		for (loop = 0; loop < constructNodeList.getLength(); loop++) {

			// write flow construct
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode) && !constructNode.getNodeName().equals("#comment")) {

				// count the cases
				noofcases = noofcases + 1;

				// Retrieve name of construct
				if (constructNode.getAttributes().getNamedItem("name") != null)	{
					constructNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
				} else {
					constructNode.getNodeName().toUpperCase().concat(String.valueOf(noofcases));
				}
			}
		}

		// loop through children again 
		constructcounter = 0;

		for (loop = 0; loop < constructNodeList.getLength(); loop++) {

			// write flow construct
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode) && !constructNode.getNodeName().equals("#comment")) {

				if (constructcounter > 0)
					compositionString = compositionString + " || ";

				// translate BPEL node
				constructString = translateBPELNode(constructNode, false);

				// build As, and Bs
				OnMessageList.add(constructString.substring(constructString.indexOf("|") + 1));
				// Every child but text and comments must translate to a string containing '|', as
				// buildOnMessage returns. Otherwise indexOf gives -1 and substring throws. For
				// "P_ONMESSAGE_ORDER|order->" this adds P_ONMESSAGE_ORDER_SEQ.
				compositionString = compositionString + (constructString.substring(0, constructString.indexOf("|"))) + "_SEQ";

				constructcounter++;
			}
		}

		//----------------------------------------------------------------
		// end definition
		compositionString = compositionString + ").";

		// build flow composition model
		writeFSPOutput(compositionString);

		//--------------------------------------------------------------------
		compositionString = compositionName + " = (";

		// loop through children
		constructcounter = 0;

		for (loop = 0; loop < OnMessageList.size(); loop++) {

            // multiple on message translation, add choice
            if (constructcounter > 0)
				compositionString = compositionString + " | ";

			// Example with two messages: PICK0 = (order->PICK0 | cancel->PICK0).
			compositionString = compositionString + (OnMessageList.get(loop))+ compositionName;
			// The returned "PICK0||PICK0C" places the choice and the message sequences in parallel
			// inside the parent composition.
			constructcounter++;
		}

		// end definition
		compositionString = compositionString + ").";

		// build flow composition model
		writeFSPOutput(compositionString);

		// return all composition names of the pick
		return compositionName + "||" + compositionName + "C"; 
	
	}

	/***************************************************************************
     * Helper function to extract names for non-interacting BPEL activities
     **************************************************************************/
	private String actionChildren(Node constructNode) {

		NodeList constructNodeList = null;
		int loop = 0;
		String compositionString = "";
		int constructcounter = 0;

		String constructName = "";
		String whileLoopActionName = "";
		String whilecompositionName = "";

		constructNodeList = constructNode.getChildNodes();

		// loop through children
		for (loop = 0; loop < constructNodeList.getLength(); loop++) {
			// write while construct
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode)) {

				translateBPELNode(constructNode, false);

				if (constructcounter > 0)
					compositionString = compositionString + " || ";

				if (!constructNode.hasAttributes()) {
					constructName = "*unknown*";
					reportNodeWarning(constructNode, "has no name.");
				}

				compositionString = compositionString + constructName;

				constructcounter++;
			}

		}

		//-----------------------------------------------------------------
		// while composition definition
		writeFSPOutput("||" + whilecompositionName + " ="+ " (" + whileLoopActionName + ").");

		return "";

	}
	
    /***************************************************************************
     * Helper function to extract BPEL node attributes
     **************************************************************************/
    private String getBPELNodeAttribute(Node anode, String attributename, String defaultvalue){
    	
    	String attributevalue = "";
    	
    try{
	  	// retrieve the name of message op.
	  	if (anode.getAttributes().getNamedItem(attributename) != null) {
	  		// Found values are upper-cased, but the default is returned as given. Any exception
	  		// yields the literal "exception".
	  		attributevalue = anode.getAttributes().getNamedItem(attributename).getNodeValue().toUpperCase();
	  		
	  	} else {
	  	  
	  	attributevalue = defaultvalue;
	  	
	  	}
    } catch (Exception e){
    	attributevalue = "exception";
    }  	  	  	
  	  	
  	  return attributevalue; 	
    }
	
	private String buildOnMessage(Node aconstructNode) {

		String compositionName = "";
		String messageComposition = "";
		String compositionString = "";
		String constructString = "";
		String process = "";

		int loop = 0;
		int constructcounter = 0;
		Node constructNode = null;
		NodeList constructNodeList = null;


		// retrieve the name of message op.
	   String messageName = getBPELNodeAttribute(aconstructNode, "operation", "MESSAGE");
		
	   // build onMessage name
	   compositionName = strBPELProcessName + "_ONMESSAGE_" + messageName;
	   
	   // build ONMESSAGE definition
	   process = messageName.toLowerCase() + "->"; 

	   // add messageName to the ONMESSAGE alphabet
	   ActionList.add(process);
	   
       // on message model
	   messageComposition = compositionName + " = ("	+ messageName.toLowerCase() + "->END).";

	   writeFSPOutput(messageComposition);
		
	   writeOutput("//onMessage: " + messageName);

	    constructNodeList = aconstructNode.getChildNodes();
	    // Example: P_ONMESSAGE_PLACEORDER_SEQ =  P_ONMESSAGE_PLACEORDER ; A; END. The message
	    // comes first, then the children in order.
	    compositionString = strBPELProcessName	+ "_ONMESSAGE_" + messageName + "_SEQ =  "
	    					+ strBPELProcessName	+ "_ONMESSAGE_" + messageName + " ; ";

			// loop through children for activites
			for (loop = 0; loop < constructNodeList.getLength(); loop++) {

				// write sequenceconstruct
				constructNode = constructNodeList.item(loop);

				if (!isTextNode(constructNode)) {

					if (!constructNode.getNodeName().equals("#comment")) {
						
					    if (constructcounter > 0)
						compositionString = compositionString + " ; ";

					    // translate BPEL node
					    constructString = translateBPELNode(constructNode, false);

					    writeOutput("// add SEQ: " + constructNode.getNodeName()
							+ " - " + constructString + "\n");

					  if (constructNode.hasAttributes()
						&& (constructString.length() == 0)) {
                       // not included in composition -- check for link?
					    compositionString = compositionString	+ constructString;

					  } else {
						compositionString = compositionString + constructString;
					  }

					 if (constructString.length() > 0)
						constructcounter++;

					}
					}

				}

			// end sequnce
			compositionString = compositionString + "; END.";

			// build sequence defintion
			writeFSPOutput(compositionString);

        // The "name|action" form is split at the first '|' by buildPickFSP. Example for operation
        // placeOrder in P: "P_ONMESSAGE_PLACEORDER|placeorder->".
        return compositionName + "|" + process;
	}
	
    /***************************************************************************
     *  build terminate model
     * 
     **************************************************************************/
	private String buildTerminate(Node constructNode) {

		String compositionName = "";
		String compositionString = "";

		// build terminate name
		compositionName = strBPELProcessName + "_TERMINATE";

	    // terminate model
		compositionString = compositionName + " = (terminate->END)."; 

		// The name is fixed per process, so every terminate writes the same definition again.
		writeFSPOutput(compositionString);
		
		return compositionName;
	}

	private String addFaultHandling(String compositionString, String action) {

		// The caller has already written "NAME = (". For action a in process P the result is NAME
		// = (a -> END |a -> RAISEFAULT), then RAISEFAULT = P_SEQUENCE1; END, which re-enters the
		// first numbered sequence.
		compositionString = compositionString + action + " -> END |";
		compositionString = compositionString + action + " -> RAISEFAULT),\n";
		compositionString = compositionString + "RAISEFAULT = " + strBPELProcessName + "_SEQUENCE1; END.";
		
		return compositionString;
	}


    /***************************************************************************
     * build BPEL receive, reply and invoke activities
     * 
     **************************************************************************/
    private String buildReceiveReplyFSP(Node constructNode) {


		String compositionString = "";
		String compositionName = "";
		String action = "";
		String linkName = "";
		String partner = "";
		String operationame = "";

		String processName = "";
		
		if (constructNode.hasAttributes()) {
			
			try {
			     compositionName = constructNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
			} catch (Exception e) {
			     compositionName = constructNode.getNodeName().toUpperCase() + (actionID++);
			}

			Node partnernode = null;

			// get partner Name

				partnernode = constructNode.getAttributes().getNamedItem("partner");

				if (partnernode == null)
				   partnernode = constructNode.getAttributes().getNamedItem("serviceLink");

				if (partnernode == null)
				   partnernode = constructNode.getAttributes().getNamedItem("partnerLink");

				// The partner is taken from partner, then serviceLink, then partnerLink, whichever
				// is found first, and lower-cased. With none of them it stays empty.
				if (partnernode != null)
					partner = partnernode.getNodeValue().toLowerCase();

			// get operation Name
				try {
				   operationame = constructNode.getAttributes().getNamedItem("operation").getNodeValue().toLowerCase();
				} catch (Exception e) {
					   // Without an operation attribute the upper-case composition name is used as
					   // the operation.
					   operationame = compositionName;
				}			
			

		} else {
			
			// build name automatically
			compositionName = constructNode.getNodeName().toUpperCase()	+ (actionID++);

		}

		// constructList is never cleared, so a repeated name gets the list size appended. A second
		// SHIP, when the list holds one entry, becomes SHIP1.
		if (constructList.contains(compositionName))
			compositionName = compositionName + constructList.size();

		// add name of construct to list
		constructList.add(compositionName);

		// add process name
        compositionName = strBPELProcessName + "_" + compositionName;
			
		// check for Scope
		if (withinScope)
			compositionName = currentScopeName + compositionName;

		// build message definition
		processName = compositionName;
		// Here the scope name sits in front of the process prefix, for example SCOPE1P_SHIP,
		// whereas buildSequenceFSP and buildAssignFSP put the process prefix first.
		compositionString = compositionName + " = (";

		wsaction wsa;
		// A receive runs from the partner to this process; reply and invoke run from this process
		// to the partner.
		if (constructNode.getNodeName().toLowerCase().equals("receive"))
		    wsa = new wsaction(constructNode.getNodeName().toLowerCase(), partner, strBPELProcessName.toLowerCase(), operationame.toLowerCase(), "", "");
		else
			wsa = new wsaction(constructNode.getNodeName().toLowerCase(), strBPELProcessName.toLowerCase(), partner, operationame.toLowerCase(), "", "");
			
		
		wsa.toString();
		action = wsa.toString();
		ActionList.add(action);

		if (hasFaultHandler) {
			
			compositionString = addFaultHandling(compositionString,	action);
					
		} else {
			compositionString = compositionString + action + " -> END).";
		}
						
		// if invoke is specified also build the reply
		if ((constructNode.getNodeName().toLowerCase().equals("invoke")) && (constructNode.hasAttributes())) {

			try {
                // Without an outputVariable, getNamedItem returns null and the exception is
                // swallowed, so the invoke stays one-way with no reply part.
                if (constructNode.getAttributes().getNamedItem("outputVariable").getNodeValue().length() > 0) {

				wsa.reverse();
				ActionList.add(wsa.toString());

				compositionString = compositionString	+ "\n";
								
				compositionString = compositionString + compositionName+ "_REPLY = ("+ wsa.toString() + " ->END).\n";
				
				// Example: P_SHIP_REPLY = (reversed action ->END) and P_SHIP_SEQ = P_SHIP;
				// P_SHIP_REPLY; END. From here on P_SHIP_SEQ is the name the parent composes.
				compositionString = compositionString + compositionName + "_SEQ = " + compositionName+"; "+compositionName+ "_REPLY; END.\n";
								
				processName = compositionName;
				compositionName = compositionName + "_SEQ";

                }
			} catch (Exception e) {
			
			}

		}

		// check if there are any source or targets
		linkName = actionSourceandTargets(constructNode, processName, compositionName);

		// actionSourceandTargets returns the LINKSEQ wrapper name when the activity has source or
		// target children, and compositionName otherwise.
		if (linkName.length() > 0)
			compositionName = linkName;

		writeFSPOutput(compositionString);

		return compositionName;
	}

    /***************************************************************************
     * extract fault handling specification alphabet
     * 
     **************************************************************************/
	private String buildFaultHandlersFSP(Node FaultHandlerNode) {

		// Only clears the flag. Returning an empty string means a faultHandlers element
		// contributes nothing to its parent's composition.
		hasFaultHandler = false;

		return "";
	}

	
	/***************************************************************************
	 * Returns the partner labels fromn BPEL model checking counter example
	 * 
	 * @return LinkedList containing components to be sycnhronised
	 **************************************************************************/
	public LinkedList getDeadlockComponentsfromBPELTrace(String traceoutput, String startmarker) {

		LinkedList list = null;

		list = new LinkedList();

		// Trace analysis
		int tracestartpos = 0;
		int endcurraction = 0;
		int partnerfromstart = 0;
		int partnertostart = 0;
		int actionend = 0;

		String curraction = "";
		String partnerfrom = "";
		String partnerto = "";

		String deadlockstr = startmarker;
		String propertyviolationstr = "Trace to property violation";
		boolean endanalysis = false;

		try {

			if (traceoutput.length() > 0) {

				tracestartpos = traceoutput.indexOf(deadlockstr);

				if ((tracestartpos < 0) && (!endanalysis)) {
					tracestartpos = traceoutput.indexOf(propertyviolationstr);
					deadlockstr = propertyviolationstr;
				}

				// check for deadlock trace (dead)

				if ((tracestartpos >= 0) && (!endanalysis)) {

					// trace to deadlock (ddtected)
					tracestartpos = tracestartpos + deadlockstr.length() + 1;

					endcurraction = traceoutput.indexOf("\n", tracestartpos + 1);

					// Reads one line per step until a line containing "Analysed" or no further
					// newline is found.
					while ((endcurraction > 0) && (!endanalysis)) {

						curraction = traceoutput.substring(tracestartpos + 1, endcurraction);

						if (curraction.indexOf("Analysed") >= 0) {
							endanalysis = true;
						}

						if ((curraction.length() > 0) && (!endanalysis)) {
							// check for partner part of trace path
							partnerfromstart = curraction.indexOf("_");
							if (partnerfromstart >= 0) {
								curraction.substring(0, partnerfromstart).trim();
								partnertostart = curraction.indexOf("_",
										partnerfromstart + 1);
								// Example: invoke_buyer_seller_order gives from buyer and to
								// seller. A line with fewer than three '_' makes substring throw;
								// the catch below ends parsing, and the list collected so far is
								// returned.
								partnerfrom = curraction.substring(partnerfromstart + 1,
												partnertostart);
								actionend = curraction.indexOf("_",
										partnertostart + 1);
								partnerto = curraction.substring(partnertostart + 1,
												actionend);

								if ((partnerfrom.length() > 0) && (partnerto.length() > 0)) {
									// Each partner is kept once, in order of first appearance.
									if (!list.contains(partnerfrom))
										list.add(partnerfrom);
									if (!list.contains(partnerto))
										list.add(partnerto);
								}

							}

						}

						tracestartpos = endcurraction;

						// Trace - check next action
						endcurraction = traceoutput.indexOf("\n",
								tracestartpos + 1);

					}

				}
			}

		} catch (Exception e) {
		}

		return list;

	}
	
	
	/***************************************************************************
	 * Returns a Linked list containing a all the actions and their partner labels
	 * from a BPEL model checking counter example
	 * Used for Isolation Analysis - 
	 * 
	 * @return LinkedList with the following list of elements - source, target, action   
	 **************************************************************************/
	public LinkedList getDeadlockActionsfromBPELTrace(String traceoutput, String startmarker) {

		LinkedList list = null;

		list = new LinkedList();

		// Trace analysis
		int tracestartpos = 0;
		int endcurraction = 0;
		int partnerfromstart = 0;
		int partnertostart = 0;
		int actionend = 0;

		String curraction = "";
		String deadlockstr = startmarker;
		String propertyviolationstr = "Trace to property violation";
		String partnerfrom = "";
		String partnerto = "";

		boolean endanalysis = false;

		try {

			if (traceoutput.length() > 0) {

				tracestartpos = traceoutput.indexOf(deadlockstr);

				if ((tracestartpos < 0) && (!endanalysis)) {
					tracestartpos = traceoutput.indexOf(propertyviolationstr);
					deadlockstr = propertyviolationstr;
				}

				// check for deadlock trace (dead)

				if ((tracestartpos >= 0) && (!endanalysis)) {

					// trace to deadlock (ddtected)
					tracestartpos = tracestartpos + deadlockstr.length() + 1;

					endcurraction = traceoutput.indexOf("\n", tracestartpos + 1);

					while ((endcurraction > 0) && (!endanalysis)) {

						curraction = traceoutput.substring(tracestartpos + 1, endcurraction);

						if (curraction.indexOf("Analysed") >= 0) {
							endanalysis = true;
						}

						if ((curraction.length() > 0) && (!endanalysis)) {
							// check for partner part of trace path
							partnerfromstart = curraction.indexOf("_");
							if (partnerfromstart >= 0) {
								curraction.substring(0, partnerfromstart).trim();
								partnertostart = curraction.indexOf("_",	partnerfromstart + 1);
								
								partnerfrom = curraction.substring(partnerfromstart + 1, partnertostart);
								actionend = curraction.indexOf("_",	partnertostart + 1);
								partnerto = curraction.substring(partnertostart + 1, actionend);

								if ((partnerfrom.length() > 0) && (partnerto.length() > 0)) {
                               
									// Unlike getDeadlockComponentsfromBPELTrace, duplicates are
									// kept: one [from, to, line] triple per trace line.
									LinkedList actionlabel = new LinkedList();

									actionlabel.add(partnerfrom);
									actionlabel.add(partnerto);
									actionlabel.add(curraction);
									
									list.add(actionlabel);

								}

							}

						}

						tracestartpos = endcurraction;

						// Trace - check next action
						endcurraction = traceoutput.indexOf("\n",
								tracestartpos + 1);

					}

				}
			}

		} catch (Exception e) {
		}

		return list;

	}


    /***************************************************************************
     * build assignment activity model
     **************************************************************************/
    private String buildAssignFSP(Node FlowNode) {

		NodeList constructNodeList = null;
		NamedNodeMap assignNodeAttributes = null;
		Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;

		String constructName = "";
		String compositionName = "";

		String conditionvariableName = "";
		Node toNode = null;
		Node fromNode = null;
		String assignValue = "";
		String action  = "";
		String originalName = ""; 
		String seqString = "";
			
		boolean isCopyNode = false;
		
		constructNodeList = FlowNode.getChildNodes();

		// copy variable / assignment
		// get node name 
		if (FlowNode.hasAttributes()) {

			// When the assign has any attribute, name is required; without it the
			// NullPointerException leaves this method.
			compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
							
		} 

		if (withinScope)
			compositionName = currentScopeName + compositionName;
		
		compositionName = strBPELProcessName + "_" + compositionName;
		
		// get assignemnt name
		if ((compositionName.length() < 1) || (AssignList.contains(compositionName)))
			compositionName = getUniqueActionName("ASSIGN", compositionName);

		// AssignList is never cleared, and every name carries the process prefix. A repeated
		// P_INIT has already become P_INIT1 through getUniqueActionName.
		AssignList.add(compositionName);
		
        originalName = compositionName; 
        seqString = compositionName+"SEQ = " + compositionName;
	
		constructcounter = 0;
				
		for (int loop = 0; loop < constructNodeList.getLength(); loop++) {

			// addAssignment
			constructNode = constructNodeList.item(loop);

			if ((constructNode.getNodeName().compareTo("copy") == 0)
					|| (constructNode.getNodeName().compareTo("xpath") == 0))
			{

				isCopyNode = true;

				// assignment definition for each copy item
				if (constructcounter > 0) {
					    
					        // write sequence
					                    
					        compositionName = originalName + "_" + (constructcounter);
					     		                        
                            // The first copy defines NAME, later copies NAME_1, NAME_2 and so on,
                            // chained as NAMESEQ = NAME; NAME_1; NAME_2; END.
                            seqString = seqString + "; " + compositionName;
                                             			
				}

				constructcounter++;

				// assignment definition line
				compositionString = compositionName + " = (";

				NodeList CopyNodeList = constructNode.getChildNodes();

				// get from and to
				for (int loopcopy = 0; loopcopy < CopyNodeList.getLength(); loopcopy++) {

					Node copyNode = CopyNodeList.item(loopcopy);

					if (copyNode.getNodeName().compareTo("from") == 0){
							fromNode = CopyNodeList.item(loopcopy);
					}
					
					if (copyNode.getNodeName().compareTo("to") == 0) {
							toNode = CopyNodeList.item(loopcopy);
					}
					
				}

				// get to node attributes
				assignNodeAttributes = toNode.getAttributes();

				// get part attribute
				Node toattributenode = null;
				Node partnode = null;

				// get to variable
				toattributenode = assignNodeAttributes.getNamedItem("expression");

				// The target is taken from expression, then variable, container, partner and
				// sref:serviceReference, whichever is present first. A to element without any of
				// them makes getNodeValue below throw.
				if (toattributenode == null)
				{
					toattributenode = assignNodeAttributes.getNamedItem("variable");

					if (toattributenode == null) {
					  toattributenode = assignNodeAttributes.getNamedItem("container");
					  
					  if (toattributenode == null){
					    toattributenode = assignNodeAttributes.getNamedItem("partner");
							
					    if (toattributenode == null)
						   toattributenode = assignNodeAttributes.getNamedItem("sref:serviceReference");							
				      }					
					}
					
					// get part (container)
					if (toattributenode != null)
						partnode = toNode.getAttributes().getNamedItem("part");
				} else {
					// get part (expression)
					partnode = toNode.getAttributes().getNamedItem("part");
				}				
					
			    constructName = toattributenode.getNodeValue();
				constructName = filterStrforFSP(constructName);

				conditionvariableName = constructName;

				// if there is partnode add to existing
				if (partnode != null) {

				constructName = constructName + "."	+ filterStrforFSP(partnode.getNodeValue().toLowerCase());
				} 
					
				// get from part
				if (fromNode.getAttributes().getNamedItem("expression") != null)
				    assignValue = fromNode.getAttributes().getNamedItem("expression").getNodeValue();
			
				// These checks overwrite one another, so serviceReference wins over variable, and
				// variable over expression.
				if (fromNode.getAttributes().getNamedItem("variable") != null)
				     assignValue = fromNode.getAttributes().getNamedItem("variable").getNodeValue();
				
				if (fromNode.getAttributes().getNamedItem("serviceReference") != null)
				     assignValue = fromNode.getAttributes().getNamedItem("serviceReference").getNodeValue();
				
				// append write
				constructName = constructName.toLowerCase()+ ".write[" + getAssignValue(conditionvariableName,assignValue)	+ "]";

				// write copy line
				action = constructName;

				// Example: to variable="order" part="status" from expression="'open'" gives
				// order.status.write[0] when 'open' is the first value seen for order.
				// getAssignValue keys are case-sensitive: case conditions use lower-cased names,
				// so both share indices only when the variable name is written in lower case.
				ActionList.add(action);
				compositionString = compositionString + constructName+ " -> END";

			}
			
			// Closes and writes the definition of the copy just processed; text nodes between
			// copies are skipped by isTextNode.
			if ((!isTextNode(constructNode)) && (isCopyNode))
			{
				compositionString = compositionString + ").";
				writeFSPOutput(compositionString);
				isCopyNode = false;
			}

		}

		// check if need to create sequence
		if (constructcounter > 1){
        // complete sequence and write
            seqString = seqString + "; END.";
            writeFSPOutput(seqString);
            compositionName = originalName+"SEQ";
		} 

		String linkName = actionSourceandTargets(FlowNode, compositionName, compositionName);

		if (linkName.length() > 0)
			compositionName = linkName;

		return compositionName;
	}

    /***************************************************************************
     * Build model for BPEL while loop
     **************************************************************************/
    private String buildWhileFSP(Node FlowNode) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String compositionString = "";
		int constructcounter = 0;

		String constructName = "";
		String compositionName = "";

		String conditionString = "";
		String conditionvariableName = "";
		String conditionvariablePart = "";
		String conditionvariableValue = "";
		String conditionvariableEVAL = "";

		String whileLoopActionName = "";
		String whilecompositionName = "";

		constructNodeList = FlowNode.getChildNodes();

		// Extract condition from e.g.
		// <while condition="bpws:getVariableData('orderVar',
		// 'a')[number(orderVar:pr) != 0]">
		// and build an evaluation process that reads the condition variable
		// and either runs the loop body again or ends.

		if (FlowNode.hasAttributes()) {
			try {
			    compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
			} catch (Exception e) {
			    compositionName = FlowNode.getNodeName().toUpperCase() + (whileIDCounter++);
			}
		}

		if (compositionName.length() < 1)
			compositionName = "WHILE" + (whileIDCounter++);

		// while definition line - store
		compositionString = "||WHILE";

		// A while without a condition attribute makes getNamedItem return null, and the
		// NullPointerException leaves this method.
		conditionString = FlowNode.getAttributes().getNamedItem("condition").getNodeValue();

		if (conditionString.indexOf("bpws:") > -1){

		    // Worked example for the condition in the comment above: the name becomes
		    // getVariableData (the text between "bpws:" and "('"), the part becomes ordervar, and
		    // the value is the fixed string "value".
		    int beginname = conditionString.indexOf("bpws:") + 5;
		    int endname = conditionString.indexOf("('", beginname);

		    conditionvariableName = conditionString.substring(beginname,endname);
		    conditionvariableValue = "value";

		    conditionvariablePart = conditionString.substring(endname + 2,conditionString.indexOf("'", endname + 2));
		    conditionvariablePart = conditionvariablePart.toLowerCase();

		} else {

		  // Example: getVariableData('order','status') = 1 gives name order, part status and value
		  // 1. Unlike the case builder, this form keeps the original letter case.
		  int beginname = conditionString.indexOf("'") + 1;
		  int endname = conditionString.indexOf("'", beginname);
		  conditionvariableName = conditionString.substring(beginname,endname);

		  beginname = conditionString.indexOf("'", endname + 1) + 1;
		  endname = conditionString.indexOf("'", beginname);
		  conditionvariablePart = conditionString.substring(beginname, endname);
						
		  // get assign value
		  beginname = conditionString.indexOf("=");
		  endname = conditionString.indexOf("'", beginname);
						
		  conditionvariableValue = conditionString.substring(beginname + 1).trim();
		}

		// add then to while alphabet
		compositionString = compositionString + conditionvariableName + conditionvariablePart;
		// build definitition for condition composition
		compositionString = compositionString + " = " + conditionvariableName
						+ "."	+ conditionvariablePart;
						
		compositionString = compositionString+ ":" + strBPELProcessName	+ "_variable(0).";

		// Find out if already in list
		conditionvariableEVAL = conditionvariableName.toUpperCase() + conditionvariablePart.toUpperCase();

		if (cvEvalList.contains(conditionvariableEVAL)) {
			// This is string concatenation. If ORDERSTATUS is already taken and cvEvalList holds 2
			// entries, the new name is ORDERSTATUS21.
			conditionvariableEVAL = conditionvariableEVAL + (cvEvalList.size()) + 1;
		}
						
		cvEvalList.add(conditionvariableEVAL);

		// add condition evaluation nodes
		compositionString = conditionvariableEVAL + "OUTCOME";
		// add composition to the list
		CompositionList.add(compositionString);

		// build model
		compositionString = "||" + compositionString + " = "+ conditionvariableName + "." + conditionvariablePart + ":" + strBPELProcessName + "_variable.";

		writeFSPOutput(compositionString);

		// add condition to Alphabet list
		compositionString = conditionvariableEVAL + "OUTCOME_ALPHABET";
		AlphabetList.add(compositionString);

					// add condition expression alphabet list to the composition definition
		compositionString = "set "+ compositionString + " = {"+ conditionvariableName	+ "."	+ conditionvariablePart+ ".{read,write}.["+ strBPELProcessName + "_IntRange]}";

		writeFSPOutput(compositionString);

		writeFSPOutput("");
		writeFSPOutput("");
		writeFSPOutput(conditionvariableEVAL + "EVAL = (" + conditionvariableName	+ "."	+ conditionvariablePart+ ".read[i:" + strBPELProcessName+"_IntRange]->"+ conditionvariableEVAL+ "EVAL[i]),");
		writeFSPOutput(conditionvariableEVAL + "EVAL[i:" 	+ strBPELProcessName	+ "_IntRange] = if ("	+ "i=="+ getAssignValue(conditionvariableName, conditionvariableValue)	+ ")");
		// Example: ORDERSTATUSEVAL[i:P_IntRange] = if (i==0) then WHILE1;ORDERSTATUSEVAL else END.
		// The body runs and the condition is read again until another value is read.
		writeFSPOutput("then " + compositionName+ ";" + conditionvariableEVAL+ "EVAL else END.");

		// while composition string
		whilecompositionName = compositionName;

		// while definition line
		compositionString = "||" + compositionName	+ " = (";

		// loop through children
		constructcounter = 0;
		String constructString = "";

		// The EVAL process is returned so the parent enters the loop through the condition check,
		// not through the body.
		compositionName = conditionvariableEVAL + "EVAL";

		for (loop = 0; loop < constructNodeList.getLength(); loop++) {

			// write while construct
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode)) {

				if (!constructNode.getNodeName().equals("#comment")) {
					// Only the first child's translation becomes the body written as ||WHILE1;
					// later children are still translated, so their definitions are written.
					constructString = translateBPELNode(constructNode, false);

					if (constructcounter > 0)
						compositionString = compositionString + " || ";
					else
						whileLoopActionName = constructString;

					if (!constructNode.hasAttributes()) {
						constructName = "*unknown*";
						reportNodeWarning(constructNode, "has no name.");
					} else {
						constructName = compositionName;
					}

					compositionString = compositionString + constructName;

					constructcounter++;
				}
			}
		}

		//-----------------------------------------------------------------
		// while composition definition
		writeFSPOutput("||" + whilecompositionName + " ="	+ " (" + whileLoopActionName + ").");

		//-----------------------------------------------------------------
		// end sequnce
		compositionString = compositionString + ").";

		return compositionName;
	}


    /***************************************************************************
     * Build model for Sequence activity
     * This is constructed when withon a sequence additional constructs are present
     * It combines tasks of the sequence withing its composition (Scope)
     **************************************************************************/
    public String buildScopeFSP(Node SequenceNode) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String compositionString = "";
		int constructcounter = 0;

		// sequnce actions
		String constructString = "";

		String compositionName = "";

		try {

			constructNodeList = SequenceNode.getChildNodes();

			// retrieve the name of performed operation
			if (SequenceNode.hasAttributes()) {
			
				try{
			    // An unnamed scope takes actionID, the counter shared with unnamed receive, reply
			    // and invoke.
			    compositionName = SequenceNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
				} catch(Exception e) {
					compositionName = SequenceNode.getNodeName().toUpperCase() + (actionID++);
				}
			} else {
				compositionName = SequenceNode.getNodeName().toUpperCase() + (actionID++);
			}

			// inform others about scope
			withinScope = true;
			// composition definition
			writeFSPOutput("//-------------------------------------------------------");

			// get sequence actions
			writeFSPOutput("// start Scope: " + compositionName);
			 
			//set scope name
			currentScopeName = compositionName;
            
            if (SequenceNode.getNodeName().equals("otherwise"))
			    compositionName = compositionName + "EVAL";
			
			// sequence definition line
			compositionString = "||" + compositionName	+ " = (";

			// loop through children
			constructcounter = 0;

			for (loop = 0; loop < constructNodeList.getLength(); loop++) {

				// write sequence construct
				constructNode = constructNodeList.item(loop);

				if (!isTextNode(constructNode)) {

					if (!constructNode.getNodeName().equals("#comment")) {
						if (constructcounter > 0)
							compositionString = compositionString + " || ";
						
						// translate BPEL node
						constructString = translateBPELNode(constructNode, false);


						if (constructNode.hasAttributes() && (constructString.length() == 0)) {
							// not included in composition -- check for link?
							compositionString = compositionString + constructString;
						} else {
							compositionString = compositionString + constructString;
						}

						if (constructString.length() > 0)
							constructcounter++;

					}

				}

			}
			
			// end definition
			compositionString = compositionString + ").";

			// build sequence defintion
			writeFSPOutput(compositionString);

		} catch (Exception ex) {
			System.err.println("\nERRROR...");
			ex.printStackTrace(System.err);
		}

		// reset fault handler
		hasFaultHandler = false;
		// withinScope is set to false rather than restored. After a nested scope ends, the
		// enclosing scope's remaining children get no scope prefix, and currentScopeName keeps the
		// inner scope's name.
		withinScope = false;

		writeFSPOutput("// end Scope: " + compositionName);
		writeFSPOutput("//-------------------------------------------------------");

		return compositionName;
	}

	
    /***************************************************************************
     *  Extract links from BPEL to check for acyclic properties
     * 
     **************************************************************************/
    public String buildLinkFSP(Node FlowNode) {

		String compositionString = "";
		String compositionName = "";

		if (FlowNode.hasAttributes())
			compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();

       // reformat name
		compositionName = compositionName.replace('-', '_');
		// The number is the list size before adding, so the first link is LINK1 at index 0.
		// getLinkValue + 1 in actionSourceandTargets then gives back 1.
		String test = "LINK" + (LinksList.size() + 1)+ " = ("+ compositionName.toLowerCase()+ " -> END).";

		writeFSPOutput(test);

		// The name is stored lower-cased with '-' replaced, the same form actionSourceandTargets
		// uses when it looks a linkName up.
		LinksList.add(compositionName.toLowerCase());

		// Always empty, so link elements never appear inside a parent composition.
		return compositionString;
	}
	
    /***************************************************************************
     * Looks at BPEL activities between 'source' and 'targets' elements
     * 
     **************************************************************************/
    private String actionSourceandTargets(Node aNode, String parentName, String processName) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String constructString = "";
		int constructcounter = 0;

		String actionName = "";
		String conditionString = "";
		String conditionvariableName = "";

		String linkno = "";
		String linkguardComposition = "";
		
		LinkedList linksAlphabetList = null;

		String constructname = "";

		boolean hassrctargetlinks = false;

		LinkedList srclist = new LinkedList();
		LinkedList targetlist = new LinkedList();
        linksAlphabetList = new LinkedList();

        String linkLabel  = "";
		// check for source and target
        linksAlphabetList.clear();
		constructNodeList = aNode.getChildNodes();

		for (loop = 0; loop < constructNodeList.getLength(); loop++) {

			// check for character data
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode)) {

				if ((constructNode.getNodeName().equals("source"))
						|| ((constructNode.getNodeName().equals("target"))))
				{
						// add sequence
						constructname = parentName + ("LINKSEQ");
						constructcounter = constructcounter + 1;

						// get Name of action
						actionName = (constructNode.getAttributes().getNamedItem("linkName").getNodeValue())
								.toLowerCase();

						actionName = actionName.replace('-', '_');
						// linkno is the LINKn number that buildLinkFSP gave this link, because
						// both sides lower-case the name and replace '-' with '_'; an unregistered
						// link gives "0". Any attribute besides linkName is taken as a
						// transitionCondition. If that attribute is missing, getNamedItem returns
						// null and the NullPointerException leaves this method.
						linkno = "" + (getLinkValue(actionName) + 1);

					    // if there is a condition execute
						if (constructNode.getAttributes().getLength()  > 1) {

							// Extract condition
							// <source linkName="Link_Order.Empl"
							// transitionCondition="bpws:getVariableData('trainingNeeded')
							// = false()"/>
							(constructNode.getAttributes()
									.getNamedItem("transitionCondition")
									.getNodeValue()).toLowerCase();

							conditionString = constructNode.getAttributes()
									.getNamedItem("transitionCondition")
									.getNodeValue();

							// process condition node
							int beginname = conditionString.indexOf("'") + 1;
							int endname = conditionString.indexOf("'", beginname);

							// For the condition quoted above, the first quoted string yields
							// trainingNeeded, which names the variable the guard reads.
							conditionvariableName = conditionString.substring(beginname,
									endname);

							beginname = conditionString.indexOf("'", endname + 1) + 1;
							endname = conditionString.indexOf("'", beginname);

							conditionString.substring(beginname,	endname);

							beginname = conditionString.indexOf("=");
							endname = conditionString.indexOf("'", beginname);

							conditionString.substring(beginname + 1).trim();

							// Check for lin condition
							linkLabel = parentName+"GUARD" + "LINK" + linkno;

							// variableList is cleared per process, so each guard definition is
							// written at most once per process.
							if (!variableList.contains(linkLabel)) {
							
							 //build guardActions
							 linkguardComposition = buildGuardFSP(constructNode, conditionvariableName, "LINK" +linkno + "; END", "LINK"+ linkno);
							 writeFSPOutput(linkguardComposition);
							 
							 // build guard definition
							 writeFSPOutput("||"+parentName + "LINK" + linkno + "CONT" + " = request.guardlink"+linkno+":"+ strBPELProcessName+"_variable.");
							 writeFSPOutput("set "+parentName+ "LINK" + linkno + "CONT_ALPHABET = {"+"request.guardlink"+linkno+".{read,write}.["+strBPELProcessName+"_IntRange]}");
							 linksAlphabetList.add(parentName+ "LINK" + linkno + "CONT_ALPHABET");
		 					 variableList.add(linkLabel);
							}
	
						} else {
							
							
							// check source or target
							if (constructNode.getNodeName().equals("source"))
							{
								// Example: activity P_SHIP with a plain source on the second link
								// writes ||P_SHIPSRCLINK2 = (LINK2).
								constructString = "||" + parentName + "SRCLINK" + linkno
										+ " = (LINK" + (getLinkValue(actionName) + 1)
										+ ").";

								linkLabel = parentName + "SRCLINK" + linkno;
								
							} else
							{
								constructString = "||" + parentName + "TARGETLINK" + linkno
										+ " = (LINK" + (getLinkValue(actionName) + 1)
										+ ").";

								linkLabel = parentName + "TARGETLINK" + linkno;
							}
							
							writeFSPOutput(constructString);
						} 
						
		            if (constructNode.getNodeName().equals("source")) 
					  srclist.add(linkLabel);
		            else 
		              targetlist.add(linkLabel);
				}
			}
		}


			// add sequence crossreference
			constructString = parentName + "LINKSEQ" + " = ";

			// loop through targets to add 
			if (targetlist.size() > 0) {
				
				String linkComp = "";
				linkComp = "||" + parentName+ "TARGETLINKS = (";
				hassrctargetlinks = true;

				Iterator iter = targetlist.iterator();
				while (iter.hasNext()) {
					 linkComp = linkComp  + iter.next();
					 if (iter.hasNext()) {
						 linkComp = linkComp + " || ";
					 }
				 }

				linkComp = linkComp + ").";
				writeFSPOutput(linkComp);
				
				constructString = constructString + parentName+ "TARGETLINKS; ";
			}

				// The activity sits between its target links and its source links, so every
				// incoming link occurs before it runs and outgoing links occur after it. Example
				// with one target and one source: P_SHIPLINKSEQ = P_SHIPTARGETLINKS;
				// P_SHIP;P_SHIPSRCLINKS; END.
				constructString = constructString + processName + ";";
			
            // loop through Sources
            if (srclist.size() > 0) {

            	String srclinkComp = "";
				srclinkComp = "||" + parentName + "SRCLINKS = (";
				hassrctargetlinks = true;

				Iterator iter = srclist.iterator();
				while (iter.hasNext()) {
					srclinkComp = srclinkComp+(iter.next());
					 if (iter.hasNext()) {
						 srclinkComp = srclinkComp + " || ";
					 }
				 }

				srclinkComp = srclinkComp + ").";
				writeFSPOutput(srclinkComp);
				
				constructString = constructString + parentName + "SRCLINKS; ";
            }

            
        // write sequence 
        constructString = constructString+"END";

		// add alphabet to sequence
		if (linksAlphabetList.size() > 0) {
			constructString = constructString+" + {";

		 	Iterator iter = linksAlphabetList.iterator();
		 	
		 	while (iter.hasNext()) {
		 		constructString = constructString+iter.next();
		 		if (iter.hasNext()) {
		 			constructString = constructString+",";
		 		}
		 	}
		 	
		 	constructString = constructString+"}";
		 }        
            
		 constructString = constructString+".";

		  // With no source or target children nothing is written, and the caller receives its own
		  // processName back unchanged.
		  if (!hassrctargetlinks) {
		   	
		   		// no link update return name of composition
		   		constructname = processName;
		   	}
		   	else
		   	{
		   	   writeFSPOutput(constructString);
		   	}
		  
		return constructname;
	}
	
     /***************************************************************************
     * Construct a FSP model for a BPEL construct that is associated with a guard
     * i.e. flow-links
     **************************************************************************/
	public String buildGuardFSP(Node FlowNode, String conditionvariableName, String guardactionlist, String guardlabel) {

		String compositionString = "";

		String compositionName = "";
		String conditionvariablePart = "";
		String conditionvariableValue = "";
        
		String intRange = strBPELProcessName+"_IntRange";
		
		// get Name of action
		if (FlowNode.hasAttributes()) {

		 (FlowNode.getAttributes().getNamedItem("linkName").getNodeValue()).toUpperCase();
								
		} 

		// The parent of the source element, i.e. the activity, must have a name attribute. For
		// activity Ship in process P the prefix is P_SHIP.
		compositionName = strBPELProcessName+"_"+FlowNode.getParentNode().getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
				
		// add guard name
		conditionvariablePart = "guard"+guardlabel;
	
        writeFSPOutput("");
		// Example: P_SHIPGUARDLINK2 = (order.guardlink2.read[i:P_IntRange]->P_SHIPGUARDLINK2[i]),
		// then the matching index leads to LINK2; END.
		writeFSPOutput(compositionName + conditionvariablePart.toUpperCase()+ " = ("	+ conditionvariableName	+ "."	+ conditionvariablePart.toLowerCase()+ ".read[i:" + intRange+"]->"+ compositionName+ conditionvariablePart.toUpperCase()+ "[i]),");

		writeFSPOutput(compositionName + conditionvariablePart.toUpperCase()	+ "[i:" 	+ intRange	+ "] = if ("	+ "i=="+ getAssignValue(conditionvariableName, conditionvariableValue)	+ ") then "+guardactionlist+".");
	
		return compositionString;
	}
	
    /***************************************************************************
     * Build FSP model for process variables, assuming that they are of BOOLEAN type
     * (used for condition evaluation)
     **************************************************************************/
	public String buildvariablesFSP(Node FlowNode) {

		String compositionString = "";

		String compositionName = "";
		String intRange = "";
		String strEnum = "";

		writeFSPOutput("// variable start");

		// Case, while and guard definitions refer to P_variable and P_IntRange, which are written
		// only here. translateToFSP calls this only when the process has a variables element.
		compositionName = strBPELProcessName+"_"+"variable";
        intRange = strBPELProcessName+"_"+"IntRange";

		strEnum = compositionName+"_ENUM";
		
		// add intRange
		writeFSPOutput("range "+intRange+" = 0..1"); 
		// Using integers
		writeFSPOutput(compositionName+"(A=0) = "+compositionName+"[A],");
		// In state i the variable accepts a write of any value in range and offers a read of i.
		// For process P the range is 0..1.
		writeFSPOutput(compositionName+"[i:"+intRange+"] = ( write[j:"+intRange+"]->"+compositionName+"[j] | read[i]->"+compositionName+"[i]),");
		writeFSPOutput(compositionName+"['null] = ( write[j:"+intRange+"]->"+compositionName+"[j] | read['null]->"+compositionName+"['null]).");

        // enum
		writeFSPOutput("");
		writeFSPOutput("set "+strEnum+" = {a, b, c}");
		writeFSPOutput("ENUM_"+compositionName+"(A='null) = "+compositionName+"[A],");
		writeFSPOutput(compositionName+"[i:"+strEnum+"] = ( write[j:"+strEnum+"]->"+compositionName+"[j] | read[i]->"+compositionName+"[i]),");
		writeFSPOutput(compositionName+"['null] = ( write[j:"+strEnum+"]->"+compositionName+"[j] | read['null]->"+compositionName+"['null]).");

		writeFSPOutput("");
		writeFSPOutput("// variable end");
		writeFSPOutput("");
		
		return compositionString;
	}


    /***************************************************************************
     * Build FSP model for Flow structure (parallel actions)
     **************************************************************************/
    private String buildFlowFSP(Node FlowNode) {

		NodeList constructNodeList = null;
		Node constructNode = null;
		int loop = 0;
		String compositionString = "";
		int constructcounter = 0;

		String compositionName = "";

		// flow actions
		String constructString = "";

		constructNodeList = FlowNode.getChildNodes();

		if (FlowNode.hasAttributes())
		{
			// Any attribute on the flow makes name required; unnamed flows are FLOW1, FLOW2 and so
			// on, with a scope prefix but no process prefix.
			compositionName = FlowNode.getAttributes().getNamedItem(
					"name").getNodeValue().toUpperCase();
			compositionName = compositionName.replace('-', '_');
		} else {
			compositionName = "FLOW" + (flowIDCounter++);
		}

		// check for Scope
		if (withinScope)
			compositionName = currentScopeName + compositionName;

		// flow definition line
		compositionString = "||" + compositionName	+ " = (";

		// loop through children
		constructcounter = 0;

		for (loop = 0; loop < constructNodeList.getLength(); loop++) {

			// write flow construct
			constructNode = constructNodeList.item(loop);

			if (!isTextNode(constructNode)) {

				constructString = translateBPELNode(constructNode, false);

				// Empty translations such as links or fault handlers are skipped before the
				// separator is added, so they leave no empty operand.
				if (constructString.length() > 0) {

					if (constructcounter > 0)
						compositionString = compositionString + " || ";

					if (constructNode.hasAttributes() && (constructString.length() > 0)) {
					  String s = constructString;
					}

					compositionString = compositionString + constructString;

					constructcounter++;

				}

			}

		}

		//----------------------------------------------------------------
		// end definition
		compositionString = compositionString + ").";

		// Every ';' in the line becomes '||', so the flow definition is a parallel composition
		// only.
		compositionString = compositionString.replaceAll(";", "||");
		
		// build flow composition model
		writeFSPOutput(compositionString);

		// return all composition names of the flow
		CompositionList.add(compositionName);
		
		// Every flow, nested or not, is added to CompositionList and so appears in the process's
		// _Instance composition.
		return compositionName;
	}
	
    /***************************************************************************
     * Runs the analysis to provide some selected statistics on the BPEL process
     * 
     **************************************************************************/
	public boolean runAnalysis() {

		boolean result = false;
		// get all partners
		NodeList currentnodelist = null;
		NodeList tempNodeList = null;

		int noofPartners = 0;
		int noofvariables = 0;
		int noofSequences = 0;
		int noofWhile = 0;
		int noofFlow = 0;

		// find partners
		currentnodelist = bpelDoc.getElementsByTagName("partners");
		// Counts only partner children of the first partners element; sequence, while and flow
		// counts include every nested element in the document.
		if (currentnodelist.getLength() > 0) {
			// get partner from first processnode
			tempNodeList = (currentnodelist.item(0)).getChildNodes();
			for (int loop = 0; loop < tempNodeList.getLength(); loop++) {
				if (tempNodeList.item(loop).getNodeName().compareTo("partner") == 0) {
					noofPartners++;
				}
			}
		}

		// find variables
		currentnodelist = bpelDoc.getElementsByTagName("variables");
		if (currentnodelist.getLength() > 0) {
			// count variables of the first variables node
			tempNodeList = (currentnodelist.item(0)).getChildNodes();
			for (int loop = 0; loop < tempNodeList.getLength(); loop++) {
				if (tempNodeList.item(loop).getNodeName().compareTo("variable") == 0) {
					noofvariables++;
				}
			}
		}

		currentnodelist = bpelDoc.getElementsByTagName("sequence");
		noofSequences = currentnodelist.getLength();

		currentnodelist = bpelDoc.getElementsByTagName("while");
		noofWhile = currentnodelist.getLength();

		currentnodelist = bpelDoc.getElementsByTagName("flow");
		noofFlow = currentnodelist.getLength();

		writeOutput("//******************************************************");
		writeOutput("//************     BPEL ANALYSIS        ****************");
		writeOutput("//******************************************************");
		writeOutput("//PARTNERS   : " + noofPartners);
		writeOutput("//variableS : " + noofvariables);
		writeOutput("//SEQUENCES  : " + noofSequences);
		writeOutput("//WHILE      : " + noofWhile);
		writeOutput("//FLOW       : " + noofFlow);
		writeOutput("//******************************************************");
		writeOutput("//******************************************************");

		return result;
	}


	/***************************************************************************
	 * Convert a BPEL process to its FSP representation; always returns false.
	 * 
	 * @return boolean result of the operation
	 **************************************************************************/
	public boolean convertProcess(String processName) {

		boolean result = false;

		return result;
	}
	

	/***************************************************************************
	 * Retrieves a particular FSP definitionfrom the current FSP store
	 * 
	 * @param processname
	 *            is the name of the FSP process to be returned
	 * @return processModel
	 **************************************************************************/
	public String GetFSPProcess(String processname) {

		// Returns null for an unknown name when the store is non-empty. Before loadFSP has read a
		// file, FSPProcessList is null and this throws. Stored values begin with '='.
		if (!FSPProcessList.isEmpty())		
		    return (String) FSPProcessList.get(processname);
		else 
		    return "";
	}

	/***************************************************************************
	 * Extracts lower-case action labels from an FSP specification given as a
	 * file path or as a string
	 * 
	 * @param fspspecpath
	 *            the file path or the FSP specification itself
	 * @param isfile
	 *            if true then fspspecpath is treated as a file path
	 * @return list of action labels
	 **************************************************************************/
	public LinkedList extractFSPSpecLabels(String fspspecpath, boolean isfile) {

		int actionend = 0;
		int actionstart = 0;
		String action2 = "";
		LinkedList specLinkedList = new LinkedList();

		specLinkedList.clear();

		try {

			if (fspspecpath.length() > 0) {

				BufferedReader read;

				if (isfile) {
					File file = new File(fspspecpath);
					read = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				} else {
					// read local string
					read = new BufferedReader(new InputStreamReader(new StringBufferInputStream(fspspecpath)));
				}

				String s = read.readLine();

				// read through the output
				// extract labels and store for alphabet of external
				// communication
				while (s != null) {

					actionend = 0;

                        // Collects the labels that sit between two "->". From P = (a->b->c->P). it
                        // collects b and c, but not a.
                        actionstart  = s.indexOf("->", actionend);
                        
                        while (actionstart > 0) {
						// extract labels
                        	if (actionstart > 0) {
                        		actionend = s.indexOf("->", actionstart+2);

                        		if (actionend > 0) {
                        			String actionstr = (s.substring(actionstart+2, actionend)).trim();
                        		
                        			int action2end =  s.indexOf("->", actionend+2);
                        		
                        			if (action2end > 0) 
                        				action2 = (s.substring(actionend+2, action2end)).trim();
                        		
                        			// store all communicating action primitives
   							 		char actionchar = actionstr.charAt(0);
							 		// Only labels starting with a lower-case letter are kept. An
							 		// empty label makes charAt throw, which ends extraction with
							 		// the labels found so far.
							 		if (Character.isLowerCase(actionchar)) {
								 		if ((specLinkedList.indexOf(actionstr) < 1) && (actionstr.length() > 0)&& (actionstr.indexOf("|") < 0)&& !specLinkedList.contains(actionstr)) 
									 		specLinkedList.add(actionstr);
								 
								 		if ((specLinkedList.indexOf(action2) < 1) && (action2.length() > 0) && (action2.indexOf("|") < 0)&& !specLinkedList.contains(action2))
									 		specLinkedList.add(action2);
						     		}
                        		}
                        	
                        	}

                        	 
                        	// get next actionstr
						if (actionend > 0) {
							actionstart  = s.indexOf("->", actionend);
							continue;
						}
						
						actionstart = 0;
                        } 
						
					s = read.readLine();
                    }

				read.close();
		return specLinkedList;

			}

		} catch (Exception ex) {
			ex.printStackTrace();
	    }

		return specLinkedList;
}

	public void printFSPProcessList() {
		Iterator i = FSPProcessList.keySet().iterator();
		while (i.hasNext()) {
			String s = (String) i.next();
	}
	}


	/***************************************************************************
	 * Loads supplied FSP into the FSP process list
	 * 
	 * @param FSPInput
	 *            is the FSP string or a filename containing the FSP
	 *            specification
	 * @param isFilename
	 *            if true then the FSPInput has to be treated as a filename
	 * @return boolean result of the operation
	 **************************************************************************/
	public boolean loadFSP(String FSPInput, boolean isFilename) {

		boolean result = false;
		String text = "";
		String processname = "";
		String lastprocessname = "";
		int processname_end = 0;

		if (FSPInput.length() > 0) {

			try {

				// Parse the input
				if (isFilename) {
					// Each file load replaces FSPProcessList, dropping entries from earlier loads.
					writeOutput("Loading FSP Input: " + FSPInput);
					// file input
					FSPProcessList = new HashMap();

					BufferedReader in = new BufferedReader(new FileReader(
							FSPInput));
					text = in.readLine();

					while (text != null) {
						// skip empty lines and comments
						if (text.length() > 0) {

							// Any line containing "//" is skipped whole, even if FSP text precedes
							// the comment.
							if (text.indexOf("//") < 0) {

									// The key is the trimmed text before the first '=', and the
									// value is the rest starting at '='. A line without '=' makes
									// substring throw, and the load reports failure.
									processname_end = text.indexOf("=");										
								    processname = text.substring(0,	processname_end).trim();
									
								// add as composition to current process
								    if (text.indexOf(",") > 0){
								        // A line containing ',' prefixes its key with the previous
								        // such name. "P = (a->Q)," followed by "Q = (b->Q),"
								        // stores _P and P_Q.
								        FSPProcessList.put(lastprocessname+"_"+processname,	text.substring(processname_end));
								    	lastprocessname = processname;
								    } else {
								    	FSPProcessList.put(processname, text.substring(processname_end));
								    	lastprocessname = "";
								    }
								    
							}

						}

						text = in.readLine();
					}

					in.close();
					
					printFSPProcessList();
					
				} else {
					// read local string
					new StringBufferInputStream(FSPInput);
				}

				result = true;

			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}

			if (result)
				writeOutput("Successfully Loaded : " + FSPInput);
			else
				writeOutput("Failed input : " + FSPInput);

		} else {
			writeOutput("ERROR: No BPEL input specified to load." + FSPInput);
		}

		return result;

	}



	/***************************************************************************
	 * Loads supplied BPEL into the DOM structure (BOM) for analysis
	 * 
	 * @param BPELInput
	 *            is the BPEL XML string or a filename containing the XML
	 *            specification
	 * @param isFilename
	 *            if true then the BPELInput has to be treated as a filename
	 * @return boolean result of the operation
	 **************************************************************************/
	public boolean loadBPEL(String BPELInput, boolean isFilename) {

		boolean result = false;


		if (BPELInput.length() > 0) {

			try {

				// Parse the input
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Without validation the parser cannot tell which whitespace is ignorable, so
				// whitespace "#text" nodes still appear among the children, and every builder
				// skips them with isTextNode.
				dbf.setIgnoringElementContentWhitespace(true);
				// do not resolve external entities or DTDs
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// If the parser does not support this feature or the one above, setFeature throws,
				// the catch below prints it, and loadBPEL returns false with no document loaded.
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The factory is not namespace-aware, and all element matching uses getNodeName,
				// so only unprefixed names such as "sequence" or "invoke" are recognised; a
				// prefixed element like bpws:sequence matches no builder.
				DocumentBuilder db = dbf.newDocumentBuilder();

				if (isFilename) {
					writeOutput("Loading BPEL Input: " + BPELInput);
					// file input
					bpelDoc = db.parse(BPELInput);
				} else {
					// local string
					StringBufferInputStream is = new StringBufferInputStream(BPELInput);
					bpelDoc = db.parse(is);
				}

				// get process element
				processlist = bpelDoc.getElementsByTagName("process");

				// set current processnode to first in list
				if (processlist.getLength() > 0)	{

					// The process element must have a name attribute; otherwise the
					// NullPointerException is caught and the load reports false. The upper-cased
					// name prefixes every generated FSP name and is the key for ProcessActionList
					// and ProcessPartnersList.
					currentprocessnode = processlist.item(0);

					// get process name
					// to be used for composition{processname}.
					strBPELProcessName = (currentprocessnode.getAttributes().getNamedItem("name").getNodeValue()).toString().toUpperCase();

				} else {
					// The method still returns true here, and strBPELProcessName keeps its
					// previous value.
					writeOutput("ERROR: No process found.");
				}

				// parse the input
				result = true;

			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}

		} else {
			writeOutput("ERROR: No BPEL input specified to load."	+ BPELInput);
		}

		return result;
	}


	/***************************************************************************
	 * Assigns the output stream for the FSP translation output
	 * 
	 * @param os
	 *            Connect the analyser to an output stream
	 **************************************************************************/
	public void setFSPOutput(OutputStream os) {

		outFSPStream = os;

	}


	/***************************************************************************
	 * Assigns the output stream for errors and messages
	 * 
	 * @param os
	 *            Connect the analyser to a different stream
	 **************************************************************************/
	public void setOutput(OutputStream os) {

		outStream = os;

	}


	/***************************************************************************
	 * Writes designated output to the System buffer
	 * 
	 * @param strOut
	 *            String to be written to the output stream
	 **************************************************************************/
	private boolean writeFSPOutput(String strOut) {

		boolean result = false;

		try {

			// Without a stream the text goes to System.out. Each line gets a newline and is
			// flushed at once, and the result is always false.
			if (outFSPStream != null) {

				strOut = strOut + "\n";
				outFSPStream.write(strOut.getBytes());
				outFSPStream.flush();

			} else
				System.out.println(strOut);

		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}

		return result;
	}


	/***************************************************************************
	 * Writes designated output to the System buffer
	 * 
	 * @param strOut
	 *            String to be written to the output stream
	 **************************************************************************/
	private boolean writeOutput(String strOut) {

		boolean result = false;

		try {

			if (outStream != null) {

				strOut = strOut + "\n";
				outStream.write(strOut.getBytes());
				outStream.flush();

			} else
				System.out.println(strOut);

		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}

		return result;
	}


	/***************************************************************************
	 * Main method to test the class
	 * 
	 * @param args
	 *            arguments for testing
	 **************************************************************************/
	public static void main(String[] args) {

		 String Filename = "collaxa\\switch.bpel";

		// get BPEL NAME

		File BPELFileObj = new File(Filename);

		String BPELFile = BPELFileObj.getAbsolutePath();

		int ext = BPELFileObj.getAbsolutePath().lastIndexOf(".");
		BPELFileObj.getAbsolutePath().substring(0, ext);
		
		// Load XML
		bpel2fsp convert1 = new bpel2fsp();

		// start translation
		try {

			// translateToFSP closes the FSP stream at its end, here System.out.
			convert1.setFSPOutput(System.out);

			convert1.loadBPEL(BPELFile, true);

			// run various sub-system analyses
			convert1.runAnalysis();

			convert1.translateToFSP(false);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void removeCellEditorListener(CellEditorListener l) {
		if (cellEditorListeners != null && cellEditorListeners.contains(l)) {
			// Copy-on-write: the field is replaced, not changed in place, so the fire methods can
			// walk their snapshot without holding the lock.
			Vector v = (Vector) cellEditorListeners.clone();
			v.removeElement(l);
			cellEditorListeners = v;
		}
	}

	public synchronized void addCellEditorListener(CellEditorListener l) {
		// Adding a listener already present does nothing.
		Vector v = cellEditorListeners == null ? new Vector(2)
				: (Vector) cellEditorListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			cellEditorListeners = v;
		}
	}

	protected void fireEditingStopped(ChangeEvent e) {
		if (cellEditorListeners != null) {
			// The field is read once, so a listener added or removed during the loop does not
			// affect this round.
			Vector listeners = cellEditorListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((CellEditorListener) listeners.elementAt(i))
						.editingStopped(e);
			}
		}
	}

	protected void fireEditingCanceled(ChangeEvent e) {
		if (cellEditorListeners != null) {
			Vector listeners = cellEditorListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((CellEditorListener) listeners.elementAt(i))
						.editingCanceled(e);
			}
		}
	}

}

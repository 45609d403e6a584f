/*
 * Builds the BPEL4WS process text of one MSC instance from a specification loaded at construction.
 * toBPEL resets the shared buffers, then translateSuccessors and translateScenario call each other
 * down the hMSC, turning each bMSC's time-ordered links into activities through link2BPELAction
 * and translateBPELAction. That pass also fills partnerList and varList, which the header,
 * partnerLinks and variables written afterwards read. callStack holds the scenarios on the current
 * path so that cycles end. setInstanceFilter must name the instance before toBPEL, since every
 * activity test compares against it.
 */
package ic.doc.ltsa.ws;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mscedit.BMSC;
import mscedit.Link;
import mscedit.MSCEditorControl;
import mscedit.Specification;
import mscedit.Transition;

/**
 * Translates an MSC specification into the BPEL4WS process of one of its instances, the
 * counterpart of MscFSP2WSCDL. Messages to the instance become receive activities, messages from
 * it invoke (or reply) activities, in time order; the hMSC is followed from "init": a scenario with
 * a transition to itself becomes a while loop, a choice between successors a switch.
 */
public class MscFSP2Bpel
{

	/**
	 * Output buffer; addtoBPEL appends to it and createtemplateHeader empties it, so the body has
	 * to be kept elsewhere until the header is written.
	 */
	private String bpel_translation;
	private Specification msc_spec;
	private MSCEditorControl mec = null;
	/**
	 * Partner instance names in first-seen order, one entry each; buildPartnerLinks reads them.
	 */
	private LinkedList partnerList;
	/**
	 * Names of the scenarios on the path being translated, innermost last; translateSuccessors
	 * skips any successor found here.
	 */
	private LinkedList callStack;
	/**
	 * Variable names without repeats, from operations and "scenario"; buildVariables reads them.
	 */
	private LinkedList varList;
	private String instanceFilter = "";

	private void initvars()
	{
		bpel_translation = "";
		partnerList = new LinkedList();
		callStack = new LinkedList();
		varList = new LinkedList();
	}

	public Specification getSpecification()
	{
		return msc_spec;
	}

	/**
	 * The instance whose process toBPEL writes; instance names are compared ignoring case.
	 */
	public void setInstanceFilter(String filter)
	{
		instanceFilter = filter;
	}

	/**
	 * As in MscFSP2WSCDL, only the file form loads a specification; with a plain string nothing is
	 * loaded, and toBPEL then returns "".
	 */
	public MscFSP2Bpel(String MscFSP, boolean isFile){

		initvars();

		// Used only to read the specification from the file below.
		mec = new MSCEditorControl(null);

		if(isFile)
			msc_spec = mec.getSpecificationFromFile(new File(MscFSP));

	}

	/**
	 * Each name is recorded once; repeats are ignored.
	 */
	private void addVar(String varname){

		if(!varList.contains(varname))
			varList.add(varname);

	}

	/**
	 * The newline goes before the fragment.
	 */
	private void addtoBPEL(String bpel, boolean addline){

		if(addline)
			bpel_translation += "\n";

		bpel_translation += bpel;

	}

	private String buildTabs(int tablevel){

		String tabstr = "";

		for(int tab=0; tab < tablevel; tab++){
			// The literal is one tab character, so tablevel 3 gives three tabs.
			tabstr += "	";
		}

		return tabstr;

	}

	private boolean isInstance(String name){

		// Case is ignored here, but the filter's own spelling, not the link's, goes into the
		// portType names written for the instance.
		return name.equalsIgnoreCase(instanceFilter);

	}

	private void createtemplateHeader(String process_name){

		// Discards anything buffered before, which is why toBPEL translates the body into a local
		// string first.
		bpel_translation = "";

		this.addtoBPEL("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",false);
		this.addtoBPEL("<process name=\"" + process_name + "\"",true);
		this.addtoBPEL("	targetNamespace=\"http://partner.com/services/" + process_name + "\"",true);
		this.addtoBPEL("	suppressJoinFailure=\"yes\"",true);
		this.addtoBPEL("	xmlns=\"http://schemas.xmlsoap.org/ws/2003/03/business-process/\"",true);
		this.addtoBPEL("	xmlns:bpws=\"http://schemas.xmlsoap.org/ws/2003/03/business-process/\"",true);
		this.addtoBPEL("	xmlns:lns=\"http://partner.com/services/" + process_name + "/wsdl\">",true);

	}

	/**
	 * The partners are the instances the filtered one exchanges messages with, in first-seen
	 * order (see translateBPELAction).
	 */
	private void buildPartnerLinks(String process_name){

		String partner = "";

		this.addtoBPEL("	<partnerLinks>",true);

		Iterator partners = partnerList.iterator();

		while(partners.hasNext()){

			partner = (String) partners.next();

			// For partner "Bank" and process "Shop" this writes partnerLinkType lns:BankLinkType,
			// myRole ShopRole and partnerRole BankRole.
			this.addtoBPEL("		<partnerLink name=\"" + partner + "\" partnerLinkType=\"lns:" + partner + "LinkType\""
					+ " myRole=\"" + process_name + "Role\" partnerRole=\"" + partner + "Role\"/>",true);

		}

		this.addtoBPEL("	</partnerLinks>",true);

	}

	/**
	 * One variable per operation, named after it, and "scenario", whose parts the while and case
	 * conditions read.
	 */
	private void buildVariables(){

		String var = "";

		this.addtoBPEL("	<variables>",true);

		Iterator vars = varList.iterator();

		while(vars.hasNext()){

			var = (String) vars.next();

			// Operation "getQuote" gives messageType lns:getQuoteMessage; "scenario" gives
			// lns:scenarioMessage.
			this.addtoBPEL("		<variable name=\"" + var + "\" messageType=\"lns:" + var + "Message\"/>",true);

		}

		this.addtoBPEL("	</variables>",true);

	}

	private void createtemplateFooter(){

		this.addtoBPEL("</process>",true);

	}

	/**
	 * Returns the first bMSC whose name matches exactly, or null if none does.
	 */
	private BMSC getBMScByName(String name){

		Iterator bMScIterator = msc_spec.getBMSCs().iterator();

		while(bMScIterator.hasNext()){

			BMSC bMScelem = (BMSC) bMScIterator.next();

			if(bMScelem.getName().equals(name))
				return bMScelem;

		}

		return null;

	}

	/**
	 * Reads the link name as the MSC editor's FSP labels do: text after the last comma is
	 * "action_operation" ("m,reply_getQuote" gives reply and getQuote); any other name is the
	 * operation of an invoke. Partner1 is the sender, partner2 the receiver.
	 */
	private bpelaction link2BPELAction(Link alink){

		String operation = alink.getName();
		String action = "invoke";

		// Only the text after the last comma counts: "a,b,reply_getQuote" gives "reply_getQuote".
		// A name without a comma stays whole and becomes an invoke.
		int start = operation.lastIndexOf(",");

		if(start >= 0){

			operation = operation.substring(start + 1);

			int end = operation.lastIndexOf("_");

			// The last underscore splits, so "reply_get_quote" gives action "reply_get" and
			// operation "quote", which then translates as an invoke. An end of 0 (leading
			// underscore) or -1 leaves the whole text as the operation.
			if(end > 0){
				action = operation.substring(0, end);
				operation = operation.substring(end + 1);
			}

		}

		bpelaction bpaction = new bpelaction();

		bpaction.setAction(action);
		bpaction.setPartner1(alink.getFrom());
		bpaction.setPartner2(alink.getTo());
		bpaction.setOperation(operation);

		return bpaction;

	}

	/**
	 * A message to the filtered instance is a receive from its sender; one from it is a reply when
	 * its action is "reply", an invoke otherwise. Messages between other instances yield "". The
	 * partner and the operation are recorded when text is produced.
	 */
	private String translateBPELAction(int tab, bpelaction bpa){

		String strAction = "";
		String partner = "";

		// The sender is tested first, so a message from the instance to itself becomes a reply or
		// an invoke, never a receive.
		if(isInstance(bpa.getPartner1())){

			partner = bpa.getPartner2();

			// A reply answers on the instance's own port type, while an invoke calls the
			// partner's.
			if(bpa.getAction().equals("reply"))
				strAction = buildTabs(tab) + "<reply partnerLink=\"" + partner + "\" portType=\"lns:" + instanceFilter + "PT\""
						+ " operation=\"" + bpa.getOperation() + "\" variable=\"" + bpa.getOperation() + "\"/>";
			else
				strAction = buildTabs(tab) + "<invoke partnerLink=\"" + partner + "\" portType=\"lns:" + partner + "PT\""
						+ " operation=\"" + bpa.getOperation() + "\" inputVariable=\"" + bpa.getOperation() + "\"/>";

		}
		else if(isInstance(bpa.getPartner2())){

			partner = bpa.getPartner1();

			strAction = buildTabs(tab) + "<receive partnerLink=\"" + partner + "\" portType=\"lns:" + instanceFilter + "PT\""
					+ " operation=\"" + bpa.getOperation() + "\" variable=\"" + bpa.getOperation() + "\"/>";

		}

		// Messages that do not involve the instance add no partner or variable, so the header
		// lists only what the body uses.
		if(strAction.length() > 0){
			addVar(bpa.getOperation());
			if(!partnerList.contains(partner))
				partnerList.add(partner);
		}

		return strAction;

	}

	/**
	 * Keeps only links whose time index is between 1 and the list size. Links that share an index
	 * keep their original relative order.
	 */
	private List sortActionListbyTime(List listtosort){

		LinkedList sortedList = new LinkedList();

		// Scans the whole list once per index 1..size. Links with indexes 2, 1, 1 come out as the
		// second, the third, then the first. Of two links at indexes 1 and 5, the second is
		// dropped.
		for(int count = 1; count <= listtosort.size(); count++){

			Iterator actions = listtosort.listIterator();

			while(actions.hasNext()){

				Link nextLink = (Link) actions.next();

				if(nextLink.getTimeIndex() == count)
					sortedList.add(nextLink);

			}
		}

		return sortedList;

	}

	private boolean isRepeatingScenario(String scenario){

		Iterator transitions = msc_spec.getHMSC().getTransitions().iterator();

		while(transitions.hasNext()){

			Transition trans = (Transition) transitions.next();

			// Only an exact self-transition counts; a longer cycle through other scenarios is cut
			// instead by callStack in translateSuccessors.
			if(trans.getFrom().equals(scenario) && trans.getTo().equals(scenario))
				return true;

		}

		return false;
	}

	/**
	 * The scenario's activities, in a while loop if it repeats, followed by its successors. Text
	 * lines each start with a newline.
	 */
	private String translateScenario(int tablevel, String bMSC_name){

		BMSC scenarioBMSC = getBMScByName(bMSC_name);
		String translation = "";
		String activity = "";

		if(scenarioBMSC == null)
			return "";

		boolean isrepeating = isRepeatingScenario(bMSC_name);

		// Two extra levels leave room for the while and its sequence, wrapped around the
		// activities below.
		int tab = isrepeating ? tablevel + 2 : tablevel;

		Iterator actions = sortActionListbyTime(scenarioBMSC.getLinks()).listIterator();

		while(actions.hasNext()){

			activity = translateBPELAction(tab, link2BPELAction((Link) actions.next()));

			if(activity.length() > 0)
				translation += "\n" + activity;

		}

		// A repeating scenario in which the instance sends or receives nothing gets no loop and no
		// scenario variable.
		if(isrepeating && translation.length() > 0){

			addVar("scenario");

			// The condition reads the part named "repeat" plus the bMSC name, e.g. repeatLogin for
			// bMSC Login, of the scenario variable.
			translation = "\n" + buildTabs(tablevel) + "<while condition=\"bpws:getVariableData('scenario','repeat" + bMSC_name + "')\">"
					+ "\n" + buildTabs(tablevel + 1) + "<sequence>"
					+ translation
					+ "\n" + buildTabs(tablevel + 1) + "</sequence>"
					+ "\n" + buildTabs(tablevel) + "</while>";

		}

		// Pushed after the scenario's own body and popped after its successors, so only its
		// successors are barred from returning to it. Another path may still reach it and
		// translate it again.
		callStack.add(bMSC_name);

		translation += translateSuccessors(tablevel, bMSC_name);

		callStack.removeLast();

		return translation;

	}

	/**
	 * The scenarios reached from "from" (a bMSC name or "init"). Transitions to itself are the
	 * while loop of translateScenario, and a transition back to a scenario on the current path is
	 * left out, so every path is followed once. One successor follows in sequence; several become a
	 * switch with one case per successor the instance takes part in, the last as otherwise when it
	 * takes part in all of them (a switch where no case holds does nothing, as an empty branch
	 * would). Without any such successor there is no switch.
	 */
	private String translateSuccessors(int tablevel, String from){

		LinkedList successors = new LinkedList();
		LinkedList branches = new LinkedList();
		LinkedList branchScenarios = new LinkedList();
		String translation = "";

		Iterator transitions = msc_spec.getHMSC().getTransitions().iterator();

		while(transitions.hasNext()){

			Transition trans = (Transition) transitions.next();

			// Self-transitions, scenarios on the current path and repeated targets are left out,
			// so each successor appears once.
			if(trans.getFrom().equals(from) && !trans.getTo().equals(from)
					&& !callStack.contains(trans.getTo()) && !successors.contains(trans.getTo()))
				successors.add(trans.getTo());

		}

		// A single successor continues at the same level with no switch around it.
		if(successors.size() == 1)
			return translateScenario(tablevel, (String) successors.getFirst());

		Iterator scenarios = successors.iterator();

		while(scenarios.hasNext()){

			String scenario = (String) scenarios.next();
			// Three levels deeper: switch at tablevel, case at +1, sequence at +2, activities at
			// +3.
			String branch = translateScenario(tablevel + 3, scenario);

			if(branch.length() > 0){
				branches.add(branch);
				branchScenarios.add(scenario);
			}

		}

		if(branches.isEmpty())
			return "";

		addVar("scenario");

		translation += "\n" + buildTabs(tablevel) + "<switch>";

		for(int branch = 0; branch < branches.size(); branch++){

			// Compared with the successor count, not the branch count: with three successors of
			// which two produce text, neither branch is otherwise and both become cases.
			boolean isOtherwise = branch == successors.size() - 1;

			if(isOtherwise)
				translation += "\n" + buildTabs(tablevel + 1) + "<otherwise>";
			else
				translation += "\n" + buildTabs(tablevel + 1) + "<case condition=\"bpws:getVariableData('scenario','next') = '" + branchScenarios.get(branch) + "'\">";

			translation += "\n" + buildTabs(tablevel + 2) + "<sequence>"
					+ branches.get(branch)
					+ "\n" + buildTabs(tablevel + 2) + "</sequence>";

			translation += "\n" + buildTabs(tablevel + 1) + (isOtherwise ? "</otherwise>" : "</case>");

		}

		translation += "\n" + buildTabs(tablevel) + "</switch>";

		return translation;

	}

	/**
	 * Returns "" when no specification was loaded. The buffers are reset first, so repeated calls
	 * with different filters do not stack output.
	 */
	public String toBPEL(){

		String body = "";

		if(this.msc_spec != null){

			initvars();

			// The body is translated before any header text because it fills partnerList and
			// varList, and createtemplateHeader clears the buffer.
			body = translateSuccessors(2, "init");

			createtemplateHeader(instanceFilter);

			buildPartnerLinks(instanceFilter);

			buildVariables();

			this.addtoBPEL("	<sequence>",true);

			// The body already starts each of its lines with a newline, so none is added here.
			this.addtoBPEL(body,false);

			this.addtoBPEL("	</sequence>",true);

			createtemplateFooter();

			return this.bpel_translation;
		}
		else
		{
			return "";
		}

	}

}

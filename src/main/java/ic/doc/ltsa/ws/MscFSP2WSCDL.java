/*
 * Translates a message sequence chart specification, loaded from a file through the MSC editor
 * control, into a WS-CDL choreography held as one string. toWSCDL appends the parts of the
 * document to wscdl_translation through addtoWSCDL in a fixed order: package header, information
 * types, role types, relationships and channels for each distinct bMSC instance name, variables,
 * the choreography body, and the closing tag. The body walks the hMSC from its init transitions.
 * Each reached bMSC's links are ordered by time index, turned into action_from_to_operation
 * strings and rendered by WSInteraction, and a scenario with a transition to itself is wrapped in
 * a repeating work unit. A second path cuts component processes out of the synthesised FSP text by
 * string search and emits switch, case and sequence markup for them. callStack is shared by both
 * walks and records visited names so that cycles stop.
 */
package ic.doc.ltsa.ws;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mscedit.BMSC;
import mscedit.HMSC;
import mscedit.Instance;
import mscedit.Link;
import mscedit.MSCEditorControl;
import mscedit.Specification;
import mscedit.Transition;

public class MscFSP2WSCDL  
{
	
	/**
	 * Output buffer; createtemplateHeader empties it, and every build step appends to it.
	 */
	private String wscdl_translation;
	/**
	 * Set only when the constructor is given a file; toWSCDL produces nothing while it is null.
	 */
	private Specification msc_spec;
	private String msc_xml="";
	/**
	 * Synthesised FSP text that every getComponent* lookup searches; while it is empty those
	 * lookups return "".
	 */
	private String msc_fsp="";
	private boolean isXMLFile;
	/**
	 * True unless the filter passed to setInstanceFilter is exactly "All"; translateBPELAction
	 * checks it.
	 */
	private boolean isFiltered;
	private MSCEditorControl mec = null;
	/**
	 * Actions of the bMSC currently being translated; translateScenario clears it at the start of
	 * each call.
	 */
	private LinkedList scenarioactions;
	/**
	 * Process names already handed out by GenerateUniqueProcessName, so that no name is given
	 * twice.
	 */
	private LinkedList FSPProcessList;
	/**
	 * Visited bMSC names and FSP labels, shared by translateScenario and translateComponentBody to
	 * end recursion on cycles.
	 */
	private LinkedList callStack;
	private LinkedList varList;
	/**
	 * Lower-cased copy of the filter, compared with partner names in translateBPELAction.
	 */
	private String instanceFilter = "";
	/**
	 * Filter in its original case, used to build the HMSC_ process label in createtemplateBody.
	 */
	private String origInstanceFilter = ""; 

	private void initvars()
	{
		wscdl_translation = "";
		FSPProcessList = new LinkedList();
		callStack = new LinkedList();
		varList = new LinkedList();
		isFiltered = false;
	}
	
	public Specification getSpecification()
	{
		return msc_spec;
	}
	
	/**
	 * A null filter throws NullPointerException at toLowerCase. The "All" test is case-sensitive,
	 * so "all" turns filtering on.
	 */
	public void setInstanceFilter(String filter)
	{
		origInstanceFilter = filter;
		instanceFilter = filter.toLowerCase();

		if(filter.equals("All")){
			isFiltered = false;
		}
		else{
			isFiltered = true;
		}
		
	}

	/**
	 * Synthesises FSP from an XML file the same way the constructor fills msc_fsp.
	 */
	private String getFSPfromMSCXML(String filename){
		
		String lts = mec.doSynthesiseFromFile(new File(filename));
		
		return lts;
		
	}
	
	public String getFSP(){
		
		return msc_fsp;
		
	}
	/**
	 * With isFile true the argument is a path: the same file is read once for the specification
	 * and once for synthesised FSP. Otherwise the text is kept in msc_xml and msc_spec stays null,
	 * so toWSCDL returns "".
	 */
	public  MscFSP2WSCDL(String MscFSP, boolean isFile){
			
		
		initvars();
		
		mec = new MSCEditorControl(null);
		
		isXMLFile = isFile;
		
		if(isXMLFile){
			msc_spec = mec.getSpecificationFromFile(new File(MscFSP));
			msc_fsp = mec.doSynthesiseFromFile(new File(MscFSP));
			
		}else{
			
		msc_xml = 	MscFSP;	
		}
		
		scenarioactions = new LinkedList();
		
	
		
	}
	
	/**
	 * Records each operation name once; a repeated name leaves the list unchanged.
	 */
	private boolean addVar(String varname){
		
		boolean result = false;
		
		if(!varList.contains(varname))
			varList.add(varname);
		
		return result;
		
	}

	/**
	 * Every caller passes true, so each appended piece begins on a new line, including the very
	 * first "<package".
	 */
	private void addtoWSCDL(String bpel, boolean addline){
		
		if(addline)
		wscdl_translation += "\n";
		
		wscdl_translation += bpel;
		
	}
		
	private void buildInformationTypes(){
		
		this.addtoWSCDL("<!-- Information types and tokens used later on -->",true);
		this.addtoWSCDL("	<informationType name=\"correlationId\" type=\"xsd:string\"/>",true);

	}
	
	/**
	 * For a role Shop this emits roleType ShopRole with behavior ShopActivity and interface
	 * tns:Shop.wsdl.
	 */
	private void buildRoleTypes(){

		String Role = "";
		
	    this.addtoWSCDL("<!-- Role types  -->",true);
	          
	    Iterator roles = getRoles().iterator();
	        
	    while(roles.hasNext()){
	        
	    	Role = (String) roles.next();
	        
	        this.addtoWSCDL("	<roleType  name=\""+ Role + "Role\">",true);
	        this.addtoWSCDL("		<behavior name=\""+ Role + "Activity\" interface=\"tns:" + Role +".wsdl\"/>",true);
	        this.addtoWSCDL("	</roleType>",true);
	          
	    }		
		
	}
	
	
	/**
	 * One relationshipType per role, named role + "Advisor", for example ShopAdvisor holding role
	 * type ShopRole.
	 */
	private void buildRoleRelationships(){
		
		String Role ="";
		
		 this.addtoWSCDL("<!-- Connecting various roles together           -->",true);
	          
	     Iterator roles = getRoles().iterator();
	        
	     while(roles.hasNext()){
	        
	         Role = (String) roles.next();
	        this.addtoWSCDL("	<relationshipType name=\"" + Role +"Advisor\">",true);
	          
	          this.addtoWSCDL("		<role type=\"" + Role + "Role\"/>",true);
	          this.addtoWSCDL("	</relationshipType>",true);
	        
	     }
		
	}
	
	/**
	 * One request channelType per role, for example ShopChannel.
	 */
	private void buildChannels(){
		
		String Role = "";
		
		 this.addtoWSCDL("<!-- Define some channels on a per role basis                                 -->",true);
	          
	          Iterator roles = getRoles().iterator();
	          
	          while(roles.hasNext()){
	        
	          Role = (String) roles.next();
	        
	          this.addtoWSCDL("	<channelType name=\""+ Role +"Channel\" action=\"request\"/>",true);
	        
	          
	       }
		
	}
	
	/**
	 * Collects distinct instance names over all bMSCs in first-seen order; bMSCs with Client, Shop
	 * and then Shop, Bank give Client, Shop, Bank. The three role builders each call this, so they
	 * emit the same roles in the same order.
	 */
	private LinkedList getRoles(){
		
		BMSC bMscelem=null;
		LinkedList components = new LinkedList();
		
		Iterator cit = msc_spec.getBMSCs().iterator();
		while(cit.hasNext()){
			bMscelem = (BMSC) cit.next();
			
		    Iterator instances = bMscelem.getInstances().iterator();
		   
		    while(instances.hasNext()){
		    	
		        Instance inst = (Instance) instances.next();
		        
		        if(!components.contains(inst.getName()))
		        	components.add(inst.getName());
		     
		    	}
		      
		}
		 return components;
	}
	
	private void createtemplateFooter(){
		
		this.addtoWSCDL("</package>",true);
	
	}
	
	private void buildVariables(){
		
		this.addtoWSCDL("	<variables>",true);
		this.addtoWSCDL("	<variable name=\"request\" messageType=\"processdef:requestMessage\" />",true);
		this.addtoWSCDL("	</variables>",true);
		
	}
	
	private void createtemplateHeader(String process_name){
	
		wscdl_translation="";
		
		this.addtoWSCDL("<package name=\"" + process_name + "\"",true);
		this.addtoWSCDL("	version=\"1.0\"", true);
		this.addtoWSCDL("	targetNamespace=\"http://www.w3.org/2004/04/ws-chor/cdl\"",true);
		this.addtoWSCDL("	suppressJoinFailure=\"yes\"",true);
		this.addtoWSCDL("	xmlns=\"http://www.w3.org/2004/12/ws-chor/cdl\"",true);
		this.addtoWSCDL("	xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",true);		
		this.addtoWSCDL("	xsi:schemaLocation=\"http://www.w3.org/2004/12/ws-chor/cdlws-cdl3.xsd\"",true);		
		this.addtoWSCDL("	xmlns:ppt=\"http://partner.com/services/partner\">",true);
	
	}
	
	/**
	 * For example ("customer", "slt:customerLinkType", "myrole") gives a tab then <partner
	 * name="customer" serviceLinkType="slt:customerLinkType" myRole="myrole"/>.
	 */
	private String createtemplatePartner(String name, String linkType, String role){
		
		String partnerstr="";
		
		partnerstr+= "	<partner";
		partnerstr+=" name=\"" + name + "\""; 
		partnerstr+=" serviceLinkType=\"" + linkType + "\""; 
		partnerstr+=" myRole=\"" + role + "\""; 
		partnerstr+="/>";	
		
		return partnerstr;
	}
	
	/**
	 * Returns tablevel tab characters; zero or a negative level gives "".
	 */
	private String buildTabs(int tablevel){
		
		String tabstr = "";
		
		for(int tab=0; tab < tablevel; tab++){
			
			tabstr += "	";
			
		}
		
		return tabstr;
		
	}
	
	private void  createtemplatePartners(){
		
		this.addtoWSCDL("\n<partners>",true);
		this.addtoWSCDL(createtemplatePartner("customer", "slt:customerLinkType", "myrole"),true);
		this.addtoWSCDL("\n</partners>",true);
		
		
	}

	/**
	 * Linear search that stops at the first bMSC with an equal name; returns null when no bMSC
	 * matches.
	 */
	private BMSC getBMScByName(String name){
		
		boolean found = false;
		BMSC bMScelem;
		BMSC foundBMSc=null;
		List bMScs = msc_spec.getBMSCs();
		
		Iterator bMScIterator = bMScs.iterator();
		
		
		
		while(bMScIterator.hasNext() && !found)
		{
		 		bMScelem = (BMSC)bMScIterator.next();
				
		 		if(bMScelem.getName().equals(name)){
		 			found = true;
		 			foundBMSc = bMScelem;
		 		}
		 		
		 	}
		
		return foundBMSc;
		
	}
	
	/**
	 * The action word is taken from between the last comma and the last underscore of the link
	 * name, and the operation from after the last underscore. For example, name "m,invoke_price"
	 * from Client to Shop gives "invoke_Client_Shop_price". With no comma or no underscore, the
	 * action defaults to invoke; with no underscore at all, end is -1 and the whole name becomes
	 * the operation. When both are present, the last comma must come before the last underscore.
	 */
	private bpelaction link2BPELAction(Link alink){
		
		String actionstring ="";
		
		int start = alink.getName().lastIndexOf(",");
		int end = alink.getName().lastIndexOf("_");
		
		
		if(start>=0 && end >= 0)
		{
		actionstring = alink.getName().substring(start+1, end) + "_";
		actionstring += alink.getFrom() + "_";
		actionstring += alink.getTo() + "_";
		actionstring += alink.getName().substring(end+1);
		}
		else
		{
		actionstring = "invoke"+ "_";
		actionstring += alink.getFrom() + "_";
		actionstring += alink.getTo() + "_";
		actionstring += alink.getName().substring(end+1);
		}

		bpelaction bpaction = new bpelaction(actionstring);
		
		return bpaction;
		
	}
	
	/**
	 * Reorders from.to.action_method into action_from_to_method. Tracing
	 * "client.shop.invoke_getPrice": the first dot at 6 gives client, the dot at 11 gives shop,
	 * the underscore at 18 gives invoke, and the rest gives getPrice, for
	 * "invoke_client_shop_getPrice". A part whose separator is not found stays empty.
	 */
	private bpelaction fspAction2BPELAction(String fspactionstr){
		
		
		String bpelactionstring = "";
		String from = "";
		String to = "";
		String action = "";
		String method = "";
		
		int start = 0;
		int end = 0;
		
		
		start = 1;
		
		
		end = fspactionstr.indexOf(".");
		
		if( end > 0)
			from = fspactionstr.substring(0, end);
		
		start = end;
		
		end = fspactionstr.indexOf(".", start+1);
		
		if( end > 0)
			to = fspactionstr.substring(start+1, end);

		
		start = end;
		
		end = fspactionstr.indexOf("_", start);
		
		if( end > 0)
			action = fspactionstr.substring(start+1, end);
		
		
		start = end;
		end = fspactionstr.length();
		
		
		method = fspactionstr.substring(start+1, end );
		
		
		
		bpelactionstring = action + "_";
		bpelactionstring += from + "_";
		bpelactionstring += to + "_";
		bpelactionstring += method;
		
		bpelaction bpaction = new bpelaction(bpelactionstring);
		
		return bpaction;
		
	}
	
	/**
	 * Makes one pass over the list for each time index from 1 to its size and appends links whose
	 * index matches. Indices 2, 1, 2 come out as the second link, then the first and third. Links
	 * with an index outside 1..size are left out, and links with equal indices keep their list
	 * order.
	 */
	private List sortActionListbyTime(List listtosort){
		
		LinkedList sortedList = null;
		
		sortedList = new LinkedList();
	
		for(int count = 1; count <= listtosort.size(); count++){
			
			Iterator actions = listtosort.listIterator();
			
			while(actions.hasNext()){
				
				Link nextLink = (Link)actions.next();
				
				if(nextLink.getTimeIndex() == count)
					sortedList.add(nextLink);
				
			}	   
		}
		
		return sortedList;
		
	}
	
	/**
	 * The first request returns the name itself; later requests for the same base add a counter,
	 * so ShopgetPrice, then ShopgetPrice1, then ShopgetPrice2. The returned name is recorded
	 * before it is returned.
	 */
	private String GenerateUniqueProcessName(String name){
		
		String newName = name;
		int index  = 1;
		
		while(FSPProcessList.contains(newName)){
			
			newName = name + index;
			index++;
				
		}
		
		FSPProcessList.add(newName);
		
		return newName;
		
	}
	

	
	
	/**
	 * The interactions of the scenario, in a repeating work unit if it repeats, followed by those
	 * of its successors. A scenario already translated (callStack) gives "", so hMSC cycles end.
	 */
	private String translateScenario(String bMSC_name){
		
		// The name is pushed here and never removed, so a scenario reached by two hMSC paths is
		// emitted only once.
		if(callStack.contains(bMSC_name))
			return "";
		callStack.add(bMSC_name);
		scenarioactions.clear();
		
	    // Returns null for an unknown name, and getLinks below would then throw, so the name must
	    // be a bMSC of the specification.
	    BMSC scenarioBMSC = getBMScByName(bMSC_name);
		
      
		bpelaction bpa = null;
		List timedactions = null;
		String translation="";
		boolean isrepeating = false;
		
		//determine if this scenario repeats
		
		isrepeating = isRepeatingScenario(bMSC_name);
		
	if(isrepeating) 
	{
		translation += "<workunit name=\"" + bMSC_name + "\" repeat=\"true()\">\n<sequence>\n";
	}	

	
		//create the bpel actions based on the links in the scenario
		
		timedactions = sortActionListbyTime(scenarioBMSC.getLinks());
		
				Iterator actions = timedactions.listIterator();
			
		    	while(actions.hasNext()){
		    		
		    		Link nextLink = (Link) actions.next();
		    		bpa = link2BPELAction(nextLink);
		    		
		    		if(bpa!=null)
		    			scenarioactions.add(bpa);
		    		
		    	}
				
		

		Iterator bpelactions = scenarioactions.listIterator();
		
		while(bpelactions.hasNext()){
		
			bpa = (bpelaction)bpelactions.next();
		    WSInteraction wsi = new WSInteraction(bpa);
			
		      translation += wsi.toWSCDL() + "\n";
		
		}

		if(isrepeating)
			translation += "</sequence>\n</workunit>\n";

		//if there is any outputs advance to that scenario	
		HMSC hMsc = msc_spec.getHMSC();
		
		Iterator transitions = hMsc.getTransitions().iterator();
		
		while(transitions.hasNext()){
			
			Transition trans = (Transition) transitions.next();	
			
			// Self transitions are skipped because the repeating work unit already covers them;
			// other successors are translated depth-first in transition order and appended after
			// this scenario.
			if(trans.getFrom().equals(bMSC_name) && !trans.getTo().equals(bMSC_name)){
					
					translation += translateScenario(trans.getTo());
				
			}
			
			trans.getOutputs().iterator();
			
		}
		

		
		return translation;
		
	}

	/**
	 * Scans every transition, so a scenario with several self transitions still gives true.
	 */
	private boolean isRepeatingScenario(String scenario){
		boolean result = false;
		
		//a scenario repeats if it has a transition to itself
		HMSC hMsc = msc_spec.getHMSC();
		
		Iterator transitions = hMsc.getTransitions().iterator();
		
		while(transitions.hasNext()){
			
			Transition trans = (Transition) transitions.next();	
			
			if(trans.getFrom().equals(scenario) && trans.getTo().equals(scenario)){
			    result = true;
					
			}
		}
		
		return result;
	}

	/**
	 * Returns the text between the "////Component name" marker and the next "deterministic". A
	 * marker at index 0 counts as missing because the test is start > 0; a missing marker or end
	 * gives "".
	 */
	public String getComponentFSPBody(String component_name)
	{
		
		String componentBody= "";
		String componentID = "////Component " + component_name;
		String componentendID = "deterministic";
		
		if(msc_fsp.length() > 0){
			
			int start = 0;
			int end = 0;
			
			start = msc_fsp.indexOf(componentID);
			
			if(start > 0)
			{
				end = msc_fsp.indexOf(componentendID,start);
				
				if(end > 0)
				{
					componentBody = msc_fsp.substring(start + componentID.length(),end);
				}
			}
			
			
		}
		
		return componentBody;
		
		
	}
	
	public String getComponentProcessByNo(String component_name, int number)
	{
		
		// getComponentProcessByLabel appends the " = " itself
		String componentID = component_name +"_N"+ number;
		
		
		return getComponentProcessByLabel(componentID, ",");
	}
	
	
	/**
	 * Returns the text after "label = " up to and including the first end string found after the
	 * label. For example, with "Shop_N1 = (a -> b)," and end ",", the result is "(a -> b),". A
	 * label at index 0 of msc_fsp, or one with no end after it, gives "".
	 */
	public String getComponentProcessByLabel(String component_label, String component_end)
	{
		String componentBody= "";
		String componentID = component_label + " = ";
		String componentendID = component_end;
		
		if(msc_fsp.length() > 0){
			
			int start = 0;
			int end = 0;
			
			start = msc_fsp.indexOf(componentID);
			
			if(start > 0)
			{
				end = msc_fsp.indexOf(componentendID,start);
				
				if(end > 0)
				{
					componentBody = msc_fsp.substring(start + componentID.length(),end + componentendID.length());
				}
			}
			
			
		}
			
			return componentBody;
			
		}
					
	
	/**
	 * The result stops one character before the first comma, so "P_N2_Adj = Q;R)," gives "Q;R"
	 * without the bracket or the comma.
	 */
	public String getComponentProcessAdjByLabel(String component_name, int number)
	{
		String componentBody= "";
		String componentID = component_name +"_N"+ number +"_Adj = ";
		String componentendID = ",";
		
		if(msc_fsp.length() > 0){
			
			int start = 0;
			int end = 0;
			
			start = msc_fsp.indexOf(componentID);
			
			if(start > 0)
			{
				end = msc_fsp.indexOf(componentendID,start);
				
				if(end > 0)
				{
					componentBody = msc_fsp.substring(start + componentID.length(),end - componentendID.length());
				}
			}
			
			
		}
		
		return componentBody;
		
	}
		
	

	
	/**
	 * An invoke yields text only when filtering is on and the lower-cased filter equals either
	 * partner; otherwise it yields "". A reply always yields text. Any other action gives "".
	 */
	private String translateBPELAction(int tab, bpelaction bpa){
		
		
		String strName = "";
		String strAction = "";
		
		if(bpa.getAction().equals("invoke")){
			
			if(isFiltered  && 
					(bpa.getPartner1().equals(instanceFilter) || bpa.getPartner2().equals(instanceFilter)))
			{
				
				if(isFiltered  && bpa.getPartner1().equals(instanceFilter)){
					strName = GenerateUniqueProcessName(bpa.getPartner1() + bpa.getOperation());
					// With partner1 client, partner2 shop, operation getPrice and tab 2, the line
					// is two tabs then clientgetPriceshopppt:shopgetPrice.
					// GenerateUniqueProcessName adds a counter to clientgetPrice on a repeat.
					strAction = buildTabs(tab) + strName + bpa.getPartner2() + "ppt:" + bpa.getPartner2() + bpa.getOperation();
				}
				else{
					
					strName = GenerateUniqueProcessName(bpa.getPartner2() + "receive");
					strAction = buildTabs(tab) + strName + bpa.getPartner2() + "ppt:" + bpa.getPartner2() + bpa.getOperation();
				
					
				}
				
			}
			else{
			return "";
			}
			
		}
		
		if(bpa.getAction().equals("reply")){
			
			 strName = GenerateUniqueProcessName(bpa.getPartner1() + bpa.getOperation());
			 
			 if(isFiltered  && bpa.getPartner1().equals(instanceFilter))
					{
					    strAction = buildTabs(tab) + strName + bpa.getPartner2() + "ppt:" + bpa.getPartner2() + bpa.getOperation();
				  }else{
					    strAction = buildTabs(tab) + strName + bpa.getPartner2() + "ppt:" + bpa.getPartner2() + bpa.getOperation();
				  }
			 
			 
		}


	// Only operations that produced output are recorded in varList.
	if(strAction.length() > 0)
		addVar(bpa.getOperation());
		
	return strAction;

		
	}

	
	/**
	 * Starts after "s_label -> " and translates each segment that ends in " -> "; 4 is the length
	 * of that separator. In "s_P -> a.b.invoke_x -> c.d.reply_y -> END", the two actions are
	 * translated and END is not. The loop ends once no further separator is found.
	 */
	private String buildScenario(int tablevel,String curr_process_part, String curr_process_label){
		
		String scenario_label= "";
		int action_start = 0;
		int action_end = 0;
		String curr_action = "";
		bpelaction curr_bpa;
		String bpel="";
		
		scenario_label = "s_" + curr_process_label + " -> ";
		
		action_start =  curr_process_part.indexOf(scenario_label) + scenario_label.length();
		action_end = action_start;
		
		while(action_end > 0){
			
			action_end = curr_process_part.indexOf(" -> ",action_start);
			
			if(action_end > 0){
				curr_action = curr_process_part.substring(action_start, action_end);
				
				curr_bpa = this.fspAction2BPELAction(curr_action);
				
				bpel += translateBPELAction(tablevel, curr_bpa) ;
				
				action_start = action_end + 4;
				
			}
			
		}
		
		
		return bpel;
		
	}

	/**
	 * Picks one of three shapes: a process with "|" after its first character becomes a switch
	 * with one case per alternative; a name ending in Adj follows its internalAction label through
	 * the ";" parts; any other process without endAction after its first character is read as a
	 * label sequence. Only the Adj branch uses acc_body.
	 */
	private String translateComponentBody(int tablevel, String process_name, String process,String acc_body){
		
		String bpel = "";
		String curr_bpel ="";
		String temp_bpel ="";
		String curr_process ="";
		String curr_process_part="";
		String curr_process_label = "";
		String end_marker = "";
		int choice_start = 0;
		int choice_count = 0;
		boolean has_choices=false;
		int process_start=0;
		int process_part_start=0;
		
		
		
		curr_process = process;
		
		if(process.length() < 1) return "";
		
		// Counts the "|" marks. The search starts at index 1, so "(internalAction -> A |
		// internalAction -> B)," has count 1 and therefore two alternatives. Hitting the end sets
		// choice_start to length - 1, which stops the loop.
		choice_start = curr_process.indexOf("|");
		
		if(choice_start > 0)
		{
			has_choices = true;
		
			choice_start = 0;
			
			choice_count = 0;
			
			while(choice_start < curr_process.length() -1)
			{
				
				choice_start = curr_process.indexOf("|",choice_start + 1);
				
				if(choice_start == -1)
					choice_start = curr_process.length() - 1;
				else
					choice_count++;
			}
		
			if(has_choices)
			{
				bpel +=  "\n" + this.buildTabs(tablevel) + "<switch name=\"test\">";
				tablevel++;
			}
			
			for(int choice=0; choice <= choice_count; choice++)
			{
				
				process_start = 0;
				
				// Skips past choice "|" marks to reach the start of this alternative; if a mark is
				// missing, the previous position is kept.
				for(int choicemarkcount = 0; choicemarkcount < choice; choicemarkcount++)
			    {
					int oldprocess_start = process_start;
			    	process_start = curr_process.indexOf("|", process_start + 1) + 1;
			    	
			    	if(process_start == 0)
			    	{
			    		process_start = oldprocess_start;
			    	}
			    	
			    }
			
				
				process_start =  curr_process.indexOf("internalAction -> ",process_start);
			   
			    if(choice_start > 0){
			    
				choice_start =  curr_process.indexOf("|",process_start);
				
				// the process goes all the way to end so there will be no | only )
				if(choice_start < 0)
				{
					// For the last alternative the label runs to the closing bracket, which is
					// before ")," or is the final character.
					if(curr_process.endsWith("),")){
					choice_start = curr_process.length()-2;}
					else{
					choice_start = curr_process.length()-1;}
					
					
					}
				
				
				end_marker = "internalAction -> ";
				
				process_start=curr_process.indexOf(end_marker,process_start);
				
				curr_process_label = curr_process.substring(process_start+end_marker.length(), choice_start).trim();
		
				
				// A label already on callStack is skipped, and the stack is cleared, so later
				// alternatives can visit it again.
				if(callStack.contains(curr_process_label)){
					
					// label already visited: skip it to avoid looping
					callStack.clear();
					process_start = process_start + curr_process_label.length() + 1;
					
				}
				else
				{
					
					callStack.add(curr_process_label);
					
					// The alternative's own process, up to its first comma, is translated one
					// level deeper, and a non-empty result is wrapped in a case holding a
					// sequence.
					temp_bpel = this.translateComponentBody(tablevel, 
							curr_process_label, 
							this.getComponentProcessByLabel(curr_process_label,","),
							"");	
					
					if(temp_bpel.length() > 0){
					temp_bpel = "\n" + this.buildTabs(tablevel) + "<case condition=\"bpws:getVariableData('scenario','no')\">\n" + this.buildTabs(tablevel)
									+ "<sequence>" + temp_bpel;
					temp_bpel += "\n"+ this.buildTabs(tablevel) + "</sequence>" +   "\n" 
				            + this.buildTabs(tablevel) + "</case>" ;
					bpel += temp_bpel;
					}
					
					
				}
			    
			    }


			}
		
		}
		else if(process_name.endsWith("Adj"))
		{
			// The label is read from one character past the length of "internalAction -> ", which
			// assumes a single leading character such as "(". It ends at the first ";", or else at
			// a final ")".
			if(curr_process.indexOf("endAction") <= 0)
			{
				end_marker = "internalAction -> ";
				
				choice_start = curr_process.indexOf(";");
				
				if(choice_start < 1)
				{
					choice_start = curr_process.length() - 1;
					
					if(choice_start - 1 == curr_process.indexOf(")"))
						choice_start = curr_process.indexOf(")");
				}
				
				curr_process_label = curr_process.substring(end_marker.length() + 1, choice_start);
				
				bpel = this.translateComponentBody(tablevel,
						curr_process_label,
						this.getComponentProcessByLabel(curr_process_label,";"),
						"");
				
				// The part of the label's process after ";" and before its first comma is
				// translated next and appended; acc_body then goes in front of the result.
				String adj_process = this.getComponentProcessByLabel(curr_process_label,",");
				
				if(adj_process.length() > 0){
					int adj_start = adj_process.indexOf(";");
					String adj_part = adj_process.substring(adj_start + 1, adj_process.indexOf(","));
					bpel += this.translateComponentBody(tablevel,
							adj_part,
							this.getComponentProcessByLabel(adj_part,","),
							curr_bpel);
				}
				
				bpel = acc_body + bpel;
			}
			else
			{
				bpel += acc_body;
			}
		}
		else if(process.indexOf("endAction") <= 0)
		{
			process_start = 0;
			
			// With no ";" found at an index above 0, the label lies between "internalAction -> "
			// (18 characters) and "),".
			process_part_start = curr_process.indexOf(";");
			
			if(process_part_start < 1)
			{
				process_start = curr_process.indexOf("internalAction -> ") + 18;
				process_part_start = curr_process.indexOf("),");
			}
			
			curr_process_label = curr_process.substring(process_start, process_part_start);
			
			curr_process_part = this.getComponentProcessByLabel(curr_process_label,"END).");
			
			// A looked-up process that still contains ";" is broken down again by recursion;
			// otherwise its scenario actions are translated directly.
			if(curr_process_part.indexOf(";") > 0)
			{
				curr_process_part = curr_process_part.substring(0, curr_process_part.indexOf(",") + 1);
				curr_bpel = this.translateComponentBody(tablevel,
						curr_process_label,
						this.getComponentProcessByLabel(curr_process_label,","),
						curr_bpel);
			}
			else
			{
				curr_bpel = this.buildScenario(tablevel, curr_process_part, curr_process_label);
			}
			
			// Text after the ";", minus the final character, names the next label. It is
			// translated with curr_bpel passed as its accumulated body.
			if(process_part_start < curr_process.length() - 1)
			{
				curr_process_label = curr_process.substring(process_part_start + 1, curr_process.length() - 1).trim();
				
				if(curr_process_label.length() > 0)
				{
					bpel += this.translateComponentBody(tablevel,
							curr_process_label,
							this.getComponentProcessByLabel(curr_process_label,")"),
							curr_bpel);
				}
				else if(curr_bpel.length() > 0)
				{
					bpel += curr_bpel;
				}
				else
				{
					bpel = "";
				}
			}
			else if(curr_bpel.length() > 0)
			{
				bpel += curr_bpel;
			}
			else
			{
				bpel = "";
			}
		}
		
		
		// Closes the switch opened in the choice branch, one tab level back out.
		if(has_choices)
		{ tablevel--;
		bpel += "\n" + this.buildTabs(tablevel) + "</switch>";
			
		}
		
		

		return bpel;
	}


	/**
	 * The choreography starts with the FSP translation for HMSC_ plus the filter in its original
	 * case, then each scenario that follows an init transition. callStack is cleared once before
	 * both, so the FSP labels and the scenarios share it, and a scenario reached from two init
	 * transitions appears once.
	 */
	private String createtemplateBody(){
		
		String hmsc_process = "";
		String hmsc_process_label = "HMSC_" + origInstanceFilter;
		String body="";
		
		body+="<!-- define the choreography                                                 -->\n";
		
		body+="	<!-- The choreography describes the interaction between the roles on the basis   -->\n";
		
		body+="	<!-- of their behaviors.                                                         -->\n";
		
		body += "<choreography name=\"testroot\" root=\"true\">\n";
		
		body += "<sequence>\n";
		
		callStack.clear();
		
		body+= translateComponentBody(2,
				                         hmsc_process_label, 
				                         hmsc_process,
				                         "");
		
		HMSC hMsc = msc_spec.getHMSC();
		
		Iterator transitions = hMsc.getTransitions().iterator();
		
		while(transitions.hasNext()){
		
		   Transition trans = (Transition) transitions.next();
			
		   if(trans.getFrom().equals("init")){
					
			    body+=translateScenario(trans.getTo());
				
		   }
		   
		   trans.getOutputs().iterator();
		}

		body += "</sequence>\n";
		
		body += "</choreography>\n";
		
		return body;
		
	}
	
	
	
	/**
	 * The header resets wscdl_translation, so each call rebuilds the whole document. Without a
	 * loaded specification the result is "".
	 */
	public String toWSCDL(){
		
		String body="";
		
		if(this.msc_spec != null){
			
		createtemplateHeader("test");
		
		this.buildInformationTypes();
		
		this.buildRoleTypes();
	    
		this.buildRoleRelationships();
		
		this.buildChannels();
		
		this.buildVariables();
			
		body=createtemplateBody();
		
	 	this.addtoWSCDL(body,true);
		
		this.createtemplateFooter();
		
		return this.wscdl_translation;
		}
		else
		{
		return "";
		}
	
		
	}
		
}

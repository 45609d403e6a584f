/*
 * Extracts web-service actions and the components involved from the text of a violation trace. The
 * trace section is found by startmarker, falling back to "Trace to property violation". Each
 * following line is trimmed, cut to the text after its last ".", and parsed into a wsaction, until
 * a line containing "Analysed" is met. refreshLists runs both passes over source. setNewTrace only
 * replaces source, so refreshLists must be called again before the getters reflect the new text.
 */
package ic.doc.ltsa.ws;

import java.util.LinkedList;

/*
storage of ViolationTrace, a list of Actions, and a list of Components involved.
 */

public class violationtrace {
   String source ="";
   String startmarker="";
   /**
    * Distinct partner names in first-seen order.
    */
   LinkedList components;
   /**
    * Each element is a three-item list: partner1, partner2 and the original trace line.
    */
   LinkedList actions;

   public violationtrace(String trace, String thestartmark){
    source = trace;
    startmarker=thestartmark;
    refreshLists();
   }

   public void setNewTrace(String trace){
    source=trace;
   }

   public LinkedList getComponents(){
    return components;
   }

   public LinkedList getActions(){
    return actions;
   }

   public void refreshLists(){
    actions = getDeadlockActionsfromTrace();
    components = getDeadlockComponentsfromTrace();
   }

   private LinkedList getDeadlockActionsfromTrace(){
      LinkedList list  = null;
      list = new LinkedList();
      int tracestartpos=0;
      int endcurraction=0;
      String curraction="";
      String origaction="";
      String deadlockstr= startmarker;
      String propertyviolationstr="Trace to property violation";
      boolean endanalysis=false;

      try {
         if (source.length() >0) {
           tracestartpos = source.indexOf(deadlockstr);
           // With no startmarker in the text, the property-violation header is used and its length
           // is skipped instead.
           if ((tracestartpos <0) && !(endanalysis)) {
             tracestartpos = source.indexOf(propertyviolationstr);
             deadlockstr = propertyviolationstr;
           }
           if ((tracestartpos >=0) && !endanalysis) {
             // The marker and one more character are skipped. Each pass then takes the text
             // between one newline and the next, so the loop ends when no further newline exists.
             tracestartpos = tracestartpos + deadlockstr.length() +1;
             endcurraction = source.indexOf("\n", tracestartpos +1);
             while ((endcurraction > 0) && !endanalysis) {
                curraction = source.substring(tracestartpos+1,endcurraction).trim();
                origaction = curraction;
                //chop preceeding text up and build wsaction object
                if (curraction.lastIndexOf(".") >0) {
                  curraction = curraction.substring(curraction.lastIndexOf(".")+1, curraction.length());
                }
                wsaction wsa =null;
                // Lines starting with an action keyword are read as
                // action_partner1_partner2_operation, and others with order type 1 as
                // partner1_partner2_action_operation. For example, "Client_Bank_request_getQuote"
                // gives partners Client and Bank and the action request.
                if (curraction.startsWith("invoke") || curraction.startsWith("receive")||
                  curraction.startsWith("reply") ||  curraction.startsWith("createInstance")||  curraction.startsWith("terminateInstance")  ) {
                  wsa = new wsaction(curraction);
                }
                else {
                   wsa = new wsaction(curraction, 1);
                }
                // The line containing Analysed stops the loop and is itself not added.
                if (curraction.indexOf("Analysed")>=0) {
                  endanalysis= true;
                }
                if (curraction.startsWith("createInstance")||  curraction.startsWith("terminateInstance") )
                {
                  // "createInstance_Bank" parses no partners, so the name after the last "_"
                  // becomes both partners and passes the check below.
                  wsa.setPartner1(curraction.substring
                    (curraction.lastIndexOf("_")+1, curraction.length()));
                  wsa.setPartner2(wsa.getPartner1());
                }


                if ((curraction.length()>0) && !endanalysis){
                   // Lines whose two partners could not both be parsed are dropped.
                   if ((wsa.getPartner1().length() >0) && (wsa.getPartner2().length()>0)) {
                     LinkedList actionlabel = new LinkedList();
                     actionlabel.add(wsa.getPartner1());
                     actionlabel.add(wsa.getPartner2());
                     actionlabel.add(origaction);
                     list.add(actionlabel);
                   }
                }
                tracestartpos  = endcurraction;
                endcurraction = source.indexOf("\n", tracestartpos +1);
             }
           }
         }
      }
      catch (Exception e) {
      }
      // An exception ends parsing silently, and the actions gathered so far are returned.
      return list;
   }


   public LinkedList getDeadlockComponentsfromTrace() {

      LinkedList list  = null;
      list = new LinkedList();
      int tracestartpos=0;
      int endcurraction=0;
      String curraction="";
      String deadlockstr= startmarker;
      String propertyviolationstr="Trace to property violation";
      boolean endanalysis=false;

      try {
         if (source.length() >0) {
           tracestartpos = source.indexOf(deadlockstr);
           if ((tracestartpos <0) && !(endanalysis)) {
             tracestartpos = source.indexOf(propertyviolationstr);
             deadlockstr = propertyviolationstr;
           }
           if ((tracestartpos >=0) && !endanalysis) {
             tracestartpos = tracestartpos + deadlockstr.length() +1;
             endcurraction = source.indexOf("\n", tracestartpos +1);
             while ((endcurraction > 0) && !endanalysis) {
                curraction = source.substring(tracestartpos+1,endcurraction).trim();
                //chop preceeding text up and build wsaction object
                if (curraction.lastIndexOf(".") >0) {
                  curraction = curraction.substring(curraction.lastIndexOf(".")+1, curraction.length());
                }
                wsaction wsa =null;
                if (curraction.startsWith("invoke") || curraction.startsWith("receive")||
                  curraction.startsWith("reply")) {
                  wsa = new wsaction(curraction);
                }
                else {
                   wsa = new wsaction(curraction, 1);
                }
                if (curraction.indexOf("Analysed")>=0) {
                  endanalysis= true;
                }
                if ((curraction.length()>0) && !endanalysis){
                   if ((wsa.getPartner1().length() >0) && (wsa.getPartner2().length()>0)) {
                     // For request or receive, partner1 is added before partner2, and for other
                     // actions partner2 comes first. So invoke_Client_Bank_getQuote adds Bank and
                     // then Client, and names already present are skipped.
                     if (wsa.getAction().equals("request") || wsa.getAction().equals("receive")) {
                         if (!list.contains(wsa.getPartner1())) {
                            list.add(wsa.getPartner1());
                         }
                        if (!list.contains(wsa.getPartner2())) {
                            list.add(wsa.getPartner2());
                       }
                     }
                     else {
                       if (!list.contains(wsa.getPartner2())) {
                            list.add(wsa.getPartner2());
                        }
                       if (!list.contains(wsa.getPartner1())) {
                            list.add(wsa.getPartner1());
                       }
                     }
                   }
                }
                tracestartpos  = endcurraction;

                endcurraction = source.indexOf("\n", tracestartpos +1);
             }
           }
         }
      }
      catch (Exception e) {
      }
      // An exception ends parsing silently with the components gathered so far.
      return list;
   }
}

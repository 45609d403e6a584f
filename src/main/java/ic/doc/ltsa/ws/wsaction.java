/*
 * Holds one web-service interaction: an action, two partners, an operation, an information type
 * and the raw label it came from. fromString reads action_partner1_partner2_operation, and
 * fromStringOrder can also read the partner-first order. toString writes
 * partner1_partner2_action_operation with an optional information type. reverse and toBPELAction
 * derive the other side's view or a BPEL action.
 */
package ic.doc.ltsa.ws;

public class wsaction {

private String action;
private String partner1;
private String partner2;
private String operation;
private String informationType;
private String description;

   /**
    * Every field starts as "", so getters and toString never meet null here.
    */
   public wsaction() {
       action="";
       partner1="";
       partner2="";
       operation="";
       informationType="";
       description="";
   }

   /**
    * Values are stored as given and nothing is parsed.
    */
   public wsaction(String Aaction, String Apartner1, String Apartner2, String Aoperation, String Ainformationtype, String Adescription) {
       action=Aaction;
       partner1=Apartner1;
       partner2=Apartner2;
       operation=Aoperation;
       informationType=Ainformationtype;
       description = Adescription;
   }

   /**
    * Fields are reset to "" first, so parts missing from the label stay empty rather than null.
    */
   public wsaction(String actionString)  {
   	  action = "";
  	  partner1="";
  	  partner2="";
  	  operation="";
  	  informationType="";
  	  description="";
      fromString(actionString);
   }

   public wsaction(String actionString, int ordertype)  {
   	  action = "";
  	  partner1="";
  	  partner2="";
  	  operation="";
  	  informationType="";
  	  description="";
      fromStringOrder(actionString, ordertype);
   }

   public String getAction() {
       return action;
   }

   public void setAction(String aaction) {
     action = aaction;
   }

   public String getPartner1() {
       return partner1;
   }

   public void setPartner1(String apartner1) {
     partner1 = apartner1;
   }

   public String getPartner2() {
       return partner2;
   }

   public void setPartner2(String apartner2) {
     partner2 = apartner2;
   }

   public String getOperation() {
       return operation;
   }

   public void setOperation(String aoperation) {
     operation = aoperation;
   }

   public String getDescription() {
       return description;
   }

   public void switchPartners() {
     String temp = partner1;
     partner1 = partner2;
     partner2 = temp;
   }

   /**
    * Swaps the partners and exchanges reply and invoke; any other action, such as receive, keeps
    * its name.
    */
   public void reverse() {
     switchPartners();
     if (getAction().equals("reply")) {
       setAction("invoke");
     }
     else if (getAction().equals("invoke")) {
       setAction("reply");
     }
   }

   public bpelaction toBPELAction() {
     bpelaction abpelaction = new bpelaction();
     // Only request maps to invoke, and every other action, receive included, maps to reply. The
     // information type and description are not carried over.
     if (action.equals("request")) {
       abpelaction.setAction("invoke");
     }
     else {
       abpelaction.setAction("reply");
     }

     abpelaction.setPartner1(partner1);
     abpelaction.setPartner2(partner2);
     abpelaction.setOperation(operation);

     return abpelaction;
   }

   public String toString() {
       String returnstr="";
       // Partners Client and Bank, action request and operation getQuote give
       // "Client_Bank_request_getQuote".
       returnstr = partner1+"_"+partner2+"_"+action+"_"+operation;
       if (informationType.length()>0) {
           returnstr = returnstr +"_"+informationType;
       }
       return returnstr;
   }

   public void fromString(String actionString) {
       //format = action_partner1_partner2_operation

     description =  actionString;
     int start =0;
     // "invoke_Client_Bank_getQuote" fills all four fields. A field is set only while another "_"
     // is found, so "invoke_Client" sets just the action. The operation keeps everything after the
     // third "_", further underscores included. A label starting with "_" parses nothing.
     int end = actionString.indexOf("_");
     if (end >0)
     {
       action = actionString.substring(start, end);
       start = end+1;
       end = actionString.indexOf("_", start);
       if (end >0)
       {
         partner1 = actionString.substring(start, end);
         start = end+1;
         end = actionString.indexOf("_", start);
         if (end >0)
         {
           partner2 = actionString.substring(start, end);
           start = end+1;
           if (end >0)
           {
             operation = actionString.substring(start);
           }
         }
       }
     }
   }

   public void fromStringOrder(String actionString, int type) {
     description =  actionString;
     int start =0;
     int end = actionString.indexOf("_");
     //type determines whether its action_partner1_partner2_operation (0), or
     //partner1_partner2_action_operation (1)
     if (end >0)
     {
          // Type 0 matches fromString except that every part is trimmed, and type 1 reads
          // partner1_partner2_action_operation. With any other type only the operation and
          // description are set.
          if (type ==0) {
             action = actionString.substring(start, end).trim();
          }
          else if (type==1) {
            partner1 = actionString.substring(start, end).trim();
          }
       start = end+1;
       end = actionString.indexOf("_", start);
       if (end >0)
       {
          if (type ==0) {
            partner1 = actionString.substring(start, end).trim();
          }
          else if (type==1) {
            partner2 = actionString.substring(start, end).trim();
          }

         start = end+1;
         end = actionString.indexOf("_", start);
         if (end >0)
         {
            if (type ==0) {
              partner2 = actionString.substring(start, end).trim();
            }
            else if (type==1) {
              action = actionString.substring(start, end).trim();
            }

           start = end+1;
           if (end >0)
           {
             operation = actionString.substring(start).trim();
           }
         }
       }
     }
   }

}

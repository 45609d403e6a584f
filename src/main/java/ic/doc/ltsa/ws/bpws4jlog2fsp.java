/*
 * Turns the text of a BPWS4J runtime log into FSP process definitions. translate() resets the
 * cursor currlogpos and both lists, writes a banner, and reads the process name from the "Scope
 * ... is running" line. It then calls readNextLogEvent until that returns false. Each request or
 * response event inside the process becomes a one-step FSP process (REQUESTn or REPLYn), written
 * at once. An unknown event or the process end chains the collected names into SEQUENCE and
 * SEQUENCE_CP. Every text search starts at currlogpos, so the helpers depend on where
 * getNextActivityName last left it.
 */
package ic.doc.ltsa.ws;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;

public class bpws4jlog2fsp {

  private String log = "";
  /**
   * Cursor into log shared by every search helper; only getNextActivityName and translate move it.
   */
  private int currlogpos=0;
  /**
   * Activity labels such as "receive_Bank_getQuote" in log order; its size numbers the next
   * process, and dofindLastPartnerOperation searches it for a reply's partner.
   */
  private LinkedList RECEIVELIST;
  /**
   * Names of the emitted processes (REQUESTn, REPLYn) in order, later joined by doBuildSequence.
   */
  private LinkedList ACTIVITYLIST;
  private java.io.OutputStream outFSPStream =null;
  private java.io.OutputStream outStream =null;
  /**
   * Scope name read at start; doGetProcessID_End looks for its "exiting" line to bound the event
   * loop.
   */
  private String ProcessName = "";
  private String ProcessThreadID = "";


  public void setLog(String newlog) {
    log = newlog;
  }

  private boolean writeFSPOutput(String strOut) {
    boolean result = false;
    try {
      // Without a stream each line goes to standard output through println, which adds the newline
      // itself.
      if (outFSPStream != null) {
        strOut = strOut+"\n";
        outFSPStream.write(strOut.getBytes());
        outFSPStream.flush();
      }
      else {
        System.out.println(strOut);
      }
    }
    catch (Exception E) {
      E.printStackTrace(System.err);
    }
    return result;
  }

  public void setFSPOutput(java.io.OutputStream os) {
    outFSPStream = os;
  }


  public String getValueBetweenStrs(String keystr, String startchar, String endchar) {
     int keystrpos = 0;
     int startstrpos = 0;
     int endstrpos = 0;
     String valuestr = "";

     // All lookups start at currlogpos. A missing key, start or end text gives "".
     keystrpos = log.indexOf(keystr, currlogpos);
     startstrpos = log.indexOf(startchar, keystrpos + keystr.length());
     endstrpos = log.indexOf(endchar, startstrpos + startchar.length());
     startstrpos = startstrpos + startchar.length();

     // Adding startchar.length() first means this test passes only when indexOf found the start
     // text. For log text operationName = 'getQuote', key "operationName = " and both delimiters
     // "'", the value is getQuote.
     if (keystrpos >= 0 && startstrpos >= startchar.length() && endstrpos >= 0)
       valuestr = log.substring(startstrpos,endstrpos);

     return valuestr;
  }

  public String getValueBetweenStrsBkwd(String keystr, String startchar, String endchar) {
    int keystrpos = 0;
    int startstrpos = 0;
    int endstrpos = 0;
    String valuestr = "";
    String substr = "";

    keystrpos = log.indexOf(keystr, currlogpos);
    // Only text from currlogpos up to the first key after it is scanned, taking the value between
    // the last startchar in that slice and the next endchar. A key not found from the cursor, or
    // found at position 0, gives "".
    if (keystrpos >0) {
      substr = log.substring(currlogpos, keystrpos);

      startstrpos = substr.lastIndexOf(startchar);
      endstrpos = substr.indexOf(endchar, startstrpos + startchar.length());
      startstrpos = startstrpos + startchar.length();

      valuestr = substr.substring(startstrpos, endstrpos);
    }

    return valuestr;
  }

  public int getLocofStartStrBkwd(String keystr, String startchar, String endchar) {
    int keystrpos = 0;
    int startstrpos = 0;
    int endstrpos = 0;
    int startloc = 0;
    String substr = "";

    keystrpos = log.indexOf(keystr, currlogpos);
    if (keystrpos >0) {
      substr = log.substring(currlogpos, keystrpos);

      // The returned position is an offset within that slice, counted from currlogpos. It is 0 if
      // the key is only before currlogpos, and -1 if it is nowhere in the log or no startchar
      // comes before it.
      startstrpos = substr.lastIndexOf(startchar);
      startloc = startstrpos;
      endstrpos = substr.indexOf(endchar, startstrpos + startchar.length());
      startstrpos = startstrpos + startchar.length();

    } else if (log.indexOf(keystr) < 0) {
      startloc = -1;
    }

    return startloc;
  }


  public String doTranslateWSIFRequest() {
    //find invokestring i.e. WSIF static invoke
    int requestno=0;
    int requeststart=0;
    String operationname="";
    String partner="";
    String activity="";
    String process_name="";

    operationname = getValueBetweenStrs("operationName = ", "'", "'");
    // The partner is the text between the first ":" and the next "'" after "parts[2]".
    partner = getValueBetweenStrs("parts[2]", ":", "'");

    //is it an invoke(by doing text search on the "Incoming request" part
    requeststart = log.indexOf("Incoming request:", currlogpos-20);
    if (requeststart > currlogpos) {
      activity = "invoke_"+partner+"_"+ operationname;
    }
    else {
      activity = "receive_"+partner+"_"+ operationname;
    }

    // Requests and replies share RECEIVELIST for numbering, so request, reply, request gives
    // REQUEST1, REPLY2, REQUEST3.
    requestno = RECEIVELIST.size()+1;
    process_name = "REQUEST"+requestno;

    RECEIVELIST.add(activity);

    writeFSPOutput(process_name+" = ("+ activity +" -> END).");
    return process_name;

  }

  /**
   * The last RECEIVELIST entry whose text after its final "_" equals opname wins. The partner is
   * the text between that entry's first and last "_", so "receive_Bank_getQuote" yields Bank for
   * getQuote. With no match the result is "".
   */
  public String dofindLastPartnerOperation(String opname) {
    String foundpartner="";
    String oppart = "";
    for (Iterator it =RECEIVELIST.iterator(); it.hasNext();)
    {
      String nextreceive = (String) it.next();

      int lastpos = nextreceive.lastIndexOf("_");
      oppart = nextreceive.substring(lastpos +1);
      if (oppart.equals(opname)) {
        foundpartner = nextreceive.substring(nextreceive.indexOf("_")+1, lastpos);
      }
    }

    return foundpartner;
  }

  public String doTranslateWSIFResponse() {
    int requestno=0;
    String process_name="";
    String operationname="";
    String partner="";
    String activity="";

    //get the operationname
    operationname = getValueBetweenStrs("operationName = ", "'", "'");

    // A reply takes the partner of the latest request with the same operation, so that request
    // must already be in RECEIVELIST.
    partner = dofindLastPartnerOperation(operationname);

    activity = "reply_"+partner+"_"+ operationname;

    requestno = RECEIVELIST.size()+1;
    process_name = "REPLY"+requestno;

    RECEIVELIST.add(activity);

    writeFSPOutput(process_name+" = ("+ activity +" -> END).");
    return process_name;
  }

  public void doBuildSequence() {
    //chain the collected activity processes into one sequence
    String sequencestr="";
    sequencestr = "SEQUENCE = ";

    // Entries REQUEST1 and REPLY2 give "SEQUENCE = REQUEST1;REPLY2;END.".
    for (Iterator it =ACTIVITYLIST.iterator(); it.hasNext();)
    {
      String next = (String) it.next();
      sequencestr = sequencestr + next + ";";
    }

    sequencestr = sequencestr + "END.";
    writeFSPOutput(sequencestr);
    writeFSPOutput("||SEQUENCE_CP = (SEQUENCE).");

  }

  public void doGetProcessID_Start() {
    //find process start string i.e. Scope name is running
    ProcessName=getValueBetweenStrs("Scope", " ", " is running");
    //get ProcessThreadID
    if (ProcessName.length() >0) {
      // The thread ID is the trimmed text between the last "DEBUG Thread-" before the scope's
      // running line and the following "bpws.runtime.flow.base".
      ProcessThreadID = getValueBetweenStrsBkwd("Scope "+ ProcessName + " is running", "DEBUG Thread-","bpws.runtime.flow.base").trim();
    }
  }

  /**
   * Returns an absolute bound for the process. It is -1 with no process name. It is the log length
   * when getLocofStartStrBkwd gives a negative offset. Otherwise it is currlogpos plus that
   * offset, which is currlogpos itself once the exit line lies only before the cursor.
   */
  public int doGetProcessID_End(String process_name) {
    int loc=-1;
    if (process_name.length() >0) {
      loc = getLocofStartStrBkwd("Process "+ process_name + " exiting", "DEBUG Thread-","bpws.runtime.flow.base");
      if (loc < 0) {
        loc = log.length();
      } else {
        loc = currlogpos + loc;
      }
    }
    return loc;
  }

  public String getNextActivityName() {
    String name="";
    int newpos=0;

    newpos = log.indexOf("[WSIF", currlogpos);
    if (newpos >0) {
      // The cursor has not moved yet, so this reads the same "[WSIF" marker as newpos: the name is
      // the text right after it up to the next ":".
      name = getValueBetweenStrs("[WSIF", "", ":") ;
      // Moving one past the marker lets the next call find a later event.
      currlogpos=newpos+1;
    }
    return name;
  }


  public boolean readNextLogEvent() {
    boolean result=false;
    String activityname = "";

    // At the end of the log, false is returned and no SEQUENCE is written.
    if (currlogpos < log.length()) {
      // Events are read only while the cursor is before the process end. A missing process name
      // gives an end of -1, so the sequence is written at once.
      if (doGetProcessID_End(ProcessName) > currlogpos) {
        //this is still within the process i.e. after process start but before process end
        activityname = getNextActivityName();
        if (activityname.equals("Request")) {
          ACTIVITYLIST.add(doTranslateWSIFRequest());
          result=true;
        }
        else if (activityname.equals("Response")) {
          ACTIVITYLIST.add(doTranslateWSIFResponse());
          result=true;
        }
        else {
          //dont know
          result=false;
          doBuildSequence();
        }
      }
      else {
        doBuildSequence();
      }
    }

    return result;
  }

  public void buildFSPHeader() {
    writeFSPOutput("\n///////////////////////////////////////////////////////////////////");
    writeFSPOutput("// START BPWS4J Process");
    writeFSPOutput("///////////////////////////////////////////////////////////////////");
  }


  /**
   * Always returns true. The loop body is empty because readNextLogEvent moves the cursor and
   * writes the output; setLog must be called first.
   */
  public boolean translate() {
    boolean result=true;
    currlogpos=0;
    RECEIVELIST.clear();
    ACTIVITYLIST.clear();
    buildFSPHeader();
    doGetProcessID_Start();

    while (readNextLogEvent()) {
    }

    return result;

  }

  /**
   * The lists are created here because translate only clears them.
   */
  public bpws4jlog2fsp() {
    RECEIVELIST = new LinkedList();
    ACTIVITYLIST = new LinkedList();
  }

}

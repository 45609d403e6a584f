// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// a run menu of the animator (the plug-in passes null).
package ic.doc.ltsa.frontend.gui;

public class RunMenu {
}

// Stand-in for the LTSA engine (Labelled Transition System Analyser), which is not published:
// the animator window.
package ic.doc.ltsa.frontend.gui;

import ic.doc.ltsa.lts.Analyser;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * One button per action of the animated composition, enabled when the action is eligible;
 * pressing it takes the action, which is added to the trace shown beside. The replay and explore
 * flags are not used.
 */
public class AnimWindow extends JFrame {
	private final Analyser analyser;
	private final String[] names;
	private final JButton[] buttons;
	private final JTextArea output = new JTextArea(16, 24);
	private final JLabel status = new JLabel(" ");

	public AnimWindow(Analyser analyser, RunMenu menu, boolean replay, boolean explore) {
		super("Animator");
		this.analyser = analyser;
		names = analyser.getMenuNames();
		buttons = new JButton[names.length];
		JPanel actions = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < names.length; i++) {
			final int action = i;
			buttons[i] = new JButton(names[i]);
			buttons[i].addActionListener(e -> dostep(action));
			actions.add(buttons[i]);
		}
		JPanel left = new JPanel(new BorderLayout());
		left.add(actions, BorderLayout.NORTH);
		output.setEditable(false);
		getContentPane().add(new JScrollPane(left), BorderLayout.WEST);
		getContentPane().add(new JScrollPane(output), BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		refresh();
	}

	/** Empties the trace shown. */
	public void clearOutput() {
		output.setText("");
	}

	/** Takes the action of that index into the analyser's menu names if it is eligible; in any case shows the current state. */
	public void dostep(int action) {
		if (action >= 0 && action < names.length && analyser.step(action))
			output.append(names[action] + "\n");
		refresh();
	}

	private void refresh() {
		boolean[] eligible = analyser.getEligible();
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setEnabled(eligible[i]);
		status.setText(analyser.isError() ? "ERROR" : analyser.isEnd() ? "END" : analyser.isDeadlock() ? "DEADLOCK" : " ");
	}
}

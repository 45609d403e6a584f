/*
 * Paints a CompactState on a double-buffered canvas: paint places the states with layout, draws
 * every arc or loop with its label block, then the state circles over the arc ends, then the
 * initial arrow. select is the only input that changes highlighting and asks for a repaint itself;
 * a new mach shows at the next paint.
 */
package syrerix.views;

import ic.doc.ltsa.lts.CompactState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import syrerix.editors.MultiPageEditor;

/**
 * Draws one machine as its states and labelled transitions. The states lie on an ellipse, state 0
 * (the initial one, with an arrow pointing at it) on the left and the others anticlockwise from it;
 * the ERROR state, when some transition leads there, comes last, filled red and numbered -1; the
 * END state has a double ring. Transitions between the same two states share one arc, with their
 * labels one under the other.
 */
public class DrawCanvas extends Canvas {
	/**
	 * The machine drawn; while it is null the canvas stays blank.
	 */
	public CompactState mach;
	public int currMach;
	public int Nmach;
	public int hasC;
	private MultiPageEditor mpe;

	/** The state and transition highlighted by select: none while selState is below ERROR. */
	private int selState = -2;
	private int selLast = -2;
	private String selAction = "";

	public DrawCanvas(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
	}

	public void setMPE(MultiPageEditor mpe) {
		this.mpe = mpe;
	}

	/**
	 * Highlights state (the current one) and the transition labelled action from last into it;
	 * with an empty action only the state is highlighted.
	 */
	public void select(int state, int last, String action) {
		selState = state;
		selLast = last;
		selAction = action;
		redraw();
	}

	/**
	 * Where each state's centre lies, on an ellipse filling the area but for a margin for the
	 * labels; the ERROR state, if drawn, has the last slot.
	 */
	private static Point[] layout(int n, Rectangle area, int radius, int lineHeight) {
		Point[] at = new Point[n];
		int cx = area.x + area.width / 2;
		int cy = area.y + area.height / 2;
		// A single state gets zero radii and sits at the centre; otherwise ry leaves a radius and
		// two text lines at top and bottom, and rx is the larger of 2ry and 200 but never more
		// than the side room; for n 4 in a 400 by 300 area at the origin, radius 14 and line
		// height 15, ry = 106 and rx = min(126, 212) = 126.
		int ry = n == 1 ? 0 : Math.max(0, area.height / 2 - radius - lineHeight * 2);
		int rx = n == 1 ? 0 : Math.max(0, Math.min(area.width / 2 - radius - 60, Math.max(2 * ry, 200)));
		for (int s = 0; s < n; s++) {
			// Starting at pi puts state 0 at the left, and y is subtracted because screen y grows
			// downward, so with the numbers above the states lie at (74,150), (200,256), (326,150)
			// and (200,44).
			double angle = Math.PI + 2 * Math.PI * s / n;
			at[s] = new Point(cx + (int) Math.round(rx * Math.cos(angle)), cy - (int) Math.round(ry * Math.sin(angle)));
		}
		return at;
	}

	private void paint(GC gc) {
		if (mach == null)
			return;
		Color black = getDisplay().getSystemColor(SWT.COLOR_BLACK);
		Color red = getDisplay().getSystemColor(SWT.COLOR_RED);
		Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		Color yellow = getDisplay().getSystemColor(SWT.COLOR_YELLOW);
		boolean error = mach.hasERROR();
		// ERROR is only ever a target, so it needs a slot but no row of transitions.
		int n = mach.maxStates + (error ? 1 : 0);
		Rectangle area = getClientArea();
		int lineHeight = gc.getFontMetrics().getHeight();
		gc.setForeground(black);
		gc.drawText(mach.getName(), 4, 4, true);
		area.y += lineHeight + 4;
		area.height -= lineHeight + 4;
		int radius = 14;
		Point[] at = layout(n, area, radius, lineHeight);
		Point centre = new Point(area.x + area.width / 2, area.y + area.height / 2);
		// the arcs first, so that the states are drawn over their ends
		for (int from = 0; from < mach.maxStates; from++) {
			// Each row holds pairs: an alphabet index, then the target state.
			int[] tr = mach.states[from];
			// done marks pairs already merged into an earlier arc from this state.
			boolean[] done = new boolean[tr.length];
			for (int k = 0; k < tr.length; k += 2) {
				if (done[k])
					continue;
				int to = tr[k + 1];
				String[] labels = new String[tr.length / 2];
				int count = 0;
				boolean selected = false;
				for (int j = k; j < tr.length; j += 2)
					if (tr[j + 1] == to) {
						done[j] = true;
						labels[count++] = mach.alphabet[tr[j]];
						// The arc is highlighted when any of its merged labels is the selected
						// transition from selLast into selState.
						selected |= from == selLast && to == selState && mach.alphabet[tr[j]].equals(selAction);
					}
				gc.setForeground(selected ? red : black);
				gc.setLineWidth(selected ? 2 : 1);
				Point p = at[from];
				Point q = at[to == CompactState.ERROR ? n - 1 : to];
				// p equals q by reference only when from and to index the same slot, which marks a
				// self-loop.
				double[] label = p == q ? drawLoop(gc, p, centre, radius) : drawArc(gc, p, q, radius);
				// the labels as one block beside the arc's middle, on its outer side
				int width = 0;
				for (int i = 0; i < count; i++)
					width = Math.max(width, gc.textExtent(labels[i]).x);
				// The block's centre is pushed out along the unit vector by half its size plus 3
				// pixels, then turned into a top-left corner: for anchor (100,50), vector (0,-1),
				// width 40 and two lines of 15, x = 80 and y = 50 - 18 - 15 = 17, so the block
				// ends 3 pixels above the anchor.
				int x = (int) Math.round(label[0] + label[2] * (width / 2 + 3)) - width / 2;
				int y = (int) Math.round(label[1] + label[3] * (count * lineHeight / 2 + 3)) - count * lineHeight / 2;
				for (int i = 0; i < count; i++)
					gc.drawText(labels[i], x, y + i * lineHeight, true);
			}
		}
		gc.setLineWidth(1);
		for (int s = 0; s < n; s++) {
			// The last slot is the ERROR state only when one exists; otherwise every slot is its
			// own state number.
			int state = error && s == n - 1 ? CompactState.ERROR : s;
			Point p = at[s];
			// Red for ERROR wins over the yellow of a selected state.
			gc.setBackground(state == CompactState.ERROR ? red : state == selState ? yellow : white);
			gc.fillOval(p.x - radius, p.y - radius, 2 * radius, 2 * radius);
			gc.setForeground(black);
			gc.drawOval(p.x - radius, p.y - radius, 2 * radius, 2 * radius);
			if (state >= 0 && state == mach.endState)
				gc.drawOval(p.x - radius + 3, p.y - radius + 3, 2 * radius - 6, 2 * radius - 6);
			String number = "" + state;
			Point extent = gc.textExtent(number);
			gc.drawText(number, p.x - extent.x / 2, p.y - extent.y / 2, true);
		}
		// the arrow into the initial state, from its upper left
		int edge = (int) Math.round(radius * Math.sqrt(0.5));
		Point tip = new Point(at[0].x - edge, at[0].y - edge);
		Point tail = new Point(tip.x - 16, tip.y - 16);
		gc.drawLine(tail.x, tail.y, tip.x, tip.y);
		arrowHead(gc, tail, tip);
	}

	/**
	 * Draws a curve from p to q, bent to its left so that the arcs of the two directions between
	 * two states lie apart; returns its middle and the unit vector of its bend, {x, y, ux, uy}.
	 */
	private static double[] drawArc(GC gc, Point p, Point q, int radius) {
		double dx = q.x - p.x, dy = q.y - p.y;
		double d = Math.hypot(dx, dy);
		// The control point lies min(0.2 d, 40) pixels off the chord's midpoint, so the curve's
		// middle is half that off: 20 pixels for d = 200.
		double bend = Math.min(0.2, 40 / d);
		// On screen, (dy, -dx) points to the left of travel, so the reverse arc bends to the other
		// side.
		double cx = (p.x + q.x) / 2.0 + dy * bend, cy = (p.y + q.y) / 2.0 - dx * bend;
		int steps = 24;
		int[] line = new int[2 * (steps + 1)];
		int points = 0;
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / steps;
			double x = (1 - t) * (1 - t) * p.x + 2 * t * (1 - t) * cx + t * t * q.x;
			double y = (1 - t) * (1 - t) * p.y + 2 * t * (1 - t) * cy + t * t * q.y;
			// only the part between the two circles
			if (Math.hypot(x - p.x, y - p.y) < radius || Math.hypot(x - q.x, y - q.y) < radius)
				continue;
			line[2 * points] = (int) Math.round(x);
			line[2 * points + 1] = (int) Math.round(y);
			points++;
		}
		// With fewer than two points outside the circles, as when two states overlap, nothing is
		// drawn.
		if (points >= 2) {
			int[] drawn = new int[2 * points];
			System.arraycopy(line, 0, drawn, 0, drawn.length);
			gc.drawPolyline(drawn);
			arrowHead(gc, new Point(drawn[drawn.length - 4], drawn[drawn.length - 3]), new Point(drawn[drawn.length - 2], drawn[drawn.length - 1]));
		}
		// The quadratic curve's point at t = 0.5 is (p + q)/4 + c/2, and the unit normal points to
		// the bent side.
		return new double[] { (p.x + q.x) / 4.0 + cx / 2, (p.y + q.y) / 4.0 + cy / 2, dy / d, -dx / d };
	}

	/**
	 * Draws a loop on p on the side away from centre (above p when p is the centre); returns the
	 * loop's outer end and the unit vector away from centre, {x, y, ux, uy}.
	 */
	private static double[] drawLoop(GC gc, Point p, Point centre, int radius) {
		double dx = p.x - centre.x, dy = p.y - centre.y;
		double d = Math.hypot(dx, dy);
		if (d == 0) {
			dx = 0;
			dy = -1;
			d = 1;
		}
		// The loop's centre is 1.6 radii out, so it overlaps the state circle drawn over it later;
		// its outer edge, 2.6 radii out, is the returned anchor.
		int lx = (int) Math.round(p.x + dx / d * radius * 1.6);
		int ly = (int) Math.round(p.y + dy / d * radius * 1.6);
		gc.drawOval(lx - radius, ly - radius, 2 * radius, 2 * radius);
		return new double[] { p.x + dx / d * radius * 2.6, p.y + dy / d * radius * 2.6, dx / d, dy / d };
	}

	/** A filled arrow head at to, pointing away from from. */
	private static void arrowHead(GC gc, Point from, Point to) {
		// The wings go back 8 pixels at 0.4 radians either side of the line.
		double angle = Math.atan2(to.y - from.y, to.x - from.x);
		int size = 8;
		int[] head = new int[] { to.x, to.y,
				(int) Math.round(to.x - size * Math.cos(angle - 0.4)), (int) Math.round(to.y - size * Math.sin(angle - 0.4)),
				(int) Math.round(to.x - size * Math.cos(angle + 0.4)), (int) Math.round(to.y - size * Math.sin(angle + 0.4)) };
		Color background = gc.getBackground();
		// fillPolygon fills with the background colour, so the background takes the line colour
		// for the fill and is put back afterwards.
		gc.setBackground(gc.getForeground());
		gc.fillPolygon(head);
		gc.setBackground(background);
	}
}

/*
 * Small undecorated, non-modal button panel tied to one edge of the active diagram, offering
 * expand, shrink, crop and hide. The constructor chooses arrow and crop icons by edge, so that
 * EXPAND points outward and SHRINK points inward, and tags each button with a command string.
 * actionPerformed() maps that command and the stored edge to the matching Diagram resize call and
 * scrolls the viewport to that edge. It logs the change only when the diagram reports success.
 * Hide disposes the panel and clears the diagram's reference to it.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.border.LineBorder;

/**
 * This dialog lets the user expand, shrink or crop the diagram at one of its
 * edges. One such dialog pops up for the left, top, right and bottom of the
 * diagram.
 */
public class ResizeDialog extends JDialog implements ActionListener {

	/**
	 * Edge codes passed as the constructor's third argument; actionPerformed() turns each one into
	 * the matching Diagram.RESIZE_* direction.
	 */
	public static final int LEFT_EDGE = 0;
	public static final int RIGHT_EDGE = 1;
	public static final int TOP_EDGE = 2;
	public static final int BOTTOM_EDGE = 3;

	/**
	 * Fixed at construction; it selects both the icons that are built and the direction of every
	 * resize.
	 */
	private int edge;
	/**
	 * Viewport whose current position keeps the other scroll coordinate unchanged after a resize.
	 */
	private JViewport view;
	private ERMod ermod;

	public ResizeDialog(ERMod m, JViewport v, int e) {
		super(m);
		ermod = m;
		edge = e;
		view = v;

		setModal(false);
		// setUndecorated must be called before the dialog becomes displayable, so it comes before
		// pack().
		setUndecorated(true);

		JButton add = null;
		Box box = new Box(BoxLayout.Y_AXIS);
		// For the top edge, up means grow, so the up arrow is EXPAND and the down arrow SHRINK;
		// the bottom edge reverses this.
		if (e == TOP_EDGE) {
			add = new JButton(new ImageIcon(getClass().getResource(
					"images/up.gif")));
			add.setActionCommand("EXPAND");
			add.addActionListener(this);
			box.add(add);
			add = new JButton(new ImageIcon(getClass().getResource(
					"images/down.gif")));
			add.setActionCommand("SHRINK");
			add.addActionListener(this);
			box.add(add);
		} else if (e == BOTTOM_EDGE) {
			add = new JButton(new ImageIcon(getClass().getResource(
					"images/up.gif")));
			add.setActionCommand("SHRINK");
			add.addActionListener(this);
			box.add(add);
			add = new JButton(new ImageIcon(getClass().getResource(
					"images/down.gif")));
			add.setActionCommand("EXPAND");
			add.addActionListener(this);
			box.add(add);
		} else if (e == LEFT_EDGE) {
			add = new JButton(new ImageIcon(getClass().getResource(
					"images/left.gif")));
			add.setActionCommand("EXPAND");
			add.addActionListener(this);
			box.add(add);
			add = new JButton(new ImageIcon(getClass().getResource(
					"images/right.gif")));
			add.setActionCommand("SHRINK");
			add.addActionListener(this);
			box.add(add);
		} else if (e == RIGHT_EDGE) {
			add = new JButton(new ImageIcon(getClass().getResource(
					"images/right.gif")));
			add.setActionCommand("EXPAND");
			add.addActionListener(this);
			box.add(add);
			add = new JButton(new ImageIcon(getClass().getResource(
					"images/left.gif")));
			add.setActionCommand("SHRINK");
			add.addActionListener(this);
			box.add(add);
		} // end if..else...
		// The crop icon points inward, toward the diagram.
		JButton crop = null;
		if (e == TOP_EDGE) {
			crop = new JButton(new ImageIcon(getClass().getResource(
					"images/cropdown.gif")));
			crop.setToolTipText("Crop");
		} else if (e == BOTTOM_EDGE) {
			crop = new JButton(new ImageIcon(getClass().getResource(
					"images/cropup.gif")));
			crop.setToolTipText("Crop");
		} else if (e == LEFT_EDGE) {
			crop = new JButton(new ImageIcon(getClass().getResource(
					"images/cropright.gif")));
			crop.setToolTipText("Crop");
		} else if (e == RIGHT_EDGE) {
			crop = new JButton(new ImageIcon(getClass().getResource(
					"images/cropleft.gif")));
			crop.setToolTipText("Crop");
		}
		crop.setActionCommand("CROP");
		crop.addActionListener(this);
		box.add(crop);

		// A 5-pixel gap sets the hide button apart from the resize buttons.
		box.add(Box.createVerticalStrut(5));
		JButton hide = new JButton(new ImageIcon(getClass().getResource(
				"images/home.gif")));
		hide.setActionCommand("HIDE");
		hide.addActionListener(this);
		hide.setToolTipText("Hide this menu");
		box.add(hide);

		JPanel temp = new JPanel();
		temp.add(box);
		temp.setBorder(new LineBorder(Color.black, 1));
		getContentPane().add(temp);
		pack();
		setResizable(false);
	} // end constructor

	/**
	 * Add, shrink, crop or hide the dialog in response to user clicking one of
	 * the buttons on it.
	 * 
	 * @param e
	 *            event that contains the user command.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Each expand or shrink moves the edge by 20 pixels.
		int inc = 20;
		// Extra distance past the far edge, so the scroll target lies beyond the diagram and the
		// view ends up at its very end.
		int tolerance = 100;
		Point point = view.getViewPosition();
		Point go = null;
		Diagram diagram = ermod.getActiveDiagram();
		// The size is read before resizing, so scroll targets use the old size; for example, a
		// height of 1000 puts the bottom-edge target at y = 1100.
		Dimension dim = diagram.getSize();
		boolean success = false;

		if (command.equals("EXPAND")) {
			if (edge == TOP_EDGE) {
				success = diagram.expand(Diagram.RESIZE_UP, inc);
				// Top and left edges scroll to coordinate 0, keeping the other axis where the view
				// already was.
				go = new Point(point.x, 0);
			} else if (edge == BOTTOM_EDGE) {
				success = diagram.expand(Diagram.RESIZE_DOWN, inc);
				go = new Point(point.x, dim.height + tolerance);
			} else if (edge == LEFT_EDGE) {
				success = diagram.expand(Diagram.RESIZE_LEFT, inc);
				go = new Point(0, point.y);
			} else if (edge == RIGHT_EDGE) {
				success = diagram.expand(Diagram.RESIZE_RIGHT, inc);
				go = new Point(dim.width + tolerance, point.y);
			}
			// Scrolling runs whether or not the resize succeeded, so the user sees the edge that
			// was just acted on.
			diagram.scrollRectToVisible(new Rectangle(go.x, go.y, 1, 1));
			// Only a successful change is logged, so a refused resize leaves no entry.
			if (success)
				LoggingSystem.log();
		} // end if
		else if (command.equals("SHRINK")) {
			if (edge == TOP_EDGE) {
				success = diagram.shrink(Diagram.RESIZE_UP, inc);
				go = new Point(point.x, 0);
			} else if (edge == BOTTOM_EDGE) {
				success = diagram.shrink(Diagram.RESIZE_DOWN, inc);
				go = new Point(point.x, dim.height + tolerance);
			} else if (edge == LEFT_EDGE) {
				success = diagram.shrink(Diagram.RESIZE_LEFT, inc);
				go = new Point(0, point.y);
			} else if (edge == RIGHT_EDGE) {
				success = diagram.shrink(Diagram.RESIZE_RIGHT, inc);
				go = new Point(dim.width + tolerance, point.y);
			}
			diagram.scrollRectToVisible(new Rectangle(go.x, go.y, 1, 1));
			if (success)
				LoggingSystem.log();
		} // end else if
		else if (command.equals("CROP")) {
			// Crop takes no increment; how far it trims is decided by the diagram.
			if (edge == TOP_EDGE) {
				success = diagram.crop(Diagram.RESIZE_UP);
				go = new Point(point.x, 0);
			} else if (edge == BOTTOM_EDGE) {
				success = diagram.crop(Diagram.RESIZE_DOWN);
				go = new Point(point.x, dim.height + tolerance);
			} else if (edge == LEFT_EDGE) {
				success = diagram.crop(Diagram.RESIZE_LEFT);
				go = new Point(0, point.y);
			} else if (edge == RIGHT_EDGE) {
				success = diagram.crop(Diagram.RESIZE_RIGHT);
				go = new Point(dim.width + tolerance, point.y);
			}
			diagram.scrollRectToVisible(new Rectangle(go.x, go.y, 1, 1));
			if (success)
				LoggingSystem.log();
		} // end else if
		else if (command.equals("HIDE")) {
			dispose();
			// Clearing the diagram's reference after dispose means the diagram no longer holds
			// this closed panel.
			diagram.setResizeDialog(null);
		} // end else if
	} // end actionPerformed()

} // end class

/*
 * Modal dialog that collects a name, width and height for a new diagram, checks them, and on
 * success builds a Diagram, hands it to the main ERMod window and resets the logging system. The
 * constructor builds the dialog and shows it. Because the dialog is modal, show() does not return
 * until the dialog is disposed. The Ok button, the Enter key and the default button all lead to
 * okPressed(). That method either shows a warning and leaves the dialog open, or installs the
 * diagram and closes it. Cancel, Escape and the window close box only dispose the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * This is the dialog that shows up when the user is creating a new diagram.
 * The user specifies the diagram's name, width and height.
 */
public class NewDiagramDialog extends JDialog implements ActionListener,
		KeyListener {

	private JTextField diagramNameText;
	private JTextField diagramWidthText;
	private JTextField diagramHeightText;

	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Main window: parent of this dialog, the window the warning is centred on, and the receiver
	 * of the new diagram.
	 */
	private ERMod ermod;
	/**
	 * Passed on to the new diagram before the diagram is installed.
	 */
	private Toolbar toolbar;

	public NewDiagramDialog(ERMod m, Toolbar t) {
		super(m, "New Diagram", true);
		toolbar = t;
		ermod = m;

		// Initialize dialog settings
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE, closing is handled only here, so the close box disposes the
		// dialog without creating a diagram.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		// Key events that reach the dialog itself go to keyPressed(), which maps Escape to cancel
		// and Enter to Ok.
		this.addKeyListener(this);
		setResizable(false);

		JPanel top = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		JLabel diagramLabel = new JLabel("Name:");
		diagramLabel.setForeground(new Color(102, 102, 153));
		top.add(diagramLabel);
		diagramNameText = new JTextField(10);
		diagramNameText.setText("Default");
		top.add(diagramNameText);

		JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		JLabel widthLabel = new JLabel(" Width (pixels):");
		widthLabel.setForeground(new Color(102, 102, 153));
		center.add(widthLabel);
		diagramWidthText = new JTextField(5);
		// Width is prefilled from the A4 height and height from the A4 width, each converted to
		// pixels and reduced by 50, so the default page is wider than it is tall.
		diagramWidthText.setText(Integer.toString((int) Units.mmToPixels(Units.A4_HEIGHT) - 50));
		center.add(diagramWidthText);
		JLabel heightLabel = new JLabel("Height (pixels):");
		heightLabel.setForeground(new Color(102, 102, 153));
		center.add(heightLabel);
		diagramHeightText = new JTextField(5);
		diagramHeightText.setText(Integer.toString((int) Units.mmToPixels(Units.A4_WIDTH) - 50));
		center.add(diagramHeightText);

		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		okButton = new JButton("Ok");
		okButton.setActionCommand("OK_BUTTON");
		okButton.addActionListener(this);
		// Making Ok the default button lets Enter inside a text field trigger the OK action.
		this.getRootPane().setDefaultButton(okButton);
		// Escape cancels wherever the focus is in the dialog.
		this.getRootPane().registerKeyboardAction(this, "CANCEL_BUTTON", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		bottom.add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("CANCEL_BUTTON");
		cancelButton.addActionListener(this);
		bottom.add(cancelButton);

		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);

		// pack() must run before center() so that getWidth() and getHeight() hold the final size.
		pack();
		center(m);
		show();
	} // end constructor

	/**
	 * Centers the dialog with the main ERMod window.
	 * 
	 * @param frame
	 *            Frame to center with.
	 */
	private void center(Frame frame) {
		// Example: a frame at x=100 with width 800 and a dialog of width 200 gives x = 100 + 400 -
		// 100 = 400.
		setLocation(frame.getX() + frame.getWidth() / 2
				- this.getWidth() / 2, frame.getY()
				+ frame.getHeight() / 2 - this.getHeight() / 2);
	}

	/**
	 * Returns true for a string of length zero or one made only of space characters; tabs and
	 * other whitespace count as content, so "\t" is not empty.
	 */
	private boolean stringEmpty(String name) {
		boolean empty = true;
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) != ' ') {
				empty = false;
				break;
			}
		}
		return empty;
	}

	/**
	 * User hit either the "OK" or "Cancel" buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// These strings match the action commands set on the two buttons and on the Escape
		// keyboard action.
		if (command.equals("OK_BUTTON")) {
			okPressed();
		} else if (command.equals("CANCEL_BUTTON")) {
			dispose();
		} // end if...else...
	} // end actionPerformed()

	private void okPressed() {
		// Check for correctness of information
		String msg = null;
		int width = 0;
		int height = 0;
		// Checks run in the order name, width, height, then parsing, and only the message of the
		// first failure is shown.
		if (stringEmpty(diagramNameText.getText())) {
			msg = "You need to specify a name";
		} else if (stringEmpty(diagramWidthText.getText())) {
			msg = "You need to specify a width";
		} else if (stringEmpty(diagramHeightText.getText())) {
			msg = "You need to specify a height";
		} else {
			try {
				// Integer.valueOf throws NumberFormatException on anything that is not a plain
				// integer, including text with surrounding spaces such as " 800"; the catch turns
				// that into a message.
				width = Integer.valueOf(diagramWidthText.getText()).intValue();
				height = Integer.valueOf(diagramHeightText.getText())
						.intValue();
				// Bounds are inclusive: a value equal to MIN_SIZE or MAX_SIZE passes.
				if (width < Diagram.MIN_SIZE || width > Diagram.MAX_SIZE || height < Diagram.MIN_SIZE
						|| height > Diagram.MAX_SIZE) {
					msg = "Width and Height must be between 300 and 20000";
				}
			} catch (NumberFormatException ex) {
				msg = "You need to specify valid numbers \n for width and height";
			}
		} // end if-else-else

		if (msg != null) {
			// The warning is parented to this dialog but centred on the main window, and it is
			// modal, so the user must dismiss it before correcting the fields; this dialog stays
			// open.
			JOptionPane pane = new JOptionPane(msg, JOptionPane.WARNING_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = pane.createDialog(this, "Warning");
			dialog.setLocation(ermod.getX() + ermod.getWidth()
					/ 2 - dialog.getWidth() / 2, ermod.getY()
					+ ermod.getHeight() / 2 - dialog.getHeight()
					/ 2);
			dialog.setModal(true);
			dialog.show();
		} else {
			// The name is passed exactly as typed, including any leading or trailing spaces.
			Diagram diagram = new Diagram(diagramNameText.getText(), width,
					height, null, ermod, ermod.statusbar);
			diagram.setToolbar(toolbar);
			ermod.setDiagram(diagram);
			// The log is cleared before the new diagram is saved, so the save comes after the
			// reset and is not wiped by it.
			LoggingSystem.clearLog();
			LoggingSystem.saveCurrentDiagram();
			dispose();
		} // end if-else
	} // end okPressed()

	/**
	 * This listener is registered on the dialog itself, so it sees keys only when the dialog, not
	 * one of its child fields, holds focus.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dispose();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			okPressed();
		}
	} // end keyPressed()

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

} // end class

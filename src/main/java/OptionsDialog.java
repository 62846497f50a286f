/*
 * Modal settings dialog with a Misc tab (antialiasing and page-boundary display) and a Print tab
 * (four margins in millimetres and the orientation). Each tab's controls are filled from Settings
 * when the tab is built. Nothing is written back until Ok passes the check in ok(). A valid Ok
 * stores every value through Settings.setSetting, closes the dialog, and makes the active diagram,
 * if there is one, reload its page format and repaint. An invalid Ok shows a warning and keeps the
 * dialog open, and Cancel discards all edits.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that shows up after the user selects 'Options' from the menu. It
 * allows the user to change various settings to his liking. The changes are
 * stored through the Settings class.
 */
public class OptionsDialog extends JDialog implements ActionListener {

	/**
	 * Inclusive range, in millimetres, that every print margin must fall within.
	 */
	private static final int MIN_MARGIN = 5, MAX_MARGIN = 50;
	private JButton okButton, cancelButton;
	/**
	 * Margin fields are indexed 0 = left, 1 = top, 2 = right, 3 = bottom; both loading and saving
	 * depend on this order.
	 */
	private JTextField[] printMargins;
	private JComboBox printOrientation;
	private JCheckBox antialias;
	private JCheckBox showPages;
	private JTabbedPane tabbedPane;
	/**
	 * Main window: parent of this dialog, the reference for centring, and the source of the active
	 * diagram.
	 */
	private ERMod owner;

	public OptionsDialog(ERMod owner) {
		super(owner, "Configure", true);
		this.owner = owner;
		JPanel mainPanel = new JPanel(new BorderLayout());

		tabbedPane = new JTabbedPane();
		// Misc is added first and selected, so it is the tab shown when the dialog opens.
		tabbedPane.addTab("Misc", buildMiscUI());
		tabbedPane.setSelectedIndex(0);

		tabbedPane.addTab("Print", buildPrintUI());
		mainPanel.add(tabbedPane, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		// No action command is set, so each button's command defaults to its label text, which
		// actionPerformed() compares against "Ok" and "Cancel"; changing a label needs the same
		// change there.
		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		buttons.add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttons.add(cancelButton);
		mainPanel.add(buttons, BorderLayout.SOUTH);

		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel);
		// Packing before setLocation makes getWidth() and getHeight() return the final size used
		// for centring.
		pack();
		setResizable(false);
		setLocation(owner.getX() + owner.getWidth() / 2
				- getWidth() / 2, owner.getY()
				+ owner.getHeight() / 2 - getHeight() / 2);
		// The dialog is modal, so this call blocks until the dialog is disposed.
		show();
	}

	private JPanel buildPrintUI() {
		JPanel main = new JPanel(new BorderLayout());

		printMargins = new JTextField[4];
		JPanel marginPanel = new JPanel(new BorderLayout());
		// GridLayout fills row by row: the Left and Top pairs go on the first row, the Right and
		// Bottom pairs on the second.
		JPanel margins = new JPanel(new GridLayout(2, 4, 5, 0));
		JLabel ll = new JLabel("Left:");
		ll.setHorizontalAlignment(SwingConstants.RIGHT);
		ll.setForeground(new Color(102, 102, 153));
		margins.add(ll);
		printMargins[0] = new JTextField(4);
		margins.add(printMargins[0]);
		JLabel lt = new JLabel("Top:");
		lt.setHorizontalAlignment(SwingConstants.RIGHT);
		lt.setForeground(new Color(102, 102, 153));
		margins.add(lt);
		printMargins[1] = new JTextField(4);
		margins.add(printMargins[1]);
		JLabel lr = new JLabel("Right:");
		lr.setHorizontalAlignment(SwingConstants.RIGHT);
		lr.setForeground(new Color(102, 102, 153));
		margins.add(lr);
		printMargins[2] = new JTextField(4);
		margins.add(printMargins[2]);
		JLabel lb = new JLabel("Bottom:");
		lb.setHorizontalAlignment(SwingConstants.RIGHT);
		lb.setForeground(new Color(102, 102, 153));
		margins.add(lb);
		printMargins[3] = new JTextField(4);
		margins.add(printMargins[3]);
		marginPanel.add(margins, BorderLayout.CENTER);
		JPanel temp2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		temp2.add(new JLabel("Margins (in mm)"), BorderLayout.NORTH);
		marginPanel.add(temp2, BorderLayout.NORTH);
		main.add(marginPanel, BorderLayout.CENTER);

		JPanel temp = new JPanel(new FlowLayout());
		JLabel orientLabel = new JLabel("Orientation:");
		orientLabel.setForeground(new Color(102, 102, 153));
		temp.add(orientLabel);
		// Item order sets the indexes used below: 0 for Landscape, 1 for Portrait.
		String[] orientations = new String[2];
		orientations[0] = "Landscape";
		orientations[1] = "Portrait";
		printOrientation = new JComboBox(orientations);
		printOrientation.setBackground(new Color(255, 255, 255));
		temp.add(printOrientation);
		main.add(temp, BorderLayout.NORTH);

		// Stored text is put into the fields as it is; it is checked as a number only when Ok is
		// pressed.
		printMargins[1].setText(Settings.getSetting("print_margin_top_mm"));
		printMargins[3].setText(Settings.getSetting("print_margin_bottom_mm"));
		printMargins[2].setText(Settings.getSetting("print_margin_right_mm"));
		printMargins[0].setText(Settings.getSetting("print_margin_left_mm"));
		// Any stored value other than exactly "landscape" selects Portrait.
		if (Settings.getSetting("print_orientation").equals("landscape"))
			printOrientation.setSelectedIndex(0);
		else
			printOrientation.setSelectedIndex(1);

		return main;
	}

	private JPanel buildMiscUI() {
		JPanel main = new JPanel(new BorderLayout());

		JPanel corner = new JPanel(new GridLayout(2, 1));
		// Boolean.valueOf returns true only for "true" in any letter case; an unset or other value
		// leaves the box unchecked.
		boolean as = Boolean.valueOf(Settings.getSetting("antialias"))
				.booleanValue();
		antialias = new JCheckBox("Antialias", as);
		antialias.setForeground(new Color(102, 102, 153));
		corner.add(antialias);

		boolean sp = Boolean.valueOf(Settings.getSetting("show_pages"))
				.booleanValue();
		showPages = new JCheckBox("Show Page Boundaries", sp);
		showPages.setForeground(new Color(102, 102, 153));
		corner.add(showPages);

		JPanel temp = new JPanel();
		temp.setSize(10, 10);
		main.add(temp, BorderLayout.WEST);
		main.add(corner, BorderLayout.CENTER);

		return main;
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("Ok")) {
			ok();
		} else if (command.equals("Cancel")) {
			dispose();
		}
	}

	private void ok() {
		// Parsed margins, in the same index order as printMargins.
		int[] temp = new int[4];
		boolean valid = true;
		try {
			// The loop stops at the first margin out of range, and a field that is not a plain
			// integer throws and is caught below. Example: 4 or 51 fails, while 5 and 50 pass.
			for (int i = 0; i < printMargins.length; i++) {
				temp[i] = Integer.valueOf(printMargins[i].getText())
						.intValue();
				if (temp[i] < MIN_MARGIN || temp[i] > MAX_MARGIN) {
					valid = false;
					break;
				}
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		if (valid) {
			// Settings are written only after every margin has passed, so a failed Ok changes
			// nothing.
			Settings.setSetting("print_margin_top_mm", Integer.toString(temp[1]));
			Settings.setSetting("print_margin_bottom_mm", Integer.toString(temp[3]));
			Settings.setSetting("print_margin_right_mm", Integer.toString(temp[2]));
			Settings.setSetting("print_margin_left_mm", Integer.toString(temp[0]));
			// Lower-casing the item text gives "landscape" or "portrait", the same form that
			// buildPrintUI() compares against.
			Settings.setSetting("print_orientation", ((String) printOrientation.getSelectedItem()).toLowerCase());
			Settings.setSetting("show_pages", Boolean.toString(showPages.isSelected()));
			Settings.setSetting("antialias", Boolean.toString(antialias.isSelected()));
			dispose();
			// No diagram may be open, in which case only the settings change.
			Diagram diagram = owner.getActiveDiagram();
			if (diagram != null) {
				diagram.reloadPageFormat();
				diagram.repaint();
			}
		} else {
			// The bounds in the message come from the same constants as the check, so the two stay
			// in step.
			String msg = "The margin values are not valid.\nThey must be in the range ["
					+ MIN_MARGIN + ", " + MAX_MARGIN + "]";
			JOptionPane pane = new JOptionPane(msg, JOptionPane.WARNING_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = pane.createDialog(this, "Warning");
			dialog.setLocation(owner.getX() + owner.getWidth() / 2
					- dialog.getWidth() / 2, owner.getY()
					+ owner.getHeight() / 2 - dialog.getHeight() / 2);
			dialog.setModal(true);
			dialog.show();
		}
	}

} // end class

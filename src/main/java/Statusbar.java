import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * Statusbar displays hints and other messages to the user, along with the
 * number of sheets of the diagram.
 */
class Statusbar extends JToolBar {

	private Diagram diagram;
	private JLabel myLabel;
	private int scale_index = 0;
	private int default_index = 0;
	private JLabel numSheets;

	public Statusbar() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		myLabel = new JLabel(":: Right-click the mouse for more menus...");
		myLabel.setToolTipText("Hints and explanations are shown here...");
		add(myLabel);
		numSheets = new JLabel("");
		// Reserves 80 pixels of width, as high as the hint text, so the sheet count has a fixed slot
		// beside it.
		numSheets.setPreferredSize(new Dimension(80, myLabel.getPreferredSize().height));
		add(numSheets);
		setFloatable(false);
	} // end constructor

	/**
	 * Updates the status bar label with a string (usually with a message).
	 * 
	 * @param s
	 *            String to display on the status bar.
	 */
	public void setStatusText(String s) {
		myLabel.setText(s);
	} // end setStatusText()

	/**
	 * Shows/hide the status bar.
	 */
	public void toggleVisible() {
		if (isVisible()) {
			setVisible(false);
		} else {
			setVisible(true);
		} // end if...else...
	} // end toggleVisible()

	/**
	 * Sets the diagram that this status bar belongs to.
	 */
	public void setDiagram(Diagram diagram) {
		this.diagram = diagram;
	} // end setDiagram()

	/**
	 * Shows the sheet grid, e.g. setNumSheets(3, 2) displays "( 3 x 2 )".
	 */
	public void setNumSheets(int x, int y) {
		numSheets.setText("( " + x + " x " + y + " )");
	} // end setNumSheets()

} // end class

/*
 * Shows a modal dialog for editing one relation-line and writes the accepted values back to it.
 * The constructor places labels, a type combo box, a role field and three check boxes at fixed
 * pixel positions. It fills each control from the line's current values, disables the controls
 * that do not fit the line's style, and then shows the dialog. OK, or Enter, goes through
 * okPressed, which uses updateErLine to copy only the values that differ back to the line. Cancel,
 * Escape and the window's close button dispose the dialog without writing anything. Mouse events
 * on the subset box switch the turn-subset controls on and off.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/** Popup window for editing a relation-line */
public class ErLineEdit
  extends JDialog
  implements ActionListener, KeyListener, MouseListener
{

  private boolean DEBUG = false;

  private JTable table;

  /**
   * The main window; used to centre the dialog, to reach the active diagram after a change, and to
   * repaint once the dialog closes.
   */
  private ERMod owner;

  /**
   * The edited line; the constructor only reads it, and only updateErLine writes to it.
   */
  private ErLine erLine;

  private JComboBox comboBox;

  private JTextField roleTF;

  private JCheckBox specBox;

  private JCheckBox subBox;

  private JCheckBox turnBox;

  private JButton cancelButton, okButton;

  private JLabel roleL, typeL, specL, subL, turnL;

  public ErLineEdit(ERMod parent, ErLine erLine)
  {
    super(parent);
    owner = parent;
    this.erLine = erLine;

    this.setTitle("Relation-line edit");

    // Setting size
    int width = 280;
    int height = 235;
    setSize(width, height);
    setResizable(false);
    // Modal, so the show() call at the end of the constructor blocks until the dialog is disposed.
    setModal(true);
    // Don't close on "X"
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Listens to "X"
    this.addWindowListener(new WindowAdapter()
	{
	  public void windowClosing(WindowEvent e)
	  {
	    // Closing the window behaves like Cancel: the line is left untouched.
	    dispose();
	  }
	});
    // Sets location
    setLocation(parent.getX() + parent.getWidth() / 2 - width / 2, parent
		.getY()
		+ parent.getHeight() / 2 - height / 2);

    // The dialog's key listener only receives Enter and Escape while the dialog itself, or a
    // component given this listener, has focus.
    this.addKeyListener(this);

    // A null layout means each child appears only at the bounds set by setBounds; a child without
    // bounds has zero size.
    JPanel panel = new JPanel(null);

    // Type combo box
    String[] tableValues =
    { "", "(0,1)", "(1,1)", "(1,2)", "(1,n)", "(0,n)", "(n,m)" };

    comboBox = new JComboBox();
    for (int i = 0; i < tableValues.length; i++)
      comboBox.addItem(tableValues[i]);
    // Editable, so the user can type a cardinality that is not in the list; getSelectedItem then
    // returns the typed String.
    comboBox.setEditable(true);

    // Type
    typeL = new JLabel("Type");
    typeL.setForeground(new Color(102, 102, 153));
    typeL.setBounds(30, 20, 50, 20);
    // Type applies only to relation lines. Specialisation and subset apply only to straight lines.
    if (erLine.getStyle() != ErLine.RELATION)
      typeL.setEnabled(false);
    typeL.addKeyListener(this);
    panel.add(typeL);

    // Role/Name
    roleL = new JLabel("Role");
    roleL.setForeground(new Color(102, 102, 153));
    roleL.setBounds(30, 45, 50, 20);
    roleL.addKeyListener(this);
    panel.add(roleL);

    // Spec.
    specL = new JLabel("Total Specialisation");
    specL.setForeground(new Color(102, 102, 153));
    specL.setBounds(30, 70, 150, 20);
    if (erLine.getStyle() != ErLine.LINE)
      specL.setEnabled(false);
    panel.add(specL);

    // Subset
    subL = new JLabel("Subset (U)");
    subL.setForeground(new Color(102, 102, 153));
    subL.setBounds(30, 95, 90, 20);
    if (erLine.getStyle() != ErLine.LINE)
      subL.setEnabled(false);
    panel.add(subL);

    // Turn Subset
    turnL = new JLabel("Turn Subset (180 deg)");
    turnL.setForeground(new Color(102, 102, 153));
    turnL.setBounds(30, 120, 150, 20);
    if (erLine.getStyle() != ErLine.LINE || !erLine.getU())
      turnL.setEnabled(false);
    panel.add(turnL);

    // Input : Type combo
    comboBox.setBounds(70, 20, 150, 20);
    if (erLine.getStyle() != ErLine.RELATION)
      comboBox.setEnabled(false);
    // Because the combo box is editable, the line's current name is shown even if it is not one of
    // the preset items.
    comboBox.setSelectedItem(erLine.getName());
    panel.add(comboBox);

    // Input : Role
    roleTF = new JTextField();
    roleTF.setBounds(70, 45, 150, 20);
    roleTF.setText(erLine.getRole());
    panel.add(roleTF);

    // Input : Spec.
    specBox = new JCheckBox();
    specBox.setBounds(170, 70, 20, 20);
    if (erLine.getStyle() != ErLine.LINE)
      specBox.setEnabled(false);
    specBox.setSelected(erLine.getWeak());
    panel.add(specBox);

    // Input : Subset
    subBox = new JCheckBox();
    // Mouse events keep the turn-subset controls in sync with this box
    subBox.addMouseListener(this);
    subBox.setBounds(170, 95, 20, 20);
    if (erLine.getStyle() != ErLine.LINE)
      subBox.setEnabled(false);
    subBox.setSelected(erLine.getU());
    panel.add(subBox);

    // Input : Turn Subset
    turnBox = new JCheckBox();
    turnBox.setBounds(170, 120, 20, 20);
    // The turn controls start enabled only for a LINE-style line whose subset is already set; the
    // mouse handlers update them afterwards.
    if (erLine.getStyle() != ErLine.LINE || !erLine.getU())
      turnBox.setEnabled(false);
    turnBox.setSelected(erLine.getTurned());
    panel.add(turnBox);

    // Ok-button
    okButton = new JButton("OK");
    okButton.addActionListener(this);
    okButton.setBounds(60, 160, 60, 30);
    // With OK as the default button, Enter also commits while focus is in the text field.
    getRootPane().setDefaultButton(okButton);
    // Escape cancels wherever the focus is in the dialog.
    getRootPane().registerKeyboardAction(this, "Cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    panel.add(okButton);

    // Cancel-button
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    cancelButton.setBounds(150, 160, 80, 30);
    panel.add(cancelButton);

    setContentPane(panel);
    show();
  }

  /**
	 * Update the object using values set in this dialog.
	 *  
	 */
  private boolean updateErLine()
  {
    // Each control is compared with the line's value, and only differing values are written. For
    // example, a role of "a" edited to "b" calls setRole("b") and makes the method return true; if
    // nothing differs, it returns false.
    boolean change = false;

    // Update Role - Name
    if (!erLine.getRole().equals(roleTF.getText()))
    {
      erLine.setRole(roleTF.getText());
      change = true;
    }

    // Update Type - Name
    if (!erLine.getName().equals(comboBox.getSelectedItem()))
    {
      // The empty first item is a valid choice and sets the name to "".
      erLine.setName((String) comboBox.getSelectedItem());
      change = true;
    }

    // Update Spec.
    if (erLine.getWeak() != specBox.isSelected())
    {
      erLine.setWeakness(specBox.isSelected());
      change = true;
    }

    // Update Subset
    if (erLine.getU() != subBox.isSelected())
    {
      erLine.setU(subBox.isSelected());
      change = true;
    }

    // Update Turned Subset
    if (erLine.getTurned() != turnBox.isSelected())
    {
      erLine.setTurnU(turnBox.isSelected());
      change = true;
    }
    return change;
  }

  /**
   * Builds a flow-laid-out OK/Cancel pair. The new OK button replaces the okButton field, while
   * this Cancel button stays local and the field keeps the old one.
   */
  public JPanel createBottom()
  {
    FlowLayout acLayout = new FlowLayout();
    acLayout.setHgap(25);
    JPanel acPanel = new JPanel(acLayout);

    okButton = new JButton("OK");
    okButton.addActionListener(this);
    acPanel.add(okButton);

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    acPanel.add(cancelButton);

    return acPanel;
  }

  /**
   * Returns an empty panel with its size set to x by y.
   */
  public JPanel createSpace(int x, int y)
  {
    JPanel sPanel = new JPanel();
    sPanel.setSize(x, y);
    return sPanel;
  }

  public void actionPerformed(ActionEvent cmd)
  {
    // The commands match the button labels, and the Escape key registration sends "Cancel", so it
    // takes the same branch.
    if (cmd.getActionCommand().equals("Cancel"))
      dispose();
    if (cmd.getActionCommand().equals("OK"))
    {
      okPressed();
    }
  }

  /**
   * Commits the dialog's values and closes it; a change marks the diagram modified and records
   * one undo step.
   */
  private void okPressed()
  {
    if (updateErLine())
    {
      // Done only when something changed, so opening the dialog and pressing OK without edits
      // leaves the diagram unmodified.
      owner.getActiveDiagram().setModified(true);
      LoggingSystem.log();
    }
    dispose();
    // Repaints the owner after dispose so the edited line is redrawn.
    owner.repaint();
  }

  // Key listening handles Enter (accept) and Escape (cancel)
  public void keyTyped(KeyEvent e)
  {
  }

  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      okPressed();
    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      dispose();
    }
  }

  public void keyReleased(KeyEvent e)
  {
  }

  /* For turnBox to work, then we need to catch events out for the subset */
  public void mousePressed(MouseEvent e)
  {
    // The same check also runs on click and on release, so the turn controls end up matching
    // whatever state the subset box has after the last of these events.
    if (subBox.isSelected())
    {
      turnBox.setEnabled(true);
      turnL.setEnabled(true);
    } else
    {
      turnBox.setEnabled(false);
      turnL.setEnabled(false);
    }

  }

  public void mouseClicked(MouseEvent e)
  {
    if (subBox.isSelected())
    {
      turnBox.setEnabled(true);
      turnL.setEnabled(true);
    } else
    {
      turnBox.setEnabled(false);
      turnL.setEnabled(false);
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    if (subBox.isSelected())
    {
      turnBox.setEnabled(true);
      turnL.setEnabled(true);
    } else
    {
      turnBox.setEnabled(false);
      turnL.setEnabled(false);
    }
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

}

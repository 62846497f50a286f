/*
 * Runs a modal dialog that edits one relationship shape: its name, its weak flag and its list of
 * attributes, each a name and a type. The constructor builds the panels and loads the shape's
 * current values into the fields and a two-column table. It then blocks in show() until the dialog
 * is disposed. The button and popup handlers change the table model, then set the row buttons'
 * enabled state from the row count. Only Ok, or Enter outside the table, writes the table and
 * fields back to the shape through updateDiamondData and marks the active diagram modified;
 * Cancel, Escape and the close box discard the edits.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class DiamondEdit extends JDialog implements ActionListener, KeyListener {
	private boolean DEBUG = false;
	private JTable table;
	private ErDiamond diamond;
	/**
	 * The labels double as action commands: the handlers compare e.getActionCommand() with these
	 * entries by index (0 up, 1 insert, 2 delete, 3 down, 4 edit, 5 add), so this order fixes what
	 * each button and popup item does.
	 */
	private String[] data = {"Move row(s) up", "Insert new row", "Delete row(s)", "Move row(s) down", "Edit attribute", "Add attribute"};
	private JTextField nameField;
	private JCheckBox isWeakCheckBox;
	private ERMod owner;
	private JButton addButton;
	private JButton upButton;
	private JButton insertButton;
	private JButton downButton;
	private JButton editButton;
	private JButton deleteButton;
	private JButton okButton;	

	public DiamondEdit(ERMod _owner, ErDiamond _diamond) {
		super(_owner, "Edit relation", true);
		_owner.statusbar.setStatusText(":: Edit relationship");
		
		owner = _owner;
		diamond = _diamond;

		int wid = 500;
		int hei = 350;
		this.setSize(wid, hei);
		this.setResizable(false);
		this.setModal(true);
		// The close box is routed to a plain dispose, so closing the window discards the edits
		// just like Cancel.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		// Centers the dialog over the main frame; e.g. a frame at (100, 50) sized 1000x700 puts
		// the 500x350 dialog at (350, 225).
		this.setLocation(owner.getX() + owner.getWidth()/2  - wid/2,
											owner.getY() + owner.getHeight()/2 - hei/2);
		// ** Create and set up the upper panel.
		JPanel opPanel = new JPanel(new BorderLayout());
		opPanel.setSize(500, 40);
		
		GridLayout layout = new GridLayout(2, 3, 0, 0);
		JPanel jp = new JPanel(layout);
		JButton jb = new JButton(data[5]);
		// A button not yet laid out has width 0, so w is 0 and only the height of 20 counts; the
		// 2x3 grid sizes the cells itself, and BorderLayout.NORTH stretches the grid to the panel
		// width.
		int w = jb.getWidth();
		jb.addActionListener(this);
		jb.setPreferredSize(new Dimension(w, 20));
		// Added in row-major order, the five buttons fill the grid as Add, Up, Delete on top and
		// Insert, Down below, leaving the sixth cell empty.
		jp.add(jb);
		upButton = new JButton(data[0]);
		upButton.addActionListener(this);
		upButton.setPreferredSize(new Dimension(w, 20));		
		jp.add(upButton);
		deleteButton = new JButton(data[2]);
		deleteButton.addActionListener(this);
		deleteButton.setPreferredSize(new Dimension(w, 20));		
		jp.add(deleteButton);
		insertButton = new JButton(data[1]);
		insertButton.addActionListener(this);
		insertButton.setPreferredSize(new Dimension(w, 20));		
		jp.add(insertButton);
		downButton = new JButton(data[3]);
		downButton.addActionListener(this);
		downButton.setPreferredSize(new Dimension(w, 20));		
		jp.add(downButton);
		opPanel.add(jp, BorderLayout.NORTH);		
		// ** Settings table.
		table = createTable();
		// Dodajemy mouse listener, ktory obsluguje popmenu.
		PopupListener popListener = new PopupListener(this);
		table.addMouseListener(popListener);
		table.setRowSelectionAllowed(true);
		table.addKeyListener(this);
		// ENTER does nothing inside the table.
		KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
		table.getInputMap(
						JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "none");
		table.getColumnModel().getColumn(0).setPreferredWidth(250);
		TableColumn typeColumn = table.getColumnModel().getColumn(1);
		// Attribute type chooser.
		JComboBox box = new JComboBox();
		// The leading empty entry lets a type stay blank, matching the blank type of a new row.
		String[] box_data = 
			{"", "Counter", "Integer", "Double", "Char", "String", "Date", "Currency", "Boolean", "Text"};
		
		for (int i = 0; i < box_data.length; i++) {
			box.addItem(box_data[i]);
		}
		typeColumn.setCellEditor(new DefaultCellEditor(box));
		JScrollPane scrollPane = new JScrollPane(table);
		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		opPanel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel sPanel  = new JPanel(new BorderLayout());
		sPanel.add(createTop(), BorderLayout.NORTH);
		sPanel.add(opPanel, BorderLayout.CENTER);
		sPanel.add(createBottom(), BorderLayout.SOUTH);
		sPanel.add(createLeft(), BorderLayout.WEST);
		sPanel.add(createRight(), BorderLayout.EAST);
		this.addKeyListener(this);
		// Escape cancels wherever the focus is in the dialog.
		this.getRootPane().registerKeyboardAction(this, "Cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// okButton only exists once createBottom has run while sPanel was built, so this must come
		// after that.
		this.getRootPane().setDefaultButton(okButton);
		
		// initialize writes into nameField and isWeakCheckBox, which createTop made, so it must
		// run after the panels are built.
		initialize();
		
		// With no attributes the row commands start disabled; Add attribute stays enabled, and
		// actionPerformed re-enables the rest once rows exist.
		if (table.getRowCount() == 0) {
			deleteButton.setEnabled(false);
			insertButton.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		this.setContentPane(sPanel);
		// The dialog is modal, so this call returns only after dispose; by then the shape has been
		// updated if the user chose Ok.
		this.show();
	}

	/**
	 * Replaces the single blank seed row from createTableModel with one row per attribute of the
	 * shape, filling name and type at row i; when the shape has no attribute array the table is
	 * left empty.
	 */
	private void initialize() {
		DefaultTableModel dm = (DefaultTableModel)table.getModel();
		nameField.setText(diamond.getName());
		isWeakCheckBox.setSelected(diamond.isWeak());
		dm.removeRow(0);
		RelationAttribute[] attr = diamond.getAttributes();
		int i = 0;
		if (attr != null) {
			for (i=0; i < attr.length; i++) {
				dm.addRow(getDefaultRow());
				dm.setValueAt(attr[i].getName(), i, 0);
				dm.setValueAt(attr[i].getType(), i, 1);
			}
		}
		else return;
	}
	
	/**
	 * True when s is empty or only whitespace; a null s throws NullPointerException from trim.
	 */
	private boolean stringEmpty(String s) {
		if ((s.trim()).equals("")) return true;
		else return false;
	}
	
	/**
	 * Reports whether any two entries match after trimming and lower-casing, comparing each pair
	 * once; e.g. {"Id", " ID "} gives true, {"Id", "Name"} false, and arrays of 0 or 1 entries
	 * give false.
	 */
	private boolean stringsEqual(String[] s) {
		String[] ss = new String[s.length];		
		for (int i=0; i < s.length; i++) {
			ss[i] = s[i].trim().toLowerCase();
		}
		
		for (int i=0; i < ss.length - 1; i++) {
			for (int j=i+1; j < ss.length; j++) {
				if ((ss[i]).equals(ss[j])) return true;
			}
		}
		return false;
	}

	/**
	 * Each row becomes a RelationAttribute of trimmed name and type, in table order, and the array
	 * replaces the shape's attributes; zero rows give an empty array. Nothing is checked, so blank
	 * or duplicate names are stored as typed, and the result is always true.
	 */
	private boolean updateDiamondData() {
		DefaultTableModel dm = (DefaultTableModel)table.getModel();
		TableCellEditor cellEditor = table.getCellEditor();
		// Ending an edit in progress commits the text still in the cell editor to the model;
		// without it the last typed value would not be read.
		if (cellEditor != null)cellEditor.stopCellEditing();		

		RelationAttribute[] attr = new RelationAttribute[dm.getRowCount()];
	
		int i=0;
	
		for (i=0; i < dm.getRowCount(); i++) {
			String name = ((String)dm.getValueAt(i, 0)).trim();
			String type = ((String)dm.getValueAt(i, 1)).trim();
			attr[i] = new RelationAttribute(name, type);
		}
		diamond.setAttributes(attr);
		diamond.setName(nameField.getText().trim());
		diamond.setWeak(isWeakCheckBox.isSelected());

		return true;
	}
	
	/**
	 * Both inputs also get the dialog's key listener, so Enter in either commits through
	 * keyPressed.
	 */
	public JPanel createTop() {
		JPanel tmp = new JPanel(new BorderLayout());
		JPanel p = new JPanel(new FlowLayout());
		JLabel lbl= new JLabel("Relation name:");
		lbl.setForeground(new Color(102, 102, 153));
		p.add(lbl);
		nameField = new JTextField(30);
		nameField.addKeyListener(this);
		p.add(nameField);
		JPanel p2 = new JPanel(new FlowLayout());
		isWeakCheckBox = new JCheckBox("Owner relation (weak)");
		isWeakCheckBox.setForeground(new Color(102, 102, 153));
		isWeakCheckBox.addKeyListener(this);
		p2.add(isWeakCheckBox);
		tmp.add(p, BorderLayout.NORTH);
		tmp.add(p2, BorderLayout.CENTER);
		
		return tmp;
	}

	/**
	 * okButton is kept in a field because the constructor makes it the default button; the Ok and
	 * Cancel labels are the commands actionPerformed matches.
	 */
	public JPanel createBottom() {
		FlowLayout fl = new FlowLayout();
		fl.setHgap(25);
		JPanel p = new JPanel(fl);
		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		p.add(okButton);
		JButton cl = new JButton("Cancel");
		cl.addActionListener(this);
		p.add(cl);
		return p;
	}

	/**
	 * BorderLayout uses the preferred size, not setSize, so these empty side panels only add the
	 * small margin an empty FlowLayout panel asks for.
	 */
	public JPanel createLeft() {
		JPanel p = new JPanel();
		p.setSize(50, 50);
		return p;
	}

	public JPanel createRight() {
		JPanel p = new JPanel();
		p.setSize(50, 50);
		return p;
	}

	/**
	 * A fresh Vector each call, since DefaultTableModel keeps the Vector passed to addRow or
	 * insertRow as the row itself; reusing one would make rows share cells.
	 */
	private Vector getDefaultRow() {
		Vector row = new Vector();
		row.add(new String(""));
		row.add(new String(""));
		return row;
	}

	/**
	 * Insert puts the blank row at the first selected index and pushes that row down, e.g. row 2
	 * selected gives a blank row 2 and the old row at 3. Commands needing a selection set nosel
	 * when there is none.
	 */
	public void actionPerformed(ActionEvent e) {
		// Sprawdzamy "Move up".
		boolean nosel = false;
		// A row command first ends the cell edit in progress, so the edit stays with its row.
		if (Arrays.asList(data).contains(e.getActionCommand()) && table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();
		// The top row cannot move up. For example, rows 2-3 selected move to 1-2, and rows picked
		// apart with Ctrl-click move one each.
		if (e.getActionCommand().equals(data[0])) {
			if ((table.getSelectedRow() != 0) && 
				(table.getSelectedRow() != -1)) {
				EntityEdit.moveSelectedRows(table, -1);
			}
			else if (table.getSelectedRow() == -1) nosel = true;
		}
		else if (e.getActionCommand().equals(data[1])) {
			// Insert new row
			if (table.getSelectedRow() != -1)
				((DefaultTableModel)table.getModel()).
					insertRow(table.getSelectedRow(), getDefaultRow());
			else nosel = true;
		}
		else if (e.getActionCommand().equals(data[2])) {
			// Delete row(s)
			if (table.getSelectedRow() != -1) {
				int selection;
				// Jeśli tabela jest pusta, to selection == -1.
				DefaultTableModel mod = (DefaultTableModel)table.getModel();
				// JTable drops deleted rows from the selection and shifts the rest, so removing
				// the first selected row until none is left deletes every selected row; e.g. with
				// rows 1 and 3 selected, row 1 goes, old row 3 becomes row 2 and goes next.
				while ((selection = table.getSelectedRow()) >= 0) {				
					mod.removeRow(selection);
				}
			}
			else nosel = true;
		}
		else if (e.getActionCommand().equals(data[3])) {
			// Move down
			if ((table.getSelectionModel().getMaxSelectionIndex() + 1 != table.getRowCount()) && 
				(table.getSelectedRow() != -1)) {
				// With rows 1-2 selected out of 5 the rows and the selection end at 2-3.
				EntityEdit.moveSelectedRows(table, 1);
			}
			// If no selection (up, down) - display the hint 
			else if (table.getSelectedRow() == -1) nosel = true;
		} else if (e.getActionCommand().equals(data[4])) {
		}
		// Add attribute appends a blank row at the end and needs no selection; this chain is
		// separate from the one above.
		if (e.getActionCommand().equals(this.data[5])) {
			((DefaultTableModel)table.getModel()).
				addRow(this.getDefaultRow());
		}
		else if (e.getActionCommand().equals("Ok")) {
			// updateDiamondData always returns true, so Ok always commits, repaints the owner
			// frame after dispose and flags the active diagram as modified.
			if (this.updateDiamondData()) {
				this.dispose();
				this.getOwner().repaint();
				owner.getActiveDiagram().setModified(true);
				LoggingSystem.log();
			}
		}
		else if (e.getActionCommand().equals("Cancel")) {
			// Reached from the button and from the Escape binding; updateDiamondData is not
			// called, so the shape keeps its old values.
			this.dispose();
		}
		
		// The checks run in this order so the last two win: 0 rows disables delete, insert, up and
		// down; 1 row enables delete and insert only; 2 or more enable all four.
		if (table.getRowCount() == 0) {
			deleteButton.setEnabled(false);
			insertButton.setEnabled(false);
		}
		if (table.getRowCount() < 2) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		if (table.getRowCount() > 0) {
			deleteButton.setEnabled(true);
			insertButton.setEnabled(true);
		}
		if (table.getRowCount() > 1) {
			upButton.setEnabled(true);
			downButton.setEnabled(true);
		}
		// The hint is centered on the main frame, not on this dialog.
		if (nosel) {
			JOptionPane optionPane = new JOptionPane(
				"No attribute(s) selected.",
				JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = optionPane.createDialog(this, "Warning");
			dialog.setLocation(owner.getX() + owner.getWidth()/2 - dialog.getWidth()/2,
												 owner.getY() + owner.getHeight()/2 - dialog.getHeight()/2);
			dialog.setModal(true);
			dialog.show();
		}
	}
	
	public void keyTyped(KeyEvent e) {}
	
	/**
	 * Receives key presses from the dialog, the table, the name field and the weak box; Escape
	 * closes without saving wherever it is pressed.
	 */
	public void keyPressed(KeyEvent e) {
		// Enter outside the table commits and closes, like Ok.
		if (!table.hasFocus()) {
			if ((e.getKeyCode() == KeyEvent.VK_ENTER)) {
				if (this.updateDiamondData()) {
					this.dispose();
					this.getOwner().repaint();
					owner.getActiveDiagram().setModified(true);
					LoggingSystem.log();
				}
			}
		}
		if (table.hasFocus()) {
			if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (table.getSelectedRow() != table.getRowCount() - 1) &&
						(table.getEditingRow() == table.getRowCount() - 1)) {
			}
		}
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			dispose();
	}
	
	public void keyReleased(KeyEvent e) {}
	
	/**
	 * Two columns and one blank seed row; getColumnClass reports the class of row 0's value, so
	 * with the seed's empty strings both columns are treated as String.
	 */
	private DefaultTableModel createTableModel() {
		Vector headers = new Vector(Arrays.asList(
																new String[] {"Attribute name", "Type"}));
		Vector rows = new Vector();
		rows.add(this.getDefaultRow());
		
		return new DefaultTableModel(rows, headers) {
			public Class getColumnClass(int column) {
				return getValueAt(0, column).getClass();
			}
		};
	}

	private JTable createTable() {
		table = new JTable(this.createTableModel());
		return table;
	}

	/**
	 * Shows a context menu of the four row commands on the table, applies them to the dialog's
	 * table and keeps the dialog's buttons in step as actionPerformed does.
	 */
	static class PopupListener extends MouseAdapter implements ActionListener {
		
		private final DiamondEdit edit;
		
		public PopupListener(DiamondEdit edit) {
			this.edit = edit;
		}

		/**
		 * Both press and release are checked because the popup trigger comes on press on some
		 * platforms and on release on others.
		 */
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * A new menu is built for each popup; it has no Add item, which stays a button only.
		 */
		public JPopupMenu createPopup() {
			JPopupMenu popup = new JPopupMenu();
			JMenuItem item = new JMenuItem(edit.data[0]);
			item.addActionListener(this);
			popup.add(item);
			item = new JMenuItem(edit.data[1]);
			item.addActionListener(this);
			popup.add(item);
			item = new JMenuItem(edit.data[2]);
			item.addActionListener(this);
			popup.add(item);
			item = new JMenuItem(edit.data[3]);
			item.addActionListener(this);
			popup.add(item);
			return popup;
		}

		/**
		 * The menu opens only while a row is selected; the handlers below do not test for -1 and
		 * rely on this.
		 */
		public void maybeShowPopup(MouseEvent e) {
			// Right mouse button.
			if ((e.isPopupTrigger()) && (edit.table.getSelectedRow() != -1)) {
				JPopupMenu popup=createPopup();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		public void actionPerformed(ActionEvent e) {
			// As with the buttons, the cell edit in progress is ended first.
			if (edit.table.getCellEditor() != null)
				edit.table.getCellEditor().stopCellEditing();
			// Sprawdzamy "Move up".
			if (e.getActionCommand().equals(edit.data[0])) {
				// Unlike the button, this only refuses when row 0 is the first selected row.
				if (edit.table.getSelectedRow() != 0) {
					EntityEdit.moveSelectedRows(edit.table, -1);
				}
			}
			else if (e.getActionCommand().equals(edit.data[1])) {
				// Insert new row
				((DefaultTableModel)edit.table.getModel()).
					insertRow(edit.table.getSelectedRow(), edit.getDefaultRow());				
			}
			else if (e.getActionCommand().equals(edit.data[2])) {
				// Delete row(s), the first selected one until none is selected, as the button does
				int selection;
				while ((selection = edit.table.getSelectedRow()) >= 0) {
					((DefaultTableModel)edit.table.getModel()).removeRow(selection);
				}
			}
			else if (e.getActionCommand().equals(edit.data[3])) {
				// Move down
				if (edit.table.getSelectionModel().getMaxSelectionIndex() + 1 != edit.table.getRowCount()) {
					EntityEdit.moveSelectedRows(edit.table, 1);
				}
			} else if (e.getActionCommand().equals(edit.data[4])) {
			}
			if (edit.table.getRowCount() == 0) {
				edit.deleteButton.setEnabled(false);
				edit.insertButton.setEnabled(false);
			}
			if (edit.table.getRowCount() < 2) {
				edit.upButton.setEnabled(false);
				edit.downButton.setEnabled(false);
			}
			if (edit.table.getRowCount() > 0) {
				edit.deleteButton.setEnabled(true);
				edit.insertButton.setEnabled(true);
			}
			if (edit.table.getRowCount() > 1) {
				edit.upButton.setEnabled(true);
				edit.downButton.setEnabled(true);
			}
		}
	}
}

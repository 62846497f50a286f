/*
 * Builds a modal Swing dialog that edits one ErEntity: its name, its weak flag and its attributes,
 * which appear as table rows of key, name, type and hidden. The constructor lays out the panels
 * and table, then initialize copies the entity into the table model. Buttons, the Escape key and
 * Cancel go through actionPerformed, and the right-click menu goes through
 * PopupListener.actionPerformed. Both edit rows of the DefaultTableModel and then enable or
 * disable the row buttons by row count. Only the Ok path calls updateEntityData, which writes the
 * table back into the entity; Cancel, Escape and closing the window just dispose the dialog.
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
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class EntityEdit extends JDialog implements ActionListener, KeyListener, MouseListener {
    private boolean DEBUG = false;
    private JTable table;
    /**
     * These labels double as button and menu-item text and as their action commands. Both
     * actionPerformed methods pick a branch by comparing the command to an entry at a fixed index,
     * so reordering the array changes which action each button runs.
     */
    private String[] data = {"Move row(s) up", "Insert new row", "Delete row(s)", "Move row(s) down", "Edit attribute", "Add attribute"};
    private ErEntity entity;
    private JTextField entityNameTextField;
    private JCheckBox isWeakCheckBox;
    private ERMod owner;
    private JButton addButton, upButton, insertButton, downButton, editButton, deleteButton, okButton;

    public EntityEdit(ERMod owner, ErEntity entity) {
        super(owner);
        this.owner = owner;
        this.entity = entity;
        setTitle("Edit entity");
        owner.statusbar.setStatusText(":: Edit entity");
        int dw, dh;
        // dw and dh are kept so the next lines can center the dialog over the owner.
        setSize(dw = 500, dh = 350);
        setResizable(false);
        setModal(true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){ dispose(); }
        });
        // Example: with an owner at x=100 that is 800 wide, the dialog's left edge is 100 + 400 -
        // 250 = 250.
        setLocation(owner.getX() + owner.getWidth() / 2 - dw / 2, owner.getY() + owner.getHeight() / 2 - dh / 2);
        JPanel center = new JPanel(new BorderLayout());
        // The five row buttons fill the 2-by-3 grid in order: Add, Up and Delete on the first row,
        // Insert and Down on the second.
        JPanel cbp = new JPanel(new GridLayout(2, 3, 0, 0));
        JButton button = new JButton(data[5]);
        // The button has not been laid out yet, so its width is 0 here. Only the 20-pixel height
        // of these preferred sizes has an effect; the NORTH slot stretches the grid across the
        // panel.
        int w = button.getWidth();
        button.addActionListener(this);
        button.setPreferredSize(new Dimension(w, 20));
        cbp.add(button);
        upButton = new JButton(data[0]);
        upButton.addActionListener(this);
        upButton.setPreferredSize(new Dimension(w, 20));
        cbp.add(upButton);
        deleteButton = new JButton(data[2]);
        deleteButton.addActionListener(this);
        deleteButton.setPreferredSize(new Dimension(w, 20));
        cbp.add(deleteButton);
        insertButton = new JButton(data[1]);
        insertButton.addActionListener(this);
        insertButton.setPreferredSize(new Dimension(w, 20));
        cbp.add(insertButton);
        downButton = new JButton(data[3]);
        downButton.addActionListener(this);
        downButton.setPreferredSize(new Dimension(w, 20));
        cbp.add(downButton);
        center.add(cbp, BorderLayout.NORTH);
        // createTable also assigns the table field, which the popup listener and later steps read.
        table = createTable();
        PopupListener pl = new PopupListener(this);
        table.addMouseListener(pl);
        table.setRowSelectionAllowed(true);
        table.addKeyListener(this);
        KeyStroke ks = KeyStroke.getKeyStroke("ENTER");
        InputMap im = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Binding Enter to "none" removes the table's own Enter handling, so the key can reach the
        // root pane's default button, Ok. This is why the Ok branch checks whether the table has
        // focus.
        im.put(ks, "none");
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(1).setPreferredWidth(250);
        TableColumn tc = table.getColumnModel().getColumn(2);
        JComboBox cb = new JComboBox();
        // The empty first entry matches the empty type of a new row, so a new row shows a blank
        // choice instead of a value the list lacks.
        String ct[] = {"", "Counter", "Integer", "Double", "Char", "String", "Date", "Currency", "Boolean", "Text"};
        for(int i = 0; i < ct.length; i++) cb.addItem(ct[i]);
        tc.setCellEditor(new DefaultCellEditor(cb));
        table.getColumnModel().getColumn(3).setPreferredWidth(30);
        JScrollPane sp = new JScrollPane(table);
        table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        center.add(sp, BorderLayout.CENTER);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createTop(), BorderLayout.NORTH);
        mainPanel.add(center, BorderLayout.CENTER);
        mainPanel.add(createBottom(), BorderLayout.SOUTH);
        // The left and right panels are empty and serve only as side margins.
        mainPanel.add(createLeft(), BorderLayout.WEST);
        mainPanel.add(createRight(), BorderLayout.EAST);
        // This key listener closes the dialog on Escape through keyPressed.
        addKeyListener(this);
        // Escape cancels wherever the focus is in the dialog.
        getRootPane().registerKeyboardAction(this, "Cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // okButton must already exist here, so createBottom has to run first (at the line above
        // that adds the bottom panel).
        getRootPane().setDefaultButton(okButton);
        // initialize needs the name field and the weak check box, which createTop creates, so it
        // must come after the panels are built.
        initialize();
        // With no attributes there is nothing to move, insert before or delete, so only Add stays
        // usable.
        if(table.getRowCount() == 0) {
            deleteButton.setEnabled(false);
            insertButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
        setContentPane(mainPanel);
        // show on a modal dialog blocks until the dialog is disposed, so the constructor returns
        // only after the user closes it.
        show();
    }
    private void initialize() {
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        entityNameTextField.setText(entity.getName());
        entityNameTextField.addMouseListener(this);
        // A name that starts with a quote, such as the "no name" placeholder that updateEntityData
        // writes, is shown as an empty field.
        if(entityNameTextField.getText().startsWith("\"")) entityNameTextField.setText("");
        isWeakCheckBox.setSelected(entity.isWeak());
        // The placeholder row from createTableModel existed only so getColumnClass had a row 0 to
        // read while the table was built.
        model.removeRow(0); //remove initial row
        Attribute[] attributes = entity.getAttributes();
        if(attributes != null) {
            for(int i = 0; i < attributes.length; i++) {
              // The model was just emptied, so the row added here has index i, and the setValueAt
              // calls fill exactly that row.
              model.addRow(getDefaultRow());
              model.setValueAt(new Boolean(attributes[i].isKey()), i, 0);
              model.setValueAt(attributes[i].getName(), i, 1);
              model.setValueAt(attributes[i].getType(), i, 2);
              model.setValueAt(new Boolean(attributes[i].isHidden()), i, 3);
            }
        }
    }
    /**
     * Returns true when the text is empty or whitespace only. A null text would throw.
     */
    private boolean stringEmpty(String text) {
        if(text.trim().equals("")) return true; else return false;
    }
    /**
     * Returns true if any two entries match after trimming and lowercasing. Example: {" Id", "id",
     * "name"} gives true. Fewer than two entries give false, and a null entry throws.
     */
    private boolean stringsEqual(String[] strings) {
        String[] s = new String[strings.length];
        for(int i = 0; i < strings.length; i++) s[i] = strings[i].trim().toLowerCase();
        for(int i = 0; i < s.length-1; i++) {
            for(int j = i + 1; j < s.length; j++) {
                if(s[i].equals(s[j])) return true;
            }
        }
        return false;
    }
    private boolean updateEntityData() {
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        TableCellEditor ce = table.getCellEditor();
        // Ending the open edit first commits a value still in the cell editor, which the loop
        // below would otherwise miss.
        if(ce != null) ce.stopCellEditing();
        if(model.getRowCount() > 0) {
            // A fresh array is built in table order, so moves and deletes made in the dialog
            // decide the entity's attribute order. Rows with empty names are kept.
            Attribute[] attributes = new Attribute[model.getRowCount()];
            for(int y = 0; y < model.getRowCount(); y++) {
                Boolean key = (Boolean)model.getValueAt(y, 0);
                String attributeName = ((String)model.getValueAt(y, 1)).trim();
                String type = ((String)model.getValueAt(y, 2)).trim();
                Boolean hidden = (Boolean)model.getValueAt(y, 3);
                Attribute a = new Attribute();
                a.setName(attributeName); a.setAsKey(key); a.setHidden(hidden); a.setType(type);
                attributes[y] = a;
            }
            entity.setAttributes(attributes);
        } else {
            entity.setAttributes(new Attribute[0]);
        }
        // Only an exactly empty field gets the placeholder. Example: "  " passes this check and is
        // then trimmed to an empty name.
        if(entityNameTextField.getText().equals("")) entityNameTextField.setText("\"no name\"");
        entity.setName(entityNameTextField.getText().trim());
        entity.setWeak(isWeakCheckBox.isSelected());
        // The result is always true, so the Ok checks that call this method pass whenever their
        // other conditions do.
        return true;
    }
    /**
     * Creates and stores the name field and the weak check box. Their key listeners let Escape
     * close the dialog while they have focus.
     */
    public JPanel createTop() {
        JPanel top = new JPanel(new BorderLayout());
        JPanel pp = new JPanel(new FlowLayout());
        JLabel l = new JLabel("Entity name:");
        l.setForeground(new Color(102, 102, 153));
        pp.add(l);
        entityNameTextField = new JTextField(30);
        entityNameTextField.addKeyListener(this);
        pp.add(entityNameTextField);
        JPanel wp = new JPanel(new FlowLayout());
        isWeakCheckBox = new JCheckBox("Entity is weak");
        isWeakCheckBox.setForeground(new Color(102, 102, 153));
        isWeakCheckBox.addKeyListener(this);
        wp.add(isWeakCheckBox);
        top.add(pp, BorderLayout.NORTH);
        top.add(wp, BorderLayout.CENTER);
        return top;
    }
    /**
     * Stores okButton for the default-button setup. The Cancel button's command, "Cancel", matches
     * the one registered for Escape.
     */
    public JPanel createBottom() {
        FlowLayout flow = new FlowLayout();
        flow.setHgap(25);
        JPanel bottom = new JPanel(flow);
        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        bottom.add(okButton);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        bottom.add(cancelButton);
        return bottom;
    }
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
     * Moves each selected row one up (step -1) or down (step 1), the one nearest that edge
     * first, and its selection with it, so rows picked apart with Ctrl-click stay apart and
     * unselected rows between them stay put. Example: rows 1 and 3 moved up end at 0 and 2.
     */
    static void moveSelectedRows(JTable table, int step) {
        // JTable returns the selected indices in ascending order. Example for step 1 with rows {2,
        // 3}: row 3 moves to 4 first, then row 2 moves to 3.
        int[] rows = table.getSelectedRows();
        for(int i = 0; i < rows.length; i++) {
            int r = rows[step < 0 ? i : rows.length - 1 - i];
            ((DefaultTableModel)table.getModel()).moveRow(r, r, r + step);
            table.removeRowSelectionInterval(r, r);
            table.addRowSelectionInterval(r + step, r + step);
        }
    }
    /**
     * Builds an unchecked, unnamed, untyped row. Its Boolean cells are what make getColumnClass
     * report Boolean, so the key and hidden columns show check boxes.
     */
    private Vector getDefaultRow() {
        Vector v = new Vector();
        v.add(new Boolean(false));
        v.add("");
        v.add("");
        v.add(new Boolean(false));
        return v;
    }

    /**
     * noneSelected records that a row command found no selection; the information box at the end
     * is shown only after the button states are updated.
     */
    public void actionPerformed(ActionEvent e) {
        boolean noneSelected = false;
        String eac = e.getActionCommand();
        // A row command first ends the cell edit in progress, so the edit stays with its row.
        if(Arrays.asList(data).contains(eac) && table.getCellEditor() != null) table.getCellEditor().stopCellEditing();
        if(eac.equals(data[0])) {
            // Moves the selected rows up one. Example: rows 2-3 selected end at 1-2. Nothing moves
            // while the top row is selected.
            if(table.getSelectedRow() != 0 && table.getSelectedRow() != -1) {
                moveSelectedRows(table, -1);
            }
            else if(table.getSelectedRow() == -1) noneSelected = true;
        }
        else if(eac.equals(data[1])) {
            // insertRow puts the new row at the selected index, which pushes the selected row
            // down, so the new row lands above it.
            if(table.getSelectedRow() != -1)
                ((DefaultTableModel)table.getModel()).insertRow(table.getSelectedRow(), getDefaultRow());
            else noneSelected = true;
        }
        else if(eac.equals(data[2])) {
            if(table.getSelectedRow() != -1) {
                DefaultTableModel model = (DefaultTableModel)table.getModel();
                int sr;
                while((sr = table.getSelectedRow()) >= 0) model.removeRow(sr);
            }
            else noneSelected = true;
        }
        else if(eac.equals(data[3])) {
            // Moves the selected rows down one. Example: rows 1-2 selected out of 5 end at 2-3.
            // This is skipped while the last row is selected.
            if((table.getSelectionModel().getMaxSelectionIndex() + 1 != table.getRowCount()) &&
                    table.getSelectedRow() != -1) {
                moveSelectedRows(table, 1);
            }
            else if(table.getSelectedRow() == -1) noneSelected = true;
        }
        else if(eac.equals(data[4])) {
        }
        // Add appends at the end whether or not a row is selected. This starts a new if chain, so
        // it is tested after the row commands above.
        if(e.getActionCommand().equals(data[5])) ((DefaultTableModel)table.getModel()).addRow(getDefaultRow());
        else if(e.getActionCommand().equals("Ok")) {
            // When the table lacks focus, Ok saves and closes at once. Repainting the owner
            // redraws the entity with its new data.
            if(!table.hasFocus() && updateEntityData()) {
                dispose(); getOwner().repaint();
                owner.getActiveDiagram().setModified(true);
                LoggingSystem.log();
            }
            // With the table focused, Ok saves only if the selected or edited row is the last one.
            // Example: with 3 rows, a focused table and row 1 selected, Ok leaves the dialog open.
            if(table.hasFocus() && ((table.getSelectedRow() == table.getRowCount() - 1) ||
                    table.getEditingRow() == table.getRowCount() - 1) && updateEntityData()) {
                dispose(); getOwner().repaint();
                owner.getActiveDiagram().setModified(true);
                LoggingSystem.log();
            }
        }
        else if(eac.equals("Cancel")) dispose();
        // The disabling lines run before the enabling ones, so the result depends only on the
        // count: 0 rows turns off all four row buttons, 1 row enables Delete and Insert only, and
        // 2 or more rows enable all four.
        if(table.getRowCount() == 0) { deleteButton.setEnabled(false); insertButton.setEnabled(false); }
        if(table.getRowCount() < 2) { upButton.setEnabled(false); downButton.setEnabled(false); }
        if(table.getRowCount() > 0) { deleteButton.setEnabled(true); insertButton.setEnabled(true); }
        if(table.getRowCount() > 1) { upButton.setEnabled(true); downButton.setEnabled(true); }
        if(noneSelected == true) {
            // The box offers OK and Cancel, but both answers are ignored; it only informs the
            // user.
            JOptionPane jop = new JOptionPane("No attribute(s) selected.", JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = jop.createDialog(this, "Information");
            dialog.setLocation(owner.getX() + owner.getWidth() / 2 - dialog.getWidth() / 2, owner.getY() +
                    owner.getHeight() / 2 - dialog.getHeight() / 2);
            dialog.setModal(true); dialog.show();
        }
    }

    public void keyTyped(KeyEvent e) {}
    /**
     * Escape closes the dialog without saving.
     */
    public void keyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_ESCAPE) dispose();
    }
    public void keyReleased(KeyEvent e) {}
    private DefaultTableModel createTableModel() {
        String columnNames[] = {"Key", "Attribute name", "Type", "Hidden"};
        Vector cn = new Vector(Arrays.asList(columnNames));
        Vector rd = new Vector();
        rd.add(getDefaultRow());
        // getColumnClass takes each column's class from row 0, so it needs at least one row
        // whenever the table asks for it.
        return new DefaultTableModel(rd, cn) {
            public Class getColumnClass(int column) {
                return getValueAt(0, column).getClass();
            }
        };
    }
    /**
     * Assigns the field as well as returning it, so the constructor's own assignment stores the
     * same table.
     */
    private JTable createTable() {
        table = new JTable(createTableModel());
        return table;
    }

    /**
     * Registered only on the name field (in initialize); clicking there clears a quote-prefixed
     * placeholder name.
     */
    public void mousePressed(MouseEvent e) {
        if(entityNameTextField.getText().startsWith("\"")) entityNameTextField.setText("");
    }
    public void mouseClicked(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    //////////////////////////////POPUP/////////////////////
    public static class PopupListener extends MouseAdapter implements ActionListener {
        private final EntityEdit entityEdit;
        public PopupListener(EntityEdit entityEdit) {
            this.entityEdit = entityEdit;
        }
        /**
         * Both press and release are checked because which of them is the popup trigger differs
         * between platforms.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }
        /**
         * Builds a new menu on each trigger, with the first four labels; "Edit attribute" and "Add
         * attribute" are not offered here.
         */
        public JPopupMenu createPopup() {
            JPopupMenu p = new JPopupMenu();
            JMenuItem mi = new JMenuItem(entityEdit.data[0]);
            mi.setForeground(new Color(102, 102, 153));
            mi.addActionListener(this);
            p.add(mi);
            mi = new JMenuItem(entityEdit.data[1]);
            mi.setForeground(new Color(102, 102, 153));
            mi.addActionListener(this);
            p.add(mi);
            mi = new JMenuItem(entityEdit.data[2]);
            mi.setForeground(new Color(102, 102, 153));
            mi.addActionListener(this);
            p.add(mi);
            mi = new JMenuItem(entityEdit.data[3]);
            mi.setForeground(new Color(102, 102, 153));
            mi.addActionListener(this);
            p.add(mi);
            return p;
        }
        public void maybeShowPopup(MouseEvent e) {
            // The menu appears only while a row is selected, so its actions do not need the
            // empty-selection message the buttons show.
            if (e.isPopupTrigger() && (entityEdit.table.getSelectedRow() != -1)) {
                JPopupMenu p = createPopup();
                p.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        public void actionPerformed(ActionEvent e) {
          // As with the buttons, the cell edit in progress is ended first.
          if(entityEdit.table.getCellEditor() != null) entityEdit.table.getCellEditor().stopCellEditing();
          if(e.getActionCommand().equals(entityEdit.data[0])) {
            // Same move as the up button, without the -1 check.
            if(entityEdit.table.getSelectedRow() != 0) {
              moveSelectedRows(entityEdit.table, -1);
            }
          }
          else if(e.getActionCommand().equals(entityEdit.data[1])) {
              ((DefaultTableModel)entityEdit.table.getModel()).insertRow(entityEdit.table.getSelectedRow(), entityEdit.getDefaultRow());
          }
          else if(e.getActionCommand().equals(entityEdit.data[2])) {
              // Removes the first selected row until none is selected, as the button does, so
              // rows picked apart with Ctrl-click go too.
              int sr;
              while((sr = entityEdit.table.getSelectedRow()) >= 0) ((DefaultTableModel)entityEdit.table.getModel()).removeRow(sr);
          }
          else if(e.getActionCommand().equals(entityEdit.data[3])) {
            // Same as the down button: skipped while the last row is selected.
            if(entityEdit.table.getSelectionModel().getMaxSelectionIndex() + 1 != entityEdit.table.getRowCount()) {
              moveSelectedRows(entityEdit.table, 1);
            }
          }
          else if(e.getActionCommand().equals(entityEdit.data[4])) {
          }
          // The same count-based button states as in the dialog's actionPerformed, so buttons stay
          // in step after edits made from the menu.
          if(entityEdit.table.getRowCount() == 0) { entityEdit.deleteButton.setEnabled(false); entityEdit.insertButton.setEnabled(false); }
          if(entityEdit.table.getRowCount() < 2) { entityEdit.upButton.setEnabled(false); entityEdit.downButton.setEnabled(false); }
          if(entityEdit.table.getRowCount() > 0) { entityEdit.deleteButton.setEnabled(true); entityEdit.insertButton.setEnabled(true); }
          if(entityEdit.table.getRowCount() > 1) { entityEdit.upButton.setEnabled(true); entityEdit.downButton.setEnabled(true); }
        }
    }
}

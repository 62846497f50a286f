import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents the diagram model of ERMod.
 */
public class Diagram extends JComponent implements MouseMotionListener, ActionListener, MouseListener, Printable, KeyListener {

    /**
     * The minimum size the diagram can have.
     */
    public static final int MIN_SIZE = 300;

    /**
     * The maximum size the diagram can have.
     */
    public static final int MAX_SIZE = 20000;

    /**
     * The minimum zoom level.
     */
    public static final double MIN_SCALE = 0.2;

    /**
     * The maximum zoom level.
     */
    public static final double MAX_SCALE = 3.0;

    /**
     * The increment step in zoom units.
     */
    public static final double SCALE_STEP = 0.1;

    /**
     * The constant that denotes diagram expansion to the left.
     */
    public static final int RESIZE_LEFT = 1;

    /**
     * The constant that denotes diagram expansion to the right.
     */
    public static final int RESIZE_RIGHT = 2;

    /**
     * The constant that denotes diagram expansion upwards.
     */
    public static final int RESIZE_UP = 4;

    /**
     * The constant that denotes diagram expansion downwards.
     */
    public static final int RESIZE_DOWN = 8;

    private boolean multiMark = false;
    private int multiTeller = 0;
    private int markTeller = 0;
    private int markX;
    private int markY;
    private int markNX;
    private int markNY;
    private Rectangle selection = new Rectangle(20, 20, 0, 0);

    private JToggleButton ptoolbarButton;
    private JToggleButton ntoolbarButton;
    private int insert_object = 0;
    public static final int NOTHING = 0;
    public static final int ENTITY = 1;
    public static final int DIAMOND = 2;
    public static final int TRIANGLE = 3;
    public static final int CIRCLE = 4;
    public static final int LINE = 5;
    public static final int ARROW = 6;
    public static final int TEXT = 7;
    public static final int MARKING = 8;

    private ArrayList copy;
    private ArrayList erObjects;
    private ERMod owner;
    private Toolbar toolbar;
    private Dimension baseSize;
    private int pages;
    private int pagesHorizontally;
    private int pagesVertically;
    private int printPagesHorizontally;
    private int printPagesVertically;
    private double scale;
    protected ErObject dragObject;
    private Point2D.Double insidePos = new Point2D.Double(0, 0);
    private PageFormat pageFormat;
    protected static int idTeller = 0;
    protected JDialog myDialog;
    private JTextField dialogText;
    protected NewRelation newRelation = null;
    protected int mouseX;
    protected int mouseY;
    private boolean showSeparators;
    private Toolkit cursorToolkit = Toolkit.getDefaultToolkit();
    private boolean modified;
    private String fileName;
    private Statusbar statusbarLink;
    private boolean pasteMouse = false;
    private Font standardFont;
    private FontMetrics standardFontMetrics;
    private ResizeDialog resizeDialog;

    /**
     * Create a diagram model.
     *
     * @param name the name associated with the diagram.
     * @param width the initial width of the diagram.
     * @param height the initial height of the diagram.
     * @param fileName the filename if the diagram is loaded from a file.
     * @param owner a link to the ERMod object that created the model.
     * @param statusbarLink a link to the Statusbar on which the model will
     * print messages.
     */
    public Diagram(String name, int width, int height, String fileName, ERMod owner, Statusbar statusbarLink) {
        // owner and pageFormat are set first because setBaseSize and setScale call
        // owner.updateScrollPane and findNumPages, which reads the page format.
        this.owner = owner;
        this.statusbarLink = statusbarLink;
        pageFormat = PrinterJob.getPrinterJob().defaultPage();
        reloadPageFormat();

        addMouseMotionListener(this);
        addMouseListener(this);
        // The second mouse listener handles popup menus. It builds its menu from dragObject, which
        // mousePressed sets from the pointer position.
        addMouseListener(new PopupListener(this, this));
        addKeyListener(this);
        erObjects = new ArrayList();
        copy = new ArrayList();

        setLayout(null);
        baseSize = new Dimension();
        setBaseSize(width, height);
        setScale(1); // Must be called after baseSize has been set
        setName(name);
        setFileName(fileName);
        setModified(false);
        // This font and its metrics are used for the page numbers in drawPages.
        standardFont = new Font("Arial", Font.PLAIN, 10);
        standardFontMetrics = getFontMetrics(standardFont);

    }

    /**
     * Sets the ResizeDialog this Diagram is associated with.
     *
     * @param resizeDialog the dialog that will be associated.
     */
    public void setResizeDialog(ResizeDialog resizeDialog) {
        this.resizeDialog = resizeDialog;
    }

    /**
     * Retrieves the ResizeDialog this Diagram is associated with.
     *
     * @return the associated ResizeDialog.
     */
    public ResizeDialog getResizeDialog() {
        return resizeDialog;
    }

    /**
     * Hides the associated ResizeDialog.
     */
    public void hideResizeDialog() {
        // Clearing the field makes a second call do nothing.
        if (resizeDialog != null) {
            resizeDialog.dispose();
            resizeDialog = null;
        }
    }

    /**
     * Removes all the marks from all objects in the diagram.
     */
    private void removeMarking() {
        for (int i = 0; i < erObjects.size(); i++) {
            ((ErObject) erObjects.get(i)).setMarked(false);
        }
        // A zero-size selection contains no point, so a release without a drag marks nothing.
        selection.setBounds(20, 20, 0, 0);
        multiTeller = 0;
    }

    /**
     * Sets multimark state. Resets the mark counter.
     *
     * @param multiMark the multimark state.
     */
    public void setMultiMarking(boolean multiMark) {
        markTeller = 0;
        this.multiMark = multiMark;
    }

    /**
     * Retrieves the object currently being inserted in the diagram.
     *
     * @return the object being inserted.
     */
    public int getInsert_Object() {
        return insert_object;
    }

    /**
     * Retrieves the multimark state.
     *
     * @return true if multimarking, false otherwise.
     */
    public boolean getMultiMarking() {
        return multiMark;
    }

    /**
     * Sets the Toolbar associated with this Diagram.
     *
     * @param toolbar the toolbar to associate.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Opens the correct edit dialog depending on the type of the object that
     * was selected.
     */
    public void editObject() {
        if (dragObject instanceof ErEntity) {
            new EntityEdit(owner, (ErEntity) dragObject);
        } else if (dragObject instanceof ErDiamond) {
            new DiamondEdit(owner, (ErDiamond) dragObject);
        } else if (dragObject instanceof ErLine) {
            new ErLineEdit(owner, (ErLine) dragObject);
        } else if (dragObject instanceof ErComment) {
            new CommentEdit(owner, (ErComment) dragObject);
        } else if (dragObject instanceof ErTriangle || dragObject instanceof ErCircle) {
            // This is the same type dialog as the double-click path in mouseClicked. None, O, D
            // and U are handled in actionPerformed, which renames dragObject and disposes the dialog.
            myDialog = new JDialog(owner, "Set type", true);
            myDialog.getContentPane().setLayout(null);
            myDialog.addKeyListener(this);

            JButton button = new JButton("None");
            button.setForeground(new Color(102, 102, 153));
            button.addActionListener(this);
            button.setBounds(17, 10, 80, 20);
            myDialog.getContentPane().add(button);

            JButton button2 = new JButton("O");
            button2.setForeground(new Color(102, 102, 153));
            button2.addActionListener(this);
            button2.setBounds(17, 34, 80, 20);
            myDialog.getContentPane().add(button2);

            JButton button3 = new JButton("D");
            button3.setForeground(new Color(102, 102, 153));
            button3.addActionListener(this);
            button3.setBounds(17, 58, 80, 20);
            myDialog.getContentPane().add(button3);

            JButton button4 = new JButton("U");
            button4.setForeground(new Color(102, 102, 153));
            button4.addActionListener(this);
            button4.setBounds(17, 82, 80, 20);
            myDialog.getContentPane().add(button4);

            myDialog.setSize(80, 150);
            myDialog.setModal(true);
            myDialog.setResizable(false);
            myDialog.setLocation(owner.getX() + owner.getWidth() / 2 - 40, owner.getY() + owner.getHeight() / 2 - 75);

            myDialog.setVisible(true);
            setModified(true);
        }
    }

    /**
     * Reloads the margins stored in the user settings so that changes made to
     * the margins are reflected in this Diagram.
     */
    public void reloadPageFormat() {
        // Margins are read as whole millimetres, and a value that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        int left = Integer.valueOf(Settings.getSetting("print_margin_left_mm")).intValue();
        int top = Integer.valueOf(Settings.getSetting("print_margin_top_mm")).intValue();
        int right = Integer.valueOf(Settings.getSetting("print_margin_right_mm")).intValue();
        int bottom = Integer.valueOf(Settings.getSetting("print_margin_bottom_mm")).intValue();
        // Landscape turns the paper, so each margin goes on the paper edge that becomes the page
        // edge its label names: the page's left is the paper's bottom, its top the paper's left.
        if (Settings.getSetting("print_orientation").equals("landscape")) {
            int turned = left;
            left = top;
            top = right;
            right = bottom;
            bottom = turned;
        }
        Paper paper = pageFormat.getPaper();
        // The imageable area is the sheet minus the margins. A 210 mm wide sheet with 10 mm left
        // and 15 mm right margins keeps 185 mm, starting 10 mm from the left edge, and values are
        // converted to points, the unit Paper uses.
        paper.setImageableArea(Units.mmToPoints(left), Units.mmToPoints(top), paper.getWidth() - Units.mmToPoints(left + right), paper.getHeight() - Units.mmToPoints(top + bottom));
        // getPaper returns a copy, so the changed Paper has to be set back.
        pageFormat.setPaper(paper);
        // Any value other than "landscape" selects portrait.
        if (Settings.getSetting("print_orientation").equals("landscape")) {
            pageFormat.setOrientation(PageFormat.LANDSCAPE);
        } else {
            pageFormat.setOrientation(PageFormat.PORTRAIT);
        }
        findNumPages();
    }

    /**
     * Checks whether all objects in the Diagram have unique IDs (to prevent
     * referencing errors when constructing the relations from the XML file).
     *
     * @return true if a object in the file contained the same ID as another
     * object and if one of the objects was changed, this prompts a reload of
     * the XML.
     */
    public boolean hasEqualIDs() {
        // The first object seen with a given ID keeps it, and each later duplicate gets a fresh ID
        // above every ID in use. The lists below record enough to reattach relations to the right
        // objects afterwards.
        ArrayList idChanged = new ArrayList(); // Contains pairs of old and new ID's for entities and diamonds
        ArrayList relations = new ArrayList(); // Contains triple consisting of first and second node ID, and relation ID that had a changed ID
        ArrayList relations2 = new ArrayList(); // Contains triple consisting of first and second node ID, and relation ID of relations whose ID was not changed
        ArrayList changed = new ArrayList(); // Contains pair of old and new IDs (fixed) so that double changes do not happen
        ListIterator iter;
        boolean ret = false;

        // Find size for array and initialize it
        iter = erObjects.listIterator();
        // The highest ID sizes checkArray so every ID can index it directly, which requires every
        // ID to be zero or more. Example: IDs 1, 2, 2, 3 give size 3 and an array of length 4.
        int size = -1;
        while (iter.hasNext()) {
            int id = ((ErObject) iter.next()).getID();
            if (id > size) {
                size = id;
            }
        }
        if (size == -1) { // empty diagram
            return false;
        }
        int[] checkArray = new int[size + 1];

        // Do fixing
        iter = erObjects.listIterator();
        while (iter.hasNext()) {
            ErObject tempERObject = (ErObject) iter.next();
            int tempInt = tempERObject.getID();
            // Occurrences are counted as the list is walked, so the count reaches 2 exactly at the
            // second object carrying an ID. With IDs 1, 2, 2, 3 the third object is the one
            // renumbered.
            checkArray[tempInt]++;
            if (checkArray[tempInt] >= 2) {
                // findAvailableID returns one more than the highest ID in the diagram and copy
                // buffer. The new ID is therefore at least 1 and lies beyond checkArray, so it is
                // never counted there and never collides with a later object.
                int newID = findAvailableID();
                int[] temp = {tempERObject.getID(), newID};
                tempERObject.setID(newID);

                // Save changed pair if its not a relation that is changed
                if (!(tempERObject instanceof ErLine)) {
                    idChanged.add(temp);
                }
                ret = true;

                // Relation has ID that needs to be changed
                if (tempERObject instanceof ErLine) {
                    // The endpoint IDs are read now. An endpoint renumbered earlier in this loop
                    // is recorded with its new ID, and one renumbered later with its old one.
                    Connection con1 = ((ErLine) tempERObject).getFirstConnection();
                    Connection con2 = ((ErLine) tempERObject).getSecondConnection();
                    ErObject obj1 = con1.getObject();
                    ErObject obj2 = con2.getObject();
                    int[] temp2 = {obj1.getID(), obj2.getID(), tempERObject.getID()};
                    relations.add(temp2);
                }
            } else if (tempERObject instanceof ErLine) { // find unchanged relations
                Connection con1 = ((ErLine) tempERObject).getFirstConnection();
                Connection con2 = ((ErLine) tempERObject).getSecondConnection();
                ErObject obj1 = con1.getObject();
                ErObject obj2 = con2.getObject();
                int[] temp2 = {obj1.getID(), obj2.getID(), tempERObject.getID()};
                relations2.add(temp2);
            }
        }

        // first pass
        iter = relations.listIterator();
        // First pass: this handles renumbered relations whose recorded second endpoint ID was
        // itself renumbered. The second connection moves onto the object that now holds the new
        // ID, but only when that object is not an entity.
        while (iter.hasNext()) {
            int[] temp = (int[]) iter.next();
            int newID = findNewID(idChanged, temp[1]);
            // Renumbering here never hands out 0 because the list is not empty, so 0 is free to
            // mean that no new ID exists.
            if (newID == 0) { // The ID wasn't changed
                continue;
            }
            // isFixed returns true while the pair is still absent from changed, so each first/new
            // pair is reattached at most once.
            if (isFixed(changed, temp[0], newID)) { // Has the relation not been fixed before?
                ErObject obj2 = findObject(newID);
                if (!(obj2 instanceof ErEntity)) {
                    ErLine relation = (ErLine) findObject(temp[2]);
                    relation.setAffected(true);
                    Connection con2 = relation.getSecondConnection();
                    con2.getObject().removeConnection(con2); // Delete relation from current entity
                    obj2.addConnection(con2); // Associate relation with correct entity
                    // Both endpoints are set again to their current coordinates after the
                    // connection has moved, and the coordinates themselves do not change.
                    obj2.setPosition(obj2.getX(), obj2.getY());
                    con2.changeObject(obj2); // Change the associated object in the connection
                    ErObject obj1 = relation.getFirstConnection().getObject();
                    obj1.setPosition(obj1.getX(), obj1.getY());
                    int[] temp3 = {temp[0], newID};
                    changed.add(temp3);
                }
            }
        }

        // second pass
        iter = relations.listIterator();
        // Second pass: the same step for the first endpoint, but here the connection moves only
        // when the object now holding the new ID is an entity.
        while (iter.hasNext()) {
            int[] temp = (int[]) iter.next();
            int newID = findNewID(idChanged, temp[0]);
            if (newID == 0) { // The ID wasn't changed
                continue;
            }
            if (isFixed(changed, newID, temp[1])) { // Has the relation not been fixed before?
                ErObject obj1 = findObject(newID);
                if (obj1 instanceof ErEntity) {
                    ErLine relation = (ErLine) findObject(temp[2]);
                    relation.setAffected(true);
                    Connection con1 = relation.getFirstConnection();
                    con1.getObject().removeConnection(con1); // Delete relation from current entity
                    obj1.addConnection(con1); // Associate relation with correct entity
                    obj1.setPosition(obj1.getX(), obj1.getY());
                    con1.changeObject(obj1); // Change the associated object in the connection
                    ErObject obj2 = relation.getSecondConnection().getObject();
                    obj2.setPosition(obj2.getX(), obj2.getY());
                    int[] temp3 = {newID, temp[1]};
                    changed.add(temp3);
                }
            }
        }

        // third pass
        iter = relations2.listIterator();
        // Third pass: this covers relations that kept their own ID, and only when both recorded
        // endpoints currently resolve to entities. The second connection moves when the renumbered
        // ID now names a non-entity.
        while (iter.hasNext()) {
            int[] temp = (int[]) iter.next();
            ErObject obj1 = findObject(temp[0]);
            ErObject obj2 = findObject(temp[1]);
            if (!(obj1 instanceof ErEntity && obj2 instanceof ErEntity)) {
                continue;
            }
            int newID = findNewID(idChanged, temp[1]);
            if (newID == 0) { // The ID wasn't changed
                continue;
            }
            if (isFixed(changed, temp[0], newID)) { // Has the relation not been fixed before?
                obj2 = findObject(newID);
                if (!(obj2 instanceof ErEntity)) {
                    ErLine relation = (ErLine) findObject(temp[2]);
                    relation.setAffected(true);
                    Connection con2 = relation.getSecondConnection();
                    con2.getObject().removeConnection(con2); // Delete relation from current entity
                    obj2.addConnection(con2); // Associate relation with correct entity
                    obj2.setPosition(obj2.getX(), obj2.getY());
                    con2.changeObject(obj2); // Change the associated object in the connection
                    obj1 = relation.getFirstConnection().getObject();
                    obj1.setPosition(obj1.getX(), obj1.getY());
                    int[] temp3 = {temp[0], newID};
                    changed.add(temp3);
                }
            }
        }
        return ret;
    }

    /**
     * Find the new ID for the passed old ID, if it was changed.
     *
     * @param findID the arraylist containing old-new pairs.
     * @param current the old ID for which to find the new ID.
     * @return the new ID or 0 if no ID was changed.
     */
    private int findNewID(ArrayList findID, int current) {
        // This is a linear scan in which the first pair with a matching old ID wins. A result of 0
        // means no pair was found.
        ListIterator iter = findID.listIterator();
        while (iter.hasNext()) {
            int[] temp = (int[]) iter.next();
            if (temp[0] == current) {
                return temp[1];
            }
        }
        return 0;
    }

    /**
     * Check whether or not the passed connection (old and new IDs) have already
     * been fixed.
     *
     * @param findFix The ArraList containing pairs of IDs to check.
     * @param first The first or old ID.
     * @param second The second or new ID.
     * @return TRUE if the pair of IDs hasn't been changed and false otherwise.
     */
    private boolean isFixed(ArrayList findFix, int first, int second) {
        // Returns true when the pair is absent, so callers read true as "not handled yet".
        ListIterator iter = findFix.listIterator();
        while (iter.hasNext()) {
            int[] temp = (int[]) iter.next();
            if (temp[0] == first && temp[1] == second) {
                return false;
            }
        }
        return true;
    }

    /**
     * Find an available, yet unused ID.
     *
     * @return One more than the highest ID in use.
     */
    private int findAvailableID() {
        // Starting at -1 makes an empty diagram with an empty copy buffer yield 0. The copy buffer
        // is included so objects waiting to be pasted keep IDs that no diagram object will take.
        ListIterator iter = erObjects.listIterator();
        int max = -1;
        while (iter.hasNext()) {
            int current = ((ErObject) iter.next()).getID();
            if (current > max) {
                max = current;
            }
        }
        ListIterator iter2 = copy.listIterator();
        while (iter2.hasNext()) {
            int current = ((ErObject) iter2.next()).getID();
            if (current > max) {
                max = current;
            }
        }

        return ++max;
    }

    /**
     * Removes all objects from the copy array.
     */
    public void deleteCopy() {
        for (int i = 0; i < copy.size(); i++) {
            deleteObject((ErObject) copy.get(i));
        }
        copy.clear();
    }

    /**
     * Finds a ErObject in the diagram from its ID, but also considers the
     * objects currently in the copy buffer.
     *
     * @param id the ID of the object to find.
     * @return the found ErObject or null if none was found.
     */
    public ErObject findObject(int id) {
        // The diagram is searched before the copy buffer, so an ID found in both returns the
        // diagram's object.
        ListIterator iter = erObjects.listIterator();
        while (iter.hasNext()) {
            ErObject tempObj = (ErObject) iter.next();
            if (tempObj.getID() == id) {
                return tempObj;
            }
        }

        // Checks whether the ErObject in question is copied, and thus not in erObjects
        for (int i = 0; i < copy.size(); i++) {
            ErObject tempObj = (ErObject) copy.get(i);
            if (tempObj.getID() == id) {
                return tempObj;
            }
        }
        // No object found
        return null;
    }

    /**
     * Returns the number of objects currently in the diagram, not considering
     * the copied objects.
     *
     * @return the number of objects.
     */
    public int getNumObjects() {
        return erObjects.size();
    }

    /**
     * Not in use.
     *
     * @param event unused.
     */
    public void keyTyped(KeyEvent event) {
    }

    /**
     * Resets from the marking state if ctrl or shift is released.
     *
     * @param event event key variable.
     */
    public void keyReleased(KeyEvent event) {
        // Releasing either key ends marking mode, even while the other is still held. An armed
        // tool stays armed.
        if ((event.getKeyCode() == KeyEvent.VK_CONTROL || event.getKeyCode() == KeyEvent.VK_SHIFT) && insert_object == MARKING) {
            insert_object = NOTHING;
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            multiMark = false;
            statusbarLink.setStatusText(":: Right-click the mouse for more menus...");
        }
    }

    /**
     * Handles key presses: ESCAPE=discard the current insertion and marks,
     * DELETE=delete. Also puts the state in marking mode if ctrl or shift is
     * pressed.
     *
     * @param event event key variable.
     */
    public void keyPressed(KeyEvent event) {
        // Escape cancels a half-built relation together with its first
        // connection, leaves any insert mode, and clears the drag object and all marks.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) { // ESCAPE
            if (ptoolbarButton != null) {
                ptoolbarButton.setSelected(false); // Deselect last toolbar button
            }
            if (ntoolbarButton != null) {
                ntoolbarButton.setSelected(true);
            }
            if (newRelation != null) {
                newRelation.removeConnections();
                newRelation = null;
                insert_object = NOTHING;
                setCursor(Cursor.getDefaultCursor());
                statusbarLink.setStatusText(":: Right-click the mouse for more menus...");
            } else if (insert_object != NOTHING) {
                insert_object = NOTHING;
                setCursor(Cursor.getDefaultCursor());
                statusbarLink.setStatusText(":: Right-click the mouse for more menus...");
            }
            dragObject = null;
            toolbar.setEdit(false);
            removeMarking();
            multiMark = false;
            repaint();
        } else if (event.getKeyCode() == KeyEvent.VK_DELETE) { // DELETE
            performDelete();
            repaint();
        } else if (event.getKeyCode() == KeyEvent.VK_I) { // i
        } else if ((event.getKeyCode() == KeyEvent.VK_CONTROL || event.getKeyCode() == KeyEvent.VK_SHIFT) && insert_object == NOTHING) { // Marking
            // Holding Ctrl or Shift in pointer mode enters marking mode until keyReleased sees
            // either key go up.
            insert_object = MARKING;
            ImageIcon image = new ImageIcon(getClass().getResource("images/pointerc.gif"));
            setCursor(cursorToolkit.createCustomCursor(image.getImage(), new Point(1, 1), "marking"));
            multiMark = true;
            statusbarLink.setStatusText(":: While holding down the ctrl-key, you can click on objects to mark them");
        }
    } // end keyPressed

    /**
     * Performs a delete operation on all the marked objects and the current
     * drag object. Updates the log system.
     */
    public void performDelete() {
        boolean edit = false;
        // A half-made relation is dropped with its first connection, as Escape does.
        if (newRelation != null) {
            newRelation.removeConnections();
            newRelation = null;
        }
        // The drag object and the marked objects are logged as one step.
        if (dragObject != null) {
            deleteObject(dragObject);
            edit = true;
        }
        for (int i = 0; i < erObjects.size(); i++) {
            ErObject obj = (ErObject) erObjects.get(i);
            if (obj.getMarked()) {
                deleteObject(obj);
                // Stepping back keeps the object that slid into this index from being skipped.
                i--;
                edit = true;
            }
        }
        if (edit) {
            LoggingSystem.log();
        }
    }

    /**
     * Paints the background, the page boundaries if enabled, and the diagram
     * objects.
     *
     * @param g the Graphics object.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        // Boolean.valueOf is true only for the text "true" in any case, so a missing setting
        // counts as false.
        if (Boolean.valueOf(Settings.getSetting("antialias"))) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        Rectangle2D.Double paintRect = new Rectangle2D.Double();
        g2.setPaint(Color.white);
        // The background and page lines are drawn in screen pixels before the zoom is applied, and
        // only the objects are scaled.
        paintRect.setRect(0, 0, this.getPreferredSize().getWidth(), this.getPreferredSize().getHeight());
        g2.fill(paintRect);
        if (Boolean.valueOf(Settings.getSetting("show_pages"))) {
            drawPages(g2);
        }

        g2.scale(scale, scale);
        paintErObjects(g2);
    }

    /**
     * Paints the diagram objects in the correct order so that no connections
     * are drawn over connected objects.
     *
     * @param g2 the Graphics object.
     */
    private void paintErObjects(Graphics2D g2) {

        // Paint connections
        for (int i = 0; i < erObjects.size(); i++) {
            // Lines other than arrows go first so the shapes painted after them cover
            // their ends. These lines turn blue only as the drag object, and marking does not
            // colour them.
            if (erObjects.get(i) instanceof ErLine) {
                ErLine tempLine = ((ErLine) erObjects.get(i));
                if (tempLine.getStyle() != ErLine.ARROW) {
                    Color color = Color.black;
                    if (dragObject != null && dragObject.equals(tempLine)) {
                        color = Color.blue;
                    }
                    tempLine.paint(g2, color);
                }
            }
        }


        // Paint diamonds
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErDiamond) {
                ErDiamond tempDiamond = ((ErDiamond) erObjects.get(i));

                Color boxCol = Color.black;
                if (dragObject != null && dragObject.equals(tempDiamond)) {
                    boxCol = Color.blue;
                } else if (tempDiamond.getMarked()) {
                    boxCol = Color.blue;
                }
                tempDiamond.paint(g2, boxCol);
            }
        }
        // Paint triangles
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErTriangle) {
                ErTriangle tempTriangle = ((ErTriangle) erObjects.get(i));

                Color boxCol = Color.black;
                if (dragObject != null && dragObject.equals(tempTriangle)) {
                    boxCol = Color.blue;
                } else if (tempTriangle.getMarked()) {
                    boxCol = Color.blue;
                }
                tempTriangle.paint(g2, boxCol);
            }
        }

        // Paint circles
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErCircle) {
                ErCircle tempCircle = ((ErCircle) erObjects.get(i));

                Color boxCol = Color.black;
                if (dragObject != null && dragObject.equals(tempCircle)) {
                    boxCol = Color.blue;
                } else if (tempCircle.getMarked()) {
                    boxCol = Color.blue;
                }
                tempCircle.paint(g2, boxCol);
            }
        }

        // Paint entities
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErEntity) {
                ErEntity tempEntity = ((ErEntity) erObjects.get(i));

                Color boxCol = Color.black;
                if (dragObject != null && dragObject.equals(tempEntity)) {
                    boxCol = Color.blue;
                } else if (tempEntity.getMarked()) {
                    boxCol = Color.blue;
                }
                tempEntity.paint(g2, boxCol);
            }
        }

        // Paint relations
        for (int i = 0; i < erObjects.size(); i++) {
            // Arrows are painted after the entities so they stay above the shapes, and
            // unlike the other lines a marked one is drawn blue.
            if (erObjects.get(i) instanceof ErLine) {
                ErLine tempLine = ((ErLine) erObjects.get(i));
                if (tempLine.getStyle() == ErLine.ARROW) {
                    Color color = Color.black;
                    if (dragObject != null && dragObject.equals(tempLine)) {
                        color = Color.blue;
                    } else if (tempLine.getMarked()) {
                        color = Color.blue;
                    }
                    tempLine.paint(g2, color);
                }
            }
        }

        // Paint comments
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErComment) {
                ErComment tempComment = ((ErComment) erObjects.get(i));

                Color boxCol = Color.black;
                if (dragObject != null && dragObject.equals(tempComment)) {
                    boxCol = Color.blue;
                } else if (tempComment.getMarked()) {
                    boxCol = Color.blue;
                }
                tempComment.paint(g2, boxCol);
            }
        }

        // Paint the new relation
        if (newRelation != null && newRelation.getState() && newRelation.getType() == LINE) {
            Point point = newRelation.getFirstPoint();
            Point mousePoint = new Point(mouseX, mouseY);
            if (newRelation.getFirstObject() instanceof ErCircle || newRelation.getFirstObject() instanceof ErTriangle) {
                g2.drawLine(point.x, point.y, mousePoint.x, mousePoint.y);
            } else if (newRelation.getFirstDirection() == 0) {
                g2.drawLine(point.x, point.y, mousePoint.x, point.y);
                g2.drawLine(mousePoint.x, point.y, mousePoint.x, mousePoint.y);
            } else {
                g2.drawLine(point.x, mousePoint.y, mousePoint.x, mousePoint.y);
                g2.drawLine(point.x, point.y, point.x, mousePoint.y);
            }

        } else if (newRelation != null && newRelation.getState() && newRelation.getType() == ARROW) {
            Point point = newRelation.getFirstPoint();
            Point mousePoint = new Point(mouseX, mouseY);
            g2.drawLine(point.x, point.y, mousePoint.x, mousePoint.y);
        }

        // Paint multimarking background rectangle.
        if (dragObject == null && multiMark) {
            int x = markX;
            int nx = markNX;
            int y = markY;
            int ny = markNY;

            if (nx > x && ny < y) {
                selection.setBounds(x, ny, nx - x, y - ny);
            } else if (nx < x && ny < y) {
                selection.setBounds(nx, ny, x - nx, y - ny);
            } else if (nx < x && ny > y) {
                selection.setBounds(nx, y, x - nx, ny - y);
            } else if (nx > x && ny > y) {
                selection.setBounds(x, y, nx - x, ny - y);
            }
            // The outline is drawn only once it exceeds 1 unit in both directions, so a plain
            // click draws nothing.
            if (Math.abs(nx - x) > 1 && Math.abs(ny - y) > 1) {
                g2.setPaint(Color.blue);
                g2.drawLine(x, ny, x, y);
                g2.drawLine(nx, y, x, y);
                g2.drawLine(nx, ny, nx, y);
                g2.drawLine(nx, ny, x, ny);
            }
        }

    } // end paintErObjects

    /**
     * Paints the diagram objects in the correct order for printing so that no
     * connections are drawn over connected objects. It exists separate from the
     * paint-methods in order to simplify the printing of only one page that is
     * outside the upper-left corner.
     *
     * @param g2 the Graphics object.
     * @param startX the x-offset of the page being printed.
     * @param startY the y-offset of the page being printed.
     */
    private void printErObjects(Graphics2D g2, double startX, double startY) {
        ArrayList entities = new ArrayList();
        ArrayList relations = new ArrayList();
        ArrayList diamonds = new ArrayList();
        ArrayList circles = new ArrayList();
        ArrayList triangles = new ArrayList();
        ArrayList comments = new ArrayList();

        // Sort objects into groups
        for (ListIterator iter = erObjects.listIterator(); iter.hasNext();) {
            ErObject tempObj = (ErObject) iter.next();
            if (tempObj instanceof ErEntity) {
                entities.add(tempObj);
            } else if (tempObj instanceof ErLine) {
                relations.add(tempObj);
            } else if (tempObj instanceof ErDiamond) {
                diamonds.add(tempObj);
            } else if (tempObj instanceof ErCircle) {
                circles.add(tempObj);
            } else if (tempObj instanceof ErTriangle) {
                triangles.add(tempObj);
            } else if (tempObj instanceof ErComment) {
                comments.add(tempObj);
            }
        }

        // Create an array that is in the correct paint order
        ArrayList arr = new ArrayList();
        // Print order: every line first, then circles, triangles, diamonds, entities and comments,
        // so later groups cover earlier ones. Unlike on screen, arrows print below the
        // shapes.
        arr.addAll(relations);
        arr.addAll(circles);
        arr.addAll(triangles);
        arr.addAll(diamonds);
        arr.addAll(entities);
        arr.addAll(comments);
        for (ListIterator iter = arr.listIterator(); iter.hasNext();) {
            ErObject tempObj = (ErObject) iter.next();

            // Move the object to (0,0)
            double posX = tempObj.getX() - startX;
            double posY = tempObj.getY() - startY;
            // The four translations net out to (-startX, -startY) around paint and are undone
            // afterwards. Example: an object at (500, 300) on a page starting at (400, 0) gives
            // posX 100, then -500, so it paints at (100, 300) on the page.
            g2.translate(posX, posY);

            // Paint objects with respect to their position in orig. diag.
            g2.translate(-tempObj.getX(), -tempObj.getY());
            tempObj.paint(g2, Color.black);
            g2.translate(tempObj.getX(), tempObj.getY());

            // Put back to original position
            g2.translate(-posX, -posY);
        }
    }

    /**
     * Returns the page format associated with the diagram.
     *
     * @return The PageFormat object.
     */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /**
     * Draws the page partition lines and ascending page numbers showing the
     * page boundaries for printing. This is painted in light gray, and is
     * usually hidden behind objects.
     *
     * @param g2 The graphics context to draw to.
     */
    private void drawPages(Graphics2D g2) {
        double pageX;
        double pageY;
        Paper paper = pageFormat.getPaper();

        if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
            pageX = Units.pointsToPixels(paper.getImageableWidth());
            pageY = Units.pointsToPixels(paper.getImageableHeight());
        } else {
            pageX = Units.pointsToPixels(paper.getImageableHeight());
            pageY = Units.pointsToPixels(paper.getImageableWidth());
        }
        Dimension size = getPreferredSize();
        Line2D.Double line = new Line2D.Double();
        g2.setPaint(Color.lightGray);

        // Page lines sit at whole multiples of the unzoomed page size, so zooming changes how many
        // pages the diagram covers, not how large a page looks.
        for (double i = pageX; i < size.getWidth(); i += pageX) {
            line.setLine((int) i, 0.0, (int) i, size.getHeight());
            g2.draw(line);
        }
        for (double j = pageY; j < size.getHeight(); j += pageY) {
            line.setLine(0.0, (int) j, size.getWidth(), (int) j);
            g2.draw(line);
        }

        // Draw pagenumbers
        g2.setFont(standardFont);
        int pageNum = 1;
        // Page numbers are right-aligned 30 pixels inside the top-right corner of each page, with
        // the baseline 30 pixels plus the font ascent below the top. With pages 500 pixels wide,
        // number 1 ends at x = 470. The counts come from the last findNumPages call.
        double ypos = 30 + standardFontMetrics.getMaxAscent();
        for (int i = 0; i < pagesVertically; i++) {
            double xpos = pageX - 30;
            for (int j = 0; j < pagesHorizontally; j++) {
                String num = Integer.toString(pageNum);
                g2.drawString(num, (int) (xpos - standardFontMetrics.stringWidth(num)), (int) ypos);
                pageNum++;
                xpos += pageX;
            }
            ypos += pageY;
        }
    }

    /**
     * Finds out how many pages the diagram spans, so that this number may be
     * displayed to the user.
     *
     * @return the number of pages the diagram consists of.
     */
    private int findNumPages() {
        Dimension preferredSize = getPreferredSize();
        // Pages are counted over the zoomed size, with partial pages rounded up, so a width of 2.3
        // page widths needs 3 pages across. PageFormat's imageable size already follows the
        // orientation, so no swap is needed here.
        pagesHorizontally = (int) (Math.ceil(Units.pixelsToPoints(preferredSize.getWidth()) / pageFormat.getImageableWidth()));
        pagesVertically = (int) (Math.ceil(Units.pixelsToPoints(preferredSize.getHeight()) / pageFormat.getImageableHeight()));

        pages = pagesHorizontally * pagesVertically;
        // Only the diagram on show gives the status bar its sheet count.
        if (owner.getActiveDiagram() == this) {
            statusbarLink.setNumSheets(pagesHorizontally, pagesVertically);
        }
        return pages;
    }

    /**
     * Return the number of pages needed to print the area covered by the
     * diagram objects.
     *
     * @return The number of pages.
     */
    public int findNumPrintPages() {
        Dimension size;
        // Only the right and bottom edges of the content matter, since printing always starts at
        // the diagram origin. Those edges get a 5 unit margin, are capped at the unzoomed base
        // size and are then zoomed. An empty diagram prints its full preferred size.
        int[] extent = getMaxExtent(5);
        if (extent != null) {
            Dimension diagSize = baseSize;
            if (extent[2] > diagSize.width) {
                extent[2] = diagSize.width;
            }
            if (extent[3] > diagSize.height) {
                extent[3] = diagSize.height;
            }
            int width = (int) (extent[2] * getScale());
            int height = (int) (extent[3] * getScale());
            size = new Dimension(width, height);
        } else {
            size = getPreferredSize();
        }
        // print uses these counts to split page indexes into rows and columns.
        printPagesHorizontally = (int) (Math.ceil(Units.pixelsToPoints(size.getWidth()) / pageFormat.getImageableWidth()));
        printPagesVertically = (int) (Math.ceil(Units.pixelsToPoints(size.getHeight()) / pageFormat.getImageableHeight()));
        return printPagesHorizontally * printPagesVertically;
    }

    /**
     * Prints one page of the diagram.
     *
     * @param g the graphics context.
     * @param pageFormat the pageformat for the diagram.
     * @param pageNum current page number.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageNum) {
        Graphics2D g2 = (Graphics2D) g;
        // Printable passes a zero-based page index. The transform is built in order: move to the
        // imageable origin, apply the zoom, then scale diagram pixels to printer points.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2.setPaint(Color.black);
        g2.scale(scale, scale); // Allows scaling
        double lgdScale = Units.pixelsToPoints(1); // Convert pixels to points
        g2.scale(lgdScale, lgdScale);

        Paper paper = pageFormat.getPaper();
        double pageX;
        double pageY;
        // Paper always describes the sheet in portrait terms, so in landscape the imageable width
        // and height swap to give the page size as the diagram sees it.
        if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
            pageX = Units.pointsToPixels(paper.getImageableWidth());
            pageY = Units.pointsToPixels(paper.getImageableHeight());
        } else {
            pageX = Units.pointsToPixels(paper.getImageableHeight());
            pageY = Units.pointsToPixels(paper.getImageableWidth());
        }
        // Pages run left to right, then top to bottom; with 3 pages across, page 4 is row 1,
        // column 1. printPagesHorizontally is set by findNumPrintPages, which must run first,
        // because a value of 0 makes this division throw.
        int row = pageNum / printPagesHorizontally;
        // Dividing by scale turns the page offset into unzoomed diagram coordinates, since objects
        // are painted under the zoom transform. At zoom 2 a page 500 pixels wide starts each
        // column 250 diagram units further right.
        double startX = pageX * (pageNum - row * printPagesHorizontally) * 1 / scale;
        double startY = pageY * row * 1 / scale;
        printErObjects(g2, startX, startY);

        // Only indexes below the count from findNumPrintPages exist. The print system stops at the
        // first NO_SUCH_PAGE.
        if (pageNum < printPagesHorizontally * printPagesVertically) {
            return Printable.PAGE_EXISTS;
        } else {
            return Printable.NO_SUCH_PAGE;
        }
    } // end print

    /**
     * Remove all data about ERObjects. Clears arraylist and repaints.
     */
    public void clear() {
        // The object list and the selection are emptied and the diagram is marked modified, while
        // the copy buffer, size and zoom are kept.
        erObjects.clear();
        dragObject = null;
        toolbar.setEdit(false);
        setModified(true);
        repaint();
    }

    /**
     * Removes an object and all connections if the object is an entity or
     * diamond.
     *
     * @param delObject reference to the object to be deleted.
     */
    public void deleteObject(ErObject delObject) {
        // toolbar must be set before anything is deleted. A null argument deletes the drag object
        // instead.
        toolbar.setEdit(false);
        ArrayList remove = null;
        if (delObject == null && dragObject != null) {
            delObject = dragObject;
        }
        // Shapes give their own relation list, so an object outside erObjects (index -1), such
        // as one in the copy buffer, can be deleted too.
        int index = erObjects.indexOf(delObject);
        if (delObject instanceof ErEntity) {
            remove = ((ErEntity) delObject).getRelations();
        } else if (delObject instanceof ErDiamond) {
            remove = ((ErDiamond) delObject).getRelations();
        } else if (delObject instanceof ErCircle) {
            remove = ((ErCircle) delObject).getRelations();
        } else if (delObject instanceof ErTriangle) {
            remove = ((ErTriangle) delObject).getRelations();
        } else if ((delObject instanceof ErLine) && ((ErLine) delObject).getStyle() != ErLine.ARROW) {
            ((ErLine) delObject).deleteConnections();
        } else if ((delObject instanceof ErLine && ((ErLine) delObject).getStyle() == ErLine.ARROW) || delObject instanceof ErComment) {
            //nothing
        }
        if (index != -1) {
            // Any removal clears dragObject, even when a different object was deleted.
            dragObject = null;
            erObjects.remove(index);
        }
        // Each relation returned by getRelations is deleted the same way, after the shape itself.
        if (remove != null) { // Recursively delete relations
            for (int i = 0; i < remove.size(); i++) {
                deleteObject((ErLine) remove.get(i));
            }
        }
        // The diagram is marked modified even when nothing was found to remove.
        setModified(true);
        repaint();
    }

    /**
     * Sets the zoom factor.
     *
     * @param newScale the new zoom factor (between MIN_SCALE and MAX_SCALE).
     * @return a boolean indicating wether or not the zoom factor could be
     * changed.
     */
    public boolean setScale(double newScale) {
        // Out-of-range requests are clamped, not rejected: setScale(3.5) sets 3.0 and returns
        // false, while exactly 0.2 or 3.0 returns true.
        scale = newScale;
        if (scale <= MIN_SCALE) { // Keep between boundaries
            scale = MIN_SCALE;
        } else if (scale >= MAX_SCALE) {
            scale = MAX_SCALE;
        }
        Paper paper = pageFormat.getPaper();
        double pageWidth;
        double pageHeight;
        if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
            pageWidth = Units.pointsToPixels(paper.getImageableWidth());
            pageHeight = Units.pointsToPixels(paper.getImageableHeight());
        } else {
            pageWidth = Units.pointsToPixels(paper.getImageableHeight());
            pageHeight = Units.pointsToPixels(paper.getImageableWidth());
        }

        // The component size is the base size times the zoom, truncated, so a base of 1000 at zoom
        // 0.25 gives 250.
        int width = (int) (baseSize.width * scale);
        int height = (int) (baseSize.height * scale);

        Dimension newSize = new Dimension(width, height);
        setPreferredSize(newSize);
        setSize(newSize);
        pages = findNumPages();
        // This runs on every zoom change, so owner must be set before the first call.
        owner.updateScrollPane();
        if (newScale < MIN_SCALE) { // Return a notice to user when scale is outside of bounds
            return false;
        } else if (newScale > MAX_SCALE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gets the current zoom factor for the diagram.
     *
     * @return the zoom factor.
     */
    public double getScale() {
        return scale;
    }

    /**
     * Set the base size for the diagram. The base size is the size at 100%
     * zoom.
     *
     * @param newBaseWidth the new width for the diagram.
     * @param newBaseHeight the new height for the diagram.
     * @return the difference between the new and the previous size.
     */
    public int[] setBaseSize(int newBaseWidth, int newBaseHeight) {
        // Each side is clamped to MIN_SIZE..MAX_SIZE, so 100 becomes 300 and 25000 becomes 20000.
        if (newBaseWidth < MIN_SIZE) {
            newBaseWidth = MIN_SIZE;
        }
        if (newBaseHeight < MIN_SIZE) {
            newBaseHeight = MIN_SIZE;
        }
        if (newBaseWidth > MAX_SIZE) {
            newBaseWidth = MAX_SIZE;
        }
        if (newBaseHeight > MAX_SIZE) {
            newBaseHeight = MAX_SIZE;
        }
        // The change is taken after clamping and before baseSize is overwritten, so callers see
        // what really changed: growing a 19900 width by 500 returns 100. On the first call from
        // the constructor baseSize is 0 by 0, so the full size comes back.
        int[] actualBaseSize = new int[]{newBaseWidth - baseSize.width, newBaseHeight - baseSize.height};
        baseSize.width = newBaseWidth;
        baseSize.height = newBaseHeight;

        // Inside the constructor scale is still 0 here, giving a 0 by 0 size until setScale(1)
        // runs.
        Dimension newSize = new Dimension((int) (baseSize.width * scale), (int) (baseSize.height * scale));
        setPreferredSize(newSize);
        setSize(newSize);
        pages = findNumPages();
        owner.updateScrollPane();

        return actualBaseSize;
    }

    /**
     * Adds an ErObject to the diagram. The object is added at the position the
     * object currently has, so it should be placed in the intended position
     * before insertion.
     *
     * @param obj the object to add.
     */
    public void addErObject(ErObject obj) {
        // ID -1 marks an object that has no ID yet. A new entity opens its edit dialog before it
        // gets an ID and is added.
        if (obj.getID() == -1 && obj instanceof ErEntity) {
            setCursor(Cursor.getDefaultCursor());
            new EntityEdit(owner, (ErEntity) obj);
        }
        if (obj.getID() == -1) {
            obj.setID(findAvailableID());
        }
        // List order matters only within a type, because painting and hit testing group objects by
        // type.
        erObjects.add(obj);
        setModified(true);
    }

    /**
     * Adds an ErObject to the diagram without opening an edit dialog. A new ID
     * is assigned if the object has none.
     *
     * @param obj the object to add.
     * @param insert unused.
     */
    public void addErObject(ErObject obj, boolean insert) {
        if (obj.getID() == -1) {
            obj.setID(findAvailableID());
        }
        erObjects.add(obj);
        setModified(true);
    }

    /**
     * Uses the connection points to check if a relation can be placed at a
     * spesific point.
     */
    public void lightUpConnectionPoint() {
        ListIterator iter = erObjects.listIterator();
        while (iter.hasNext()) {
            ErObject obj = (ErObject) iter.next();
            // The return value is ignored, so only the call's effect on each object counts.
            obj.isInsideConnectionPoint(mouseX, mouseY);
        }
    }

    /**
     * Responds to moving mouse. Updates statusbarLink and calls
     * fetchMouseCursor.
     *
     * @param event event variable.
     */
    public void mouseMoved(MouseEvent event) {
        if (insert_object == NOTHING) {
            statusbarLink.setStatusText(" :: Right-click the mouse for more menus, left-click and drag or hold CTRL to select multiple objects");
        }
        fetchMouseCursors(event);
    }

    /**
     * Checks current mode and changes mousecoursor. Also calls
     * lightupconnection points if a relation is being added.
     *
     * @param event event variable.
     */
    private void fetchMouseCursors(MouseEvent event) {
        // While a line relation is pending, the pointer position is kept unzoomed for the preview
        // and the connection points under it are tested.
        if (newRelation != null && newRelation.getType() == LINE) { // Relation
            mouseX = (int) (event.getX() / scale);
            mouseY = (int) (event.getY() / scale);
            lightUpConnectionPoint();
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else if (insert_object == MARKING) { // marking
            ImageIcon image = new ImageIcon(getClass().getResource("images/pointerc.gif"));
            setCursor(cursorToolkit.createCustomCursor(image.getImage(), new Point(1, 1), "marking"));
        } else if (insert_object == ENTITY) { // Entity
            ImageIcon image = new ImageIcon(getClass().getResource("images/entityc.gif"));
            setCursor(cursorToolkit.createCustomCursor(image.getImage(), new Point(15, 15), "Entity"));
        } else if (insert_object == DIAMOND) { // Diamond
            ImageIcon image = new ImageIcon(getClass().getResource("images/diamondc.gif"));
            setCursor(cursorToolkit.createCustomCursor(image.getImage(), new Point(15, 15), "diamond"));
        } else if (insert_object == TRIANGLE) { // Triangle
            ImageIcon image = new ImageIcon(getClass().getResource("images/trianglec.gif"));
            setCursor(cursorToolkit.createCustomCursor(image.getImage(), new Point(15, 15), "triangle"));
        } else if (insert_object == CIRCLE) { // Circle
            ImageIcon image = new ImageIcon(getClass().getResource("images/circlec.gif"));
            setCursor(cursorToolkit.createCustomCursor(image.getImage(), new Point(15, 15), "circle"));
        } else if (newRelation != null && newRelation.getType() == ARROW) { // Arrow
            mouseX = (int) (event.getX() / scale);
            mouseY = (int) (event.getY() / scale);
        } else if (insert_object == TEXT) { // Comment
            ImageIcon image = new ImageIcon(getClass().getResource("images/textc.gif"));
            setCursor(cursorToolkit.createCustomCursor(image.getImage(), new Point(15, 15), "text"));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
        // Repainting on every move lets the relation preview follow the pointer.
        repaint();
    }

    /**
     * Checks if mouse is inside a ERObject.
     *
     * @param mX mouse x position.
     * @param mY mouse y position.
     * @return (ERObject): reference object if true, else returns null.
     */
    public ErObject checkMousePosition(double mX, double mY) {

        // Find out if object clicked is entity
        for (int i = 0; i < erObjects.size(); i++) {
            // Hit testing runs by type, not by list order: entities, diamonds, circles, triangles,
            // plain lines, arrows, then comments, and the first hit wins. It has side
            // effects: insidePos is set to the grab offset, and in multi-mark mode the hit object
            // is marked and counted in multiTeller.
            if (erObjects.get(i) instanceof ErEntity) {
                ErEntity tempObject = (ErEntity) erObjects.get(i);
                if (tempObject.isInside(new Point2D.Double(mX, mY))) {
                    double x = mX - tempObject.getX();
                    double y = mY - tempObject.getY();
                    // The grab offset keeps the object from jumping to the pointer when a drag
                    // starts. Clicking 15 units right of an entity's origin keeps it 15 units left
                    // of the pointer.
                    insidePos = new Point2D.Double(x, y);
                    // Save multimarks if in multimarking state
                    if (multiMark) {
                        tempObject.setMarked(true);
                        // multiTeller counts hits, not distinct objects, and is read only as zero
                        // or non-zero.
                        multiTeller++;
                    }
                    return tempObject;
                }
            }
        }

        // Find out if object clicked is diamond
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErDiamond) {
                ErDiamond tempObject = (ErDiamond) erObjects.get(i);
                if (tempObject.isInside(new Point2D.Double(mX, mY))) {
                    double x = mX - tempObject.getX();
                    double y = mY - tempObject.getY();
                    insidePos = new Point2D.Double(x, y);
                    if (multiMark) {
                        tempObject.setMarked(true);
                        multiTeller++;
                    }
                    return tempObject;
                }
            }
        }

        // Find out if object clicked is circle
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErCircle) {
                ErCircle tempObject = (ErCircle) erObjects.get(i);
                if (tempObject.isInside(new Point2D.Double(mX, mY))) {
                    double x = mX - tempObject.getX();
                    double y = mY - tempObject.getY();
                    insidePos = new Point2D.Double(x, y);
                    if (multiMark) {
                        tempObject.setMarked(true);
                        multiTeller++;
                    }
                    return tempObject;
                }
            }
        }

        // Find out if object clicked is triangle
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErTriangle) {
                ErTriangle tempObject = (ErTriangle) erObjects.get(i);
                if (tempObject.isInside(new Point2D.Double(mX, mY))) {
                    double x = mX - tempObject.getX();
                    double y = mY - tempObject.getY();
                    insidePos = new Point2D.Double(x, y);
                    if (multiMark) {
                        tempObject.setMarked(true);
                        multiTeller++;
                    }
                    return tempObject;
                }
            }
        }


        // Find out if object clicked is relation
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErLine) {
                ErLine l = ((ErLine) erObjects.get(i));
                if (l.getStyle() != ErLine.ARROW) {
                    // A line is hit when it crosses an 8 unit vertical or horizontal segment
                    // centred on the pointer, so it can be picked up 4 units away. Plain lines
                    // leave insidePos as it was.
                    if (l.contains(new Point2D.Double((int) mX, (int) mY - 4), new Point2D.Double((int) mX, (int) mY + 4))) {
                        return l;
                    } else if (l.contains(new Point2D.Double((int) mX + 4, (int) mY), new Point2D.Double((int) mX - 4, (int) mY))) {
                        return l;
                    }
                }
            }
        }

        // Find out if object clicked is relation-subtype
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErLine) {
                ErLine tempObject = ((ErLine) erObjects.get(i));
                if (tempObject.getStyle() == ErLine.ARROW) {
                    if (tempObject.contains(new Point2D.Double((int) mX, (int) mY - 4), new Point2D.Double((int) mX, (int) mY + 4))) {
                        // Arrows use a zero grab offset, so dragging one puts its position
                        // on the pointer.
                        insidePos = new Point2D.Double(0, 0);
                        return tempObject;
                    } else if (tempObject.contains(new Point2D.Double((int) mX + 4, (int) mY), new Point2D.Double((int) mX - 4, (int) mY))) {
                        insidePos = new Point2D.Double(0, 0);
                        return tempObject;
                    }
                }
            }
        }

        // Find out if object clicked is comment
        for (int i = 0; i < erObjects.size(); i++) {
            if (erObjects.get(i) instanceof ErComment) {
                ErComment tempObject = (ErComment) erObjects.get(i);
                if (tempObject.isInside(new Point2D.Double(mX, mY))) {
                    double x = mX - tempObject.getX();
                    double y = mY - tempObject.getY();
                    insidePos = new Point2D.Double(x, y);
                    if (multiMark) {
                        tempObject.setMarked(true);
                        multiTeller++;
                    }
                    return tempObject;
                }
            }
        }
        // No object found
        return null;
    }

    /**
     * Edit the object that was clicked on. Opens a edit box on a double-click.
     *
     * @param event event variable.
     */
    public void mouseClicked(MouseEvent event) {
        // Events arrive in screen pixels, and dividing by scale gives truncated diagram
        // coordinates: at zoom 2 a click at x 301 is x 150.
        mouseX = (int) (event.getX() / scale);
        mouseY = (int) (event.getY() / scale);
        ErObject o;
        hideResizeDialog();

        o = checkMousePosition(mouseX, mouseY);
        if (o != null) { // An object was clicked
            toolbar.setEdit(true);
            if (event.getClickCount() >= 2) {
                if (o instanceof ErEntity) {
                    new EntityEdit(owner, (ErEntity) o);
                } else if (o instanceof ErDiamond) {
                    new DiamondEdit(owner, (ErDiamond) o);
                } else if (o instanceof ErComment) {
                    new CommentEdit(owner, (ErComment) o);
                } else if (o instanceof ErLine) {
                    new ErLineEdit(owner, (ErLine) o);
                } else if (o instanceof ErTriangle || o instanceof ErCircle) {
                    // The dialog is modal, so setVisible below blocks until a button closes it,
                    // and setModified runs afterwards whatever was chosen. Subtracting 40 and 75,
                    // half the 80 by 150 size, centres it on the window.
                    myDialog = new JDialog(owner, "Set type", true);
                    myDialog.getContentPane().setLayout(null);
                    // Keys pressed while the dialog has focus reach this class's keyPressed, so
                    // Escape there also clears dragObject and the marks.
                    myDialog.addKeyListener(this);

                    JButton button = new JButton("None");
                    button.setForeground(new Color(102, 102, 153));
                    button.addActionListener(this);
                    button.setBounds(17, 10, 80, 20);
                    myDialog.getContentPane().add(button);

                    JButton button2 = new JButton("O");
                    button2.setForeground(new Color(102, 102, 153));
                    button2.addActionListener(this);
                    button2.setBounds(17, 34, 80, 20);
                    myDialog.getContentPane().add(button2);

                    JButton button3 = new JButton("D");
                    button3.setForeground(new Color(102, 102, 153));
                    button3.addActionListener(this);
                    button3.setBounds(17, 58, 80, 20);
                    myDialog.getContentPane().add(button3);

                    JButton button4 = new JButton("U");
                    button4.setForeground(new Color(102, 102, 153));
                    button4.addActionListener(this);
                    button4.setBounds(17, 82, 80, 20);
                    myDialog.getContentPane().add(button4);

                    myDialog.setSize(80, 150);
                    myDialog.setModal(true);
                    myDialog.setResizable(false);
                    myDialog.setLocation(owner.getX() + owner.getWidth() / 2 - 40, owner.getY() + owner.getHeight() / 2 - 75);

                    myDialog.setVisible(true);
                    setModified(true);
                }
            }
        } else { // Didn't click on an object
            toolbar.setEdit(false);
        }
        // Focus is taken so Escape, Delete, Ctrl and Shift reach keyPressed.
        grabFocus();
        repaint();

    } // end mouseClicked

    /**
     * Pastes the objects in the copy ArrayList to the diagram.
     */
    public void pasteObjects() {
        // Paste from the menu shifts every copy by the pointer minus 20, so the anchor stored at
        // (20, 20) lands on the pointer. With the pointer at (300, 200), a copy at (50, 0) goes to
        // (330, 180).
        if (pasteMouse) {
            for (int i = 0; i < copy.size(); i++) {
                ErObject tempObject = ((ErObject) copy.get(i));
                if (tempObject.getX() < 0) { // Makes sure object isn't place outside bounds
                    tempObject.setPosition(tempObject.getX() + 2000, tempObject.getY() + 2000);
                }
                tempObject.setPosition(tempObject.getX() + mouseX - 20, tempObject.getY() + mouseY - 20);
                // The buffered objects themselves join the diagram and the buffer is emptied
                // below, so each copy can be pasted only once.
                addErObject(tempObject, true);
            }
        } else {
            for (int i = 0; i < copy.size(); i++) {
                ErObject tempObject = ((ErObject) copy.get(i));
                if (tempObject.getX() < 0) {
                    tempObject.setPosition(tempObject.getX() + 2000, tempObject.getY() + 2000);
                }
                addErObject(tempObject, true);
            }
        }
        copy.clear();
        pasteMouse = false;
        insert_object = NOTHING;
        setCursor(Cursor.getDefaultCursor());
        dragObject = null;
        removeMarking();
        setMultiMarking(false);
        repaint();
    }

    /**
     * Copies the elements that are marked/multi-marked to the copy ArrayList.
     *
     * @param cut removes a object if given a nr 1.
     */
    public void copyObjects(int cut) {
        // A line is never copied as the drag object; copies are made only of entities, diamonds,
        // circles, triangles and comments.
        if (dragObject instanceof ErLine) {
            dragObject = null;
        }
        // Cut drops a half-made relation with its first connection, as Escape does.
        if (cut == 1 && newRelation != null) {
            newRelation.removeConnections();
            newRelation = null;
        }
        copy.clear();
        if (multiTeller != 0 || dragObject != null) { // Something to copy
            int newX = 20;
            int newY = 20;
            int posX = Integer.MAX_VALUE, posY = Integer.MAX_VALUE;
            // The clicked object is kept here because cutting clears dragObject. The anchor is the
            // top-left corner of the objects copied, their smallest x and smallest y. Lines that a
            // rubber band marked are left out, as they are not copied.
            ErObject clicked = dragObject;
            for (int i = 0; i < erObjects.size(); i++) {
                ErObject tempObject = (ErObject) erObjects.get(i);
                if ((tempObject.getMarked() || tempObject.equals(clicked)) && !(tempObject instanceof ErLine)) { // Choose left top corner
                    posX = Math.min(posX, tempObject.getX());
                    posY = Math.min(posY, tempObject.getY());
                }
            }
            for (int i = 0; i < erObjects.size(); i++) {
                ErObject tempObject = (ErObject) erObjects.get(i);
                if ((tempObject.getMarked() || tempObject.equals(clicked)) && !(tempObject instanceof ErLine)) { // Find marked or focused objects

                    // Create copies of objects
                    ErObject obj = null;
                    if (tempObject instanceof ErEntity) {
                        obj = new ErEntity(tempObject.getName());
                        ((ErEntity) obj).setAttributes(((ErEntity) tempObject).getAttributes());
                        ((ErEntity) obj).setWeak(((ErEntity) tempObject).isWeak());
                    } else if (tempObject instanceof ErDiamond) {
                        obj = new ErDiamond(0, 0);
                        obj.setName(tempObject.getName());
                        ((ErDiamond) obj).setAttributes(((ErDiamond) tempObject).getAttributes());
                        ((ErDiamond) obj).setWeak(((ErDiamond) tempObject).isWeak());
                    } else if (tempObject instanceof ErCircle) {
                        obj = new ErCircle(0, 0);
                        obj.setName(tempObject.getName());
                    } else if (tempObject instanceof ErTriangle) {
                        obj = new ErTriangle(0, 0);
                        obj.setName(tempObject.getName());
                    } else if (tempObject instanceof ErComment) {
                        obj = new ErComment(0, 0);
                        obj.setName(tempObject.getName());
                        ((ErComment) obj).setText(new ArrayList(Arrays.asList(((ErComment) tempObject).getText())));
                    }


                    // Cutting deletes the original and steps the index back to the object that
                    // slid into its slot. A plain copy gets ID -1 so a fresh ID is assigned when
                    // it is pasted.
                    if (cut == 1) { // Remove from diagram
                        deleteObject(tempObject);
                        i--;
                    } else {
                        obj.setID(-1); // Fix ID of every object
                    }

                    // Position the copy relative to (20,20) with respect to the chosen left top corner
                    int px = tempObject.getX();
                    int py = tempObject.getY();
                    // Copies keep their offset from the anchor but are shifted so the anchor lands
                    // on (20, 20). With the anchor at (100, 80), an object at (130, 60) is stored
                    // at (50, 0), and as in mouseDragged the four branches compute the same sum.
                    if (px >= posX && py <= posY) {
                        obj.setPosition(newX + (px - posX), newY - (posY - py));
                    } else if (px < posX && py < posY) {
                        obj.setPosition(newX - (posX - px), newY - (posY - py));
                    } else if (px <= posX && py >= posY) {
                        obj.setPosition(newX - (posX - px), newY + (py - posY));
                    } else if (px > posX && py > posY) {
                        obj.setPosition(newX + (px - posX), newY + (py - posY));
                    }

                    // Add object to copy ArrayList
                    obj.setMarked(false);
                    copy.add(obj);
                }
            }
            if (cut == 1) {
                repaint();
            }

            setMultiMarking(false);
            insert_object = NOTHING;
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Flag for saying if a drag was started, in order to update the log system.
     */
    private boolean dragStartedFlag = false;

    /**
     * Drag mechanism. If multimarking, save seceondary mark otherwise drag the
     * drag object.
     *
     * @param event event variable.
     */
    public void mouseDragged(MouseEvent event) {
        // All coordinates are stored unzoomed. markNX and markNY are the moving corner of the
        // rubber band, while markX and markY were set on press.
        markNX = (int) (event.getX() / scale);
        markNY = (int) (event.getY() / scale);
        mouseX = (int) (event.getX() / scale);
        mouseY = (int) (event.getY() / scale);
        if (newRelation != null) {
            lightUpConnectionPoint();
        }
        if (dragObject == null) {
            // Dragging on empty space turns on the rubber band that paintErObjects draws.
            multiMark = true;
        } else if (dragObject != null) {

            // To log system that a drag has ocurred
            if (!dragStartedFlag) {
                dragStartedFlag = true;
            }

            setModified(true);
            if (newRelation == null) {
                double x = event.getX() / scale;
                double y = event.getY() / scale;

                // With no marks only the drag object moves, keeping its grab offset. Among lines
                // only arrows move.
                if (dragObject != null && multiTeller == 0) { // Move one element
                    int tempX = (int) (x - insidePos.x);
                    int tempY = (int) (y - insidePos.y);
                    if (dragObject instanceof ErLine) { // Drag relation
                        ErLine tempObject = (ErLine) dragObject;
                        if (tempObject.getStyle() == ErLine.ARROW) {
                            tempObject.setPosition(tempX, tempY);
                        }
                    } else {
                        dragObject.setPosition(tempX, tempY);
                    } // end else
                    repaint();

                } else if (multiTeller != 0 && !(dragObject instanceof ErLine)) {

                    int tempX = (int) (x - insidePos.x);
                    int tempY = (int) (y - insidePos.y);
                    // The drag object's old position must be read before it is moved at the end of
                    // this block, because every marked object is placed relative to it.
                    int px = dragObject.getX();
                    int py = dragObject.getY();
                    int k;

                    // Move all multimarks and adjust position with respect to left top corner
                    for (int i = 0; i < erObjects.size(); i++) {
                        ErObject tempObject = ((ErObject) erObjects.get(i));
                        if (!tempObject.equals(dragObject)) {
                            if (tempObject.getMarked()) {
                                k = tempObject.getX();
                                int l = tempObject.getY();
                                // All four branches give the same result, target + (old position -
                                // drag object's old position), so marked objects keep their
                                // offsets. Example: moving the drag object from (100, 100) to
                                // (150, 120) puts a marked object at (130, 90) on (180, 110).
                                if (k >= px && l <= py) {
                                    tempObject.setPosition(tempX + (k - px), tempY - (py - l));
                                } else if (k < px && l < py) {
                                    tempObject.setPosition(tempX - (px - k), tempY - (py - l));
                                } else if (k <= px && l >= py) {
                                    tempObject.setPosition(tempX - (px - k), tempY + (l - py));
                                } else if (k > px && l > py) {
                                    tempObject.setPosition(tempX + (k - px), tempY + (l - py));
                                }
                            }
                        }
                    }
                    // Put focused object in position of cursor
                    dragObject.setPosition(tempX, tempY);
                }
            }
        }
        repaint();
    }

    /**
     * Select the correct color if drag is about to start, also creates a new
     * relation when not in marking mode.
     *
     * @param event event variable.
     */
    public void mousePressed(MouseEvent event) {
        // A Ctrl or Shift release that went to a dialog never reached keyReleased, so a press
        // without either key held ends marking mode here.
        if (insert_object == MARKING && !event.isControlDown() && !event.isShiftDown()) {
            insert_object = NOTHING;
            multiMark = false;
        }
        // Any press returns the toolbar to its default button.
        if (ptoolbarButton != null) {
            ptoolbarButton.setSelected(false); // Deselect last toolbar button
        }
        if (ntoolbarButton != null) { // Set default mode
            ntoolbarButton.setSelected(true);
        }
        markX = (int) ((event.getX()) / scale);
        markY = (int) ((event.getY()) / scale);
        markNX = markX;
        markNY = markY;
        // A Ctrl-press marks the object chosen by the previous press, before dragObject is
        // replaced with the object under the pointer.
        if (event.isControlDown() && dragObject != null) { // Manually mark an object
            dragObject.setMarked(true);
            markTeller++;
        }

        mouseX = (int) ((event.getX()) / scale);
        mouseY = (int) ((event.getY()) / scale);
        dragObject = checkMousePosition(mouseX, mouseY);
        toolbar.setEdit(dragObject != null);
        // A shape insert mode places one object at the press point and drops back to NOTHING.
        // Entities are offset by (-20, -5) and diamonds by (-20, -20), while circles, triangles
        // and comments use the point itself.
        if (insert_object != LINE && insert_object != ARROW && insert_object != NOTHING) { // Not inserting relation and nothing else
            if (insert_object == ENTITY) { // Add Entity
                ErEntity entity = new ErEntity();
                entity.setPosition(mouseX - 20, mouseY - 5);
                addErObject(entity);
                LoggingSystem.log();
                insert_object = NOTHING; // reset to marking mode
            } else if (insert_object == DIAMOND) { // Add Diamond
                addErObject(new ErDiamond(mouseX - 20, mouseY - 20));
                LoggingSystem.log();
                insert_object = NOTHING;
            } else if (insert_object == TRIANGLE) { // Add Triangle
                addErObject(new ErTriangle(mouseX, mouseY));
                LoggingSystem.log();
                insert_object = NOTHING;
            } else if (insert_object == CIRCLE) { // Add Circle
                addErObject(new ErCircle(mouseX, mouseY));
                LoggingSystem.log();
                insert_object = NOTHING;
            } else if (insert_object == LINE) { // New relation (pick first relation)
                insert_object = NOTHING;
            } else if (insert_object == TEXT) { // Add comment box
                addErObject(new ErComment("", mouseX, mouseY));
                LoggingSystem.log();
                insert_object = NOTHING;
            }
        } else { // Choose objects for a new relation
            if (dragObject == null) {
                // A press on empty space clears all marks and the selection rectangle.
                removeMarking();
            }
            Connection connection;
            // Building a line relation: the first press on an object that accepts relations takes
            // a connection point from it at the pointer. A later press on a different object
            // completes the relation and clears newRelation, and pressing the first object again
            // is ignored.
            if (dragObject != null && dragObject.canHaveRelation() && newRelation != null && newRelation.getType() == LINE) {
                if (!newRelation.getState()) {
                    connection = dragObject.getConnectionPoint(mouseX, mouseY);
                    newRelation.addConnection(connection);
                } else if (newRelation.getState()) {
                    if (!newRelation.getFirstObject().equals(dragObject)) {
                        connection = dragObject.getConnectionPoint(mouseX, mouseY);
                        newRelation.addConnection(connection);
                        newRelation = null;
                    }
                }
                repaint();
            }
            // Arrow ends are free points held in a Connection with no object.
            if (newRelation != null && newRelation.getType() == ARROW) {
                if (!newRelation.getState()) {
                    connection = new Connection(null, new Point(mouseX, mouseY), 0, 0);
                    newRelation.addConnection(connection);
                } else if (newRelation.getState()) {
                    connection = new Connection(null, new Point(mouseX, mouseY), 0, 0);
                    newRelation.addConnection(connection);
                    newRelation = null;
                }
                repaint();
            }
            insert_object = NOTHING;
        }
        if (insert_object == NOTHING) {
            setCursor(Cursor.getDefaultCursor());
        }
        statusbarLink.setStatusText(" :: Right-click the mouse for more menus, left-click and drag or hold CTRL to select multiple objects");
        grabFocus();
        repaint();
    } // end mousePressed

    /**
     * Marks the objects inside the selection rectangle and completes a pending
     * relation when the mouse is released.
     *
     * @param event event variable.
     */
    public void mouseReleased(MouseEvent event) {

        // A drag is logged once, on release, however many drag events it produced.
        if (dragStartedFlag && dragObject != null) {
            LoggingSystem.log();
            dragStartedFlag = false;
        }

        // With nothing dragged, the release ends a rubber band and marks every object whose
        // position point lies in selection. Only that point counts, so an object partly inside is
        // marked only if its origin is.
        if (dragObject == null) {
            for (int i = 0; i < erObjects.size(); i++) {
                ErObject tempObject = (ErObject) erObjects.get(i);
                if (selection.contains(tempObject.getX(), tempObject.getY())) {
                    tempObject.setMarked(true);
                    multiTeller++;
                }
            }
            repaint();
            multiMark = false;
        }
        // The same relation steps run again on release. For an arrow the press becomes the first
        // end and the release the second, so dragging draws it. A line relation can likewise be
        // made by pressing on one object and releasing on another, while releasing over the first
        // object again does nothing.
        if (insert_object == NOTHING) {
            dragObject = checkMousePosition(mouseX, mouseY);
            Connection connection;
            if (dragObject != null && dragObject.canHaveRelation() && newRelation != null && newRelation.getType() == LINE) {
                if (!newRelation.getState()) {
                    connection = dragObject.getConnectionPoint(mouseX, mouseY);
                    newRelation.addConnection(connection);
                } else if (newRelation.getState()) {
                    if (!newRelation.getFirstObject().equals(dragObject)) {
                        connection = dragObject.getConnectionPoint(mouseX, mouseY);
                        newRelation.addConnection(connection);
                        newRelation = null;
                    }
                }
                repaint();
            }
            if (newRelation != null && newRelation.getType() == ARROW) {
                if (!newRelation.getState()) {
                    connection = new Connection(null, new Point(mouseX, mouseY), 0, 0);
                    newRelation.addConnection(connection);
                } else if (newRelation.getState()) {
                    connection = new Connection(null, new Point(mouseX, mouseY), 0, 0);
                    newRelation.addConnection(connection);
                    newRelation = null;
                }
                repaint();
            }
        }
    }

    /**
     * Not in use.
     *
     * @param event unused.
     */
    public void mouseEntered(MouseEvent event) {
    }

    /**
     * Not in use.
     *
     * @param event unused.
     */
    public void mouseExited(MouseEvent event) {
    }

    /**
     * Set the type of object to be added to the diagram.
     *
     * @param set_insert_object the type of object that is to be inserted.
     * @param buttonP the previously selected toolbar button.
     * @param buttonN the toolbar button for the default mode.
     */
    public void setInsertType(int set_insert_object, JToggleButton buttonP, JToggleButton buttonN) {
        ptoolbarButton = buttonP;
        ntoolbarButton = buttonN;
        insert_object = set_insert_object;
        dragObject = null;
        toolbar.setEdit(false);
        // LINE and ARROW start a new pending relation, and any other type drops the pending one,
        // with its first connection, as Escape does.
        if (newRelation != null) {
            newRelation.removeConnections();
        }
        if (insert_object == LINE) {
            newRelation = new NewRelation(this, LINE);
        } else if (insert_object == ARROW) {
            newRelation = new NewRelation(this, ARROW);
        } else {
            newRelation = null;
        }

        // Remove marks if changing into anything else than multimark
        if (this.insert_object != MARKING) {
            removeMarking();
            setMultiMarking(false);
        }

        grabFocus();
        repaint();
    }

    /**
     * Retrieves the number of pages the diagram spans in its current size.
     *
     * @return the number of pages the diagram spans.
     */
    public int getNumberOfPages() {
        return pages;
    }

    /**
     * Creates entities, diamonds and relations in xml and inserts at end.
     *
     * @param document the document on which the xml will be appended.
     * @return the xml representation of the diagram.
     */
    public Element createXML(Document document) {
        Element temp = document.createElement("diagram");
        temp.setAttribute("name", getName());
        // Width and height are the unzoomed base size.
        temp.setAttribute("width", Integer.toString(baseSize.width));
        temp.setAttribute("height", Integer.toString(baseSize.height));
        temp.setAttribute("made_with_version", owner.getVersion());


        ArrayList entities = new ArrayList();
        ArrayList relations = new ArrayList();
        ArrayList diamonds = new ArrayList();
        ArrayList circles = new ArrayList();
        ArrayList triangles = new ArrayList();
        ArrayList comments = new ArrayList();

        // Sort objects into groups
        for (ListIterator iter = erObjects.listIterator(); iter.hasNext();) {
            ErObject tempObj = (ErObject) iter.next();
            if (tempObj instanceof ErEntity) {
                entities.add(tempObj);
            } else if (tempObj instanceof ErLine) {
                relations.add(tempObj);
            } else if (tempObj instanceof ErDiamond) {
                diamonds.add(tempObj);
            } else if (tempObj instanceof ErCircle) {
                circles.add(tempObj);
            } else if (tempObj instanceof ErTriangle) {
                triangles.add(tempObj);
            } else if (tempObj instanceof ErComment) {
                comments.add(tempObj);
            }
        }

        // Create XML from the objects but insert in correct order so as to make the XML-file more readable.
        ArrayList arr = new ArrayList();
        arr.addAll(entities);
        arr.addAll(diamonds);
        arr.addAll(circles);
        arr.addAll(triangles);
        arr.addAll(comments);
        arr.addAll(relations);
        for (ListIterator iter = arr.listIterator(); iter.hasNext();) {
            ErObject tempObj = (ErObject) iter.next();
            Element elem = tempObj.createXML(document);
            if (elem != null) {
                temp.appendChild(elem);
            }
        }

        return temp;
    }

    /**
     * Sets whether or not the diagram has been modified since the last save.
     *
     * @param modified the new flag value.
     */
    public void setModified(boolean modified) {
        // The title is refreshed only on a real change.
        if (this.modified != modified) {
            this.modified = modified;
            owner.resetTitle();
        }
    }

    /**
     * Gets whether or not the diagram has been modified since the last save.
     *
     * @return true if the diagram has been modified since the last save, false
     * otherwise.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Sets the file name for this diagram.
     *
     * @param fileName the new filename.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Retrieves the name of the file representing this diagram.
     *
     * @return the name of the file.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the maximum rectangular outline around the non-line objects in
     * the diagram, widened by the given margin.
     *
     * @param pageBuffer the margin for the pages.
     * @return the 4 values of start upper start position and lower end
     * position. NULL if the diagram is empty.
     */
    public int[] getMaxExtent(int pageBuffer) {
        if (erObjects.isEmpty()) {
            return null;
        }
        // The minimums start at the diagram size and the maximums at 0, so any object inside the
        // diagram replaces them. If every object is a line nothing replaces them and the result is
        // inverted: minX is the width and maxX is 0, each widened by the margin.
        int minX = baseSize.width;
        int maxX = 0;
        int minY = baseSize.height;
        int maxY = 0;
        for (ListIterator iter = erObjects.listIterator(); iter.hasNext();) {
            ErObject tempObj = (ErObject) iter.next();
            if (tempObj instanceof ErLine) {
                continue;
            }
            if (tempObj instanceof ErDiamond) {
                // Diamonds use getMaxBounds instead of their position and size.
                Rectangle bounds = ((ErDiamond) tempObj).getMaxBounds();
                if (bounds.x < minX) {
                    minX = bounds.x;
                }
                if (bounds.y < minY) {
                    minY = bounds.y;
                }
                if (bounds.x + bounds.width > maxX) {
                    maxX = bounds.x + bounds.width;
                }
                if (bounds.y + bounds.height > maxY) {
                    maxY = bounds.y + bounds.height;
                }
                continue;
            }
            if (tempObj.getX() < minX) {
                minX = tempObj.getX();
            }
            if (tempObj.getY() < minY) {
                minY = tempObj.getY();
            }
            if (tempObj.getX() + tempObj.getWidth() > maxX) {
                maxX = tempObj.getX() + tempObj.getWidth();
            }
            if (tempObj.getY() + tempObj.getHeight() > maxY) {
                maxY = tempObj.getY() + tempObj.getHeight();
            }
        }

        // Calculate the maximum extent
        int[] temp = new int[4];
        // Example: objects spanning x 100 to 400 with pageBuffer 5 give 95 and 405.
        temp[0] = minX - pageBuffer;
        temp[1] = minY - pageBuffer;
        temp[2] = maxX + pageBuffer;
        temp[3] = maxY + pageBuffer;

        return temp;
    }

    /**
     * Removes part of the diagram based on the given side.
     *
     * @param side the side of the diagram to crop.
     * @return a boolean indicating if the cropping was successful or not.
     */
    public boolean crop(int side) {
        // This crops one side to the content's outline plus a 5 unit margin, and lines do not
        // count towards the outline.
        if (erObjects.isEmpty()) {
            return false;
        }
        int minX, minY, maxX, maxY;
        int[] maxExtent;
        maxExtent = getMaxExtent(5);
        minX = maxExtent[0];
        minY = maxExtent[1];
        maxX = maxExtent[2];
        maxY = maxExtent[3];
        boolean ret = false;
        if (side == RESIZE_UP) {
            // For the top and left sides the free space is the outline's start, and for bottom and
            // right it is the distance from the outline's end to the edge. Example: the leftmost
            // object at x = 105 gives minX 100, so 100 is removed on the left. Content past an
            // edge gives a negative amount, which grows that side.
            ret = shrink(RESIZE_UP, minY);
        } else if (side == RESIZE_DOWN) {
            ret = shrink(RESIZE_DOWN, baseSize.height - maxY);
        } else if (side == RESIZE_LEFT) {
            ret = shrink(RESIZE_LEFT, minX);
        } else if (side == RESIZE_RIGHT) {
            ret = shrink(RESIZE_RIGHT, baseSize.width - maxX);
        }
        return ret;
    }

    /**
     * Expands the diagram on the given side with the given amount.
     *
     * @param side the side of the diagram to expand.
     * @param amount the number of pixels to expand the diagram.
     * @return a boolean indicating if the expansion was successful or not.
     */
    public boolean expand(int side, int amount) {
        int[] actualBaseSize = null;
        if (side == RESIZE_LEFT) { // Correct position so that expansion isn't visible
            actualBaseSize = setBaseSize(baseSize.width + amount, baseSize.height);
            // Objects shift right by the actual growth, so their distance from the right edge
            // stays the same. At the MAX_SIZE limit, growing a 19900 width by 500 moves them only
            // 100.
            moveAll(actualBaseSize[0], 0);
        } else if (side == RESIZE_RIGHT) {
            actualBaseSize = setBaseSize(baseSize.width + amount, baseSize.height);
        } else if (side == RESIZE_UP) { // Correct position so that expansion isn't visible
            actualBaseSize = setBaseSize(baseSize.width, baseSize.height + amount);
            moveAll(0, actualBaseSize[1]);
        } else if (side == RESIZE_DOWN) {
            actualBaseSize = setBaseSize(baseSize.width, baseSize.height + amount);
        }
        // As in shrink, false means the clamp left the size unchanged, and a side outside the four
        // constants leaves actualBaseSize null.
        if (actualBaseSize[0] == 0 && actualBaseSize[1] == 0) {
            return false;
        }
        setModified(true);
        return true;
    }

    /**
     * Shrinks the diagram on the given side with the given amount.
     *
     * @param side the side of the diagram to shrink.
     * @param amount the number of pixels to shrink the diagram.
     * @return a boolean indicating if the shrinking was successful or not.
     */
    public boolean shrink(int side, int amount) {
        int[] actualBaseSize = null;
        if (side == RESIZE_LEFT) { // Correct position so that shrinking isn't visible
            // moveAll receives the actual change, which is negative when shrinking, so objects
            // move left by exactly what was removed. A request clamped at MIN_SIZE moves them
            // less: width 1000 shrunk by 800 ends at 300, and objects move 700 left.
            actualBaseSize = setBaseSize(baseSize.width - amount, baseSize.height);
            moveAll(actualBaseSize[0], 0);
        } else if (side == RESIZE_RIGHT) {
            actualBaseSize = setBaseSize(baseSize.width - amount, baseSize.height);
        } else if (side == RESIZE_UP) { // Correct position so that shrinking isn't visible
            actualBaseSize = setBaseSize(baseSize.width, baseSize.height - amount);
            moveAll(0, actualBaseSize[1]);
        } else if (side == RESIZE_DOWN) {
            actualBaseSize = setBaseSize(baseSize.width, baseSize.height - amount);
        }
        // side must be exactly one of the four RESIZE constants; any other value, including a
        // combined one, leaves actualBaseSize null. false means the size was already at its limit.
        if (actualBaseSize[0] == 0 && actualBaseSize[1] == 0) {
            return false;
        }
        setModified(true);
        return true;
    }

    /**
     * Moves all objects in the diagram with the given values.
     *
     * @param dX the X-value to move with.
     * @param dY the Y-value to move with.
     */
    private void moveAll(int dX, int dY) {
        if (dX == 0 && dY == 0) {
            return;
        }
        ListIterator iter = erObjects.listIterator();
        while (iter.hasNext()) {
            ErObject tempObj = (ErObject) iter.next();
            if (!(tempObj instanceof ErLine)) {
                Point pos = tempObj.getPosition();
                tempObj.setPosition(pos.x + dX, pos.y + dY);
            }
        }
    }

    /**
     * Responds to clicks from the menus.
     *
     * @param event event variable.
     */
    public void actionPerformed(ActionEvent event) {
        // Commands are matched against menu labels, so the labels in PopupListener, including
        // their leading spaces, must stay identical.
        if (event.getActionCommand().equals("Add Entity")) {
            ErEntity entity = new ErEntity();
            // mouseX and mouseY were set when the popup opened, so new objects appear where it was
            // opened.
            entity.setPosition(mouseX, mouseY);
            addErObject(entity);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Add Diamond")) {
            addErObject(new ErDiamond(mouseX, mouseY));
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Add Circle")) {
            addErObject(new ErCircle(mouseX, mouseY));
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Add Triangle")) {
            addErObject(new ErTriangle(mouseX, mouseY));
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Add Relation")) {
            // This arms a relation without changing insert_object, and the next presses pick its
            // ends.
            newRelation = new NewRelation(this, LINE);
        } else if (event.getActionCommand().equals("Add Arrow")) {
            newRelation = new NewRelation(this, ARROW);
        } else if (event.getActionCommand().equals("Add Comment")) {
            addErObject(new ErComment("", mouseX, mouseY));
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Delete")) {
            deleteObject(dragObject);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Edit...")) {
            if (dragObject instanceof ErEntity) {
                new EntityEdit(owner, (ErEntity) dragObject);
            } else if (dragObject instanceof ErDiamond) {
                new DiamondEdit(owner, (ErDiamond) dragObject);
            } else if (dragObject instanceof ErComment) {
                new CommentEdit(owner, (ErComment) dragObject);
            }
        } else if (event.getActionCommand().startsWith("(")) {
            // Every cardinality item starts with "(", so this single branch stores any of them as
            // the drag object's name.
            dragObject.setName(event.getActionCommand());
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equalsIgnoreCase("none")) {
            dragObject.setName("");
            if (myDialog != null) {
                myDialog.dispose();
            }
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("O")) {
            dragObject.setName(event.getActionCommand());
            if (myDialog != null) {
                myDialog.dispose();
            }
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("D")) {
            dragObject.setName(event.getActionCommand());
            if (myDialog != null) {
                myDialog.dispose();
            }
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("U")) {
            dragObject.setName(event.getActionCommand());
            if (myDialog != null) {
                myDialog.dispose();
            }
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Custom...")) {
            // The text starts as "(,)" for lines. Subtracting half the 200 by 80 size centres the
            // dialog on the window.
            myDialog = new JDialog(owner, "Custom cardinality", true);
            myDialog.getContentPane().setLayout(new FlowLayout());
            if (dragObject instanceof ErLine) {
                dialogText = new JTextField("(,)", 10);
            } else {
                dialogText = new JTextField("", 10);
            }
            myDialog.getContentPane().add(dialogText);

            JButton button = new JButton("OK");
            dialogText.setName("okButton");
            button.addActionListener(this);
            myDialog.getContentPane().add(button);

            myDialog.setSize(200, 80);
            myDialog.setModal(true);
            myDialog.setResizable(false);
            myDialog.getRootPane().setDefaultButton(button);
            myDialog.setLocation(((owner.getX() + owner.getWidth() / 2) - (myDialog.getWidth() / 2)), ((owner.getY() + owner.getHeight() / 2) - (myDialog.getHeight() / 2)));

            myDialog.setVisible(true);
            setModified(true);
        } else if (event.getActionCommand().equals("Role...")) {
            myDialog = new JDialog(owner, "Role for relation", true);
            myDialog.getContentPane().setLayout(new FlowLayout());
            dialogText = new JTextField("", 15);
            myDialog.getContentPane().add(dialogText);

            JButton button = new JButton("OK");
            dialogText.setName("roleButton");
            button.addActionListener(this);
            myDialog.getContentPane().add(button);

            myDialog.setSize(200, 100);
            myDialog.setModal(true);
            myDialog.setResizable(false);
            myDialog.getRootPane().setDefaultButton(button);
            myDialog.setLocation(getLocationOnScreen().x + (int) (mouseX * scale), getLocationOnScreen().y + (int) (mouseY * scale));

            myDialog.setVisible(true);
            setModified(true);
        } else if (event.getActionCommand().equals("OK") && dialogText.getName().equals("okButton")) {
            dragObject.setName(dialogText.getText());
            myDialog.dispose();
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("OK") && dialogText.getName().equals("roleButton")) {
            ((ErLine) dragObject).setRole(dialogText.getText());
            myDialog.dispose();
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("    Weak") || event.getActionCommand().equals("    Identifying")) {
            if (dragObject instanceof ErEntity) {
                ((ErEntity) dragObject).toggleWeakness();
            } else if (dragObject instanceof ErDiamond) {
                ((ErDiamond) dragObject).toggleWeakness();
            }
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("   Total specialisation")) {
            ((ErLine) dragObject).setWeakness(((JCheckBoxMenuItem) event.getSource()).isSelected());
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Subset (U) (on/off)")) {
            ((ErLine) dragObject).toggleU();
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Turn subset (U) (180 deg)")) {
            ((ErLine) dragObject).turnU();
            setModified(true);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Cut")) {
            copyObjects(1);
            LoggingSystem.log();
        } else if (event.getActionCommand().equals("Copy")) {
            copyObjects(0);
        } else if (event.getActionCommand().equals("Paste")) {
            pasteMouse = true;
            pasteObjects();
            LoggingSystem.log();
        }
        repaint();
    }

    /**
     * Pop-up menus with options for the diagram.
     */
    static class PopupListener extends MouseAdapter implements KeyListener {

        private final Diagram diagram;
        private JPopupMenu popup;
        private JMenuItem menuItem;
        private Diagram diagramLink;

        /**
         * Diagram's constructor passes the same diagram for both parameters, and menu items send
         * their commands to diagramLink.
         */
        public PopupListener(final Diagram diagram, Diagram diagramLink) {
            this.diagram = diagram;
            this.diagramLink = diagramLink;
        }

        /**
         * The menu is rebuilt on each popup from dragObject. With nothing selected it offers the
         * Add items, plus Paste when the buffer is not empty; otherwise it offers items for the
         * selected object's type.
         */
        public void createMenu() {
            popup = new JPopupMenu();
            // No object has been selected...
            if (diagram.dragObject == null) {
                diagram.statusbarLink.setStatusText(" :: Choose object to insert in the diagram");
                menuItem = new JMenuItem("Add Relation", new ImageIcon(getClass().getResource("images/line.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
                menuItem = new JMenuItem("Add Entity", new ImageIcon(getClass().getResource("images/entity.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
                menuItem = new JMenuItem("Add Diamond", new ImageIcon(getClass().getResource("images/diamond.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
                menuItem = new JMenuItem("Add Circle", new ImageIcon(getClass().getResource("images/circle.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
                menuItem = new JMenuItem("Add Triangle", new ImageIcon(getClass().getResource("images/triangle.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
                menuItem = new JMenuItem("Add Comment", new ImageIcon(getClass().getResource("images/text.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
            }
            if (diagram.dragObject != null && !(diagram.dragObject instanceof ErLine)) {
                menuItem = new JMenuItem("Cut", new ImageIcon(getClass().getResource("images/cut.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
                menuItem = new JMenuItem("Copy", new ImageIcon(getClass().getResource("images/copy.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
            }
            if (diagram.dragObject == null && diagram.copy.size() != 0) { // Display paste item if copy list is not empty
                popup.addSeparator();
                menuItem = new JMenuItem("Paste", new ImageIcon(getClass().getResource("images/pastem.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
            }
            if (diagram.dragObject != null) {
                menuItem = new JMenuItem("Delete", new ImageIcon(getClass().getResource("images/delete.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
                popup.addSeparator();
            }

            if (diagram.dragObject instanceof ErEntity) {
                boolean weak = ((ErEntity) diagram.dragObject).isWeak();
                menuItem = new JCheckBoxMenuItem("    Weak", weak);
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
            }
            if (diagram.dragObject instanceof ErDiamond) {
                boolean weak = ((ErDiamond) diagram.dragObject).isWeak();
                menuItem = new JCheckBoxMenuItem("    Identifying", weak);
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
            }

            if (diagram.dragObject instanceof ErLine) { // Menu for relations
                menuItem = new JMenuItem("Role...", new ImageIcon(getClass().getResource("images/empty.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
                ErLine tempObj = ((ErLine) diagram.dragObject);
                // Arrows get Turn Arrow, straight lines the specialisation and subset items, and
                // relation lines the cardinality submenu below.
                if (tempObj.getStyle() == ErLine.ARROW) {
                    menuItem = new JMenuItem("Turn Arrow", new ImageIcon(getClass().getResource("images/empty.gif")));
                    menuItem.addActionListener(diagramLink);
                    popup.add(menuItem);
                }
                if (tempObj.getStyle() == ErLine.LINE) {
                    boolean weak = ((ErLine) diagram.dragObject).getWeak();
                    menuItem = new JCheckBoxMenuItem("   Total specialisation", weak);
                    menuItem.addActionListener(diagramLink);
                    popup.add(menuItem);
                    menuItem = new JMenuItem("Subset (U) (on/off)", new ImageIcon(getClass().getResource("images/empty.gif")));
                    menuItem.addActionListener(diagramLink);
                    popup.add(menuItem);
                    if (((ErLine) diagram.dragObject).getU()) {
                        menuItem = new JMenuItem("Turn subset (U) (180 deg)", new ImageIcon(getClass().getResource("images/empty.gif")));
                        menuItem.addActionListener(diagramLink);
                        popup.add(menuItem);
                    }
                }
            }
            // Menu for entities and diamonds and commentbox
            if (diagram.dragObject instanceof ErEntity || diagram.dragObject instanceof ErDiamond || diagram.dragObject instanceof ErComment) {
                menuItem = new JMenuItem("Edit...", new ImageIcon(getClass().getResource("images/edit.gif")));
                menuItem.addActionListener(diagramLink);
                popup.add(menuItem);
            }
            // Popup for different types of cardinalities for relations
            if (diagram.dragObject instanceof ErLine && ((ErLine) diagram.dragObject).getStyle() == ErLine.RELATION) {
                JMenu menuLine = new JMenu("      Type (n,m)");
                menuItem = new JMenuItem("(0,1)");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("(1,1)");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("(1,2)");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("(0,n)");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("(1,n)");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("(n,m)");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("none");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("Custom...");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                popup.add(menuLine);
            }

            if (diagram.dragObject instanceof ErCircle || diagram.dragObject instanceof ErTriangle) {
                JMenu menuLine = new JMenu("      Type O/D/U");
                menuItem = new JMenuItem("none");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("O");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("D");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                menuItem = new JMenuItem("U");
                menuItem.addActionListener(diagramLink);
                menuLine.add(menuItem);
                popup.add(menuLine);
            }
        }

        /**
         * Not in use.
         *
         * @param event not in use.
         */
        public void keyTyped(KeyEvent event) {
        }

        /**
         * Wait for enter to set the string for a textfield.
         *
         * @param e event variable.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if ((((JTextField) e.getSource()).getName().equals("okButton"))) {
                    diagram.dragObject.setName(diagram.dialogText.getText());
                    diagram.myDialog.dispose();
                    diagram.setModified(true);
                } else if ((((JTextField) e.getSource()).getName().equals("roleButton"))) {
                    ((ErLine) diagram.dragObject).setRole(diagram.dialogText.getText());
                    diagram.myDialog.dispose();
                    diagram.setModified(true);
                }

            }
        }

        /**
         * Not in use.
         *
         * @param event not in use.
         */
        public void keyReleased(KeyEvent event) {
        }

        /**
         * Opens menu if right-clicked.
         *
         * @param event event variable.
         */
        public void mousePressed(MouseEvent event) {
            // The check runs on both press and release because the platform decides which of the
            // two is the popup trigger.
            maybeShowPopup(event);
        }

        /**
         * Opens menu if right-clicked.
         *
         * @param event event variable.
         */
        public void mouseReleased(MouseEvent event) {
            maybeShowPopup(event);
        }

        /**
         * Method for opening pop-up menus.
         *
         * @param event event variable.
         */
        private void maybeShowPopup(MouseEvent event) {
            if (diagram.owner.getActiveDiagram() != null) {
                // Any press or release, popup or not, closes the resize dialog.
                if (diagram.resizeDialog != null) {
                    diagram.resizeDialog.dispose();
                    diagram.resizeDialog = null;
                }
                if (event.isPopupTrigger()) {
                    // A popup click while a relation is half built cancels the relation first.
                    if (diagram.newRelation != null) { // If you press right-click during adding relation
                        diagram.newRelation.removeConnections();
                        diagram.newRelation = null;
                        diagram.insert_object = NOTHING;
                    }
                    createMenu();
                    // The position is stored unzoomed so the Add actions place objects at the
                    // click.
                    diagram.mouseX = (int) (event.getX() / diagram.scale);
                    diagram.mouseY = (int) (event.getY() / diagram.scale);
                    popup.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        }
    } // end PopupListener

    /**
     * A temp class for holding the relations before they are added to the list
     * of ERObjects.
     */
    class NewRelation {

        /**
         * state stays false until the first end is stored. For lines each end is a Connection on
         * an object, and for arrows the Connection has a point but no object.
         */
        private Connection con1, con2;
        private Diagram diagramLink;
        private boolean state = false;
        private int type = LINE;

        public NewRelation(Diagram diag, int typ) {
            diagramLink = diag;
            type = typ;
        }

        public int getFirstDirection() {
            // This is valid only after the first end is stored, since con1 is null before that.
            return con1.getDirection();
        }

        public int getType() {
            return type;
        }

        public void removeConnections() {
            // Only line ends are attached to objects, so an arrow has nothing to remove.
            if (type == LINE) {
                if (con1 != null) {
                    con1.getObject().removeConnection(con1);
                }
                if (con2 != null) {
                    con2.getObject().removeConnection(con2);
                }
            }
        }

        /**
         * Gets the first object of the relation. Returns null if the relation
         * is an ARROW.
         *
         * @return the first ER-object in relation, or null for an ARROW.
         */
        public ErObject getFirstObject() {
            if (type == LINE) {
                return con1.getObject();
            } else {
                return null;
            }
        }

        public Point getFirstPoint() {
            return con1.getPoint();
        }

        public void addConnection(Connection con) {
            if (type == LINE) {
                if (!state) {
                    con1 = con;
                    state = true;
                } else {
                    con2 = con;

                    // Create the relation
                    ErLine relation;
                    // The ends are swapped whenever the second object is an entity, so when both
                    // ends are entities the second one becomes the first connection.
                    if (con.getObject() instanceof ErEntity) { // Entity always takes the first position
                        relation = new ErLine(con2, con1);
                    } else {
                        relation = new ErLine(con1, con2);
                    }
                    diagramLink.addErObject(relation);
                    addRelation(relation);
                    LoggingSystem.log();
                }
            } else {
                if (!state) {
                    con1 = con;
                    state = true;
                } else {
                    con2 = con;

                    // Create the relation
                    ErLine relation = new ErLine(con1, con2);
                    // Arrows are registered with their ends before joining the diagram, the
                    // reverse of the line branch above.
                    addRelation(relation);
                    addErObject(relation);
                    LoggingSystem.log();
                }
            }
        }

        /**
         * Associates the entity with the relation.
         *
         * @param relation the relation to associate.
         */
        private void addRelation(ErLine relation) {
            con1.addRelation(relation);
            con2.addRelation(relation);
        }

        public boolean getState() {
            return state;
        }
    }
}

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/** The toolbar for the ERMod program.
 *  
 */
class Toolbar extends JToolBar implements ActionListener
{
    private Diagram      diagram;             // The diagram holding the objects
    private Menubar      menubar;             // The menu bar used for opening and saving

    private JComboBox    myZoom;              // Display of the current zoom level

    /**
     * Index into myZoom. Only index 1 up to the last index are zoom steps; index 0 is the extra
     * "100 %" entry at the top.
     */
    private int          scale_index  = 0;    // The index of the current zoom level
    /**
     * Set while the list is built. With the loop below it comes out as 21, the entry where the
     * step reaches 100.
     */
    private int          default_index = 0;   // The index of the 100% zoom level

    private ERMod        owner;               // The owning application
    private Statusbar    statusbarLink;       // The status bar

    private Toolkit      cursorToolkit;

    private JButton      pButton;             // The 'plus' icon button
    private JButton      mButton;             // The 'minus' icon button
    private JButton      myButton;

    private JToggleButton lastButton;         // The last pressed toggle button

    private JToggleButton pointerButton;      // The 'pointer' toggle button
    private JToggleButton entityButton;       // The 'entity' toggle button
    private JToggleButton triangleButton;     // The 'triangle' toggle button
    private JToggleButton diamondButton;      // The 'diamond' toggle button
    private JToggleButton circleButton;       // The 'circle' toggle button
    private JToggleButton relationButton;     // The 'line' toggle button
    private JToggleButton textButton;         // The 'text' toggle button

    private JButton      openButton;          // The 'open' button
    private JButton      saveButton;          // The 'save' button
    private JButton      printButton;         // The 'print' button
    private JButton      undoButton;          // The 'undo' button
    private JButton      redoButton;          // The 'redo' button
    private JButton      editButton;          // The 'edit' button

    /**
     * Builds the buttons in display order. setEnabledAll relies on the open button having the
     * action command "open" so it can leave it enabled.
     */
    public Toolbar(Statusbar statusbarLink,Menubar menubar,ERMod owner)
    {

        /**
         * Creates the toolbar
         */

        this.owner=owner;

        this.menubar=menubar;

        this.statusbarLink=statusbarLink;

        // Create the open button

        openButton=new JButton(new ImageIcon(this.getClass().getResource("images/opent.gif")));
        openButton.setActionCommand("open");
        openButton.setToolTipText("Open ER-model");
        openButton.addActionListener(this);
        this.add(openButton);

        // Create the save button

        saveButton=new JButton(new ImageIcon(this.getClass().getResource("images/savet.gif")));
        saveButton.setActionCommand("save");
        saveButton.setToolTipText("Save ER-model");
        saveButton.addActionListener(this);
        this.add(saveButton);

        // Create the print button

        printButton=new JButton(new ImageIcon(this.getClass().getResource("images/printt.gif")));
        printButton.setActionCommand("print");
        printButton.setToolTipText("Print ER-model");
        printButton.addActionListener(this);
        this.add(printButton);

        //  Add a space

        this.addSeparator(); // Adds space

        // Create the minus (zoom out) button

        mButton=new JButton(new ImageIcon(this.getClass().getResource("images/minus.gif")));
        mButton.setActionCommand("minus");
        mButton.setToolTipText("Zoom out");
        mButton.addActionListener(this);
        this.add(mButton);

        // Populate the zoom combo box

        Vector         zoomVector = new Vector();
        double         count;
        String         theText;
        int            add_index = 1;

        zoomVector.add("100 %");

        // The step is a hair under 0.1 so count stays just above each decimal value; with an exact
        // 0.1, drift could leave values like 2.8999999 that the cast truncates to 280. This yields
        // 29 entries from 300 % down to 20 % (after 28 steps count is about 0.20000014, still >=
        // 0.2), so the box holds 30 items.
        for(count=Diagram.MAX_SCALE;count>=Diagram.MIN_SCALE;count=count-(Diagram.SCALE_STEP-0.000000005))
        {
            // Truncates to whole tens: 2.9000001 becomes 29, then 290.
            theText=Integer.toString((int)(count*10.0)*10);

            zoomVector.add(theText+" %");
            // Only the loop's own "100" is recorded; the index 0 entry is not counted because
            // add_index starts at 1.
            if(theText.equals("100"))
            {
                scale_index=add_index;
                default_index=add_index;
            }
            add_index++;
        }

        myZoom=new JComboBox(zoomVector);
        myZoom.setActionCommand("combo");
        myZoom.setBackground(mButton.getBackground());
        myZoom.setToolTipText("Shows and lets you set zoom level");
        // Caps the size so the toolbar layout does not stretch the box across the spare width.
        myZoom.setMaximumSize(new Dimension(65,40));
        myZoom.addActionListener(this);
        this.add(myZoom);

        // Create the plus (zoom in) button

        pButton=new JButton(new ImageIcon(this.getClass().getResource("images/plus.gif")));
        pButton.setActionCommand("pluss");
        pButton.setToolTipText("Zooms in");
        pButton.addActionListener(this);
        this.add(pButton);

        //  Add a space

        this.addSeparator(); // Adds space


        // Create the undo button

        undoButton=new JButton(new ImageIcon(this.getClass().getResource("images/undot.gif")));
        undoButton.setActionCommand("undo");
        undoButton.setToolTipText("Undo");
        undoButton.addActionListener(this);
        this.add(undoButton);

        // Create the redo button

        redoButton=new JButton(new ImageIcon(this.getClass().getResource("images/redot.gif")));
        redoButton.setActionCommand("redo");
        redoButton.setToolTipText("Redo");
        redoButton.addActionListener(this);
        this.add(redoButton);

        //  Add a space

        this.addSeparator(); // Adds space

        // Make the pointer button a toggle button

        pointerButton=new JToggleButton(new ImageIcon(this.getClass().getResource("images/pointer.gif")));
        pointerButton.setActionCommand("pointer");
        pointerButton.setToolTipText("Object selector");
        pointerButton.addActionListener(this);
        this.add(pointerButton);

        //  Add a space

        this.addSeparator(); // Adds space

        // Create the edit button

        editButton=new JButton(new ImageIcon(this.getClass().getResource("images/editt.gif")));
        editButton.setActionCommand("edit");
        editButton.setToolTipText("Edit current object");
        editButton.addActionListener(this);
        this.add(editButton);

        this.addSeparator(); // Adds space


        // Make the entity button a toggle button

        entityButton=new JToggleButton(new ImageIcon(this.getClass().getResource("images/entity.gif")));
        entityButton.setActionCommand("entity");
        entityButton.setToolTipText("Add entity");
        entityButton.addActionListener(this);
        this.add(entityButton);

        // Make the diamond button a toggle button

        diamondButton=new JToggleButton(new ImageIcon(this.getClass().getResource("images/diamond.gif")));
        diamondButton.setActionCommand("diamond");
        diamondButton.setToolTipText("Add diamond");
        diamondButton.addActionListener(this);
        this.add(diamondButton);

        // Make the triangle button a toggle button

        triangleButton=new JToggleButton(new ImageIcon(this.getClass().getResource("images/triangle.gif")));
        triangleButton.setActionCommand("triangle");
        triangleButton.setToolTipText("Add triangle");
        triangleButton.addActionListener(this);
        this.add(triangleButton);

        // Make the circle button a toggle button

        circleButton=new JToggleButton(new ImageIcon(this.getClass().getResource("images/circle.gif")));
        circleButton.setActionCommand("circle");
        circleButton.setToolTipText("Add circle");
        circleButton.addActionListener(this);
        this.add(circleButton);

        // Make the relation button a toggle button

        relationButton=new JToggleButton(new ImageIcon(this.getClass().getResource("images/line.gif")));
        relationButton.setActionCommand("line");
        relationButton.setToolTipText("Add a relationship between two objects");
        relationButton.addActionListener(this);
        this.add(relationButton);

        // Make the text button a toggle button

        textButton=new JToggleButton(new ImageIcon(this.getClass().getResource("images/text.gif")));
        textButton.setActionCommand("text");
        textButton.setToolTipText("Add free text");
        textButton.addActionListener(this);
        this.add(textButton);

        this.setFloatable(false);

        // Select the pointer button

        pointerButton.setSelected(true);
    }

    /**
     * Every button and the zoom box land here. All tool toggles are cleared first and the matching
     * branch reselects its own, so at most one tool stays pressed; the other commands fall back to
     * the pointer. The diagram field is used unchecked by the zoom, tool and edit commands, so
     * setEnabledAll must have supplied one first.
     */
    public void actionPerformed(ActionEvent e)
    {

        /**
         * This is what happens when a user goes and clicks on some button or edits the zoom level box
         */
        double zoom;

        // Makes sure everybody gets released

        if(lastButton==null)
        {
            // The first event seen selects the pointer and seeds lastButton. lastButton is only
            // ever set to a toggle button afterwards, so this runs once.
            pointerButton.setSelected(true);
            lastButton=pointerButton;
        }
        else
        {
            pointerButton.setSelected(false);
        }

        entityButton.setSelected(false);
        triangleButton.setSelected(false);
        diamondButton.setSelected(false);
        circleButton.setSelected(false);
        relationButton.setSelected(false);
        textButton.setSelected(false);

        // An armed tool is disarmed with its button; a tool command arms its own again below

        if(diagram!=null && diagram.getInsert_Object()!=Diagram.NOTHING && diagram.getInsert_Object()!=Diagram.MARKING)
        {
            diagram.setInsertType(Diagram.NOTHING,pointerButton,pointerButton);
        }

        // Get the command of the event

        String theCommand=(e.getActionCommand());

        // Reset the status bar

        statusbarLink.setStatusText(" :: Right-click the mouse for more menus");

        // Did the user press the plus button on the view?

        if(theCommand.equals("pluss"))
        {
            // Plus moves toward index 1 (300 %). Index 0 is the duplicate entry, so stepping onto
            // it is undone and plus is disabled.
            scale_index--;

            if(scale_index==0)
            {
                pButton.setEnabled(false);
                scale_index=1;
            }
            mButton.setEnabled(true);

            // Inverse of the list builder: index 1 gives 3.0, index 21 about 1.0000001, index 29
            // about 0.20000014.
            zoom=Diagram.MAX_SCALE-((Diagram.SCALE_STEP-0.000000005)*(scale_index-1));

            diagram.setScale(zoom);


            myZoom.setSelectedIndex(scale_index);
            statusbarLink.setStatusText(" :: Zoom level changed to "+myZoom.getSelectedItem());
            pointerButton.setSelected(true);
        } else
            // Did the user press the minus button on the view

            if(theCommand.equals("minus"))
            {
                // Minus moves toward the last index (20 %). The button is disabled on reaching it,
                // which keeps the index inside the list.
                scale_index++;
                if(scale_index==myZoom.getItemCount()-1)
                {
                    mButton.setEnabled(false);
                }
                pButton.setEnabled(true);

                zoom=Diagram.MAX_SCALE-((Diagram.SCALE_STEP-0.000000005)*(scale_index-1));

                diagram.setScale(zoom);

                myZoom.setSelectedIndex(scale_index);
                statusbarLink.setStatusText(" :: Zoom level changed to "+myZoom.getSelectedItem());
                pointerButton.setSelected(true);
            } else
                // Did the user press the pointer button?

                if(theCommand.equals("pointer"))
                {
                    statusbarLink.setStatusText(" :: Right-click the mouse for more menus, left-click and drag or hold CTRL to select multiple objects");
                    // The cast assumes the event came from a toggle button. Each tool branch
                    // passes its own type number together with the pointer button.
                    diagram.setInsertType(Diagram.NOTHING,(JToggleButton)e.getSource(),pointerButton);
                    pointerButton.setSelected(true);
                } else
                    // Did the user press the entity button?

                    if(theCommand.equals("entity"))
                    {
                        statusbarLink.setStatusText(" :: Place the new entity with a mouse-click");
                        diagram.setInsertType(Diagram.ENTITY,(JToggleButton)e.getSource(),pointerButton);
                        entityButton.setSelected(true);
                    } else

                        // Did the user press the diamond button?

                        if(theCommand.equals("diamond"))
                        {
                            statusbarLink.setStatusText(" :: Place the new diamond with a mouse-click");
                            diagram.setInsertType(Diagram.DIAMOND,(JToggleButton)e.getSource(),pointerButton);
                            diamondButton.setSelected(true);
                        } else
                            // Did the user press the triangle button?

                            if(theCommand.equals("triangle"))
                            {
                                statusbarLink.setStatusText(" :: Place the new triangle with a mouse-click");
                                diagram.setInsertType(Diagram.TRIANGLE,(JToggleButton)e.getSource(),pointerButton);
                                triangleButton.setSelected(true);
                            } else
                                // Did the user press the circle button?

                                if(theCommand.equals("circle"))
                                {
                                    statusbarLink.setStatusText(" :: Place the new circle with a mouse-click");
                                    diagram.setInsertType(Diagram.CIRCLE,(JToggleButton)e.getSource(),pointerButton);
                                    circleButton.setSelected(true);
                                } else
                                    // Did the user press the relation button?

                                    if(theCommand.equals("line"))
                                    {
                                        statusbarLink.setStatusText(" :: Click on the two objects you want to connect");
                                        diagram.setInsertType(Diagram.LINE,(JToggleButton)e.getSource(),pointerButton);
                                        relationButton.setSelected(true);
                                    } else
                                        // Did the user press the arrow button?

                                        if(theCommand.equals("arrow"))
                                        {
                                            statusbarLink.setStatusText(" :: Place the arrow where you want it");
                                            diagram.setInsertType(Diagram.ARROW,(JToggleButton)e.getSource(),pointerButton);
                                        } else
                                            // Did the user press the text button?

                                            if(theCommand.equals("text"))
                                            {
                                                statusbarLink.setStatusText(" :: Place the text where you want it");
                                                diagram.setInsertType(Diagram.TEXT,(JToggleButton)e.getSource(),pointerButton);
                                                textButton.setSelected(true);
                                            } else
                                                // Did the user enter a new zoom level?

                                                if(theCommand.equals("combo"))
                                                {
                                                    // Picking the top "100 %" entry maps to
                                                    // default_index so the formula below gets a real
                                                    // step. The plus and minus states are then rebuilt
                                                    // from scratch for the new position.
                                                    scale_index=myZoom.getSelectedIndex();

                                                    if(scale_index==0)
                                                    {
                                                        scale_index=default_index;
                                                    }

                                                    mButton.setEnabled(true);
                                                    pButton.setEnabled(true);
                                                    if(scale_index==myZoom.getItemCount()-1)
                                                    {
                                                        mButton.setEnabled(false);
                                                    } else
                                                        if(scale_index==1)
                                                        {
                                                            pButton.setEnabled(false);
                                                        }

                                                    zoom=Diagram.MAX_SCALE-((Diagram.SCALE_STEP-0.000000005)*(scale_index-1));

                                                    diagram.setScale(zoom);

                                                    // Moves the visible selection off index 0 onto the
                                                    // matching step.
                                                    myZoom.setSelectedIndex(scale_index);
                                                    statusbarLink.setStatusText(" :: Zoom level changed to "+myZoom.getSelectedItem());
                                                    pointerButton.setSelected(true);
                                                } else
                                                    // Was the open button pressed?

                                                    if(theCommand.equals("open"))
                                                    {
                                                        menubar.open();
                                                        pointerButton.setSelected(true);
                                                        statusbarLink.setStatusText(" :: Select diagram to open");
                                                    } else
                                                        // Was the save button pressed?

                                                        if(theCommand.equals("save"))
                                                        {
                                                            menubar.save();
                                                            pointerButton.setSelected(true);
                                                            statusbarLink.setStatusText(" :: Lets you save the current diagram");
                                                        } else

                                                            // Was the print button pressed?
                                                            if(theCommand.equals("print"))
                                                            {
                                                                // Only construction happens here; the object is not
                                                                // kept.
                                                                new PrintThread(owner);
                                                                pointerButton.setSelected(true);
                                                                statusbarLink.setStatusText(" :: Lets you print the current diagram");
                                                            } else
                                                                // Was the undo button pressed?
                                                                if(theCommand.equals("undo"))
                                                                {
                                                                    LoggingSystem.undo();
                                                                    pointerButton.setSelected(true);
                                                                    statusbarLink.setStatusText(" :: Removed the previous change from the diagram");
                                                                }
                                                                else
                                                                    // Was the redo button pressed?
                                                                    if(theCommand.equals("redo"))
                                                                    {
                                                                        LoggingSystem.redo();
                                                                        pointerButton.setSelected(true);
                                                                        statusbarLink.setStatusText(" :: Added the previous change to the diagram");
                                                                    }
                                                                    else
                                                                        if(theCommand.equals("edit"))
                                                                        {
                                                                            diagram.editObject();
                                                                            pointerButton.setSelected(true);
                                                                            statusbarLink.setStatusText(" :: Lets you edit the properties for the selected object (one object)");
                                                                        }

        // Remember the last pressed toggle button

        if(e.getSource() instanceof JToggleButton)
        {
            // Only toggle sources are remembered, so lastButton never returns to null.
            lastButton=(JToggleButton)e.getSource();
        }
    }

    public void setEdit(boolean active)
    {

        /**
         * This enables or disables the edit button
         */


        editButton.setEnabled(active);
    }

    public void setUndo(boolean active)
    {

        /**
         * This enables or disables the undo button
         */


        undoButton.setEnabled(active);
    }

    public void setRedo(boolean active)
    {

        /**
         * This enables or disables the redo button
         */


        redoButton.setEnabled(active);
    }

    /**
     * This is the only place the diagram field is set. With null the zoom box selection is left as
     * it is.
     */
    public void setEnabledAll(Diagram diagram,boolean active)
    {
        /**
         * This enables or disables all components except the open button
         */

        // Store the diagram

        this.diagram=diagram;

        int i=0;
        Component aComponent=null;

        // Enable or disable each component individually

        while((aComponent=getComponentAtIndex(i++))!=null)
        {
            if(aComponent instanceof JButton)
            {
                // The open button is skipped so a file can always be opened, even with everything
                // else disabled.
                if(((JButton)aComponent).getActionCommand().equals("open"))
                {
                    continue;
                }
            }
            aComponent.setEnabled(active);
        }

        if(this.diagram!=null)
        {
            // Select the diagram's current zoom level, which also sets the minus and plus states

            resetZoomIndex();

            // These checks come after the loop because the loop would otherwise re-enable the
            // buttons. Edit needs a dragObject, and undo and redo need a modified diagram.
            if(this.diagram.dragObject==null)
            {
                editButton.setEnabled(false);
            }

            if(!this.diagram.isModified())
            {
                undoButton.setEnabled(false);
                redoButton.setEnabled(false);
            }

        }
    }

    /**
     * The first match wins, so a scale of 1.0 selects the top "100 %" entry (index 0), not index
     * 21. A scale with no listed value, such as 1.05, leaves the selection unchanged. scale_index
     * is not updated here.
     */
    private void resetZoomIndex()
    {

        /**
         * Selects the zoom box entry matching the diagram's scale
         */


        for(int i=0;i<myZoom.getItemCount();i++)
        {
            String zoomString=(String)myZoom.getItemAt(i);

            // Drops the trailing " %" (two characters) before parsing, so every entry must end
            // that way. Example: a scale of 0.5 rounds to 50 and matches "50 %".
            if(Integer.parseInt(zoomString.substring(0,zoomString.length()-2))==(int)Math.round(diagram.getScale()*100))
            {
                myZoom.setSelectedIndex(i);
                break;
            }
        }
    }
}

/*
 * Builds the application's menu bar and routes every menu command to diagram, file, export and
 * help handling. The constructor fills the File, Edit, View, Options and Help menus from the label
 * arrays. It registers this object as the listener on each item, so actionPerformed tells commands
 * apart by comparing the action command with those same strings. File handlers ask the owning
 * window for the active diagram, use DiagramLoadStore for reading, writing and image export, and
 * keep LoggingSystem's undo log and the diagram's modified flag in step. The toolbar and diagram
 * links must be set through their setters before undo/redo state or Edit commands are used. The
 * mouse and key listeners only serve the Help and About dialogs, closing the dialog held in
 * myDialog.
 */
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * <em>Menubar</em> is the menu bar in the top of ER-mod.
 */
public class Menubar extends JMenuBar implements ActionListener, MouseListener, KeyListener{
	/** Constant value for copying only */
	public final static int COPY = 0;
	/** Constant value for copying and removing */
	public final static int CUT  = 1;

	/**
	 * The menus are kept as fields because setEnabledDiagramRelatedItems and the undo/redo setters
	 * reach their items after construction.
	 */
	private JMenu filMenu, editMenu, viewMenu, optionsMenu, helpMenu, subMenu;
	/**
	 * Reused as a scratch reference while the constructor creates each item; after construction it
	 * just points at the last item added.
	 */
	private JMenuItem menuItem;
	/**
	 * Prefixed to the Export submenu label and to the unused Import label;
	 * setEnabledDiagramRelatedItems trims it off before comparing texts.
	 */
	private String bildeplass = "       ";
	/**
	 * Each string is both an item's label and, as the default action command, the key
	 * actionPerformed matches, so editing one changes both; index 0 is the menu title and is never
	 * matched as a command.
	 */
	private String[] fileM = 
			{"File","New...","Open...","Save...","Save as...","Close",(bildeplass)+"Import...","Export...","Print...","Exit", "Image as JPG", "Image as PNG", "ER->MySQL", "Image as GIF"};
	/**
	 * Undo and Redo are added first, so they end up at item indexes 0 and 1, which setEnabledUndo
	 * and setEnabledRedo depend on.
	 */
	private String[] editM = 
			{"Edit","Undo","Redo","Copy","Cut","Paste","Delete","Clear"};
	private String[] viewM = 
			{"View","Statusbar"};
	private String[] optionsM = 
			{"Options", "Configure"};
	private String[] helpM = 
			{"Help","Help","About ER-mod"};

	/**
	 * Source of the active diagram, the parent for every dialog, and the reference frame for
	 * centring them.
	 */
	private ERMod owner;
	private Toolbar toolbar;
	private Diagram diagramLink;
	private Statusbar statusbarLink;
	/**
	 * Holds the most recent Help or About dialog so that the OK button, a double-click on a link
	 * label, or Escape/Enter can dispose it from other listener methods.
	 */
	private JDialog myDialog;

	/**
	 * the constructor adds all menus and buttons
	 */
	public Menubar(ERMod owner, Statusbar statusbarLink) {
		// Both links are needed at once: owner by every file command and dialog, statusbarLink by
		// the View toggle.
		this.owner = owner;
		this.statusbarLink = statusbarLink;

		//Build the File menu
		filMenu = new JMenu(fileM[0]);
		filMenu.setMnemonic(KeyEvent.VK_F);

		//Build the Edit menu
		editMenu = new JMenu(editM[0]);
		editMenu.setMnemonic(KeyEvent.VK_E);

		//Build the View menu
		viewMenu = new JMenu(viewM[0]);
		viewMenu.setMnemonic(KeyEvent.VK_V);

		//Build the Options menu
		optionsMenu = new JMenu(optionsM[0]);
		optionsMenu.setMnemonic(KeyEvent.VK_O);

		//Build the Help menu
		helpMenu = new JMenu(helpM[0]);
		helpMenu.setMnemonic(KeyEvent.VK_H);

		//Adding the menus to the menu bar
		add(filMenu);  
		add(editMenu); 
		add(viewMenu);
		add(optionsMenu);
		add(helpMenu);

		//Adding the menu items to the File menu
		menuItem = new JMenuItem(fileM[1], new ImageIcon(getClass().getResource("images/new.gif")));
		// Every item gets this object as listener, so adding an item without a matching branch in
		// actionPerformed leaves it doing nothing.
		menuItem.addActionListener(this);
		filMenu.add(menuItem);
		menuItem = new JMenuItem(fileM[2], new ImageIcon(getClass().getResource("images/open.gif")));
		menuItem.addActionListener(this);
		filMenu.add(menuItem);
		menuItem = new JMenuItem(fileM[3], new ImageIcon(getClass().getResource("images/save.gif")));
		menuItem.addActionListener(this);
		// Ctrl+S fires the same action as clicking Save..., so it runs save(), which falls back to
		// Save As when the diagram has no file name yet.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
		filMenu.add(menuItem);
		menuItem = new JMenuItem(fileM[4], new ImageIcon(getClass().getResource("images/saveas.gif")));
		menuItem.addActionListener(this);
		filMenu.add(menuItem);
		menuItem = new JMenuItem(fileM[5], new ImageIcon(getClass().getResource("images/close.gif")));
		menuItem.addActionListener(this);
		filMenu.add(menuItem);

		// - Submeny "Eksporter til..."
		subMenu = new JMenu(bildeplass + fileM[7]);

		//adding the menu items to the export sub-menu

		menuItem = new JMenuItem(fileM[11]);
		// The export submenu lists PNG before JPG; actionPerformed dispatches on the label, not on
		// position, so the order here is free.
		menuItem.addActionListener(this);
		subMenu.add(menuItem);

		menuItem = new JMenuItem(fileM[10]);
		menuItem.addActionListener(this);
		subMenu.add(menuItem);

		// The submenu is added as an item of the File menu, so filMenu.getItem returns it and its
		// trimmed text "Export..." can be enabled like any other item.
		filMenu.add(subMenu);
		filMenu.addSeparator();
		menuItem = new JMenuItem(fileM[8], new ImageIcon(getClass().getResource("images/print.gif")));
		menuItem.addActionListener(this);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
		filMenu.add(menuItem);
		filMenu.addSeparator();
		// Alt+F4 is bound as an accelerator, so it goes through actionPerformed and owner.exit()
		// like the menu item.
		menuItem = new JMenuItem(fileM[9], new ImageIcon(getClass().getResource("images/empty.gif")));
		menuItem.addActionListener(this);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
		filMenu.add(menuItem);

		//Adding the menu items to the Edit menu
		menuItem = new JMenuItem(editM[1], new ImageIcon(getClass().getResource("images/undo.gif")));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
		menuItem.addActionListener(this);
		editMenu.add(menuItem);
		menuItem = new JMenuItem(editM[2], new ImageIcon(getClass().getResource("images/redo.gif")));
		menuItem.addActionListener(this);
		editMenu.add(menuItem);
		menuItem = new JMenuItem(editM[3], new ImageIcon(getClass().getResource("images/copy.gif")));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
		menuItem.addActionListener(this);
		editMenu.add(menuItem);
		menuItem = new JMenuItem(editM[4], new ImageIcon(getClass().getResource("images/cut.gif")));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
		menuItem.addActionListener(this);
		editMenu.add(menuItem);
		menuItem = new JMenuItem(editM[5], new ImageIcon(getClass().getResource("images/paste.gif")));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
		menuItem.addActionListener(this);
		editMenu.add(menuItem);
		menuItem = new JMenuItem(editM[6], new ImageIcon(getClass().getResource("images/delete.gif")));
		// Delete has no modifier (0), so the key acts whenever the menu bar's window handles the
		// keystroke.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		menuItem.addActionListener(this);
		editMenu.add(menuItem);
		menuItem = new JMenuItem(editM[7], new ImageIcon(getClass().getResource("images/clear.gif")));
		menuItem.addActionListener(this);
		editMenu.add(menuItem);

		//Adding menu items to the View menu
		boolean booleanValue = Boolean.valueOf(Settings.getSetting("show_statusbar")).booleanValue();		
		// Boolean.valueOf returns true only for "true" in any case, so a missing setting (null) or
		// any other text starts the item unchecked.
		menuItem = new JCheckBoxMenuItem(viewM[1], booleanValue);
		menuItem.addActionListener(this);
		viewMenu.add(menuItem);

		//Adding menu items to the Options menu
		menuItem = new JMenuItem(optionsM[1]);
		menuItem.addActionListener(this);
		// Ctrl+O opens the options dialog here, not a file.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
		optionsMenu.add(menuItem);


		//Adding the menu items to the Help menu
		menuItem = new JMenuItem(helpM[1], new ImageIcon(getClass().getResource("images/quiz.gif")));
		menuItem.addActionListener(this);
		helpMenu.add(menuItem);
		menuItem = new JMenuItem(helpM[2], new ImageIcon(getClass().getResource("images/info.gif")));
		menuItem.addActionListener(this);
		helpMenu.add(menuItem);
	}

	/**
	 *sets the toolbar link
	 */
	public void setToolbar(Toolbar toolbar) {
		// Required before setEnabledUndo, setEnabledRedo or any command that builds a
		// DiagramLoadStore or NewDiagramDialog, all of which pass or call the toolbar.
		this.toolbar = toolbar;
	}

	/**
	 *sets the diagram link
	 */
	public void setDiagram(Diagram diagramLink) {
		// Edit commands call straight into this link, so it must be set before Copy, Cut, Paste,
		// Delete or Clear are chosen.
		this.diagramLink = diagramLink;
	}

	/**
	 * sets enabled buttons
	 * @param enabled
	 */
	public void setEnabledDiagramRelatedItems(boolean enabled) {
		// File items are matched by text rather than index; getItem returns null for separators,
		// hence the null check.
		for (int i=0; i < filMenu.getItemCount(); i++) {
			JMenuItem item = filMenu.getItem(i);
			if (item != null) {
				// Trimming turns the submenu label, seven spaces followed by "Export...", into
				// "Export..." so that it matches the list below.
				String s = item.getText().trim();
				if (s.equals("Save...") || s.equals("Save as...") || s.equals("Close") || s.equals("Import...") || s.equals("Export...") || s.equals("Print...")) {
					item.setEnabled(enabled);
				}
			}
		}
		// The whole Edit menu is switched at the menu level, which greys out all its items at
		// once.
		editMenu.setEnabled(enabled);
		for (int i=0; i < viewMenu.getItemCount(); i++) {
			JMenuItem item = viewMenu.getItem(i);
			if (item != null) {
				String s = item.getText().trim();
				if (s.equals("Page boundaries")) {
					item.setEnabled(enabled);
				}
			}
		}
	}

	/**
	 * sets the undo button
	 * @param enabled
	 */
	public void setEnabledUndo(boolean enabled) {
		// Undo is item 0 of the Edit menu; the toolbar's matching button is updated in the same
		// call so both stay in agreement.
		editMenu.getItem(0).setEnabled(enabled); toolbar.setUndo(enabled);
	}

	/**
	 * sets the redo button
	 * @param enabled
	 */
	public void setEnabledRedo(boolean enabled) {
		// Redo is item 1 of the Edit menu, mirrored on the toolbar the same way.
		editMenu.getItem(1).setEnabled(enabled); toolbar.setRedo(enabled);
	}

	/**
	 * Button actions
	 */
	public void actionPerformed(ActionEvent e) {
		// For menu items and the dialogs' OK buttons the action command is the component's text,
		// so the comparisons below are against the label strings and "OK".
		String cmd = e.getActionCommand();

		// options
		if (cmd.equals(optionsM[1])) {
			// The dialog is created for its side effect; no reference is kept.
			new OptionsDialog(owner);
		}


		// edit
		else if (cmd.equals(editM[1])) { //Undo
			LoggingSystem.undo();
		} else if (cmd.equals(editM[2])) { //Redo
			LoggingSystem.redo();
		} else if (cmd.equals(editM[3])) { //Copy
			// Copy leaves the diagram unchanged, so unlike Cut, Paste and Clear it adds no undo
			// log entry.
			diagramLink.copyObjects(COPY);
		} else if (cmd.equals(editM[4])) { //Cut
			diagramLink.copyObjects(CUT);
			// Logging after the change records the new diagram state as an undo step.
			LoggingSystem.log();
		} else if (cmd.equals(editM[5])) { //Paste
			diagramLink.pasteObjects();
			LoggingSystem.log();
		} else if (cmd.equals(editM[6])) { //Delete
			// Unlike Cut, Paste and Clear, no LoggingSystem.log() follows here.
			diagramLink.performDelete();
		} else if (cmd.equals(editM[7])) { //Clear
			diagramLink.clear();
			LoggingSystem.log();
		}

		// file
		else if (cmd.equals(fileM[1])) { //New
			// File commands below are matched by fileM index: 1 New, 10 JPG, 11 PNG, 12 the MySQL
			// label, 2 Open, 3 Save, 4 Save as, 5 Close, 9 Exit.
			newDiagram();
		}
		else if (cmd.equals(fileM[10])) {// image
			// JPG export; the MySQL label at index 12 also routes to this same JPEG export.
			export();
		}
		else if (cmd.equals(fileM[11])) {// image
			// PNG export uses its own chooser and file extension.
			exportAsPng();
		}
		else if (cmd.equals(fileM[12])) {//ER to MySQL
			export();
		}
		else if (cmd.equals(fileM[2])) { //Open
			open();
		}
		else if (cmd.equals(fileM[3])) { //Save
			save();
		}
		else if (cmd.equals(fileM[4])) { //Save as
			saveAs();
		}
		else if (cmd.equals(fileM[5])) { //Close
			close();
		} 

		else if (cmd.equals(viewM[1])) { 
			// The setting is written from the status bar's state after the toggle, so the next
			// start restores what the user last saw.
			statusbarLink.toggleVisible();
			Settings.setSetting("show_statusbar", Boolean.valueOf(statusbarLink.isVisible()).toString());
		}      


		else if (cmd.equals(fileM[9])) { //Exit
			// A RuntimeException thrown by owner.exit() is caught and ignored, and the command
			// simply ends.
			try { owner.exit(); } catch (RuntimeException we) {
			} 
		}

		//Help
		//----------------------------------------------------------------------------------
		else if (cmd.equals(helpM[1])) {
			// The dialog is modal, so setVisible below blocks until it is disposed by OK,
			// Escape/Enter or a double-click on a link label.
			myDialog = new JDialog(owner, "Help", true);

			// A null layout means every component is placed with setBounds in pixel coordinates.
			myDialog.getContentPane().setLayout(null);

			JLabel infoLabel2 = new JLabel(new ImageIcon(getClass().getResource("images/visualer.gif")));
			infoLabel2.setBounds(5, 5, 135, 210);
			myDialog.getContentPane().add(infoLabel2);

			JTextArea tittel = new JTextArea("A manual for this program\ncan be found at:\n");

			KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
			// Enter is bound to "none" in this ancestor input map, and the key listener added next
			// closes the dialog on Enter.
			tittel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter,"none");
			tittel.addKeyListener(this);
			tittel.setEditable(false);
			tittel.setBackground((new JButton()).getBackground());
			tittel.setBounds(150, 20, 170, 60);
			myDialog.getContentPane().add(tittel);

			JLabel infoLabel3 = new JLabel("English:");
			infoLabel3.setBounds(150, 90, 120, 20);
			myDialog.getContentPane().add(infoLabel3);

			ImageIcon image2 = new ImageIcon(getClass().getResource("images/enman.gif"));
			JLabel EnManual = new JLabel(image2);
			// The label's name carries the address that mouseClicked passes to an external command
			// on a double-click.
			EnManual.setName("http://www.software.example/en/manual.html");
			EnManual.addMouseListener(this);
			EnManual.setCursor(new Cursor(Cursor.HAND_CURSOR));
			EnManual.setBounds(150, 105, image2.getIconWidth(), 20);
			myDialog.getContentPane().add(EnManual);

			JLabel infoLabel4 = new JLabel("Norwegian:");
			infoLabel4.setBounds(150, 130, 120, 20);
			myDialog.getContentPane().add(infoLabel4);          

			ImageIcon image3 = new ImageIcon(getClass().getResource("images/noman.gif"));
			JLabel NoManual = new JLabel(image3);
			NoManual.setName("http://www.software.example/manual.html");
			NoManual.addMouseListener(this);
			NoManual.setCursor(new Cursor(Cursor.HAND_CURSOR));
			NoManual.setBounds(150, 145, image3.getIconWidth(), 20);
			myDialog.getContentPane().add(NoManual);

			JButton OK;
			OK = new JButton("OK");
			OK.addActionListener(this);
			OK.setBounds(160, 225, 80, 20);
			myDialog.getContentPane().add(OK);
			// Making OK the default button lets Enter trigger it, which reaches actionPerformed
			// with the command "OK" and disposes the dialog.
			myDialog.getRootPane().setDefaultButton(OK);
			OK.addKeyListener(this);

			myDialog.setSize(400, 285);
			myDialog.setModal(true);
			myDialog.setResizable(false);

			// Centres the dialog on the owner: an owner at x=100 and 800 wide gives 100+400-200 =
			// 300, half of the 400-pixel width to the left of centre.
			myDialog.setLocation(owner.getX()+owner.getWidth()/2-200, owner.getY()+owner.getHeight()/2-140);
			myDialog.setVisible(true);
			OK.grabFocus();
		}

		//About Visual ER - in Help
		//---------------------------------------------------------------------------------
		else if (cmd.equals(helpM[2])) {

			// Built the same way as the Help dialog, with its own size and text; OK, Escape/Enter
			// and link double-clicks close it through myDialog.
			myDialog = new JDialog(owner, "About Visual ER", true);

			myDialog.getContentPane().setLayout(null);

			JLabel infoLabel1 = new JLabel(new ImageIcon(getClass().getResource("images/visualer.gif")));
			infoLabel1.setBounds(5, 5, 135, 210);
			myDialog.getContentPane().add(infoLabel1);

			JTextArea tittel = new JTextArea();
			tittel.setFont(new Font("Arial", Font.BOLD, 12));
			tittel.append(" Visual ER v1.5 \n\n");				


			KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
			tittel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter,"none");
			tittel.addKeyListener(this);
			tittel.setEditable(false);
			tittel.setBackground((new JButton()).getBackground());
			tittel.setBounds(150, 10, 170, 20);
			myDialog.getContentPane().add(tittel);
			// Both text areas are unfocusable, so focus starts on a focusable component such as
			// OK, and Enter reaches the default button.
			tittel.setFocusable(false);

			JTextArea copyright = new JTextArea(" A Sample Works product\n developed by\n Jane Doe\n and\n John Roe\n\n Copyright (c) 2003");

			copyright.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter,"none");
			copyright.addKeyListener(this);
			copyright.setEditable(false);
			copyright.setBackground((new JButton()).getBackground());
			copyright.setBounds(150, 30, 180, 130);
			myDialog.getContentPane().add(copyright);
			copyright.setFocusable(false);


			ImageIcon image = new ImageIcon(getClass().getResource("images/homepage.gif"));
			JLabel hjepage = new JLabel(image);
			// The homepage label works like the manual labels: a double-click runs the external
			// command with its name.
			hjepage.setName("http://www.software.example/en/");
			hjepage.addMouseListener(this);
			hjepage.setCursor(new Cursor(Cursor.HAND_CURSOR));
			hjepage.setBounds(153, 175, image.getIconWidth(), 20);
			myDialog.getContentPane().add(hjepage);

			JButton OK = new JButton("OK");
			OK.addActionListener(this);
			OK.setBounds(140, 225, 80, 20);
			myDialog.getContentPane().add(OK);
			myDialog.getRootPane().setDefaultButton(OK);
			OK.addKeyListener(this);

			myDialog.setSize(360, 285);
			myDialog.setModal(true);
			myDialog.setResizable(false);
			// Centred the same way for the 360x285 size: the x offset is 180, half the width.
			myDialog.setLocation(owner.getX()+owner.getWidth()/2-180, owner.getY()+owner.getHeight()/2-145);
			myDialog.setVisible(true);
		}

		// Print is tested in a separate if rather than the else-if chain; it is reached only
		// because no earlier branch also matches its label.
		if (cmd.equals(fileM[8])) { //Print
			new PrintThread(owner);
		}

		// Every OK button in the Help and About dialogs sends "OK"; the null check covers an OK
		// event before any dialog was built.
		if (cmd.equals("OK") && myDialog != null) {
			myDialog.dispose();
		}
	}

	/**
	 * Opens a new ER-diagram
	 */
	private void newDiagram() {
		// With no active diagram there is nothing to save, so the warning is skipped and the
		// new-diagram dialog opens directly.
		Diagram diagram = owner.getActiveDiagram();
		if (diagram != null) {
			if (diagram.isModified()) {
				JOptionPane optionPane = new JOptionPane("The diagram is not saved!\nDo you want to save it?",
						JOptionPane.WARNING_MESSAGE,
						JOptionPane.YES_NO_CANCEL_OPTION);
				// createDialog returns a dialog whose chosen button is read back from
				// optionPane.getValue() after show() returns.
				JDialog dialog = optionPane.createDialog(this, "Warning");
				dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
				dialog.setModal(true);
				dialog.show();
				// Any value that is not an Integer, including null from closing the window, is
				// treated as cancel.
				if (optionPane.getValue() == null || !(optionPane.getValue() instanceof Integer)) { //Dialog closed
					return;
				}
				// Yes saves and continues to the new-diagram dialog only when the save went through,
				// No continues without saving, and Cancel or Escape (-1) returns.
				if ((Integer)optionPane.getValue() == JOptionPane.YES_OPTION) { //Save it
					save();
					// save() clears the modified flag only on success, so a still-modified diagram
					// means the save failed or was cancelled and New is abandoned.
					if (diagram.isModified()) return;
				} else if ((Integer)optionPane.getValue() != JOptionPane.NO_OPTION) { //Cancel
					return;
				}
			}
			// The old diagram's resize dialog is hidden before the replacement is created so it
			// does not stay on screen.
			diagram.hideResizeDialog();
		}
		// NewDiagramDialog is expected to install the new diagram itself; nothing is done with the
		// instance here.
		new NewDiagramDialog(owner, toolbar);
	}

	/**
	 * Opens a new ER-diagram file
	 */
	public void open() {
		// The save prompt only runs when a diagram is open and modified; otherwise the file
		// chooser appears at once.
		Diagram diagram = owner.getActiveDiagram();
		if (diagram != null && diagram.isModified()) {
			JOptionPane optionPane = new JOptionPane("The diagram is not saved!\nDo you want to save it?",
					JOptionPane.WARNING_MESSAGE,
					JOptionPane.YES_NO_CANCEL_OPTION);
			JDialog dialog = optionPane.createDialog(this, "Warning");
			dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
			dialog.setModal(true);
			dialog.show();
			// Yes saves and goes on only when the save went through, No goes on without saving,
			// and Cancel, Escape (-1) or a closed warning window returns.
			if (optionPane.getValue() != null && optionPane.getValue() instanceof Integer) {
				if ((Integer)optionPane.getValue() == JOptionPane.YES_OPTION) { //Save it
					save();
					if (diagram.isModified()) return;
				} else if ((Integer)optionPane.getValue() != JOptionPane.NO_OPTION) { //Cancel
					return;
				}
			} else return;
		}

		// The .erd filter is added alongside the default filter, so other files stay selectable
		// and are rejected after selection by endsWith.
		JFileChooser chooser = new JFileChooser();
		ErFileFilter erFilter = new ErFileFilter();
		erFilter.addExtension("erd");
		erFilter.setDescription("ER Diagram Files");
		chooser.addChoosableFileFilter(erFilter);
		// The chooser starts in the directory remembered from the last open; that setting is
		// written back at the end even when the dialog is cancelled.
		chooser.setCurrentDirectory(new File(Settings.getSetting("open_dialog_dir")));
		int result = chooser.showOpenDialog(owner);
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// The extension check ignores case through endsWith, so "Model.ERD" is accepted while
			// "Model.erd.bak" is not.
			if (file.exists() && endsWith(file, "erd")) {
				String fileName = file.getPath();
				// A null result from load is treated as a read failure and reported below; the
				// current diagram then stays active.
				DiagramLoadStore dataLoadLinkage = new DiagramLoadStore(owner, toolbar);
				Diagram diagram2 = dataLoadLinkage.load(fileName);
				if (diagram2 != null) {
					// The previous diagram's resize dialog is hidden only after the new diagram
					// loaded, so a failed load leaves the old one untouched.
					if (diagram != null) diagram.hideResizeDialog();
					diagram2.setFileName(fileName);
					owner.setDiagram(diagram2);
					// The undo log is reset only after the loaded diagram has been made active.
					LoggingSystem.clearLog();
					diagram2.setModified(false);
					
					// The warning only informs; the dialog's Yes/No answer is not read and the
					// load proceeds the same either way.
					if(diagram2.hasEqualIDs())
					{
						JOptionPane optionPane = new JOptionPane("This diagram contains potential internal conflicts, \n"
																	+"that may cause relations to be drawn incorrectly!\n"
																	+"This is due to an error in the first release of this program.\n\n"
																	+"The program tried to fix the problem:\n"
																	+"- Affected relations are marked in red\n"
																	+"- Save the new diagram to keep changes.\n"
																	+"- Open it again, and the red relations will be gone.\n"
																	+"If not all was fixed, delete the bad relations, and\n"
																	+"add new relations.\n\n"																	
																	+"We are sorry for this inconvenience.",
								JOptionPane.WARNING_MESSAGE,
								JOptionPane.YES_NO_OPTION);
						JDialog dialog = optionPane.createDialog(this, "Warning");
						dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
						dialog.setModal(true);
						dialog.show();						
						
					}					
					// The undo log's starting point is taken after the repair, so undo returns to
					// the repaired diagram.
					LoggingSystem.saveCurrentDiagram();
				} else {
					JOptionPane optionPane = new JOptionPane("Error reading diagram data from file.",
							JOptionPane.ERROR_MESSAGE,
							JOptionPane.YES_NO_OPTION);
					JDialog dialog = optionPane.createDialog(this, "Error");
					dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
					dialog.setModal(true);
					dialog.show();
				}
			} else {
				JOptionPane optionPane = new JOptionPane("File does not exist or wrong file extension.",
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.YES_NO_OPTION);
				JDialog dialog = optionPane.createDialog(this, "Error");
				dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
				dialog.setModal(true);
				dialog.show();
			}
		}
		// Runs whether the chooser was approved or cancelled, so the last browsed directory is
		// remembered in both cases.
		Settings.setSetting("open_dialog_dir", chooser.getCurrentDirectory().getAbsolutePath());		
	}

	/**
	 * closes the diagram
	 */
	private void close() {
		// The active diagram is used without a null check, so Close assumes a diagram is open.
		Diagram diagram = owner.getActiveDiagram();
		// An unmodified diagram closes without a prompt through the else branch.
		if (diagram.isModified()) {
			JOptionPane optionPane = new JOptionPane("The diagram is not saved!\nDo you want to save it?",
					JOptionPane.WARNING_MESSAGE,
					JOptionPane.YES_NO_CANCEL_OPTION);
			JDialog dialog = optionPane.createDialog(this, "Warning");
			dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
			dialog.setModal(true);
			dialog.show();
			if (optionPane.getValue() != null && optionPane.getValue() instanceof Integer) {
				if ((Integer)optionPane.getValue() == JOptionPane.YES_OPTION) { //Save it
					save();
					// The active diagram is cleared before its resize dialog is hidden. On Cancel,
					// when the warning window is closed, or when the save is cancelled or fails,
					// the diagram stays open.
					if (diagram.isModified()) return;
					owner.setDiagram(null);
					diagram.hideResizeDialog();
				} else if ((Integer)optionPane.getValue() == JOptionPane.NO_OPTION) { //Close anyway
					owner.setDiagram(null);
					diagram.hideResizeDialog();
				} else if ((Integer)optionPane.getValue() == JOptionPane.CANCEL_OPTION) { //Cancel
					return;
				}
			}
		} else {
			// Close clears the owner's diagram first and then hides the resize dialog, the same
			// order as the prompted branches.
			owner.setDiagram(null);
			diagram.hideResizeDialog();
		}
	}

	/**
	 * Exports the diagram as a JPEG image
	 */
	private void export() {
		// The .jpg filter is added alongside the default filter; a name without the extension is
		// completed below.
		JFileChooser chooser = new JFileChooser();			
		ErFileFilter erFilter = new ErFileFilter();
		erFilter.addExtension("jpg");
		erFilter.setDescription("JPEG image files");
		chooser.addChoosableFileFilter(erFilter);
		chooser.setDialogTitle("Export as image");
		// Export uses its own remembered directory, separate from the open and save-as ones, and
		// stores it only on approve.
		chooser.setCurrentDirectory(new File(Settings.getSetting("export_dialog_dir")));
		int result = chooser.showDialog(owner, "Export");
		if (result == JFileChooser.APPROVE_OPTION) {
			Settings.setSetting("export_dialog_dir", chooser.getCurrentDirectory().getAbsolutePath());			
			File file = chooser.getSelectedFile();
			String fileName = file.getPath();

			// The extension is appended when missing: "diagram" becomes "diagram.jpg", while
			// "diagram.JPG" is kept since endsWith ignores case.
			if (!endsWith(file, "jpg")) fileName = fileName + ".jpg";

			File file2 = new File(fileName);
			// A new file is exported without asking; No restarts the export through a recursive call.
			int fileOption = JOptionPane.YES_OPTION;
			// The existence test is made on the name after the extension was added, so "diagram"
			// is checked as "diagram.jpg".
			if (file2.exists()) {
				JOptionPane optionPane = new JOptionPane("The file "+file2.getName()+" already exists!\n"+
						"Pressing yes will overwrite the file.\n"+
						"Press no if you want to specify another filename",
						JOptionPane.WARNING_MESSAGE,
						JOptionPane.YES_NO_CANCEL_OPTION);
				JDialog dialog = optionPane.createDialog(this, "Warning");
				dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
				dialog.setModal(true);
				dialog.show();
				// A closed warning window leaves fileOption at YES_OPTION, so the file is
				// overwritten; an Escape value matches none of the branches and nothing is
				// exported.
				if (optionPane.getValue() != null && optionPane.getValue() instanceof Integer) {
					fileOption = (Integer)optionPane.getValue();
				}
			}

			if (fileOption == JOptionPane.YES_OPTION) {
				DiagramLoadStore dataLoadLinkage = new DiagramLoadStore(owner, toolbar);
				// A false result is reported as missing JPEG encoding support, the only failure
				// message this path shows.
				boolean ok = dataLoadLinkage.exportAsJPEG(fileName);
				if (!ok) {
					JOptionPane optionPane = new JOptionPane("Your system does not support encoding of JPEG images.\n" +
							"Operation aborted.",
							JOptionPane.WARNING_MESSAGE,
							JOptionPane.YES_NO_OPTION);
					JDialog dialog = optionPane.createDialog(this, "Warning");
					dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
					dialog.setModal(true);
					dialog.show();
				}
			} else if (fileOption == JOptionPane.NO_OPTION) {
				export();
			} else if (fileOption == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}
	}

	/**
	 * Exports as PNG image
	 */
	private void exportAsPng() {
		// Mirrors export() step for step but with PNG filter, extension and encoder; changes to
		// one usually need the same change in the other.
		JFileChooser chooser = new JFileChooser();			
		ErFileFilter erFilter = new ErFileFilter();
		erFilter.addExtension("png");
		erFilter.setDescription("PNG image files");
		chooser.addChoosableFileFilter(erFilter);
		chooser.setDialogTitle("Export as image");
		chooser.setCurrentDirectory(new File(Settings.getSetting("export_dialog_dir")));
		int result = chooser.showDialog(owner, "Export");
		if (result == JFileChooser.APPROVE_OPTION) {
			Settings.setSetting("export_dialog_dir", chooser.getCurrentDirectory().getAbsolutePath());
			File file = chooser.getSelectedFile();
			String fileName = file.getPath();

			// "diagram" becomes "diagram.png"; a name already ending in .png in any case is kept
			// as is.
			if (!endsWith(file, "png")) fileName = fileName + ".png";

			File file2 = new File(fileName);
			// A new file is exported without asking; No restarts the export through a recursive call.
			int fileOption = JOptionPane.YES_OPTION;
			if (file2.exists()) {
				JOptionPane optionPane = new JOptionPane("The file "+file2.getName()+" already exists!\n"+
						"Pressing yes will overwrite the file.\n"+
						"Press no if you want to specify another filename",
						JOptionPane.WARNING_MESSAGE,
						JOptionPane.YES_NO_CANCEL_OPTION);
				JDialog dialog = optionPane.createDialog(this, "Warning");
				dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
				dialog.setModal(true);
				dialog.show();
				if (optionPane.getValue() != null && optionPane.getValue() instanceof Integer) {
					fileOption = (Integer)optionPane.getValue();
				}
			}

			if (fileOption == JOptionPane.YES_OPTION) {
				DiagramLoadStore dataLoadLinkage = new DiagramLoadStore(owner, toolbar);
				// A false result is reported as missing PNG encoding support.
				boolean ok = dataLoadLinkage.exportAsPNG(fileName);
				if (!ok) {
					JOptionPane optionPane = new JOptionPane("Your system does not support encoding of PNG images.\n" +
							"Operation aborted.",
							JOptionPane.WARNING_MESSAGE,
							JOptionPane.YES_NO_OPTION);
					JDialog dialog = optionPane.createDialog(this, "Warning");
					dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
					dialog.setModal(true);
					dialog.show();
				}
			} else if (fileOption == JOptionPane.NO_OPTION) {
				exportAsPng();
			} else if (fileOption == JOptionPane.CANCEL_OPTION) {
				return;
			}
		}
	}

	/**
	 * Saves the diagram to disk
	 */
	public void save() {
		// The active diagram is used without a null check, so callers must only save while a
		// diagram is open.
		Diagram diagram = owner.getActiveDiagram();
		// A diagram that has never been saved has no file name and goes through saveAs() instead,
		// with its chooser and overwrite prompt.
		if (diagram.getFileName() != null) {
			DiagramLoadStore dataLoadLinkage = new DiagramLoadStore(owner, toolbar);
			// The store takes no file name here and is given only the owner and toolbar, so the
			// name already set on the diagram decides where it is written.
			boolean ok = dataLoadLinkage.save();
			if (ok) {
				diagram.setModified(false);
				// After a successful write the undo log is cleared and a fresh snapshot taken, so
				// undo cannot go back past the saved state.
				LoggingSystem.clearLog();
				LoggingSystem.saveCurrentDiagram();
			} else {
				JOptionPane optionPane = new JOptionPane("Error writing diagram data.",
						JOptionPane.ERROR_MESSAGE,
						JOptionPane.YES_NO_OPTION);
					JDialog dialog = optionPane.createDialog(this, "Error");
					dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
					dialog.setModal(true);
					dialog.show();
				}
		} else saveAs();
	}

	/**
	 * This method checks if <em>file</em> ends with <em>extension</em>.
	 * @param file the file to check.
	 * @param extension the file extension without <em>.</em>
	 * @return <i>true</i> if filename ends with <em>.extension</em>
	 */
	private boolean endsWith(File file, String extension) {
		// Lower-cases only the file name, not the extension, so the extension passed in must be
		// lower case: "A.PNG" with "png" gives true.
		return file.getName().toLowerCase().endsWith("." + extension);
	}

	/**
	 * Displays a save as dialog
	 */
	private void saveAs() {
		// Save As remembers its directory separately and stores it at the end whether or not a
		// file was written.
		JFileChooser chooser = new JFileChooser();
		ErFileFilter erFilter = new ErFileFilter();
		erFilter.addExtension("erd");
		erFilter.setDescription("ER Diagram Files");
		chooser.addChoosableFileFilter(erFilter);
		chooser.setDialogTitle("Save As");
		chooser.setCurrentDirectory(new File(Settings.getSetting("saveas_dialog_dir")));
		int result = chooser.showSaveDialog(owner);
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			String fileName = file.getPath();

			// "model" becomes "model.erd"; the overwrite check below is made on this completed
			// name.
			if (!endsWith(file, "erd")) fileName = fileName + ".erd";

			File file2 = new File(fileName);
			// A file that does not exist yet is written without asking.
			int fileOption = JOptionPane.YES_OPTION;
			if (file2.exists()) {
				JOptionPane optionPane = new JOptionPane("The file "+file2.getName()+" already exists!\n"+
						"Pressing yes will overwrite the file.\n"+
						"Press no if you want to specify another filename",
						JOptionPane.WARNING_MESSAGE,
						JOptionPane.YES_NO_CANCEL_OPTION);
				JDialog dialog = optionPane.createDialog(this, "Warning");
				dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
				dialog.setModal(true);
				dialog.show();
				if (optionPane.getValue() != null && optionPane.getValue() instanceof Integer) {
					fileOption = (Integer)optionPane.getValue();
				}
			}

			if (fileOption == JOptionPane.YES_OPTION) {
				Diagram diagram = owner.getActiveDiagram();
				DiagramLoadStore dataLoadLinkage = new DiagramLoadStore(owner, toolbar);
				// The old name is kept so a failed write can restore it; otherwise the diagram
				// would point at a file that was never written.
				String oldName = diagram.getFileName();
				// The name is set before the save call because the store call takes no name and
				// reads the diagram's file name.
				diagram.setFileName(fileName);
				boolean ok = dataLoadLinkage.save();
				if (ok) {
					diagram.setModified(false);
					// The window title is refreshed only after the write succeeded, so it shows
					// the new file name.
					owner.resetTitle();
					LoggingSystem.clearLog();
					LoggingSystem.saveCurrentDiagram();
				} else {
					// Restoring the old name leaves the diagram as it was before Save As, still
					// marked modified.
					diagram.setFileName(oldName);
					JOptionPane optionPane = new JOptionPane("Error writing diagram data.",
							JOptionPane.ERROR_MESSAGE,
							JOptionPane.YES_NO_OPTION);
						JDialog dialog = optionPane.createDialog(this, "Error");
						dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
						dialog.setModal(true);
						dialog.show();
					}
			} else if (fileOption == JOptionPane.NO_OPTION) {
				// No reopens the chooser through recursion; each nested call also records the
				// directory when it returns.
				saveAs();
			} else if (fileOption == JOptionPane.CANCEL_OPTION) {
				return;
			}			
		}
		// Also reached on Cancel or after a nested saveAs(), so the last browsed directory is
		// always saved.
		Settings.setSetting("saveas_dialog_dir", chooser.getCurrentDirectory().getAbsolutePath());
	}

	public void mousePressed(MouseEvent e) {
	}
	/**
	 * Only double-clicks act; single clicks on the link labels do nothing.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() >= 2) {
			try {
				JLabel label = (JLabel)e.getSource();
				// The source is cast to JLabel because only the link labels register this mouse
				// listener; its name is appended to the command string.
				Runtime.getRuntime().exec("explorer "+label.getName());
			} catch (Exception me) {
				JOptionPane optionPane = new JOptionPane("This feature only works in Microsoft Windows.",
						JOptionPane.INFORMATION_MESSAGE,
						JOptionPane.YES_NO_OPTION);
					JDialog dialog = optionPane.createDialog(this, "Error");
					dialog.setLocation(owner.getX()+owner.getWidth()/2-dialog.getWidth()/2, owner.getY()+owner.getHeight()/2-dialog.getHeight()/2);
					dialog.setModal(true);
					dialog.show();
				}
			// The Help or About dialog is disposed after the attempt, whether the command started
			// or the error message was shown.
			if (myDialog != null) myDialog.dispose();
		}
	}
	public void mouseReleased(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Registered on the dialogs' text areas and OK buttons, so Escape or Enter there disposes the
	 * open Help or About dialog.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if (myDialog != null) myDialog.dispose();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (myDialog != null) myDialog.dispose();
		}
	}
	public void keyTyped(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}
}

/*
 * Builds and runs the main window: settings are loaded from the working directory, then the status
 * bar, menu bar and toolbar are created and wired to one another, and a default diagram is
 * installed in the centre. setDiagram swaps the centre between a scrolling desktop for the current
 * diagram and an empty placeholder, enabling or disabling the diagram-related menu and toolbar
 * items to match and refreshing the title. exit, also called by the close box, asks to save a
 * modified diagram before ending the process.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.MatteBorder;

public class ERMod extends JFrame {
	private static final String version = "1.5";
	private static final String title = "Visual ER (c) 2004";
	/**
	 * The absolute path of an empty File is the current working directory, handed to Settings.init
	 * before any setting is read.
	 */
	private String classPath = (new File("")).getAbsolutePath();
	private Diagram diagram;
	private EmptyDiagram emptyDiagram;
	private JScrollPane diagramView;
	private Toolbar toolbar;
	public Statusbar statusbar;
	private Menubar menubar;
	private JPanel content;
	private DiagramDesktop desktop;
	
	public ERMod() {
		Settings.init(classPath);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {exit();}}
		);
		this.setTitle(title + " " + this.getVersion());
		// Settings come back as strings; a width or height that is not a whole number makes
		// Integer.valueOf throw NumberFormatException.
		int wid = Integer.valueOf(Settings.getSetting("window_width_pixels")).intValue();
		int hei = Integer.valueOf(Settings.getSetting("window_height_pixels")).intValue();
		this.setSize(wid, hei);
		// status bar
		statusbar = new Statusbar();
		// create a menu
		menubar = new Menubar(this, statusbar);
		this.setJMenuBar(menubar);
		// Create toolbar
		toolbar = new Toolbar(statusbar, menubar, this);
		// Set content		
		content = new JPanel(new BorderLayout());
		content.add(toolbar, BorderLayout.NORTH);
		content.add(statusbar, BorderLayout.SOUTH);
		
		// Boolean.valueOf yields true only for "true" in any letter case, so null or any other
		// value hides the status bar.
		boolean b = Boolean.valueOf(Settings.getSetting("show_statusbar")).booleanValue();
		statusbar.setVisible(b);

		this.getContentPane().add(content);
		// Center the window on the screen.
		Dimension dim = 
											Toolkit.getDefaultToolkit().getScreenSize();
		// E.g. a 1280x1024 screen and an 800x600 window give the location (240, 212).
		int w = (int) dim.getWidth() / 2;
		int h = (int) dim.getHeight() / 2;
		this.setLocation(w - this.getWidth() / 2, h - this.getHeight() / 2);
		diagram = new Diagram("Default", 800, 600, null, this, statusbar);
		LoggingSystem.init(this, menubar, toolbar);
		this.setDiagram(diagram);
		diagram.setToolbar(toolbar);
		menubar.setToolbar(toolbar);
		LoggingSystem.clearLog();
		LoggingSystem.saveCurrentDiagram();
		this.setVisible(true);
		// Maximising comes after the frame is shown, so the width and height from the settings
		// stay as the normal size.
		if (Boolean.valueOf(Settings.getSetting("window_maximized")).booleanValue()) {
			this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
	}
	
	public String getClassPath() {
		return classPath;
	}
	
	public String getVersion() {
		return version;
	}
	
	/**
	 * Only the current diagram view or placeholder is removed, matched by identity; the toolbar
	 * and status bar stay in content.
	 */
	private void removeDiagramComp() {
		Component[] comp = content.getComponents();
		for (int i=0; i < comp.length; i++) {
			if ((comp[i] == this.diagramView || comp[i] == this.emptyDiagram)) {
				content.remove(comp[i]);
			}
		}		
	}
	
	/**
	 * A null diagram shows the placeholder, disables diagram items and clears the log; otherwise a
	 * new desktop in a scroll pane fills the centre. The final validate re-lays out content after
	 * its children change.
	 */
	public void setDiagram(Diagram _diagram) {
		removeDiagramComp();
		
		diagram = _diagram;
		if (diagram != null) {
			desktop = new DiagramDesktop(this);
			diagramView = new JScrollPane(desktop, 
																		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
																		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
			desktop.setJViewport(this.diagramView.getViewport());
			content.add(diagramView, BorderLayout.CENTER);
			
			menubar.setDiagram(diagram);
			menubar.setEnabledDiagramRelatedItems(true);
			diagram.reloadPageFormat();
			toolbar.setEnabledAll(diagram, true);
		}
		else {
			emptyDiagram = new EmptyDiagram(this);
			content.add(emptyDiagram, BorderLayout.CENTER);
			menubar.setEnabledDiagramRelatedItems(false);
			toolbar.setEnabledAll(null, false);
			LoggingSystem.clearLog();
		}
		this.resetTitle();
		this.validate();
	}
	
	/**
	 * E.g. diagram "Default" saved as model.erd with unsaved changes gives "Visual ER (c) 2004 -
	 * Default - [model.erd*]"; unlike the constructor's title, the version is left out.
	 */
	public void resetTitle() {
		String tit = title;
		String file;
		String modify = "";
		if (diagram != null) {
			if ((file = diagram.getFileName()) != null) {
				file = (new File(file)).getName();
			}
			else file = "untitled";
			if (diagram.isModified()) modify = "*";
			tit += " - " + diagram.getName() + " - [" + file + modify + "]";
		}
		this.setTitle(tit);
	}

	public void updateScrollPane() {
		if (diagram != null) {
			this.diagramView.validate();
		}
		this.validate();
	}
	
	public Diagram getActiveDiagram() {
		return diagram;
	}
	
	public static void main(String[] args) {
	  new ERMod();
	}

	public void exit() {
		// With no diagram, or one that is not modified, the process ends at once without asking.
		if (diagram != null)
		if (diagram.isModified()) {
			JOptionPane pan = 
				new JOptionPane(
						"The diagram is not saved!\nDo you want to save it?", 
						JOptionPane.WARNING_MESSAGE, 
						JOptionPane.YES_NO_CANCEL_OPTION);
			JDialog dialog = pan.createDialog(this, "Warning");
			dialog.setLocation(this.getX() + this.getWidth()/2  - dialog.getWidth()/2, 
												 this.getY() + this.getHeight()/2 - dialog.getHeight()/2);
			dialog.setModal(true);
			dialog.show();
			// Yes (0) saves then exits, No (1) exits. Cancel (2), Escape (-1), a dialog closed
			// without a choice and a save that was cancelled or failed return.
			if (pan.getValue() != null && pan.getValue() instanceof Integer) {
				if (((Integer)pan.getValue()).intValue() == JOptionPane.YES_OPTION) {
					diagram.deleteCopy();
					menubar.save();
					if (diagram.isModified()) return;
				}
				else if (((Integer)pan.getValue()).intValue() != JOptionPane.NO_OPTION) return;
			} else return;
		}
		System.exit(0);
	}

	/**
	 * Centre placeholder shown while no diagram is open: an empty panel with a one-pixel gray
	 * border.
	 */
	static class EmptyDiagram extends JPanel {
		private final ERMod owner;

		public EmptyDiagram(ERMod _mod) {
			owner = _mod;
			setBorder(new MatteBorder(new Insets(1, 1, 1, 1), Color.gray));
		}
		
		public void paint(Graphics g) {
			super.paint(g);
		}
	}
}

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

// Logging system used for adding support for undo/redo functionality
// in ERMOD. It keeps logs of older and newer versions of the 
// entire program.

public class LoggingSystem {
    /**
     * Maximum number of undo steps kept. The oldest is dropped once there are 21.
     */
    private static int MAX_LOG_SIZE=20;
    private static ERMod ermod;
    private static Menubar menubar;
    private static Toolbar toolbar;

    /**
     * Undo stack, most recent state at index 0. next is the redo stack, with the same order.
     */
    private static ArrayList prev;
    private static ArrayList next;
    /**
     * Snapshot of the diagram as it is now shown. It is never on either stack.
     */
    private static byte[] current;
    
    // Initialize the logging system. ERMOD has only one
    // logging system, initialized once.
    // This method must be called first before any other public method
    // in the class can be invoked.
    public static void init(ERMod erm, Menubar m, Toolbar t) {
	toolbar=t;
	ermod=erm;
	menubar=m;

	// Also resets current to null, so saveCurrentDiagram must run before log(). Otherwise a null
	// snapshot is pushed and later undone.
	clearLog();
    }

    // Clear the previous log. This is happens every time a new
    // diagram is created or a new file opened/loaded.
    public static void clearLog() {
	prev=new ArrayList();
	next=new ArrayList();
	current=null;
    }

    // Save the current diagram to the log. This is called first
    // when the program has been just opened or a new diagram created.
    // The log then handels all other actions.
    public static void saveCurrentDiagram() {
	DiagramLoadStore dls=new DiagramLoadStore(ermod, toolbar);

	current=dls.saveAsByteArray();

	menubar.setEnabledUndo(false);
	menubar.setEnabledRedo(false);
    }

    // Save a log entry in the logging system.
    public static void log() {
	DiagramLoadStore dls=new DiagramLoadStore(ermod, toolbar);

	// Call after a change has been applied. The state before it (current) becomes the undo entry.
	byte[] diagram=dls.saveAsByteArray();
	next.clear(); // can not redo after new command.
	prev.add(0, current);
	
	menubar.setEnabledUndo(true);
	menubar.setEnabledRedo(false);

	if (prev.size()>MAX_LOG_SIZE)
	    prev.remove(MAX_LOG_SIZE);

	current=diagram;
    }

    // Load a diagram from a byte array. This is called to set the active
    // diagram to that in byte array diagram (called from undo and redo
    // only).
    private static void loadDiagram(byte[] diagram) {
	ByteArrayInputStream bais=new ByteArrayInputStream(diagram);
	BufferedInputStream br=new BufferedInputStream(bais);
	
	DiagramLoadStore dls=new DiagramLoadStore(ermod, toolbar);
	
	Diagram d=dls.load(br);

	if (d == null) // if loading failed, ignore.
	    return;

	// Keeps the user's zoom across undo and redo instead of using the stored scale.
	d.setScale(ermod.getActiveDiagram().getScale());
	d.setModified(true);
	// The replaced diagram's resize menu is closed, as New, Open and Close do.
	ermod.getActiveDiagram().hideResizeDialog();
	ermod.setDiagram(d);
    }


    // Undo the last action if there are any previous actions.
    public static void undo() {
	if (!prev.isEmpty()) {
	    // The shown state goes onto the redo stack before the older one replaces it.
	    next.add(0, current);
	    
	    current=(byte[])prev.remove(0); 
	    
	    loadDiagram(current);
	    menubar.setEnabledRedo(true);

	    if (prev.isEmpty())
		menubar.setEnabledUndo(false);
	}
    }

    // Redo the last undo action if there are any next actions.
    public static void redo() {
	if (!next.isEmpty()) {
	    prev.add(0, current);
	    
	    current=(byte[])next.remove(0);
	    loadDiagram(current);
	    menubar.setEnabledUndo(true);
	    
	    if (next.isEmpty())
		menubar.setEnabledRedo(false);
	}
    }
}

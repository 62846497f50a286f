import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

// A generic Message Box, which can have many different buttons.

// ErMessageBox is specifically built for ERMOD2, but can be rewritten to
// contain any number of buttons.

public class ErMessageBox extends JDialog implements ActionListener, KeyListener {
    /**
     * Button flags are distinct bits so they can be combined with |, e.g. YES|NO|CANCEL = 7.
     */
    public final static int YES = 1;
    public final static int NO = 2;
    public final static int CANCEL = 4;
    public final static int OK = 8;

    /**
     * Stays 0 until a button, or a window close that matches a flag, sets it.
     */
    int retValue;
    int buttons;

    // Message box that includes just the OK button.
    public ErMessageBox(JDialog parent, String title, String text) {
	// Modal, so show() below blocks until the box is disposed.
	super(parent, title, true);
	init(text, OK);


	// Runs after init() because pack() there sets the size used to centre the box. Parent at
	// x=100, width 400, box width 200 gives x = 100+200-100 = 200.
	setLocation(parent.getX()+parent.getWidth()/2-getWidth()/2,
		    parent.getY()+parent.getHeight()/2-getHeight()/2);

	// Only the OK-only constructors show the box themselves. With the other two the caller must
	// call show() and then read returnValue().
	show();
    }

    
    // Message box that includes just the OK button.
    public ErMessageBox(Frame parent, String title, String text) {
	super(parent, title, true);
	init(text, OK);


	setLocation(parent.getX()+parent.getWidth()/2-getWidth()/2,
		    parent.getY()+parent.getHeight()/2-getHeight()/2);

	show();
    }

    // Message box with the buttons specified by the buttons argument.
    public ErMessageBox(JDialog parent, String title, String text, int buttons) {
	super(parent, title, true);
	init(text, buttons);


	setLocation(parent.getX()+parent.getWidth()/2-getWidth()/2,
		    parent.getY()+parent.getHeight()/2-getHeight()/2);
    }

    // Message box with the buttons specified by the buttons argument.
    public ErMessageBox(Frame parent, String title, String text, int buttons) {
	super(parent, title, true);
	init(text, buttons);


	setLocation(parent.getX()+parent.getWidth()/2-getWidth()/2,
		    parent.getY()+parent.getHeight()/2-getHeight()/2);
    }


    private void init(String text, int buttons) {
	this.buttons=buttons;

	JPanel contents=new JPanel(new BorderLayout());
	JPanel textPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
	JTextArea tArea=new JTextArea(text);
	tArea.setFocusable(false);
	tArea.addKeyListener(this);

	tArea.setEditable(false);
	// Takes its colour from a fresh button so the text blends with the dialog rather than looking
	// like an input field.
	tArea.setBackground(new JButton().getBackground());

	textPanel.add(tArea);


	JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));


	if ((this.buttons & OK)>0) {
	    JButton ok=new JButton("Ok");
	    ok.addActionListener(this);

	    // Enter fires OK through the root pane. Only the OK button gets the key listener.
	    getRootPane().setDefaultButton(ok);
	    ok.addKeyListener(this);

	    buttonPanel.add(ok);
	}

	if ((this.buttons & YES)>0) {
	    JButton yes=new JButton("Yes");
	    yes.addActionListener(this);

	    buttonPanel.add(yes);
	}
	if ((this.buttons & NO)>0) {	
	    JButton no=new JButton("No");
	    no.addActionListener(this);

	    buttonPanel.add(no);
	}
	if ((this.buttons & CANCEL)>0) {
	    JButton cancel=new JButton("Cancel");
	    cancel.addActionListener(this);

	    buttonPanel.add(cancel);
	}


	
	contents.add(textPanel, BorderLayout.NORTH);
	contents.add(buttonPanel, BorderLayout.SOUTH);

	setContentPane(contents);
	pack();



	// Closing the window picks CANCEL over NO over OK, whichever was offered. With only YES,
	// retValue is left as it was.
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    if ((ErMessageBox.this.buttons & CANCEL) > 0)
			retValue=CANCEL;
		    else if ((ErMessageBox.this.buttons & NO)> 0)
			retValue=NO;
		    else if ((ErMessageBox.this.buttons & OK) > 0)
			retValue=OK;

		}
	    });
    }

    // Called when a button is pressed. 
    public void actionPerformed(ActionEvent ae) {
	String action=ae.getActionCommand();

	// Matches the button labels, which are the default action commands, so renaming a label means
	// changing it here too.
	if (action.equals("Ok"))
	    retValue=OK;
	else if (action.equals("Yes"))
	    retValue=YES;

	
	if (action.equals("No"))
	    retValue=NO;

	if (action.equals("Cancel"))    
	    retValue=CANCEL;

	dispose();
    }

    // Return the button value depending on which button was pressed.
    // This will be one of YES, NO, CANCEL and OK.
    public int returnValue() {
	return retValue;
    }

    public void keyPressed(KeyEvent ke) {
	// Escape and Enter dispose without setting retValue themselves.
	if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
	    dispose();
	else if (ke.getKeyCode() == KeyEvent.VK_ENTER)
	    dispose();

    }

    public void keyTyped(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
    }


}

/*
 * Modal dialog for editing the text of an ErComment. The constructor builds a prompt, a scrolling
 * text area and Ok and Cancel buttons, sizes and centres itself over the ERMod frame, and loads
 * the comment's lines into the area. Because the dialog is modal, show() does not return to the
 * caller until the dialog closes. Button clicks come through actionPerformed: Ok writes the text
 * back and updates the main window, while Cancel and the window's close box only dispose.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog box for editing the contents of an ErComment box.
 */
public class CommentEdit extends JDialog implements ActionListener
{
  private JTextArea commentText;
  private JButton okButton;
  private JButton cancelButton;
  private ERMod ermod;
  private ErComment comment;

  public CommentEdit( ERMod ermod, ErComment comment )
  {
    super( ermod, "Comment Edit", true );
    this.ermod = ermod;
    this.comment = comment;
    // The built-in close action is turned off and the listener below disposes instead, so the
    // close box acts like Cancel and leaves the comment unchanged.
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    this.addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent event )
      {
        dispose();
      }
    } );
    setResizable( false );

    // northpanel: label
    JPanel pNorth = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    JLabel prompt = new JLabel( "Enter Comment:" );
    pNorth.add( prompt );

    // centerpanel: JTextArea
    JPanel pCenter = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    commentText = new JTextArea( 5, 30 );
    pCenter.add(
        new JScrollPane( commentText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED ) );

    // buttonpanel: ok, cancel
    JPanel pSouth = new JPanel( new FlowLayout( FlowLayout.CENTER, 10, 5 ) );
    okButton = new JButton( "Ok" );
    okButton.setActionCommand( "OK_BUTTON" );
    okButton.addActionListener( this );
    pSouth.add( okButton );
    cancelButton = new JButton( "Cancel" );
    cancelButton.setActionCommand( "CANCEL_BUTTON" );
    cancelButton.addActionListener( this );
    pSouth.add( cancelButton );

    getContentPane().add( pNorth, BorderLayout.NORTH );
    getContentPane().add( pCenter, BorderLayout.CENTER );
    getContentPane().add( pSouth, BorderLayout.SOUTH );
    // pack must run before center, because center needs the dialog's real width and height to work
    // out the position.
    pack();
    center( ermod );
    initialize();
    show();
  }

  /**
   * Joins the comment's lines with newlines but adds none after the last line, so a comment of two
   * lines fills the area as exactly two lines.
   */
  private void initialize()
  {
    String[] s = comment.getText();
    for ( int i = 0; i < s.length; i++ )
    {
      commentText.append( s[i] );
      if ( i < s.length - 1 )
      {
        commentText.append( "\n" );
      }
    }
  }

  private void center( Frame parent )
  {
    // Aligns the dialog's centre with the parent's centre; e.g., parent x 100 and width 800 with
    // dialog width 200 gives x = 100 + 400 - 100 = 400.
    setLocation( parent.getX() + parent.getWidth() / 2 - getWidth() / 2,
        parent.getY() + parent.getHeight() / 2 - getHeight() / 2 );
  }

  private boolean stringEmpty( String s )
  {
    boolean empty = true;
    for ( int i = 0; i < s.length(); i++ )
    {
      if ( s.charAt( i ) != ' ' )
      {
        empty = false;
        break;
      }
    }
    return empty;
  }

  public void actionPerformed( ActionEvent event )
  {
    String s = event.getActionCommand();
    if ( s.equals( "OK_BUTTON" ) )
    {
      okPressed();
    } else if ( s.equals( "CANCEL_BUTTON" ) )
    {
      dispose();
    }
  }

  private void okPressed()
  {
    // The comment is updated before the repaint so that the redrawn diagram shows the new text.
    comment.setText( commentText.getText() );
    ermod.repaint();
    dispose();
    // Flags unsaved changes and writes a log entry only on Ok, never on Cancel.
    ermod.getActiveDiagram().setModified( true );
    LoggingSystem.log();
  }
}

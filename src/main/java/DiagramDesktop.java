/*
 * Wraps the active Diagram in a panel that has a ResizeBar strip on each of its four sides; the
 * bars pass resizing on to a ResizeDialog. Pressing any bar opens a dialog near the pointer, or
 * hides the one already open. The Diagram holds the open dialog, so that record is shared by all
 * four bars. Each new dialog gets the viewport that setJViewport stored at the time of the press.
 * Moving over a bar shows a hint in the status bar when no insert mode is active.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Component for the Diagram to be driven over, controls resizing of the Diagram
 * via the ResizeDialog.
 */
public class DiagramDesktop extends JPanel
{
  /**
   * Thickness in pixels of each bar: the width of the left and right bars and the height of the
   * top and bottom bars.
   */
  private static final int RESIZEBAR_WIDTH = 12;
  private static final int DESKTOP_MARGIN_WIDTH = 0;

  private ResizeBar leftPanel;
  private ResizeBar rightPanel;
  private ResizeBar topPanel;
  private ResizeBar bottomPanel;
  private Diagram diagram;
  private ERMod ermod;
  private JViewport view;

  /**
   * Constructor
   */
  public DiagramDesktop( ERMod ermod )
  {
    this.ermod = ermod;

    // Captured once, so this desktop keeps framing the diagram that was active when it was built.
    this.diagram = ermod.getActiveDiagram();
    JPanel desktop = new JPanel( new BorderLayout() );

    // Light grey base fill that each bar's paint puts down before drawing its white and grey
    // strips.
    Color c = new Color( 204, 204, 204 );

    JPanel tempPanel = new JPanel( new BorderLayout() );
    leftPanel = new ResizeBar( this, ResizeBar.LEFT_EDGE, RESIZEBAR_WIDTH, c );
    rightPanel = new ResizeBar( this, ResizeBar.RIGHT_EDGE, RESIZEBAR_WIDTH, c );
    topPanel = new ResizeBar( this, ResizeBar.TOP_EDGE, RESIZEBAR_WIDTH, c );
    bottomPanel = new ResizeBar( this, ResizeBar.BOTTOM_EDGE, RESIZEBAR_WIDTH,
        c );
    // BorderLayout gives the centre to the diagram and the edges to the bars; each bar keeps its
    // fixed thickness and is stretched along its side.
    tempPanel.add( diagram, BorderLayout.CENTER );

    tempPanel.add( leftPanel, BorderLayout.WEST );
    tempPanel.add( rightPanel, BorderLayout.EAST );
    tempPanel.add( topPanel, BorderLayout.NORTH );
    tempPanel.add( bottomPanel, BorderLayout.SOUTH );

    desktop.add( tempPanel, BorderLayout.CENTER );
    // This panel keeps JPanel's default FlowLayout, so the framed diagram is laid out at its
    // preferred size rather than stretched to fill the viewport.
    add( desktop );
  }

  /**
   * Sets this component's corresponding JViewport.
   */
  public void setJViewport( JViewport view )
  {
    this.view = view;
  }

  /**
   * private class for creating and maintaining the vertical and
   * horizontal-bars for resizing the DiagramDesktop
   */
  private static class ResizeBar extends JPanel implements MouseListener,
      MouseMotionListener
  {
    // constants for determining which bar this instance represents
    public static final int LEFT_EDGE = 0;
    public static final int RIGHT_EDGE = 1;
    public static final int TOP_EDGE = 2;
    public static final int BOTTOM_EDGE = 3;

    // the bar this instance represents
    private int edge;

    private Point dragPos;
    /**
     * One rectangle reused for every fill in paint, reset to each strip in turn.
     */
    private Rectangle r;
    private Color backgrColor;
    /**
     * ResizeBar is a static nested class, so it reaches the desktop's diagram, ermod and view
     * through this reference.
     */
    private final DiagramDesktop desktop;

    public ResizeBar( DiagramDesktop desktop, int side, int width, Color c )
    {
      this.desktop = desktop;
      r = new Rectangle();
      edge = side;
      backgrColor = c;
      Dimension prefSize;
      // The zero in the other dimension is filled in by BorderLayout, which stretches each bar
      // along its side.
      if ( ( side == LEFT_EDGE ) || ( side == RIGHT_EDGE ) )
      {
        prefSize = new Dimension( width, 0 );
      } else
      {
        prefSize = new Dimension( 0, width );
      }
      setPreferredSize( prefSize );
      // Only the Swing background; paint covers the whole bar itself, starting with backgrColor.
      setBackground( Color.gray );
      addMouseListener( this );
      addMouseMotionListener( this );
      // loading file for the cursor:
      ImageIcon icon = new ImageIcon( getClass().getResource(
          "images/s_editc.gif" ) );
      // The cursor image is found relative to this class on the classpath, and its hotspot is set
      // at (15,15).
      setCursor( Toolkit.getDefaultToolkit().createCustomCursor(
          icon.getImage(), new Point( 15, 15 ), "resize" ) );
    }

    /**
     * relative mouseposition -> absolute mouseposition
     * 
     * @param m
     *          MouseEvent
     * @return Point
     */
    private Point getAbsoluteMousePosition( MouseEvent m )
    {
      Point mouse = m.getPoint();

      Component c = (Component) m.getSource();
      // Adds the offset of each component up the parent chain, so the top-level window's own
      // screen position is included; e.g., point (5,40) in a bar at (0,12), inside a panel at
      // (20,30), inside a frame at (100,200), gives (125,282).
      while ( c != null )
      {
        mouse.x += c.getX();
        mouse.y += c.getY();
        c = c.getParent();
      }
      return mouse;
    }

    /**
     * when the mouse is pressed on a ResizeBar, the ResizeDialog is
     * hidden/displayed,
     * 
     * @param p
     *          MouseEvent
     */
    public void mousePressed( MouseEvent p )
    {
      // A null dialog on the Diagram means none is open, so this press opens one; otherwise the
      // press hides the open one, so every bar works as a toggle.
      if ( desktop.diagram.getResizeDialog() == null )
      {
        Point pos = getAbsoluteMousePosition( p );
        // edge tells the dialog which side of the diagram the press came from.
        ResizeDialog rd = new ResizeDialog( desktop.ermod, desktop.view, edge );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // If the dialog would run past the right edge of the screen, it opens to the left of the
        // pointer instead; e.g., x 1800, width 300, screen 1920 gives 180 > 0, so x becomes 1500.
        // The same test on y flips it upward.
        int xDiff = pos.x + rd.getWidth() - screenSize.width;
        if ( xDiff > 0 )
        {
          pos.x -= rd.getWidth();
        }
        int yDiff = pos.y + rd.getHeight() - screenSize.height;
        if ( yDiff > 0 )
        {
          pos.y -= rd.getHeight();
        }
        rd.setLocation( pos );
        rd.show();
        // Stored on the Diagram, so the next press on any of the four bars finds it and hides it.
        desktop.diagram.setResizeDialog( rd );
      } else
      {
        desktop.diagram.hideResizeDialog();
      }
    }

    public void mouseMoved( MouseEvent m )
    {
      // The hint appears only when getInsert_Object returns NOTHING; otherwise the status text is
      // left alone.
      int mode = desktop.diagram.getInsert_Object();
      if ( mode == Diagram.NOTHING )
      {
        String s = " :: Lets you add or remove blank paper around your model";
        desktop.ermod.statusbar.setStatusText( s );
      }
    }

    /**
     * Left empty; only the press and move events are used.
     */
    public void mouseDragged( MouseEvent p )
    {
    }

    public void mouseClicked( MouseEvent k )
    {
    }

    public void mouseReleased( MouseEvent p )
    {
    }

    public void mouseEntered( MouseEvent m )
    {
    }

    public void mouseExited( MouseEvent m )
    {
    }

    /**
     * Draws a two-tone groove: the base colour over the whole bar, then white and grey strips
     * whose layout depends on the edge. Integer halves are used, so with width 12 each half is 6
     * pixels.
     */
    public void paint( Graphics g )
    {
      Graphics2D g2 = (Graphics2D) g;
      Dimension size = getSize();
      // r is reset to the full bar on every paint because the branches below leave it at one
      // strip.
      r.setBounds( 0, 0, size.width, size.height );
      g2.setPaint( backgrColor );
      g2.fill( r );
      g2.setPaint( Color.white );
      if ( edge == LEFT_EDGE )
      {
        // White right half; the left half stays the base colour, e.g., white from x 6 to 11 on a
        // 12-pixel bar.
        r.setBounds( size.width / 2, 0, size.width / 2, size.height );
        g2.fill( r );
      } else if ( edge == RIGHT_EDGE )
      {
        int half = size.width / 2;
        // White left half and grey right half, the reverse of the left bar's shading.
        r.setBounds( 0, 0, half, size.height );
        g2.fill( r );
        r.setBounds( half, 0, half, size.height );
        g2.setPaint( Color.gray );
        g2.fill( r );
      } else if ( edge == TOP_EDGE )
      {
        int half = size.height / 2;
        // White lower half, inset by half the height at each end; height 12 on a 500-wide bar
        // gives a strip at (6,6) that is 488 by 6.
        r.setBounds( half, half, size.width - 2 * half, half );
        g2.fill( r );
      } else if ( edge == BOTTOM_EDGE )
      {
        int half = size.height / 2;
        // White upper half inset at both ends, grey lower half starting at x = 2*half, and a grey
        // square at the top right corner.
        r.setBounds( half, 0, size.width - 2 * half, half );
        g2.fill( r );
        r.setBounds( half * 2, half, size.width - 2 * half, half );
        g2.setPaint( Color.gray );
        g2.fill( r );
        r.setBounds( size.width - half, 0, half, half );
        g2.fill( r );
      }
    }
  }
}

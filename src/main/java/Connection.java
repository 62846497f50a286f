/*
 * Represents one end of an ErLine: the ErObject it attaches to, the point where the line meets
 * that object, a direction and a side. It can write itself as a <connection> XML element, and
 * DiagramLoadStore reads those attribute names back when loading. setSide moves the previous side
 * into oldSide, so callers can compare the side before and after a change.
 */
import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * this class holds all information, needed for one relation to connect to one
 * entity/attribute
 */
public class Connection
{
  private ErLine rlLink;
  private ErObject objLink;
  private Point rlPoint;
  private int direction;
  private int conSide;
  private int oldSide;

  /**
   * oldSide starts equal to side, so getOldSide matches getSide until the first setSide.
   */
  public Connection( ErObject obj, Point rl, int dir, int side )
  {
    rlPoint = rl;
    objLink = obj;
    direction = dir;
    conSide = side;
    oldSide = side;
  }

  /*
   * Generate XML element for this connection.
   */
  public Element createXML( Document document )
  {
    Element root = document.createElement( "connection" );

    // Only the object's ID is saved; the loader finds the object again by that ID in the diagram
    // it is building.
    root.setAttribute( "object_id", Integer.toString( objLink.getID() ) );
    root.setAttribute( "relation_point_x", Integer.toString( rlPoint.x ) );
    root.setAttribute( "relation_point_y", Integer.toString( rlPoint.y ) );
    root.setAttribute( "direction", Integer.toString( direction ) );
    root.setAttribute( "connection_side", Integer.toString( conSide ) );

    return root;
  }

  public void changeObject( ErObject obj )
  {
    objLink = obj;
  }

  public ErLine getRelation()
  {
    return rlLink;
  }

  public void addRelation( ErLine line )
  {
    rlLink = line;
  }

  public ErObject getObject()
  {
    return objLink;
  }

  public int getDirection()
  {
    return direction;
  }

  public int getSide()
  {
    return conSide;
  }

  public int getOldSide()
  {
    return oldSide;
  }

  public void setDirection( int dir )
  {
    direction = dir;
  }

  public void setSide( int side )
  {
    oldSide = conSide;
    conSide = side;
  }

  public void setPoint( Point p )
  {
    rlPoint = p;
  }

  public Point getPoint()
  {
    return rlPoint;
  }

  public int getXpos()
  {
    return rlPoint.x;
  }

  public int getYpos()
  {
    return rlPoint.y;
  }

  /**
   * Changes the stored Point in place, so any other holder of the same Point object sees the move
   * as well.
   */
  public void move( int dx, int dy )
  {
    rlPoint.x += dx;
    rlPoint.y += dy;
  }
}

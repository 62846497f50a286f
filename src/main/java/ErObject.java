import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// ErObject is the base class of the diagram objects.
// It implements all basic and common functionalities.

public class ErObject extends JComponent {
    private int id=-1;
    protected int x, y;
    /**
     * Indexed by side: LEFT=0, TOP=1, RIGHT=2, BOTTOM=3.
     */
    protected ArrayList connection[] = new ArrayList[4]; // contains the
							 // connections
							 // for each side.

  
    protected String name=""; // name (identifier) of item. 
    private boolean marked=false; // is object marked as selected?

    protected final int LEFT=0; // Connection points for
                                // entities/attributes/relation
    protected final int TOP=1;
    protected final int RIGHT=2;
    protected final int BOTTOM=3;

    protected final int HORIZONTAL=0; // orientation information
    protected final int VERTICAL=1;

    protected int lightUp=-1; // connection point side to highlight.

    public ErObject() {
	// All four lists are created up front so no method ever meets a null side list.
	connection[0]=new ArrayList();
	connection[1]=new ArrayList();
	connection[2]=new ArrayList();
	connection[3]=new ArrayList();
    }

    // Mark or unmark this object as selected.
    public void setMarked(boolean b) {
	marked=b;
    }

    // Return whether an object can have relations connected to it.
    public boolean canHaveRelation() {
	return false;
    }

    // is this ErObject marked?
    public boolean getMarked() {
	return marked;
    }

    public int getID() {
	return id;
    }

    public void setID(int id) {
	this.id=id;
    } 

    // Set the x, y position of this object.
    public void setPosition(int x, int y) {
	this.x=x;
	this.y=y;
    }


    // Get x position of this object.
    public int getX() {
	return x;
    }

    // Get y position of this object.
    public int getY() {
	return y;
    }

    // Get bounding box of the object.
    public Rectangle getBounds() {
	// Width and height come from the subclass overrides, e.g. 30x30 for ErTriangle.
	return new Rectangle(x, y, getWidth(), getHeight());
    }

    // get the width/height of the object.

    public int[] getDimentions() {
	return null;

    }

    // Get the connection list at the side specified by side. 
    // side can be one of the following: LEFT, TOP, RIGHT, and so on...
    public ArrayList getConnectionsAtSide(int side) {
	return connection[side];
    }

    // Set the name/identifier of this relation. This name can eigther 
    // be a name or the amount of a connection.
    public void setName(String name) {
	this.name=name;
    }

    // Get the name/identifier of this object. It is only guaranteed to 
    // be the amount of the name for ErLines (relations). 
    public String getName() {
	return name;
    }

    // Is the side side of this object free? 
    public boolean sideFree(int side) {
	System.out.println("Spurt"+side+" - "+connection[side].size());
	if (connection[side].size()==0) {
	    System.out.println("true");
	    return true;
	} else {
	    return false;
	}
    }

    // Add a new connection.
    // These are placed in specific order depending on the values of
    // ConnectionPoint's oldSide value.
    // When creating a new connection, the value of oldSide should be
    // set between 0 and 3 so that the connection is added in the right position
    // in the connection list.
    // When no matching connection is found, the position of the last
    // connection in the list is used.
    public void addConnection(Connection p) {
	// getSide() outside 0..3 throws ArrayIndexOutOfBoundsException here. An oldSide outside 0..3
	// adds nothing.
	ArrayList conn=connection[p.getSide()];
	
	// Each side keeps its list ordered by where the connection came from (oldSide). Some cases
	// insert at the front, some append, and the rest insert before the first entry with a given
	// oldSide.
	if (p.getSide()==LEFT) {
	    if (p.getOldSide()==LEFT) {
		// When the scan finds no stop value, i ends on the last index, so p goes in before the
		// last entry rather than at the end. An empty list gives index 0. Old sides [1,0,2] give
		// i=2 and [1,0,p,2].
		int i=0; 
		Connection cp;

		for (int j=0; j<conn.size(); j++) {
		    cp=(Connection)conn.get(j);
		    i=j;
		    if (cp.getOldSide()==BOTTOM) {
			break;
		    }
		}
	 
		conn.add(i, p);	       
		return;
	    } else if (p.getOldSide()==TOP)
		conn.add(0, p);
	    else if (p.getOldSide()==RIGHT) {
		int i=0; 
		Connection cp;

		for (int j=0; j<conn.size(); j++) {
		    cp=(Connection)conn.get(j);
		    i=j;
		    if (cp.getOldSide()==RIGHT || cp.getOldSide()==BOTTOM) {
			break;
		    }
		}
	 
		conn.add(i, p); 
		return;
	    } else if (p.getOldSide()==BOTTOM) 
		conn.add(p);

	} else if (p.getSide()==TOP) {
	    if (p.getOldSide()==LEFT)
		conn.add(0, p);
	    else if (p.getOldSide()==TOP) {
		int i=0; 
		Connection cp;

		for (int j=0; j<conn.size(); j++) {
		    cp=(Connection)conn.get(j);
		    i=j;
		    if (cp.getOldSide() == RIGHT) {
			break;
		    }
		}

		conn.add(i, p);
		return;
	    } else if (p.getOldSide()==RIGHT)
		conn.add(p);
	    else if (p.getOldSide()==BOTTOM) {
		int i=0; 
		Connection cp;
		for (int j=0; j<conn.size(); j++) {
		    cp=(Connection)conn.get(j);
		    i=j;
		    if (cp.getOldSide() == BOTTOM || cp.getOldSide()==RIGHT) {
			break;
		    }
		}

		conn.add(i, p);
		return;

	    }
	} else if (p.getSide()==RIGHT) {
	    if (p.getOldSide()==LEFT) {
		int i=0; 
		Connection cp;

		for (int j=0; j<conn.size(); j++) {
		    cp=(Connection)conn.get(j);
		    i=j;
		    if (cp.getOldSide()==LEFT || cp.getOldSide()==BOTTOM) {
			break;
		    }
		}
	 
		conn.add(i, p);
		return;
	    } else if (p.getOldSide()==TOP)
		conn.add(0, p);
	    else if (p.getOldSide()==RIGHT) {
		int i=0; 
		Connection cp;

		for (int j=0; j<conn.size(); j++) {
		    cp=(Connection)conn.get(j);
		    i=j;
		    if (cp.getOldSide()==BOTTOM) {
			break;
		    }
		}
	 
		conn.add(i, p);
		return;
	    } else if (p.getOldSide()==BOTTOM) 
		conn.add(p);

	} else if (p.getSide()==BOTTOM) {
	    if (p.getOldSide()==LEFT)
		conn.add(0, p);
	    else if (p.getOldSide()==TOP) {
		int i=0; 
		Connection cp;

		for (int j=0; j<conn.size(); j++) {
		    cp=(Connection)conn.get(j);
		    i=j;
		    if (cp.getOldSide()==TOP || cp.getOldSide()==RIGHT) {
			break;
		    }
		}
	 
		conn.add(i, p);
		return;
	    } else if (p.getOldSide()==RIGHT)
		conn.add(p);
	    else if (p.getOldSide()==BOTTOM) {
		int i=0; 
		Connection cp;

		for (int j=0; j<conn.size(); j++) {
		    cp=(Connection)conn.get(j);
		    i=j;
		    if (cp.getOldSide()==RIGHT) {
			break;
		    }
		}

		conn.add(i, p);
		return;
	    }
	}       
    }


    // Get the position of this object.
    public Point getPosition() {
	return new Point(x, y);
    }

    // Get all relations connected to this object. 
    public ArrayList getRelations() {
	// Lists relations side by side from LEFT to BOTTOM. A relation joined at two points appears
	// twice.
	ArrayList rels=new ArrayList();
	ArrayList conn;
	Connection c;

	for (int i=0; i<4; i++) {
	    conn=connection[i];
	    for (int j=0; j<conn.size(); j++) {
		c=(Connection)conn.get(j);
		rels.add(c.getRelation());
	    }
	}
	
	return rels;
    }

    // Remove a certain connection from the list of connections of 
    // this Entity/Attribute.
    public void removeConnection(Connection connection) {
	// Searches only the list of the connection's current side.
	this.connection[connection.getSide()].remove(connection);
    }

    // Remove all connections from this Entity/Attribute.
    public void removeConnections() {
	connection[0].clear();
	connection[1].clear();
	connection[2].clear();
	connection[3].clear();
    }

    // Returns the connection that has side == p.getOldSide() and
    // puntk == p.getPoint(). 
    // The connection is removed form the connection list. 
    public Connection getConnection(Connection p) {
	// Looks in the list of the old side, not the current one. p must be there (matched with
	// equals), or indexOf gives -1 and remove throws.
	ArrayList conn=connection[p.getOldSide()];
	int pos;

	pos=conn.indexOf(p);

	return (Connection)conn.remove(pos);
    }

    // Get the opposite connection at this object to con. Return null if
    // the connection is not found.

    public Connection getOppositeConnection(Connection con) {
	Connection temp;

	// Returns the first connection, scanning LEFT to BOTTOM, that is not equal to con. This only
	// means "opposite" when the object holds two connections.
	for (int i=0; i<4; i++) {
	    for (int j=0; j<connection[i].size(); j++) {
		temp=(Connection)connection[i].get(j);

		if (!temp.equals(con))
		    return temp;
	    }
	}

	return null;
    }

    // Returns the number of relations connected to this entity.
    public int nrConnections() {
	int count=0;

	for (int i=0; i<4; i++)
	    count+=connection[i].size();

	return count;
    }

    // getConnections - Return the connections of this Entity/Attribute.
    public ArrayList[] getConnections() {
	// Returns the internal array itself, so changes to it change this object.
	return connection;
    }

    // Check if the mouse cursor is over one of the connection points.
    public Connection getConnectionPoint(double x, double y) {
	return null;
    }

    // Is the object connected to iself (only applicable to relations inside
    // ERMOD).
    public boolean toItself() {
	return false;
    }

    // Method displaying the object on a graphics object g using the pen p. 
    // This method is overridden in all sublcasses to ErObject.
    public void paint(Graphics g, Color p) {
	
    }

    // Check if the mouse is over the object (in case the object is clicked).
    // This method is overridden in all sublcasses to ErObject.
    public boolean isInside(Point2D.Double p) {
	return false;
    }

    // Create an XML element representing the current object.
    // This method is overridden in all sublcasses to ErObject.
    public Element createXML(Document doc) {
	return null;
    }

    // Check if the mouse is over any of the connection points of the object,
    // light them up if they are.
    public void isInsideConnectionPoint(int x, int y) {

    }
}

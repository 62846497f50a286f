/*
 * Draws and hit-tests a 30-by-30 triangle that relations attach to at its apex or at its base
 * midpoint. The stored x and y are the top-left corner of the bounding box, and both the
 * constructor and setPosition rebuild the polygon from them. isInsideConnectionPoint picks a side
 * to highlight, and paint draws that highlight once, then clears it. getConnectionPoint turns a
 * point in the same upper or lower region into a Connection added through ErObject.addConnection.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ErTriangle extends ErObject {
    
    public final static int HEIGHT=30;
    public final static int WIDTH=30;

    private final String OVERLAPPING="O";
    private final String DISDJUNCT="D";
    private double pK;

    private ArrayList attribs=new ArrayList();

    private Polygon poly;

    /**
     * The given point becomes the centre: for (100, 100) the corners are (85, 115), (100, 85) and
     * (115, 115).
     */
    public ErTriangle(int x, int y) { 
	this.x=x-15;
	this.y=y-15;
	
	pK=1;
	
	int x_m[]=new int[3];
	int y_m[]=new int[3];

	x_m[0]=this.x;
	y_m[0]=this.y+30;

	x_m[1]=this.x+15;
	y_m[1]=this.y;

	x_m[2]=this.x+30;
	y_m[2]=this.y+30;
	
	poly=new Polygon(x_m, y_m, 3);
    }

 
    /**
     * Overrides the ErObject default of false, so relations may attach.
     */
    public boolean canHaveRelation() {
	return true;
    }

   
    
    // createXML - Create an XML tag that represents this object.
    public Element createXML(Document doc)  {
	Element elem;
	
	elem=doc.createElement("triangle");

	// x and y are the stored top-left corner, not the centre passed to the constructor.
	elem.setAttribute("id", Integer.toString(getID()));
	elem.setAttribute("name", getName());
	elem.setAttribute("x", Integer.toString(getX()));
	elem.setAttribute("y", Integer.toString(getY()));


	return elem;
    }

    // Move the triangle to the coordinates (x, y).
    public void setPosition(int x, int y) {
	this.x=x;
	this.y=y;

	int x_m[]=new int[3];
	int y_m[]=new int[3];

	x_m[0]=this.x;
	y_m[0]=this.y+30;

	x_m[1]=this.x+15;
	y_m[1]=this.y;

	x_m[2]=this.x+30;
	y_m[2]=this.y+30;

	poly=new Polygon(x_m, y_m, 3);
	

	Connection conn;
	ArrayList list;
	ErLine rel;
	Point newPoint;

	// Endpoints of attached relations follow the move: TOP connections snap to the apex and BOTTOM
	// ones to the base midpoint (x+15, y+30).
	for (int i=0; i<4; i++) {
	    list=connection[i];
	    for (int j=0; j<list.size(); j++) {
		conn=(Connection)list.get(j);
		rel=conn.getRelation();
		
		newPoint=new Point(0, 0);
		
		if (conn.getSide()==LEFT)
		    ;
		else if (conn.getSide()==TOP)
		    newPoint=new Point(this.x+15, this.y);
		else if (conn.getSide()==RIGHT)
		    ;
		else if (conn.getSide()==BOTTOM)
		    newPoint=new Point(this.x+15, this.y+30);
		
		if (newPoint != null) {
		    conn.setPoint(newPoint);
		    rel.updateRelation(this, newPoint);
		}
	    }
	}
    }

    public Connection getConnectionPoint(double x, double y) {
	int x_m[]=new int[3];
	int y_m[]=new int[3];

	x_m[0]=this.x+7;
	y_m[0]=this.y+15;

	x_m[1]=this.x+15;
	y_m[1]=this.y;

	x_m[2]=this.x+21+1;
	y_m[2]=this.y+15;


	// The upper half of the triangle, from y+15 up to the apex, selects the apex connection.
	Polygon p=new Polygon(x_m, y_m, 3);

	if (p.contains(x, y)) {
	    Connection conn=new Connection(this, new Point(this.x+15, this.y), 
				       TOP, TOP);
	    addConnection(conn);

	    return conn;
	} 

	int x_m2[]=new int[4];
	int y_m2[]=new int[4];

	x_m2[0]=this.x;
	y_m2[0]=this.y+30;

	x_m2[1]=this.x+7;
	y_m2[1]=this.y+15;

	x_m2[2]=this.x+21+1;
	y_m2[2]=this.y+15;

	x_m2[3]=this.x+30;
	y_m2[3]=this.y+30;

	// The trapezoid below y+15 selects the base midpoint; a point outside both regions yields null
	// and adds nothing.
	p=new Polygon(x_m2, y_m2, 4);

	if (p.contains(x, y)) {
	    Connection conn=new Connection(this, new Point(this.x+15, this.y+30), 
				       TOP, BOTTOM);
	    addConnection(conn);

	    return conn;
	} 

	return null;
    }

    public void paint(Graphics g, Color p) {
	Graphics2D g2d=(Graphics2D)g;

	
	g2d.setPaint(Color.white); 
	g2d.fillPolygon(poly);
	g2d.setPaint(p);
	g2d.drawPolygon(poly);
	

	// The name is drawn from (x+12, y+24), inside the lower half of the triangle.
	g2d.drawString(name, x+15-3, y+15+9);

	// Code for lighting up connections that will be made.
	if (lightUp != -1) {
	    int x_m2[]=new int[3];
	    int y_m2[]=new int[3];
	    
	    // These outlines match the hit regions in getConnectionPoint, so the highlight shows where
	    // a click would attach.
	    g2d.setPaint(new Color(73, 202, 2)); 
	
	    if (lightUp==TOP) {
		x_m2=new int[3];
		y_m2=new int[3];
		
		x_m2[0]=x+15-8;
		y_m2[0]=y+15;
		
		x_m2[1]=x+15;
		y_m2[1]=y;
		
		x_m2[2]=x+15+6+1;
		y_m2[2]=y+15;
		
		g2d.drawPolygon(new Polygon(x_m2, y_m2, 3));
	    } else if (lightUp==BOTTOM) {
		int x_m3[]=new int[4];
		int y_m3[]=new int[4];
	    
		x_m3[0]=x;
		y_m3[0]=y+30;

		x_m3[1]=x+7;
		y_m3[1]=y+15;

		x_m3[2]=x+21+1;;
		y_m3[2]=y+15;
		
		x_m3[3]=x+30;
		y_m3[3]=y+30;
		
		g2d.drawPolygon(new Polygon(x_m3, y_m3, 4));
	    }


	    // reset lightUp to signal stop highlighting.
	    // This must be done in order to avoid black lines around area that
	    // was previously marked.
	    lightUp=-1; 
	}
	
	// Restores the caller's pen after the green highlight.
	g2d.setPaint(p); 
    }


    public void isInsideConnectionPoint(int x, int y) {
	int x_m[]=new int[3];
	int y_m[]=new int[3];

	x_m[0]=this.x+7;
	y_m[0]=this.y+15;

	x_m[1]=this.x+15;
	y_m[1]=this.y;

	x_m[2]=this.x+21+1;
	y_m[2]=this.y+15;



	Polygon p=new Polygon(x_m, y_m, 3);

	if (p.contains(x, y))
	    lightUp=TOP;

	int x_m2[]=new int[4];
	int y_m2[]=new int[4];

	x_m2[0]=this.x;
	y_m2[0]=this.y+30;

	x_m2[1]=this.x+7;
	y_m2[1]=this.y+15;

	x_m2[2]=this.x+21+1;
	y_m2[2]=this.y+15;

	x_m2[3]=this.x+30;
	y_m2[3]=this.y+30;

	p=new Polygon(x_m2, y_m2, 4);

	// Tested second, so BOTTOM wins if both regions report a hit; a point in neither leaves
	// lightUp as it was until paint resets it.
	if (p.contains(x, y))
	    lightUp=BOTTOM;
    }

    public boolean isInside(Point2D.Double p) {
	if (poly.contains(p))
	    return true;

	return false;
    }

    // Return the width of the triangle.
    public int getWidth() {
	// Overridden so that ErObject.getBounds reports a 30-by-30 box.
	return WIDTH;
    }

    // Return the height of the triangle.
    public int getHeight() {
	return HEIGHT;
    }

}

/*
 * ErCircle draws a fixed 30 by 30 circle node, writes it to XML and splits its bounding square
 * into four triangles (left, top, right, bottom) where lines attach. The constructor centres that
 * square on the given point and builds the ellipse. setPosition rebuilds the ellipse and moves
 * each attached Connection to the midpoint of its side, then tells the owning ErLine to follow.
 * getConnectionPoint and isInsideConnectionPoint test the same four triangles. The latter stores
 * the matching side in lightUp, which the next paint outlines in green and then resets to -1.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ErCircle is an Entity Relationship Diagram object.
 *
 */
public class ErCircle extends ErObject
{
	private final String UNION = "U";
	private final String OVERLAPPING = "O";
	private final String DISDJUNCT  = "D";

	private double pK;
	private ArrayList attribs = new ArrayList();
	private 	Ellipse2D.Double ellipse;
	/**
	 * Holds the last triangle built by getConnectionPoint.
	 */
	private Polygon poly;



	/**
	  CONSTRUCTOR
	*/

	public ErCircle(int x, int y)
	{
		super.setSize(30,30);
		// The click point becomes the centre, e.g. a click at (100,100) gives a top-left corner of
		// (85,85).
		this.x = x - (this.getWidth() / 2);
		this.y = y - (this.getHeight() / 2);
		pK = 1;

		// paint and isInside read the ellipse rather than x and y, so it must be rebuilt whenever
		// the position changes.
		ellipse = new Ellipse2D.Double(this.x, this.y, getWidth(), getHeight());

	}//ErCircle Constructor


	/**
	 * Records only id, name and top-left position; attached connections are not written into this
	 * element.
	 */
	public Element createXML(Document doc)
	{
		Element root = doc.createElement("circle");

		root.setAttribute("id", Integer.toString(getID()));
		root.setAttribute("name", getName());
		root.setAttribute("x", Integer.toString(getX()));
		root.setAttribute("y", Integer.toString(getY()));

		return root;
	}


	public boolean canHaveRelation()
	{
		return true;
	}//canHaveRelation()


	public void setPosition(int x, int y)
	{
		super.x =  x ;
		super.y =  y ;

		ellipse = new Ellipse2D.Double(super.x, super.y, getWidth(), getHeight());
		// Walks the four per-side connection lists inherited from ErObject, one list per side.
		for(int s =0; s < 4; s++){
			ArrayList c = connection[s];
			for (int i =0; i < c.size(); i++){
				Connection t = (Connection) c.get(i);
				ErLine er = t.getRelation();
				Point p = new Point(0,0);
				// Each end point goes to its side's midpoint, e.g. with the corner at (85,85) a
				// LEFT connection moves to (85,100) and a BOTTOM one to (100,115).
				if(t.getSide() == LEFT)
					p = new Point(super.x, super.y + getHeight()/2);
				else if(t.getSide() == TOP)
					p = new Point(super.x + getWidth()/2, super.y);
				else if(t.getSide() == RIGHT)
					p = new Point(super.x + getWidth(), super.y + getHeight()/2);
				else if(t.getSide() == BOTTOM)
					p = new Point(super.x + getWidth()/2, super.y + getHeight());
				if(p != null){
					t.setPoint(p);
					er.updateRelation(this, p);

				}
			}
		}
	}


	/** creates a connection point on the ErCircle at the specified position,
	  if the position isn't within this entity null is returned.
	*/
	public Connection getConnectionPoint(double _x, double _y)
	{
		Connection p = null;

		int polyEdges = 3;
		// The left triangle joins the top-left corner, the centre and the bottom-left corner; the
		// four triangles together tile the bounding square.
		int xPoly[] = {x, x+ getWidth()/2 , x};
		int yPoly[] = {y , y+ getHeight()/2 , y + getHeight()} ;
		poly = new Polygon(xPoly, yPoly, polyEdges);
		// Tests run left, top, right, bottom and the first match wins; each hit makes a new
		// Connection at that side's midpoint and registers it through addConnection, while points
		// outside the square fall through to null.
		if(poly.contains(_x, _y)){
			p = new Connection(this, new Point(x, y + getHeight()/2), HORIZONTAL, LEFT );
			addConnection(p);
			return p;
		}

		int yPoly2[] = {y , y , y + getHeight()/2};
		int xPoly2[] = {x , x+ getWidth() , x + getWidth()/2} ;
		poly = new Polygon(xPoly2, yPoly2, polyEdges);
		if(poly.contains(_x, _y)){
			p = new Connection(this, new Point(x +getWidth()/2, y ), VERTICAL, TOP );
			addConnection(p);
			return p;
		}

		int xPoly3[] = {x+ getWidth()/2, x+ getWidth() , x + getWidth()};
		int yPoly3[] = {y + getHeight()/2 , y , y + getHeight()} ;
		poly = new Polygon(xPoly3, yPoly3, polyEdges);
		if(poly.contains(_x, _y)){
			p = new Connection(this, new Point(x +getWidth(), y + getHeight()/2 ), HORIZONTAL, RIGHT );
			addConnection(p);
			return p;
		}

		int yPoly4[] = {y + getHeight(), y + getHeight()/2,y + getHeight()};
		int xPoly4[] = {x , x+ getWidth()/2 , x + getWidth()} ;
		poly = new Polygon(xPoly4, yPoly4, polyEdges);
		if(poly.contains(_x, _y)){
			p = new Connection(this, new Point(x + getWidth()/2, y + getHeight()), VERTICAL, BOTTOM );
			addConnection(p);
			return p;
		}

		return null;
	}//getConnectionPoint(...)


	public void paint(Graphics g, Color c)
	{

		Graphics2D g2 = (Graphics2D) g;
		// Filling white before drawing the outline hides whatever lies beneath the circle.
		g2.setPaint(Color.white);
		g2.fillOval((int)ellipse.getX(), (int)ellipse.getY(), (int)ellipse.getWidth(), (int)ellipse.getHeight());
		g2.setPaint(c);
		g2.drawOval((int)ellipse.getX(), (int)ellipse.getY(), (int)ellipse.getWidth(), (int)ellipse.getHeight());
		// The name starts 12 pixels right and 20 down from the corner, roughly inside the circle.
		g2.drawString(name,getX() + 12, getY() + 20);

		if(lightUp!= -1){
			int polyEdges = 3;
			g2.setPaint(new Color(73, 202, 2));
			if(lightUp == LEFT){
				int xPoly[] = {x, x+ getWidth()/2 , x};
				int yPoly[] = {y , y+ getHeight()/2 , y + getHeight()} ;
				g2.drawPolygon(new Polygon(xPoly, yPoly, polyEdges));
			}
			else if(lightUp == TOP){
				int xPoly[] = {x , x+ getWidth() , x + getWidth()/2} ;
				int yPoly[] = {y, y , y + getHeight()/2 };
				g2.drawPolygon(new Polygon(xPoly, yPoly, polyEdges));
			}
			else if(lightUp ==RIGHT){
				int xPoly[] = {x+ getWidth()/2, x+ getWidth() , x + getWidth()};
				int yPoly[] = {y + getHeight()/2 , y , y + getHeight()} ;
				g2.drawPolygon(new Polygon(xPoly, yPoly, polyEdges));
			}
			else if(lightUp ==BOTTOM){
				int xPoly[] = {x , x+ getWidth()/2 , x + getWidth()} ;
				int yPoly[] = {y + getHeight(),y + getHeight()/2, y + getHeight() };
				g2.drawPolygon(new Polygon(xPoly, yPoly, polyEdges));
			}
			// The highlight lasts for a single paint, so isInsideConnectionPoint must be called
			// again before each repaint to keep it visible.
			lightUp = -1;
		}

		g2.setPaint(c);
	}//paint(...)


	/**
	 * Unlike getConnectionPoint, all four tests run, so a later match overrides an earlier one; if
	 * none matches, lightUp keeps its previous value.
	 */
	public void isInsideConnectionPoint(int x1, int y1)
	{
		int polyEdges = 3;
		int xPoly[] = {x, x+ getWidth()/2 , x};
		int yPoly[] = {y , y+ getHeight()/2 , y + getHeight()} ;
		if(new Polygon(xPoly, yPoly, polyEdges).contains(x1,y1)){
			lightUp = LEFT;
		}

		int xPoly2[] = {x , x+ getWidth() , x + getWidth()/2} ;
		int yPoly2[] = {y, y , y + getHeight()/2 };
		if(new Polygon(xPoly2, yPoly2, polyEdges).contains(x1,y1)){
			lightUp = TOP;
		}

		int xPoly3[] = {x+ getWidth()/2, x+ getWidth() , x + getWidth()};
		int yPoly3[] = {y + getHeight()/2 , y , y + getHeight()} ;
		if(new Polygon(xPoly3, yPoly3, polyEdges).contains(x1,y1)){
			lightUp = RIGHT;
		}

		int xPoly4[] = {x , x+ getWidth()/2 , x + getWidth()} ;
		int yPoly4[] = {y + getHeight(),y + getHeight()/2, y + getHeight() };
		if(new Polygon(xPoly4, yPoly4, polyEdges).contains(x1,y1)){
			lightUp = BOTTOM;
		}
	}//isInsideConnectionPoint(...)

	/** Determines if the given point is within the Ellipse which symbolises the ErCircle in the designSurface
	@return true if the point lies within the ErCircle's Ellipse or else false
	*/
	public boolean isInside(Point2D.Double p)
	{
		//check to see if point is inside the ErCircle's Ellipse
		if(ellipse.contains(p))
			return true;

		return false;

	}//isInside(...)

}//ErCircle

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ErDiamond is an Entity Relationship Diagram object. it symbolises a relationship between entities
 * with this object entities can be attached to form the desired relationships. This class extends ErObject.
 *
 */
public class ErDiamond extends ErObject
{
	private double pK;	//size factor used when building the polygon of the diamond


	private RelationAttribute[] attributes;
	private boolean weak = false;


	private Polygon polygon;




	private static FontMetrics titleFontMetrics;
	private static FontMetrics attributeFontMetrics;
	private static Font titleFont;
	private static Font attributeFont;



	/**
	  CONSTRUCTOR:
	*/
	public ErDiamond(int x, int y)
	{
		// Unlike ErCircle, (x, y) is taken as the top-left corner, not the centre.
		super.x =  x ;
		super.y =  y ;
		super.setSize( 32 ,32);
		pK = 1;	//factor used to create the Polygon of this Diamond

		// Must follow setSize, since makePolygon works from getWidth and getHeight.
		polygon= makePolygon(x,y,pK);

		// The fonts and metrics are static, so every new diamond reassigns the ones all diamonds
		// share.
		attributeFont = new Font("Arial", Font.PLAIN, 10) ;
		titleFont = new Font("Arial", Font.BOLD, 12);
		attributeFontMetrics = getFontMetrics(attributeFont);
		titleFontMetrics = getFontMetrics(titleFont);
		// An empty array rather than null lets paint, getMaxBounds and createXML loop without a
		// check.
		attributes = new RelationAttribute[0];	//initially have no attributes

	}//ErDiamond Constructor


	public boolean canHaveRelation()
	{
		return true;
	}//canHaveRelation()


	public boolean toItself()
	{
		ArrayList allLines = new ArrayList();
		int num = 0;
		// Gathers the connections from all four sides into one list.
		for(int s = 0; s < 4; s++){
			ArrayList c = connection[s];
			num += c.size();
			if(c.size()!= 0){
				for(int i =0; i < c.size(); i++){
					allLines.add(c.get(i));
				}
			}
		}
		// True only when exactly two connections exist and both report equal objects. One, three
		// or more connections always give false.
		if(num == 2){
			Connection t = (Connection) allLines.get(0);
			Connection tt = (Connection) allLines.get(1);
			if(t.getObject().equals(tt.getObject())){
				return true;
			}
		}
		return false;
	}//toItself()


	public void setPosition(int x, int y)
	{
		super.x =  x ;
		super.y =  y ;

		// The polygon is not rebuilt here; paint rebuilds it from x and y, and isInside tests that
		// polygon. Side numbers map to midpoints as in ErCircle.
		for(int s =0; s < 4; s++){
			ArrayList c = connection[s];
			for (int i =0; i < c.size(); i++){
				Connection t = (Connection) c.get(i);
				ErLine er = t.getRelation();
				Point p = new Point(0,0);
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
	}//setPosition(...)


	public boolean isWeak()
	{
		return weak;
	}//isWeak()

	public void setWeak(boolean w)
	{
		weak = w;
	}//setWeak(...)


	public void toggleWeakness()
	{
		weak = !weak;
	}//toggleWeakness()


	/** creates a connection point on the ErDiamond at the specified position,
	  if the position isn't within this entity null is returned.
	*/
	public Connection getConnectionPoint(double _x, double _y)
	{
		Connection c = null;

		// Each side's region is a small rhombus around one vertex. For the 32 by 32 default at (0,
		// 0) the left one is (0,16), (8,8), (16,16), (8,24). Regions are tested left, top, right,
		// bottom and the first match wins. A point outside all four returns null.
		int xPoly[] = {x, x+ getWidth()/4 , x + getWidth()/2, x+ getWidth()/4};
		int yPoly[] = {y + getHeight()/2 , y + getHeight()/4, y+ getHeight()/2, y + getHeight()/4 * 3} ;
		int polyEdges = 4;
		if(new Polygon(xPoly, yPoly, polyEdges).contains(_x, _y)){
			c = new Connection(this, new Point(x, y + getHeight()/2), HORIZONTAL, LEFT );
			addConnection(c);
			return c;
		}

		// getWidth()/4 * 3 divides first, so a width of 30 gives 21, not 22.
		int xPoly2[] = {x + getWidth()/4, x + getWidth()/2, x + getWidth()/4 * 3, x+ getWidth()/2 } ;
		int yPoly2[] = {y + getHeight()/4 , y , y + getHeight()/4, y+getHeight()/2} ;
		if(new Polygon(xPoly2, yPoly2, polyEdges).contains(_x, _y)){
			c = new Connection(this, new Point(x+ getWidth()/2, y), VERTICAL, TOP );
			addConnection(c);
			return c;
		}

		int xPoly3[] = {x + getWidth()/2, x + getWidth()/4 * 3,x + getWidth() , x + getWidth()/4 * 3} ;
		int yPoly3[] = {y + getHeight()/2 , y + getHeight()/4, y + getHeight()/2 , y+ getHeight()/4 * 3} ;
		if(new Polygon(xPoly3, yPoly3, polyEdges).contains(_x, _y)){
			c = new Connection(this, new Point(x+ getWidth(), y + getHeight()/2 ), HORIZONTAL, RIGHT );
			addConnection(c);
			return c;
		}

		int xPoly4[] = {x + getWidth()/4, x +getWidth()/2 ,x + getWidth()/4 * 3, x+ getWidth()/2} ;
		int yPoly4[] = {y + getHeight()/4 * 3 , y+getHeight()/2, y + getHeight()/4 * 3, y + getHeight()};
		if(new Polygon(xPoly4, yPoly4, polyEdges).contains(_x, _y)){
			c = new Connection(this, new Point(x+ getWidth()/2, y+ getHeight()), VERTICAL, BOTTOM );
			addConnection(c);
			return c;
		}
		return null;

	}//getConnectionPoint(...)


	/** Paints the ErDiamond on canvas
	*@param g: the graphics context on which to paint
	*@param c: The colour with which to paint the object
	*/
	public void paint(Graphics g, Color c)
	{

		Graphics2D g2 = (Graphics2D)g;
		g2.setPaint(c);

		g2.setPaint(Color.white);
		// Rebuilt from the current x and y on every paint.
		polygon = makePolygon(x,y,pK);

		g2.fillPolygon(polygon);

		g2.setPaint(c);
		g2.drawPolygon(polygon);

		// With k = 0.8 the half-width is 16 * 0.8 = 12.8, so at x = 0 the inner left and right
		// vertices truncate to 3 and 28.
		if (weak)	//draw the second diamond which is inside of the this diamond
			g2.drawPolygon(makePolygon(x,y, pK-0.2));		//draw a smaller diamond to represent a weak relation ship

		//draw name(title)
		g2.setFont(titleFont);
		// The title starts just right of the diamond's three-quarter point, with its baseline 5
		// pixels below the top. getMaxBounds raises its top edge to match.
		g2.drawString(name , x + 3 * (getWidth()/4) + 2, y + 5);

		//draw the attributes
		g2.setFont(attributeFont);
		int xPos = x + 3 * (getWidth()/4) + 2;
		// Attributes are listed under the diamond, one attribute font height apart.
		int yPos = y + getHeight() + 3;
		for(int i=0;i<attributes.length;i++)
		{
			g2.drawString(attributes[i].getName(), xPos, yPos);
			yPos += attributeFontMetrics.getHeight();
		}

		if(lightUp!= -1){
			int polyEdges = 4;
			g2.setPaint(new Color(73, 202, 2));
			if(lightUp == LEFT){
				int xPoly[] = {x, x+ getWidth()/4 , x + getWidth()/2, x+ getWidth()/4};
				int yPoly[] = {y + getHeight()/2 , y + getHeight()/4, y+ getHeight()/2, y + getHeight()/4 * 3} ;
				g2.drawPolygon(new Polygon(xPoly, yPoly, polyEdges));
			}
			else if(lightUp == TOP){
				int xPoly2[] = {x + getWidth()/4, x + getWidth()/2, x + getWidth()/4 * 3, x+ getWidth()/2 } ;
				int yPoly2[] = {y + getHeight()/4 , y , y + getHeight()/4, y+getHeight()/2} ;
				g2.drawPolygon(new Polygon(xPoly2, yPoly2, polyEdges));
			}
			else if(lightUp ==RIGHT){
				int xPoly3[] = {x + getWidth()/2, x + getWidth()/4 * 3,x + getWidth() , x + getWidth()/4 * 3} ;
				int yPoly3[] = {y + getHeight()/2 , y + getHeight()/4, y + getHeight()/2 , y+ getHeight()/4 * 3} ;
				g2.drawPolygon(new Polygon(xPoly3, yPoly3, polyEdges));
			}
			else if(lightUp ==BOTTOM){
				int xPoly4[] = {x + getWidth()/4, x +getWidth()/2 ,x + getWidth()/4 * 3, x+ getWidth()/2} ;
				int yPoly4[] = {y + getHeight()/4 * 3 , y+getHeight()/2, y + getHeight()/4 * 3, y + getHeight()};
				g2.drawPolygon(new Polygon(xPoly4, yPoly4, polyEdges));
			}
			lightUp = -1;
		}

		g2.setPaint(c);

	}//paint(...)



	public int[] getDimentions()
	{
		return new int[]{x, y, getWidth(), getHeight()};
	}//getDimentions()


	/** Returns the Smallest Possible Rectangle which can encompass the Diamond-Shape, Title and
	*	all the Diamond's attributes as well.
	*/
	public Rectangle getMaxBounds()
	{
		// Width is the widest of the title and attribute names plus three quarters of the diamond
		// width, and never less than the diamond width.
		int width = titleFontMetrics.stringWidth(name);
		for(int i=0; i< attributes.length; i++)
		{
			int lineWidth = attributeFontMetrics.stringWidth(attributes[i].getName());
			if(lineWidth > width) width = lineWidth;
		}

		//calculate height: the diamond, then the attribute lines that paint starts 3 pixels below it
		int height = attributes.length == 0 ? 0 : 3 + (attributes.length-1) *
			attributeFontMetrics.getHeight() + attributeFontMetrics.getMaxDescent();

		width += 3*(getWidth()/4);
		height += getHeight();
		if (width < getWidth()) width = getWidth();
		int y_= y;
		// With a title, the box top moves up to the title's ascent above its baseline at y + 5,
		// and the box grows by as much.
		if (name.length() > 0) y_ = y + 5 - titleFontMetrics.getMaxAscent();

		return new Rectangle(x,y_, width, height + (y - y_));
	}//getMaxBounds(...)



	public void isInsideConnectionPoint(int x1, int y1)
	{
		// Same regions as getConnectionPoint, but without an early return the last matching side
		// wins. A point outside leaves lightUp as it was.
		int polyEdges = 4;
		int xPoly[] = {x, x+ getWidth()/4 , x + getWidth()/2, x+ getWidth()/4};
		int yPoly[] = {y + getHeight()/2 , y + getHeight()/4, y+ getHeight()/2, y + getHeight()/4 * 3} ;
		if(new Polygon(xPoly, yPoly, polyEdges).contains(x1,y1)){
			lightUp= LEFT;
		}

		int xPoly2[] = {x + getWidth()/4, x + getWidth()/2, x + getWidth()/4 * 3, x+ getWidth()/2 } ;
		int yPoly2[] = {y + getHeight()/4 , y , y + getHeight()/4, y+getHeight()/2} ;
		if(new Polygon(xPoly2, yPoly2, polyEdges).contains(x1,y1)){
			lightUp = TOP;
		}

		int xPoly3[] = {x + getWidth()/2, x + getWidth()/4 * 3,x + getWidth() , x + getWidth()/4 * 3} ;
		int yPoly3[] = {y + getHeight()/2 , y + getHeight()/4, y + getHeight()/2 , y+ getHeight()/4 * 3} ;
		if(new Polygon(xPoly3, yPoly3, polyEdges).contains(x1,y1)){
			lightUp = RIGHT;
		}

		int xPoly4[] = {x + getWidth()/4, x +getWidth()/2 ,x + getWidth()/4 * 3, x+ getWidth()/2} ;
		int yPoly4[] = {y + getHeight()/4 * 3 , y+getHeight()/2, y + getHeight()/4 * 3, y + getHeight()};
		if(new Polygon(xPoly4, yPoly4, polyEdges).contains(x1,y1)){
			lightUp = BOTTOM;
		}
		// The repaint lets the highlight appear, and paint clears lightUp again after drawing it.
		this.repaint();

	}//isInsideConnectionPoint(...)


	/**
	This method returns a polygon which represents a diamond figure
	@param _x: The x-coordinate of the ErDiamond
	@param _y; The y-coordinate of the ErDiamond
	@param k: The factor is used to represent the size of the ErDiamond
	@return The Polygon object which represents the ErDiamond
	*/
	public Polygon makePolygon(int _x, int _y, double k)
	{
		//move x and y to the centre of the diamond
		_x = _x + getWidth() / 2;
		_y = _y + getHeight() / 2;

		// getWidth() / 2 is integer division before k scales it. With k = 1 at (0, 0) the vertices
		// are (0,16), (16,0), (32,16), (16,32), listed left, top, right, bottom.
		int x_Dia[] = {(int)(_x - getWidth() / 2 * k), _x , (int)(_x + getWidth() / 2 * k), _x};
		int y_Dia[] = {_y,(int)( _y - getHeight() / 2 * k), _y , (int)( _y + getHeight() / 2 * k)};

		int polyEdges = 4;
 		return new Polygon (x_Dia, y_Dia, polyEdges);
	}//makePolygon(..)


	/**
	  checks if the given point is within the polygon of the ErDiamond or not
	*/
	public boolean isInside(Point2D.Double p)
	{
		if(polygon.contains(p))
			return true;

		return false;
	}//isInside(...)


	public RelationAttribute[] getAttributes()
	{
		return attributes;
	}//getAttributes()

	public void setAttributes(RelationAttribute[] a)
	{
		// The array is stored as given, not copied. It must not be null, since paint, getMaxBounds
		// and createXML read its length.
		attributes = a;
	}//setAttributes(...)


	public Element createXML(Document doc)
	{
		Element root = doc.createElement("diamond");

		root.setAttribute("id", Integer.toString(getID()));
		root.setAttribute("name", getName());
		root.setAttribute("is_weak", Boolean.toString(isWeak()));
		root.setAttribute("x", Integer.toString(getPosition().x));
		root.setAttribute("y", Integer.toString(getPosition().y));

		// The attributes element is written even when the diamond has none.
		Element attributes_ = doc.createElement("attributes");
		root.appendChild(attributes_);

		for(int i=0; i<attributes.length;i++)
		{
			Element a = doc.createElement("attribute");
			a.setAttribute("name", attributes[i].getName());
			a.setAttribute("type", attributes[i].getType());
			attributes_.appendChild(a);
		}//for each attribute

		return root;
	}//createXML(...)


}//ErDiamond

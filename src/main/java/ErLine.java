/*
 * Draws one connector between two Connection ends in a diagram, lets the user drag it, and writes
 * it out as an XML "line" element. Both constructors copy the ends' points into one and two and
 * call setLines. setLines picks a style from the attached objects: LINE when either end sits on an
 * ErCircle or ErTriangle, ARROW when the first end has no object, and otherwise RELATION, which is
 * drawn as two axis-aligned legs, xLine and yLine. updateRelation and setPosition change the end
 * points. paint and contains read the segments that those calls leave behind, so the geometry must
 * be rebuilt before the line is drawn or hit-tested. paint can also move connection ends to other
 * sides of their objects before it draws.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A connector whose state is shared by setLines, setPosition, contains and paint: the segments,
 * the end points, and the drag offsets.
 */
public class ErLine extends ErObject
{
    /**
     * The two ends. setLines uses the first end's object, and the ends' directions, to pick the
     * style and the shape.
     */
    private Connection firstCon;
    private Connection secondCon;

    /**
     * Horizontal leg of a RELATION. For LINE it is the whole straight segment, and it is the only
     * segment that the weak, U and role drawing use.
     */
    private Line2D.Double xLine = new Line2D.Double();
    /**
     * Vertical leg of a RELATION. contains tests it only when style is RELATION.
     */
    private Line2D.Double yLine = new Line2D.Double();

    /**
     * The segment of an ARROW. setPosition drags it; paint draws it and copies its ends back into
     * one and two.
     */
    private Line2D.Double sLine = new Line2D.Double();
    /**
     * kat1 and kat2 are the offset from sLine's start to its end, kept so that dragging the body
     * can rebuild the end from the start.
     */
    private int kat1 = 0;
    private int kat2 = 0;
    /**
     * ox and oy hold the last pointer position of a body drag. An ox of zero marks that no body
     * drag is in progress.
     */
    private int ox = 0;
    private int oy = 0;

    /**
     * When true, paint draws the line in red instead of the colour it is given.
     */
    private boolean affected = false;

    private String role = "";

    /**
     * Average character width in pixels. It is used to shift a name label left by name.length() *
     * faktor so that the text ends near the line. It stays 5.5 until paint sees a non-empty name.
     */
    private double faktor = 5.5;

    public static final int RELATION = 0;
    public static final int LINE = 1;
    public static final int ARROW = 2;

    /**
     * setLines assigns style in each of its three branches, so a style given to the second
     * constructor is replaced when that constructor calls setLines.
     */
    private int style = RELATION;

    /**
     * Metrics of the bold 12-point label font, used to measure name and role widths.
     */
    private FontMetrics titleFontMetrics;
    private Font titleFont;

    /**
     * isWeak doubles the LINE segment, hasU draws a half circle at its midpoint, and turned
     * rotates that half circle by 180 degrees.
     */
    private boolean isWeak = false;
    private boolean hasU = false;
    private boolean turned = false;

    /**
     * Current end points. setPosition and the ARROW branch of paint write their coordinates in
     * place.
     */
    private Point one;
    private Point two;


    /**
     * Builds a connector with default flags. The font metrics are set up before any paint, and
     * setLines derives the style and segments from the ends.
     */
    public ErLine(Connection firstCon, Connection secondCon)
    {
    	this.firstCon = firstCon;
    	this.secondCon = secondCon;

    	one = firstCon.getPoint();
    	two = secondCon.getPoint();

    	titleFont = new Font("Arial", Font.BOLD, 12);
       	titleFontMetrics = getFontMetrics(titleFont);
    	setLines();
    }

    public boolean canHaveRelation() {
        return false;
    }

    public void setAffected(boolean affected) {
    	this.affected = affected;
    }

    public boolean getAffected() {
    	return affected;
    }


    public Connection getFirstConnection()
    {
    	return firstCon;
    }

    public Connection getSecondConnection()
    {
    	return secondCon;
    }

    public void setRole(String role) {
   		this.role = role;
   	}

    public String getRole() {
    	return role;
    }

    /**
     * Builds a connector with the flags that createXML writes. The style argument is overwritten
     * by setLines.
     */
    public ErLine(Connection firstCon, Connection secondCon, int style,
                  boolean isWeak, boolean hasU, boolean turned) {
    	this.firstCon = firstCon;
    	this.secondCon = secondCon;

    	one = firstCon.getPoint();
    	two = secondCon.getPoint();

    	this.style = style;
    	this.isWeak = isWeak;
    	this.hasU = hasU;
    	this.turned = turned;
    	affected = false;

    	titleFont = new Font("Arial", Font.BOLD, 12);
		titleFontMetrics = getFontMetrics(titleFont);
    	setLines();
	}

	/**
	 * Writes the connector as a "line" element. Its attributes are the id, the name as
	 * cardinality_string, the role, the style number (for example "2" for ARROW), and the three
	 * flags as "true"/"false". The first and then the second connection's elements are appended as
	 * children.
	 */
	public Element createXML(Document document) {
		Element relation = document.createElement("line");
		relation.setAttribute("id", Integer.toString(super.getID()));
		relation.setAttribute("cardinality_string", super.getName());

		// A null role is written as an empty string, so the role attribute is present every time.
		if (role != null)
			relation.setAttribute("role", getRole());
		else
			relation.setAttribute("role", "");

		relation.setAttribute("style", Integer.toString(this.getStyle()));
		relation.setAttribute("is_weak", Boolean.toString(isWeak));
		relation.setAttribute("has_u", Boolean.toString(hasU));
		relation.setAttribute("turned", Boolean.toString(turned));

		// Children are appended first end then second, the same order the constructors take them
		// in.
		relation.appendChild(firstCon.createXML(document));
		relation.appendChild(secondCon.createXML(document));

		return relation;
	}

	public int getStyle() {
		return style;
	}

	public void toggleWeakness() {
		if(isWeak)
			isWeak = false;
		else
		    isWeak = true;
	}

	public void setWeakness(boolean isWeak) {
		this.isWeak = isWeak;
	}

	public void toggleU()  {
		if(hasU)
			hasU = false;
		else
		    hasU = true;
	}

	public void setU(boolean bool) {
		hasU = bool;
	}

	/**
	 * Flips turned. paint then adds 0 instead of 180 degrees to the U arc's start angle.
	 */
	public void turnU() {
		if(turned)
			turned = false;
		else
			turned = true;
	}

	public void setTurnU(boolean bool) {
		turned = bool;
	}

	public boolean getWeak() {
		return isWeak;
	}

	public boolean getU() {
		return hasU;
	}

	public boolean getTurned() {
		return turned;
	}

	/**
	 * Detaches each end from its object's connection list, skipping ends with no object. Arrows
	 * are skipped entirely.
	 */
	public void deleteConnections() {
		if (style != ARROW) {
			if (firstCon.getObject() != null) {
				firstCon.getObject().removeConnection(firstCon);
			}
			if (secondCon.getObject() != null) {
				secondCon.getObject().removeConnection(secondCon);
			}
               }
	}

	/**
	 * Rebuilds the style and segments from the current one and two. The circle/triangle test comes
	 * first, so a line with a null first object but a circle or triangle on the second end is
	 * still LINE.
	 */
	public void setLines()
	{
		if (firstCon.getObject() instanceof ErCircle || secondCon.getObject() instanceof ErCircle ||
            firstCon.getObject() instanceof ErTriangle || secondCon.getObject() instanceof ErTriangle) {
			style = LINE;
			// LINE is one straight segment from one to two. yLine keeps whatever it held before,
			// but contains ignores it for this style.
			xLine = new Line2D.Double(one.x, one.y, two.x, two.y);
		}
		else if (firstCon.getObject() == null) {
			// ARROW is chosen only when the first end has no object.
			style = ARROW;
			sLine = new Line2D.Double(one.x, one.y, two.x, two.y);

			// kat1 and kat2 are the end minus the start, e.g. one=(10,20), two=(40,60) gives 30
			// and 40. sLine is then rebuilt from the start plus those offsets, which gives the
			// same segment, (10,20) to (40,60).
			kat1 = two.x - one.x;
			kat2 = two.y - one.y;

			// x and y are set to the arrow's start point.
			x = one.x;
			y = one.y;

			sLine = new Line2D.Double(x, y, x + kat1, y + kat2);
		}
		else
		{
                    // A RELATION is an elbow of two legs meeting at one corner. The pair of end
                    // directions picks the corner. If no pair below matches, xLine and yLine keep
                    // their previous values.
                    style = RELATION;
                    if (firstCon.getDirection() == HORIZONTAL &&
                        secondCon.getDirection() == VERTICAL) {
                        // Horizontal then vertical: the corner is (two.x, one.y). For one=(0,0),
                        // two=(50,80) this gives xLine (0,0)-(50,0) and yLine (50,0)-(50,80).
                        xLine = new Line2D.Double(one.x, one.y, two.x, one.y);

                        yLine = new Line2D.Double(two.x, one.y, two.x, two.y);
                    }

                    else if (firstCon.getDirection() == VERTICAL &&
                        secondCon.getDirection() == HORIZONTAL) {
                        // Vertical then horizontal: the corner is (one.x, two.y). yLine runs down
                        // from the first end and xLine runs across to the second.
                        xLine = new Line2D.Double(one.x, two.y, two.x, two.y);

                        yLine = new Line2D.Double(one.x, one.y, one.x, two.y);
                    }

                    else if (firstCon.getDirection() == VERTICAL && secondCon.getDirection() == VERTICAL) {
                        // Both vertical: a first end on an ErEntity turns at (two.x, one.y);
                        // otherwise the line turns at (one.x, two.y).
                        if (firstCon.getObject() instanceof ErEntity) {
                            xLine = new Line2D.Double(one.x, one.y, two.x, one.y);
                            yLine = new Line2D.Double(two.x, one.y, two.x, two.y);
                        }
                        else {
                            xLine = new Line2D.Double(one.x, two.y, two.x, two.y);
                            yLine = new Line2D.Double(one.x, one.y, one.x, two.y);
                        }

                    }
                    else if (firstCon.getDirection() == HORIZONTAL && secondCon.getDirection() == HORIZONTAL) {
                        // Both horizontal: the corners are the reverse of the vertical case. An
                        // ErEntity first end turns at (one.x, two.y). The existing segment objects
                        // are reused through setLine.
                        if (firstCon.getObject() instanceof ErEntity) {
                            xLine.setLine(one.x, two.y, two.x, two.y);
                            yLine.setLine(one.x, one.y, one.x, two.y);
                        }
                        else {
                            xLine.setLine(one.x, one.y, two.x, one.y);
                            yLine.setLine(two.x, one.y, two.x, two.y);
                        }
                    }
		}

	}

	/**
	 * Moves the end that belongs to object to point and rebuilds the segments. A match on the
	 * first end's object moves one. Any other object moves two, so if both ends sit on the same
	 * object only one changes. Arrows ignore this.
	 */
	public void updateRelation(ErObject object, Point point) {
		if (style != ARROW) {
			if (object.equals(firstCon.getObject()))
				one = point;
			else
				two = point;

			setLines();
		}
	}

	/**
	 * Arrow start from sLine, with the double coordinates truncated to int.
	 */
	public Point getPoint1()
	{
		return new Point((int)sLine.getX1(), (int)sLine.getY1());
	}

	public Point getPoint2()
	{
		return new Point((int)sLine.getX2(), (int)sLine.getY2());
	}


    /**
     * Drags an ARROW. A pointer less than 10 px from the start on both axes moves the start.
     * Otherwise, a pointer within that distance of the end moves the end. The start test wins when
     * both ends are that close. Otherwise, a pointer within 10 px of the line and more than 10 px
     * from both ends on each axis moves the whole segment.
     */
    public void setPosition(final int x, final int y)
    {
    	if ((Math.abs(x-sLine.getX1())<10) && (Math.abs(y-sLine.getY1())<10))
    	{
    		sLine.setLine(x,y,sLine.getX2(),sLine.getY2());
    		// one and two follow the dragged end, and kat1/kat2 are recomputed so that a later
    		// body drag keeps the new length and direction.
    		this.one.x=x;
    		this.one.y=y;
    		kat1 = (int)sLine.getX2()-x;
    		kat2 = (int)sLine.getY2()-y;
    		// Clearing ox and oy makes the next body drag start over from its first pointer
    		// position.
    		ox = 0;
    		oy = 0;
    	}
    	else if ((Math.abs(x-sLine.getX2())<10) && (Math.abs(y-sLine.getY2())<10))
    	{
    		sLine.setLine(sLine.getX1(),sLine.getY1(),x,y);
    		this.two.x=x;
    		this.two.y=y;
    		kat1 = x-(int)sLine.getX1();
    		kat2 = y-(int)sLine.getY1();
    		ox = 0;
    		oy = 0;
    	}
    	else if ((sLine.ptLineDist(x,y) <= 10) && ((Math.abs(x-sLine.getX2())>10) && (Math.abs(y-sLine.getY2())>10) && (Math.abs(x-sLine.getX1())>10) && (Math.abs(y-sLine.getY1())>10)))
    	{
    		// The first body-drag event records the pointer, so it moves nothing. Example: an
    		// event at (100,50) sets ox=100 and fk1=0. A next event at (105,52) gives fk1=-5 and
    		// fk2=-2, so the start shifts by (+5,+2).
    		if (ox == 0)
    		{
    			ox = x;
    			oy = y;
    		}

    		int fk1 = ox - x;
    		int fk2 = oy - y;

    		// All the arguments are read before setLine runs, so the end is placed kat1, kat2 away
    		// from the start as it was before this shift. one and two are not touched here;
    		// paint's ARROW branch copies them back from sLine.
    		sLine.setLine(sLine.getX1()-fk1,sLine.getY1()-fk2,sLine.getX1()+kat1,sLine.getY1()+kat2);
    		ox = x;
   			oy = y;
    	}
    }



	/**
	 * Reports whether the segment from one to two crosses the connector. xLine is tested for every
	 * style, yLine only for RELATION, and sLine only for ARROW.
	 */
	public boolean contains(Point2D.Double one, Point2D.Double two) {
		if (xLine.intersectsLine(one.x, one.y, two.x, two.y))
			return true;

		if (yLine.intersectsLine(one.x, one.y, two.x, two.y) && style == RELATION)
			return true;

		if (sLine.intersectsLine(one.x, one.y, two.x, two.y) && style == ARROW)
			return true;

		return false;
	}

	/**
	 * Moves a connection to newSide of its object; arrows are ignored. TOP and BOTTOM give the
	 * VERTICAL direction and every other side gives HORIZONTAL. The object's dimensions are read
	 * before the change. After the connection is re-added, the object's setPosition is called with
	 * its saved first two values.
	 */
	public void moveConnection(Connection connection, int newSide) {
		if (style != ARROW) {

            int direction = HORIZONTAL;
            if (newSide == TOP || newSide == BOTTOM) {
	            direction = VERTICAL;
            }
            int[] tmp = connection.getObject().getDimentions();
			connection.setSide(newSide);
			connection.setDirection(direction);
			connection.getObject().addConnection(connection.getObject().getConnection(connection));
			connection.getObject().setPosition(tmp[0], tmp[1]);
		}
	}

	/**
	 * Sets the colour, updates faktor, then draws by style. RELATION may re-side both ends from
	 * where the second point lies around the first object, then draws both legs and the name. LINE
	 * draws the name by quadrant, the segment, optional weak doubling and a U arc. ARROW draws the
	 * segment and a head. Every style ends with the role label.
	 */
	public void paint(Graphics g, Color color) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(color);
		if (affected)
			g2.setPaint(Color.red);
		Point2D.Float relationPoint = null;

            // A null name becomes empty so that the length and width calls below work.
            if (name==null) {
                name = "";
            }
            if (name.length()>0) {
                // Integer division, so the width is truncated: a 6-character name 50 px wide gives
                // faktor 8. An empty name leaves the previous value.
                faktor = titleFontMetrics.stringWidth(name)/name.length();
            }

            if (style == RELATION) {

                // attSide is read once, so a moveConnection call below does not make a second side
                // block run in the same paint.
                int attSide = firstCon.getSide();
                // dim holds x, y, width and height, as the dim[0]+dim[2] and dim[1]+dim[3] sums
                // show.
                int[]   dim = firstCon.getObject().getDimentions();

                // Same directions: each block checks where the second point lies around the first
                // object's box, moves the first end to face it when it lies beyond, and picks the
                // name label's position. Text left of an end starts name.length()*faktor to the
                // left; text right of it starts 4 px over; text above sits 4 px up and text below
                // 15 px down.
                if (firstCon.getDirection() == secondCon.getDirection())
                {
                    if (attSide == LEFT)
                    {
                        // Example for LEFT: a second point above the box top (two.y < dim[1])
                        // sends the first end to TOP and puts the label up and to the left of it.
                        if (two.y<dim[1]) {
                            moveConnection(firstCon, TOP);
                            relationPoint = new Point2D.Float( (float)(one.x-(name.length())*(faktor)),(one.y-4) );
                        }
                        else if (two.y >dim[1]+dim[3]) {
                            moveConnection(firstCon, BOTTOM);
                            relationPoint = new Point2D.Float(one.x + 4,one.y+15);
                        }
                        else if (two.x <= dim[0]+dim[2]) {
                            relationPoint = new Point2D.Float((float)(one.x-(name.length())*(faktor)),(two.y-4));
                        }
                        else if (two.x > dim[0]+dim[2]) {
                            // On an object connected to itself, the first end stays where it is
                            // and relationPoint stays null, so no name is drawn.
                            if (!(secondCon.getObject().toItself())) {
                                moveConnection(firstCon, RIGHT);
                                relationPoint = new Point2D.Float(one.x+4, dim[1]-4);
                            }
                        }
                    }
                    if (attSide == TOP) {
                        if (two.x < dim[0]) {
                            moveConnection(firstCon, LEFT);
                            relationPoint = new Point2D.Float( (float)(one.x-(name.length())*(faktor)),(one.y-4));
                        }
                        else if (two.x > dim[0]+dim[2]) {
                            moveConnection(firstCon, RIGHT);
                            relationPoint = new Point2D.Float(one.x + 4, one.y-4);
                        }
                        else if (two.y <= dim[1]+dim[3]) {
                            relationPoint = new Point2D.Float(two.x + 4, one.y-4);
                        }
                        else if (two.y > dim[1]+dim[3]) {
                            moveConnection(firstCon, BOTTOM);
                            relationPoint = new Point2D.Float(two.x + 4, one.y + 15);
                        }
                    }
                    if (attSide == RIGHT) {
                        if (two.y < dim[1]){
                            moveConnection(firstCon, TOP);
                            relationPoint = new Point2D.Float(one.x + 4, one.y-4);
                        }
                        else if (two.y > dim[1]+dim[3]) {
                            moveConnection(firstCon, BOTTOM);
                            relationPoint = new Point2D.Float(one.x + 4, one.y + 15);
                        }
                        else if (two.x >= dim[0]) {
                            relationPoint = new Point2D.Float(one.x + 4, two.y - 4);
                        }
                        else if (two.x < dim[0]) {
                                moveConnection(firstCon, LEFT);
                                relationPoint = new Point2D.Float( (float)(one.x-(name.length())*(faktor)),(two.y-4));
                        }
                    }
                    if (attSide == BOTTOM) {
                        if (two.x < dim[0]){
                            moveConnection(firstCon, LEFT);
                            relationPoint = new Point2D.Float( (float)(one.x-(name.length())*(faktor)),(one.y-4) );
                        }
                        else if (two.x > dim[0]+dim[2]) {
                            moveConnection(firstCon, RIGHT);
                            relationPoint = new Point2D.Float(one.x + 4, one.y - 4);
                        }
                        else if (two.y >= dim[1]) {
                            relationPoint = new Point2D.Float(two.x + 4, one.y + 15);
                        }
                        else if (two.y < dim[1]) {
                            moveConnection(firstCon, TOP);
                            relationPoint = new Point2D.Float(two.x + 4, one.y-4);
                        }
                    }
                }
                else if (attSide == LEFT) {
                    if (two.x >= dim[0] && two.y <= dim[1]) {
                        moveConnection(firstCon, TOP);
                        relationPoint = new Point2D.Float(two.x + 4, one.y-4);
                    }
                    else if (two.x >= dim[0] && two.y >= dim[1]+dim[3]) {
                        moveConnection(firstCon, BOTTOM);
                        relationPoint = new Point2D.Float( two.x + 4, one.y + 15);
                    }
                    else if (two.x <= dim[0]+dim[2]) {
                        relationPoint = new Point2D.Float((float)(one.x-(name.length())*(faktor)),one.y-4);
                    }
                    else if (two.x > dim[0]+dim[2]) {
                        moveConnection(firstCon, RIGHT);
                        relationPoint = new Point2D.Float(one.x+4, one.y-4);
                        moveConnection(secondCon, LEFT);
                    }
                    // The ends have different directions. If the first end's y falls inside the
                    // second object's height, the second end moves to face it. On an object
                    // connected to itself, the opposite connection is first sent to the top or
                    // bottom, depending on which half of the object the first end is level with,
                    // unless it already holds the facing side; then both ends stay.
                    if(firstCon.getYpos()>secondCon.getObject().getY() && firstCon.getYpos()<(secondCon.getObject().getY()+secondCon.getObject().getHeight())){
                        if (!(secondCon.getObject().toItself())){
                            moveConnection(secondCon, RIGHT);
                        }
                        else if (secondCon.getObject().getOppositeConnection(secondCon).getSide() != RIGHT) {
                            Connection tempCon = secondCon.getObject().getOppositeConnection(secondCon);
                            if(firstCon.getYpos()>=secondCon.getObject().getY() + secondCon.getObject().getHeight()/2){
                                moveConnection(tempCon, TOP);
                                moveConnection(secondCon, RIGHT);
                            }
                            else if (firstCon.getYpos()<secondCon.getObject().getY() + secondCon.getObject().getHeight()/2){
                                moveConnection(tempCon, BOTTOM);
                                moveConnection(secondCon, RIGHT);
                            }
                        }
                    }
                }
                else if (attSide == TOP) {
                    if (two.y >= dim[1] && two.x <= dim[0]) {
                        moveConnection(firstCon, LEFT);
                        relationPoint = new Point2D.Float((float)(one.x-(name.length())*(faktor)),two.y-4);
                    }
                    else if (two.y >= dim[1] && two.x >= dim[0]+dim[2]) {
                        moveConnection(firstCon, RIGHT);
                        relationPoint = new Point2D.Float( one.x+4,two.y-4);
                    }
                    else if (two.y <= dim[1]+dim[3]) {
                        relationPoint = new Point2D.Float( one.x + 4, one.y-4);
                    }
                    else if (two.y > dim[1]+dim[3]) {
                            moveConnection(firstCon, BOTTOM);
                            relationPoint = new Point2D.Float( one.x + 4, one.y+15);
                            moveConnection(secondCon, TOP);
                    }
                    // The vertical counterpart of the rule above, testing the first end's x
                    // against the second object's width. A self-connection is split at the
                    // horizontal middle: for x=100, width=80 (middle 140), a first end at 150
                    // sends the opposite connection LEFT and the second end BOTTOM.
                    if(firstCon.getXpos()>secondCon.getObject().getX() && firstCon.getXpos()<(secondCon.getObject().getX()+secondCon.getObject().getWidth())){
                        if (!(secondCon.getObject().toItself())){
                            moveConnection(secondCon, BOTTOM);
                        }
                        else if (secondCon.getObject().getOppositeConnection(secondCon).getSide() != BOTTOM) {
                            Connection tempCon = secondCon.getObject().getOppositeConnection(secondCon);
                            if(firstCon.getXpos()>=secondCon.getObject().getX()+secondCon.getObject().getWidth()/2){
                                moveConnection(tempCon, LEFT);
                                moveConnection(secondCon, BOTTOM);
                            }
                            else if (firstCon.getXpos()<secondCon.getObject().getX()+secondCon.getObject().getWidth()/2){
                                moveConnection(tempCon, RIGHT);
                                moveConnection(secondCon, BOTTOM);
                            }
                        }
                    }
                }
                else if (attSide == RIGHT) {
                    if (two.x <= dim[0]+dim[2] && two.y <= dim[1]) {
                        moveConnection(firstCon, TOP);
                        relationPoint = new Point2D.Float(two.x + 4, one.y-4);
                    }
                    else if (two.x <= dim[0]+dim[2] && two.y >= dim[1]+dim[3]) {
                        moveConnection(firstCon, BOTTOM);
                        relationPoint = new Point2D.Float(two.x + 4, one.y + 15);
                    }
                    else if (two.x >= dim[0]) {
                        relationPoint = new Point2D.Float(one.x + 4, one.y-4);
                    }
                    else if (two.x < dim[0]) {
                        moveConnection(firstCon, LEFT);
                        relationPoint = new Point2D.Float((float)(one.x-(name.length())*(faktor)),one.y-4);
                        moveConnection(secondCon, RIGHT);
                    }
                    // Same level test as in the LEFT case, but the second end is turned to its
                    // LEFT side to face the first end.
                    if(firstCon.getYpos()>secondCon.getObject().getY() && firstCon.getYpos()<(secondCon.getObject().getY()+secondCon.getObject().getHeight())){
                        if (!(secondCon.getObject().toItself())){
                            moveConnection(secondCon, LEFT);
                        }
                        else if (secondCon.getObject().getOppositeConnection(secondCon).getSide() != LEFT) {
                            Connection tempCon = secondCon.getObject().getOppositeConnection(secondCon);
                            if(firstCon.getYpos()>=secondCon.getObject().getY() + secondCon.getObject().getHeight()/2){
                                moveConnection(tempCon, TOP);
                                moveConnection(secondCon, LEFT);
                            }
                            else if (firstCon.getYpos()<secondCon.getObject().getY() + secondCon.getObject().getHeight()/2){
                                moveConnection(tempCon, BOTTOM);
                                moveConnection(secondCon, LEFT);
                            }
                        }
                    }
                }
                else if (attSide == BOTTOM) {
                    if (two.y <= dim[1]+dim[3] && two.x <= dim[0]){
                        moveConnection(firstCon, LEFT);
                        relationPoint = new Point2D.Float((float)(one.x-(name.length())*(faktor)),two.y-4);
                    }
                    else if (two.y <= dim[1]+dim[3] && two.x >= dim[0]+dim[2]){
                        moveConnection(firstCon, RIGHT);
                        relationPoint = new Point2D.Float( one.x+4,two.y-4);
                    }
                    else if (two.y >= dim[1]) {
                        relationPoint = new Point2D.Float(one.x + 4, one.y + 15);
                    }
                    else if (two.y < dim[1]) {
                            moveConnection(firstCon, TOP);
                            relationPoint = new Point2D.Float(one.x + 4, one.y-4);
                            moveConnection(secondCon, BOTTOM);

                    }
                    // Horizontal overlap test as in the TOP case; here the second end is sent to
                    // TOP.
                    if(firstCon.getXpos()>secondCon.getObject().getX() && firstCon.getXpos()<(secondCon.getObject().getX()+secondCon.getObject().getWidth())){
                        if (!(secondCon.getObject().toItself())){
                            moveConnection(secondCon, TOP);
                        }
                        else if (secondCon.getObject().getOppositeConnection(secondCon).getSide() != TOP) {
                            Connection tempCon = secondCon.getObject().getOppositeConnection(secondCon);
                            if(firstCon.getXpos()>=secondCon.getObject().getX()+secondCon.getObject().getWidth()/2){
                                moveConnection(tempCon, LEFT);
                                moveConnection(secondCon, TOP);
                            }
                            else if (firstCon.getXpos()<secondCon.getObject().getX()+secondCon.getObject().getWidth()/2){
                                moveConnection(tempCon, RIGHT);
                                moveConnection(secondCon, TOP);
                            }
                        }
                    }

                }

            // Both legs are drawn from the segments as they stood when paint began.
            g2.drawLine((int)xLine.getX1(), (int)xLine.getY1(), (int)xLine.getX2(), (int)xLine.getY2());
            g2.drawLine((int)yLine.getX1(), (int)yLine.getY1(), (int)yLine.getX2(), (int)yLine.getY2());
            // The name is drawn only when one of the cases above chose a place for it.
            if(relationPoint != null){
                if (name==null) {
                    name = "";
                }
                titleFont = new Font("Arial", Font.BOLD, 12);
       			titleFontMetrics = getFontMetrics(titleFont);


                Color color1 = g2.getColor();
                g2.setPaint(Color.white);
                // A white box behind the name, starting 1 px left and 9 px above the baseline, 11
                // px tall and 2 px narrower than the text, keeps the legs from showing through.
                g2.fillRect( (int)relationPoint.x-1, (int)relationPoint.y-9 ,titleFontMetrics.stringWidth(name)-2, 11);
                g2.setPaint(color1);

            g2.drawString(name,relationPoint.x,relationPoint.y);
            }

        }
        else if (this.style == ErLine.LINE)
        {
            // Local end points read fresh from the connections hide the fields for the rest of
            // this branch.
            Point one = firstCon.getPoint();
            Point two = secondCon.getPoint();

            // The name goes by the quadrant of the second end. Example: one=(10,10), two=(50,80)
            // puts it left of the first end and 15 px below. Only one of these conditions can
            // hold, so the name is drawn once.
            if (one.x <= two.x && one.y <= two.y) {
                g2.drawString(name, (float)(one.x-(name.length())*(faktor)), one.y + 15);
            }

            if (one.x <= two.x && one.y > two.y) {
                g2.drawString(name, (float)(one.x-(name.length())*(faktor)), one.y - 4);
            }

            else if (one.x > two.x && one.y <= two.y) {
                g2.drawString(name, one.x + 4, one.y + 15);
            }

            else if (one.x > two.x && one.y > two.y) {
                g2.drawString(name, one.x + 4, one.y - 4);
            }


		// A weak line is two copies of xLine 2 px to either side. The offset is along y when the
		// first end is horizontal and along x otherwise.
		if (isWeak)
	    {
			if (firstCon.getDirection() == HORIZONTAL)
			{
                        	g2.drawLine((int)xLine.getX1(), (int)xLine.getY1()-2, (int)xLine.getX2(), (int)xLine.getY2()-2);
				g2.drawLine((int)xLine.getX1(), (int)xLine.getY1()+2, (int)xLine.getX2(), (int)xLine.getY2()+2);
			}
		else
            	{
                	g2.drawLine((int)xLine.getX1()-2, (int)xLine.getY1(), (int)xLine.getX2()-2, (int)xLine.getY2());
               		g2.drawLine((int)xLine.getX1()+2, (int)xLine.getY1(), (int)xLine.getX2()+2, (int)xLine.getY2());
            	}
	    }
	    else
	    {
		g2.drawLine((int)xLine.getX1(), (int)xLine.getY1(), (int)xLine.getX2(), (int)xLine.getY2());
	    }
		// A half circle of radius 10 is drawn at xLine's midpoint. alfa and beta are the segment's
		// angle from acos and asin in whole degrees. Example: a line pointing right gives 0 and 0,
		// so the start is 90+180+180 = 450, the same as 90, covering 90 to 270 degrees. turned
		// starts at 270 instead.
		if (hasU)
		{
			int angle = 180;
			if(turned)
				angle = 0;

			int anglefra = 0;
			double m = xLine.y2-xLine.y1;
			int py = (int) ((xLine.y1+m/2.0));
			double n = xLine.x2-xLine.x1;
			int px = (int) (xLine.x1+n/2.0);
			double c = Math.sqrt(n*n + m*m);
			// A zero-length segment gives NaN, which the int cast turns into 0, so it takes the
			// first arc branch.
			int alfa = (int) Math.toDegrees(Math.acos(n/c));
			int beta = (int) Math.toDegrees(Math.asin(m/c));
			if (alfa == beta)
				g2.drawArc(px-10, py-10, 20, 20, 90-alfa+180+angle,180);
			else if (alfa-beta==179)
				g2.drawArc(px-10, py-10, 20, 20, 90+beta+angle,180);
			else if (alfa+beta==0)
				g2.drawArc(px-10, py-10, 20, 20, alfa-90+angle,180);
			else
				g2.drawArc(px-10, py-10, 20, 20, 90+beta+angle,180);
		}
        } else
        {
			// m and n are the start minus the end, so the head strokes point back from the tip.
			// The int endpoints are copied into one and two so that later calls see where the
			// arrow was dragged.
			g2.drawLine((int)sLine.getX1(), (int)sLine.getY1(), (int)sLine.getX2(), (int)sLine.getY2());


			int m = (int)sLine.getY1()-(int)sLine.getY2();
			int n = (int)sLine.getX1()-(int)sLine.getX2();
			one.y = (int)sLine.getY1();
			one.x = (int)sLine.getX1();
			two.y = (int)sLine.getY2();
			two.x = (int)sLine.getX2();

			double c = Math.sqrt(n*n + m*m);
			int alfa = (int) Math.toDegrees(Math.acos(n/c));
			int beta = (int) Math.toDegrees(Math.asin(m/c));

			// Two 10 px strokes from the tip, 45 degrees either side of the back direction.
			// Example: (0,0) to (100,0) gives n=-100, m=0, alfa=180, beta=0. That falls to the
			// last case: angles 135 and 225 with y subtracted, which draws strokes to (93,-7) and
			// (93,7).
			if (alfa == beta){
				g2.drawLine((int)sLine.getX2(), (int)sLine.getY2(), (int)sLine.getX2() +(int)(10*Math.cos((45+beta)*2*Math.PI/360.0)), (int)sLine.getY2() + (int)(10*Math.sin((45+beta)*2*Math.PI/360.0)));
				g2.drawLine((int)sLine.getX2(), (int)sLine.getY2(), (int)sLine.getX2() +(int)(10*Math.cos((-45+beta)*2*Math.PI/360.0)), (int)sLine.getY2() + (int)(10*Math.sin((-45+beta)*2*Math.PI/360.0)));
			}
			else if (alfa-beta==179){
				g2.drawLine((int)sLine.getX2(), (int)sLine.getY2(), (int)sLine.getX2() +(int)(10*Math.cos((135-beta)*2*Math.PI/360.0)), (int)sLine.getY2() + (int)(10*Math.sin((135-beta)*2*Math.PI/360.0)));
				g2.drawLine((int)sLine.getX2(), (int)sLine.getY2(), (int)sLine.getX2() +(int)(10*Math.cos((225-beta)*2*Math.PI/360.0)), (int)sLine.getY2() + (int)(10*Math.sin((225-beta)*2*Math.PI/360.0)));
			}
			else if (alfa+beta==0){
				g2.drawLine((int)sLine.getX2(), (int)sLine.getY2(), (int)sLine.getX2() +(int)(10*Math.cos((45+beta)*2*Math.PI/360.0)), (int)sLine.getY2() + (int)(10*Math.sin((45+beta)*2*Math.PI/360.0)));
				g2.drawLine((int)sLine.getX2(), (int)sLine.getY2(), (int)sLine.getX2() +(int)(10*Math.cos((-45+beta)*2*Math.PI/360.0)), (int)sLine.getY2() + (int)(10*Math.sin((-45+beta)*2*Math.PI/360.0)));
			}
			else {
				g2.drawLine((int)sLine.getX2(), (int)sLine.getY2(), (int)sLine.getX2() +(int)(10*Math.cos((135+beta)*2*Math.PI/360.0)), (int)sLine.getY2() - (int)(10*Math.sin((135+beta)*2*Math.PI/360.0)));
				g2.drawLine((int)sLine.getX2(), (int)sLine.getY2(), (int)sLine.getX2() +(int)(10*Math.cos((225+beta)*2*Math.PI/360.0)), (int)sLine.getY2() - (int)(10*Math.sin((225+beta)*2*Math.PI/360.0)));
			}
		}

		// For RELATION, the role is placed along the longer leg, r pixels from the corner side,
		// where r is half the sum of both leg lengths. Example: legs of 120 and 40 give r=80 on
		// the horizontal leg, shifted left by the text width w when it would run past the corner.
		if(role != null && (role != "") && (style == ErLine.RELATION)){
			Point2D.Double placement = new Point2D.Double(0,0);
			int  x=0,y=0,r=0,xform=0,yform=0;
			int l1 = Math.abs((int) (xLine.getX1()-xLine.getX2()));
			int l2 = Math.abs((int) (yLine.getY1()-yLine.getY2()));
			r = (l1+l2)/2;
			int w = titleFontMetrics.stringWidth(role);

			if (l1>=l2) {
				if (yLine.getX1() == xLine.getX1()) {
					if (xLine.getX2() <= yLine.getX1()) {
						placement = new Point2D.Double(xLine.getX2()+r-w,xLine.getY1());
					} else {
						placement = new Point2D.Double(xLine.getX2()-r,xLine.getY1());
					}
				} else {
					if (xLine.getX1() <= yLine.getX1()){
						placement = new Point2D.Double(xLine.getX1()+r,xLine.getY1());
					}
					else{
						placement = new Point2D.Double(xLine.getX1()-r-w,xLine.getY1());
					}
				}
			} else {
				if (xLine.getY1() == yLine.getY1()) {
					if (yLine.getY2() <= xLine.getY1()) {
						placement = new Point2D.Double(yLine.getX1(),yLine.getY2()+r);
					} else {
						placement = new Point2D.Double(yLine.getX1(),yLine.getY2()-r);
					}
				} else {
					if (yLine.getY1() <= xLine.getY2()){
						placement = new Point2D.Double(yLine.getX1(),yLine.getY1()+r);
					}
					else{
						placement = new Point2D.Double(yLine.getX1(),yLine.getY1()-r);
					}
				}
			}

                        g2.setPaint(Color.white);
                        // A white backing box is drawn, then the role in black, whatever colour
                        // the line has.
                        g2.fillRect( (int)(placement.x+4), (int)(placement.y-4) - 9, w-2, 10);
                        g2.setPaint(Color.black);
			g2.drawString(role,(int)(placement.x+4), (int)(placement.y-4) );
		}
		else if(role != null && (role != "") && style == ErLine.LINE){
			double m = xLine.y2-xLine.y1;
			int py = (int) ((xLine.y1+m/2.0));
			double n = xLine.x2-xLine.x1;
			int px = (int) (xLine.x1+n/2.0);

			titleFont = new Font("Arial", Font.BOLD, 12);
			titleFontMetrics = getFontMetrics(titleFont);
			int w = titleFontMetrics.stringWidth(role);
                        g2.setPaint(Color.white);
                        g2.fillRect( px+15, py - 9, w-2, 10);
                        g2.setPaint(Color.black);
			g2.drawString(role,px+15,py);
		}

    }

}

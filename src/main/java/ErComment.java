import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ErComment is an Entity Relationship Diagram object. It symbolises a comment added to the ER diagram
 * by the developer. The ErComment is not a fundamental part of the ER design but rather a note,message to the
 * developer or programmer at a later stage
 *
 */
public class ErComment extends ErObject
{
	private static final int MARGIN = 5;
	private static final int FOLD_SIZE = 15;

	private String[] textLines;	//will hold the actual comment text, each string in the array will be 1 line of text
	private Font font;
	private FontMetrics fontMetrics;
	private Dimension size;	//holds the dimensions of the ErComment
	private Polygon poly;





 	/**
	  CONSTRUCTOR:
	  @param comment: The programmer/designer's text message
	  @param x:	The initial x-coordinate of the object on canvas
	  @param y: The initial Y-coordinate of the object on canvas
	*/
	public ErComment(String comment, int x, int y)
	{
		this(x,y);
		setText(comment);

	}//ErComment Constructor(...)


	public ErComment(int x, int y)
	{
		// Position must be set before setText, since createNewPoly reads getX and getY.
		super.setPosition(x,y);
		font = new Font("Arial", Font.PLAIN, 12);
		// Must exist before setText, which measures the lines through findSize.
		fontMetrics = getFontMetrics(font);
		setText("");

	}//ErComment Constructor


	public boolean canHaveRelation()
	{
		return false;
	}//canHaveRelation()


	/** Sets the ErComment's text message, this method will be called once the developer edits the ErComment using the
	*ErEditorFrame
	*@param t: The new text message
	*/
	public void setText(String t)
	{
		// StringTokenizer drops empty tokens, so blank lines vanish: "a\n\nb" gives two lines. An
		// empty string gives none, which findSize sizes as 60 by 30.
		StringTokenizer strTok = new StringTokenizer(t, "\n");
		textLines = new String[strTok.countTokens()];
		int i = 0;
		while(strTok.hasMoreTokens()  )
		{
			textLines[i++] = strTok.nextToken();
		}
		// size must be recomputed before the polygon, which is built from it.
		size = findSize();	//find and return the size of the ErObject
		createNewPoly();
	}//setText(...)


	public void setText(ArrayList list)
	{
		textLines = new String[list.size()];
		ListIterator it = list.listIterator();
		int i = 0;
		while(it.hasNext() )
		{
			// Every element must be a String, or the cast throws ClassCastException.
			textLines[i++] = (String)it.next();
		}
		size = findSize();	//find and return the size of the ErObject
		createNewPoly();
	}//setText(...)

	public String[] getText()
	{
		// The internal array itself is returned, not a copy.
		return textLines;
	}//getText()


	private void createNewPoly()
	{
		//arrange points to form polygon of 5 edges (rectangle with a folded corner)
		poly = new Polygon();
		// Five points trace the note outline with the top-right corner cut off by FOLD_SIZE. For a
		// width of 100 the top edge stops at x+85 and the right edge starts at y+15.
		poly.addPoint(getX(), getY());
		poly.addPoint(getX()+size.width-FOLD_SIZE, getY());
		poly.addPoint(getX()+size.width, getY()+FOLD_SIZE);
		poly.addPoint(getX()+size.width, getY()+size.height);
		poly.addPoint(getX(), getY()+size.height);
	}//createNewPoly()


	public void setPosition(int x, int y)
	{
		super.setPosition(x,y);
		// Rebuilt so isInside follows the new position.
		createNewPoly();
	}//setPosition(...)


	/** Paints the ErComment on canvas
	*@param g: the graphics context on which to paint
	*@param c: The colour with which to paint the object
	*/
	public void paint(Graphics g, Color c)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.setFont(font);
		// Drawing is done relative to the note's corner. The translate at the end undoes this so
		// later painting on the same context is not shifted.
		g2.translate(getX(),getY());
		clearBackground(g2);	//clear any previous ErComment image painted on the g2 graphics context
		g2.setPaint(c);

		int xPos = MARGIN;
		// The first baseline sits one max ascent below the top margin, and each further line is
		// one font height lower.
		int yPos = MARGIN + fontMetrics.getMaxAscent();

		Line2D.Double line = new Line2D.Double(0,0, size.width-FOLD_SIZE, 0);
		g2.draw(line);

		line.setLine(0,0, 0, size.height);
		g2.draw(line);

		line.setLine(0, size.height, size.width, size.height);
		g2.draw(line);

		line.setLine(size.width, FOLD_SIZE, size.width, size.height);
		g2.draw(line);

		line.setLine(size.width-FOLD_SIZE, 0, size.width, FOLD_SIZE);
		g2.draw(line);

		// These two lines draw the inner edges of the folded corner.
		line.setLine(size.width-FOLD_SIZE, 0, size.width-FOLD_SIZE, FOLD_SIZE);
		g2.draw(line);

		line.setLine(size.width-FOLD_SIZE, FOLD_SIZE, size.width, FOLD_SIZE);
		g2.draw(line);


		//print the text
		for(int i=0; i< textLines.length; i++)
		{
			g2.drawString(textLines[i], xPos, yPos);
			yPos += fontMetrics.getHeight();
		}

		g2.translate(-getX(), -getY());
	} //paint(...)


	private void clearBackground(Graphics2D g2)
	{
		g2.setPaint(Color.white);
		g2.fill(new Rectangle(0,0, size.width, size.height));
	}//clearBackground(...)


	/** This method returns the size of the ErComment object*/
	private Dimension findSize()
	{
		if (textLines.length == 0)
			return new Dimension(60,30);

		//initialise the width to store the maximum width of the ErObject in case the longest string of text may not be first line
		int width = 0;

		for(int i = 0; i < textLines.length; i++)
		{
			int lineWidth = fontMetrics.stringWidth(textLines[i]);
			if(lineWidth > width)
				width = lineWidth;
		}

		// A longest line 80 pixels wide gives 80 + 10 + 15 = 105.
		width += MARGIN*2 + FOLD_SIZE;

		// One line is max ascent plus max descent plus both margins, and each extra line adds one
		// font height.
		int height = fontMetrics.getMaxAscent() + fontMetrics.getHeight() *
			(textLines.length - 1) + fontMetrics.getMaxDescent() + MARGIN*2;

		return new Dimension(width, height);

	}//findSize()


	public boolean isInside(Point2D.Double p)
	{
		return poly.contains(p);
	}//isInside(...)



	public Element createXML(Document doc)
	{
		Element comment = doc.createElement("comment");
		comment.setAttribute("id", Integer.toString(getID()));
		comment.setAttribute("x", Integer.toString(getPosition().x));
		comment.setAttribute("y", Integer.toString(getPosition().y));

		Element text = doc.createElement("text");
		comment.appendChild(text);

		for(int i = 0; i < textLines.length; i++){
			Element line = doc.createElement("line");
			text.appendChild(line);
			line.appendChild(doc.createTextNode(textLines[i]));
		}

		return comment;
	}//createXML(...)


	/**
	 * Width and height come from the measured text, not the size stored in ErObject.
	 */
	public int getWidth()
	{
		return size.width;
	}


	public int getHeight()
	{
		return size.height;
	}


}//ErComment

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides the Entity-object, that is used in the application.
 *
 * To draw itself, the entity needs information about itself (size and name
 * and so on). It also needs information about its LINES (relations) to draw
 * them where they should be.
 * 
 * The information about where on the entity the relation-lines are rooted is
 * distributed on some Connection-objects. The entity also calls updateRelation()
 * on the relation-line when the entity is moved. This is to trigger
 * calculation of if the relation-line should turn the other direction
 * (into the entity and out on the other side for example).
 * */
public class ErEntity extends ErObject {

  /**
   * Bounds as of the last setPosition call; used to space connections and by isInside, so they lag
   * until the next setPosition.
   */
  private Rectangle rect = new Rectangle();

  private static final int ATTRIBUTE_LIST_MARGIN = 5;
  private static final int WEAK_BORDER_SIZE = 4;
  private static final int BASE_FONT_SIZE = 12;
  private static final int BASE_TITLE_FONT_SIZE = 14;
  private static final int VERTICAL_TITLE_MARGIN = 2;
  private static final int HORIZONTAL_TITLE_MARGIN = 5;
  
  private Attribute[] attributes = new Attribute[0];
  private boolean weak;
  private boolean collapsed;
  private String name;

  private FontMetrics titleFontMetrics;
  private FontMetrics attributeFontMetrics;

  private Font titleFont;
  private Font attributeFont;

  public ErEntity() {
    this("\"no name\"");
  }
  
  public boolean canHaveRelation() {
    return true;
  }

  public ErEntity(String name) {
    attributeFont = new Font("Arial", Font.PLAIN, BASE_FONT_SIZE);
    titleFont = new Font("Arial", Font.BOLD, BASE_TITLE_FONT_SIZE);

    // Metrics must exist before setName below, because setName sizes the entity from them.
    attributeFontMetrics = this.getFontMetrics(attributeFont);
    titleFontMetrics = this.getFontMetrics(titleFont);

    setName(name);
  }

  public void setName(String name) {
    this.name = name;

    // Resizes the box and moves every connection to match the new name width.
    updateSize();
  }

  public String getName() {
    return name;

  }
  
  public void toggleWeakness() {
    setWeak(!this.isWeak());
  }
  
  /**
   * Returns {x, y, width, height}.
   */
  public int[] getDimentions() {
    return new int[]{x,y,this.getSize().width,this.getSize().height};
  }

  /**
	 * Sets this entity-objects position.
	 *
	 * Also updates the relation-lines where on the Entity-object that they are
	 * rooted.
	 *
	 * */
  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;

    // A new Rectangle to calculate where other Connection-objects should be.
    // (Not drawn)
    rect.setBounds(this.x, this.y, this.getSize().width, this.getSize().height);

    // Sides are indexed 0 west, 1 north, 2 east, 3 south; Connection objects carry the same index.
    ArrayList<Connection> box = null;
    Point newPoint = new Point(0,0);

    for (int i=0; i<4; i++) { // For all four sides
      box = getConnectionsAtSide(i);

      // all four sides, from 0 to 3: west, north, east, south
      if (i == LEFT) {
        // The West-side
        int spacing = rect.height/(box.size()+1); // How to divide
        Connection con = null;
        for (int j=0; j<box.size(); j++) { // For all this sides Connection-objects
          con = box.get(j);
          ErLine line = con.getRelation();
          newPoint = new Point(this.x , (this.y+(spacing*(j + 1))));
          con.setPoint(newPoint); // move the Connection
          if (line != null)
            line.updateRelation(this,newPoint); // move/update relation-line
          // It should be better if the relation-line calculates how the line
          // should behave by knowing the Entities size, instead of as now,
          // that the entity moves a computed-position to the relation-line.
        }
      } else if (i == TOP) {
        // The North-side
        int spacing = rect.width/(box.size()+1); // How to divide
        Connection con = null;
        for (int j=0; j<box.size(); j++) { // For all this sides Connection-objects
          con = box.get(j);
          ErLine line = con.getRelation();
          newPoint = new Point((this.x+(spacing*(j + 1))), this.y);
          con.setPoint(newPoint); // move the Connection
          if (line != null)
            line.updateRelation(this,newPoint); // move/update relation-line
        }
      } else if (i == RIGHT) {
        // The East-side
        int spacing = rect.height/(box.size()+1); // How to divide
        Connection con = null;
        for (int j=0; j<box.size(); j++) { // For all this sides Connection-objects
          con = box.get(j);
          ErLine line = con.getRelation();
          // East and south points use width-1 and height-1 so they fall on the last drawn pixel
          // column or row.
          newPoint = new Point((this.x+rect.width-1), (this.y+(spacing*(j + 1))));
          con.setPoint(newPoint); // move the Connection
          if (line != null)
            line.updateRelation(this,newPoint); // move/update relation-line
        }
      } else if (i == BOTTOM) {
        // The South-side
        int spacing = rect.width/(box.size()+1); // How to divide
        Connection con = null;
        for (int j=0; j<box.size(); j++) { // For all this sides Connection-objects
          con = box.get(j);
          ErLine line = con.getRelation();
          newPoint = new Point((this.x+(spacing*(j + 1))), (this.y+rect.height-1));
          con.setPoint(newPoint); // move the Connection
          if (line != null)
            line.updateRelation(this,newPoint); // move/update relation-line
        }
      }

      // Now should all relation-lines be "righted".
    }
  }

  /**
	 * Finds the side of the entity that contains a selected point.
	 *
	 * If the point is inside one of the entity's side areas, a new
	 * Connection-object is added at that side and returned.
	 *
	 * @return A Connection-object if a point is inside the Entity, else Null.
	 * */
  public Connection getConnectionPoint(double mx, double my) {

    // This is very verbose, but it actually works
    // Insync with isInsideConnectionPoint

    Point center = new Point((x+rect.width/2),(y+rect.height/2));
    // The four side zones are triangles from the box edges to the centre. They are checked west,
    // north, east, south, and the first that contains the point wins.
    int[] xP = new int[3];
    int[] yP = new int[3];

    // West
    // Insync with isInsideConnectionPoint
    // The triangles meet at the box's corners and centre, so every point of the box has a side.
    xP[0] = x;
    yP[0] = y;
    xP[1] = center.x;
    yP[1] = center.y;
    xP[2] = x;
    yP[2] = y+rect.height;
    Polygon polygon = new Polygon(xP,yP,xP.length);
    if (polygon.contains(mx, my)) {
      // This start point is provisional; setPosition below spreads all connections on the side
      // evenly and replaces it.
      Connection returnValue = new Connection(this,new Point(x,(y+(rect.height/2))),HORIZONTAL,LEFT);
      // Every hit adds a new connection, so calling this twice for the same click adds two.
      addConnection(returnValue);
      setPosition(x,y);
      return returnValue;
    }

    // North
    // Insync with isInsideConnectionPoint
    xP[0] = x;
    yP[0] = y;
    xP[1] = x+rect.width;
    yP[1] = y;
    xP[2] = center.x;
    yP[2] = center.y;
    polygon = new Polygon(xP,yP,3);
    if (polygon.contains(mx, my)) {
      Connection returnValue = new Connection(this,new Point((x+(rect.width/2)),y),VERTICAL,TOP);
      addConnection(returnValue);
      setPosition(x,y);
      return returnValue;
    }

    // East
    // Insync with isInsideConnectionPoint
    xP[0] = x+rect.width;
    yP[0] = y;
    xP[1] = x+rect.width;
    yP[1] = y+rect.height;
    xP[2] = center.x;
    yP[2] = center.y;
    polygon = new Polygon(xP,yP,3);
    if (polygon.contains(mx, my)) {
      Connection returnValue = new Connection(this,new Point((x+rect.width-1),(y+(rect.height/2))),HORIZONTAL,RIGHT);
      addConnection(returnValue);
      setPosition(x,y);
      return returnValue;
    }

    // South
    // Insync with isInsideConnectionPoint
    xP[0] = x;
    yP[0] = y+rect.height;
    xP[1] = center.x;
    yP[1] = center.y;
    xP[2] = x+rect.width;
    yP[2] = y+rect.height;
    polygon = new Polygon(xP,yP,3);
    if (polygon.contains(mx, my)) {
      Connection returnValue = new Connection(this,new Point((x+(rect.width/2)),(y+rect.height-1)),VERTICAL,BOTTOM);
      addConnection(returnValue);
      setPosition(x,y);
      return returnValue;
    }

    // The point lies outside all four zones; nothing is added.
    return null;

  }

  public void paint(java.awt.Graphics g,Color bgColor) {
    Graphics2D graphics = (Graphics2D) g;
    // Helpers below draw in local coordinates with (0,0) at the entity's top-left corner.
    graphics.translate( this.getX(), this.getY() );

    clearBackground(graphics);
    drawBorders(graphics,bgColor);
    drawTitle(graphics);
    if (getNumVisibleAttributes() > 0) {
      drawSeparator(graphics);
      drawAttributes(graphics);
    }

    // Restored before the highlight, which is drawn in absolute coordinates from x and y.
    graphics.translate( -this.getX(), -this.getY() );

    // Set by isInsideConnectionPoint; -1 means no side is highlighted.
    if (lightUp != -1) {
      graphics.setPaint(new Color(73,202,2));
      Point center = new Point((x+rect.width/2),(y+rect.height/2));
      int[] xP = new int[3];
      int[] yP = new int[3];
      Polygon polygon;
      if (lightUp == LEFT) {
        // Hit west
        xP[0] = x;
        yP[0] = y;
        xP[1] = center.x;
        yP[1] = center.y;
        xP[2] = x;
        yP[2] = y+rect.height-1;
        polygon = new Polygon(xP,yP,3);
        graphics.drawPolygon(polygon);
      } else if (lightUp == TOP) {
        // Hit north
        xP[0] = x;
        yP[0] = y;
        xP[1] = x+rect.width-1;
        yP[1] = y;
        xP[2] = center.x;
        yP[2] = center.y;
        polygon = new Polygon(xP,yP,3);
        graphics.drawPolygon(polygon);
      } else if (lightUp == RIGHT) {
        // Hit east
        xP[0] = x+rect.width-1;
        yP[0] = y;
        xP[1] = x+rect.width-1;
        yP[1] = y+rect.height-1;
        xP[2] = center.x;
        yP[2] = center.y;
        polygon = new Polygon(xP,yP,3);
        graphics.drawPolygon(polygon);
      } else if (lightUp == BOTTOM) {
        // Hit south
        xP[0] = x;
        yP[0] = y+rect.height-1;
        xP[1] = center.x;
        yP[1] = center.y;
        xP[2] = x+rect.width-1;
        yP[2] = y+rect.height-1;
        polygon = new Polygon(xP,yP,3);
        graphics.drawPolygon(polygon);
      }

      // Cleared after drawing, so a highlight shows for one paint only unless the mouse sets it
      // again.
      lightUp = -1;
    }
    graphics.setPaint(bgColor);
  }

  public void isInsideConnectionPoint(int mx, int my) {

    // Nearly the same triangles as getConnectionPoint, ending one pixel inside the box.
    Point center = new Point((x+rect.width/2),(y+rect.height/2));
    int[] xP = new int[3];
    int[] yP = new int[3];
    Polygon polygon;

    // West
    // Insync with getConnectionPoint
    xP[0] = x;
    yP[0] = y;
    xP[1] = center.x;
    yP[1] = center.y;
    xP[2] = x;
    yP[2] = y+rect.height-1;
    polygon = new Polygon(xP,yP,3);
    // Later sides overwrite earlier ones where triangles share an edge. A miss leaves lightUp
    // unchanged.
    if (polygon.contains(mx, my))
      lightUp = LEFT;

    // North
    // Insync with getConnectionPoint
    xP[0] = x;
    yP[0] = y;
    xP[1] = x+rect.width-1;
    yP[1] = y;
    xP[2] = center.x;
    yP[2] = center.y;
    polygon = new Polygon(xP,yP,3);
    if (polygon.contains(mx, my))
      lightUp = TOP;

    // East
    // Insync with getConnectionPoint
    xP[0] = x+rect.width-1;
    yP[0] = y;
    xP[1] = x+rect.width-1;
    yP[1] = y+rect.height-1;
    xP[2] = center.x;
    yP[2] = center.y;
    polygon = new Polygon(xP,yP,3);
    if (polygon.contains(mx, my))
      lightUp = RIGHT;

    // South
    // Insync with getConnectionPoint
    xP[0] = x;
    yP[0] = y+rect.height-1;
    xP[1] = center.x;
    yP[1] = center.y;
    xP[2] = x+rect.width-1;
    yP[2] = y+rect.height-1;
    polygon = new Polygon(xP,yP,3);
    if (polygon.contains(mx, my))
      lightUp = BOTTOM;

    this.repaint();
  }

  private void drawTitle(Graphics2D graphics){
    // Centres the title, e.g. width 100 and text width 40 give x = 30.
    int titlePositionX = (int)((this.getSize().width/2.0) - titleFontMetrics.stringWidth(getName())/2.0);

    int titlePositionY = 0;

    if( isWeak() )
      titlePositionY += WEAK_BORDER_SIZE;

    titlePositionY += VERTICAL_TITLE_MARGIN;
    // Baseline is border offset plus margin plus max ascent, so tall glyphs are not clipped at the
    // top.
    titlePositionY += titleFontMetrics.getMaxAscent();

    graphics.setFont(titleFont);
    graphics.drawString(this.getName(),titlePositionX,titlePositionY);

    // Leaves attributeFont set for the attribute rows drawn next.
    graphics.setFont(attributeFont);
  }

  private void clearBackground(Graphics2D graphics){
    Dimension size = this.getSize();
    graphics.setColor(Color.white);

    graphics.fill(new Rectangle(0,0,(size.width-1),(size.height-1)));
  }

  private void drawBorders(Graphics2D graphics,Color bgColor){
    Dimension size = this.getSize();

    graphics.setColor(bgColor);

    Rectangle r = new Rectangle(0,0,(size.width-1),(size.height-1));
    graphics.draw(r);

    if( isWeak() ){
      // A weak entity gets a second frame inset by WEAK_BORDER_SIZE on every side.
      r.setBounds(WEAK_BORDER_SIZE,WEAK_BORDER_SIZE,
		  (size.width-WEAK_BORDER_SIZE*2-1),(size.height-WEAK_BORDER_SIZE*2-1));
      graphics.draw(r);
    }
  }

  private void drawSeparator(Graphics2D graphics){
    Dimension size = this.getSize();
    Line2D.Double line = new Line2D.Double();
    int startX = 1;
    int endX = size.width-2;
    // Title height plus both margins, shifted down by the weak border when present.
    int height = titleFontMetrics.getHeight()+VERTICAL_TITLE_MARGIN*2;

    if( isWeak() ){
      startX += WEAK_BORDER_SIZE;
      endX -= WEAK_BORDER_SIZE;
      height += WEAK_BORDER_SIZE;
    }

    line.setLine(startX,height,endX,height);
    graphics.draw(line);
  }

  private void drawAttributes(Graphics2D graphics){
    Line2D.Double line = new Line2D.Double();
    // Rows start below the title; the weak border shifts them down and right.
    int y = 9 + titleFontMetrics.getHeight();
    int x = ATTRIBUTE_LIST_MARGIN;

    if( isWeak() ){
      y += WEAK_BORDER_SIZE;
      x += WEAK_BORDER_SIZE;
    }

    y += attributeFontMetrics.getMaxAscent();

    for( int i=0; i < attributes.length; i++ ) {
      // Hidden attributes take no row, so visible ones close up.
      if( !attributes[i].isHidden() ){
		graphics.drawString(attributes[i].getName(),x,y);
		if (attributes[i].isKey()) {
		  // Keys are underlined 2 px below the baseline.
		  line.setLine(x,y+2, x+attributeFontMetrics.stringWidth(attributes[i].getName()), y+2);
		  graphics.draw(line);
		}
		y += attributeFontMetrics.getHeight();
      }
    }
  }

  private Dimension findTitleSize() {
    int width = titleFontMetrics.stringWidth(getName()) + 10;
    // The 4 equals 2 × VERTICAL_TITLE_MARGIN.
    int height = titleFontMetrics.getHeight() + 4;

    return new Dimension(width,height);
  }

  private int getNumVisibleAttributes(){
    int result = 0;
    for( int i=0; i<attributes.length; i++ ){
      if( !attributes[i].isHidden() )
		result++;
    }
    return result;
  }

  private Dimension findAttributeListSize() {
    int numberOfVisibleAttributes = getNumVisibleAttributes();
    if (numberOfVisibleAttributes == 0) {
      return new Dimension(0,0);
    }

    int maxWidth = 0;    
    
    // Only shown attributes count towards the width.
    for( int i=0; i<attributes.length; i++ ) {
      if( attributes[i].isHidden() )
        continue;
      int nameWidth = attributeFontMetrics.stringWidth(attributes[i].getName());
      if( nameWidth > maxWidth )
		maxWidth = nameWidth;
    }
    maxWidth += 10;

    // E.g. 3 visible rows with ascent 12, height 15 and descent 3 give 10+12+30+3 = 55.
    int height = 10 + attributeFontMetrics.getMaxAscent() + attributeFontMetrics.getHeight()*(numberOfVisibleAttributes - 1) + attributeFontMetrics.getMaxDescent();

    return new Dimension(maxWidth, height);
  }

  private Dimension findTotalSize() {
    Dimension attributeListSize = findAttributeListSize();
    Dimension titleSize = findTitleSize();
    int maxWidth = Math.max(titleSize.width, attributeListSize.width);
    int totalHeight = titleSize.height + attributeListSize.height;

    // Two borders per dimension, so a weak entity is 8 px wider and 8 px taller.
    if (weak) {
      maxWidth += WEAK_BORDER_SIZE*2;
      totalHeight += WEAK_BORDER_SIZE*2;
    }

    return new Dimension(maxWidth, totalHeight);
  }

  public Attribute[] getAttributes() {
    return attributes;
  }

  public void setAttributes(Attribute[] newAttributes) {
    // Keeps the given array itself; later changes to its elements show up on the next updateSize.
    attributes = newAttributes;

    updateSize();
  }

  public int getNumberOfAttributes(){
    return attributes != null ? attributes.length : 0;
  }

  public void collapse() {
    collapsed = true;
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public void setWeak(boolean isWeak) {
    // An unchanged flag returns early and skips resizing and moving connections.
    if( isWeak() == isWeak )
      return;
    weak = isWeak;

    updateSize();
  }

  public boolean isWeak() {
    return weak;
  }

  public void updateSize(){
    Dimension totalSize = findTotalSize();
    setSize(totalSize.width,totalSize.height);
  	// Must follow setSize, because setPosition lays out connections from getSize.
  	setPosition(x,y); // Drastic way of move relations/connections
  }

  public boolean isInside(Point2D.Double p){
    if (rect.contains(p))
      return true;
    else
      return false;
  }

  public Element createXML(Document document) {
    Element result = document.createElement("entity");

    result.setAttribute("id",Integer.toString(getID()) );
    result.setAttribute("name",getName() );
    result.setAttribute("is_weak",Boolean.toString(isWeak()));
    // Saves the position only; size is recomputed from name and attributes.
    result.setAttribute("x",Integer.toString(getPosition().x));
    result.setAttribute("y",Integer.toString(getPosition().y));

    Element attributes = document.createElement("attributes");

    for( int i=0; i<this.attributes.length; i++ ){
      Element attribute = document.createElement("attribute");
      attribute.setAttribute("name",this.attributes[i].getName());
      attribute.setAttribute("type",this.attributes[i].getType());
      attribute.setAttribute("is_key",Boolean.toString(this.attributes[i].isKey()));
      // Hidden attributes are still written, with is_hidden kept.
      attribute.setAttribute("is_hidden",Boolean.toString(this.attributes[i].isHidden()));

      attributes.appendChild(attribute);
    }

    result.appendChild(attributes);

    return result;
  }

}

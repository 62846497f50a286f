/*
 * Saves the active Diagram as indented XML, either to its file or to a byte array. It also exports
 * the diagram as a JPEG or PNG image, and loads a diagram back by acting as its own SAX handler.
 * While loading, startElement and endElement keep the object being built in fields, nest
 * attributes and comment lines under their open parent, and add each finished object to the new
 * Diagram. characters gathers text into contents, which each start tag clears. The callbacks catch
 * their own exceptions and set error, so parsing continues, but load then returns null.
 */
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * controls loading of diagrams off disk.
 */
public class DiagramLoadStore extends DefaultHandler
{
  /**
   * Starts as the active diagram for saving and exporting; each load replaces it with the diagram
   * being built, so later saves and exports work on the loaded one.
   */
  private Diagram diagram;
  private ErEntity entity;
  private ErDiamond diamond;
  private ErComment comment;
  private ErLine line;
  /**
   * Raw list filled inside <attributes>: Attribute objects for an entity, RelationAttribute
   * objects for a diamond. The closing tag copies it into a typed array.
   */
  private ArrayList attr;
  private ArrayList commentLines;
  private ERMod ermod;
  /**
   * Character data received since the last start tag.
   */
  private CharArrayWriter contents;
  /**
   * Passed to every Diagram that the <diagram> element creates while loading.
   */
  private String fileName;
  /**
   * The two ends of the relation line being read, filled in file order by its <connection>
   * elements and cleared once the line is built.
   */
  private Connection[] con;
  private boolean error;
  private String name;
  /**
   * True from a relation's <line> start tag to its end tag; <connection> elements are used only
   * while it is set.
   */
  private boolean loadingLine = false;
  /**
   * Together with the fields below, holds the <line> element's values until its end tag, when both
   * connections are known and the ErLine can be built.
   */
  private String cardinalityString;
  private String role;
  private int style;
  private boolean isWeak;
  private boolean hasU;
  private boolean turned;
  private int id;
  private Toolbar toolbar;

  /**
   * Constructor
   */
  public DiagramLoadStore( ERMod ermod, Toolbar toolbar )
  {
    this.toolbar = toolbar;
    diagram = ermod.getActiveDiagram();
    this.ermod = ermod;
    contents = new CharArrayWriter();
    con = new Connection[2];
    error = false;
  }

  /**
   * Exports the current Diagram as a JPEG image with the specified filename.
   * 
   * @param fileName
   *          The absolute path name of the JPEG file to which the diagram will
   *          be exported.
   * @return True if the exporting was successful, false otherwise.
   */
  public boolean exportAsJPEG( String fileName )
  {
    String fileType = null;

    String[] fileTypes = ImageIO.getWriterFormatNames();
    // Writer format names differ in case between runtimes, so the match ignores case, and the name
    // found is passed on to ImageIO.write as it is.
    for ( int i = 0; i < fileTypes.length; i++ )
    {
      // Find "JPEG" or "JPG" in the list of possible image formats.
      if ( fileTypes[i].toLowerCase().equals( "jpeg" )
          || fileTypes[i].toLowerCase().equals( "jpg" ) )
      {
        fileType = fileTypes[i];
        break;
      }
    }

    // No JPEG writer is available in this runtime, so nothing is written.
    if ( fileType == null )
    {
      return false;
    }

    diagram.getGraphics();
    Dimension diagramSize = diagram.getPreferredSize();
    // Sized to the diagram's preferred size, so the whole drawing area is captured rather than
    // just the visible part; TYPE_INT_RGB has no alpha channel.
    BufferedImage image = new BufferedImage( diagramSize.width,
        diagramSize.height, BufferedImage.TYPE_INT_RGB );
    Graphics2D g2d = image.createGraphics();
    // Page outlines are turned off for this paint and turned back on afterward, only when they
    // were on to begin with; any value other than "true" (ignoring case) counts as off.
    boolean showPages = Boolean.valueOf( Settings.getSetting( "show_pages" ) );
    if ( showPages )
    {
      Settings.setSetting( "show_pages", "false" );
    }
    diagram.paintAll( g2d );
    if ( showPages )
    {
      Settings.setSetting( "show_pages", "true" );
    }
    // The setting is restored before the file is written, so a failed write still leaves it as it
    // was.
    try
    {
      ImageIO.write( image, fileType, new File( fileName ) );
    } catch ( IOException e )
    {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Exports the current Diagram as a PNG image with the specified filename.
   * 
   * @param fileName
   *          The absolute path name of the PNG file to which the diagram will
   *          be exported.
   * @return True if the exporting was successful, false otherwise.
   */
  public boolean exportAsPNG( String fileName )
  {
    // Follows the same steps as exportAsJPEG, except that it looks for a PNG writer.
    String fileType = null;

    String[] fileTypes = ImageIO.getWriterFormatNames();
    for ( int i = 0; i < fileTypes.length; i++ )
    {
      // Find "PNG" in the list of possible image formats.
      if ( fileTypes[i].toLowerCase().equals( "png" ) )
      {
        fileType = fileTypes[i];
        break;
      }
    }

    if ( fileType == null )
    {
      return false;
    }

    diagram.getGraphics();
    Dimension diagramSize = diagram.getPreferredSize();
    BufferedImage image = new BufferedImage( diagramSize.width,
        diagramSize.height, BufferedImage.TYPE_INT_RGB );
    Graphics2D g2d = image.createGraphics();
    boolean showPages = Boolean.valueOf( Settings.getSetting( "show_pages" ) );
    if ( showPages )
    {
      Settings.setSetting( "show_pages", "false" );
    }
    diagram.paintAll( g2d );
    if ( showPages )
    {
      Settings.setSetting( "show_pages", "true" );
    }
    try
    {
      ImageIO.write( image, fileType, new File( fileName ) );
    } catch ( IOException e )
    {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Saves the current diagram under the filename specified in diagram
   * 
   * @return True if saving was successful, false on error.
   */
  public boolean save()
  {
    // The document's single root is the element that the diagram's createXML builds; any failure,
    // including an unwritable path, is printed and reported as false.
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.newDocument();

      document.appendChild( diagram.createXML( document ) );
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transf = tf.newTransformer();
      transf.setOutputProperty( OutputKeys.INDENT, "yes" );
      // The target is whatever file name the diagram currently holds.
      StreamResult sr = new StreamResult( new File( diagram.getFileName() ) );
      DOMSource ds = new DOMSource( document );
      transf.transform( ds, sr );
    } catch ( Exception e )
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Saves the current diagram as a byte array and returns that byte array..
   * Differs from save() in that it doesn't actually write anything to disk.
   * 
   * @return Byte array containing the data.
   */
  public byte[] saveAsByteArray()
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.newDocument();

      document.appendChild( diagram.createXML( document ) );
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transf = tf.newTransformer();
      transf.setOutputProperty( OutputKeys.INDENT, "yes" );

      // The serialised XML goes into memory only; any failure is printed and null is returned.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      BufferedOutputStream bos = new BufferedOutputStream( baos );
      StreamResult sr = new StreamResult( bos );
      DOMSource ds = new DOMSource( document );
      transf.transform( ds, sr );
      return baos.toByteArray();
    } catch ( Exception e )
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * loads a file off disk.
   * 
   * @param fn
   *          String filename (absolut path)
   * @return ErModel diagram
   */
  public Diagram load( String fn )
  {
    // Cleared first so that a failed parse cannot return the diagram from an earlier call.
    diagram = null;
    error = false;

    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // no external entities or DTDs are resolved
      factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
      SAXParser parser = factory.newSAXParser();
      // Set before parsing because startElement passes it to the new Diagram.
      fileName = fn;
      parser.parse( new File( fn ), this );
    } catch ( Exception e )
    {
      e.printStackTrace();
      diagram = null;
    }

    // error is set inside the callbacks, so a file with one bad element still parses to the end
    // but yields null.
    if ( error )
    {
      return null;
    }
    // Stays null if the file had no <diagram> element.
    return diagram;
  }

  /**
   * loads a diagram from an input stream
   * 
   * @param in
   *          stream containing the diagram XML
   * @return ErModel diagram
   */
  public Diagram load( BufferedInputStream in )
  {
    diagram = null;
    error = false;

    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // no external entities or DTDs are resolved
      factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
      SAXParser parser = factory.newSAXParser();
      // A stream has no file name, so the new Diagram takes the active diagram's file name.
      fileName = ermod.getActiveDiagram().getFileName();
      parser.parse( in, this );
    } catch ( Exception e )
    {
      e.printStackTrace();
      diagram = null;
    }

    if ( error )
    {
      return null;
    }
    return diagram;
  }

  public void startElement( String namespaceURI, String localName,
      String rawName, Attributes attributes )
  {
    try
    {
      // The other elements add to this Diagram, so <diagram> has to open before them; a missing or
      // non-numeric width or height throws here and sets error.
      if ( rawName.equals( "diagram" ) )
      {
        diagram = new Diagram( attributes.getValue( "name" ), Integer
            .valueOf( attributes.getValue( "width" ) ), Integer
            .valueOf( attributes.getValue( "height" ) ), fileName, ermod,
            ermod.statusbar );
        diagram.setToolbar( toolbar );
      } else if ( rawName.equals( "entity" ) )
      {
        // The open entity owns the <attribute> elements that follow until </entity>.
        entity = new ErEntity();
        entity.setID( Integer.valueOf( attributes.getValue( "id" ) ) );
        entity.setName( attributes.getValue( "name" ) );
        entity.setWeak( Boolean.valueOf( attributes.getValue( "is_weak" ) ) );
        entity.setPosition( Integer.valueOf( attributes.getValue( "x" ) ),
            Integer.valueOf( attributes.getValue( "y" ) ) );
      } else if ( rawName.equals( "diamond" ) )
      {
        diamond = new ErDiamond( Integer.valueOf( attributes.getValue( "x" ) ),
            Integer.valueOf( attributes.getValue( "y" ) ) );
        diamond.setID( Integer.valueOf( attributes.getValue( "id" ) ) );
        diamond.setName( attributes.getValue( "name" ) );
        diamond.setWeak( Boolean.valueOf( attributes.getValue( "is_weak" ) ) );
      } else if ( rawName.equals( "attributes" ) )
      {
        // A fresh list for each <attributes> block.
        attr = new ArrayList();
      } else if ( rawName.equals( "attribute" ) )
      {
        // The entity is checked first, so the same <attribute> tag becomes a full Attribute under
        // an entity and a name-and-type RelationAttribute under a diamond; outside both it is
        // ignored.
        if ( entity != null )
        {
          Attribute a = new Attribute( attributes.getValue( "name" ),
              attributes.getValue( "type" ), Boolean.valueOf(
                  attributes.getValue( "is_key" ) ).booleanValue(), Boolean
                  .valueOf( attributes.getValue( "is_hidden" ) ).booleanValue() );
          attr.add( a );
        } else if ( diamond != null )
        {
          RelationAttribute a = new RelationAttribute( attributes
              .getValue( "name" ), attributes.getValue( "type" ) );
          attr.add( a );
        }
      } else if ( rawName.equals( "comment" ) )
      {
        comment = new ErComment( Integer
            .valueOf( attributes.getValue( "x" ) ).intValue(), Integer
            .valueOf( attributes.getValue( "y" ) ).intValue() );
        comment.setID( Integer.valueOf( attributes.getValue( "id" ) ) );
      } else if ( rawName.equals( "text" ) )
      {
        // <text> opens a list of comment lines only inside a comment.
        if ( comment != null )
        {
          commentLines = new ArrayList();
        }
      } else if ( rawName.equals( "line" ) )
      {
        // A <line> inside a comment is a line of text, handled at its end tag; otherwise it starts
        // a relation line whose values are kept until </line>.
        if ( comment == null )
        {
          loadingLine = true;
          id = Integer.parseInt( attributes.getValue( "id" ) );
          cardinalityString = attributes.getValue( "cardinality_string" );
          role = attributes.getValue( "role" );
          style = Integer.valueOf( attributes.getValue( "style" ) );
          isWeak = Boolean.valueOf( attributes.getValue( "is_weak" ) );
          hasU = Boolean.valueOf( attributes.getValue( "has_u" ) );
          turned = Boolean.valueOf( attributes.getValue( "turned" ) );
        }
      } else if ( rawName.equals( "connection" ) )
      {
        if ( loadingLine )
        {
          int id = Integer.valueOf( attributes.getValue( "object_id" ) );
          // The object is looked up in the diagram being built, and entities and diamonds join it
          // only at their end tags, so the objects a line joins need to appear earlier in the
          // file.
          ErObject obj = diagram.findObject( id );
          Point p = new Point( Integer.valueOf(
              attributes.getValue( "relation_point_x" ) ).intValue(), Integer
              .valueOf( attributes.getValue( "relation_point_y" ) ).intValue() );
          int dir = Integer.valueOf( attributes.getValue( "direction" ) );
          int side = Integer.valueOf( attributes.getValue( "connection_side" ) );
          Connection conn = new Connection( obj, p, dir, side );
          // The connection joins its object now; the line that owns it is attached at </line>.
          obj.addConnection( conn );
          // The first connection goes into slot 0 and the next one into slot 1.
          if ( con[0] == null )
          {
            con[0] = conn;
          } else
          {
            con[1] = conn;
          }
        }
      } else if ( rawName.equals( "triangle" ) )
      {
        int x = Integer.parseInt( attributes.getValue( "x" ) );
        int y = Integer.parseInt( attributes.getValue( "y" ) );

        // Created at the origin and then moved to the saved x and y. Triangles and circles have no
        // child elements, so they join the diagram at their start tag.
        ErTriangle tri = new ErTriangle( 0, 0 );
        tri.setPosition( x, y );

        tri.setID( Integer.parseInt( attributes.getValue( "id" ) ) );

        tri.setName( attributes.getValue( "name" ) );
        diagram.addErObject( tri );
      } else if ( rawName.equals( "circle" ) )
      {
        int x = Integer.parseInt( attributes.getValue( "x" ) );
        int y = Integer.parseInt( attributes.getValue( "y" ) );

        ErCircle c = new ErCircle( 0, 0 );
        c.setPosition( x, y );

        c.setID( Integer.parseInt( attributes.getValue( "id" ) ) );

        c.setName( attributes.getValue( "name" ) );
        diagram.addErObject( c );
      }
    } catch ( Exception e )
    {
      e.printStackTrace();
      this.error = true;
    }
    // Cleared on every start tag, so at </line> contents holds only that line's text.
    contents.reset();
  }

  public void endElement( String namespaceURI, String localName, String qName )
  {
    try
    {
      if ( qName.equals( "diagram" ) )
      {
        // do nothing
      } else if ( qName.equals( "entity" ) )
      {
        // The entity joins the diagram at its end tag, after </attributes> has set its attributes;
        // clearing the field stops later <attribute> tags from going to it.
        diagram.addErObject( entity );
        entity = null;
      } else if ( qName.equals( "diamond" ) )
      {
        diagram.addErObject( diamond );
        diamond = null;
      } else if ( qName.equals( "attributes" ) )
      {
        // The same entity-then-diamond test used when the list was filled picks the array type;
        // e.g., three <attribute> elements give a three-element array in file order.
        if ( entity != null )
        {
          Attribute[] temp = new Attribute[attr.size()];
          int i = 0;
          Attribute a;
          ListIterator li = attr.listIterator();
          while ( li.hasNext() )
          {
            a = (Attribute) li.next();
            temp[i++] = a;
          }
          entity.setAttributes( temp );
          attr = null;
        } else if ( diamond != null )
        {
          RelationAttribute[] temp = new RelationAttribute[attr.size()];
          int i = 0;
          RelationAttribute a;
          ListIterator li = attr.listIterator();
          while ( li.hasNext() )
          {
            a = (RelationAttribute) li.next();
            temp[i++] = a;
          }
          diamond.setAttributes( temp );
          attr = null;
        }
      } else if ( qName.equals( "comment" ) )
      {
        // Clearing comment makes later <line> elements relation lines again.
        diagram.addErObject( comment );
        comment = null;
      } else if ( qName.equals( "text" ) )
      {
        if ( comment != null )
        {
          comment.setText( commentLines );
          commentLines = null;
        }
      } else if ( qName.equals( "line" ) )
      {
        // Inside a comment, the text gathered since <line> becomes one comment line; e.g.,
        // <line>Hello</line> adds "Hello".
        if ( comment != null )
        {
          commentLines.add( contents.toString() );
        } else if ( loadingLine )
        {
          // Both ends are known now. Each Connection is pointed back at the new line before the
          // line joins the diagram, and resetting con and loadingLine readies the handler for the
          // next line.
          ErLine line = new ErLine( con[0], con[1], style, isWeak, hasU, turned );
          line.setID( id );
          line.setName( cardinalityString );
          line.setRole( role );
          con[0].addRelation( line );
          con[1].addRelation( line );
          diagram.addErObject( line );
          loadingLine = false;
          con[0] = null;
          con[1] = null;
        }
      } else if ( qName.equals( "connection" ) )
      {
        // do nothing
      } else if ( qName.equals( "triangle" ) )
      {
        // do nothing
      } else if ( qName.equals( "circle" ) )
      {
        // do nothing
      }
    } catch ( Exception e )
    {
      e.printStackTrace();
      this.error = true;
    }
  }

  public void characters( char[] ch, int start, int length )
  {
    // The parser may deliver one text node in several calls, so the text is appended rather than
    // replaced.
    contents.write( ch, start, length );
  }

}

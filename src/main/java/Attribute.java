/**
 * Class that holds one attribute
 */
public class Attribute
{
  private String name;
  private boolean key;
  private boolean isDerived;
  private String type;
  private boolean hidden;

  public Attribute()
  {
    // Delegates to the one-argument constructor with a name that itself contains quotation marks,
    // so the same defaults apply.
    this("\"no name\"");
  }

  public Attribute( String n )
  {
    setName( n );
    setType( "undefined" );
    setHidden( false );
    setAsKey( false );
  }

  /**
   * Assigns the fields directly instead of using the setters; DiagramLoadStore uses it to rebuild
   * attributes from a saved diagram's name, type, is_key and is_hidden values.
   */
  public Attribute( String n, String type, boolean k, boolean h )
  {
    name = n;
    this.type = type;
    key = k;
    hidden = h;
  }

  public void setName( String n )
  {
    name = n;
  }

  public String getName()
  {
    return name;
  }

  public void setHidden( boolean h )
  {
    hidden = h;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setType( String s )
  {
    type = s;
  }

  public String getType()
  {
    return type;
  }

  public void setAsKey( boolean key )
  {
    this.key = key;
  }

  public boolean isKey()
  {
    return key;
  }

}

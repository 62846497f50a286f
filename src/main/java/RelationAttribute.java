/**
 * Class that holds one attribute of a relationship (diamond): a name and a type.
 */
public class RelationAttribute extends Attribute
{
  public RelationAttribute( String n, String type )
  {
    super( n );
    setType( type );
  }

}

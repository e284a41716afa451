/**
 * BaseData built from an id plus the fixed byte value 21.
 */
public class KeyData extends BaseData 
{
    public KeyData(long id) 
    {
        super(id, (byte) 21);
    }
}

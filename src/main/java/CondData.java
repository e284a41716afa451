//  class CondData
//
//  Class to contain data on a condition variable event or object.
//
//
public class CondData extends BaseData
{
    public CondData(long eventNumber)
    {
        super(eventNumber, (byte) 19);
    }
}

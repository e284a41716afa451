/**
 * Object data for a mutex: its sequence number with type code 18.
 */
public class MutexData extends BaseData
{

	public MutexData(long seqNum)
	{
		//	18 = mutex
		super(seqNum, (byte) 18);
        }


}

/**
 * Base data for a thread, identified by its id and created with the fixed type byte 20.
 */
public class ThreadData	extends BaseData	
{

   public ThreadData(long id) {
      super(id, (byte) 20);
   }

}

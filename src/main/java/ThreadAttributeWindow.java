/**
 * Attribute window that accepts only thread data and leaves all behaviour to AttributeWindow.
 */
public class ThreadAttributeWindow extends AttributeWindow
{
   public ThreadAttributeWindow( ThreadData o ) {
      super(o);
   }
   
}

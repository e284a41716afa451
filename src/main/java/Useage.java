/**
 *
 * indicates which resources are in use
 */
public class Useage {

   /**
    * Each constant indexes m_states, so every value must stay below NUM_RESOURCES.
    */
   public final static int RUN_DIALOG = 0;
   public final static int REPLAY_DIALOG = 1;
   public final static int ATTACH_DIALOG = 2;
   public final static int OPTIONS_DIALOG = 3;
   public final static int EDIT_RULES = 4;
   static final int NUM_RESOURCES = 5;
   private boolean[] m_states = new boolean[NUM_RESOURCES];
   private static Useage m_instance;

   
   /**
    * Each construction replaces the shared instance, and getInstance returns null until one is
    * built.
    */
   Useage() {
      m_instance = this;

      for (int i=0; i < NUM_RESOURCES; i++)
	 m_states[i] = false;
   }

   public static Useage getInstance() {
      return m_instance;
   }
   
   /**
    * An index outside 0 to NUM_RESOURCES - 1 throws ArrayIndexOutOfBoundsException.
    */
   public boolean inUse(int resource) {

      return m_states[resource];
   }

   public void setInUse(int resource) {
      m_states[resource] = true;
   }

   public void clearInUse(int resource) {
      m_states[resource] = false;
   }
}

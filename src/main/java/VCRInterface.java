/**
 * Three notifications an implementer receives: stopped, started and invalid states.
 */
public interface VCRInterface {

  public void setStopped ();
  public void setStarted ();
  public void setInvalid ();
}

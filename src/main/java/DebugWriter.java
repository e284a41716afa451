/*
 * A PrintWriter over MyFilterOutputStream with autoflush on, installed as Debug.out in debug mode.
 */
import java.io.PrintWriter;

class DebugWriter extends PrintWriter {
  DebugWriter() {
    super(new MyFilterOutputStream(), true);
  }
}

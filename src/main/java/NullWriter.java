import java.io.PrintWriter;

/**
 * PrintWriter that discards everything written to it.
 */
class NullWriter extends PrintWriter {
  /**
   * Everything printed passes to a NullOutputStream, so nothing is kept.
   */
  NullWriter() {
    super(new NullOutputStream());
  }
}

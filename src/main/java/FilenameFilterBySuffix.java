/*
 * Accepts any file name ending with the suffix given at construction and logs each test; the
 * directory is ignored.
 */
import java.io.File;
import java.io.FilenameFilter;

public class FilenameFilterBySuffix implements FilenameFilter {

   private String m_suffix; 

   public FilenameFilterBySuffix(String suffix) {
      m_suffix = suffix;
   }

   public boolean accept(File dir, String name) {
      Debug.out.println("name: "+name+" ends with vt: "+name.endsWith(m_suffix));
      return name.endsWith(m_suffix);
   }

}

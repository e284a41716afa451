// Replacement for the jclass.util JCUtilConverter class, written for this project (plain AWT).
package jclass.util;

import java.util.Vector;

public class JCUtilConverter
{
    public static String[] toStringList(String s)
    {
        return toStringList(s, ',');
    }

    public static String[] toStringList(String s, char delimiter)
    {
        Vector v = new Vector();
        int start = 0, end;
        while ((end = s.indexOf(delimiter, start)) >= 0)
        {
            v.addElement(s.substring(start, end));
            start = end + 1;
        }
        v.addElement(s.substring(start));
        String[] list = new String[v.size()];
        v.copyInto(list);
        return list;
    }
}

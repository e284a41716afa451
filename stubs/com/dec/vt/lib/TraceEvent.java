// Replacement for the engine library, written for this project: one event of the plain text trace format.
package com.dec.vt.lib;

import java.util.Vector;

/**
 * One trace line: time thread name object arg* ('|' function [file [line [address]]])*.
 * parse() is the only parser of the format; EventDB feeds it one line at a time.
 */
class TraceEvent {
    static final String[] TYPES = {"mutex", "cond", "thread", "key", "rwlock"};

    long m_num;
    long m_time;
    long m_thread;
    String m_name;
    byte m_otype;
    long m_oid;
    byte[] m_atype;
    long[] m_along;
    String[] m_astr;
    Location[] m_stack;
    String m_line;
    int m_rule;
    int m_template;
    int m_mask;
    boolean m_synth;

    /**
     * Parses one line; null for a blank or '#' comment line. Arg types: 18..22 object (type:id),
     * -3 event number (#n), 10 code address (0x..), 5 integer, 15 text.
     */
    static TraceEvent parse(String line) throws IOException {
        Vector t = tokens(line);
        if (t.size() == 0 || line.trim().startsWith("#"))
            return null;
        if (t.size() < 4)
            throw new IOException("fewer than 4 fields");
        TraceEvent e = new TraceEvent();
        e.m_line = line;
        e.m_time = t.elementAt(0).equals("-") ? -1 : number((String)t.elementAt(0));
        e.m_thread = t.elementAt(1).equals("-") ? 0 : number((String)t.elementAt(1));
        e.m_name = str((String)t.elementAt(2));
        if (!t.elementAt(3).equals("-")) {
            long[] o = object((String)t.elementAt(3));
            if (o == null)
                throw new IOException("bad object " + t.elementAt(3));
            e.m_otype = (byte)o[0];
            e.m_oid = o[1];
        }
        int n = 4;
        while (n < t.size() && !t.elementAt(n).equals("|"))
            n++;
        e.m_atype = new byte[n - 4];
        e.m_along = new long[n - 4];
        e.m_astr = new String[n - 4];
        for (int i = 4; i < n; i++) {
            String s = (String)t.elementAt(i);
            int k = i - 4;
            long[] o = s.startsWith("\"") ? null : object(s);
            e.m_astr[k] = str(s);
            if (s.startsWith("\""))
                e.m_atype[k] = 15;
            else if (o != null) {
                e.m_atype[k] = (byte)o[0];
                e.m_along[k] = o[1];
            } else if (s.matches("#[0-9]+")) {
                e.m_atype[k] = -3;
                e.m_along[k] = number(s.substring(1));
            } else if (s.matches("0[xX][0-9a-fA-F]+|-?[0-9]+")) {
                e.m_atype[k] = (byte)(s.length() > 1 && (s.charAt(1) == 'x' || s.charAt(1) == 'X') ? 10 : 5);
                e.m_along[k] = number(s);
            } else
                e.m_atype[k] = 15;
        }
        Vector frames = new Vector();
        while (n < t.size()) {
            String[] f = {"-", "-", "-", "-"};
            for (int k = 0; ++n < t.size() && !t.elementAt(n).equals("|"); k++)
                if (k < 4)
                    f[k] = (String)t.elementAt(n);
            frames.addElement(new Location(f[0].equals("-") ? "" : str(f[0]), f[1].equals("-") ? null : str(f[1]),
                f[2].equals("-") ? -1 : (int)number(f[2]), f[3].equals("-") ? 0 : number(f[3])));
        }
        e.m_stack = new Location[frames.size()];
        frames.copyInto(e.m_stack);
        return e;
    }

    /** Splits a line into tokens; a quoted token keeps its opening quote as a marker. */
    static Vector tokens(String s) throws IOException {
        Vector v = new Vector();
        int i = 0;
        int n = s.length();
        while (true) {
            while (i < n && s.charAt(i) <= ' ')
                i++;
            if (i >= n)
                return v;
            StringBuffer b = new StringBuffer();
            if (s.charAt(i) == '"') {
                b.append('"');
                for (i++; ; i++) {
                    if (i >= n)
                        throw new IOException("unterminated string");
                    char c = s.charAt(i);
                    if (c == '"') {
                        i++;
                        break;
                    }
                    if (c == '\\' && i + 1 < n)
                        c = s.charAt(++i);
                    b.append(c);
                }
            } else
                while (i < n && s.charAt(i) > ' ')
                    b.append(s.charAt(i++));
            v.addElement(b.toString());
        }
    }

    static String str(String token) {
        return token.startsWith("\"") ? token.substring(1) : token;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static long number(String s) throws IOException {
        try {
            if (s.startsWith("0x") || s.startsWith("0X"))
                return Long.parseLong(s.substring(2), 16);
            return Long.parseLong(s);
        }
        catch (NumberFormatException e) {
            throw new IOException("bad number " + s);
        }
    }

    /** {type, id} of an object token such as mutex:3 or 18:3, else null. */
    static long[] object(String s) {
        int i = s.indexOf(':');
        if (i <= 0)
            return null;
        String w = s.substring(0, i);
        long type = 0;
        for (int k = 0; k < TYPES.length; k++)
            if (TYPES[k].equals(w))
                type = 18 + k;
        try {
            if (type == 0)
                type = Long.parseLong(w);
            return type >= 18 && type <= 22 ? new long[] {type, Long.parseLong(s.substring(i + 1))} : null;
        }
        catch (NumberFormatException e) {
            return null;
        }
    }
}

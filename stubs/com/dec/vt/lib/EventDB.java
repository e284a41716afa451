// Replacement for the engine library's EventDB class, written for this project: replays plain text traces
// (format: TraceEvent.parse and the README) or reads a live program's event lines (Target), keeps objects,
// statistics and rules, and records traces.
package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EventDB {
    static final String[] STAT = {"Events", "Violations", "Event Rate", "Thread Events", "Locks Acquired",
        "Times Blocked", "Time Blocked", "Mutex Locks", "Mutex Contentions", "Contention Percent", "Lock Rate",
        "CV Waits", "CV Signals", "Read Locks", "Write Locks", "RW Contentions", "Key Sets"};
    static final byte[] STAT_TYPE = {-8, -8, -8, 20, 20, 20, 20, 18, 18, 18, 18, 19, 19, 22, 22, 22, 21};
    /** Value type: 5 count, -5 hundredths (rates per second, percent), -6 seconds scaled by 100000. */
    static final byte[] STAT_REP = {5, 5, -5, 5, 5, 5, -6, 5, 5, -5, -5, 5, 5, 5, 5, 5, 5};
    /** Rates are counted per sampling interval (microseconds); the other statistics have none. */
    static final long[] STAT_IV = {0, 0, 1000000, 0, 0, 0, 0, 0, 0, 0, 1000000, 0, 0, 0, 0, 0, 0};

    // Settings for live programs, kept for the next start.
    int m_eventMask = 0xFFFF;
    int m_synchMask;
    int m_callDepth = 1;
    int m_diskMB = 4;
    int m_windowX;
    int m_windowY;
    private Target m_target = new Target();
    /** With synchronous events, the alarm event that must be acknowledged before the next is handed out. */
    private long m_ackWait;

    private TemplateData[] m_templates;
    private Vector m_rules = new Vector();
    private int m_ruleSeq;
    private long[] m_statFlags = new long[STAT.length];
    private long[] m_statIntervals = (long[])STAT_IV.clone();

    private Vector m_events = new Vector();
    private long m_base;
    private int m_cacheSize = 100000;
    private TraceEvent m_current;
    private Vector m_in = new Vector();
    private int m_inPos;
    private Vector m_pend = new Vector();
    private boolean m_inDone;
    private String m_inError;
    private boolean m_live;
    private boolean m_sawDestroy;
    private int m_gen;

    private Hashtable m_objs = new Hashtable();
    private Vector m_objList = new Vector();
    private Obj m_system;
    private int m_liveCount;
    private long m_now;
    private long m_violations;
    private long m_curThread;
    private boolean m_noTime;
    private Obj m_waitedOn;
    private long m_waited;
    private long m_waitedEv;
    private boolean m_locked;

    /** Objects created in the selected trace image, for RuleArgValidate. */
    Vector m_known = new Vector();
    /** Function name -> Location, from the stacks read (and symbols added by the live side). */
    Hashtable m_funcs = new Hashtable();
    Hashtable m_addrs = new Hashtable();
    String m_image;
    String m_traceFile;

    private String m_recName;
    private BufferedWriter m_rec;
    private boolean m_recOn;

    static class Obj {
        long m_id;
        byte m_type;
        String m_name;
        String m_var;
        String m_kind;
        String m_creator;
        long m_addr;
        long m_created;
        long m_last;
        boolean m_system;
        boolean m_deleted;
        boolean m_started;
        boolean m_cancelled;
        Obj m_waitOn;
        long m_waitTime;
        long m_waitEvent;
        Obj m_owner;
        long m_ownTime;
        long m_ownEvent;
        Vector m_readers = new Vector();
        long[] m_st = new long[STAT.length];
        long[] m_ws = new long[STAT.length];
        long[] m_wc = new long[STAT.length];

        Obj(byte type, long id) {
            m_type = type;
            m_id = id;
            Arrays.fill(m_ws, -1);
        }
    }

    static class RuleEntry {
        Rule m_rule;
        boolean m_on = true;
        int m_supp;
        Hashtable m_hit = new Hashtable();
    }

    public EventDB() {
        Arrays.fill(m_statFlags, 1);
        loadTemplates();
        resetStore();
    }

    // ---- live programs: Target runs or follows the process, its event lines come in through startStream ----

    public synchronized void EventAck(EventData event, int code) throws AckFailException, OutOfScopeException {
        if (m_ackWait == 0 || event.m_eventNum != m_ackWait)
            throw new AckFailException("Event " + event.m_eventNum + " is not waiting to be acknowledged.");
        m_ackWait = 0;
    }

    public synchronized void ProcessAttach(int pid) throws BrokenConnectException, InvalidDataException, VTException {
        BufferedReader in = m_target.attach(pid);
        m_ackWait = 0;
        startStream(in, true);
    }

    /** Resuming the program also acknowledges a waiting alarm. */
    public synchronized void ProcessContinue() throws VTException {
        m_ackWait = 0;
        m_target.signal("CONT");
    }

    public synchronized int ProcessDisplayDebug(int flags) throws ProcessException {
        return m_target.debug();
    }

    public synchronized void ProcessEnableEvents(int eventClassMask) throws VTException {
        m_eventMask = eventClassMask;
    }

    public synchronized void ProcessEnableSynchEvents(int synchMask) throws VTException {
        m_synchMask = synchMask;
    }

    public synchronized void ProcessPause() throws VTException {
        m_target.signal("STOP");
    }

    public synchronized void ProcessSetCollectedCalls(int callDepth) throws VTException {
        m_callDepth = callDepth;
    }

    public synchronized void ProcessSetDiskBufferSize(int megabytes) throws VTException {
        m_diskMB = megabytes;
    }

    /** Selects the program and reads its symbols; NoSymbolException for an object file without any. */
    public synchronized void ProcessSetImage(String programPath) throws FileNotFoundException, NoSymbolException, NotSuppException, ProcessException, VTException {
        m_target.setImage(programPath);
        m_known.removeAllElements();
        m_funcs.clear();
        m_addrs.clear();
        m_image = new File(programPath).getName();
        m_traceFile = null;
        if (Target.symbols(programPath, m_funcs) == 0)
            throw new NoSymbolException(programPath + " has no symbol table.");
    }

    public synchronized void ProcessSetWindow(int x, int y) {
        m_windowX = x;
        m_windowY = y;
    }

    public synchronized void ProcessSetWorkingDir(String directory) throws FileNotFoundException, SecurityException {
        m_target.setWorkingDir(directory);
    }

    public synchronized void ProcessStart(String[] args, String[] env) throws FileNotFoundException, ProcessException {
        BufferedReader in = m_target.start(args, env);
        m_ackWait = 0;
        startStream(in, true);
    }

    public synchronized void ProcessTerminate() throws ProcessException {
        m_target.signal("KILL");
    }

    public synchronized boolean ProcessAlreadyInstrumented() throws BadValueException, FileNotFoundException, ProcessException {
        return m_target.alreadyInstrumented();
    }

    public synchronized String ProcessGetDefaultInstrumentation() throws BadValueException, FileNotFoundException, ProcessException {
        return m_target.defaultInstrumentation();
    }

    public String ProcessGetInstrumentOutput() throws BadValueException, IOException, ProcessException {
        return m_target.instrumentOutput();
    }

    public synchronized String ProcessGetPreviousInstrumentation() throws BadValueException, FileNotFoundException, ProcessException {
        return m_target.previousInstrumentation();
    }

    public synchronized void ProcessIgnoreInstrumentedImage() throws FileNotFoundException, ProcessException {
        m_target.m_ignoreInst = true;
    }

    public void ProcessInstrumentFinish() throws BadValueException, BrokenConnectException, ProcessException {
        m_target.instrumentFinish();
    }

    public synchronized void ProcessInstrumentImage(String instrumentationCommand) throws VTException {
        m_target.instrument(instrumentationCommand);
    }

    public void ProcessInstrumentInterrupt() throws BadValueException {
        m_target.instrumentInterrupt();
    }

    public synchronized boolean ProcessNeedsInstrumentation() throws BadValueException, FileNotFoundException, ProcessException {
        return m_target.needsInstrumentation();
    }

    public synchronized void AddObjectSymbolTable(String imagePath) throws VTException {
        if (!new File(imagePath).isFile())
            throw new FileNotFoundException(imagePath + ": no such file");
        if (Target.symbols(imagePath, m_funcs) <= 0)
            throw new NoSymbolException(imagePath + " has no symbols.");
        m_target.m_libs.addElement(new File(imagePath).getName());
    }

    /**
     * 25: the program (trace image or selected program) and the added symbol tables; 6: the functions
     * known from their symbols and from the stacks read, filtered by name and source file.
     */
    public synchronized String[] SymbolFind(int kind, String nameFilter, String library, String fileFilter) throws BadValueException {
        Vector libs = new Vector();
        if (m_image != null)
            libs.addElement(m_image);
        for (int i = 0; m_traceFile == null && i < m_target.m_libs.size(); i++)
            if (!libs.contains(m_target.m_libs.elementAt(i)))
                libs.addElement(m_target.m_libs.elementAt(i));
        if (kind != 6 && kind != 25)
            throw new BadValueException("Unknown symbol kind " + kind + ".");
        Vector v = new Vector();
        for (int i = 0; kind == 6 && i < libs.size(); i++)
            if (glob(library, (String)libs.elementAt(i))) {
                for (Enumeration e = m_funcs.elements(); e.hasMoreElements(); ) {
                    Location l = (Location)e.nextElement();
                    if (glob(nameFilter, l.m_name) && (glob(fileFilter, l.m_filename)
                            || l.m_filename != null && glob(fileFilter, new File(l.m_filename).getName())))
                        v.addElement(l.m_name);
                }
                break;
            }
        String[] a = (String[])(kind == 25 ? libs : v).toArray(new String[0]);
        if (kind == 6)
            Arrays.sort(a);
        return a;
    }

    // ---- trace input ----

    /**
     * Replays a trace file from its start. A file that does not end with trace.destroy is still
     * opened for replay, and then LogFileException is thrown.
     */
    public synchronized void FileOpen(String traceFile) throws FileNotFoundException, IOException, LogFileException, SecurityException {
        Vector v = readTrace(traceFile);
        resetStore();
        m_in = v;
        checkComplete(v, traceFile);
    }

    /** Selects a trace as the image that rule arguments are validated against, without replaying it. */
    public synchronized void FileSetImage(String traceFile) throws FileNotFoundException, IOException, LogFileException, SecurityException {
        checkComplete(readTrace(traceFile), traceFile);
    }

    private void checkComplete(Vector v, String file) throws LogFileException {
        if (v.size() == 0 || !((TraceEvent)v.lastElement()).m_name.equals("trace.destroy"))
            throw new LogFileException(file + " does not end with trace.destroy (" + v.size() + " events).");
    }

    private Vector readTrace(String file) throws FileNotFoundException, IOException, SecurityException {
        File f = new File(file);
        if (!f.exists())
            throw new FileNotFoundException(file + ": no such file");
        if (!f.canRead())
            throw new SecurityException(file + ": not readable");
        Vector v = new Vector();
        int n = 0;
        try {
            BufferedReader r = new BufferedReader(new FileReader(f));
            try {
                for (String line; (line = r.readLine()) != null; ) {
                    n++;
                    TraceEvent e = TraceEvent.parse(line);
                    if (e != null)
                        v.addElement(e);
                }
            }
            finally {
                r.close();
            }
        }
        catch (IOException e) {
            throw new IOException(file + " line " + n + ": " + e.getMessage());
        }
        catch (java.io.IOException e) {
            throw new IOException(file + ": " + e.getMessage());
        }
        m_known.removeAllElements();
        m_funcs.clear();
        m_addrs.clear();
        m_image = f.getName();
        m_traceFile = file;
        for (int i = 0; i < v.size(); i++) {
            TraceEvent e = (TraceEvent)v.elementAt(i);
            learn(e);
            if (e.m_name.equals("trace.create") && e.m_astr.length > 1)
                m_image = e.m_astr[1];
            if (creation(e.m_name) && e.m_otype != 0)
                m_known.addElement(describe(new Obj(e.m_otype, e.m_oid), e));
        }
        return v;
    }

    /**
     * Entry for the live side: resets the events and objects (not the image's symbols) and hands out
     * the events that a reader thread reads from in; lines that are not trace events are skipped. At
     * the end of in, EventGetNext throws EOFException, or IOException for a live stream that had no
     * trace.destroy (or when reading failed).
     */
    synchronized void startStream(final BufferedReader in, boolean live) {
        resetStore();
        m_inDone = false;
        m_live = live;
        final int gen = m_gen;
        Thread t = new Thread("Trace reader") {
            public void run() {
                String err = null;
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        TraceEvent e = null;
                        try {
                            e = TraceEvent.parse(line);
                        }
                        catch (IOException x) {
                        }
                        if (e != null && !feed(e, gen))
                            return;
                    }
                }
                catch (java.io.IOException x) {
                    err = x.getMessage();
                }
                end(gen, err);
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private synchronized boolean feed(TraceEvent e, int gen) {
        if (gen == m_gen && (!m_live || Target.collected(e, m_eventMask, m_callDepth)))
            m_in.addElement(e);
        return gen == m_gen;
    }

    private synchronized void end(int gen, String err) {
        if (gen != m_gen)
            return;
        m_inDone = true;
        m_inError = err;
    }

    public synchronized void Reset(int mode) {
        resetStore();
        m_known.removeAllElements();
        m_funcs.clear();
        m_addrs.clear();
        m_image = null;
        m_traceFile = null;
    }

    private void resetStore() {
        m_gen++;
        m_events = new Vector();
        m_base = 1;
        m_current = null;
        m_in = new Vector();
        m_inPos = 0;
        m_pend.removeAllElements();
        m_inDone = true;
        m_inError = null;
        m_live = false;
        m_sawDestroy = false;
        m_objs.clear();
        m_objList.removeAllElements();
        m_system = new Obj((byte)-8, 1);
        m_liveCount = 0;
        m_now = 0;
        m_violations = 0;
        m_curThread = 0;
        m_noTime = false;
        for (int i = 0; i < m_rules.size(); i++)
            ((RuleEntry)m_rules.elementAt(i)).m_hit.clear();
    }

    public synchronized void SetCacheSize(int size) {
        if (size > 0)
            m_cacheSize = size;
    }

    // ---- events ----

    /**
     * Hands out the next event; -1 when none is ready yet. With a time window, ordinary events up to
     * that many microseconds after the first are read in one call and the last one is returned.
     */
    public synchronized int EventGetNext(EventData event, long timeWindow) throws EOFException, IOException, VTException {
        if (m_live && m_ackWait != 0)
            return -1;
        TraceEvent e = next();
        if (e == null)
            return -1;
        long start = e.m_time;
        while (timeWindow > 0 && e.m_mask == 0 && e.m_rule == 0 && m_pend.size() == 0 && m_inPos < m_in.size()) {
            TraceEvent p = (TraceEvent)m_in.elementAt(m_inPos);
            if (p.m_time < 0 || p.m_time - start > timeWindow || p.m_name.startsWith("analysis."))
                break;
            e = next();
        }
        m_current = e;
        fill(event, e);
        if (m_live && m_synchMask != 0 && (e.m_mask & 1) != 0)
            m_ackWait = e.m_num;
        return e.m_mask;
    }

    /** The next event to hand out, numbered and applied; null when none is ready. */
    private TraceEvent next() throws EOFException, IOException {
        while (true) {
            TraceEvent e;
            if (m_pend.size() > 0) {
                e = (TraceEvent)m_pend.elementAt(0);
                m_pend.removeElementAt(0);
                store(e);
                return e;
            }
            if (m_inPos >= m_in.size()) {
                if (!m_inDone)
                    return null;
                if (m_inError != null)
                    throw new IOException(m_inError);
                if (m_live && !m_sawDestroy)
                    throw new IOException("The program ended without trace.destroy.");
                throw new EOFException("End of the trace.");
            }
            e = (TraceEvent)m_in.elementAt(m_inPos++);
            if (!m_inDone && m_inPos == m_in.size()) {
                m_in.removeAllElements();
                m_inPos = 0;
            }
            if (e.m_name.startsWith("analysis.")) {
                e.m_template = template(e.m_name.substring(9));
                RuleEntry r = null;
                for (int i = 0; r == null && i < m_rules.size(); i++) {
                    r = (RuleEntry)m_rules.elementAt(i);
                    if (!r.m_on || r.m_supp != 0 || r.m_rule.m_templateType != e.m_template)
                        r = null;
                }
                if (r == null)
                    continue;
                e.m_rule = r.m_rule.m_ruleSeq;
                e.m_mask = r.m_rule.m_actions & 7;
            }
            store(e);
            apply(e);
            return e;
        }
    }

    private void store(TraceEvent e) {
        e.m_num = m_base + m_events.size();
        if (e.m_time < 0) {
            e.m_time = m_now;
            if (!m_noTime)
                e.m_mask |= 0x20;
            m_noTime = true;
        }
        m_now = e.m_time;
        m_events.addElement(e);
        if (m_events.size() > m_cacheSize) {
            int k = m_events.size() / 2;
            m_events.subList(0, k).clear();
            m_base += k;
            e.m_mask |= 0x40;
        }
        count(m_system, "Events");
        count(m_system, "Event Rate");
        if (e.m_rule != 0) {
            count(m_system, "Violations");
            m_violations++;
        }
        if (m_recOn && !e.m_synth)
            try {
                m_rec.write(e.m_line);
                m_rec.newLine();
                m_rec.flush();
            }
            catch (java.io.IOException x) {
                m_recOn = false;
            }
    }

    private void fill(EventData d, TraceEvent e) {
        d.m_eventNum = e.m_num;
        d.m_eventName = e.m_name;
        d.m_object = e.m_oid;
        d.m_objectType = e.m_otype;
        d.m_thread = e.m_thread;
        d.m_time = e.m_time;
        d.m_violatedRule = e.m_rule;
    }

    private TraceEvent at(long n) {
        return (TraceEvent)m_events.elementAt((int)(n - m_base));
    }

    private TraceEvent event(long n) throws OutOfScopeException {
        if (n < m_base || n >= m_base + m_events.size())
            throw new OutOfScopeException("Event " + n + " is not in the event buffer.");
        return at(n);
    }

    private TraceEvent arg(EventData ed, int i) throws NoSuchObjectException, OutOfScopeException {
        TraceEvent e = event(ed.m_eventNum);
        if (i < 1 || i > e.m_atype.length)
            throw new NoSuchObjectException("Event " + e.m_num + " has no argument " + i + ".");
        return e;
    }

    public synchronized void EventGetCurrent(EventData event) throws BadValueException {
        if (m_current == null)
            throw new BadValueException("No event has been read.");
        fill(event, m_current);
    }

    public synchronized EventData EventGetData(long eventNum) throws IOException, OutOfScopeException {
        EventData d = new EventData();
        fill(d, event(eventNum));
        return d;
    }

    public synchronized int EventGetArgCount(EventData event) throws VTException {
        return event(event.m_eventNum).m_atype.length;
    }

    /** 10 code address, 18..22 object, -3 event number, 5 integer, 15 text. */
    public synchronized int EventGetArgType(EventData event, int argIndex) throws NoSuchObjectException, OutOfScopeException {
        return arg(event, argIndex).m_atype[argIndex - 1];
    }

    public synchronized long EventGetLongArg(EventData event, int argIndex) throws NoSuchObjectException, OutOfScopeException {
        return arg(event, argIndex).m_along[argIndex - 1];
    }

    public synchronized String EventGetStringArg(EventData event, int argIndex) throws NoSuchObjectException, OutOfScopeException {
        TraceEvent e = arg(event, argIndex);
        int t = e.m_atype[argIndex - 1];
        long l = e.m_along[argIndex - 1];
        Obj o = (Obj)m_objs.get(key(t, l));
        Location loc = (Location)m_addrs.get(new Long(l));
        if (t >= 18 && o != null)
            return best(o);
        if (t == 10 && loc != null && loc.m_name.length() > 0)
            return loc.m_name;
        return t == -3 ? "event " + l : e.m_astr[argIndex - 1];
    }

    /** Event numbers at or before fromEvent, newest first; filter 0 = all events, 18..22 = events on that object type. */
    public synchronized long[] EventGetPrevMatches(int filter, int maxCount, long fromEvent) throws BadValueException, EOFException {
        if (maxCount <= 0 || filter != 0 && (filter < 18 || filter > 22))
            throw new BadValueException("Bad event filter " + filter + " or count " + maxCount + ".");
        if (fromEvent < m_base || fromEvent >= m_base + m_events.size())
            throw new EOFException("Event " + fromEvent + " is not in the event buffer.");
        Vector r = new Vector();
        for (long n = fromEvent; n >= m_base && r.size() < maxCount; n--)
            if (filter == 0 || at(n).m_otype == filter)
                r.addElement(new Long(n));
        return nums(r);
    }

    /** For a violation the events it names, then earlier violations of its rule; else earlier events on its object. */
    public synchronized long[] EventGetRelatedEvents(EventData focusEvent) throws BadValueException, OutOfScopeException {
        TraceEvent f = event(focusEvent.m_eventNum);
        Vector r = new Vector();
        for (int i = 0; i < f.m_atype.length; i++)
            if (f.m_atype[i] == -3 && f.m_along[i] >= m_base && f.m_along[i] < m_base + m_events.size())
                r.addElement(new Long(f.m_along[i]));
        for (long n = f.m_num - 1; n >= m_base && r.size() < 20 && (f.m_rule != 0 || f.m_otype != 0); n--) {
            TraceEvent e = at(n);
            if (f.m_rule != 0 ? e.m_rule == f.m_rule : e.m_otype == f.m_otype && e.m_oid == f.m_oid)
                r.addElement(new Long(n));
        }
        return nums(r);
    }

    private static long[] nums(Vector v) {
        long[] a = new long[v.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = ((Long)v.elementAt(i)).longValue();
        return a;
    }

    public synchronized Location[] EventGetLocation(EventData event) throws NoSuchObjectException, OutOfScopeException {
        return (Location[])event(event.m_eventNum).m_stack.clone();
    }

    public synchronized Location AddressGetLocation(long address) throws NoSuchObjectException, OutOfScopeException {
        Location l = (Location)m_addrs.get(new Long(address));
        return l != null ? l : new Location("", null, -1, address);
    }

    // ---- applying events to the objects ----

    private static boolean creation(String n) {
        return n.endsWith(".init") || n.equals("thread.create") || n.equals("key.create");
    }

    private static Long key(int type, long id) {
        return new Long(((long)type << 56) ^ id);
    }

    private Obj obj(byte type, long id) {
        Obj o = (Obj)m_objs.get(key(type, id));
        if (o == null) {
            o = new Obj(type, id);
            m_objs.put(key(type, id), o);
            m_objList.addElement(o);
            if (type == 20)
                m_liveCount++;
        }
        return o;
    }

    /** Names an object from its creating event: "name" variable start-routine/type/destructor. */
    private static Obj describe(Obj o, TraceEvent e) {
        String[] a = e.m_astr;
        o.m_created = e.m_num;
        o.m_system = e.m_thread == 0;
        o.m_creator = function(e);
        if (a.length > 0 && !a[0].equals("-"))
            o.m_name = a[0];
        if (a.length > 1 && (e.m_atype[1] == 10 || e.m_atype[1] == 5))
            o.m_addr = e.m_along[1];
        else if (a.length > 1 && !a[1].equals("-"))
            o.m_var = a[1];
        if (a.length > 2 && !a[2].equals("-"))
            o.m_kind = a[2];
        return o;
    }

    private void learn(TraceEvent e) {
        for (int i = 0; i < e.m_stack.length; i++) {
            Location l = e.m_stack[i];
            if (l.m_name.length() > 0 && !m_funcs.containsKey(l.m_name))
                m_funcs.put(l.m_name, l);
            if (l.m_address != 0 && !m_addrs.containsKey(new Long(l.m_address)))
                m_addrs.put(new Long(l.m_address), l);
        }
    }

    private static String function(TraceEvent e) {
        for (int i = 0; i < e.m_stack.length; i++)
            if (e.m_stack[i].m_name.length() > 0)
                return e.m_stack[i].m_name;
        return "";
    }

    private void apply(TraceEvent e) {
        String n = e.m_name;
        learn(e);
        if (n.equals("trace.create") && e.m_astr.length > 1) {
            m_image = e.m_astr[1];
            e.m_mask |= 0x10;
            // an image named by a path that is not there: trace.image (argument 1 = the image) asks for it
            if (m_image.indexOf('/') >= 0 && !new File(m_image).isFile())
                try {
                    TraceEvent v = TraceEvent.parse(e.m_time + " " + e.m_thread + " trace.image - x");
                    v.m_astr[0] = m_image;
                    v.m_synth = true;
                    v.m_mask = 8;
                    m_pend.addElement(v);
                }
                catch (IOException x) {
                }
        }
        m_sawDestroy |= n.equals("trace.destroy");
        if (n.startsWith("analysis."))
            return;
        int before = m_liveCount;
        m_waitedOn = null;
        m_locked = false;
        Obj t = e.m_thread != 0 ? obj((byte)20, e.m_thread) : null;
        Obj o = e.m_otype != 0 ? obj(e.m_otype, e.m_oid) : null;
        Obj m = e.m_atype.length > 0 && e.m_atype[0] == 18 ? obj((byte)18, e.m_along[0]) : null;
        if (t != null) {
            t.m_last = e.m_num;
            t.m_started = true;
            m_curThread = t.m_id;
            count(t, "Thread Events");
        }
        if (o != null) {
            o.m_last = e.m_num;
            if (creation(n))
                describe(o, e);
        }
        if (o == null) {
        } else if (n.endsWith(".rename") && e.m_astr.length > 1) {
            o.m_name = e.m_astr[1];
            e.m_mask |= 0x80;
        } else if (n.equals("thread.exit") || n.equals("thread.cancel")) {
            o.m_cancelled |= n.equals("thread.cancel");
            if (!o.m_deleted)
                m_liveCount--;
            o.m_deleted = true;
            o.m_waitOn = null;
        } else if (t == null || n.startsWith("thread.")) {
        } else if (n.endsWith(".destroy") || n.equals("key.delete"))
            o.m_deleted = true;
        else if (n.equals("key.set"))
            count(o, "Key Sets");
        else if (n.equals("cond.signal") || n.equals("cond.broadcast"))
            count(o, "CV Signals");
        else if (n.equals("cond.wait") || n.equals("cond.block")) {
            if (n.equals("cond.wait"))
                count(o, "CV Waits");
            if (m != null && m.m_owner == t)
                m.m_owner = null;
            if (t.m_waitOn != o)
                block(t, o, e);
        } else if (n.equals("cond.unblock")) {
            unblock(t, e);
            if (m != null)
                lock(t, m, e);
        } else if (n.indexOf("block") > 0 || n.endsWith(".pending"))
            block(t, o, e);
        else if (n.equals("mutex.lock") || n.equals("rwlock.lock.write"))
            lock(t, o, e);
        else if (n.equals("rwlock.lock.read")) {
            if (t.m_waitOn == o)
                count(o, "RW Contentions");
            unblock(t, e);
            o.m_readers.addElement(new Relationship((byte)16, (byte)20, t.m_id, e.m_time, e.m_num));
            count(o, "Read Locks");
            count(t, "Locks Acquired");
            m_locked = true;
        } else if (n.equals("mutex.unlock") || n.startsWith("rwlock.unlock") && reader(o, t) < 0)
            o.m_owner = null;
        else if (n.startsWith("rwlock.unlock"))
            o.m_readers.removeElementAt(reader(o, t));
        check(e, t, o, before);
    }

    private int reader(Obj o, Obj t) {
        for (int i = 0; i < o.m_readers.size(); i++)
            if (((Relationship)o.m_readers.elementAt(i)).m_seqNum == t.m_id)
                return i;
        return -1;
    }

    private void block(Obj t, Obj o, TraceEvent e) {
        t.m_waitOn = o;
        t.m_waitTime = e.m_time;
        t.m_waitEvent = e.m_num;
        count(t, "Times Blocked");
    }

    private void unblock(Obj t, TraceEvent e) {
        if (t.m_waitOn == null)
            return;
        m_waited = e.m_time - t.m_waitTime;
        m_waitedOn = t.m_waitOn;
        m_waitedEv = t.m_waitEvent;
        t.m_st[stat("Time Blocked")] += m_waited;
        t.m_waitOn = null;
    }

    private void lock(Obj t, Obj o, TraceEvent e) {
        boolean mutex = o.m_type == 18;
        if (t.m_waitOn == o)
            count(o, mutex ? "Mutex Contentions" : "RW Contentions");
        unblock(t, e);
        o.m_owner = t;
        o.m_ownTime = e.m_time;
        o.m_ownEvent = e.m_num;
        count(o, mutex ? "Mutex Locks" : "Write Locks");
        if (mutex)
            count(o, "Lock Rate");
        count(t, "Locks Acquired");
        m_locked = true;
    }

    // ---- rules evaluated here ----

    private void check(TraceEvent e, Obj t, Obj o, int before) {
        String ev = " #" + e.m_num;
        for (int k = 0; k < m_rules.size(); k++) {
            RuleEntry r = (RuleEntry)m_rules.elementAt(k);
            Value[] p = r.m_rule.m_parameters;
            String tn = m_templates[r.m_rule.m_templateType].m_templateName;
            if (!r.m_on || r.m_supp != 0 || p.length == 0 || !fits(r))
                continue;
            if (tn.equals("Events.EventWatch")) {
                EventRef er = p[0].m_eventRef;
                if (glob(er.m_eventName, e.m_name) && (er.m_caller == null || er.m_caller.length() == 0 || glob(er.m_caller, function(e)))
                    && match(er.m_thread, t) && match(er.m_object, o))
                    raise(r, e, o, ref(t) + ev);
            } else if (tn.equals("Deadlock.LongWait")) {
                if (m_waitedOn != null && m_waited > number(p[0]) * 1000000)
                    raise(r, e, m_waitedOn, ref(t) + " " + format(m_waited / 1000000.0) + " " + ref(m_waitedOn) + " #" + m_waitedEv + ev);
            } else if (tn.equals("ProgErr.CancelNamed")) {
                if (e.m_name.equals("thread.cancel") && o != null && glob(p[0].m_string, best(o)))
                    raise(r, e, o, ref(t) + " " + ref(o) + ev);
            } else if (tn.equals("DataProtection.LockedOnlyIn")) {
                Location l = e.m_stack.length > 0 ? e.m_stack[0] : null;
                if (m_locked && match(p[0].m_objectRef, o) && !glob(p[1].m_progRef.m_value, function(e)))
                    raise(r, e, o, ref(t) + " " + ref(o) + " " + (l != null && l.m_address != 0 ? "0x" + Long.toHexString(l.m_address) : TraceEvent.quote(l != null && l.m_name.length() > 0 ? l.m_name : "an unknown function")) + ev);
            } else if (tn.equals("Performance.ContendedLock")) {
                long pc = o == null ? 0 : percent(o);
                if (m_locked && match(p[0].m_objectRef, o) && edge(r, o, pc > number(p[1]) * 100))
                    raise(r, e, o, ref(o) + " " + format(pc / 100.0) + ev);
            } else if (tn.equals("Performance.StatisticLimit")) {
                int i = stat(p[0].m_string);
                for (int j = 0; j < 2; j++) {
                    Obj x = j == 0 ? t : o;
                    if (x != null && i >= 0 && STAT_TYPE[i] == x.m_type && (j == 0 || o != t)
                        && edge(r, x, compare(value(x, i), (int)p[1].m_long, number(p[2]))))
                        raise(r, e, x, TraceEvent.quote(STAT[i]) + " " + ref(x) + " " + format(value(x, i)) + ev);
                }
            } else if (tn.equals("Performance.TooManyThreads")) {
                if (before <= number(p[0]) && m_liveCount > number(p[0]))
                    raise(r, e, o, m_liveCount + " " + p[0].m_long + ev);
            }
        }
    }

    /** True when every parameter has the kind of value its template argument takes. */
    private boolean fits(RuleEntry r) {
        TemplateArg[] a = m_templates[r.m_rule.m_templateType].m_argv;
        for (int i = 0; i < a.length; i++)
            if (!fits(a[i].m_repType, r.m_rule.m_parameters[i]))
                return false;
        return true;
    }

    private static boolean fits(int rep, Value v) {
        int t = v == null ? 0 : v.m_type;
        String num = ",4,5,-5,-6,";
        return v != null && (t == rep || num.indexOf("," + t + ",") >= 0 && num.indexOf("," + rep + ",") >= 0
            || (t == 15 || t == 16) && (rep == 15 || rep == 16)) && (t != -2 || v.m_progRef != null) && (t != -3 || v.m_eventRef != null);
    }

    /** True when cond turns true for x (it was false, or not yet tested). */
    private static boolean edge(RuleEntry r, Obj x, boolean cond) {
        boolean was = r.m_hit.containsKey(x);
        if (cond)
            r.m_hit.put(x, x);
        else
            r.m_hit.remove(x);
        return cond && !was;
    }

    private void raise(RuleEntry r, TraceEvent e, Obj main, String args) {
        TemplateData t = m_templates[r.m_rule.m_templateType];
        try {
            TraceEvent v = TraceEvent.parse(e.m_time + " " + e.m_thread + " analysis." + t.m_templateName + " " + ref(main) + " " + args);
            v.m_stack = e.m_stack;
            v.m_synth = true;
            v.m_template = t.m_templateNum;
            v.m_rule = r.m_rule.m_ruleSeq;
            v.m_mask = r.m_rule.m_actions & 7;
            m_pend.addElement(v);
        }
        catch (IOException x) {
        }
    }

    private static String format(double d) {
        return new java.text.DecimalFormat("0.######").format(d);
    }

    private static String ref(Obj o) {
        return o == null ? "-" : TraceEvent.TYPES[o.m_type - 18] + ":" + o.m_id;
    }

    static boolean glob(String pattern, String s) {
        return pattern == null || (s == null ? "" : s).matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
    }

    private static boolean match(ObjectRef r, Obj x) {
        if (r == null)
            return true;
        if (x == null || r.m_objectType >= 18 && r.m_objectType != x.m_type)
            return false;
        switch (r.m_expressionType) {
        case 1:
            return glob(r.m_expression, best(x));
        case 2:
            return glob(r.m_expression, Long.toString(x.m_id));
        case 3:
            return glob(r.m_expression, x.m_kind);
        case 4:
            return glob(r.m_expression, x.m_var) || glob(r.m_expression, "0x" + Long.toHexString(x.m_addr));
        case 5:
            return glob(r.m_expression, x.m_creator);
        }
        return false;
    }

    static double number(Value v) {
        return v.m_type == -5 ? v.m_long / 100.0 : v.m_type == -6 ? v.m_long / 100000.0 : v.m_long;
    }

    // ---- objects ----

    static String best(Obj x) {
        if (x.m_name != null && x.m_name.length() > 0)
            return x.m_name;
        if (x.m_var != null && x.m_var.length() > 0)
            return x.m_var;
        String[] p = {"Mutex_", "Cond_", "Thread_", "Key_", "Lock_"};
        return x.m_type == -8 ? "System" : p[x.m_type - 18] + x.m_id;
    }

    private static String word(int type) {
        String[] w = {"mutex", "condition variable", "thread", "key", "read-write lock"};
        return w[type - 18];
    }

    private Obj find(ObjectData d) throws NoSuchObjectException {
        Obj o = d.m_type == -8 && d.m_seqNum == 1 ? m_system : (Obj)m_objs.get(key(d.m_type, d.m_seqNum));
        if (o == null)
            throw new NoSuchObjectException("No object " + d.m_seqNum + " of type " + d.m_type + ".");
        return o;
    }

    /** Flags: 1 include system objects (created by thread 0), 2 include deleted ones. */
    public synchronized long[] ObjectGetAll(int objectType, int flags) throws BadValueException {
        if (objectType < 18 || objectType > 22)
            throw new BadValueException("Bad object type " + objectType + ".");
        Vector r = new Vector();
        for (int i = 0; i < m_objList.size(); i++) {
            Obj o = (Obj)m_objList.elementAt(i);
            if (o.m_type == objectType && ((flags & 1) != 0 || !o.m_system) && ((flags & 2) != 0 || !o.m_deleted))
                r.addElement(new Long(o.m_id));
        }
        return nums(r);
    }

    public synchronized void ObjectGetData(ObjectData object) throws VTException {
        Obj o = find(object);
        object.m_objectName = o.m_name;
        object.m_variableName = o.m_var;
        object.m_variableAddress = o.m_addr;
        object.m_creationEventNum = o.m_created;
    }

    public synchronized Attribute[] ObjectGetAttributes(ObjectData object) throws BadValueException, NoSuchObjectException, OutOfScopeException {
        if (object.m_type != -8 && (object.m_type < 18 || object.m_type > 22))
            throw new BadValueException("Bad object type " + object.m_type + ".");
        Obj o = find(object);
        if (o == m_system) {
            if (m_traceFile == null && m_image == null)
                throw new NoSuchObjectException("No program or trace is loaded.");
            return new Attribute[] {new Attribute("Program", 15, 0, m_image), new Attribute("Trace File", 15, 0, m_traceFile)};
        }
        String[] names = {"Type", "Type", "Start Routine", "Destructor", "Type"};
        return o.m_kind == null ? new Attribute[0] : new Attribute[] {new Attribute(names[o.m_type - 18], 15, 0, o.m_kind)};
    }

    public synchronized String ObjectGetState(ObjectData object) throws NoSuchObjectException {
        Obj o = find(object);
        if (o == m_system)
            return m_sawDestroy ? "Completed" : m_current == null ? "Idle" : "Running";
        if (o.m_type == 20) {
            if (o.m_deleted)
                return o.m_cancelled ? "Cancelled" : "Terminated";
            if (o.m_waitOn != null)
                return "Blocked on " + word(o.m_waitOn.m_type) + " " + best(o.m_waitOn);
            return o.m_id == m_curThread ? "Running" : o.m_started ? "Ready" : "Created";
        }
        if (o.m_deleted)
            return "Destroyed";
        if (o.m_type == 19)
            return waiters(o).size() == 0 ? "No waiters" : waiters(o).size() + " waiting";
        if (o.m_owner != null)
            return "Locked by " + best(o.m_owner);
        if (o.m_readers.size() > 0)
            return "Read locked by " + o.m_readers.size() + " thread(s)";
        return o.m_type == 21 ? "Created" : "Unlocked";
    }

    private Vector waiters(Obj o) {
        Vector v = new Vector();
        for (int i = 0; i < m_objList.size(); i++) {
            Obj t = (Obj)m_objList.elementAt(i);
            if (t.m_waitOn == o)
                v.addElement(new Relationship((byte)1, (byte)20, t.m_id, t.m_waitTime, t.m_waitEvent));
        }
        return v;
    }

    /** Relations grouped by type: 1 waiters, 2 owner, 4 objects owned, 8 object waited on, 16 readers. */
    public synchronized Relationship[] ObjectGetRelations(ObjectData object, int relationMask) throws NoSuchObjectException {
        Obj o = find(object);
        Vector r = (relationMask & 1) != 0 ? waiters(o) : new Vector();
        if ((relationMask & 2) != 0 && o.m_owner != null)
            r.addElement(new Relationship((byte)2, (byte)20, o.m_owner.m_id, o.m_ownTime, o.m_ownEvent));
        for (int i = 0; (relationMask & 4) != 0 && o.m_type == 20 && i < m_objList.size(); i++) {
            Obj x = (Obj)m_objList.elementAt(i);
            int k = reader(x, o);
            if (x.m_owner == o)
                r.addElement(new Relationship((byte)4, x.m_type, x.m_id, x.m_ownTime, x.m_ownEvent));
            else if (k >= 0) {
                Relationship rr = (Relationship)x.m_readers.elementAt(k);
                r.addElement(new Relationship((byte)4, x.m_type, x.m_id, rr.m_time, rr.m_eventNum));
            }
        }
        if ((relationMask & 8) != 0 && o.m_waitOn != null)
            r.addElement(new Relationship((byte)8, o.m_waitOn.m_type, o.m_waitOn.m_id, o.m_waitTime, o.m_waitEvent));
        if ((relationMask & 16) != 0)
            r.addAll(o.m_readers);
        Relationship[] a = new Relationship[r.size()];
        r.copyInto(a);
        return a;
    }

    public synchronized long ObjectGetLastEvent(ObjectData object) throws BadValueException {
        try {
            return find(object).m_last;
        }
        catch (NoSuchObjectException e) {
            throw new BadValueException(e.getMessage());
        }
    }

    // ---- statistics and summary ----

    private static int stat(String name) {
        for (int i = 0; i < STAT.length; i++)
            if (STAT[i].equals(name))
                return i;
        return -1;
    }

    private void count(Obj o, String name) {
        int i = stat(name);
        if (STAT_IV[i] == 0) {
            o.m_st[i]++;
            return;
        }
        roll(o, i);
        o.m_wc[i]++;
    }

    /** Closes the sampling intervals of rate i that ended by now; the rate is that of the last one. */
    private void roll(Obj o, int i) {
        long iv = m_statIntervals[i];
        if (o.m_ws[i] < 0)
            o.m_ws[i] = m_now;
        if (m_now < o.m_ws[i] + iv)
            return;
        o.m_st[i] = m_now < o.m_ws[i] + 2 * iv ? o.m_wc[i] * 100000000L / iv : 0;
        o.m_ws[i] = m_now - (m_now - o.m_ws[i]) % iv;
        o.m_wc[i] = 0;
    }

    private long percent(Obj o) {
        long locks = o.m_type == 18 ? o.m_st[stat("Mutex Locks")] : o.m_st[stat("Read Locks")] + o.m_st[stat("Write Locks")];
        long cont = o.m_st[stat(o.m_type == 18 ? "Mutex Contentions" : "RW Contentions")];
        return locks == 0 ? 0 : cont * 10000 / locks;
    }

    /** The statistic as an Attribute's m_long (see STAT_REP). */
    private long raw(Obj o, int i) {
        if (STAT_IV[i] > 0)
            roll(o, i);
        if (STAT[i].equals("Time Blocked"))
            return o.m_st[i] / 10;
        return STAT[i].equals("Contention Percent") ? percent(o) : o.m_st[i];
    }

    private double value(Obj o, int i) {
        return raw(o, i) / (STAT_REP[i] == -5 ? 100.0 : STAT_REP[i] == -6 ? 100000.0 : 1);
    }

    /** op 1 ==, 2 <, 3 >, 4 >=, 5 <=. */
    private static boolean compare(double a, int op, double b) {
        return op == 1 ? a == b : op == 2 ? a < b : op == 3 ? a > b : op == 4 ? a >= b : op == 5 && a <= b;
    }

    /** Type 0 = all; selector 0 all statistics, 1 the enabled ones (graphs), 2 all of the type (monitor). */
    public synchronized String[] ObjectGetStatisticNames(int objectType, int selector) throws BadValueException {
        if (selector < 0 || selector > 2 || objectType != 0 && objectType != -8 && (objectType < 18 || objectType > 22))
            throw new BadValueException("Bad object type " + objectType + " or selector " + selector + ".");
        Vector v = new Vector();
        for (int i = 0; i < STAT.length; i++)
            if ((objectType == 0 || STAT_TYPE[i] == objectType) && (selector != 1 || m_statFlags[i] != 0))
                v.addElement(STAT[i]);
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    public synchronized long[] ObjectGetStatisticFlags() {
        return (long[])m_statFlags.clone();
    }

    public synchronized long[] ObjectGetStatisticIntervals() {
        return (long[])m_statIntervals.clone();
    }

    public synchronized void ObjectSetStatisticOptions(int objectType, String statisticName, int enable) throws VTException {
        int i = stat(statisticName);
        if (i < 0 || objectType != 0 && STAT_TYPE[i] != objectType)
            throw new BadValueException("No statistic " + statisticName + " for object type " + objectType + ".");
        m_statFlags[i] = enable != 0 ? 1 : 0;
    }

    public synchronized void ObjectSetStatisticInterval(String statisticName, int interval) throws VTException {
        int i = stat(statisticName);
        if (i < 0 || STAT_IV[i] == 0 || interval <= 0)
            throw new BadValueException("Statistic " + statisticName + " takes no interval of " + interval + ".");
        m_statIntervals[i] = interval;
    }

    /** Enabled statistics of the object's type. */
    public synchronized Attribute[] ObjectGetStats(ObjectData object) throws NoSuchObjectException, OutOfScopeException {
        Obj o = find(object);
        Vector v = new Vector();
        for (int i = 0; i < STAT.length; i++)
            if (STAT_TYPE[i] == o.m_type && m_statFlags[i] != 0)
                v.addElement(new Attribute(STAT[i], STAT_REP[i], raw(o, i), null));
        Attribute[] a = new Attribute[v.size()];
        v.copyInto(a);
        return a;
    }

    /** null when the statistic is unknown, disabled or not kept for the object's type. */
    public synchronized Attribute ObjectGetStat(ObjectData object, String statisticName) throws NoSuchObjectException {
        Obj o = find(object);
        int i = stat(statisticName);
        return i < 0 || STAT_TYPE[i] != o.m_type || m_statFlags[i] == 0 ? null : new Attribute(STAT[i], STAT_REP[i], raw(o, i), null);
    }

    public synchronized long[] ObjectGetAllByStatistic(int objectType, String statisticName, byte operator, String value, int flags) throws BadValueException {
        int i = stat(statisticName);
        double d;
        if (i < 0 || STAT_TYPE[i] != objectType || operator < 1 || operator > 5)
            throw new BadValueException("Bad statistic " + statisticName + " or comparison " + operator + ".");
        try {
            d = Double.parseDouble(value);
        }
        catch (NumberFormatException e) {
            throw new BadValueException(value + " is not a number.");
        }
        long[] all = ObjectGetAll(objectType, flags);
        Vector v = new Vector();
        for (int k = 0; k < all.length; k++)
            if (compare(value((Obj)m_objs.get(key(objectType, all[k])), i), operator, d))
                v.addElement(new Long(all[k]));
        return nums(v);
    }

    /**
     * which 1 (running graph): [1] all threads, [2] all but blocked, [8] running, [9] terminated, [10] deadlocked;
     * 2 (current): [1] threads, [2] non-blocked threads, [3] mutexes, [4] R/W locks, [5] CVs, [6] keys, [7] events
     * not yet handed out; 3 (totals): [1] threads, [2] events, [3] mutexes, [4] R/W locks, [5] CVs, [6] violations, [7] keys.
     */
    public synchronized long[] SummaryGet(int which, int includeSystem) throws BadValueException {
        if (which < 1 || which > 3)
            throw new BadValueException("Bad summary " + which + ".");
        long[] s = new long[11];
        int[] slot = {3, 5, 1, which == 2 ? 6 : 7, 4};
        for (int i = 0; i < m_objList.size(); i++) {
            Obj o = (Obj)m_objList.elementAt(i);
            boolean blocked = o.m_waitOn != null && !o.m_deleted;
            if (o.m_system && includeSystem == 0 || which == 2 && o.m_deleted || which == 1 && o.m_type != 20)
                continue;
            s[slot[o.m_type - 18]]++;
            if (which == 2 && o.m_type == 20 && !blocked)
                s[2]++;
            if (which == 1) {
                s[2] += blocked ? 0 : 1;
                s[8] += !o.m_deleted && !blocked && o.m_id == m_curThread ? 1 : 0;
                s[9] += o.m_deleted ? 1 : 0;
                s[10] += blocked && deadlocked(o) ? 1 : 0;
            }
        }
        if (which == 2)
            s[7] = m_in.size() - m_inPos + m_pend.size();
        if (which == 3) {
            s[2] = m_base - 1 + m_events.size();
            s[6] = m_violations;
        }
        return s;
    }

    /** True when following the holders of the locks waited on leads back to t. */
    private boolean deadlocked(Obj t) {
        Obj x = t;
        for (int n = 0; n <= m_objList.size() && x != null && x.m_waitOn != null; n++) {
            Obj w = x.m_waitOn;
            x = w.m_owner != null ? w.m_owner
                : w.m_readers.size() > 0 ? (Obj)m_objs.get(key(20, ((Relationship)w.m_readers.elementAt(0)).m_seqNum)) : null;
            if (x == t)
                return true;
        }
        return false;
    }

    // ---- rules and templates ----

    /** Reads templates.txt; slots it does not list stay empty (no name, no category). */
    private void loadTemplates() {
        Vector v = new Vector();
        try {
            InputStream in = EventDB.class.getResourceAsStream("templates.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            TemplateData t = null;
            for (String line; (line = r.readLine()) != null; ) {
                Vector k = TraceEvent.tokens(line);
                if (k.size() == 0 || line.trim().startsWith("#"))
                    continue;
                if (k.elementAt(0).equals("T")) {
                    t = empty((int)TraceEvent.number((String)k.elementAt(1)));
                    t.m_templateFlags = (int)TraceEvent.number((String)k.elementAt(2));
                    t.m_templateName = TraceEvent.str((String)k.elementAt(3));
                    t.m_className = t.m_templateName.substring(0, Math.max(0, t.m_templateName.indexOf('.')));
                    t.m_helpDefine = t.m_helpTemplate = t.m_helpViolation = TraceEvent.number((String)k.elementAt(4));
                    t.m_definitionFormat = TraceEvent.str((String)k.elementAt(5));
                    t.m_message = TraceEvent.str((String)k.elementAt(6));
                    if (v.size() <= t.m_templateNum)
                        v.setSize(t.m_templateNum + 1);
                    v.setElementAt(t, t.m_templateNum);
                } else {
                    TemplateArg a = new TemplateArg();
                    long type = TraceEvent.number((String)k.elementAt(2));
                    a.m_repType = (byte)TraceEvent.number((String)k.elementAt(1));
                    a.m_possibleValue = type == 0 ? new byte[0] : new byte[] {(byte)type};
                    a.m_name = TraceEvent.str((String)k.elementAt(3));
                    a.m_description = TraceEvent.str((String)k.elementAt(4));
                    TemplateArg[] n = new TemplateArg[t.m_argc + 1];
                    System.arraycopy(t.m_argv, 0, n, 0, t.m_argc);
                    n[t.m_argc++] = a;
                    t.m_argv = n;
                }
            }
            r.close();
        }
        catch (Exception e) {
            System.err.println("EventDB: cannot read templates.txt: " + e);
        }
        m_templates = new TemplateData[Math.max(v.size(), 1)];
        for (int i = 0; i < m_templates.length; i++)
            m_templates[i] = i < v.size() && v.elementAt(i) != null ? (TemplateData)v.elementAt(i) : empty(i);
    }

    private static TemplateData empty(int num) {
        TemplateData t = new TemplateData();
        t.m_templateNum = num;
        t.m_templateName = t.m_className = t.m_definitionFormat = t.m_message = "";
        t.m_argv = new TemplateArg[0];
        return t;
    }

    private int template(String name) {
        for (int i = 1; i < m_templates.length; i++)
            if (m_templates[i].m_templateName.equals(name))
                return i;
        return 0;
    }

    public synchronized TemplateData[] TemplateGetData() {
        return m_templates;
    }

    public synchronized String EventGetViolationFormat(EventData violationEvent) throws BadValueException, VTException {
        TraceEvent e = event(violationEvent.m_eventNum);
        if (e.m_template == 0)
            throw new BadValueException("Event " + e.m_num + " is not a rule violation.");
        return m_templates[e.m_template].m_message;
    }

    private RuleEntry entry(int seq) {
        for (int i = 0; i < m_rules.size(); i++)
            if (((RuleEntry)m_rules.elementAt(i)).m_rule.m_ruleSeq == seq)
                return (RuleEntry)m_rules.elementAt(i);
        return null;
    }

    private RuleEntry known(int seq) throws NoSuchObjectException {
        RuleEntry r = entry(seq);
        if (r == null)
            throw new NoSuchObjectException("No rule " + seq + ".");
        return r;
    }

    /** Registers a new rule (enabled, with a new m_ruleSeq) or updates the one with the rule's m_ruleSeq. */
    public synchronized void RuleCreate(Rule rule) throws VTException {
        int t = rule.m_templateType;
        if (t <= 0 || t >= m_templates.length || m_templates[t].m_templateName.length() == 0)
            throw new BadValueException("No rule template " + t + ".");
        if (rule.m_parameters == null || rule.m_parameters.length < m_templates[t].m_argc)
            throw new BadValueException("Template " + m_templates[t].m_templateName + " takes " + m_templates[t].m_argc + " arguments.");
        RuleEntry r = rule.m_ruleSeq > 0 ? entry(rule.m_ruleSeq) : null;
        if (r == null) {
            r = new RuleEntry();
            rule.m_ruleSeq = ++m_ruleSeq;
            m_rules.addElement(r);
        }
        r.m_rule = rule;
        r.m_hit.clear();
    }

    public synchronized void RuleDelete(int ruleSeq) throws NoSuchObjectException {
        m_rules.removeElement(known(ruleSeq));
    }

    public synchronized void RuleEnable(int ruleSeq, boolean enable) throws NoSuchObjectException {
        known(ruleSeq).m_on = enable;
    }

    public synchronized boolean RuleIsEnabled(int ruleSeq) throws NoSuchObjectException {
        return known(ruleSeq).m_on;
    }

    /** count != 0 suppresses the rule's reports (-1: for the run), 0 clears it. */
    public synchronized void RuleSuppress(int ruleSeq, int count) throws NoSuchObjectException {
        known(ruleSeq).m_supp = count;
    }

    /** null when argument argIndex (0-based) is acceptable; else m_name gives the reason, m_string the value. */
    public synchronized Attribute RuleArgValidate(int ruleSeq, int argIndex) {
        RuleEntry r = entry(ruleSeq);
        if (r == null || argIndex < 0 || argIndex >= m_templates[r.m_rule.m_templateType].m_argc)
            return new Attribute("no such rule argument", 15, 0, "");
        Value v = r.m_rule.m_parameters[argIndex];
        int rep = m_templates[r.m_rule.m_templateType].m_argv[argIndex].m_repType;
        String why = !fits(rep, v) ? "not the kind of value the template takes" : validate(rep, v);
        return why == null ? null : new Attribute(why, 15, v == null ? 0 : v.m_long, v == null ? "" : v.m_string);
    }

    private String validate(int rep, Value v) {
        switch (rep) {
        case -1:
            return validate(v.m_objectRef);
        case -2:
            return function(v.m_progRef.m_value);
        case -3:
            EventRef e = v.m_eventRef;
            if (e.m_eventName == null || e.m_eventName.length() == 0)
                return "no event name";
            String s = validate(e.m_thread);
            s = s != null ? s : validate(e.m_object);
            return s != null ? s : function(e.m_caller);
        case 4:
        case 5:
        case -5:
        case -6:
            if (number(v) < 0)
                return "must not be negative";
            return rep == 4 && number(v) > Integer.MAX_VALUE ? "too large" : null;
        case 15:
        case 16:
            return v.m_string == null || v.m_string.length() == 0 ? "empty" : null;
        case -7:
            return stat(v.m_string) < 0 ? "no such statistic" : null;
        case 32:
            return v.m_long < 1 || v.m_long > 5 ? "no such comparison" : null;
        }
        return null;
    }

    /** null when the reference matches an object of the current program or trace (or none is known). */
    private String validate(ObjectRef r) {
        if (r == null)
            return null;
        if (r.m_expression == null || r.m_expression.length() == 0 || r.m_expressionType < 1 || r.m_expressionType > 5)
            return "no expression";
        if (m_known.size() + m_objList.size() == 0)
            return null;
        for (int i = 0; i < m_known.size() + m_objList.size(); i++)
            if (match(r, (Obj)(i < m_known.size() ? m_known.elementAt(i) : m_objList.elementAt(i - m_known.size()))))
                return null;
        return "no object of the program matches";
    }

    private String function(String f) {
        if (f == null || f.length() == 0 || m_funcs.isEmpty())
            return null;
        for (Enumeration e = m_funcs.keys(); e.hasMoreElements(); )
            if (glob(f, (String)e.nextElement()))
                return null;
        return "no function of the program matches";
    }

    // ---- recording ----

    /** Names the recording file; with open it is created and recording starts. */
    public synchronized void OutputFileSet(String traceFile, boolean open) throws FileNotFoundException, SecurityException {
        OutputFileClose();
        File f = new File(traceFile);
        if (f.exists() && !f.canWrite())
            throw new SecurityException(traceFile + ": not writable");
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir == null || !dir.isDirectory())
            throw new FileNotFoundException(traceFile + ": no such directory");
        m_recName = traceFile;
        if (!open)
            return;
        try {
            m_rec = new BufferedWriter(new FileWriter(f));
            m_rec.write("# recorded trace");
            m_rec.newLine();
        }
        catch (java.io.IOException e) {
            throw new FileNotFoundException(traceFile + ": " + e.getMessage());
        }
        m_recOn = true;
    }

    public synchronized void OutputFileEnable(boolean enable) throws FileNotFoundException {
        if (m_rec == null)
            throw new FileNotFoundException("No trace output file is open" + (m_recName == null ? "." : ": " + m_recName));
        m_recOn = enable;
    }

    public synchronized void OutputFileClose() {
        if (m_rec != null)
            try {
                m_rec.close();
            }
            catch (java.io.IOException e) {
            }
        m_rec = null;
        m_recOn = false;
    }
}

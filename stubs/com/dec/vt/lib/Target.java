// Stand-in for the monitored process side of this project's engine replacement (com.dec.vt.lib).
package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The live target for EventDB. A monitored program reports its own events: every line it writes on
 * standard output in the trace format is one event. start() runs the image (or its instrumented copy
 * image.inst) in a process group of its own and returns its output; attach() follows the file a
 * running process writes its output to (/proc/pid/fd/1) from its end. Pause, continue and terminate
 * send STOP, CONT and KILL with kill(1); instrumentation runs the user's command with sh -c; the
 * debugger is gdb in batch mode printing every thread's stack; symbols come from nm.
 */
class Target {
    /** Event name prefixes of the classes of ProcessEnableEvents, bit 0 upwards (0x1000: the runtime's own). */
    static final String[] CLASSES = {"thread.", "mutex.", "key.", "cond.", "rwlock.", "once.", "sched."};
    static final Pattern NM = Pattern.compile("([0-9a-fA-F]+) [Tt] (\\S+)(?:\t(.*):([0-9]+))?");

    String m_dir;
    String m_image;
    boolean m_ignoreInst;
    /** Names SymbolFind(25) lists besides the trace's program: the image and the added symbol tables. */
    Vector m_libs = new Vector();
    /** The started program (null when attached) and its pid, which is its process group when started. */
    Process m_process;
    int m_pid;
    Hashtable m_commands = new Hashtable();
    volatile Process m_inst;
    volatile boolean m_instStopped;
    int m_instPid;
    BufferedReader m_instOut;

    void setWorkingDir(String dir) throws FileNotFoundException, SecurityException {
        File f = new File(dir);
        if (!f.isDirectory())
            throw new FileNotFoundException(dir + ": no such directory");
        if (!f.canRead() || !f.canExecute())
            throw new SecurityException(dir + ": not accessible");
        m_dir = dir;
    }

    void setImage(String path) throws FileNotFoundException, ProcessException {
        File f = new File(path);
        if (!f.isFile())
            throw new FileNotFoundException(path + ": no such program");
        if (!f.canExecute())
            throw new ProcessException(path + ": not executable");
        m_image = f.getAbsolutePath();
        m_ignoreInst = false;
        m_libs.removeAllElements();
        m_libs.addElement(f.getName());
    }

    /**
     * Adds the code symbols of an object file to funcs (name -> Location), the dynamic ones when it is
     * stripped; -1 when nm cannot read it.
     */
    static int symbols(String path, Hashtable funcs) {
        int n = 0;
        int rc = 0;
        try {
            for (int i = 0; i < 2 && n == 0 && rc == 0; i++) {
                Process p = new ProcessBuilder(new String[] {"nm", i == 0 ? "-l" : "-D", "--defined-only", path}).redirectErrorStream(true).start();
                BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                for (String line; (line = r.readLine()) != null; ) {
                    Matcher m = NM.matcher(line);
                    if (!m.matches())
                        continue;
                    n++;
                    if (!funcs.containsKey(m.group(2)))
                        funcs.put(m.group(2), new Location(m.group(2), m.group(3),
                            m.group(4) == null ? -1 : Integer.parseInt(m.group(4)), Long.parseLong(m.group(1), 16)));
                }
                rc = p.waitFor();
            }
            return rc == 0 ? n : -1;
        }
        catch (Exception e) {
            return -1;
        }
    }

    /** Whether the live event e is of a class in mask; cuts its call stack to depth frames. */
    static boolean collected(TraceEvent e, int mask, int depth) {
        String n = e.m_name;
        int c = e.m_thread == 0 && !n.startsWith("analysis.") && !n.startsWith("trace.") ? 0x1000 : 0;
        for (int i = 0; c == 0 && i < CLASSES.length; i++)
            if (n.startsWith(CLASSES[i]))
                c = 1 << i;
        if (e.m_stack.length > depth)
            e.m_stack = Arrays.copyOf(e.m_stack, Math.max(depth, 0));
        return c == 0 || (mask & c) != 0;
    }

    // ---- the process ----

    /** Starts the image with args, env additions ("NAME=value") and the working directory; returns its output. */
    BufferedReader start(String[] args, String[] env) throws FileNotFoundException, ProcessException {
        if (m_image == null)
            throw new ProcessException("No program has been selected.");
        String path = !m_ignoreInst && new File(m_image + ".inst").isFile() ? m_image + ".inst" : m_image;
        if (!new File(path).isFile())
            throw new FileNotFoundException(path + ": no such program");
        Vector cmd = new Vector(Arrays.asList(new String[] {"setsid", "sh", "-c", "echo $$; exec \"$0\" \"$@\"", path}));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT);
        if (m_dir != null)
            pb.directory(new File(m_dir));
        for (int i = 0; i < env.length; i++)
            if (env[i].indexOf('=') > 0)
                pb.environment().put(env[i].substring(0, env[i].indexOf('=')), env[i].substring(env[i].indexOf('=') + 1));
        drop();
        try {
            Process p = pb.start();
            p.getOutputStream().close();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            m_pid = Integer.parseInt(in.readLine());
            m_process = p;
            return in;
        }
        catch (Exception e) {
            throw new ProcessException("Cannot start " + path + ": " + e.getMessage());
        }
    }

    /** Follows the output file of the running process pid from its end. */
    BufferedReader attach(final int pid) throws BrokenConnectException, InvalidDataException {
        final File proc = new File("/proc/" + pid);
        if (pid <= 0 || !proc.isDirectory())
            throw new InvalidDataException("There is no process " + pid + ".");
        File out = new File(proc, "fd/1");
        try {
            if (!out.isFile())
                throw new java.io.IOException("its standard output is not a file");
            final RandomAccessFile f = new RandomAccessFile(out, "r");
            f.seek(f.length());
            drop();
            m_pid = pid;
            return new BufferedReader(new InputStreamReader(new InputStream() {
                public int read() throws java.io.IOException {
                    byte[] b = new byte[1];
                    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
                }

                public int read(byte[] b, int off, int len) throws java.io.IOException {
                    while (true) {
                        boolean gone = !proc.exists();
                        int n = f.read(b, off, len);
                        if (n > 0 || gone)
                            return n > 0 ? n : -1;
                        try {
                            Thread.sleep(200);
                        }
                        catch (InterruptedException e) {
                            return -1;
                        }
                    }
                }
            }));
        }
        catch (java.io.IOException e) {
            throw new BrokenConnectException("Cannot follow the output of process " + pid + ": " + e.getMessage());
        }
    }

    /** Forgets the program, killing it when it was started here and still runs. */
    private void drop() {
        if (m_process != null && m_process.isAlive())
            kill("KILL", "-" + m_pid);
        m_process = null;
        m_pid = 0;
    }

    private boolean alive() {
        return (m_process == null || m_process.isAlive()) && m_pid > 0 && new File("/proc/" + m_pid).exists();
    }

    /** Sends sig (STOP, CONT, KILL) to the program: the started one's process group or the attached process. */
    void signal(String sig) throws ProcessException {
        if (!alive())
            throw new ProcessException("No program is running.");
        if (!kill(sig, (m_process != null ? "-" : "") + m_pid))
            throw new ProcessException("kill -" + sig + " failed for process " + m_pid + ".");
    }

    private static boolean kill(String sig, String target) {
        try {
            return new ProcessBuilder(new String[] {"kill", "-" + sig, "--", target}).inheritIO().start().waitFor() == 0;
        }
        catch (Exception e) {
            return false;
        }
    }

    /** Starts gdb on the program, printing every thread's stack on this program's console; 0 when it cannot start. */
    int debug() throws ProcessException {
        if (!alive())
            throw new ProcessException("No program is running.");
        try {
            new ProcessBuilder(new String[] {"gdb", "-batch", "-p", "" + m_pid, "-ex", "thread apply all bt"}).inheritIO().start();
            return 1;
        }
        catch (java.io.IOException e) {
            return 0;
        }
    }

    // ---- instrumentation: a command that makes image.inst ----

    private String image() throws BadValueException {
        if (m_image == null)
            throw new BadValueException("Image not set.");
        return m_image;
    }

    boolean needsInstrumentation() throws BadValueException {
        File inst = new File(image() + ".inst");
        return !inst.isFile() || inst.lastModified() < new File(m_image).lastModified();
    }

    boolean alreadyInstrumented() throws BadValueException {
        return new File(image() + ".inst").isFile();
    }

    String defaultInstrumentation() throws BadValueException {
        return "cp -v '" + image().replace("'", "'\\''") + "' '" + m_image.replace("'", "'\\''") + ".inst'";
    }

    String previousInstrumentation() throws BadValueException {
        String c = (String)m_commands.get(image());
        return c != null ? c : defaultInstrumentation();
    }

    void instrument(String cmd) throws VTException {
        image();
        ProcessBuilder pb = new ProcessBuilder(new String[] {"setsid", "sh", "-c", "echo $$; exec sh -c \"$0\"", cmd});
        if (m_dir != null)
            pb.directory(new File(m_dir));
        try {
            Process p = pb.redirectErrorStream(true).start();
            p.getOutputStream().close();
            m_instOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
            m_instPid = Integer.parseInt(m_instOut.readLine());
            m_instStopped = false;
            m_inst = p;
        }
        catch (Exception e) {
            throw new ProcessException("Cannot run " + cmd + ": " + e.getMessage());
        }
        m_commands.put(m_image, cmd);
    }

    private void instrumenting() throws BadValueException {
        if (m_inst == null)
            throw new BadValueException("No instrumentation has been started.");
    }

    /** The command's next output as it comes; "" when it is done. */
    String instrumentOutput() throws BadValueException, IOException {
        instrumenting();
        char[] b = new char[4096];
        try {
            int n = m_instOut.read(b);
            return n < 0 ? "" : new String(b, 0, n);
        }
        catch (java.io.IOException e) {
            throw new IOException(e.getMessage());
        }
    }

    void instrumentFinish() throws BadValueException, BrokenConnectException, ProcessException {
        instrumenting();
        int rc;
        try {
            rc = m_inst.waitFor();
        }
        catch (InterruptedException e) {
            rc = -1;
        }
        m_inst = null;
        if (m_instStopped)
            throw new BrokenConnectException("The instrumentation was interrupted.");
        if (rc != 0)
            throw new ProcessException("The instrumentation command failed (exit status " + rc + ").");
    }

    void instrumentInterrupt() throws BadValueException {
        instrumenting();
        m_instStopped = true;
        kill("KILL", "-" + m_instPid);
    }
}

package dalvatec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * The Trace Object traces certain aspects of the application.
 * You can set the trace Level from e.g. 0 (trace off)
 * to High (say 10 e.g. method entry).
 * 
 * Use like this where needed:
 * int traceEntry = Trace.entry(3, "normalizeTourFields", "velocity = " + velocity);            // trace Method entry
 * Trace.out(4, traceEntry,"looking for: " + numberFileString);
 * Trace.out(4, traceEntry,"found: " + date);
 * Trace.exit(traceEntry);
 * 
 * Prints its output to stdout.
 */
public final class Trace {
    /**
     * Column where the trace text starts; longer method names get no padding and push the text
     * right.
     */
    private static int FIRSTCOL = 36;
    private static int level = 0;
    private static int traceEntry = 0;
    /**
     * Maps entry number to method name. Entries are only overwritten when the same number is
     * reused, never removed on exit.
     */
    private static Hashtable stack = new Hashtable();

    /**
     * Initialize level etc.
     * 
     * @param argLevel
     */
    public Trace(int argLevel){
        // Only sets static state, so every instance shares one level.
        init(argLevel);
    }

    /**
     * Initialize level etc.
     *
     * @param argLevel
     */
    public static void init(int argLevel) {
        level = argLevel;
        traceEntry = 0;
        printOut("Trace.init()", "traceLevel= " + argLevel);
    }

    /**
     * Add method entry to traceStack.
     *
     * @param argLevel
     * @param method
     * @param param
     *
     * @return an integer entry number for this entry
     */
    public static int entry(int argLevel, String method, String param) {
        // Returns 0 when this level is filtered out; out and exit ignore 0, so callers need no
        // level checks.
        if (argLevel <= level) {
            // Incremented before printing, so the entry line is indented one step deeper than its
            // caller.
            traceEntry++;
            // The key is the current depth, so a later entry at the same depth replaces the stored
            // name.
            stack.put(Integer.valueOf(String.valueOf(traceEntry)), method);
            printOut(method, "[> " + param);
            return traceEntry;
        }
        return 0;
    }

    /**
     * Tracecode for Out.
     *
     * @param argLevel - the level when this should be shown
     * @param argEntry - the position in te stack
     * @param text - to printout
     */
    public static void out(int argLevel, int argEntry, String text) {
        if (argLevel <= level && argEntry > 0) {
            printOut( (String)stack.get(Integer.valueOf(String.valueOf(argEntry))), "  " + text);
        }
    }

    /**
     * Exit method entry (decrement counter and print ']')
     *
     * @param argEntry - the position in te stack
     */
    public static void exit(int argEntry) {
        if (argEntry > 0) {
            // Prints before decrementing, so ']' lines up with its entry line. Exits must come in
            // reverse order of entries for the indentation to hold.
            printOut( (String)stack.get(Integer.valueOf(String.valueOf(argEntry))), "]");
            traceEntry--;
            if (traceEntry < 0) {
                traceEntry = 0;
            }
        }
    }

    /**
     * Resets values to its startvalues.
     */
    public static void resetValues() {
        traceEntry = 0;
        stack = new Hashtable();
    }

    /**
     * Printout method with x spaces filling up the difference between
     * the method length and the FIRSTCOL width.
     * in front of every value depending on the current trace level,
     * simulating a fake stack.
     *
     * @param method
     * @param param
     */
    private static void printOut(String method, String param) {
    	int diff = FIRSTCOL - method.length();
        // Created per call because SimpleDateFormat is not thread-safe and must not be shared.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS ");

        System.out.print(sdf.format(new Date()) + method);

        if (diff > 0) {
            for (int j = 0; j < diff; j++) {
                System.out.print(" ");
            }            
        }
        for (int i = 0; i < traceEntry; i++) {
            System.out.print("  ");
        }
        System.out.println(param);
    }
}

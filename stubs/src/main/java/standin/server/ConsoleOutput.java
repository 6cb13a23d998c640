// Stand-in server: where the server's, the plug-ins' and the players' lines are printed (standard output unless set).
package standin.server;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class ConsoleOutput {
    private static volatile PrintStream out;

    private ConsoleOutput() {}

    /** null prints to whatever System.out is at the time. */
    public static void set(PrintStream stream) { out = stream; }

    public static synchronized void println(String line) {
        PrintStream stream = out != null ? out : System.out;
        stream.println(line);
        stream.flush();
    }

    /** A logger printing `prefix msg` (with the level for warnings and errors, and the stack trace). */
    public static Logger logger(String name, String prefix) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = record.getMessage();
                if (record.getParameters() != null && record.getParameters().length > 0) message = java.text.MessageFormat.format(message, record.getParameters());
                String level = record.getLevel().intValue() >= Level.WARNING.intValue() ? record.getLevel().getName() + ": " : "";
                StringBuilder line = new StringBuilder(prefix).append(level).append(message);
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                println(line.toString());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }
}

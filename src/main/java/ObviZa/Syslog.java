package ObviZa;

import java.util.logging.Logger;

//************************************************************
//
//               class Syslog
//
//************************************************************
/**
 * Logs through java.util.logging under the source's class name.
 * The source is a Class or an instance.
 */
public class Syslog {
    public static void debug(Object source, String msg) {
        getLogger(source).fine(msg);
    }

    public static void warning(Object source, String msg) {
        getLogger(source).warning(msg);
    }

    private static Logger getLogger(Object source) {
        Class cl = (source instanceof Class) ? (Class)source : source.getClass();
        return Logger.getLogger(cl.getName());
    }
}

package ObviZa.Axis;

import java.util.List;

import org.apache.axis.utils.CLArgsParser;
import org.apache.axis.utils.CLOption;
import org.apache.axis.wsdl.WSDL2Java;

/**
 * Runs the WSDL2Java option parsing and emitter in-process.
 */
public class WSDL2wsdd extends WSDL2Java {

    public void process (String[] argv) {
        // options is WSDL2Java's option table, so the same flags are accepted.
        CLArgsParser argsParser = new CLArgsParser(argv, options);

        // Get a list of parsed options
        List clOptions = argsParser.getArguments();
        int size = clOptions.size();

        try {
            // Parse the options and configure the emitter as appropriate.
            for (int i = 0; i < size; i++) {
                parseOption((CLOption) clOptions.get(i));
            }

            // Validate the parsed options
            validateOptions();

            // Run the emitter
            parser.run(wsdlURI);
        } catch (Throwable t) {
            // Any Throwable is printed and not passed on; callers see failures only through
            // missing output.
            t.printStackTrace();
        }
    }
}

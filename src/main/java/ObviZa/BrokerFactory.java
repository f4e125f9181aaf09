/*
 * Builds the broker by reflection. setFactory stores a class name in shared static state, and
 * getServerInstance then finds that class's public no-argument static makeServerInstance, invokes
 * it with a null receiver and casts the result to BrokerWrapper. setFactory must run first, and
 * any failure, including a null or unknown name, surfaces as CBException code factory01.
 */
package ObviZa;

//************************************************************
//
//               class BrokerFactory
//
//************************************************************
/**
 * Makes the broker through the static makeServerInstance() of the selected class.
 */
public class BrokerFactory {
    private static String factoryClassName = null;

    public static void setFactory(String className) {
        factoryClassName = className;
    }

    public static BrokerWrapper getServerInstance() throws CBException {
        try {
            return (BrokerWrapper)Class.forName(factoryClassName)
                .getMethod("makeServerInstance", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            // The message carries the class name, which BrokerTest checks for an unknown class.
            throw new CBException("factory01", "Cannot make the broker from " + factoryClassName + ": " + e);
        }
    }
}

package ObviZa;

//************************************************************
//
//               class CBException
//
//************************************************************
/**
 * Error raised by the broker; its message starts with the error code.
 */
public class CBException extends Exception {
    public CBException(String code, String message) {
        super(code + ": " + message);
    }
}

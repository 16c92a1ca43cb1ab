package dalvatec.numeric;

/** Thrown by a method that receives a vector or matrix argument that does not match the size of
 * the vector or matrix instance that receives the method.
 */
public class MismatchedSizeException extends RuntimeException {
    //--- SERIALIZATION

    /** Serial version ID. */
    private static final long serialVersionUID = -2303119791701298927L;

    //--- CONSTRUCTION

    /** Nullary constructor.
     */
    public MismatchedSizeException() {
        // Unchecked, so size checks such as the one in Representer need no throws clause at their
        // callers.
        super();
    }

    /** Constructs an instance with the given reason.
     * @param aMessage the message to include with the exception.
     */
    public MismatchedSizeException(String aMessage) {
        super(aMessage);
    }
}

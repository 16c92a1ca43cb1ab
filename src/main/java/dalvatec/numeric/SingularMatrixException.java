package dalvatec.numeric;

/** Thrown by a method of a matrix instance that requires the receiver matrix to be invertible
 * and is spurned because the matrix is singular.
 */
public class SingularMatrixException extends RuntimeException {
    //--- CONSTRUCTION

    /** Nullary constructor.
     */
    public SingularMatrixException() {
        // Unchecked, so callers of inverting methods need not declare it.
        super();
    }

    /** Constructs an instance with the given reason.
     * @param aMessage the message to include with the exception.
     */
    public SingularMatrixException(String aMessage) {
        super(aMessage);
    }
}

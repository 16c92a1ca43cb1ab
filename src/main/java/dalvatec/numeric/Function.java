package dalvatec.numeric;

import javax.vecmath.GVector;

/** A scalar-valued function of a many-valued vector argument.
 */
public interface Function {
    /**
     * Evaluate the function at the given vector argument.
     */
    public double eval(GVector x);
}

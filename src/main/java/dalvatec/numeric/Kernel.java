package dalvatec.numeric;

import javax.vecmath.GVector;

/** A positive definite kernel for machine learning.
 *
 */
public interface Kernel {
    /**
     * Returns k(x1, x2) for the two vectors.
     */
    public double eval(GVector x1, GVector x2);
}

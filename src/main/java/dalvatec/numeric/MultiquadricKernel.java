package dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * Kernel k(x1,x2) = -sqrt(|x1-x2|^2 + gamma^2); never positive, largest (-|gamma|) when x1 equals
 * x2.
 */
public final class MultiquadricKernel implements Kernel {
    /**
     * The width parameter.
     */
    private final double gamma;

    /**
     * gamma squared, for optimization
     */
    private final double gammaSquared;


    /**
     * Instantiate new multi quadric kernel.
     * @param gamma width parameter.
     */
    public MultiquadricKernel( double gamma ) {
        this.gamma = gamma;
        gammaSquared = gamma*gamma;
    }

    /**
     * Access to the gamma (width parameter)
     *
     * @return the gamma (width parameter)
     */
    public double gamma() {
        return gamma;
    }

    /**
     * Evaluate the kernel at the given vector arguments.
     {@inheritDoc}
     */
    @Override
	public double eval(GVector x1, GVector x2) {
        // Example: gamma 1 and squared distance 3 give -sqrt(4) = -2.
        return -Math.sqrt( Matrices.distanceSquared( x1, x2 ) + gammaSquared );
	}
}

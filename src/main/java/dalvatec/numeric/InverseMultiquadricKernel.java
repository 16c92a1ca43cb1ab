package dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * Kernel k(x1,x2) = 1/sqrt(|x1-x2|^2 + gamma^2); largest, 1/|gamma|, when x1 equals x2.
 */
public final class InverseMultiquadricKernel implements Kernel {
    /**
     * The width parameter.
     */
    private final double gamma;

    /**
     * gamma squared, for optimization
     */
    private final double gammaSquared;

    /**
     * Instantiate new inverse multi quadric kernel.
     * @param gamma width parameter.
     */
    public InverseMultiquadricKernel( double gamma ) {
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
        // Example: gamma 1 and squared distance 3 give 1/sqrt(4) = 0.5; gamma 0 with equal points
        // gives infinity.
        return 1.0 / Math.sqrt( Matrices.distanceSquared( x1, x2 ) + gammaSquared );
	}
}

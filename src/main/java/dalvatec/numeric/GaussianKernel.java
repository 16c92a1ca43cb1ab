package dalvatec.numeric;

import javax.vecmath.GVector;

/** The Gaussian kernel: k(x1,x2) = exp(-gamma^2*|x1-x2|^2), where gamma is the width parameter
 */
public class GaussianKernel implements Kernel {
    /**
     * The width parameter.
     */
    private final double gamma;

    /**
     * negated gamma squared, for optimization
     */
    private final double negGammaSquared;

    /**
     * Instantiate new Gaussian kernel.
     * @param gamma width parameter.
     */
    public GaussianKernel(double gamma) {
        this.gamma = gamma;
        // Stores -gamma^2 so eval needs one multiply; the sign of gamma drops out, so gamma and
        // -gamma give the same kernel.
        this.negGammaSquared = -gamma*gamma;
    }

    /**
     * Access to the gamma (width parameter)
     * @return the gamma (width parameter)
     */
    public double gamma() { return gamma; }

    /**
     * Evaluate the kernel at the given vector arguments.
     {@inheritDoc}
     */
    @Override
	public double eval(GVector x1, GVector x2) {
        // Equals 1 when x1 equals x2 and falls toward 0 with distance; e.g. gamma 2 and squared
        // distance 0.25 give exp(-1).
        return Math.exp( negGammaSquared * Matrices.distanceSquared(x1, x2) );
	}

}

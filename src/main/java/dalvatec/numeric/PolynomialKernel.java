package dalvatec.numeric;

import javax.vecmath.GVector;

/** The polynomial Kernel: k(x1, x2) = (1 + x1*x2)^p, where p is the degree of the kernel.
 * Here, x1*x2 is the inner product of x1 and x2.
 */
public final class PolynomialKernel implements Kernel {
    /**
     * The degree of the polynomial kernel.
     */
    private final int degree;

    /**
     * Quadratic kernel.
     */
    public static final PolynomialKernel QUADRATIC_KERNEL = new PolynomialKernel(2);

    /**
     * Cubic kernel.
     */
    public static final PolynomialKernel CUBIC_KERNEL = new PolynomialKernel(3);

    /**
     * Constructor.
     * @param degree degree of the polynomial.
     */
    public PolynomialKernel(int degree) {
        // The degree is not range checked; a negative degree gives a reciprocal power.
        this.degree = degree;
    }

    /**
     * Returns the degree of the kernel function.
     * @return the degree of the kernel function.
     */
    public int degree() { return degree; }

    /**
     * Returns the kernel function.
     {@inheritDoc}
     */
    @Override
	public double eval(GVector x1, GVector x2) {
        // Example: degree 2 and inner product 3 give 4^2 = 16; degree 0 gives 1 for every input.
        return Math.pow(1 + x1.dot(x2), degree);
	}
}

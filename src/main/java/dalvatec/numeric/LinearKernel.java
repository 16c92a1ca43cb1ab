package dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * The singleton kernel k(x1,x2) = <x1, x2>
 */
public final class LinearKernel implements Kernel {
    /**
     * Only instance: the constructor is private and the kernel has no parameters.
     */
    public static final LinearKernel KERNEL = new LinearKernel();

    private LinearKernel() {
    }

    /**
     * Evaluate the kernel at the given vector arguments.
     {@inheritDoc}
     */
    @Override
	public double eval(GVector x1, GVector x2) {
        return x1.dot(x2);
	}
}

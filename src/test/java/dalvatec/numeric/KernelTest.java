/*
 * Checks each kernel against hand-computed values for a=(1,2) and b=(3,5), checks that Representer
 * sums a kernel over the columns of a data matrix weighted by coefficients, and checks that
 * mismatched vector sizes or coefficient counts raise MismatchedSizeException.
 */
package dalvatec.numeric;

import static org.junit.Assert.assertEquals;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

import org.junit.Test;

public class KernelTest {
	private static final double EPS = 1e-12;
	private final GVector a = new GVector(new double[] { 1, 2 });
	private final GVector b = new GVector(new double[] { 3, 5 }); // |a-b|^2 = 4 + 9 = 13, <a,b> = 13

	@Test
	public void kernelsGiveTheirFormulas() {
		assertEquals(13, Matrices.distanceSquared(a, b), EPS);
		assertEquals(Math.exp(-3.25), new GaussianKernel(0.5).eval(a, b), EPS);
		// √17 = √(13 + 2²). The multiquadric comes out negative, and the inverse multiquadric is
		// its positive reciprocal.
		assertEquals(-Math.sqrt(17), new MultiquadricKernel(2).eval(a, b), EPS);
		assertEquals(1 / Math.sqrt(17), new InverseMultiquadricKernel(2).eval(a, b), EPS);
		assertEquals(13, LinearKernel.KERNEL.eval(a, b), EPS);
		// 196 = (13 + 1)².
		assertEquals(196, PolynomialKernel.QUADRATIC_KERNEL.eval(a, b), EPS);
	}

	@Test
	public void representerSumsOverTheDataColumns() {
		// columns (0,0) and (1,0), coefficients 2 and -1
		GMatrix data = new GMatrix(2, 2, new double[] { 0, 1, 0, 0 });
		GVector coeffs = new GVector(new double[] { 2, -1 });
		// The data array fills row by row, so the columns are (0,0) and (1,0). 2·<(0,0),(3,4)> −
		// 1·<(1,0),(3,4)> = 0 − 3.
		assertEquals(-3, new Representer(LinearKernel.KERNEL, data, coeffs).eval(new GVector(new double[] { 3, 4 })), EPS);
		assertEquals(2 / Math.E - 1, new Representer(new GaussianKernel(1), data, coeffs).eval(new GVector(new double[] { 1, 0 })), EPS);
	}

	@Test(expected = MismatchedSizeException.class)
	public void unequalSizesInDistance() {
		Matrices.distanceSquared(a, new GVector(new double[] { 1, 2, 3 }));
	}

	@Test(expected = MismatchedSizeException.class)
	public void unequalSizesInKernel() {
		new GaussianKernel(1).eval(a, new GVector(new double[] { 1 }));
	}

	@Test(expected = MismatchedSizeException.class)
	public void coefficientPerColumn() {
		// Two columns but three coefficients, so the constructor must reject it.
		new Representer(LinearKernel.KERNEL, new GMatrix(2, 2), new GVector(3));
	}
}

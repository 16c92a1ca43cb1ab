/*
 * Represents a function as a weighted kernel sum: the constructor splits each column of the data
 * matrix into its own point vector, and eval adds coeffs[i] times kernel(point i, x) over all
 * columns.
 */
package dalvatec.numeric;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

public final class Representer implements Function {
    private final Kernel kernel;
    private final GVector[] points;
    private final GVector coeffs;
    private final GVector copyCoeffs;

    public Representer(Kernel kernel, GMatrix data, GVector coeffs) {
        if (kernel == null) {
            throw new NullPointerException("kernel");
        }
        // One coefficient is needed per data column, so with 3 columns the coefficient vector must
        // have size 3.
        if (data.getNumCol() != coeffs.getSize()) {
            throw new MismatchedSizeException();
        }
        this.kernel = kernel;
        points = new GVector[data.getNumCol()];
        this.coeffs = new GVector(coeffs);
        this.copyCoeffs = new GVector(coeffs);
        for (int i = 0; i < data.getNumCol(); i++) {
            points[i] = new GVector(data.getNumRow());
            data.getColumn(i, points[i]);
        }
    }

    /**
     * Access to the coefficient vector of the representer.
     * @return the coefficient vector.
     */
    public GVector coeffs() { return copyCoeffs; }

    /**
     * Raw evaluation at a point.
     {@inheritDoc}
     */
    @Override
    public double eval(GVector x) {
        double sum = 0.0;
        for( int i = 0; i < coeffs.getSize(); i++ ) {
            // With coefficients (2, -1) and kernel values 0.5 and 0.25 this gives 2*0.5 - 0.25 =
            // 0.75.
            sum += coeffs.getElement( i ) * kernel.eval( points[i], x );
        }
        return sum;
    }
}

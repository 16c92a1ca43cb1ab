package dalvatec.numeric;

import javax.vecmath.GVector;

/** Static vector helpers for the kernels.
 */
public final class Matrices {
    private Matrices() {
    }

    /**
     * Squared Euclidean distance, the sum of (a[i] - b[i])^2.
     * @throws MismatchedSizeException if the vectors differ in size.
     */
    public static double distanceSquared(GVector a, GVector b) {
        if (a.getSize() != b.getSize()) {
            throw new MismatchedSizeException("sizes " + a.getSize() + " and " + b.getSize());
        }
        double sum = 0.0;
        for (int i = 0; i < a.getSize(); i++) {
            double d = a.getElement(i) - b.getElement(i);
            sum += d * d;
        }
        return sum;
    }
}

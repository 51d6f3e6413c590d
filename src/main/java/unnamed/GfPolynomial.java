/*
 * The constructor strips leading zeros, so degree() is always the array length minus one and the
 * zero polynomial is exactly {0}, which is what isZero checks. add, subtract and multiply first
 * require both operands to share a ModulusGF. Arithmetic multiplies coefficients through
 * field.multiply and reduces sums with % 929. The trivial cases return this, the other operand or
 * field.zero instead of a new instance.
 */
package unnamed;

/**
 * 系数对 929 取模的多项式；coefficients[0] 为最高次项系数。
 */
final class GfPolynomial {

    public final ModulusGF field;
    public final int[] coefficients;

    /**
     * @param field 系数所在的 {@link ModulusGF} 域
     * @param coefficients 系数；coefficients[0] 为最高次项系数
     */
    public GfPolynomial(ModulusGF field, int[] coefficients) {

        // An empty array is rejected; the throw null makes sure the constructor never continues
        // even if the helper returns.
        if (coefficients.length == 0) {
            SdkCallbackAdapter.throwIllegalArgument();
            throw null;
        }
        this.field = field;
        int n = coefficients.length;
        // Example: {0, 0, 5, 3} scans to firstNonZero = 2 and becomes {5, 3}, degree 1. An
        // all-zero array such as {0, 0} becomes {0}.
        if (n > 1 && coefficients[0] == 0) {
            // 去掉前导零系数
            int firstNonZero = 1;
            while (firstNonZero < n && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == n) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[n - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            // Without leading zeros the caller's array is kept, not copied, so the caller must not
            // change it afterwards.
            this.coefficients = coefficients;
        }
    }

    /**
     * @return 多项式的次数
     */
    public final int degree() {
        return coefficients.length - 1;
    }

    /**
     * @return 如果这是零**多项式**，则为true
     */
    public final boolean isZero() {
        return coefficients[0] == 0;
    }

    /**
     * @param degree 项的度数 * @return 该项的系数
     */
    public final int coefficient(int degree) {
        // Indexing counts from the end: for {5, 3}, coefficient(0) is 3 and coefficient(1) is 5. A
        // degree below 0 or above degree() throws ArrayIndexOutOfBoundsException.
        return coefficients[coefficients.length - 1 - degree];
    }

    /**
     * @param v 求值点
     * @return 多项式在 v 处的值
     */
    public final int evaluate(int v) {
        int[] coefficients = this.coefficients;
        if (v == 0) {

            return coefficient(0);
        }
        ModulusGF field = this.field;
        // At v = 1 the value is the coefficient sum mod 929; for example, {928, 2} gives 930 % 929
        // = 1.
        if (v == 1) {

            int result = 0;
            for (int coefficient : coefficients) {
                result = (result + coefficient) % 929;
            }
            return result;
        }
        // Horner's rule starting from the highest coefficient: each step multiplies the running
        // result by v through the field, adds the next coefficient and reduces mod 929.
        int result = coefficients[0];
        int size = coefficients.length;
        for (int i = 1; i < size; i++) {
            result = (field.multiply(v, result) + coefficients[i]) % 929;
        }
        return result;
    }

    public final GfPolynomial add(GfPolynomial other) {
        ModulusGF modulusGF = other.field;
        ModulusGF modulusGF2 = field;
        if (!modulusGF2.equals(modulusGF)) {
            ArgumentErrors.illegalArgument("ModulusPolys do not have same ModulusGF field");
            return null;
        }
        // A zero operand makes the method return the other operand itself, not a copy.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {

            return this;
        }
        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        // The shorter array lines up with the low-degree end. For {1, 2, 3} plus {4, 5},
        // lengthDiff is 1, so 1 is copied and the rest sum to {1, 6, 8}.
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }
        int[] sumDiff = new int[largerCoefficients.length];
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = (smallerCoefficients[i - lengthDiff] + largerCoefficients[i]) % 929;
        }
        // The constructor removes leading zeros left when the highest terms cancel; for example,
        // {1, 2} plus {928, 0} gives {0, 2}, stored as {2}.
        return new GfPolynomial(modulusGF2, sumDiff);
    }

    public final GfPolynomial subtract(GfPolynomial other) {
        if (!field.equals(other.field)) {
            ArgumentErrors.illegalArgument("ModulusPolys do not have same ModulusGF field");
            return null;
        }
        if (other.isZero()) {
            return this;
        }
        // Subtraction adds the negation: each coefficient c becomes (929 - c) % 929, so 0 stays 0
        // and 5 becomes 924.
        int[] negativeOtherCoefficients = other.coefficients;
        int size = negativeOtherCoefficients.length;
        int[] negativeCoefficients = new int[size];
        for (int i = 0; i < size; i++) {
            negativeCoefficients[i] = (929 - negativeOtherCoefficients[i]) % 929;
        }
        GfPolynomial negative = new GfPolynomial(other.field, negativeCoefficients);
        return add(negative);
    }

    public final GfPolynomial multiply(GfPolynomial other) {
        if (!field.equals(other.field)) {
            ArgumentErrors.illegalArgument("ModulusPolys do not have same ModulusGF field");
            return null;
        }
        // A zero factor returns the field's shared zero polynomial.
        if (isZero() || other.isZero()) {
            return field.zero;
        }
        int[] aCoefficients = this.coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        // Schoolbook product: term i of this and term j of other add into product[i + j], so
        // lengths 2 and 3 give length 4. Each partial sum is reduced mod 929 as it builds up.
        int[] product = new int[aLength + bLength - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                product[i + j] = (field.multiply(aCoeff, bCoefficients[j]) + product[i + j]) % 929;
            }
        }
        return new GfPolynomial(field, product);
    }

    public final GfPolynomial scale(int scalar) {
        // Scalar 0 returns field.zero and scalar 1 returns this; any other scalar multiplies each
        // coefficient through field.multiply.
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        int size = coefficients.length;
        int[] product = new int[size];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new GfPolynomial(field, product);
    }

    @Override
    public final String toString() {
        // Terms are written from the highest degree down, skipping zero coefficients and leaving
        // out a coefficient of 1 except on the constant. Example: {2, 3} gives "2x + 3".
        StringBuilder result = new StringBuilder(8 * degree());
        for (int degree = degree(); degree >= 0; degree--) {
            int coefficient = coefficient(degree);
            if (coefficient != 0) {
                // A negative coefficient is written as " - " followed by its absolute value; a
                // positive one gets " + " except before the first written term.
                if (coefficient < 0) {
                    result.append(" - ");
                    coefficient = -coefficient;
                } else {
                    if (result.length() > 0) {
                        result.append(" + ");
                    }
                }
                if (degree == 0 || coefficient != 1) {
                    result.append(coefficient);
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }

}

/*
 * Corrects a PDF417 codeword array in place with Reed-Solomon decoding over the 929-element field.
 * decode evaluates the received polynomial at successive powers of the generator to get syndromes,
 * and returns 0 at once when all of them are zero. Otherwise it runs the extended Euclidean
 * algorithm on x^numECCodewords and the syndrome polynomial to get the error locator and error
 * evaluator. A brute-force search for roots of the locator gives the error positions, Forney's
 * formula gives the magnitudes, and each magnitude is subtracted mod 929 from its codeword. Any
 * inconsistency along the way raises ChecksumException.
 */
package unnamed;

import com.google.zxing.ChecksumException;

/** Decodes Reed-Solomon codes over the PDF417 alphabet. */
public final class ReedSolomonErrorCorrector {

  public final GaloisField field = GaloisField.PDF417_FIELD;

  /** Corrects {@code received} in place and returns the number of corrected codewords. */
  public final int decode(int[] received, int[] erasures, int numECCodewords) throws ChecksumException {
    GaloisField field = this.field;
    GfPolynomial poly = new GfPolynomial(field, received);
    int[] syndromeCoefficients = new int[numECCodewords];
    boolean noError = true;
    // i counts down from numECCodewords, so slot 0 holds the evaluation at the highest power; this
    // fills the syndrome coefficients highest degree first, the same order the arrays below use.
    for (int i = numECCodewords; i > 0; i--) {
      int eval = poly.evaluate(field.expTable[i]);
      syndromeCoefficients[numECCodewords - i] = eval;
      if (eval != 0) {
        noError = false;
      }
    }
    if (noError) {
      return 0;
    }

    GfPolynomial knownErrors = field.one;
    GfPolynomial zero = field.zero;
    for (int erasure : erasures) {
      int b = field.expTable[received.length - 1 - erasure];
      // 929 is the PDF417 modulus, so (929 - b) % 929 negates b.
      GfPolynomial term = new GfPolynomial(field, new int[] {(929 - b) % 929, 1});
      knownErrors = knownErrors.multiply(term);
    }

    GfPolynomial syndrome = new GfPolynomial(field, syndromeCoefficients);
    if (numECCodewords < 0) {
      SdkCallbackAdapter.throwIllegalArgument();
      return 0;
    }
    // Builds x^numECCodewords as numECCodewords+1 coefficients with the single 1 at index 0, which
    // is the leading, highest-degree slot.
    int[] minusOne = new int[numECCodewords + 1];
    minusOne[0] = 1;
    GfPolynomial r = new GfPolynomial(field, minusOne);
    GfPolynomial rLast = syndrome;
    // Euclid divides the higher-degree polynomial by the lower, so rLast must start with the
    // larger degree.
    if (r.degree() >= rLast.degree()) {
      GfPolynomial swap = r;
      r = rLast;
      rLast = swap;
    }

    // Extended Euclidean algorithm: t becomes the error locator, r the error evaluator.
    GfPolynomial t = field.one;
    GfPolynomial tLast = zero;
    // Stops once the remainder's degree falls below half the EC count. For example, 8 EC codewords
    // stop at degree 3 or less, which allows at most 4 located errors.
    while (r.degree() >= numECCodewords / 2) {
      if (r.isZero()) {
        throw ChecksumException.getChecksumInstance();
      }
      int leadingInv = field.inverse(r.coefficient(r.degree()));
      GfPolynomial q = zero;
      // Long division of rLast by r. Each pass cancels rLast's leading term by subtracting r
      // scaled by leadingScale and shifted by diff, and adds the matching monomial to the quotient
      // q.
      while (rLast.degree() >= r.degree() && !rLast.isZero()) {
        int diff = rLast.degree() - r.degree();
        int leadingScale = field.multiply(rLast.coefficient(rLast.degree()), leadingInv);
        if (diff < 0) {
          SdkCallbackAdapter.throwIllegalArgument();
          return 0;
        }
        GfPolynomial monomial;
        if (leadingScale == 0) {
          monomial = zero;
        } else {
          int[] monomialCoefficients = new int[diff + 1];
          monomialCoefficients[0] = leadingScale;
          monomial = new GfPolynomial(field, monomialCoefficients);
        }
        q = q.add(monomial);
        int[] bb = r.coefficients;
        GaloisField f = r.field;
        if (diff < 0) {
          SdkCallbackAdapter.throwIllegalArgument();
          return 0;
        }
        GfPolynomial rNew;
        if (leadingScale == 0) {
          rNew = f.zero;
        } else {
          int length = bb.length;
          // Leaving diff zero slots after the scaled coefficients multiplies r by x^diff, which
          // lines its leading term up with rLast's.
          int[] product = new int[diff + length];
          for (int i = 0; i < length; i++) {
            product[i] = f.multiply(bb[i], leadingScale);
          }
          rNew = new GfPolynomial(f, product);
        }
        rLast = rLast.subtract(rNew);
      }
      // Computes the next t as tLast - q·t: it builds q·t - tLast, then negates each coefficient
      // mod 929.
      GfPolynomial rNew2 = q.multiply(t).subtract(tLast);
      int[] coefficients = rNew2.coefficients;
      int length = coefficients.length;
      int[] negatives = new int[length];
      for (int i = 0; i < length; i++) {
        negatives[i] = (929 - coefficients[i]) % 929;
      }
      GfPolynomial rNewNeg = new GfPolynomial(rNew2.field, negatives);
      // Shifts the pairs down one step: the remainder just produced becomes r, and the previous r
      // and t become the "last" values.
      GfPolynomial swap = rLast;
      rLast = r;
      r = swap;
      tLast = t;
      t = rNewNeg;
    }

    // Scaling both polynomials by the inverse of t's constant term makes the locator's constant
    // term 1. A zero constant term cannot be inverted, so decoding fails.
    int sigmaTildeAtZero = t.coefficient(0);
    if (sigmaTildeAtZero == 0) {
      throw ChecksumException.getChecksumInstance();
    }
    int inverse = field.inverse(sigmaTildeAtZero);
    GfPolynomial[] sigmaOmega =
        new GfPolynomial[] {t.scale(inverse), r.scale(inverse)};
    GfPolynomial errorLocatorPoly = sigmaOmega[0];
    GfPolynomial errorEvaluatorPoly = sigmaOmega[1];

    // The locator's degree is the number of errors it claims.
    int numErrors = errorLocatorPoly.degree();
    int[] errorLocations = new int[numErrors];
    int count = 0;
    // Tries every nonzero field element from 1 to 928. A root i marks an error at location i^-1,
    // and the search stops early once all roots are found.
    for (int i = 1; i < 929 && count < numErrors; i++) {
      if (errorLocatorPoly.evaluate(i) == 0) {
        errorLocations[count] = field.inverse(i);
        count++;
      }
    }
    // Finding fewer roots than the degree means the locator does not split into distinct factors,
    // so the errors cannot be corrected.
    if (count != numErrors) {
      throw ChecksumException.getChecksumInstance();
    }

    int num = errorLocatorPoly.degree();
    int[] errorMagnitudes;
    if (num < 1) {
      errorMagnitudes = new int[0];
    } else {
      // Formal derivative: the coefficient of x^(i-1) is i·σ_i, reduced in the field. For example,
      // σ = 1 + 3x + 5x² gives σ' = 3 + 10x.
      int[] derivative = new int[num];
      for (int i = 1; i <= num; i++) {
        derivative[num - i] = field.multiply(i, errorLocatorPoly.coefficient(i));
      }
      GfPolynomial derivativePoly = new GfPolynomial(field, derivative);
      errorMagnitudes = new int[numErrors];
      for (int i = 0; i < numErrors; i++) {
        int xiInverse = field.inverse(errorLocations[i]);
        // Forney: the magnitude is -ω(X^-1) / σ'(X^-1), with the negation again done as (929 - v)
        // % 929.
        errorMagnitudes[i] =
            field.multiply(
                (929 - errorEvaluatorPoly.evaluate(xiInverse)) % 929,
                field.inverse(derivativePoly.evaluate(xiInverse)));
      }
    }

    int i = 0;
    while (i < numErrors) {
      int last = received.length - 1;
      int location = errorLocations[i];
      if (location == 0) {
        SdkCallbackAdapter.throwIllegalArgument();
        return 0;
      }
      // The log of a location counts back from the last codeword. For example, length 10 and log 2
      // give position 9 - 2 = 7. A negative position lies outside the array.
      int position = last - field.logTable[location];
      if (position < 0) {
        throw ChecksumException.getChecksumInstance();
      }
      // Adding 929 before subtracting keeps the operand nonnegative, so % returns a value in
      // 0..928.
      received[position] = (received[position] + 929 - errorMagnitudes[i]) % 929;
      i++;
    }
    return numErrors;
  }
}

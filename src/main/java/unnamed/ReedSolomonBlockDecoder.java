/*
 * Corrects bytes in place. It takes codewords from a slice of a byte array, runs them through a
 * Reed-Solomon decoder over a fixed Galois field, and writes the corrected data bytes back.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

/**
 * <p>Implements Reed-Solomon decoding, as the name implies.</p>
 *
 */
public final class ReedSolomonBlockDecoder {

  public final ReedSolomonDecoder rsDecoder;

  public ReedSolomonBlockDecoder() {
    rsDecoder = new ReedSolomonDecoder(GaloisFieldConstants.ERROR_CORRECTION_FIELD);
  }

  /**
   * <p>Decodes given set of received codewords, which include both data and error-correction
   * codewords. Really, this means it uses Reed-Solomon to detect and correct errors, in-place,
   * in the input.</p>
   *
   * @param received data and error-correction codewords
   * @param numEcCodewords number of error correction codewords available
   * @throws ChecksumException if decoding fails for any reason
   */
  public int decode(int recvIdx, int recvSize, byte[] received, int numEcCodewords, int step)
          throws ChecksumException {
    // Step 1, build ints
    var fullSize = recvSize + numEcCodewords;
    // step 0 takes every byte; step 1 takes even offsets and step 2 odd ones, so two interleaved
    // blocks can share one array. For example, step 2 with recvSize 6 and numEcCodewords 4 takes 5
    // ints from offsets 1, 3, 5, 7 and 9, with 2 error-correction codewords.
    var scanStep = step == 0 ? 1 : 2;
    var recvInts = new int[fullSize / scanStep];

    for (int i = 0, intIdx = 0; i < fullSize; i++) {
      if (step == 0 || (i % 2) == (step - 1)) {
        // Masking turns signed bytes into values from 0 to 255.
        recvInts[intIdx++] = received[i + recvIdx] & 0xFF;
      }
    }

    // Step 2, decode with Reed Solomon.
    int errors;
    try {
      errors = rsDecoder.decode(numEcCodewords / scanStep, recvInts);
    } catch (ReedSolomonException e) {
      // Any decoder failure is reported as a checksum failure.
      throw ChecksumException.getChecksumInstance();
    }

    // Step 3, copy corrected data back into array.
    for (int j = 0; j < recvSize; j++) {
      if (step == 0 || (j % 2) == (step - 1)) {
        // Only the first recvSize offsets are written back, so the error-correction bytes stay as
        // received; with step 2, j / scanStep maps offset 3 to int 1.
        received[j + recvIdx] = (byte) recvInts[j / scanStep];
      }
    }

    return errors;
  }
}

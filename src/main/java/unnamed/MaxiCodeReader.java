/*
 * Decodes a MaxiCode symbol from a binarized image. It takes the bounding box of every set pixel
 * and samples it as a 30×33 grid in which odd rows are offset by half a module. Each module is
 * mapped through MaxiCodeLookup.BIT_NUMBERS into 144 six-bit codewords. Reed-Solomon correction
 * runs on the primary block, then on the secondary block in the layout that the mode requires. The
 * text is then assembled, with a postcode, country and service prefix for modes 2 and 3. The
 * result carries no position points and reports the number of errors corrected as metadata.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

public final class MaxiCodeReader implements BarcodeReader {
   /**
    * Shared zero-length array returned as the result points, because this reader never reports
    * symbol positions.
    */
   public static final ResultPoint[] EMPTY_POINTS;
   /**
    * One decoder is kept per reader and used by every decode call, for all three correction
    * passes.
    */
   public final ReedSolomonBlockDecoder decoder = new ReedSolomonBlockDecoder();

   static {
      EMPTY_POINTS = new ResultPoint[0];
   }

   /**
    * Nothing to clear: decode keeps all of its per-image data in locals.
    */
   @Override
   public final void reset() {
   }

   @Override
   public final DecodeResult decode(BinaryBitmap image, Map hints) throws ChecksumException, FormatException, NotFoundException {
      BitMatrix matrix = image.getBlackMatrix();
      int left = matrix.width;
      int top = matrix.height;
      int right = -1;
      int bottom = -1;

      // Find the bounding box of all set bits
      for (int y = 0; y < matrix.height; ++y) {
         // wordIndex walks the 32-bit words of row y, rowSize words per row, stored row-major in
         // matrix.bits.
         int wordIndex = 0;

         while (true) {
            int rowSize = matrix.rowSize;
            if (wordIndex >= rowSize) {
               break;
            }

            int word = matrix.bits[rowSize * y + wordIndex];
            if (word != 0) {
               if (y < top) {
                  top = y;
               }

               if (y > bottom) {
                  bottom = y;
               }

               // wordX is the x of bit 0 in this word. Only a word that starts left of the current
               // left edge can move that edge.
               int wordX = wordIndex * 32;
               if (wordX < left) {
                  int bit = 0;

                  // Shifting left by 31-bit keeps only bits 0..bit, so the loop stops at the
                  // lowest set bit. For word 0b1000, bit ends at 3. The loop ends because word is
                  // nonzero.
                  while (word << 31 - bit == 0) {
                     ++bit;
                  }

                  int x = bit + wordX;
                  if (x < left) {
                     left = x;
                  }
               }

               if (wordX + 31 > right) {
                  int bit;
                  // Counts down until word >>> bit is nonzero, which finds the highest set bit.
                  // For word 0b1000, bit is 3, so x = wordX + 3.
                  for (bit = 31; word >>> bit == 0; --bit) {
                  }

                  int x = wordX + bit;
                  if (x > right) {
                     right = x;
                  }
               }
            }

            ++wordIndex;
         }
      }

      int[] enclosingRectangle;
      // right and bottom stay at -1 when no bit is set, so an all-white image gives null and then
      // NotFoundException.
      if (right >= left && bottom >= top) {
         enclosingRectangle = new int[]{left, top, right - left + 1, bottom - top + 1};
      } else {
         enclosingRectangle = null;
      }

      if (enclosingRectangle == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      int rectLeft = enclosingRectangle[0];
      int rectTop = enclosingRectangle[1];
      int rectWidth = enclosingRectangle[2];
      int rectHeight = enclosingRectangle[3];
      BitMatrix symbol = new BitMatrix(30, 33);

      // Sample the 30x33 module grid; odd rows are shifted by half a module
      for (int row = 0; row < 33; ++row) {
         // Takes the vertical centre of module row row, (row + 0.5) × height / 33, clamped to the
         // last pixel. With rectHeight 66, row 0 samples y=1 and row 1 samples y=3, both offset by
         // rectTop.
         int sampleY = Math.min((rectHeight / 2 + row * rectHeight) / 33, rectHeight - 1) + rectTop;

         for (int column = 0; column < 30; ++column) {
            int offsetX = rectWidth / 2 + column * rectWidth;
            // Odd rows add half a module width before dividing by 30. With rectWidth 60, column 0
            // samples x=1 on even rows and x=2 on odd rows.
            if (matrix.get(Math.min(((row & 1) * rectWidth / 2 + offsetX) / 30, rectWidth - 1) + rectLeft, sampleY)) {
               symbol.set(column, row);
            }
         }
      }

      // 144 codewords of 6 bits each; every bit starts clear and is only ever OR-ed in.
      byte[] codewords = new byte[144];
      int symbolHeight = symbol.height;
      int symbolWidth = symbol.width;

      for (int row = 0; row < symbolHeight; ++row) {
         // BIT_NUMBERS gives the data bit index for each module; a negative entry marks a module
         // that carries no data.
         int[] bitNumbers = MaxiCodeLookup.BIT_NUMBERS[row];

         for (int column = 0; column < symbolWidth; ++column) {
            int bitNumber = bitNumbers[column];
            if (bitNumber >= 0 && symbol.get(column, row)) {
               // Bit number b lands in codeword b/6, most significant bit first. For b=13,
               // codeword 2 gets 1<<4, which is 16.
               codewords[bitNumber / 6] = (byte)((byte)(1 << 5 - bitNumber % 6) | codewords[bitNumber / 6]);
            }
         }
      }

      ReedSolomonBlockDecoder blockDecoder = this.decoder;
      // The primary block is corrected before the mode is read, so the mode comes from the
      // corrected codeword 0 (its low 4 bits).
      int errorsCorrected = blockDecoder.decode(0, 10, codewords, 10, 0);
      int mode = codewords[0] & 15;
      byte[] dataBytes;
      // Modes 2, 3 and 4 use the 84/40 secondary layout, mode 5 uses 68/56, and any other mode is
      // rejected. The counts from both selector passes (1 and 2) are added to the total.
      if (mode != 2 && mode != 3 && mode != 4) {
         if (mode != 5) {
            throw FormatException.getFormatInstance();
         }

         errorsCorrected = errorsCorrected + blockDecoder.decode(20, 68, codewords, 56, 1) + blockDecoder.decode(20, 68, codewords, 56, 2);
         dataBytes = new byte[78];
      } else {
         errorsCorrected = errorsCorrected + blockDecoder.decode(20, 84, codewords, 40, 1) + blockDecoder.decode(20, 84, codewords, 40, 2);
         dataBytes = new byte[94];
      }

      // The data bytes are codewords 0–9 followed by codewords from 20 onward, so codewords 10–19
      // are skipped. That gives 10+84=94 bytes in modes 2–4 and 10+68=78 in mode 5.
      System.arraycopy(codewords, 0, dataBytes, 0, 10);
      System.arraycopy(codewords, 20, dataBytes, 10, dataBytes.length - 10);
      StringBuilder message = new StringBuilder(144);
      if (mode != 2 && mode != 3) {
         if (mode != 4) {
            if (mode == 5) {
               message.append(MaxiCodeTextDecoder.getMessage(dataBytes, 1, 77));
            }
         } else {
            message.append(MaxiCodeTextDecoder.getMessage(dataBytes, 1, 93));
         }
      } else {
         String postcode;
         if (mode == 2) {
            int postcodeValue = MaxiCodeTextDecoder.getInt(dataBytes, MaxiCodeTextDecoder.POSTCODE_2_BYTES);
            int postcodeLength = MaxiCodeTextDecoder.getInt(dataBytes, MaxiCodeTextDecoder.POSTCODE_2_LENGTH_BYTES);
            // The length is checked against the 10-zero pattern before substring uses it. With
            // value 1234 and length 6, the pattern is "000000" and the postcode is "001234".
            if (postcodeLength > 10) {
               throw FormatException.getFormatInstance();
            }

            postcode = new DecimalFormat("0000000000".substring(0, postcodeLength)).format((long)postcodeValue);
         } else {
            StringBuilder postcodeBuilder = new StringBuilder(6);

            // Six characters, each an index into SETS[0] read from the bit positions in
            // POSTCODE_3_BYTES.
            for (int i = 0; i < 6; ++i) {
               postcodeBuilder.append(MaxiCodeTextDecoder.SETS[0].charAt(MaxiCodeTextDecoder.getInt(dataBytes, MaxiCodeTextDecoder.POSTCODE_3_BYTES[i])));
            }

            postcode = postcodeBuilder.toString();
         }

         // Country and service are each padded to three digits, so 5 becomes "005".
         NumberFormat threeDigits = new DecimalFormat("000");
         String country = threeDigits.format((long)MaxiCodeTextDecoder.getInt(dataBytes, MaxiCodeTextDecoder.COUNTRY_BYTES));
         String service = threeDigits.format((long)MaxiCodeTextDecoder.getInt(dataBytes, MaxiCodeTextDecoder.SERVICE_CLASS_BYTES));
         message.append(MaxiCodeTextDecoder.getMessage(dataBytes, 10, 84));
         // When the text starts with the 7-character "[)>" RS "01" GS header, the postcode,
         // country and service fields are inserted at offset 9. Otherwise they go in front of the
         // text.
         if (message.toString().startsWith("[)>\u001e01\u001d")) {
            message.insert(9, postcode + '\u001d' + country + '\u001d' + service + '\u001d');
         } else {
            message.insert(0, postcode + '\u001d' + country + '\u001d' + service + '\u001d');
         }
      }

      String text = message.toString();
      // The mode digit is passed as the third constructor argument. The metadata step below adds
      // errorCorrectionLevel only when the decoded stream holds a non-null value.
      String modeText = String.valueOf(mode);
      DecodedBitStream decoded = new DecodedBitStream(dataBytes, text, modeText);
      decoded.errorsCorrected = errorsCorrected;
      ResultPoint[] points = EMPTY_POINTS;
      BarcodeFormat format = BarcodeFormat.MAXICODE;
      String resultText = decoded.text;
      byte[] rawBytes = decoded.rawBytes;
      DecodeResult result = new DecodeResult(resultText, rawBytes, points, format);
      result.putMetadataEntry(ResultMetadataType.ERRORS_CORRECTED, decoded.errorsCorrected);
      String errorCorrectionLevel = decoded.errorCorrectionLevel;
      if (errorCorrectionLevel != null) {
         result.putMetadataEntry(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
      }

      return result;
   }
}

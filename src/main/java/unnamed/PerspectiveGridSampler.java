/*
 * Samples a dimensionX by dimensionY grid out of a source BitMatrix through a projective
 * transform, one row at a time. For each row it fills an array with the centres of that row's
 * cells as interleaved x,y pairs and maps them in place through the nine ProjectionTransform
 * coefficients. It then pulls end points lying one pixel outside the image back onto its edge.
 * Finally it reads image.b at each mapped point and calls bits.h on the matching cell when that
 * returns true. Any point that cannot be used raises NotFoundException instead of returning a
 * partial grid.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public final class PerspectiveGridSampler extends SamplerBase
{
    public final BitMatrix sampleGrid(BitMatrix image, int dimensionX, int dimensionY, ProjectionTransform transform) throws NotFoundException
    {
        // A zero or negative size in either direction throws NotFoundException from the else
        // branch instead of building an empty grid.
        if (dimensionX > 0 && dimensionY > 0) {
            BitMatrix bits = new BitMatrix(dimensionX, dimensionY);
            // Each cell needs one x and one y float, so dimensionX = 3 gives a 6-slot array reused
            // for every row.
            int length = dimensionX * 2;
            float[] points = new float[length];

            for(int y = 0; y < dimensionY; ++y) {
                float yValue = (float)y + 0.5F;

                for(int x = 0; x < length; x += 2) {
                    // x steps by 2, so x / 2 is the cell index; in row 2, cell 1 starts as (1.5,
                    // 2.5), the centre of that cell.
                    points[x] = (float)(x / 2) + 0.5F;
                    points[x + 1] = yValue;
                }

                float a11 = transform.a11;
                float a12 = transform.a12;
                float a13 = transform.a13;
                float a21 = transform.a21;
                float a22 = transform.a22;
                float a23 = transform.a23;
                float a31 = transform.a31;
                float a32 = transform.a32;
                float a33 = transform.a33;

                // Bounding the loops by length - 1 still reaches offset length - 2, the last pair,
                // because offsets are always even.
                int last = length - 1;
                for(int offset = 0; offset < last; offset += 2) {
                    float px = points[offset];
                    int yOffset = offset + 1;
                    float py = points[yOffset];
                    // Both mapped coordinates share this denominator: x' = (a11·px + a21·py + a31)
                    // / d and y' = (a12·px + a22·py + a32) / d. The unmapped values are
                    // overwritten, so later steps only see image coordinates.
                    float denominator = a23 * py + a13 * px + a33;
                    points[offset] = (a21 * py + a11 * px + a31) / denominator;
                    points[yOffset] = (py * a22 + px * a12 + a32) / denominator;
                }

                int width = image.a;
                int height = image.b;

                // Points lying just outside the image are moved back onto its edge
                boolean nudged = true;
                // The forward scan stops after the first point that needed no change on either
                // axis, so only a leading run of points is checked here.
                for(int offset = 0; offset < last && nudged; offset += 2) {
                    int px = (int)points[offset];
                    int yOffset = offset + 1;
                    int py = (int)points[yOffset];
                    // The int cast truncates toward zero: with width 100, x = -0.7 becomes 0 and
                    // is kept, -1.3 becomes -1 and is reset to 0, 100.4 becomes 100 and is set to
                    // 99, and 101.0 throws.
                    if (px < -1 || px > width || py < -1 || py > height) {
                        throw NotFoundException.getNotFoundInstance();
                    }

                    if (px == -1) {
                        points[offset] = 0.0F;
                        nudged = true;
                    } else if (px == width) {
                        points[offset] = (float)(width - 1);
                        nudged = true;
                    } else {
                        nudged = false;
                    }

                    if (py == -1) {
                        points[yOffset] = 0.0F;
                    } else {
                        if (py != height) {
                            continue;
                        }

                        points[yOffset] = (float)(height - 1);
                    }

                    nudged = true;
                }

                // Resetting the flag makes the backward pass always examine at least the last
                // point, whatever the forward pass ended with.
                nudged = true;
                for(int offset = length - 2; offset >= 0 && nudged; offset -= 2) {
                    int px = (int)points[offset];
                    int yOffset = offset + 1;
                    int py = (int)points[yOffset];
                    if (px < -1 || px > width || py < -1 || py > height) {
                        throw NotFoundException.getNotFoundInstance();
                    }

                    if (px == -1) {
                        points[offset] = 0.0F;
                        nudged = true;
                    } else if (px == width) {
                        points[offset] = (float)(width - 1);
                        nudged = true;
                    } else {
                        nudged = false;
                    }

                    if (py == -1) {
                        points[yOffset] = 0.0F;
                    } else {
                        if (py != height) {
                            continue;
                        }

                        points[yOffset] = (float)(height - 1);
                    }

                    nudged = true;
                }

                // Points between the two checked runs are not bounds-tested above; any
                // ArrayIndexOutOfBoundsException raised while reading them is reported as
                // NotFoundException.
                for(int offset = 0; offset < length; offset += 2) {
                    try {
                        if (image.b((int)points[offset], (int)points[offset + 1])) {
                            bits.h(offset / 2, y);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        throw NotFoundException.getNotFoundInstance();
                    }
                }
            }

            return bits;
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }
}

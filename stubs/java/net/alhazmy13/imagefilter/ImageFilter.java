// Stand-in for net.alhazmy13.imagefilter.ImageFilter (not served; upstream runs in native code): a small
// Java replacement that computes each filter from the bitmap's own pixels.
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

/**
 * Filters a bitmap into a new one of the same size. Neighbourhood filters first build a helper image
 * (a blur, a 3x3 convolution, blocks, oil strokes or streaks); one pass per pixel then combines the
 * pixel with its helper pixel. Every result keeps the source pixel's alpha.
 */
public class ImageFilter {

    public enum Filter {
        GRAY, RELIEF, AVERAGE_BLUR, OIL, NEON, PIXELATE, TV, INVERT, BLOCK, OLD, SHARPEN, LIGHT, LOMO, HDR,
        GAUSSIAN_BLUR, SOFT_GLOW, SKETCH, MOTION_BLUR, GOTHAM
    }

    /**
     * Arguments: AVERAGE_BLUR (box size), OIL (brush size), NEON (red, green, blue of the glow),
     * PIXELATE (block size), LIGHT (centre x, centre y, radius), LOMO (radius of the unshaded centre),
     * GAUSSIAN_BLUR (sigma), SOFT_GLOW (strength 0..1), MOTION_BLUR (streak reach along x, along y).
     */
    public static Bitmap applyFilter(Bitmap source, Filter filter, Object... args) {
        int w = source.getWidth(), h = source.getHeight();
        int[] p = new int[w * h];
        source.getPixels(p, 0, w, 0, 0, w, h);
        int soft = Math.max(2, Math.min(w, h) / 60);
        int[] q = p;
        switch (filter) {
            case RELIEF:
                q = convolve(p, w, h, new float[]{-1, -1, 0, -1, 0, 1, 0, 1, 1}, 128);
                break;
            case SHARPEN:
                q = convolve(p, w, h, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 0);
                break;
            case NEON:
                q = convolve(p, w, h, new float[]{-1, -1, -1, -1, 8, -1, -1, -1, -1}, 0);
                break;
            case AVERAGE_BLUR:
                q = blur(p, w, h, box((int) arg(args, 0)));
                break;
            case GAUSSIAN_BLUR:
                q = blur(p, w, h, gaussian(arg(args, 0)));
                break;
            case HDR:
            case SOFT_GLOW:
            case SKETCH:
                q = blur(p, w, h, box(2 * soft + 1));
                break;
            case MOTION_BLUR:
                float reach = (float) Math.max(1, Math.max(Math.abs(arg(args, 0)), Math.abs(arg(args, 1))));
                q = pass(p, w, h, box(2 * (int) reach + 1), (float) arg(args, 0) / reach, (float) arg(args, 1) / reach);
                break;
            case PIXELATE:
                q = pixelate(p, w, h, Math.max(1, (int) arg(args, 0)));
                break;
            case OIL:
                q = oil(p, w, h, Math.max(1, (int) arg(args, 0) / 2));
                break;
            default:
                break;
        }
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            int x = i % w, y = i / w;
            float r = red(p[i]), g = green(p[i]), b = blue(p[i]);
            float qr = red(q[i]), qg = green(q[i]), qb = blue(q[i]), lum = luminance(r, g, b), qlum = luminance(qr, qg, qb);
            switch (filter) {
                case GRAY:
                    r = g = b = lum;
                    break;
                case RELIEF:
                    r = g = b = qlum;
                    break;
                case INVERT:
                    r = 255 - r;
                    g = 255 - g;
                    b = 255 - b;
                    break;
                case BLOCK:
                    r = g = b = lum >= 128 ? 255 : 0;
                    break;
                case OLD:
                    float sr = .393f * r + .769f * g + .189f * b, sg = .349f * r + .686f * g + .168f * b;
                    b = .272f * r + .534f * g + .131f * b;
                    r = sr;
                    g = sg;
                    break;
                case NEON:
                    // Edges glow in the given colour on black.
                    r = qlum * 2 * (float) arg(args, 0) / 255;
                    g = qlum * 2 * (float) arg(args, 1) / 255;
                    b = qlum * 2 * (float) arg(args, 2) / 255;
                    break;
                case TV:
                    // Dark scan lines, about 200 per picture.
                    if ((y / Math.max(1, h / 200)) % 2 == 1) {
                        r *= .5f;
                        g *= .5f;
                        b *= .5f;
                    }
                    break;
                case LIGHT:
                    float reach = (float) arg(args, 2), d = (float) Math.hypot(x - arg(args, 0), y - arg(args, 1));
                    if (d < reach) {
                        float add = 150 * (1 - d / reach);
                        r += add;
                        g += add;
                        b += add;
                    }
                    break;
                case LOMO:
                    // More contrast, and a vignette that darkens from the given radius to the corners.
                    float inner = (float) arg(args, 0), outer = (float) Math.hypot(w / 2f, h / 2f);
                    float shade = Math.max(0, 1 - Math.max(0, (float) Math.hypot(x - w / 2f, y - h / 2f) - inner) / Math.max(1, outer - inner));
                    r = ((r - 128) * 1.3f + 128) * shade;
                    g = ((g - 128) * 1.3f + 128) * shade;
                    b = ((b - 128) * 1.3f + 128) * shade;
                    break;
                case HDR:
                    // Local contrast: each pixel pushed away from its surroundings.
                    r = 2 * r - qr;
                    g = 2 * g - qg;
                    b = 2 * b - qb;
                    break;
                case SOFT_GLOW:
                    // The blurred image screened over the source, by the given strength.
                    float amount = (float) arg(args, 0);
                    r += amount * (255 - (255 - r) * (255 - qr) / 255 - r);
                    g += amount * (255 - (255 - g) * (255 - qg) / 255 - g);
                    b += amount * (255 - (255 - b) * (255 - qb) / 255 - b);
                    break;
                case SKETCH:
                    // Colour dodge of the grey image with its blurred inverse: only edges stay dark.
                    r = g = b = Math.min(255, lum * 255 / Math.max(1, qlum));
                    break;
                case GOTHAM:
                    // Half the colour, more contrast, a cold blue cast.
                    r = ((lum + (r - lum) * .5f) - 128) * 1.4f + 128 - 10;
                    g = ((lum + (g - lum) * .5f) - 128) * 1.4f + 128;
                    b = ((lum + (b - lum) * .5f) - 128) * 1.4f + 128 + 25;
                    break;
                default:
                    r = qr;
                    g = qg;
                    b = qb;
                    break;
            }
            out[i] = (p[i] & 0xff000000) | (rgb(r, g, b) & 0xffffff);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static double arg(Object[] args, int index) {
        return ((Number) args[index]).doubleValue();
    }

    private static float red(int c) {
        return c >> 16 & 255;
    }

    private static float green(int c) {
        return c >> 8 & 255;
    }

    private static float blue(int c) {
        return c & 255;
    }

    private static float luminance(float r, float g, float b) {
        return .299f * r + .587f * g + .114f * b;
    }

    private static int rgb(float r, float g, float b) {
        return 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    private static int at(int v, int size) {
        return v < 0 ? 0 : v >= size ? size - 1 : v;
    }

    private static float[] box(int size) {
        float[] k = new float[Math.max(1, size | 1)];
        java.util.Arrays.fill(k, 1f / k.length);
        return k;
    }

    private static float[] gaussian(double sigma) {
        int r = (int) Math.ceil(3 * sigma);
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int j = 0; j < k.length; j++) sum += k[j] = (float) Math.exp(-(j - r) * (j - r) / (2 * sigma * sigma));
        for (int j = 0; j < k.length; j++) k[j] /= sum;
        return k;
    }

    /** A separable blur: the 1-D kernel along rows, then along columns. */
    private static int[] blur(int[] p, int w, int h, float[] k) {
        return pass(pass(p, w, h, k, 1, 0), w, h, k, 0, 1);
    }

    /** Weighs the pixels at steps of (dx, dy) around each pixel by the centred 1-D kernel k. */
    private static int[] pass(int[] p, int w, int h, float[] k, float dx, float dy) {
        int[] out = new int[p.length];
        int r = k.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float sr = 0, sg = 0, sb = 0;
                for (int j = 0; j < k.length; j++) {
                    int c = p[at(y + Math.round((j - r) * dy), h) * w + at(x + Math.round((j - r) * dx), w)];
                    sr += k[j] * red(c);
                    sg += k[j] * green(c);
                    sb += k[j] * blue(c);
                }
                out[y * w + x] = rgb(sr, sg, sb);
            }
        }
        return out;
    }

    /** A 3x3 convolution, row by row, plus bias; edges repeat the border pixels. */
    private static int[] convolve(int[] p, int w, int h, float[] k, float bias) {
        int[] out = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float sr = bias, sg = bias, sb = bias;
                for (int j = 0; j < 9; j++) {
                    int c = p[at(y + j / 3 - 1, h) * w + at(x + j % 3 - 1, w)];
                    sr += k[j] * red(c);
                    sg += k[j] * green(c);
                    sb += k[j] * blue(c);
                }
                out[y * w + x] = rgb(sr, sg, sb);
            }
        }
        return out;
    }

    /** Fills each size x size block with its mean colour. */
    private static int[] pixelate(int[] p, int w, int h, int size) {
        int[] out = new int[p.length];
        for (int by = 0; by < h; by += size) {
            for (int bx = 0; bx < w; bx += size) {
                int ey = Math.min(h, by + size), ex = Math.min(w, bx + size), n = (ey - by) * (ex - bx);
                float sr = 0, sg = 0, sb = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        sr += red(p[y * w + x]);
                        sg += green(p[y * w + x]);
                        sb += blue(p[y * w + x]);
                    }
                }
                int c = rgb(sr / n, sg / n, sb / n);
                for (int y = by; y < ey; y++) java.util.Arrays.fill(out, y * w + bx, y * w + ex, c);
            }
        }
        return out;
    }

    /** Oil paint: each pixel takes the mean colour of the most common of 20 brightness levels around it. */
    private static int[] oil(int[] p, int w, int h, int radius) {
        int[] out = new int[p.length];
        int[] count = new int[20];
        float[] sr = new float[20], sg = new float[20], sb = new float[20];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                java.util.Arrays.fill(count, 0);
                java.util.Arrays.fill(sr, 0);
                java.util.Arrays.fill(sg, 0);
                java.util.Arrays.fill(sb, 0);
                int best = 0;
                for (int ny = Math.max(0, y - radius); ny <= Math.min(h - 1, y + radius); ny++) {
                    for (int nx = Math.max(0, x - radius); nx <= Math.min(w - 1, x + radius); nx++) {
                        int c = p[ny * w + nx];
                        int level = (int) (luminance(red(c), green(c), blue(c)) * 19 / 255);
                        count[level]++;
                        sr[level] += red(c);
                        sg[level] += green(c);
                        sb[level] += blue(c);
                        if (count[level] > count[best]) best = level;
                    }
                }
                out[y * w + x] = rgb(sr[best] / count[best], sg[best] / count[best], sb[best] / count[best]);
            }
        }
        return out;
    }
}

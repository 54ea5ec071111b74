// Stand-in for the images the app's backend serves (car model pictures, the captcha), which can't be had here.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Writes small RGB PNG files without any imaging library. */
final class Png {

    private Png() {
    }

    /** 3x5 pixel glyphs of the digits 0-9, one row of three bits per entry. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}
    };

    /** A plain car-like picture: a body in the given colour with two dark wheels on a light background. */
    static byte[] carPicture(int bodyColor) {
        int w = 96, h = 48;
        int[] px = new int[w * h];
        fill(px, w, 0, 0, w, h, 0xF2F2F2);
        fill(px, w, 8, 18, 80, 16, bodyColor);
        fill(px, w, 24, 8, 44, 12, bodyColor);
        fill(px, w, 28, 10, 16, 8, 0xBFD9F2);
        fill(px, w, 48, 10, 16, 8, 0xBFD9F2);
        fill(px, w, 16, 32, 14, 10, 0x222222);
        fill(px, w, 66, 32, 14, 10, 0x222222);
        return encode(w, h, px);
    }

    /** A picture of the given digits, with noise lines, as the captcha image. */
    static byte[] digits(String text, long noiseSeed) {
        int scale = 6, glyphW = 3 * scale, glyphH = 5 * scale, gap = scale * 2;
        int w = text.length() * (glyphW + gap) + gap, h = glyphH + gap * 2;
        int[] px = new int[w * h];
        fill(px, w, 0, 0, w, h, 0xFFFFFF);
        java.util.Random noise = new java.util.Random(noiseSeed);
        for (int i = 0; i < 6; i++) {
            int y = noise.nextInt(h);
            fill(px, w, 0, y, w, 1, 0xB0B0B0);
        }
        int x = gap;
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            if (d < 0 || d > 9) continue;
            int dy = noise.nextInt(gap);
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((DIGITS[d][row] >> (2 - col) & 1) != 0) {
                        fill(px, w, x + col * scale, gap / 2 + dy + row * scale, scale, scale, 0x203060);
                    }
                }
            }
            x += glyphW + gap;
        }
        return encode(w, h, px);
    }

    /** A colour picked from a text, so each id gets its own stable colour. */
    static int colorOf(String key) {
        int hash = key == null ? 0 : key.hashCode();
        int r = 60 + (hash & 0x7F), g = 60 + ((hash >> 7) & 0x7F), b = 60 + ((hash >> 14) & 0x7F);
        return (r << 16) | (g << 8) | b;
    }

    private static void fill(int[] px, int w, int x0, int y0, int fw, int fh, int color) {
        int h = px.length / w;
        for (int y = Math.max(0, y0); y < Math.min(h, y0 + fh); y++) {
            for (int x = Math.max(0, x0); x < Math.min(w, x0 + fw); x++) {
                px[y * w + x] = color;
            }
        }
    }

    static byte[] encode(int w, int h, int[] px) {
        try {
            byte[] raw = new byte[h * (1 + w * 3)];
            int i = 0;
            for (int y = 0; y < h; y++) {
                raw[i++] = 0; // filter: none
                for (int x = 0; x < w; x++) {
                    int c = px[y * w + x];
                    raw[i++] = (byte) (c >> 16);
                    raw[i++] = (byte) (c >> 8);
                    raw[i++] = (byte) c;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                z.write(buf, 0, n);
            }
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.writeByte(8); // bit depth
            d.writeByte(2); // colour type: RGB
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}

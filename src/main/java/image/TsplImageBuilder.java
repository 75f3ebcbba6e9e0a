package image;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * TSPL 标签打印机的图片指令: BITMAP commands, one char per byte.
 */
public class TsplImageBuilder {
    private final StringBuilder content = new StringBuilder();

    /** Adds the picture, scaled to width dots across and its height in proportion, at x, y. */
    public void addImage(int x, int y, int width, Bitmap bitmap) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        content.append("BITMAP ").append(x).append(',').append(y).append(',').append((width + 7) / 8)
                .append(',').append(height).append(",0,").append(text(dots(bitmap, width, height, false)))
                .append("\r\n");
    }

    public String build() {
        return content.toString();
    }

    /**
     * The picture scaled to width x height, each row packed 8 dots a byte from the high bit and
     * padded to whole bytes; a dark dot is a 1 bit when darkIsOne, else a 0 bit.
     */
    static byte[] dots(Bitmap bitmap, int width, int height, boolean darkIsOne) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int widthBytes = (width + 7) / 8;
        byte[] dots = new byte[widthBytes * height];
        if (!darkIsOne) Arrays.fill(dots, (byte) 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = scaled.getPixel(x, y);
                if (Color.alpha(p) >= 128 && Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000) {
                    dots[y * widthBytes + x / 8] ^= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return dots;
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}

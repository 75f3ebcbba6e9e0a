package image;

import android.graphics.Bitmap;

/**
 * 针式(小票)打印机的图片指令: an ESC/POS raster bit image, one char per byte.
 */
public class PinImageBuilder {
    /** GS v 0 with the picture scaled to width x height, a 1 bit printing. */
    public static String build(Bitmap bitmap, int width, int height) {
        int widthBytes = (width + 7) / 8;
        byte[] header = {0x1D, 0x76, 0x30, 0, (byte) widthBytes, (byte) (widthBytes >> 8), (byte) height, (byte) (height >> 8)};
        return TsplImageBuilder.text(header) + TsplImageBuilder.text(TsplImageBuilder.dots(bitmap, width, height, true));
    }
}

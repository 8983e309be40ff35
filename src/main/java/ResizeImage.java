/*
 * Scales an Image to a given size by nearest-neighbour sampling and returns a new RGB image with
 * alpha. It returns the source itself when the size is unchanged or not positive.
 */
import javax.microedition.lcdui.Image;

public class ResizeImage {

    public ResizeImage() {
    }

    public Image resize(Image src_i, int dest_width, int dest_height) throws OutOfMemoryError {
        if (dest_width == src_i.getWidth() && dest_height == src_i.getHeight()) {
            return src_i;
        }
        // A width or height of zero or less returns the source, which the viewer's zoom-out uses
        // to stop at zero.
        if (dest_width <= 0 || dest_height <= 0) {
            return src_i;
        }
        int source[] = new int[src_i.getWidth() * src_i.getHeight()];
        src_i.getRGB(source, 0, src_i.getWidth(), 0, 0, src_i.getWidth(), src_i.getHeight());
        int dest[] = new int[dest_width * dest_height];
        int scale = 10;
        int dest_offset = 0;
        int destination_width = dest_width;
        int source_width = src_i.getWidth();
        // nearest-neighbour scaling with fixed-point ratios (10 fractional bits)
        int y_ratio = (int)(((double)src_i.getHeight() / (double)dest_height) * (double)(1 << scale));
        int x_ratio = (int)(((double)source_width / (double)destination_width) * (double)(1 << scale));
        // The offset starts one row before zero, so the addition at the top of each row lands on
        // that row's start.
        dest_offset -= destination_width;
        for (int y = 0; y < dest_height; y++) {
            int y2_xwidth = (y_ratio * y >> scale) * source_width;
            dest_offset += destination_width;
            // Example: a 100 px source scaled to 50 px gives x_ratio 2048, so destination x=3
            // reads source column 6144>>10 = 6.
            int x_src = 0 - x_ratio;
            for (int x = 0; x < destination_width; x++) {
                x_src += x_ratio;
                dest[dest_offset + x] = source[y2_xwidth + (x_src >> scale)];
            }
        }
        source = null;
        System.gc();
        return Image.createRGBImage(dest, dest_width, dest_height, true);
    }
}

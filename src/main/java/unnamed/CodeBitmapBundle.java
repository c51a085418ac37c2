/*
 * Groups one code with a list of game codes and a map of bitmaps keyed by string. The collections
 * are stored as passed, not copied.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public class CodeBitmapBundle {
    public final int code;
    public final List<Integer> gameCodes;
    public final Map<String, Bitmap> bitmaps;

    public CodeBitmapBundle(final int code, final List<Integer> gameCodes, final Map<String, Bitmap> itemBitmaps) {
        this.code = code;
        this.gameCodes = gameCodes;
        this.bitmaps = itemBitmaps;
    }
}

/*
 * An image a game asks to save: its bytes, size, file type and whether rows come bottom-up.
 */
package global.sud.op.runtime.core.wrapped;

public class SUDOPSaveImageTempParams {
    public byte[] data;
    public int width;
    public int height;
    public String fileType;
    public boolean reverse;
}

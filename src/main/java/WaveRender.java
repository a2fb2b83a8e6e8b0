import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A utility class for rendering waves.
 * <p>
 * It represents timed waves using the drawImage method.
 * In effect, the function returns a wave animation with given parameters.
 */
public final class WaveRender {

    /** wave phase, advanced once every delay ticks */
    private long time;

    /**
     * 
     * @param g the destination Graphics
     * @param img the source Image
     * @param inverted whether the source rows are drawn mirrored vertically.
     * @param power a weight decides how far the wave will be.
     * @param wavelen the wave length.
     * @param delay the period of advancing the wave animation. Unit is ticks.
     * @param x_src the x offset of the source
     * @param y_src the y offset of the source
     * @param width the width of the source region
     * @param height the height of the source region
     * @param x_dest the x offset of the destination
     * @param y_dest the y offset of the destination
     * @param anchor the positioning anchor.
     * @throws IllegalArgumentException
     */
    public void drawImage(Graphics g, Image img, boolean inverted,
            int power, int wavelen, int delay, int x_src, int y_src,
            int width, int height, int x_dest, int y_dest, int anchor)
    throws IllegalArgumentException {
        // Only the nine left/center/right by top/center/bottom pairs are accepted. BASELINE or a
        // zero anchor throws.
        switch (anchor) 
        {
        // valid horizontal and vertical positioning
        case  Graphics.HCENTER | Graphics.VCENTER:
        case  Graphics.LEFT | Graphics.VCENTER:
        case  Graphics.RIGHT | Graphics.VCENTER:
        
        case  Graphics.LEFT | Graphics.TOP:
        case  Graphics.HCENTER | Graphics.TOP:
        case  Graphics.RIGHT | Graphics.TOP:
        
        case  Graphics.LEFT | Graphics.BOTTOM:
        case  Graphics.HCENTER | Graphics.BOTTOM:
        case  Graphics.RIGHT | Graphics.BOTTOM:
            break;
        default:
            throw new IllegalArgumentException();
        }
        // The source rectangle must lie wholly inside the image.
        if ((x_src < 0) || (y_src < 0) || (width < 0) || (height < 0) ||
            (x_src + width > img.getWidth()) ||
            (y_src + height > img.getHeight())) {
            throw new IllegalArgumentException();
        }
        
        int shift = 3;
        // swing is the height divided by 8; for example, height 64 gives 8.
        int swing = height >> shift;
        
        // h_shift and v_shift turn the anchor into a top-left corner. For example, RIGHT with
        // width 40 shifts by -40.
        int h_shift = -
        ((anchor & Graphics.RIGHT) != 0 ? width :
            ((anchor & Graphics.HCENTER) != 0 ? width >> 1 : 0));
        
        int v_shift = -
        ((anchor & Graphics.BOTTOM) != 0 ? height :
            ((anchor & Graphics.VCENTER) != 0 ? height >> 1 : 0));
        
        // delay must be non-zero. time grows once per delay ticks and is shared by every call on
        // this instance.
        if (SceneCanvas.self.threadStep % delay == 0) {
            ++time;
        }
        int clipX = g.getClipX(), clipY = g.getClipY();
        int clipW = g.getClipWidth(), clipH = g.getClipHeight();
        for (int n = 0; n < height; ++n) {
            
            int swingFP = (int) MyMath.toFP(swing);
            int heightFP = (int) MyMath.toFP(height);
            int nFP = (int) MyMath.toFP(n);
            int wavelenFP = (int) MyMath.toFP(wavelen);
            int timeFP = (int) MyMath.toFP((int) time);
            int powerFP = (int) MyMath.toFP(power);
            
            // Adding time to the angle makes the wave move as time grows.
            int hd = (int)MyMath.div(MyMath.div(
                                    MyMath.mul(
                                            swingFP,
                                            heightFP - nFP
                                            ),
                                    nFP + MyMath.toFP(1)
                                    ),
                                    wavelenFP/10 + n*10
                                    )
                            + timeFP;

            //the 'wave';
            int sin = MyMath.sin(hd);

            int offsetFP = (int)MyMath.div(MyMath.mul(
                                        MyMath.div(
                                                MyMath.mul(MyMath.mul(swingFP, nFP +  MyMath.toFP(20)), sin),
                                                heightFP
                                                ),
                                        powerFP/5 + n*1000
                                 ),
                             MyMath.toFP(10)
                             );
            int offset = MyMath.toInt(offsetFP);
            // The clamp keeps the sampled row inside the source region, so the wave never pulls in
            // pixels from outside it.
            if(n + offset  < 0 ) offset = -n;
            else if( (n +  offset) >= height)  offset = height - n - 1;    
            
            // Each pass clips to a single destination row and draws the whole image shifted. Only
            // source row n+offset shows there, or height-1-n-offset when inverted.
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(x_dest + h_shift, y_dest + v_shift + n, width, 1);
            
            if (inverted) {
                g.drawImage(img, x_dest + h_shift - x_src,
                        y_dest + v_shift - y_src - height + 1 + (n << 1) +
                        offset  , 
                        Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(img, x_dest + h_shift - x_src, y_dest +
                        v_shift - y_src - offset, 
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}

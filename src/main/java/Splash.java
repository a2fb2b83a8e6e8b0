/*
 * Draws an image in strips, each shifted sideways by a sine wave whose amplitude shrinks as
 * curStep nears numSteps, so a wavy image settles into place. The constructor fills a shared
 * 360-entry integer sine table scaled to 1024, which sin reads by degree.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Splash
{
  private static final byte FADE_HORIZONTAL = 0;

  private static final byte PIXELS_PER_SEGMENT = 1;
  private static final byte PRECISION = 10;
  private static short FLAG = 0;
  private static short TWOPI = 360;
  private static short PI = 0;
  private static short PI2 = 0;
  private static short PI4 = 0;
  private static short[] lut = null;
  /**
   * Wraps the angle to 0..359; the table must be filled by a constructor first.
   */
  private static short sin(int value)
  {
    int i = (value % TWOPI);  
    return lut[i];
  }
  
  public Splash()
  {
	  initSinCos();
  }
  /**
   * Fills the table with a stepwise integer recurrence; for 360 entries factor computes to 57.
   * Entries 180 and 270 are then set to 0 and -1024 directly.
   */
  private void initSinCos()
  {
	  int amplitude = 1024;
	    PI = (short)(TWOPI>>1);
	    PI2 = (short)(PI>>1); 
	    PI4 = (short)(PI2>>1);
	    FLAG = (short)(TWOPI-1);
	    lut = new short[TWOPI];
	    
	    int factor = (TWOPI*10000/2)/31415;
	    int remainder = amplitude*factor;
	    int accumulator = 0;
	    for(int index=0;index<TWOPI;index++) {
	      int step = accumulator/factor;
	      lut[index] = (short)step;
	      remainder -= step;
	      accumulator += remainder/factor;
	    }
	    lut[ TWOPI >> 1 ] = 0;
	    lut[ 270 ] = (short)(-amplitude);
  }
    public void paintImageFade( Graphics g,
                            int  curStep,
                            int  numSteps,
                            int  type,
                            Image fadeImage,
                            final int imageX,final  int imageY,
                            final int numWaves,
                            final int pixel_persegment,
                            final int precision,final int fade_horizontal,final int phase) 

  {
        int fadeImageWidth ;
        int fadeImageHeight ;
		// For a vertical fade, width and height swap roles.
		if (type==FADE_HORIZONTAL)
		{
			fadeImageWidth=fadeImage.getWidth();
			fadeImageHeight=fadeImage.getHeight();
		}	
		else
		{
			fadeImageWidth=fadeImage.getHeight();
			fadeImageHeight=fadeImage.getWidth();
		}
		int halfFadeImageWidth = fadeImageWidth/ 2;  //precompute

    int numSegments = fadeImageHeight / pixel_persegment;

    int curWidth    = fadeImageWidth;
    
    // Example: width 200, 10 steps and curStep 0 give 2000 / 40 / 2 = 25 px; at curStep 10 it is
    // 0.
    int amp = (numSteps - curStep)*fadeImageWidth/(numSteps*4) / 2;
    int curAngle = ((curStep*360/numSteps)+phase)%360;

    // Example: 2 waves over 100 segments advance 7 degrees per strip.
    int angleStep   = numWaves*360/numSegments;
    for(int i=0;i<numSegments;i++) {

		// The table is scaled by 1024, so shifting by precision 10 turns the product back to
		// pixels.
		int curOffset = (sin(curAngle) * amp) >> precision;

		if(type == fade_horizontal) {

		g.setClip(imageX + halfFadeImageWidth - (curWidth/2) + curOffset, 
			i * pixel_persegment +imageY,
			curWidth, pixel_persegment);

		g.drawImage(fadeImage, imageX + curOffset, imageY, Graphics.TOP | Graphics.LEFT);
	  } else {
		 g.setClip( i * pixel_persegment + imageX, 
	                   imageY + halfFadeImageWidth- (curWidth/2) + curOffset,
	                   pixel_persegment, curWidth);

        g.drawImage(fadeImage, imageX , imageY + curOffset, Graphics.TOP | Graphics.LEFT);
      }
      curAngle += angleStep;
    }   
  }  
}

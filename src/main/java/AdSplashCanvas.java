/*
 * Shows a full-screen splash that paints an ad image for at least four seconds from construction,
 * then slides a logo in from the right and hands control to the title screen. All timing and phase
 * changes happen inside paint, so the sequence only advances as often as the canvas is repainted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdSplashCanvas extends Canvas
{    
	public AdSplashCanvas() {
        setFullScreenMode(true);
        try {
            loadImages();
        } catch (final Exception err) {
			err.printStackTrace();
        }    		
    	// Truncated to int; the later int subtraction still gives the right elapsed time because
    	// the wraparound cancels out.
    	this.startTime = (int)System.currentTimeMillis();    	
	}

    private void loadImages() throws Exception {
        try {
            Runtime.getRuntime();
            adImage = Image.createImage("/reclama.png");
            logoImage = Image.createImage("/logo.png");
        } catch (final Exception err) {
			err.printStackTrace();
        }
    }
    
    int startTime;   
    boolean adPhase = true;
    boolean logoPhase;  	
    int logoX;	    
    Image adImage;
    Image logoImage;
    
	/**
	 * Clears to white each frame, then draws the current phase and, when its condition is met,
	 * switches adPhase to logoPhase.
	 */
	protected final void paint(final Graphics g) {
        g.setColor( 0xffffff );
        g.fillRect(0, 0, getWidth(), getHeight());
    	
        if(adPhase)
        {
        	g.drawImage(adImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        	if((int)System.currentTimeMillis() - startTime >= 4000)
        	{
        		adPhase = false;
        		logoPhase = true;
        	}
        } else
        {        
        if(logoPhase)        
        {      	
        	// logoX grows 0, 4, …, 144, 148; once it reaches 148 the next paint calls openMenu
        	// while still drawing the logo at x = 176 - 148 = 28.
        	if(logoX < 147)
        	{
        		logoX += 4;
        	} else
        	{
        		openMenu();
        	}
        	g.drawImage(logoImage, 176 - logoX, 44, Graphics.TOP|Graphics.LEFT);
        }
        }
    	
        g.setColor( 0xff0000 );
        g.setColor( 0x000000 );
	}

	public final void keyReleased(final int key) {
	}

	public final void keyPressed(final int key) {
	}

	private static void openMenu() {	
		Rally.getInstance().showTitleScreen();
	}    
}

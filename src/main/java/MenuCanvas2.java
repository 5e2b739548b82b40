/*
 * Shows the screen that appears while a race loads. The constructor starts LoaderThread so the
 * game canvas is built in the background. It then reads the localized labels and a table of times
 * from '_'-separated text resources, loads the menu images, and splits one stored time into
 * digits. paint runs on the repaint timer from Rally and draws the images, a translucent rounded
 * panel with labels and that time, a blinking prompt and a progress bar. Once Rally.loaded is set
 * and one frame has been painted, paint hands control to Rally.startRace.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas2 extends Canvas
{
    /**
     * Copied from bestTimeMs in the constructor and split into timeDigits there.
     */
    long remainingMs;
    /**
     * Parsed from the timeStrings entry chosen by SaveData data[26] and data[7].
     */
    long bestTimeMs;
    /**
     * Flipped on every paint, so the prompt drawn from labels[36] alternates colour frame by
     * frame.
     */
    boolean blinkOn;
    /**
     * Localized strings; the parser fills at most 46 entries (0 to 45), and paint reads entries
     * 20, 21, 35, 36 and 43 to 45.
     */
    String[] labels = new String[100];
    /**
     * At most 9 entries, read as a 3 by 3 table of millisecond values.
     */
    String[] timeStrings = new String[10];
    /**
     * Scratch stream, text and byte buffer reused for each resource read in the constructor.
     */
    InputStream is;
    StringBuffer sb;
    byte[] b1;
    /**
     * Counts paint calls; the race only starts once at least one frame was drawn.
     */
    int frameCount;
    int uiTicks;
    /**
     * Pixels of a 150 by 110 rounded panel with reduced alpha, drawn by paint with drawRGB.
     */
    int[] bgPixels;
    
    /**
     * Six digits shown as MM:SS:cc.
     */
    int[] timeDigits = new int[6];

    public MenuCanvas2() {
        this.setFullScreenMode(true);
        // Started before the resources below are read, so building the game canvas overlaps this
        // work.
        new LoaderThread().start();
        Runtime.getRuntime();
        // A new mutable image starts white, so after the black round rect only the corners stay
        // white.
        Image img = Image.createImage(150, 110);
		Graphics g = img.getGraphics();         

		g.setColor(0x000000);
        g.fillRoundRect(0, 0, 150, 110, 20, 20); 		
	    bgPixels = new int[img.getWidth() * img.getHeight()];
	    img.getRGB(bgPixels, 0, img.getWidth(), 0, 0, img.getWidth(),
	    		img.getHeight());
	   
	    // ANDing with the mask keeps alpha 0x99 (153 of 255): black pixels become 0x99000000 and
	    // the white corners become 0x99aaaaaa, a translucent grey.
	    for(int i = 0; i < img.getWidth() * img.getHeight(); i++) {	    	
	    	bgPixels[i] = bgPixels[i] & 0x99aaaaaa;
	    }

        try {
            
 	   		is = this.getClass().getResourceAsStream("/text"+Rally.getInstance().languageCodes[Rally.getInstance().languageIndex]+".txt");
	        b1 = new byte[is.available()];
	        is.read(b1);
	        sb = new StringBuffer(new String (b1, "UTF-8"));
	        
	        {
	        // ms marks the start of the current entry, j scans forward and h counts entries;
	        // starting at 1 skips character 0 of the text.
	        int h = 0, ms = 1, j = 1;
	     
	        char[] c;
	        labels[0] = "" + sb.charAt(1);
	        labels[1] = "";
	        labels[2] = "";
	        labels[3] = "";
	        labels[4] = "";
	        labels[5] = "";
	 	    labels[6] = "";
	        labels[7] = "";
	        labels[8] = "";
	        labels[9] = "";
	        labels[10] = "";
	        labels[11] = "";
	 	    labels[12] = "";
	 	    labels[13] = "";
	 	    labels[14] = "";
	 	    labels[15] = "";
	 	    labels[16] = "";
	 	    labels[17] = "";
	 	    labels[18] = "";
	 	    labels[19] = "";
	 	   
	 	    labels[22] = "";
	 	    labels[23] = "";
	 	    labels[24] = "";
	        labels[25] = "";
	        labels[26] = "";
	        
	        labels[27] = "";
	 	    labels[28] = "";
	        labels[29] = "";
	        labels[30] = "";
	        labels[31] = "";
	        labels[32] = "";
	 	    labels[33] = "";
	 	    labels[34] = "";
	 	    
	 	    labels[35] = "";
	 	    labels[36] = "";
	 	    labels[37] = "";
	 	    labels[38] = "";
	        labels[39] = "";
	        labels[40] = "";
	        labels[41] = "";
	 	    labels[42] = "";
	 	    labels[43] = "";
	 	    labels[44] = "";
	 	    labels[45] = "";    

	 	    labels[37] = "";
	 	    labels[38] = "";
	        labels[39] = "";
	        labels[40] = "";
	        labels[41] = "";
	        labels[42] = "";
	 	    labels[43] = "";
	 	    labels[44] = "";

	        // entries in the text file are separated by '_'
	        while((j != sb.length())&&(h != 46))
	        { 	
	        // Stops at the next '_' or at the last character, which is then not copied. For
	        // "XA_B_C", entry 0 is "A", entry 1 is "B" and entry 2 is empty.
	        while(sb.charAt(j) != '_') {
	        if(j == sb.length()-1) break;
	        j++; } ; 
	        c = new char[j-ms];
	      sb.getChars(ms,j,c,0);
	        labels[h] = new String(c);
	        h++;
	        j++;
	        ms = j;}
    } 
	        is = this.getClass().getResourceAsStream("/res/menu_pic.png");
	        b1 = new byte[is.available()];
	        is.read(b1);
	        // Decoding starts at byte offset 100, so the first 100 bytes of the resource are
	        // skipped; menu_down.png below is loaded directly by path.
	        this.picImage = Image.createImage(b1, 100, b1.length - 100);             	    		
	   
	        is = this.getClass().getResourceAsStream("/res/menu_up.png");
	        b1 = new byte[is.available()];
	        is.read(b1);
	        this.upImage = Image.createImage(b1, 100, b1.length - 100);	        
	        
	        this.downImage = Image.createImage("/res/menu_down.png");
	        
	        // Reads six values from a block chosen by data[7] modulo 3, e.g. data[7] = 2 reads
	        // indices 14 to 19.
	        this.timeDigits[0] = SaveData.getInstance().data[7 + 
	                          6*(SaveData.getInstance().data[7] % 3 - 1) + 1];
	        this.timeDigits[1] = SaveData.getInstance().data[7 + 
	                          6*(SaveData.getInstance().data[7] % 3 - 1) + 2];
	        this.timeDigits[2] = SaveData.getInstance().data[7 +
	                          6*(SaveData.getInstance().data[7] % 3 - 1) + 3];
	        this.timeDigits[3] = SaveData.getInstance().data[7 +
	                          6*(SaveData.getInstance().data[7] % 3 - 1) + 4];
	        this.timeDigits[4] = SaveData.getInstance().data[7 +
	                          6*(SaveData.getInstance().data[7] % 3 - 1) + 5];
	        this.timeDigits[5] = SaveData.getInstance().data[7 +
	                          6*(SaveData.getInstance().data[7] % 3 - 1) + 6];  
	        
	 	            is = this.getClass().getResourceAsStream("/time.txt");
	 	            b1 = new byte[is.available()];
	 	            is.read(b1);
	 	            sb = new StringBuffer(new String(b1, "UTF-8"));

	 	            {
	 	                // Same '_' parser as for labels, here capped at 9 entries.
	 	                int h = 0 , j = 1, ms = 1;
	 	                timeStrings[0] = "" + sb.charAt(1);
	 	                timeStrings[1] = "";
	 	                timeStrings[2] = "";
	 	                timeStrings[3] = "";
	 	                timeStrings[4] = "";
	 	                timeStrings[5] = "";
	 	                timeStrings[6] = "";
	 	                timeStrings[7] = "";
	 	                timeStrings[8] = "";
	 	                
	 	                for (char[] c = null;
	 	                        j != sb.length() && 9 != h;) {
	 	               
	 	                    while (sb.charAt(j) != '_' && j != sb.length() - 1) {
	 	                        ++j;
	 	                    }
	 	                    c = new char[j - ms];
	 	                    sb.getChars(ms, j, c, 0);
	 	                    this.timeStrings[h] = new String(c);
	 	                    ++h;
				  ms = ++j;
	 	                }
	 	            }  
	        
	        // Row data[26] and column data[7], both 1-based, e.g. data[26] = 2 and data[7] = 3
	        // give index 5; each must be 1 to 3 to stay within the 9 entries.
	        this.bestTimeMs = Long.parseLong( timeStrings[3*(SaveData.getInstance().data[26] - 1) + SaveData.getInstance().data[7] - 1] );
			
            this.remainingMs = this.bestTimeMs;
            // For 83456 ms: 1 minute gives digits 0 and 1, 83 % 60 = 23 seconds gives 2 and 3, and
            // the remainder 456 gives 4 and 5, shown as 01:23:45.
            this.timeDigits[0] = ((int)(this.remainingMs / 1000L / 60L)) / 10;
            this.timeDigits[1] = ((int)(this.remainingMs / 1000L / 60L)) % 10;
            this.timeDigits[2] = ((int)(this.remainingMs / 1000L % 60L)) / 10;
            this.timeDigits[3] = ((int)(this.remainingMs / 1000L % 60L)) % 10;
            this.timeDigits[4] = ((int)(this.remainingMs % 1000L)) / 100;
            this.timeDigits[5] = ((int)(this.remainingMs % 1000 % 100)) / 10;
        } catch (final Exception err) {
			err.printStackTrace();
		}
    }
    
    
    Image upImage;
    Image downImage;
    Image picImage;
	
	
	protected final void paint( final Graphics g )
	{
        // Clears the whole screen in whatever colour the Graphics currently holds.
        g.fillRect(0, 0, getWidth(), getHeight());          		
        g.drawImage(picImage, 0, 55, Graphics.TOP | Graphics.LEFT);        
        
        g.drawImage(upImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // Bottom anchor puts the lower edge of this image at y = 220.
        g.drawImage(downImage, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
        
        g.setColor(0x000000);		
		// processAlpha true blends the 0x99 alpha from the constructor over the picture.
		g.drawRGB(bgPixels, 0, 150, 16, 59, 150, 110, true); 	      
        g.setColor( 230, 230, 230);       
        // Two outlines, 2 px apart, frame the translucent panel.
        g.drawRoundRect(13, 59, 152, 110, 20, 20);	       
        g.drawRoundRect(15, 61, 148, 106, 20, 20);
  
        // Picks label 43, 44 or 45 for data[26] = 1, 2 or 3.
        g.drawString(labels[43+SaveData.getInstance().data[26]-1], 
        				getWidth() / 2, 63, Graphics.HCENTER | Graphics.TOP);
	        
        g.drawString(labels[20] + " " + SaveData.getInstance().data[26],
		    				(getWidth() / 2) - 55 - 10+3, 79, Graphics.LEFT | Graphics.TOP);
		    g.drawString(labels[21] + " " + SaveData.getInstance().data[7],
		    				(getWidth() / 2) - 2 + 5+3, 79, Graphics.LEFT | Graphics.TOP);
        g.drawString(labels[35] + ":",(getWidth() / 2) - 55 - 10+3, 99, Graphics.LEFT | Graphics.TOP);      	                      
        g.drawString("" + timeDigits[0] + timeDigits[1] + ":" +
                    timeDigits[2] + timeDigits[3] + ":" +
                    timeDigits[4] + timeDigits[5],
                    getWidth() / 2, 114, Graphics.HCENTER | Graphics.TOP);
       
        if (blinkOn) {
        	g.setColor(0,0,0);
        	blinkOn = false;
        } else {
        	g.setColor(200, 200, 200);
        	blinkOn = true;
        }
        
        g.drawString(labels[36], (getWidth() / 2) - 55 - 10+3, 130, Graphics.LEFT | Graphics.TOP);    
        
        g.setColor(0xffffff);       
        // The bar grows 15 px per loading step, e.g. 5 steps give 75 px.
        g.fillRect(25, 150, Rally.getInstance().loadingSteps*15, 10);
        g.setColor(0x000000);       
        g.drawRect(25, 150, Rally.getInstance().loadingSteps*15, 10);
             
        this.uiTicks++;
        // frameCount is raised only after this check, so the switch can come at the earliest on
        // the second paint.
        if(Rally.getInstance().loaded && this.frameCount >=1) openRace();
        
        this.frameCount++;
	}    
	
    /**
     * Switches the display to the game canvas through the Rally singleton.
     */
    private static void openRace() {
    	Rally.getInstance().startRace();
	}
}

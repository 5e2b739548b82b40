/*
 * Shows a full-screen car chooser that cycles through five cars with a slide animation and starts
 * a race with the chosen car if it is unlocked. The constructor loads every image and the
 * localized text table once. keyPressed records the target car in newselect and starts the
 * animation; each later paint moves the picture 8 pixels. At the far end of the slide, paint
 * copies newselect into select, and the picture then slides back. Lock state is read from
 * SaveData, and the launch and title-screen requests go through the Rally singleton.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarSelectCanvas extends Canvas {

	/**
	 * Indexed by select; slot k holds the picture loaded from car(5,3,1,4,2)[k].png, with a
	 * matching preview in carpreviews.
	 */
	Image[] pictures;
	Image lockPic, topbarPic, botbarPic;
	/**
	 * Horizontal offset of the car picture during the animation, from 0 to 176 in steps of 8.
	 */
	int slide = 0;
	/**
	 * The car currently shown and acted on by the select key; it changes only at the turnaround
	 * point of the animation.
	 */
	int select = 0;
	
	/**
	 * Target car chosen by the arrow keys, kept within 0..4 by wrapping.
	 */
	int newselect;
	/**
	 * True while the picture slides out (slide rising), false while it slides back in.
	 */
	boolean inout = true;
	boolean anim = false;
	boolean left = false;
	boolean right = false;

	Image[] carpreviews;
    
    /**
     * Filled with '_'-separated text entries by loadGFX; paint uses entries 22 and 23 as the
     * bottom bar labels.
     */
    String[] str = new String[100];
    
    StringBuffer sb;
    InputStream is;
    byte[] b;
    
	/**
	 * Loading errors are only printed, so any image that failed to load stays null and paint will
	 * fail on it.
	 */
	public CarSelectCanvas() {
		super();
		setFullScreenMode(true);
		try {
			loadGFX();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadGFX() throws Exception{
		try{
			//load car picture
			pictures = new Image[5];
			carpreviews = new Image[5];

			lockPic = Image.createImage("/res/lock.png");	
			botbarPic =  Image.createImage("/res/menu_down.png");
			// these images are decoded starting 100 bytes into the resource data
			is = getClass().getResourceAsStream("/res/menu_up.png");
			// The buffer is sized from available() and filled by one read, so the whole resource
			// is expected in a single call.
			b = new byte[is.available()];
			is.read(b);
			topbarPic =  Image.createImage(b, 100, b.length - 100);				
			is = getClass().getResourceAsStream("/res/car5.png");
			b = new byte[is.available()];
			is.read(b);
			pictures[0] = Image.createImage(b, 100, b.length - 100);			
			is = getClass().getResourceAsStream("/res/car3.png");
			b = new byte[is.available()];
			is.read(b);
			pictures[1] = Image.createImage(b, 100, b.length - 100);			
			is = getClass().getResourceAsStream("/res/car1.png");
			b = new byte[is.available()];
			is.read(b);
			pictures[2] = Image.createImage(b, 100, b.length - 100);			
			is = getClass().getResourceAsStream("/res/car4.png");
			b = new byte[is.available()];
			is.read(b);
			pictures[3] = Image.createImage(b, 100, b.length - 100);			
			is = getClass().getResourceAsStream("/res/car2.png");
			b = new byte[is.available()];
			is.read(b);
			pictures[4] = Image.createImage(b, 100, b.length - 100);			
			carpreviews[0] = Image.createImage("/res/c1.png");
			carpreviews[1] = Image.createImage("/res/c2.png");
			carpreviews[2] = Image.createImage("/res/c3.png");
			carpreviews[3] = Image.createImage("/res/c4.png");
			carpreviews[4] = Image.createImage("/res/c5.png");
			is = getClass().getResourceAsStream("/text"+Rally.getInstance().languageCodes[Rally.getInstance().languageIndex]+".txt");
			b = new byte[is.available()];
		    is.read(b);
		    sb = new StringBuffer(new String(b, "UTF-8"));
		    // cursor3 marks the start of the current entry and cursor scans ahead; both start at
		    // 1, so the first character of the text is never part of any entry.
		    int cursor = 1;
		    int cursor2 = 0;
		    int cursor3 = 1;
		    str[cursor2] = "" + sb.charAt(cursor);
		    str[1] = "";
		    str[2] = "";
		    str[3] = "";
		    str[4] = "";
		    str[5] = "";
		    str[6] = "";
		    str[7] = "";
		    str[8] = "";
		    str[9] = "";
		    str[10] = "";
		    str[11] = "";
		    str[12] = "";
		    str[13] = "";
		    str[14] = "";
		    str[15] = "";
		    str[16] = "";
		    str[17] = "";
		    str[18] = "";
		    str[19] = "";
		    str[22] = "";
		    str[23] = "";
		    str[24] = "";
		    str[25] = "";
		    str[26] = "";
		    str[27] = "";
		    str[28] = "";
		    str[29] = "";
		    str[30] = "";
		    str[31] = "";
		    str[32] = "";
		    str[33] = "";
		    str[34] = "";
		    // split the text into '_'-separated entries
		    while((cursor != sb.length()) && (cursor2 != 35)) {
		    	// Stops at the next '_' or at the last character, whichever comes first.
		    	while((sb.charAt(cursor) != '_') && (cursor != sb.length() - 1)) {
					cursor++;		    		    		
		    	}
		    	// The entry is the range cursor3 up to but not including cursor, so the separator
		    	// itself is dropped.
		    	char[] c = new char[cursor - cursor3];
		    	sb.getChars(cursor3, cursor, c, 0);
  		    	str[cursor2] = new String(c);
		    	cursor2++;
				cursor++;
				cursor3 = cursor;
		    }
		    
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected final void paint(Graphics g) {
		g.setColor(123, 122, 117);
		g.fillRect(0, 0, getWidth(), getHeight());
		// During animation the lock labels are not drawn; only the sliding car and highlighted
		// arrows are.
		if(anim) {
			if(inout) {
				// 176 / 8 = 22 frames out and 22 frames back for one car change.
				if(slide < 176) {
					slide += 8;
					g.drawImage(pictures[select], slide, 55, Graphics.TOP | Graphics.LEFT);
					// The preview rises as the car slides: at slide 88 it sits at y = 70 -
					// 5544/176 = 39, and at slide 176 at y = 7.
					g.drawImage(carpreviews[select], 10, 70 - (slide * 63)/176, Graphics.TOP | Graphics.LEFT );					
				}else{
					inout = false;
					select = newselect;
				}
			}else{
				if(slide > 0) {
					slide -= 8;
					g.drawImage(pictures[select], slide, 55, Graphics.TOP | Graphics.LEFT);
					g.drawImage(carpreviews[select], 10, 70 - (slide * 63)/176, Graphics.TOP | Graphics.LEFT );
				}else {
					// Resetting inout and anim here re-enables the arrow keys, which are ignored
					// while anim is true.
					inout = true;
					anim = false;
					g.drawImage(pictures[select], 0, 55, Graphics.TOP | Graphics.LEFT);
					g.drawImage(carpreviews[select], 10, 70, Graphics.TOP | Graphics.LEFT );
                 }
			}
			g.setColor(255, 255, 255);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			// The arrow matching the last direction pressed is drawn in yellow.
			if(left)
			{
				g.setColor(255, 255, 0);
				g.drawString("<-", 20, (getHeight()/2) + 60, Graphics.TOP | Graphics.HCENTER);
				g.setColor(255, 255, 255);
				g.drawString("->", getWidth() - 20, (getHeight()/2) + 60, Graphics.TOP | Graphics.HCENTER);
			}
			if(right)
			{
				g.setColor(255, 255, 255);
				g.drawString("<-", 20, (getHeight()/2) + 60, Graphics.TOP | Graphics.HCENTER);
				g.setColor(255, 255, 0);
				g.drawString("->", getWidth() - 20, (getHeight()/2) + 60, Graphics.TOP | Graphics.HCENTER);
			}
		}else{			
			g.drawImage(pictures[select], 0, 55, Graphics.TOP | Graphics.LEFT);
			g.drawImage(carpreviews[select], 10, 70, Graphics.TOP | Graphics.LEFT );
			// Each car's lock flag sits at SaveData index carIndex + 2, for example select 0 uses
			// carIndex 4 and checks data[6]; 0 means locked.
			if((select == 0) && (SaveData.getInstance().data[6] == 0))
			{
				g.setColor(0, 0, 0);
				g.drawString("LOCKED", getWidth()/2 + 1, (getHeight()/2) + 2 + 20, Graphics.TOP | Graphics.HCENTER);
				g.setColor(255, 255, 255);
				g.drawString("LOCKED", getWidth()/2, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(lockPic, getWidth()/2 - 40, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
			}
			if((select == 1) && (SaveData.getInstance().data[4] == 0))
			{
				g.setColor(0, 0, 0);
				g.drawString("LOCKED", getWidth()/2 + 1, (getHeight()/2) + 2 + 20, Graphics.TOP | Graphics.HCENTER);
				g.setColor(255, 255, 255);
				g.drawString("LOCKED", getWidth()/2, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(lockPic, getWidth()/2 - 40, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
			}
			if((select == 2) && (SaveData.getInstance().data[2] == 0))
			{
				g.setColor(0, 0, 0);
				g.drawString("LOCKED", getWidth()/2 + 1, (getHeight()/2) + 2 + 20, Graphics.TOP | Graphics.HCENTER);
				g.setColor(255, 255, 255);
				g.drawString("LOCKED", getWidth()/2, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(lockPic, getWidth()/2 - 40, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
			}
			if((select == 3) && (SaveData.getInstance().data[5] == 0))
			{
				g.setColor(0, 0, 0);
				g.drawString("LOCKED", getWidth()/2 + 1, (getHeight()/2) + 2 + 20, Graphics.TOP | Graphics.HCENTER);
				g.setColor(255, 255, 255);
				g.drawString("LOCKED", getWidth()/2, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(lockPic, getWidth()/2 - 40, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
			}
			if((select == 4) && (SaveData.getInstance().data[3] == 0))
			{
				g.setColor(0, 0, 0);
				g.drawString("LOCKED", getWidth()/2 + 1, (getHeight()/2) + 2 + 20, Graphics.TOP | Graphics.HCENTER);
				g.setColor(255, 255, 255);
				g.drawString("LOCKED", getWidth()/2, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(lockPic, getWidth()/2 - 40, (getHeight()/2) + 20, Graphics.TOP | Graphics.HCENTER);
			}
			g.setColor(255, 255, 255);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.drawString("<-", 20, (getHeight()/2) + 60, Graphics.TOP | Graphics.HCENTER);
			g.drawString("->", getWidth() - 20, (getHeight()/2) + 60, Graphics.TOP | Graphics.HCENTER);
			
		}
		// The bars are drawn last so they cover the top and bottom of the car pictures.
		g.drawImage(topbarPic, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(botbarPic, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.setColor(255, 255, 255);
			// Labels come from the parsed text table, so they are empty if the file has fewer than
			// 24 entries.
			g.drawString(str[22], 38, 220, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(str[23], 138, 220, Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(255, 0, 0);
		g.setColor(0, 0, 0);
		System.currentTimeMillis();
	}


	public final void keyReleased(int keyCode) {

	}

	/**
	 * Arrow keys are accepted only when no animation runs; select and back are handled at any
	 * time.
	 */
	public final void keyPressed(int keyCode) {
		//right
		if(((keyCode == -62) || (keyCode == Canvas.KEY_NUM6) || (keyCode == -4)) && !anim)
		{
			// Wraps around: pressing right on car 4 goes to car 0, and left on car 0 goes to car
			// 4.
			if(newselect < 4)
				newselect++;
			else
				newselect = 0;
			anim = true;
			right = true;
		    left = false;
		}
		//left
		if(((keyCode == -61) || (keyCode == Canvas.KEY_NUM4) || (keyCode == -3)) && !anim)
		{
			if(newselect > 0)
				newselect--;
			else
				newselect = 4;
			anim = true;
			right = false;
			left = true;
		}
		//select
		if(((keyCode == -26) || (keyCode == KEY_NUM5) || (keyCode == -5) || (keyCode == -7)))
		{
			// Starts loading only when the flag is exactly 1, so a locked car does nothing;
			// carIndex is the number in the car image's file name minus one.
			if((select == 0) && (SaveData.getInstance().data[6] == 1))
			{
				Rally.getInstance().carIndex = 4;
				Rally.getInstance().showLoadingScreen();
			}
			if((select == 1) && (SaveData.getInstance().data[4] == 1))
			{
				Rally.getInstance().carIndex = 2;
				Rally.getInstance().showLoadingScreen();
			}
			if((select == 2) && (SaveData.getInstance().data[2] == 1))
			{
				Rally.getInstance().carIndex = 0;
				Rally.getInstance().showLoadingScreen();
			}
			if((select == 3) && (SaveData.getInstance().data[5] == 1))
			{
				Rally.getInstance().carIndex = 3;
				Rally.getInstance().showLoadingScreen();
			}
			if((select == 4) && (SaveData.getInstance().data[3] == 1))
			{
				Rally.getInstance().carIndex = 1;
				Rally.getInstance().showLoadingScreen();
			}
		}
		//back
		if(keyCode == -6)
		{		
			Rally.getInstance().showTitleScreen();					
		}
	}
}

/*
 * Implements the front-end menu as a full-screen MIDP canvas. The constructor restores the player
 * name and first-run flag from SaveData, consumes one-shot flags on the Rally singleton (results
 * pending, return to career or main menu, career won), and loads images and the localised string
 * table. Screens are modelled by boolean flags plus one index field per screen: keyPressed moves
 * the indices and flips the flags, and paint reads the same flags to choose what to draw. Every
 * label is an index into texts, which is filled by splitting a per-language text resource on '_'.
 * Choices leave the canvas by writing into Rally (language, music, assists, lap count, series) and
 * SaveData, or by calling Rally's screen-switching methods.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
	
	 // controls how much the menu will go down 
	 int yOffset = 12;
	 // indices for all the stuff in the menu
	 int subMenuIndex, soundIndex, languageIndex, mainIndex, settingsIndex, nameCursor, difficultyIndex, upgradeIndex, slotIndex, resultsPage, scrollPos;
	 // used for enabling the name input functionality
	 boolean enteringName;
	 // helptext / scrolling
	 boolean helpScrolling;
	 // should the race results be shown
	 boolean showResults;
	 // set while the save data has not been initialised yet
	 boolean firstRun = true;
	 /**
	  * lockImage marks locked slots on the first-run page; goldImage and silverImage are the
	  * medals shown for place 0 and place 1 on the results page.
	  */
	 Image menuUpImage, menuDownImage, menuPicImage, goldImage, silverImage, lockImage;
	 /**
	  * Replaced in the constructor by the three name chars from save data; keyPressed rebuilds it
	  * from nameChars after each letter change.
	  */
	 String name = "nnm"; 
	 // if the alternative main page should be shown
	 boolean closingPage;
	 /**
	  * String table parsed from the language file. Parsing fills at most slots 0 to 113, and paint
	  * reads them by fixed index.
	  */
	 String [] texts = new String[150];
	 /**
	  * Scratch for the three name letters, shared by the constructor, paint and keyPressed; each
	  * copy from name overwrites it.
	  */
	 char [] nameChars = new char[3];
	 /**
	  * ARGB pixels of the 150x110 panel shadow, built once in loadResources and drawn on every
	  * paint.
	  */
	 int [] shadowPixels;
	 
	 /**
	  * Holds the decoded language file while it is split into texts.
	  */
	 StringBuffer textBuffer;
	 /**
	  * Temporary copy of name, used only to fill nameChars.
	  */
	 StringBuffer nameBuffer;
	// menu states
	 boolean languageMenu = true;
	 /**
	  * Screen flags. paint gives precedence to languageMenu, then soundMenu, then subMenu; only
	  * when all three are false are careerMenu, settingsMenu and upgradeMenu tested, each on its
	  * own.
	  */
	 boolean soundMenu = false;
	 boolean subMenu = false;
	 boolean careerMenu = false;
	 boolean settingsMenu = false;
	 boolean upgradeMenu = false;
	 /**
	  * Within the career screen, mainPage selects its first page; the constructor sets it true
	  * even when starting on the language screen.
	  */
	 boolean mainPage = false;
	 /**
	  * Scratch stream and byte array, reused for every resource read.
	  */
	 InputStream	resourceStream;
	 byte							[]				resourceBytes;
	 
     /**
      * Order matters here: flags are first set for the common path, loadResources may then switch
      * to the sub menu if returnToMainMenu was set, and the returnToCareer check afterwards
      * overrides that by forcing the career screen with subMenu cleared.
      */
     public  MenuCanvas() {
         setFullScreenMode( true );
         // showResults takes the pending flag here and again below, where the flag is also cleared
         // on Rally so the results show once per race.
         showResults = Rally.getInstance().resultsPending;
         // A zero in save byte 27 marks the first run. The byte is set to 1 only in memory here;
         // it is persisted only when a later path calls saveState.
         if(SaveData.getInstance().data[27] == 0){
      	   firstRun = true;
      	   SaveData.getInstance().data[27] = 1;
         }else{
      	   firstRun = false;
         }
         	// Save bytes 29 to 31 hold the three name letters, each cast straight to a char. The
         	// name editor only produces 'a' to 'z', which fit in a byte unchanged.
         	nameChars[0] = (char) SaveData.getInstance().data[29];
         	nameChars[1] = (char) SaveData.getInstance().data[30];
         	nameChars[2] = (char) SaveData.getInstance().data[31];
         	name = new String(nameChars);
         languageMenu = true;
         mainPage = true;
         // Coming back from a race into the career skips the language screen and the career's main
         // page.
         if(Rally.getInstance().returnToCareer == true){
        	 careerMenu = true;
        	 languageMenu =  false;
        	 mainPage = false;
         }
         if(Rally.getInstance().resultsPending){
        	 showResults = true;
        	 Rally.getInstance().resultsPending = false;
         }
         // Any failure while loading is printed and the canvas is still built, with only the
         // fields loaded before the failure set.
         try {
    		 loadResources();
    	 } catch( Exception e ) {
    		 e.printStackTrace();
    	 }
 
    	 // mainPage is set again after loading, so the returnToCareer check that follows must stay
    	 // after it to turn it back off.
    	 mainPage = true;
 		 if(Rally.getInstance().returnToCareer == true){
	       	 careerMenu = true;
	       	 languageMenu =  false;
	       	 mainPage = false;
	       	 subMenu = false;
	     }
 		 // careerWon is read once and cleared, so the closing page shows only on the first menu
 		 // built after the win.
 		 closingPage = Rally.getInstance().careerWon;                             // if the closing page should be displayed
 		 Rally.getInstance().careerWon = false;
     }

			   /**
			    * Reloads the string table for Rally's current language. It is called when a
			    * language is chosen, because loadResources parsed the table with the language
			    * index Rally held at construction.
			    */
			   private void loadText() throws Exception {
				  	 try{	  
				   	// The resource name is '/text' plus the code Rally.languageCodes gives for
				   	// Rally.languageIndex, plus '.txt'. A missing resource gives a null stream,
				   	// and the resulting exception is caught below before texts is touched.
				   	resourceStream = getClass().getResourceAsStream("/text" + Rally.getInstance().languageCodes[Rally.getInstance().languageIndex] + ".txt");
			  		// The buffer is sized by available() and filled with a single read, then
			  		// decoded as UTF-8.
			  		resourceBytes = new byte[ resourceStream.available() ];
			  		resourceStream.read( resourceBytes );
				  	textBuffer = new StringBuffer(new String(resourceBytes,"UTF-8"));
				  	int charCount = 1; 
				  	int tempEnd = charCount;
				  	int tempStart = charCount ;   
				  	int textsIndex  = 0; 
				  	// Slot 0 starts as the single character at index 1 and is overwritten by the
				  	// first parsed entry. Slots 1 to 19 and 22 to 113 become empty strings, so an
				  	// entry the file lacks draws as blank instead of passing null to drawString.
				  	// Slots 20 and 21 are not pre-filled and are not drawn by paint.
				  	texts[textsIndex] = "" + textBuffer.charAt(1);
				  	texts[1] = "";
				  	texts[2] = "";
				  	texts[3] = "";
				  	texts[4] = "";
				  	texts[5] = "";
				  	texts[6] = "";
				  	texts[7] = "";
				  	texts[8] = "";
				  	texts[9] = "";
				  	texts[10] = "";
				  	texts[11] = "";
				  	texts[12] = "";
				  	texts[13] = "";
				  	texts[14] = "";
				  	texts[15] = "";
				  	texts[16] = "";
				  	texts[17] = "";
				  	texts[18] = "";
				  	texts[19] = "";
				  	texts[22] = "";		  
				  	texts[23] = "";		  
				  	texts[24] = "";	  
				  	texts[25] = "";	  
				  	texts[26] = "";	  
				  	texts[27] = "";	  
				  	texts[28] = "";	  
				  	texts[29] = "";	  
				  	texts[30] = "";	  
				  	texts[31] = "";	  
				  	texts[32] = "";	  
				  	texts[33] = "";
				  	texts[34] = "";
				  	texts[35] = "";
				  	texts[36] = "";
				  	texts[37] = "";
				  	texts[38] = "";
				  	texts[39] = "";
				  	texts[40] = "";
				  	texts[41] = "";
				  	texts[42] = "";
				  	texts[43] = "";
				  	texts[44] = "";
				  	texts[45] = "";
				  	texts[46] = "";
				  	texts[47] = "";
				  	texts[48] = "";
				  	texts[49] = "";
				  	texts[50] = "";
				  	texts[51] = "";
				  	texts[52] = "";
				  	texts[53] = "";
				  	texts[54] = "";
				  	texts[55] = "";
				  	texts[56] = "";
				  	texts[57] = "";
				  	texts[58] = "";
				  	texts[59] = "";
				  	texts[60] = "";
				  	texts[61] = "";
				  	texts[62] = "";
				  	texts[63] = "";
				  	texts[64] = "";
				  	texts[65] = "";
				  	texts[66] = "";
				  	texts[67] = "";
				  	texts[68] = "";
				  	texts[69] = "";
				  	texts[70] = "";
				  	texts[71] = "";
				  	texts[72] = "";
				  	texts[73] = "";
				  	texts[74] = "";
				  	texts[75] = "";
				  	texts[76] = "";
				  	texts[77] = "";
				  	texts[78] = "";
				  	texts[79] = "";
				  	texts[80] = "";
				  	texts[81] = "";
				  	texts[82] = "";
				  	texts[83] = "";
				  	texts[84] = "";
				  	texts[85] = "";
				  	texts[86] = "";
				  	texts[87] = "";
				  	texts[88] = "";
				  	texts[89] = "";
				  	texts[90] = "";
				  	texts[91] = "";
				  	texts[92] = "";
				  	texts[93] = "";
				  	texts[94] = "";
				  	texts[95] = "";
				  	texts[96] = "";
				  	texts[97] = "";
				  	texts[98] = "";
				  	texts[99] = "";
				  	texts[100] = "";
				  	texts[101] = "";
				  	texts[102] = "";
				  	texts[103] = "";
				  	texts[104] = "";
				  	texts[105] = "";
				  	texts[106] = "";
				  	texts[107] = "";
				  	texts[108] = "";
				  	texts[109] = "";
				  	texts[110] = "";
				  	texts[111] = "";
				  	texts[112] = "";
				  	texts[113] = "";
				  	// texts are separated by '_'
				  	while((charCount != textBuffer.length()) && (textsIndex !=114)){
				  		// Scanning starts at index 1, so the character at index 0 never belongs to
				  		// any entry. Each pass advances charCount to the next '_' or to the last
				  		// character, copies [tempStart, charCount) into the next slot, then steps
				  		// past the separator. Example: for "#Play_Quit_" (length 11), the first
				  		// pass stops at 5 and stores "Play", the second stops at 10 and stores
				  		// "Quit", and charCount becomes 11, which ends the loop.
				  		while((textBuffer.charAt(charCount) != '_') && (charCount != textBuffer.length()-1) ){
				  			charCount++;
				  		}
				  		char [] buff = new char[charCount - tempStart];
					  	textBuffer.getChars(tempStart, charCount, buff, 0);
				  		texts[textsIndex] = new String(buff);
				  		// The outer loop also ends once textsIndex reaches 114, so extra entries
				  		// in the file are ignored.
				  		textsIndex++;
				  		charCount++;
				  		tempEnd = charCount;
				  		tempStart = tempEnd; 
				  	}
				}catch(Exception e){
					 e.printStackTrace();
				}
		 }
		 

	 
	 
     /**
      * Runs once from the constructor. It applies the returnToMainMenu shortcut, loads the images,
      * parses the string table the same way loadText does, and builds the panel shadow. Everything
      * sits in one try, so an exception stops every later load.
      */
     private void loadResources() throws Exception {
    	 // Returning to the main menu from elsewhere lands on the sub menu instead of the language
    	 // screen; the flag is consumed here.
    	 if (Rally.getInstance().returnToMainMenu == true){
    		 languageMenu = false;
    		 subMenu = true;
    		 Rally.getInstance().returnToMainMenu = false;
    	 }
    	 try {
    		 // lock.png and menu_down.png are decoded straight from their resource paths. The
    		 // other images are read into memory and decoded starting 100 bytes in, so the first
    		 // 100 bytes of those resources are not passed to createImage.
    		 lockImage = Image.createImage("/res/lock.png");
	    	   resourceStream = getClass().getResourceAsStream("/res/gold.png");
		    		resourceBytes = new byte[ resourceStream.available() ];
		    		resourceStream.read( resourceBytes );
			    	goldImage  = Image.createImage( resourceBytes, 100, resourceBytes.length-100 );	    		 
	        		resourceStream = getClass().getResourceAsStream("/res/silver.png");
	        		resourceBytes = new byte[ resourceStream.available() ];
	        		resourceStream.read( resourceBytes );
	        		silverImage = Image.createImage( resourceBytes, 100, resourceBytes.length-100 );
	        		resourceStream = getClass().getResourceAsStream("/res/bronze.png");
	        		resourceBytes = new byte[ resourceStream.available() ];
	        		resourceStream.read( resourceBytes );
	        		Image.createImage( resourceBytes, 100, resourceBytes.length-100 );
		   			// Same '_' split as loadText, using the language index Rally holds when this
		   			// canvas is constructed.
		   			resourceStream = getClass().getResourceAsStream("/text" + Rally.getInstance().languageCodes[Rally.getInstance().languageIndex] + ".txt");
			  		resourceBytes = new byte[ resourceStream.available() ];
			  		resourceStream.read( resourceBytes );
				  	textBuffer = new StringBuffer(new String(resourceBytes,"UTF-8"));
				  	int charCount = 1; 
				  	int tempEnd = charCount;
				  	int tempStart = charCount ;   
				  	int textsIndex  = 0; 
				  	texts[textsIndex] = "" + textBuffer.charAt(1);
				  	texts[1] = "";
				  	texts[2] = "";
				  	texts[3] = "";
				  	texts[4] = "";
				  	texts[5] = "";
				  	texts[6] = "";
				  	texts[7] = "";
				  	texts[8] = "";
				  	texts[9] = "";
				  	texts[10] = "";
				  	texts[11] = "";
				  	texts[12] = "";
				  	texts[13] = "";
				  	texts[14] = "";
				  	texts[15] = "";
				  	texts[16] = "";
				  	texts[17] = "";
				  	texts[18] = "";
				  	texts[19] = "";
				  	texts[22] = "";		  
				  	texts[23] = "";		  
				  	texts[24] = "";	  
				  	texts[25] = "";	  
				  	texts[26] = "";	  
				  	texts[27] = "";	  
				  	texts[28] = "";	  
				  	texts[29] = "";	  
				  	texts[30] = "";	  
				  	texts[31] = "";	  
				  	texts[32] = "";	  
				  	texts[33] = "";
				  	texts[34] = "";
				  	texts[35] = "";
				  	texts[36] = "";
				  	texts[37] = "";
				  	texts[38] = "";
				  	texts[39] = "";
				  	texts[40] = "";
				  	texts[41] = "";
				  	texts[42] = "";
				  	texts[43] = "";
				  	texts[44] = "";
				  	texts[45] = "";
				  	texts[46] = "";
				  	texts[47] = "";
				  	texts[48] = "";
				  	texts[49] = "";
				  	texts[50] = "";
				  	texts[51] = "";
				  	texts[52] = "";
				  	texts[53] = "";
				  	texts[54] = "";
				  	texts[55] = "";
				  	texts[56] = "";
				  	texts[57] = "";
				  	texts[58] = "";
				  	texts[59] = "";
				  	texts[60] = "";
				  	texts[61] = "";
				  	texts[62] = "";
				  	texts[63] = "";
				  	texts[64] = "";
				  	texts[65] = "";
				  	texts[66] = "";
				  	texts[67] = "";
				  	texts[68] = "";
				  	texts[69] = "";
				  	texts[70] = "";
				  	texts[71] = "";
				  	texts[72] = "";
				  	texts[73] = "";
				  	texts[74] = "";
				  	texts[75] = "";
				  	texts[76] = "";
				  	texts[77] = "";
				  	texts[78] = "";
				  	texts[79] = "";
				  	texts[80] = "";
				  	texts[81] = "";
				  	texts[82] = "";
				  	texts[83] = "";
				  	texts[84] = "";
				  	texts[85] = "";
				  	texts[86] = "";
				  	texts[87] = "";
				  	texts[88] = "";
				  	texts[89] = "";
				  	texts[90] = "";
				  	texts[91] = "";
				  	texts[92] = "";
				  	texts[93] = "";
				  	texts[94] = "";
				  	texts[95] = "";
				  	texts[96] = "";
				  	texts[97] = "";
				  	texts[98] = "";
				  	texts[99] = "";
				  	texts[100] = "";
				  	texts[101] = "";
				  	texts[102] = "";
				  	texts[103] = "";
				  	texts[104] = "";
				  	texts[105] = "";
				  	texts[106] = "";
				  	texts[107] = "";
				  	texts[108] = "";
				  	texts[109] = "";
				  	texts[110] = "";
				  	texts[111] = "";
				  	texts[112] = "";
				  	texts[113] = "";
				  	// texts are separated by '_'
				  	while((charCount != textBuffer.length()) && (textsIndex !=114)){
				  		while((textBuffer.charAt(charCount) != '_') && (charCount != textBuffer.length()-1) ){
				  			charCount++;
				  		}
				  		char [] buff = new char[charCount - tempStart];
					  	textBuffer.getChars(tempStart, charCount, buff, 0);
				  		texts[textsIndex] = new String(buff);
				  		textsIndex++;
				  		charCount++;
				  		tempEnd = charCount;
				  		tempStart = tempEnd;
				  	}
	  
	  resourceStream = getClass().getResourceAsStream("/res/menu_pic.png");
    		resourceBytes = new byte[ resourceStream.available() ];
    		resourceStream.read( resourceBytes );
    		menuPicImage = Image.createImage( resourceBytes, 100, resourceBytes.length-100 );
    		resourceStream = getClass().getResourceAsStream("/res/menu_up.png");
    		resourceBytes = new byte[ resourceStream.available() ];
    		resourceStream.read( resourceBytes );
    		menuUpImage = Image.createImage( resourceBytes, 100, resourceBytes.length-100 );
    		menuDownImage = Image.createImage("/res/menu_down.png");
    	       // The shadow is drawn once into a 150x110 mutable image as a black rounded
    	       // rectangle with 20-pixel corner arcs. It is then copied out as ARGB pixels for
    	       // drawRGB in paint.
    	       Image shadowIm = Image.createImage(150, 110);
    	        Graphics shadG = shadowIm.getGraphics();
    	        shadG.setColor( 0, 0, 0 );
    	        shadG.fillRoundRect( 0,   0,   150, 110, 20, 20 );
    	        shadowPixels = new int[shadowIm.getWidth() * shadowIm.getHeight()];
    	        // Mutable images are fully opaque, so every pixel comes back with alpha 0xFF:
    	        // black inside the rectangle, white in the cut-off corners.
    	        shadowIm.getRGB(shadowPixels, 0, shadowIm.getWidth(), 0, 0, shadowIm.getWidth(), shadowIm.getHeight());
			     // make the shadow semi-transparent
			     for (int i = 0; i < shadowIm.getWidth()*shadowIm.getHeight(); i++) {
	 	         // ANDing with 0x99aaaaaa caps alpha at 0x99 (153 of 255, about 60% opaque) and
	 	         // masks the colour bits. Black 0xFF000000 becomes 0x99000000, and a white corner
	 	         // 0xFFFFFFFF becomes 0x99aaaaaa, a translucent grey.
	 	         shadowPixels[i] = (shadowPixels[i] & 0x99aaaaaa);
			     }
    	}catch(Exception e){
			 e.printStackTrace();
		}
	 }
 	  	
	  /**
	   * Draws a fixed frame first: background, header and footer images, the translucent shadow
	   * and a double border around the panel. It then draws one of the language, sound or sub menu
	   * screens if its flag is set; otherwise it draws the career, settings and upgrade screens,
	   * each when its own flag is set. Coordinates are fixed pixels; only horizontal centring uses
	   * getWidth, and the panel contents sit yOffset lower.
	   */
	  protected final void paint( Graphics g ) {
		  g.setColor( 90, 90, 90 );
		  g.fillRect(  0, 0, getWidth(), getHeight() );
		  g.drawImage(menuPicImage, 0, 55, Graphics.TOP | Graphics.LEFT);
		  g.drawImage(menuUpImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		  // menu_down is anchored by its bottom edge at y 220, the same baseline the footer labels
		  // use at the end.
		  g.drawImage(menuDownImage, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
		  g.setColor (0, 0, 0);
  		  // processAlpha is true, so the 0x99 alpha blends the shadow with what is beneath it; it
  		  // sits 3 px right of the outer border at x 13.
  		  g.drawRGB(shadowPixels, 0, 150, 16, 59 + yOffset,  150, 110, true);
		  g.setColor( 230, 230, 230 );
		  // Two nested outlines 2 px apart frame the panel: the outer one is 152x110, the inner
		  // one 148x106.
		  g.drawRoundRect( 13, 59 + yOffset, 152, 110, 20, 20 );
		  g.drawRoundRect( 15, 61 + yOffset, 148, 106, 20, 20 );
		 
 	    if(languageMenu){
		 g.setColor( 255, 255, 255 );
		 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		 g.drawString("Language", getWidth()/2 - 40 + 10, 62+ yOffset, Graphics.TOP | Graphics.LEFT);
		 
		 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		 // Rows are 12 px apart from y 78. Their order must match Rally.languageCodes, since
		 // select copies languageIndex to Rally.languageIndex, which loadText uses to pick the
		 // file.
		 g.drawString("English", getWidth()/2 - 40 + 10, 78 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString("Russian", getWidth()/2 - 40 + 10, 90 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString("Italian", getWidth()/2 - 40 + 10, 102+ yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString("Deutsch", getWidth()/2 - 40 + 10, 114+ yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString("French", getWidth()/2 - 40 + 10, 126 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString("Czech", getWidth()/2 - 40 + 10, 138 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString("Spanish", getWidth()/2 - 40 + 10, 150 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.setColor( 255, 0, 0 );
		 // The cursor y works out to 78 + 12*languageIndex + yOffset, lining up with the rows; for
		 // languageIndex 2 it is 102 + yOffset, the Italian row.
		 g.drawString( ">", getWidth()/2 - 50 + 10, 90 + 12*languageIndex - 9 - 3 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.setColor( 255, 255, 255 );
	}else if(soundMenu){
		 g.setColor( 255, 255, 255 );
		 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		 g.drawString( texts[5], getWidth()/2, 65 + yOffset, Graphics.TOP | Graphics.HCENTER);
		 g.drawString( texts[6], getWidth()/2 - 40, 85 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString( texts[7], getWidth()/2 - 40, 105 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.setColor( 255, 0, 0 );
		 // 94 + 20*soundIndex - 9 gives 85 or 105, the rows of texts[6] and texts[7].
		 g.drawString( ">", getWidth()/2 - 50, 94 + 20*soundIndex - 9 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.setColor( 255, 255, 255 );
	}
	else if(subMenu){
		 g.setColor( 100, 100, 100 );
		 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		 // The grey heading at the top left is drawn without yOffset, over the header image and
		 // outside the panel.
		 g.drawString(texts[8], 3, 36, Graphics.TOP | Graphics.LEFT );
		 g.setColor( 255, 255, 255 );
		 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		 g.drawString( texts[0], getWidth()/2 - 40 + 3, 65 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString( texts[1], getWidth()/2 - 40 + 3, 85 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString( texts[2], getWidth()/2 - 40 + 3, 105 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString( texts[3], getWidth()/2 - 40 + 3, 125 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.drawString( texts[4], getWidth()/2 - 40 + 3, 145 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.setColor( 255, 0, 0 );
		 // Five rows at 20 px steps from y 65. The cursor formula reduces to 65 + 20*subMenuIndex,
		 // so subMenuIndex must stay in 0 to 4, as keyPressed keeps it.
		 g.drawString( ">", getWidth()/2 - 50 + 3, 74 + 20 * subMenuIndex - 9 + yOffset, Graphics.TOP | Graphics.LEFT);
		 g.setColor( 255, 255, 255 );
	}
	else{
		// Career sub-pages are chosen by precedence: main page, name entry, results, slot choice
		// on first run, then the series overview.
		if(careerMenu){
				if(mainPage){
					 g.setColor( 100, 100, 100 );
					 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
					 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					 g.drawString(texts[0], 4, 35, Graphics.TOP | Graphics.LEFT );
					 g.setColor( 255, 255, 255 );
					 g.drawString( texts[9], getWidth()/2 - 40, 65 + yOffset, Graphics.TOP | Graphics.LEFT);
					 g.drawString( texts[10], getWidth()/2 - 40, 85 + yOffset, Graphics.TOP | Graphics.LEFT);
					 g.setColor( 255, 0, 0 );
					 g.drawString( ">", getWidth()/2 - 50, 74 + 20 * mainIndex - 9 + yOffset, Graphics.TOP | Graphics.LEFT);
					 g.setColor( 255, 255, 255 );	

				} else if(enteringName){
				  	// nameChars is refreshed from name on every paint so the letters drawn are the
				  	// current edit; name needs at least 3 characters or getChars throws.
				  	nameBuffer = new StringBuffer(name);
				  	nameBuffer.getChars(0, 3, nameChars, 0);
						 g.setColor( 255, 255, 255 );
						 // Asterisks above and below mark the letter at nameCursor, moving 9 px
						 // per position from getWidth()/2 - 13.
						 g.drawString( "*", getWidth()/2 - 13 + 9*nameCursor, 106 + yOffset, Graphics.TOP | Graphics.LEFT);	
						 g.drawString( "*", getWidth()/2 - 13 + 9*nameCursor, 85 + yOffset, Graphics.TOP | Graphics.LEFT);	
						 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
						 g.drawString(texts[46], getWidth()/2 , 65 + yOffset, Graphics.TOP | Graphics.HCENTER);
						 g.drawString(new String(nameChars,0,1), getWidth()/2 - 10 , 95 + yOffset, Graphics.TOP | Graphics.HCENTER);			
						 g.drawString(new String(nameChars,1,1), getWidth()/2 , 95 + yOffset, Graphics.TOP | Graphics.HCENTER);	
						 g.drawString(new String(nameChars,2,1), getWidth()/2 + 10, 95 + yOffset, Graphics.TOP | Graphics.HCENTER);	
						 g.setColor( 100, 100, 100 );
						 g.drawString(texts[11], 4, 36, Graphics.TOP | Graphics.LEFT );
						 g.setColor( 255, 255, 255 );
						 g.drawString(texts[24], getWidth()/2 , 130 + yOffset, Graphics.TOP | Graphics.HCENTER);
						 g.drawString(texts[25], getWidth()/2 , 145 + yOffset, Graphics.TOP | Graphics.HCENTER);
					} else if(showResults){
						if(!closingPage){
							if(resultsPage == 0){
								 g.drawString(texts[37], getWidth()/2 , 63 + yOffset, Graphics.TOP | Graphics.HCENTER);
								 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
								 // place indexes texts from 39, so place 0 uses texts[39]. Only
								 // place 0 and place 1 get a medal image.
								 g.drawString(texts[38] + " " + texts[39 + Rally.getInstance().place] , getWidth()/2 , 77 + yOffset, Graphics.TOP | Graphics.HCENTER);
								 if(Rally.getInstance().place == 0){
									 g.drawImage(goldImage, getWidth()/2 , 90 + yOffset, Graphics.TOP | Graphics.HCENTER);									 
								 }
								 if(Rally.getInstance().place == 1){
									 g.drawImage(silverImage, getWidth()/2 , 90 + yOffset, Graphics.TOP | Graphics.HCENTER);								 
								 }
							}else if(!Rally.getInstance().gameOver){
								g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
								g.drawString(texts[47], getWidth()/2 , 75 + yOffset, Graphics.TOP | Graphics.HCENTER);
								g.drawString(texts[48], getWidth()/2 , 95 + yOffset, Graphics.TOP | Graphics.HCENTER);
								g.drawString(texts[49], getWidth()/2 , 115 + yOffset, Graphics.TOP | Graphics.HCENTER);
							}else{
								g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
								 g.drawString("Game over", getWidth()/2 , 75 + yOffset, Graphics.TOP | Graphics.HCENTER);
							}
							
								
						} else{
							// With closingPage set, the five lines texts[53] to texts[57] replace
							// both results pages.
							g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));	
							g.drawString(texts[53], getWidth()/2 , 65 + yOffset, Graphics.TOP | Graphics.HCENTER);
							g.drawString(texts[54], getWidth()/2 , 85 + yOffset, Graphics.TOP | Graphics.HCENTER);							
							g.drawString(texts[55], getWidth()/2 , 105 + yOffset, Graphics.TOP | Graphics.HCENTER);							
							g.drawString(texts[56], getWidth()/2 , 125 + yOffset, Graphics.TOP | Graphics.HCENTER);
							g.drawString(texts[57], getWidth()/2 , 145 + yOffset, Graphics.TOP | Graphics.HCENTER);							
						}
					} else {
						// First-run slot choice: three rows 25 px apart from y 90.
						if(firstRun){
							g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
							g.drawString(texts[42], getWidth()/2 , 65 + yOffset, Graphics.TOP | Graphics.HCENTER);
							g.drawString(texts[43], getWidth()/2 - 40 - 18 + 5 + 15, 90 + yOffset, Graphics.TOP | Graphics.LEFT);
							g.drawString(texts[44], getWidth()/2 - 40 - 18 + 5 + 15, 115 + yOffset, Graphics.TOP | Graphics.LEFT);
							g.drawString(texts[45], getWidth()/2 - 40 - 18 + 5 + 15, 140 + yOffset, Graphics.TOP | Graphics.LEFT);
							// Save byte 28 counts unlocked rows. Row k (0 to 2) gets a lock while
							// the byte is below k+1, so a value of 1 leaves rows two and three
							// locked, and 3 or more unlocks all of them.
							if(SaveData.getInstance().data[28] < 1){
								g.drawImage(lockImage, 20, 90 + yOffset, Graphics.TOP | Graphics.LEFT);
							}
							if(SaveData.getInstance().data[28] < 2){								
								g.drawImage(lockImage, 20, 115 + yOffset, Graphics.TOP | Graphics.LEFT);
							}
							if(SaveData.getInstance().data[28] < 3){
								g.drawImage(lockImage, 20, 140 + yOffset, Graphics.TOP | Graphics.LEFT);
							}
							g.setColor( 255, 0, 0 );
							// Cursor y is 90 + 25*slotIndex, matching the rows.
							g.drawString( ">", getWidth()/2 - 60 , 90 + 25 * slotIndex + yOffset, Graphics.TOP | Graphics.LEFT);
							g.setColor( 255, 255, 255 );
							
						} else{
							g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
							// Save byte 26 holds the chosen series (1 to 3, written on slot
							// select) and picks which three strings are listed. Any other value
							// shows only the heading with the number.
							g.drawString(texts[26] +  " " + SaveData.getInstance().data[26], getWidth()/2 - 40 - 3, 65 + yOffset, Graphics.TOP | Graphics.LEFT);
							if(SaveData.getInstance().data[26] == 1){
							g.drawString("1." + texts[27] , getWidth()/2 - 40 - 3, 85 + yOffset, Graphics.TOP | Graphics.LEFT);
							g.drawString("2." + texts[28], getWidth()/2 - 40 - 3, 105 + yOffset, Graphics.TOP | Graphics.LEFT);
							g.drawString("3." + texts[29], getWidth()/2 - 40 - 3, 125 + yOffset, Graphics.TOP | Graphics.LEFT);
 							}							
							if(SaveData.getInstance().data[26] == 2){
							g.drawString("1." + texts[108] , getWidth()/2 - 40 - 3, 85 + yOffset, Graphics.TOP | Graphics.LEFT);
							g.drawString("2." + texts[109], getWidth()/2 - 40 - 3, 105 + yOffset, Graphics.TOP | Graphics.LEFT);
							g.drawString("3." + texts[110], getWidth()/2 - 40 - 3, 125 + yOffset, Graphics.TOP | Graphics.LEFT);
							}
							if(SaveData.getInstance().data[26] == 3){
							g.drawString("1." + texts[111] , getWidth()/2 - 40 - 3, 85 + yOffset, Graphics.TOP | Graphics.LEFT);
							g.drawString("2." + texts[112], getWidth()/2 - 40 - 3, 105 + yOffset, Graphics.TOP | Graphics.LEFT);
							g.drawString("3." + texts[113], getWidth()/2 - 40 - 3, 125 + yOffset, Graphics.TOP | Graphics.LEFT);
							}							
							
						}
					}
		 }
		// settingsMenu is tested after careerMenu with a plain if rather than else, so both
		// screens would draw if both flags were set.
		if(settingsMenu){
			if(!helpScrolling){
			 g.setColor( 100, 100, 100 );
			 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			 g.drawString(texts[2], 4, 34, Graphics.TOP | Graphics.LEFT );
			 g.setColor( 255, 255, 255 );
			 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			 // difficultyIndex 0 to 2 picks texts[16] to texts[18] as the label shown after
			 // texts[15].
			 g.drawString( texts[15] + " " + texts[16 + difficultyIndex], getWidth()/2 - 40 - 17, 65 + yOffset, Graphics.TOP | Graphics.LEFT);
			 
			 g.drawString( texts[30], getWidth()/2 - 40 - 15, 85 + yOffset, Graphics.TOP | Graphics.LEFT);
			 g.drawRect( getWidth()/2 - 40 - 17 + 99 - 17, 89 + yOffset, 20, 10);
			 // The bar box is 20 px wide and the fill is volume/5. Volume moves in steps of 20
			 // between 0 and 100, so the fill runs from 0 to 20 px; for example, volume 60 fills
			 // 12 px.
			 g.fillRect( getWidth()/2 - 40 - 17 + 99 - 17, 89 + yOffset, Rally.getInstance().volume/5, 10);
			 // vibrationMode 0 or 1 reuses the sound menu's texts[6] and texts[7] as its label.
			 g.drawString( texts[31] + ": " + texts[6 + Rally.getInstance().vibrationMode], getWidth()/2 - 40 - 15, 105 + yOffset, Graphics.TOP | Graphics.LEFT);
			 g.drawString( texts[32], getWidth()/2 - 40 - 15, 125 + yOffset, Graphics.TOP | Graphics.LEFT);
			 g.setColor( 255, 0, 0 );
			 // Cursor y is 65 + 20*settingsIndex for rows 0 to 3.
			 g.drawString( ">", getWidth()/2 - 67, 74 + 20 *settingsIndex - 9 + yOffset, Graphics.TOP | Graphics.LEFT);
			 g.setColor( 255, 255, 255 );
			}else{
				 g.setColor( 100, 100, 100 );
				 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				 g.drawString(texts[32], 4, 36, Graphics.TOP | Graphics.LEFT );
				 g.setColor( 255, 255, 255 );
				 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL)); 
				 for(int i = 0; i < 25; i++ ){
					 if( (74 + i*12 - 9 - 12 * scrollPos >=65) && (74 + i*12 - 9 - 12 * scrollPos<=149) ) {
						 g.drawString( texts[83 + i], getWidth()/2 - 53, 74 + i*12 - 9 - 12 * scrollPos + yOffset, Graphics.TOP | Graphics.LEFT);
					 }
				 }
			}
	 }
		if(upgradeMenu){
			 g.setColor( 100, 100, 100 );
			 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			 g.drawString(texts[3], 4, 34, Graphics.TOP | Graphics.LEFT );
			 g.setColor( 255, 255, 255 );
			 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
			 // Same eight-line window over texts[64] to texts[82], scrolled by upgradeIndex, so
			 // line upgradeIndex is always the top visible line.
			 for(int i = 0; i < 19; i++ ){
				 if( (74 + i*12 - 9 - 12 * upgradeIndex >= 65) && ((74 + i*12 - 9 - 12 * upgradeIndex <=149))) {
				 g.drawString( texts[64 + i], getWidth()/2 - 53, 74 + i*12 - 9 - 12 * upgradeIndex + yOffset, Graphics.TOP | Graphics.LEFT);
				 }
			 }		 
		 }
	}
		 // The footer labels texts[22] and texts[23] are drawn on every screen, centred at x 38
		 // and x 138.
		 g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		 g.setColor( 255, 255, 255 );
		 g.drawString( texts[22], 38, 220, Graphics.BOTTOM | Graphics.HCENTER);
		 g.drawString( texts[23], 138, 220, Graphics.BOTTOM | Graphics.HCENTER);
		 g.setColor( 255, 0, 0 );
		 g.setColor( 0, 0, 0 );
		 System.currentTimeMillis();
	 }
	 
	 
	 /**
	  * Key releases are ignored; all handling is in keyPressed.
	  */
	 public final void keyReleased(int key){
	 
	 }

	 /**
	  * Each key group (right, down, up, left, select, back) is a separate if, tested in that
	  * order. Inside a group the career, settings and upgrade branches are separate ifs too, so
	  * one press updates every screen whose flag is set. Indices wrap on most menus but clamp on
	  * the name cursor, the letters, the help scroll and the upgrade list.
	  */
	 public final void keyPressed(int key) {
		 // right
		 if(((key == -62) || (key == KEY_NUM6) || (key==-4)) &&  (languageMenu == false)  && (soundMenu == false) && (subMenu == false) ){
			 // Right moves the name cursor on any career page except the main page, capped at 2
			 // without wrapping; the cursor is only visible while entering a name.
			 if(careerMenu){
				 if(!mainPage){
					 if(nameCursor < 2){
						 nameCursor++;
					 } 
				 }
			 }
			 if(settingsMenu){
				 // Row 0 cycles difficulty 0, 1, 2, 0.
				 if(settingsIndex == 0){
					 if(difficultyIndex < 2){
						 difficultyIndex++;
					 } else {
						 difficultyIndex = 0;
					 }
				 }
				 // Row 1 raises volume by 20 only while music is enabled and volume is at most 80,
				 // so it tops out at 100. The new level is pushed to Rally's volume control at
				 // once.
				 if(settingsIndex == 1 && Rally.getInstance().musicEnabled == true && Rally.getInstance().volume <= 80){Rally.getInstance().volume+=20;Rally.getInstance().volumeControl.setLevel( Rally.getInstance().volume );}
				 if(settingsIndex == 2){
					 // Row 2 flips vibrationMode between 0 and 1; any other value also becomes 0.
					 if(Rally.getInstance().vibrationMode == 0){
						 Rally.getInstance().vibrationMode = 1;
					 }else {
						 Rally.getInstance().vibrationMode = 0;
					 }
				 }
			 }		 
		 }
		 // down
		 if(key == -60 || (key == KEY_NUM8) || (key==-2)){
			 // Language index wraps over 0 to 6, the seven names drawn.
			 if(languageMenu){
				 if(languageIndex < 6){languageIndex++;}else{languageIndex = 0;} 			 
			 }else if( soundMenu ){
				 if(soundIndex < 1){soundIndex++;}else{soundIndex = 0;} 				 
			 }else if( subMenu ){
				 if(subMenuIndex < 4){
					 subMenuIndex++;
				 } else {
					 subMenuIndex = 0;
				 } 
			 } else {
				 if(careerMenu){
					 if(mainPage){
						 if(mainIndex < 1){
							 mainIndex++;
						 } else{
							 mainIndex = 0;
						 }
					 
					 } else{
						// On the first-run page, slotIndex wraps below save byte 26; with byte 26
						// equal to 3 it cycles 0, 1, 2. This check and the name and results checks
						// below are not exclusive.
						if(firstRun){
							 if(slotIndex < SaveData.getInstance().data[26] - 1){
								 slotIndex++;
							 } else{
								 slotIndex = 0;
							 }
						}
						 // Down moves the letter at nameCursor forward one character, stopping at
						 // 'z'. name is rebuilt so paint and the next key see the change.
						 if(enteringName){
							  	nameBuffer = new StringBuffer(name);
							  	nameBuffer.getChars(0, 3, nameChars, 0);
							  	if(nameChars[nameCursor] < 'z'){
							  		nameChars[nameCursor]++;
							  	}
							  	name = new String(nameChars);
						 }
						 // Down or up toggles between the two results pages.
						 if(showResults){
							 if(resultsPage == 0){
								 resultsPage = 1;
							 }else{
								 resultsPage = 0;
							 }
						 }
					 }
					 
				 }
				 if(settingsMenu){
					 if(helpScrolling){
						 // Help scroll clamps at 25; otherwise the settings cursor wraps over rows
						 // 0 to 3.
						 if(scrollPos < 25){scrollPos++;}
					 } else if( settingsIndex < 3){
						 settingsIndex++;
					 } else{
						 settingsIndex = 0;
					 }
				 }
				 if(upgradeMenu){
					 // upgradeIndex clamps at 19, with no wrap.
					 if(upgradeIndex < 19){
						 upgradeIndex++;
					} 
				 }
			 }
		 }
		 // up
		 if(key == -59 || (key == KEY_NUM2) || (key==-1) ){
			 if(languageMenu){
				 // Up mirrors down, wrapping to the last entry (6, 1, 4) from 0.
				 if(languageIndex > 0){languageIndex--;}else{languageIndex = 6;} 
			 }else if( soundMenu ){
				 if(soundIndex > 0){soundIndex--;}else{soundIndex = 1;} 
			 }else if( subMenu ){
				 if(subMenuIndex > 0){
					 subMenuIndex--;
				 } else {
					 subMenuIndex = 4;
				 } 
			 } else {
				 if(careerMenu){
					 if(mainPage){
						 if(mainIndex > 0){
							 mainIndex--;
						 } else{
							 mainIndex = 1;
						 }
					 
					 }  else{
						 if(firstRun){
							 if(slotIndex > 0){
								 slotIndex--;
							 } else{
								 // Wrapping up from slot 0 goes to save byte 26 minus 1.
								 slotIndex = SaveData.getInstance().data[26] - 1;
							 }
						 }
						 if(enteringName){
							  	nameBuffer = new StringBuffer(name);
							  	nameBuffer.getChars(0, 3, nameChars, 0);
							  	// Up moves the letter back one character, stopping at 'a'.
							  	if(nameChars[nameCursor] > 'a'){
							  		nameChars[nameCursor]--;
							  	}
							  	name = new String(nameChars);
						 }
						 if(showResults){
							 if(resultsPage == 0){
								 resultsPage = 1;
							 }else{
								 resultsPage = 0;
							 }
						 }
					 }
				 }
				 if(settingsMenu){
					 if(helpScrolling){
						 if(scrollPos > 0){scrollPos--;}
					 } else if( settingsIndex > 0){
						 settingsIndex--;
					 } else{
						 settingsIndex = 3;
					 }
				 }
				 if(upgradeMenu){
					 if(upgradeIndex > 0){
						 upgradeIndex--;
					}
				 }
			 }
		 }
		 // left
		 if(((key == -61) || (key == KEY_NUM4) || (key==-3)) && languageMenu == false  && soundMenu == false && subMenu == false ){
			 if(careerMenu){
				 if(!mainPage){
				 // Left moves the name cursor back, stopping at 0.
				 if(nameCursor > 0){
					 nameCursor--;
				 }  
				 }
			 }
			 if(settingsMenu){
				 if(settingsIndex == 0){
					 // Row 0 cycles difficulty 2, 1, 0, 2.
					 if(difficultyIndex > 0){
						 difficultyIndex--;
					 } else {
						 difficultyIndex = 2;
					 }
				 }
				 // Row 1 lowers volume by 20 when it is at least 20 and music is on, bottoming out
				 // at 0.
				 if(settingsIndex == 1 && Rally.getInstance().musicEnabled == true && Rally.getInstance().volume >= 20){Rally.getInstance().volume-=20;Rally.getInstance().volumeControl.setLevel( Rally.getInstance().volume );}
				 // Row 2 flips vibration exactly as right does, so left and right have the same
				 // effect there.
				 if(settingsIndex == 2){
					 if(Rally.getInstance().vibrationMode == 0){
						 Rally.getInstance().vibrationMode = 1;
					 }else {
						 Rally.getInstance().vibrationMode = 0;
					 }
				 }
			 }	
		 }
		 // select
		 if(key == -26 || (key==KEY_NUM5) || (key == -5) || (key == -7)){
			 // Choosing a language moves to the sound screen and reloads texts, so the sound
			 // screen's labels come from the chosen language file.
			 if(languageMenu){
				 languageMenu = false;
				 soundMenu = true;
				 // The up and down keys keep languageIndex in 0 to 6, so this copy always happens.
				 if(languageIndex < 7){Rally.getInstance().languageIndex = languageIndex;}
				 try{
					 loadText();
				 }catch (Exception e){
					 e.printStackTrace();
				 }
			 }else if( soundMenu ){
				 soundMenu = false;
				 subMenu = true;
				 // Entry 0 turns music on; entry 1 leaves musicEnabled as it was, and menu music
				 // then starts only if it is on.
				 if(soundIndex == 0){
					 Rally.getInstance().musicEnabled = true;
				 }
				 if(Rally.getInstance().musicEnabled){
					 Rally.getInstance().playMenuMusic();
				 }
			 }else if(subMenu){
				 // Each sub menu entry opens its screen; entry 1 starts a quick race with car 0,
				 // entry 4 exits, and subMenu is cleared afterwards in every case.
				 if(subMenuIndex == 0){
					 careerMenu = true;
				 }
		    	if(subMenuIndex == 1){
		    		Rally.getInstance().quickRace = true;
		    		Rally.getInstance().carIndex = 0;
					Rally.getInstance().showLoadingScreen();
		    	}
		    	if(subMenuIndex == 2){
		    		settingsMenu = true;
		    	}
		    	if(subMenuIndex == 3){
		    		upgradeMenu = true;
		    	}
		    	if(subMenuIndex == 4){
		    		Rally.exitGame();
		    	}
				 subMenu = false;
			 }
			 else
			 {
				if(careerMenu){
					if(mainPage){
						// Entry 0 starts a new career. Save bytes from index 2 on are reset to
						// their defaults and saved, then the first-run flag in byte 27 is read
						// again, so the slot choice follows name entry when that byte's default is
						// 0.
						if(mainIndex == 0){
							mainPage = false;
							enteringName = true;
							 // reset the save data to its defaults
							 for (int i = 2; i < SaveData.getInstance().data.length; i++){
								 SaveData.getInstance().data[i] = (byte) SaveData.getInstance().defaults[i];
							 }
							 SaveData.getInstance().saveState();
					         // As in the constructor, byte 27 is set to 1 only in memory, after
					         // saveState has already run.
					         if(SaveData.getInstance().data[27] == 0){
					      	   firstRun = true;
					      	   SaveData.getInstance().data[27] = 1;
					         }else{
					      	   firstRun = false;
					         }	
					        closingPage = Rally.getInstance().careerWon;
					 		Rally.getInstance().careerWon = false;						
						}
						// Entry 1 continues the existing career, going straight to results, the
						// slot choice or the series overview.
						if(mainIndex == 1){
							mainPage = false;
							enteringName = false;
						}
					} else if(enteringName){
							// Confirming the name writes the three letters into save bytes 29 to
							// 31 and saves.
							enteringName = false;
							  SaveData.getInstance().data[29] = (byte) nameChars[0];
							  SaveData.getInstance().data[30] = (byte) nameChars[1];
							  SaveData.getInstance().data[31] = (byte) nameChars[2];
							  SaveData.getInstance().saveState();
						} else if(showResults){
							 showResults = false;
						}else if(firstRun){
							// Slot 0, 1 or 2 stores series 1, 2 or 3 in save byte 26, which the
							// series overview and slot wrapping read; it is not saved here.
							firstRun = false;
							if(slotIndex == 0){
								SaveData.getInstance().data[26] = 1;
							}	
							if(slotIndex == 1){
								SaveData.getInstance().data[26] = 2;
							}	
							if(slotIndex == 2){
								SaveData.getInstance().data[26] = 3;
							}							
						}
					 else{
						 // Once every one-shot page is done, select hands over to the car
						 // selection screen.
						 Rally.getInstance().showCarSelectScreen();
					 }
				}
				if(settingsMenu){
					 // Select on rows 0 to 2 leaves settings and applies the difficulty: 0 sets
					 // all three assist flags, 1 sets only basicAssist, 2 sets none. Row 3 opens
					 // or closes the help text.
					 if(settingsIndex == 0 || settingsIndex == 1 || settingsIndex == 2){
						 settingsMenu = false;
						 subMenu = true;
						 if(difficultyIndex == 0){
							 Rally.getInstance().basicAssist = true;
							 Rally.getInstance().extraAssist = true;
							 Rally.getInstance().fullAssist = true;							 
						 } else if(difficultyIndex == 1){
							 Rally.getInstance().basicAssist = true;
							 Rally.getInstance().extraAssist = false;
							 Rally.getInstance().fullAssist = false;							 
						 } else if(difficultyIndex == 2){
							 Rally.getInstance().basicAssist = false;
							 Rally.getInstance().extraAssist = false;
							 Rally.getInstance().fullAssist = false;							 
						 }
					 }
					 if(settingsIndex == 3){
						 if(helpScrolling){
							 helpScrolling = false;
						 } else{
							 helpScrolling = true;
						 }
					 }
				}
				// Select in the upgrade list returns to the sub menu and applies upgradeIndex 0 to
				// 8 as a lap count (index mod 3, plus 1) and a series: 0-2 first, 3-5 second, 6-8
				// third. For example, index 4 gives lapCount 2 with secondSeries on and
				// thirdSeries off. Indices 9 and above change nothing.
				if(upgradeMenu){
					 upgradeMenu = false;
					 subMenu = true;
					 if(upgradeIndex < 6){Rally.getInstance().thirdSeries = false;}
					 if(upgradeIndex == 0){
						 Rally.getInstance().lapCount = 1;
						 Rally.getInstance().secondSeries = false;
					 }
					 if(upgradeIndex == 1){
						 Rally.getInstance().lapCount = 2;
						 Rally.getInstance().secondSeries = false;
					 }
					 if(upgradeIndex == 2){
						 Rally.getInstance().lapCount = 3;
						 Rally.getInstance().secondSeries = false;
					 }
					 if(upgradeIndex == 3){
						 Rally.getInstance().lapCount = 1;
						 Rally.getInstance().secondSeries = true;
					 }					 
					 if(upgradeIndex == 4){
						 Rally.getInstance().lapCount = 2;
						 Rally.getInstance().secondSeries = true;
					 }
					 if(upgradeIndex == 5){
						 Rally.getInstance().lapCount = 3;
						 Rally.getInstance().secondSeries = true;
					 }
					 if(upgradeIndex == 6){
						 Rally.getInstance().lapCount = 1;
						 Rally.getInstance().secondSeries = false;
						 Rally.getInstance().thirdSeries = true;
					 }					 
					 if(upgradeIndex == 7){
						 Rally.getInstance().lapCount = 2;
						 Rally.getInstance().secondSeries = false;
						 Rally.getInstance().thirdSeries = true;
					 }					 
					 if(upgradeIndex == 8){
						 Rally.getInstance().lapCount = 3;
						 Rally.getInstance().secondSeries = false;
						 Rally.getInstance().thirdSeries = true;
					 }
				}
			}
		 }
		 // '1' and '3' are the same codes as KEY_NUM1 and KEY_NUM3; on any screen they swap
		 // between in-game and menu music.
		 if(key == '1'){Rally.getInstance().stopMenuMusic(); Rally.getInstance().playIngameMusic();}
		 if(key == '3'){Rally.getInstance().stopIngameMusic();  Rally.getInstance().playMenuMusic();}
		 // Code -6 acts as back and is ignored on the language, sound and sub menus.
		 if (key == -6){
			 if(languageMenu){
				 return;
			 }
			 if(soundMenu){
				 return;
			 }
			 if(subMenu){
				 return;
			 }
			 if(careerMenu){
				// From the career main page, back returns to the sub menu.
				if(mainPage){
					careerMenu = false;
					subMenu = true;
				}else if(!Rally.getInstance().returnToCareer){
					if(!enteringName){
						 enteringName = true;
					 }else{
						 mainPage = true;
					 }
				} else {
					// After a race, back leaves the career for the sub menu and resets the page
					// flags so the next career visit starts on the main page; returnToCareer is
					// consumed.
					enteringName = true;
					careerMenu = false;
					subMenu = true;
					mainPage = true;
					Rally.getInstance().returnToCareer = false;
				}
			}
			// Back on settings rows 0 to 2 applies the difficulty exactly as select does. On row 3
			// it first closes the help text, and only a second press leaves settings.
			if(settingsMenu){
				 if(settingsIndex == 0 || settingsIndex == 1 || settingsIndex == 2){
					 settingsMenu = false;
					 subMenu = true;
					 if(difficultyIndex == 0){
						 Rally.getInstance().basicAssist = true;
						 Rally.getInstance().extraAssist = true;
						 Rally.getInstance().fullAssist = true;							 
					 } else if(difficultyIndex == 1){
						 Rally.getInstance().basicAssist = true;
						 Rally.getInstance().extraAssist = false;
						 Rally.getInstance().fullAssist = false;						 
					 } else if(difficultyIndex == 2){
						 Rally.getInstance().basicAssist = false;
						 Rally.getInstance().extraAssist = false;
						 Rally.getInstance().fullAssist = false;						 
					 }
				 }
				 if(settingsIndex == 3){
					 if(helpScrolling){
						 helpScrolling = false;
					 } else{
						 settingsMenu = false;
						 subMenu = true;
					 }
				 }
			}
			// Back from the upgrade list returns to the sub menu; only indices 0 and 1 set a lap
			// count (1 and 2), and the series flags are left alone.
			if(upgradeMenu){
				upgradeMenu = false;
				subMenu = true;
				 if(upgradeIndex == 0){
					 Rally.getInstance().lapCount = 1;
				 }
				 if(upgradeIndex == 1){
					 Rally.getInstance().lapCount = 2;
				 }
			}				
		 }
	 }

}

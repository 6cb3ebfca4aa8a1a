/*
 * Runs a full-screen game canvas that draws into an offscreen image and copies that image to the
 * display in paint. It also holds the soft-key labels, the table of UI strings and the key-state
 * array. The constructor and showNotify point the owning object's renderer.screenGraphics at the
 * offscreen buffer. drawText, drawMenuText and paint all draw through that graphics object, so it
 * must be set before they run. Key events pass through setKeyState into keyStates, indexed by game
 * action or by the two soft-key slots, and showNotify and hideNotify clear the array so keys can't
 * stay stuck across visibility changes.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas
{
    /**
     * Owning object; its renderer, sound, currentMode and gameState are read here, and its
     * renderer's graphics context is redirected to the offscreen buffer.
     */
    private findTrack game;

    // Array that holds key state information.
    public boolean keyStates[];

    /**
     * keyStates has keyCount+1 slots, but setKeyState only writes indices below keyCount. The soft
     * keys use slots 14 and 15, above the MIDP game-action constants (UP is 1, FIRE is 8, GAME_D
     * is 12), so they don't collide.
     */
    public static int keyCount = 16;
    public static int leftSoftKeyCode = 14;
    public static int rightSoftKeyCode = 15;

    /**
     * Cached from the canvas size in the constructor and static, so drawing code anywhere can read
     * them.
     */
    public static int screenWidth, screenHeight;
    public static int tick=0;
    
    /**
     * Grid of 8x8 glyphs, 13 per row starting at the space character; drawText shows one cell of
     * it at a time.
     */
    public static Image fontImage;
    public static Image logoImage;
    public static Image patchImage;
    public static Image arrowsImage;
    public static Image beatThisImage;
    
    public Image[] images;

    /**
     * Back buffer the size of the canvas; every drawing call in this class ends up here before
     * paint copies it out.
     */
    public Image offscreen;

    /**
     * Set to 1 by showNotify and hideNotify and cleared by the next paint.
     */
    public int firstFrame=0;

    public int menuPage=-1;

    /**
     * -1 means no mode has been set yet. Mode 0 is also the only mode in which setKeyState maps
     * digit keys to directions and fire.
     */
    public int softKeyMode=-1;

    /**
     * An empty label is not drawn by paint.
     */
    public String leftLabel = "";
    public String rightLabel = "";

    /**
     * Callers refer to entries by index, so inserting an entry shifts every later one. In
     * drawMenuText, '^' forces a line break ("^^" gives a blank line), and '~' at the start of a
     * line marks a heading.
     */
    public String texts[]={
    	
     /*00*/"Start Game",/*01*/"Help",/*02*/"High scores",/*03*/"Settings",/*04*/"About",/*05*/"Exit",
     /*06*/"~HELP^You are an office slacker having fun on the job. Compete in six different mini-games: chuck the ball accurately in a waste-paper basket, a chair race around the office corridors, play table golf of Lilliputian proportions, an all out paper-ball battle, a paper-ball field goal kick game and a fun filled game of balancing stack of files.^^~Action controls: ^~Wasteketball ^5/OK - Throw ^~chair racing ^2/Up - Increase speed ^8/Down - Decrease speed ^4/Left - Turn left ^6/Right - Turn right ^5/OK - nitro boost ^~putt putt golf ^4/Left - Aim left^6/Right - Aim right^5/OK - power select/Play the shot ^~Paper War ^4/Left - aim left^6/Right - aim right^5/OK - Shoot  ^~Field Goal kick ^5/OK (first tap) - Select angle. ^5/OK (second tap) - Select height. ^5/OK (third tap) - Select power. ^~stack o files ^4/Left - Move left ^6/Right - Move right^^Right soft key - Pause",
     /*07*/"~ABOUT ^Office Games v1.1.8 ^December, 2005 ^Acme Soft Ltd. (c) Acme Soft Ltd. 2005 Developed by Northwind Works. ^All Rights Reserved. ^ support@acmesoft.example ^ www.acmesoft.example",
     /*08*/"Are you sure?",/*09*/"Yes",                 /*10*/"No",                   	/*11*/"Game",               	/*12*/"Wasteketball",		/*13*/"chair racing",
     /*14*/"Putt putt golf",/*15*/"Paper War",			/*16*/"Field Goal Kick",     	/*17*/"Stack o files",      	/*18*/"Music", 				/*19*/"sfx",
     /*20*/"Reset High Scores",            			    /*21*/"Back",                 	/*22*/"Resume", 			/*23*/"Music",				/*24*/"sfx",
     /*25*/"Quit to menu",
     /*26*/"Judge the fan speed and chuck the ball in the waste paper bin at the right moment.",
     /*27*/"Striking the right balance between speed and stamina is the key to success You have 3 nitro boosts. Use them wisely!",
     /*28*/"Try to hole the ball in least number of strikes for a high score",
     /*29*/"Battle it out for total domination of the department bay!",
     /*30*/"Angle, power and pitch the ball just right to make it into the goal post.",
     /*31*/"Keep the stack of files balanced by controlling the sideways motion of the character.",
     /*32*/"Press 5 to select the proper pitch angle and chuck the ball",
     /*33*/"2/Up - Increase speed ^8/Down - Decrease speed ^4/Left - Turn left ^6/Right - Turn right ^5/OK - nitro boost",
     /*34*/"Press 4 to aim left ^Press 6 to aim right ^Press 5 to decide power",
     /*35*/"Press 4 to scroll through opponents to the right ^Press 6 to scroll through opponents to the left Press ^5 to shoot",
     /*36*/"Press 5 to select the proper angle ^Press 5 to select height ^Press 5 to select the power",
     /*37*/"Press 4/left to move left ^Press 6/right to move right",
     /*38*/"Leader Board",/*39*/"name",			/*40*/"rank",				/*41*/"score",  			/*42*/"distance",  				/*43*/"kills",
     /*44*/"points",      /*45*/"retry",			/*46*/"High score!",		/*47*/"goals", /*48*/"Track 1",				/*49*/"Track 2",
     /*50*/"Circuit 1",   /*51*/"Circuit 2",		/*52*/"Select",			/*53*/"Back", /*54*/"Menu",				/*55*/"OK",
     
     /*56*/"Nice wheels... think you can handle them?",
     /*57*/"Put the pedal to the metal!",
     /*58*/"Let's see what you've got, office fool!",
     /*59*/"Nice wheels... think you can handle them?",
     /*60*/"Did you pit-stop at the photocopier?",
     /*61*/"I see ya... a speck in my rear view!",
     /*62*/"You just ate dust... fool!",
     /*63*/"Even my granny can move faster than that!",
     /*64*/"Time to upgrade to slicks, loser!",
     /*65*/"That was simply craptacular!",
     /*66*/"You got lucky this time!",
     /*67*/"You really CAN handle your wheels!",
     /*68*/"Well, well... the office fool's got something to show after all!",
     /*69*/"That was some fine handlin'!",
    /*70*/"Rubbish!",
	/*71*/"Loser!",
	/*72*/"Try again Loser",
	/*73*/"Loser!",
	/*74*/"Loser!",
	/*75*/"Time to retire?",
	/*76*/"Think about playing another game seriously.",
	/*77*/"Bad day at the office?",
	/*78*/"Your game stinks!",
	/*79*/"Its good for 3 points",
	/*80*/"You're cruising",
	/*81*/"Great basket",
	/*82*/"Goal!",
	/*83*/"Right on target!",
	/*84*/"Its Good!",
	/*85*/"You missed!",
	/*86*/"You missed!",
	/*87*/"What are you aiming at!?",
	/*88*/"Your job's on the line",
	/*89*/"Easy..easy..",
	/*90*/"Steady my buddy",
	/*91*/"It's tipping...",
	/*92*/"Watch out!!",
	/*93*/"You win some, you lose some!",
	/*94*/"You need to work on that diet.",
	/*95*/"Get your coat, you are fired!",
	/*96*/"Get your coat, you are fired!",/*97*/"Get your coat, you are fired!",/*98*/"Get your coat, you are fired!",
	/*99*/ "meters",
	/*100*/"Want to play again?",
	/*101*/"male",
	/*102*/"female",
	/*103*/"Get ready for some action!",
	/*104*/"Prepare for battle. Enemy at the gates!",
	/*105*/"Hold on to your cigar!",
	/*106*/"Show yer face, office junior! Come outta hiding, you sneak!",
	/*107*/"BOSS!!",
	/*108*/"Incoming!!! Take cover!",/*109*/"Incoming!!! Take cover!",
	/*110*/"Arrgh! You... got...me...buddy!",/*111*/"Gotcha!!",/*112*/"You're history!",/*113*/"Your office career is over, loser!",
	/*114*/"You need more practice, soldier!",/*115*/"The enemy outgunned you badly.",/*116*/"The enemy outgunned you badly.",
	/*117*/"You're in the wrong job?",
	/*118*/"You should be in the army!",
	/*119*/"Mission accomplished! Good work, Lieutenant!",
	/*120*/"You should be in the army!",
	/*121*/"Putt",
	/*122*/"You gonna take forever to hole that ball!?",
	/*123*/"You'll never make Office Champion!",
	/*124*/"Can't handle the pressure?",
	/*125*/"Run for your lives, Tiger on the links!",
	/*126*/"You played like a pro!",
	/*127*/"Office junior can putt after all!",
	/*128*/"Continue ?",
	/*129*/"Keep the stack of files balanced by controlling the sideways motion of the character.",
	/*130*/"Select Character",
	/*131*/"Reset High Scores?"
    };

    /**
     * First wrapped line shown by drawMenuText, which clamps it into range each call; static so
     * input code can change it between draws.
     */
    public static int scrollOffset=0;

    /**
     * Working anchor and x position that drawMenuText overwrites for each line before calling
     * drawText.
     */
    public int textAnchor = Graphics.TOP | Graphics.LEFT;
    public int textX=10;
    
    /**
     * Glyph height of 8 plus a 4 px gap, the vertical step between wrapped lines.
     */
    public int lineHeight = 8 + 4;
    /**
     * Passed to drawText: 0 selects the glyph set five rows lower in the font image, 1 the top
     * set.
     */
    public int shadow = 0;

    /**
     * Size of one glyph cell; drawText advances exactly charWidth per character.
     */
    public static int charWidth = 8;
    public static int charHeight = 8;
    

    public GameScreen(findTrack mainclass)
    {
    	game=mainclass;
    	
    	screenWidth = getWidth();
        screenHeight = getHeight();
        
        try {
			offscreen = Image.createImage(getWidth(), getHeight());
			// Everything drawn through renderer.screenGraphics lands in this buffer, and paint
			// copies it to the screen.
			game.renderer.screenGraphics = offscreen.getGraphics();
			// All three loads share one try block with the buffer creation, so an exception at any
			// step skips the steps after it and leaves those images null.
			fontImage = Image.createImage("/font.png");
			logoImage = Image.createImage("/iglogo.png");
			patchImage = Image.createImage("/patch.png");
		} catch (Exception e) {
			
		}
        
        // Sized 17 so any index below keyCount is valid.
        keyStates = new boolean[keyCount + 1];
    }

    public void showNotify()
    {
        // Drops any key states held from before the canvas was hidden, since their release events
        // may not have arrived.
        clearKeys();
       
        firstFrame = 1;
        
        // Restores the renderer's target to the back buffer before the repaint, so later drawing
        // goes where paint copies from.
        game.renderer.screenGraphics=offscreen.getGraphics();
        
        System.gc();
        repaint();
    }

    public void hideNotify()
    {
        // Sound effects are stopped only when a sound object exists; music is stopped
        // unconditionally.
        if (game.sound!=null) game.sound.stopAll();
        game.stopMusic();

        clearKeys();

        firstFrame=1;
    }

    public void setSoftKeyMode(int mode)
    {
        // Labels are only reset when a mode was already set; on the first call (mode -1) they keep
        // their current values.
        if (softKeyMode>-1)
        {
        leftLabel="";
        rightLabel="";
        clearSoftKeys();
        }

        // mode 0 is left soft key = 'Pause'
        if (mode == 0)
        {
            leftLabel="Pause";
            rightLabel="";
        }
        // mode 1 is right soft key='Select' (for menus)
        else if(mode == 1)
        {
            leftLabel="";
            rightLabel="Select";
        }
        // mode 2 is left soft key='Menu', right soft key='Select'
        else if(mode == 2)
        {
            leftLabel="Menu";
            rightLabel="Select";
        }
        else if(mode == 3)
        {
            // Mode 3 puts "Yes" in rightLabel and "No" in leftLabel; paint draws leftLabel at the
            // right edge and rightLabel at the left edge.
            rightLabel="Yes";
            leftLabel="No";
        }
        else if(mode == 4)
        {
            leftLabel="";
            rightLabel="Ok";
        }
        else if(mode == 5)
        {
            leftLabel="";
            rightLabel="Save";
        }
        else if(mode == 6)
        {
            leftLabel="Menu";
            rightLabel="";
        }
        
        // Stored through a byte cast, so only values from -128 to 127 survive unchanged. Any mode
        // other than 0 to 6 leaves the labels as they were after the reset above.
        softKeyMode = (byte) mode;
    }

    public void clearSoftKeys()
    {
        // Clear the labels
        leftLabel = "";
        // Only the labels are blanked; softKeyMode is unchanged, so digit-key mapping in
        // setKeyState keeps following it.
        rightLabel = "";

        if (softKeyMode == 0
                || softKeyMode == 1
                || softKeyMode == 2
                || softKeyMode == 3
                || softKeyMode == 4
                || softKeyMode == 5
                || softKeyMode == 6)
        {
        }
    }


    public void paint(Graphics g)
    {
    	// In chair mode with gameState 13, the whole buffer is cleared to black and only
    	// "Loading..." is shown, with no soft-key labels.
    	if (game.currentMode==game.MODE_CHAIR && game.gameState==13)
    	{
    		game.renderer.screenGraphics.setClip(0,0,screenWidth,screenHeight);
    		game.renderer.screenGraphics.setColor(0x000000);
    		game.renderer.screenGraphics.fillRect(0,0,screenWidth,screenHeight);
            // Centred with HCENTER: the 10-character string is shifted left by 5*8 = 40 px from
            // the screen midpoint.
            drawText("Loading...",screenWidth>>1,screenHeight>>1,Graphics.TOP|Graphics.HCENTER,0);
    	}
    	
       // Labels are drawn into the buffer itself, so they persist until the game redraws those
       // pixels.
       if (! ((game.currentMode==game.MODE_CHAIR && game.gameState==13)))
       {
        // Both labels go into the offscreen image through renderer.screenGraphics before the blit.
        // leftLabel is anchored at the right edge and rightLabel at the left edge, 10 px above the
        // bottom.
        if (leftLabel!="") drawText(leftLabel,getWidth()-2,getHeight()-12+2,Graphics.RIGHT|Graphics.TOP,0);
        if (rightLabel!="") drawText(rightLabel,2,getHeight()-12+2,Graphics.LEFT|Graphics.TOP,0);
       }
        // Resets the clip on the display graphics so the blit covers the whole canvas.
        g.setClip(0,0, screenWidth, screenHeight);
        g.drawImage(offscreen,0,0,Graphics.TOP|Graphics.LEFT);
        
        if (firstFrame==1) { firstFrame=0; }
    }

    /**
     * Word-wraps texts[i] to at most width pixels and records where each line ends in points. It
     * then draws totalShow+1 lines starting at scrollOffset, from vOffset+10 down in lineHeight
     * steps, and adds up and down arrows when there is more text than fits.
     */
    public void drawMenuText(int i,int width, int totalShow, int vOffset, int align)
    {
        char[] textarray = texts[i].toCharArray();
        int lineCount = -1;
        // Rough line estimate plus 50 spare entries for forced breaks; for example, 100 chars at
        // width 160 gives 100*8/160 + 50 = 55.
        int[] points = new int[(texts[i].length() * charWidth / width) + 50];
        int[] lengths = new int[points.length-1];
        // Starting at -1 lets each line's text begin at points[t]+1, so the first line starts at
        // index 0.
        points[0] = -1;
        int currentLineWidth = 0;
        for (int j=0 ; j<texts[i].length() ; j++)
        {
        	// Each non-separator character counts charWidth+1; a word ends at a space, at '^', or
        	// at the last character.
        	if (!(textarray[j]==0x20 || textarray[j]=='^')) currentLineWidth+=charWidth+1;
            if (j==texts[i].length()-1 || textarray[j]==0x20 || textarray[j]=='^')
            {
                // Append the word to the current line if it still fits, otherwise start a new line.
                if (lineCount>-1 && (lengths[lineCount]+currentLineWidth+8) <= width)
                {
                    // Adds a space's width. The fit test allows 8 px extra: a 120 px line plus a
                    // 30 px word gives 120+30+8 = 158 ≤ 160, so the word joins the line, which
                    // becomes 158.
                    lengths[lineCount]+=charWidth;
                }
                else
                {
                    lineCount++;
                }
                lengths[lineCount]+=currentLineWidth;
                // Exclusive end of the line just closed. For a separator this is its own index,
                // which the next line's start (points+1) then skips; for the last character it is
                // j+1 so that character is kept.
                points[lineCount+1] = (j==texts[i].length()-1) ? j+1 : j;
                currentLineWidth=0;
                
                // '^' forces a line break.
                if (textarray[j]=='^')
                {
                    textarray[j]=0x20;
                    // Advances to a fresh, empty line, whose start is the '^' position recorded
                    // just above.
                    lineCount++;
                }
            }
        }
       
        StringBuffer sb = new StringBuffer(0);
        // Clamps scrollOffset to 0..lineCount-totalShow. lineCount is the last line's index, so
        // with 13 lines (lineCount 12) and totalShow 8 the maximum is 4.
        if (scrollOffset<0) scrollOffset=0;
        if (lineCount>=totalShow)
        {
        	if (scrollOffset>=lineCount - totalShow) scrollOffset=lineCount-totalShow;
        }
        else scrollOffset=0;
        shadow=0;
        textAnchor=Graphics.LEFT|Graphics.TOP;
        // Inclusive bound, so totalShow+1 rows are drawn.
        for (int t=scrollOffset;t <= scrollOffset+totalShow; t++)
        {
            // Align -1 draws body text left at x=10 with shadow 1; the other two aligns keep
            // shadow 0.
            if (align==-1)
            {
                shadow=1;
                textAnchor = Graphics.TOP|Graphics.LEFT;
                textX=10;
            }
            if (align==(Graphics.TOP|Graphics.HCENTER))
            {
                textAnchor = Graphics.TOP | Graphics.HCENTER;
                textX=screenWidth>>1;
            }
            if (align==(Graphics.TOP|Graphics.LEFT))
            {
                textAnchor = Graphics.TOP|Graphics.LEFT;
                textX=10;
            }
            // Rows past the last wrapped line are skipped, leaving blank space.
            if (t>=lineCount+1 || t<=-1) continue;
            sb.setLength(0);
            // The substring runs between break points, so the separators themselves are never
            // drawn.
            sb.insert(0,texts[i].substring(points[t]+1,points[t+1]));
            // A leading '~' marks a centred heading line.
            if (sb.length()>0 && sb.charAt(0)=='~')
            {
                // Only align -1 strips the '~' and switches to a centred shadow-0 heading; with
                // the other aligns the '~' stays in the string and drawText renders it like any
                // other glyph.
                if (align==-1)
                {
                    sb = sb.deleteCharAt(0);
                    shadow=0;
                    textAnchor = Graphics.TOP | Graphics.HCENTER;
                    textX=screenWidth>>1;
                }
                if (align==(Graphics.TOP|Graphics.HCENTER))
                {
                    textAnchor = Graphics.TOP | Graphics.HCENTER;
                    textX=screenWidth>>1;
                }
                if (align==(Graphics.TOP|Graphics.LEFT))
                {
                    textAnchor = Graphics.TOP|Graphics.LEFT;
                    textX=10;
                }
            }
            
            // Row y = vOffset + (t - scrollOffset)*12 + 10, so the first visible row is always at
            // vOffset+10.
            drawText(sb.toString(),textX,vOffset+((t-scrollOffset)*lineHeight)+10,textAnchor, shadow);
        }
        width=getWidth()/2;
        //paint scrollbar
        if (lineCount>totalShow)
        {
        	// Arrows sit at fixed pixel positions around x 83, whatever the screen size. Each is
        	// five lines narrowing from 10 to 2 px: a down triangle at y 195-199 when more lines
        	// follow, and an up triangle at y 189-193 when scrolled.
        	game.renderer.screenGraphics.setClip(0,0,screenWidth,screenHeight);
        	game.renderer.screenGraphics.setColor(0xffffff);
            if (scrollOffset < lineCount-totalShow)
            {
                int zz=83;
                int yy=195;
                game.renderer.screenGraphics.drawLine(zz,yy,zz+9,yy);
                game.renderer.screenGraphics.drawLine(zz+1,yy+1,zz+1+7,yy+1);
                game.renderer.screenGraphics.drawLine(zz+2,yy+2,zz+2+5,yy+2);
                game.renderer.screenGraphics.drawLine(zz+3,yy+3,zz+3+3,yy+3);
                game.renderer.screenGraphics.drawLine(zz+4,yy+4,zz+4+1,yy+4);
            }
            if (scrollOffset > 0)
            {
                int zz=83;
                int yy=189;
                game.renderer.screenGraphics.drawLine(zz,yy+4,zz+9,yy+4);
                game.renderer.screenGraphics.drawLine(zz+1,yy+3,zz+1+7,yy+3);
                game.renderer.screenGraphics.drawLine(zz+2,yy+2,zz+2+5,yy+2);
                game.renderer.screenGraphics.drawLine(zz+3,yy+1,zz+3+3,yy+1);
                game.renderer.screenGraphics.drawLine(zz+4,yy,zz+4+1,yy);
            }
        }
    }

    /**
     * Draws text by clipping to one glyph cell per character and drawing the whole font image
     * offset so that the wanted glyph lands in the clip. Any align other than RIGHT|TOP or
     * TOP|HCENTER is drawn from x as given.
     */
    public final void drawText(String text,int x, int y, int align, int shadow)
    {
        // shadow 0 draws from the glyph set five rows further down the font image.
        int ty = (shadow == 0) ? charHeight * 5 : 0;

        // Cache length of string to draw.
        int length = text.length();

        // Correct x (horizontal) point according to alignment.
        if (align == (Graphics.RIGHT | Graphics.TOP))
        {
            x -= length * charWidth;
        }
        else if (align == (Graphics.TOP | Graphics.HCENTER))
        {
            // For odd lengths half a glyph is added: 5 chars shift x by 2*8+4 = 20, half of 40; 4
            // chars shift by 16.
            if (length % 2 == 0)
            {
                x -= length / 2 * charWidth;
            }
            else
            {
                x = x - length / 2 * charWidth - charWidth / 2;
            }
        }

        // Convert string to an array of char so that it can
        // be traversed quickly, and then draw each character.
        char[] strChars = text.toCharArray();
        int offset = 0;
        
        for (int i = 0; i < length; i++)
        {
            // Upper-casing means lowercase letters share the capital glyphs.
            char ch = Character.toUpperCase(strChars[i]);

            // Skip spaces and control characters.
            if (ch > 0x20)
            {
                // Glyphs are laid out 13 per row, starting at the space character.
            	game.renderer.screenGraphics.setClip(x+(i*charWidth)+offset,y,charWidth,charHeight);
            	// For 'A' (0x41), ch-0x20 = 33 gives column 7 and row 2, so the image is drawn at
            	// x+i*8-56 and y-ty-16. Skipped characters still use up a position, because x
            	// depends on i.
            	game.renderer.screenGraphics.drawImage(fontImage,x+(i*charWidth)-(((ch - 0x20)%13)*charWidth),y-ty-(((ch - 0x20)/13)*charHeight),Graphics.TOP|Graphics.LEFT);
            }
        }
    }
    
    /**
     * Returns null when reading raises an IOException, including an EOFException when the resource
     * holds fewer than count shorts.
     */
    public short[] loadShorts(String n, int count){
		 short[] data = null;
		 try{
			 DataInputStream ins = new DataInputStream(getClass().getResourceAsStream(n));
			 data = readShorts(ins, count);
			 ins.close();
		 }catch (IOException e){
		 }
		 return (data);
	}
         
    /**
     * Reads exactly count big-endian 16-bit values; an early end of stream throws EOFException.
     */
    public static short[] readShorts(DataInputStream ins, int count) throws IOException {
		 short[] data = new short[count];
		 
		 for(int i = 0; i < count; i++)
			 data[i] = ins.readShort();
		 return data;
	}

    private void setKeyState(int keyCode, boolean state)
    {
        // Stays 0 for star, pound and any digit outside mode 0, so those keys all write slot 0.
        int action = 0;

        // Digit, star and pound codes are character values, so they are tested before the raw
        // codes below and before getGameAction.
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND)
        {
            // Digit keys act as directions and fire only in soft key mode 0.
            if (softKeyMode == 0)
            {
                if (keyCode == KEY_NUM2) action = UP;
                if (keyCode == KEY_NUM4) action = LEFT;
                if (keyCode == KEY_NUM6) action = RIGHT;
                if (keyCode == KEY_NUM8) action = DOWN;
                if (keyCode == KEY_NUM5) action = FIRE;
            }
        }
        else if (keyCode == 2)
        {
            // Raw codes 2 and 5 are sent to the LEFT and RIGHT slots directly, matching the MIDP
            // values of those constants.
            action = LEFT;
        }
        else if (keyCode == 5)
        {
            action = RIGHT;
        }
        else if (keyCode == 22 || keyCode == -6)
        {
            // Codes -6 and 22 map to the right soft key, and -7 and 21 to the left.
            action = rightSoftKeyCode;
        }
        else if (keyCode == 21 || keyCode == -7)
        {
            action = leftSoftKeyCode;
        }
        else
        {
            // Codes with no game action give 0 and so also land in slot 0.
            action = getGameAction(keyCode);
        }
        
        // Only store the state if it's within the range
        // of our keyArray (to avoid indexOutOfBounds).
        if (action < keyCount)
        {
            keyStates[action] = state;
        }
    }

    public void clearKeys()
    {
        // Slot keyCount is never written by setKeyState, so clearing below keyCount resets every
        // slot in use.
        for (int i = 0; i < keyCount; i++)
        {
            keyStates[i] = false;
        }
    }

    public void keyPressed(int keyCode)
    {
        // Code -10 is ignored on press only; its release still goes through setKeyState and sets
        // slot 0 or its mapped slot to false.
        if (keyCode == -10)
        {
            return;
        }

        setKeyState(keyCode, true);
    }

    public void keyReleased(int keyCode)
    {
        setKeyState(keyCode, false);
    }
}

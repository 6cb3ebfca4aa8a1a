import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class findTrack extends MIDlet implements Runnable {
	
  ////////////////////////////// VARIABLES ////////////////////////////////
  
  // Declare
  public static int STATE_INTRO = 1;
  public static int DIR_RIGHT = 1;
  public static int DIR_UP = 3;
  public static int MAX_LIVES = 5;
  public static int currentMode = findTrack.DIR_DOWN;
  
  public byte[][] CROSS_TABLE = {{1, 3, 3}, {3, 1, 3}, {3, 3, 1}};
  public byte[][] DIAG_TABLE = {{1, 4, 4}, {4, 1, 4}, {4, 4, 1}};
  
  public MusicPlayer sound;
  public boolean dirty;

  // Global integers
  public int[][] grid;
  public int lastKey = -1;
  public int musicOn2 = 1;
  public int musicOn = 0;;
  public int hintsOn = 0;
  public int energy, difficulty;
  public final int viewportX;
  public int gameState;
  public int cursorY = 365 , cameraX2 = 110;
  public int bonus=0;
  public int editColumn = -1;
  public int cosFixed;
  public int blinkCounter;
  public int spareValue;
  
  // Declare boolean
  public boolean running = false;
  public boolean alive = true;
  public boolean paused = false;
  public boolean hit = false;

  // Declare arrays
  public int[] counters;
  public long[] frameTimes;
  public long[][] bestTimes;
  public int[][] currentTrack;
  public int[][][] frames;
  public int[][] dirOffsets;
  
  public int gameMode;
  public int aimMode;
  private static int offsetX;
  private static int offsetY;
  
  // String
  public String statusText;
  
  // Time
  public long startTime, endTime;
  
  // Game
  public ScrollingTileMap renderer = null;
  public int frameCount;
  public GameScreen screen; 
  public Random random;
  
  
  
  ////////////////////////////// GAME METHODS ////////////////////////////////
  
  // In-game menu; returns true when the player confirmed leaving
  public boolean playGame()
  {
    // Nothing to do in this mode unless gameState is 4
    if((currentMode == DIR_RIGHT && gameState != 4) && running)
        return false;      
    
    // When the screen is hidden, firstFrame is set so the next call while running opens the menu.
    if(!screen.isShown()) {
        // Reset state and stop sound
        updateState();
        sound.stopAll();
        screen.firstFrame=1;
    }
    
    // && binds tighter than ||. The left soft key opens the menu on its own, while a pending first
    // frame opens it only while running.
    if(screen.keyStates[screen.leftSoftKeyCode] || screen.firstFrame==1 && running) {
        // Reset state and stop sound
        updateState();
        sound.stopAll();
        screen.firstFrame=0;
          
        // Get game start time
        if(screen.keyStates[screen.rightSoftKeyCode]) {
            // The start time is reset only if the right soft key is also held when the menu opens.
            startTime=System.currentTimeMillis();
        }
          
        // Clear all key presses
        screen.clearKeys();
        
        // Set menu option
        int menuOption = 0;
        
        screen.setSoftKeyMode(1);
      
        // Menu loop
        while(running) {
            
            //Clear screen
            renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
            renderer.screenGraphics.setColor(0x000000);
            renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
            
            // Draw menu entries, the selected one in style 0
            for(int i=22;i<=25;i++)
                screen.drawText(screen.texts[i]+ (i==23?(musicOn2==1?" On ":" Off"): i==24?(musicOn==1?" On ":" Off"):""),screen.screenWidth >> 1,20 + (screen.screenHeight >> 1)-((25-22) * 12) /2-10 + (i-22) * 12+10,
                                   17,
                                   (menuOption == i - 22?0:1));
            
            // Check if key pressed
            if(screen.keyStates[8] || screen.keyStates[screen.rightSoftKeyCode]){
                
                // Clear all previous key presses
                screen.clearKeys();                

                
                // Option 0: reset state and leave the menu
                if (menuOption == 0) {
                  // The looping sound restarts on resume only when currentMode equals MAX_LIVES
                  // and aimMode is 1.
                  if(currentMode == MAX_LIVES && aimMode == 1) {
                       sound.playLoop(1,-1);
                  }
                  
                  resetState();
                  screen.setSoftKeyMode(0);
                  screen.clearKeys();
                  endTime = System.currentTimeMillis();
                  
                  renderer.screenGraphics.setColor(0x000000);
                  renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
                  
                  return false;
                } 
                // Toggle musicOn2, switching musicOn off when enabled
                else if (menuOption == 1) {
                  // Turning either music setting on turns the other off, so at most one is on;
                  // both can be off.
                  musicOn2 = (musicOn2 == 0? 1:0);
                  if (musicOn2 == 1) {
                      screen.clearKeys();
                      musicOn = 0;
                  }
                } 
                // Toggle musicOn, switching musicOn2 off when enabled
                else if (menuOption == 2) {
                  musicOn = (musicOn == 0? 1:0);
                  if (musicOn == 1) {
                      screen.clearKeys();
                      musicOn2 = 0;
                  }
                }  
                // Option 3: confirmation screen
                else if (menuOption == 3){
                  
                  screen.setSoftKeyMode(3);
                  while (running) {
                      
                      //Clear screen
                      renderer.screenGraphics.setColor(0x000000);
                      renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                      renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
                              
                      screen.drawText(screen.texts[8], screen.screenWidth >> 1, (screen.screenHeight >> 1), 
                                        17, 0);

                      // Confirming sets currentMode to -1 and returns true. The left soft key goes
                      // back to the menu instead.
                      if(screen.keyStates[screen.rightSoftKeyCode]){
                          screen.setSoftKeyMode(1);
                          currentMode = -1;
                          screen.clearKeys();
                          return true;
                      }
                      
                      if(screen.keyStates[screen.leftSoftKeyCode]){
                          screen.setSoftKeyMode(1);
                          screen.clearKeys();
                          break;
                      }
                      
                      screen.repaint();
                      screen.serviceRepaints();  
                  }
                }
              }   
            
            // Next menu option
            if(screen.keyStates[6]){
                // Both directions wrap across the four options.
                menuOption = (menuOption + 1) % 4;
                screen.clearKeys();
            }
            
            // Previous menu option
            if(screen.keyStates[1]){
                menuOption = menuOption > 0? menuOption - 1 : 3;
                screen.clearKeys();
            }

            // This runs every menu frame, so no sound plays while the menu is up.
            sound.stopAll();
            updateState();

            // Repaint and update screen
            screen.repaint();
            screen.serviceRepaints();  
          } 
        }
        
        return false;
      }
  
        
  // Display the high score screen
  public void drawHighScores(int category, int editRow) {

      // editCharacter runs only while a row is being edited.
      if(editRow!=-1){
          editCharacter(category);
      }
      
    // Clean up first, fill with paper colour
    pollInput(); 
    renderer.screenGraphics.setColor(0xFDAB21);
    renderer.screenGraphics.fillRect(0,0,screen.screenWidth,
            screen.screenHeight);
    // Anchor 17 is HCENTER | TOP, so the image is centred horizontally at the top edge.
    renderer.screenGraphics.drawImage(screen.patchImage,
            screen.screenWidth >> 1, 0, 17);

    // Draw category name
    screen.drawText(screen.texts[12 + category], screen.screenWidth >> 1, 80,
            17, 1);
    
   
    
      // Variables
      int x = 0;
      StringBuffer sb = new StringBuffer(0);
      StringBuffer s = null;
      String str;
      
      // blinkCounter cycles through 0..9. The test below blanks the edited character for counts 0,
      // 1, 4, 5, 8 and 9, which makes it flash.
      if(blinkCounter>8) blinkCounter=0;
      else blinkCounter++;
      
      // Loop through all the scores in this category
      for (int i = 0; i < bestScores[category].length; i++) {
        // Clean up
        sb.setLength(0);
        // Create place holder
        str = cellLabels[category][i];
        // Blank the edited character every other blink phase
        if(editRow==i && (blinkCounter/2)%2 == 0){
            s=new StringBuffer(str);
            // bonus is the position of the character being edited and must lie within the label.
            s.setCharAt(bonus,' ');
            str=s.toString();
        }
        
        // Floor-time rows show only the first four entries, as m:ss: 90 becomes "1:30" and 480
        // becomes "8:00". x stays 0 for these rows.
        if (category == DIR_RIGHT) {
            if (i > 3) {
                continue;
            }
            
            sb.append(new StringBuffer().append(" Floor ").append(i + 1).
                      toString());
            sb.append('.');
            sb.append(' ');
                
            // Set fastest time
            int seconds = bestScores[category][i] % 60;
            sb.append(new StringBuffer().append(str).append(" ").append(
              bestScores[category][i] / 60)
              .append(":").append(seconds >= 10 ?
                        (new StringBuffer().append("").append(seconds).
                         toString()) :
                        (new StringBuffer().append("0").append(seconds).
                         toString())).toString());

        } 
        else {
            // Set score position   
            sb.append(i + 1);
            sb.append('.');
            sb.append(' ');
            sb.append(str);
            sb.append(' ');
            // This pads the line to 10 characters by inserting before the trailing space. "1. JACK
            // " (8 characters) becomes "1. JACK   ", so every score starts at column 10 or later.
            while (sb.length() < 10) {
              sb.insert(sb.length() - 1, ' ');
            }
            sb.append(bestScores[category][i]);
            x = 25;
            
        }

        // Draw score line
        screen.drawText(sb.toString(), x, 100 + i * 12, 25, 0);
      }
      
      
  }
  
  
  ////////////////////////////// BEST SCORES ////////////////////////////////
  
  // Best scores
  public static int[][] bestScores;
  public static String[][] cellLabels;
  
  // Set default best scores and labels
  private static void flushInput() {

    
    // Every category starts with the same five names. Row 1 is indexed per floor rather than
    // sorted, and row 2 is the only ascending row.
    cellLabels = new String[][] {{"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"},
                                 {"JACK", "KATE", "DAVE", "SEAN", "JOHN"}};

    bestScores = new int[][] {{60, 50, 40, 30, 20},
                              {300, 480, 90, 120, 90},
                              {-10, -5, 0, 5, 10},
                              {30, 25, 20, 15, 10},
                              {60, 50, 40, 30, 20},
                              {70, 60, 50, 30, 20}};
  }

  // Read (0) or write (1) best scores and settings
  private void persistRecords(byte action) {
    // Init variables
    RecordStore rs = null;
    ByteArrayOutputStream baos = null;
    DataInputStream dis = null;
    ByteArrayInputStream bais = null;

    // Any exception is ignored. If a read fails part way, the values read before the failure stay
    // and the rest keep their earlier values.
    try {
      // Open record store
      rs = RecordStore.openRecordStore("office", true);

      // Read best score values and settings
      if (action == 0){

          // Check there are scores stored
          if(rs.getNumRecords()>0) {

              // Get best scores
              byte[] data = rs.getRecord(1);

              if (data != null) {
                  bais = new ByteArrayInputStream(data);
                  dis = new DataInputStream(bais);

                  // Decode best scores and labels
                  for (int i = 0; i < 6; i++) {
                      // The read order must match the write order below. For each of the 6
                      // categories it is one UTF label then one int per entry, followed by
                      // musicOn2, musicOn and hintsOn. Row lengths come from bestScores, so
                      // flushInput must have run first.
                      for (byte j = 0; j < bestScores[i].length; j++) {
                          cellLabels[i][j] = dis.readUTF();
                          bestScores[i][j] = dis.readInt();
                      }
                  }

                  // Decode settings
                  musicOn2= dis.readInt();
                  musicOn= dis.readInt();
                  hintsOn= dis.readInt();

                  // Close input streams
                  dis.close();
                  bais.close();
              }
          }
      }
      // Write best score values and settings
      else if (action == 1) {
        // Initiate variables
        baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Encode best scores and labels
        for (int i = 0; i < 6; i++) {
          for (byte j = 0; j < bestScores[i].length; j++) {
            dos.writeUTF(cellLabels[i][j]);
            dos.writeInt(bestScores[i][j]);
          }
        }

        // Encode settings
        dos.writeInt(musicOn2);
        dos.writeInt(musicOn);
        dos.writeInt(hintsOn);

        // Save data to record store
        byte data[] = baos.toByteArray();

        // Close output streams
        dos.close();
        baos.close();
        // All data lives in record 1. It is added when the store is empty and overwritten after
        // that.
        if (rs.getNumRecords() == 0) {
          rs.addRecord(data, 0, data.length);
        }
        else {
          rs.setRecord(1, data, 0, data.length);
        }
      }

      // Close record store
      rs.closeRecordStore();
    }
    catch (Exception ex) {
    }
  }

  private void insertScore(int score, boolean under) {
      
      int[] cat=bestScores[currentMode];
      String[] label=cellLabels[currentMode];
      
      // One time per floor
      if(currentMode==DIR_RIGHT){
          
          // Check if this is the fastest time and store rank
          if(cat[difficulty]>score) {
             cat[difficulty]=score;
             editColumn=difficulty; //Store this as where to insert user text
          }
      }
      // Other categories: find the first entry the score beats and insert it there
      else {
          
          // With under set, the row is kept in descending order and the new score goes at the
          // first entry it equals or beats. Otherwise the row is ascending, like row 2's defaults,
          // and the first entry greater than or equal to the score is displaced. Either way the
          // last entry drops off. If no entry qualifies, nothing changes and editColumn keeps its
          // value.
          if(under){
              for (byte k = 0; k < cat.length; k++) {
                  if (cat[k] <= score) {
                      // Move all the others down
                      for (byte m = (byte) (cat.length - 1); m > k; m--) {
                          cat[m]=cat[m-1];
                          // Label k keeps its old name after the shift; editColumn marks it so the
                          // player's name can be typed over it.
                          label[m]=label[m-1];
                      }

                      //Place new score in location
                      editColumn=k; //Store this as where to insert user text
                      cat[k] = score;

                      break;
                  }
              }
              
          }
          else{
              // Store the score
              for (byte j = 0; j < cat.length; j++) {
                  if (cat[j] >= score) {
                      // Move all the others down
                      for (byte m = (byte) (cat.length - 1); m > j; m--) {
                          cat[m]=cat[m-1];
                          label[m]=label[m-1];
                      }

                      //Place new score in location
                      editColumn=j; //Store this as where to insert user text
                      cat[j] = score;

                      break;
                  }
              }              
          }

      }
  }

  ////////////////////////////// LEVEL AND SPRITE INITIALISATION ////////////////////////////////
    
  // Release a frame values    
  private void releaseArrays() {
    // Clears all 14 sprite frames. Every array released here must be rebuilt before the renderer
    // or sprites are used again.
    for (int i = 0; i < 14; i++) {
      renderer.spriteFrames[i] = null;
    }
      
    renderer.spriteFrames = null;
    renderer.spareImage = null;
    renderer.tilesetImage = null;

    // Release other arrays
    grid = currentTrack = dirOffsets = null;
    counters = null;
    frameTimes = null;
    renderer.tileIndexMap = null;

    bestTimes = null;

    System.gc();
  }
 
    
  // Initiate level
  private void initLevel() {
    // Initiate variables
    frameTimes = new long[3];
    cursorY = 0;
    cameraX2 = 0;
    offsetX = offsetY = energy = difficulty = 0;
    // Initiate frames
    frames = new int[4][][];
    
    // Each waypoint row has five ints. The first two are tile coordinates, which initSprites
    // scales by 8. Only the first row has zeros in the last three columns.
    frames[0] = new int[][] {{13, 100, 0, 0, 0},
                             {13, 37, 1, 1, 1},
                             {25, 10, 1, 1, 1},
                             {73, 10, 1, 1, 1},
                             {59, 41, 1, 1, 1},
                             {41, 61, 1, 1, 1},
                             {41, 101, 1, 1, 1},
                             {78, 101, 1, 1, 1},
                             {78, 120, 1, 1, 1},
                             {13, 120, 1, 1, 1},
                             {13, 100, 1, 1, 1}};
    
    frames[1] = new int[][] {{13, 100, 0, 0, 0},
                             {13, 37, 1, 1, 1},
                             {25, 10, 1, 1, 1},
                             {73, 10, 1, 1, 1},
                             {78, 101, 1, 1, 1},
                             {78, 120, 1, 1, 1},
                             {13, 120, 1, 1, 1},
                             {13, 100, 1, 1, 1},
                             {13, 100, 1, 1, 1}};
    
    frames[2] = new int[][] {{41, 61, 0, 0, 0},  
                             {41, 120, 1, 1, 1},
                             {13, 120, 1, 1, 1},
                             {13, 37, 1, 1, 1},
                             {25, 10, 1, 1, 1},
                             {73, 10, 1, 1, 1},
                             {78, 101, 1, 1, 1},
                             {78, 120, 1, 1, 1}};
           
     frames[3] = new int[][] {{52, 120, 0, 0, 0},                             
                             {13, 120, 1, 1, 1},                             
                             {13, 37, 1, 1, 1},                             
                             {25, 10, 1, 1, 1},                             
                             {73, 10, 1, 1, 1},                            
                             {59, 41, 1, 1, 1},                             
                             {41, 61, 1, 1, 1},                             
                             {41, 100, 1, 1, 1},                            
                             {70, 97, 1, 1, 1},
                             {70, 65, 1, 1, 1}};

    
    
   // difficulty was reset to 0 above, so this always selects frames[0].
   currentTrack = frames[difficulty];
   
   // Set offsets
   dirOffsets = new int[][] {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
  
   renderer.spareByte1=renderer.spareByte2=20;
   
    
    bestTimes = new long[3][2];
    
     // Reset counters
    counters = new int[4];
    editColumn=-1;
    endTime=0;
    startTime=0;
  }
  
  // Stamp a 3x3 tile block every 4 columns and 3 rows inside the given area
  private void fillTiles(int start_x,int start_y,int end_x,int end_y,int direction) {
      
      int len = renderer.tileIndexMap.length;
      
      // Blocks are 3 tiles wide but placed every 4 columns, leaving a one-tile gap; rows step by
      // 3, so vertical blocks touch. Both ends are inclusive. For example, (65..81, 60) gives five
      // blocks at x = 65, 69, 73, 77 and 81, and (52, 31..60) gives ten blocks at y = 31 to 58.
      for(int x=start_x;x<=end_x ;x+=4){
         for(int y=start_y;y<=end_y;y+=3){
            setPosition(x,y);
         }
      }
  }
  
  /**
   * The index is column + row * mapWidthTiles, so (x, y) needs a tile on every side. That means x
   * from 1 to mapWidthTiles - 2, and y from 1 to the second-to-last row. A column outside that
   * range wraps into the neighbouring row, and a row outside it leaves the array.
   */
  public void setPosition(int x,int y) {

      // Write tiles 97..105 as a 3x3 block centred on (x, y)
      renderer.tileIndexMap[x-1+(y-1)*(renderer.mapWidthTiles)]=97;
      renderer.tileIndexMap[x+(y-1)*(renderer.mapWidthTiles)]=98;
      renderer.tileIndexMap[x+1+(y-1)*(renderer.mapWidthTiles)]=99;

      renderer.tileIndexMap[x-1+y*(renderer.mapWidthTiles)]=100;
      renderer.tileIndexMap[x+y*(renderer.mapWidthTiles)]=101;
      renderer.tileIndexMap[x+1+y*(renderer.mapWidthTiles)]=102;      

      renderer.tileIndexMap[x-1+(y+1)*(renderer.mapWidthTiles)] =103;
      renderer.tileIndexMap[x+(y+1)*(renderer.mapWidthTiles)]=104;
      renderer.tileIndexMap[x+1+(y+1)*(renderer.mapWidthTiles)]=105;
  }

  // Initiate sprites
  private void initSprites(int i) {
    
    grid=null;

    // Each sprite row holds 16 ints. Entries 0 and 1 are the track's first waypoint scaled by 8
    // (<<3), so a start of {13, 100} gives 104, 800. Rows 1 and 2 start 70,75 and 30,40 pixels up
    // and left of it.
    grid = new int[][] {{currentTrack[0][0] << 3, //x
                         currentTrack[0][1] << 3, //y
                         0,
                         0,
                         250,
                         0,0,0,0,0,
                         i,
                         0,
                         1,
                         0, 0, 0 },
                        {(currentTrack[0][0] << 3) - 70,
                         (currentTrack[0][1] << 3) - 75, 
                         0, 
                         2, 
                         250, 
                         0,0,0,0,0,
                         (i+1)%3, 0,
                         1,
                         0, 0, 0 },
                        {(currentTrack[0][0] << 3) - 30, 
                         (currentTrack[0][1] << 3) - 40, 
                         0, 
                         2, 
                         250,
                         0,0,0,0,0, 
                         (i+2)%3, 0,
                         1,
                         0, 0, 0 }};
    

    
    // Entry 10 indexes CROSS_TABLE, so it must lie in 0..2, which means i must be 0, 1 or 2. Rows
    // 1 and 2 then always differ from row 0, so both lookups hit an off-diagonal cell and yield 3.
    grid[1][3]=this.CROSS_TABLE[grid[0][10]][grid[1][10]];
    grid[2][3]=this.CROSS_TABLE[grid[0][10]][grid[2][10]];

    
    // Difficulty 0 keeps the defaults above: entry 2 is 0 and entry 4 is 250. Higher difficulties
    // set entry 2 to 0, 4 or 6 and entry 4 to 400 or 200. Difficulties 2 and 3 also move all three
    // start positions.
    if(difficulty==1){
       grid[1][2] = grid[0][2] = grid[2][2] = 0;
       grid[1][4] = grid[0][4] = grid[2][4] = 400;
    }
    else if(difficulty==2) {
       grid[0][0] = (currentTrack[0][0] << 3) + 30;
       grid[0][1] = (currentTrack[0][1] << 3) - 45;
       
       grid[1][0] = (currentTrack[0][0] << 3) - 5;
       grid[1][1] = (currentTrack[0][1] << 3) - 18;
       
       grid[2][0] = (currentTrack[0][0] << 3) - 55;
       grid[2][1] = (currentTrack[0][1] << 3) + 30;
       
       grid[1][2] = grid[0][2] = grid[2][2] = 4;
       grid[1][4] = grid[0][4] = grid[2][4] = 200;

    }
    else if(difficulty==3) {
        
       grid[0][0] = (currentTrack[0][0] << 3) + 30;
       grid[0][1] = (currentTrack[0][1] << 3) + 30;
       
       grid[1][0] = (currentTrack[0][0] << 3);
       grid[1][1] = (currentTrack[0][1] << 3);
       
       grid[2][0] = (currentTrack[0][0] << 3) - 50;
       grid[2][1] = (currentTrack[0][1] << 3) - 30;
       
       grid[1][2] = grid[0][2] = grid[2][2] = 6;
       grid[1][4] = grid[0][4] = grid[2][4] = 200;
       
    }
    
    // Initiate variables
    lastKey = -1;
  }
  
  // Load the level data
  private void loadMap() {
    try {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/chair/Map"));
      loadMap(dis);
      
      // The stream is closed only when reading succeeds.
      dis.close();
    } catch (Exception ex) {
    }
    
    // Blocks are stamped after the map file is read, so the file contents cannot overwrite them.
    // They are stamped even when reading failed.
    if(difficulty==0){
        

        // Horizontal
        fillTiles(65,60,81,60,192);
        
        // Horizontal
        fillTiles(32,111,60,111,192);
        
    
    }
    else if(difficulty==1){
        // Vertical
        fillTiles(52,31,52,60,192);
        
        // Vertical
        fillTiles(61,89,61,105,192);
        
        // Horizontal
        fillTiles(32,111,60,111,192);
    }
    else if(difficulty==2){
        // Vertical
        fillTiles(52,31,52,60,192);
        
        // Vertical
        fillTiles(61,89,61,105,192);
        
         // Vertical
        fillTiles(63,116,63,126,192);
    }
    else if(difficulty==3){
        // Horizontal
        fillTiles(72,116,84,116,192);
        
        //Horizontal
        fillTiles(65,60,81,60,192);
        
         // Horizontal
        fillTiles(32,111,60,111,192);
    }

    System.gc();
    
  }
  
}

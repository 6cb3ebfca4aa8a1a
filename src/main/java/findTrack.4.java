import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class findTrack extends MIDlet implements Runnable {
    public static int STATE_INTRO=1;
    public static int DIR_UP=3;
    public static int currentMode=DIR_DOWN;
    /**
     * Per-car arrays, with index 0 the player: [0],[1] position in px, [2] direction 0..7, [3]
     * speed, [5] movement state, [7] state ticks, [9] laps done, [14] boosts used, [15] speed
     * saved during a boost.
     */
    public int[][] cars;
    public MusicPlayer sound;
    public byte[][] CROSS_TABLE ={{1,3,3},{3,1,3},{3,3,1}};
    public byte[][] DIAG_TABLE ={{1,4,4},{4,1,4},{4,4,1}};
    public byte[][] ROW_TABLE={{1,3,3},{3,1,3},{4,3,1}};
    public byte[][] TURN_TABLE={{0,0,1,2,3,4},{0,0,1,1,3,2},{0,0,1,2,1,4}};
    public byte[][] BOUNCE_TABLE={{0,0,1,1,1,1},{0,0,2,1,2,1},{0,0,3,3,1,3}};
    public long[] frameTimes;
    /**
     * Per-car start [0] and finish [1] stamps in ms; their difference is the race time.
     */
    public long[][] bestTimes;
    public long startTime;
    public long endTime;
    /**
     * Rows are segments: [0],[1] are tile coordinates and [2+pi] is car pi's flag. Row 0 is the
     * start point.
     */
    public int[][] currentTrack;
    public int[][][] frames;
    public int[] counters;
    public int gameState;
    public int difficulty;
    public int[][] dirOffsets;
    public int lapsTotal=2;
    public int hintsOn=0;
    public GameScreen screen;
    public boolean running=false;
    public long elapsedTime;
    public int angle=233;
    public int energy;
    public ScrollingTileMap renderer=null;
    public int editColumn=-1;
    public static int[][] bestScores;
    public int cameraX2=110;
    public int cursorY=365;
    /**
     * These are static, so the camera lead carries over between races.
     */
    private static int offsetX;
    private static int offsetY;
    public int bonus=0;
    public boolean alive=true;
    public boolean paused=false;
    public int floorScore;
    public int bestTime;
    public int delay;
    public boolean dirty;
    public String statusText;
    public int frameCount;
    public final int TOP_BOUND;
    public Random random;
    public int cameraOffsetX;
    public int cameraMode;

    /**
     * Loads sprite frames and the tileset, then runs one state pass per iteration until running is
     * false, shouldQuit() is true, or a branch breaks out. buildLayout2() runs on exit.
     */
    private void buildLayout() {
        int playerIndex=0;
        int unused=-1;
        int prevPlayer=0;
        int unused2=0;
        int hitCount=0;
        long timeStart=0;
        long timeEnd=0;
        String[] playerNames={"Player 1","Player 2","Player 3"};
        Random rng=new Random();
        int count=0;
        // A load failure is dropped, and slots from the failing frame onward stay null.
        try{
            renderer.spriteFrames=new Image[14];
            if(renderer.spriteFrames[0]==null){
                int si=0;
                while(si<14){
                    renderer.spriteFrames[si]=Image.createImage(new StringBuffer().append("/chair/").append(si).append(".png").toString());
                    si++;
                }
            }
        }catch(Exception e){}
        renderer.loadTileset("chair/til.PNG");
        screen.scrollOffset=0;
        // nextInt()%4 is in -3..3, so introFrames starts at 56..59.
        long introFrames=56+Math.abs(rng.nextInt()%4);
        gameState=14;
        int prevCount=-1;
        screen.clearKeys();
        screen.setSoftKeyMode(4);
        delay=0;
        // one frame per pass, paced to at least 45 ms
        while(running&&!shouldQuit()){
            if(gameState==7){
                updateBall();
                currentTrack=frames[difficulty];
                Graphics sg=renderer.screenGraphics;
                int sx=((screen.screenWidth)>>2)+10;
                sg.translate(sx,((screen.screenHeight)>>2)+5);
                // Floor 0 has 2 laps, floor 1 has 3, later floors have 1. The same rule is applied
                // again when a race starts.
                lapsTotal=difficulty==0?2:(difficulty==1?3:1);
                int cx=18;
                int cz=5;
                int i=1;
                while(i<currentTrack.length){
                    drawSegment(i,cx,cz);
                    i++;
                }
                // Graphics.translate adds to the current origin, so translating by the negated
                // offsets returns to (0,0) before text is drawn.
                renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(),-renderer.screenGraphics.getTranslateY());
                screen.drawText(new StringBuffer().append("Floor ").append(difficulty+1).toString(),((screen.screenWidth)>>2)+9,screen.screenHeight-(difficulty<2?12:16),20,1);
                if(difficulty<2){
                    screen.drawText(new StringBuffer().append("Laps : ").append(lapsTotal).toString(),((screen.screenWidth)>>2)+9,screen.screenHeight-22,20,1);
                }
                // Floors above hintsOn are shown locked, and the start check below refuses them.
                if(difficulty>hintsOn){
                    screen.drawText("Locked",((screen.screenWidth)>>2)+8,screen.screenHeight-38,20,0);
                }
                renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                if(difficulty+1<frames.length){
                    renderer.screenGraphics.drawLine(((screen.screenWidth)>>1)+42,screen.screenHeight-12,(((screen.screenWidth)>>1)+42)-5,(screen.screenHeight-12)-3);
                    renderer.screenGraphics.drawLine(((screen.screenWidth)>>1)+42,screen.screenHeight-12,(((screen.screenWidth)>>1)+42)-5,screen.screenHeight+(-12)+3);
                }
                if(difficulty-1>=0){
                    renderer.screenGraphics.drawLine(((screen.screenWidth)>>1)-55,screen.screenHeight-12,(((screen.screenWidth)>>1)-55)+5,(screen.screenHeight-12)-3);
                    renderer.screenGraphics.drawLine(((screen.screenWidth)>>1)-55,screen.screenHeight-12,(((screen.screenWidth)>>1)-55)+5,screen.screenHeight + (-12)+3);
                }
                if(screen.keyStates[2]){
                    if(difficulty-1>=0){
                        difficulty--;
                    }
                }else if(screen.keyStates[5]){
                    if(difficulty+1<frames.length){
                        difficulty++;
                    }
                }else if(screen.keyStates[8]||screen.keyStates[screen.rightSoftKeyCode]){
                    if(hintsOn>=difficulty){
                        screen.clearKeys();
                        screen.clearSoftKeys();
                        lapsTotal=difficulty<2?2+difficulty:1;
                        gameState=13;
                        // A frame is painted while gameState is 13, before the slow map load.
                        screen.repaint();
                        screen.serviceRepaints();
                        // hitCount is the entry chosen on the state-9 screen.
                        initSprites(hitCount);
                        // Dropping the old map before System.gc lets its memory be reclaimed
                        // before loadMap allocates the next one.
                        renderer.tileIndexMap=null;
                        loadMap();
                        // Segment coordinates are 8 px tiles, so <<3 converts to pixels, e.g. tile
                        // 12 gives 96.
                        renderer.centerOn(currentTrack[0][0]<<3,currentTrack[0][1]<<3);
                        playerIndex=0;
                        unused=-1;
                        prevPlayer=0;
                        unused2=0;
                        hitCount=0;
                        introFrames=0;
                        timeEnd=0;
                        System.gc();
                    }
                }
                // State 13 is transient here; the same pass moves on to 4.
                if(gameState==13){
                    gameState=4;
                    delay=0;
                    resetState();
                    screen.setSoftKeyMode(0);
                }
                screen.clearKeys();
            }else if(gameState==14){
                updateBall();
                screen.drawMenuText((int)introFrames,screen.screenWidth,screen.screenHeight/12,60,17);
                if(screen.keyStates[8]||screen.keyStates[screen.rightSoftKeyCode]){
                    gameState=9;
                    screen.setSoftKeyMode(4);
                    screen.clearKeys();
                    introFrames=0;
                }
            }else if(gameState==11){
                renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
                // Whole seconds: 125000 ms gives 125 s, shown as "2:05" with zero-padded seconds.
                int timeDiff=(int)((bestTimes[0][1]-bestTimes[0][0])/1000);
                screen.drawMenuText((int)introFrames,screen.screenWidth,screen.screenHeight/12,40,17);
                screen.drawText(new StringBuffer().append("Time : ").append(timeDiff/60).append(":").append(timeDiff%60>=10?new StringBuffer().append("").append(timeDiff%60).toString():new StringBuffer().append("0").append(timeDiff%60).toString()).toString(),((screen.screenWidth)>>1)-40,((screen.screenHeight)>>1)+40,35,0);
                if(!screen.keyStates[8]){
                    if(screen.keyStates[screen.rightSoftKeyCode]){
                        screen.setSoftKeyMode(editColumn!=-1?5:4);
                        gameState=5;
                        screen.clearKeys();
                    }
                }else{
                    screen.setSoftKeyMode(editColumn!=-1?5:4);
                    gameState=5;
                    screen.clearKeys();
                }
            }else if(gameState==12){
                renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                renderer.screenGraphics.fillRect(0,0,screen.screenWidth,screen.screenHeight);
                screen.drawMenuText((int)introFrames,screen.screenWidth,screen.screenHeight/12,40,17);
                screen.drawText(screen.texts[128],((screen.screenWidth)>>1)-40,((screen.screenHeight)>>1)+40,35,0);
                // The left soft key ends the loop, and the code after it then runs.
                if(screen.keyStates[screen.leftSoftKeyCode]){
                    screen.setSoftKeyMode(1);
                    break;
                }
                if(screen.keyStates[screen.rightSoftKeyCode]){
                    screen.clearKeys();
                    gameState=13;
                    screen.repaint();
                    screen.serviceRepaints();
                    playerIndex=0;
                    lapsTotal=difficulty<2?2+difficulty:1;
                    currentTrack=frames[difficulty];
                    // Sets every segment's per-car flags (columns 2..4) back to 1 before
                    // restarting the same floor.
                    int i=1;
                    while(i<currentTrack.length){
                        int[] seg=currentTrack[i];
                        currentTrack[i][4]=1;
                        currentTrack[i][3]=1;
                        seg[2]=1;
                        i++;
                    }
                    initSprites(cars[0][10]);
                    gameState=4;
                    delay=0;
                    renderer.centerOn(currentTrack[0][0]<<3,currentTrack[0][1]<<3);
                    energy=0;
                    timeStart=0;
                    unused=-1;
                    prevPlayer=0;
                    unused2=0;
                    hitCount=0;
                    introFrames=0;
                    timeEnd=0;
                    resetState();
                    screen.setSoftKeyMode(0);
                }
                screen.clearKeys();
            }else if(gameState==9){
                updateBall();
                Image confirmImg;
                if(hitCount==0){
                    confirmImg=renderer.spriteFrames[0];
                }else if(hitCount==1){
                    confirmImg=renderer.spriteFrames[5];
                }else{
                    confirmImg=renderer.spriteFrames[9];
                }
                renderer.drawImageClippedRight(confirmImg,(screen.screenWidth>>2)+23,screen.screenHeight>>1,0,40,40);
                screen.drawText(playerNames[hitCount],screen.screenWidth>>1,(screen.screenHeight>>1)+40,17,1);
                if(screen.keyStates[2]){
                    if(hitCount-1>=0){
                        hitCount--;
                    }
                }else if(screen.keyStates[5]){
                    if(hitCount+1<playerNames.length){
                        hitCount++;
                    }
                }
                if(!screen.keyStates[8]){
                    if(screen.keyStates[screen.rightSoftKeyCode]){
                        gameState=7;
                        screen.setSoftKeyMode(4);
                        screen.clearKeys();
                    }
                }else{
                    gameState=7;
                    screen.setSoftKeyMode(4);
                    screen.clearKeys();
                }
                renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                renderer.screenGraphics.setColor(0);
                if(hitCount+1<playerNames.length){
                    pollInput();
                    renderer.screenGraphics.drawLine((screen.screenWidth>>1)+42,(screen.screenHeight>>1)+5,((screen.screenWidth>>1)+42)-5,((screen.screenHeight>>1)+5)-3);
                    renderer.screenGraphics.drawLine((screen.screenWidth>>1)+42,(screen.screenHeight>>1)+5,((screen.screenWidth>>1)+42)-5,((screen.screenHeight>>1)+5)+3);
                }
                if(hitCount-1>=0){
                    pollInput();
                    renderer.screenGraphics.drawLine(((screen.screenWidth>>1)-42),(screen.screenHeight>>1)+5,(((screen.screenWidth>>1)-42)+5),((screen.screenHeight>>1)+5)-3);
                    renderer.screenGraphics.drawLine(((screen.screenWidth>>1)-42),(screen.screenHeight>>1)+5,(((screen.screenWidth>>1)-42)+5),((screen.screenHeight>>1)+5)+3);
                }
                screen.clearKeys();
            }else if(gameState==4){
                // A recorded startTime..endTime interval is added to every car's start stamp, so
                // it does not count toward race time. Clearing both makes it apply only once.
                if(startTime>0){
                    long delta=endTime-startTime;
                    int bi=0;
                    while(bi<3){
                        bestTimes[bi][0]+=delta;
                        bi++;
                    }
                    startTime=0;
                    endTime=0;
                }
                energy++;
                elapsedTime=System.currentTimeMillis();
                if(energy==1){
                    sound.playTrack(0);
                }
                // Cars start moving on the 20th pass in this state, at least 20 × 45 = 900 ms
                // after entry. The energy>20 checks below keep restarts, scoring and the timed
                // cars[..][4] reduction off until then.
                if(energy==20){
                    int pi=0;
                    while(pi<3){
                        cars[pi][5]=1;
                        pi++;
                    }
                    long[] aft=frameTimes;
                    long[] aft0=frameTimes;
                    long t=System.currentTimeMillis();
                    frameTimes[2]=t;
                    aft0[1]=t;
                    aft[0]=t;
                    long[] bt0=bestTimes[0];
                    long[] bt1=bestTimes[1];
                    long[] bt2=bestTimes[2];
                    t=System.currentTimeMillis();
                    bt2[0]=t;
                    bt1[0]=t;
                    bt0[0]=t;
                    cars[0][3]=1;
                }
                int pi=0;
                while(pi<3){
                    // Each car owns column 2+pi of every segment. A car is skipped while its flag
                    // in the last segment is still 1, and a lap is counted only once that flag
                    // stops being 1.
                    if(currentTrack[currentTrack.length-1][2+pi]==1){
                        pi++;
                    }else if(cars[pi][9]>=lapsTotal){
                        cars[pi][9]++;
                        bestTimes[pi][1]=System.currentTimeMillis();
                        int unusedLap=0;
                        if(pi==0&&energy>20){
                            insertScore((int)(bestTimes[pi][1]-bestTimes[pi][0])/1000,true);
                            rng.nextInt();
                            // Math.abs(Integer.MIN_VALUE) stays negative, and MIN_VALUE % 3 is -2,
                            // which gives 64. The next line pulls that back to 66; otherwise the
                            // range is 66..68.
                            introFrames=66+Math.abs(rng.nextInt())%3;
                            introFrames=(introFrames>=66&&introFrames<=69)?introFrames:66;
                            renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                            gameState=11;
                            screen.setSoftKeyMode(4);
                            sound.playTrack(4);
                            buildLayout2();
                        }else{
                            rng.nextInt();
                            // Here abs is taken after the modulo, so the result is always 60..65.
                            introFrames=60+Math.abs(rng.nextInt()%6);
                            introFrames=(introFrames>=60&&introFrames<=65)?introFrames:60;
                            renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                            gameState=12;
                            screen.setSoftKeyMode(3);
                            buildLayout2();
                            sound.playTrack(5);
                        }
                        break;
                    }else{
                        // playerIndex counts laps completed by all cars together. At 3 × lapsTotal
                        // (6 with two laps) the check ends for this pass.
                        playerIndex++;
                        cars[pi][9]++;
                        if(playerIndex==3*lapsTotal){
                            break;
                        }
                        // On floors 0 and 1, the player's lap banner shows for 80 passes.
                        if(difficulty<2&&pi==0){
                            count=80;
                        }
                        int si=1;
                        // Flags are set again only while the car still has laps left. After its
                        // last lap its last-segment flag stays off, so on the next pass the
                        // finished-car branch above handles it.
                        while(si<currentTrack.length&&cars[pi][9]<lapsTotal){
                            currentTrack[si][2+pi]=1;
                            if(pi>0){
                                cars[pi][11]=1;
                                cars[pi][12]=1;
                            }
                            si++;
                        }
                        pi++;
                    }
                }
                cameraX2=cars[0][0];
                cursorY=cars[0][1];
                // The view is centred on the player plus the lead offset. (w>>3)<<2 is half the
                // width rounded down to a multiple of 4, e.g. 176 gives 88; for height 208,
                // ((26-2)<<2)+8 gives 104. The short casts need results within -32768..32767.
                renderer.scrollTo((short)((cameraX2+offsetX)-((screen.screenWidth>>3)<<2)),(short)((cursorY+offsetY)-((((screen.screenHeight>>3)-2)<<2)+8)));
                pi=0;
                // Key handling inside this loop always acts on cars[0]. Each branch clears the
                // keys, so a press is used up on the first iteration.
                while(pi<3){
                    int[] car=cars[pi];
                    // cars[0][3] rises only while cars[0][4] is positive, and it stays within
                    // 1..5.
                    if(screen.keyStates[1]&&cars[0][4]>0){
                        cars[0][3]=cars[0][3]+1<6?cars[0][3]+1:cars[0][3];
                        screen.clearKeys();
                    }else if(screen.keyStates[6]){
                        cars[0][3]=cars[0][3]-1>0?cars[0][3]-1:cars[0][3];
                        screen.clearKeys();
                    }else if(screen.keyStates[2]){
                        // Turning is ignored in movement state 3, and directions wrap within 0..7.
                        // The probe looks two steps ahead; after the start, a player in state 0
                        // resumes moving if that spot is free.
                        if(cars[0][5]!=3){
                            int dir=cars[0][2];
                            if(dir==0){
                                dir=7;
                            }else{
                                dir--;
                            }
                            cars[0][2]=dir;
                            byte blocked=isAreaFree(0,cars[0][0]+(dirOffsets[dir][0]<<1),cars[0][1]+(dirOffsets[dir][1]<<1),dir);
                            if(cars[0][5]==0&&energy>20&&blocked==0){
                                cars[0][5]=1;
                            }
                        }
                        screen.clearKeys();
                    }else if(screen.keyStates[5]){
                        if(cars[0][5]!=3){
                            int dir=cars[0][2];
                            dir=(dir+1)%8;
                            cars[0][2]=dir;
                            byte blocked=isAreaFree(0,cars[0][0]+(dirOffsets[dir][0]<<1),cars[0][1]+(dirOffsets[dir][1]<<1),dir);
                            if(cars[0][5]==0&&energy>20&&blocked==0){
                                cars[0][5]=1;
                            }
                        }
                        screen.clearKeys();
                    }
                    // A boost saves the current speed in cars[0][15] and sets speed 5. At most
                    // three are allowed, and introFrames must be 0, which blocks a new boost while
                    // one is running.
                    if(screen.keyStates[8]&&cars[0][14]<3&&introFrames==0){
                        cars[0][15]=cars[0][3];
                        cars[0][3]=5;
                        screen.clearKeys();
                        sound.playTrack(3);
                    }
                    if(cars[0][5]==10||cars[0][5]==3){
                    }else{
                        // Even directions ease offsetX back to 0 and push offsetY toward -8
                        // (dir%4==0) or +8 (dir%4==2). Odd directions ease offsetY to 0 and push
                        // offsetX toward +8 (dir%4==1) or -8 (dir%4==3). Steps are 4, so both stay
                        // within -8..8.
                        if((cars[0][2]%4&1)==0){
                            if(offsetX>0){
                                offsetX-=4;
                            }
                            if(offsetX<0){
                                offsetX+=4;
                            }
                            if((cars[0][2]%4&2)==0){
                                if(offsetY>-8){
                                    offsetY-=4;
                                }
                            }else if(offsetY<8){
                                offsetY+=4;
                            }
                        }else{
                            if(offsetY>0){
                                offsetY-=4;
                            }
                            if(offsetY<0){
                                offsetY+=4;
                            }
                            if((cars[0][2]%4&2)==0){
                                if(offsetX<8){
                                    offsetX+=4;
                                }
                            }else if(offsetX>-8){
                                offsetX-=4;
                            }
                        }
                    }
                    // With cars[0][4] used up and no boost pending, the player is held at speed 1.
                    if(cars[0][4]<=0&&cars[0][15]==0){
                        cars[0][3]=1;
                    }
                    if(car[5]>0&&car[5]!=3&&car[5]!=0&&car[5]!=10){
                        byte avoided=0;
                        playSound(pi);
                        // When car 1 is moving and within 30 px of the player on both axes, it is
                        // turned toward the player, and the player's direction advances by one.
                        // prevPlayer=15 starts a cooldown, counted down once per moving car
                        // processed.
                        if(pi==1&&car[5]==1&&prevPlayer==0){
                            int dx=cars[0][0]-car[0];
                            int dy=cars[0][1]-car[1];
                            if(Math.abs(dx)<=30&&Math.abs(dy)<=30){
                                if(cars[0][3]==0){
                                    cars[0][3]=1;
                                }
                                int newDir=getDirection(dx,dy);
                                if(newDir>-1){
                                    cars[pi][2]=newDir;
                                    counters[0]=dirOffsets[cars[pi][2]][0];
                                    counters[1]=dirOffsets[cars[pi][2]][1];
                                    counters[2]=cars[pi][2];
                                    counters[3]=1;
                                    cars[0][2]=(cars[0][2]+1)%8;
                                    cars[0][5]=1;
                                    avoided=1;
                                    prevPlayer=15;
                                }
                            }
                        }
                        if(prevPlayer-1>=0){
                            prevPlayer--;
                        }
                        // This is the per-axis step multiplier, normally the car's speed car[3].
                        // For opponents it drops to 1 within car[3] px of the target segment on
                        // that axis, e.g. speed 4, target 96, x 94 gives step 1. It is also 1 once
                        // counters[3] is past the last segment.
                        int frameScale=counters[3]>=currentTrack.length?1:((Math.abs((currentTrack[counters[counters.length-1]][0]<<3)-car[0])<=car[3]&&pi>0)?1:car[3]);
                        int frameRed=counters[3]>=currentTrack.length?1:((Math.abs((currentTrack[counters[counters.length-1]][1]<<3)-car[1])<=car[3]&&pi>0)?1:car[3]);
                        if(avoided==0){
                            avoided=avoidCollision(pi,car[0]+(counters[0]*frameScale),car[1]+(counters[1]*frameRed));
                        }
                        if(avoided==1){
                            sound.playTrack(2);
                        }
                        byte landed=0;
                        if(avoided==0){
                            landed=isAreaFree(pi,car[0]+(counters[0]*frameScale),car[1]+(counters[1]*frameRed),counters[2]);
                            if(pi==0&&landed==1){
                                // When the full step is blocked, the player tries shorter steps
                                // from frameRed down to 1 and takes the first free one.
                                for(int s=frameRed;s>0;s--){
                                    landed=isAreaFree(pi,car[0]+(counters[0]*s),car[1]+(counters[1]*s),counters[2]);
                                    if(landed==0){
                                        frameScale=frameRed=s;
                                        car[0]+=counters[0]*frameScale;
                                        car[1]+=counters[1]*frameRed;
                                        break;
                                    }
                                }
                            }
                            if(landed==0){
                                car[0]+=counters[0]*frameScale;
                                car[1]+=counters[1]*frameRed;
                                if(pi>0){
                                    car[2]=counters[2];
                                }
                            }else{
                                sound.playTrack(2);
                            }
                        }
                        // Only the player enters state 3 on a collision here.
                        if((avoided==1||landed==1)&&pi==0){
                            car[5]=3;
                        }
                    }else if(car[5]==3){
                        car[7]++;
                        if(car[7]>5){
                            if(car[8]==100){
                                if(pi>0){
                                    car[5]=1;
                                }else{
                                    car[5]=10;
                                }
                                car[7]=0;
                                car[8]=0;
                            }else if(pi==0){
                                car[5]=0;
                            }
                            car[3]=car[3]-1==0?1:car[3]-1;
                        }
                    }else if(car[5]==10){
                        car[7]++;
                        if(car[7]>=8){
                            car[7]=0;
                            car[5]=1;
                        }else{
                            car[2]=(car[2]+1)%8;
                        }
                    }
                    // This runs only after the start, for a car still racing and in state 1, once
                    // 1000 ms have passed since its frameTimes stamp. The stamp is renewed only
                    // when the table threshold below is met.
                    if(System.currentTimeMillis()-frameTimes[pi]>=1000&&energy>20&&cars[pi][9]<lapsTotal&&car[5]==1){
                        // In state 4, introFrames counts boost ticks. At 40 the saved speed is
                        // restored, the boost count rises, and the counter ends at 0, ready for
                        // the next boost.
                        if(cars[0][15]>0&&cars[0][14]<3){
                            if(introFrames==40){
                                cars[0][3]=cars[0][15];
                                cars[0][14]++;
                                cars[0][15]=0;
                                introFrames=-1;
                            }
                            introFrames+=1;
                        }
                        cars[pi][13]++;
                        // A player value of 5 or less is zeroed, and this car's tick count
                        // restarts.
                        if(cars[0][4]<=5){
                            cars[0][4]=0;
                            cars[pi][13]=0;
                        }
                        // Tables are read as [laps done][speed]. Laps done is below lapsTotal (at
                        // most 3) here, and player speed is 1..5, which fits the 3×6 tables. A car
                        // holding a saved boost speed skips the reduction.
                        if(car[15]==0&&cars[pi][13]>=BOUNCE_TABLE[cars[pi][9]][cars[pi][3]]){
                            cars[pi][13]=0;
                            cars[pi][4]=(cars[pi][4]-TURN_TABLE[cars[pi][9]][cars[pi][3]]);
                            if(cars[pi][4]<=0){
                                cars[pi][4]=0;
                            }
                            frameTimes[pi]=System.currentTimeMillis();
                        }
                    }
                    pi++;
                }
                boolean atEdge=true;
                pollInput();
                // While the player is within 0..53 × 0..51 px, the overlay is shifted to width-25,
                // height-45; elsewhere it is drawn at the origin.
                if(cars[0][0]>=0&&cars[0][0]<=53&&cars[0][1]>=0&&cars[0][1]<=51){
                    atEdge=false;
                }
                if(atEdge){
                }else{
                    renderer.screenGraphics.translate((screen.screenWidth)-25,(screen.screenHeight)-45);
                }
                int cx=3;
                int cz=10;
                unused=-1;
                int i=1;
                while(i<currentTrack.length){
                    pollInput();
                    drawSegment(i,cz,cx);
                    int rotation=getDirection((currentTrack[i][0]<<3)-(currentTrack[i-1][0]<<3),(currentTrack[i][1]<<3)-(currentTrack[i-1][1]<<3));
                    int relX=((currentTrack[i-1][0]<<3)-renderer.scrollX)-renderer.spareByte1;
                    int relY=((currentTrack[i-1][1]<<3)-renderer.scrollY)-renderer.spareByte2;
                    if(relX>=0&&relX<=screen.screenWidth&&relY>=0&&relY<=screen.screenHeight){
                        pollInput();
                    }
                    drawSprite(currentTrack[i-1][0]<<3,currentTrack[i-1][1]<<3,rotation,atEdge);
                    i++;
                }
                if(atEdge){
                }else{
                    pollInput();
                    // Resetting and reapplying the offset gives the car dots the same origin as
                    // the track overlay.
                    renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(),-renderer.screenGraphics.getTranslateY());
                    renderer.screenGraphics.translate((screen.screenWidth)-25,(screen.screenHeight)-45);
                }
                pi=0;
                while(pi<3){
                    pollInput();
                    renderer.screenGraphics.setColor(pi==0?16777011:(pi==1?3407616:16777215));
                    // Integer math runs left to right: x 400 → tile 50 → 500/100 = 5 → 15 px. Any
                    // tile below 10 lands on 0.
                    int mapX=(cars[pi][0]>>3)*cz/100*cx;
                    int mapY=(cars[pi][1]>>3)*cz/100*cx;
                    renderer.screenGraphics.fillRect(mapX+4,mapY+1,2,2);
                    pi++;
                }
                if(atEdge){
                }else{
                    renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(),-renderer.screenGraphics.getTranslateY());
                }
                if(count<=0){
                }else{
                    pollInput();
                    screen.drawText(new StringBuffer().append("Lap : ").append(cars[0][9]).append(" Ended").toString(),(screen.screenWidth)>>1,((screen.screenHeight>>1)-12),17,0);
                    count--;
                }
                pi=0;
                while(pi<3){
                    pollInput();
                    drawCarStatus(pi);
                    pi++;
                }
            }else if(gameState==5){
                updateBall();
                // && binds tighter than ||: mode 5 accepts select or the right soft key, mode 4
                // only the right soft key.
                if(screen.menuState==5&&(screen.keyStates[8]||screen.keyStates[screen.rightSoftKeyCode])||(screen.menuState==4&&screen.keyStates[screen.rightSoftKeyCode])){
                    editColumn=-1;
                    bonus=0;
                    screen.clearKeys();
                    playerIndex=0;
                    // After floor index 3, the loop ends with gameState -1.
                    if(difficulty+1>=4){
                        screen.pendingIndex=-1;
                        gameState=-1;
                        screen.setSoftKeyMode(1);
                        break;
                    }
                    difficulty++;
                    count=0;
                    // Once hintsOn is 3 it stays; otherwise it follows the floor just reached,
                    // which unlocks it.
                    if(hintsOn!=3){
                        hintsOn=difficulty;
                    }
                    lapsTotal=difficulty<2?2+difficulty:1;
                    currentTrack=frames[difficulty];
                    initSprites(cars[0][10]);
                    int i=1;
                    while(i<currentTrack.length){
                        int[] seg=currentTrack[i];
                        currentTrack[i][4]=1;
                        currentTrack[i][3]=1;
                        seg[2]=1;
                        i++;
                    }
                    gameState=13;
                    screen.repaint();
                    screen.serviceRepaints();
                    renderer.tileIndexMap=null;
                    System.gc();
                    try{
                        Thread.sleep(40L);
                    }catch(Exception e){}
                    loadMap();
                    gameState=15;
                    renderer.centerOn(currentTrack[0][0]<<3,currentTrack[0][1]<<3);
                    energy=0;
                    introFrames=0;
                    screen.setSoftKeyMode(4);
                }
                // Skipped on the pass that has already switched to 15.
                if(gameState!=15){
                    renderer.screenGraphics.setClip(0,0,screen.screenWidth,screen.screenHeight);
                    drawHighScores(currentMode,editColumn);
                }
            }else if(gameState==15){
                updateBall();
                currentTrack=frames[difficulty];
                Graphics sg=renderer.screenGraphics;
                int sx=((screen.screenWidth)>>2)+10;
                sg.translate(sx,((screen.screenHeight)>>2)+5);
                int cx=18;
                int cz=5;
                int i=1;
                while(i<currentTrack.length){
                    drawSegment(i,cx,cz);
                    i++;
                }
                renderer.screenGraphics.translate(-renderer.screenGraphics.getTranslateX(),-renderer.screenGraphics.getTranslateY());
                screen.drawText(new StringBuffer().append("Floor ").append(difficulty+1).toString(),((screen.screenWidth)>>2)+9,screen.screenHeight-(difficulty<2?12:16),20,1);
                if(difficulty<2){
                    screen.drawText(new StringBuffer().append("Laps : ").append(lapsTotal).toString(),((screen.screenWidth)>>2)+9,screen.screenHeight-22,20,1);
                }
                if(screen.keyStates[8]||screen.keyStates[screen.rightSoftKeyCode]){
                    gameState=4;
                    delay=0;
                    resetState();
                    screen.setSoftKeyMode(0);
                }
                screen.clearKeys();
            }
            screen.repaint();
            screen.serviceRepaints();
            // Only state 4 refreshes elapsedTime, so in every other state this wait ends once 45
            // ms have passed since the last state-4 pass, and those passes are not each held to 45
            // ms.
            while(System.currentTimeMillis()-elapsedTime<45L){
                Thread.yield();
            }
        }
        screen.clearKeys();
        buildLayout2();
    }
}

/*
 * Runs a solitaire card game on a full-screen canvas: it deals 52 card values into seven tableau
 * piles, four ace piles, a stock and a waste, moves them by keypad, scores the moves and draws
 * everything through an off-screen buffer. Key handlers and a 50 ms timer task only set a state
 * code and request a repaint; paint does the work for that code and then sets state back to
 * NEWGAME, which the ticker reads as "frame done" before it starts the next step. A player move is
 * logged by startMove and replayed by playQueuedMove, after which autoMoveStep is called again and
 * again to queue animated single-card moves until none applies. saveState and loadState write and
 * read the piles and flags in one fixed order.
 */
package com.valnezo.solitaire;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import com.valnezo.gameapi.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Piles 0-6 are the tableau, 7-10 the ace piles, 11 the stock and 12 the waste; dragPile holds
 * lifted cards outside that array. A card is an int 0-51 whose suit is value/13 and whose rank
 * comes from rankOf.
 */
public class BoardCanvas extends FullCanvas {
   
   //game states
   public static final int NEWGAME = -1;
   /**
    * Each code names the work the next paint call does; paint ends by setting state to NEWGAME, so
    * any other value means a frame is still pending. Code 0 is painted like NEWGAME, as a plain
    * buffer copy.
    */
   static final int INGAME = 1;
   static final int PICK = 2;
   static final int MOVINGMENU = 4;
   static final int CHOOSING = 5;
   static final int DRAGGING = 7;
   static final int DRAWPILE = 8;
   static final int WON = 11;
   static final int DRAWSTOCK = 12;
   static final int RETURNING = 13;
   static final int ANIMATING = 14;
   static final int COMPLETED = 15;
   
   /**
    * Size of one card sprite frame in pixels; it is also the width of the cardImage and backImage
    * strips and of the clip used by flights.
    */
   private static final int SCARDWIDTH = 17;
   private static final int SCARDHEIGHT = 21;
   
   private Solitaire game;
   private Sprite sprites;
   /**
    * Starts as INGAME so the first paint draws the whole table into the buffer.
    */
   int state           = INGAME;
   Pile piles[];
   Deck deck;
   
   /**
    * Capacity of moveLog and moveLogSteps; startMove resets the count to zero and queueMove
    * appends one entry for each automatic step.
    */
   private static final int MOVELOGSIZE = 65;
   
   //options
   boolean drawOne     = true;
   /**
    * When true, autoMoveStep first turns over the top card of any tableau pile that shows only
    * face-down cards.
    */
   boolean autoMove    = true;
   /**
    * False from startMove until autoMoveStep finds nothing more to move; the ticker opens the menu
    * only while it is true, so a menu request waits for a move chain to end.
    */
   private boolean moveLocked  = true;
   /**
    * Counts passes that emptied the stock; canDraw compares it with 1 in draw-one mode or 3 in
    * draw-three mode, and drawFromStock lowers it at a score penalty.
    */
   private int drawCount = 0;
   
   /**
    * moving means a logged move waits to be replayed, moveDone means the automatic chain is
    * running, and dragging means cards sit on dragPile and follow the cursor.
    */
   boolean moveDone    = false;
   boolean moving      = false;
   boolean dragging    = false;
   /**
    * Raised by 5 on a win and by 1 on every saveState; once above 13, startGame and resetCursor
    * switch to COMPLETED and finished makes keyPressed ignore everything but the soft keys.
    */
   private int gamesWon = 0;
   private boolean finished = false;

   private int dragIndex;   //index in source pile from where drag starts
   Pile stock,waste,dragPile;
  
   /**
    * While false, each idle tick asks for the WON screen and the next key other than a soft key
    * starts a new game.
    */
   boolean playing;
  
   //score
   int score;
   
   /**
    * Pixel point hit-tested by findCardAt and contains; the arrow image is drawn 3 pixels to its
    * right.
    */
   int cursorX, cursorY;
   int scoreX, scoreY;
   /**
    * Set by the soft keys and cleared by the ticker when it actually opens the menu.
    */
   public boolean menuRequested = false;

   public boolean paused = false;
   /**
    * One tone object is reused; addScore and the win code load a tune into it before each play.
    */
   public Sound sound = new Sound(1175, 100);
  
   /**
    * Both are loaded in the constructor; a failed load is ignored and leaves the field null.
    */
   private Image cursorImage,winImage;
   private Timer timer = new Timer();
   private TimerTask ticker;
  
   private MainMenu menu;
   
   //pile focus order for the keyboard cursor: row 0 is the tableau, row 1 stock, waste and ace piles
   private int[] focusOrder = {0,1,2,3,4,5,6,       11,12,12,7,8,9,10 };
   /**
    * cursorCol and cursorRow index focusOrder as cursorCol + cursorRow * 7, with row 1 the upper
    * row; DOWN lowers the row number.
    */
   private int cursorCol = 0;  //current col -keyboard
   private int cursorRow = 1;   //current row -keyboard
   /**
    * Number of face-up cards the cursor has stepped down past the first one in a tableau pile; it
    * returns to 0 whenever the cursor changes pile.
    */
   private int stepIndex = 0;
   
   //tones for win, pick and drop sounds
   private byte[] winTune  ={(byte)0x02,(byte)0x4a,(byte)0x3a,(byte)0x80,(byte)0x40, (byte)0x02,(byte)0x8a,(byte)0x23,(byte)0x42,(byte)0x54,(byte)0x27,  (byte)0x42,(byte)0x94,(byte)0x2b,(byte)0x42,(byte)0xd4,(byte)0x2f,(byte)0x43,(byte)0x14,(byte)0x33,(byte)0x43,(byte)0x54,(byte)0x37,(byte)0x43,(byte)0x94,(byte)0x59,(byte)0x1a,(byte)0x10,(byte)0xa2,(byte)0x8e,(byte)0x41,(byte)0x64,(byte)0x60,(byte)0x00,};
   /**
    * pickTune plays for positive score changes, dropTune for zero or negative ones and winTune on
    * a win.
    */
   private byte[] pickTune ={(byte)0x02,(byte)0x4a,(byte)0x3a,(byte)0x80,(byte)0x40, (byte)0x00, (byte)0x6a, (byte)0x23, (byte)0x02, (byte)0xb0, (byte)0x00};
   private byte[] dropTune ={(byte)0x02,(byte)0x4a,(byte)0x3a,(byte)0x80,(byte)0x40, (byte)0x00, (byte)0x89, (byte)0x23, (byte)0x04, (byte)0x1c, (byte)0x80, (byte)0x00};
   /**
    * Gain applied before each tune; it is also stored in the saved state.
    */
   private int volume=128; //sound volume
   
   /**
    * Off-screen copy of the whole table; every paint copies it to the screen, and the drag and
    * flight code reads background pixels from it.
    */
   private Image buffer;
   private Graphics bufferGraphics;
   /**
    * Height of the dragged column, set by drawDragOverlay and used by drawDragFrame for its clip.
    */
   private int clipHeight;
   
   /**
    * Piles are laid out into the buffer only on the first paint.
    */
   private boolean firstPaint = true;
   /**
    * True while paint runs, so requestRedraw skips repaint for requests made from inside paint;
    * the next frame then comes from the ticker or a key.
    */
   boolean painting = false;
   
   private Pile[][] moveLog;  //source and destination pile of every queued move
   /**
    * For each logged move, the index in the source pile from which cards move.
    */
   private int[] moveLogSteps;
   /**
    * Next entry playQueuedMove replays; moveCount is the number of entries logged.
    */
   private int moveIndex;
   private int moveCount;
   
   /**
    * Pile pair of the current slide flight, read by animateSlide when the flight ends.
    */
   private Pile fromPile;
   private Pile toPile;
   /**
    * Number of cards held in carried by the current transfer.
    */
   private int carryCount;
   
   /**
    * Cards lifted by a transfer, top card first; it holds up to 13 cards.
    */
   private int[] carried = new int[13];

   /**
    * animating marks a pending slide flight, dragReturning a dropped column flying back, and
    * dragHeight is the height of that column.
    */
   private boolean animating=false;
   private boolean dragReturning=false;
   private int dragHeight;
   
   /**
    * Frame counter shared by both flights; transferCards and the drop code reset it to 0, and it
    * ends at 8.
    */
   private int animStep;
   /**
    * State at the start of a slide flight, assigned back by animateSlide when it ends.
    */
   private int returnState;
   /**
    * animX and animY hold the current flight frame; the from and to pairs are its start and end
    * points.
    */
   private int animX,animY;
   private int fromX,fromY;
   private int toX,toY;
   /**
    * Cursor column and row at pick time, restored after a return flight.
    */
   private int savedCol, savedRow;
   /**
    * Whether a flight frame was drawn, so the next frame erases it with backImage first.
    */
   private boolean animDrawn=false;
   /**
    * selected is the pile cards were picked from; target is the drop pile, or null when the cards
    * go back.
    */
   private Pile selected=null;
   private Pile target = null;
   
   /**
    * Snapshot of the lifted cards copied from the buffer, drawn at each drag or return position.
    */
   Image cardImage;
   Graphics cardGraphics;
   /**
    * Buffer area under the moving image, drawn back before the image moves on.
    */
   Image backImage;
   Graphics backGraphics;
   
   /**
    * pickX and pickY are where the moving image was last drawn, first the picked card's spot.
    */
   private int pickX,pickY;
   private int dragX,dragY;
   /**
    * Cursor offset inside the picked card, which keeps the image under the cursor the same way
    * while it moves.
    */
   private int grabOffsetX, grabOffsetY;
    
   /** Create a new board and start the game timer */
   public BoardCanvas(Solitaire solitaire,MainMenu mainMenu) {
      this.menu = mainMenu;
      this.game = solitaire;
      // Registers this canvas in the game object's game field.
      solitaire.game = this;
      
      buffer = Image.createImage(getWidth(),getHeight()+12);
      bufferGraphics = buffer.getGraphics();
      // Both strips are one card wide and screen high, so a whole column of cards fits.
      cardImage = Image.createImage(SCARDWIDTH,getHeight());
      cardGraphics = cardImage.getGraphics();
      backImage = Image.createImage(SCARDWIDTH,getHeight());
      backGraphics = backImage.getGraphics();
      
      CardImages cardImages = new CardImages(solitaire);
      sprites = new Sprite(cardImages.getCardSheet(), SCARDWIDTH, SCARDHEIGHT);
     
     
      // Seven tableau piles, four ace piles, then stock and waste, matching the indexes used
      // across the class.
      piles = new Pile[13];
      
      for (int index=0;index<7;index++) {
           piles[index] = new Pile(this, index, 13 + index);
      }
      for (int index=7;index<11;index++) {
        piles[index] = new Pile(this, index, 13);
      }
      stock    = piles[11] = new Pile(this, 11, 25);
      waste    = piles[12] = new Pile(this, 12, 25);
      dragPile = new Pile(this, 0, 13);
      
      moveLog = new Pile[MOVELOGSIZE][2];
      moveLogSteps = new int[MOVELOGSIZE];
 
      
      // Runs on the timer thread and does at most one thing per tick, checked in order: menu,
      // pending frame, slide flight, return flight, then the move chain.
      ticker = new TimerTask(){
          public void run(){
              // The menu opens only when the last frame is painted, no move chain holds moveLocked
              // and nothing is dragged; the continue item is refreshed first.
              if(menuRequested && state == NEWGAME && moveLocked && !dragging){
                  menuRequested = false;
                  menu.refreshContinueItem();
                  game.show(menu);
              } else if(state != NEWGAME){
                  // The frame asked for is not painted yet; the next tick serves the flights.
              } else if(animating){
                  // One flight frame per painted tick: a slide takes nine paints, with steps 0-6
                  // drawn, step 7 erasing and the last committing the cards.
                  state = ANIMATING;
                  requestRedraw();
              } else if(dragReturning){
                  state = RETURNING;
                  requestRedraw();
             }  else {
                  // startMoveAnim, startAutoMove and showGameOver change state only from NEWGAME,
                  // so each acts only after the previous frame is painted. moving replays a logged
                  // move, moveDone runs the next automatic step, and a game no longer playing shows
                  // the win screen.
                  if (moving)
                     startMoveAnim();
                  else if (moveDone) 
                     startAutoMove();
                  if (!playing)
                     showGameOver();
             }
          }
      };
      // First tick at once, then every 50 ms.
      timer.schedule(ticker,0,50);
      
      try {
         cursorImage = Image.createImage("/arrowcursor2.png");
         winImage = Image.createImage("/win.png");
      } catch (Exception e) {
      }

      // Full gain until the first addScore applies volume.
      sound.setGain(255);
   }
   
   /** Start new game */
   public void startGame() {
      paused = false;
      playing = true;
      dealCards();
      score = 0;
      // Each game starts at -52; this call also plays the drop tone.
      addScore(-52);
      // The cursor starts on the stock's top card.
      cursorX = topCardX(piles[11]);
      cursorY = topCardY(piles[11]);
      cursorCol = 0;
      cursorRow = 1;
      state = INGAME;
      // After enough wins and saves no new game starts; the COMPLETED screen is shown instead.
      if (gamesWon > 13) {
         finished = true;
         state = COMPLETED;
      }
      requestRedraw();
   }
   
   /**
    * Puts the cursor back on the stock and drops any selection without touching the cards or the
    * score.
    */
   public void resetCursor() {
      state = INGAME;
      selected = null;
      cursorX = topCardX(piles[11]);
      cursorY = topCardY(piles[11]);
      cursorCol = 0;
      cursorRow = 1;
      if (gamesWon > 13) {
         finished = true;
         state = COMPLETED;
      }
      requestRedraw();
   }
   
   void addScore(int points){
       // Every call plays a tone: the pick tune for a gain, the drop tune for zero or a loss.
       if (points > 0)
         sound.init(pickTune,1);
       else
         sound.init(dropTune,1);
       sound.setGain(volume);
       sound.play(1);
      score += points;
   }
   
   //clear all piles
   private void clearBoard() {
      // Empties the 13 board piles; dragPile is left alone here.
      for (int index=0; index<13; index++)
         piles[index].reset();
      selected = null;
      clearMoveFlags();
      // NEWGAME lets the ticker and later paints treat the board as idle.
      state = NEWGAME;
   }
   
   public void clearMoveFlags() {
      moving = false;
      moveDone = false;
      dragging = false;
   }
   
   private int topCardX(Pile pile) {
      // The cursor point sits 8 pixels right of and 4 pixels below the top card's corner.
      return pile.cardX(pile.size()-1) + 8;
   }
   private int topCardY(Pile pile) {
      return pile.cardY(pile.size()-1) + 6 - 2;
   }
   /**
    * Example: with faceUpStart 3 and index 2 the result is cardY(5) + 4; with no face-up cards it
    * is the top card's y + 4 + 16.
    */
   private int cardYAt(Pile pile,int index) {
     // The index counts from the first face-up card; in a pile without face-up cards it counts
     // down from its top card.
     if (pile.faceUpCount() == 0) {
       return pile.cardY(pile.size()-1) + 6 - 2 + index * 8;
     }
     return pile.cardY(pile.getFaceUpStart()+index) + 6 - 2;
   }
   
   /** Start new deck and shuffle it */
   public void dealCards() {
      clearBoard();
      drawCount = 0;
      deck = new Deck();
      deck.reset();
      // Pile i gets i + 1 cards with only the last face up, 28 cards in all; the remaining 24 go
      // face down to the stock.
      for (int index=0;index<7;index++) {
         for (int index2=0;index2<=index;index2++) {
            int card = deck.drawCard();
            if (index == index2) 
               piles[index].push(card,true);   //a face up card
            else
               piles[index].push(card,false);
         }
      }
      for (int index=0;index<24;index++)
         stock.push(deck.drawCard(),false);  //undealt deck
      // All 52 cards are placed, so the deck is dropped and a collection is requested.
      deck = null;
      System.gc();
      state = NEWGAME;
      requestRedraw();
   }
 
   /**
    * Example: in draw-one mode the first pass that empties the stock sets drawCount to 1, and
    * canDraw then turns false until drawFromStock lowers it.
    */
   private boolean canDraw() {
      int drawlimit = 3;
      if (drawOne)
         drawlimit = 1;
      if (drawCount < drawlimit) {
         return true;
      }
      return false;
   }
  
   /** Allow another pass through the stock at a score penalty */
   public void drawFromStock() {
      // Buys one more pass through the waste: drawCount drops by one and the score by 75 in
      // draw-one or 25 in draw-three mode.
      drawCount--;
      if (drawOne)
         addScore(-75);
      else
         addScore(-25);
      
      // The stock is redrawn only if the last frame is painted.
      if (state != NEWGAME)
         return;
      state = DRAWSTOCK;
      requestRedraw();
   }

   private void requestRedraw() {
     // A repaint requested while paint runs would be dropped, so callers inside paint rely on the
     // ticker for the next frame.
     if(painting)
        return;
     repaint();
   }
   
   /** Paint board (state determines what is painted) */
   public void paint(Graphics graphics) {
     
     painting=true;
     // Lays out the piles once into the buffer before any state is painted.
     if (firstPaint) {
        for (int index=0;index<13;index++) 
           piles[index].layoutPile(bufferGraphics);
        firstPaint = false;
     }
      switch (state) {
          case NEWGAME:
          // Code 0 shares the NEWGAME path and only copies the buffer.
          case 0:
              graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
              break;
         case INGAME:
            //draws buffer,normal gamefield & items
            drawTable(bufferGraphics);
            graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
            break;
         case PICK:
           // PICK draws straight to the screen; drawDragged lifts the cards and shows their strip
           // over the last painted frame.
           drawDragged(graphics);
            break;
         case CHOOSING:
            // autoMoveStep runs inside paint, so any transfer it starts draws into the buffer
            // before the copy.
            autoMoveStep(bufferGraphics);
            graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
            break;
         case DRAWSTOCK:
            stock.paint(bufferGraphics);
            graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
            break;
         case MOVINGMENU:
           playQueuedMove(bufferGraphics);
            // The buffer copy is skipped while a slide flight is pending.
            if (!animating) 
               graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
            break;
         case DRAGGING:
           // The buffer goes out first and the moving strip is drawn over it on screen.
           graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
           drawDragFrame(graphics);
            break;
         case DRAWPILE:
           drawDragPile(bufferGraphics);
           graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
            break;
         case RETURNING:
           animateReturn(bufferGraphics);
           graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
           break;
         case ANIMATING:
           animateSlide(bufferGraphics);
           graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
           break;
         case WON:
            graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
            drawWin(graphics);
            break;
         case COMPLETED:
           // Table plus two localized lines in red, 13 pixels above and below the middle; this
           // case then falls into default.
           drawTable(bufferGraphics);
           graphics.drawImage(buffer,0,0,graphics.TOP | graphics.LEFT);
           graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
           graphics.setColor(0xff0000);
           graphics.drawString(LocalizedStrings.get(33), getWidth()/2, getHeight()/2 - 13, Graphics.HCENTER | Graphics.BASELINE);
           graphics.drawString(LocalizedStrings.get(34), getWidth()/2, getHeight()/2 + 13, Graphics.HCENTER | Graphics.BASELINE);
          default:
            break;
      }
      
      if (playing) {
         //paint score
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0xffffff);
        
        //find four neighbouring short piles to fit the score under
        int lastEmpty = 0;
        // Counts consecutive tableau piles whose top card y is at most 96; at four the score goes
        // under the first of them at y 118. Example: tops at 100, 40, 40, 60, 80 give counts 0, 1,
        // 2, 3, 4, so scoreX comes from pile 1; with no such run no score is drawn.
        for (int index=0;index<7;index++) {
          if (piles[index].topCardY() > 96)
             lastEmpty = 0;
          else
             lastEmpty++;
           if (lastEmpty >= 4) {
             scoreX = piles[index - 3].getX() + 1;
             scoreY = 118;
              graphics.drawString("Score:" + score,scoreX + 2,scoreY + 1,Graphics.TOP | Graphics.LEFT);   //white text
             break;
           }
         }
      }
      
      // The cursor is drawn last so it stays above the table and any moving image.
      graphics.drawImage(cursorImage,cursorX + 3,cursorY,Graphics.TOP | Graphics.LEFT);

      // Marks the frame done for the ticker; any state set earlier in this call is replaced.
      state = NEWGAME;
      painting=false;
   
   }
  
   /** Move one card automatically towards the ace piles (& check win) */
   void autoMoveStep(Graphics graphics) {
      
      // limit is the rank that may go onto the ace piles next, nextlimit the one above it.
      int limit, nextlimit, topcard;
      
      //turn over face down top cards of the tableau
      if (autoMove) {
        // Only one pile is turned over per call; the chain stays on, so the next call looks again.
        for (int index=0;index<7;index++) {
          if (!piles[index].isEmpty() && piles[index].isFaceDownOnly()) {
            queueMove(graphics,piles[index],null);
             return;
          }
       }
      }
       
     //lowest rank on the ace piles
     limit = 13;
     // A top card of -1 ranks -2, so an empty ace pile drops limit to -1, the rank rankOf gives to
     // values with remainder 12. Example: tops of rank 4, 2, 5, 3 give limit 3 and nextlimit 4.
     for (int index=7;index<11;index++) {
         if (rankOf(piles[index].topCard()) < limit)
            limit = rankOf(piles[index].topCard());
      } 
     limit++;
     nextlimit = limit + 1;
     
     int pileindex, scanindex, destindex;
     // Only piles of layout type 2 or 3 are sources, and the first match returns, so at most one
     // card moves per call.
     for (pileindex = 0; pileindex < 13; pileindex++) {
        int laytype = piles[pileindex].getLayoutType();
        if (laytype == 3 || laytype == 2) {
           topcard = piles[pileindex].topCard();
           // Empty piles and piles showing only face-down cards are skipped.
           if (topcard == -1 || piles[pileindex].isFaceDownOnly()) 
             ;
           else if (rankOf(topcard) == limit) {
              //move the card to an ace pile
              for (scanindex = 7; scanindex < 11; scanindex++) {
                 // A limit-rank card goes to the first ace pile that is empty or shares its suit,
                 // scanning piles 7 to 10.
                 if (piles[scanindex].isEmpty()) {
                    queueMove(graphics,piles[pileindex],piles[scanindex]);
                    return;
                 } else if (topcard / 13 == piles[scanindex].topCard()/13) {
                    queueMove(graphics,piles[pileindex],piles[scanindex]);
                    return;
                 }
              }   
           } else if (rankOf(topcard) == nextlimit) {
              // A card one rank above limit goes only onto a same-suit ace pile whose top card is
              // exactly one rank lower.
              for (scanindex = 7; scanindex < 11; scanindex++) {
                 destindex = piles[scanindex].topCard();
                 if (piles[scanindex].isEmpty())
                    ;
                 else if (rankOf(topcard) == rankOf(destindex) + 1  && topcard / 13 == destindex/13) {
                    queueMove(graphics,piles[pileindex],piles[scanindex]);
                    return;
                 }
              }
           }
        }
     }
       
        // No card moved: the chain ends, the ticker stops calling startAutoMove, and moveLocked
        // lets a menu request through again.
        moveDone = false;
      moveIndex = moveCount-1;
        moveLocked  = true;
        // isWon also clears playing; addScore(0) adds nothing but plays a tone, which the win tune
        // then replaces.
        if (isWon()) {
            addScore(0);
            playing = false;
            gamesWon += 5;
      sound.init(winTune,1);
         sound.setGain(volume);
         sound.play(1);
        }
        
        return;
   }
   
  /**
   * Lifts the source's top card into a slide flight and logs the move. The logged step is the
   * source size minus one after the lift: a pile of 5 logs 3.
   */
  void queueMove(Graphics graphics,Pile source,Pile destination) {
      
      transferCards(graphics,source,destination,source.size()-1,true);
      moveLog[moveCount][0] = source;
      moveLog[moveCount][1] = destination;
    moveLogSteps[moveCount++] = source.size()-1;
  }
  
   void playQueuedMove(Graphics bufferGraphics) {
      // Replays one logged entry per call, without animation.
      if (!moving) {
          return;
      }
   transferCards(bufferGraphics,moveLog[moveIndex][0],moveLog[moveIndex][1],moveLogSteps[moveIndex],false);
      moveIndex++;
   // Example: after startMove logs one entry, moveIndex goes 0 to 1, which reaches moveCount, so
   // the ticker switches from replay to the automatic chain.
   if (moveIndex >= moveCount) {
         moving = false;
      moveDone = true;
   }
  }
   
   // move cards from index up to the destination pile (animated or at once);
   // without destination turn over a card or deal from / refill the stock
   void transferCards(Graphics graphics,Pile source, Pile destination,int index,boolean animate) {
      
      // Cards leave the source top first, so carried[0] is the top card, and destinations are
      // refilled from the end of carried to keep the order. An animated transfer only lifts the
      // cards; animateSlide pushes and scores them when the flight ends.
      if (destination!=null) {
         // The carry count restarts for every transfer that has a destination.
         carryCount=0;
       if (animate){
         fromPile=source;
         toPile=destination;
         animating = true;
         animDrawn=false;
           animStep = 0;
         returnState = state;
           // Flight end points are read before any card is popped.
           fromX = source.topCardX();
           fromY = source.topCardY();
           toX = destination.topCardX();
           toY = destination.topCardY();
           // Example: a source of 5 cards with index 2 carries 3 cards, the top one first.
           for (int i = source.size() - 1; i >= index; i--) {
                carried[carryCount++] = source.cardAt(source.size()-1);
                source.pop(graphics);
             }
         } else { 
        for (int i = source.size() - 1; i >= index; i--) {
                  carried[carryCount++] = source.cardAt(source.size()-1);
                  source.pop(graphics);
             }
             // Pushing from the end of carried rebuilds the cards in their old order on the
             // destination.
             for (int i = carryCount - 1; i >=0; i--) {
                 destination.pushAndRedraw(graphics,carried[i],true);
             }
       // Leaving an ace pile costs 5 points and arriving on one gains 5; other moves change
       // nothing and play no tone.
       if (source.getLayoutType() == 1)
            addScore(-5);
         if (destination.getLayoutType() == 1)
            addScore(5);
       }//end animate
       return;
      
      } else if (source.getLayoutType() == 2) {
         source.pushAndRedraw(graphics,source.pop(graphics),true);
      }
      
      // With no destination, the stock deals up to one or three cards face up onto the waste,
      // after showing the old waste face down and resetting its scroll.
      if (source.getLayoutType() == 0) {
          if (!source.isEmpty()) {
            int limit = cardsPerDraw();
            //turn waste face down
            waste.paintFaceDown(graphics);
            waste.setScrollFrom(0);
            for (int index2 = 0; index2 < limit; index2++) 
               waste.pushAndRedraw(graphics,source.pop(graphics),true);
            // Emptying the stock counts one pass for canDraw.
            if (stock.isEmpty()) {
               drawCount++;
               stock.redrawTop(graphics);
            }
          } else if (!waste.isEmpty() && canDraw()) {
            int count = waste.size();
            for (int i = 0; i < count; i++)
                  source.pushAndRedraw(graphics,waste.pop(graphics),false);
            waste.setScrollFrom(0);
        }
      }
   }
   
   // animate dragged cards back to the pile they were taken from
  private void animateReturn(Graphics graphics) {
    // Flies the lifted strip from the drag position back to the pick spot in toX and toY. Example:
    // fromX 60, toX 10, step 3 gives 60 + (-150 / 7) = 60 - 21 = 39.
    if(animStep>7){
       //set all carried cards back to pile
       for(int index=0;index<dragPile.size();index++) 
          selected.push(dragPile.cardAt(index),true);
      //draw carried cards
    selected.paint(graphics);
      //restore cursor position
      cursorX = topCardX(selected);
    cursorY = topCardY(selected);
      // The cursor returns to the column and row saved at pick time, on the source's new top card.
      cursorCol = savedCol;
      cursorRow = savedRow;
      dragReturning=false;
      return;
    } else {
    //clear previous image
      if(animDrawn){
        graphics.setClip(animX,animY,SCARDWIDTH,dragHeight);
      graphics.drawImage(backImage,animX,animY,graphics.TOP | graphics.LEFT);
      }
      
      //fix clipping
      if(animStep==7){
           animStep++;
           graphics.setClip(0,0,getWidth(),getHeight());
           return;
      }
      //draw working image
      animX = fromX + animStep * (toX - fromX) / 7;
      animY = fromY + animStep * (toY - fromY) / 7;
       
      //save background under the new position
      backGraphics.drawImage(buffer,-animX,-animY,graphics.TOP | graphics.LEFT);
      animDrawn = true;
      //draw working image to screen
      graphics.setClip(animX,animY,SCARDWIDTH,dragHeight);
      graphics.drawImage(cardImage,animX,animY,graphics.TOP | graphics.LEFT);
      graphics.setClip(0,0,getWidth(),getHeight());

      animStep++;
      
    }
  }
  
  private void animateSlide(Graphics graphics) {
    // Ends the slide: the carried cards are pushed in reverse order and scored like the unanimated
    // transfer, and animating is cleared.
    if(animStep>7){
       //set all carried cards in place
       for(int index=carryCount-1;index>=0;index--) 
          toPile.pushAndRedraw(graphics,carried[index],true);
            if (fromPile.getLayoutType() == 1)
            addScore(-5);
         if (toPile.getLayoutType() == 1)
            addScore(5);

      animating = false;
    state = returnState;
    } else {
    //clear previous image
    if(animDrawn){
        graphics.setClip(animX,animY,SCARDWIDTH,SCARDHEIGHT);
         graphics.drawImage(backImage,animX,animY,graphics.TOP | graphics.LEFT);
      graphics.setClip(0,0,getWidth(),getHeight());//fix clipping
      }
      
	  if(animStep==7){
           animStep++;
           return;
      }
      //draw working image
      animX = fromX + animStep * (toX - fromX) / 7;
      animY = fromY + animStep * (toY - fromY) / 7;
      // The background under the new spot is saved before the sprite covers it.
      backGraphics.drawImage(buffer,-animX,-animY,graphics.TOP | graphics.LEFT);
      animDrawn = true;
      // The sprite frame index is the card value; only carried[0] is drawn, which is the one card
      // queueMove lifts.
      sprites.setFrame(carried[0]);
      sprites.setPosition(animX,animY);
      sprites.paint(graphics);
      animStep++;
    }
  }
  
   
   /**
    * Example: draw-three mode with 2 cards left in the stock deals 2.
    */
   private int cardsPerDraw() {
      int count = 3;
      if (drawOne)
         count = 1;
      if (count > stock.size())
         count = stock.size();
      return count;
   }
  
   /** Paint table */
   void drawTable(Graphics graphics) {
    // The table colour fills the whole screen before all 13 piles are drawn over it.
    graphics.setColor(0, 128, 0);
      graphics.fillRect(0,0,getWidth(),getHeight());
    for(int index=0;index<13;index++){
         piles[index].paint(graphics);
    }
   }

   /** Draws a face up card, or an empty slot whose look depends on the pile type */
   void drawSlot(Graphics graphics,boolean faceUp,int x,int y,int card,int pilenumber,int pilesize) {
      // Face-down cards and negative values are painted as an empty slot in the table colour. Pile
      // number 0 with no free pass gets a yellow fill; pile number 1, or 0 or 3 with size 0, gets
      // a black outline.
      if (!faceUp || card < 0) {
            graphics.setColor(0, 128, 0);
            graphics.fillRect(x,y,SCARDWIDTH,SCARDHEIGHT);
            if (pilenumber == 0 && !canDraw()) {
              graphics.setColor(0xffff00);
               graphics.fillRect(x,y,SCARDWIDTH,SCARDHEIGHT);
               graphics.setColor(0);
            }
            if (pilenumber == 1 || (pilenumber == 0 && pilesize == 0) || (pilenumber == 3 && pilesize == 0)) {
                graphics.setColor(0);
                graphics.drawRect(x,y,SCARDWIDTH - 1,SCARDHEIGHT - 1);
            }
        } else {
          // A face-up card is the sprite frame with the card's value.
          sprites.setFrame(card);
          sprites.setPosition(x,y);
          sprites.paint(graphics);
        }
   }

   void drawDragged(Graphics graphics) {
      // Without a selected pile there is nothing to lift.
      if(selected==null)
         return;
      // Height assumes 8 pixels between stacked cards: lifting 3 cards gives 2 * 8 + 21 = 37.
      drawDragOverlay(graphics,selected.cardX(dragIndex),selected.cardY(dragIndex),
                      SCARDWIDTH,(selected.size() - dragIndex - 1) * 8 + SCARDHEIGHT);
   }
   
   //clip over newly in destination, draw the source pile when finished
   void drawDragOverlay(Graphics graphics,int overlayX,int overlayY,int overlayWidth,int overlayHeight) {
    clipHeight = overlayHeight;
      
      //paint working image:
      
      //from working image -> draw the part that is needed
      cardGraphics.drawImage(buffer,-overlayX,-overlayY,graphics.TOP | graphics.LEFT);
      
      //get cards to draw into drag pile
      dragPile.reset();
      // Cards from dragIndex to the top are copied bottom first into dragPile, then popped from
      // the source top first.
      for (int index=dragIndex;index<selected.size();index++)
         dragPile.push(selected.cardAt(index),true);
      //remove moved cards
      for (int index=selected.size()-1;index>=dragIndex;index--)
         selected.pop(bufferGraphics);
      // The source pile is redrawn in the buffer without the lifted cards.
      selected.drawBackground(bufferGraphics,buffer);
      selected.paint(bufferGraphics);
      
      //set working image as background
      backGraphics.drawImage(buffer,-overlayX,-overlayY,graphics.TOP | graphics.LEFT);

      graphics.setClip(overlayX + 1,overlayY + 1,overlayWidth,overlayHeight);
      
      //draw working image to screen
      graphics.drawImage(cardImage,overlayX + 1,overlayY + 1,graphics.TOP | graphics.LEFT);
      graphics.setClip(0,0,getWidth(),getHeight());

   }
   
   private void drawDragFrame(Graphics graphics) {
    //restore the background under the previous position
      graphics.setClip(-dragX,-dragY,SCARDWIDTH,clipHeight);
      graphics.drawImage(backImage,pickX,pickY,graphics.TOP | graphics.LEFT);
      backGraphics.drawImage(buffer,-dragX,-dragY,graphics.TOP | graphics.LEFT);
      // The new position becomes the one to erase next frame.
      pickX = dragX;
      pickY = dragY;
      
      //draw workimage over hidden buffer
      graphics.setClip(dragX,dragY,SCARDWIDTH,clipHeight);
    graphics.drawImage(cardImage,dragX,dragY,graphics.TOP | graphics.LEFT);
    graphics.setClip(0,0,getWidth(),getHeight());
   }
   
   
   private void drawDragPile(Graphics graphics) {
      // The lifted cards go back onto the source so the pile is whole again; a later move takes
      // them from dragIndex.
      for (int index=0;index<dragPile.size();index++)
         selected.push(dragPile.cardAt(index),true);
      // Erases the strip at its last drawn position.
      graphics.drawImage(backImage,pickX,pickY,graphics.TOP | graphics.LEFT);
      // A different target starts the logged move; otherwise only the source is repainted.
      if (target != null && target != selected) 
         startMove(selected,target,dragIndex);
      else
         selected.paint(graphics);
   }
   
   private void drawWin(Graphics graphics) {
      // The win image and score are centred, the score 8 pixels below the middle.
      graphics.drawImage(winImage,(getWidth()-winImage.getWidth())/2,(getHeight()-winImage.getHeight())/2,graphics.TOP | graphics.LEFT);

       graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
       graphics.setColor(0x000000);
       graphics.drawString("Score:" + score,getWidth()/2,getHeight()/2 + 8,Graphics.HCENTER | Graphics.BASELINE);
   }
   
   /** Handle user input */
   public void keyRepeated(int keyCode)  {
      // Moves the cursor like the arrow branch of keyPressed, except that DOWN steps down a pile
      // while dragging too and UP steps back whenever stepIndex is above 0.
      int action = getGameAction(keyCode);
       if (action == RIGHT || action == LEFT || action == DOWN || action == UP) {
          if (action == RIGHT) {
            // Columns run 0 to 6.
            if (cursorCol < focusOrder.length / 2 - 1)
                  cursorCol++;
            // In row 1 columns 1 and 2 both name the waste, so moving right from 1 jumps to 3 and
            // moving left onto 1 goes on to 0; the waste is one key press away from either side.
            if (cursorRow == 1 && cursorCol == 2)
               cursorCol = 3;
          } else if (action == LEFT) {
            if (cursorCol > 0)
               cursorCol--;
            if (cursorRow == 1 && cursorCol == 1)
                  cursorCol--;
          } else if (action == DOWN) {
            if (cursorRow > 0) 
                cursorRow--;
            else {
               // Steps down one face-up card while the new point is not below the pile's top card.
               int newY = cardYAt(piles[cursorCol],stepIndex+1);
                if (newY <= topCardY(piles[cursorCol])) {
                   cursorY = newY;
                    stepIndex++;
                    requestRedraw();
                   return;
                }
             }
            } else if (action == UP) {
             if (stepIndex > 0) {
                stepIndex--;
                cursorY = cardYAt(piles[cursorCol],stepIndex);
                requestRedraw();
                return;
             }
            if (cursorRow < 1) 
                cursorRow++;            
          }
          stepIndex=0;
           // Any move that reaches here leaves the stepping and puts the cursor on a new focus
           // pile.
           Pile focus = piles[focusOrder[cursorCol + cursorRow * (focusOrder.length / 2)]];
         cursorX = topCardX(focus);
           if (!dragging) {
             // Without a drag, the tableau cursor rests on the first face-up card and the upper
             // row on the top card.
             if (cursorRow == 0) 
                   cursorY = cardYAt(focus,0);
             else
                cursorY = topCardY(focus);
          } else {
           // While dragging, the cursor sits just past the target's top card: 11 pixels below it
           // in the tableau, or 11 above when within 11 pixels of the bottom edge.
           cursorY = topCardY(focus);
             cursorX++;
             if (cursorRow == 1)
                cursorY++;
             else {
                cursorY += 11;
                if (cursorY > getHeight() - 11)
                  cursorY -= 22;
             }
          }
          
        // The dragged strip moves only once the last frame is painted.
        if (dragging && state == NEWGAME) {
          dragX = cursorX - grabOffsetX;
        dragY = cursorY - grabOffsetY;
            state = DRAGGING;
          
         }
         requestRedraw();
      }
        
   }
   
   public void keyPressed(int keyCode)  {
     // Soft keys are handled first, so the menu works even when play is finished.
     if (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) {
        menuRequested = true;
        return;
     }
     
     if (finished) 
        return;
     
     // After a win any key starts a new game.
     if (!playing) {
         startGame();
         return;
     } 
      
     // Keys are ignored during either flight.
     if (animating || dragReturning)
      return;
      
      // NUM1 jumps the cursor to the stock unless cards are being dragged.
      if (keyCode == KEY_NUM1 && !dragging) {
         cursorX = topCardX(piles[11]);
         cursorY = topCardY(piles[11]);
         cursorCol = 0;
         cursorRow = 1;
         requestRedraw();
         return;
      }
      
      int action = getGameAction(keyCode);

      // Dropping: piles 0-10 are hit-tested, so the stock and waste never take a drop.
      if (dragging && keyCode == KEY_NUM5) {
        //target:
        //self: undrag
        //other: validmove
        //default: return
        for (int index =0;index<11;index++) {
           if (piles[index].contains(cursorX,cursorY)) {
              // Dropping on the source puts the cards back without a move.
              if (piles[index] == selected) {
                setTarget(null);
                cursorY = topCardY(piles[index]);
                return;
              }
              else if (isValidMove(dragPile,piles[index],0)) {
                if(index<=6)
                  stepIndex = piles[index].faceUpCount();
                setTarget(piles[index]);
                return;
              }
           }
        }
         // No pile took the cards, so a return flight is set up from the drag position to the pick
         // spot saved in toX and toY. Example: 3 dragged cards give dragHeight 37.
         dragReturning = true;
         carryCount=0;
         //selected y
         toPile = selected;
       //dragpile x,y
       fromPile = piles[cursorCol];//source x,y
       animDrawn = false;
       dragHeight = (dragPile.size() - 1) * 8 + SCARDHEIGHT;
       //source as buffer
       animStep = 0;
         returnState = state;
           fromX = dragX;
           fromY = dragY;
           // dragging is cleared at once; dragReturning blocks keys until animateReturn finishes.
           dragging = false;
         
         return;
      }
      
      
      // The same cursor moves as keyRepeated, but DOWN is refused while dragging and UP steps back
      // only in the tableau row.
      if (action == RIGHT || action == LEFT || action == DOWN || action == UP) {
          if (action == RIGHT) {
            if (cursorCol < focusOrder.length / 2 - 1)
                  cursorCol++;
            if (cursorRow == 1 && cursorCol == 2)
               cursorCol = 3;
          } else if (action == LEFT) {
            if (cursorCol > 0)
               cursorCol--;
            if (cursorRow == 1 && cursorCol == 1)
                  cursorCol--;
          } else if (action == DOWN) {
            if (cursorRow > 0) 
                cursorRow--;
            else {
            if (dragging) return;
               int newY = cardYAt(piles[cursorCol],stepIndex+1);
                if (newY <= topCardY(piles[cursorCol])) {
                   cursorY = newY;
                    stepIndex++;
                    requestRedraw();
                   return;
                }
             }
            } else if (action == UP) {
             if (cursorRow == 0 && stepIndex > 0) {
                stepIndex--;
                cursorY = cardYAt(piles[cursorCol],stepIndex);
                requestRedraw();
                return;
             }
            if (cursorRow < 1) 
                cursorRow++;            
          }
          stepIndex=0;
           Pile focus = piles[focusOrder[cursorCol + cursorRow * (focusOrder.length / 2)]];
         cursorX = topCardX(focus);
           if (!dragging) {
             if (cursorRow == 0) 
                   cursorY = cardYAt(focus,0);
             else
                cursorY = topCardY(focus);
          } else {
           cursorY = topCardY(focus);
             cursorX++;
             if (cursorRow == 1)
                cursorY++;
             else {
                cursorY += 11;
                if (cursorY > getHeight() - 11)
                  cursorY -= 22;
             }
          }
          
        if (dragging && state == NEWGAME) {
          dragX = cursorX - grabOffsetX;
        dragY = cursorY - grabOffsetY;
            state = DRAGGING;
          
         }
         requestRedraw();
          return;
      }
     
     // No pick while a move chain runs or a frame is pending.
     if (moveDone || moving) {
        return;
     }
     if (state != NEWGAME)
        return;
      
      if (keyCode == KEY_NUM5) {
       for (int index = 0; index < 13; index++) {
                // findCardAt gives -1 for a miss, -2 for the stock's empty spot, or the index of
                // the hit card.
                int result = piles[index].findCardAt(cursorX,cursorY);
           switch (result) {
              case -1:
              break;
              case -2:
              if (piles[index] == stock) {
                  cursorX = topCardX(piles[index]);
                  // With no free pass the stock costs a penalty first; otherwise a move without
                  // destination deals or refills.
                  if (!canDraw()) 
                     drawFromStock();
                  else
                     startMove(piles[index],null,0);
                 return;
              }
              break;
              default:
              // A pile showing only face-down cards turns its top card instead of being picked.
              if (piles[index].isFaceDownOnly()) {
                    startMove(piles[index],null,0);
                    cursorX = topCardX(piles[index]);
                    return;
                  }
                  // Starts a drag: the source, the first lifted index, the pick spot as return
                  // target, the cursor's column and row, and its offset inside the card.
                  selected = piles[index];
                  dragging = true;
                  dragIndex = result;
                  state = PICK;
                  pickX = piles[index].cardX(result);
                  pickY = piles[index].cardY(result);
                  toX = pickX;
                  toY = pickY;
               savedCol = cursorCol;
               savedRow = cursorRow;
               grabOffsetX = cursorX - pickX;
               grabOffsetY = cursorY - pickY;
                  requestRedraw();
                  return;
               }
            }
            
        }
 
   }
   
  private void setTarget(Pile pile){
    // Ends the drag; the DRAWPILE paint either starts the move or puts the cards back.
    target = pile;
    dragging = false;
    state = DRAWPILE;
    requestRedraw();
  }
  
  boolean startMove(Pile source, Pile destination,int index) {
      // Clears the log and logs one entry; the ticker replays it, then runs the automatic chain.
      paused=true;
      moveLocked = false;
     moveDone = false;
     moving = true;
   moveIndex = moveCount = 0;
     logMove(source,destination,index);
     selected = null;
     return true;
  }
   /**
    * Appends one entry and advances moveCount.
    */
   void logMove(Pile source,Pile destination,int index) {
      moveLog[moveCount][0] = source;
      moveLog[moveCount][1] = destination;
      moveLogSteps[moveCount++] = index;
  }
  
   boolean isValidMove(Pile source, Pile destination, int index) {
      //needs a selected pile
      //destination can be same as selected, no move
      if (source == null || source == destination || destination == waste || source.isEmpty() || source.isFaceDownOnly()) {
         return false;
      }
      switch (destination.getLayoutType()) {
         case 1: //destination is an ace pile
            // Only a single top card may go to an ace pile; from dragPile with index 0 that means
            // a one-card drag.
            if (index != source.size() - 1)
               return false;
            return canPlaceOn(source.topCard(), destination.topCard());
         case 2: //destination is a tableau pile
            if (destination.isEmpty()) {
               // Rank 11 is the highest rank rankOf returns, so only it may start an empty tableau
               // pile.
               if (rankOf(source.cardAt(index)) == 11)
                  return true;
            } else if (!destination.isFaceDownOnly()) {
               return isAlternating(destination.topCard(), source.cardAt(index));
            }
      }
      return false;
  }
   
  
   /**
    * On an empty target, -1, only a rank -1 card fits; otherwise the card must share the suit and
    * rank one higher. Example: 14 fits on 13, since both are suit 1 and ranks go 0 then 1.
    */
   boolean canPlaceOn(int card, int target) {
      if (target == -1) {
      if (rankOf(card) == -1) {
             return true;
         }
      } else if (card / 13 == target / 13 && rankOf(card) == rankOf(target) + 1) {
             return true;
      }
      return false;
   }

   /**
    * Example: bottom 24 (rank 11, colour 1) takes top 10 (rank 10, colour 0), but not 36, which
    * has colour 1.
    */
   boolean isAlternating(int bottom, int top) {
      if (colorOf(bottom) == colorOf(top)) {
         return false;
      }
       if (rankOf(bottom) == rankOf(top) + 1) {
          return true;
       }
      return false;
   }
  
   int rankOf(int card) {
      // Negative values rank -2; remainder 12 ranks -1, below 0. Example: 38 gives -1, 37 gives
      // 11.
      if (card < 0) return -2;
       card = card % 13;
       if (card == 12) card = -1;
      return card;
   }
  
   int colorOf(int card) {
      card = card / 13;
      // Suits 0 and 3 (values 0-12 and 39-51) are colour 0; suits 1 and 2 are colour 1.
      if (card == 0 || card == 3) return 0;
      return 1;
   }
  
   void startMoveAnim() {
      // Like startAutoMove and showGameOver, this acts only when the last frame is painted.
      if (state != NEWGAME)
         return;
      state = MOVINGMENU;
      requestRedraw();
   }
  
   void startAutoMove() {
      if (state != NEWGAME)
         return;
      state = CHOOSING;
      requestRedraw();
   }

   boolean isWon() {
      // Won when all four ace piles hold 13 cards; the check also clears playing.
      for (int index=7;index<11;index++) {
         if (piles[index].size() != 13)
            return false;
      }
      playing = false;
    return true;
   }
   
   public void showGameOver() {
      if (state != NEWGAME)
         return;
      state = WON;
      requestRedraw();
   }
   
   public void keyReleased(int keyCode) {}
  
   public void setPaused(boolean paused) {
     this.paused = paused;
   }
  
   public boolean getPaused() {
     return paused;
   }
   
   public void setVolume(int gain) {
     // Takes effect on the next tune, since addScore and the win code apply volume before playing.
     this.volume = gain;
   }

   public int getVolume() {
      return this.volume;
   }

   public void setDrawOne(boolean one) {
      // Changes canDraw and cardsPerDraw at once, including mid-game.
      this.drawOne = one;
   }

   public boolean getDrawOne() {
      return this.drawOne;
   }

   public byte[] saveState() throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream daos = new DataOutputStream(baos);
      // Per pile: size, faceUpStart, then its cards bottom first; loadState must read the same
      // order.
      for (int index=0;index<13;index++) {
         daos.writeInt(piles[index].size());
         daos.writeInt(piles[index].getFaceUpStart());
         for (int index2=0;index2<piles[index].size();index2++)
            daos.writeInt(piles[index].cardAt(index2));
      }
      daos.writeInt(piles[12].getScrollFrom());
      // Saving raises gamesWon itself, not only the written value.
      daos.writeInt(++gamesWon);
      daos.writeBoolean(moveDone);
      daos.writeBoolean(moving);
      daos.writeBoolean(dragging);
      daos.writeBoolean(playing);
      daos.writeBoolean(paused);
      daos.writeInt(volume);
      daos.writeBoolean(drawOne);
      daos.writeInt(score);
      daos.flush();
      return baos.toByteArray();
   }

   /**
    * Reads the record in the order saveState writes it; drawCount and the cursor are not stored
    * and keep their current values.
    */
   public void loadState(byte[] data) throws IOException {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dais = new DataInputStream(bais);
      for (int index=0;index<13;index++) {
         int cardCount = dais.readInt();
         piles[index].setCount(cardCount);
         piles[index].setFaceUpStart(dais.readInt());
         for (int index2=0;index2<cardCount;index2++)
            piles[index].setCard(index2,dais.readInt());
      }
      piles[12].setScrollFromValue(dais.readInt());
      gamesWon = dais.readInt();
      moveDone = dais.readBoolean();
      moving = dais.readBoolean();
      dragging = dais.readBoolean();
      playing = dais.readBoolean();
      paused = dais.readBoolean();
      volume = dais.readInt();
      drawOne = dais.readBoolean();
      score = dais.readInt();
   }
}

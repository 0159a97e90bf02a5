/*
 * Runs a dance battle as a call-and-response memory game on a MIDP canvas. The opponent pad
 * (rightPad) performs a sequence of moves, a light spot slides across to the player's pad
 * (leftPad), and the player repeats the sequence with number keys while a timer runs. The owning
 * BattleCanvas calls startGame once, then paint every frame and handleKey on each key press. The
 * static phase field links them: paint dispatches on it, and the draw methods and handleKey
 * advance it. Beat time left over and unused hints become score after each round, a wrong key or
 * an expired timer leads to game over, and finishing roundCount rounds shows the result screen.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MemoryGame {
   public BattleCanvas canvas;
   public static final byte DIGIT_0 = 0;
   public static final byte DIGIT_1 = 1;
   public static final byte DIGIT_2 = 2;
   public static final byte DIGIT_6 = 6;
   public static final byte DIGIT_3 = 3;
   public static final byte DIGIT_4 = 4;
   public static final byte DIGIT_5 = 5;
   public static final byte DIGIT_7 = 7;
   public static final byte DIGIT_8 = 8;
   public static final byte DIGIT_9 = 9;
   /**
    * Phase values: 9 instructions until any key, 0 opponent performs a move, 1 hold after that
    * move, 2 spot slides to the player, 4 waiting for the player's key, 3 player pad animates an
    * accepted move, 5 bonus tally, 6 spot slides back, 7 result screen, 8 game over.
    */
   public static byte phase = 0;
   /**
    * Public statics that startGame leaves unchanged. In this class bonusPoints only changes
    * through the 15-point penalties, and it is saved on game over only when positive.
    */
   public static int score = 0;
   public static int bonusPoints = 0;
   /**
    * Per-level settings written by startGame. moveTimeout is the number of milliseconds the
    * opponent holds each move, measured from roundStartTime.
    */
   byte roundCount = 0;
   byte movesPerRound = 0;
   byte hintsLeft = 0;
   int moveTimeout = 0;
   long roundStartTime = 0L;
   /**
    * Free-running frame counters for the HUD's face blink and stage-light wave. drawHud advances
    * and wraps them.
    */
   byte blinkFrame = 0;
   byte waveFrame = 0;
   AnimatedTile leftPad;
   AnimatedTile rightPad;
   /**
    * beatDuration is the player's time limit in milliseconds. pressTime is when the timer started,
    * or the elapsed time while paused. drawTimer measures only while timingActive is set.
    */
   int beatDuration = 0;
   long pressTime = 0L;
   boolean timingActive = false;
   /**
    * Each verse uses '~' to separate lines. BattleCanvas.splitByTilde splits a verse into
    * lyricLines for the instruction bubble.
    */
   String[] rapLyrics = new String[]{"Realer than real~faker than fake~you take the piece~I take the cake~",
   "Show what you do~Make a break~make a move~",
   "Your game better be tight~step into the spotlight~then go cry all night~",
   "I pull my stunts to burn~you got a lot to learn~",
   "We are in here for the fame~I rock: you bath in shame~",
   "No need to diss you~props aint for free~you are meetin your master~you are jammin with me~",
   "You come here to battle~you must be a fool~fresh as can be~I am: definition of cool~",
   "Show em what you got~i am dope~you are not~",
   "Before we even~start the competition~your shorty watches~me; wishin~",
   "shake your money maker~or I call you the faker~"};
   /**
    * Left edge of the sliding spot in phases 2 and 6, and the edge at which that slide stops.
    */
   int slideX;
   int targetX;
   /**
    * Shared by the bonus tally, the game-over input delay and the result background cycle. Each
    * phase change that needs it from zero resets it.
    */
   byte frameCounter = 0;
   /**
    * Counts result-screen frames up to 11. handleKey ignores input there until it reaches 10.
    */
   byte resultTick = 0;
   /**
    * Number of timer-arc eighths filled: -1 draws nothing and 7 is a full circle. The bonus tally
    * turns the unfilled eighths into points.
    */
   byte highlightIndex = 0;
   byte subState = 0;
   Vector lyricLines = new Vector();
   int titleOffset = 0;
   /**
    * Selects the result-screen message (1 or 2). A value of 1 also sends handleKey to player
    * select instead of opponent select.
    */
   public byte endingType = 0;

   /**
    * The two pads are created once here and reused across games through reset.
    */
   public MemoryGame(BattleCanvas canvas) {
      this.canvas = canvas;
      leftPad = new AnimatedTile(this, 42, 118, false);
      rightPad = new AnimatedTile(this, 137, 118, true);
   }

   /**
    * Sets up a game for BattleCanvas.levelIndex and enters the instruction phase. Each of levels 0
    * to 3 gets 3 rounds and 3 hints. Higher levels get longer sequences and a shorter opponent
    * hold.
    */
   public void startGame() {
      switch(BattleCanvas.levelIndex) {
      case 0:
         roundCount = 3;
         movesPerRound = 3;
         hintsLeft = 3;
         moveTimeout = 1200;
         beatDuration = 5750;
         break;
      case 1:
         roundCount = 3;
         movesPerRound = 4;
         hintsLeft = 3;
         moveTimeout = 800;
         beatDuration = 4600;
         break;
      case 2:
         roundCount = 3;
         movesPerRound = 5;
         hintsLeft = 3;
         moveTimeout = 300;
         beatDuration = 4600;
         break;
      case 3:
         roundCount = 3;
         // On level 3 the sequence length depends on the menu slot: slots 0 to 2 give 6 moves and
         // slots 3 to 5 give 7. For any other slot movesPerRound keeps its previous value.
         if(BattleCanvas.menuSelection >= 0 && BattleCanvas.menuSelection <= 2) {
            movesPerRound = 6;
         } else if(BattleCanvas.menuSelection >= 3 && BattleCanvas.menuSelection <= 5) {
            movesPerRound = 7;
         }

         hintsLeft = 3;
         moveTimeout = 0;
         beatDuration = 5750;
      }

      pressTime = System.currentTimeMillis();
      RandomRange random = new RandomRange();
      // Picks one verse at random and splits it into display lines for drawInstructions.
      lyricLines = BattleCanvas.splitByTilde(rapLyrics[random.nextUpTo(rapLyrics.length - 1)]);
      phase = 9;
      leftPad.reset();
      rightPad.reset();
      // Called with leftPad as its argument after both pads are reset. The later code reads the
      // sequence from rightPad.moves and from leftPad.moves.
      rightPad.randomizeMoves(leftPad);
      timingActive = false;
      // With -1, drawCountdown matches no case, so the timer arc stays hidden until the player's
      // first timed turn.
      highlightIndex = -1;
      subState = 0;
   }

   /**
    * Draws one stage light at a fixed spot along an arc across the stage. Indexes outside 1 to 11
    * draw nothing.
    */
   private void drawLight(Graphics graphics, byte index) {
      switch(index) {
      case 1:
         graphics.drawImage(BattleCanvas.lightImage, 4, 102, Graphics.LEFT | Graphics.TOP);
         break;
      case 2:
         graphics.drawImage(BattleCanvas.lightImage, 20, 98, Graphics.LEFT | Graphics.TOP);
         break;
      case 3:
         graphics.drawImage(BattleCanvas.lightImage, 36, 95, Graphics.LEFT | Graphics.TOP);
         break;
      case 4:
         graphics.drawImage(BattleCanvas.lightImage, 51, 93, Graphics.LEFT | Graphics.TOP);
         break;
      case 5:
         graphics.drawImage(BattleCanvas.lightImage, 67, 92, Graphics.LEFT | Graphics.TOP);
         break;
      case 6:
         graphics.drawImage(BattleCanvas.lightImage, 85, 92, Graphics.LEFT | Graphics.TOP);
         break;
      case 7:
         graphics.drawImage(BattleCanvas.lightImage, 102, 93, Graphics.LEFT | Graphics.TOP);
         break;
      case 8:
         graphics.drawImage(BattleCanvas.lightImage, 119, 93, Graphics.LEFT | Graphics.TOP);
         break;
      case 9:
         graphics.drawImage(BattleCanvas.lightImage, 134, 95, Graphics.LEFT | Graphics.TOP);
         break;
      case 10:
         graphics.drawImage(BattleCanvas.lightImage, 150, 98, Graphics.LEFT | Graphics.TOP);
         break;
      case 11:
         graphics.drawImage(BattleCanvas.lightImage, 166, 101, Graphics.LEFT | Graphics.TOP);
      }

   }

   /**
    * Paints the backdrop, score, animations, both portraits and the hint icons under every phase.
    * On the result screen (phase 7) it only clears, because drawResult paints everything itself.
    */
   private void drawHud(Graphics graphics) {
      graphics.setColor(48, 58, 109);
      graphics.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
      if(phase != 7) {
         graphics.drawImage(BattleCanvas.mainBg, 0, 0, Graphics.LEFT | Graphics.TOP);
         String scoreText = canvas.padNumber(score, 4);
         // Centres the padded score, assuming each glyph is about 7 pixels wide.
         BitmapTextRenderer.drawScore(graphics, scoreText, BattleCanvas.screenWidth / 2 - 7 * scoreText.length() / 2, 198);
         byte light;
         // Six-frame blink: the overlay shows on frames 0 to 2, is hidden on 3 and 4, and frame 5
         // draws nothing and wraps to 0.
         if(blinkFrame >= 0 && blinkFrame <= 2) {
            graphics.drawImage(BattleCanvas.animImage, 0, 30, Graphics.LEFT | Graphics.TOP);
            ++blinkFrame;
         } else if(blinkFrame >= 3 && blinkFrame <= 4) {
            ++blinkFrame;
         } else if(blinkFrame >= 5) {
            blinkFrame = 0;
         }

         // Eighteen-frame light show: all lights on 0 to 2, dark on 3 to 5, all on 6 to 8, odd
         // lights on 9 and 10, even lights on 11 to 13, odd lights on 14 to 16, then wrap on 17.
         if(waveFrame >= 0 && waveFrame <= 2) {
            for(light = 1; light <= 11; ++light) {
               drawLight(graphics, light);
            }

            ++waveFrame;
         } else if(waveFrame >= 3 && waveFrame <= 5) {
            ++waveFrame;
         } else if(waveFrame >= 6 && waveFrame <= 8) {
            for(light = 1; light <= 11; ++light) {
               drawLight(graphics, light);
            }

            ++waveFrame;
         } else if(waveFrame >= 8 && waveFrame <= 10) {
            for(light = 1; light <= 11; ++light) {
               if(light % 2 != 0) {
                  drawLight(graphics, light);
               }
            }

            ++waveFrame;
         } else if(waveFrame >= 11 && waveFrame <= 13) {
            for(light = 1; light <= 11; ++light) {
               if(light % 2 == 0) {
                  drawLight(graphics, light);
               }
            }

            ++waveFrame;
         } else if(waveFrame >= 14 && waveFrame <= 16) {
            for(light = 1; light <= 11; ++light) {
               if(light % 2 != 0) {
                  drawLight(graphics, light);
               }
            }

            ++waveFrame;
         } else if(waveFrame >= 17) {
            waveFrame = 0;
         }

         BitmapTextRenderer.drawText(graphics, canvas.truncate(canvas.currentPlayer.name, 8), 9, 9, BitmapTextRenderer.STYLE_WIDE_WHITE);
         BitmapTextRenderer.drawText(graphics, canvas.truncate(canvas.selectedOpponent.name, 9), 96, 9, BitmapTextRenderer.STYLE_WIDE_WHITE);
         int frameX = 2;
         // Both portrait frames sit 2 pixels above the bottom edge. The head, mouth and eye layers
         // are stacked at a 4-pixel inset.
         int frameY = BattleCanvas.screenHeight - 2 - BattleCanvas.frameImage.getHeight();
         graphics.drawImage(BattleCanvas.frameImage, frameX, frameY, Graphics.LEFT | Graphics.TOP);
         graphics.drawImage(BattleCanvas.headImages[canvas.currentPlayer.head], frameX + 4, frameY + 4, Graphics.LEFT | Graphics.TOP);
         graphics.drawImage(BattleCanvas.mouthImages[canvas.currentPlayer.mouth], frameX + 4, frameY + 4, Graphics.LEFT | Graphics.TOP);
         graphics.drawImage(BattleCanvas.eyeImages[canvas.currentPlayer.eyes], frameX + 4, frameY + 4, Graphics.LEFT | Graphics.TOP);
         int opponentX = BattleCanvas.screenWidth - 2 - BattleCanvas.frameImage.getWidth();
         graphics.drawImage(BattleCanvas.frameImage, opponentX, frameY, Graphics.LEFT | Graphics.TOP);
         graphics.drawImage(BattleCanvas.headImages[canvas.selectedOpponent.head], opponentX + 4, frameY + 4, Graphics.LEFT | Graphics.TOP);
         graphics.drawImage(BattleCanvas.mouthImages[canvas.selectedOpponent.mouth], opponentX + 4, frameY + 4, Graphics.LEFT | Graphics.TOP);
         graphics.drawImage(BattleCanvas.eyeImages[canvas.selectedOpponent.eyes], opponentX + 4, frameY + 4, Graphics.LEFT | Graphics.TOP);

         // One icon per remaining hint, laid left to right and bottom-anchored just above the
         // player's portrait frame.
         for(int hint = 0; hint < hintsLeft; ++hint) {
            graphics.drawImage(BattleCanvas.bonusImage, 4 + hint * (BattleCanvas.bonusImage.getWidth() + 4), frameY - 1, Graphics.BOTTOM | Graphics.LEFT);
         }

      }
   }

   /**
    * Phase 0: the opponent performs the move at rightPad.moveIndex while the player's pad idles.
    */
   private void drawPrompt(Graphics graphics) {
      // Reset every frame so that no timer arc shows while the opponent is performing.
      highlightIndex = -1;
      graphics.drawImage(BattleCanvas.lightSpot, rightPad.posX, rightPad.posY + 5, Graphics.BOTTOM | Graphics.HCENTER);
      leftPad.animateMove(graphics, -2);
      // On the training level a number badge over the opponent names the key for the current move.
      // Only moves 0, 1, 4 and 7 have a badge.
      if(BattleCanvas.levelIndex == 0) {
         switch(rightPad.moves[rightPad.moveIndex]) {
         case 0:
            graphics.drawImage(BattleCanvas.trainerShowNo, 150, 58, Graphics.LEFT | Graphics.TOP);
            BitmapTextRenderer.drawScore(graphics, "0", 157, 65);
            break;
         case 1:
            graphics.drawImage(BattleCanvas.trainerShowNo, 92, 58, Graphics.LEFT | Graphics.TOP);
            BitmapTextRenderer.drawScore(graphics, "1", 99, 65);
            break;
         case 4:
            graphics.drawImage(BattleCanvas.trainerShowNo, 92, 120, Graphics.LEFT | Graphics.TOP);
            BitmapTextRenderer.drawScore(graphics, "4", 99, 127);
            break;
         case 7:
            graphics.drawImage(BattleCanvas.trainerShowNo, 150, 120, Graphics.LEFT | Graphics.TOP);
            BitmapTextRenderer.drawScore(graphics, "7", 157, 127);
         }
      }

      // Once the opponent's move animation reports completion, the hold timer starts and the hold
      // phase begins.
      if(rightPad.animateMove(graphics, rightPad.moves[rightPad.moveIndex])) {
         roundStartTime = System.currentTimeMillis();
         phase = 1;
      }

   }

   /**
    * Phase 1: holds the opponent's pose for moveTimeout milliseconds, then moves to the next move
    * or ends the opponent's turn.
    */
   private void advancePrompt(Graphics graphics) {
      graphics.drawImage(BattleCanvas.lightSpot, rightPad.posX, rightPad.posY + 5, Graphics.BOTTOM | Graphics.HCENTER);
      leftPad.animateMove(graphics, -2);
      rightPad.animateMove(graphics, -1);
      // With moveTimeout 800, a move completed at time T advances on the first frame at or after
      // T+800. On level 3 the timeout is 0, so it advances on the next frame.
      if(System.currentTimeMillis() - roundStartTime >= moveTimeout) {
         rightPad.step = 0;
         leftPad.step = 0;
         ++rightPad.moveIndex;
         // After the last move the spot slides from the opponent to the player. slideX and targetX
         // are left edges (centre minus half the spot width) because the slide draws the spot
         // left-anchored.
         if(rightPad.moveIndex >= movesPerRound) {
            rightPad.moveIndex = 0;
            slideX = rightPad.posX - BattleCanvas.lightSpot.getWidth() / 2;
            targetX = leftPad.posX - BattleCanvas.lightSpot.getWidth() / 2;
            phase = 2;
         } else {
            phase = 0;
         }
      }

   }

   /**
    * Phase 4: draws the waiting pose and, on the training level, the key badge over the player's
    * side. handleKey decides what the next key press does.
    */
   private void drawPlayerTurn(Graphics graphics) {
      graphics.drawImage(BattleCanvas.lightSpot, leftPad.posX, leftPad.posY + 5, Graphics.BOTTOM | Graphics.HCENTER);
      rightPad.animateMove(graphics, -2);
      leftPad.animateMove(graphics, -1);
      if(BattleCanvas.levelIndex == 0) {
         switch(leftPad.moves[leftPad.moveIndex]) {
         case 0:
            graphics.drawImage(BattleCanvas.trainerShowNo, 58, 58, Graphics.LEFT | Graphics.TOP);
            BitmapTextRenderer.drawScore(graphics, "0", 65, 65);
            break;
         case 1:
            graphics.drawImage(BattleCanvas.trainerShowNo, 0, 58, Graphics.LEFT | Graphics.TOP);
            BitmapTextRenderer.drawScore(graphics, "1", 7, 65);
            break;
         case 4:
            graphics.drawImage(BattleCanvas.trainerShowNo, 0, 120, Graphics.LEFT | Graphics.TOP);
            BitmapTextRenderer.drawScore(graphics, "4", 7, 127);
            break;
         case 7:
            graphics.drawImage(BattleCanvas.trainerShowNo, 58, 120, Graphics.LEFT | Graphics.TOP);
            BitmapTextRenderer.drawScore(graphics, "7", 65, 127);
         }
      }

   }

   /**
    * Phase 3: plays the player's accepted move. When it finishes, it moves to the next expected
    * move, ends the round, or ends the game.
    */
   private void checkPlayerMove(Graphics graphics) {
      graphics.drawImage(BattleCanvas.lightSpot, leftPad.posX, leftPad.posY + 5, Graphics.BOTTOM | Graphics.HCENTER);
      rightPad.animateMove(graphics, -2);
      if(leftPad.animateMove(graphics, leftPad.moves[leftPad.moveIndex])) {
         rightPad.step = 0;
         leftPad.step = 0;
         ++leftPad.moveIndex;
         // The whole sequence has been copied, so the global round counter advances. Moving to
         // phase 5 with a fresh subState tallies the leftover beat time.
         if(leftPad.moveIndex >= movesPerRound) {
            leftPad.moveIndex = 0;
            ++AnimatedTile.roundsDone;
            // On the final round frameCounter and subState are reset here, so the tally later
            // falls through to hint conversion and then the result screen.
            if(AnimatedTile.roundsDone >= roundCount) {
               frameCounter = 0;
               subState = 0;
               timingActive = false;
               phase = 5;
               return;
            }

            // A new sequence is prepared right away, and the slide positions are set from the
            // player back to the opponent for phase 6.
            rightPad.randomizeMoves(leftPad);
            System.out.println("Finished ROUND");
            timingActive = false;
            slideX = leftPad.posX - BattleCanvas.lightSpot.getWidth() / 2;
            targetX = rightPad.posX - BattleCanvas.lightSpot.getWidth() / 2;
            phase = 5;
         } else {
            // The sequence is not finished, so the player returns to the waiting phase for the
            // next key. The timer keeps running from the same pressTime.
            phase = 4;
         }
      }

   }

   /**
    * Phase 2: moves the spot 9 pixels left per frame. A 95-pixel gap takes 11 frames, because
    * slideX must reach or pass targetX.
    */
   private void slideLeft(Graphics graphics) {
      graphics.drawImage(BattleCanvas.lightSpot, slideX, leftPad.posY + 5, Graphics.BOTTOM | Graphics.LEFT);
      rightPad.animateMove(graphics, -1);
      leftPad.animateMove(graphics, -1);
      slideX -= 9;
      // The beat timer starts only when the spot arrives. This keeps the slide animation off the
      // player's clock.
      if(slideX <= targetX) {
         timingActive = true;
         pressTime = System.currentTimeMillis();
         leftPad.step = 0;
         rightPad.step = 0;
         phase = 4;
      }

   }

   /**
    * Phase 6: moves the spot 9 pixels right per frame back to the opponent, then starts the next
    * sequence in phase 0.
    */
   private void slideRight(Graphics graphics) {
      graphics.drawImage(BattleCanvas.lightSpot, slideX, leftPad.posY + 5, Graphics.BOTTOM | Graphics.LEFT);
      rightPad.animateMove(graphics, -1);
      leftPad.animateMove(graphics, -1);
      slideX += 9;
      if(slideX >= targetX) {
         leftPad.step = 0;
         rightPad.step = 0;
         phase = 0;
      }

   }

   /**
    * Phase 9: on scored levels the bubble shows the chosen verse at 10-pixel line spacing. The
    * training level shows fixed instructions instead.
    */
   private void drawInstructions(Graphics graphics) {
      graphics.drawImage(BattleCanvas.textBubble, BattleCanvas.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
      if(BattleCanvas.levelIndex != 0) {
         int baseY = 83;
         int lineHeight = 10;
         int line = 0;
         Enumeration lines = lyricLines.elements();

         while(lines.hasMoreElements()) {
            BitmapTextRenderer.drawText(graphics, (String)lines.nextElement(), 10, baseY + line * lineHeight, BitmapTextRenderer.STYLE_BLACK);
            ++line;
         }

      } else {
         // A non-zero crossover value on the player switches the instructions to doing the
         // opposite move.
         if(canvas.currentPlayer.crossover == 0) {
            BitmapTextRenderer.drawText(graphics, "remember my moves ", 10, 83, BitmapTextRenderer.STYLE_BLACK);
            BitmapTextRenderer.drawText(graphics, "and copy them", 10, 93, BitmapTextRenderer.STYLE_BLACK);
         } else {
            BitmapTextRenderer.drawText(graphics, "remember my moves ", 10, 83, BitmapTextRenderer.STYLE_BLACK);
            BitmapTextRenderer.drawText(graphics, "and do the exact", 10, 93, BitmapTextRenderer.STYLE_BLACK);
            BitmapTextRenderer.drawText(graphics, "opposite", 10, 103, BitmapTextRenderer.STYLE_BLACK);
         }

      }
   }

   /**
    * Phase 8: shows the failure text and counts frames up to 21. handleKey accepts a key only
    * after 10 frames, so a held key cannot skip the message.
    */
   private void drawGameOver(Graphics graphics) {
      graphics.drawImage(BattleCanvas.textBubble, BattleCanvas.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
      if(BattleCanvas.levelIndex == 0) {
         BitmapTextRenderer.drawText(graphics, "the order of your moves", 10, 83, BitmapTextRenderer.STYLE_BLACK);
         BitmapTextRenderer.drawText(graphics, "has been wrong, this wont", 10, 93, BitmapTextRenderer.STYLE_BLACK);
         BitmapTextRenderer.drawText(graphics, "work out like this", 10, 103, BitmapTextRenderer.STYLE_BLACK);
      } else {
         BitmapTextRenderer.drawText(graphics, "game over, damnit", 10, 83, BitmapTextRenderer.STYLE_BLACK);
      }

      if(frameCounter <= 20) {
         ++frameCounter;
      }
   }

   /**
    * Fills the timer arc for highlightIndex: it starts at 12 o'clock (90 degrees) and runs
    * clockwise, 45 degrees more per index. Index 7 is a full circle. -1 draws nothing. It uses
    * whatever colour is current.
    */
   private void drawCountdown(Graphics graphics) {
      int arcY = 161;
      switch(highlightIndex) {
      case 0:
         graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -45);
         break;
      case 1:
         graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -90);
         break;
      case 2:
         graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -135);
         break;
      case 3:
         graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -180);
         break;
      case 4:
         graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -225);
         break;
      case 5:
         graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -270);
         break;
      case 6:
         graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -315);
         break;
      case 7:
         graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -360);
      }

   }

   /**
    * Phase 5: fills the rest of the timer arc step by step and awards points for it. On the final
    * round it then converts hints and shows the result.
    */
   private void updateBonus(Graphics graphics) {
      graphics.drawImage(BattleCanvas.lightSpot, leftPad.posX, leftPad.posY + 5, Graphics.BOTTOM | Graphics.HCENTER);
      rightPad.animateMove(graphics, -1);
      leftPad.animateMove(graphics, -1);
      switch(subState) {
      case 0:
         drawCountdown(graphics);
         ++frameCounter;
         // Every 2 frames one more eighth is filled for 50 points. If the timer stopped at index
         // 3, the steps to 4, 5, 6 and 7 give 200. Starting from -1 gives 8 steps and 400.
         if(frameCounter >= 2) {
            ++highlightIndex;
            score += 50;
            if(highlightIndex >= 7) {
               // When the arc is full, it goes to hint conversion after the last round, or
               // otherwise slides the spot back for the next sequence.
               if(AnimatedTile.roundsDone >= roundCount) {
                  subState = 1;
               } else {
                  phase = 6;
               }
            }

            frameCounter = 0;
         }
         break;
      case 1:
         // Each remaining hint is worth 70 points, one every 3 frames. Two unused hints add 140
         // before the result screen opens.
         if(hintsLeft > 0) {
            ++frameCounter;
            if(frameCounter >= 3) {
               --hintsLeft;
               score += 70;
               frameCounter = 0;
            }
         } else {
            showResult();
         }
      }

   }

   /**
    * While the timer runs, it fills one more eighth of the arc per eighth of beatDuration. When
    * time runs out, it applies the same penalty as a wrong key. When the timer is stopped, it
    * redraws the frozen arc.
    */
   private void drawTimer(Graphics graphics) {
      if(phase != 7 && phase != 8) {
         if(timingActive) {
            long now = System.currentTimeMillis();
            graphics.setColor(255, 255, 255);
            int arcY = 161;
            // The thresholds use integer division. With beatDuration 4600 each step is 575 ms, so
            // 2400 ms elapsed passes 4600-2300 and fills half the circle (index 3).
            if(now - pressTime >= beatDuration) {
               graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -360);
               highlightIndex = 7;
               SoundManager.init();
               BattleCanvas.soundManager.playLoseSound();
               bonusPoints -= 15;
               score -= 15;
               if(score < 0) {
                  score = 0;
               }

               // A timeout leaves timingActive set, but drawTimer does nothing in phase 8, so no
               // further penalty follows.
               phase = 8;
            } else if(now - pressTime >= beatDuration - 1 * beatDuration / 8) {
               graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -315);
               highlightIndex = 6;
            } else if(now - pressTime >= beatDuration - 2 * beatDuration / 8) {
               graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -270);
               highlightIndex = 5;
            } else if(now - pressTime >= beatDuration - 3 * beatDuration / 8) {
               graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -225);
               highlightIndex = 4;
            } else if(now - pressTime >= beatDuration - 4 * beatDuration / 8) {
               graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -180);
               highlightIndex = 3;
            } else if(now - pressTime >= beatDuration - 5 * beatDuration / 8) {
               graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -135);
               highlightIndex = 2;
            } else if(now - pressTime >= beatDuration - 6 * beatDuration / 8) {
               graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -90);
               highlightIndex = 1;
            } else if(now - pressTime >= beatDuration - 7 * beatDuration / 8) {
               graphics.fillArc(BattleCanvas.screenWidth / 2 - 9, arcY, 19, 19, 90, -45);
               highlightIndex = 0;
            }
         } else {
            drawCountdown(graphics);
         }

      }
   }

   /**
    * Phase 7: cycles four shades through nested rectangles in roughly five-frame steps, then draws
    * the player's portrait, final score, sliding title image and ending message.
    */
   private void drawResult(Graphics graphics) {
      if(frameCounter >= 0 && frameCounter <= 4) {
         graphics.setColor(0, 67, 150);
         graphics.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
         graphics.setColor(38, 134, 255);
         graphics.fillRect(21, 33, 136, 143);
         graphics.setColor(95, 166, 255);
         graphics.fillRect(41, 49, 97, 110);
         graphics.setColor(156, 200, 255);
         graphics.fillRect(56, 65, 67, 78);
         ++frameCounter;
      } else if(frameCounter >= 5 && frameCounter <= 9) {
         graphics.setColor(38, 134, 255);
         graphics.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
         graphics.setColor(95, 166, 255);
         graphics.fillRect(21, 33, 136, 143);
         graphics.setColor(156, 200, 255);
         graphics.fillRect(41, 49, 97, 110);
         graphics.setColor(0, 67, 150);
         graphics.fillRect(56, 65, 67, 78);
         ++frameCounter;
      } else if(frameCounter >= 10 && frameCounter <= 15) {
         graphics.setColor(95, 166, 255);
         graphics.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
         graphics.setColor(156, 200, 255);
         graphics.fillRect(21, 33, 136, 143);
         graphics.setColor(0, 67, 150);
         graphics.fillRect(41, 49, 97, 110);
         graphics.setColor(38, 134, 255);
         graphics.fillRect(56, 65, 67, 78);
         ++frameCounter;
      } else if(frameCounter >= 15 && frameCounter <= 20) {
         graphics.setColor(156, 200, 255);
         graphics.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
         graphics.setColor(0, 67, 150);
         graphics.fillRect(21, 33, 136, 143);
         graphics.setColor(38, 134, 255);
         graphics.fillRect(41, 49, 97, 110);
         graphics.setColor(95, 166, 255);
         graphics.fillRect(56, 65, 67, 78);
         ++frameCounter;
         if(frameCounter >= 20) {
            frameCounter = 0;
         }
      }

      int portraitY = 78;
      graphics.drawImage(BattleCanvas.frameImage, BattleCanvas.screenWidth / 2, portraitY, Graphics.TOP | Graphics.HCENTER);
      graphics.drawImage(BattleCanvas.headImages[canvas.currentPlayer.head], BattleCanvas.screenWidth / 2, portraitY + 4, Graphics.TOP | Graphics.HCENTER);
      graphics.drawImage(BattleCanvas.mouthImages[canvas.currentPlayer.mouth], BattleCanvas.screenWidth / 2, portraitY + 4, Graphics.TOP | Graphics.HCENTER);
      graphics.drawImage(BattleCanvas.eyeImages[canvas.currentPlayer.eyes], BattleCanvas.screenWidth / 2, portraitY + 4, Graphics.TOP | Graphics.HCENTER);
      String scoreText = canvas.padNumber(score, 4);
      graphics.setColor(0, 0, 0);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      // Centres the score, assuming about 6 pixels per glyph.
      BitmapTextRenderer.drawText(graphics, scoreText, BattleCanvas.screenWidth / 2 - scoreText.length() * 6 / 2, 133, BitmapTextRenderer.STYLE_BLACK);
      graphics.drawImage(BattleCanvas.overlayImage, titleOffset, 87, Graphics.LEFT | Graphics.TOP);
      // The title starts one image-width off the left edge and moves 8 pixels per frame. Once the
      // offset is no longer negative, it snaps to 0.
      if(titleOffset < 0) {
         titleOffset += 8;
      } else {
         titleOffset = 0;
      }

      if(endingType == 1) {
         graphics.drawString("You made it ! ", BattleCanvas.screenWidth / 2, 150, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString("Play in Crossover Mode", BattleCanvas.screenWidth / 2, 166, Graphics.TOP | Graphics.HCENTER);
      } else if(endingType == 2) {
         graphics.drawString("CONGRATULATIONS ! ", BattleCanvas.screenWidth / 2, 150, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString("You rule the streets", BattleCanvas.screenWidth / 2, 166, Graphics.TOP | Graphics.HCENTER);
      }

      if(resultTick <= 10) {
         ++resultTick;
      }

   }

   /**
    * Switches to the result screen. It stops the music, resets the result counters, loads the
    * title overlay and records progress.
    */
   private void showResult() {
      BattleCanvas.soundManager.pauseMusic();
      phase = 7;
      resultTick = 0;
      frameCounter = 0;
      canvas.onIdle();

      try {
         BattleCanvas.overlayImage = Image.createImage("/title/yo.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Places the title image fully off-screen to the left so that drawResult can slide it in.
      titleOffset = -1 * BattleCanvas.overlayImage.getWidth();
      // A training game saves training completion. Any other level advances the level through the
      // canvas.
      if(BattleCanvas.levelIndex == 0) {
         endingType = 0;
         BattleCanvas.saveManager.saveTraining();
      } else {
         endingType = 0;
         canvas.advanceLevel();
      }

   }

   /**
    * Handles key input by phase. The keys are MIDP key codes: 48, 49, 52 and 55 are '0', '1', '4'
    * and '7', 42 is '*' and 35 is '#'.
    */
   public void handleKey(int keyCode) {
      // Any key dismisses the instructions and starts the opponent's first move.
      if(phase == 9) {
         phase = 0;
      } else if(keyCode == 35 && phase != 7 && phase != 8) {
         // Pausing replaces the timer start with the time already elapsed, then hands control to
         // game state 800. On the result and game-over screens '#' is not treated as pause.
         pressTime = System.currentTimeMillis() - pressTime;
         BattleCanvas.soundManager.pauseMusic();
         BattleCanvas.gameState = 800;
      } else if(phase == 4) {
         if(keyCode == 49 || keyCode == 48 || keyCode == 52 || keyCode == 55 || keyCode == 42) {
            // A digit key matches when its value minus 48 equals the expected move. For example,
            // '4' (52) matches move 4.
            if(keyCode - 48 == leftPad.moves[leftPad.moveIndex]) {
               leftPad.step = 0;
               phase = 3;
               // On the last move of the sequence the timer stops here, so the bonus tally counts
               // from the arc as it stands.
               if(leftPad.moveIndex + 1 >= movesPerRound) {
                  timingActive = false;
               }
            } else if(keyCode == 42) {
               if(hintsLeft > 0) {
                  hintsLeft--;
                  leftPad.step = 0;
                  phase = 3;
                  if(leftPad.moveIndex + 1 >= movesPerRound) {
                     timingActive = false;
                  }
               }
            } else {
               // A wrong key costs 15 points. score is clamped at 0, but bonusPoints can go
               // negative. The game then ends in phase 8.
               SoundManager.init();
               BattleCanvas.soundManager.playLoseSound();
               bonusPoints -= 15;
               score -= 15;
               if(score < 0) {
                  score = 0;
               }

               frameCounter = 0;
               phase = 8;
            }
         }
      } else if(phase == 8) {
         // After the delay, a positive bonusPoints is saved on scored levels and play returns to
         // opponent select on the same slot.
         if(frameCounter >= 10) {
            if(BattleCanvas.levelIndex != 0 && bonusPoints > 0) {
               BattleCanvas.saveManager.saveScore(BattleCanvas.selectedPlayerId, bonusPoints);
            }

            BattleCanvas.soundManager.pauseMusic();
            canvas.onIdle();
            canvas.openOpponentSelect();
            BattleCanvas.menuSelection = canvas.selectedSlot;
            BattleCanvas.gameState = -5;
         }
      } else if(phase == 7 && resultTick >= 10) {
         if(endingType != 1) {
            canvas.openOpponentSelect();
         }

         // Finishing training unlocks level 1 and starts opponent selection at its first slot.
         if(BattleCanvas.levelIndex == 0) {
            BattleCanvas.levelIndex = 1;
            BattleCanvas.menuSelection = 0;
            canvas.loadOpponents();
         } else {
            if(score > 0) {
               BattleCanvas.saveManager.saveScore(BattleCanvas.selectedPlayerId, score);
            }

            // For ending type 1 the player's profile is rewritten and reloaded, and the flow goes
            // to player select at row 1.
            if(endingType == 1) {
               BattleCanvas.saveManager.updateProfile(canvas.currentPlayer, BattleCanvas.selectedPlayerId + 1);
               BattleCanvas.saveManager.loadProfiles();
               BattleCanvas.menuSelection = 1;
               canvas.openPlayerSelect();
               return;
            }

            canvas.loadOpponents();
            // Otherwise the next opponent slot is preselected, wrapping from 5 back to 0.
            BattleCanvas.menuSelection = canvas.selectedSlot + 1;
            if(BattleCanvas.menuSelection > 5) {
               BattleCanvas.menuSelection = 0;
            }
         }

         BattleCanvas.gameState = -5;
      }

   }

   /**
    * Called each frame: the HUD first, then the current phase's drawing and music state. drawTimer
    * runs last so its arc draws over everything.
    */
   public void paint(Graphics graphics) {
      drawHud(graphics);
      switch(phase) {
      case 0:
         BattleCanvas.soundManager.resumeMusic();
         drawPrompt(graphics);
         break;
      case 1:
         BattleCanvas.soundManager.resumeMusic();
         advancePrompt(graphics);
         break;
      case 2:
         BattleCanvas.soundManager.resumeMusic();
         slideLeft(graphics);
         break;
      case 3:
         BattleCanvas.soundManager.resumeMusic();
         checkPlayerMove(graphics);
         break;
      case 4:
         BattleCanvas.soundManager.resumeMusic();
         drawPlayerTurn(graphics);
         break;
      case 5:
         BattleCanvas.soundManager.playAlternate();
         updateBonus(graphics);
         break;
      case 6:
         BattleCanvas.soundManager.resumeMusic();
         slideRight(graphics);
         break;
      case 7:
         BattleCanvas.soundManager.pauseMusic();
         drawResult(graphics);
         break;
      case 8:
         BattleCanvas.soundManager.pauseMusic();
         drawGameOver(graphics);
         break;
      case 9:
         BattleCanvas.soundManager.resumeMusic();
         drawInstructions(graphics);
      }

      // Runs after the phase handler, so a timeout here can switch to phase 8 for the next frame.
      drawTimer(graphics);
   }
}

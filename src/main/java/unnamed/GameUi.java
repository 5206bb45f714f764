/*
 * Static drawing helpers for the game's screens: loading and splash images, framed menus, the
 * win/loss table, team selection, the HUD timer bar, puck markers, spark bursts and the combo-key
 * prompt over a player. initLoading prepares shared state first: it shifts the HUD origin, builds
 * the icons from the line tables with mirrored copies, and loads the loading images. Sparks live
 * in a slot pool that persists between calls and ages only when drawSparks runs. Clips are
 * restored through setClipLimited, which caps them at SpriteAtlas.rinkHeight.
 */
package unnamed;

import com.calrator.game.GameMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameUi {
   private static final short[][][] arcTable = new short[][][]{{{5, 0}, {0, 7}}, {{0, 0}, {0, 7}}, {{0, 0, 5, 7}, {5, 0, 10, 9}}};
   private static final short[][][] lineTable = new short[][][]{{{7, 11}}, {{19, 11}}, {{0, 13, 9, 8}}};
   /**
    * Each row is one line {x1, y1, x2, y2}. Index 0 builds the left icons and index 1 the right
    * ones. playerLineTable uses the same layout.
    */
   private static final byte[][][] ballLineTable = new byte[][][]{{{2, 1, 2, 5}, {3, 2, 3, 4}, {4, 3, 5, 3}}, {{1, 2, 5, 2}, {2, 3, 4, 3}, {3, 4, 3, 5}}};
   private static final byte[][][] playerLineTable = new byte[][][]{{{2, 1, 2, 7}, {3, 2, 3, 6}, {4, 3, 4, 5}, {5, 4, 6, 4}}, {{1, 2, 7, 2}, {2, 3, 6, 3}, {3, 4, 5, 4}, {4, 5, 4, 6}}};
   public static Image smallIconLeft;
   public static Image smallIconMirror;
   public static Image smallIconRight;
   public static Image largeIconLeft;
   public static Image largeIconMirror;
   public static Image largeIconRight;
   /**
    * Pool of 40 sparks, each as {life, x, y}; a life of zero or below marks a free slot.
    */
   private static int[][] sparkSlots = new int[40][3];
   private static Image loadingImage;
   private static Image loadingImageAlt;
   public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private static int hudX = 120;
   private static int hudY = 189;

   /**
    * Each call moves the HUD origin by (-20, -36). A failed load is caught and leaves that image,
    * and any image after it, null; the drawing methods check for this.
    */
   public static void initLoading() {
      hudX -= 20;
      hudY -= 36;
      buildIcons();

      try {
         loadingImage = ImageFacade.loadImage("/loading.png");
         loadingImageAlt = ImageFacade.loadImage("/loading.png");
      } catch (Exception ignored) {
      }
   }

   /**
    * Each icon is filled with the second colour and then has its lines drawn in the first; the
    * mirrored icons are flipped copies of the left ones.
    */
   private static void buildIcons() {
      smallIconRight = ImageFacade.createImage(7, 7);
      drawLines(smallIconRight, ballLineTable[1], 16116243, 9837342);
      smallIconLeft = ImageFacade.createImage(7, 7);
      drawLines(smallIconLeft, ballLineTable[0], 16116243, 9837342);
      smallIconMirror = makeMirrored(smallIconLeft);
      largeIconRight = ImageFacade.createImage(9, 9);
      drawLines(largeIconRight, playerLineTable[1], 16116243, 9837342);
      largeIconLeft = ImageFacade.createImage(9, 9);
      drawLines(largeIconLeft, playerLineTable[0], 16116243, 9837342);
      largeIconMirror = makeMirrored(largeIconLeft);
   }

   // Fills the area, then blends the ARGB colour over it as a quad.
   public static void drawPanel(Graphics graphics, int x, int y, int width, int height, int argb) {
      // The opaque fill goes down first, so the ARGB quad blends over this colour rather than over
      // earlier drawing.
      graphics.setColor(14540253);
      graphics.fillRect(x, y, width, height);
      RgbRenderer renderer = RendererFactory.createRenderer(graphics);
      int[] xs = new int[]{x, x + width, x + width, x};
      renderer.render(xs, 0, new int[]{y, y, y + height, y + height}, 0, xs.length, argb);
   }

   /**
    * The dim panel sits inside the null check, so nothing is dimmed when the image failed to load.
    */
   public static void drawLoadingScreen(Graphics graphics, boolean dimmed) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
      if (loadingImage != null) {
         ImageFacade.drawImage(graphics, loadingImage, GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         if (dimmed) {
            drawPanel(graphics, 0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, -520093697);
         }
      }
   }

   public static void drawSplash(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
      if (loadingImageAlt != null) {
         ImageFacade.drawImage(graphics, loadingImageAlt, GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   /**
    * Null labels become empty strings before they go to the canvas; the graphics argument is
    * unused.
    */
   public static void showMessage(Graphics graphics, String leftLabel, String rightLabel) {
      if (leftLabel == null) {
         leftLabel = "";
      }

      if (rightLabel == null) {
         rightLabel = "";
      }

      ImageCache.setCommands(GameMidlet.canvas, leftLabel, rightLabel);
   }

   /**
    * For three items and contentWidth 100, boxHeight is 12 * 5 + 16 = 76 and boxWidth is 116. The
    * origin is moved to centre that box and moved back at the end.
    */
   public static void drawMenu(Graphics graphics, String title, String[] items, byte selected, int contentWidth) {
      int boxHeight = 12 * (items.length + 2) + 16;
      int boxWidth = contentWidth + 16;
      int offsetX = (GameMidlet.screenWidth - boxWidth) / 2;
      int offsetY = (GameMidlet.screenHeight - boxHeight) / 2;
      graphics.translate(offsetX, offsetY);
      // The shadow is offset by (8, 8) and drawn first, so the frame leaves only its right and
      // bottom strips showing.
      drawPanel(graphics, 8, 8, boxWidth, boxHeight, 1073741824);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, boxWidth, boxHeight);
      graphics.setColor(16768595);
      graphics.fillRect(2, 2, boxWidth - 4, boxHeight - 4);
      graphics.setColor(4802889);
      graphics.fillRect(4, 4, boxWidth - 8, boxHeight - 8);
      // Text width is estimated at 7 px per character; the underline lands at y = 2 * 9 + 2 = 20.
      int titleWidth = 7 * title.length();
      int textY = 9;
      SpriteAtlas.drawText(graphics, title, (boxWidth - titleWidth) / 2, textY, 2, 0, -1);
      graphics.setColor(16768595);
      graphics.fillRect((boxWidth - titleWidth) / 2, 2 * textY + 2, titleWidth - 1, 2);
      textY += 18;

      // Items start at y 27 and are spaced 12 px apart; a selected index outside the list outlines
      // nothing.
      for(int i = 0; i < items.length; ++i) {
         int itemWidth = 7 * items[i].length() - 1;
         SpriteAtlas.drawText(graphics, items[i], (boxWidth - itemWidth) / 2, textY, 2, 0, -1);
         if (selected == i) {
            graphics.drawRect(4, textY - 2, boxWidth - 9, 12);
         }

         textY += 12;
      }

      graphics.translate(-offsetX, -offsetY);
   }

   /**
    * Lists each level on two rows, wins then losses, over the dimmed loading screen. Values start
    * 15 px beyond the width of "Losses:", measured from where the labels start.
    */
   public static void drawRecordTable(Graphics graphics, String[] levelNames) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
      drawLoadingScreen(graphics, true);
      graphics.setColor(0);
      GameMidlet midlet = GameMidlet.instance;
      int left = 30;
      int rowY = (smallFont.getHeight() << 1) + 3;
      int nameColumnWidth = smallFont.stringWidth("NORMAL");
      int labelWidth = smallFont.stringWidth("Losses:");
      Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      graphics.setFont(titleFont);
      graphics.drawString("Win/Loss Record", GameMidlet.screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
      graphics.setFont(smallFont);

      for(int i = 0; i < levelNames.length; ++i) {
         graphics.drawString(levelNames[i], left, rowY, Graphics.TOP | Graphics.LEFT);
         graphics.drawString("Wins:", left + nameColumnWidth + 10, rowY, Graphics.TOP | Graphics.LEFT);
         graphics.drawString("" + midlet.getWins((byte)i), left + nameColumnWidth + labelWidth + 25, rowY, Graphics.TOP | Graphics.LEFT);
         rowY += smallFont.getHeight();
         graphics.drawString("Losses:", left + nameColumnWidth + 10, rowY, Graphics.TOP | Graphics.LEFT);
         graphics.drawString("" + midlet.getLosses((byte)i), left + nameColumnWidth + labelWidth + 25, rowY, Graphics.TOP | Graphics.LEFT);
         rowY += smallFont.getHeight();
      }

   }

   // Builds a horizontally flipped copy by drawing the source one column at a time.
   private static Image makeMirrored(Image source) {
      // Column c of the copy shows source column width - 1 - c. The source is drawn at -width + 1
      // + 2c behind a one-pixel clip, so for width 7, column 0 shows source column 6. The clip
      // also passes through the rink-height cap.
      int width = ImageFacade.getImageWidth(source);
      int height = ImageFacade.getImageHeight(source);
      int offset = -width + 1;
      Image mirrored = ImageFacade.createImage(width, height);
      Graphics mirroredGraphics = mirrored.getGraphics();

      for(int column = 0; column < width; ++column) {
         setClipLimited(mirroredGraphics, column, 0, 1, height);
         ImageFacade.drawImage(mirroredGraphics, source, offset, 0, Graphics.TOP | Graphics.LEFT);
         offset += 2;
      }

      return mirrored;
   }

   private static void drawLines(Image image, byte[][] lines, int lineColor, int background) {
      Graphics imageGraphics = image.getGraphics();
      imageGraphics.setColor(background);
      // The 100 by 100 fill covers the whole image for any icon up to that size.
      imageGraphics.fillRect(0, 0, 100, 100);
      imageGraphics.setColor(lineColor);

      for(int i = 0; i < lines.length; ++i) {
         byte[] line = lines[i];
         imageGraphics.drawLine(line[0], line[1], line[2], line[3]);
      }

   }

   private static void setClipLimited(Graphics graphics, int x, int y, int width, int height) {
      // The clip height is cut at the rink height so nothing is drawn below it; the
      // width and the top are left as given.
      if (y + height > SpriteAtlas.rinkHeight) {
         height = SpriteAtlas.rinkHeight - y;
      }

      graphics.setClip(x, y, width, height);
   }

   public static void drawTimerBar(Graphics graphics) {
      graphics.setColor(0);
      graphics.setFont(smallFont);
      // The name shows only for 22 seconds after MatchGame.matchStart.
      if (System.currentTimeMillis() - MatchGame.matchStart < 22000L) {
         graphics.drawString(GameMidlet.instance.gameName, hudX, hudY, Graphics.TOP | Graphics.LEFT);
      }

      int barWidth;
      // The fill is capped at the outline's 42 px, and a timeBar of zero or below fills nothing.
      // After initLoading, the bar sits at (104, 175).
      if ((barWidth = MatchGame.timeBar) > 42) {
         barWidth = 42;
      }

      graphics.setColor(16776960);
      graphics.fillRect(hudX + 4, hudY + 13 + 9, barWidth, 5);
      graphics.setColor(0);
      graphics.drawRect(hudX + 4, hudY + 13 + 9, 42, 4);
   }

   /**
    * Draws an 8 by 4 box just above (x, y), then restores the saved clip, which is now capped at
    * the rink height.
    */
   public static void drawMarker(Graphics graphics, int x, int y) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      setClipLimited(graphics, x, y - 4, 8, 4);
      graphics.setColor(0);
      graphics.fillRect(x, y - 4, 8, 4);
      setClipLimited(graphics, clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * A call adds a four-spark burst when it finds a free slot, and ages every live spark by one;
    * sparks never move.
    */
   public static final void drawSparks(Graphics graphics, int x, int y) {
      int slot = 0;

      // Spawns a group of four sparks in the first free slot.
      while(slot < 40) {
         if (sparkSlots[slot][0] > 0) {
            ++slot;
            continue;
         }

         sparkSlots[slot][0] = 8;
         sparkSlots[slot][1] = x;
         sparkSlots[slot][2] = y - 2;
         sparkSlots[slot + 1][0] = 9;
         sparkSlots[slot + 1][1] = x - 4;
         sparkSlots[slot + 1][2] = y - 1;
         sparkSlots[slot + 2][0] = 8;
         sparkSlots[slot + 2][1] = x - 4;
         sparkSlots[slot + 2][2] = y - 2;
         sparkSlots[slot + 3][0] = 7;
         sparkSlots[slot + 3][1] = x - 2;
         sparkSlots[slot + 3][2] = y - 1;
         break;
      }

      for(int i = 0; i < 40; ++i) {
         int life;
         // Life is read before the decrement, so a spark starting at 8 is drawn 8 times: sprite 25
         // at lives 7 to 9, 26 at 5 and 6, 27 at 3 and 4, and 28 at 1 and 2.
         if ((life = sparkSlots[i][0]) > 0) {
            --sparkSlots[i][0];
            int frame = 3;
            if (life > 6) {
               frame = 0;
            } else if (life > 4) {
               frame = 1;
            } else if (life > 2) {
               frame = 2;
            }

            SpriteAtlas.drawSprite(graphics, (short)(25 + frame), sparkSlots[i][1], sparkSlots[i][2]);
         }
      }

   }

   /**
    * The prompt shows whenever MatchGame.comboTicks is above 50. From 31 to 50 it hides on
    * multiples of 6, from 11 to 30 on multiples of 4, from 0 to 10 on even ticks, and below 0 it
    * is always hidden.
    */
   public static void drawPlayerStatus(Graphics graphics, Monster monster) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // Blinks faster as the countdown runs out.
      boolean visible = true;
      if (MatchGame.comboTicks <= 50) {
         if (MatchGame.comboTicks > 30) {
            if (MatchGame.comboTicks % 6 == 0) {
               visible = false;
            } else {
               visible = true;
            }
         } else if (MatchGame.comboTicks > 10) {
            if (MatchGame.comboTicks % 4 == 0) {
               visible = false;
            } else {
               visible = true;
            }
         } else if (MatchGame.comboTicks >= 0) {
            if (MatchGame.comboTicks % 2 == 0) {
               visible = false;
            } else {
               visible = true;
            }
         } else {
            visible = false;
         }
      }

      if (!visible) {
         return;
      }

      int direction = monster.facingRight ? 0 : 1;
      // The prompt sprite sits 44 px above the player's y, and 5 px right of x when facing right
      // or 2 px otherwise.
      int drawY = -44 + monster.y;
      int drawX;
      if (monster.facingRight) {
         drawX = monster.x + 5;
      } else {
         drawX = monster.x + 2;
      }

      SpriteAtlas.drawSprite(graphics, (short)7, drawX, drawY);
      setClipLimited(graphics, clipX, clipY, clipWidth, clipHeight);
      drawX += 5;
      drawY += 3;

      // Slots below MatchGame.comboIndex show sprite 23; the rest show their key from
      // MatchGame.comboKeys, 6 px apart.
      for(int i = 0; i < 3; ++i) {
         if (i < MatchGame.comboIndex) {
            SpriteAtlas.drawSprite(graphics, (short)23, drawX, drawY);
         } else {
            SpriteAtlas.drawTextAligned(graphics, "" + MatchGame.comboKeys[i], drawX, drawY, 1, 1, -1, true);
         }

         drawX += 6;
      }

   }

   /**
    * Shows the team at index team: its names, four rating rows with one sprite per point at 15 px
    * spacing, the kit and the logo. The kit's last argument is 0 for one's own team and 1 for the
    * opponent.
    */
   public static void drawTeamSelect(Graphics graphics, int team, boolean choosingOwn, byte kitIndex) {
      graphics.setColor(4802889);
      graphics.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight + 20);
      if (choosingOwn) {
         SpriteAtlas.drawText(graphics, "SELECT YOUR TEAM", GameMidlet.screenWidth / 2, 6, 2, 1, 0);
      } else {
         SpriteAtlas.drawText(graphics, "SELECT OPPONENT", GameMidlet.screenWidth / 2, 6, 2, 1, 0);
      }

      SpriteAtlas.drawText(graphics, GameConstants.cityNames[team], GameMidlet.screenWidth / 2, 30, 2, 1, 0);
      SpriteAtlas.drawText(graphics, GameConstants.teamNicknames[team], GameMidlet.screenWidth / 2, 40, 2, 1, 0);
      SpriteAtlas.drawSprite(graphics, (short)35, 8, 35);
      SpriteAtlas.drawSprite(graphics, (short)36, GameMidlet.screenWidth - 14, 35);
      graphics.translate(10, 0);
      SpriteAtlas.drawText(graphics, "SPEED", 30, 69, 2, 1, -1);
      SpriteAtlas.drawText(graphics, "DEFENSE", 30, 95, 2, 1, -1);
      SpriteAtlas.drawText(graphics, "OFFENSE", 30, 121, 2, 1, -1);
      SpriteAtlas.drawText(graphics, "POWER", 30, 147, 2, 1, -1);

      for(int i = 0; i < GameConstants.speedRatings[team]; ++i) {
         SpriteAtlas.drawSprite(graphics, (short)32, 30 + 15 * i, 80);
      }

      for(int i = 0; i < GameConstants.defenseRatings[team]; ++i) {
         SpriteAtlas.drawSprite(graphics, (short)32, 30 + 15 * i, 106);
      }

      for(int i = 0; i < GameConstants.offenseRatings[team]; ++i) {
         SpriteAtlas.drawSprite(graphics, (short)32, 30 + 15 * i, 132);
      }

      for(int i = 0; i < GameConstants.powerRatings[team]; ++i) {
         SpriteAtlas.drawSprite(graphics, (short)32, 30 + 15 * i, 158);
      }

      graphics.setColor(16777215);
      graphics.fillRect(99, 70, 44, 44);
      SpriteAtlas.drawCharacter(graphics, SpriteAtlas.tableLayouts[9][kitIndex], 119, 104, true, false, choosingOwn ? 0 : 1);
      graphics.setColor(16777215);
      graphics.fillRect(99, 122, 44, 44);
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // Each sheet holds square logos side by side, sized by the first sheet's height. Clipping
      // one square centred in the 44 px box and shifting the sheet left by index times that size
      // shows a single logo: for size 32 and team 2, the clip starts at (105, 128) and the sheet
      // at x 41.
      int logoSize = ImageFacade.getImageHeight(SpriteAtlas.menuSheet);
      graphics.setClip(99 + (44 - logoSize) / 2, 122 + (44 - logoSize) / 2, logoSize, logoSize);
      // Team logos are split over two sheets.
      if (team < GameConstants.teamNicknames.length / 2) {
         ImageFacade.drawImage(graphics, SpriteAtlas.menuSheet, 99 + (44 - logoSize) / 2 - team * logoSize, 122 + (44 - logoSize) / 2, Graphics.TOP | Graphics.LEFT);
      } else {
         // Teams in the second half index the second sheet from zero.
         ImageFacade.drawImage(graphics, SpriteAtlas.menuSheetSecond, 99 + (44 - logoSize) / 2 - (team - GameConstants.teamNicknames.length / 2) * logoSize, 122 + (44 - logoSize) / 2, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}

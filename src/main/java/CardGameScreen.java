/*
 * Runs the game's front-end screens: the picture story, the splash and fades, the main menu, the
 * paged help and about texts, the points shop, and the text-message activation loop that leads to
 * the scrolling intro and then into a round. Every frame, step draws whatever screenState selects,
 * and onKey changes that state, so each screen moves on by setting a state number rather than by
 * calling the next screen. Several fields are shared across screens: charIndex counts typed
 * characters in the story but is also the blink counter on the splash and menu, and slideOffset,
 * repaintNeeded and fadeHeight carry from one frame to the next. Stored values are read and
 * written only between SaveData.initStore and SaveData.closeStore, loading or saving settings in
 * between.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash, main menu, help, about, shop, message purchase and story intro, selected by state. The
 * states are 1 splash, 4 help, 6 about, 16 shop, 35 confirm, 36 sending, 37 result, 58 intro text,
 * 100 story, 101 fade, 121 menu, and -100 splash then the game. step draws the current state each
 * frame, and onKey reacts to it.
 */
public final class CardGameScreen extends BaseScreen {
   /**
    * When true, the constructor rewinds the story to phase 0, calls
    * MahjongCanvas.loadPackageHeader and clears introTicks; this happens only if both of its
    * images load first.
    */
   public static boolean resetOnStart = true;
   /**
    * Story page from 0 to 8, advanced by runIntroStep for slides and by onKey for typed pages;
    * phase 8 means the story is done and the next qualifying key starts the fade.
    */
   public byte phase;
   public Image[] gameImages = new Image[4];
   public Image[] frameImages = new Image[10];
   /**
    * Pixels a sliding picture still has to travel, starting at the 240-pixel screen width;
    * runIntroStep takes 12 off per frame, so a full slide lasts 20 frames.
    */
   public int slideOffset = 240;
   public String[] storyTexts = new String[]{"麻将，伤人的麻将，离开了日夜搓麻将的麻神村，阿威来到了日思夜想的大城市。 ", 
         "啃着糖葫芦的阿威全然没注意到自己的钱包早已经飞走了！ ", "待到阿威发现时，小偷早已不知了踪迹，眼泪啊，止不住地往下流！ ", 
         "“100W，哇！好多钱~有了它我就可以不用找工作了！”阿威心花怒放！ "};
   /**
    * In the story it is the count of characters typed so far, and the value 100 marks a page as
    * complete; this works as a marker only while each story text is shorter than 100 characters.
    * The splash and menu reuse it as a blink counter that cycles through 0 to 20.
    */
   public int charIndex = 0;
   /**
    * Passed as the last argument to the TextUtil paragraph calls and cleared right after, so it is
    * true only on the first frame after a selection or screen change.
    */
   public boolean repaintNeeded = true;
   public int rowCount;
   private int menuIndex = 0;
   public String[] helpLines = null;
   public String[] aboutLines = null;
   /**
    * Current page of the help or about text; onKey wraps it between 0 and maxPageIndex in both
    * directions.
    */
   public byte pageIndex = 0;
   public byte maxPageIndex = 0;
   public byte linesPerPage = 10;
   private Sprite background = null;
   public String[] menuItems = null;
   private Image textImage = null;
   /**
    * Counts splash frames in state -100; the game starts once it passes 1.
    */
   public int introTicks = 0;
   /**
    * Keeps a copy of the screen Graphics so drawSplash can restore screen if it has been cleared.
    */
   public Graphics screenGraphics = null;
   public Image menuBackground;
   public Image arrowImage;
   public String introText = "世界雀王大赛即将拉开帷幕，各国赌王已经纷纷浮出水面，唯独中国地区的赌王代表还虚位以待，目前中国地区内选拔赛正在紧张进行。。。要想获得中国赌王的资格，你必须先赢得2000的积分，挑战之路就在前方。。。 ";
   /**
    * Upward scroll of the intro text in pixels; it starts at -10 and grows by 1 per frame until
    * the text's last two lines reach the top of the clip.
    */
   public int introScrollPos;
   
   /**
    * Height of the black bars closing in from the top and bottom; fadeOut grows it by 8 up to 160,
    * where the bars meet at mid-screen, and fadeIn shrinks it by 4.
    */
   public int fadeHeight = 0;

   /**
    * Builds a new gameImages array each call, so a call after onExit has nulled it works again. An
    * image that fails to load stops the method, and that slot and every later one stay null or
    * keep their old value.
    */
   private void loadImages() {
      try {
         this.gameImages = new Image[4];
         this.gameImages[0] = Image.createImage("/res/game1.png");
         this.gameImages[1] = Image.createImage("/res/game2.png");
         this.gameImages[2] = Image.createImage("/res/game3.png");
         this.gameImages[3] = Image.createImage("/res/game4.png");
         // Slots are laid out by position in drawFrame and drawBox: 0 top-left, 1 top edge, 2
         // fill, 3 left edge, 5 top-right, 6 bottom-right, 7 bottom-left, 8 bottom edge and 9
         // right edge. Slot 4 is the arrow that runIntroStep shows when a page is complete.
         this.frameImages[0] = Image.createImage("/pic/kuang1.png");
         this.frameImages[1] = Image.createImage("/pic/kuang2.png");
         this.frameImages[2] = Image.createImage("/pic/kuang3.png");
         this.frameImages[3] = Image.createImage("/pic/kuang4.png");
         this.frameImages[4] = Image.createImage("/res/jiantou2.png");
         this.frameImages[5] = Image.createImage("/pic/kuang5.png");
         this.frameImages[6] = Image.createImage("/pic/kuang6.png");
         this.frameImages[7] = Image.createImage("/pic/kuang7.png");
         this.frameImages[8] = Image.createImage("/pic/kuang8.png");
         this.frameImages[9] = Image.createImage("/pic/kuang9.png");
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Draws a fixed 240 by 105 text box along the bottom of the screen, from y 215 to 320, using
    * 15-pixel tiles: 14 columns between the side edges and 5 rows between the top and bottom
    * edges.
    */
   public final void drawFrame(Graphics graphics) {
      for(int row = 0; row < 5; ++row) {
         graphics.drawImage(this.frameImages[3], 0, 230 + 15 * row, 0);
      }

      for(int row = 0; row < 5; ++row) {
         graphics.drawImage(this.frameImages[9], 225, 230 + 15 * row, 0);
      }

      for(int row = 0; row < 5; ++row) {
         for(int col = 0; col < 14; ++col) {
            graphics.drawImage(this.frameImages[2], 15 + 15 * col, 230 + 15 * row, 0);
         }
      }

      // The corners and the top and bottom edges go at y 215 and 305, one tile above and below the
      // five middle rows that start at 230.
      graphics.drawImage(this.frameImages[0], 0, 215, 0);
      graphics.drawImage(this.frameImages[5], 225, 215, 0);
      graphics.drawImage(this.frameImages[6], 225, 305, 0);
      graphics.drawImage(this.frameImages[7], 0, 305, 0);

      for(int col = 0; col < 14; ++col) {
         graphics.drawImage(this.frameImages[1], 15 + 15 * col, 215, 0);
      }

      for(int col = 0; col < 14; ++col) {
         graphics.drawImage(this.frameImages[8], 15 + 15 * col, 305, 0);
      }

   }

   /**
    * Draws a framed box at any position with the same 15-pixel tiles and stores its middle-row
    * count in rowCount. For a height of 105, 105 % 15 is 0, so rowCount is 7 - 2 = 5 rows at y+15
    * to y+75, and the bottom edge is at y+90.
    */
   public final void drawBox(Graphics graphics, int x, int y, int width, int height) {
      // A height that is not a multiple of 15 gets one more middle row, and that row runs under
      // the bottom edge tiles drawn after it.
      if(height % 15 == 0) {
         this.rowCount = height / 15 - 2;
      } else {
         this.rowCount = height / 15 - 1;
      }

      int i;
      for(i = 0; i < this.rowCount; ++i) {
         graphics.drawImage(this.frameImages[3], x, y + 15 + 15 * i, 0);
      }

      for(i = 0; i < this.rowCount; ++i) {
         // (width - 15) / 15 fill columns start at x+15. For a width of 240 that is 15 columns,
         // and the last, at x+225, lies under the right edge that is drawn later.
         for(int j = 0; j < (width - 15) / 15; ++j) {
            graphics.drawImage(this.frameImages[2], x + 15 + 15 * j, y + 15 + 15 * i, 0);
         }
      }

      for(i = 0; i < (width - 15) / 15; ++i) {
         graphics.drawImage(this.frameImages[1], x + 15 + 15 * i, y, 0);
      }

      for(i = 0; i < (width - 15) / 15; ++i) {
         graphics.drawImage(this.frameImages[8], x + 15 + 15 * i, y + height - 15, 0);
      }

      for(i = 0; i < this.rowCount; ++i) {
         graphics.drawImage(this.frameImages[9], x + width - 15, y + 15 + 15 * i, 0);
      }

      // Corners are drawn last so they cover the ends of the edge runs.
      graphics.drawImage(this.frameImages[0], x, y, 0);
      graphics.drawImage(this.frameImages[5], x + width - 15, y, 0);
      graphics.drawImage(this.frameImages[6], x + width - 15, y + height - 15, 0);
      graphics.drawImage(this.frameImages[7], x, y + height - 15, 0);
   }

   /**
    * Draws one frame of the intro per call. Phase 0 loads images and 1 slides picture 0 in from
    * the left. Phases 2 and 3 type story texts 0 and 1 over that picture, and 4 slides picture 1
    * in. Phase 5 types text 2, and 6 raises picture 3 over picture 2. Phase 7 types text 3 and
    * then sets phase 8. Slide phases advance themselves once the offset reaches 0. Typing phases
    * 2, 3 and 5 wait for a key in onKey, while 7 moves to 8 as soon as its text is complete.
    */
   private void runIntroStep() {
      // The font is set on every frame because other states may have changed it on the shared
      // Graphics.
      this.screen.setFont(this.controller.menuFont);
      if(this.phase == 0) {
         this.loadImages();
         this.phase = (byte)(this.phase + 1);
      } else if(this.phase == 1) {
         this.screen.setColor(2448100);
         this.screen.fillRect(0, 0, 240, 320);
         this.screen.setClip(0, 0, 240, 320);
         // Drawing at x = -slideOffset makes the picture slide in from the left: at 240 it is
         // fully off screen, and at 0 it is in place.
         this.screen.drawImage(this.gameImages[0], 0 - this.slideOffset, 0, 0);
         this.drawFrame(this.screen);
         // From 240 the offset falls in steps of 12 and reaches exactly 0 after 20 frames, so the
         // less-than-1 test ends the slide on that frame.
         if(this.slideOffset < 1) {
            this.phase = (byte)(this.phase + 1);
         }
      } else if(this.phase == 2) {
         this.screen.setColor(2448100);
         this.screen.fillRect(0, 0, 240, 320);
         this.screen.setClip(0, 0, 240, 320);
         this.screen.drawImage(this.gameImages[0], 0, 0, 0);
         this.drawFrame(this.screen);
         this.screen.setColor(0, 0, 0);
         if(this.charIndex < this.storyTexts[0].length()) {
            GfxUtil.drawWrappedText(this.screen, this.storyTexts[0], 10, 230, this.charIndex, 220);
            ++this.charIndex;
         } else {
            GfxUtil.drawWrappedText(this.screen, this.storyTexts[0], 10, 230, this.storyTexts[0].length(), 220);
            // Setting 100 marks the page complete, so onKey's next press advances the phase
            // instead of finishing the text.
            this.charIndex = 100;
            // The arrow sits 10 pixels in from the bottom-right corner and appears only once the
            // text is complete.
            this.screen.drawImage(this.frameImages[4], 240 - this.frameImages[4].getWidth() - 10, 320 - this.frameImages[4].getHeight() - 10, 0);
         }
      } else if(this.phase == 3) {
         this.screen.setColor(2448100);
         this.screen.fillRect(0, 0, 240, 320);
         this.screen.setClip(0, 0, 240, 320);
         this.screen.drawImage(this.gameImages[0], 0, 0, 0);
         this.drawFrame(this.screen);
         this.screen.setColor(0, 0, 0);
         this.screen.setColor(0, 0, 0);
         if(this.charIndex < this.storyTexts[1].length()) {
            GfxUtil.drawWrappedText(this.screen, this.storyTexts[1], 10, 230, this.charIndex, 220);
            ++this.charIndex;
         } else {
            GfxUtil.drawWrappedText(this.screen, this.storyTexts[1], 10, 230, this.storyTexts[1].length(), 220);
            this.charIndex = 100;
            // Prepares the phase 4 slide. Since the decrement at the end of this method runs on
            // every frame, the offset repeatedly goes from 240 to 228, and phase 4 starts at 228.
            this.slideOffset = 240;
            this.screen.drawImage(this.frameImages[4], 240 - this.frameImages[4].getWidth() - 10, 320 - this.frameImages[4].getHeight() - 10, 0);
         }
      } else if(this.phase == 4) {
         this.screen.setColor(2448100);
         this.screen.fillRect(0, 0, 240, 320);
         this.screen.setClip(0, 0, 240, 320);
         this.screen.drawImage(this.gameImages[1], 0 - this.slideOffset, 0, 0);
         this.drawFrame(this.screen);
         if(this.slideOffset < 1) {
            this.phase = (byte)(this.phase + 1);
         }
      } else if(this.phase == 5) {
         this.screen.setColor(2448100);
         this.screen.fillRect(0, 0, 240, 320);
         this.screen.setClip(0, 0, 240, 320);
         this.screen.drawImage(this.gameImages[1], 0, 0, 0);
         this.drawFrame(this.screen);
         this.screen.setColor(0, 0, 0);
         if(this.charIndex < this.storyTexts[2].length()) {
            GfxUtil.drawWrappedText(this.screen, this.storyTexts[2], 10, 230, this.charIndex, 220);
            ++this.charIndex;
         } else {
            GfxUtil.drawWrappedText(this.screen, this.storyTexts[2], 10, 230, this.storyTexts[2].length(), 220);
            this.charIndex = 100;
            this.slideOffset = 240;
            this.screen.drawImage(this.frameImages[4], 240 - this.frameImages[4].getWidth() - 10, 320 - this.frameImages[4].getHeight() - 10, 0);
         }
      } else if(this.phase == 6) {
         // Phases 6 and 7 use a different background color from the earlier pages.
         this.screen.setColor(13270851);
         this.screen.fillRect(0, 0, 240, 320);
         this.screen.setClip(0, 0, 240, 320);
         this.screen.drawImage(this.gameImages[2], 0, 0, 0);
         // Picture 3 starts at y 270, that is 240 + 30, and rises 12 pixels a frame until it rests
         // at y 30 over picture 2.
         this.screen.drawImage(this.gameImages[3], -100, this.slideOffset + 30, 0);
         this.drawFrame(this.screen);
         if(this.slideOffset < 1) {
            this.phase = (byte)(this.phase + 1);
         }
      } else if(this.phase == 7) {
         this.screen.setColor(13270851);
         this.screen.fillRect(0, 0, 240, 320);
         this.screen.setClip(0, 0, 240, 320);
         this.screen.drawImage(this.gameImages[2], 0, 0, 0);
         this.screen.drawImage(this.gameImages[3], -100, 30, 0);
         this.drawFrame(this.screen);
         this.screen.setColor(0, 0, 0);
         if(this.charIndex < this.storyTexts[3].length()) {
            GfxUtil.drawWrappedText(this.screen, this.storyTexts[3], 10, 230, this.charIndex, 220);
            ++this.charIndex;
         } else {
            GfxUtil.drawWrappedText(this.screen, this.storyTexts[3], 10, 230, this.storyTexts[3].length(), 220);
            this.screen.drawImage(this.frameImages[4], 240 - this.frameImages[4].getWidth() - 10, 320 - this.frameImages[4].getHeight() - 10, 0);
            this.charIndex = 100;
            this.slideOffset = 240;
            // Phase 8 has no drawing branch here; only a key in onKey moves on, to the fade state
            // 101.
            this.phase = 8;
         }
      }

      // This decrement is shared by every phase, so a slide keeps moving even on frames where its
      // phase draws nothing else.
      if(this.slideOffset > 0) {
         this.slideOffset -= 12;
      }

   }

   /**
    * step and onKey have no case for state 18, so nothing here draws or reacts until the
    * state changes.
    */
   public CardGameScreen(GameController controller) {
      this.controller = controller;
      this.resourcePaths = new Vector();
      this.resourcePaths.addElement("/res/down.png");
      this.resourcePaths.addElement("/res/kuang1.png");
      this.screenState = 18;

      // If either image fails to load, the catch skips the resetOnStart block, so phase and
      // introTicks are not reset.
      try {
         this.textImage = Image.createImage("/res/wenzi.png");
         Image.createImage("/res/sanjiao.png");
         if(resetOnStart) {
            this.phase = 0;
            MahjongCanvas.loadPackageHeader();
            this.introTicks = 0;
         }
      } catch (Exception e) {
         ;
      }

   }

   public final void onEnter() {
      // The background sprite is drawn by drawSplash, drawMenu and drawIntroText, so onEnter must
      // run before those states are drawn.
      this.background = this.controller.nextSprite();
      this.controller.nextSprite();
      // Each entry into the screen starts the menu on its first entry.
      this.menuIndex = 0;
      this.menuItems = new String[4];
      this.menuItems[0] = "帮助";
      this.menuItems[1] = "客服";
      this.menuItems[2] = "消费记录";
      this.menuItems[3] = "声音:开";
   }

   public final void onExit() {
      if(this.controller != null) {
         this.controller.release();
      }

      // Only gameImages is dropped; story phase 0 rebuilds it through loadImages.
      this.gameImages = null;
   }

   /**
    * Keys are read according to the current screenState. In help, about, shop, confirm and result,
    * -7 returns to the main menu, while in the intro text and the story -7 moves forward instead.
    */
   public final void onKey(int keyCode) {
      switch(this.screenState) {
      case 1:
         // any key leaves the splash screen
         this.screenState = 121;
         break;
      case 4:
         // Leaving help also drops the wrapped lines; openHelp and wrapText rebuild them on the
         // next visit.
         if(keyCode == -7) {
            this.showMainMenu();
            this.helpLines = null;
         } else if(keyCode == -6 || keyCode == -5 || keyCode == -2) {
            // Going past the last page wraps to page 0, and going before page 0 wraps to
            // maxPageIndex, so with one page both keys stay on page 0.
            ++this.pageIndex;
            if(this.pageIndex > this.maxPageIndex) {
               this.pageIndex = 0;
            }
         } else if(keyCode == -1) {
            --this.pageIndex;
            if(this.pageIndex < 0) {
               this.pageIndex = this.maxPageIndex;
            }
         }
         break;
      case 6:
         if(keyCode == -7) {
            this.showMainMenu();
         } else if(keyCode == -6 || keyCode == -5 || keyCode == -2) {
            ++this.pageIndex;
            if(this.pageIndex > this.maxPageIndex) {
               this.pageIndex = 0;
            }
         } else if(keyCode == -1) {
            --this.pageIndex;
            if(this.pageIndex < 0) {
               this.pageIndex = this.maxPageIndex;
            }
         }
         break;
      case 16:
         if(keyCode == -2) {
            // The selection wraps through the three shop items, 0 to 2.
            ++shopSelection;
            if(shopSelection >= shopItemNames.length) {
               shopSelection = 0;
            }
            // A new selection restarts the marquee position and asks for the new description to be
            // redrawn.
            marqueeX = 100;
            this.repaintNeeded = true;
         } else if(keyCode == -1) {
            --shopSelection;
            if(shopSelection < 0) {
               shopSelection = shopItemNames.length - 1;
            }
            marqueeX = 100;
            this.repaintNeeded = true;
         } else if(keyCode == -5 || keyCode == -6) {
            // buy the selected item if there are enough points
            SaveData.initStore();
            SaveData.loadSettings();
            // For example, with 400 points item 1 costs 500, so 400 - 500 is below 0 and the
            // purchase fails; item 0 costs 300 and leaves 100. A balance exactly equal to the
            // price is accepted.
            if(SaveData.gold - shopItemPrices[shopSelection] >= 0) {
               // Each item index maps to a saved counter: 0 to exchangeItems, 1 to pickItems and 2
               // to doubleItems. These are the same fields drawShop lists as counts.
               if(shopSelection == 0) {
                  ++SaveData.exchangeItems;
               } else if(shopSelection == 1) {
                  ++SaveData.pickItems;
               } else if(shopSelection == 2) {
                  ++SaveData.doubleItems;
               }
               SaveData.gold -= shopItemPrices[shopSelection];
               showShopMessage = true;
               shopMessages = new String[]{"购买成功"};
            } else {
               showShopMessage = true;
               shopMessages = new String[]{"积分不足", "购买失败"};
            }
            // The settings are saved on both branches, so a failed purchase rewrites the values
            // just loaded.
            SaveData.saveSettings();
            SaveData.closeStore();
         } else if(keyCode == -7) {
            this.showMainMenu();
         }
         break;
      case 35:
         if(keyCode == -5 || keyCode == -6) {
            // State 36 ignores every key, so the sending screen stays until onSmsResult sets a new
            // state. setLevel is called on the static pendingScreen, which is assigned when the
            // story ends.
            this.screenState = 36;
            pendingScreen.setLevel(SaveData.level);
         } else if(keyCode == -7) {
            this.showMainMenu();
         }
         break;
      case 36:
         break;
      case 37:
         if(keyCode == -5 || keyCode == -6) {
            // Each successful message raises SaveData.level by 1 in onSmsResult. Below 4 the loop
            // returns to the confirm screen for the next message, and from 4 up it goes on to the
            // intro text.
            if(SaveData.level < 4) {
               this.screenState = 35;
            } else {
               splashImage = null;
               this.screenState = 58;
               this.introScrollPos = -10;
               this.repaintNeeded = true;
            }
         } else if(keyCode == -7) {
            this.showMainMenu();
         }
         break;
      case 58:
         if(keyCode == -7 || keyCode == -5 || keyCode == -6) {
            this.leaveIntro();
         }
         break;
      case 99:
         break;
      case 100:
         // Phase 0 takes no key, so that its frame loads the pictures the next phases draw.
         if((keyCode == -7 || keyCode == -5) && this.phase > 0) {
            // A press during a slide zeroes slideOffset and advances the phase at once. A press
            // while text is typing only sets charIndex to 100, so the next frame shows the whole
            // text. Only a press after the text is complete moves to the next phase. Phases 3 and 5
            // then hold slideOffset for the slide that follows, so it counts only before the text.
            if(this.phase < 8) {
               // skip the slide-in first, then the typing, then go to the next page
               if(this.slideOffset > 0 && this.charIndex < 100) {
                  this.slideOffset = 0;
                  this.charIndex = 0;
                  ++this.phase;
                  this.repaintNeeded = true;
               } else if(this.charIndex < 100) {
                  this.charIndex = 100;
               } else {
                  this.charIndex = 0;
                  ++this.phase;
                  this.repaintNeeded = true;
               }
            } else {
               // State 101 runs fadeOut, which hands over to the splash in state 1 once the bars
               // meet. The SubScreen made here is kept statically for the activation confirm
               // screen.
               this.screenState = 101;
               pendingScreen = new SubScreen(GameController.instance);
               pendingScreen.owner = this;
            }
         }
         break;
      case 121:
         // menuIndex runs from 0 to 4 and wraps at both ends, one value for each of the five
         // slices of textImage that drawMenu shows.
         if(keyCode == -3) {
            --this.menuIndex;
            if(this.menuIndex < 0) {
               this.menuIndex = 4;
            }
         } else if(keyCode == -4) {
            ++this.menuIndex;
            if(this.menuIndex > 4) {
               this.menuIndex = 0;
            }
         } else if(keyCode == -6 || keyCode == -5) {
            switch(this.menuIndex) {
            case 0:
               // The stored level decides the target: below 4 the activation confirm screen,
               // otherwise the scrolling intro text.
               SaveData.initStore();
               SaveData.loadSettings();
               SaveData.closeStore();
               if(SaveData.level < 4) {
                  this.repaintNeeded = true;
                  this.screenState = 35;
               } else {
                  splashImage = null;
                  this.screenState = 58;
                  this.introScrollPos = -10;
                  this.repaintNeeded = true;
               }
               break;
            case 1:
               SaveData.initStore();
               SaveData.loadSettings();
               SaveData.closeStore();
               this.screenState = 16;
               this.repaintNeeded = true;
               break;
            case 2:
               this.openHelp();
               // The help text is split at its newlines and wrapped to 220 pixels in the menu
               // font, giving the lines that drawHelp pages through.
               this.helpLines = GameController.wrapText("键位设定：\n导航键上（数字键2）：光标上移\n导航键下（数字键8）：光标下移\n导航键左（数字键4）：光标左移\n导航键右（数字键6）：光标右移\n导航键中键（数字键5）：确定键\n右软键：返回键\n游戏道具使用:\n赌金加倍:使当前牌局的胜负点数翻倍,游戏开始前使用.\n偷天换日：牌局开始时可以替换5张牌，方向键\"下\"选择需要替换的牌。\n搓牌高手:使用后，可将选中的牌替换为任意一张暗牌.暗牌指除了对手、桌面和自己手中以外的牌.", 220, this.controller.menuFont);
               this.pageIndex = 0;
               // Pages hold linesPerPage lines. For example, 23 lines give 23 % 10 = 3, so
               // maxPageIndex is 23 / 10 = 2, that is three pages; 20 lines divide evenly and give
               // 20 / 10 - 1 = 1, two pages.
               if(this.helpLines.length % this.linesPerPage == 0) {
                  this.maxPageIndex = (byte)(this.helpLines.length / this.linesPerPage - 1);
               } else {
                  this.maxPageIndex = (byte)(this.helpLines.length / this.linesPerPage);
               }
               break;
            case 3:
               this.openAbout();
               this.aboutLines = GameController.wrapText("游戏名称：\n2009雀王争霸\n\n发行商：\n示例发行公司\n\n提供商：\nSample Studio 示例工作室\n\n客服电话：\n00000000000\n\n客服信箱：\nservice@publisher.example\n\n公司网址：\nwww.publisher.example", 220, this.controller.menuFont);
               this.pageIndex = 0;
               if(this.aboutLines.length % this.linesPerPage == 0) {
                  this.maxPageIndex = (byte)(this.aboutLines.length / this.linesPerPage - 1);
               } else {
                  this.maxPageIndex = (byte)(this.aboutLines.length / this.linesPerPage);
               }
               break;
            case 4:
               // Only switches sound on; nothing in this screen switches it off.
               this.enableSound();
               break;
            default:
               break;
            }
         }
         break;
      default:
         break;
      }
   }

   private void enableSound() {
      GameController.soundEnabled = true;
   }

   private void openHelp() {
      this.frameTick = 0;
      this.screenState = 4;
   }

   private void openAbout() {
      this.frameTick = 0;
      this.screenState = 6;
   }

   /**
    * Clears the splash image and the tick count, starts a round on the game page, and hands over
    * to it through the loading page, passing this screen as the page being left.
    */
   private void startGame() {
      splashImage = null;
      this.introTicks = 0;
      this.controller.gamePage.startRound();
      this.controller.loadingPage.load(this, this.controller.gamePage);
   }

   private void leaveIntro() {
      this.startGame();
   }

   /**
    * charIndex is set to 1 so the menu arrows start a new blink cycle.
    */
   public final void showMainMenu() {
      this.frameTick = 0;
      this.charIndex = 1;
      this.screenState = 121;
   }

   /**
    * Fills the whole 240 by 320 screen with white before the background sprite is drawn over it.
    */
   private void clearScreen() {
      this.screen.setColor(255, 255, 255);
      this.screen.fillRect(0, 0, 240, 320);
   }

   /**
    * Called once per frame. It draws the current state, and a few states also advance their own
    * counters or change state from here.
    */
   public final void step() {
      switch(this.screenState) {
      case -100:
         this.drawSplash();
         ++this.introTicks;
         // introTicks is 1 after the first frame and 2 after the second, so the splash is drawn
         // twice before the game starts.
         if(this.introTicks > 1) {
            this.startGame();
         }
         break;
      case 1:
         this.drawSplash();
         // The fade draws its bars over the splash, so the picture appears as the bars pull apart.
         this.fadeIn(this.screen);
         break;
      case 4:
         this.drawHelp();
         break;
      case 6:
         this.drawAbout();
         break;
      case 16:
         this.drawShop();
         break;
      case 35:
         this.drawSmsConfirm(this.screen);
         break;
      case 36:
         drawSending(this.screen);
         break;
      case 37:
         drawSmsResult(this.screen);
         break;
      case 58:
         this.drawIntroText();
         break;
      case 100:
         this.runIntroStep();
         break;
      case 101:
         this.fadeOut(this.screen);
         break;
      case 121:
         this.drawMenu();
      }

      // frameTick is raised by 3 on every frame whatever the state; openHelp, openAbout and
      // showMainMenu reset it to 0.
      this.frameTick += 3;
   }
   public static String[] shopItemNames = new String[]{"偷天换日", "搓牌高手", "赌金加倍"};
   public static String[] shopItemDescriptions = new String[]{"在开局时使用, 换掉最多5张牌", "在游戏时候替换任意一张需要的牌", "在开局时使用,使您胡牌的积分翻倍"};
   /**
    * Prices line up by index with shopItemNames and shopItemDescriptions.
    */
   public static int[] shopItemPrices = new int[]{300, 500, 300};
   public static String[] shopMessages = new String[]{"积分不足", "购买失败"};
   /**
    * Static, so the selected item is kept across visits to the shop.
    */
   public static int shopSelection = 0;
   public static int marqueeX = 100;
   public static boolean showShopMessage = false;
   /**
    * Frames the purchase message has been shown so far; drawShop hides the message once this
    * passes 20.
    */
   public static int shopMessageTicks = 0;

/**
 * Lays out the title, gold balance and column headers, then one row per item, each font height
 * plus 5 pixels tall, with the selected row highlighted. The selected item's description goes in
 * the bottom frame, and a purchase message, when set, is drawn on top.
 */
private void drawShop() {
      this.screen.setColor(2448100);
      this.screen.fillRect(0, 0, 240, 320);
      this.screen.setColor(0);
      this.screen.setFont(this.controller.menuFont);
      int y = 0;
      this.screen.drawString("千术馆", 120, 5, 17);
      // y advances by one font height for each header line so that the item rows start below the
      // column titles.
      y += 5 + this.controller.menuFont.getHeight();
      this.screen.drawString("您目前拥有" + SaveData.gold + "积分", 120, y, 17);
      y += this.controller.menuFont.getHeight();
      this.screen.drawString("道具名称", 10, y, 20);
      this.screen.drawString("数量", 20 + 5 * this.controller.menuFont.stringWidth("我"), y, 20);
      this.screen.drawString("价格", 230, y, 24);
      y += this.controller.menuFont.getHeight();

      for(int i = 0; i < shopItemNames.length; ++i) {
         if(i == shopSelection) {
            this.screen.setColor(3355443);
            // The highlight bar is 224 pixels wide, starting at x 8, and as tall as one row.
            this.screen.fillRect(8, y + (5 + this.controller.menuFont.getHeight()) * i, 224, 5 + this.controller.menuFont.getHeight());
            this.screen.setColor(16777215);
         } else {
            this.screen.setColor(0);
         }

         this.screen.drawString(shopItemNames[i], 10, y + (5 + this.controller.menuFont.getHeight()) * i, 20);
         if(i == 0) {
            this.screen.drawString(String.valueOf(SaveData.exchangeItems), 5 + 20 + 5 * this.controller.menuFont.stringWidth("我"), y + (5 + this.controller.menuFont.getHeight()) * i, 20);
         }

         if(i == 1) {
            this.screen.drawString(String.valueOf(SaveData.pickItems), 5 + 20 + 5 * this.controller.menuFont.stringWidth("我"), y + (5 + this.controller.menuFont.getHeight()) * i, 20);
         }

         if(i == 2) {
            this.screen.drawString(String.valueOf(SaveData.doubleItems), 5 + 20 + 5 * this.controller.menuFont.stringWidth("我"), y + (5 + this.controller.menuFont.getHeight()) * i, 20);
         }

         this.screen.drawString(String.valueOf(shopItemPrices[i]), 230, y + (5 + this.controller.menuFont.getHeight()) * i, 24);
      }

      y += 5 + this.controller.menuFont.getHeight();
      this.drawFrame(this.screen);
      // The description is drawn at y 240, inside the box that drawFrame puts from y 215 to 320.
      TextUtil.drawShadowParagraph(this.screen, shopItemDescriptions[shopSelection], 10, 240, 220, 0, 0, 16777215, TextUtil.font, this.repaintNeeded);
      this.repaintNeeded = false;
      this.screen.setColor(0);
      // Moves 2 pixels left per frame and wraps from below -200 back to 100. onKey also resets
      // it to 100 on every selection change.
      marqueeX -= 2;
      if(marqueeX < -200) {
         marqueeX = 100;
      }

      if(showShopMessage) {
         // The message stays up for 21 frames after a purchase and is then cleared for the next
         // one.
         ++shopMessageTicks;
         if(shopMessageTicks > 20) {
            shopMessageTicks = 0;
            showShopMessage = false;
         }

         this.screen.setColor(16777215);
         // The white box is sized from the width of the first message line and from two font
         // heights plus 10, and is centered on the 240-pixel width.
         this.screen.fillRect((240 - this.controller.menuFont.stringWidth(shopMessages[0])) / 2 - 5, 40, this.controller.menuFont.stringWidth(shopMessages[0]) + 10, this.controller.menuFont.getHeight() * 2 + 10);

         for(int i = 0; i < shopMessages.length; ++i) {
            this.controller.drawText(shopMessages[i], 120, 45 + i * this.controller.menuFont.getHeight(), 15721956, 9787418, 17, this.controller.menuFont);
         }
      }

      this.screen.setColor(0);
      this.screen.drawString("购买", 10, 200, 36);
      this.screen.drawString("返回", 230, 200, 40);
   }

   /**
    * Shows up to linesPerPage lines of aboutLines, centered, starting at pageIndex * linesPerPage,
    * followed by the page counter and soft-key labels.
    */
   private void drawAbout() {
      this.screen.setColor(2448100);
      this.screen.fillRect(0, 0, 240, 320);
      this.controller.drawText("关  于", 120, 5, 16776896, 7617793, 17, this.controller.titleFont);
      this.screen.setColor(0);

      for(int line = 0; line < this.linesPerPage; ++line) {
         this.screen.setFont(this.controller.menuFont);
         this.screen.setColor(0);
         // The last page may be short, so indexes past the end of aboutLines are skipped.
         if(this.pageIndex * this.linesPerPage + line < this.aboutLines.length) {
            this.screen.drawString(this.aboutLines[this.pageIndex * this.linesPerPage + line], 120, 35 + (TextUtil.font.getHeight() + 1) * line, 17);
         }
      }

      this.screen.setColor(0);
      // Pages are shown counted from 1, so page 0 of maxPageIndex 2 reads 1/3.
      this.screen.drawString(this.pageIndex + 1 + "/" + (this.maxPageIndex + 1), 120, 310, 33);
      if(this.maxPageIndex > 0) {
         // The page-turn label appears only when there is more than one page.
         this.controller.drawText("翻页", 10, 310, 15721956, 9787418, 36, this.controller.menuFont);
      }

      this.controller.drawText("返回", 230, 310, 15721956, 9787418, 40, this.controller.menuFont);
   }

   /**
    * Shows helpLines left-aligned in the same paged way as drawAbout, with a fixed 20-pixel line
    * pitch.
    */
   private void drawHelp() {
      this.screen.setColor(2448100);
      this.screen.fillRect(0, 0, 240, 320);
      this.controller.drawText("帮  助", 120, 5, 16776896, 7617793, 17, this.controller.titleFont);

      for(int line = 0; line < this.linesPerPage; ++line) {
         this.screen.setFont(this.controller.menuFont);
         this.screen.setColor(0);
         if(this.pageIndex * this.linesPerPage + line < this.helpLines.length) {
            // Lines are indexed as pageIndex * linesPerPage + line, with a bounds check for a
            // short last page.
            this.screen.drawString(this.helpLines[this.pageIndex * this.linesPerPage + line], 10, 35 + 20 * line, 20);
         }
      }

      this.screen.setColor(0);
      this.screen.drawString(this.pageIndex + 1 + "/" + (this.maxPageIndex + 1), 78, 300, 20);
      if(this.maxPageIndex > 0) {
         this.controller.drawText("翻页", this.controller.menuFont.stringWidth("你") * 2, 300, 15721956, 9787418, 17, this.controller.menuFont);
      }

      this.controller.drawText("返回", 240 - this.controller.menuFont.stringWidth("你") * 2, 300, 15721956, 9787418, 17, this.controller.menuFont);
   }

   /**
    * Draws the background sprite and the splash picture, plus a blinking prompt to press any key.
    */
   private void drawSplash() {
      // screen and screenGraphics each fill in for the other when one is null, so the splash can
      // still draw with a Graphics obtained earlier.
      if(this.screenGraphics == null) {
         this.screenGraphics = this.screen;
      }

      if(this.screen == null) {
         this.screen = this.screenGraphics;
      }

      this.clearScreen();
      this.controller.drawRegion(0, 0, this.background.width, this.background.height, 0, 0, this.background);
      // The first frame only loads the image, so the picture first appears on the next frame; it
      // is centered vertically on y 160.
      if(splashImage == null) {
         try {
            splashImage = Image.createImage("/res/t.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else {
         this.screen.setClip(0, 0, 240, 320);
         this.screen.drawImage(splashImage, 0, 160 - splashImage.getHeight() / 2, 0);
      }

      this.screen.setFont(TextUtil.font);
      this.screen.setColor(255, 255, 255);
      // The prompt is drawn while charIndex counts from 0 to 19 and skipped on the frame that
      // resets it, so it blinks off for one frame in every 21.
      if(this.charIndex < 20) {
         this.screen.drawString("按任意键继续", 120, 290, 33);
         ++this.charIndex;
      } else {
         this.charIndex = 0;
      }

   }

   /**
    * Draws the background, a band of menu background tiles across the middle, the slice of
    * textImage for the selected entry, and two blinking arrows.
    */
   private void drawMenu() {
      this.clearScreen();
      this.controller.drawRegion(0, 0, this.background.width, this.background.height, 0, 0, this.background);
      // The menu background and arrow are loaded once, on the first menu frame, and kept for later
      // frames and for drawIntroText.
      if(this.menuBackground == null) {
         try {
            this.menuBackground = Image.createImage("/res/menubg.png");
            this.arrowImage = Image.createImage("/res/jiantou1.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // 240 / width + 1 tiles cover the width even when it does not divide evenly; for example, a
      // 100-pixel tile is drawn 3 times, reaching 300.
      for(int i = 0; i < 240 / this.menuBackground.getWidth() + 1; ++i) {
         this.screen.drawImage(this.menuBackground, i * this.menuBackground.getWidth(), 160 - this.menuBackground.getHeight() / 2, 0);
      }

      // the text image holds five menu entries stacked vertically; show only the selected one
      this.screen.setClip(120 - this.textImage.getWidth() / 2, 160 - this.textImage.getHeight() / 10, this.textImage.getWidth(), this.textImage.getHeight() / 5);
      // The image is shifted up by menuIndex slices of height H / 5 so that the selected slice
      // falls into the clip. For example, with H of 200 the clip is y 140 to 180, and for
      // menuIndex 2 the image top is at 160 - 20 - 80 = 60, which puts slice 2 at 140 to 180.
      this.screen.drawImage(this.textImage, 120, 160 - this.textImage.getHeight() / 10 - this.menuIndex * this.textImage.getHeight() / 5, 17);
      if(this.charIndex < 20) {
         // The same arrow image is drawn on the left and the right with different last arguments.
         // Both share the splash's blink of 20 frames on and 1 off.
         GfxUtil.drawTiled(this.screen, 10, 160 - this.arrowImage.getHeight() / 2, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 1);
         GfxUtil.drawTiled(this.screen, 230 - this.arrowImage.getWidth(), 160 - this.arrowImage.getHeight() / 2, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 4);
         ++this.charIndex;
      } else {
         this.charIndex = 0;
      }

   }

   /**
    * Scrolls introText upward inside the menu background band. It uses menuBackground without
    * loading it, so drawMenu must already have run once.
    */
   private void drawIntroText() {
      this.clearScreen();
      this.controller.drawRegion(0, 0, this.background.width, this.background.height, 0, 0, this.background);

      for(int i = 0; i < 240 / this.menuBackground.getWidth() + 1; ++i) {
         this.screen.drawImage(this.menuBackground, i * this.menuBackground.getWidth(), 160 - this.menuBackground.getHeight() / 2, 0);
      }

      this.screen.setColor(16777215);
      // The clip keeps the text 10 pixels inside the band, so lines that have scrolled past its
      // top disappear.
      this.screen.setClip(10, 160 - this.menuBackground.getHeight() / 2 + 10, 220, this.menuBackground.getHeight() - 20);
      // The text's y is the band top plus 10 minus introScrollPos, so each frame's increment moves
      // the text up one pixel.
      TextUtil.drawParagraph(this.screen, this.introText, 20, 160 - this.menuBackground.getHeight() / 2 + 10 - this.introScrollPos, 200, 0, this.screen.getColor(), TextUtil.font, this.repaintNeeded);
      if(this.repaintNeeded) {
         this.repaintNeeded = false;
      }

      // Scrolling stops when introScrollPos reaches the text height minus two font heights. For
      // example, a 300-pixel text in a 20-pixel font stops at 260, leaving its last two lines at
      // the top of the clip.
      if(this.introScrollPos < TextUtil.getTextHeight(this.introText, TextUtil.font, 200) - 2 * TextUtil.font.getHeight()) {
         ++this.introScrollPos;
      }

      this.screen.setClip(0, 0, 240, 320);
   }

   /**
    * Closes two black bars from the top and bottom, 8 pixels per frame. From 0 they meet at 160
    * after 20 frames, and the next frame switches to the splash, whose fadeIn opens them again.
    */
   private void fadeOut(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 240, this.fadeHeight);
      graphics.fillRect(0, 320 - this.fadeHeight, 240, this.fadeHeight);
      // The bars stop growing at 160, half of the 320-pixel height, where together they cover the
      // screen.
      if(this.fadeHeight < 160) {
         this.fadeHeight += 8;
      } else {
         this.screenState = 1;
      }

   }
/**
 * Draws the same bars as fadeOut but opens them 4 pixels per frame, so from 160 the screen is
 * clear after 40 frames.
 */
private void fadeIn(Graphics graphics) {
	graphics.setColor(0, 0, 0);
	graphics.fillRect(0, 0, 240, this.fadeHeight);
	graphics.fillRect(0, 320 - this.fadeHeight, 240, this.fadeHeight);
	// Stops at 0, so the fill becomes zero-height and the splash shows unobstructed.
	if (this.fadeHeight > 0) {
		this.fadeHeight -= 4;
	}
}
   /**
    * Handles the outcome of an activation message. For actions 1 and 2, success raises and saves
    * the level and returns to the confirm screen for the next message; for action 3, success shows
    * a completed-activation text. Any failure shows the failure text in state 37.
    */
   public final void onSmsResult(boolean success, int action) {
      switch(action) {
      case 1:
         if(success) {
            // The level is raised in memory and then saved without reloading first, so the stored
            // value becomes whatever the in-memory level now holds.
            SaveData.level += 1;
            SaveData.initStore();
            SaveData.saveSettings();
            SaveData.closeStore();
            this.repaintNeeded = true;
            // The confirm screen shows the new level as the number of the next message.
            this.screenState = 35;
         } else {
            smsResultText = "短信发送失败。";
            this.screenState = 37;
         }
         break;
      case 2:
         if(success) {
            SaveData.level += 1;
            this.repaintNeeded = true;
            SaveData.initStore();
            SaveData.saveSettings();
            SaveData.closeStore();
            this.screenState = 35;
         } else {
            smsResultText = "短信发送失败。";
            this.screenState = 37;
         }
         break;
      case 3:
         if(success) {
            SaveData.level += 1;
            SaveData.initStore();
            SaveData.saveSettings();
            SaveData.closeStore();
            this.repaintNeeded = true;
            // From this result screen, onKey goes on to the intro text when the level is 4 or
            // more, and otherwise back to the confirm screen.
            smsResultText = "游戏激活成功。";
            this.screenState = 37;
         } else {
            smsResultText = "短信发送失败。";
            this.screenState = 37;
         }
      }

   }

   /**
    * A static black screen with a centered waiting message; it is redrawn each frame while state
    * 36 lasts.
    */
   private static void drawSending(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.drawString("短信发送中。。。", 120, 160, 17);
   }

   /**
    * The notice is followed by the current level as the message number; repaintNeeded is passed to
    * the paragraph draw and then cleared.
    */
   private void drawSmsConfirm(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      TextUtil.drawParagraph(graphics, this.purchaseNotice + "(当前第" + SaveData.level + "条)", 5, 10, 230, 0, 16777215, TextUtil.font, this.repaintNeeded);
      this.repaintNeeded = false;
      graphics.setColor(16777215);
      graphics.drawString("发送", 10, 310, 36);
      graphics.drawString("返回", 230, 310, 40);
   }

   /**
    * Shows smsResultText, which onSmsResult sets before switching to state 37, centered on a black
    * screen with the continue and back labels.
    */
   private static void drawSmsResult(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.drawString(smsResultText, 120, 160, 17);
      graphics.setColor(16777215);
      graphics.drawString("继续", 10, 310, 36);
      graphics.drawString("返回", 230, 310, 40);
   }

   public static String smsResultText = "";
   /**
    * Created by onKey at the end of the story and read when the confirm screen sends a message.
    */
   public static SubScreen pendingScreen;
   /**
    * Static, so once loaded the splash picture stays in memory until startGame or the menu's move
    * to the intro text sets it to null; drawSplash then loads it again.
    */
   public static Image splashImage = null;
   /**
    * Shown on the confirm screen, followed by the current message number.
    */
   public String purchaseNotice = "本游戏需正版激活,一次激活,永久免费畅玩!激活游戏共需6元,发送3条短信,每条短信2元(不含通信费)。";

}

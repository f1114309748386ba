/*
 * Runs every screen of the game in one class: splash and prompts, story pages, menus, plane
 * choice, the scrolling battle and a pay panel. The value in screenState decides what onInit
 * loads, what onPaint draws, what onUpdate advances and how onKeyDown reacts. A screen is entered
 * by building a fresh GameScreen and handing GameCanvas.setScreen an int[] whose first value
 * becomes screenState, often through a LoadingScreen that preloads images first; some menu moves
 * only change screenState on the same object. In battle, onUpdate moves the player, fires shot
 * groups, spawns timed enemy waves from the stage script and resolves hits, while onPaint draws
 * the scrolling background, sprites and overlays, both reading the phase, dialog, bomb and menu
 * flags that onKeyDown sets. Stage, health, bombs, power and points persist through Portal.state
 * keys, which onInit reads and which stage ends, menu choices and defeat write back and commit.
 */
import app.sms.SmsSender;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Values of screenState used here: 1 draws /logo.png, 2 the sound prompt, 3 story pages, 4 the
 * cover, 5 the main menu, 6 sound options, 7 help, 8 about, 9 plane choice, 10 the tutorial
 * prompt, 12 battle and 13 the pay panel; 11 is only passed as a tag to BattleScene.
 */
public final class GameScreen extends BaseScreen {
   /**
    * Stage number from 0 to 15, read from the saved "curr_gate" value; it picks the background
    * (gateIndex / 4 + 1), the script /gateN.txt and the dialog block, and gates 3, 7, 11 and 15
    * get boss handling throughout the class.
    */
   private int gateIndex;
   /**
    * Which screen this object shows; onInit takes it from attachment[0], and the three frame
    * methods switch on it. Key handlers for the menu, options, help, about, battle and pay screens
    * change it in place without building a new screen object.
    */
   private int screenState;
   /**
    * Plane type from 1 to 3; GameConfig tables are indexed with planeType - 1, and it selects the
    * player frames, flames, firing layout and escort behaviour.
    */
   private int planeType;
   /**
    * Vertical scroll of the battle background, kept in the range (-backHeight, 0] by onPaint; its
    * negation is the source row at which the background starts drawing.
    */
   private int scrollOffset;
   private String backgroundPath;
   /**
    * Live enemy waves, each element an Enemy[] whose slots are set to null as enemies finish; a
    * group leaves the Vector once every slot is null.
    */
   private Vector enemyGroups;
   private Sprite player;
   /**
    * Player shots, each element the Sprite[] of one volley; every sprite carries an int[]{type}
    * user datum from 1 to 5 that sets how it moves and how it is drawn.
    */
   private Vector bulletGroups;
   /**
    * Lines of /gateN.txt, each a spawn delay followed by spawn entries, consumed one at a time by
    * loadScriptLine through scriptIndex.
    */
   private String[] scriptLines;
   private int scriptIndex;
   /**
    * Frames waited since the last script line spawned; it starts at 1 and is compared with the
    * line's delay in 100 ms units.
    */
   private int spawnCounter;
   /**
    * Stays true while loadScriptLine reports lines left; once it turns false the script is no
    * longer polled.
    */
   private boolean scriptLoaded;
   /**
    * Player image frame: 0 level, 1 while a left-moving key is held, 2 while a right-moving key is
    * held; it also decides which flame sprites are placed and drawn.
    */
   private int pose;
   private int health;
   /**
    * Health value before the last hit; while it is above health, drawPlayer blinks the damaged
    * image and then copies health into it after 10 frames.
    */
   private int displayedHealth;
   private int blinkCounter;
   /**
    * Bomb stock, starting at 3; the shop refills it to 3 and each bomb pickup adds one with no
    * upper limit.
    */
   private int bombs;
   /**
    * Frames counted since the last volley; fireBullets fires once it exceeds the plane's fire-rate
    * parameter and then resets it to 1.
    */
   private int fireCooldown;
   /**
    * Weapon upgrade level, held between 0 and 2 by pickups; each hit taken while it is above 0
    * costs one level instead of health.
    */
   private int powerLevel;
   /**
    * One-shot animated sprites: bomb blasts, enemy death bursts carrying a drop-type user datum,
    * and boss explosions, drawn and retired by drawEffects.
    */
   private Vector effects;
   private Vector pickups;
   /**
    * Hit sparks added where player shots strike; each is removed once its animate call returns
    * true.
    */
   private Vector explosions;
   /**
    * Score, also spent as currency in the shop and saved under "curr_fz" between stages.
    */
   private int points;
   /**
    * True from the bomb key press until every missile has passed the top of the screen; while set,
    * enemies are frozen and updateMissiles runs instead of updateEnemies.
    */
   private boolean bombActive;
   /**
    * Opening stage dialog in progress; set at construction, cleared when loadDialog finds no <S>
    * section or when the last opening line is paged past.
    */
   private boolean dialogActive;
   private boolean closingDialogActive;
   /**
    * Extra boss explosion cycles played by drawEffects; on a boss stage the closing dialog waits
    * until this reaches 5.
    */
   private int bossBombCount;
   private long startTime;
   private long[] timers;
   /**
    * Background image size, read from the image on the first battle paint; a backHeight of 0 means
    * it has not been read yet.
    */
   private int backHeight;
   private int backWidth;
   /**
    * Top-left corner of the cloud image that drifts down the battle screen; cloudReset asks for a
    * new random column just above the top edge.
    */
   private int cloudX;
   private int cloudY;
   private boolean cloudReset;
   private Random random;
   /**
    * The five bomb missiles, created on the first updateMissiles call of a bomb and set back to
    * null once all have passed the top.
    */
   private Sprite[] missiles;
   private Font font;
   /**
    * Battle outcome: 0 fighting, 1 draws /fail.png, 2 stage cleared with its closing dialog, 3
    * player destroyed and falling; any nonzero value stops movement, firing and spawning in
    * onUpdate.
    */
   private int phase;
   private Sprite anykeySprite;
   /**
    * Cursor shared by every list: main menu (0 to 5), plane choice (0 to 2), pause menu (0 to 3)
    * and shop (0 to 2); each screen or overlay that opens a list resets it to 0.
    */
   private int menuIndex;
   /**
    * Wrapped text of whichever panel is current (story, dialog, plane description, help, about or
    * pay), one display line per element; null means the current text still needs wrapping on the
    * next update.
    */
   private String[] dialogLines;
   /**
    * Scroll window over dialogLines for the help, about and pay panels: lines scrollPos to
    * scrollPos + linesPerPage - 1 are shown, and maxScroll is the largest valid scrollPos, 0 when
    * everything fits.
    */
   private int maxScroll;
   private int scrollPos;
   private int linesPerPage;
   /**
    * Index of the current story picture, dialog line or selected plane description; pageIndex
    * counts pages within that text and returns to 0 whenever dialogIndex moves on.
    */
   private int dialogIndex;
   private int pageIndex;
   /**
    * Set after the closing dialog of gate 15; it stops onUpdate, makes drawHud show /win.png and
    * makes any key return to the main menu.
    */
   private boolean gameWon;
   /**
    * Two engine flame sprites placed relative to the player in drawPlayer; null until the first
    * battle update creates them together with the player sprite.
    */
   private Sprite[] flameSprites;
   /**
    * Opening and closing dialog lines of the stage from /dialog.txt; each line starts with a
    * four-character speaker tag such as <M1>.
    */
   private String[] dialogTexts;
   private String[] closingDialogTexts;
   /**
    * Limits bomb damage on a boss to one hit per bomb; cleared each time a bomb is fired.
    */
   private boolean bossHitFlag;
   private int animFrame;
   /**
    * Alpha values for the ten cross-fade frames of the story pictures, walked by tintIndex from
    * 225 down to 0.
    */
   private int[] tintSteps;
   private int tintIndex;
   /**
    * Paints since the current story picture appeared; the cross-fade starts once it reaches 20.
    */
   private int animTick;
   /**
    * Animated prompt drawn next to paged text to show that another page can be read.
    */
   private Sprite dialogSprite;
   private SmsSender smsSender;
   /**
    * Which pay offer is showing, from 1 to 4; it indexes payTexts and payCounts at payIndex - 1
    * and decides where the back key returns.
    */
   private int payIndex;
   /**
    * Pause menu (left soft key) and shop (right soft key) overlays in battle; while either is open
    * the player cannot move or fire and enemies do not update.
    */
   private boolean leftMenuOpen;
   private boolean rightMenuOpen;
   private boolean confirmFlag;
   /**
    * Pause menu page: 0 the item list, 1 help text, 2 sound options.
    */
   private int submenuState;
   /**
    * Holds the defeated boss's position; its width and height set the spread of the follow-up
    * explosions in drawEffects and updatePlayerBullets.
    */
   private Sprite bossPosSprite;
   private Sprite arrowSprite;
   /**
    * Bomb screen flash: flashFrame 1 paints a white frame, and flashCount counts flashes so they
    * stop after 2.
    */
   private int flashFrame;
   private int flashCount;
   /**
    * Plane 3 at power 2 has two escorts; wingmenPos tracks them while they fly in from (120, 320),
    * and wingmenDocked is set once they reach the player, after which they follow it and add
    * shots.
    */
   private boolean wingmenDocked;
   private int[] wingmenPos;
   /**
    * Shop rows as {label, price}; the row index alone decides the effect in the purchase handler.
    */
   private String[][] shopItems;
   private String[] payTexts;
   /**
    * Messages required by each offer, at the same index as payTexts.
    */
   private int[] payCounts;
   /**
    * Number of the message currently being sent, shown in the sending status line; starts at 1.
    */
   private int smsIndex;
   /**
    * paySending blocks keys and swaps the pay panel to a status line; paySent switches that line
    * to the completed text.
    */
   private boolean paySending;
   private boolean paySent;

   /**
    * Sets defaults shared by every screen; health is looked up with the planeType argument (row
    * planeType - 1 of airshipParams, so 0 or less throws) before the field itself is set at the
    * end. onInit later replaces stage, points, power, health and bombs with saved values.
    */
   public GameScreen(int planeType) {
      this.gateIndex = 0;
      this.screenState = 1;
      // Placeholder; the constructor argument is stored at the very end.
      this.planeType = 1;
      this.scrollOffset = 0;
      this.backgroundPath = "";
      this.enemyGroups = new Vector();
      this.player = new Sprite();
      this.bulletGroups = new Vector();
      this.scriptLines = null;
      this.scriptIndex = 0;
      this.spawnCounter = 1;
      this.scriptLoaded = true;
      this.pose = 0;
      this.health = GameConfig.airshipParams[planeType - 1][0];
      this.displayedHealth = this.health;
      this.blinkCounter = 0;
      this.bombs = 3;
      this.fireCooldown = 1;
      this.powerLevel = 0;
      this.effects = new Vector();
      this.pickups = new Vector();
      this.explosions = new Vector();
      this.points = 0;
      this.bombActive = false;
      // Battle opens on the opening dialog; loadDialog clears this when the stage has no <S>
      // section.
      this.dialogActive = true;
      this.closingDialogActive = false;
      this.bossBombCount = 0;
      this.startTime = System.currentTimeMillis();
      this.timers = new long[3];
      this.backHeight = 0;
      this.backWidth = 0;
      this.cloudReset = true;
      this.random = new Random();
      this.missiles = null;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.phase = 0;
      this.anykeySprite = null;
      this.menuIndex = 0;
      this.dialogLines = null;
      this.maxScroll = 0;
      this.scrollPos = 0;
      this.linesPerPage = 0;
      this.dialogIndex = 0;
      this.pageIndex = 0;
      this.gameWon = false;
      this.flameSprites = null;
      this.dialogTexts = null;
      this.closingDialogTexts = null;
      this.bossHitFlag = false;
      this.animFrame = 0;
      this.tintSteps = new int[]{225, 200, 175, 150, 125, 100, 75, 50, 25, 0};
      this.tintIndex = 0;
      this.animTick = 0;
      this.dialogSprite = new Sprite(GameConfig.key5Frames, new byte[]{1, 1});
      this.smsSender = null;
      this.payIndex = 0;
      this.leftMenuOpen = false;
      this.rightMenuOpen = false;
      this.confirmFlag = false;
      this.submenuState = 0;
      this.bossPosSprite = new Sprite(GameConfig.bossBombFrames);
      this.arrowSprite = new Sprite(GameConfig.tsFrames);
      this.flashFrame = 0;
      this.flashCount = 0;
      this.wingmenDocked = false;
      this.wingmenPos = new int[2];
      this.shopItems = new String[][]{{"增加至满炸弹", "1000"}, {"增加至满血", "300"}, {"增加至全火力", "800"}};
      this.payTexts = new String[]{"\u60a8\u73b0\u5728\u7684\u6e38\u620f\u8fd8\u6ca1\u6709\u6fc0\u6d3b,\u5982\u679c\u60a8\u60f3\u4f53\u9a8c\u6e38\u620f\u7684\u6240\u6709\u5185\u5bb9,\u9700\u53d1\u90012\u6761\u77ed\u4fe1,2\u5143/\u6761,\u4fe1\u606f\u8d39\u51714\u5143,\u4e0d\u542b\u901a\u8baf\u8d39,",
            "\u60a8\u8fd8\u6ca1\u6709\u6fc0\u6d3b\u7ee7\u7eed\u6e38\u620f\u7684\u529f\u80fd,\u6fc0\u6d3b\u7ee7\u7eed\u6e38\u620f\u529f\u80fd\u540e,\u60a8\u53ef\u4ee5\u76f4\u63a5\u8bfb\u53d6\u4e0a\u6b21\u6e38\u620f\u7684\u6e38\u620f\u8bb0\u5f55.\u6fc0\u6d3b\u6b64\u529f\u80fd\u9700\u8981\u53d1\u90011\u6761\u77ed\u4fe1,2\u5143/\u6761,\u4fe1\u606f\u8d39\u51712\u5143,\u4e0d\u542b\u901a\u8baf\u8d39,",
            "\u60a8\u5df2\u7ecf\u9635\u4ea1,\u5982\u679c\u8981\u590d\u6d3b\u7ee7\u7eed\u6218\u6597,\u53ea\u9700\u8981\u53d1\u90011\u6761\u77ed\u4fe1,2\u5143/\u6761,\u4fe1\u606f\u8d39\u51712\u5143,\u4e0d\u542b\u901a\u8baf\u8d39,",
            "\u60a8\u7684\u79ef\u5206\u4e0d\u591f\u8d2d\u4e70\u60a8\u6240\u9700\u8981\u7684\u9053\u5177\uff0c\u60a8\u53ea\u9700\u8981\u53d1\u90011\u6761\u77ed\u4fe1,2\u5143/\u6761,\u4fe1\u606f\u8d39\u51712\u5143,\u5c31\u80fd\u76f4\u63a5\u83b7\u5f972000\u70b9\u79ef\u5206,\u4e0d\u542b\u901a\u8baf\u8d39,"};
      // Messages needed per offer: 2 for payIndex 1 and 1 for the others; the main menu subtracts
      // the saved sent count from these to show what remains.
      this.payCounts = new int[]{2, 1, 1, 1};
      this.smsIndex = 1;
      this.paySending = false;
      this.paySent = false;
      this.planeType = planeType;
   }

   /**
    * Loads saved progress and then the images or text that the chosen screen needs; the attachment
    * given to setScreen, an int[] whose first value is the new screenState, decides which.
    */
   protected final void onInit() {
      int[] attachment = (int[])this.getAttachment();
      // One sender per screen object, kept if onInit runs again.
      if (this.smsSender == null) {
         this.smsSender = new SmsSender(Portal.instance);
      }

      // Saved values are strings under fixed keys and go through Integer.parseInt, so a
      // non-numeric entry throws here.
      this.gateIndex = Integer.parseInt(Portal.state.readValues("curr_gate")[0]);
      this.points = Integer.parseInt(Portal.state.readValues("curr_fz")[0]);
      this.powerLevel = Integer.parseInt(Portal.state.readValues("daojunum")[0]);
      this.health = Integer.parseInt(Portal.state.readValues("curr_xl")[0]);
      this.bombs = Integer.parseInt(Portal.state.readValues("curr_bs")[0]);
      // Without an attachment the constructor's state 1 is kept.
      if (attachment != null) {
         this.screenState = attachment[0];
      }

      switch(this.screenState) {
      case 1:
         this.loadResources(new String[]{"/logo.png"});
         return;
      case 2:
         this.loadResources(new String[]{"/back.png"});
         return;
      case 3:
         return;
      case 4:
         this.loadResources(new String[]{"/fengmian.png", "/anykey1.png", "/anykey2.png"});
         return;
      // The main menu's images also serve the options, help, about and pay panels, which are
      // reached by changing screenState on this object and load nothing of their own.
      case 5:
         this.loadResources(new String[]{"/menu.png", "/w1.png", "/w2.png", "/back0.png", "/return.png", "/music.png", "/music_on.png", "/music_off.png", "/ts1.png", "/ts2.png", "/ok.png"});
         return;
      case 6:
         return;
      case 7:
         return;
      case 8:
         return;
      case 9:
         this.loadResources(new String[]{"/choose.png", "/plane.png", "/ok.png", "/return.png", "/key5_1.png", "/key5_2.png"});
         return;
      case 10:
         this.loadResources(new String[]{"/back.png"});
         return;
      // Battle: gates 0 to 3 use /back1.png, 4 to 7 /back2.png and so on; script and dialog are
      // read synchronously here. The attachment must be non-null in this state, since its length
      // is read below.
      case 12:
         this.backgroundPath = "/back" + (this.gateIndex / 4 + 1) + ".png";
         this.scriptLines = this.loadTextLines("/gate" + this.gateIndex + ".txt");
         this.loadDialog(this.gateIndex);
         // A two-element tag {12, power} carries the power level across a stage change and
         // overrides the saved value; a one-element tag keeps the saved one.
         if (attachment.length == 2) {
            this.powerLevel = attachment[1];
         }

         // Escort start point at the bottom centre, so they fly in when plane 3 reaches full
         // power.
         this.wingmenPos[0] = 120;
         this.wingmenPos[1] = 320;
         break;
      default:
         break;
      }

   }

   /**
    * Draws the current screen only while getState() returns 2; the battle and story branches also
    * advance scroll, flash and animation counters, so the paint rate sets their speed.
    */
   protected final void onPaint(Graphics graphics) {
      switch(this.getState()) {
      case 2:
         switch(this.screenState) {
         case 1:
            BaseScreen.fillBackground(graphics, 0);
            // Anchor 3 (HCENTER | VCENTER) centres the image on (120, 160), the middle of the 240
            // by 320 screen that all layout here assumes.
            this.drawImage(graphics, this.getImage("/logo.png"), 120, 160, 3);
            return;
         case 2: {
            BaseScreen.fillBackground(graphics, 16777215);
            this.drawImage(graphics, this.getImage("/back.png"), 0, 0, 20);
            graphics.setColor(16777215);
            char[] chars = "是否打开声音？".toCharArray();
            // Centres the question: (240 - text width) / 2 across and (320 - font height) / 2
            // down.
            int x = (240 - this.font.charsWidth(chars, 0, chars.length)) / 2;
            int y = (320 - this.font.getHeight()) / 2;
            drawOutlinedText(graphics, this.font, "是否打开声音？", x, y, 20, 1, 1472742, 9633782);
            // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) put the two answer labels in the
            // bottom corners, matching the -6 and -7 keys handled in onKeyDown.
            drawOutlinedText(graphics, this.font, "是", 0, 320, 36, 1, 1472742, 9633782);
            drawOutlinedText(graphics, this.font, "否", 240, 320, 40, 1, 1472742, 9633782);
            return;
         }
         case 3: {
            BaseScreen.fillBackground(graphics, 16777215);
            this.drawImage(graphics, this.getImage("/back.png"), 0, 0, 20);
            // Picture files are /gs<story>_<1..3>.png; animFrame % 3 cycles through the three, and
            // nextImage is the following one, so the third frame fades back into the first.
            Image image = this.getImage("/gs" + (this.dialogIndex + 1) + "_" + (this.animFrame % 3 + 1) + ".png");
            Image nextImage = this.getImage("/gs" + (this.dialogIndex + 1) + "_" + ((this.animFrame + 1) % 3 + 1) + ".png");
            int width = image.getWidth();
            int height = image.getHeight();
            // For the first 20 paints of each picture it is drawn plainly.
            if (this.animTick < 20) {
               this.drawImage(graphics, image, GameConfig.storyPictureCenter[0], GameConfig.storyPictureCenter[1], 3);
            } else {
               // cross-fade: draw the next frame, then the current one with decreasing alpha on top
               this.drawImage(graphics, nextImage, GameConfig.storyPictureCenter[0], GameConfig.storyPictureCenter[1], 3);
               int imageWidth = image.getWidth();
               int imageHeight = image.getHeight();
               // drawRGB needs the pixels as an int array; SmsSender.withAlpha receives them with
               // the current tintSteps value, and the final true argument makes drawRGB honour the
               // alpha channel.
               int[] rgb = new int[imageWidth * imageHeight];
               image.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
               graphics.drawRGB(SmsSender.withAlpha(rgb, this.tintSteps[this.tintIndex]), 0, width, GameConfig.storyPictureCenter[0] - width / 2, GameConfig.storyPictureCenter[1] - height / 2, width, height, true);
               ++this.tintIndex;
               // After the tenth step, index 9, the fade is complete: the next picture becomes
               // current and the hold count restarts.
               if (this.tintIndex > this.tintSteps.length - 1) {
                  this.tintIndex = 0;
                  ++this.animFrame;
                  this.animTick = 0;
               }
            }

            // The frame image is drawn over the picture in both cases; animTick counts paints, so
            // the hold lasts about 20 paints and each fade 10 more.
            this.drawImage(graphics, this.getImage("/kuang.png"), GameConfig.storyPictureCenter[0], GameConfig.storyPictureCenter[1], 3);
            ++this.animTick;
            // The text box image starts 5 pixels above the text area.
            this.drawImage(graphics, this.getImage("/dialog.png"), 0, GameConfig.storyTextBounds[1] - 5, 20);
            if (this.dialogLines != null) {
               int perPage = GameConfig.storyTextBounds[3] / this.font.getHeight();
               int first = this.pageIndex * perPage;

               for(int line = first; line < first + perPage && line < this.dialogLines.length; ++line) {
                  graphics.setColor(16777215);
                  drawOutlinedText(graphics, this.font, this.dialogLines[line], GameConfig.storyTextBounds[0], GameConfig.storyTextBounds[1] + line % perPage * this.font.getHeight(), 20, 1, 1472742, 9633782);
               }

               graphics.setClip(0, 0, 240, 320);
               this.dialogSprite.setX(120);
               // The prompt sits centred under the text box, its centre half its height below the
               // box's bottom edge.
               this.dialogSprite.setY(GameConfig.storyTextBounds[1] + GameConfig.storyTextBounds[3] + this.dialogSprite.getHeight(this) / 2);
               this.dialogSprite.draw(this, graphics);
            }
            return;
         }
         case 4:
            BaseScreen.fillBackground(graphics, 16777215);
            this.drawImage(graphics, this.getImage("/fengmian.png"), 0, 0, 20);
            // The prompt sprite is created on the first update, so the first paint can find it
            // null.
            if (this.anykeySprite != null) {
               this.anykeySprite.draw(this, graphics);
            }
            return;
         case 5:
            this.drawMenu(graphics);
            return;
         case 6:
            this.drawOptions(graphics);
            return;
         case 7:
            this.drawHelp(graphics);
            return;
         case 8:
            this.drawAbout(graphics);
            return;
         case 9:
            this.drawChooseMenu(graphics);
            return;
         case 10: {
            BaseScreen.fillBackground(graphics, 16777215);
            this.drawImage(graphics, this.getImage("/back.png"), 0, 0, 20);
            graphics.setColor(16777215);
            char[] chars = "是否进入教学？".toCharArray();
            int x = (240 - this.font.charsWidth(chars, 0, chars.length)) / 2;
            int y = (320 - this.font.getHeight()) / 2;
            drawOutlinedText(graphics, this.font, "是否进入教学？", x, y, 20, 1, 1472742, 9633782);
            drawOutlinedText(graphics, this.font, "是", 0, 320, 36, 1, 1472742, 9633782);
            drawOutlinedText(graphics, this.font, "否", 240, 320, 40, 1, 1472742, 9633782);
            return;
         }
         case 12: {
            BaseScreen.fillBackground(graphics, 0);
            graphics.setClip(0, 0, 240, 320);
            // The background moves 2 pixels per paint; once the offset passes 0 it wraps back by
            // one image height.
            this.scrollOffset += 2;
            if (this.backHeight == 0) {
               // Size read once on the first battle paint and reused afterwards.
               this.backHeight = this.getImage(this.backgroundPath).getHeight();
               this.backWidth = this.getImage(this.backgroundPath).getWidth();
            }

            if (this.scrollOffset > 0) {
               this.scrollOffset -= this.backHeight;
            }

            // With backHeight 480 and offset -400, source row 400 is shown: the image's last 80
            // rows fill the top, then rows 0 to 239 are drawn from y 80 to fill the rest. Once
            // backHeight + offset reaches 320, one region covers the whole screen.
            int offset = this.scrollOffset;
            if (this.bombActive) {
               // the screen flashes white a couple of times while a bomb goes off
               if (this.flashFrame == 0) {
                  // flashFrame moves from 0 to 1 while fewer than 2 flashes have been shown and
                  // from 1 always back to 0, so a bomb gives white, normal, white, and then normal
                  // frames only.
                  if (this.flashCount < 2) {
                     ++this.flashCount;
                     this.flashFrame = 1;
                  } else {
                     this.flashFrame = 0;
                  }
               } else {
                  this.flashFrame = 0;
               }

               // A white frame replaces the background entirely; sprites and overlays are still
               // drawn over it below.
               if (this.flashFrame == 0) {
                  if (this.backHeight + offset < 320) {
                     graphics.drawRegion(this.getImage(this.backgroundPath), 0, -offset, this.backWidth, this.backHeight + offset, 0, 0, 0, 20);
                     graphics.drawRegion(this.getImage(this.backgroundPath), 0, 0, this.backWidth, 320 - (this.backHeight + offset), 0, 0, this.backHeight + offset, 20);
                  } else {
                     graphics.drawRegion(this.getImage(this.backgroundPath), 0, -offset, this.backWidth, 320, 0, 0, 0, 20);
                  }
               } else {
                  graphics.setColor(16777215);
                  graphics.fillRect(0, 0, 240, 320);
               }
            } else if (this.backHeight + offset < 320) {
               graphics.drawRegion(this.getImage(this.backgroundPath), 0, -offset, this.backWidth, this.backHeight + offset, 0, 0, 0, 20);
               graphics.drawRegion(this.getImage(this.backgroundPath), 0, 0, this.backWidth, 320 - (this.backHeight + offset), 0, 0, this.backHeight + offset, 20);
            } else {
               graphics.drawRegion(this.getImage(this.backgroundPath), 0, -offset, this.backWidth, 320, 0, 0, 0, 20);
            }

            // num3.png is a strip of 5 equal cells; the stage label is three cells wide and
            // centred at the bottom: cell gateIndex / 4 + 1, cell 0, then cell gateIndex % 4 + 1.
            // For gateIndex 6 that is cells 2, 0 and 3.
            int digitWidth = this.getImage("/num3.png").getWidth() / 5;
            int digitHeight = this.getImage("/num3.png").getHeight() + 5;
            int x = (240 - digitWidth * 3) / 2;
            // Each clip is one cell wide and the strip is shifted left by cell number times cell
            // width, so only the wanted cell shows through.
            graphics.setClip(x, 320 - digitHeight, digitWidth, digitHeight);
            this.drawImage(graphics, this.getImage("/num3.png"), x - digitWidth * (this.gateIndex / 4 + 1), 320 - digitHeight, 20);
            x += digitWidth;
            graphics.setClip(x, 320 - digitHeight, digitWidth, digitHeight);
            this.drawImage(graphics, this.getImage("/num3.png"), x, 320 - digitHeight, 20);
            x += digitWidth;
            graphics.setClip(x, 320 - digitHeight, digitWidth, digitHeight);
            this.drawImage(graphics, this.getImage("/num3.png"), x - digitWidth * (this.gateIndex % 4 + 1), 320 - digitHeight, 20);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.getImage("/yun.png"), this.cloudX, this.cloudY, 20);
            // Draw order sets layering: enemies, player shots and player first, then missiles,
            // effects, pickups, end-of-stage overlays, dialog, bomb blasts, HUD and finally the
            // two menus.
            this.drawEnemies(graphics);
            this.drawPlayerBullets(graphics);
            this.drawPlayer(graphics);
            this.timers[2] = System.currentTimeMillis();
            // Missiles are drawn only during a bomb; drawMissiles also skips them while the
            // closing dialog is active.
            if (this.bombActive) {
               this.drawMissiles(graphics);
            }

            this.drawEffects(graphics);
            this.drawPickups(graphics);
            if (this.phase != 0) {
               // On boss stages the closing dialog waits until drawEffects has recycled the boss
               // explosion 5 times; until then any remaining enemy groups are cleared on every
               // such paint.
               if (this.phase == 2) {
                  graphics.setClip(0, 0, 240, 320);
                  if (this.gateIndex != 3 && this.gateIndex != 7 && this.gateIndex != 11 && this.gateIndex != 15) {
                     this.drawClosingDialog(graphics);
                  } else {
                     System.out.println("bossbomNum:" + this.bossBombCount);
                     if (this.bossBombCount < 5) {
                        this.enemyGroups.removeAllElements();
                     } else {
                        this.drawClosingDialog(graphics);
                     }
                  }
               } else {
                  graphics.setClip(0, 0, 240, 320);
                  if (this.phase == 1) {
                     this.drawImage(graphics, this.getImage("/fail.png"), 120, 160, 3);
                  }
               }
            }

            if (this.dialogActive) {
               this.drawDialogBox(graphics);
            }

            if (this.bombActive) {
               this.drawBombBlasts(graphics);
            }

            this.drawHud(graphics);
            if (this.leftMenuOpen) {
               this.drawMainMenu(graphics);
            }

            if (this.rightMenuOpen) {
               this.drawShop(graphics);
            }
            return;
         }
         case 13:
            System.out.println("----------drawPay");
            this.drawPay(graphics);
            return;
         default:
            return;
         }
      default:
         break;
      }
   }

   /**
    * Draws the player sprite, the hurt blink, plane 3's escorts and the engine flames; pose is
    * recomputed from held keys only while fighting with the pause menu closed, otherwise the last
    * pose is kept.
    */
   private void drawPlayer(Graphics graphics) {
      if (this.player != null && this.flameSprites != null) {
         if (this.phase == 0 && !this.leftMenuOpen) {
            this.pose = 0;
            // 102 and -3 are the codes that move the plane left in onUpdate, 104 and -4 the codes
            // that move it right.
            if (!this.isKeyHeld(102) && !this.isKeyHeld(-3)) {
               if (this.isKeyHeld(104) || this.isKeyHeld(-4)) {
                  this.pose = 2;
               }
            } else {
               this.pose = 1;
            }
         }

         this.player.drawAt(this, graphics, this.pose);
         // blink the damaged sprite for a few frames after losing health
         if (this.displayedHealth > this.health) {
            String path = "";
            switch(this.pose) {
            case 0:
               path = "/airship" + this.planeType + "_n_h.png";
               break;
            case 1:
               path = "/airship" + this.planeType + "_l_h.png";
               break;
            case 2:
               path = "/airship" + this.planeType + "_r_h.png";
               break;
            default:
               break;
            }

            // The hurt image goes over the normal sprite on even counts only, so the 10 frames
            // show it 5 times.
            if (this.blinkCounter % 2 == 0) {
               this.drawImage(graphics, this.getImage(path), this.player.getX(), this.player.getY(), 3);
            }

            ++this.blinkCounter;
            if (this.blinkCounter >= 10) {
               this.blinkCounter = 0;
               this.displayedHealth = this.health;
            }
         }

         if (this.powerLevel == 2 && this.planeType == 3) {
            int width = this.getImage("/liaoji.png").getWidth();
            int height = this.getImage("/liaoji.png").getHeight();
            if (!this.wingmenDocked) {
               // Escorts sit two image widths to either side and two thirds of their height below
               // the reference point, since height / 3 << 1 is (height / 3) × 2.
               this.drawImage(graphics, this.getImage("/liaoji.png"), this.wingmenPos[0] - (width << 1), this.wingmenPos[1] + (height / 3 << 1), 3);
               this.drawImage(graphics, this.getImage("/liaoji.png"), this.wingmenPos[0] + (width << 1), this.wingmenPos[1] + (height / 3 << 1), 3);
            } else {
               this.drawImage(graphics, this.getImage("/liaoji.png"), this.player.getX() - (width << 1), this.player.getY() + (height / 3 << 1), 3);
               this.drawImage(graphics, this.getImage("/liaoji.png"), this.player.getX() + (width << 1), this.player.getY() + (height / 3 << 1), 3);
            }
         }

         // Each fireOffsets table holds rows 0 and 1 for the two flames in the level pose, row 2
         // for the left-pose flame and row 3 for the right-pose flame, each an {x, y} measured
         // from the player's top-left corner.
         int[][] offsets = null;
         switch(this.planeType) {
         case 1:
            offsets = GameConfig.fireOffsets1;
            break;
         case 2:
            offsets = GameConfig.fireOffsets2;
            break;
         case 3:
            offsets = GameConfig.fireOffsets3;
            break;
         default:
            break;
         }

         if (offsets != null) {
            switch(this.pose) {
            case 0:
               // Turns the corner-based offset into the flame's centre: player x minus half its
               // width, plus the offset, plus half the flame width. Player 40 wide at x 120,
               // offset 10 and flame 6 wide give 120 - 20 + 10 + 3 = 113.
               this.flameSprites[0].setX(this.player.getX() - this.player.getWidth(this) / 2 + offsets[0][0] + this.flameSprites[0].getWidth(this) / 2);
               this.flameSprites[1].setX(this.player.getX() - this.player.getWidth(this) / 2 + offsets[1][0] + this.flameSprites[1].getWidth(this) / 2);
               this.flameSprites[0].setY(this.player.getY() - this.player.getHeight(this) / 2 + offsets[0][1] + this.flameSprites[0].getHeight(this) / 2);
               this.flameSprites[1].setY(this.player.getY() - this.player.getHeight(this) / 2 + offsets[1][1] + this.flameSprites[1].getHeight(this) / 2);
               this.flameSprites[0].draw(this, graphics);
               this.flameSprites[1].draw(this, graphics);
               break;
            case 1:
               this.flameSprites[0].setX(this.player.getX() - this.player.getWidth(this) / 2 + offsets[2][0] + this.flameSprites[0].getWidth(this) / 2);
               this.flameSprites[0].setY(this.player.getY() - this.player.getHeight(this) / 2 + offsets[2][1] + this.flameSprites[0].getHeight(this) / 2);
               this.flameSprites[0].draw(this, graphics);
               break;
            case 2:
               this.flameSprites[1].setX(this.player.getX() - this.player.getWidth(this) / 2 + offsets[3][0] + this.flameSprites[1].getWidth(this) / 2);
               this.flameSprites[1].setY(this.player.getY() - this.player.getHeight(this) / 2 + offsets[3][1] + this.flameSprites[1].getHeight(this) / 2);
               this.flameSprites[1].draw(this, graphics);
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Advances the current screen by one frame; in battle it is the game loop, and once gameWon is
    * set nothing updates at all.
    */
   protected final void onUpdate() {
      if (this.gameWon) {
         return;
      }

      switch(this.getState()) {
      case 1:
         return;
      case 2:
         switch(this.screenState) {
         case 1:
            // After GameConfig.logoTime milliseconds from construction, the sound prompt replaces
            // this screen.
            if (System.currentTimeMillis() - this.startTime > GameConfig.logoTime) {
               GameCanvas.setScreen(new GameScreen(1), new int[]{2}, true);
            }
            return;
         case 2:
            return;
         case 3:
            // Text is wrapped lazily: key handlers set dialogLines to null, and the next update
            // wraps the new text.
            if (this.dialogLines == null) {
               this.wrapLines(GameConfig.storyTexts[this.dialogIndex], GameConfig.storyTextBounds);
            }
            return;
         case 4:
            if (this.anykeySprite == null) {
               this.anykeySprite = new Sprite(GameConfig.anykeyFrames, new byte[]{1, 1});
               this.anykeySprite.setX(120);
               // Placed at x 120 and one frame height plus 20 pixels above the bottom edge.
               this.anykeySprite.setY(320 - this.getImage(GameConfig.anykeyFrames[0]).getHeight() - 20);
            }
            return;
         case 5:
         case 6:
         case 7:
         case 8:
            return;
         case 9:
            if (this.dialogLines == null) {
               this.wrapLines(GameConfig.airshipDescriptions[this.menuIndex], GameConfig.airshipTextBounds);
            }
            return;
         case 10:
            return;
         case 12:
            // The constructor leaves a blank Sprite and no flames, so the first battle update
            // builds the plane sprite for planeType with its hitbox and both flame sprites,
            // starting the player at (120, 240).
            if (this.player == null || this.flameSprites == null) {
               switch(this.planeType) {
               case 1:
                  this.player = new Sprite(GameConfig.airship1Frames);
                  break;
               case 2:
                  this.player = new Sprite(GameConfig.airship2Frames);
                  break;
               case 3:
                  this.player = new Sprite(GameConfig.airship3Frames);
                  break;
               default:
                  break;
               }

               this.player.setHitbox(GameConfig.airshipHitBoxes[this.planeType - 1]);
               this.player.setX(120);
               this.player.setY(240);
               // Plane 2 uses its own flame frames; planes 1 and 3 share one set.
               if (this.planeType == 2) {
                  this.flameSprites = new Sprite[2];
                  this.flameSprites[0] = new Sprite(GameConfig.airshipFire2Frames);
                  this.flameSprites[1] = new Sprite(GameConfig.airshipFire2Frames);
               } else {
                  this.flameSprites = new Sprite[2];
                  this.flameSprites[0] = new Sprite(GameConfig.airshipFire13Frames);
                  this.flameSprites[1] = new Sprite(GameConfig.airshipFire13Frames);
               }
            }

            // The opening dialog freezes everything else: no movement, spawning or enemy updates
            // until it has been paged through.
            if (this.dialogActive) {
               if (this.dialogLines == null) {
                  this.wrapDialog(this.dialogTexts[this.dialogIndex], GameConfig.dialogBounds);
               }
               return;
            }

            // A nonzero phase ends play: a running bomb is dropped and the closing text is
            // wrapped. Setting closingDialogActive here is what lets onKeyDown page the closing
            // dialog in phase 2 or go back to plane choice in phase 1.
            if (this.phase != 0) {
               this.bombActive = false;
               this.closingDialogActive = true;
               if (this.closingDialogActive && this.dialogLines == null && this.closingDialogTexts != null && this.dialogIndex < this.closingDialogTexts.length) {
                  this.wrapDialog(this.closingDialogTexts[this.dialogIndex], GameConfig.dialogBounds);
               }

               int y = this.player.getY();
               if (this.phase == 3) {
                  // the destroyed airship falls off the screen, then the revive offer is shown
                  this.player.setY(y + GameConfig.airshipSpeeds[this.planeType - 1]);
                  // Once the wreck is a full sprite height below the screen, the revive offer
                  // (payIndex 3, one message) takes over this same object.
                  if (this.player.getY() > 320 + this.player.getHeight(this)) {
                     this.screenState = 13;
                     this.payIndex = 3;
                     this.smsIndex = 1;
                     this.paySent = false;
                     this.wrapLines(this.payTexts[this.payIndex - 1] + "当前已发送0条,还剩余1条," + "点击确定开始享受服务,返回则不扣费,客服电话：4000000000.", GameConfig.panelBounds);
                  }
               }
               return;
            }

            this.timers[1] = System.currentTimeMillis();
            // Not reached while dialog or a nonzero phase returned above, so the spawn clock only
            // runs during play.
            if (this.scriptLoaded) {
               this.scriptLoaded = this.loadScriptLine();
            }

            // Movement, firing and enemy updates need both overlays closed; the final else resets
            // spawnCounter to 1 after loadScriptLine has run, so while a menu is open only a
            // script line with delay 0 can spawn.
            if (!this.leftMenuOpen && !this.rightMenuOpen) {
               if (this.isKeyHeld(-3) || this.isKeyHeld(102)) {
                  int x = this.player.getX() - GameConfig.airshipSpeeds[this.planeType - 1];
                  // Clamps x to [width / 2, 240 - width / 2]; a 40-wide plane stops at 20 and 220.
                  if (x < this.player.getWidth(this) / 2) {
                     x = this.player.getWidth(this) / 2;
                  }

                  this.player.setX(x);
               }

               if (this.isKeyHeld(-4) || this.isKeyHeld(104)) {
                  int x = this.player.getX() + GameConfig.airshipSpeeds[this.planeType - 1];
                  if (x > 240 - this.player.getWidth(this) / 2) {
                     x = 240 - this.player.getWidth(this) / 2;
                  }

                  this.player.setX(x);
               }

               if (this.isKeyHeld(-1) || this.isKeyHeld(116)) {
                  int y = this.player.getY() - GameConfig.airshipSpeeds[this.planeType - 1];
                  // The top bar image's height is the upper limit and 320 the lower one.
                  if (y < this.getImage("/top.png").getHeight()) {
                     y = this.getImage("/top.png").getHeight();
                  }

                  this.player.setY(y);
               }

               if (this.isKeyHeld(-2) || this.isKeyHeld(98)) {
                  int y = this.player.getY() + GameConfig.airshipSpeeds[this.planeType - 1];
                  if (y > 320) {
                     y = 320;
                  }

                  this.player.setY(y);
               }

               this.fireBullets();
               if (this.powerLevel == 2 && this.planeType == 3 && !this.wingmenDocked) {
                  // wingmen fly in from the bottom until they reach the player
                  int dx = Math.abs(this.player.getX() - this.wingmenPos[0]);
                  int dy = Math.abs(this.player.getY() - this.wingmenPos[1]);
                  int distanceSquared = dx * dx + dy * dy;
                  // The divisor is ((speed << 1) × speed) << 1, that is 4 × speed², so steps comes
                  // out near distance / (2 × speed). With speed 4 and the escorts 80 pixels
                  // straight below: 6400 / 64 = 100, root 10 steps, each 80 / 10 = 8 pixels, twice
                  // the plane's speed.
                  int steps = (int)SmsSender.sqrt(distanceSquared / ((GameConfig.airshipSpeeds[this.planeType - 1] << 1) * GameConfig.airshipSpeeds[this.planeType - 1] << 1));
                  if (steps > 0) {
                     int stepX = dx / steps;
                     int stepY = dy / steps;
                     if (stepX == 0) {
                        stepX = GameConfig.airshipSpeeds[this.planeType - 1] << 1;
                     }

                     if (stepY == 0) {
                        stepY = GameConfig.airshipSpeeds[this.planeType - 1] << 1;
                     }

                     // Each diagonal case moves both axes one step toward the player; the cases
                     // are tested one after another on the updated position, and the two
                     // axis-aligned cases finish a straight approach.
                     if (this.wingmenPos[0] > this.player.getX() && this.wingmenPos[1] < this.player.getY()) {
                        this.wingmenPos[0] -= stepX;
                        this.wingmenPos[1] += stepY;
                     }

                     if (this.wingmenPos[0] > this.player.getX() && this.wingmenPos[1] > this.player.getY()) {
                        this.wingmenPos[0] -= stepX;
                        this.wingmenPos[1] -= stepY;
                     }

                     if (this.wingmenPos[0] < this.player.getX() && this.wingmenPos[1] < this.player.getY()) {
                        this.wingmenPos[0] += stepX;
                        this.wingmenPos[1] += stepY;
                     }

                     if (this.wingmenPos[0] < this.player.getX() && this.wingmenPos[1] > this.player.getY()) {
                        this.wingmenPos[0] += stepX;
                        this.wingmenPos[1] -= stepY;
                     }

                     if (this.wingmenPos[0] == this.player.getX()) {
                        if (this.wingmenPos[1] < this.player.getY()) {
                           this.wingmenPos[1] += stepY;
                        } else if (this.wingmenPos[1] > this.player.getY()) {
                           this.wingmenPos[1] -= stepY;
                        }
                     }

                     if (this.wingmenPos[1] == this.player.getY()) {
                        if (this.wingmenPos[0] < this.player.getX()) {
                           this.wingmenPos[0] += stepX;
                        } else if (this.wingmenPos[0] > this.player.getX()) {
                           this.wingmenPos[0] -= stepX;
                        }
                     }
                  } else {
                     // Within one step of the player the escorts snap onto it; from then on
                     // drawPlayer places them beside the player and fireBullets adds their shots.
                     this.wingmenPos[0] = this.player.getX();
                     this.wingmenPos[1] = this.player.getY();
                     this.wingmenDocked = true;
                  }
               }

               this.updatePlayerBullets();
               if (this.pickups.size() > 0) {
                  this.updatePickups();
               }

               if (this.cloudReset) {
                  // Math.abs(nextInt() % n) gives 0 to n - 1, so the cloud starts at any column
                  // that keeps it wholly on screen, just above the top edge.
                  this.cloudX = Math.abs(this.random.nextInt() % (240 - this.getImage("/yun.png").getWidth()));
                  this.cloudY = -this.getImage("/yun.png").getHeight();
                  this.cloudReset = false;
               } else {
                  // The cloud falls 8 pixels per frame; a new one is chosen on the frame after it
                  // passes the bottom.
                  this.cloudY += 8;
                  if (this.cloudY > 320) {
                     this.cloudReset = true;
                  }
               }

               // During a bomb enemies neither move nor fire; only the missiles advance.
               if (!this.bombActive) {
                  this.updateEnemies();
                  return;
               }

               this.updateMissiles();
               return;
            }

            this.spawnCounter = 1;
            return;
         default:
            return;
         }
      default:
         break;
      }
   }

   /**
    * Handles a key press for the current screen; handlers either move to a new screen through
    * GameCanvas.setScreen or change screenState on this object, and in battle they drive dialog
    * paging, bombs, the pause menu, the shop and stage transitions.
    */
   protected final void onKeyDown(int keyCode) {
      if (this.getState() == 1) {
         return;
      }

      // The base class sees every key before the screen-specific handling below.
      super.onKeyDown(keyCode);
      switch(this.screenState) {
      case 1:
         return;
      case 2:
         // Only the two soft keys answer: -6 turns music on from track 0, -7 turns it off, and
         // either then opens the cover screen (state 4); other keys do nothing.
         if (keyCode != -6 && keyCode != -7) {
            break;
         }

         switch(keyCode) {
         case -7:
            GameConfig.musicOn = false;
            GameCanvas.sound.stopPlayback();
            break;
         case -6:
            GameConfig.musicOn = true;
            GameConfig.musicTrack = 0;
            BaseScreen.playSound(0);
            break;
         default:
            break;
         }

         GameCanvas.setScreen(new GameScreen(1), new int[]{4}, true);
         return;
      case 3: {
         if (keyCode != 103 && keyCode != -5 || this.dialogLines == null) {
            break;
         }

         // Page count is a ceiling division: 7 lines at 3 per page gives 7 / 3 × 3 = 6, which is
         // not 7, so 3 pages.
         int perPage = GameConfig.storyTextBounds[3] / this.font.getHeight();
         int pageCount = this.dialogLines.length / perPage * perPage == this.dialogLines.length ? this.dialogLines.length / perPage : this.dialogLines.length / perPage + 1;
         // Past the last page the next story text starts; after the third one, index 2, the main
         // menu opens.
         if (++this.pageIndex > pageCount - 1) {
            ++this.dialogIndex;
            this.pageIndex = 0;
            this.dialogLines = null;
            if (this.dialogIndex > 2) {
               GameCanvas.setScreen(new GameScreen(1), new int[]{5}, true);
               this.dialogLines = null;
               this.dialogIndex = 0;
            }
         }
         return;
      }
      case 4: {
         // Any key leaves the cover: a loading screen preloads all story pictures, the frame, box
         // and prompt images, then shows state 3.
         LoadingScreen loading = new LoadingScreen();
         loading.setNext(new GameScreen(1));
         loading.setTag(new int[]{3});
         loading.setPendingPaths(new String[]{"/kuang.png", "/gs1_1.png", "/gs1_2.png", "/gs1_3.png", "/gs2_1.png", "/gs2_2.png", "/gs2_3.png", "/gs3_1.png", "/gs3_2.png", "/gs3_3.png", "/back.png", "/dialog.png", "/key5_1.png", "/key5_2.png"});
         GameCanvas.setScreen(loading, null, true);
         return;
      }
      case 5:
         switch(keyCode) {
         case -5:
         case 103:
            switch(this.menuIndex) {
            case 0:
               // The new-game entry needs two messages; the saved "startjihuo" count is how many
               // have been sent, and the offer text shows sent and remaining. With "1" saved, 2 -
               // 1 = 1 remains.
               if (Integer.parseInt(Portal.state.readValues("startjihuo")[0]) < 2) {
                  this.screenState = 13;
                  this.payIndex = 1;
                  this.paySent = false;
                  this.wrapLines(this.payTexts[this.payIndex - 1] + "当前已发送" + Portal.state.readValues("startjihuo")[0] + "条,还剩余" + (this.payCounts[0] - Integer.parseInt(Portal.state.readValues("startjihuo")[0])) + "条," + "点击确定开始享受服务,返回则不扣费,客服电话：4000000000.", GameConfig.panelBounds);
                  return;
               }

               // A new game resets the saved stage, points, power, bombs and play count before the
               // plane choice.
               Portal.state.updateValue("curr_gate", "0");
               Portal.state.updateValue("curr_fz", "0");
               Portal.state.updateValue("daojunum", "0");
               Portal.state.updateValue("curr_xl", String.valueOf(GameConfig.airshipParams[this.planeType - 1][0]));
               Portal.state.updateValue("curr_bs", "3");
               // a count of 0 tells the plane choice to store the chosen plane's full health
               Portal.state.updateValue("playnum", "0");
               Portal.state.commit();
               GameCanvas.setScreen(new GameScreen(1), new int[]{9}, true);
               this.menuIndex = 0;
               this.dialogLines = null;
               this.pageIndex = 0;
               this.dialogIndex = 0;
               return;
            case 1:
               // Continue needs "goonjihuo" to be nonzero; otherwise its one-message offer is
               // shown on this object.
               if (Integer.parseInt(Portal.state.readValues("goonjihuo")[0]) == 0) {
                  this.screenState = 13;
                  this.payIndex = 2;
                  this.paySent = false;
                  this.wrapLines(this.payTexts[this.payIndex - 1] + "当前已发送" + Portal.state.readValues("goonjihuo")[0] + "条,还剩余" + (this.payCounts[1] - Integer.parseInt(Portal.state.readValues("goonjihuo")[0])) + "条," + "点击确定开始享受服务,返回则不扣费,客服电话：4000000000.", GameConfig.panelBounds);
                  return;
               }

               GameCanvas.setScreen(new GameScreen(1), new int[]{9}, true);
               this.menuIndex = 0;
               this.dialogLines = null;
               this.pageIndex = 0;
               this.dialogIndex = 0;
               // Continuing bumps "playnum", so the later plane choice keeps the saved health
               // instead of filling it.
               int plays = Integer.parseInt(Portal.state.readValues("playnum")[0]) + 1;
               Portal.state.updateValue("playnum", String.valueOf(plays));
               Portal.state.commit();
               return;
            case 2:
               this.screenState = 6;
               return;
            case 3:
               this.screenState = 7;
               // In this help text '#' marks line breaks for wrapLines, which also resets the
               // scroll window to the top.
               this.wrapLines("\u64cd\u4f5c\u8bf4\u660e\uff1a# #\u4e0a\u4e0b\u79fb\u52a8\uff1a\u5bfc\u822a\u952e\u4e0a\u4e0b\u6216\u6570\u5b57\u952e2\u30018\u952e# #\u5de6\u53f3\u79fb\u52a8\uff1a\u5bfc\u822a\u952e\u5de6\u53f3\u6216\u6570\u5b57\u952e4\u30016# #\u7a7a\u4e2d\u652f\u63f4\uff1a\u4e2d\u952e\u62165\u952e# #\u6218\u6597\u72b6\u6001\u547c\u51fa\u83dc\u5355\u952e\uff1a\u6218\u6597\u72b6\u6001\u53f3\u8f6f\u952e# #\u8fd4\u56de\u952e\uff1a\u83dc\u5355\u754c\u9762\u53f3\u8f6f\u952e# #\u80dc\u5229\u6761\u4ef6\uff1a##\u6d88\u706d\u6240\u6709\u602a\u7269\u5f15\u51fa\u6700\u7ec8Boss\uff0c\u5e76\u5c06\u5176\u51fb\u8d25\uff0c\u4e14\u5df1\u65b9\u98de\u673a\u8840\u91cf\u4e0d\u4f4e\u4e8e0\u5373\u80dc\u5229\u3002\u5f53\u8840\u91cf\u7b49\u4e8e0\u65f6\uff0c\u5373\u5931\u8d25\u3002#", GameConfig.panelBounds);
               return;
            case 4:
               this.wrapLines("示例游戏工作室# #客服电话:010-00000000#", GameConfig.panelBounds);
               this.screenState = 8;
               return;
            case 5:
               Portal.instance.exitGame();
               return;
            default:
               return;
            }
         case -2:
         case 98:
            // Down and up wrap around the six entries.
            ++this.menuIndex;
            if (this.menuIndex > 5) {
               this.menuIndex = 0;
            }
            return;
         case -1:
         case 116:
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = 5;
            }
            return;
         default:
            return;
         }
      case 6:
         // Same music choice as the first prompt, but it returns to the main menu on this object;
         // other keys are ignored.
         if (keyCode != -6 && keyCode != -7) {
            break;
         }

         switch(keyCode) {
         case -7:
            GameConfig.musicOn = false;
            GameCanvas.sound.stopPlayback();
            break;
         case -6:
            GameConfig.musicOn = true;
            GameConfig.musicTrack = 0;
            BaseScreen.playSound(0);
            break;
         default:
            break;
         }

         this.screenState = 5;
         return;
      case 7:
      case 8:
         if (keyCode == -7) {
            this.screenState = 5;
            return;
         }

         // Scroll one line at a time, held within [0, maxScroll].
         if (keyCode == -2 || keyCode == 98) {
            ++this.scrollPos;
            if (this.scrollPos > this.maxScroll) {
               this.scrollPos = this.maxScroll;
            }
         } else if (keyCode == -1 || keyCode == 116) {
            --this.scrollPos;
            if (this.scrollPos < 0) {
               this.scrollPos = 0;
            }
         }
         break;
      case 9:
         switch(keyCode) {
         case -7:
            GameCanvas.setScreen(new GameScreen(1), new int[]{5}, true);
            this.menuIndex = 0;
            return;
         case -6: {
            // The tag {10, plane} passes the chosen plane, menuIndex + 1 from 1 to 3, to the
            // tutorial prompt.
            GameCanvas.setScreen(new GameScreen(1), new int[]{10, this.menuIndex + 1}, true);
            int playCount = Integer.parseInt(Portal.state.readValues("playnum")[0]);
            // The play count is then incremented, so any later choice in this saved game keeps the
            // stored health.
            if (playCount == 0) {
               Portal.state.updateValue("curr_xl", String.valueOf(GameConfig.airshipParams[this.menuIndex][0]));
            }

            Portal.state.updateValue("playnum", String.valueOf(playCount + 1));
            Portal.state.commit();
            this.menuIndex = 0;
            return;
         }
         case -5:
         case 103:
            // Select pages through a long description first and goes on to the tutorial prompt
            // after its last page; this path, unlike -6, leaves playnum and the saved health as
            // they are.
            if (this.dialogLines != null) {
               int perPage = GameConfig.airshipTextBounds[3] / this.font.getHeight();
               int pageCount = this.dialogLines.length / perPage * perPage == this.dialogLines.length ? this.dialogLines.length / perPage : this.dialogLines.length / perPage + 1;
               if (++this.pageIndex > pageCount - 1) {
                  this.pageIndex = 0;
                  GameCanvas.setScreen(new GameScreen(1), new int[]{10, this.menuIndex + 1}, true);
                  this.menuIndex = 0;
               }
               return;
            }

            GameCanvas.setScreen(new GameScreen(1), new int[]{10, this.menuIndex + 1}, true);
            this.menuIndex = 0;
            return;
         case -4:
         case 104:
            // Changing plane clears the wrapped text, so the next update wraps that plane's
            // description from page 0.
            ++this.menuIndex;
            if (this.menuIndex > 2) {
               this.menuIndex = 0;
            }

            this.dialogIndex = this.menuIndex;
            this.pageIndex = 0;
            this.dialogLines = null;
            return;
         case -3:
         case 102:
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = 2;
            }

            this.dialogIndex = this.menuIndex;
            this.pageIndex = 0;
            this.dialogLines = null;
            return;
         default:
            return;
         }
      case 10: {
         // attachment[1] is the plane type chosen on the previous screen.
         int[] attachment = (int[])this.getAttachment();
         if (keyCode == -7) {
            // Right soft key skips the tutorial: battle music (track 1) starts and a loading
            // screen preloads the stage's frames before showing state 12. Its tag has one element,
            // so the new screen keeps the saved power level.
            if (attachment.length == 2) {
               GameConfig.musicTrack = 1;
               if (GameConfig.musicOn) {
                  BaseScreen.playSound(GameConfig.musicTrack);
               }

               GameScreen next = new GameScreen(attachment[1]);
               LoadingScreen loading = new LoadingScreen();
               loading.setNext(next);
               loading.setTag(new int[]{12});
               loading.setPendingPaths(SmsSender.loadLevelFrames(this.gateIndex, attachment[1]));
               GameCanvas.setScreen(loading, null, true);
               return;
            }
            break;
         }

         // Left soft key runs BattleScene with the tag {11, plane} after preloading stage 0's
         // frames; musicTrack is set but not started here.
         if (keyCode == -6) {
            GameConfig.musicTrack = 1;
            BattleScene scene = new BattleScene();
            if (attachment.length == 2) {
               LoadingScreen loading = new LoadingScreen();
               loading.setNext(scene);
               loading.setTag(new int[]{11, attachment[1]});
               loading.setPendingPaths(SmsSender.loadLevelFrames(0, attachment[1]));
               GameCanvas.setScreen(loading, null, true);
            }
            return;
         }
         break;
      }
      case 12:
         if (this.getState() != 2) {
            return;
         }

         // After the last stage any key returns to a fresh main menu.
         if (this.gameWon) {
            GameScreen menu = new GameScreen(1);
            this.menuIndex = 0;
            this.submenuState = 0;
            this.leftMenuOpen = false;
            this.rightMenuOpen = false;
            GameCanvas.setScreen(menu, new int[]{5}, true);
            return;
         }

         if (this.dialogActive) {
            // After the last page of the last opening line, dialogActive clears and play begins on
            // the next update.
            if ((keyCode == 103 || keyCode == -5) && this.dialogLines != null) {
               int perPage = GameConfig.storyTextBounds[3] / this.font.getHeight();
               int pageCount = this.dialogLines.length / perPage * perPage == this.dialogLines.length ? this.dialogLines.length / perPage : this.dialogLines.length / perPage + 1;
               if (++this.pageIndex > pageCount - 1) {
                  ++this.dialogIndex;
                  this.pageIndex = 0;
                  this.dialogLines = null;
                  if (this.dialogIndex > this.dialogTexts.length - 1) {
                     this.dialogIndex = 0;
                     this.pageIndex = 0;
                     this.dialogActive = false;
                  }
               }
            }
         } else if (!this.leftMenuOpen && !this.rightMenuOpen) {
            // A bomb needs no bomb already running, no closing dialog and at least one bomb left;
            // only select (-5 or 103) fires it.
            if (!this.closingDialogActive && !this.bombActive && this.bombs > 0) {
               switch(keyCode) {
               case -5:
               case 103:
                  this.bombActive = true;

                  for(int i = 0; i < 10; ++i) {
                     Sprite blast = new Sprite(GameConfig.bossBombFrames);
                     // abs(nextInt() % 6) + 1 is 1 to 6, so blasts land on a grid with x from 48
                     // to 288 in steps of 48 and y from 64 to 384 in steps of 64.
                     blast.setX((Math.abs(this.random.nextInt() % 6) + 1) * 240 / 5);
                     blast.setY((Math.abs(this.random.nextInt() % 6) + 1) * 320 / 5);
                     this.effects.addElement(blast);
                  }

                  // outside boss stages the bomb wipes out every enemy and drops its item
                  if (this.gateIndex != 3 && this.gateIndex != 7 && this.gateIndex != 11 && this.gateIndex != 15) {
                     // Each enemy's drop type 1, 2 or 3 becomes a health, bomb or power pickup at
                     // its position; the drop type also picks the hitbox row and becomes the
                     // pickup's user datum.
                     for(int groupIndex = 0; this.enemyGroups != null && groupIndex < this.enemyGroups.size(); ++groupIndex) {
                        Enemy[] group = (Enemy[])this.enemyGroups.elementAt(groupIndex);

                        for(int i = 0; group != null && i < group.length; ++i) {
                           if (group[i] != null) {
                              Sprite pickup = null;
                              switch(group[i].getDropType()) {
                              case 1:
                                 pickup = new Sprite(GameConfig.bloodPropFrames);
                                 break;
                              case 2:
                                 pickup = new Sprite(GameConfig.deathPropFrames);
                                 break;
                              case 3:
                                 pickup = new Sprite(GameConfig.antipersonnelPropFrames);
                                 break;
                              default:
                                 break;
                              }

                              if (pickup != null) {
                                 pickup.setX(group[i].getX());
                                 pickup.setY(group[i].getY());
                                 pickup.setHitbox(GameConfig.propHitBoxes[group[i].getDropType() - 1]);
                                 pickup.setUserData(new int[]{group[i].getDropType()});
                                 this.pickups.addElement(pickup);
                              }
                           }
                        }
                     }

                     this.enemyGroups.removeAllElements();
                  }

                  // Re-arms one boss hit for this bomb and restarts the two-flash sequence.
                  this.bossHitFlag = false;
                  this.flashCount = 0;
                  --this.bombs;
                  break;
               default:
                  break;
               }

               this.timers[0] = System.currentTimeMillis();
            }

            // Soft keys open the overlays: left the pause menu, right the shop, each starting on
            // its first entry.
            if (keyCode == -6) {
               this.leftMenuOpen = true;
               this.submenuState = 0;
               this.menuIndex = 0;
               System.out.println("开启左键菜单");
            }

            if (keyCode == -7) {
               this.rightMenuOpen = true;
               this.menuIndex = 0;
               System.out.println("开启右键菜单");
            }
         } else {
            if (this.leftMenuOpen) {
               if (this.submenuState == 0) {
                  switch(keyCode) {
                  case -6:
                     this.leftMenuOpen = false;
                     this.submenuState = 0;
                     this.menuIndex = 0;
                     break;
                  case -5:
                  case 103:
                     // Entries: 0 resume, 1 help page, 2 sound page, 3 quit to the main menu with
                     // menu music.
                     switch(this.menuIndex) {
                     case 0:
                        this.leftMenuOpen = false;
                        this.submenuState = 0;
                        this.menuIndex = 0;
                        break;
                     case 1:
                        this.wrapLines("\u64cd\u4f5c\u8bf4\u660e\uff1a# #\u4e0a\u4e0b\u79fb\u52a8\uff1a\u5bfc\u822a\u952e\u4e0a\u4e0b\u6216\u6570\u5b57\u952e2\u30018\u952e# #\u5de6\u53f3\u79fb\u52a8\uff1a\u5bfc\u822a\u952e\u5de6\u53f3\u6216\u6570\u5b57\u952e4\u30016# #\u7a7a\u4e2d\u652f\u63f4\uff1a\u4e2d\u952e\u62165\u952e# #\u6218\u6597\u72b6\u6001\u547c\u51fa\u83dc\u5355\u952e\uff1a\u6218\u6597\u72b6\u6001\u53f3\u8f6f\u952e# #\u8fd4\u56de\u952e\uff1a\u83dc\u5355\u754c\u9762\u53f3\u8f6f\u952e# #\u80dc\u5229\u6761\u4ef6\uff1a##\u6d88\u706d\u6240\u6709\u602a\u7269\u5f15\u51fa\u6700\u7ec8Boss\uff0c\u5e76\u5c06\u5176\u51fb\u8d25\uff0c\u4e14\u5df1\u65b9\u98de\u673a\u8840\u91cf\u4e0d\u4f4e\u4e8e0\u5373\u80dc\u5229\u3002\u5f53\u8840\u91cf\u7b49\u4e8e0\u65f6\uff0c\u5373\u5931\u8d25\u3002#", GameConfig.panelBounds);
                        this.submenuState = 1;
                        break;
                     case 2:
                        this.submenuState = 2;
                        break;
                     case 3: {
                        // Quitting builds a fresh main menu and writes nothing to the saved state.
                        GameScreen menu = new GameScreen(1);
                        this.menuIndex = 0;
                        this.submenuState = 0;
                        this.leftMenuOpen = false;
                        GameConfig.musicTrack = 0;
                        if (GameConfig.musicOn) {
                           BaseScreen.playSound(GameConfig.musicTrack);
                        }

                        GameCanvas.setScreen(menu, new int[]{5}, true);
                        break;
                     }
                     default:
                        break;
                     }
                     break;
                  case -2:
                  case 98:
                     ++this.menuIndex;
                     if (this.menuIndex > 3) {
                        this.menuIndex = 0;
                     }
                     break;
                  case -1:
                  case 116:
                     --this.menuIndex;
                     if (this.menuIndex < 0) {
                        this.menuIndex = 3;
                     }
                     break;
                  default:
                     break;
                  }
               } else if (this.submenuState == 1) {
                  // Help page: up and down scroll within [0, maxScroll], -7 goes back to the list.
                  if (keyCode == -2 || keyCode == 98) {
                     ++this.scrollPos;
                     if (this.scrollPos > this.maxScroll) {
                        this.scrollPos = this.maxScroll;
                     }
                  } else if (keyCode == -1 || keyCode == 116) {
                     --this.scrollPos;
                     if (this.scrollPos < 0) {
                        this.scrollPos = 0;
                     }
                  } else if (keyCode == -7) {
                     this.submenuState = 0;
                  }
               } else if (this.submenuState == 2 && (keyCode == -6 || keyCode == -7)) {
                  switch(keyCode) {
                  case -7:
                     GameConfig.musicOn = false;
                     GameCanvas.sound.stopPlayback();
                     break;
                  case -6:
                     GameConfig.musicOn = true;
                     GameConfig.musicTrack = 1;
                     BaseScreen.playSound(1);
                     break;
                  default:
                     break;
                  }

                  this.submenuState = 0;
               }
            }

            if (this.rightMenuOpen) {
               this.confirmFlag = false;
               switch(keyCode) {
               case -7:
                  this.rightMenuOpen = false;
                  this.menuIndex = 0;
                  break;
               case -6:
               case -5:
               case 103: {
                  // The price is the second field of the selected row; with enough points it is
                  // deducted and the row's effect applied: bombs refilled to 3, health set to this
                  // plane's maximum, or power set to 2.
                  int price = Integer.parseInt(this.shopItems[this.menuIndex][1]);
                  if (this.points >= price) {
                     this.points -= price;
                     switch(this.menuIndex) {
                     case 0:
                        this.bombs = 3;
                        break;
                     case 1:
                        // displayedHealth is set together with health so the refill does not start
                        // a hurt blink.
                        this.displayedHealth = this.health = GameConfig.airshipParams[this.planeType - 1][0];
                        break;
                     case 2:
                        this.powerLevel = 2;
                        break;
                     default:
                        break;
                     }

                     this.rightMenuOpen = false;
                     this.menuIndex = 0;
                     break;
                  }

                  // Not enough points: the one-message points offer (payIndex 4) takes over this
                  // object; backing out returns to state 12 with the shop still open.
                  this.screenState = 13;
                  this.payIndex = 4;
                  this.smsIndex = 1;
                  this.paySent = false;
                  this.wrapLines(this.payTexts[this.payIndex - 1] + "当前已发送0条,还剩余1条," + "点击确定开始享受服务,返回则不扣费,客服电话：4000000000.", GameConfig.panelBounds);
                  break;
               }
               case -2:
               case 98:
                  ++this.menuIndex;
                  if (this.menuIndex > 2) {
                     this.menuIndex = 0;
                  }
                  break;
               case -1:
               case 116:
                  --this.menuIndex;
                  if (this.menuIndex < 0) {
                     this.menuIndex = 2;
                  }
                  break;
               default:
                  break;
               }
            }
         }

         // Closing dialog pages advance only in phase 2; after the last line the stage counter
         // moves on.
         if (this.closingDialogActive && this.phase == 2 && (keyCode == 103 || keyCode == -5) && this.dialogLines != null) {
            int perPage = GameConfig.storyTextBounds[3] / this.font.getHeight();
            int pageCount = this.dialogLines.length / perPage * perPage == this.dialogLines.length ? this.dialogLines.length / perPage : this.dialogLines.length / perPage + 1;
            if (++this.pageIndex > pageCount - 1) {
               ++this.dialogIndex;
               this.pageIndex = 0;
               this.dialogLines = null;
               if (this.dialogIndex > this.closingDialogTexts.length - 1) {
                  this.dialogIndex = 0;
                  this.pageIndex = 0;
                  this.closingDialogActive = false;
                  ++this.gateIndex;
                  // Past gate 15 the game is won; gateIndex stays 15 and gameWon stops all further
                  // updates.
                  if (this.gateIndex > 15) {
                     this.gateIndex = 15;
                     this.gameWon = true;
                  } else {
                     // save progress and carry bombs, power and points into the next stage
                     Portal.state.updateValue("curr_gate", String.valueOf(this.gateIndex));
                     // Health is saved as it stands, not refilled, so damage carries into the next
                     // stage.
                     Portal.state.updateValue("curr_fz", String.valueOf(this.points));
                     Portal.state.updateValue("daojunum", String.valueOf(this.powerLevel));
                     Portal.state.updateValue("curr_xl", String.valueOf(this.health));
                     Portal.state.updateValue("curr_bs", String.valueOf(this.bombs));
                     Portal.state.commit();
                     // The next stage gets a fresh screen holding the current bombs, power and
                     // points, which match the values just committed; the tag {12, power} makes
                     // its onInit keep this power level.
                     GameScreen next = new GameScreen(this.planeType);
                     next.bombs = this.bombs;
                     next.powerLevel = this.powerLevel;
                     next.points = this.points;
                     LoadingScreen loading = new LoadingScreen();
                     loading.setNext(next);
                     loading.setTag(new int[]{12, this.powerLevel});
                     // Preloads the frames for the new gate and this plane before the next battle
                     // starts.
                     loading.setPendingPaths(SmsSender.loadLevelFrames(this.gateIndex, this.planeType));
                     GameCanvas.setScreen(loading, null, true);
                  }
               }
            }
         }

         // Defeat: any key resets saved power, bombs and health (this plane's full value), keeps
         // the saved stage and points, and returns to plane choice.
         if (this.closingDialogActive && this.phase == 1) {
            GameConfig.musicTrack = 0;
            if (GameConfig.musicOn) {
               BaseScreen.playSound(GameConfig.musicTrack);
            }

            Portal.state.updateValue("daojunum", "0");
            Portal.state.updateValue("curr_xl", String.valueOf(GameConfig.airshipParams[this.planeType - 1][0]));
            Portal.state.updateValue("curr_bs", "3");
            Portal.state.commit();
            GameCanvas.setScreen(new GameScreen(1), new int[]{9}, true);
         }
         break;
      case 13:
         // Keys are ignored while a message is being sent.
         if (this.paySending) {
            return;
         }

         if (keyCode == -7) {
            this.smsIndex = 1;
            // Back declines the offer: the menu offers (1 and 2) return to the main menu on this
            // object, the revive offer (3) opens a fresh main menu, and the points offer (4)
            // returns to the battle.
            if (this.payIndex != 1 && this.payIndex != 2) {
               if (this.payIndex == 3) {
                  GameCanvas.setScreen(new GameScreen(1), new int[]{5}, true);
                  return;
               }

               if (this.payIndex == 4) {
                  this.screenState = 12;
                  return;
               }
               break;
            }

            this.screenState = 5;
            return;
         }

         if (keyCode == -6) {
            // Acceptance runs the sending on a separate ActivationThread, while paySending blocks
            // keys here and makes drawPay show the status line.
            this.paySending = true;
            new ActivationThread(this).start();
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Draws the battle pause menu, or its help or sound page, according to submenuState.
    */
   private void drawMainMenu(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      if (this.submenuState == 0) {
         this.drawImage(graphics, this.getImage("/menu_kuang.png"), GameConfig.pauseBounds[0], GameConfig.pauseBounds[1], 20);
         // w3 and w4 are strips of 4 rows; each entry is clipped to one row slot with the strip
         // shifted up by i rows, drawing the plain row from w4 and, for the cursor, the
         // highlighted row from w3 over it.
         int itemHeight = this.getImage("/w3.png").getHeight() / 4;
         int width = this.getImage("/w3.png").getWidth();
         int x = GameConfig.pauseBounds[0] + GameConfig.menuItemBounds[0] + (GameConfig.menuItemBounds[2] - width) / 2;
         int top = GameConfig.pauseBounds[1] + GameConfig.menuItemBounds[1];
         // Rows are centred in four equal slots of the menu area: (slot height - row height) / 2
         // from each slot top.
         int slotHeight = GameConfig.menuItemBounds[3] / 4;

         for(int i = 0; i < 4; ++i) {
            graphics.setClip(x, top + slotHeight * i + (slotHeight - itemHeight) / 2, width, itemHeight);
            this.drawImage(graphics, this.getImage("/w4.png"), x, top + slotHeight * i + (slotHeight - itemHeight) / 2 - i * itemHeight, 20);
            if (i == this.menuIndex) {
               this.drawImage(graphics, this.getImage("/w3.png"), x, top + slotHeight * i + (slotHeight - itemHeight) / 2 - i * itemHeight, 20);
            }
         }
         return;
      }

      if (this.submenuState == 1) {
         this.drawHelp(graphics);
         return;
      }

      if (this.submenuState == 2) {
         this.drawOptions(graphics);
      }
   }

   /**
    * Draws the shop list over the panel background with the cursor row in other colours; prices
    * sit in a column one title-width to the left of the panel's right edge.
    */
   private void drawShop(Graphics graphics) {
      BaseScreen.fillBackground(graphics, 0);
      this.drawImage(graphics, this.getImage("/back0.png"), 0, 0, 20);
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(this.font);
      char[] chars = "道具".toCharArray();
      int titleWidth = this.font.charsWidth(chars, 0, chars.length);
      drawOutlinedText(graphics, this.font, "道具", GameConfig.titleBounds[0] + (GameConfig.titleBounds[2] - titleWidth) / 2, GameConfig.titleBounds[1] + (GameConfig.titleBounds[3] - this.font.getHeight()) / 2, 20, 1, 1472742, 9633782);

      for(int i = 0; this.shopItems != null && i < this.shopItems.length; ++i) {
         if (this.menuIndex == i) {
            drawOutlinedText(graphics, this.font, this.shopItems[i][0], GameConfig.panelBounds[0], GameConfig.panelBounds[1] + i * this.font.getHeight(), 20, 1, 0, 16696832);
            drawOutlinedText(graphics, this.font, this.shopItems[i][1], GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - titleWidth, GameConfig.panelBounds[1] + i * this.font.getHeight(), 20, 1, 0, 16696832);
         } else {
            drawOutlinedText(graphics, this.font, this.shopItems[i][0], GameConfig.panelBounds[0], GameConfig.panelBounds[1] + i * this.font.getHeight(), 20, 1, 1472742, 9633782);
            drawOutlinedText(graphics, this.font, this.shopItems[i][1], GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - titleWidth, GameConfig.panelBounds[1] + i * this.font.getHeight(), 20, 1, 1472742, 9633782);
         }
      }

      this.arrowSprite.setX(120);
      this.arrowSprite.setY(GameConfig.panelBounds[1] + GameConfig.panelBounds[3] + this.arrowSprite.getHeight(this));
      this.arrowSprite.draw(this, graphics);
      this.drawImage(graphics, this.getImage("/ok.png"), 0, 320, 36);
      this.drawImage(graphics, this.getImage("/return.png"), 240, 320, 40);
   }

   /**
    * Keeps the ten bomb blasts looping for the bomb's duration: whenever a blast's animate call
    * returns true, it is moved to a new random grid point and restarted.
    */
   private void drawBombBlasts(Graphics graphics) {
      if (this.bombActive) {
         graphics.setClip(0, 0, 240, 320);

         for(int i = 0; this.effects != null && i < this.effects.size(); ++i) {
            Sprite blast = (Sprite)this.effects.elementAt(i);
            if (blast.animate(this, graphics)) {
               blast.setX((Math.abs(this.random.nextInt() % 6) + 1) * 240 / 5);
               blast.setY((Math.abs(this.random.nextInt() % 6) + 1) * 320 / 5);
               blast.reset();
            }
         }
      }
   }

   /**
    * Draws the opening dialog box: a portrait chosen by the current line's tag (<M1>, <M2>, or
    * <M3> paired with the boss of gates 3, 7, 11 and 15), the current page of dialogLines and a
    * page prompt at the box's right end.
    */
   private void drawDialogBox(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      String headPath = "";
      if (this.dialogTexts != null && this.dialogIndex < this.dialogTexts.length) {
         if (this.dialogTexts[this.dialogIndex].startsWith("<M1>")) {
            headPath = "/persona1head.png";
         } else if (this.dialogTexts[this.dialogIndex].startsWith("<M2>")) {
            headPath = "/persona2head.png";
         } else if (this.dialogTexts[this.dialogIndex].startsWith("<M3>")) {
            switch(this.gateIndex) {
            case 3:
               headPath = "/boss1head.png";
               break;
            case 7:
               headPath = "/boss2head.png";
               break;
            case 11:
               headPath = "/boss3head.png";
               break;
            case 15:
               headPath = "/boss4head.png";
               break;
            default:
               break;
            }
         }
      }

      this.drawImage(graphics, this.getImage("/dialog.png"), 0, GameConfig.dialogBounds[1] - 5, 20);
      this.drawImage(graphics, this.getImage(headPath), GameConfig.headPosition[0], GameConfig.headPosition[1], 20);
      if (this.dialogLines != null) {
         int perPage = GameConfig.dialogBounds[3] / this.font.getHeight();
         int first = this.pageIndex * perPage;

         for(int line = first; line < first + perPage && line < this.dialogLines.length; ++line) {
            graphics.setColor(16777215);
            drawOutlinedText(graphics, this.font, this.dialogLines[line], GameConfig.dialogBounds[0], GameConfig.dialogBounds[1] + line % perPage * this.font.getHeight(), 20, 1, 1472742, 9633782);
         }

         graphics.setClip(0, 0, 240, 320);
         // The prompt is centred on the box's top edge, touching the right screen edge.
         this.dialogSprite.setX(240 - this.dialogSprite.getWidth(this) / 2);
         this.dialogSprite.setY(GameConfig.dialogBounds[1] - this.dialogSprite.getHeight(this) / 2);
         this.dialogSprite.draw(this, graphics);
      }
   }

   /**
    * Same layout as drawDialogBox, but the portrait comes from closingDialogTexts at dialogIndex.
    */
   private void drawClosingDialog(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      String headPath = "";
      if (this.closingDialogTexts != null && this.dialogIndex < this.closingDialogTexts.length) {
         if (this.closingDialogTexts[this.dialogIndex].startsWith("<M1>")) {
            headPath = "/persona1head.png";
         } else if (this.closingDialogTexts[this.dialogIndex].startsWith("<M2>")) {
            headPath = "/persona2head.png";
         } else if (this.closingDialogTexts[this.dialogIndex].startsWith("<M3>")) {
            switch(this.gateIndex) {
            case 3:
               headPath = "/boss1head.png";
               break;
            case 7:
               headPath = "/boss2head.png";
               break;
            case 11:
               headPath = "/boss3head.png";
               break;
            case 15:
               headPath = "/boss4head.png";
               break;
            default:
               break;
            }
         }
      }

      this.drawImage(graphics, this.getImage("/dialog.png"), 0, GameConfig.dialogBounds[1] - 5, 20);
      System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++" + headPath);
      this.drawImage(graphics, this.getImage(headPath), GameConfig.headPosition[0], GameConfig.headPosition[1], 20);
      if (this.dialogLines != null) {
         int perPage = GameConfig.dialogBounds[3] / this.font.getHeight();
         int first = this.pageIndex * perPage;

         for(int line = first; line < first + perPage && line < this.dialogLines.length; ++line) {
            graphics.setColor(16777215);
            drawOutlinedText(graphics, this.font, this.dialogLines[line], GameConfig.dialogBounds[0], GameConfig.dialogBounds[1] + line % perPage * this.font.getHeight(), 20, 1, 1472742, 9633782);
         }

         graphics.setClip(0, 0, 240, 320);
         this.dialogSprite.setX(240 - this.dialogSprite.getWidth(this) / 2);
         this.dialogSprite.setY(GameConfig.dialogBounds[1] - this.dialogSprite.getHeight(this) / 2);
         this.dialogSprite.draw(this, graphics);
      }
   }

   /**
    * Draws the plane choice: plane.png holds three equal cells, one per plane, each drawn into its
    * airshipPositions slot except the selected one; below comes the selected plane's description,
    * centred vertically when it is one line, with a prompt when it runs past a page.
    */
   private void drawChooseMenu(Graphics graphics) {
      BaseScreen.fillBackground(graphics, 16777215);
      this.drawImage(graphics, this.getImage("/choose.png"), 0, 0, 20);
      int width = this.getImage("/plane.png").getWidth();
      int height = this.getImage("/plane.png").getHeight();

      for(int i = 0; i < GameConfig.airshipPositions.length; ++i) {
         if (i != this.menuIndex) {
            // Clip one cell wide and shift the strip left by i cells; for plane 2 with a 180-wide
            // strip that is a 60-wide clip and a 60-pixel shift.
            graphics.setClip(GameConfig.airshipPositions[i][0], GameConfig.airshipPositions[i][1], width / 3, height);
            this.drawImage(graphics, this.getImage("/plane.png"), GameConfig.airshipPositions[i][0] - i * (width / 3), GameConfig.airshipPositions[i][1], 20);
         }
      }

      graphics.setClip(0, 0, 240, 320);
      if (this.dialogLines != null) {
         int perPage = GameConfig.airshipTextBounds[3] / this.font.getHeight();
         int first = this.pageIndex * perPage;
         if (this.dialogLines.length == 1) {
            drawOutlinedText(graphics, this.font, this.dialogLines[0], GameConfig.airshipTextBounds[0], GameConfig.airshipTextBounds[1] + (GameConfig.airshipTextBounds[3] - this.font.getHeight()) / 2, 20, 1, 1472742, 9633782);
         } else {
            for(int line = first; line < first + perPage && line < this.dialogLines.length; ++line) {
               drawOutlinedText(graphics, this.font, this.dialogLines[line], GameConfig.airshipTextBounds[0], GameConfig.airshipTextBounds[1] + line % perPage * this.font.getHeight(), 20, 1, 1472742, 9633782);
            }
         }

         if (this.dialogLines.length > perPage) {
            this.dialogSprite.setX(120);
            this.dialogSprite.setY(GameConfig.airshipTextBounds[1] + GameConfig.airshipTextBounds[3] + this.dialogSprite.getHeight(this) / 2);
            this.dialogSprite.draw(this, graphics);
         }
      }

      graphics.setClip(0, 0, 240, 320);
      this.drawImage(graphics, this.getImage("/return.png"), 240, 320, 40);
      this.drawImage(graphics, this.getImage("/ok.png"), 0, 320, 36);
   }

   /**
    * Draws each missile sprite, then the missile body image centred above it: its centre sits half
    * the body height plus half the sprite height above the sprite's y, less 3 pixels of overlap.
    */
   private void drawMissiles(Graphics graphics) {
      if (this.closingDialogActive) {
         return;
      }

      graphics.setClip(0, 0, 240, 320);
      int height = this.getImage("/daodan.png").getHeight();

      for(int i = 0; this.missiles != null && i < this.missiles.length; ++i) {
         this.missiles[i].draw(this, graphics);
         this.drawImage(graphics, this.getImage("/daodan.png"), this.missiles[i].getX(), this.missiles[i].getY() - height / 2 - this.missiles[i].getHeight(this) / 2 + 3, 3);
      }
   }

   /**
    * Draws active pickups; their falling and collection happen in updatePickups.
    */
   private void drawPickups(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);

      for(int i = 0; i < this.pickups.size(); ++i) {
         Sprite pickup = (Sprite)this.pickups.elementAt(i);
         if (pickup != null && pickup.isActive()) {
            pickup.draw(this, graphics);
         }
      }
   }

   /**
    * Draws every effect and retires those whose animate call returns true; the index only advances
    * past effects still running, because removeElement shifts the rest down.
    */
   private void drawEffects(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      int index = 0;

      while(index < this.effects.size()) {
         Sprite effect = (Sprite)this.effects.elementAt(index);
         if (effect != null) {
            if (effect.animate(this, graphics)) {
               // Outside boss stages a finished effect is simply removed.
               if (this.gateIndex != 3 && this.gateIndex != 7 && this.gateIndex != 11 && this.gateIndex != 15) {
                  this.effects.removeElement(effect);
               } else if (this.bossBombCount < 5) {
                  // the boss keeps exploding a few more times around its last position
                  effect.setX(this.bossPosSprite.getX() + (Math.abs(this.random.nextInt() % 6) + 1) * this.bossPosSprite.getWidth(this) / 5);
                  effect.setY(this.bossPosSprite.getY() + (Math.abs(this.random.nextInt() % 6) + 1) * this.bossPosSprite.getHeight(this) / 5);
                  effect.reset();
                  ++this.bossBombCount;
               } else {
                  this.effects.removeElement(effect);
               }

               // An effect carrying a drop type, as enemy death bursts do, leaves a matching
               // pickup where it finished.
               Object data = effect.getUserData();
               if (data != null) {
                  int type = ((int[])data)[0];
                  Sprite pickup = null;
                  switch(type) {
                  case 1:
                     pickup = new Sprite(GameConfig.bloodPropFrames);
                     break;
                  case 2:
                     pickup = new Sprite(GameConfig.deathPropFrames);
                     break;
                  case 3:
                     pickup = new Sprite(GameConfig.antipersonnelPropFrames);
                     break;
                  default:
                     break;
                  }

                  if (pickup != null) {
                     pickup.setX(effect.getX());
                     pickup.setY(effect.getY());
                     pickup.setHitbox(GameConfig.propHitBoxes[type - 1]);
                     pickup.setUserData(effect.getUserData());
                     this.pickups.addElement(pickup);
                  }
               }
               continue;
            }

            ++index;
            continue;
         }

         this.effects.removeElement(effect);
      }
   }

   /**
    * Draws active player shots; types 3 and 5, the ones moving right, use drawFrame with argument
    * 4, the others draw normally.
    */
   private void drawPlayerBullets(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);

      for(int i = 0; i < this.bulletGroups.size(); ++i) {
         Sprite[] bullets = (Sprite[])this.bulletGroups.elementAt(i);
         if (bullets != null) {
            for(int j = 0; j < bullets.length; ++j) {
               if (bullets[j] != null && bullets[j].isActive()) {
                  switch(((int[])bullets[j].getUserData())[0]) {
                  case 1:
                  case 2:
                  case 4:
                     bullets[j].draw(this, graphics);
                     break;
                  case 3:
                  case 5:
                     bullets[j].drawFrame(this, graphics, 4);
                     break;
                  default:
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * Draws the top bar, health bar, bomb count and points, the soft-key hints during play, and the
    * win image.
    */
   private void drawHud(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      this.drawImage(graphics, this.getImage("/top.png"), 0, 0, 20);
      if (this.planeType == 2) {
         this.drawImage(graphics, this.getImage("/mmh.png"), 0, 0, 20);
      }

      // The bar is clipped to health over maximum health: health 60 of 120 with a 100-wide image
      // shows 50 pixels.
      int barWidth = this.health * this.getImage("/xue.png").getWidth() / GameConfig.airshipParams[this.planeType - 1][0];
      graphics.setClip(GameConfig.hudBounds[0][0], GameConfig.hudBounds[0][1], barWidth, GameConfig.hudBounds[0][3]);
      this.drawImage(graphics, this.getImage("/xue.png"), GameConfig.hudBounds[0][0], GameConfig.hudBounds[0][1], 20);
      String bombText = String.valueOf(this.bombs);
      // num2.png holds ten digits; the number is centred using an average cell width (image width
      // / 10 × digit count), but each digit is clipped to its own column span from digitColumns
      // and the pen moves by that span.
      int textWidth = this.getImage("/num2.png").getWidth() / 10 * bombText.length();
      int digitHeight = this.getImage("/num2.png").getHeight();
      int margin = (GameConfig.hudBounds[1][2] - textWidth) / 2;
      int x = GameConfig.hudBounds[1][0] + margin;
      int y = GameConfig.hudBounds[1][1] + (GameConfig.hudBounds[1][3] - digitHeight) / 2;

      for(int i = 0; i < bombText.length(); ++i) {
         int digit = Integer.parseInt(bombText.substring(i, i + 1));
         graphics.setClip(x, y, GameConfig.digitColumns[digit][1] - GameConfig.digitColumns[digit][0], digitHeight);
         this.drawImage(graphics, this.getImage("/num2.png"), x - GameConfig.digitColumns[digit][0], y, 20);
         x += GameConfig.digitColumns[digit][1] - GameConfig.digitColumns[digit][0];
      }

      String pointText = String.valueOf(this.points);
      int pointWidth = this.getImage("/num2.png").getWidth() / 10 * pointText.length();
      int pointHeight = this.getImage("/num2.png").getHeight();
      int pointMargin = (GameConfig.hudBounds[2][2] - pointWidth) / 2;
      int pointX = GameConfig.hudBounds[2][0] + pointMargin;
      int pointY = GameConfig.hudBounds[2][1] + (GameConfig.hudBounds[2][3] - pointHeight) / 2;

      for(int i = 0; i < pointText.length(); ++i) {
         int digit = Integer.parseInt(pointText.substring(i, i + 1));
         graphics.setClip(pointX, pointY, GameConfig.digitColumns[digit][1] - GameConfig.digitColumns[digit][0], pointHeight);
         this.drawImage(graphics, this.getImage("/num2.png"), pointX - GameConfig.digitColumns[digit][0], pointY, 20);
         pointX += GameConfig.digitColumns[digit][1] - GameConfig.digitColumns[digit][0];
      }

      if (!this.dialogActive && this.phase == 0) {
         graphics.setClip(0, 0, 240, 320);
         this.drawImage(graphics, this.getImage("/quickmenu.png"), 0, 320, 36);
         this.drawImage(graphics, this.getImage("/quickdaoju.png"), 240, 320, 40);
      }

      if (this.gameWon) {
         graphics.setClip(0, 0, 240, 320);
         this.drawImage(graphics, this.getImage("/win.png"), 120, 160, 3);
      }
   }

   /**
    * Draws active enemies and the bullet patterns of every enemy still in a group, including
    * inactive ones, then the hit sparks, removing each spark whose animate call returns true.
    */
   private void drawEnemies(Graphics graphics) {
      for(int i = 0; i < this.enemyGroups.size(); ++i) {
         Enemy[] group = (Enemy[])this.enemyGroups.elementAt(i);

         for(int j = 0; group != null && j < group.length; ++j) {
            if (group[j] != null) {
               if (group[j].isActive()) {
                  group[j].draw(this, graphics);
               }

               BulletPattern[] patterns = group[j].getBullets();

               for(int p = 0; patterns != null && p < patterns.length; ++p) {
                  patterns[p].draw(this, graphics);
               }
            }
         }
      }

      int index = 0;

      while(index < this.explosions.size()) {
         Sprite explosion = (Sprite)this.explosions.elementAt(index);
         if (explosion.animate(this, graphics)) {
            this.explosions.removeElementAt(index);
            continue;
         }

         ++index;
      }
   }

   /**
    * Main menu: w1 and w2 are strips of six rows, one per entry; each row is clipped and centred
    * in its buttonBounds box, with the w1 highlight drawn over the cursor's entry.
    */
   private void drawMenu(Graphics graphics) {
      BaseScreen.fillBackground(graphics, 0);
      this.drawImage(graphics, this.getImage("/menu.png"), 0, 0, 20);
      int itemHeight = this.getImage("/w1.png").getHeight() / 6;
      int width = this.getImage("/w1.png").getWidth();

      for(int i = 0; i < GameConfig.buttonBounds.length; ++i) {
         graphics.setClip(GameConfig.buttonBounds[i][0] + (GameConfig.buttonBounds[i][2] - width) / 2, GameConfig.buttonBounds[i][1] + (GameConfig.buttonBounds[i][3] - itemHeight) / 2, width, itemHeight);
         this.drawImage(graphics, this.getImage("/w2.png"), GameConfig.buttonBounds[i][0] + (GameConfig.buttonBounds[i][2] - width) / 2, GameConfig.buttonBounds[i][1] + (GameConfig.buttonBounds[i][3] - itemHeight) / 2 - i * itemHeight, 20);
         if (i == this.menuIndex) {
            this.drawImage(graphics, this.getImage("/w1.png"), GameConfig.buttonBounds[i][0] + (GameConfig.buttonBounds[i][2] - width) / 2, GameConfig.buttonBounds[i][1] + (GameConfig.buttonBounds[i][3] - itemHeight) / 2 - i * itemHeight, 20);
         }
      }
   }

   /**
    * Sound options panel: a title, a centred music image and the on and off labels at the panel's
    * lower corners; the soft keys that act on them are read in onKeyDown.
    */
   private void drawOptions(Graphics graphics) {
      BaseScreen.fillBackground(graphics, 0);
      this.drawImage(graphics, this.getImage("/back0.png"), 0, 0, 20);
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(this.font);
      char[] chars = "选项".toCharArray();
      int titleWidth = this.font.charsWidth(chars, 0, chars.length);
      drawOutlinedText(graphics, this.font, "选项", GameConfig.titleBounds[0] + (GameConfig.titleBounds[2] - titleWidth) / 2, GameConfig.titleBounds[1] + (GameConfig.titleBounds[3] - this.font.getHeight()) / 2, 20, 1, 1472742, 9633782);
      this.drawImage(graphics, this.getImage("/music.png"), GameConfig.panelBounds[0] + GameConfig.panelBounds[2] / 2, GameConfig.panelBounds[1] + GameConfig.panelBounds[3] / 3, 3);
      this.drawImage(graphics, this.getImage("/music_on.png"), GameConfig.panelBounds[0] + 10, GameConfig.panelBounds[1] + GameConfig.panelBounds[3] - 10, 36);
      this.drawImage(graphics, this.getImage("/music_off.png"), GameConfig.panelBounds[0] + GameConfig.panelBounds[2] - 10, GameConfig.panelBounds[1] + GameConfig.panelBounds[3] - 10, 40);
   }

   /**
    * Scrollable text panel showing dialogLines from scrollPos through scrollPos + linesPerPage -
    * 1.
    */
   private void drawAbout(Graphics graphics) {
      BaseScreen.fillBackground(graphics, 0);
      this.drawImage(graphics, this.getImage("/back0.png"), 0, 0, 20);
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(this.font);
      char[] chars = "关于".toCharArray();
      int titleWidth = this.font.charsWidth(chars, 0, chars.length);
      drawOutlinedText(graphics, this.font, "关于", GameConfig.titleBounds[0] + (GameConfig.titleBounds[2] - titleWidth) / 2, GameConfig.titleBounds[1] + (GameConfig.titleBounds[3] - this.font.getHeight()) / 2, 20, 1, 1472742, 9633782);

      for(int line = this.scrollPos; this.dialogLines != null && line < this.dialogLines.length && line - this.scrollPos <= this.linesPerPage - 1; ++line) {
         drawOutlinedText(graphics, this.font, this.dialogLines[line], GameConfig.panelBounds[0], GameConfig.panelBounds[1] + (line - this.scrollPos) * this.font.getHeight(), 20, 1, 1472742, 9633782);
      }

      this.drawImage(graphics, this.getImage("/return.png"), 240, 320, 40);
   }

   /**
    * Same scrolling panel as drawAbout, plus a prompt while more lines lie below the window.
    */
   private void drawHelp(Graphics graphics) {
      BaseScreen.fillBackground(graphics, 0);
      this.drawImage(graphics, this.getImage("/back0.png"), 0, 0, 20);
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(this.font);
      char[] chars = "帮助".toCharArray();
      int titleWidth = this.font.charsWidth(chars, 0, chars.length);
      drawOutlinedText(graphics, this.font, "帮助", GameConfig.titleBounds[0] + (GameConfig.titleBounds[2] - titleWidth) / 2, GameConfig.titleBounds[1] + (GameConfig.titleBounds[3] - this.font.getHeight()) / 2, 20, 1, 1472742, 9633782);

      for(int line = this.scrollPos; this.dialogLines != null && line < this.dialogLines.length && line - this.scrollPos <= this.linesPerPage - 1; ++line) {
         drawOutlinedText(graphics, this.font, this.dialogLines[line], GameConfig.panelBounds[0], GameConfig.panelBounds[1] + (line - this.scrollPos) * this.font.getHeight(), 20, 1, 1472742, 9633782);
      }

      if (this.maxScroll > 0 && this.scrollPos < this.maxScroll) {
         this.arrowSprite.setX(120);
         this.arrowSprite.setY(GameConfig.panelBounds[1] + GameConfig.panelBounds[3] + this.arrowSprite.getHeight(this));
         this.arrowSprite.draw(this, graphics);
         System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + this.maxScroll + "," + this.scrollPos);
      }

      this.drawImage(graphics, this.getImage("/return.png"), 240, 320, 40);
   }

   /**
    * Pay panel: before sending it shows the scrollable offer text with accept and back labels;
    * while sending it rewraps a status line on every paint with wrapText, which also resets the
    * scroll window.
    */
   private void drawPay(Graphics graphics) {
      BaseScreen.fillBackground(graphics, 0);
      this.drawImage(graphics, this.getImage("/back0.png"), 0, 0, 20);
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(this.font);
      char[] chars = "提示".toCharArray();
      int titleWidth = this.font.charsWidth(chars, 0, chars.length);
      drawOutlinedText(graphics, this.font, "提示", GameConfig.titleBounds[0] + (GameConfig.titleBounds[2] - titleWidth) / 2, GameConfig.titleBounds[1] + (GameConfig.titleBounds[3] - this.font.getHeight()) / 2, 20, 1, 1472742, 9633782);
      if (!this.paySending) {
         for(int line = this.scrollPos; this.dialogLines != null && line < this.dialogLines.length && line - this.scrollPos <= this.linesPerPage - 1; ++line) {
            drawOutlinedText(graphics, this.font, this.dialogLines[line], GameConfig.panelBounds[0], GameConfig.panelBounds[1] + (line - this.scrollPos) * this.font.getHeight(), 20, 1, 1472742, 9633782);
         }

         if (this.maxScroll > 0 && this.scrollPos < this.maxScroll) {
            this.arrowSprite.setX(120);
            this.arrowSprite.setY(GameConfig.panelBounds[1] + GameConfig.panelBounds[3] + this.arrowSprite.getHeight(this));
            this.arrowSprite.draw(this, graphics);
            System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + this.maxScroll + "," + this.scrollPos);
         }

         this.drawImage(graphics, this.getImage("/ok.png"), 0, 320, 36);
         this.drawImage(graphics, this.getImage("/return.png"), 240, 320, 40);
         System.out.println("drawPay");
         return;
      }

      String[] lines;
      if (this.paySent) {
         lines = this.wrapText("发送成功,游戏将自动返回,请稍候...", GameConfig.panelBounds);
      } else {
         lines = this.wrapText("正在发送第" + this.smsIndex + "条短信,请稍候...", GameConfig.panelBounds);
      }

      for(int i = 0; i < lines.length; ++i) {
         drawOutlinedText(graphics, this.font, lines[i], GameConfig.panelBounds[0], GameConfig.panelBounds[1] + i * this.font.getHeight(), 20, 1, 1472742, 9633782);
      }
   }

   /**
    * Moves pickups down 2 pixels per frame, applies and removes any that touch the player, and
    * drops those below the screen; removal without an index step keeps the loop on the element
    * that moved into the freed slot.
    */
   private void updatePickups() {
      if (this.pickups.size() > 0) {
         int index = 0;

         while(index < this.pickups.size()) {
            Sprite pickup = (Sprite)this.pickups.elementAt(index);
            if (pickup != null) {
               if (pickup.collidesWith(this, this.player)) {
                  int[] data = (int[])pickup.getUserData();
                  if (data != null) {
                     switch(data[0]) {
                     case 1:
                        // Health pickup: +20 up to the plane's maximum; displayedHealth moves with
                        // it so no hurt blink starts.
                        if (this.health + 20 > GameConfig.airshipParams[this.planeType - 1][0]) {
                           this.displayedHealth = this.health = GameConfig.airshipParams[this.planeType - 1][0];
                           break;
                        }

                        this.health += 20;
                        this.displayedHealth += 20;
                        break;
                     case 2:
                        ++this.bombs;
                        break;
                     case 3:
                        // Power stops at 2; on plane 3 an extra power pickup also moves the
                        // escorts' start point back to (120, 320).
                        ++this.powerLevel;
                        if (this.powerLevel > 2) {
                           if (this.planeType == 3) {
                              this.wingmenPos[0] = 120;
                              this.wingmenPos[1] = 320;
                           }

                           this.powerLevel = 2;
                        }
                        break;
                     default:
                        break;
                     }

                     this.pickups.removeElement(pickup);
                  }
                  continue;
               }

               pickup.setY(pickup.getY() + 2);
               if (pickup.getY() > 320) {
                  this.pickups.removeElement(pickup);
                  continue;
               }

               ++index;
               continue;
            }

            this.pickups.removeElement(pickup);
         }
      }
   }

   /**
    * Moves every player shot by its type, retires those off screen, resolves hits on enemies and
    * sets phase when the stage is won or lost; a volley leaves the Vector once none of its shots
    * is active.
    */
   private void updatePlayerBullets() {
      int index = 0;

      while(index < this.bulletGroups.size()) {
         Sprite[] bullets = (Sprite[])this.bulletGroups.elementAt(index);
         int inactive = 0;
         if (bullets != null && bullets.length > 0) {
            for(int i = 0; i < bullets.length; ++i) {
               if (bullets[i].isActive()) {
                  switch(((int[])bullets[i].getUserData())[0]) {
                  case 1:
                     // Straight shots climb (speed / 2) × 3 per frame, so speed 5 gives 6. Types 2
                     // and 3 drift 4 pixels left or right and types 4 and 5 drift 8, while
                     // climbing 14 or 13.
                     bullets[i].setY(bullets[i].getY() - GameConfig.airshipSpeeds[this.planeType - 1] / 2 * 3);
                     break;
                  case 2:
                     bullets[i].setX(bullets[i].getX() - 4);
                     bullets[i].setY(bullets[i].getY() - 14);
                     break;
                  case 3:
                     bullets[i].setX(bullets[i].getX() + 4);
                     bullets[i].setY(bullets[i].getY() - 14);
                     break;
                  case 4:
                     bullets[i].setX(bullets[i].getX() - 8);
                     bullets[i].setY(bullets[i].getY() - 13);
                     break;
                  case 5:
                     bullets[i].setX(bullets[i].getX() + 8);
                     bullets[i].setY(bullets[i].getY() - 13);
                     break;
                  default:
                     break;
                  }
               }

               if (bullets[i].getX() > 240 || bullets[i].getX() < 0 || bullets[i].getY() < 0 || bullets[i].getY() > 320) {
                  bullets[i].deactivate(false);
               }

               for(int groupIndex = 0; groupIndex < this.enemyGroups.size(); ++groupIndex) {
                  Enemy[] group = (Enemy[])this.enemyGroups.elementAt(groupIndex);

                  for(int j = 0; group != null && j < group.length; ++j) {
                     // Enemies can be hit only once they are below the top bar; each hit costs
                     // them the plane's second parameter.
                     if (group[j] != null && group[j].isActive() && group[j].getY() > this.getImage("/top.png").getHeight() && group[j].collidesWith(this, bullets[i])) {
                        bullets[i].deactivate(false);
                        group[j].setHitPoints(group[j].getHitPoints() - GameConfig.airshipParams[this.planeType - 1][1]);
                        Sprite hit;
                        if (this.gateIndex != 3 && this.gateIndex != 7 && this.gateIndex != 11 && this.gateIndex != 15) {
                           hit = new Sprite(GameConfig.hitFrames);
                        } else {
                           hit = new Sprite(GameConfig.hitFrames);
                        }

                        hit.setX(group[j].getX());
                        hit.setY(group[j].getY());
                        this.explosions.addElement(hit);
                        // Kills count only while fighting; a boss kill adds five explosions offset
                        // right and down by one fifth to six fifths of its size and ends the stage
                        // with phase 2.
                        if (group[j].getHitPoints() <= 0 && this.phase == 0) {
                           group[j].deactivate(false);
                           if (this.gateIndex == 3 || this.gateIndex == 7 || this.gateIndex == 11 || this.gateIndex == 15) {
                              this.bossPosSprite.setX(group[j].getX());
                              this.bossPosSprite.setY(group[j].getY());

                              for(int k = 0; k < 5; ++k) {
                                 Sprite blast = new Sprite(GameConfig.bossBombFrames);
                                 blast.setX(this.bossPosSprite.getX() + (Math.abs(this.random.nextInt() % 6) + 1) * this.bossPosSprite.getWidth(this) / 5);
                                 blast.setY(this.bossPosSprite.getY() + (Math.abs(this.random.nextInt() % 6) + 1) * this.bossPosSprite.getHeight(this) / 5);
                                 this.effects.addElement(blast);
                              }

                              this.phase = 2;
                           }

                           // Every kill leaves a death burst carrying the enemy's drop type and
                           // adds the enemy's points.
                           Sprite burst = new Sprite(GameConfig.airshipBurstFrames);
                           burst.setX(group[j].getX());
                           burst.setY(group[j].getY());
                           burst.setUserData(new int[]{group[j].getDropType()});
                           this.points += group[j].getPoints();
                           this.effects.addElement(burst);
                        }
                     }
                  }
               }

               // The outcome check sits inside the per-shot loop, so it runs only while some
               // volley exists; health 0 gives phase 3 on any stage.
               if (!this.bombActive) {
                  // a stage is won when the script is done and no enemy or effect is left; the boss stages end when the boss group is gone
                  if (this.gateIndex != 3 && this.gateIndex != 7 && this.gateIndex != 11 && this.gateIndex != 15) {
                     if (this.health > 0) {
                        if (this.scriptLines.length == this.scriptIndex && this.enemyGroups.size() == 0 && this.effects.size() == 0) {
                           this.phase = 2;
                        }
                     } else {
                        this.phase = 3;
                     }
                  } else if (this.health > 0) {
                     if (this.enemyGroups.size() == 0) {
                        this.phase = 2;
                     }
                  } else {
                     this.phase = 3;
                  }
               }

               if (!bullets[i].isActive()) {
                  ++inactive;
               }
            }
         }

         // An empty volley array also counts as fully inactive and is removed.
         if (inactive == bullets.length) {
            this.bulletGroups.removeElement(bullets);
            continue;
         }

         ++index;
      }
   }

   /**
    * Fires one volley once the cooldown passes the plane's fire-rate parameter: with a parameter
    * of 3 the counter goes 1, 2, 3, 4 and fires on the fourth call, so one volley every 4 frames.
    */
   private void fireBullets() {
      if (this.fireCooldown > GameConfig.airshipParams[this.planeType - 1][2]) {
         switch(this.planeType) {
         case 1: {
            // Plane 1 fires power + 1 parallel shots: one centred at power 0, two 8 pixels either
            // side at power 1, and at power 2 two at ±12 plus a centre shot 10 pixels further
            // ahead.
            Sprite[] bullets = new Sprite[this.powerLevel + 1];

            for(int i = 0; i < bullets.length; ++i) {
               bullets[i] = new Sprite(GameConfig.bullet1Frames);
               bullets[i].setHitbox(GameConfig.bullet1Sizes);
               int x = this.player.getX();
               int y = this.player.getY() - 15;
               switch(this.powerLevel) {
               case 1:
                  switch(i) {
                  case 0:
                     x = this.player.getX() - 8;
                     y = this.player.getY() - 15;
                     break;
                  case 1:
                     x = this.player.getX() + 8;
                     y = this.player.getY() - 15;
                     break;
                  default:
                     break;
                  }
                  break;
               case 2:
                  switch(i) {
                  case 0:
                     x = this.player.getX() - 12;
                     y = this.player.getY() - 15;
                     break;
                  case 1:
                     x = this.player.getX() + 12;
                     y = this.player.getY() - 15;
                     break;
                  case 2:
                     x = this.player.getX();
                     y = this.player.getY() - 25;
                     break;
                  default:
                     break;
                  }
                  break;
               default:
                  break;
               }

               bullets[i].setX(x);
               bullets[i].setY(y);
               bullets[i].setUserData(new int[]{1});
            }

            this.bulletGroups.addElement(bullets);
            break;
         }
         case 2: {
            // Plane 2 fires one straight shot at power 0 and 2 × power + 1 shots above it: power 1
            // adds an angled pair at ±20, power 2 also the wider pair at ±22.
            if (this.powerLevel <= 0) {
               Sprite[] bullets = new Sprite[this.powerLevel + 1];

               for(int i = 0; i < bullets.length; ++i) {
                  bullets[i] = new Sprite(GameConfig.bullet2_1Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_1Sizes);
                  int x = this.player.getX();
                  int y = this.player.getY() - 15;
                  bullets[i].setUserData(new int[]{1});
                  bullets[i].setX(x);
                  bullets[i].setY(y);
               }

               this.bulletGroups.addElement(bullets);
               break;
            }

            Sprite[] bullets = new Sprite[(this.powerLevel << 1) + 1];

            for(int i = 0; i < bullets.length; ++i) {
               bullets[i] = new Sprite(GameConfig.bullet2_1Frames);
               bullets[i].setHitbox(GameConfig.bullet2_1Sizes);
               int x = this.player.getX();
               int y = this.player.getY() - 15;
               bullets[i].setUserData(new int[]{1});
               switch(i) {
               case 0:
                  x = this.player.getX();
                  y = this.player.getY() - 15;
                  bullets[i].setUserData(new int[]{1});
                  break;
               case 1:
                  bullets[i].setFrames(GameConfig.bullet2_2Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_2Sizes);
                  x = this.player.getX() - 20;
                  y = this.player.getY() - 6;
                  bullets[i].setUserData(new int[]{2});
                  break;
               case 2:
                  bullets[i].setFrames(GameConfig.bullet2_2Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_2Sizes);
                  x = this.player.getX() + 20;
                  y = this.player.getY() - 6;
                  bullets[i].setUserData(new int[]{3});
                  break;
               case 3:
                  bullets[i].setFrames(GameConfig.bullet2_3Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_3Sizes);
                  x = this.player.getX() - 22;
                  y = this.player.getY() - 11;
                  bullets[i].setUserData(new int[]{4});
                  break;
               case 4:
                  bullets[i].setFrames(GameConfig.bullet2_3Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_3Sizes);
                  x = this.player.getX() + 22;
                  y = this.player.getY() - 11;
                  bullets[i].setUserData(new int[]{5});
                  break;
               default:
                  break;
               }

               bullets[i].setX(x);
               bullets[i].setY(y);
            }

            this.bulletGroups.addElement(bullets);
            break;
         }
         case 3: {
            // Plane 3 follows the same layout, except that slots 3 and 4 become escort shots from
            // two widths either side only once the escorts are docked; until then those two stay
            // straight shots from the nose position.
            if (this.powerLevel <= 0) {
               Sprite[] bullets = new Sprite[this.powerLevel + 1];

               for(int i = 0; i < bullets.length; ++i) {
                  bullets[i] = new Sprite(GameConfig.bullet3Frames);
                  bullets[i].setHitbox(GameConfig.bullet3Sizes);
                  int x = this.player.getX();
                  int y = this.player.getY() - 15;
                  bullets[i].setUserData(new int[]{1});
                  bullets[i].setX(x);
                  bullets[i].setY(y);
               }

               this.bulletGroups.addElement(bullets);
               break;
            }

            Sprite[] bullets = new Sprite[(this.powerLevel << 1) + 1];
            int width = this.getImage("/liaoji.png").getWidth();
            int height = this.getImage("/liaoji.png").getHeight();

            for(int i = 0; i < bullets.length; ++i) {
               bullets[i] = new Sprite(GameConfig.bullet3Frames);
               bullets[i].setHitbox(GameConfig.bullet3Sizes);
               int x = this.player.getX();
               int y = this.player.getY() - 15;
               bullets[i].setUserData(new int[]{1});
               switch(i) {
               case 0:
                  x = this.player.getX();
                  y = this.player.getY() - 15;
                  bullets[i].setUserData(new int[]{1});
                  break;
               case 1:
                  bullets[i].setFrames(GameConfig.bullet2_2Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_2Sizes);
                  x = this.player.getX() - 20;
                  y = this.player.getY() - 6;
                  bullets[i].setUserData(new int[]{2});
                  break;
               case 2:
                  bullets[i].setFrames(GameConfig.bullet2_2Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_2Sizes);
                  x = this.player.getX() + 20;
                  y = this.player.getY() - 6;
                  bullets[i].setUserData(new int[]{3});
                  break;
               case 3:
                  if (this.wingmenDocked) {
                     bullets[i].setFrames(GameConfig.ljzidanFrames);
                     bullets[i].setHitbox(GameConfig.ljzidanSizes);
                     x = this.player.getX() - width * 2;
                     y = this.player.getY() + (height / 3 << 1);
                     bullets[i].setUserData(new int[]{1});
                  }
                  break;
               case 4:
                  if (this.wingmenDocked) {
                     bullets[i].setFrames(GameConfig.ljzidanFrames);
                     bullets[i].setHitbox(GameConfig.ljzidanSizes);
                     x = this.player.getX() + width * 2;
                     y = this.player.getY() + (height / 3 << 1);
                     bullets[i].setUserData(new int[]{1});
                  }
                  break;
               default:
                  break;
               }

               bullets[i].setX(x);
               bullets[i].setY(y);
            }

            this.bulletGroups.addElement(bullets);
            break;
         }
         default:
            break;
         }

         this.fireCooldown = 1;
         return;
      }

      ++this.fireCooldown;
   }

   /**
    * Runs the bomb: creates five missiles below the screen, lifts them 30 pixels per frame, clears
    * enemy shots and damages enemies they have passed, and ends the bomb once all have left the
    * top.
    */
   private void updateMissiles() {
      this.getImage("/daodan.png").getWidth();
      int height = this.getImage("/daodan.png").getHeight();
      if (this.missiles == null) {
         this.missiles = new Sprite[5];
         int burstHeight = this.getImage(GameConfig.bulletBurstFrames[0]).getHeight();

         for(int i = 0; i < this.missiles.length; ++i) {
            this.missiles[i] = new Sprite(GameConfig.bulletBurstFrames);
            // x = i × 48 + 24 gives 24, 72, 120, 168 and 216, five columns 48 pixels apart.
            this.missiles[i].setX(i * 48 + 24);
            // missiles start below the screen in a V formation
            switch(i) {
            case 0:
            case 4:
               // The outer missiles start lowest: the middle one at 320 plus half a burst height,
               // the next pair (height / 5) × 3 lower, the outer pair twice that.
               this.missiles[i].setY(320 + (height / 5 * 3 << 1) + burstHeight / 2);
               break;
            case 1:
            case 3:
               this.missiles[i].setY(320 + height / 5 * 3 + burstHeight / 2);
               break;
            case 2:
               this.missiles[i].setY(320 + burstHeight / 2);
               break;
            default:
               break;
            }
         }
      }

      for(int i = 0; i < this.missiles.length; ++i) {
         this.missiles[i].setY(this.missiles[i].getY() - 30);
      }

      for(int groupIndex = 0; groupIndex < this.enemyGroups.size(); ++groupIndex) {
         Enemy[] group = (Enemy[])this.enemyGroups.elementAt(groupIndex);

         for(int j = 0; j < group.length; ++j) {
            if (group[j] != null) {
               BulletPattern[] patterns = group[j].getBullets();

               for(int p = 0; patterns != null && p < patterns.length; ++p) {
                  Sprite[] shots = patterns[p].getSprites();
                  if (shots != null && shots.length > 0) {
                     for(int s = 0; s < shots.length; ++s) {
                        for(int m = 0; m < this.missiles.length; ++m) {
                           // Any active enemy shot below a missile is destroyed with a burst; the
                           // test compares y only, so every shot a missile has passed is cleared.
                           if (this.missiles[m].getY() < shots[s].getY() && shots[s].isActive()) {
                              shots[s].deactivate(false);
                              Sprite burst = new Sprite(GameConfig.airshipBurstFrames);
                              burst.setX(shots[s].getX());
                              burst.setY(shots[s].getY());
                              this.effects.addElement(burst);
                           }
                        }
                     }
                  }
               }

               for(int m = 0; m < this.missiles.length; ++m) {
                  // Normal enemies lose 100 for each missile above them on every frame until their
                  // hit points reach 0.
                  if (this.missiles[m].getY() < group[j].getY() && group[j].isActive()) {
                     if (this.gateIndex != 3 && this.gateIndex != 7 && this.gateIndex != 11 && this.gateIndex != 15) {
                        group[j].setHitPoints(group[j].getHitPoints() - 100);
                        if (group[j].getHitPoints() <= 0) {
                           group[j].deactivate(false);
                        }
                     } else if (!this.bossHitFlag) {
                        // a boss takes bomb damage only once per bomb
                        System.out.println("=======================血量:" + group[j].getHitPoints());
                        group[j].setHitPoints(group[j].getHitPoints() - 100);
                        if (group[j].getHitPoints() <= 0) {
                           group[j].deactivate(false);
                           if (group[j].getHitPoints() <= 0) {
                              this.bossPosSprite.setX(group[j].getX());
                              this.bossPosSprite.setY(group[j].getY());
                              this.phase = 2;
                           }
                        }

                        this.bossHitFlag = true;
                     }
                  }
               }
            }
         }
      }

      int gone = 0;

      // Missiles are counted by y below 0; the last one to pass decides when the bomb ends, and
      // ending also clears every effect.
      for(int i = 0; this.missiles != null && i < this.missiles.length; ++i) {
         if (this.missiles[i].getY() < 0) {
            ++gone;
         }
      }

      if (this.missiles != null && gone == this.missiles.length) {
         System.gc();
         this.bombActive = false;
         this.effects.removeAllElements();
         this.missiles = null;
      }
   }

   /**
    * Moves each enemy, lets it fire once, applies contact and bullet damage to the player, and
    * drops finished enemies and empty groups.
    */
   private void updateEnemies() {
      int index = 0;

      while(index < this.enemyGroups.size()) {
         Enemy[] group = (Enemy[])this.enemyGroups.elementAt(index);
         int empty = 0;

         for(int i = 0; i < group.length; ++i) {
            if (group[i] != null) {
               group[i].move();
               // An enemy fires one aimed volley at the player's position once it is more than 30
               // pixels down; the boss retarget in loadScriptLine clears its fired flag so it can
               // fire again.
               if (!group[i].hasFired() && group[i].getY() > 30) {
                  group[i].fire(this.player.getX(), this.player.getY());
                  group[i].setFired(true);
               }

               if (group[i].collidesWith(this, this.player)) {
                  // collision damage at most once per second
                  if (!group[i].isHit()) {
                     group[i].setHit(true);
                     group[i].resetTime();
                     // A hit costs one power level while power is above 0, and on plane 3 the
                     // escorts then undock and must fly in again from (120, 320); otherwise health
                     // drops by the enemy's damage, never below 0.
                     if (this.powerLevel > 0) {
                        --this.powerLevel;
                        if (this.planeType == 3) {
                           this.wingmenDocked = false;
                           this.wingmenPos[0] = 120;
                           this.wingmenPos[1] = 320;
                        }
                     } else {
                        this.health -= group[i].getDamage();
                        if (this.health < 0) {
                           this.health = 0;
                        }
                     }
                  } else if (System.currentTimeMillis() - group[i].getLastTime() > 1000L) {
                     group[i].setHit(false);
                  }
               } else {
                  group[i].setHit(false);
               }

               BulletPattern[] patterns = group[i].getBullets();

               for(int p = 0; patterns != null && p < patterns.length; ++p) {
                  patterns[p].update();
                  // Every element of the returned array costs the player one power level or one
                  // enemy damage amount.
                  int[] hits = patterns[p].checkHits(this, this.player);
                  if (hits != null) {
                     for(int h = 0; h < hits.length; ++h) {
                        if (this.powerLevel > 0) {
                           --this.powerLevel;
                           if (this.planeType == 3) {
                              this.wingmenDocked = false;
                              this.wingmenPos[0] = 120;
                              this.wingmenPos[1] = 320;
                           }
                        } else {
                           this.health -= group[i].getDamage();
                           if (this.health < 0) {
                              this.health = 0;
                           }
                        }
                     }
                  }

                  // Spent patterns are removed from their enemy; an inactive enemy's slot is freed
                  // only when none of its patterns remain, so its shots outlive it.
                  if (!patterns[p].hasActive()) {
                     group[i].removeBullet(patterns[p]);
                  }
               }

               if (group[i].getBullets() == null && !group[i].isActive()) {
                  group[i] = null;
               }
            } else {
               ++empty;
            }
         }

         // An all-null group is removed without advancing index, since the next group slides into
         // its place.
         if (empty == group.length) {
            this.enemyGroups.removeElementAt(index);
            continue;
         }

         ++index;
      }
   }

   /**
    * Processes the next script line once its delay has passed and returns whether lines remain;
    * boss stages wrap the script back to its start after the last line.
    */
   private boolean loadScriptLine() {
      if (this.scriptIndex < this.scriptLines.length) {
         String[] fields = SmsSender.splitString(this.scriptLines[this.scriptIndex], ",");
         if (fields != null && fields.length >= 2) {
            int time = Integer.parseInt(fields[0]);
            // Delay in milliseconds rounded up to 100 ms ticks: 250 gives 3, and the line spawns
            // on the call where spawnCounter has reached 4.
            int waitTicks = time / 100 * 100 == time ? time / 100 : time / 100 + 1;
            if (this.spawnCounter > waitTicks) {
               for(int f = 1; f < fields.length; ++f) {
                  // each entry: type:pattern:column:row:shootMode:count:dropType
                  String[] values = SmsSender.splitString(fields[f], ":");
                  if (values != null && values.length == 7) {
                     int enemyType = Integer.parseInt(values[0]);
                     int pattern = Integer.parseInt(values[1]);
                     int column = Integer.parseInt(values[2]);
                     int row = Integer.parseInt(values[3]);
                     int shootMode = Integer.parseInt(values[4]);
                     int count = Integer.parseInt(values[5]);
                     int dropType = Integer.parseInt(values[6]);
                     Enemy[] group = new Enemy[count];
                     // Grid cells are 26 by 32 pixels: column 4 and row -1 give (104, -32).
                     int x = column * 26;
                     int y = row * 32;
                     // Patterns place count enemies 30 pixels apart going up: 1 in a column, 2
                     // diagonally to the left, 3 to the right; 4 and 5 are diagonals whose third
                     // value steps by 6 per enemy, 5 starting at the flightPath length.
                     switch(pattern) {
                     case 1:
                        for(int i = 0; i < count; ++i) {
                           group[i] = new Enemy(new int[]{x, y - i * 30, 0, 0}, enemyType, pattern, shootMode);
                           group[i].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     case 2:
                        for(int i = 0; i < count; ++i) {
                           group[i] = new Enemy(new int[]{x - i * 30, y - i * 30, 0, 0}, enemyType, pattern, shootMode);
                           group[i].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     case 3:
                        for(int i = 0; i < count; ++i) {
                           group[i] = new Enemy(new int[]{x + i * 30, y - i * 30, 0, 0}, enemyType, pattern, shootMode);
                           group[i].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     case 4:
                        for(int i = 0; i < count; ++i) {
                           group[i] = new Enemy(new int[]{x - i * 30, y - i * 30, -i * 6, 0, 0}, enemyType, pattern, shootMode);
                           group[i].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     case 5:
                        for(int i = 0; i < count; ++i) {
                           group[i] = new Enemy(new int[]{x + i * 30, y - i * 30, GameConfig.flightPath.length + i * 6, 0, 0}, enemyType, pattern, shootMode);
                           group[i].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     default:
                        switch(this.gateIndex) {
                        case 3:
                           this.getImage(GameConfig.boss1Frames[0]).getWidth();
                           this.getImage(GameConfig.boss1Frames[0]).getHeight();
                           break;
                        case 7:
                           this.getImage(GameConfig.boss2Frames[0]).getWidth();
                           this.getImage(GameConfig.boss2Frames[0]).getHeight();
                           break;
                        case 11:
                           this.getImage(GameConfig.boss3Frames[0]).getWidth();
                           this.getImage(GameConfig.boss3Frames[0]).getHeight();
                           break;
                        case 15:
                           this.getImage(GameConfig.boss4Frames[0]).getWidth();
                           this.getImage(GameConfig.boss4Frames[0]).getHeight();
                           break;
                        default:
                           break;
                        }

                        // With no enemy present the entry spawns the boss at x 120 and y 10 plus
                        // half its hitbox height, passing column and row as its third and fourth
                        // values.
                        if (this.enemyGroups.size() <= 0) {
                           for(int i = 0; i < count; ++i) {
                              group[i] = new Enemy(new int[]{120, 10 + GameConfig.enemyHitBoxes[enemyType - 1][3] / 2, column, row}, enemyType, pattern, shootMode);
                              group[i].setDropType(dropType);
                           }

                           this.enemyGroups.addElement(group);
                           break;
                        }

                        // the boss is already on screen: switch it to the new attack pattern
                        if (this.phase == 0) {
                           for(int g = 0; g < this.enemyGroups.size(); ++g) {
                              Enemy[] existing = (Enemy[])this.enemyGroups.elementAt(g);

                              // The inner loop stops at the first inactive enemy in each group.
                              for(int i = 0; i < existing.length && existing[i].isActive(); ++i) {
                                 existing[i].fireAt(new int[]{existing[i].getX(), existing[i].getY(), column, row}, enemyType, pattern);
                                 existing[i].setFired(false);
                              }
                           }
                        }
                        break;
                     }
                  }
               }

               ++this.scriptIndex;
               if ((this.gateIndex == 3 || this.gateIndex == 7 || this.gateIndex == 11 || this.gateIndex == 15) && this.scriptIndex >= this.scriptLines.length) {
                  this.scriptIndex = 0;
               }

               this.spawnCounter = 1;
            } else {
               ++this.spawnCounter;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Reads /dialog.txt as UTF-8 and takes this gate's <Gn>…</Gn> block; the '>' in the tag keeps
    * <G1> from matching <G10>. One leading and one trailing newline are trimmed from each section
    * before it is split into lines, and read or decode failures are printed, leaving the fields as
    * they were.
    */
   private void loadDialog(int gate) {
      try {
         InputStream in = this.getClass().getResourceAsStream("/dialog.txt");
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         byte[] buffer = new byte[512];
         int read;
         while((read = in.read(buffer, 0, buffer.length)) != -1) {
            stream.write(buffer, 0, read);
         }

         String text = new String(stream.toByteArray(), "UTF-8");
         // <Gn> holds the stage's opening dialog in <S> and its closing dialog in <O>
         if (gate < 16) {
            String openTag = "<G" + gate + ">";
            int start = text.indexOf(openTag);
            if (start >= 0) {
               int bodyStart = start + openTag.length();
               int bodyEnd = text.indexOf("</G" + gate + ">", bodyStart);
               if (bodyEnd > bodyStart) {
                  String body = text.substring(bodyStart, bodyEnd);
                  int startSection = body.indexOf("<S>");
                  if (startSection >= 0) {
                     startSection += 3;
                     int startSectionEnd = body.indexOf("</S>", startSection);
                     if (startSectionEnd > startSection) {
                        String section = body.substring(startSection, startSectionEnd);
                        if (section != null) {
                           if (section.startsWith("\n") && section.length() > 0) {
                              section = section.substring(1);
                           }

                           if (section.endsWith("\n") && section.length() > 0) {
                              section = section.substring(0, section.length() - 1);
                           }

                           this.dialogTexts = split(section, "\n");
                        }
                     } else {
                        this.dialogTexts = null;
                     }
                  } else {
                     this.dialogTexts = null;
                  }

                  // Without an opening section there is nothing to page through, so the battle
                  // starts directly.
                  if (this.dialogTexts == null) {
                     this.dialogActive = false;
                  }

                  int endSection = body.indexOf("<O>");
                  if (endSection >= 0) {
                     endSection += 3;
                     int endSectionEnd = body.indexOf("</O>", endSection);
                     if (endSectionEnd > endSection) {
                        String section = body.substring(endSection, endSectionEnd);
                        if (section != null) {
                           if (section.startsWith("\n") && section.length() > 0) {
                              section = section.substring(1);
                           }

                           if (section.endsWith("\n") && section.length() > 0) {
                              section = section.substring(0, section.length() - 1);
                           }

                           this.closingDialogTexts = split(section, "\n");
                        }
                     } else {
                        this.closingDialogTexts = null;
                     }
                  } else {
                     this.closingDialogTexts = null;
                  }

                  if (this.closingDialogTexts == null) {
                     this.closingDialogActive = false;
                  }
               }
            }
         }

         stream.close();
         in.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }
   }

   /**
    * Reads a resource whole and splits it on '\n', decoding with the platform default encoding;
    * returns null when the resource cannot be read.
    */
   private String[] loadTextLines(String path) {
      String[] lines = null;

      try {
         InputStream in = this.getClass().getResourceAsStream(path);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         byte[] buffer = new byte[512];
         int read;
         while((read = in.read(buffer, 0, buffer.length)) != -1) {
            stream.write(buffer, 0, read);
         }

         lines = split(new String(stream.toByteArray()), "\n");
         stream.close();
         in.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }

      return lines;
   }

   /**
    * Splits on every occurrence of a one-character separator (the + 1 skip steps over exactly one
    * character, and every call here passes one) and always returns at least one element: "a#b#"
    * gives {"a", "b", ""} and "" gives {""}.
    */
   private static String[] split(String text, String separator) {
      Vector parts = new Vector();
      String rest;
      for(rest = text; rest.indexOf(separator) >= 0; rest = rest.substring(rest.indexOf(separator) + 1)) {
         parts.addElement(rest.substring(0, rest.indexOf(separator)));
      }

      parts.addElement(rest);
      String[] result = null;
      if (parts.size() > 0) {
         result = new String[parts.size()];

         for(int i = 0; i < parts.size(); ++i) {
            result[i] = (String)parts.elementAt(i);
         }
      }

      parts.removeAllElements();
      return result;
   }

   /**
    * Wraps a dialog line by character count: the four-character tag is skipped, the text up to the
    * next '<' is split on '#', and each part is cut into chunks of bounds[2] divided by one
    * full-width character's width. With 16 per line a 40-character part gives 16, 16 and 8; text
    * of 5 characters or fewer leaves dialogLines unchanged.
    */
   private void wrapDialog(String text, int[] bounds) {
      int charWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
      int charsPerLine = bounds[2] / charWidth;
      // text starts with a speaker tag like <M1> and ends at the next '<'
      if (text.length() > 5) {
         String[] parts = split(text.substring(4, text.indexOf("<", 4)), "#");
         Vector lines = new Vector();

         for(int i = 0; i < parts.length; ++i) {
            while(parts[i].length() > 0) {
               if (parts[i].length() < charsPerLine) {
                  lines.addElement(parts[i]);
                  parts[i] = "";
                  continue;
               }

               lines.addElement(parts[i].substring(0, charsPerLine));
               parts[i] = parts[i].substring(charsPerLine);
            }
         }

         this.dialogLines = new String[lines.size()];

         for(int i = 0; i < this.dialogLines.length; ++i) {
            this.dialogLines[i] = (String)lines.elementAt(i);
         }

         lines.removeAllElements();
      }
   }

   /**
    * Wraps text into dialogLines by display width and resets the scroll window. '#' forces a
    * break, and an empty part adds no line, so "##" is one break while "# #" leaves a line holding
    * one space. Characters in the listed ASCII set count one half-width unit; any other character,
    * the space included, counts two.
    */
   private void wrapLines(String text, int[] bounds) {
      int charWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
      // line width in half-width units: ASCII characters count one, others two
      int maxWidth = bounds[2] / charWidth << 1;
      String[] parts = split(text, "#");
      Vector lines = new Vector();

      for(int i = 0; i < parts.length; ++i) {
         StringBuffer buffer = new StringBuffer();
         int width = 0;

         for(int c = 0; c < parts[i].length(); ++c) {
            String ch = parts[i].substring(c, c + 1);
            int halfWidth = 0;
            if ("1234567890`~!@#$%^&*()-=_+qwertyuiop[]QWERTYUIOP{}|asdfghjkl;'ASDFGHJKL:zxcvbnm,./ZXCVBNM<>?\\\"".indexOf(ch) >= 0) {
               ++width;
               halfWidth = 1;
            } else {
               width += 2;
            }

            System.out.println("an:" + width);
            int nextWidth;
            // With maxWidth 4, "ab" + a wide character + "d": a reaches 1, b 2, the wide one 4 and
            // all fit; d makes 5, so the line so far is emitted and d, being last, becomes its own
            // line.
            if (width <= maxWidth) {
               buffer.append(ch);
               if (c != parts[i].length() - 1) {
                  continue;
               }

               lines.addElement(buffer.toString());
               buffer.delete(0, buffer.length());
               nextWidth = 0;
            } else {
               lines.addElement(buffer.toString());
               buffer.delete(0, buffer.length());
               buffer.append(ch);
               if (c == parts[i].length() - 1) {
                  lines.addElement(buffer.toString());
               }

               nextWidth = halfWidth == 1 ? 1 : 2;
            }

            width = nextWidth;
         }
      }

      this.dialogLines = new String[lines.size()];

      for(int i = 0; i < this.dialogLines.length; ++i) {
         this.dialogLines[i] = (String)lines.elementAt(i);
         System.out.println(this.dialogLines[i]);
      }

      lines.removeAllElements();
      // Scroll limit: 10 lines at 6 per page give maxScroll 4; when all lines fit it stays 0.
      this.maxScroll = 0;
      this.scrollPos = 0;
      this.linesPerPage = bounds[3] / this.font.getHeight();
      if (this.linesPerPage < this.dialogLines.length) {
         this.maxScroll = this.dialogLines.length - this.linesPerPage;
      }
   }

   /**
    * Same wrapping as wrapLines but returns the lines instead of storing them; it still resets
    * scrollPos, maxScroll and linesPerPage.
    */
   private String[] wrapText(String text, int[] bounds) {
      int charWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
      int maxWidth = bounds[2] / charWidth << 1;
      String[] parts = split(text, "#");
      Vector lines = new Vector();

      for(int i = 0; i < parts.length; ++i) {
         StringBuffer buffer = new StringBuffer();
         int width = 0;

         for(int c = 0; c < parts[i].length(); ++c) {
            String ch = parts[i].substring(c, c + 1);
            int halfWidth = 0;
            if ("1234567890`~!@#$%^&*()-=_+qwertyuiop[]QWERTYUIOP{}|asdfghjkl;'ASDFGHJKL:zxcvbnm,./ZXCVBNM<>?\\\"".indexOf(ch) >= 0) {
               ++width;
               halfWidth = 1;
            } else {
               width += 2;
            }

            System.out.println("an:" + width);
            int nextWidth;
            if (width <= maxWidth) {
               buffer.append(ch);
               if (c != parts[i].length() - 1) {
                  continue;
               }

               lines.addElement(buffer.toString());
               buffer.delete(0, buffer.length());
               nextWidth = 0;
            } else {
               lines.addElement(buffer.toString());
               buffer.delete(0, buffer.length());
               buffer.append(ch);
               if (c == parts[i].length() - 1) {
                  lines.addElement(buffer.toString());
               }

               nextWidth = halfWidth == 1 ? 1 : 2;
            }

            width = nextWidth;
         }
      }

      String[] result = new String[lines.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (String)lines.elementAt(i);
         System.out.println(result[i]);
      }

      lines.removeAllElements();
      this.maxScroll = 0;
      this.scrollPos = 0;
      this.linesPerPage = bounds[3] / this.font.getHeight();
      if (this.linesPerPage < result.length) {
         this.maxScroll = result.length - this.linesPerPage;
      }

      return result;
   }

   /**
    * Draws the text four times in the outline colour, one pixel left, right, up and down, then
    * once in the main colour on top; the main colour and the font stay set on the Graphics
    * afterwards.
    */
   private static void drawOutlinedText(Graphics graphics, Font font, String text, int x, int y, int anchor, int outline, int outlineColor, int color) {
      graphics.setColor(outlineColor);
      graphics.setFont(font);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }

   /**
    * Package-level static accessors that let other classes in the package read and change this
    * screen's private pay and battle state.
    */
   static int getPayIndex(GameScreen screen) {
      return screen.payIndex;
   }

   static SmsSender getSmsSender(GameScreen screen) {
      return screen.smsSender;
   }

   /**
    * Post-increment: returns the current message number and then advances it, so 1 is returned and
    * the field becomes 2.
    */
   static int nextSmsIndex(GameScreen screen) {
      return screen.smsIndex++;
   }

   static String[] getPayTexts(GameScreen screen) {
      return screen.payTexts;
   }

   static int[] getPayCounts(GameScreen screen) {
      return screen.payCounts;
   }

   static void setPayText(GameScreen screen, String text, int[] bounds) {
      screen.wrapLines(text, bounds);
   }

   static boolean setPaySent(GameScreen screen, boolean sent) {
      screen.paySent = true;
      return true;
   }

   static int setScreenState(GameScreen screen, int state) {
      screen.screenState = state;
      return state;
   }

   static int setSmsIndex(GameScreen screen, int index) {
      screen.smsIndex = 1;
      return 1;
   }

   static boolean setPaySending(GameScreen screen, boolean sending) {
      screen.paySending = false;
      return false;
   }

   static int setHealth(GameScreen screen, int health) {
      screen.health = health;
      return health;
   }

   static int getPlaneType(GameScreen screen) {
      return screen.planeType;
   }

   static int setPhase(GameScreen screen, int phase) {
      screen.phase = phase;
      return phase;
   }

   static Sprite getPlayer(GameScreen screen) {
      return screen.player;
   }

   static boolean setClosingDialogActive(GameScreen screen, boolean active) {
      screen.closingDialogActive = false;
      return false;
   }

   static int addBonusPoints(GameScreen screen, int amount) {
      return screen.points += 2000;
   }

   static int getPoints(GameScreen screen) {
      return screen.points;
   }
}

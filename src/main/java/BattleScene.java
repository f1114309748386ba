/*
 * Runs a scripted tutorial battle. A step counter walks the player through four movement checks,
 * three pickup demonstrations and a screen-clearing bomb, then hands off to the main game through
 * a loading screen. Each onUpdate tick loads any queued wave, moves enemies, moves and fires the
 * player's plane, resolves bullets and pickups and drifts a cloud; while a bomb is active it only
 * runs the missile sweep. onPaint draws the scrolling background and every layer above it, and
 * onKeyUp advances the step when a key is released. Setting dialogLines to null makes the next
 * update rewrap tutorialTexts[step] for the dialog box, and waves arrive as strings placed in
 * pendingStageConfig, which loadStage consumes once.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.sms.SmsSender;

/**
 * The playfield is a fixed 240 by 320 area. Clips, clamps and off-screen tests all use these
 * literals. The placement arithmetic for the flames and the missile image treats a sprite's X and
 * Y as its centre.
 */
public final class BattleScene extends BaseScreen {
   /**
    * One text per tutorial step, indexed by step. The wrapper in onUpdate also breaks a text into
    * paragraphs at each '#'.
    */
   private String[] tutorialTexts;
   /**
    * Indexes tutorialTexts and selects the branch in onKeyUp. Steps 1 to 4 judge a movement key, 5
    * is shown after a wrong key, 7 to 9 wait for a pickup and 10 waits for the bomb. Only onKeyUp
    * and updatePickups change it.
    */
   private int step;
   /**
    * The step that step 5 returns to once its text is confirmed. It is set alongside each step
    * change.
    */
   private int previousStep;
   /**
    * Bomb count drawn in the HUD. Collecting a type 2 pickup raises it.
    */
   private int bombs;
   /**
    * Ranges from 1 to 3. It selects the airship art, the flame art and offsets, the bullet layout,
    * and the row used from GameConfig.airshipParams and airshipSpeeds.
    */
   private int planeType;
   /**
    * Background scroll position. onPaint keeps it above minus backgroundHeight and no greater than
    * 0.
    */
   private int scrollOffset;
   private String backgroundPath;
   /**
    * Vector of Enemy[] groups. A slot is set to null once its enemy is inactive and has no bullets
    * left, and the whole group is removed when every slot is null.
    */
   private Vector enemyGroups;
   private Sprite player;
   /**
    * Vector of Sprite[] volleys, one per shot fired. A volley is removed once none of its bullets
    * is active.
    */
   private Vector bulletGroups;
   /**
    * Wave string waiting for loadStage. loadStage clears it on the next update, whether or not it
    * parses.
    */
   private String pendingStageConfig;
   private int score;
   /**
    * 0 when level, 1 while a left-move key is held and 2 while a right-move key is held. It picks
    * the player frame and which engine flames are drawn.
    */
   private int playerFrame;
   /**
    * Current hit points. The maximum is airshipParams[planeType - 1][0], which the HUD bar and the
    * health pickup both use.
    */
   private int health;
   /**
    * Counts updates since the last volley; fireBullets compares it with the plane's fire interval.
    */
   private int fireCooldown;
   /**
    * Extra guns. Each type 3 pickup adds one level, and each hit taken while it is above 0 removes
    * a level instead of costing health.
    */
   private int powerLevel;
   /**
    * Animating bursts. Bursts from destroyed enemies carry {dropType} as user data and become
    * pickups when they finish. While a bomb runs, its looping explosions also live here.
    */
   private Vector dropSprites;
   /**
    * Falling pickup sprites whose user data is the one-element {type} array copied from the burst.
    */
   private Vector pickups;
   /**
    * Short hit effects, each removed when its animation ends.
    */
   private Vector effects;
   /**
    * True from the bomb key until every missile is above the top edge. While true, normal updates
    * are frozen.
    */
   private boolean bombActive;
   /**
    * Set when the bomb fires so that updateBullets stops requeuing the step 10 wave.
    */
   private boolean bombUsed;
   /**
    * Stays 0 until the first paint reads the background image's size.
    */
   private int backgroundHeight;
   private int backgroundWidth;
   private int cloudX;
   private int cloudY;
   /**
    * When true, the next update places the cloud at a fresh random column above the screen.
    */
   private boolean cloudReset;
   private Random random;
   /**
    * Five bomb missiles. updateMissiles creates them on first use and clears them when the bomb
    * ends.
    */
   private Sprite[] missiles;
   private Font font;
   /**
    * Wrapped lines of the current tutorial text. Null means onUpdate must rebuild them.
    */
   private String[] dialogLines;
   /**
    * Two engine flames. Element 0 uses offset rows 0 and 2, and element 1 uses rows 1 and 3 of the
    * plane's fireOffsets table.
    */
   private Sprite[] flameSprites;
   /**
    * Becomes 1 once health reaches 0. It freezes the tilt frame and stops loadStage from
    * retargeting existing enemies.
    */
   private int gameOver;
   /**
    * True while the plane flies up from the bottom edge at the start.
    */
   private boolean scrollingIn;
   /**
    * Whether the dialog box is shown. While true, movement input and tilt are ignored and the
    * movement checks wait for a confirm key.
    */
   private boolean dialogShowing;
   private int tick;
   private boolean pauseRequested;
   /**
    * Waves for stageIndex 0 to 3. Each is a leading number followed by comma-separated groups of
    * seven ':' fields, in the order loadStage reads them.
    */
   private String[] stageConfigs;
   /**
    * Bomb flash state. flashFrame 1 paints a white frame, and flashCount limits how many white
    * frames appear.
    */
   private int flashFrame;
   private int flashCount;
   /**
    * Which stageConfigs entry is queued next. It advances together with step each time a pickup is
    * collected in steps 7 to 9.
    */
   private int stageIndex;

   public BattleScene() {
      this.tutorialTexts = new String[]{"欢迎来到教学关,我叫豆豆,下面我将为你讲解怎么操作。", "按数字键8或下方向键向左飞行。", "按数字键2或上方向键向右飞行。", "按数字键4或左方向键向上飞行。", "按数字键6或右方向键向下飞行。", "操作有误，请重新操作，这个很重要！", "刚刚的表现很好！现在我们进入实战演练。", "攻击敌机有几率掉落回复血量的道具。获得后可以增加血量。", "攻击敌机也有几率掉落增强攻击力的道具。获得后增加发射子弹数。", "攻击敌机还有几率掉落必杀道具。获得后增加必杀次数。", "子弹过于密集而无法躲避时，这时候我们就可以使用必杀技能。使用数字键5使用必杀。", "好了，你已经掌握了战斗技巧了，马上去试一下吧。", "操作有误，请重新操作，这个很重要！"};
      this.step = 0;
      this.previousStep = 0;
      this.bombs = 0;
      this.planeType = 1;
      this.scrollOffset = 0;
      this.backgroundPath = "";
      this.enemyGroups = new Vector();
      this.player = new Sprite();
      this.bulletGroups = new Vector();
      this.pendingStageConfig = null;
      this.score = 0;
      this.playerFrame = 0;
      // Starts at full health for the default plane type 1. onInit may replace both the type and
      // the health.
      this.health = GameConfig.airshipParams[this.planeType - 1][0];
      this.fireCooldown = 1;
      this.powerLevel = 0;
      this.dropSprites = new Vector();
      this.pickups = new Vector();
      this.effects = new Vector();
      this.bombActive = false;
      this.bombUsed = false;
      this.backgroundHeight = 0;
      this.backgroundWidth = 0;
      this.cloudReset = true;
      this.random = new Random();
      this.missiles = null;
      // The same small system font measures the wrap width in onUpdate and draws the text in
      // drawDialog, so the line lengths fit the box.
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.dialogLines = null;
      this.flameSprites = null;
      this.gameOver = 0;
      this.scrollingIn = true;
      this.dialogShowing = false;
      this.tick = 0;
      this.pauseRequested = false;
      // The first entry reads as type 1, formation 1, column 3, row 0, shoot mode 2, count 1, drop
      // type 1. That is a single enemy at X 78, Y 0 that leaves a health pickup when destroyed.
      // The last entry is eight single enemies of type 3 in columns 1 to 7 that drop nothing.
      this.stageConfigs = new String[]{"100,1:1:3:0:2:1:1", "100,2:1:6:0:2:1:3", "100,3:1:2:0:2:1:2", "100,3:1:1:0:1:1:0,3:1:2:0:1:1:0,3:1:3:0:1:1:0,3:1:4:0:1:1:0,3:1:5:0:1:1:0,3:1:6:0:1:1:0,3:1:7:0:1:1:0,3:1:7:0:1:1:0"};
      this.flashFrame = 0;
      this.flashCount = 0;
      this.stageIndex = 0;
   }

   /**
    * Takes the plane type from element 1 of an int[] attachment of length 2, then builds the
    * matching player sprite and flames.
    */
   protected final void onInit() {
      int[] attachment;
      // With any other attachment length, planeType stays 1 and health keeps its constructor
      // value.
      if ((attachment = (int[])this.getAttachment()).length == 2) {
         this.planeType = attachment[1];
         this.health = GameConfig.airshipParams[this.planeType - 1][0];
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

      // The tutorial uses the same background for every plane.
      this.backgroundPath = "/back1.png";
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

      // Uses a 30 by 30 hitbox. The plane starts centred on the bottom edge, and onUpdate flies it
      // up to Y 240.
      this.player.setHitbox(new int[]{0, 0, 30, 30});
      this.player.setX(120);
      this.player.setY(320);
      // Plane 2 has its own flame art, while planes 1 and 3 share one set.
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

   /**
    * Draws only in state 2. Layers go from back to front: background, cloud, enemies and their
    * shots, player bullets, plane and flames, bomb missiles, bursts, pickups, dialog and HUD.
    */
   protected final void onPaint(Graphics g) {
      switch(this.getState()) {
      case 2:
         BaseScreen.fillBackground(g, 0);
         g.setClip(0, 0, 240, 320);
         // Scrolling advances here by 2 pixels per painted frame, so its speed follows the repaint
         // rate rather than onUpdate.
         this.scrollOffset += 2;
         // The background size is read on the first frame and cached for every later frame.
         if (this.backgroundHeight == 0) {
            System.out.println("backScreenPicName:" + this.backgroundPath);
            this.backgroundHeight = this.getImage(this.backgroundPath).getHeight();
            this.backgroundWidth = this.getImage(this.backgroundPath).getWidth();
         }

         // Wraps the offset back by a full image height. Starting from 0, the first frame gives 2
         // and then 2 - backgroundHeight, so the value always lies above minus the height and at
         // or below 0.
         if (this.scrollOffset > 0) {
            this.scrollOffset -= this.backgroundHeight;
         }

         // When the visible tail of the image is shorter than the screen, the tail is drawn at the
         // top and the image's top fills the rest. For a height of 480 and an offset of -300, rows
         // 300 to 479 go to Y 0 to 179 and rows 0 to 139 go to Y 180 onward. Anchor 20 is
         // top-left.
         int offset = this.scrollOffset;
         if (this.bombActive) {
            // while the bomb is active, every other frame flashes white for the first few frames
            if (this.flashFrame == 0) {
               // After the bomb resets flashCount to 0, frames run white, background, white,
               // background. Once flashCount reaches 2 the background is always drawn.
               if (this.flashCount < 2) {
                  this.flashCount++;
                  this.flashFrame = 1;
               } else {
                  this.flashFrame = 0;
               }
            } else {
               this.flashFrame = 0;
            }

            if (this.flashFrame == 0) {
               if (this.backgroundHeight + offset < 320) {
                  g.drawRegion(this.getImage(this.backgroundPath), 0, -offset, this.backgroundWidth, this.backgroundHeight + offset, 0, 0, 0, 20);
                  g.drawRegion(this.getImage(this.backgroundPath), 0, 0, this.backgroundWidth, 320 - (this.backgroundHeight + offset), 0, 0, this.backgroundHeight + offset, 20);
               } else {
                  g.drawRegion(this.getImage(this.backgroundPath), 0, -offset, this.backgroundWidth, 320, 0, 0, 0, 20);
               }
            } else {
               g.setColor(16777215);
               g.fillRect(0, 0, 240, 320);
            }
         } else if (this.backgroundHeight + offset < 320) {
            g.drawRegion(this.getImage(this.backgroundPath), 0, -offset, this.backgroundWidth, this.backgroundHeight + offset, 0, 0, 0, 20);
            g.drawRegion(this.getImage(this.backgroundPath), 0, 0, this.backgroundWidth, 320 - (this.backgroundHeight + offset), 0, 0, this.backgroundHeight + offset, 20);
         } else {
            g.drawRegion(this.getImage(this.backgroundPath), 0, -offset, this.backgroundWidth, 320, 0, 0, 0, 20);
         }

         g.setClip(0, 0, 240, 320);
         this.drawImage(g, this.getImage("/yun.png"), this.cloudX, this.cloudY, 20);
         this.drawEnemies(g);
         this.drawBullets(g);
         // Tilt is recalculated only while the game is running. The frame is reset to level first,
         // and tilt applies only after step 0 with the dialog hidden. After game over, the last
         // frame is kept.
         if (this.gameOver == 0) {
            this.playerFrame = 0;
            if (!this.dialogShowing && this.step > 0) {
               // Left keys are checked first, so holding both directions shows the left tilt.
               if (this.isKeyHeld(102) || this.isKeyHeld(-3)) {
                  this.playerFrame = 1;
               } else if (this.isKeyHeld(104) || this.isKeyHeld(-4)) {
                  this.playerFrame = 2;
               }
            }
         }

         this.player.drawAt(this, g, this.playerFrame);
         int[][] sizes = null;
         // Each plane's offset table gives rows 0 and 1 for the two engines when level, row 2 for
         // engine 0 when tilted left, and row 3 for engine 1 when tilted right.
         switch(this.planeType) {
         case 1:
            sizes = GameConfig.fireOffsets1;
            break;
         case 2:
            sizes = GameConfig.fireOffsets2;
            break;
         case 3:
            sizes = GameConfig.fireOffsets3;
            break;
         default:
            break;
         }

         if (sizes != null) {
            switch(this.playerFrame) {
            case 0:
               // Player X minus half its width is the plane's left edge. Adding the table offset
               // and half the flame width gives the flame's centre. For example, a plane at 120
               // that is 40 wide, an offset of 10 and a flame 6 wide give 120 - 20 + 10 + 3 = 113.
               this.flameSprites[0].setX(this.player.getX() - this.player.getWidth(this) / 2 + sizes[0][0] + this.flameSprites[0].getWidth(this) / 2);
               this.flameSprites[1].setX(this.player.getX() - this.player.getWidth(this) / 2 + sizes[1][0] + this.flameSprites[1].getWidth(this) / 2);
               this.flameSprites[0].setY(this.player.getY() - this.player.getHeight(this) / 2 + sizes[0][1] + this.flameSprites[0].getHeight(this) / 2);
               this.flameSprites[1].setY(this.player.getY() - this.player.getHeight(this) / 2 + sizes[1][1] + this.flameSprites[1].getHeight(this) / 2);
               this.flameSprites[0].draw(this, g);
               this.flameSprites[1].draw(this, g);
               break;
            // A tilted frame shows only one engine's flame.
            case 1:
               this.flameSprites[0].setX(this.player.getX() - this.player.getWidth(this) / 2 + sizes[2][0] + this.flameSprites[0].getWidth(this) / 2);
               this.flameSprites[0].setY(this.player.getY() - this.player.getHeight(this) / 2 + sizes[2][1] + this.flameSprites[0].getHeight(this) / 2);
               this.flameSprites[0].draw(this, g);
               break;
            case 2:
               this.flameSprites[1].setX(this.player.getX() - this.player.getWidth(this) / 2 + sizes[3][0] + this.flameSprites[1].getWidth(this) / 2);
               this.flameSprites[1].setY(this.player.getY() - this.player.getHeight(this) / 2 + sizes[3][1] + this.flameSprites[1].getHeight(this) / 2);
               this.flameSprites[1].draw(this, g);
               break;
            default:
               break;
            }
         }

         // The missiles and the looping bomb explosions are drawn only while the bomb runs.
         if (this.bombActive) {
            this.drawMissiles(g);
         }

         this.drawDrops(g);
         this.drawPickups(g);
         if (this.dialogShowing) {
            this.drawDialog(g);
         }

         this.drawHud(g);
         break;
      default:
         break;
      }

   }

   /**
    * Advances one tick in state 2; state 1 does nothing.
    */
   protected final void onUpdate() {
      switch(this.getState()) {
      case 1:
         return;
      case 2:
         // Intro flight. The plane rises at its own speed, stops at Y 240 and opens the first
         // dialog.
         if (this.scrollingIn) {
            int y = this.player.getY();
            this.player.setY(y - GameConfig.airshipSpeeds[this.planeType - 1]);
            if (this.player.getY() < 240) {
               this.player.setY(240);
               this.scrollingIn = false;
               this.dialogShowing = true;
            }
         }

         // Runs once after each text change, because every key handler that changes the text also
         // clears dialogLines.
         if (this.dialogShowing && this.dialogLines == null) {
            // split the tutorial text at '#' and wrap it to the dialog width
            String text = this.tutorialTexts[this.step];
            int[] bounds = GameConfig.pauseBounds;
            char[] sample = "御".toCharArray();
            int charWidth = this.font.charsWidth(sample, 0, sample.length);
            // Characters per line come from the dialog width divided by the width of one wide
            // character. A width of 200 with a 12-pixel character gives 16.
            int lineLength = bounds[2] / charWidth;
            String separator = "#";
            Vector paragraphs = new Vector();
            String rest;
            // Each pass keeps the text before the next '#' and continues with the rest. A text
            // without '#' becomes one paragraph, added after the loop.
            for(rest = text; rest.indexOf(separator) >= 0; rest = rest.substring(rest.indexOf(separator) + 1)) {
               paragraphs.addElement(rest.substring(0, rest.indexOf(separator)));
            }

            paragraphs.addElement(rest);
            String[] parts = null;
            if (paragraphs.size() > 0) {
               parts = new String[paragraphs.size()];

               for(int i = 0; i < paragraphs.size(); ++i) {
                  parts[i] = (String)paragraphs.elementAt(i);
               }
            }

            paragraphs.removeAllElements();
            Vector lines = new Vector();

            for(int i = 0; i < parts.length; ++i) {
               // Cuts each paragraph into pieces of lineLength characters. At 16 per line, 30
               // characters become 16 then 14, and exactly 16 characters become a single line.
               while(parts[i].length() > 0) {
                  if (parts[i].length() < lineLength) {
                     lines.addElement(parts[i]);
                     parts[i] = "";
                  } else {
                     lines.addElement(parts[i].substring(0, lineLength));
                     parts[i] = parts[i].substring(lineLength);
                  }
               }
            }

            this.dialogLines = new String[lines.size()];
            System.out.println("=============================================");

            for(int i = 0; i < this.dialogLines.length; ++i) {
               this.dialogLines[i] = (String)lines.elementAt(i);
               System.out.println(this.dialogLines[i]);
            }

            System.out.println("=============================================");
            lines.removeAllElements();
         }

         // This is the only place the game-over flag is set. Bullet hits can bring health to 0,
         // but contact damage stops at 10.
         if (this.health <= 0) {
            this.gameOver = 1;
         }

         // While the bomb runs, everything except the missile sweep is frozen, including player
         // movement and firing.
         if (!this.bombActive) {
            // Order matters here. A wave queued during the previous tick spawns before enemies
            // move, and the plane moves before this tick's volley is placed at its position.
            this.loadStage();
            this.updateEnemies();
            this.handlePlayerInput();
            // No shooting during the welcome step.
            if (this.step > 0) {
               this.fireBullets();
            }

            this.updateBullets();
            if (this.pickups.size() > 0) {
               this.updatePickups();
            }

            // The cloud drifts down 8 pixels per update and respawns above the screen once it
            // passes the bottom. Its new X runs from 0 to one less than 240 minus the cloud's
            // width.
            if (this.cloudReset) {
               this.cloudX = Math.abs(this.random.nextInt() % (240 - this.getImage("/yun.png").getWidth()));
               this.cloudY = -this.getImage("/yun.png").getHeight();
               this.cloudReset = false;
            } else {
               this.cloudY += 8;
               if (this.cloudY > 320) {
                  this.cloudReset = true;
               }
            }
         } else {
            this.updateMissiles();
         }
         break;
      default:
         break;
      }

   }

   /**
    * Presses go straight to the base screen. Tutorial decisions are made on release in onKeyUp,
    * while movement polls held keys.
    */
   protected final void onKeyDown(int key) {
      super.onKeyDown(key);
   }

   /**
    * Runs the tutorial state machine on key release, with keys -5 and 103 acting as confirm. In
    * the movement checks, the first release after the dialog closes is judged, so holding a
    * direction moves the plane and letting go completes the check.
    */
   protected final void onKeyUp(int key) {
      super.onKeyUp(key);
      switch(this.step) {
      // Confirming the welcome text moves to the first movement check. The dialog stays up and
      // shows the new text.
      case 0:
         switch(key) {
         case -5:
         case 103:
            this.step = 1;
            this.previousStep = 0;
            this.dialogLines = null;
            break;
         default:
            break;
         }

         return;
      case 1:
         // With the dialog hidden, this release is the attempt. Keys 102 and -3, which move the
         // plane left in handlePlayerInput, pass. Any other key shows step 5 and records step 1 to
         // return to.
         if (!this.dialogShowing) {
            if (key != 102 && key != -3) {
               this.step = 5;
               this.previousStep = 1;
               this.dialogLines = null;
               this.dialogShowing = true;
            } else {
               // Success re-centres the plane at (120, 240) and shows the next instruction.
               this.step = 2;
               this.previousStep = 1;
               this.dialogLines = null;
               this.dialogShowing = true;
               this.player.setX(120);
               this.player.setY(240);
            }

            return;
         }

         // While the dialog is up, only a confirm key closes it and lets the attempt begin.
         switch(key) {
         case -5:
         case 103:
            this.dialogShowing = false;
            break;
         default:
            break;
         }

         return;
      case 2:
         if (!this.dialogShowing) {
            // Step 2 accepts the right-move keys 104 and -4.
            if (key != 104 && key != -4) {
               this.step = 5;
               this.previousStep = 2;
               this.dialogLines = null;
               this.dialogShowing = true;
            } else {
               this.step = 3;
               this.previousStep = 2;
               this.dialogLines = null;
               this.dialogShowing = true;
               this.player.setX(120);
               this.player.setY(240);
            }

            return;
         }

         switch(key) {
         case -5:
         case 103:
            this.dialogShowing = false;
            break;
         default:
            break;
         }

         return;
      case 3:
         if (!this.dialogShowing) {
            // Step 3 accepts the up-move keys 116 and -1, which lower Y in handlePlayerInput.
            if (key != 116 && key != -1) {
               this.step = 5;
               this.previousStep = 3;
               this.dialogLines = null;
               this.dialogShowing = true;
            } else {
               this.step = 4;
               this.previousStep = 3;
               this.dialogLines = null;
               this.dialogShowing = true;
               this.player.setX(120);
               this.player.setY(240);
            }

            return;
         }

         switch(key) {
         case -5:
         case 103:
            this.dialogShowing = false;
            break;
         default:
            break;
         }

         return;
      case 4:
         if (!this.dialogShowing) {
            // Step 4 accepts the down-move keys 98 and -2.
            if (key != 98 && key != -2) {
               this.step = 5;
               this.previousStep = 4;
               this.dialogLines = null;
               this.dialogShowing = true;
            } else {
               this.step = 6;
               // Here previousStep becomes 6 rather than 4, so a later step 5 would return to step
               // 6.
               this.previousStep = 6;
               this.dialogLines = null;
               this.dialogShowing = true;
               this.player.setX(120);
               this.player.setY(240);
            }

            return;
         }

         switch(key) {
         case -5:
         case 103:
            this.dialogShowing = false;
            break;
         default:
            break;
         }

         return;
      // Confirming step 5 returns to the step that failed. It shows that step's text again and
      // re-centres the plane.
      case 5:
         switch(key) {
         case -5:
         case 103:
            this.step = this.previousStep;
            this.dialogShowing = true;
            this.dialogLines = null;
            this.player.setX(120);
            this.player.setY(240);
            break;
         default:
            break;
         }

         return;
      // Confirming here moves to the first pickup demo.
      case 6:
         switch(key) {
         case -5:
         case 103:
            this.step = 7;
            this.previousStep = 7;
            this.dialogLines = null;
            this.dialogShowing = true;
            this.player.setX(120);
            this.player.setY(240);
            break;
         default:
            break;
         }

         return;
      // A confirm in a pickup demo closes the dialog and, if the field holds no enemies or
      // pickups, queues the wave for stageIndex. The step itself only advances when updatePickups
      // sees a pickup collected.
      case 7:
      case 8:
      case 9:
         switch(key) {
         case -5:
         case 103:
            this.dialogShowing = false;
            System.out.println("9999999999:" + this.enemyGroups.size() + "," + this.pickups.size());
            if (this.enemyGroups.size() == 0 && this.pickups.size() == 0) {
               System.out.println("999999999999999999" + this.stageIndex);
               this.pendingStageConfig = this.stageConfigs[this.stageIndex];
            }
            break;
         default:
            break;
         }

         return;
      // Step 10 first needs its dialog closed, which queues the last wave when the field is empty.
      // A confirm after that fires the bomb.
      case 10:
         if (this.dialogShowing) {
            switch(key) {
            case -5:
            case 103:
               this.dialogShowing = false;
               if (this.enemyGroups.size() == 0 && this.pickups.size() == 0) {
                  this.pendingStageConfig = this.stageConfigs[this.stageIndex];
               }
               break;
            default:
               break;
            }

            return;
         }

         // Further confirms are ignored while a bomb is already running.
         if (!this.bombActive) {
            switch(key) {
            case -5:
            case 103:
               // Resets the flash so onPaint shows two white frames. It also sets bombUsed so
               // updateBullets no longer requeues this wave.
               this.flashCount = 0;
               this.bombUsed = true;
               this.bombActive = true;

               // Seeds ten explosions on a coarse grid. |r % 6| + 1 is 1 to 6, giving X from 48 to
               // 288 and Y from 64 to 384 in steps of one fifth of the screen.
               for(int i = 0; i < 10; ++i) {
                  Sprite explosion = new Sprite(GameConfig.bossBombFrames);
                  explosion.setX((Math.abs(this.random.nextInt() % 6) + 1) * 240 / 5);
                  explosion.setY((Math.abs(this.random.nextInt() % 6) + 1) * 320 / 5);
                  this.dropSprites.addElement(explosion);
               }

               // Every enemy group, along with the bullet patterns it owns, is discarded
               // immediately.
               this.enemyGroups.removeAllElements();
               this.step = 11;
               this.previousStep = 11;
               this.dialogLines = null;
               this.dialogShowing = true;
               this.player.setX(120);
               this.player.setY(240);
               break;
            default:
               break;
            }

            return;
         }
         break;
      // Confirming the final text starts the main game. It selects music track 1, then shows a
      // loading screen that loads the frames for the stored curr_gate level and this plane before
      // GameScreen.
      case 11:
         switch(key) {
         case -5:
         case 103: {
            GameScreen nextScreen = new GameScreen(this.planeType);
            GameConfig.musicTrack = 1;
            if (GameConfig.musicOn) {
               GameCanvas.sound.selectTrack(GameConfig.musicTrack);
               GameCanvas.sound.startPlayback();
            }

            LoadingScreen loading = new LoadingScreen();
            loading.setNext(nextScreen);
            loading.setTag(new int[]{12});
            // Integer.parseInt throws NumberFormatException if the first stored curr_gate value is
            // not a decimal number.
            loading.setPendingPaths(SmsSender.loadLevelFrames(Integer.parseInt(Portal.state.readValues("curr_gate")[0]), this.planeType));
            GameCanvas.setScreen(loading, null, true);
            return;
         }
         default:
            return;
         }
      default:
         break;
      }

   }

   /**
    * Draws the dialog backdrop and portrait, then the wrapped lines inside GameConfig.pauseBounds.
    */
   private void drawDialog(Graphics g) {
      g.setClip(0, 0, 240, 320);
      String headPath = "/persona1head.png";
      this.drawImage(g, this.getImage("/dialog.png"), 0, GameConfig.pauseBounds[1] - 5, 20);
      this.drawImage(g, this.getImage(headPath), GameConfig.headPosition[0], GameConfig.headPosition[1], 20);
      if (this.dialogLines != null) {
         int linesPerPage = GameConfig.pauseBounds[3] / this.font.getHeight();
         int firstLine = 0;

         for(int line = firstLine; line < firstLine + linesPerPage && line < this.dialogLines.length; ++line) {
            String text = this.dialogLines[line];
            int x = GameConfig.pauseBounds[0];
            // Since line stays below linesPerPage, line % linesPerPage equals line, and each row
            // sits one font height below the last.
            int y = GameConfig.pauseBounds[1] + line % linesPerPage * this.font.getHeight();
            // outlined text: draw the outline colour offset in four directions, then the text on top
            g.setColor(1472742);
            g.setFont(this.font);
            g.drawString(text, x - 1, y, 20);
            g.drawString(text, x + 1, y, 20);
            g.drawString(text, x, y - 1, 20);
            g.drawString(text, x, y + 1, 20);
            g.setColor(9633782);
            g.drawString(text, x, y, 20);
         }
      }

   }

   /**
    * Draws each missile as its burst sprite with the missile image centred above it. Anchor 3
    * centres the image both horizontally and vertically, and the two overlap by 3 pixels.
    */
   private void drawMissiles(Graphics g) {
      g.setClip(0, 0, 240, 320);
      int missileHeight = this.getImage("/daodan.png").getHeight();

      for(int i = 0; this.missiles != null && i < this.missiles.length; ++i) {
         this.missiles[i].draw(this, g);
         this.drawImage(g, this.getImage("/daodan.png"), this.missiles[i].getX(), this.missiles[i].getY() - missileHeight / 2 - this.missiles[i].getHeight(this) / 2 + 3, 3);
      }

      if (this.bombActive) {
         g.setClip(0, 0, 240, 320);

         // Bomb explosions loop. Each one that finishes is moved to a new random grid point and
         // restarted, so they last until updateMissiles clears dropSprites.
         for(int i = 0; this.dropSprites != null && i < this.dropSprites.size(); ++i) {
            Sprite explosion;
            if ((explosion = (Sprite)this.dropSprites.elementAt(i)).animate(this, g)) {
               explosion.setX((Math.abs(this.random.nextInt() % 6) + 1) * 240 / 5);
               explosion.setY((Math.abs(this.random.nextInt() % 6) + 1) * 320 / 5);
               explosion.reset();
            }
         }
      }

   }

   /**
    * Draws active pickups only. Falling and collection happen in updatePickups.
    */
   private void drawPickups(Graphics g) {
      g.setClip(0, 0, 240, 320);

      for(int i = 0; i < this.pickups.size(); ++i) {
         Sprite pickup;
         if ((pickup = (Sprite)this.pickups.elementAt(i)) != null && pickup.isActive()) {
            pickup.draw(this, g);
         }
      }

   }

   /**
    * Animates every burst and removes each one when its animation ends. The index advances only
    * when nothing was removed, because removal shifts later elements down.
    */
   private void drawDrops(Graphics g) {
      g.setClip(0, 0, 240, 320);
      int index = 0;

      while(index < this.dropSprites.size()) {
         Sprite drop;
         if ((drop = (Sprite)this.dropSprites.elementAt(index)) == null) {
            this.dropSprites.removeElement(drop);
         } else if (drop.animate(this, g)) {
            // a finished burst may leave a pickup of the type stored in its user data
            this.dropSprites.removeElement(drop);
            Object data;
            if ((data = drop.getUserData()) != null) {
               // Type 1 makes a health pickup, 2 a bomb pickup and 3 a power pickup, as applied in
               // updatePickups. Type 0 or any other value leaves nothing.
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
                  pickup.setX(drop.getX());
                  pickup.setY(drop.getY());
                  // propHitBoxes is indexed by type - 1, which is valid here because only types 1
                  // to 3 create a pickup.
                  pickup.setHitbox(GameConfig.propHitBoxes[type - 1]);
                  // The same {type} array travels with the pickup, so updatePickups can tell which
                  // reward to give.
                  pickup.setUserData(drop.getUserData());
                  this.pickups.addElement(pickup);
               }
            }
         } else {
            ++index;
         }
      }

   }

   /**
    * Draws active player bullets according to the kind stored in their user data. Kinds 1, 2 and 4
    * use their normal animation. Kinds 3 and 5 are drawn on frame 4, although they share art with
    * kinds 2 and 4.
    */
   private void drawBullets(Graphics g) {
      g.setClip(0, 0, 240, 320);

      for(int i = 0; i < this.bulletGroups.size(); ++i) {
         Sprite[] bullets;
         if ((bullets = (Sprite[])this.bulletGroups.elementAt(i)) != null) {
            for(int j = 0; j < bullets.length; ++j) {
               if (bullets[j] != null && bullets[j].isActive()) {
                  switch(((int[])bullets[j].getUserData())[0]) {
                  case 1:
                  case 2:
                  case 4:
                     bullets[j].draw(this, g);
                     break;
                  case 3:
                  case 5:
                     bullets[j].drawFrame(this, g, 4);
                     break;
                  default:
                     break;
                  }
               }
            }
         }
      }

   }

   private void drawHud(Graphics g) {
      g.setClip(0, 0, 240, 320);
      this.drawImage(g, this.getImage("/top.png"), 0, 0, 20);
      // The health bar is clipped to a width in proportion to health. A 120-pixel bar at health 40
      // out of a maximum of 100 shows 48 pixels.
      int barWidth = this.health * this.getImage("/xue.png").getWidth() / GameConfig.airshipParams[this.planeType - 1][0];
      g.setClip(GameConfig.hudBounds[0][0], GameConfig.hudBounds[0][1], barWidth, GameConfig.hudBounds[0][3]);
      this.drawImage(g, this.getImage("/xue.png"), GameConfig.hudBounds[0][0], GameConfig.hudBounds[0][1], 20);
      String countText = String.valueOf(this.bombs);
      // Centring estimates each digit at one tenth of the digit strip's width. The digits are then
      // placed at their real widths from digitColumns.
      int textWidth = this.getImage("/num2.png").getWidth() / 10 * countText.length();
      int digitHeight = this.getImage("/num2.png").getHeight();
      int x = GameConfig.hudBounds[1][0] + (GameConfig.hudBounds[1][2] - textWidth) / 2;
      int y = GameConfig.hudBounds[1][1] + (GameConfig.hudBounds[1][3] - digitHeight) / 2;

      for(int i = 0; i < countText.length(); ++i) {
         // Each digit is cut from the strip by clipping to its column range and shifting the image
         // left by that column's start, then X moves on by the digit's width.
         int digit = Integer.parseInt(countText.substring(i, i + 1));
         g.setClip(x, y, GameConfig.digitColumns[digit][1] - GameConfig.digitColumns[digit][0], digitHeight);
         this.drawImage(g, this.getImage("/num2.png"), x - GameConfig.digitColumns[digit][0], y, 20);
         x += GameConfig.digitColumns[digit][1] - GameConfig.digitColumns[digit][0];
      }

      // The score uses the same digit strip and method, centred in the third HUD box.
      String scoreText = String.valueOf(this.score);
      int scoreWidth = this.getImage("/num2.png").getWidth() / 10 * scoreText.length();
      int scoreHeight = this.getImage("/num2.png").getHeight();
      int scoreX = GameConfig.hudBounds[2][0] + (GameConfig.hudBounds[2][2] - scoreWidth) / 2;
      int scoreY = GameConfig.hudBounds[2][1] + (GameConfig.hudBounds[2][3] - scoreHeight) / 2;

      for(int i = 0; i < scoreText.length(); ++i) {
         int digit = Integer.parseInt(scoreText.substring(i, i + 1));
         g.setClip(scoreX, scoreY, GameConfig.digitColumns[digit][1] - GameConfig.digitColumns[digit][0], scoreHeight);
         this.drawImage(g, this.getImage("/num2.png"), scoreX - GameConfig.digitColumns[digit][0], scoreY, 20);
         scoreX += GameConfig.digitColumns[digit][1] - GameConfig.digitColumns[digit][0];
      }

   }

   /**
    * Draws active enemies and the bullet patterns of every enemy still in a group, so shots stay
    * visible after their shooter is destroyed. It then plays hit effects and retires the finished
    * ones.
    */
   private void drawEnemies(Graphics g) {
      for(int i = 0; i < this.enemyGroups.size(); ++i) {
         Enemy[] group = (Enemy[])this.enemyGroups.elementAt(i);

         for(int j = 0; group != null && j < group.length; ++j) {
            if (group[j] != null) {
               if (group[j].isActive()) {
                  group[j].draw(this, g);
               }

               BulletPattern[] patterns = group[j].getBullets();

               for(int k = 0; patterns != null && k < patterns.length; ++k) {
                  patterns[k].draw(this, g);
               }
            }
         }
      }

      // Effects are removed in place, so the index advances only when an effect is kept.
      int index = 0;

      while(index < this.effects.size()) {
         Sprite effect = (Sprite)this.effects.elementAt(index);
         if (effect.animate(this, g)) {
            this.effects.removeElementAt(index);
         } else {
            ++index;
         }
      }

   }

   /**
    * Applies any pickup the plane touches and lets the rest fall.
    */
   private void updatePickups() {
      if (this.pickups.size() > 0) {
         int index = 0;

         while(index < this.pickups.size()) {
            Sprite pickup;
            if ((pickup = (Sprite)this.pickups.elementAt(index)) == null) {
               this.pickups.removeElement(pickup);
            } else if (pickup.collidesWith(this, this.player)) {
               int[] data;
               if ((data = (int[])pickup.getUserData()) != null) {
                  switch(data[0]) {
                  case 1:
                     // The health pickup adds 20, up to the maximum. At 90 out of 100 it brings
                     // health to 100.
                     if (this.health + 20 > GameConfig.airshipParams[this.planeType - 1][0]) {
                        this.health = GameConfig.airshipParams[this.planeType - 1][0];
                     } else {
                        this.health += 20;
                     }
                     break;
                  case 2:
                     ++this.bombs;
                     break;
                  case 3:
                     ++this.powerLevel;
                     // Power is capped at 2 for planes 1 and 2 and at 3 for plane 3.
                     if (this.planeType != 3) {
                        if (this.powerLevel > 2) {
                           this.powerLevel = 2;
                        }
                     } else if (this.powerLevel > 3) {
                        this.powerLevel = 3;
                     }
                     break;
                  default:
                     break;
                  }

                  // Removing the pickup shifts the next one into this index, so the index is not
                  // advanced.
                  this.pickups.removeElement(pickup);
               }

               // During the pickup demos, any collection moves to the next step and the next wave.
               // From step 9 this leads to step 10, the bomb demo.
               if (this.step >= 7 && this.step <= 9) {
                  ++this.step;
                  ++this.stageIndex;
                  this.previousStep = this.step;
                  this.dialogLines = null;
                  this.dialogShowing = true;
                  this.player.setX(120);
                  this.player.setY(240);
               }
            } else {
               // Uncollected pickups fall 2 pixels per update. One that falls past the bottom
               // clears the field and queues the same wave again, because stageIndex is unchanged.
               pickup.setY(pickup.getY() + 2);
               if (pickup.getY() > 320) {
                  this.enemyGroups.removeAllElements();
                  this.pickups.removeAllElements();
                  if (this.enemyGroups.size() == 0 && this.pickups.size() == 0) {
                     this.pendingStageConfig = this.stageConfigs[this.stageIndex];
                  }
               } else {
                  ++index;
               }
            }
         }
      }

   }

   /**
    * For each volley, moves each active bullet by its kind, deactivates it off screen and tests it
    * against every active enemy. The volley is removed once none of its bullets is active.
    */
   private void updateBullets() {
      int index = 0;

      while(index < this.bulletGroups.size()) {
         Sprite[] bullets = (Sprite[])this.bulletGroups.elementAt(index);
         int inactive = 0;
         if (bullets != null && bullets.length > 0) {
            for(int i = 0; i < bullets.length; ++i) {
               if (bullets[i].isActive()) {
                  switch(((int[])bullets[i].getUserData())[0]) {
                  // Integer division runs before the multiply. A plane speed of 5 gives 5 / 2 * 3
                  // = 6 pixels up per update, and 5 * 12 / 20 = 3 pixels sideways for kinds 4 and
                  // 5.
                  case 1:
                     bullets[i].setY(bullets[i].getY() - GameConfig.airshipSpeeds[this.planeType - 1] / 2 * 3);
                     break;
                  case 2:
                     // Kind 2 moves up and left at the same rate, and kind 3 moves up and right.
                     bullets[i].setX(bullets[i].getX() - GameConfig.airshipSpeeds[this.planeType - 1] / 2 * 3);
                     bullets[i].setY(bullets[i].getY() - GameConfig.airshipSpeeds[this.planeType - 1] / 2 * 3);
                     break;
                  case 3:
                     bullets[i].setX(bullets[i].getX() + GameConfig.airshipSpeeds[this.planeType - 1] / 2 * 3);
                     bullets[i].setY(bullets[i].getY() - GameConfig.airshipSpeeds[this.planeType - 1] / 2 * 3);
                     break;
                  case 4:
                     bullets[i].setX(bullets[i].getX() - GameConfig.airshipSpeeds[this.planeType - 1] * 12 / 20);
                     bullets[i].setY(bullets[i].getY() - GameConfig.airshipSpeeds[this.planeType - 1] / 2 * 3);
                     break;
                  case 5:
                     bullets[i].setX(bullets[i].getX() + GameConfig.airshipSpeeds[this.planeType - 1] * 12 / 20);
                     bullets[i].setY(bullets[i].getY() - GameConfig.airshipSpeeds[this.planeType - 1] / 2 * 3);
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
                     // A hit costs the enemy airshipParams[planeType - 1][1] hit points and spawns
                     // a hit effect. A kill spawns a burst tagged with the enemy's drop type and
                     // adds the enemy's points to the score.
                     if (group[j] != null && group[j].isActive() && group[j].collidesWith(this, bullets[i])) {
                        bullets[i].deactivate(false);
                        group[j].setHitPoints(group[j].getHitPoints() - GameConfig.airshipParams[this.planeType - 1][1]);
                        Sprite hit = new Sprite(GameConfig.hitFrames);
                        hit.setX(group[j].getX());
                        hit.setY(group[j].getY());
                        this.effects.addElement(hit);
                        if (group[j].getHitPoints() <= 0) {
                           group[j].deactivate(false);
                           Sprite burst = new Sprite(GameConfig.airshipBurstFrames);
                           burst.setX(group[j].getX());
                           burst.setY(group[j].getY());
                           burst.setUserData(new int[]{group[j].getDropType()});
                           this.score += group[j].getPoints();
                           this.dropSprites.addElement(burst);
                        }
                     }
                  }
               }

               // In step 10, before the bomb has been used, an empty field queues
               // stageConfigs[stageIndex] again.
               if (this.step == 10 && !this.bombUsed && this.enemyGroups.size() == 0 && this.pickups.size() == 0) {
                  this.pendingStageConfig = this.stageConfigs[this.stageIndex];
               }

               if (!bullets[i].isActive()) {
                  ++inactive;
               }
            }
         }

         // The volley is removed in place, so the index moves on only when the volley stays.
         if (inactive == bullets.length) {
            this.bulletGroups.removeElement(bullets);
         } else {
            ++index;
         }
      }

   }

   /**
    * Spawns one volley once fireCooldown exceeds airshipParams[planeType - 1][2], then restarts
    * the count at 1. With an interval of 3, the count goes 1, 2, 3, 4, so a volley leaves on every
    * fourth call.
    */
   private void fireBullets() {
      if (this.fireCooldown > GameConfig.airshipParams[this.planeType - 1][2]) {
         Sprite[] bullets;
         int x;
         int y;
         switch(this.planeType) {
         case 1:
            // Plane 1 fires powerLevel + 1 straight bullets. Power 0 gives one bullet 15 above the
            // plane's centre. Power 1 gives two at plus and minus 8. Power 2 gives three, at plus
            // and minus 12 with the middle one 10 pixels further forward.
            bullets = new Sprite[this.powerLevel + 1];

            for(int i = 0; i < bullets.length; ++i) {
               bullets[i] = new Sprite(GameConfig.bullet1Frames);
               bullets[i].setHitbox(GameConfig.bullet1Sizes);
               x = this.player.getX();
               y = this.player.getY() - 15;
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
         case 2:
            // Plane 2 fires one straight bullet at power 0 and 2 * powerLevel + 1 bullets
            // otherwise. Power 1 adds kinds 2 and 3 angled out 20 pixels to each side. Power 2
            // also adds kinds 4 and 5, 22 pixels out, which drift sideways more slowly.
            if (this.powerLevel <= 0) {
               bullets = new Sprite[this.powerLevel + 1];

               for(int i = 0; i < bullets.length; ++i) {
                  bullets[i] = new Sprite(GameConfig.bullet2_2Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_2Sizes);
                  x = this.player.getX();
                  y = this.player.getY() - 15;
                  bullets[i].setUserData(new int[]{1});
                  bullets[i].setX(x);
                  bullets[i].setY(y);
               }

               this.bulletGroups.addElement(bullets);
            } else {
               bullets = new Sprite[(this.powerLevel << 1) + 1];

               for(int i = 0; i < bullets.length; ++i) {
                  bullets[i] = new Sprite(GameConfig.bullet2_2Frames);
                  bullets[i].setHitbox(GameConfig.bullet2_2Sizes);
                  x = this.player.getX();
                  y = this.player.getY() - 15;
                  bullets[i].setUserData(new int[]{1});
                  switch(i) {
                  case 0:
                     x = this.player.getX();
                     y = this.player.getY() - 15;
                     bullets[i].setUserData(new int[]{1});
                     break;
                  case 1:
                     bullets[i].setFrames(GameConfig.bullet2_1Frames);
                     bullets[i].setHitbox(GameConfig.bullet2_1Sizes);
                     x = this.player.getX() - 20;
                     y = this.player.getY() - 6;
                     bullets[i].setUserData(new int[]{2});
                     break;
                  case 2:
                     bullets[i].setFrames(GameConfig.bullet2_1Frames);
                     bullets[i].setHitbox(GameConfig.bullet2_1Sizes);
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
            }
            break;
         case 3:
            // Plane 3 follows the same pattern with its own centre art. Indices 0 to 2 match plane
            // 2's centre and angled pair, and any index past 2 keeps the default centre position
            // and kind 1.
            if (this.powerLevel <= 0) {
               bullets = new Sprite[this.powerLevel + 1];

               for(int i = 0; i < bullets.length; ++i) {
                  bullets[i] = new Sprite(GameConfig.bullet3Frames);
                  bullets[i].setHitbox(GameConfig.bullet3Sizes);
                  x = this.player.getX();
                  y = this.player.getY() - 15;
                  bullets[i].setUserData(new int[]{1});
                  bullets[i].setX(x);
                  bullets[i].setY(y);
               }

               this.bulletGroups.addElement(bullets);
            } else {
               bullets = new Sprite[(this.powerLevel << 1) + 1];
               this.getImage("/liaoji.png").getWidth();
               this.getImage("/liaoji.png").getHeight();

               for(int i = 0; i < bullets.length; ++i) {
                  bullets[i] = new Sprite(GameConfig.bullet3Frames);
                  bullets[i].setHitbox(GameConfig.bullet3Sizes);
                  x = this.player.getX();
                  y = this.player.getY() - 15;
                  bullets[i].setUserData(new int[]{1});
                  switch(i) {
                  case 0:
                     x = this.player.getX();
                     y = this.player.getY() - 15;
                     bullets[i].setUserData(new int[]{1});
                     break;
                  case 1:
                     bullets[i].setFrames(GameConfig.bullet2_1Frames);
                     bullets[i].setHitbox(GameConfig.bullet2_1Sizes);
                     x = this.player.getX() - 20;
                     y = this.player.getY() - 6;
                     bullets[i].setUserData(new int[]{2});
                     break;
                  case 2:
                     bullets[i].setFrames(GameConfig.bullet2_1Frames);
                     bullets[i].setHitbox(GameConfig.bullet2_1Sizes);
                     x = this.player.getX() + 20;
                     y = this.player.getY() - 6;
                     bullets[i].setUserData(new int[]{3});
                     break;
                  default:
                     break;
                  }

                  bullets[i].setX(x);
                  bullets[i].setY(y);
               }

               this.bulletGroups.addElement(bullets);
            }
            break;
         default:
            break;
         }

         this.fireCooldown = 1;
      } else {
         ++this.fireCooldown;
      }

   }

   /**
    * Polls held keys each update and moves the plane by airshipSpeeds[0], clamping its centre to
    * the 240 by 320 field. Several keys can apply in one update, so diagonal movement works.
    */
   private void handlePlayerInput() {
      if (!this.dialogShowing) {
         // Two codes per direction. onKeyUp accepts the same pairs in the movement checks, and
         // onPaint uses them for the tilt.
         int[] keys = new int[]{-3, -4, -1, -2, 116, 102, 104, 98};

         for(int i = 0; i < keys.length; ++i) {
            if (this.isKeyHeld(keys[i])) {
               switch(keys[i]) {
               case -4:
               case 104: {
                  int x = this.player.getX() + GameConfig.airshipSpeeds[0];
                  if (x > 240) {
                     x = 240;
                  }

                  this.player.setX(x);
                  break;
               }
               case -3:
               case 102: {
                  int x = this.player.getX() - GameConfig.airshipSpeeds[0];
                  if (x < 0) {
                     x = 0;
                  }

                  this.player.setX(x);
                  break;
               }
               case -2:
               case 98: {
                  int y = this.player.getY() + GameConfig.airshipSpeeds[0];
                  if (y > 320) {
                     y = 320;
                  }

                  this.player.setY(y);
                  break;
               }
               case -1:
               case 116: {
                  int y = this.player.getY() - GameConfig.airshipSpeeds[0];
                  if (y < 0) {
                     y = 0;
                  }

                  this.player.setY(y);
                  break;
               }
               default:
                  break;
               }
            }
         }
      }

   }

   private void updateMissiles() {
      this.getImage("/daodan.png").getWidth();
      int missileHeight = this.getImage("/daodan.png").getHeight();
      if (this.missiles == null) {
         // five missiles start below the screen in a V formation
         this.missiles = new Sprite[5];
         int burstHeight = this.getImage(GameConfig.bulletBurstFrames[0]).getHeight();

         for(int i = 0; i < this.missiles.length; ++i) {
            this.missiles[i] = new Sprite(GameConfig.bulletBurstFrames);
            // X values are 24, 72, 120, 168 and 216, the centres of five 48-pixel columns. With a
            // 50-pixel missile image, 50 / 5 * 3 = 30, so the middle missile starts at 320 plus
            // half the burst height, its neighbours 30 lower and the outer pair 60 lower.
            this.missiles[i].setX(i * 48 + 24);
            switch(i) {
            case 0:
            case 4:
               this.missiles[i].setY(320 + (missileHeight / 5 * 3 << 1) + burstHeight / 2);
               break;
            case 1:
            case 3:
               this.missiles[i].setY(320 + missileHeight / 5 * 3 + burstHeight / 2);
               break;
            case 2:
               this.missiles[i].setY(320 + burstHeight / 2);
               break;
            default:
               break;
            }

            System.out.println("初始化:" + this.missiles[i].getX() + "," + this.missiles[i].getY());
         }
      }

      // All missiles climb 30 pixels per update.
      for(int i = 0; i < this.missiles.length; ++i) {
         this.missiles[i].setY(this.missiles[i].getY() - 30);
      }

      // Any active enemy bullet that lies below some missile's Y is destroyed with a burst. That
      // burst has no user data, so it never leaves a pickup.
      for(int i = 0; i < this.enemyGroups.size(); ++i) {
         Enemy[] group = (Enemy[])this.enemyGroups.elementAt(i);

         for(int j = 0; j < group.length; ++j) {
            if (group[j] != null) {
               BulletPattern[] patterns = group[j].getBullets();

               for(int k = 0; patterns != null && k < patterns.length; ++k) {
                  Sprite[] sprites;
                  if ((sprites = patterns[k].getSprites()) != null && sprites.length > 0) {
                     for(int s = 0; s < sprites.length; ++s) {
                        for(int m = 0; m < this.missiles.length; ++m) {
                           if (this.missiles[m].getY() < sprites[s].getY() && sprites[s].isActive()) {
                              sprites[s].deactivate(false);
                              Sprite burst = new Sprite(GameConfig.airshipBurstFrames);
                              burst.setX(sprites[s].getX());
                              burst.setY(sprites[s].getY());
                              this.dropSprites.addElement(burst);
                           }
                        }
                     }
                  }
               }

               // Each missile above an active enemy removes 100 hit points per update, so an enemy
               // below all five loses 500 in a single update.
               for(int m = 0; m < this.missiles.length; ++m) {
                  if (this.missiles[m].getY() < group[j].getY() && group[j].isActive()) {
                     group[j].setHitPoints(group[j].getHitPoints() - 100);
                     if (group[j].getHitPoints() <= 0) {
                        group[j].deactivate(false);
                     }
                  }
               }
            }
         }
      }

      int offScreen = 0;

      for(int i = 0; this.missiles != null && i < this.missiles.length; ++i) {
         if (this.missiles[i].getY() < 0) {
            ++offScreen;
         }
      }

      // When every missile is above the top edge, the bomb ends. Normal updates resume, the
      // looping explosions are dropped, and missiles is cleared so the next bomb builds a fresh
      // set.
      if (this.missiles != null && offScreen == this.missiles.length) {
         System.gc();
         this.bombActive = false;
         this.dropSprites.removeAllElements();
         this.missiles = null;
      }

   }

   /**
    * Moves each enemy and lets it fire once, then applies contact and bullet damage to the player.
    * It also prunes spent bullet patterns, nulls finished enemies and removes empty groups.
    */
   private void updateEnemies() {
      for(int index = 0; index < this.enemyGroups.size(); ++index) {
         Enemy[] group = (Enemy[])this.enemyGroups.elementAt(index);
         int empty = 0;

         for(int i = 0; i < group.length; ++i) {
            if (group[i] != null) {
               group[i].move();
               // An enemy reaching the bottom edge wipes the field and queues the current wave
               // again.
               if (group[i].getY() >= 320) {
                  this.enemyGroups.removeAllElements();
                  this.pickups.removeAllElements();
                  System.out.println("超出边界,enemy:" + this.enemyGroups.size() + "daoju:" + this.pickups.size());
                  if (this.enemyGroups.size() == 0 && this.pickups.size() == 0) {
                     this.pendingStageConfig = this.stageConfigs[this.stageIndex];
                  }
               }

               // Each enemy fires at the plane's position when it first passes Y 30. The fired
               // flag stops it firing again until loadStage clears the flag.
               if (!group[i].hasFired() && group[i].getY() > 30) {
                  group[i].fire(this.player.getX(), this.player.getY());
                  group[i].setFired(true);
               }

               // Contact costs one power level if there is one. Otherwise it costs the enemy's
               // damage, with health floored at 10, so contact alone cannot end the game. The cost
               // is paid on every update the two overlap.
               if (group[i].collidesWith(this, this.player)) {
                  if (this.powerLevel > 0) {
                     --this.powerLevel;
                  } else {
                     this.health -= group[i].getDamage();
                     if (this.health < 10) {
                        this.health = 10;
                     }
                  }
               }

               BulletPattern[] patterns = group[i].getBullets();

               for(int j = 0; patterns != null && j < patterns.length; ++j) {
                  patterns[j].update();
                  int[] hits;
                  if ((hits = patterns[j].checkHits(this, this.player)) != null) {
                     for(int h = 0; h < hits.length; ++h) {
                        // Each bullet hit is charged the same way, but health here floors at 0,
                        // which onUpdate turns into game over.
                        if (this.powerLevel > 0) {
                           --this.powerLevel;
                        } else {
                           this.health -= group[i].getDamage();
                           if (this.health < 0) {
                              this.health = 0;
                           }
                        }
                     }
                  }

                  if (!patterns[j].hasActive()) {
                     group[i].removeBullet(patterns[j]);
                  }
               }

               // An enemy is dropped only once it is inactive and getBullets returns null, so its
               // shots keep flying after it dies.
               if (group[i].getBullets() == null && !group[i].isActive()) {
                  group[i] = null;
               }
            } else {
               ++empty;
            }
         }

         // removeElementAt shifts later groups down, hence the decrement.
         if (empty == group.length) {
            System.out.println("清除机群:" + index);
            this.enemyGroups.removeElementAt(index);
            --index;
         }
      }

   }

   /**
    * Builds enemy groups from pendingStageConfig, then clears it so each wave spawns once.
    */
   private void loadStage() {
      if (this.pendingStageConfig != null) {
         // entries after the first ',' field each describe one enemy group as seven ':'-separated numbers
         String[] entries;
         // The string needs at least one group after its leading field. Any group whose field
         // count is not exactly seven is skipped.
         if ((entries = SmsSender.splitString(this.pendingStageConfig, ",")) != null && entries.length >= 2) {
            Integer.parseInt(entries[0]);

            for(int i = 1; i < entries.length; ++i) {
               String[] fields;
               if ((fields = SmsSender.splitString(entries[i], ":")) != null && fields.length == 7) {
                  int type = Integer.parseInt(fields[0]);
                  int formation = Integer.parseInt(fields[1]);
                  int column = Integer.parseInt(fields[2]);
                  int row = Integer.parseInt(fields[3]);
                  int shootMode = Integer.parseInt(fields[4]);
                  int count = Integer.parseInt(fields[5]);
                  int dropType = Integer.parseInt(fields[6]);
                  Enemy[] group = new Enemy[count];
                  // Grid cells convert to pixels, 26 wide and 32 high. Column 5, row 0 gives (130,
                  // 0).
                  int x = column * 26;
                  int y = row * 32;

                  for(int n = 0; n < group.length; ++n) {
                     switch(formation) {
                     // Formation 1 stacks members straight up, 30 pixels apart. Formations 2 and 3
                     // also shift each member 30 pixels left or right, forming a diagonal.
                     case 1:
                        for(int j = 0; j < count; ++j) {
                           group[j] = new Enemy(new int[]{x, y - j * 30}, type, formation, shootMode);
                           group[j].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     case 2:
                        for(int j = 0; j < count; ++j) {
                           group[j] = new Enemy(new int[]{x - j * 30, y - j * 30}, type, formation, shootMode);
                           group[j].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     case 3:
                        for(int j = 0; j < count; ++j) {
                           group[j] = new Enemy(new int[]{x + j * 30, y - j * 30}, type, formation, shootMode);
                           group[j].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     case 4:
                        for(int j = 0; j < count; ++j) {
                           // The third value staggers members by a tenth of
                           // GameConfig.flightPath's length. With a 200-entry path, formation 4
                           // gives -1, -21, -41 and formation 5 gives 200, 220, 240.
                           group[j] = new Enemy(new int[]{x - j * 30, y - j * 30, -(j * (GameConfig.flightPath.length / 10) + 1)}, type, formation, shootMode);
                           group[j].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     case 5:
                        for(int j = 0; j < count; ++j) {
                           group[j] = new Enemy(new int[]{x + j * 30, y - j * 30, GameConfig.flightPath.length + j * (GameConfig.flightPath.length / 10)}, type, formation, shootMode);
                           group[j].setDropType(dropType);
                        }

                        this.enemyGroups.addElement(group);
                        break;
                     default:
                        // Any other formation depends on the field. With no groups present, it
                        // spawns at X 120, half the type's hitbox height below Y 30, passing
                        // column and row through. With groups present and the game still running,
                        // it instead retargets every existing enemy with fireAt and lets it fire
                        // again.
                        if (this.enemyGroups.size() <= 0) {
                           for(int j = 0; j < count; ++j) {
                              group[j] = new Enemy(new int[]{120, 30 + GameConfig.enemyHitBoxes[type - 1][3] / 2, column, row, 0, 0}, type, formation, shootMode);
                              group[j].setDropType(dropType);
                           }

                           this.enemyGroups.addElement(group);
                        } else if (this.gameOver == 0) {
                           for(int j = 0; j < this.enemyGroups.size(); ++j) {
                              Enemy[] existing = (Enemy[])this.enemyGroups.elementAt(j);

                              for(int k = 0; k < existing.length; ++k) {
                                 System.out.println(existing[k].getX() + "," + existing[k].getY() + "," + column + "," + row);
                                 existing[k].fireAt(new int[]{existing[k].getX(), existing[k].getY(), column, row}, type, formation);
                                 existing[k].setFired(false);
                              }
                           }
                        }
                        break;
                     }
                  }
               }
            }
         }

         // Cleared even when nothing parsed, so a malformed string is dropped rather than retried
         // on every update.
         this.pendingStageConfig = null;
      }

   }
}

/*
 * Models one enemy or boss as a Sprite. The constructor copies frames, hitbox and five stats from
 * GameConfig rows chosen by the 1-based type, and seeds a six-slot movement state by moveMode.
 * move() advances that state once per call and copies slots 0 and 1 into the sprite position.
 * fire() and fireAt() create BulletPattern volleys that the enemy keeps in a Vector, which callers
 * read with getBullets() and trim with removeBullet().
 */
import java.util.Vector;

import app.sms.SmsSender;

public final class Enemy extends Sprite {

	private int[] spawnPos = null;// 敌机生成的位置

	/**
	 * Slots 0 and 1 are the position. Slot 2 is the horizontal step for modes 1 to 3 and for
	 * bosses, or the flightPath index for modes 4 and 5. Slot 3 is the vertical step, or the
	 * direction flag for bosses.
	 */
	private int[] stateData = new int[6];// 用于跟踪敌机位置的中间数据

	private int type = 0;// 敌机类型，决定了敌机效果和外观

	private int hitPoints = 0;// 敌机生命值

	private int damage = 0;// 敌机对玩家的伤害

	private int points = 0;// 击毁敌机的得分

	private int dropType = 0;// 敌机掉落的道具

	private int speed = 0;// 敌机移动的速度

	private int moveMode = 0;// 移动模式

	private int shootMode = 0;// 射击模式

	private Vector bullets = new Vector();// 敌机发射的子弹

	private boolean fired = false;// 是否已经开火

	private int width;// 自身宽度

	private int height;// 自身高度

	private int shotCount = 0;// 记录敌机发射子弹的游戏画面帧数

	private int frameCount = 0;// 记录敌机生成后经历的帧数

	private boolean hitFlag = false;// 用于子弹的打击判定机制

	private long lastTime = System.currentTimeMillis();// 上次打击的时间

	public Enemy(int[] spawnPos, int type, int moveMode, int shootMode) {

		switch (type) {
		case 1:
			setFrames(GameConfig.enemy1Frames);

			break;
		case 2:
			setFrames(GameConfig.enemy2Frames);

			break;
		case 3:
			setFrames(GameConfig.enemy3Frames);

			break;
		case 4:
			setFrames(GameConfig.enemy4Frames);

			break;
		case 5:
			setFrames(GameConfig.enemy5Frames);

			break;
		case 6:
			// Bosses take their width and height from the last two spawnPos entries, and fire()
			// and fireAt() use them to offset the muzzle; other types leave both at 0.
			this.width = spawnPos[spawnPos.length - 2];
			this.height = spawnPos[spawnPos.length - 1];
			setFrames(GameConfig.boss1Frames);

			break;
		case 7:
			this.width = spawnPos[spawnPos.length - 2];
			this.height = spawnPos[spawnPos.length - 1];
			setFrames(GameConfig.boss2Frames);

			break;
		case 8:
			this.width = spawnPos[spawnPos.length - 2];
			this.height = spawnPos[spawnPos.length - 1];
			setFrames(GameConfig.boss3Frames);

			break;
		case 9:
			this.width = spawnPos[spawnPos.length - 2];
			this.height = spawnPos[spawnPos.length - 1];
			setFrames(GameConfig.boss4Frames);

			break;
		}

		this.moveMode = moveMode;
		this.shootMode = shootMode;
		this.spawnPos = spawnPos;
		setHitbox(GameConfig.enemyHitBoxes[type - 1]);

		this.type = type;

		this.hitPoints = GameConfig.enemyParams[type - 1][0];
		this.damage = GameConfig.enemyParams[type - 1][1];
		this.points = GameConfig.enemyParams[type - 1][2];
		this.dropType = GameConfig.enemyParams[type - 1][3];
		this.speed = GameConfig.enemyParams[type - 1][4];

		switch (type) {
		case 1:
			setFrames(GameConfig.enemy1Frames);

			break;
		case 2:
			setFrames(GameConfig.enemy2Frames);

			break;
		case 3:
			setFrames(GameConfig.enemy3Frames);

			break;
		case 4:
			setFrames(GameConfig.enemy4Frames);

			break;
		case 5:
			setFrames(GameConfig.enemy5Frames);

			break;
		case 6:
			setFrames(GameConfig.boss1Frames);

			break;
		case 7:
			setFrames(GameConfig.boss2Frames);

			break;
		case 8:
			setFrames(GameConfig.boss3Frames);

			break;
		case 9:
			setFrames(GameConfig.boss4Frames);

			break;
		}

		// 初始化移动状态
		switch (moveMode) {
		case 1:
			this.stateData[0] = this.spawnPos[0];
			this.stateData[1] = this.spawnPos[1];
			this.stateData[2] = 0;
			this.stateData[3] = this.speed;
			break;
		case 2:
			this.stateData[0] = this.spawnPos[0];
			this.stateData[1] = this.spawnPos[1];
			// Mode 2 moves down and right, with both steps one more than SmsSender.sqrt of half
			// the squared speed; mode 3 negates the horizontal step to move down and left.
			this.stateData[2] = (int) SmsSender.sqrt(this.speed
					* this.speed / 2)
					+ 1;
			this.stateData[3] = this.stateData[2];
			break;
		case 3:
			this.stateData[0] = this.spawnPos[0];
			this.stateData[1] = this.spawnPos[1];
			this.stateData[2] = -(int) SmsSender.sqrt(this.speed
					* this.speed / 2)
					- 1;
			this.stateData[3] = -this.stateData[2];
			break;
		case 4:
			this.stateData[0] = this.spawnPos[0];
			this.stateData[1] = this.spawnPos[1];
			// Modes 4 and 5 start at the flightPath index in spawnPos[2]; mode 4 walks the path
			// forward and mode 5 backward.
			this.stateData[2] = this.spawnPos[2];
			this.stateData[3] = 0;
			break;
		case 5:
			this.stateData[0] = this.spawnPos[0];
			this.stateData[1] = this.spawnPos[1];
			this.stateData[2] = this.spawnPos[2];
			this.stateData[3] = 0;
			break;
		// Any other moveMode is a boss that starts moving right (flag 1) at its speed. The
		// moveMode also becomes shootMode, so fire() passes it on as the BulletPattern number, for
		// example 13 for a three-bullet fan.
		default:// Boss移动方向
			this.stateData[0] = this.spawnPos[0];
			this.stateData[1] = this.spawnPos[1];
			this.stateData[2] = this.speed;
			this.stateData[3] = 1;
			this.stateData[4] = this.spawnPos[2];
			this.stateData[5] = this.spawnPos[3];
			this.shootMode = moveMode;
			break;
		}
	}

	/**
	 * 更新敌机状态
	 *
	 */

	public final void move() {

		if (!isActive()) {
			return;
		}

		switch (this.moveMode) {
		case 1:
		case 2:
		case 3:
			this.stateData[0] += this.stateData[2];
			this.stateData[1] += this.stateData[3];

			// Only the sides and the bottom edge are checked, so leaving through the top does not
			// retire the enemy.
			if (this.stateData[0] > 240
					|| this.stateData[0] < 0
					|| this.stateData[1] > 320) {
				// 超出屏幕范围就会死掉
				deactivate(false);
			}

			break;
		// 轨迹模式
		case 4:
			// 轨迹已经走完，敌机失效
			if (this.stateData[2] >= GameConfig.flightPath.length) {
				deactivate(false);
			} else {
				// A negative index holds the enemy at its spawn point while the index counts up,
				// so a start of -5 waits five moves before following the path.
				if (this.stateData[2] >= 0) {
					this.stateData[0] = GameConfig.flightPath[this.stateData[2]][0];
					this.stateData[1] = GameConfig.flightPath[this.stateData[2]][1];
				}
				this.stateData[2]++;

			}

			break;
		case 5:
			// 轨迹已经走完，敌机失效
			if (this.stateData[2] < 0) {
				deactivate(false);
			} else {
				// Mode 5 likewise waits while the index is past the end, then follows the path
				// backward and is retired once the index drops below 0.
				if (this.stateData[2] < GameConfig.flightPath.length) {
					this.stateData[0] = GameConfig.flightPath[this.stateData[2]][0];
					this.stateData[1] = GameConfig.flightPath[this.stateData[2]][1];
				}
				this.stateData[2]--;

			}

			break;
		default:
			// Boss左右移动
			if (this.stateData[3] == 1) {
				this.stateData[0] += this.stateData[2];

				// Bosses turn only after crossing 78 or 156, so they can overshoot by one step: at
				// speed 5, x 155 becomes 160 and then moves back.
				if (this.stateData[0] > 156) {
					this.stateData[3] = 0;
				}
			} else {
				this.stateData[0] -= this.stateData[2];

				if (this.stateData[0] < 78) {
					this.stateData[3] = 1;
				}
			}

			break;
		}

		this.frameCount++;// 记录已经经历了几帧

		setX(this.stateData[0]);
		setY(this.stateData[1]);
	}

	/**
	 * 根据射击模式发射子弹
	 *
	 * @param playerX
	 *            用来做参考的X轴位置
	 * @param playerY
	 *            用来做参考的Y轴位置
	 */
	public final void fire(int playerX, int playerY) {

		int[] origin = null;

		switch (this.shootMode) {
		case 0:// 不发射子弹

			break;
		case 1:// 普通模式
			origin = new int[] { getX(), getY() };

			break;
		case 2:// 针对玩家
			origin = new int[] { playerX, playerY, getX(), getY() };
			break;
		default:// 发射位置由射击模式决定
			// The muzzle is the sprite position minus half its size plus the spawnPos[2] and
			// spawnPos[3] offsets; with width 80 and an offset of 40, it lands on getX().
			origin = new int[] {
					getX() - this.width / 2 + this.spawnPos[2],
					getY() - this.height / 2 + this.spawnPos[3] };

			break;
		}

		// shotCount only grows, so a volley is created only on the first call and only if that
		// call produced an origin; an enemy with shootMode 0 never fires here.
		if (this.shotCount == 0 && origin != null) {
			BulletPattern bulletPattern = new BulletPattern(origin,
					this.type, this.shootMode);
			this.bullets.addElement(bulletPattern);
		}

		// 不停增加射击计数，只在计数为0时发射
		this.shotCount++;
	}

	/**
	 * Unlike fire(), this is not limited by shotCount: every call adds a volley at origin[0..1],
	 * shifted by half the size and by the offsets in origin[2] and origin[3].
	 */
	public final void fireAt(int[] origin, int type, int pattern) {
		int[] firePos = {
				origin[0] - this.width / 2 + origin[2],
				origin[1] - this.height / 2 + origin[3] };

		BulletPattern bulletPattern = new BulletPattern(firePos, type,
				pattern);
		this.bullets.addElement(bulletPattern);
	}

	public final void removeBullet(BulletPattern bulletPattern) {
		this.bullets.removeElement(bulletPattern);
	}

	public final int getHitPoints() {
		return this.hitPoints;
	}

	public final void setHitPoints(int hitPoints) {
		this.hitPoints = hitPoints;
	}

	public final int getPoints() {
		return this.points;
	}

	public final int getDamage() {
		return this.damage;
	}

	public final int getDropType() {
		return this.dropType;
	}

	public final BulletPattern[] getBullets() {

		// Returns null, not an empty array, when no volley is held.
		BulletPattern[] bulletPattern = null;

		if (this.bullets.size() > 0) {
			bulletPattern = new BulletPattern[this.bullets.size()];

			for (int i = 0; i < this.bullets.size(); i++) {
				bulletPattern[i] = (BulletPattern) this.bullets.elementAt(i);
			}
		}

		return bulletPattern;
	}

	public final boolean hasFired() {
		return this.fired;
	}

	public final void setFired(boolean fired) {
		this.fired = fired;
	}

	public final void setDropType(int dropType) {
		this.dropType = dropType;
	}

	public final boolean isHit() {
		return this.hitFlag;
	}

	public final void setHit(boolean hitFlag) {
		this.hitFlag = hitFlag;
	}

	/**
	 * lastTime starts at construction time and changes only here.
	 */
	public final void resetTime() {
		this.lastTime = System.currentTimeMillis();
	}

	public final long getLastTime() {
		return this.lastTime;
	}

}

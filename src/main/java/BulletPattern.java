/*
 * Simulates one volley of enemy bullets. The constructor derives a speed and a four-slot state
 * from the origin, enemy type and pattern number, and each update() turns that state into flat x,y
 * positions. The first update with positions builds one Sprite per pair, keyed by its index as a
 * string, and later updates move only the sprites still active. checkHits() retires bullets that
 * leave the 240 by 320 area or hit a target, draw() paints the active ones, and hasActive()
 * empties the table once none remain.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.sms.SmsSender;

public final class BulletPattern {

	/**
	 * Pattern 2 expects four entries, target x,y then shooter x,y, as Enemy.fire() builds them;
	 * the other handled patterns read only entries 0 and 1.
	 */
	private int[] origin = null;// 弹幕的原点位置

	/**
	 * For patterns 1 and 2, slots 0 and 1 hold the position and slots 2 and 3 the per-update step;
	 * for the spreading patterns, slots 0 and 1 are a fixed center and slot 2 is the radius.
	 */
	private int[] bulletState = new int[4];// 用于跟踪弹幕位置的中间数据

	/**
	 * Flat x,y pairs with bullet i at indices 2i and 2i+1; it stays null for pattern numbers that
	 * no case handles, so update() then does nothing.
	 */
	private int[] positions = null;// 生成弹幕位置的中间临时数据

	private int pattern = 0;// 弹幕模式

	private int enemyType = 0;// 生成弹幕的敌人类型

	private Hashtable bullets = new Hashtable();// 弹幕哈希表

	private int bulletSpeed = 8;// 弹幕移动的速度

	private int spriteId = 4;// 击中时返回的值

	public BulletPattern(int[] origin, int enemyType, int pattern) {

		this.origin = origin;
		this.pattern = pattern;
		this.enemyType = enemyType;

		// 初始化弹幕速度
		if (this.pattern < 10) {
			// Reads column 4 of the enemy's GameConfig.enemyParams row, so enemyType must be at
			// least 1; a value of 3 becomes 6 here and 15 in the branch below for patterns 10 and
			// up.
			this.bulletSpeed = GameConfig.enemyParams[this.enemyType - 1][4] << 1;

			System.out.println("============enemyType:" + this.enemyType);
		} else {
			this.bulletSpeed = GameConfig.enemyParams[this.enemyType - 1][4] * 5;

			System.out.println("============enemyType:" + this.enemyType
					+ "bulletSpeed" + this.bulletSpeed);
		}

		// 根据弹幕模式初始化弹幕状态
		switch (this.pattern) {
		case 1:
			this.bulletState[0] = this.origin[0];
			this.bulletState[1] = this.origin[1];
			this.bulletState[2] = 0;
			this.bulletState[3] = this.bulletSpeed;
			break;
		case 2:
			int[] playerPos = { this.origin[0], this.origin[1] };
			int[] shooterPos = { this.origin[2], this.origin[3] };
			int speed = this.bulletSpeed;

			int absX = Math.abs(shooterPos[0] - playerPos[0]);
			int absY = Math.abs(shooterPos[1] - playerPos[1]);
			long distSquared = absX * absX + absY * absY;
			// jumpStep comes from SmsSender.sqrt of the squared distance over the squared speed,
			// and dividing each axis distance by it gives the per-update step. With absX 30, absY
			// 40 and a jumpStep of 5, the steps are 6 and 8.
			int jumpStep = (int) SmsSender.sqrt(distSquared
					/ (speed * speed));

			int stepX = speed;
			int stepY = speed;

			// With a jumpStep of 0, both steps stay positive at the speed, so the shot goes right
			// and down whichever side the target is on.
			if (jumpStep > 0) {
				stepX = absX / jumpStep;
				stepY = absY / jumpStep;

				// Both steps truncate to 0 when jumpStep exceeds both distances; the fallback
				// keeps the bullet from standing still.
				if (stepX == 0 && stepY == 0) {
					stepX = speed;
					stepY = speed;
				}

				// Steps start pointing right and down. Each branch negates the axis on which the
				// target lies left of or above the shooter, and all other cases keep both signs.
				if (playerPos[0] > shooterPos[0]
						&& playerPos[1] < shooterPos[1]) {
					// 向上偏

					stepY = -stepY;
				} else if (playerPos[0] < shooterPos[0]
						&& playerPos[1] < shooterPos[1]) {
					// 向左偏

					stepX = -stepX;
					stepY = -stepY;
				} else if (playerPos[0] < shooterPos[0]
						&& playerPos[1] > shooterPos[1]) {
					// 向左偏

					stepX = -stepX;
				} else if (playerPos[0] == shooterPos[0]
						&& playerPos[1] < shooterPos[1]) {
					// 向上

					stepY = -stepY;
				} else if (playerPos[1] == shooterPos[1]
						&& playerPos[0] < shooterPos[0]) {
					// 向左

					stepX = -stepX;
				}
			}

			this.bulletState[0] = this.origin[2];
			this.bulletState[1] = this.origin[3];
			this.bulletState[2] = stepX;
			this.bulletState[3] = stepY;
			break;
		// Pattern 3 and patterns 10 to 20 keep the origin as a fixed center and use slot 2 as a
		// radius that starts at one speed step.
		case 3:
			this.bulletState[0] = this.origin[0];
			this.bulletState[1] = this.origin[1];
			this.bulletState[2] = this.bulletSpeed;
			this.bulletState[3] = 0;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			// 扇形弹幕

			this.bulletState[0] = this.origin[0];
			this.bulletState[1] = this.origin[1];
			this.bulletState[2] = this.bulletSpeed;
			this.bulletState[3] = 0;
			break;
		}
	}

	/**
	 * 更新弹幕状态
	 *
	 */
	public final void update() {

		// 根据模式生成或者更新弹幕坐标
		switch (this.pattern) {
		case 1:
		case 2: {
			this.bulletState[0] += this.bulletState[2];
			this.bulletState[1] += this.bulletState[3];

			this.positions = new int[] { this.bulletState[0],
					this.bulletState[1] };
		}
			break;
		case 3: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			// The radius is used before it grows, so the first positions lie one speed step out,
			// and each later update pushes every bullet of the fan one more step along its own
			// angle.
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 165, 180,
					195 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		// 扇形
		case 10: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 165, 195 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 11: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 120, 150 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 12: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 210, 240 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 13: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius,
					new int[] { 165, 180, 195 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 14: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 90, 105,
					120, 135, 150 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 15: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 210, 225,
					240, 255, 270 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 16: {
			// 角度由夹角单位决定

			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 150, 165,
					180, 195, 210 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 17: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 150, 165,
					195, 210 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 18: {
			// 角度由夹角单位决定
			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 135, 150,
					165, 195, 210, 225 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 19: {
			// 角度由夹角单位决定，360;

			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 15, 30, 45,
					60, 75, 90, 105, 120, 135, 150, 165, 180, 195, 210, 225,
					240, 255, 270, 285, 300, 315, 330, 345, 360 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		case 20: {
			// 角度由夹角单位决定

			int[] centerPos = { this.bulletState[0], this.bulletState[1] };
			int radius = this.bulletState[2];
			this.positions = spread(centerPos, radius, new int[] { 120, 150,
					165, 195, 210, 240 });

			this.bulletState[2] += this.bulletSpeed;
		}
			break;
		}

		// 生成或者更新弹幕的精灵

		if (this.positions != null) {
			// 创建弹幕精灵，并添加到弹幕列表中
			if (this.bullets.size() == 0) {
				// Creation runs only while the table is empty: on the first update with positions,
				// and again after hasActive() has cleared it. The decimal index key is how the
				// branch below pairs each sprite with its x,y.
				for (int i = 0; i < this.positions.length / 2; i++) {
					Sprite sprite = null;

					// Types 1 to 5 share one bullet look. Types 6 to 9 use their own boss bullet
					// for patterns 10, 13 and 17 and a common one otherwise. Other types create no
					// sprite, so creation is retried on the next update.
					switch (this.enemyType) {
					case 1:
					case 2:
					case 3:
					case 4:
						// 创建弹幕精灵并设置相关信息
						sprite = new Sprite(GameConfig.bullet5Frames);
						sprite.setHitbox(GameConfig.bullet5Sizes);

						break;
					case 5:
						// 创建弹幕精灵并设置相关信息
						sprite = new Sprite(GameConfig.bullet5Frames);
						sprite.setHitbox(GameConfig.bullet5Sizes);

						break;
					case 6:
					case 7:
					case 8:
					case 9:
						// 创建弹幕精灵并设置相关信息
						if (this.pattern == 10 || this.pattern == 13
								|| this.pattern == 17) {
							switch (this.enemyType) {
							case 6:
								// 创建弹幕精灵并设置相关信息
								sprite = new Sprite(GameConfig.bulletBoss1Frames);
								sprite.setHitbox(GameConfig.bulletBoss1Sizes);
								break;
							case 7:
								// 创建弹幕精灵并设置相关信息
								sprite = new Sprite(GameConfig.bulletBoss2Frames);
								sprite.setHitbox(GameConfig.bulletBoss2Sizes);
								break;
							case 8:
								// 创建弹幕精灵并设置相关信息
								sprite = new Sprite(GameConfig.bulletBoss3Frames);
								sprite.setHitbox(GameConfig.bulletBoss3Sizes);
								break;
							case 9:
								// 创建弹幕精灵并设置相关信息
								sprite = new Sprite(GameConfig.bulletBoss4Frames);
								sprite.setHitbox(GameConfig.bulletBoss4Sizes);
								break;
							}
						} else {
							// 创建弹幕精灵并设置相关信息
							sprite = new Sprite(GameConfig.bullet6Frames);
							sprite.setHitbox(GameConfig.bullet6Sizes);
						}

						break;
					}

					if (sprite != null) {
						sprite.setX(this.positions[i << 1]);
						sprite.setY(this.positions[(i << 1) + 1]);

						this.bullets.put(String.valueOf(i), sprite);

					}
				}
			}
			// 已经存在弹幕精灵列表，更新弹幕精灵的位置信息
			else {
				// Inactive sprites are skipped, so a bullet that hit something or left the screen
				// stays out of play.
				for (int i = 0; i < this.positions.length / 2; i++) {
					Sprite sprite = null;

					if ((sprite = (Sprite) this.bullets.get(String.valueOf(i))) != null
							&& sprite.isActive()) {
						sprite.setX(this.positions[i << 1]);
						sprite.setY(this.positions[(i << 1) + 1]);
					}
				}
			}// else结束

		}

	}

	/**
	 * 检测弹幕精灵对某个精灵的碰撞
	 *
	 * @param sprite
	 *            用来检测的精灵
	 * @return 击中时返回每颗命中弹幕的值，否则为null
	 */
	public final int[] checkHits(BaseScreen baseScreen, Sprite sprite) {

		int[] result = null;
		Vector vtemp = new Vector();
		Enumeration e = this.bullets.keys();

		while (e.hasMoreElements()) {
			// Each active bullet is retired either on leaving the area or on its first hit, so no
			// bullet is counted in two calls.
			String key = (String) e.nextElement();

			Sprite bullet = null;

			// 取得当前一颗弹幕
			if ((bullet = (Sprite) this.bullets.get(key)).isActive()) {
				// 如果弹幕超出了屏幕范围，去掉该弹幕
				if (bullet.getX() < 0 || bullet.getX() > 240
						|| bullet.getY() < 0 || bullet.getY() > 320) {
					bullet.deactivate(false);
				} else {
					if (bullet.collidesWith(baseScreen, sprite)) {
						// 如果该弹幕击中精灵，加入记录中

						bullet.deactivate(false);
						// One value is added per bullet hit in this call, so a fan landing three
						// bullets at once yields three entries; with no hits the method returns
						// null.
						vtemp.addElement(new Integer(this.spriteId));
					}
				}
			}
		}

		if (vtemp.size() > 0) {
			result = new int[vtemp.size()];

			for (int i = 0; i < vtemp.size(); i++) {
				result[i] = ((Integer) vtemp.elementAt(i)).intValue();
			}
		}

		vtemp.removeAllElements();

		return result;
	}

	/**
	 * 绘制所有激活的弹幕
	 *
	 * @param g
	 *            图形设备
	 */
	public final void draw(BaseScreen baseScreen, Graphics g) {

		// 遍历弹幕，显示可以显示的
		Enumeration e = this.bullets.keys();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Sprite sprite = (Sprite) this.bullets.get(key);

			if (sprite.isActive()) {
				sprite.draw(baseScreen, g);
			}
		}
	}

	/**
	 * 返回是否内存中还存在激活的弹幕
	 *
	 * @return true表示至少还存在一颗，false则没有
	 */
	public final boolean hasActive() {

		boolean flag = false;
		Enumeration e = this.bullets.keys();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Sprite sprite = (Sprite) this.bullets.get(key);

			if (sprite.isActive()) {
				flag = true;

				break;
			}
		}

		// 清空记录
		if (!flag) {
			// After clearing, the next update() builds a fresh set of sprites at the current
			// positions, because creation happens whenever the table is empty.
			this.bullets.clear();
		}

		return flag;
	}

	/**
	 * Includes inactive sprites and follows the Hashtable's enumeration order, not the index order
	 * of the keys.
	 */
	public final Sprite[] getSprites() {
		Enumeration e = this.bullets.keys();
		Sprite[] result = new Sprite[this.bullets.size()];
		int i = 0;

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			result[i++] = (Sprite) this.bullets.get(key);
		}

		return result;
	}

	/**
	 * Places one point per angle at the radius from the center. angle / 15 - 1 selects a pair in
	 * the table; its second value scales the x offset and its first the y offset, and adding 500
	 * before dividing by 1000 rounds positive offsets. For angle 180 and radius 16, the index is
	 * 11 and the pair is 1000 and 0, giving x + 0 and y + 16, straight down. Angles below 15 or
	 * above 374 select nothing and leave that point at 0,0.
	 */
	private static int[] spread(int[] center, int radius, int[] angles) {
		int[] result = new int[angles.length << 1];

		for (int i = 0; i < angles.length; i++) {
			int angle = angles[i] / 15;

			// 每15度一组的方向表（千分比）
			int[] directions = { -965, 258, -866, 500, -707, 707, -500, 866, -258,
					965, 0, 1000, 258, 965, 500, 866, 707, 707, 866, 500, 965,
					258, 1000, 0, 965, -258, 866, -500, 707, -707, 500, -866,
					258, -965, 0, -1000, -258, -965, -500, -866, -707, -707,
					-866, -500, -965, -258, -1000, 0 };

			int[] pos = new int[2];
			int index = angle - 1;

			if (index >= 0 && index < directions.length / 2) {
				pos[0] = center[0] + (radius * directions[index * 2 + 1] + 500) / 1000;
				pos[1] = center[1] + (radius * directions[index * 2] + 500) / 1000;
			}

			// 获得当前所有位置
			result[i << 1] = pos[0];
			result[(i << 1) + 1] = pos[1];
		}

		return result;
	}

}

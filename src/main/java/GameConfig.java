/**
 * 游戏配置：文字、界面布局、飞机、子弹、敌机和特效的参数。
 * 矩形为 {x, y, w, h}；碰撞框从图片左上角算起，{x, y, w, h} 为矩形，{cx, cy, r} 为圆形。
 */
final class GameConfig {

	/**
	 * Mutable and shared across screens, unlike the final tables below; the options screens in the
	 * main menu and in a stage switch it, and the tests read it back after a soft key.
	 */
	static boolean musicOn = false;// 音乐是否打开

	/**
	 * Also mutable and shared; 0 and 1 are the only values given a meaning here.
	 */
	static int musicTrack = 0;// 当前播放的音乐曲目，0 菜单，1 战斗

	static final int logoTime = 2000;// 标志画面显示的时间（毫秒）

	// ---------- 文字（# 为换行） ----------

	static final String[] storyTexts = {
			"公元2150年，人类在月球背面发现了一座远古的传送门。#传送门每隔百年开启一次，门后涌出的无人战机袭击了地球的各个城市。#联合防卫军紧急组建了空中特攻队。",
			"特攻队员豆豆和小雨驾驶新型战机升空，#他们的任务是穿过四片空域，摧毁守卫传送门的四座要塞。",
			"传送门即将再次开启，时间所剩无几。#驾驶你的战机出发吧！" };

	/**
	 * Three entries in the same plane order as airshipParams and airshipSpeeds. The second text
	 * describes heavy fire, a slow rate of fire and thin armour, which matches airshipParams[1] =
	 * {80, 15, 3}: the lowest health, the highest power and the longest interval between shots.
	 */
	static final String[] airshipDescriptions = {
			"疾风：#均衡型战机，火力和装甲适中。",
			"雷霆：#重火力战机，子弹威力大，#射速慢，装甲薄。",
			"守护者：#重装甲战机，速度慢，#满火力时有两架僚机助战。" };

	// ---------- 界面布局 ----------

	static final int[] storyTextBounds = { 10, 236, 220, 52 };// 剧情文字

	/**
	 * A point {x, y}, not a four-value rectangle like its neighbours.
	 */
	static final int[] storyPictureCenter = { 120, 110 };// 剧情图片的中心

	static final int[] dialogBounds = { 50, 130, 185, 52 };// 关卡对话文字

	static final int[] headPosition = { 5, 130 };// 说话人头像

	static final int[] airshipTextBounds = { 20, 200, 200, 52 };// 飞机介绍文字

	static final int[] panelBounds = { 20, 60, 200, 160 };// 帮助、关于、计费、商店、选项文字

	static final int[] titleBounds = { 0, 20, 240, 30 };// 界面标题

	/**
	 * Shared by two screens, so resizing the in-stage menu box also moves the tutorial text.
	 */
	static final int[] pauseBounds = { 50, 130, 185, 110 };// 关卡菜单框，也是教学对话文字

	/**
	 * Offsets are added to pauseBounds, so the items' area starts on screen at (50 + 0, 130 + 5) =
	 * (50, 135).
	 */
	static final int[] menuItemBounds = { 0, 5, 185, 100 };// 关卡菜单的四个选项（相对菜单框）

	/**
	 * Six rows, one per main menu index 0 to 5. Each row sits 32 pixels below the last but is only
	 * 30 tall, which leaves a 2-pixel gap; the sixth row spans y 260 to 290.
	 */
	static final int[][] buttonBounds = { { 60, 100, 120, 30 },
			{ 60, 132, 120, 30 }, { 60, 164, 120, 30 }, { 60, 196, 120, 30 },
			{ 60, 228, 120, 30 }, { 60, 260, 120, 30 } };// 主菜单六个选项

	/**
	 * Top-left corners 70 pixels apart, one per plane, in the same order as airshipParams.
	 */
	static final int[][] airshipPositions = { { 20, 100 }, { 90, 100 },
			{ 160, 100 } };// 选择飞机界面的三架飞机

	/**
	 * Three rectangles; the bomb count box ends where the score box starts, at 130 + 30 = 160.
	 */
	static final int[][] hudBounds = { { 40, 11, 80, 8 },
			{ 130, 5, 30, 20 }, { 160, 5, 80, 20 } };// 血条、炸弹数、积分

	/**
	 * Read as three {x, y} pairs: (60, 200), (20, 250) and (22, 252), so the third image is drawn
	 * 2 pixels right of and below the second.
	 */
	static final int[] loadingPositions = { 60, 200, 20, 250, 22, 252 };// loading、ld01、ld02 的位置

	/**
	 * One {start, end} pair per digit, 10 pixels wide, so digit d spans columns 10d to 10d + 10;
	 * for example, 7 maps to {70, 80}.
	 */
	static final int[][] digitColumns = { { 0, 10 }, { 10, 20 }, { 20, 30 },
			{ 30, 40 }, { 40, 50 }, { 50, 60 }, { 60, 70 }, { 70, 80 },
			{ 80, 90 }, { 90, 100 } };// num2.png 中每个数字的列

	// ---------- 飞机 ----------

	static final int[][] airshipParams = { { 100, 10, 2 }, { 80, 15, 3 },
			{ 120, 8, 2 } };// 最大血量、子弹威力、射击间隔帧数

	/**
	 * Same plane order as airshipParams; at 6 pixels per frame the third plane is the slowest.
	 */
	static final int[] airshipSpeeds = { 8, 10, 6 };// 每帧移动的像素

	/**
	 * Rectangles inset 5 pixels from the image corner, so a plane can be hit only within a 20 x 20
	 * area.
	 */
	static final int[][] airshipHitBoxes = { { 5, 5, 20, 20 }, { 5, 5, 20, 20 },
			{ 5, 5, 20, 20 } };

	/**
	 * Three poses in order: normal, leaning left and leaning right.
	 */
	static final String[] airship1Frames = { "/airship1_n.png",
			"/airship1_l.png", "/airship1_r.png" };

	static final String[] airship2Frames = { "/airship2_n.png",
			"/airship2_l.png", "/airship2_r.png" };

	static final String[] airship3Frames = { "/airship3_n.png",
			"/airship3_l.png", "/airship3_r.png" };

	// 尾焰位置：正常姿态的两个尾焰，然后是左倾和右倾姿态
	static final int[][] fireOffsets1 = { { 7, 28 }, { 17, 28 }, { 12, 28 },
			{ 12, 28 } };

	/**
	 * The second plane's two normal-pose flames are 12 pixels apart, against 10 for the other two
	 * planes.
	 */
	static final int[][] fireOffsets2 = { { 6, 28 }, { 18, 28 }, { 12, 28 },
			{ 12, 28 } };

	static final int[][] fireOffsets3 = { { 7, 28 }, { 17, 28 }, { 12, 28 },
			{ 12, 28 } };

	static final String[] airshipFire13Frames = { "/fire13_1.png",
			"/fire13_2.png" };

	static final String[] airshipFire2Frames = { "/fire2_1.png", "/fire2_2.png" };

	// ---------- 子弹 ----------

	static final String[] bullet1Frames = { "/bullet1.png" };

	/**
	 * Four values, so by the class rule a rectangle at the image corner, 4 wide and 10 tall.
	 */
	static final int[] bullet1Sizes = { 0, 0, 4, 10 };

	static final String[] bullet2_1Frames = { "/bullet2_1.png" };

	static final int[] bullet2_1Sizes = { 0, 0, 6, 10 };

	static final String[] bullet2_2Frames = { "/bullet2_2.png" };

	static final int[] bullet2_2Sizes = { 0, 0, 6, 10 };

	static final String[] bullet2_3Frames = { "/bullet2_3.png" };

	static final int[] bullet2_3Sizes = { 0, 0, 6, 10 };

	static final String[] bullet3Frames = { "/bullet3.png" };

	static final int[] bullet3Sizes = { 0, 0, 4, 12 };

	static final String[] ljzidanFrames = { "/ljzidan.png" };// 僚机子弹

	static final int[] ljzidanSizes = { 0, 0, 4, 8 };

	static final String[] bullet5Frames = { "/bullet5.png" };// 敌机子弹

	/**
	 * Three values, so a circle centred at (3, 3) from the image corner with radius 3; the boss
	 * bullets below use the same form with radius 4 or 5.
	 */
	static final int[] bullet5Sizes = { 3, 3, 3 };

	static final String[] bullet6Frames = { "/bullet6.png" };// Boss 子弹

	static final int[] bullet6Sizes = { 4, 4, 4 };

	static final String[] bulletBoss1Frames = { "/bulletboss1.png" };

	static final int[] bulletBoss1Sizes = { 5, 5, 5 };

	static final String[] bulletBoss2Frames = { "/bulletboss2.png" };

	static final int[] bulletBoss2Sizes = { 5, 5, 5 };

	static final String[] bulletBoss3Frames = { "/bulletboss3.png" };

	static final int[] bulletBoss3Sizes = { 5, 5, 5 };

	static final String[] bulletBoss4Frames = { "/bulletboss4.png" };

	static final int[] bulletBoss4Sizes = { 5, 5, 5 };

	// ---------- 敌机（下标为类型-1：1-5 战机，6-9 四个 Boss） ----------

	static final String[] enemy1Frames = { "/enemy1.png" };

	static final String[] enemy2Frames = { "/enemy2.png" };

	static final String[] enemy3Frames = { "/enemy3.png" };

	static final String[] enemy4Frames = { "/enemy4.png" };

	static final String[] enemy5Frames = { "/enemy5.png" };

	static final String[] boss1Frames = { "/boss1.png" };

	static final String[] boss2Frames = { "/boss2.png" };

	static final String[] boss3Frames = { "/boss3.png" };

	static final String[] boss4Frames = { "/boss4.png" };

	/**
	 * Row = enemy type - 1, the same indexing as enemyParams. Types 1 to 5 get a 24 x 24 box inset
	 * 3 pixels; the four bosses get their full 100 x 60 area.
	 */
	static final int[][] enemyHitBoxes = { { 3, 3, 24, 24 }, { 3, 3, 24, 24 },
			{ 3, 3, 24, 24 }, { 3, 3, 24, 24 }, { 3, 3, 24, 24 },
			{ 0, 0, 100, 60 }, { 0, 0, 100, 60 }, { 0, 0, 100, 60 },
			{ 0, 0, 100, 60 } };// 碰撞框，[3] 为高度

	// 生命值、对玩家的伤害、击毁得分、掉落道具、速度
	static final int[][] enemyParams = { { 20, 10, 100, 0, 4 },
			{ 30, 10, 150, 0, 4 }, { 40, 15, 200, 0, 3 },
			{ 60, 15, 300, 0, 3 }, { 80, 20, 400, 0, 2 },
			{ 300, 20, 3000, 0, 2 }, { 400, 20, 4000, 0, 2 },
			{ 500, 25, 5000, 0, 2 }, { 600, 25, 6000, 0, 2 } };

	// 移动模式 4、5 的飞行轨迹
	static final int[][] flightPath = { { 0, 40 }, { 8, 54 }, { 16, 67 },
			{ 24, 79 }, { 32, 90 }, { 40, 100 }, { 48, 109 }, { 56, 117 },
			{ 64, 124 }, { 72, 130 }, { 80, 135 }, { 88, 139 }, { 96, 142 },
			{ 104, 144 }, { 112, 145 }, { 120, 145 }, { 128, 144 },
			{ 136, 142 }, { 144, 139 }, { 152, 135 }, { 160, 130 },
			{ 168, 124 }, { 176, 117 }, { 184, 109 }, { 192, 100 },
			{ 200, 90 }, { 208, 79 }, { 216, 67 }, { 224, 54 }, { 232, 40 } };

	// ---------- 特效和道具 ----------

	static final String[] hitFrames = { "/hit1.png", "/hit2.png" };

	static final String[] airshipBurstFrames = { "/airship_burst1.png",
			"/airship_burst2.png" };

	static final String[] bossBombFrames = { "/boss_bomb1.png",
			"/boss_bomb2.png" };

	static final String[] bulletBurstFrames = { "/bullet_burst.png" };// 必杀导弹

	static final String[] bloodPropFrames = { "/blood_prop.png" };

	static final String[] deathPropFrames = { "/death_prop.png" };

	static final String[] antipersonnelPropFrames = { "/antipersonnel_prop.png" };

	/**
	 * Three 16 x 16 boxes, as many as the prop image arrays above, each starting at the image
	 * corner.
	 */
	static final int[][] propHitBoxes = { { 0, 0, 16, 16 }, { 0, 0, 16, 16 },
			{ 0, 0, 16, 16 } };// 道具碰撞框

	static final String[] anykeyFrames = { "/anykey1.png", "/anykey2.png" };

	static final String[] key5Frames = { "/key5_1.png", "/key5_2.png" };

	static final String[] tsFrames = { "/ts1.png", "/ts2.png" };
}

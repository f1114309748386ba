/*
 * Sends a billed SMS whose number and text come from the MIDlet's application properties. It also
 * holds static helpers that share no state: integer square root, string splitting, alpha rewriting
 * of ARGB pixels, and building a level's image path list. Only send uses the stored MIDlet, and
 * withAlpha is the only helper that writes into its argument.
 */
package app.sms;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 计费短信的发送，以及关卡资源列表、脚本拆分和数学运算等公用方法。
 */
public final class SmsSender {

	/**
	 * Source of the SMS-Number and SMS-Text properties, read on every send.
	 */
	private final MIDlet midlet;

	public SmsSender(MIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * 发送一条计费短信，号码和内容取自应用属性 SMS-Number 和 SMS-Text
	 *
	 * @return 短信发出时为 true，任何失败为 false
	 */
	public final boolean send() {
		MessageConnection connection = null;
		try {
			// Any exception from here on, including a failed open or a cast that does not match,
			// is caught and reported as false.
			connection = (MessageConnection) Connector.open("sms://"
					+ this.midlet.getAppProperty("SMS-Number"));
			TextMessage message = (TextMessage) connection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(this.midlet.getAppProperty("SMS-Text"));
			connection.send(message);
			return true;
		} catch (Exception e) {
			System.out.println("短信发送失败，原因" + e.toString());
			return false;
		} finally {
			// Runs after both return paths, so the connection is closed whether or not the send
			// succeeded. Close errors are swallowed so they cannot change the result.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 整数平方根
	 */
	public static long sqrt(long value) {
		// 0 and 1 are their own roots and negatives give 0, which also keeps the division below
		// off zero.
		if (value < 2) {
			return value < 0 ? 0 : value;
		}
		// 牛顿迭代，从 value 开始逐步逼近
		long root = value;
		long next = (root + value / root) / 2;
		// Stops once the estimate no longer shrinks, leaving the floor of the root. For 10 the
		// estimates go 10, 5, 3, then 3 again, so 3 is returned.
		while (next < root) {
			root = next;
			next = (root + value / root) / 2;
		}
		return root;
	}

	/**
	 * 按分隔符拆分字符串
	 */
	public static String[] splitString(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		// Empty pieces are kept, so "a,,b," split on "," gives "a", "", "b", "".
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		// The rest of the text after the last separator is always added, so text without the
		// separator yields a one-element array.
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * 把像素的透明度设为 alpha
	 */
	public static int[] withAlpha(int[] argb, int alpha) {
		for (int i = 0; i < argb.length; i++) {
			// Keeps the RGB bits and replaces the top byte in place. For example, alpha 128 turns
			// 0xFF112233 into 0x80112233.
			argb[i] = (alpha << 24) | (argb[i] & 0xFFFFFF);
		}
		return argb;
	}

	/**
	 * 关卡界面（gate 为 0 时也是教学关）要绘制的全部资源
	 *
	 * @param gate
	 *            关卡
	 * @param planeType
	 *            飞机类型 1-3
	 */
	public static String[] loadLevelFrames(int gate, int planeType) {
		Vector paths = new Vector();
		String[] common = { "/top.png", "/xue.png", "/num2.png", "/num3.png",
				"/yun.png", "/quickmenu.png", "/quickdaoju.png", "/win.png",
				"/fail.png", "/dialog.png", "/key5_1.png", "/key5_2.png",
				"/persona1head.png", "/persona2head.png", "/menu_kuang.png",
				"/w3.png", "/w4.png", "/back0.png", "/ok.png", "/return.png",
				"/ts1.png", "/ts2.png", "/music.png", "/music_on.png",
				"/music_off.png", "/daodan.png", "/bullet_burst.png",
				"/hit1.png", "/hit2.png", "/airship_burst1.png",
				"/airship_burst2.png", "/boss_bomb1.png", "/boss_bomb2.png",
				"/blood_prop.png", "/death_prop.png",
				"/antipersonnel_prop.png" };
		for (int i = 0; i < common.length; i++) {
			paths.addElement(common[i]);
		}
		// Each run of four gates shares a background: gates 0–3 use back1 and gates 4–7 use back2.
		paths.addElement("/back" + (gate / 4 + 1) + ".png");

		// 飞机的三个姿态、受击闪烁和尾焰
		String[] poses = { "_n", "_l", "_r", "_n_h", "_l_h", "_r_h" };
		for (int i = 0; i < poses.length; i++) {
			paths.addElement("/airship" + planeType + poses[i] + ".png");
		}
		String fire = planeType == 2 ? "/fire2_" : "/fire13_";
		paths.addElement(fire + "1.png");
		paths.addElement(fire + "2.png");

		// A planeType outside 1–3 adds no weapon images.
		switch (planeType) {
		case 1:
			paths.addElement("/bullet1.png");
			break;
		case 2:
			paths.addElement("/mmh.png");
			paths.addElement("/bullet2_1.png");
			paths.addElement("/bullet2_2.png");
			paths.addElement("/bullet2_3.png");
			break;
		case 3:
			paths.addElement("/liaoji.png");
			paths.addElement("/bullet3.png");
			paths.addElement("/bullet2_1.png");
			paths.addElement("/bullet2_2.png");
			paths.addElement("/ljzidan.png");
			break;
		}

		// 第 3、7、11、15 关为 Boss 关，其余关卡出现五种敌机
		if (gate % 4 == 3) {
			// Uses the same grouping as the background, so gate 7 loads boss2.
			int boss = gate / 4 + 1;
			paths.addElement("/boss" + boss + ".png");
			paths.addElement("/boss" + boss + "head.png");
			paths.addElement("/bulletboss" + boss + ".png");
			paths.addElement("/bullet6.png");
		} else {
			for (int i = 1; i <= 5; i++) {
				paths.addElement("/enemy" + i + ".png");
			}
			paths.addElement("/bullet5.png");
		}

		// The paths come out in the order they were added: common images, background, plane,
		// weapons, then enemies or boss.
		String[] result = new String[paths.size()];
		paths.copyInto(result);
		return result;
	}
}

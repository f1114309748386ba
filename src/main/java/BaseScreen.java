/*
 * Abstract base for game screens: subclasses supply onInit, onPaint and onUpdate and may override
 * the key hooks. Key events come in through setKey and clearKey, which record pressed keys in a
 * fixed table that isKeyHeld reads, and then call the hooks. Resources are loaded into the shared
 * GameCanvas cache under a prefix chosen by file extension, and getImage reads images back from
 * it, logging misses to GameCanvas.errorLog. Drawing goes through the Nokia DirectGraphics
 * extension so images can be rotated or flipped, and the screen is taken to be 240 by 320.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
{

    public BaseScreen()
    {
        // One slot per supported key code: indexes 0 to 6 hold the codes -1 to -7, and 7 to 18
        // hold the letter codes listed in setKey. A slot is non-zero while its key is held.
        keyStates = new int[19];
        attachment = null;
        // State 0 means nothing is loaded yet; loadResources moves it to 2.
        state = 0;
    }

    protected abstract void onInit();

    protected abstract void onPaint(Graphics g);

    protected abstract void onUpdate();

    protected void onKeyDown(int key)
    {
    }

    protected void onKeyUp(int key)
    {
    }

    /**
     * Stores the key code itself in its slot, so a held key shows as a non-zero value. Codes
     * outside the table are not recorded, but onKeyDown is still called for them.
     */
    protected final void setKey(int key)
    {
        switch(key)
        {
        case -7: 
            keyStates[6] = key;
            break;

        case -6: 
            keyStates[5] = key;
            break;

        case -5: 
            keyStates[4] = key;
            break;

        case -4: 
            keyStates[3] = key;
            break;

        case -3: 
            keyStates[2] = key;
            break;

        case -2: 
            keyStates[1] = key;
            break;

        case -1: 
            keyStates[0] = key;
            break;

        case 109: 
            keyStates[7] = key;
            break;

        case 114: 
            keyStates[8] = key;
            break;

        case 116: 
            keyStates[9] = key;
            break;

        case 121: 
            keyStates[10] = key;
            break;

        case 102: 
            keyStates[11] = key;
            break;

        case 103: 
            keyStates[12] = key;
            break;

        case 104: 
            keyStates[13] = key;
            break;

        case 118: 
            keyStates[14] = key;
            break;

        case 98: 
            keyStates[15] = key;
            break;

        case 110: 
            keyStates[16] = key;
            break;

        case 117: 
            keyStates[17] = key;
            break;

        case 106: 
            keyStates[18] = key;
            break;

        default:
            break;
        }
        onKeyDown(key);
    }

    /**
     * Zeroes the key's slot and then calls onKeyUp; unknown codes only reach the hook.
     */
    protected final void clearKey(int key)
    {
        switch(key)
        {
        case -7: 
            keyStates[6] = 0;
            break;

        case -6: 
            keyStates[5] = 0;
            break;

        case -5: 
            keyStates[4] = 0;
            break;

        case -4: 
            keyStates[3] = 0;
            break;

        case -3: 
            keyStates[2] = 0;
            break;

        case -2: 
            keyStates[1] = 0;
            break;

        case -1: 
            keyStates[0] = 0;
            break;

        case 109: 
            keyStates[7] = 0;
            break;

        case 114: 
            keyStates[8] = 0;
            break;

        case 116: 
            keyStates[9] = 0;
            break;

        case 121: 
            keyStates[10] = 0;
            break;

        case 102: 
            keyStates[11] = 0;
            break;

        case 103: 
            keyStates[12] = 0;
            break;

        case 104: 
            keyStates[13] = 0;
            break;

        case 118: 
            keyStates[14] = 0;
            break;

        case 98: 
            keyStates[15] = 0;
            break;

        case 110: 
            keyStates[16] = 0;
            break;

        case 117: 
            keyStates[17] = 0;
            break;

        case 106: 
            keyStates[18] = 0;
            break;
        }
        onKeyUp(key);
    }

    /**
     * Maps the code to the same slot as setKey. Any code not in the table leaves keyState at 0 and
     * so reports false.
     */
    protected final boolean isKeyHeld(int key)
    {
        int keyState = 0;
        switch(key)
        {
        case -7: 
            keyState = keyStates[6];
            break;

        case -6: 
            keyState = keyStates[5];
            break;

        case -5: 
            keyState = keyStates[4];
            break;

        case -4: 
            keyState = keyStates[3];
            break;

        case -3: 
            keyState = keyStates[2];
            break;

        case -2: 
            keyState = keyStates[1];
            break;

        case -1: 
            keyState = keyStates[0];
            break;

        case 109: 
            keyState = keyStates[7];
            break;

        case 114: 
            keyState = keyStates[8];
            break;

        case 116: 
            keyState = keyStates[9];
            break;

        case 121: 
            keyState = keyStates[10];
            break;

        case 102: 
            keyState = keyStates[11];
            break;

        case 103: 
            keyState = keyStates[12];
            break;

        case 104: 
            keyState = keyStates[13];
            break;

        case 118: 
            keyState = keyStates[14];
            break;

        case 98: 
            keyState = keyStates[15];
            break;

        case 110: 
            keyState = keyStates[16];
            break;

        case 117: 
            keyState = keyStates[17];
            break;

        case 106: 
            keyState = keyStates[18];
            break;
        }
        if(keyState == 0)
        {
            return false;
        }

            return true;
    }

    /**
     * Holds an arbitrary object for subclasses; this class only stores and returns it.
     */
    protected final Object getAttachment()
    {
        return attachment;
    }

    protected final void setAttachment(Object lock)
    {
        attachment = lock;
    }

    protected final byte getState()
    {
        return state;
    }

    // The argument is ignored; the state always becomes 2.
    protected final void setState(byte state)
    {
        this.state = 2;
    }

    /**
     * Plays a track through the shared GameCanvas sound object; selectTrack comes before
     * startPlayback so the chosen track is the one that starts.
     */
    protected static void playSound(int trackIndex)
    {
        GameCanvas.sound.selectTrack(trackIndex);
        GameCanvas.sound.startPlayback();
    }

    protected final synchronized Image getImage(String key)
    {
        // Images are stored under "pic_" plus the exact path given to loadResources, so the key
        // must be that same path string. A miss returns null and adds a line to the error log
        // instead of throwing.
        Image img = (Image)GameCanvas.cache.get("pic_" + key);
        if(img == null)
        {
            GameCanvas.errorLog.addElement("Pic is null:" + key);
        }
        return img;
    }

    /**
     * Each path is cached by its extension. Paths containing ".png" become decoded Images under
     * "pic_", audio extensions keep an open resource stream under "bell_", and anything else is
     * kept as a stream under "other_". A failure on one path is logged together with the path and
     * the loop goes on, so the state still becomes 2 even if some loads failed.
     */
    protected final synchronized void loadResources(String paths[])
    {
        for(int i = 0; i < paths.length; i++)
        {
            try
            {
                // indexOf matches anywhere in the path, not only at the end, and png is tested
                // first, so any name containing ".png" is loaded as an image.
                if(paths[i].indexOf(".png") >= 0)
                {
                    GameCanvas.cache.put("pic_" + paths[i], Image.createImage(paths[i]));
                } else
                if(paths[i].indexOf(".mp3") >= 0 || paths[i].indexOf(".mid") >= 0 || paths[i].indexOf(".midi") >= 0 || paths[i].indexOf(".wav") >= 0 || paths[i].indexOf(".amr") >= 0)
                {
                    GameCanvas.cache.put("bell_" + paths[i], getClass().getResourceAsStream(paths[i]));
                } else
                {
                    GameCanvas.cache.put("other_" + paths[i], getClass().getResourceAsStream(paths[i]));
                }
            }
            catch(Exception e)
            {
                GameCanvas.errorLog.addElement(e.getMessage() + "#-->" + paths[i]);
            }
        }

        state = 2;
    }

    protected static void fillBackground(Graphics g, int color)
    {
        // The clip is reset to the full 240 by 320 area first so an earlier clip cannot limit the
        // fill.
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    protected final void drawImage(Graphics g, Image image, int x, int y, int anchor)
    {
        drawImageRotated(g, image, x, y, 0, anchor);
    }

    /**
     * Rotation codes 0 to 3 map to DirectGraphics angles 0, 270, 180 and 90, and codes 4 and 5
     * pass the horizontal and vertical flip flags. Any other code draws nothing.
     */
    protected static void drawImageRotated(Graphics g, Image image, int x, int y, int rotation, int anchor)
    {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        switch(rotation)
        {
        case 0:
            directGraphics.drawImage(image, x, y, anchor, 0);
            break;

        case 1:
            directGraphics.drawImage(image, x, y, anchor, 270);
            break;

        case 2:
            directGraphics.drawImage(image, x, y, anchor, 180);
            break;

        case 3:
            directGraphics.drawImage(image, x, y, anchor, 90);
            break;

        case 4:
            directGraphics.drawImage(image, x, y, anchor, 8192);
            break;

        case 5:
            directGraphics.drawImage(image, x, y, anchor, 16384);
            break;
        }
    }

    private int keyStates[];
    private Object attachment;
    private byte state;
}

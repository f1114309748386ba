/**
 * Runs one SMS payment attempt off the UI thread, then moves the owning GameScreen to the state
 * that fits the pay index and the result of send(). The pay index picks the case. For 1, a
 * persistent count of sent messages in Portal.state goes up, and the screen stays put until that
 * count reaches the first pay count. For 2, a saved flag is set; for 3, health and player position
 * are reset; for 4, 2000 bonus points are added and saved. After a successful send it sets the
 * sent flag and waits one second before switching screens.
 */
final class ActivationThread extends Thread
{

    ActivationThread(GameScreen gameScreen)
    {
        screen = gameScreen;
    }

    public final void run() {
        if(GameScreen.getPayIndex(screen) == 1)
        {
            if(GameScreen.getSmsSender(screen).send())
            {
                GameScreen.nextSmsIndex(screen);
                // The counter is read back from the record as a string and parsed, so the
                // "startjihuo" column must hold a number. The new value is committed at once so
                // the count survives a restart.
                int sentCount = Integer.parseInt(Portal.state.readValues("startjihuo")[0]) + 1;
                Portal.state.updateValue("startjihuo", String.valueOf(sentCount));
                Portal.state.commit();
                // The message is rebuilt from the pay text for this index, the sent count read
                // back from the store, and the remaining count (first pay count minus sent). For
                // example, with a pay count of 3, after the second send it shows 2 sent and 1
                // left.
                GameScreen.setPayText(screen, GameScreen.getPayTexts(screen)[GameScreen.getPayIndex(screen) - 1] + "\u5F53\u524D\u5DF2\u53D1\u9001" + Portal.state.readValues("startjihuo")[0] + "\u6761,\u8FD8\u5269\u4F59" + (GameScreen.getPayCounts(screen)[0] - Integer.parseInt(Portal.state.readValues("startjihuo")[0])) + "\u6761," + "\u70B9\u51FB\u786E\u5B9A\u5F00\u59CB\u4EAB\u53D7\u670D\u52A1,\u8FD4\u56DE\u5219\u4E0D\u6263\u8D39,\u5BA2\u670D\u7535\u8BDD\uFF1A4000000000.", GameConfig.panelBounds);
                // Until the sent count equals the needed count, only the sending flag is cleared,
                // so the user can trigger the next message while the screen state stays as it is.
                if(sentCount != GameScreen.getPayCounts(screen)[0])
                {
                    GameScreen.setPaySending(screen, false);
                    return;
                }
                GameScreen.setPaySent(screen, true);
                try
                {
                    ActivationThread.sleep(1000L);
                }
                catch(Exception exception) { }
                GameScreen.setScreenState(screen, 5);
                GameScreen.setSmsIndex(screen, 1);
                GameScreen.setPaySending(screen, false);
                return;
            }
            // A failed send in the first case returns to state 5 and resets the SMS index to 1
            // without touching the stored counter.
            GameScreen.setScreenState(screen, 5);
            GameScreen.setPaySending(screen, false);
            GameScreen.setSmsIndex(screen, 1);
            return;
        }
        // For pay indexes other than 1, a single send decides the outcome; indexes outside 2 to 4
        // change nothing but the sent flag.
        if(GameScreen.getSmsSender(screen).send())
        {
            GameScreen.setPaySent(screen, true);
            try
            {
                ActivationThread.sleep(1000L);
            }
            catch(Exception exception1) { }
            if(GameScreen.getPayIndex(screen) == 2)
            {
                Portal.state.updateValue("goonjihuo", "1");
                Portal.state.commit();
                GameScreen.setScreenState(screen, 5);
                GameScreen.setPaySending(screen, false);
                GameScreen.setSmsIndex(screen, 1);
                return;
            }
            if(GameScreen.getPayIndex(screen) == 3)
            {
                // Health comes from the first entry of the airship parameter row for the current
                // plane type; plane types start at 1, hence the minus one.
                GameScreen.setHealth(screen, GameConfig.airshipParams[(GameScreen.getPlaneType(screen) - 1)][0]);
                GameScreen.setScreenState(screen, 12);
                GameScreen.setPhase(screen, 0);
                GameScreen.getPlayer(screen).setX(120);
                GameScreen.getPlayer(screen).setY(240);
                GameScreen.setClosingDialogActive(screen, false);
                GameScreen.setPaySending(screen, false);
                return;
            }
            if(GameScreen.getPayIndex(screen) == 4)
            {
                GameScreen.addBonusPoints(screen, 2000);
                Portal.state.updateValue("curr_fz", String.valueOf(GameScreen.getPoints(screen)));
                Portal.state.commit();
                GameScreen.setScreenState(screen, 12);
                GameScreen.setPaySending(screen, false);
                return;
            }
        } else
        {
            if(GameScreen.getPayIndex(screen) == 2)
            {
                GameScreen.setScreenState(screen, 5);
                GameScreen.setPaySending(screen, false);
                GameScreen.setSmsIndex(screen, 1);
                return;
            }
            if(GameScreen.getPayIndex(screen) == 3)
            {
                GameScreen.setScreenState(screen, 12);
                GameScreen.setPhase(screen, 1);
                GameScreen.setSmsIndex(screen, 1);
                return;
            }
            if(GameScreen.getPayIndex(screen) == 4)
            {
                GameScreen.setScreenState(screen, 12);
                GameScreen.setPaySending(screen, false);
                GameScreen.setSmsIndex(screen, 1);
                return;
            }
        }
    }

    private final GameScreen screen;
}

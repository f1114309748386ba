final class ActivationThread extends Thread
{

    ActivationThread(GameScreen gameScreen)
    {
        screen = gameScreen;
    }

    public final void run() {
        if(GameScreen.getGateIndex(screen) == 1)
        {
            if(GameScreen.getImageHelper(screen).send())
            {
                GameScreen.nextSmsIndex(screen);
                int sentCount = Integer.parseInt(Portal.state.readValues("startjihuo")[0]) + 1;
                Portal.state.updateValue("startjihuo", String.valueOf(sentCount));
                Portal.state.commit();
                GameScreen.showText(screen, (new StringBuffer()).append(GameScreen.getPayTexts(screen)[GameScreen.getGateIndex(screen) - 1]).append("\u5F53\u524D\u5DF2\u53D1\u9001").append(Portal.state.readValues("startjihuo")[0]).append("\u6761,\u8FD8\u5269\u4F59").append(GameScreen.getPayCounts(screen)[0] - Integer.parseInt(Portal.state.readValues("startjihuo")[0])).append("\u6761,").append("\u70B9\u51FB\u786E\u5B9A\u5F00\u59CB\u4EAB\u53D7\u670D\u52A1,\u8FD4\u56DE\u5219\u4E0D\u6263\u8D39,\u5BA2\u670D\u7535\u8BDD\uFF1A4000000000.").toString(), GameConfig.panelBounds);
                if(sentCount != GameScreen.getPayCounts(screen)[0])
                {
                    GameScreen.clearPayClosed(screen, false);
                    return;
                }
                GameScreen.markPaySent(screen, true);
                try
                {
                    ActivationThread.sleep(1000L);
                }
                catch(Exception exception) { }
                GameScreen.setState(screen, 5);
                GameScreen.resetSmsIndex(screen, 1);
                GameScreen.clearPayClosed(screen, false);
                return;
            }
            GameScreen.setState(screen, 5);
            GameScreen.clearPayClosed(screen, false);
            GameScreen.resetSmsIndex(screen, 1);
            return;
        }
        if(GameScreen.getImageHelper(screen).send())
        {
            GameScreen.markPaySent(screen, true);
            try
            {
                ActivationThread.sleep(1000L);
            }
            catch(Exception exception1) { }
            if(GameScreen.getGateIndex(screen) == 2)
            {
                Portal.state.updateValue("goonjihuo", "1");
                Portal.state.commit();
                GameScreen.setState(screen, 5);
                GameScreen.clearPayClosed(screen, false);
                GameScreen.resetSmsIndex(screen, 1);
                return;
            }
            if(GameScreen.getGateIndex(screen) == 3)
            {
                GameScreen.setHealth(screen, GameConfig.enemyPatterns[(GameScreen.getPlaneType(screen) - 1)][0]);
                GameScreen.setState(screen, 12);
                GameScreen.setPhase(screen, 0);
                GameScreen.getPlayer(screen).setX(120);
                GameScreen.getPlayer(screen).setY(240);
                GameScreen.clearDialog2(screen, false);
                GameScreen.clearPayClosed(screen, false);
                return;
            }
            if(GameScreen.getGateIndex(screen) == 4)
            {
                GameScreen.addPoints(screen, 2000);
                Portal.state.updateValue("curr_fz", String.valueOf(GameScreen.getPoints(screen)));
                Portal.state.commit();
                GameScreen.setState(screen, 12);
                GameScreen.clearPayClosed(screen, false);
                return;
            }
        } else
        {
            if(GameScreen.getGateIndex(screen) == 2)
            {
                GameScreen.setState(screen, 5);
                GameScreen.clearPayClosed(screen, false);
                GameScreen.resetSmsIndex(screen, 1);
                return;
            }
            if(GameScreen.getGateIndex(screen) == 3)
            {
                GameScreen.setState(screen, 12);
                GameScreen.setPhase(screen, 1);
                GameScreen.resetSmsIndex(screen, 1);
                return;
            }
            if(GameScreen.getGateIndex(screen) == 4)
            {
                GameScreen.setState(screen, 12);
                GameScreen.clearPayClosed(screen, false);
                GameScreen.resetSmsIndex(screen, 1);
                return;
            }
        }
    }

    private final GameScreen screen;
}

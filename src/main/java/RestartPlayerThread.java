final class RestartPlayerThread extends Thread
{

    RestartPlayerThread(SoundManager musicMgr)
    {
        super();
        soundManager = musicMgr;
    }

    public final void run()
    {
        try
        {
            if(SoundManager.getPlayers() != null)
            {
                for(int i = 0; i < SoundManager.getPlayers().length; i++)
                {
                    if(SoundManager.getPlayers()[i] != null)
                    {
                        SoundManager.getPlayers()[i].stop();
                    }
                }

                for(int i = 0; i < SoundManager.getPlayers().length; i++)
                {
                    if(i == soundManager.currentTrack && SoundManager.getPlayers()[i] != null)
                    {
                        SoundManager.getPlayers()[i].start();
                        break;
                    }
                }

            }
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("\u64ad\u653E\u51FA\u9519\uFF0C\u539F\u56E0").append(e.toString()).toString());
        }
    }

    private final SoundManager soundManager;
}

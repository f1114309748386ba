/**
 * Restarts music on a background thread: it stops every non-null player in SoundManager's shared
 * array, then starts only the one whose index equals the manager's current track. Stopping all of
 * them first keeps two tracks from playing at once, and any exception from a player is caught and
 * printed instead of escaping the thread.
 */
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

                // If currentTrack is out of range or its slot is null, the loop ends without
                // starting anything.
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
            System.out.println("\u64ad\u653E\u51FA\u9519\uFF0C\u539F\u56E0" + e.toString());
        }
    }

    private final SoundManager soundManager;
}

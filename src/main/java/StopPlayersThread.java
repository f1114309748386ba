/**
 * Stops every non-null player in SoundManager's shared array on a background thread. The manager
 * passed in is not kept, and any exception while stopping is caught and printed.
 */
final class StopPlayersThread extends Thread
{

    StopPlayersThread(SoundManager soundManager)
    {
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

            }
        }
        catch(Exception e)
        {
            System.out.println("\u64AD\u653E\u51FA\u9519\uFF0C\u539F\u56E0" + e.toString());
        }
    }
}

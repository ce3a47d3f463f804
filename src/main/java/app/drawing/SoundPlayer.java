/*
 * Holds one music player and up to five sound-effect players, and releases them all together.
 */
package app.drawing;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer
{
	private static final int MAX_CHANNELS = 5;
	public final MediaPlayer[] effectPlayers = new MediaPlayer[MAX_CHANNELS];
	public MediaPlayer musicPlayer;

	/**
	 * The context is not kept, and every player starts out null.
	 */
	public SoundPlayer(Context mAppContext)
	{
	}

	public void releaseAll()
	{
		// Each player is set to null after release, so calling releaseAll again skips it.
		if (musicPlayer != null)
		{
			musicPlayer.release();
			musicPlayer = null;
		}
		for (int i = 0; i < MAX_CHANNELS; i++)
		{
			if (effectPlayers[i] != null)
			{
				effectPlayers[i].release();
				effectPlayers[i] = null;
			}
		}
	}
}

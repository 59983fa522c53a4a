/*
 * Checks TestActivity's buttons through QHMusicPlayer. A live URL must reach the playing state,
 * and a source that cannot be opened must end in the error state. A music file played and then
 * released must give back the stream volume and return to the normal state. Robolectric's
 * ShadowMediaPlayer opens only sources registered with addMediaInfo, so each test registers
 * exactly the URL its button plays, or none to force the failure.
 */
package com.lantera.qinghua.ui;

import android.media.AudioManager;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.player.QHMediaManager;
import com.lantera.qinghua.player.QHMusicPlayer;
import com.pili.pldroid.player.PLMediaPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TestActivity started directly plays its live URL through QHMusicPlayer and the player stand-in. */
public class TestActivityTest extends AppRobolectricTest {

    @Test
    public void playLivePlaysTheHostUrl() {
        // The only source the player knows: any other URL fails in setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://live-stream.example/radio/host_5"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.play_live).performClick();
        // The state is polled because preparation completes asynchronously; the media manager's
        // player must also report that it is playing.
        assertTrue(idleUntil(() -> activity.player.getCurrentPlayState() == QHMusicPlayer.CURRENT_STATE_PLAYING, 3000));
        assertTrue(QHMediaManager.get().getMediaPlayer().isPlaying());
    }

    @Test
    public void aSourceThePlayerCannotOpenEndsInError() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.play_live).performClick();   // no media info: setDataSource throws
        assertTrue(idleUntil(() -> activity.player.getCurrentPlayState() == QHMusicPlayer.CURRENT_STATE_ERROR, 3000));
    }

    /** Release stops the stream and gives back the volume that playing at volume 1 took. */
    @Test
    public void releaseStopsAndRestoresVolume() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media-bucket.example/music/chn/ydt.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Volume starts at 7 and playing lowers STREAM_MUSIC to 1; release must restore 7, so the
        // player has to keep the earlier value to put back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.play_music).performClick();
        assertTrue(idleUntil(() -> activity.player.getCurrentPlayState() == QHMusicPlayer.CURRENT_STATE_PLAYING, 3000));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Captured before release, so the check below applies to the instance that was playing.
        PLMediaPlayer playing = QHMediaManager.get().getMediaPlayer();
        activity.findViewById(R.id.release).performClick();
        assertTrue(idleUntil(() -> !playing.isPlaying(), 3000));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(QHMusicPlayer.CURRENT_STATE_NORMAL, activity.player.getCurrentPlayState());
    }
}

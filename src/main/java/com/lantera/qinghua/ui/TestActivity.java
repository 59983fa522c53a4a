/*
 * Manual test screen for QHMusicPlayer: four buttons either point one player at a live RTMP stream
 * or an MP3 file and prepare it, pause it, or release it. The player is created in onCreate and
 * released in onDestroy.
 */
package com.lantera.qinghua.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.base.framework.common.ViewInject;
import com.lantera.qinghua.R;
import com.lantera.qinghua.player.QHMusicPlayer;

public class TestActivity extends com.base.framework.activity.BaseActivity implements View.OnClickListener {
  @ViewInject(R.id.play_live) Button playHost;
  @ViewInject(R.id.play_music) Button playMusic;
  @ViewInject(R.id.pause) Button pause;
  @ViewInject(R.id.release) Button release;

  private String hostUrl = "rtmp://live-stream.example/radio/host_5";
  private String musicUrl = "https://media-bucket.example/music/chn/ydt.mp3";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);
    player = new QHMusicPlayer(TestActivity.this);
  }

  /**
   * All four buttons share this activity as their listener; onClick tells them apart by comparing
   * view references.
   */
  @Override protected void onBindListener() {
    super.onBindListener();
    playHost.setOnClickListener(this);
    playMusic.setOnClickListener(this);
    pause.setOnClickListener(this);
    release.setOnClickListener(this);
  }

  QHMusicPlayer player;

  @Override public void onClick(View v) {
    if (v == playHost) {
      startHost();
    } else if (v == playMusic) {
      startMusic();
    } else if (v == pause) {
      pause();
    } else if (v == release) {
      release();
    }
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onDestroy() {
    player.release();
    super.onDestroy();
  }

  /**
   * Each start method calls setUp and then prepareVideo on the same player instance, so switching
   * buttons swaps the source rather than creating a new player.
   */
  public void startHost() {
    player.setUp(hostUrl);
    player.prepareVideo();
  }

  public void startMusic() {
    player.setUp(musicUrl);
    player.prepareVideo();
  }

  public void pause() {
    player.pause();
  }

  public void release() {
    player.release();
  }
}

/*
 * Plays a video in a full-screen VideoView with a MediaController, from the server address plus
 * the videoId extra. onDestroy sends the whole seconds since onCreate, with the id extra, through
 * Util.updateReport only when finishing and online.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.melderio.example.config.Config;
import com.melderio.example.utils.Util;

/**
 * Plays the video whose link is the extra videoId; on close, reports the seconds watched with the
 * material id from the extra id.
 */
public class WatchVideoActivity extends AppCompatActivity {
    private long start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = System.currentTimeMillis();
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // videoId is joined to the server address as is, so that address must end with a slash.
        videoView.setVideoURI(Uri.parse(Config.getServerUrl() + getIntent().getStringExtra("videoId")));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped for configuration changes; the recreated screen restarts the count from its own
        // onCreate.
        if (isFinishing() && Util.hasInternet(this)) {
            Util.updateReport(Config.getUserType(), 2, (System.currentTimeMillis() - start) / 1000, getIntent().getStringExtra("id"));
        }
    }
}

/*
 * Plays a video from the URL in the passed Op, using Op's title for the title bar. The thumbnail
 * resource covers the player until the VideoView reports it is prepared, then it is hidden. Op
 * travels through the intent as a Serializable extra.
 */
package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;

import java.io.Serializable;

/**
 * 播放视频：准备好之前显示缩略图
 */
public class JiluPlayVideoActivity extends MyBaseActivity {
    /**
     * Implements Serializable so the whole option set fits in one intent extra; thumbResId must be
     * a valid drawable id.
     */
    public static class Op implements Serializable {
        public String playUrl;
        public String title;
        public int thumbResId;
    }

    Op op;
    VideoView mVideoView;
    ImageView mIvThumb;

    public static void start(Activity activity, Op op) {
        activity.startActivity(new Intent(activity, JiluPlayVideoActivity.class).putExtra("op", op));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_play_video;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The caller must pass a non-null Op, since op.title is read right away.
        op = (Op) getIntent().getSerializableExtra("op");
        CommonTitleView ctv = findView(R.id.ctv);
        ctv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, op.title);
        mVideoView = findView(R.id.video_view);
        mIvThumb = findView(R.id.iv_thumb);
        mIvThumb.setImageResource(op.thumbResId);
    }

    @Override
    protected void initEvent() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the thumbnail once playback can begin, so the user never sees an empty
                // player.
                mIvThumb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mVideoView.setVideoURI(Uri.parse(op.playUrl));
        // VideoView holds this start request until preparation finishes, so calling it right after
        // setVideoURI begins playback as soon as it can.
        mVideoView.start();
    }
}

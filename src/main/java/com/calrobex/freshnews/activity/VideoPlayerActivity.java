/*
 * Plays videos from the shared Utils.videoVOList, starting at the "index" extra and moving to the
 * next entry each time one completes. playVideo opens a progress dialog, sets the title, asks
 * FNTVService for the view count and starts the stream, and onPrepared closes the dialog. Playback
 * pauses and resumes with the activity, and the share button sends the link of the video at the
 * current index.
 */
package com.calrobex.freshnews.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.FNTVService;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.model.VideoVO;
import com.calrobex.freshnews.service.util.Utils;
import com.lma.module.android.library.core.logger.Logger;
import com.lma.module.android.library.core.util.DialogUtils;
import com.lma.module.android.library.ui.activity.BaseActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

  /**
   * Read from Utils, not copied per screen. get on an index outside the list throws, so the list
   * must hold the entry named by the extra.
   */
  private List<VideoVO> videoVOList;
  private TextView headerTitleTextView;
  private VideoView videoView;
  private ProgressDialog progressDialog;
  private FNTVService fnTVService;

  private ImageButton headerBackButton;
  private ImageButton headerShareButton;
  /**
   * Position of the video now playing. Share and completion both read it.
   */
  private int index;

  /* View count */
  private LinearLayout viewCountLayout;
  private TextView viewCountText;


  public VideoPlayerActivity() {
    super(R.layout.video_player_activity);
  }

  @Override
  protected void onInit() {
    fnTVService = new FNTVService();
    // Header
    this.headerTitleTextView = this.findViewById(R.id.headerTitleView);
    this.headerTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),
        "fonts/Hanumanb.ttf"));
    // Selecting the title lets it scroll as a marquee when the layout asks for one.
    this.headerTitleTextView.setSelected(true);
    this.headerBackButton = this.findViewById(R.id.headerBackButton);
    this.headerBackButton.setOnClickListener(this);
    this.headerShareButton = this.findViewById(R.id.headerShareButton);
    this.headerShareButton.setOnClickListener(this);

    // Video view number
    viewCountLayout = this.findViewById(R.id.viewCountLayout);
    viewCountText = this.findViewById(R.id.viewCountText);

    // Define video view
    videoView = this.findViewById(R.id.videoView);
  }

  @Override
  protected void onAssignValues() {
    this.videoVOList = Utils.videoVOList;
    // Without an "index" extra, playback starts at the first video.
    this.index = getIntent().getIntExtra("index", 0);
    VideoVO videoVO = videoVOList.get(this.index);
    this.headerTitleTextView.setText(videoVO.getDescription());

    MediaController mediaController = new MediaController(this);
    mediaController.setAnchorView(videoView);
    videoView.setOnCompletionListener(this);
    videoView.setOnPreparedListener(this);
    // Controls are anchored to the video view, and prepared and completion events come back to
    // this activity.
    videoView.setMediaController(mediaController);
    this.playVideo(videoVO);
  }

  private void playVideo(VideoVO videoVO) {
    try {
      // Each call opens a new dialog, which onPrepared closes once the stream is ready.
      this.progressDialog = DialogUtils.showProgressDialog(this);
      this.headerTitleTextView.setText(videoVO.getDescription());
      this.checkViewCountWithServer(videoVO.getId());
      Uri video = Uri.parse(videoVO.getSource());
      videoView.setVideoURI(video);
      videoView.start();
    } catch (Exception e) {
      // Any failure while starting is logged and reported with a short toast.
      Logger.e(VideoPlayerActivity.class.getSimpleName(), e.getMessage());
      Toast.makeText(this, "Error connecting", Toast.LENGTH_SHORT).show();
    }
  }

  private void checkViewCountWithServer(String videoId) {
    this.fnTVService.getVideoViewCount(this, videoId, new RequestListener() {
      @Override
      public void onStartRequest() {
        // The count stays hidden while the request runs and is shown only when the response has
        // "viewCount".
        viewCountLayout.setVisibility(View.GONE);
      }

      @Override
      public void onResponse(JSONObject response) throws JSONException {
        if (response != null && response.has("viewCount")) {
          int viewCount = response.getInt("viewCount");
          // Counts under 900 show as they are. From 900 up they show in thousands with one
          // decimal, e.g. 900 gives "0.9K" and 12345 gives "12.3K".
          if(viewCount < 900) {
            viewCountText.setText(String.format(Locale.getDefault(), "%d", viewCount));
          } else {
            float count = (float) (viewCount / 1000.0);
            viewCountText.setText(String.format(Locale.getDefault(), "%.1fK", count));
          }
          viewCountLayout.setVisibility(View.VISIBLE);
        }
      }

      // On error the count stays hidden.
      @Override
      public void onErrorRequest(Throwable throwable) {

      }

      @Override
      public void onFinishRequest() {
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Coming back to the screen resumes the player unless it is already playing.
    if (!videoView.isPlaying()) {
      videoView.resume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (videoView.isPlaying()) {
      videoView.pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the player and closes a progress dialog still open when the screen is destroyed.
    this.videoView.stopPlayback();
    DialogUtils.closeProgressDialog(progressDialog);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.headerBackButton) {
      finish();
    } else if (view.getId() == R.id.headerShareButton) {
      VideoVO videoVO = videoVOList.get(this.index);
      // Share
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, videoVO.getLink());
      startActivity(Intent.createChooser(shareIntent, "Share Fresh News Video!"));
    }
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    DialogUtils.closeProgressDialog(progressDialog);
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    // After the last video nothing more plays, and index stays on it.
    if(index + 1 >= this.videoVOList.size()) {
      return;
    }
    // The index moves first, so share and the next completion refer to the new video.
    index++;
    VideoVO videoVO = this.videoVOList.get(index);
    this.playVideo(videoVO);
  }

}

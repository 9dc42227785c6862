// Stand-in for the Vitamio player: the platform VideoView, with Vitamio's listener types, long
// positions and a listener told when playback starts or pauses.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	public interface StartPauseListener {
		void notifyStart();

		void notifyPause();
	}

	private StartPauseListener startPauseListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				// Each call wraps the platform player in a new MediaPlayer, so successive
				// callbacks get different objects, where Vitamio hands over its one player.
				return l.onInfo(new MediaPlayer(mp), what, extra);
			}
		});
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(new MediaPlayer(mp), what, extra);
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(new MediaPlayer(mp));
			}
		});
	}

	public void setStartPauseListener(StartPauseListener l) {
		startPauseListener = l;
	}

	public void removeStartPauseListener() {
		startPauseListener = null;
	}

	@Override
	public void start() {
		super.start();
		if (startPauseListener != null) {
			startPauseListener.notifyStart();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (startPauseListener != null) {
			startPauseListener.notifyPause();
		}
	}

	public void seekTo(long msec) {
		super.seekTo((int) msec);
	}
}

/*
 * Shows a full-screen welcome layout and, after the subclass's delay, tells the host activity
 * through TimeoutListener.onTimeout. The timer starts in onStart and is cancelled in onStop.
 * Leaving early therefore means no timeout fires while stopped, and the full delay starts again on
 * return. The host activity must implement TimeoutListener, or the cast in onCreate throws.
 */
package com.zalrirel.android.app.base.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 起動画面を構成するフラグメントの基本クラスです.
 * 起動画面が表示されている間表示される基本的な内容はこのクラスによって実装されています.
 */
public abstract class WelcomeFragment extends SimpleFragment {

    /**
     * Being static, it keeps only the listener and not the fragment; what 0 is the timeout
     * message.
     */
    private static class WelcomeHandler extends Handler {

        private TimeoutListener listener;
        WelcomeHandler(TimeoutListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    listener.onTimeout();
                    break;
            }
        }
    }

    private Handler handler;

    /** 表示時間(ミリ秒) */
    protected abstract long getDelayMillis();

    public interface TimeoutListener {
        void onTimeout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WelcomeHandler((TimeoutListener) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // タイトル画面を表示して次へ(Handler.handleMessage へ通知)
        handler.sendEmptyMessageDelayed(0, getDelayMillis());
        // 画面を Full に
        enterFullScreen();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 画面を 非Full に
        exitFullScreen();
        // 既存の Msg を削除
        handler.removeMessages(0);
    }

    private void enterFullScreen() {
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** タイトル表示を終了したら呼び出す */
    private void exitFullScreen() {
        // Clearing full screen alone is not enough here; the force-not-fullscreen flag is also set
        // so the window leaves full-screen mode.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}

/*
 * Robolectric tests of the chat bar as a game script drives it, through KChatMgr setters and
 * callAction codes. The bar is a KChatBar dialog, and replies to the game are "Unity" log lines of
 * the form "ChatBar.OnChat: code:text", which game() cuts down to "code:text". Before each test
 * the bar is opened without the keyboard, set to a fixed state and the log cleared. After each
 * test the bar is closed and every NotifyThread is stopped.
 */
package com.solberen.lab.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.solberen.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The chat bar as a game script drives it: KChatMgr's calls and callAction codes. */
@RunWith(RobolectricTestRunner.class)
public class KChatMgrTest {
    static final String OBJ = "ChatBar", FUNC = "OnChat";
    ActivityController<BaseActivity> activity;
    KChatMgr mgr;
    KChatBar bar;

    /** What the game received from the chat bar since the test's start. */
    static List<String> game() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(OBJ + "." + FUNC + ": ")) {
                // The extra 3 characters cover the "." and the ": " around the method name.
                out.add(item.msg.substring(OBJ.length() + FUNC.length() + 3));
            }
        }
        return out;
    }

    static String last() {
        List<String> got = game();
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    void call(int code, Object... args) throws Exception {
        mgr.callAction(code, args);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The real sleep lets other threads work, and then the looper clock moves ahead by the same
     * time so delayed tasks such as tweens and clears run.
     */
    static void settle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Before
    public void openBar() throws Exception {
        activity = Robolectric.buildActivity(BaseActivity.class).setup();
        mgr = KChatMgr.getInstance();
        mgr.setUnityParams(OBJ, FUNC);
        ShadowLooper.idleMainLooper();
        // Code 1 with "false" opens the bar without the keyboard, and the bar is then found among
        // the shown dialogs.
        call(1, "false");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof KChatBar) bar = (KChatBar) d;
        }
        // KChatMgr is a singleton that keeps its settings across tests, so each one is reset:
        // auto-clear on, keyboard kept after send, at most 100 characters, empty text, and code 11
        // with fixed values.
        mgr.setAutoClear(true);
        mgr.setIMEAutoHideWithSend(false);
        call(4, "100");
        call(5, "");
        call(11, "true", "0.01", "0.87");
        settle(100);
        // The log is cleared so game() sees only what this test causes.
        ShadowLog.clear();
    }

    @After
    public void closeBar() throws Exception {
        // The bar outlives the test: nothing may stay queued for its window when the looper resets,
        // and no position thread may report into the next test.
        call(2);
        settle(100);
        // All live threads are scanned, and each NotifyThread is cancelled and joined so it cannot
        // report into the next test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NotifyThread) {
                ((NotifyThread) t).cancel();
                t.join();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openShowsTheBarWithOrWithoutKeyboardAndCloseHidesIt() throws Exception {
        // Code 1 with "true" shows the keyboard and reports "7:". Closing reports "8:". Opening
        // with "false" reports nothing, and code 3 then shows and hides the keyboard, giving 7 and
        // then 8.
        call(1, "true");
        assertTrue(bar.isShowing());
        assertEquals("7:", last());
        call(2);
        assertFalse(bar.isShowing());
        assertEquals("8:", last());

        ShadowLog.clear();
        call(1, "false");
        assertTrue(bar.isShowing());
        assertTrue(game().isEmpty());
        assertTrue((bar.getWindow().getAttributes().softInputMode
            & WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) != 0);
        call(3, "true");
        call(3, "false");
        assertEquals("[7:, 8:]", game().toString());
    }

    @Test
    public void sendButtonSendsTheTextAndClearsIt() throws Exception {
        // Send stays disabled while the input is empty.
        assertFalse(bar.kSendButton.isEnabled());
        bar.kInputText.setText("hello all");
        assertTrue(bar.kSendButton.isEnabled());
        bar.kSendButton.performClick();
        // The send button reports "1:" with the text, and auto-clear then empties the field. With
        // auto-clear off and hide-on-send on, the text is kept and "8:" follows the send.
        assertEquals("1:hello all", last());
        assertEquals("", mgr.getInputText());

        mgr.setAutoClear(false);
        mgr.setIMEAutoHideWithSend(true);
        call(3, "true");
        bar.kInputText.setText("kept");
        bar.kSendButton.performClick();
        assertEquals("[1:hello all, 7:, 1:kept, 8:]", game().toString());
        assertEquals("kept", mgr.getInputText());
    }

    @Test
    public void imeSendActionSendsNonEmptyTextThenClears() throws Exception {
        bar.kInputText.setText("gg wp");
        // The IME send action reports "4:", and the text is cleared only after a delay, hence the
        // 200 ms settle. Empty text sends nothing, and an IME_ACTION_GO is ignored.
        bar.kInputText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("4:gg wp", last());
        settle(200);
        assertEquals("", mgr.getInputText());

        bar.kInputText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        bar.kInputText.setText("go");
        bar.kInputText.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("[4:gg wp]", game().toString());
    }

    @Test
    public void backFromTheImeAndFromTheBarReportTheText() throws Exception {
        call(3, "true");
        bar.kInputText.setText("typing");
        bar.kInputText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        bar.onBackPressed();
        // A back key to the IME reports "2:" with the text, and back on the bar reports "3:" with
        // the text.
        assertEquals("[7:, 8:, 2:typing, 3:typing]", game().toString());
    }

    @Test
    public void textHintMaxCharsAndButtonsFollowTheGame() throws Exception {
        // Code 5 sets the text and puts the cursor at its end, position 3. After code 4 sets the
        // limit to 3, "abcdef" is cut to "abc".
        call(5, "abc");
        assertEquals("abc", mgr.getInputText());
        assertEquals(3, bar.kInputText.getSelectionStart());
        mgr.setInputText("xy");
        assertEquals("xy", mgr.getInputText());
        call(10, "Say something");
        assertEquals("Say something", bar.kInputText.getHint().toString());
        call(4, "3");
        call(5, "abcdef");
        assertEquals("abc", mgr.getInputText());
        call(6, "Go");
        assertEquals("Go", bar.kSendButton.getText().toString());

        Button toggle = (Button) bar.kMainContainer.findViewWithTag("kTagToggleButton");
        // Codes 8, 9 and 90 set the label, the visibility and the enabled state of the button with
        // the given tag. Once it is re-enabled and shown, a click reports "5:" and the tag.
        call(8, "kTagToggleButton", "More");
        call(9, "kTagToggleButton", String.valueOf(View.INVISIBLE));
        call(90, "kTagToggleButton", "false");
        assertEquals("More", toggle.getText().toString());
        assertEquals(View.INVISIBLE, toggle.getVisibility());
        assertFalse(toggle.isEnabled());
        call(90, "kTagToggleButton", "true");
        call(9, "kTagToggleButton", String.valueOf(View.VISIBLE));
        call(11, "false", "0.01", "0.87");
        toggle.performClick();
        assertEquals("5:kTagToggleButton", last());

        call(23, "false");
        assertFalse(bar.kInputText.isEnabled());
        // The input is enabled again so the bar is left usable for closeBar.
        call(23, "true");
    }

    @Test
    public void outsideTouchHidesTheKeyboardOrCancelsTheBar() throws Exception {
        // This is an ACTION_OUTSIDE touch at x 500, y 5. With codes 21 and 22 false, it changes
        // nothing. With 22 true, it hides the keyboard and reports "8:". With 21 true, it closes
        // the bar and reports "11:" with the text. Both codes are reset to false afterwards.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 500, 5, 0);
        call(21, "false");
        call(3, "true");
        bar.dispatchTouchEvent(outside);
        assertTrue(bar.isShowing());
        call(22, "true");
        bar.kInputText.setText("bye");
        bar.dispatchTouchEvent(outside);
        assertEquals("8:", last());

        call(21, "true");
        bar.dispatchTouchEvent(outside);
        call(21, "false");
        call(22, "false");
        assertFalse(bar.isShowing());
        assertEquals("[7:, 8:, 11:bye]", game().toString());
    }

    /** The tween ends the game received; the polling thread may report moves in between. */
    static List<String> tweenEnds() {
        List<String> out = game();
        // Only "10:" lines are kept, because the position thread may add "6:" lines in between.
        out.removeIf(m -> !m.startsWith("10:"));
        return out;
    }

    @Test
    public void toggleContainerTweensAndReportsTheEnd() throws Exception {
        // Code 14 runs a 0.05 s tween that ends with "10:false" and hides the send button. Code 13
        // ends with "10:true" and shows it again, and code 12 also ends with "10:true". Each 300
        // ms settle is longer than a tween.
        call(7, "320", "0", "false");
        settle(50);
        call(11, "true", "0.05", "0.87");
        call(14, "false", "0.05");
        settle(300);
        assertEquals("10:false", tweenEnds().get(0));
        assertEquals(View.INVISIBLE, bar.kSendButton.getVisibility());
        call(13, "0.05");
        settle(300);
        assertEquals("10:true", tweenEnds().get(1));
        assertEquals(View.VISIBLE, bar.kSendButton.getVisibility());
        call(12, "3", "-10", "0.05");
        settle(300);
        assertEquals("[10:false, 10:true, 10:true]", tweenEnds().toString());
    }

    @Test
    public void resumeRelayoutAndPositionReachTheGame() throws Exception {
        // Resuming the activity reports "9:".
        activity.pause().resume();
        assertEquals("9:", last());
        int[] layouts = {0};
        bar.kMainContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        // reLayout causes at least one global layout pass on the bar's main container.
        mgr.reLayout();
        ShadowLooper.idleMainLooper();
        assertTrue(layouts[0] > 0);

        // This view always reports the screen position (0, 412), so the thread that polls it
        // reports "6:412". The thread is cancelled before the assert.
        View moved = new View(bar.getContext()) {
            @Override
            public void getLocationOnScreen(int[] out) {
                out[0] = 0;
                out[1] = 412;
            }
        };
        NotifyThread thread = new NotifyThread(moved, bar);
        thread.start();
        settle(400);
        thread.cancel();
        assertEquals("6:412", last());
    }
}

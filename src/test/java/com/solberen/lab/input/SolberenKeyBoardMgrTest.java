/*
 * Tests SolberenKeyBoardMgr, which shows SolberenInputDialog as a floating text field at
 * coordinates the game gives and reports back to the game as Unity log lines with the
 * solberenInputMgr.nativeCallback prefix. setUp closes and empties the shared field and clears the
 * log, so game sees only the test's own reports; tearDown stops any NotifyThread before the next
 * test. Each report is a kind, a code and the text: a close reports 1:0 with the text, and
 * position reports start with 2 and arrive from another thread.
 */
package com.solberen.lab.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.solberen.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The floating input as a game script drives it through SolberenKeyBoardMgr. */
@RunWith(RobolectricTestRunner.class)
public class SolberenKeyBoardMgrTest {
    static final String PREFIX = "solberenInputMgr.nativeCallback: ";
    SolberenKeyBoardMgr mgr;
    SolberenInputDialog dialog;

    /**
     * Reads every Unity log entry since the last clear, so repeated calls return a growing list.
     */
    static List<String> game() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(PREFIX)) out.add(item.msg.substring(PREFIX.length()));
        }
        return out;
    }

    @Before
    public void setUp() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        mgr = SolberenKeyBoardMgr.getInstance();
        dialog = mgr.dialog;
        // Closing and emptying the shared manager keeps one test's field from leaking into the
        // next; the log is cleared after the looper runs so those close reports are dropped.
        mgr.closeKeyBoard();
        mgr.setKeyBoardString("", "");
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        // A position thread reports up to 500 ms after its cancel: none may report into the next test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NotifyThread) {
                ((NotifyThread) t).cancel();
                // join waits until the cancelled thread has made its last report.
                t.join();
            }
        }
    }

    @Test
    public void openPlacesTheFieldAndCloseReportsTheTextOnce() throws Exception {
        // Arguments are x 40, y 300, width 200 and height 60, then a flag and gravity 0; the
        // window lands at 40,300 and the field is 200 wide.
        mgr.openKeyBoard(40, 300, 200, 60, true, 0);
        mgr.setKeyBoardString("hello", "name");
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams wp = dialog.getWindow().getAttributes();
        assertEquals(40, wp.x);
        assertEquals(300, wp.y);
        assertEquals(200, dialog.inputText.getLayoutParams().width);
        assertEquals(Gravity.CENTER_VERTICAL, dialog.inputText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // The cursor goes to the end of hello, index 5.
        assertEquals(5, dialog.inputText.getSelectionStart());
        assertEquals("hello", mgr.getKeyBoardString());
        // The position report comes from another thread, so the test polls up to 500 times 10 ms,
        // five seconds in all.
        for (int i = 0; i < 500 && game().isEmpty(); i++) Thread.sleep(10);
        assertTrue(game().get(0).matches("2:-?\\d+: "));

        mgr.closeKeyBoard();
        // The second close finds the dialog already closed and reports nothing, so a single 1:
        // report exists.
        mgr.closeKeyBoard();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        List<String> got = game();
        assertEquals("1:0:hello", got.get(got.size() - 1));
        assertEquals(1, got.stream().filter(m -> m.startsWith("1:")).count());

        mgr.openKeyBoard(0, 0, 300, 200, false, Gravity.RIGHT);
        mgr.setKeyBoardString("", "type here");
        ShadowLooper.idleMainLooper();
        assertEquals(Gravity.RIGHT, dialog.inputText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("", mgr.getKeyBoardString());
        assertEquals("type here", dialog.inputText.getHint().toString());
        // Gravity 0 brings back left alignment rather than keeping RIGHT.
        mgr.openKeyBoard(0, 0, 300, 200, false, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Gravity.LEFT, dialog.inputText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void styleTypeOptionsAndActionButtonFollowTheGame() {
        mgr.openKeyBoard(0, 0, 200, 50, true, 0);
        // Background colour, text colour and size; the text colour applied is the second argument.
        mgr.setColorAndSize(Color.BLACK, Color.YELLOW, 18);
        mgr.setInputType(InputType.TYPE_CLASS_NUMBER);
        mgr.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mgr.showActionButton(true, "OK", 80, 50);
        ShadowLooper.idleMainLooper();
        assertEquals(Color.YELLOW, dialog.inputText.getCurrentTextColor());
        assertEquals(18f, dialog.inputText.getTextSize(), 0.01f);
        assertEquals(InputType.TYPE_CLASS_NUMBER, dialog.inputText.getInputType());
        assertEquals(EditorInfo.IME_ACTION_SEARCH, dialog.inputText.getImeOptions());
        assertEquals("OK", dialog.actionButton.getText().toString());
        assertEquals(80, dialog.actionButton.getLayoutParams().width);

        // A size of 0 and an input type of -1 leave the earlier values, and hiding the action
        // button takes it off its parent.
        mgr.setColorAndSize(Color.BLACK, Color.WHITE, 0);
        mgr.setInputType(-1);
        mgr.showActionButton(false, "", 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(18f, dialog.inputText.getTextSize(), 0.01f);
        assertEquals(InputType.TYPE_CLASS_NUMBER, dialog.inputText.getInputType());
        assertEquals(null, dialog.actionButton.getParent());
    }

    @Test
    public void imeActionsReportWithTheirCodes() {
        mgr.openKeyBoard(0, 0, 200, 50, true, 0);
        mgr.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mgr.setKeyBoardString("hi there", "");
        ShadowLooper.idleMainLooper();
        // IME_ACTION_SEND is 4 and IME_ACTION_DONE is 6; these codes appear after the report kind.
        dialog.inputText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        dialog.inputText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.inputText.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
        // None of the editor actions closes the dialog; the back key below does.
        assertTrue(dialog.isShowing());
        dialog.inputText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        List<String> got = game();
        // Position reports are dropped because their timing varies; three reports remain from the
        // four inputs.
        got.removeIf(m -> m.startsWith("2:"));
        assertEquals("[4:4:hi there, 1:6:hi there, 1:0:hi there]", got.toString());
    }
}

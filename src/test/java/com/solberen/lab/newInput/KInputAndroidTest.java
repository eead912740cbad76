/*
 * Tests the text-input popup as a game script drives it. Each step sends a JSON parameter string
 * to KInputAndroid.updateInput, idles the main looper, and checks the KInputView dialog and its
 * edit text. Results sent to the game are read back from "Unity" log messages with the
 * handleNativeResult prefix, parsed into action:text pairs. Action 1 follows an editor Done; 8
 * follows a back key or outside touch. setUp closes any input an earlier test left open on the
 * shared singleton and clears the log, so game sees only this test's results.
 */
package com.solberen.lab.newInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.solberen.activity.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The new input as a game script drives it: KInputAndroid.updateInput(JSON) and closeInput. */
@RunWith(RobolectricTestRunner.class)
public class KInputAndroidTest {
    /**
     * Everything after this prefix is the JSON result object.
     */
    static final String PREFIX = "KInputMgr.handleNativeResult: ";
    KInputAndroid input;
    KInputView view;

    /** The results the game received, as "action:text". */
    static List<String> game() throws Exception {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(PREFIX)) {
                // A tail that is not JSON, or lacks action or inputText, throws JSONException and
                // fails the test.
                JSONObject result = new JSONObject(item.msg.substring(PREFIX.length()));
                out.add(result.getInt("action") + ":" + result.getString("inputText"));
            }
        }
        return out;
    }

    /**
     * Idles the looper so work the update posts has run before the caller's assertions.
     */
    void update(String json) {
        input.updateInput(json);
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        input = KInputAndroid.getInstance();
        view = input.inputView;
        // The singleton and its view outlive a test, so an input left open earlier is closed and
        // the log cleared before each test.
        input.closeInput();
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
    }

    @Test
    public void updateShowsTheFieldWithTheParametersAndDefaults() {
        // Colors are unsigned 32-bit ARGB: 4294901760 is 0xFFFF0000, which the color check reads
        // back as that int. inputAction 6 is IME_ACTION_DONE.
        update("{\"x\":10,\"y\":20,\"width\":300,\"height\":40,\"text\":\"hello\",\"hintText\":\"name\","
            + "\"cursorIndex\":-1,\"maxChars\":8,\"fontSize\":20,\"fontColor\":4294901760,"
            + "\"backgroundColor\":4278190335,\"singleLine\":true,\"inputAction\":6,\"textAlign\":-1,"
            + "\"isPassword\":true}");
        assertTrue(view.isShowing());
        assertEquals(300, view.getWindow().getAttributes().width);
        // y is taken as given (20); x is not checked.
        assertEquals(20, view.getWindow().getAttributes().y);
        assertEquals("hello", input.getInputText());
        assertEquals("name", view.kbEditText.getHint().toString());
        // The length filter is expected first in the filter array; maxChars 8 gives getMax 8.
        assertEquals(8, ((InputFilter.LengthFilter) view.kbEditText.getFilters()[0]).getMax());
        assertEquals(0xFFFF0000, view.kbEditText.getCurrentTextColor());
        assertTrue((view.kbEditText.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        assertEquals(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI, view.kbEditText.getImeOptions());
        // In single-line mode textAlign -1 is expected to give LEFT; the multi-line update below
        // expects START.
        assertEquals(Gravity.LEFT, view.kbEditText.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        update("{\"text\":\"multi\",\"singleLine\":false,\"inputAction\":6,\"textAlign\":-1}");
        // Multi-line drops the Done action from the IME options and keeps only the no-extract
        // flag.
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, view.kbEditText.getImeOptions());
        // the earlier password type does not stay
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, view.kbEditText.getInputType());
        assertEquals(Gravity.START, view.kbEditText.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // Unparseable input gives null rather than throwing.
        assertEquals(null, KInputParameter.parameterFromJSON("not json"));
        KInputParameter p = KInputParameter.parameterFromJSON("{\"text\":\"hello\",\"cursorIndex\":-1,\"maxChars\":-1}");
        // Defaults: cursorIndex -1 becomes the text length (5 for "hello"), maxChars -1 becomes
        // Integer.MAX_VALUE, and a missing hintText becomes "".
        assertEquals(5, p.cursorIndex);
        assertEquals(Integer.MAX_VALUE, p.maxChars);
        assertEquals("", p.hintText);
    }

    @Test
    public void doneSendsTheTextAndClearsWhenAsked() throws Exception {
        update("{\"text\":\"gg\",\"singleLine\":true,\"inputAction\":6,\"clearAfterClickDone\":true}");
        // Cleared so the only result counted is the Done below.
        ShadowLog.clear();
        view.kbEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("[1:gg]", game().toString());
        // The clear is expected only after a delay, so the test lets 100 ms pass both in real time
        // and on the looper; the field stays open afterward.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("", input.getInputText());
        assertTrue(view.isShowing());

        ShadowLog.clear();
        // This Done's result is discarded by the clear below; the update that follows has no
        // clearAfterClickDone.
        view.kbEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        update("{\"text\":\"kept\",\"singleLine\":true,\"inputAction\":6}");
        ShadowLog.clear();
        view.kbEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Without clearAfterClickDone the text survives Done and the same wait.
        assertEquals("[1:kept]", game().toString());
        assertEquals("kept", input.getInputText());
    }

    @Test
    public void backCloseAndOutsideTouchFinishWithTheText() throws Exception {
        // One outside-touch event at (5, 500), reused for both dispatches.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 5, 500, 0);
        update("{\"text\":\"stay\",\"finishWhileTouchOut\":false}");
        view.dispatchTouchEvent(outside);
        ShadowLooper.idleMainLooper();
        // finishWhileTouchOut false keeps the field open on an outside touch.
        assertTrue(view.isShowing());

        update("{\"text\":\"out\",\"finishWhileTouchOut\":true}");
        ShadowLog.clear();
        view.dispatchTouchEvent(outside);
        ShadowLooper.idleMainLooper();
        assertFalse(view.isShowing());
        // Finishing reports action 8 with the current text and drops the view's parameters.
        assertTrue(game().contains("8:out"));
        assertNull(view.inputParameter);

        update("{\"text\":\"back\"}");
        ShadowLog.clear();
        // Back is handled before the IME sees it and also finishes with action 8.
        view.kbEditText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(view.isShowing());
        assertTrue(game().contains("8:back"));

        ShadowLog.clear();
        input.closeInput();
        ShadowLooper.idleMainLooper();
        // an editor action that comes after the close is ignored
        view.kbEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(game().isEmpty());
    }
}

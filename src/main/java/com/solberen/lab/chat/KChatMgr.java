/*
 * Singleton manager that turns chat-bar commands into Handler messages and applies them to one
 * KChatBar on the handler's thread. reLayout and onTest go through callAction, which requires
 * initialization; callAction2 then wraps the argument array in KMessageParams and posts it.
 * handleMessage switches on the action code and reads the arguments by position. setUnityParams
 * stores the Unity object and callback names, then posts INIT_CHATBAR. Handling that message
 * creates the bar only if mInited is still false and hands it those names. A few setters and
 * onResume call the bar directly instead of posting.
 */
package com.solberen.lab.chat;

import android.app.Activity;
import android.os.Message;

import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.KMessageParams;
import com.solberen.lab.core.UnityTool;

public class KChatMgr extends KBaseMgr{

    /**
     * Created on the first getInstance call; because the constructor is private, getInstance is
     * the only way to obtain it.
     */
    private static KChatMgr instance = null ;

    public static KChatMgr getInstance(){
        if(instance==null){
            instance=new KChatMgr();
        }
        return instance;
    }

    /**
     * Action codes matched in handleMessage. They need not be contiguous (SET_BUTTON_ENABLE is
     * 90), but every one must differ from the others and from the codes below, or the switch would
     * not compile.
     */
    final  int     OPEN_CHATBAR=1
            ,CLOSE_CHATBAR=2
            ,SHOW_KEYBOARD=3
            ,SET_MAXCHAR=4
            ,SET_TEXT=5
            ,SET_BTN_TEXT=6
            ,SET_SIZE=7
            ,SET_PLUS_BTN_TEXT=8
            ,SET_PLUS_BTN_VISIBILITY=9
            ,SET_BUTTON_ENABLE=90
            ,SET_HINT=10
            ,SET_CANCELABLE=21
            ,SET_HIDETOUCHOUT=22
            ,SET_INPUT_ENABLE=23
            ,SET_TOGGLE_PARAMS=11
            ,TWEEN_TOGGLE_CONTAINER=12
            ,TWENN_TOGGLE_AUTO=13
            ,TWEEN_TOGGLE_STATUS=14
            ;

    /**
     * These codes travel only through handleMessage, while lifecycle codes go through notifyCmd,
     * so INIT_CHATBAR sharing 1001 with BaseConst.CMD_onNewIntent causes no clash.
     */
    final  int    CALL_RELAYOUT = 1000;
    final  int    INIT_CHATBAR = 1001;
    final  int    CALL_ONTEST   = 2000;

	private KChatBar chatBar;

    /**
     * super() registers the singleton in KBaseMgr's observer list at priority 5, so it also
     * receives lifecycle commands such as onResume.
     */
    private KChatMgr(){
        super();
    }

	protected void initWithCreator() {
		mInited=true;
		Activity activity= UnityTool.getActivity();
		chatBar=new KChatBar(activity);

	}

	/**
	 * Installs a bar the caller built and marks the manager initialized, so a later INIT_CHATBAR
	 * will not replace it; unlike initChatBar, it does not pass the Unity names to the bar.
	 */
	protected void initWithChatBar(KChatBar chatBar){
		mInited=true;
		this.chatBar=chatBar;
	}

	protected void initChatBar(){
		// 仅在尚未初始化时创建chatbar
		if(!mInited){
			initWithCreator();
			// unityObj and unityFunc were stored by setUnityParams before INIT_CHATBAR was posted,
			// so the new bar gets the current names.
			chatBar.kSetUnityParams(unityObj, unityFunc);
		}
	}


    @Override
    public void setUnityParams(String unityObj, String unityFunc) {
        super.setUnityParams(unityObj, unityFunc);
        // Posts through callAction2 because callAction would throw while mInited is still false;
        // the bar is then built when the handler runs the message.
        try {
            // 初始化chatbar
            callAction2(INIT_CHATBAR,null);// 如果已经被创建了，就不在创建
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void reLayout() throws Exception{
		callAction(CALL_RELAYOUT,null); // 无参数时候写null
	}

    public void onTest() throws Exception{
        callAction(CALL_ONTEST,null); // no parameter set null
    }

	@Override
	public void handleMessage(Message msg) {
		// Each message carries its own KMessageParams, so the cursor getters start at index 0; the
		// indexed getters read fixed positions, e.g. SET_SIZE expects two integers and a boolean
		// at 0, 1 and 2.
		KMessageParams kp=(KMessageParams)msg.obj ;
		
		switch(msg.what)
		{
		case OPEN_CHATBAR:
			chatBar.kShow(true, kp.getBoolean());
			break;
		case CLOSE_CHATBAR:
			chatBar.kShow(false,false);
			break;
		case SHOW_KEYBOARD:
            chatBar.kShowKeyBoard(kp.getBoolean());break;
		case SET_MAXCHAR:
            chatBar.kSetMaxChars(kp.getInt());break;
		case SET_TEXT:
            chatBar.kSetText(kp.getString());break;
		case SET_BTN_TEXT:
            chatBar.kSetButtonText(kp.getString());break;
		case SET_SIZE:
            chatBar.kSetContentSize(kp.getInt(0),kp.getInt(1),kp.getBoolean(2));break;
		case SET_PLUS_BTN_TEXT:
            chatBar.kSetButtonTextWithTag(kp.getString(0), kp.getString(1));break;
		case SET_PLUS_BTN_VISIBILITY:
            chatBar.kSetButtonVisibilityWithTag(kp.getString(0), kp.getInt(1));break;
		case SET_HINT:
            chatBar.SetHint(kp.getString());break;
		case SET_CANCELABLE:
            chatBar.kCancelOutTouch(kp.getBoolean());
            break;
		case SET_HIDETOUCHOUT:
            chatBar.kSetHideTouchOut(kp.getBoolean());
            break;
		case SET_INPUT_ENABLE:
            chatBar.kSetInputEnable(kp.getBoolean());break;
		case SET_BUTTON_ENABLE:
            chatBar.kSetButtonEnableWithTag(kp.getString(0), kp.getBoolean(1));break;
		case SET_TOGGLE_PARAMS:
            chatBar.kSetToggleParams(kp.getBoolean(0), kp.getFloat(1), kp.getFloat(2));
            break;
		case TWENN_TOGGLE_AUTO:
			chatBar.onToggle(kp.getFloat());break;
		case TWEEN_TOGGLE_STATUS:
            // Passes 0 and a boolean, unlike TWEEN_TOGGLE_CONTAINER's two ints, so this call
            // resolves to a different kTweenToggleContainer overload.
            chatBar.kTweenToggleContainer(0,kp.getBoolean(0),kp.getFloat(1));
            break;
		case TWEEN_TOGGLE_CONTAINER:
            chatBar.kTweenToggleContainer(kp.getInt(0),  kp.getInt(1), kp.getFloat(2));
            break;
		// 特殊的写这里
		case CALL_RELAYOUT:
			chatBar.reLayout();
			break;
		case INIT_CHATBAR:
			initChatBar();
			break;
        case CALL_ONTEST:
            chatBar.onTest();
            break;
		default:
			break;
		}
	}
	
	/**
	 * These setters bypass the message queue: they run on the caller's thread and need chatBar to
	 * exist already.
	 */
	public void setAutoClear(boolean bClear)
	{
		chatBar.kSetAutoClear(bClear);
	}
	
	public void setIMEAutoHideWithSend(boolean bAutoHide){
		chatBar.kSetIMEAutoHideWithSend(bAutoHide);
	}
	
	public String getInputText()
	{
		return chatBar.kGetInputText();
	}
	
	public void setInputText(String text)
	{
		chatBar.kSetInputText(text);
	}
	
	public void setChatType(String type)
	{
		// barResString is static, so this value is shared by every KChatBar rather than only this
		// manager's bar.
		KChatBar.barResString=type;
	}

	@Override
	public void callAction(int action, Object[] strings) throws Exception {
		super.callAction(action, strings);
	}

	@Override
	protected void onPause() {
	}

	@Override
	protected void onResume() {
        // Skips the work when a resume arrives before any bar exists; otherwise it resumes the bar
        // and reports window focus to the activity.
        if (chatBar!= null) {
            chatBar.onResume();
            UnityTool.getActivity().onWindowFocusChanged(true);
        }
	}
}

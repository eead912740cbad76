/*
 * Singleton manager that turns numbered calls from the Unity side into calls on the GameServices
 * singleton, and sends quest outcomes back with sendUnityMessage. handleMessage picks the action
 * by msg.what and reads arguments from the KMessageParams in msg.obj. Each public wrapper forwards
 * to GameServices, or only logs when no instance is bound. Lifecycle overrides forward create,
 * start, stop and activity results. Quest screens that return a quest are turned into Unity
 * messages here.
 */
package com.solberen.lab.googleservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.games.quest.Quest;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.KMessageParams;

public class KBGoogleService extends KBaseMgr  {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	static KBGoogleService _instance;

	/**
	 * Binds the GameServices singleton, so gameServices is set for the one instance built here.
	 * The null checks in the wrappers then only matter if the field is reassigned.
	 */
	private KBGoogleService() {
		mInited = true;
		gameServices = GameServices.Instance();
	}

	public static KBGoogleService getInstance() {
		if (_instance == null) {
			_instance = new KBGoogleService();
		}
		return _instance;
	}

	/**
	 * These are the msg.what values that handleMessage matches. Codes 17 to 20 have no case, so
	 * such messages pass through the switch with no effect.
	 */
	public final int CALL_LoginGameServices = 10;

	public final int CALL_LogoutGameServices = 11;

	public final int CALL_ShowLeaderboard = 12;

	public final int CALL_ShowAchievements = 13;

	public final int CALL_UnlockAchievement = 14;

	public final int CALL_IncrementAchievement = 15;

	public final int CALL_SubmitScore = 16;

	public final int CALL_GetAccountName = 17;

	public final int CALL_ResetAchievements = 18;

	public final int CALL_ResetAchievement = 19;

	public final int CALL_ResetLeaderboard = 20;

	public final int CALL_SubmitEvent = 21;

	public final int CALL_ClaimQuestReward = 22;

	public final int CALL_LookUpQuest = 23;

	public final int CALL_QuaryAvailableQuests = 24;

	protected GameServices gameServices;


	@Override
	public void handleMessage(Message msg) {
		// The cast runs before the switch, so obj must hold a KMessageParams or null for every
		// code. A null kp only fails in the cases that read arguments.
		KMessageParams kp =(KMessageParams) msg.obj;
		switch (msg.what) {

		case CALL_LoginGameServices:
			LoginGameServices();
			break;
		case CALL_LogoutGameServices:
			LogoutGameServices();
			break;
			
		case CALL_ShowLeaderboard:
			ShowLeaderboard();
			break;
			
		case CALL_ShowAchievements:
			ShowAchievements();
			break;
			
		case CALL_UnlockAchievement:
			// Single-argument cases read with getString() and no index. Two-argument cases read
			// index 0 and index 1, for example the achievement id and then the step count.
			UnlockAchievement(kp.getString());
			break;
			
		case CALL_IncrementAchievement:
			IncrementAchievement(kp.getString(0), kp.getInt(1));
			break;
			
		case CALL_SubmitScore:
			SubmitScore(kp.getString(0), kp.getLong(1));
			break;
			
		case CALL_SubmitEvent:
			// The event count comes from index 1. GameServices.submitEvent raises a count of zero
			// or less to 1.
			SubmitEvent(kp.getString(), kp.getInt(1));
			break;

		case CALL_ClaimQuestReward:
			ClaimQuestReward(kp.getString());
			break;
			
		case CALL_LookUpQuest:
			LookUpQuest();
			break;
			
		case CALL_QuaryAvailableQuests:
			QuaryAvailableQuests();
			break;
		}
	}

	public void LoginGameServices() {
		if (gameServices != null) {
			gameServices.signIn();
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	public void LogoutGameServices() {
		if (gameServices != null) {
			gameServices.signOut();
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	public void ShowLeaderboard() {
		if (gameServices != null) {
			gameServices.showLeaderboardsRequested();
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	/**
	 * Returns false both when no GameServices is bound and when the user is signed out.
	 */
	public boolean IsSignInGameServices() {
		boolean result = false;
		if (gameServices != null) {
			result = gameServices.isSignedIn();
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}

		return result;
	}

	public void ShowAchievements() {
		if (gameServices != null) {
			gameServices.showAchievementsRequested();
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	public void UnlockAchievement(String achievementId) {
		if (gameServices != null) {
			gameServices.unlockAchievement(achievementId);
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	public void IncrementAchievement(String achievementId, int steps) {
		if (gameServices != null) {
			gameServices.incrementAchievement(achievementId, steps);
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	public void SubmitScore(String leaderboardId, long score) {
		if (gameServices != null) {
			gameServices.submitScore(leaderboardId, score);
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	public void SubmitEvent(String eventId, int times) {
		if (gameServices != null) {
			gameServices.submitEvent(eventId, times);
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	/**
	 * Returns an empty string both when no GameServices is bound and when no one is signed in.
	 */
	public String GetAccountName() {
		String result = "";
		if (gameServices != null) {
			result = gameServices.getAccountName();
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}

		return result;
	}

	public void ClaimQuestReward(String questId) {
		if (gameServices != null) {
			gameServices.ClaimQuestReward(questId);
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}

	public void LookUpQuest() {
		if (gameServices != null) {
			gameServices.LookUpQuest();
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}
	
	public void QuaryAvailableQuests() {
		if (gameServices != null) {
			gameServices.QueryAvailableQuests();
		} else {
			Log.i("GameServices", "android native gameServices is null !");
		}
	}
	
	
	/** ****************************************************************
	 * 
	 * Not implemented yet
	 *******************************************************************/

	public void ResetAchievements() {

	}

	public void ResetAchievement(String acheivementId) {

	}

	public void ResetLeaderboard(String leaderboardId) {

	}

	// Engine overrides
	@Override
	public void onInit() {
		// The no-argument overload keeps the default requested clients, which is CLIENT_GAMES.
		gameServices.onConstructor(); 

	}
	
	@Override
	public void onInit( int requestedClients){
		// Must run before onCreate to take effect. getGameHelper builds the helper only once,
		// using the requested clients it has at that time.
		gameServices.onConstructor(requestedClients);
	}

	// Activity life cycles
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creates the GameHelper if needed and registers GameServices as its listener. onStart,
		// onStop and onActivityResult use that helper without a null check, so this must come
		// first.
		gameServices.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onStart() {
		gameServices.onStart();
	}


	@Override
	protected void onStop() {
		gameServices.onStop();
	}


	@Override
	protected void onDestroy() {

	}

	@Override
	protected void onResume() {

	}	
	
	@Override
	protected void onActivityResult(int request, int rspCode, Intent data) {
		// The helper handles the result first, for example a sign-in resolution. Quest extras are
		// checked afterwards.
		gameServices.onActivityResult(request, rspCode, data);	
		
		Log.d("GameServices", "onActivityResult");
		
		// The request code is not checked. Any result whose extras hold a "quest" parcelable is
		// handled, including results from screens opened with request code 1.
		if ((data != null) && (data.getExtras() != null)){
			final String EXTRA_QUEST = "quest";
			
			Quest q = data.getParcelableExtra(EXTRA_QUEST);
			
    		if (null != q){
    			if ( q.getState() == Quest.STATE_COMPLETED){
    				Log.d("GameServices", "onActivityResult, ClaimQuestReward: " + q.getQuestId());
    				// Sends REQUEST_QUEST_REWARD, which is 10, followed by the id. For example,
    				// quest id "q7" gives "10:q7".
    				getInstance().sendUnityMessage(gameServices.REQUEST_QUEST_REWARD + ":" +q.getQuestId());
    				Log.d("GameServices", "SendUnityMessage:" + gameServices.REQUEST_QUEST_REWARD + "+" + q.getQuestId());
    			}else if(q.getState() == Quest.STATE_ACCEPTED){
    				showQuestAccepted(q.getName());
    				Log.d("GameServices", "onActivityResult, Quest Accepted: " + q.getQuestId());
    			}
    		}
		}		
	}
	
	private void showQuestAccepted(String name){
    	String message = "Quest " + name + " accepted";
		Log.d("GameServices", message);
		// Prefix 12 is the same one that GameServices.onQuestCompleted uses for its text. For
		// example, "Quest Gold accepted" is sent as "12:Quest Gold accepted".
		getInstance().sendUnityMessage(12 + ":" +message);			
    }
}

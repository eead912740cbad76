package com.solberen.lab.googleservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.solberen.lab.core.UnityTool;

// Google GameServices entry
public class GameServices  implements GameHelper.GameHelperListener,QuestUpdateListener{

	private static final String TAG = "LAB_GOOGLE_SERVICE";
	
	/**
	 * Created eagerly when the class loads; every caller shares this one instance through
	 * Instance().
	 */
	private static GameServices sInstance= new GameServices();
	
	public static GameServices Instance(){
		return sInstance;
	}
	
	// Private constructor.
	private GameServices(){
	
	}
	
    // request codes
    final int RC_RESOLVE = 5000;
    
    final int RC_UNUSED = 5001;
    
    // constants
    final int LOGIN_STATE_CHANGED = 1;
    
    final int LOGIN_RESULT = 2;
    
    final int REQUEST_QUEST_REWARD = 10;
    
    final int QUARY_AVAILABLE_QUESTS = 11;
    
    // requested clients
    public final static int CLIENT_GAMES = 1;
    
    public final static int CLIENT_PLUS = 2;
    
    public final static int CLIENT_APPSTATE = 4;
    
    /**
     * Bit flags: CLIENT_ALL is GAMES | PLUS | APPSTATE (1 + 2 + 4 = 7).
     */
    public final static int CLIENT_ALL = 7;
	
	
	// What clients we are requesting
	protected int mRequestedClients = CLIENT_GAMES;

	// Are we debugging?
    protected boolean mDebugLog = true;
    
    protected GameHelper mHelper;
    
    // Quests
    public Quest hintQuest;	 
    
    public void onConstructor(){
    		
    }

    public void onConstructor(int requestedClients){
		setRequestedClients(requestedClients);
    }
    
    /** Sets the requested clients. This must be called before onCreate or getGameHelper()
        in order to have any effect. */
    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    /**
     * Creates the helper lazily from the current Unity activity and the requested clients, so
     * setRequestedClients has no effect once this has run.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
        	mHelper = new GameHelper(UnityTool.getActivity(), mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
        }
        return mHelper;
    }
    
    /**
     * Must run before onStart and every other method that uses mHelper, since those dereference it
     * without a null check.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mHelper == null) {
            getGameHelper();
        }
        mHelper.setup(this);
    }
    
    public void onStart(){
    	mHelper.onStart(UnityTool.getActivity());
    }
    
    public void onStop(){
    	mHelper.onStop();
    }
    
    public void onActivityResult(int request, int rspCode, Intent data){
    	mHelper.onActivityResult(request, rspCode, data);
    }

    public void signIn() {
    	beginUserInitiatedSignIn();
    	
    }

    // Accessors
    /** Returns the GoogleAPIClient object. In order to call this method, you must
        be connected. */
    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    /** Returns whether or not the user is signed in. */
    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    /** Call this method to establish the connection to Google Play services. */
    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    /** Enables debug logging */
    protected void enableDebugLog(boolean enabled) {
        // Kept for a helper created later; an existing helper receives the argument now.
        mDebugLog  = enabled;
        if (mHelper != null) {
            mHelper.enableDebugLog(enabled);
        }
    }

    /** Returns the invitation ID, if the user accepted an invitation from the
     *  "welcome back" screen. The ID can then be used when creating a match to associate
     *  the match with the given invitation.
     *  @return The ID of the invitation, or null if none.
     */
    protected String getInvitationId() {
        return mHelper.getInvitationId();
    }

    /**
     * Reconnects the API client, without invoking the standard sign in flow. */
    protected void reconnectClient() {
        mHelper.reconnectClient();
    }

    /** Returns true if the sign-in process failed and encountered an error. */
    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    /** Returns the error that happened during the sign-in process, null if no error. */
    protected GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }    
    
    /**
     * Does nothing when not signed in; the result comes back with RC_UNUSED.
     */
    public void showAchievementsRequested() {
        if (isSignedIn()) {
            UnityTool.getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                                                     RC_UNUSED);
        }
    }

    public void showLeaderboardsRequested() {
        if (isSignedIn()) {
        	UnityTool.getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
                                                     RC_UNUSED);
        }
    }
    
    public void unlockAchievement(String achievementId){
    	if( isSignedIn() ){
    		Log.i("gameservices", "========id:" + achievementId);
    		Games.Achievements.unlock(getApiClient(), achievementId);
    	}
    }
    	
    public void incrementAchievement(String achievementId, int steps){
    	if( isSignedIn() ){
    		Games.Achievements.increment(getApiClient(), achievementId, steps);
    	}
    }

    
    public void submitScore(String leaderboardId, 
    						long score){
    	if( isSignedIn()){
    		Games.Leaderboards.submitScore(getApiClient(), leaderboardId, score);
    	}
    }
    
    public void signOut(){
    	mHelper.signOut();
    }
    
    public String getAccountName(){
    	// Returns an empty string rather than null when not signed in.
    	return isSignedIn() ?  Games.getCurrentAccountName(getApiClient()) : "";
    }
    // a count of zero or less is reported as 1
    public void submitEvent(String eventId, int count)
    {
    	if (isSignedIn())
    	{
    		// Example: count 0 or -3 submits 1, count 5 submits 5.
    		int submitEventCount = count > 0 ? count : 1;
    		Games.Events.increment(getApiClient(), eventId, submitEventCount);
    		
    		Log.d("GameServices", "submitEvent:" + eventId + " , count:" + submitEventCount);
    	}
    }
    
    // Loads completed, unclaimed quests and claims the one with the given id.
    public void ClaimQuestReward(String questId) {    	
    	// Silently returns when not signed in or when questId is empty; a null questId throws
    	// here.
    	if(false == isSignedIn() )
    		return;    	
    	if( questId.isEmpty())
    		return;
    	
    	// The load is asynchronous; QuestCallback filters the results for questId and claims it
    	// only if it is completed.
    	int[] quest_state = { Quests.SELECT_COMPLETED_UNCLAIMED };
        PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(getApiClient(), quest_state,
        		0, true);
    	// The callback is configured before setResultCallback so it has its type, id and client
    	// when the result arrives.
    	QuestCallback qc = new QuestCallback();    	
    	qc.SetOperationType(QuestCallback.OperationType.Claim_Rewards);
    	qc.SetClaimedQuestId(questId);
    	qc.SetGoogleApiClient(getApiClient());
    	Log.d("GameServices", "ClaimQuestReward:" + questId);
    	pr.setResultCallback(qc);
    }
    
    public void LookUpQuest() {   
    	if(false == isSignedIn() )
    		return;
    	
    	// The quest screen result returns with request code 1 and is read in
    	// KBGoogleService.onActivityResult.
    	int[] questStates = {
    			Quests.SELECT_UPCOMING,
    			Quests.SELECT_ACCEPTED,
    			Quests.SELECT_OPEN,
    			Quests.SELECT_COMPLETED
    			};
    	
        UnityTool.getActivity().startActivityForResult(Games.Quests.getQuestsIntent(getApiClient(), questStates), 
        		1);
    }
    
    public void QueryAvailableQuests() {
    	if(false == isSignedIn() )
    		return;
    	
    	int[] quest_state = { 
    			Quests.SELECT_ACCEPTED,
    			Quests.SELECT_OPEN
    			};
    	// Only the count of loaded quests is reported to Unity, as message 11:count.
    	PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(getApiClient(), quest_state,
    			0, true);
    	QuestCallback qc = new QuestCallback();
    	qc.SetOperationType(QuestCallback.OperationType.Quary_Available);
    	qc.SetGoogleApiClient(getApiClient());
    	Log.d("GameServices", "QueryAvailableQuests.");
    	pr.setResultCallback(qc);
    }

    protected void showAlert(String message) {
        mHelper.makeSimpleDialog(message).show();
    }
    
    protected void showAlert(String title, String message) {
        mHelper.makeSimpleDialog(title, message).show();
    }
    
    @Override
	public void onSignInFailed() {
    	// Unity receives "2:false"; the message format is code, colon, payload.
    	KBGoogleService.getInstance().sendUnityMessage(LOGIN_RESULT + ":false");
    	Log.d("GameServices", " sign in failed!");
	}

	@Override
	public void onSignInSucceeded() {
		KBGoogleService.getInstance().sendUnityMessage(LOGIN_RESULT + ":true");
		// The listener is registered only after a successful sign-in, because it needs a connected
		// client.
		Games.Quests.registerQuestUpdateListener(getApiClient(), this);
		Log.d("GameServices", " sign in success!");
	}

	@Override
	public void onQuestCompleted(Quest quest) {
		String message = "You successfully completed quest " + quest.getName();
		// Sends code 12 with the completion text before claiming, then code 10 with the quest id.
		KBGoogleService.getInstance().sendUnityMessage((REQUEST_QUEST_REWARD + 2) + ":" +message);
		// Claims the current milestone as soon as the quest completes, so ClaimQuestReward is not
		// needed for quests completed while this listener is registered.
		Games.Quests.claim(getApiClient(), quest.getQuestId(),
                quest.getCurrentMilestone().getMilestoneId());
		KBGoogleService.getInstance().sendUnityMessage(REQUEST_QUEST_REWARD + ":" +quest.getQuestId());
		Log.d("GameServices", "SendUnityMessage:" + REQUEST_QUEST_REWARD + "+" + quest.getQuestId());
	}

}

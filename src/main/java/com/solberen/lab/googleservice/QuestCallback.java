/*
 * Handles the asynchronous result of a quest load started by GameServices. Depending on the
 * operation type, it either claims the current milestone of the completed quest whose id matches
 * the stored one, or reports the loaded quest count to Unity as "11:<count>". onResult reads the
 * fields filled by the setters, so those must be set before the callback is attached.
 */
package com.solberen.lab.googleservice;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.Quests;

public class QuestCallback implements ResultCallback {	
	
	private GoogleApiClient googleApiClient;
	
	private String questIdToClaim;
	
	public enum OperationType { NONE,  Claim_Rewards, Quary_Available, MAX_TYPE};
	/**
	 * Defaults to Claim_Rewards, so a callback without SetOperationType tries to claim. NONE and
	 * MAX_TYPE reach the error log.
	 */
	private OperationType  opType = OperationType.Claim_Rewards;
	
	public void SetClaimedQuestId(String id){
		questIdToClaim = id;
	}
	
	public void SetGoogleApiClient(GoogleApiClient api){
		googleApiClient = api;		
	}
	public void SetOperationType(OperationType Type){
		opType = Type;
	}
	
	@Override
	public void onResult(Result result) {
		Log.d("QuestCallback", "QuestCallback:onResult");	

		if(opType == OperationType.Claim_Rewards){
			ClaimRewards( result );
		}else if(opType == OperationType.Quary_Available){
			QueryAvailableQuests( result );
		}else{
			Log.e("QuestCallback", "Type error");
		}		
	}
	
	private void ClaimRewards(Result result){
		// The cast assumes the result came from Games.Quests.load. Any other Result type throws
		// ClassCastException.
		Quests.LoadQuestsResult questsResult = (Quests.LoadQuestsResult) result;
		QuestBuffer qb = questsResult.getQuests();
		if (qb != null){
			Log.d("QuestCallback", " quest count:" + Integer.toString(qb.getCount()));
		}else{
			// A failed load has no buffer: nothing to claim or close.
			return;
		}
		
		for (int i = 0; i < qb.getCount(); i++){
			Quest myQuest = qb.get(i);
			if(myQuest != null){
				Log.d("QuestCallback, quest id:", myQuest.getQuestId());
				// questIdToClaim must have been set, because calling isEmpty on null throws. An
				// empty id skips every quest.
				if(questIdToClaim.isEmpty()){
					continue;
				}else
				if(false == questIdToClaim.equals(myQuest.getQuestId()))
				{
					continue; 
				}else if(googleApiClient != null)
				{
					// only completed quests can be claimed
					if( myQuest.getState() != Quest.STATE_COMPLETED)
						continue;
					else
					{
						// Claims the current milestone only; quests with other ids or not completed
						// are skipped.
						Games.Quests.claim(googleApiClient, myQuest.getQuestId(),
				    			myQuest.getCurrentMilestone().getMilestoneId());
						
						// Reads qb.get(i) again instead of using myQuest. The buffer is still open
						// at this point.
						String currentQuest = "GameServices: " + qb.get(i).getName() + " " + 
								qb.get(i).getState() + ", " + 
								"milestone id:" + qb.get(i).getCurrentMilestone().getCompletionRewardData();
						
						Log.d("QuestCallback", currentQuest);
					}
				}
			}
		}
		
		// Releases the buffer. Quest objects taken from it should not be used after this.
		qb.close();
	}
	
	private void QueryAvailableQuests(Result result){
		Quests.LoadQuestsResult questsResult = (Quests.LoadQuestsResult) result;
		// Unlike ClaimRewards, this checks the result itself for null.
		if (questsResult != null){
			QuestBuffer qb = questsResult.getQuests();
			if (qb != null) {
				// Counts the accepted and open quests loaded by GameServices.QueryAvailableQuests.
				// For example, 3 quests send "11:3", and a count of 0 is still sent. A null buffer
				// sends nothing.
				int count = qb.getCount(); 

				KBGoogleService.getInstance().sendUnityMessage(GameServices.Instance().QUARY_AVAILABLE_QUESTS + ":" +count);
				Log.d("QuestCallback", "  " + GameServices.Instance().QUARY_AVAILABLE_QUESTS + ", avabile quest count: " + count);
				
				qb.close();
			}
		}
		
	}
}

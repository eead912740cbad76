/*
 * Reacts to a Play Games connection. When the connection hint holds a quest parcelable under
 * "quest", it opens that quest's screen on the Unity activity through the stored client, using
 * request code 1. Disconnection does nothing. Nothing is shown when the hint is null or has no
 * quest.
 */
package com.solberen.lab.googleservice;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.QuestEntity;
import com.solberen.lab.core.UnityTool;

public class ConnectionCallbacks implements GooglePlayServicesClient.ConnectionCallbacks{
	
	private GoogleApiClient googleApiClient;
	
	// GameHelper makes this with its client and calls it when connected and disconnected.
	public ConnectionCallbacks(GoogleApiClient client) {
		googleApiClient = client;
	}
		
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("GameServices", "ConnectionCallbacks:onConnected");
		
		if (connectionHint != null) {
		      QuestEntity questEntity =
		          parseBundle(connectionHint);
		      if (questEntity != null) {
		        UnityTool.getActivity().startActivityForResult(
		        		Games.Quests.getQuestIntent(googleApiClient,questEntity.getQuestId()),
		        		1);
		      }
		    }
		
	}
	
	@Override
	public void onDisconnected() {
				
	}

	/**
	 * Returns the parcelable stored under "quest", or null when the bundle is null or has no such
	 * entry. The caller opens no quest screen on null.
	 */
	private QuestEntity parseBundle(Bundle bundle) {
	    QuestEntity questEntity = null;
	    if (bundle != null) {
	      QuestEntity quest = bundle.getParcelable("quest");
	      if (quest != null) {
	    	  questEntity = quest;
	      }
	    }
	    return questEntity;
	  }
}

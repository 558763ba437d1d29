/*
 * Holds the sign-in state for one GoogleApiClient and reacts to its connection callbacks.
 * BaseGameActivity and GooglePlusManager drive it directly through its package-visible fields:
 * setup builds the client, connect starts a connection, and the callbacks choose between success,
 * resolution and giving up. A failure that has a resolution is handed to the platform with request
 * code 9001, and its result comes back through the activity's onActivityResult. Success and
 * failure are reported through notifyListener to the registered SignInListener, and a cancellation
 * count kept in shared preferences limits automatic resolution.
 */
package com.solsatra.android2d.socialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.midlet.MIDlet;

public final class GameHelper
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Set once setup has built apiClient; checkSetupCalled throws while it is false.
     */
    public boolean isSetUp = false;
    /**
     * True while a connect or resolution is in flight. onActivityResult ignores resolution results
     * while it is false, and GooglePlusManager.startSignIn starts nothing while it is true.
     */
    boolean isConnecting = false;
    /**
     * Stops resolveConnectionResult from launching a second resolution before the first one's
     * result arrives.
     */
    boolean isResolving = false;
    /**
     * Set when the user cancels a resolution; after that, onConnectionFailed fails at once unless
     * the sign-in was user-initiated.
     */
    boolean userCancelled = false;
    Activity activity = null;
    Context appContext = null;
    GoogleApiClient.Builder clientBuilder = null;
    Games.GamesOptions gamesOptions = Games.GamesOptions.builder().build();
    private com.google.android.gms.plus.PlusOptions plusOptions = null;
    GoogleApiClient apiClient = null;
    /**
     * Bit flags tested by isClientRequested: 1 adds the Games API and 2 adds the Plus API, as
     * wired in BaseGameActivity.onCreate.
     */
    int requestedClients = 0;
    /**
     * Read by BaseGameActivity.onStart to decide whether to connect; failure paths clear it and
     * succeedSignIn sets it again.
     */
    boolean connectOnStart = true;
    private boolean showErrorDialogs = false;
    /**
     * When true, onConnectionFailed attempts resolution whatever the cancellation count.
     */
    boolean userInitiatedSignIn = false;
    /**
     * The latest failure from onConnectionFailed; its error code goes into the SignInFailureReason
     * built by resolveConnectionResult and onActivityResult.
     */
    ConnectionResult connectionResult = null;
    SignInFailureReason signInError = null;
    private boolean signInRequested = false;
    private boolean debugLogEnabled = false;
    SignInListener listener = null;
    /**
     * The cancellation count at which automatic resolution stops; with 1, a single stored
     * cancellation is enough.
     */
    int maxSignInAttempts = 1;
    Handler mHandler;
    /**
     * Static, so all helpers share it. With the Plus client requested, isSignedIn needs it
     * non-null and non-empty, and onConnected empties it before starting the token task.
     */
    public static String serverToken = "";
    private ArrayList<GameRequest> pendingRequests;
    private Invitation pendingInvitation;

    /**
     * The Handler binds to the calling thread's Looper, so the helper must be built on a thread
     * that has one, such as the UI thread.
     */
    public GameHelper(Activity activity)
    {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.mHandler = new Handler();
    }

    /**
     * Does nothing when no error is recorded; otherwise it only writes a debug line and shows no
     * dialog.
     */
    private void showErrorDialogIfNeeded()
    {
        if (this.signInError != null)
        {
            int i = this.signInError.serviceErrorCode;
            int j = this.signInError.activityResultCode;
            debugLog("GameHelper: Not showing error dialog because mShowErrorDialogs==false. Error was: " + this.signInError);
        }
    }

    static void logWarning(String message)
    {
        new StringBuilder().append("!!! GameHelper WARNING: ").append(message).toString();
    }

    static void logError(String message)
    {
        new StringBuilder().append("*** GameHelper ERROR: ").append(message).toString();
    }

    /**
     * Throws IllegalStateException until setup has built the client, so callers must wait for
     * setup to finish.
     */
    public final GoogleApiClient getApiClient()
    {
        if (this.apiClient == null)
        {
            throw new IllegalStateException("No GoogleApiClient. Did you call setup()?");
        }
        return this.apiClient;
    }

    /**
     * With the Plus client requested, being signed in needs both a connected client and a
     * non-empty serverToken; otherwise a connected client is enough. A client that is connected
     * but has no token yet gives false.
     */
    public final boolean isSignedIn()
    {
        boolean signedIn = true;
        boolean connected;
        if ((this.apiClient != null) && (this.apiClient.isConnected()))
            connected = true;
        else
            connected = false;
        if (isClientRequested(2))
        {
            if ((GameHelper.serverToken == null) || (GameHelper.serverToken.isEmpty()) || (!connected))
                signedIn = false;
        }
        else
        {
            signedIn = connected;
        }
        return signedIn;
    }

    /**
     * A no-op when already connected. Otherwise it marks a connection in flight, drops any
     * invitation left from an earlier connection and starts an asynchronous connect whose outcome
     * arrives in onConnected or onConnectionFailed.
     */
    final void connect()
    {
        if (this.apiClient.isConnected())
        {
        	debugLog("GameHelper: Already connected.");
            return;
        }
        debugLog("GameHelper: Starting connection.");
        this.isConnecting = true;
        this.pendingInvitation = null;
        this.apiClient.connect();
    }

    /**
     * Clears the failure state and sets connect-on-start again, so the next onStart reconnects
     * automatically, then reports success.
     */
    final void succeedSignIn()
    {
        debugLog("GameHelper: succeedSignIn");
        this.signInError = null;
        this.connectOnStart = true;
        this.userInitiatedSignIn = false;
        this.isConnecting = false;
        notifyListener(true);
    }

    /**
     * The count lives in private shared preferences, so it survives restarts and reads 0 when
     * never stored.
     */
    final int getSignInCancellations()
    {
        return this.appContext.getSharedPreferences("GAMEHELPER_SHARED_PREFS", Context.MODE_PRIVATE).getInt("KEY_SIGN_IN_CANCELLATIONS", 0);
    }

    /**
     * Reads the count, writes it back plus one with commit, which writes synchronously, and
     * returns the new value; a stored 1 becomes 2.
     */
    final int incrementSignInCancellations()
    {
        int cancellations = getSignInCancellations();
        SharedPreferences.Editor editor = this.appContext.getSharedPreferences("GAMEHELPER_SHARED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putInt("KEY_SIGN_IN_CANCELLATIONS", 1 + cancellations);
        editor.commit();
        return cancellations + 1;
    }

    /**
     * Needs connectionResult to be set, which onConnectionFailed does before calling it. A
     * resolvable result launches the platform resolution and returns, leaving isConnecting true
     * until onActivityResult handles the outcome. If the launch throws, it reconnects instead, and
     * an unresolvable result goes to giveUp.
     */
    final void resolveConnectionResult()
    {
        if (this.isResolving)
        {
            debugLog("GameHelper: We're already expecting the result of a previous resolution.");
            return;
        }
        debugLog("GameHelper: resolveConnectionResult: trying to resolve result: " + this.connectionResult);
        if (this.connectionResult.hasResolution())
        {
            debugLog("GameHelper: Result has resolution. Starting it.");
            try
            {
                this.isResolving = true;
                this.connectionResult.startResolutionForResult(this.activity, 9001);
				debugLog("GameHelper: javax.microedition.midlet.MIDlet.m_isLaunchGoogle = true");
				// Set together with isResolving; BaseGameActivity.onActivityResult clears it when
				// the 9001 result arrives while connecting.
				MIDlet.flagD = true;
                return;
            }
            catch (IntentSender.SendIntentException e)
            {
                debugLog("GameHelper: SendIntentException, so connecting again.");
                connect();
                return;
            }
        }
		debugLog("GameHelper: resolveConnectionResult: result has no resolution. Giving up.");
        giveUp(new SignInFailureReason(this.connectionResult.errorCode));
    }

    public final void disconnect()
    {
        if (this.apiClient.isConnected())
        {
            debugLog("GameHelper: Disconnecting client.");
            this.apiClient.disconnect();
        }
    }

    /**
     * A terminal failure: it stops automatic connects, disconnects, records the reason and reports
     * failure. The error-dialog step is skipped when the reason's service error code is 30.
     */
    final void giveUp(SignInFailureReason reason)
    {
        this.connectOnStart = false;
        disconnect();
        this.signInError = reason;
        if (reason.activityResultCode == 10004)
            GmsUtils.printMisconfiguredDebugInfo(this.appContext);
        if (reason.serviceErrorCode != 30)
        {
            showErrorDialogIfNeeded();
        }
        this.isConnecting = false;
        notifyListener(false);
    }

    /**
     * A user-initiated sign-in always resolves. Otherwise, an earlier cancel on this helper or a
     * stored count at or above maxSignInAttempts fails at once. With a maximum of 1, a count of 0
     * resolves and a count of 1 fails.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult result)
    {
        int shouldResolve = 1;
        debugLog("GameHelper: onConnectionFailed");
        this.connectionResult = result;
        debugLog("GameHelper: Connection failure:");
        debugLog("GameHelper:    - code: " + GmsUtils.errorCodeToString(this.connectionResult.errorCode));
        debugLog("GameHelper:    - resolvable: " + this.connectionResult.hasResolution());
        debugLog("GameHelper:    - details: " + this.connectionResult.toString());
        int cancellations = getSignInCancellations();
        if (userInitiatedSignIn)
        {
            debugLog("GameHelper: onConnectionFailed: WILL resolve because user initiated sign-in.");
        }
        else if (this.userCancelled)
        {
            debugLog("GameHelper: onConnectionFailed WILL NOT resolve (user already cancelled once).");
			shouldResolve = 0;
        }
        else if (cancellations < this.maxSignInAttempts)
        {
            debugLog("GameHelper: onConnectionFailed: WILL resolve because we have below the max# of attempts, " + cancellations + " < " + this.maxSignInAttempts);
        }
        else
        {
            debugLog("GameHelper: onConnectionFailed: Will NOT resolve; not user-initiated and max attempts reached: " + cancellations + " >= " + this.maxSignInAttempts);
			shouldResolve = 0;
        }
        // This path reports failure without giveUp, so connectOnStart and signInError stay as they
        // are and the client is not disconnected.
        if (shouldResolve == 0)
        {
            debugLog("GameHelper: onConnectionFailed: since we won't resolve, failing now.");
            this.connectionResult = result;
            this.isConnecting = false;
            notifyListener(false);
            return;
        }
        debugLog("GameHelper: onConnectionFailed: resolving problem...");
        resolveConnectionResult();
    }

    public final void setDebugLogging(boolean paramboolean)
    {
        this.debugLogEnabled = paramboolean;
        if (paramboolean)
            debugLog("Debug log enabled.");
    }

    /**
     * Builds the log label from the outcome and any recorded error, then calls exactly one
     * listener method; with no listener set, it only logs.
     */
    final void notifyListener(boolean paramboolean)
    {
    	String str;
        if (paramboolean)
        	str = "SUCCESS";
        else if (this.signInError != null)
        	str = "FAILURE (error)";
        else
        	str = "FAILURE (no error)";
        debugLog("GameHelper: Notifying LISTENER of sign-in " + str);
        if (this.listener != null)
        {
            if (paramboolean)
            {
                this.listener.onSignInSucceeded();
                return;
            }
            this.listener.onSignInFailed();
        }
    }

    /**
     * The operation name goes into the exception message; the activity's onStart and onStop call
     * this first.
     */
    final void checkSetupCalled(String operation)
    {
        if (!this.isSetUp)
        {
        	String message = "GameHelper error: Operation attempted without setup: " + operation + ". The setup() method must be called before attempting any other operation.";
        	logError("*** GameHelper ERROR: " + message);
            throw new IllegalStateException(message);
        }
    }

    final void debugLog(String message)
    {
        if (this.debugLogEnabled)
            new StringBuilder().append("GameHelper: ").append(message).toString();
    }

    /**
     * Stores any invitation and game requests in the hint, then picks the outcome by requested
     * clients. With the Plus bit set, it empties serverToken, submits TokenFetchTask and returns
     * without notifying, so isSignedIn stays false until serverToken is filled. With only the
     * Games bit it succeeds at once, and with neither it gives up.
     */
    @Override
    public final void onConnected(Bundle connectionHint)
    {
        debugLog("GameHelper: onConnected: connected!");
        if (connectionHint != null)
        {
            debugLog("GameHelper: onConnected: connection hint provided. Checking for invite.");
            Invitation invitation = (Invitation)connectionHint.getParcelable("invitation");
            if ((invitation != null) && (invitation.getInvitationId() != null))
            {
                debugLog("GameHelper: onConnected: connection hint has a room invite!");
                this.pendingInvitation = invitation;
                debugLog("GameHelper: Invitation ID: " + this.pendingInvitation.getInvitationId());
            }
            this.pendingRequests = Games.Requests.getGameRequestsFromBundle(connectionHint);
            if (!this.pendingRequests.isEmpty())
                debugLog("GameHelper: onConnected: connection hint has " + this.pendingRequests.size() + " request(s)");
            debugLog("GameHelper: onConnected: connection hint provided. Checking for TBMP game.");
            connectionHint.getParcelable("turn_based_match");
        }
        if (isClientRequested(2))
        {
        	GameHelper.serverToken = "";
            TokenFetchTask fetchTask = new TokenFetchTask(this);
            try
            {
            	ExecutorService executor = Executors.newSingleThreadExecutor();
            	executor.submit(fetchTask);
            	// shutdown lets the submitted task run to completion and then frees the thread; it
            	// does not wait for it.
            	executor.shutdown();
            }
            catch (Exception e)
            {
            	  debugLog("GameHelper: Google: Error startin token task:" + e.toString());
            	  // Only an exception thrown while creating or submitting the task lands here; an
            	  // exception inside the task is held by its Future and not seen by this block.
            	  giveUp(new SignInFailureReason(30));	
            }
            return;
        }
        if (isClientRequested(1))
        {
            succeedSignIn();
            return;
        }
        giveUp(new SignInFailureReason(30));
    }

    /**
     * Bitwise test against requestedClients; with requestedClients 3, both flag 1 and flag 2
     * return true.
     */
    public final boolean isClientRequested(int clientFlag)
    {
        return (clientFlag & this.requestedClients) != 0;
    }

    /**
     * A suspension counts as a sign-in failure with no recorded error. Unlike giveUp, it leaves
     * connectOnStart unchanged, so the next onStart still reconnects.
     */
    @Override
    public final void onConnectionSuspended(int cause)
    {
        debugLog("GameHelper: onConnectionSuspended, cause=" + cause);
        disconnect();
        this.signInError = null;
        debugLog("GameHelper: Making extraordinary call to onSignInFailed callback");
        this.isConnecting = false;
        notifyListener(false);
    }
}

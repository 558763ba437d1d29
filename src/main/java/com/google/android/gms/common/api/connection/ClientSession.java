/*
 * Carries sign-in output for one client connection. A successful sign-in stores the account and
 * scopes and authorizes the client once authorized is also true. A failure disconnects the client
 * and reports through its ApiClientImpl on the handler thread. Connection reports are reposted to
 * the handler through ResultRunnable.
 */
package com.google.android.gms.common.api.connection;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ConnectableClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.AccountHandle;
import com.google.android.gms.common.internal.ConnectionReportCallbacks;

import java.util.Set;

final class ClientSession implements SignInCallbacks, ConnectionReportCallbacks {
   final ClientHost manager;
   final ConnectableClient client;
   private AccountHandle account;
   private Set<Scope> scopes;
   final ApiKey<?> apiKey;
   boolean authorized;

   public ClientSession(ClientHost manager, ConnectableClient client, ApiKey apiKey) {
      this.manager = manager;
      this.account = null;
      this.scopes = null;
      this.authorized = false;
      this.client = client;
      this.apiKey = apiKey;
   }

   /**
    * Both the authorized flag and an account are required; until then the stored account and
    * scopes are only held.
    */
   final void sendAuthorizationIfReady() {
      if (this.authorized && this.account != null) {
         this.client.authorize(this.account, this.scopes);
      }
   }

   @Override
   public final void onSignInSuccess(AccountHandle account, Set<Scope> scopes) {
      // A null account or null scopes is treated as a sign-in failure with ConnectionResult code
      // 4.
      if (account != null && scopes != null) {
         this.account = account;
         this.scopes = scopes;
         this.sendAuthorizationIfReady();
      } else {
         new Exception();
         this.onSignInFailure(new ConnectionResult(4));
      }
   }

   @Override
   public final void onReportResult(ConnectionResult result) {
      this.manager.handler.post(new ResultRunnable(this, result));
   }

   @Override
   public final void onSignInFailure(ConnectionResult result) {
      // The ApiClientImpl is found by API key and must be used on its handler thread. The client
      // is disconnected before onConnectionFailed decides between retrying and failing queued
      // calls.
      ApiClientImpl clientImpl = (ApiClientImpl) this.manager.clients.get(this.apiKey);
      Preconditions.checkHandlerThread(clientImpl.manager.handler);
      clientImpl.client.disconnect();
      clientImpl.onConnectionFailed(result);
   }
}

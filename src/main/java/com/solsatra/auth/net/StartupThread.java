/*
 * Runs startup off the caller's thread: loads config, authorizes only if config text came back,
 * then marks the client authorized and reports code 3 with status 200.
 */
package com.solsatra.auth.net;

final class StartupThread extends Thread {
    @Override
    public final void run() {
        String val = AuthClient.loadConfig();
        if (val != null && !val.equals("")) {
            boolean ok = AuthClient.authorizeSession();
            if (ok) {
                AuthClient.authorized = true;
                if (AuthClient.listener != null) {
                    AuthClient.listener.onResult(3, null, 200, null, null);
                }
            }
        }
    }
}

// Stand-in for Google Sign-In (not served by any registry here): a sign-in service is not rebuilt.
// No account is signed in until a test's own call to signIn.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public class GoogleSignIn {

    static GoogleSignInAccount account;

    /** For tests only: signs the account in, or signs out with null. */
    public static void signIn(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.scopes.containsAll(Arrays.asList(scopes));
    }
}

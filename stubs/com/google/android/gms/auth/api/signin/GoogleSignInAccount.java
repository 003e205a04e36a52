// Stand-in for Google Sign-In's account: it holds the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.List;

public class GoogleSignInAccount {

    final List<Scope> scopes;

    public GoogleSignInAccount(Scope... granted) {
        scopes = Arrays.asList(granted);
    }
}

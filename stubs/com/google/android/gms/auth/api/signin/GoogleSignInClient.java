/* Stand-in for Google Play services' GoogleSignInClient: an opaque handle the GoogleGame stand-in hands out. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}

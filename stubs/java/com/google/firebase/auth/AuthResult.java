// Stand-in for com.google.firebase.auth.AuthResult of firebase-auth, which no package registry
// serves: the result of a completed sign-in (no members are called).
package com.google.firebase.auth;

public interface AuthResult {
}

/*
 * Stand-in for the Facebook SDK's LoginResult: what a successful login answers; the callers read
 * the token that it made current instead.
 */
package com.facebook.login;

public class LoginResult
{
}

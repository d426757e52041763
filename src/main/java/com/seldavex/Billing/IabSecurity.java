/*
 * Declares an empty public class in the billing package with no members.
 */
package com.seldavex.Billing;

public class IabSecurity
{
}

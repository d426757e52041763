/*
 * Login providers, each with an int code equal to its position, so values()[code] maps a code
 * back.
 */
package com.seldavex.Accounts;

public enum AccountType
{
    EM_AccType_None(0),
    EM_AccType_Google(1),
    EM_AccType_Facebook(2),
    EM_AccType_Apple(3);

    private int value;

    private AccountType(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}

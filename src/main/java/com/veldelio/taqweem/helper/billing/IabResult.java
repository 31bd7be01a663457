/*
 * Holds a billing response code and its message as given at construction; only the message has a
 * getter.
 */
package com.veldelio.taqweem.helper.billing;

/**
 * Outcome of an in-app billing operation: the response code and a message that describes it.
 */
public class IabResult
{
    int mResponse;
    String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}

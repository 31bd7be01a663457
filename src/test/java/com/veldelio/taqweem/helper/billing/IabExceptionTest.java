/*
 * Checks that an IabException built from a code and message exposes that same message both
 * directly and through its result.
 */
package com.veldelio.taqweem.helper.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IabExceptionTest {

    @Test
    public void carriesTheResultAndItsMessage() {
        IabException e = new IabException(6, "Billing error");
        assertEquals("Billing error", e.getMessage());
        assertEquals("Billing error", e.getResult().getMessage());
    }
}

/*
 * Checks that a built activity answers its channel: setIsID replies with a success message, an
 * unknown method gives METHOD_NOT_FOUND, and TriFunction can be written as a three-argument
 * lambda.
 */
package com.taldezo.kb;

import static org.junit.Assert.assertEquals;

import app.function.TriFunction;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startedActivityAnswersItsChannel() {
        Host host = new Host();
        assertEquals("success: Nilai isID disimpan di SharedPreferences di Java",
                host.call("setIsID", Map.of("isID", true)).toString());
        assertEquals("METHOD_NOT_FOUND", host.call("tidakada", Map.of()).errorCode);

        TriFunction join = (a, b, c) -> "" + a + b + c;
        assertEquals("123", join.apply(1, 2, 3));
    }
}

package com.solvanix.alsuper.Models;

/**
 * Generic result that Request_Login reads the Home response into. No member of it is read.
 */
public class Model_Result {
    public Model_Result() {
    }
}

// Stand-in for the call-end SDK com.solid.callend (not served): keeps its feature switch.
package com.solid.callend.init;

public class CallEndSdk {

    private static final CallEndSdk INSTANCE = new CallEndSdk();
    public boolean usingCallEnd;

    public static CallEndSdk getInstance() {
        return INSTANCE;
    }

    public void setIsUsingCallEnd(boolean using) {
        usingCallEnd = using;
    }
}

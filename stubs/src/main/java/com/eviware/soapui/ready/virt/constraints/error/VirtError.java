// Stand-in for the functional-test platform's virt error window (no part holds the platform): the
// seconds after the start of a virt in which it answers with errors; a negative start turns it off.
package com.eviware.soapui.ready.virt.constraints.error;

public class VirtError {

    private int startTime = -1;
    private int duration;
    private boolean endless;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean getEndless() {
        return endless;
    }

    public void setEndless(boolean endless) {
        this.endless = endless;
    }
}

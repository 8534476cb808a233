/*
 * Measures, in whole seconds, how long the event bus has been marked idle, and restarts the count
 * when the bus was busy or a test runner is active.
 */
package com.welvitro.ready.license.slm.tokens;

import com.eviware.soapui.monitor.TestMonitor;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;

public class IdleCounter {
  private long lastIdleTimeMillis = 0;
  private MBassadorEventBus eventBus = (MBassadorEventBus) EventBus.getEventBus();
  
  private void setIdle() {
    // Resets the start time on the first call, when the bus was not idle, or while a process tool
    // or command-line runner is running. Otherwise the earlier start is kept and the interval
    // grows.
    if (!eventBus.isIdle() || isRunnerStarted() || lastIdleTimeMillis == 0) {
      lastIdleTimeMillis = System.currentTimeMillis();
      eventBus.setIdle(true);
    }
  }
  
  private boolean isRunnerStarted() {
    TestMonitor testMonitor = ApplicationEnvironment.getTestMonitor();
    if (!testMonitor.hasRunningProcessTools() && !testMonitor.hasRunningCmdLineRunners()) {
      return false;
    }
    
    return true;
  }
  
  /**
   * The interval uses the previous start before setIdle may reset it, so the first call returns 0.
   * For example, idle since 10000 ms and called at 13500 ms gives 3.
   */
  public synchronized long getIdleInterval() {
    long result = 0;
    long currentTimeMillis = System.currentTimeMillis();
    if (lastIdleTimeMillis != 0) {
      result = (currentTimeMillis - lastIdleTimeMillis) / 1000;
    }
    setIdle();
    return result;
  }
}

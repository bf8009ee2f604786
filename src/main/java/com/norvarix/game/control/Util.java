/*
 * Sleeps the calling thread for the given milliseconds and returns early, without error, if
 * interrupted.
 */
package com.norvarix.game.control;

public class Util{
   public  static void sleepInMs(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException ex) { }
    }   
}

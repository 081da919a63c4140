/*
 * Static constants: two boolean flags, both set false, and two distinct integer variation-type
 * codes.
 */
package com.lorvoro.encore;

public class D {
    public static final boolean D = false;
    public static final boolean PERF =  false;
    
    // put variation types here
    public static final int IGOR =  1;
    public static final int NESTOR =  2;
    
    
}

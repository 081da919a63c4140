/*
 * Sorts a cloud error into a retry class by parsing its cloud error code as an integer and
 * matching it against a fixed table of transport codes. Subclasses supply the code and the
 * user-facing text, and classify() yields only possibly recoverable or unrecoverable.
 */
package com.lorvoro.cloudcall;

public abstract class ClassifiableError
{
    public enum Classification 
    {
    	POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM, 
        SERVER_BUSY, 
        UNRECOVERABLE 
    }
    
    private static final int [] POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM_CODES = 
    {
        -1,
        -101,
        -110,
        -111,
        -112,
        -113,
        -114,
        -115,
        -116,
        -117,
        -118,
        -119,
        -120,
        -121,
        -130,
        -131,
        -132,
        -201,
        -202,
        -203,
        -204
    };
    
    public abstract String getCloudErrorCodeOrNull();
    public abstract String getUserCode();
    
    public Classification classify() {
        String ec = getCloudErrorCodeOrNull();
        return lookForStringAsInt(ec, POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM_CODES) ? Classification.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM : Classification.UNRECOVERABLE;
    }
	
    public String toString() {
	    return getUserCode();
	}

    /**
     * A null or non-numeric string yields false: null skips the parse, and "abc" or " -1" (with a
     * space) makes parseInt throw. "-110" parses to -110, matches the table and returns true.
     */
    private static boolean lookForStringAsInt(String s, int[] ints)
    {
        try {
            if (s != null) {
                int n = Integer.parseInt(s);
                for (int i : ints) { if (i == n) { return true; } }
            }
        } 
        catch (NumberFormatException ignored) {
        }
        
        return false;
    }

}

/*
 * Holds one key and a value, where nType selects which of the string, int or float slots applies.
 */
package cn.norvato.aow;

public class JniTCAgentVal {
	public static final int TCAVT_STRING   = 1;
	public static final int TCAVT_INT      = 2;
	public static final int TCAVT_FLOAT    = 3;
	
	public String strKey;
	public int    nType;
	public int    nVal;
	public String strVal;
	public float  fVal;
}

package com.welsatec.teacher.util.json;

/**
 * Lets a type supply its own JSON text; the result must be valid JSON.
 */
public interface JSONString {
    /**
     * The <code>toJSONString</code> method allows a class to produce its own JSON
     * serialization. 
     * 
     * @return A strictly syntactically correct JSON text.
     */
	public String toJSONString();
}

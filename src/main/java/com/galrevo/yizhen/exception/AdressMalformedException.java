/*
 * Checked exception that carries only a message string, with serial version 1.
 */
package com.galrevo.yizhen.exception;

public class AdressMalformedException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdressMalformedException(String msg){
		super(msg);
	}
}

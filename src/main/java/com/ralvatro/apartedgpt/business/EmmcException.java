package com.ralvatro.apartedgpt.business;

/**
 * Thrown by disk and filesystem operations that are refused on a device flagged as eMMC.
 */
public class EmmcException extends Exception{

	private static final long serialVersionUID = 4820332926695755116L;
	//Parameterless Constructor
    public EmmcException() {}

    //Constructor that accepts a message
    public EmmcException(String message)
    {
       super(message);
    }
}

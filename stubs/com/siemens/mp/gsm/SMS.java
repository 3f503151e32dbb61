/*
 * Stand-in for the phone's SMS API (a device, served by no registry).
 * It sends nothing: it writes the number and the text to standard output,
 * so that a run shows what the phone would send.
 */
package com.siemens.mp.gsm;

public class SMS {

	public static void send(String number, String text) {
		System.out.println("SMS to " + number + ": " + text);
	}
}

/*
 * Holds one chat entry. Constructor arguments fill the fields in order a through e, so the first
 * is read back by getOptions and the fourth by getText.
 */
package com.telbeto.edusports.activities;

public class ChatBotMessage {
	private String optionsImage;
	private String options;
	private String sender;
	private String time;
	private java.util.List<String> text;

	public ChatBotMessage(String a,String b,String c,java.util.List<String> d,String e) {
		options = a;
		sender = b;
		time = c;
		text = d;
		optionsImage = e;
	}
	
	public java.util.List<String> getText() {
		return text;
	}
	
	public String getSender() {
		return sender;
	}
	
	public String getOptions() {
		return options;
	}

	public String getImageUrl() {
		return optionsImage;
	}
}

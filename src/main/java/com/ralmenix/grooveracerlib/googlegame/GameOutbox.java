package com.ralmenix.grooveracerlib.googlegame;

import java.util.Hashtable;

/**
 * Scores and achievements waiting to be sent, by leaderboard and achievement id.
 */
public class GameOutbox {
	/**
	 * Keyed by leaderboard or achievement id. A Hashtable accepts no null key or value.
	 */
	public Hashtable<String, Long> scores = new Hashtable<String, Long>();
	public Hashtable<String, Integer> achievements = new Hashtable<String, Integer>();

	public GameOutbox(GoogleGameContext context) {
	}
}

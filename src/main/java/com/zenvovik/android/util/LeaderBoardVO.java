/*
 * Plain holder for one leaderboard entry: name, points, rank and city, plus a highlight flag. The
 * numbers start at 0 and the strings start empty.
 */
package com.zenvovik.android.util;

public class LeaderBoardVO {

	public String name = "";
	public int points = 0;
	public int rank = 0;
	public String city = "";
	public boolean highLight = false;

	public void setName(String name) {
		this.name = name;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setHighLight(boolean highLight) {
		this.highLight = highLight;
	}
}

package com.cydelin.eggwardslab;

/**
 * An avatar's skill: its id is the avatar's, NAMES holds each avatar's skill name. What a skill
 * does is in Tokens.useSkill.
 */
public class Skill {
	public static final String[] NAMES = {"More Points", "Slower Obstacles", "Tier 2 Token", "Tier 3 Token", "Macaron", "5 More Moves"};
	public int id;

	public void setId(int id) {
		this.id = id;
	}
}

package com.telvelin.cecommon.data;

import java.util.List;

/**
 * The emoji list together with its version number.
 */
public class EmojiConfig {
	public List<Emoji> Emojis;
	public int EmojisVersion;
}

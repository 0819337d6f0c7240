/*
 * Reads the app asset named "emoji" as UTF-8 text and returns its lines in file order, one entry
 * per line, for EmojiManager to parse.
 */
package platform.face;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiAssetReader {

	/**
	 * Returns null if the "emoji" asset cannot be opened or read; callers then load nothing.
	 */
	public static List<String> readEmojiLines(Context context) {
		List<String> lineList = null;
		String line = null;
		try {
			// The list is created before the asset is opened, but a read failure partway through
			// discards the lines already collected instead of returning them.
			lineList = new ArrayList<String>();
			try (InputStream emojiFileIs = context.getResources().getAssets().open("emoji");
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(emojiFileIs, "UTF-8"))) {
				// readLine strips line terminators, and an empty asset yields an empty list rather
				// than null.
				while ((line = bufferedReader.readLine()) != null) {
					lineList.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return lineList;
	}

}

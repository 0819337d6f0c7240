/*
 * Holds one shared table of emoji codes, loaded from the "emoji" asset, and turns message text
 * into spans. The same load also builds the flat item list and the fixed-size pages that FaceView
 * reads straight from the public field. linkifyUrls swaps each URL for a placeholder word and puts
 * a URLSpan on it. replaceEmojis puts an EmojiImageSpan over each bracketed code it knows. Both
 * span passes find matches one at a time by recursion with a growing start offset.
 */
package platform.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

	/**
	 * Each page holds 20 emoji cells; buildPage pads a page to this size and then appends one
	 * delete cell.
	 */
	private int pageSize = 20;
	/**
	 * The keys are codes from the second comma field of each asset line. The values are drawable
	 * names with the file extension removed.
	 */
	private HashMap<String, String> codeToDrawable = new HashMap<String, String>();
	private List<FaceItem> items = new ArrayList<FaceItem>();

	/**
	 * This list stays empty until loadEmojis parses the asset successfully.
	 */
	public List<List<FaceItem>> pages = new ArrayList<List<FaceItem>>();

	private static EmojiManager instance;

	private EmojiManager() {
	}

	/**
	 * The instance is created on the first call, so every caller shares one code table and one set
	 * of pages.
	 */
	public static EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	public SpannableString buildMessageSpannable(Context context, String content) {
		// Links are done first because linkifyUrls builds a new SpannableString from rewritten
		// text. Emoji spans added before that step would not reach the returned string.
		SpannableString spannableString = linkifyUrls(content);
		spannableString = replaceEmojis(context, spannableString);
		return spannableString;
	}

	public SpannableString replaceEmojis(Context context, SpannableString spannableString) {
		// The table loads lazily. If the asset cannot be read, the table stays empty and the load
		// is tried again on the next call.
		if (codeToDrawable.size() == 0) {
			loadEmojis(context);
		}
		// The pattern matches '[' followed by one or more characters other than ']' and then ']'.
		// For example, "a [x] b" yields "[x]"; brackets do not nest.
		Pattern emojiPattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		try {
			replaceEmojiMatches(context, spannableString, emojiPattern, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	/**
	 * Unlike replaceEmojis, this method never loads the table, so it adds no spans until
	 * loadEmojis has run.
	 */
	public SpannableString buildEmojiSpannable(Context context, String content) {
		SpannableString spannableString = new SpannableString(content);
		Pattern emojiPattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		try {
			replaceEmojiMatches(context, spannableString, emojiPattern, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	public SpannableString linkifyUrls(String content) {
		if (content == null) {
			content = "";
		}
		// The URL must start with http, https, ftp or file. Its last character cannot be '.', ',',
		// ';', ':', '!' or '?', so sentence punctuation stays outside the link.
		String regex = "(https?|ftp|file):\\/\\/[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
		Pattern urlPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		Matcher urlMatcher = urlPattern.matcher(content);
		List<String> urlList = new ArrayList<String>();
		while (urlMatcher.find()) {
			String url = urlMatcher.group();
			urlList.add(url);
		}
		for (String url : urlList) {
			// String.replace changes every occurrence, so a repeated URL is handled by its first
			// pass. The later pass finds nothing, and the placeholder count still equals the list
			// size.
			content = content.replace(url, " #网页链接 ");
		}
		// The pattern omits the padding spaces, so each URLSpan covers only the placeholder word.
		Pattern emojiPattern = Pattern.compile("#网页链接");
		SpannableString spannableString = new SpannableString(content);
		try {
			replaceLinkMatches(spannableString, urlList, 0, emojiPattern, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	/**
	 * The code text stays in the string, and the 60x60 scaled bitmap is drawn in its place. An
	 * empty or null code returns null.
	 */
	public SpannableString createEmojiSpan(Context context, int resId, String code) {
		if (TextUtils.isEmpty(code)) return null;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		bitmap = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
		ImageSpan imageSpan = new ImageSpan(context, bitmap);
		SpannableString spannableString = new SpannableString(code);
		spannableString.setSpan(imageSpan, 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Each call rescans from the start and skips matches that begin before offset. It spans the
	 * first code that has a drawable, recurses from that code's end, and stops. Codes not in the
	 * table or without a drawable are passed over. For "[a]x[b]", [a] gets 0..3, the next call
	 * gets [b] at 4..7, and since 7 equals the length the recursion ends.
	 */
	private void replaceEmojiMatches(Context context, SpannableString spannableString, Pattern emojiPattern, int offset) throws Exception {
		Matcher matcher = emojiPattern.matcher(spannableString);
		while (matcher.find()) {
			String emoji = matcher.group();
			if (matcher.start() < offset) {
				continue;
			}
			String resName = codeToDrawable.get(emoji);
			if (TextUtils.isEmpty(resName)) {
				continue;
			}
			int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// The bounds are 80% of the intrinsic size with the origin at 0,0, which
			// EmojiImageSpan.getSize relies on for its width.
			drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.8), (int) (drawable.getIntrinsicHeight() * 0.8));
			EmojiImageSpan imageSpan = new EmojiImageSpan(drawable);
			int end = matcher.start() + emoji.length();
			spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) {
				replaceEmojiMatches(context, spannableString, emojiPattern, end);
			}
			break;
		}
	}

	/**
	 * Placeholders are paired with URLs by position: urlIdx grows by one for each placeholder
	 * spanned. If placeholders outnumber URLs, urls.get throws. linkifyUrls catches that and keeps
	 * the spans already set.
	 */
	private void replaceLinkMatches(SpannableString spannableString, List<String> urls, int urlIdx, Pattern emojiPattern, int offset) throws Exception {
		Matcher matcher = emojiPattern.matcher(spannableString);
		while (matcher.find()) {
			String link = matcher.group();
			if (matcher.start() < offset) {
				continue;
			}
			String url = urls.get(urlIdx);
			URLSpan urlSpan = new URLSpan(url);
			int end = matcher.start() + link.length();
			spannableString.setSpan(urlSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) {
				replaceLinkMatches(spannableString, urls, urlIdx + 1, emojiPattern, end);
			}
			break;
		}
	}

	public void loadEmojis(Context context) {
		List<String> lines = EmojiAssetReader.readEmojiLines(context);
		parseEmojiList(lines, context);
	}


	private void parseEmojiList(List<String> lines, Context context) {
		// A null result from the reader leaves the previously loaded table and pages untouched.
		if (lines == null) {
			return;
		}
		// Everything is cleared first so that a reload does not duplicate items or pages.
		codeToDrawable.clear();
		items.clear();
		pages.clear();
		try {
			for (String line : lines) {
				// Each line must read "name.ext,code". A line without a comma or dot throws and
				// jumps to the catch. That leaves the items parsed so far and no pages at all.
				String[] array = line.split(",");
				String fileName = array[0].substring(0, array[0].lastIndexOf("."));
				// The code is mapped even when no drawable is found, but only lines whose drawable
				// exists become grid items.
				codeToDrawable.put(array[1], fileName);
				int resId = context.getResources().getIdentifier(fileName, "drawable", context.getApplicationContext().getPackageName());
				if (resId != 0) {
					FaceItem faceItem = new FaceItem();
					faceItem.setResId(resId);
					faceItem.setCode(array[1]);
					faceItem.setDrawableName(fileName);
					items.add(faceItem);
				}
			}
			// Rounded up, e.g. 45 items gives 3 pages and exactly 40 gives 2.
			int pageCount = (int) Math.ceil(items.size() / (double) pageSize);
			for (int page = 0; page < pageCount; page++) {
				pages.add(buildPage(page));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every page built here has 21 entries. For 45 items, page 2 holds items 40 to 44, then 15
	 * blank FaceItems (null code, resId 0), then the delete cell.
	 */
	private List<FaceItem> buildPage(int page) {
		List<FaceItem> subList = new ArrayList<FaceItem>();
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;
		if (endIndex > items.size()) {
			endIndex = items.size();
		}
		subList.addAll(items.subList(startIndex, endIndex));
		if (subList.size() < pageSize) {
			for (int i = subList.size(); i < pageSize; i++) {
				FaceItem faceItem = new FaceItem();
				subList.add(faceItem);
			}
		}
		// Padding has already brought the size to pageSize, so the delete cell is added on every
		// page.
		if (subList.size() == pageSize) {
			FaceItem faceItem = new FaceItem();
			faceItem.setResId(R.drawable.face_del_icon);
			subList.add(faceItem);
		}
		return subList;
	}
}

/*
 * A plain holder for one emoji grid cell: its text code, drawable resource id and drawable name. A
 * FaceItem with no setters called has a null code and resId 0, and EmojiManager uses such items as
 * blank padding cells.
 */
package platform.face;

public class FaceItem {
	private String code;
	private int resId;
	private String drawableName;
	
	public void setResId(int resId) {
		this.resId = resId;
	}
	
	public String getDrawableName() {
		return drawableName;
	}
	
	public int getResId() {
		return resId;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setDrawableName(String drawableName) {
		this.drawableName = drawableName;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

}

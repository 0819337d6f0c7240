// Declaration only: filled by issue 9 (album picker).
package platform.photo.gallery3d.filtershow.crop;

import android.app.Activity;
import android.os.Bundle;

import platform.photo.R;

/**
 * Crop screen started by AlbumController with an image data Uri and the crop extras (aspectX,
 * aspectY, outputX, outputY, output Uri).
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
    }
}

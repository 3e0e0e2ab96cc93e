/*
 * Hands a picture between screens through static fields rather than Intent extras: the caller puts
 * the source in CropSource.bitmap before starting this screen, and after RESULT_OK the square is
 * read from CropActivity.cropped. The result Intent carries no data.
 */
package colorflash.emojilockscreen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.talmetro.isoftsmiley.ilocker.activity.CropSource;

/**
 * Shows CropSource.bitmap; confirming leaves the largest centred square of it in the static
 * cropped field and finishes with RESULT_OK. Back, or no bitmap, finishes with RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity {

    /**
     * Outlives the activity and is overwritten on each confirm. On cancel it keeps whatever an
     * earlier crop left there.
     */
    public static Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and captured by the click listener, so a later change to
        // CropSource.bitmap does not change what gets cropped.
        final Bitmap bitmap = CropSource.bitmap;
        if (bitmap == null) {
            // The return stops the layout from being inflated for a screen that is already
            // finishing.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_crop);
        ((ImageView) findViewById(R.id.imgViewCrop)).setImageBitmap(bitmap);
        findViewById(R.id.btnCropDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an 800x600 bitmap gives side 600 and offsets (100, 0). A 801-wide one
                // still gives x offset 100 because of integer division, so the extra column is
                // dropped on the right.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the close slides right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}

/*
 * Base activity that prepares where a full-size camera photo will be written and launches the
 * capture app under request code 200. takePicture picks one of three destinations from SaveHelper
 * flags: a MediaStore entry on Q or later, a FileProvider URI for a file under DCIM on older
 * versions, or a plain file URI when useFileUri is set. It stores the string form in imagePath,
 * and subclasses read it back with getImagePath when the result arrives. It also holds helpers for
 * timestamped file names and for multiply-tinting an ImageView's drawable.
 */
package photo.effects.sketch;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.SaveHelper;
import unnamed.StoragePaths;

public abstract class MainBaseActivity extends AppCompatActivity {
    /**
     * Content URI string or absolute path of the photo being captured; null until takePicture
     * finds a destination.
     */
    public String imagePath;

    public File createPhotoFile() {
        // A folder named Photo Editor inside the shared DCIM directory; File joins the child name
        // into a single path in spite of its leading and trailing slashes.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Photo Editor/");

        // exists is checked first because mkdirs returns false for a folder that is already there;
        // a null return makes takePicture skip the launch.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Toast.makeText(MainBaseActivity.this, "Can't create folder " + "/Photo Editor/", Toast.LENGTH_LONG).show();
            return null;
        }

        return new File(storageDir, buildTimestampFileName("DCIM_", ".jpg"));
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final Uri createMediaStoreUri() {

        ContentValues values = new ContentValues();
        String realFileName = buildTimestampFileName("DCIM_", ".jpg");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, realFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Places the new entry under StoragePaths.baseRelativePath followed by Camera/.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, StoragePaths.baseRelativePath + "Camera/");
        values.put(MediaStore.Images.Media.IS_PENDING, 0);

        // Inserts the row on the primary external volume and returns its content URI, which is
        // handed to the camera app as its output.
        return getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void takePicture() {

        Uri mImageURI = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first, so a launch that finds no destination leaves no path from an earlier
        // capture.
        imagePath = null;

        // The MediaStore and FileProvider branch launches without a resolveActivity check; only
        // the file URI branch checks for a camera app first.
        if (!SaveHelper.useFileUri) {
            if (SaveHelper.isQOrLater) {

                mImageURI = createMediaStoreUri();

                imagePath = mImageURI.toString();

            } else {
                File file = createPhotoFile();

                if (file != null) {
                    imagePath = file.getAbsolutePath();
                    // The authority is the package name plus .provider, which has to match the
                    // FileProvider declared for this app or getUriForFile throws.
                    mImageURI = FileProvider.getUriForFile(MainBaseActivity.this, (this.getApplicationContext().getPackageName() + ".provider"), file);
                }
            }

            if (mImageURI != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 200);
            }

        } else if (intent.resolveActivity(getPackageManager()) != null) {
            File file = createPhotoFile();

            if (file != null) {
                imagePath = file.getAbsolutePath();
                mImageURI = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageURI);
                startActivityForResult(intent, 200);
            }
        }
    }

    public String buildTimestampFileName(String prefix, String suffix) {
        // Locale.US keeps the digits ASCII whatever the device locale is; the stamp is 15
        // characters, so DCIM_ plus .jpg makes a 24-character name, and two calls within the same
        // second return the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return prefix + timeStamp + suffix;
    }

    public void setDrawableColorFilter(@NonNull Drawable drawable, @ColorInt int color) {
        // Both branches multiply the colour over the drawable; Q and later use the overload that
        // takes a filter object.
        if (SaveHelper.isQOrLater)
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        else
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setImageViewColorFilter(@NonNull ImageView imageView, @ColorInt int color) {
        setDrawableColorFilter(imageView.getDrawable(), color);
    }
}

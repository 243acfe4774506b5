/*
 * Activity base that writes a bitmap at quality 100 as JPEG or PNG, then records where it went in
 * savedPath and shows a toast. saveBitmap uses MediaUtils.useScopedStorage to choose between a
 * MediaStore insert and a plain file in the public Pictures folder. savedPath therefore holds a
 * content URI string after a MediaStore save, and an absolute file path after a file save.
 */
package photo.effects.sketch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.SaveConfig;
import unnamed.MediaUtils;

public abstract class BaseActivityWithSave extends MainBaseActivity
{
    /**
     * Null until a save succeeds; a failed save leaves the previous value.
     */
    public String savedPath;

    //chooses between MediaStore saving and saving into the public pictures directory
    public boolean saveBitmap(@NonNull Bitmap bitmap, Bitmap.CompressFormat compressFormat)
    {
        // saveToMediaStore requires API 29, so the flag must only be true on such devices.
        if (MediaUtils.useScopedStorage)
            return saveToMediaStore(bitmap, compressFormat);
        else
            return saveToPublicDirectory(bitmap, compressFormat);
    }

    public final boolean saveToPublicDirectory(Bitmap bitmap, Bitmap.CompressFormat compressFormat)
    {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/Photo Editor/");
        boolean success;
        // If the folder can't be created, the toast is shown and false is returned before any file
        // is written.
        if (!folder.exists()) {
            success = folder.mkdirs();
            if (!success) {
                Toast.makeText(this, "Can't create folder /Photo Editor/", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Any format other than JPEG, WEBP included, gets the ".png" extension.
        String fileName = buildTimestampFileName("IMG_", compressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png");

        File photo = new File(folder.getAbsolutePath(), fileName);
        // Only an exception from opening or writing the stream makes this method return false.
        try (OutputStream outputStream = new FileOutputStream(photo)) {
            bitmap.compress(compressFormat, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        MediaUtils.scanFile(this, photo);
        savedPath = photo.getAbsolutePath();
        Toast.makeText(this, getString(R.string.photo_saved_to) + " " + savedPath, Toast.LENGTH_LONG).show();
        return true;
    }

    //required for the API level >= 29
    //here we use MediaStore as external storage for bitmaps
    //see SaveConfig for settings
    @RequiresApi(29)
    public final boolean saveToMediaStore(Bitmap bitmap, Bitmap.CompressFormat compressFormat)
    {
        final ContentValues values = new ContentValues();
        String fileName = buildTimestampFileName("IMG_", compressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, SaveConfig.relativePath);
        values.put(MediaStore.Images.Media.MIME_TYPE, compressFormat == Bitmap.CompressFormat.JPEG ? "image/jpeg" : "image/png");
        // IS_PENDING 1 keeps the new entry pending while its bytes are being written.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        final ContentResolver resolver = getContentResolver();
        final Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        // A failed insert returns false with no toast.
        final Uri uriSavedImage = resolver.insert(collection, values);
        if (uriSavedImage == null)
            return false;

        boolean success = true;
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uriSavedImage, "w", null))
        {
            if (pfd != null) {
                try (FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
                    bitmap.compress(compressFormat, 100, fos);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        if (!success) {
            // Deleting the pending row on an IOException leaves no empty entry behind.
            resolver.delete(uriSavedImage, null, null);
            return false;
        }

        //mark file as not pending (it's finished)
        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(uriSavedImage, values, null, null);
        Toast.makeText(this, getString(R.string.photo_saved_to) + " " + SaveConfig.relativePath + fileName, Toast.LENGTH_LONG).show();
        savedPath = uriSavedImage.toString();
        return true;
    }

    public String getSavedPath()
    {
        return savedPath;
    }
}

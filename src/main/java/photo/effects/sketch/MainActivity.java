/*
 * Home screen that sends each tile to a flow: camera capture, picking one image for the editor or
 * the square screen, picking several images for a collage, sharing the app, and opening its store
 * page. Every tile click goes through tryClick, which drops repeats within a second and disables
 * the tile until the branch enables it again after launching. Picked images reach the next screen
 * as an "IMAGE_URI" extra, either from Album library callbacks or from onActivityResult. For
 * camera results, onActivityResult reads the path that takePicture stored in the base class.
 * Storage permissions are requested on creation, read first and then write.
 */
package photo.effects.sketch;

import android.Manifest;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Filter;
import com.yanzhenjie.album.api.ImageSingleWrapper;

import java.util.ArrayList;

import unnamed.StoragePaths;

public class MainActivity extends MainBaseActivity implements View.OnClickListener {

    public RelativeLayout CameraLayout;
    public RelativeLayout CollageLayout;
    public RelativeLayout GalleryLayout;
    public RelativeLayout RateLayout;
    public RelativeLayout ShareLayout;
    public RelativeLayout SquareLayout;
    /**
     * Uptime in milliseconds of the last accepted click, shared by all tiles; starting at 0 lets
     * the first click through once the device has been up for more than a second.
     */
    public long lastClickTime = 0;
    /**
     * Image inside the square tile, found by the imageViewSquare id and re-tinted on every resume.
     */
    public ImageView selectImageFromFileImageView;

    // Ignores clicks that come within a second of the previous one
    public boolean tryClick(View view) {
        // The window counts from the last accepted click, because a rejected click leaves
        // lastClickTime unchanged: accepted at 5000 ms, a click at 5600 gives 600 < 1000 and is
        // dropped, while one at 6100 gives 1100 and passes.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
            return false;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        // The onClick branches enable the tile again right after their launch call returns, so the
        // tile is disabled only while that call runs.
        view.setEnabled(false);
        return true;
    }

    /**
     * First step of the permission chain: if read access is already held it goes straight to the
     * write check, otherwise it asks, and onRequestPermissionsResult continues the chain under
     * code 11.
     */
    public final void requestReadStoragePermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            requestWriteStoragePermission();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
        }
    }

    /**
     * Asks for write access under code 22 only when it is not held; if it is already granted,
     * nothing happens.
     */
    public final void requestWriteStoragePermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
        }
    }

    public void rateApp() {
        String strAppName = getPackageName();
        // The market: scheme is handled by store apps; the loop below looks for the Play Store
        // package among the activities that can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strAppName));
        PackageManager pm = getPackageManager();
        boolean bGooglePlay = false;
        for (ResolveInfo info : pm.queryIntentActivities(i, 0)) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // Starts the store activity in its own task and clears activities above it there,
                // then aims the intent explicitly at the matched component.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setComponent(name);
                startActivity(i);
                bGooglePlay = true;
                break;
            }
        }

        // No installed store app matched, so the same details page opens as a web URL in whatever
        // app handles it.
        if (!bGooglePlay) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + strAppName)));
        }
    }

    /**
     * Returns a picker that has not been started, showing a two-column grid with a single choice;
     * the GalleryLayout and SquareLayout branches attach their own onResult before calling
     * start().
     */
    public final ImageSingleWrapper pickSingleImage() {
        return Album.image(this)
                .singleChoice()
                .columnCount(2)
                .filterMimeType(new Filter<String>() {
                    @Override
                    public boolean filter(String s) {
                        // Marks GIF files as filtered, and afterFilterVisibility(false) keeps
                        // filtered files out of the grid.
                        return s.equals("image/gif");
                    }
                })
                .afterFilterVisibility(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes on when either the result is OK or an Intent came back.
        if (resultCode == RESULT_OK || data != null) {
            Intent intent;
            switch (requestCode) {
                // Code 200 is the camera capture launched by takePicture: the output location is
                // not in data but in the imagePath the base class stored before launching.
                case 200:
                    intent = new Intent(this, ImageEditorActivity.class);
                    // This is a content URI string on Q or later and an absolute file path
                    // otherwise, depending on which branch takePicture took.
                    intent.putExtra("IMAGE_URI", getImagePath());
                    startActivity(intent);
                    break;
                // Code 300 carries one image URI in data, and its string form goes to the square
                // screen.
                case 300:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        Intent i = new Intent(this, ImageSquareActivity.class);
                        i.putExtra("IMAGE_URI", uri != null ? uri.toString() : null);
                        startActivity(i);
                    }
                    break;
                // Code 400 expects several images in ClipData; each item's URI string is
                // collected, and the whole list goes to the collage screen as one ArrayList extra.
                case 400:
                    ArrayList<String> arrayList = new ArrayList<String>();
                    if (data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();

                        // A clip with one item or none is rejected with the same message a
                        // single-URI result gets.
                        if (mClipData.getItemCount() <= 1) {
                            Toast.makeText(MainActivity.this, getString(R.string.select_more_than_one_image), Toast.LENGTH_LONG).show();
                            return;
                        }

                        for (int j = 0; j < mClipData.getItemCount(); j++) {
                            ClipData.Item item = mClipData.getItemAt(j);
                            Uri uri = item.getUri();

                            arrayList.add(uri.toString());
                        }

                        Intent intent1 = new Intent(MainActivity.this, ImageCollageActivity.class);
                        intent1.putExtra("IMAGE_URI", arrayList);
                        startActivity(intent1);

                    } else if (data.getData() != null) {
                        // A lone image comes back in getData rather than in ClipData, and one
                        // image is not enough for a collage.
                        Toast.makeText(MainActivity.this, getString(R.string.select_more_than_one_image), Toast.LENGTH_LONG).show();
                    } else {
                        // Neither ClipData nor a data URI came back, so no image was chosen.
                        Toast.makeText(MainActivity.this, getString(R.string.no_images), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CameraLayout:
                if (tryClick(this.CameraLayout)) {
                    // The photo's location comes back later through onActivityResult under request
                    // code 200.
                    takePicture();
                    this.CameraLayout.setEnabled(true);
                    return;
                }
                return;
            case R.id.CollageLayout:
                if (tryClick(this.CollageLayout)) {
                    // Multi-choice picker capped at 6 selections; the callback then requires at
                    // least 2, so a collage always gets 2 to 6 image paths.
                    Album.image(this)
                            .multipleChoice()
                            .columnCount(2)
                            .selectCount(6)
                            .filterMimeType(new Filter<String>() {
                                @Override
                                public boolean filter(String s) {
                                    return s.equals("image/gif");
                                }
                            })
                            .afterFilterVisibility(false)
                            .onResult(new Action<ArrayList<AlbumFile>>() {
                                @Override
                                public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                    // Picking one image gives a size of 1 and shows the message;
                                    // picking two to six builds the list.
                                    if (result.size() <= 1) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.select_more_than_one_image), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    ArrayList<String> arrayList = new ArrayList<>();

                                    for (int j = 0; j < result.size(); j++) {
                                        // getPath gives file paths here, while onActivityResult
                                        // code 400 passes URI strings under the same IMAGE_URI
                                        // key.
                                        arrayList.add(result.get(j).getPath());
                                    }

                                    Intent intent = new Intent(getApplicationContext(), ImageCollageActivity.class);
                                    intent.putExtra("IMAGE_URI", arrayList);
                                    startActivity(intent);
                                }
                            })
                            .start();

                    // Runs as soon as start() returns, before the user picks anything; the
                    // selection arrives later through onAction.
                    this.CollageLayout.setEnabled(true);
                    return;
                }
                return;
            case R.id.GalleryLayout:

                if (tryClick(this.GalleryLayout)) {
                    // Only the first selected file is used, and an empty result opens nothing.
                    pickSingleImage().onResult(new Action<ArrayList<AlbumFile>>() {
                        @Override
                        public void onAction(@NonNull ArrayList<AlbumFile> result) {
                            if (result.size() > 0) {
                                Intent intent = new Intent(getApplicationContext(), ImageEditorActivity.class);
                                intent.putExtra("IMAGE_URI", result.get(0).getPath());
                                startActivity(intent);
                            }
                        }
                    }).start();
                    this.GalleryLayout.setEnabled(true);
                }
                return;
            case R.id.RateLayout:
                if (tryClick(this.RateLayout)) {
                    rateApp();
                    this.RateLayout.setEnabled(true);
                }
                return;
            case R.id.ShareLayout:
                if (tryClick(this.ShareLayout)) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");

                    // The message joins the app name, its description and its URL from string
                    // resources; the subject line carries the app name alone.
                    String shareBody = getString(R.string.app_name) + ", " + getString(R.string.description) + " URL: " + getString(R.string.app_url);

                    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // The chooser lets the user pick any app that accepts a plain-text send.
                    startActivity(Intent.createChooser(share, "Share Via"));
                    this.ShareLayout.setEnabled(true);
                }
                return;
            case R.id.SquareLayout:

                if (tryClick(this.SquareLayout)) {
                    pickSingleImage().onResult(new Action<ArrayList<AlbumFile>>() {
                        @Override
                        public void onAction(@NonNull ArrayList<AlbumFile> result) {
                            if (result.size() > 0) {
                                // The square screen receives a file path here, under the same key
                                // that onActivityResult code 300 fills with a URI string.
                                Intent intent = new Intent(getApplicationContext(), ImageSquareActivity.class);
                                intent.putExtra("IMAGE_URI", result.get(0).getPath());
                                startActivity(intent);
                            }
                        }
                    }).start();

                    this.SquareLayout.setEnabled(true);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Avoid a second instance when relaunched from the launcher
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // A launcher MAIN intent arriving in a task this activity does not root is finished
            // before setContentView, so no views or listeners are set up; any other intent goes on
            // to build the screen.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_main);
        this.GalleryLayout = findViewById(R.id.GalleryLayout);
        this.CameraLayout = findViewById(R.id.CameraLayout);
        this.SquareLayout = findViewById(R.id.SquareLayout);
        this.ShareLayout = findViewById(R.id.ShareLayout);
        this.RateLayout = findViewById(R.id.RateLayout);
        this.CollageLayout = findViewById(R.id.CollageLayout);
        this.selectImageFromFileImageView = findViewById(R.id.imageViewSquare);
        // All six tiles share this activity as their listener, and onClick tells them apart by
        // view id.
        this.GalleryLayout.setOnClickListener(this);
        this.CameraLayout.setOnClickListener(this);
        this.SquareLayout.setOnClickListener(this);
        this.ShareLayout.setOnClickListener(this);
        this.RateLayout.setOnClickListener(this);
        this.CollageLayout.setOnClickListener(this);
        // Starts the read-then-write permission chain every time the screen is created.
        requestReadStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 11:
                // An empty grantResults counts as a denial; only a read grant goes on to the write
                // request.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.app_name) + " needs READ_EXTERNAL_STORAGE permission", Toast.LENGTH_LONG).show();
                    return;
                }
                requestWriteStoragePermission();
                return;
            case 22:
                // A write denial shows a message; a grant ends the chain with nothing more to do.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.app_name) + " needs WRITE_EXTERNAL_STORAGE permission", Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        // Re-applies the multiply tint from StoragePaths.tintColor on each resume, so the image
        // shows the value current at that time.
        setImageViewColorFilter(this.selectImageFromFileImageView, StoragePaths.tintColor);
        super.onResume();
    }
}

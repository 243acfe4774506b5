/*
 * Screen shown after a photo is saved: it previews the image named by the PATH extra and offers
 * sharing by email, to fixed apps by package name, or through a system chooser. Each share path
 * turns the stored location into a URI with getShareUri. Tooltips run as a queue: setupTooltips
 * fills the list, and showNextTooltip pops and shows the head. Each tooltip's close or failure
 * callback calls showNextTooltip again until the list is empty. The done action finishes with
 * RESULT_OK, while up navigation goes back without setting a result.
 */
package photo.effects.sketch;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.SaveHelper;

public class SharePhotoActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout emailLayout;
    public RelativeLayout facebookLayout;
    public RelativeLayout instagramLayout;
    public RelativeLayout moreLayout;
    public String photoPath;
    public ImageView photoImageView;
    /**
     * Tooltips not yet shown; null when no sequence is running.
     */
    public ArrayList<Tooltip.TooltipView> tooltips;
    /**
     * Starts empty and gets its text appended once in onCreate.
     */
    public String shareText = "";
    public RelativeLayout twitterLayout;
    public RelativeLayout whatsappLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_photo);
        setTitle(R.string.photo_saved);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // requireNonNull fails at once if no action bar was set; the next line relies on the same
        // bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.photoImageView = findViewById(R.id.imageView);
        this.facebookLayout = findViewById(R.id.layFacebook);
        this.instagramLayout = findViewById(R.id.layInstagram);
        this.twitterLayout = findViewById(R.id.layTwitter);
        this.whatsappLayout = findViewById(R.id.layWhatsapp);
        this.emailLayout = findViewById(R.id.layEmail);
        this.moreLayout = findViewById(R.id.layMore);
        this.facebookLayout.setOnClickListener(this);
        this.instagramLayout.setOnClickListener(this);
        this.twitterLayout.setOnClickListener(this);
        this.whatsappLayout.setOnClickListener(this);
        this.emailLayout.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);

        // The message is two blank lines, a created-by line with the app name, then the store
        // details URL for this package.
        shareText += "\n\n" + getString(R.string.created_by) + " " + getString(R.string.app_name) + ".\n\n ";
        shareText += "https://play.google.com/store/apps/details?id=" + getPackageName();

        Bundle mBundle = getIntent().getExtras();
        String path = null;

        if (mBundle != null) {
            path = mBundle.getString("PATH");
        }

        if (path != null) {
            photoPath = path;
            try {
                ImageRequest request = ImageLoader
                        .with(this.photoImageView.getContext())
                        .load(SaveHelper.isQOrLater ? Uri.parse(photoPath) : photoPath);
                request.placeholder(R.drawable.placeholder);
                request.error(R.drawable.placeholder);
                request.centerCrop();
                request.into(this.photoImageView);
            } catch (OutOfMemoryError | Exception e) {
                Toast.makeText(SharePhotoActivity.this, getString(R.string.cant_open_photo), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // Without a PATH extra there is nothing to show or share, so the screen closes.
            Toast.makeText(SharePhotoActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public final Uri getShareUri() {
        if (SaveHelper.isQOrLater) {
            // On Q or later photoPath already holds a content URI string.
            return Uri.parse(photoPath);
        }

        Uri shareUri = Uri.parse("file://" + photoPath);
        File photoFile = new File(Objects.requireNonNull(shareUri.getPath()));

        return FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
    }

    public final void sendByEmail() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri());

        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    public final void shareToApp(String packageName) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // setPackage limits delivery to the given app, so resolveActivity below returns null when
        // that app is missing or does not take this send.
        shareIntent.setPackage(packageName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
        shareIntent.setType("image/jpeg");

        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(SharePhotoActivity.this, "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // No activity in the target package accepts the send, so nothing is started.
            Toast.makeText(SharePhotoActivity.this, "Cannot share this image to selected app", Toast.LENGTH_SHORT).show();
        }
    }

    public final void shareToWhatsapp() {

        Uri shareUri = getShareUri();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Unlike shareToApp, this starts with no resolveActivity check and relies on
        // ActivityNotFoundException when the app is missing.
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SharePhotoActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layEmail:
                sendByEmail();
                return;
            case R.id.layFacebook:
                shareToApp("com.facebook.katana");
                return;
            case R.id.layInstagram:
                shareToApp("com.instagram.android");
                return;
            case R.id.layMore:
                // Sends the image alone, without shareText, through the system chooser.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                startActivity(Intent.createChooser(intent, "Share Image"));
                return;
            case R.id.layTwitter:
                shareToApp("com.twitter.android");
                return;
            case R.id.layWhatsapp:
                shareToWhatsapp();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        // The menu resource is shared with other screens; here the listed editing items are hidden
        // and done is shown.
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_gallery).setVisible(false);
        menu.findItem(R.id.action_add_photo).setVisible(false);
        menu.findItem(R.id.action_add_photo_from_camera).setVisible(false);
        menu.findItem(R.id.action_rotate).setVisible(false);
        menu.findItem(R.id.action_flip_horizontally).setVisible(false);
        menu.findItem(R.id.action_flip_vertically).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);

        // Show the tooltips only the first time
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // getPreferences keeps the flag per activity; it defaults to true, so the first
                // visit shows the tour.
                if (SharePhotoActivity.this.getPreferences(MODE_PRIVATE).getBoolean("tooltips", true)) {
                    setupTooltips();
                    SharePhotoActivity.this.getPreferences(MODE_PRIVATE).edit().putBoolean("tooltips", false).apply();
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_done:
                // Tells the caller the user finished here, unlike up navigation, which returns
                // without a result.
                setResult(RESULT_OK);
                finish();
                return true;
            case R.id.action_help:
                // Help replays the whole tooltip sequence whenever it is chosen, whatever the
                // stored flag says.
                setupTooltips();
                return true;
            default:

                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back, so the caller gets no RESULT_OK from this path.
        onBackPressed();
        return true;
    }

    public final void showNextTooltip() {
        // Removing the head makes the list a queue: with three entries, setup shows the first and
        // leaves two, each close pops one more, and the fourth call finds none and sets the list
        // to null.
        if (this.tooltips != null && this.tooltips.size() > 0) {
            this.tooltips.remove(0).show();
        } else {
            this.tooltips = null;
        }
    }

    public final void setupTooltips() {
        // A fresh list replaces any sequence already in progress, so the next call starts from the
        // first tooltip.
        this.tooltips = new ArrayList<>();

        this.tooltips.add(makeTooltip(findViewById(R.id.action_done), Tooltip.Gravity.BOTTOM, R.string.click_to_exit));
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // Anchored to the toolbar's second child view.
        this.tooltips.add(makeTooltip(toolbar.getChildAt(1), Tooltip.Gravity.BOTTOM, R.string.back_to_editor));
        this.tooltips.add(makeTooltip(findViewById(R.id.bottomLayout), Tooltip.Gravity.TOP, R.string.share_your_image));
        showNextTooltip();
    }

    public final Tooltip.TooltipView makeTooltip(@NonNull View view, Tooltip.Gravity gravity, @StringRes int descriptionId) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Each tooltip has an overlay and an arrow, a width capped at the screen width, and closes
        // on a touch anywhere, which it consumes. Both the close and the failure callbacks advance
        // the queue, so a tooltip that cannot be shown does not stop the rest.
        return Tooltip.make(this, new Tooltip.Builder().anchor(view, gravity).text(getString(descriptionId)).withArrow(true).withOverlay(true).maxWidth(metrics.widthPixels).closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 0).withStyleId(R.style.SharePhotoTooltip).fitToScreen(true).withCallback(new Tooltip.Callback() {
            @Override
            public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean userClosed, boolean touchInside) {
                showNextTooltip();
            }

            @Override
            public void onTooltipFailed(Tooltip.TooltipView tooltipView) {
                showNextTooltip();
            }

            @Override
            public void onTooltipShown(Tooltip.TooltipView tooltipView) {
            }

            @Override
            public void onTooltipHidden(Tooltip.TooltipView tooltipView) {
            }
        }));
    }
}

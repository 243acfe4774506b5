/*
 * Installs one content pack bundled in the app's assets into the CDS SQLite tables.
 * loadDefaultContent opens a transaction on the caller's database and passes a JSON manifest to
 * loadPackContent. That method parses the manifest, builds a pack row, a content row and one row
 * per item, and inserts them linked by the new pack id. It then copies the pack icon into the
 * app's files folder and, when download is set, unzips the pack content there too, writing each
 * path back to the content row. An exception that escapes leaves the transaction unmarked, so all
 * of this rolls back together.
 */
package com.adobe.creativesdk.aviary.internal.cds;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.adobe.android.common.log.LoggerFactory;
import com.adobe.android.common.util.IOUtils;
import com.adobe.creativesdk.aviary.internal.cds.json.CdsContentParser;
import com.adobe.creativesdk.aviary.internal.utils.DateTimeUtils;
import com.adobe.creativesdk.aviary.internal.utils.PackageManagerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StreamUtils;

public class CdsManualLoader {
    public static final LoggerFactory.Logger LOGGER = LoggerFactory.getLogger("CdsDefaultContentLoader");
    /**
     * Supplies the assets, the private files folder and the toast context, and is the only
     * instance state.
     */
    public Context mContext;

    public CdsManualLoader(Context context) {
        this.mContext = context;
    }

    /**
     * Reads the manifest at aviary/cdsv2/<fileName> from the assets into a string, closes the
     * stream, then parses it as a JSONObject; a malformed manifest surfaces as a JSONException.
     */
    private void loadPackContent(@NonNull SQLiteDatabase db, @NonNull String fileName, boolean download)
            throws IOException, JSONException {
        InputStream inputStream = mContext.getResources().getAssets()
                .open(("aviary/cdsv2/" + fileName));
        String json = StreamUtils.readToString(inputStream);
        StreamUtils.closeQuietly(inputStream);
        loadPackContent(db, new JSONObject(json), download);
    }

    /**
     * Expects reqs laid out as pack, content, then items, so at least two entries; for a pack with
     * three items, reqs has length 5 and the loop visits indexes 2 to 4. The content and item
     * ContentValues are changed in place to carry the new pack id. Any negative insert result
     * returns -1 at once, leaving earlier rows for the caller's transaction to roll back.
     */
    private long insertNewPackContentAndItems(SQLiteDatabase
                                                      db, ContentValues[] reqs) {
        LOGGER.log("insert pack, content and items: " + reqs.length);
        long packId = CdsDatabaseHelper.insertValues("packs_table", reqs[0], db);
        if (packId < 0) {
            LOGGER.error("packId=" + packId);
            return -1;
        }
        ContentValues contentValues = reqs[1];
        contentValues.put("content_packId", packId);
        long rowId = CdsDatabaseHelper.insertValues("content_table", contentValues, db);
        if (rowId < 0) {
            LOGGER.error("rowId=" + rowId);
            return -1;
        }
        for (int i = 2; i < reqs.length; i++) {
            contentValues = reqs[i];
            contentValues.put("item_packId", packId);
            long itemId = CdsDatabaseHelper.insertValues("items_table", contentValues, db);
            if (itemId < 0) {
                LOGGER.error("itemId=" + itemId);
                return -1;
            }
        }
        return packId;
    }

    public static String normalizeUrlForDatabase(String url) {
        String result;
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        LOGGER.info("normalizeUrlForDatabase: " + url);
        if (Uri.parse(url).getScheme() == null) {
            if (url.startsWith("/")) {
                result = url;
            } else {
                result = "/" + url;
            }
            LOGGER.log("return: http://assets.example" + result);
            return "http://assets.example" + result;
        }
        LOGGER.log("return: " + url);
        return url;
    }

    public boolean loadDefaultContent(SQLiteDatabase db) {
        // A read-only database is refused before any transaction is opened.
        if (db.isReadOnly()) {
            return false;
        }
        db.beginTransaction();
        try {
            loadPackContent(db, "starburst.json", false);
            db.setTransactionSuccessful();
        } catch (IOException e) {
            if (PackageManagerUtils.isStandalone(mContext)) {
                Toast.makeText(mContext, "Cannot install the default effects", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            LOGGER.warn("Error in JSON parsing.");
            return false;
        } finally {
            LOGGER.log("finally");
            db.endTransaction();
        }
        LOGGER.log("Load default content success");
        return true;
    }

    private void loadPackContent(SQLiteDatabase db, JSONObject jsonObject, boolean download) throws IOException {
        LOGGER.info("loadPackContent");
        CdsContentParser parser = new CdsContentParser();
        // A non-zero parse result means failure; the AssertionError carries the parser status and
        // is caught by the Throwable handler in loadDefaultContent.
        if (parser.parse(jsonObject) != 0) {
            throw new AssertionError(parser.getStatus());
        }
        String packIdentifier = parser.getIdentifier();
        String packType = parser.getPackType();
        LOGGER.info("loadPackContent: %s", packType);
        ArrayList<ContentValues> rows = new ArrayList<>();
        ContentValues packValues = new ContentValues();
        packValues.put("pack_identifier", packIdentifier);
        packValues.put("pack_type", packType);
        packValues.put("pack_versionKey", parser.getVersionKey());
        packValues.put("pack_visible", 1);
        packValues.put("pack_previouslyInstalled", 1);
        packValues.put("pack_displayOrder", 0);
        rows.add(packValues);
        ContentValues contentValues = new ContentValues();
        contentValues.put("content_displayName", parser.getDisplayName());
        contentValues.put("content_displayDescription", parser.getDisplayDescription());
        String contentURL = normalizeUrlForDatabase(parser.getContentURL());
        String iconURL = normalizeUrlForDatabase(parser.getIconURL());
        String featureImageUrl = normalizeUrlForDatabase(parser.getFeatureImageURL());
        String previewURL = normalizeUrlForDatabase(parser.getPreviewURL());
        String detailImageURL = normalizeUrlForDatabase(parser.getDetailImageURL());
        contentValues.put("content_contentURL", contentURL);
        contentValues.put("content_contentVersion", parser.getContentVersion());
        contentValues.put("content_iconUrl", iconURL);
        contentValues.put("content_iconVersion", parser.getIconVersion());
        // Encodes the price tier as 2 when free with login (checked first), 1 when free, and 0
        // otherwise.
        contentValues.put("content_isFree", parser.isFreeWithLogin() ? 2 : parser.isFree() ? 1 : 0);
        contentValues.put("content_shopBackgroundColor", parser.getShopBackgroundColor());
        contentValues.put("content_author", parser.getAuthor());
        contentValues.put("content_authorHyperlink", parser.getAuthorHyperlink());
        contentValues.put("content_socialMediaString", parser.getSocialMediaString());
        contentValues.put("content_numItems", parser.getItems().size());
        contentValues.put("content_featureImageURL", featureImageUrl);
        contentValues.put("content_featureImageVersion", parser.getFeatureImageVersion());
        contentValues.put("content_previewURL", previewURL);
        contentValues.put("content_previewVersion", parser.getPreviewVersion());
        contentValues.put("content_detailImageURL", detailImageURL);
        contentValues.put("content_detailImageVersion", parser.getDetailImageVersion());
        // content_purchased is written only for downloaded packs; otherwise the column is left out
        // of the insert.
        if (download) {
            contentValues.put("content_purchased", 1);
        }
        rows.add(contentValues);
        List<CdsContentParser.ContentItem> items = parser.getItems();
        for (int i = 0; i < items.size(); i++) {
            CdsContentParser.ContentItem contentItem = items.get(i);
            ContentValues itemValues = new ContentValues();
            itemValues.put("item_identifier", contentItem.getIdentifier());
            itemValues.put("item_displayName", contentItem.getDisplayName());
            if (contentItem.getOptions() != null) {
                itemValues.put("item_options", contentItem.getOptions());
            }
            rows.add(itemValues);
        }
        long packId = insertNewPackContentAndItems(db, rows.toArray(new ContentValues[rows.size()]));
        LOGGER.log("added pack: %d", packId);
        // A negative id means one of the inserts failed; the SQLException aborts the load, so the
        // caller rolls everything back and the file copies below never run.
        if (packId < 0) {
            throw new SQLException("pack not stored: " + packIdentifier);
        }
        extractIcon(db, parser.getIconURL(), packIdentifier, packId);
        if (download) {
            extractContent(db, parser.getContentURL(), packIdentifier, packId, packType);
        }
    }

    @SuppressLint({"SetWorldReadable"})
    private void extractContent(SQLiteDatabase db, String urlString, String identifier, long packId, String packType) throws IOException {
        LOGGER.info("extractContent: %s", identifier);
        // Content not packaged as an asset is skipped without error, which leaves
        // content_contentPath and content_installDate unset.
        if (!urlString.startsWith("file:///android_asset/")) {
            LOGGER.warn("not a local file. skipping");
            return;
        }
        AssetManager am = mContext.getResources().getAssets();
        String filePath = urlString.substring("file:///android_asset/".length());
        LOGGER.verbose("filePath: %s", filePath);
        InputStream inputStream = am.open(filePath);
        LOGGER.info("Extracting " + identifier);
        File outputFolder = new File(mContext.getFilesDir() + "/" + CdsUtils.getPackItemsContentPath(identifier));
        outputFolder.mkdirs();
        // Passing ownerOnly as false makes the folder readable by all users, not just the app.
        outputFolder.setReadable(true, false);
        try {
            IOUtils.unzip(inputStream, outputFolder);
        } finally {
            // The asset stream is closed even when unzip throws; the exception still propagates,
            // so the content path is not recorded.
            IOUtils.closeSilently(inputStream);
        }
        int updatedRows = updateContentPath(db, packId, outputFolder.getAbsolutePath());
        LOGGER.log("updateContentPath result: " + updatedRows);
    }

    private void extractIcon(SQLiteDatabase db, String urlString, String identifier, long packId) throws IOException {
        LOGGER.info("extractIcon: %s", identifier);
        AssetManager am = mContext.getResources().getAssets();
        String filePath = urlString.substring("file:///android_asset/".length());
        Uri iconUri = Uri.parse(urlString);
        LOGGER.verbose("filePath: %s", filePath);
        InputStream inputStream = am.open(filePath);
        String packIconPath = mContext.getFilesDir() + "/" + CdsUtils.getPackIconPath(identifier);
        new File(packIconPath).mkdirs();
        // The file name is the URL's last segment plus .png, so .../packs/star/icon gives icon.png
        // inside the pack's icon folder.
        File iconFile = new File(packIconPath + "/" + iconUri.getLastPathSegment() + ".png");
        LOGGER.log("iconFilePath: " + iconFile.getAbsolutePath());
        // An icon left by an earlier install is overwritten.
        FileOutputStream outputStream = new FileOutputStream(iconFile);
        try {
            StreamUtils.copy(inputStream, outputStream);
        } finally {
            IOUtils.closeSilently(outputStream);
            IOUtils.closeSilently(inputStream);
        }
        // Records the copied file with needDownload set to 0.
        updateIconPath(db, packId, iconFile.getAbsolutePath(), 0);
    }

    /**
     * Updates every content_table row whose content_packId matches and returns how many changed; 0
     * means the pack has no content row.
     */
    public int updateIconPath(SQLiteDatabase db, long packId, String iconFilePath, int needDownload) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("content_iconPath", iconFilePath);
        contentValues.put("content_iconNeedDownload", needDownload);
        return db.update("content_table", contentValues, "content_packId=?", new String[]{String.valueOf(packId)});
    }

    public int updateContentPath(SQLiteDatabase db, long packId, String contentFilePath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("content_contentPath", contentFilePath);
        // The install date is taken from the current clock and converted by
        // DateTimeUtils.toSqlDateTime.
        contentValues.put("content_installDate", DateTimeUtils.toSqlDateTime(System.currentTimeMillis()));
        return db.update("content_table", contentValues, "content_packId=?", new String[]{String.valueOf(packId)});
    }
}

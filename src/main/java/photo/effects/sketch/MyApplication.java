/*
 * Application class that supplies Adobe Creative SDK credentials and scopes and gives WorkManager
 * a default configuration when asked. At process start it initializes the Adobe foundation and the
 * Album picker, so activities can call Album.image directly.
 */
package photo.effects.sketch;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.util.Locale;

import unnamed.ImageAlbumLoader;

public class MyApplication extends MultiDexApplication implements IAdobeAuthClientCredentials, Configuration.Provider {

    /**
     * The same array instance is returned on each call, so a caller that changes it changes later
     * results.
     */
    public static final String[] additionalScopes = { "email", "profile", "address" };

    @Override
    public String getClientID() {
        return "YOUR_ADOBE_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_ADOBE_CLIENT_SECRET";
    }

    @Override
    public String getRedirectURI() {
        return "YOUR_ADOBE_REDIRECT_URI";
    }

    @Override
    public String[] getAdditionalScopesList() {
        return additionalScopes;
    }

    /**
     * WorkManager starts on its first getInstance with this configuration.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A builder with no settings leaves WorkManager on its defaults.
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize Adobe Creative SDK Foundation.
        AdobeCSDKFoundation.initializeCSDKFoundation(this.getApplicationContext());

        //Initialize Album
        AlbumConfig config = AlbumConfig.newBuilder(this)
                .setAlbumLoader(new ImageAlbumLoader())
                .setLocale(Locale.getDefault())
                .build();

        Album.initialize(config);
    }
}

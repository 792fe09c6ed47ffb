package info.garvotro.mostafazadesms.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Puts the asset font in place of Typeface's static font of that name ("SERIF", ...), so views
     * that ask for that family get the app font. Where the platform refuses the change, it is
     * logged and the default font stays.
     */
    public static void overrideFont(Context context, String defaultFontName, String assetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "cannot set " + defaultFontName + " to " + assetPath, e);
        }
    }
}

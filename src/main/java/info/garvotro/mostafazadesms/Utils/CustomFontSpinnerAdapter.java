package info.garvotro.mostafazadesms.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import java.util.List;

/**
 * A spinner adapter whose rows, closed and dropped down, use the app font.
 */
public class CustomFontSpinnerAdapter extends ArrayAdapter<String> {
    private final Typeface font;

    public CustomFontSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        // Calligraphy's loader caches by path; TimerAdapter builds one of these on every row bind.
        font = TypefaceUtils.load(context.getAssets(), "fonts/b_yekan.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(font);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(font);
        return view;
    }
}
